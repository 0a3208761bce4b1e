/*
 * Stand-in for the BlurDialogFragment library: a DialogFragment that dims the screen behind it
 * instead of blurring it. The blur hooks stay for subclasses to override; only isDimmingEnable is read.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

public class BlurDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(isDimmingEnable() ? 0.7f : 0.4f);
    }

    protected float getDownScaleFactor() {
        return 4f;
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }

    protected boolean isDimmingEnable() {
        return false;
    }

    protected boolean isRenderScriptEnable() {
        return false;
    }

    protected boolean isDebugEnable() {
        return false;
    }
}
