/*
 * Edits the discover filters stored in Config: a gender choice made with two checkboxes and a sort
 * order made with two switches. On construction, the stored values are loaded into the widgets and
 * the switches are linked so that turning one on turns the other off. Applying the filters writes
 * the choices back to Config, calls ActionHandler.onAction and closes. The cancel image closes
 * without saving.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.interfaces.ActionHandler;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFiltersDialog extends Dialog implements View.OnClickListener {

    private View                mView;
    private ActionHandler       mOnFilterListener;
    private Config              mConfig;

    public DiscoverFiltersDialog(@NonNull Context context, ActionHandler onFilterListener) {

        super(context);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_drawable));

        mView = getLayoutInflater().inflate(R.layout.dialog_discover_filters, null);

        mOnFilterListener = onFilterListener;
        mConfig = new Config(context);

        mView.findViewById(R.id.llDiscoverFilterAction).setOnClickListener(this);
        mView.findViewById(R.id.imageCancel).setOnClickListener(this);

        setContentView(mView);

        // Runs after setContentView. The helpers read widgets through mView, which already holds
        // the inflated layout.
        initView();
    }

    private void initView() {
        setGenderPreviousValues();
        setOrderPreviousValues();
        setOrderFilterListeners();
    }

    private void setGenderPreviousValues() {
        String gender = mConfig.getDiscoverFilterGender();

        // A null gender means no gender filter, which appears as both boxes ticked.
        if (gender != null)
            switch (gender) {
                // Any stored value other than the two codes leaves both boxes unticked.
                case "fu":
                    ((CheckBox) mView.findViewById(R.id.cbDiscoverFilterGenderFemale)).setChecked(true);
                    break;
                case "mu":
                    ((CheckBox) mView.findViewById(R.id.cbDiscoverFilterGenderMale)).setChecked(true);
                    break;
            }
        else {
            ((CheckBox) mView.findViewById(R.id.cbDiscoverFilterGenderFemale)).setChecked(true);
            ((CheckBox) mView.findViewById(R.id.cbDiscoverFilterGenderMale)).setChecked(true);
        }
    }

    private void setOrderPreviousValues() {
        String order = mConfig.getDiscoverFilterOrder();

        // The null check protects the string switch below, which throws NullPointerException on
        // null. An order other than newest or closest leaves both switches off.
        if (order != null)
            switch (mConfig.getDiscoverFilterOrder())
            {
                case "newest":
                    ((Switch) mView.findViewById(R.id.sDiscoverFilterNewest)).setChecked(true);
                    break;
                case "closest":
                    ((Switch) mView.findViewById(R.id.sDiscoverFilterClosest)).setChecked(true);
                    break;
            }
    }

    private void setOrderFilterListeners() {

        // Both switch listeners capture this same list, which processSwitchClick uses to find the
        // other switch.
        List<Switch> switches = new ArrayList<Switch>() {
            {
                add((Switch) mView.findViewById(R.id.sDiscoverFilterNewest));
                add((Switch) mView.findViewById(R.id.sDiscoverFilterClosest));
            }
        };

        for (Switch s : switches)
            s.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    processSwitchClick(switches, view, checked);
                }
            });
    }

    // Keeps exactly one order switch checked
    private void processSwitchClick(List<Switch> switches, Switch view, boolean checked) {
        // Turning one switch on turns every other switch in the list off.
        if (checked) {
            for (Switch s : switches)
                if (s != view)
                    s.setChecked(false);
        }
        else if (switches.size() > 1 && !switches.get(0).isChecked() && !switches.get(1).isChecked()) {
            for (Switch s : switches)
                if (s != view)
                    s.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.imageCancel:
                dismiss();
                break;
            case R.id.llDiscoverFilterAction:
                filterAction();
                break;
        }
    }

    private void filterAction() {

        CheckBox female = (CheckBox) mView.findViewById(R.id.cbDiscoverFilterGenderFemale);
        CheckBox male = (CheckBox) mView.findViewById(R.id.cbDiscoverFilterGenderMale);

        // Exactly one ticked box stores its code. Both ticked or neither ticked stores null, so
        // clearing both boxes also removes the gender filter.
        if (female.isChecked() && !male.isChecked())
            mConfig.setDiscoverFilterGender("fu");
        else if (!female.isChecked() && male.isChecked())
            mConfig.setDiscoverFilterGender("mu");
        else
            mConfig.setDiscoverFilterGender(null);

        // If neither switch is on, no order is written and the previously stored order stays.
        if (((Switch) mView.findViewById(R.id.sDiscoverFilterNewest)).isChecked())
            mConfig.setDiscoverFilterOrder("newest");
        else if (((Switch) mView.findViewById(R.id.sDiscoverFilterClosest)).isChecked())
            mConfig.setDiscoverFilterOrder("closest");

        // Called after Config is updated, so the handler reads the new filter values.
        mOnFilterListener.onAction();
        dismiss();
    }
}
