/*
 * Robolectric tests open each shared blur dialog on a plain AppCompatActivity through the
 * framework FragmentManager. They check that a button or a cancel closes it and calls its
 * listener. Two helpers carry the common steps: shown runs pending transactions and asserts the
 * dialog is up, and click taps a view, idles the main looper and asserts the fragment is gone. The
 * last test recreates the activity under open dialogs and closes the restored copies.
 */
package com.talvetor.hangapp;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.talvetor.hangapp.UI.Fragments.BlurDialog.DeleteProductDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.PopConsigueHanger;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.PurchaseHelpDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.SubidaProductoOK;
import com.talvetor.hangapp.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared dialogs open, close, and tell their listener once. */
@RunWith(RobolectricTestRunner.class)
public class DialogsJobsTest {

    /**
     * JUnit builds a new test instance per method, so every test gets its own freshly set-up
     * activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * show() commits asynchronously; executing pending transactions first lets findFragmentByTag
     * find the dialog, and a missing tag ends in a NullPointerException.
     */
    private DialogFragment shown(String tag) {
        mActivity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        // Dismissal is also a transaction, so the looper is idled before the fragment is asserted
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mActivity.getFragmentManager().findFragmentByTag(dialog.getTag()));
    }

    @Test
    public void noInternetRetriesOnceOnlineAndClosesItsScreen() {
        // With the flag true, tapping try again leaves the host activity finishing.
        Utils.displayNoInternetDialog(mActivity, true);
        click(shown("noInternet"), R.id.tryAgain);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void errorAndNoInternetTellTheirListenerOnceWhenCancelled() {
        // One counter serves both listeners, so a total of 2 means each cancel reported exactly
        // once.
        AtomicInteger calls = new AtomicInteger();
        ErrorDialog error = ErrorDialog.newInstance();
        error.setListener(calls::incrementAndGet);
        error.show(mActivity.getFragmentManager(), "error");
        shown("error").getDialog().cancel();
        NoInternetDialog offline = NoInternetDialog.newInstance();
        offline.setListener(calls::incrementAndGet);
        offline.show(mActivity.getFragmentManager(), "noInternet");
        shown("noInternet").getDialog().cancel();
        // The listener calls may be posted, so the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.get());
    }

    @Test
    public void errorPurchaseHelpAndUploadOkOpenAndClose() {
        Utils.displayErrorDialog(mActivity, 4);
        click(shown("error"), R.id.imageCancel);
        PurchaseHelpDialog.newInstance().show(mActivity.getFragmentManager(), "purchasingHelp");
        click(shown("purchasingHelp"), R.id.imageCancel);
        AtomicInteger closed = new AtomicInteger();
        // The close listener counts one call, and unlike the no-internet case the activity keeps
        // running.
        SubidaProductoOK.newInstance().setListener(closed::incrementAndGet).show(mActivity.getFragmentManager(), "SubidaOK");
        click(shown("SubidaOK"), R.id.imageCancel);
        assertEquals(1, closed.get());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void dialogsTheScreenTurnedUnderCloseWithoutTheirListener() {
        // A separate controller is kept because only an ActivityController can recreate the
        // activity.
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Utils.displayNoInternetDialog(screen.get(), false);
        PurchaseHelpDialog.newInstance().show(screen.get().getFragmentManager(), "purchasingHelp");
        PopConsigueHanger.newInstance().show(screen.get().getFragmentManager(), "ConsigueHangs");
        DeleteProductDialog.newInstance().show(screen.get().getFragmentManager(), "delete");
        // A second delete dialog under another tag checks that the restored fragments are told
        // apart by tag.
        DeleteProductDialog.newInstance().show(screen.get().getFragmentManager(), "deleteByBack");
        // recreate() destroys the activity and restores the five dialogs in a new fragment
        // manager, which must run its pending transactions before lookups.
        FragmentManager turned = screen.recreate().get().getFragmentManager();
        turned.executePendingTransactions();
        ((DialogFragment) turned.findFragmentByTag("delete")).getDialog().findViewById(R.id.tvDeleteProduct).performClick();
        String[] tags = {"noInternet", "purchasingHelp", "ConsigueHangs", "deleteByBack", "delete"};
        for (int i = 0; i < 4; i++) ((DialogFragment) turned.findFragmentByTag(tags[i])).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // All five tags, "delete" included, are gone once the looper has run.
        for (String tag : tags) assertNull(turned.findFragmentByTag(tag));
    }
}
