/*
 * Fills one item_referido row per referral with "Invitación" followed by the invited user's name
 * and surname, and loads that user's avatar with Ion into a circular image.
 */
package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mData.Referido;
import com.talvetor.hangapp.models.User;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListInvitacionesAdapter extends BaseAdapter {

    private List<Referido> referidos;

    /**
     * These fields hold the views of the row bound last; each getView call reassigns them.
     */
    private CircleImageView imageAvatar;
    private TextView nombreInvitado;
    private String urlImg;
    private LayoutInflater inflater;
    private Context context;
    private Config config;

    public ListInvitacionesAdapter(Context context, List<Referido> referidos) {
        this.context = context;
        this.referidos = referidos;
        inflater = LayoutInflater.from(context);
        config = new Config(context);
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
        return referidos.size();
    }

    @Override
    public Object getItem(int position) {
        return referidos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        //Create layout
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_referido, parent, false);
        }

        //Getting components
        imageAvatar = (CircleImageView) view.findViewById(R.id.image_avatar);
        nombreInvitado = (TextView) view.findViewById(R.id.nombre_invitado);

        // Resets a recycled row to the placeholder before the new avatar is requested, so the
        // previous person's picture is not left showing while it loads.
        imageAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profilepicture));

        //Get data

        User invited_user = referidos.get(position).getInvited_user();

        // The name is built as "name surname"; the server gives a missing part as empty text.
        String nomInvitado = invited_user.getName() + " "+ invited_user.getSurname();
        urlImg = referidos.get(position).getInvited_user().getAvatar();



        // For name "N" and surname "S" the row reads "Invitación N S".
        nombreInvitado.setText("Invitaci\u00f3n "+nomInvitado);

        downloadImage(urlImg, imageAvatar);

        return view;
    }

    /**
     * The bitmap is set only when the load ends with no error and a non-null result; otherwise the
     * placeholder set in getView stays.
     */
    private void downloadImage(String url, final CircleImageView imageView) {
        // An invited user with no avatar logs "null", as Log.v throws on a null message.
        Log.v("URL",""+url);
        Ion.with(context).load(url).withBitmap().asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (e == null && result != null) {
                    imageView.setImageBitmap(result);
                }
            }
        });
    }
}
