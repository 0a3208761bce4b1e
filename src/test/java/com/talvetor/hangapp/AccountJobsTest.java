/*
 * Drives the account screens under Robolectric, calling TestSupport.server() before each test, and
 * checks results both on screen and in the stored Config. The helpers type into fields, click and
 * then drain the main looper, read the newest dialog's text and field errors, and relay the result
 * of a sign-in screen back to the screen that started it. Server answers arrive asynchronously, so
 * each step that depends on one polls with waitUntil instead of asserting at once. Several tests
 * then build a fresh hub to see what its header shows for the stored user.
 */
package com.talvetor.hangapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.FacebookLoginActivity;
import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.rey.material.widget.DatePicker;
import com.talvetor.hangapp.UI.ConfigurationsActivity;
import com.talvetor.hangapp.UI.EditProfileActivity;
import com.talvetor.hangapp.UI.ProductActivity;
import com.talvetor.hangapp.UI.RegistroActivity;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import retrofit2.Response;

import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, social sign-in, settings and log out, edit profile, verify phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Reads the same stored settings the app writes, so assertions see what the screens saved.
     */
    private final Config config = new Config(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs or view changes,
        // before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so waitUntil comparisons stay false
        // until the expected dialog appears. The cast assumes the latest dialog is a
        // MaterialDialog.
        return dialog != null && dialog.isShowing() ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((android.support.design.widget.TextInputLayout) activity.findViewById(id)).getError();
        // Null when the TextInputLayout shows no error, which lets tests assert that an error was
        // cleared.
        return error == null ? null : error.toString();
    }

    private static LoginActivity emailForm(boolean register) {
        // Each call builds a new LoginActivity through its full setup, so every form starts empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, register ? R.id.bRegisterEmail : R.id.tvEmailLogin);
        return login;
    }

    private static LoginActivity loginByEmail(String email, String password) {
        LoginActivity login = emailForm(false);
        type(login, R.id.acetLoginEmail, email);
        type(login, R.id.acetLoginPassword, password);
        click(login, R.id.bLoginAction);
        return login;
    }

    /** Runs the started sign-in screen (a stand-in) and hands its result back, as the system would. */
    private static void followForResult(Activity from, Class<? extends Activity> screen) {
        // Takes the intent started for a result, runs that sign-in activity with the same intent,
        // and passes its result code and data back to the caller.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(screen, new Intent(started.intent)).setup().get();
        shadowOf(from).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search of the view tree for the first view of the given type. Returns null
        // when there is none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String headerNick() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null means the hub shows its login buttons, so nobody is logged in. Otherwise it returns
        // the header's nickname text.
        return hub.findViewById(R.id.layoutBotonesLogin).getVisibility() == View.VISIBLE ? null
                : ((TextView) hub.findViewById(R.id.textUserNick)).getText().toString();
    }

    @Test
    public void registersWithEmailThenNicknameAndTheHubShowsTheUser() throws Exception {
        LoginActivity login = emailForm(true);
        type(login, R.id.acetRegisterName, "Nuevo");
        type(login, R.id.acetRegisterEmail, "nuevo@local.test");
        type(login, R.id.acetRegisterPassword, "secret1");
        click(login, R.id.bRegisterAction);
        View finalStep = login.findViewById(R.id.llRegisterFinalStepMainView);
        // The first registration step answers asynchronously. The nickname step becomes visible
        // once that answer arrives.
        waitUntil(() -> finalStep.getVisibility() == View.VISIBLE);
        type(login, R.id.acetRegisterNickname, "nuevo");
        type(login, R.id.acetRegisterPromotionCode, "ana");
        click(login, R.id.bRegisterSecondStepAction);
        // The login screen finishes once the second step succeeds, and only then does the config
        // hold the new user.
        waitUntil(login::isFinishing);
        assertEquals("nuevo", config.getUserNickname());
        assertTrue(config.getUserApiKey().length() > 0);
        // After registering with a promotion code, the stored hangs read as the string 4.
        assertEquals("4", config.getUserHangs());
        assertEquals("@nuevo", headerNick());
        // The form asks for no surname: the header shows none.
        assertEquals("Nuevo ", ProfileJobsTest.text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.textUserName));
    }

    @Test
    public void logsInWithEmail() throws Exception {
        LoginActivity login = loginByEmail("ana@local.test", "secret1");
        waitUntil(login::isFinishing);
        assertEquals("key-ana", config.getUserApiKey());
        // Logging in also stores a device token.
        assertTrue(config.getDeviceToken().startsWith("device-"));
        assertEquals("@ana", headerNick());
    }

    @Test
    public void emailFormsShowTheirErrors() throws Exception {
        LoginActivity login = loginByEmail("ana@local.test", "wrong1");
        // A wrong password comes back from the server as a dialog, not as a field error.
        waitUntil(() -> dialogText().equals("El email o la contraseña son incorrectos."));

        login = loginByEmail("ana@local", "secret1");
        // A malformed address is rejected on the form itself.
        assertEquals("Introduzca un email válido.", error(login, R.id.tilLoginEmail));
        type(login, R.id.acetLoginPassword, "");
        // An empty password keeps the login button disabled.
        assertFalse(login.findViewById(R.id.bLoginAction).isEnabled());

        login = emailForm(true);
        type(login, R.id.acetRegisterName, "Otra");
        type(login, R.id.acetRegisterEmail, "ana@local.test");
        type(login, R.id.acetRegisterPassword, "123");
        click(login, R.id.bRegisterAction);
        // A password under six characters fails locally. The duplicate-address answer only comes
        // once the password passes.
        assertEquals("La contraseña debe tener al menos 6 carácteres.", error(login, R.id.tilRegisterPassword));
        type(login, R.id.acetRegisterPassword, "secret1");
        click(login, R.id.bRegisterAction);
        waitUntil(() -> dialogText().equals("El email introducido ya existe, prueba con otro."));
    }

    @Test
    public void nicknameStepShowsTakenNicknameAndBadCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A Google sign-in for a new account goes straight to the nickname step.
        click(login, R.id.bLoginGoogle);
        followForResult(login, GoogleSignInActivity.class);
        View finalStep = login.findViewById(R.id.llRegisterFinalStepMainView);
        waitUntil(() -> finalStep.getVisibility() == View.VISIBLE);
        type(login, R.id.acetRegisterNickname, "Luis");
        click(login, R.id.bRegisterSecondStepAction);
        // A nickname already in use shows its message on the nickname field.
        waitUntil(() -> "Este nickname ya existe, prueba con otro.".equals(error(login, R.id.tilRegisterNickname)));
        type(login, R.id.acetRegisterNickname, "gina");
        type(login, R.id.acetRegisterPromotionCode, "nadie");
        click(login, R.id.bRegisterSecondStepAction);
        waitUntil(() -> "El código secreto no es válido.".equals(error(login, R.id.tilRegisterPromotionCode)));
        // Once the nickname is accepted its error clears and only the bad code's error remains.
        // Nobody ends up logged in.
        assertNull(error(login, R.id.tilRegisterNickname));
        assertFalse(config.getIsLogged());
    }

    @Test
    public void resetPasswordAnswersForKnownAndUnknownEmail() throws Exception {
        LoginActivity login = emailForm(false);
        // Each pair holds the address typed and the dialog text expected back.
        String[][] cases = {{"ana@local.test", "Se ha enviado un correo para restablecer tu contraseña, no olvides revisar los no deseados. ;)"},
                {"nadie@local.test", "El correo introducido no existe."}};
        for (String[] c : cases) {
            // The forgot-password link opens a fresh input dialog on each pass.
            click(login, R.id.tvLoginForgotPassword);
            MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
            ask.getInputEditText().setText(c[0]);
            ask.getActionButton(DialogAction.POSITIVE).performClick();
            waitUntil(() -> dialogText().equals(c[1]));
        }
    }

    @Test
    public void facebookSignInAsksTheNicknameOnceThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.bLoginFacebook);
        followForResult(login, FacebookLoginActivity.class);
        View finalStep = login.findViewById(R.id.llRegisterFinalStepMainView);
        waitUntil(() -> finalStep.getVisibility() == View.VISIBLE);
        type(login, R.id.acetRegisterNickname, "face");
        click(login, R.id.bRegisterSecondStepAction);
        waitUntil(login::isFinishing);
        assertEquals("face", config.getUserNickname());

        // Clearing the config logs out locally. Signing in again with the same social account
        // skips the nickname step and restores the saved nickname.
        config.clearConfiguration();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.bLoginFacebook);
        followForResult(again, FacebookLoginActivity.class);
        waitUntil(again::isFinishing);
        assertEquals("face", config.getUserNickname());
    }

    @Test
    public void settingsShowTutorialAgainAndLogOut() throws Exception {
        TestSupport.login(TestSupport.ANA);
        // The hub is left stopped in the background so it can be restarted after the log-out.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // These values are set to check which ones logging out clears and which it keeps.
        config.setUserFollowers(3);
        config.setAppIntroDisplayed(true);
        config.setDeviceToken("device-1");
        Activity settings = Robolectric.buildActivity(ConfigurationsActivity.class).setup().get();
        // Asking for the intro again resets the flag that marks it as shown.
        click(settings, R.id.btnActivateAppIntro);
        assertFalse(config.getAppIntroDisplayed());
        click(settings, R.id.cerrarSesion);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(206, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // Logging out clears the session, the user fields and the counters, but keeps the device
        // token.
        assertFalse(config.getIsLogged());
        assertNull(config.getUserApiKey());
        assertNull(config.getUserNickname());
        assertEquals(0, config.getUserFollowers());
        assertEquals("device-1", config.getDeviceToken());
        assertNull(headerNick());
        // The hub that was open shows no trace of the user who left.
        MainActivity main = hub.restart().resume().get();
        // On restart the hub re-reads the config and shows the login buttons, an empty nickname
        // and zero hangers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBotonesLogin).getVisibility());
        assertEquals("", ProfileJobsTest.text(main, R.id.textUserNick));
        assertEquals("0", ProfileJobsTest.text(main, R.id.userHangers));
    }

    @Test
    public void editProfileSendsOnlyWhatChanged() throws Exception {
        // Logs in by email and waits for the login screen to close before editing.
        waitUntil(loginByEmail("marta@local.test", "secret1")::isFinishing);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The code field is filled from the logged-in user when the screen opens.
        assertEquals("MARTA", ((TextView) edit.findViewById(R.id.txtcodigo)).getText().toString());
        // The first click on the edit button makes the fields editable, and the second asks to
        // save.
        click(edit, R.id.editProfile);
        type(edit, R.id.txtnombre, "Marta Luz");
        click(edit, R.id.editProfile);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The save is asynchronous, so the stored name changes only once the server answers.
        waitUntil(() -> "Marta Luz".equals(config.getUserName()));
        // Sex and birth date were not picked: their placeholders are not sent.
        assertNull(config.getUserSex());
        assertNull(config.getUserBirthDate());

        click(edit, R.id.editProfile);
        click(edit, R.id.txtgenero);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.imageFem).performClick();
        // Opens the birth date picker.
        click(edit, R.id.txtfechadenacimiento);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The earliest month offered is December 1950 (months count from 0).
        Calendar now = Calendar.getInstance();
        // The adapter holds one item per month from December 1950 to the current month, both
        // included: (year - 1950) * 12 + month - 10. For year 1952, month index 0, that is 24 - 10
        // = 14 months: December 1950, all of 1951 and January 1952.
        assertEquals((now.get(Calendar.YEAR) - 1950) * 12 + now.get(Calendar.MONTH) - 10,
                find(picker.getWindow().getDecorView(), DatePicker.class).getAdapter().getCount());
        ((com.rey.material.app.DatePickerDialog) picker).date(30, 11, 1950);
        // Day 30 with month index 11 shows as 30/12/1950 followed by a space. The trailing space
        // is stored as well.
        assertEquals("30/12/1950 ", ((TextView) edit.findViewById(R.id.txtfechadenacimiento)).getText().toString());
        click(edit, R.id.editProfile);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Picking the female icon stores Femenino once the save answers.
        waitUntil(() -> "Femenino".equals(config.getUserSex()));
        assertEquals("30/12/1950 ", config.getUserBirthDate());
        // The name saved earlier is still there after the second save.
        assertEquals("Marta Luz", config.getUserName());

        // The password row opens a reset dialog that answers like the one on the login screen.
        click(edit, R.id.layoutContraseña);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("marta@local.test");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> dialogText().startsWith("Se ha enviado un correo"));
    }

    @Test
    public void aBiographyOverItsLimitShowsAMessageTheUserCloses() throws Exception {
        TestSupport.login(TestSupport.ANA);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit, R.id.editProfile);
        // This biography is over the limit, so saving shows the limit message.
        type(edit, R.id.txtFrase, "Cambio ropa de verano por ropa de invierno, y al revés");
        click(edit, R.id.editProfile);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(edit.getString(R.string.bio_max_lenght), dialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Closing the message must leave no dialog showing, including the save confirmation.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());
    }

    private static void answer(String text) {
        // Types into the newest input dialog and confirms it.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText(text);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void legacyRegisterAsksATakenNicknameAgainThenLegacyLogInTakesTheAddress() throws Exception {
        // An address with a plus and a long top-level domain is a valid one.
        String email = "nuevo+ropa@local.travel";
        RegistroActivity register = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        type(register, R.id.newNameText, "Nuevo");
        type(register, R.id.newSurnameText, "Ropa");
        type(register, R.id.newUserText, email);
        type(register, R.id.passText, "secret1");
        click(register, R.id.sex_fem);
        click(register, R.id.oKbutton);
        // Registering goes through phone sign-in before the nickname dialog appears.
        followForResult(register, PhoneSignInActivity.class);
        // A taken nickname shows an error dialog. Confirming it brings the nickname dialog back
        // for a second try.
        answer("luis");
        waitUntil(() -> dialogText().equals(register.getString(R.string.error_user_taken)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        answer("nuevo");
        waitUntil(register::isFinishing);
        assertEquals("nuevo", config.getUserNickname());

        config.clearConfiguration();
        // This is the login screen from the UI package, not the activities one used above.
        com.talvetor.hangapp.UI.LoginActivity login = Robolectric.buildActivity(com.talvetor.hangapp.UI.LoginActivity.class).setup().get();
        type(login, R.id.UserText, email);
        type(login, R.id.PassLogText, "secret1");
        click(login, R.id.log_button);
        // Login has succeeded once an API key is stored, so the address accepted at registration
        // is accepted here too.
        waitUntil(() -> config.getUserApiKey() != null);
        assertEquals("nuevo", config.getUserNickname());
    }

    private ProfileActivity openOwnProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("KEY_USER_EXTRA", User.logged(config));
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private void verifyPhone(ProfileActivity profile) {
        // The verified row opens a dialog whose action starts phone sign-in. Its result goes back
        // to the profile.
        click(profile, R.id.llProfileVerified);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVerifyProfileAction).performClick();
        followForResult(profile, PhoneSignInActivity.class);
    }

    @Test
    public void verifiesThePhoneAndShowsTheProfileVerified() throws Exception {
        TestSupport.login(TestSupport.LUIS);
        ProfileActivity profile = openOwnProfile();
        verifyPhone(profile);
        waitUntil(config::getUserVerified);
        assertEquals(profile.getString(R.string.verified_profile),
                ((TextView) profile.findViewById(R.id.tvProfileVerified)).getText().toString());
    }

    @Test
    public void aPhoneNumberInUseShowsItsMessage() throws Exception {
        boolean[] done = new boolean[1];
        // Verifies another account with a phone number through the API first, so that number is
        // already in use when this user verifies.
        new RetrofitHelper().build().verifyUser("key-ana", "+34600000001", new RetrofitResponse() {
            @Override public void onSuccess(Response response) { done[0] = true; }
            @Override public void onFailure(String errorResponse, int code) { }
        });
        // Polls until the API call has answered.
        waitUntil(() -> done[0]);
        TestSupport.login(TestSupport.LUIS);
        verifyPhone(openOwnProfile());
        waitUntil(() -> dialogText().equals("El teléfono introducido ya existe."));
        // The failure leaves the stored user unverified.
        assertFalse(config.getUserVerified());
    }

    @Test
    public void legacyLoginDialogFromAClothLeadsToLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("ProdID", "1");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // Lets the product screen finish loading before the favourite tap.
        TestSupport.settle();
        // A favourite tap while logged out shows a login dialog. Its register link starts
        // LoginActivity from the activities package.
        click(product, R.id.imageFavorite);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.registrate).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }
}
