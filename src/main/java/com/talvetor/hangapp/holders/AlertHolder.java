/*
 * Holds the views of one alert row, found once by id in the inflated item view so the adapter can
 * fill them directly.
 */
package com.talvetor.hangapp.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

public class AlertHolder extends MainHolder {
    public LinearLayout llAlert;

    public ImageView ivAlertIcon;
    public TextView tvAlertMessage, tvAlertDate;

    public AlertHolder(View itemView, ClickListener listener) {
        // The parent registers this holder as the row's click handler and forwards taps with the
        // adapter position.
        super(itemView, listener);

        llAlert = (LinearLayout) itemView.findViewById(R.id.llAlert);

        ivAlertIcon = (ImageView) itemView.findViewById(R.id.ivAlertIcon);

        tvAlertMessage = (TextView) itemView.findViewById(R.id.tvAlertMessage);
        tvAlertDate = (TextView) itemView.findViewById(R.id.tvAlertDate);
    }
}
