/*
 * Shows the stored profile of the logged-in user in a form and lets the user switch it into an
 * editing mode, pick a birth date and a sex through dialogs, and send the changes to the REST API
 * through Retrofit. The selected state of the editProfile image is the mode flag: a tap while
 * unselected enables the fields, and a tap while selected asks for confirmation and then either
 * sends the update or restores the stored values. Every tap first checks connectivity. Only values
 * that differ from Config are sent, and null takes the place of the rest. On a successful reply
 * the returned user is written back to both Config and the form, while a separate row starts a
 * password reset by e-mail against the same API.
 */
package com.talvetor.hangapp.UI;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.LoginDialogFragment;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.mData.List.UpdateResponse;
import com.talvetor.hangapp.mData.NewResponse;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.rey.material.app.DatePickerDialog;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen state lives in the views themselves (their text, their enabled flag and the toggle's
 * selected state), plus the two dialog flags and the progress dialog reference.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Bound in setup(); setUserInfo() fills them from Config, and the IN/OUT method pairs switch
     * whether they accept input.
     */
    private EditText nick, nombre, apellidos, mail, movil, frase;
    /**
     * codigo shows the nickname in upper case and is never editable; edad is written only by
     * updateDisplay() when a birth date is picked.
     */
    private TextView edad, fechaNac, genero, codigo;
    private EditText localizacion;
    /**
     * Read through its getUser* getters to fill the form and to detect which values changed, and
     * written only after a successful update reply.
     */
    private Config config;
    /**
     * Acts as the edit-mode toggle: selected means the fields are open for editing and the next
     * tap saves.
     */
    private ImageView editProfile;
    /**
     * Progress dialog created by dialogMessage(); the network callbacks and the long-bio path
     * dismiss it, so dialogMessage() must run before any path that calls dismiss().
     */
    private MaterialDialog mDialog;

    private View viewNick, viewNombre, viewApellido, viewFrase, viewNaciemiento, viewEdad, viewGenero, viewMail, viewMovil, viewContraseña;

    /**
     * Set by chooseSex() and updateDisplay(). Without them setNewInfo() treats sex and birth date
     * as unchanged, because those text views may hold prompt text rather than real data.
     */
    private Boolean isSetSex = false, isSetBirthdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be set as the support action bar before getSupportActionBar() is used
        // below, or those calls would have no bar to act on.
        setContentView(R.layout.activity_mi_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.MiInfoToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Config has to exist before setUserInfo() reads it, and setup() has to run first so the
        // views it writes into are already bound.
        config = new Config(this);
        setup();
        setUserInfo();
    }

    /**
     * Binds the views and attaches the two click handlers; it does not change any field's enabled
     * state.
     */
    private void setup() {
        nick = (EditText) findViewById(R.id.txtnick);
        nombre = (EditText) findViewById(R.id.txtnombre);
        apellidos = (EditText) findViewById(R.id.txtapellidos);
        frase = (EditText) findViewById(R.id.txtFrase);
        mail = (EditText) findViewById(R.id.txtmail);
        movil = (EditText) findViewById(R.id.txttelefono);
        localizacion = (EditText) findViewById(R.id.txtlocalizacion);
        genero= (TextView) findViewById(R.id.txtgenero);
        edad = (TextView) findViewById(R.id.txtedad);
        fechaNac= (TextView) findViewById(R.id.txtfechadenacimiento);
        codigo = (TextView) findViewById(R.id.txtcodigo);
        editProfile = (ImageView) findViewById(R.id.editProfile);

        viewNick = findViewById(R.id.layoutNick);
        viewNombre = findViewById(R.id.layoutNombre);
        viewApellido = findViewById(R.id.layoutApellido);
        viewFrase = findViewById(R.id.layoutFrase);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on every tap, both when entering edit mode and when saving, so
                // offline saves never reach setNewInfo().
                if(NetworkManager.isOnline(getApplicationContext())){
                    editProfile();
                }
                else {
                    noInternetDialog();
                }
            }
        });


        // The password row works no matter whether the user is logged in or editing.
        viewContraseña = findViewById(R.id.layoutContraseña);
        viewContraseña.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordReset();
            }
        });

    }

    /**
     * Handles three cases in order. A selected toggle means save. Otherwise a logged-in user
     * enters edit mode. Anyone else gets the login dialog, and the toggle stays unselected.
     */
    private void editProfile(){

        if(editProfile.isSelected()){ // Ya estas editando y ahora se guardan los cambios
            saveChangesDialog();
            // Se guarda la info en API y local
        }
        else if(config.getIsLogged()) { // Se te permite editar tu info
            // Se empieza a editar info
            editProfile.setSelected(true);
            editInfoIN();
        }
        else { // Error: no hay usuario registrado
            // Se muestra dialogo de anyadir usuario o registrarse
            registerDialog();
        }
    }

    private void noInternetDialog(){

        // When the dialog is dismissed, connectivity is checked again: if online, the pending
        // toggle action resumes through editProfile(); if still offline, a new copy of this dialog
        // is shown, so it keeps returning until the device is online.
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(getFragmentManager(),"noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if(NetworkManager.isOnline(getApplicationContext())){
                    if(NetworkManager.isOnline(getApplicationContext())){
                        editProfile();
                    }
                    else {
                        noInternetDialog();
                    }
                }
                else {
                    noInternetDialog();
                }
            }
        });
    }

    /**
     * Shown only when no user is logged in; the toggle is not selected, so nothing enters edit
     * mode.
     */
    private void registerDialog(){
        LoginDialogFragment dialog = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome1), getResources().getString(R.string.defaultMessage));
        dialog.show(getFragmentManager(), "LOGIN DIALOG");
    }

    private void saveChangesDialog(){

        // Has three outcomes. "Si" sends the current text of every field. "Cancelar" reloads
        // Config and leaves edit mode. "No" has no callback, so it only closes the dialog, and the
        // toggle stays selected so the user can keep editing.
        new MaterialDialog.Builder(this)
                .content("¿Estas seguro que quieres guardar los cambios?")
                .positiveText("Si")
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The birth date and sex texts passed here may be prompt text; setNewInfo()
                    // drops them unless the matching flag was set by a dialog.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Update info in API and Local
                        setNewInfo(nombre.getText().toString(), apellidos.getText().toString(), nick.getText().toString(), mail.getText().toString(), movil.getText().toString(), fechaNac.getText().toString(), genero.getText().toString(), frase.getText().toString());
                    }
                })
                .neutralText("Cancelar")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // recupero la info antigua
                        setUserInfo();
                        // setUserInfo() runs first so the discarded edits are overwritten before
                        // the fields are disabled again.
                        editInfoOUT();
                        editProfile.setSelected(false);
                    }
                })
                .show();
    }

    private void setUserInfo(){

        // The nickname feeds both the editable nick field and the upper-case codigo label, so a
        // nickname stored as "ana" shows as "ANA" in codigo.
        String nickS = config.getUserNickname();
        nick.setText(nickS);
        codigo.setText(nickS.toUpperCase());
        nombre.setText(config.getUserName());
        apellidos.setText(config.getUserSurname());
        mail.setText(config.getUserEmail());

        // Conforme se registre
        if(config.getUserBirthDate() != null){
            // Optional values that are null in Config get Spanish prompt text instead, which is
            // why later code cannot compare these views directly with Config.
            fechaNac.setText(config.getUserBirthDate());
        }
        else {
            fechaNac.setText("Agrega tu Fecha de Nacimiento");
        }
        if(config.getUserSex() != null){
            genero.setText(config.getUserSex());
        }
        else {
            genero.setText("Seleciona tu género");
        }
        if(config.getUserTelephone() != null){
            movil.setText(config.getUserTelephone());
        }
        else {
            movil.setText("Agrega tu numero de telefono");
        }
        // A null biography leaves frase with whatever text it already had rather than showing a
        // prompt.
        if(config.getUserBiography() != null){
            frase.setText(config.getUserBiography());
        }
    }

    /**
     * Opens every field except the phone field for editing, and also attaches the birth date and
     * sex click handlers.
     */
    private void editInfoIN(){
        editNickIN();
        editNameIN();
        editSurnameIN();
        editFraseIN();
        editNacimientoIN();
        editEdadIN();
        editEmailIN();
        editGeneroIN();
    }

    /**
     * Does not remove the click handlers set by the IN methods; it relies on setEnabled(false),
     * since a disabled view does not turn touches into clicks.
     */
    private void editInfoOUT(){
        editNickOUT();
        editNameOUT();
        editSurnameOUT();
        editFraseOUT();
        editNacimientoOUT();
        editEmailOUT();
        editEdadOUT();
        editGeneroOUT();
    }

    // EDIT NICKNAME
    private void editNickIN(){
        // Every IN/OUT pair below follows this pattern: enabling plus the white drawable marks a
        // field as editable, and disabling plus a transparent colour makes it read as plain text.
        nick.setEnabled(true);
        nick.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editNickOUT(){
        nick.setEnabled(false);
        nick.setBackgroundColor(getResources().getColor(R.color.transparent));

    }

    // EDIT NAME
    private void editNameIN(){
        nombre.setEnabled(true);
        nombre.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editNameOUT(){
        nombre.setEnabled(false);
        nombre.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // EDIT SURNAME
    private void editSurnameIN(){
        apellidos.setEnabled(true);
        apellidos.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editSurnameOUT(){
        apellidos.setEnabled(false);
        apellidos.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // EDIT TELEPHONE

    private void editTelephoneIN(){
        movil.setEnabled(true);
        movil.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editTelephoneOUT(){
        movil.setEnabled(false);
        movil.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // EDIT MAIL

    private void editEmailIN(){
        mail.setEnabled(true);
        mail.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editEmailOUT(){
        mail.setEnabled(false);
        mail.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // EDIT FRASE

    private void editFraseIN(){
        frase.setEnabled(true);
        frase.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editFraseOUT(){
        frase.setEnabled(false);
        frase.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // EDIT FECHA NACIMIENTO

    private void editNacimientoIN(){
        fechaNac.setEnabled(true);
        fechaNac.setBackground(getResources().getDrawable(R.drawable.background_white));
        // Each time edit mode is entered, this replaces the previous listener instead of adding a
        // second one.
        fechaNac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerDialog();
            }
        });
    }

    private void pickerDialog(){

        // Today's date is captured once when the dialog opens; it is both the upper end of the
        // range and the reference for the age calculation.
        final DatePickerDialog picker = new DatePickerDialog(this);

        Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);

        // Months here are zero-based like Calendar.MONTH. The earliest choosable date is therefore
        // day 30 of month index 11 (December) of 1950, and the latest is today.
        picker.dateRange(30, 11, 1950, mDay, mMonth, mYear);
        // The picker opens on today's date, not on any birth date already stored.
        picker.date(mDay, mMonth, mYear);
        picker.positiveAction("ok");
        // The OK button only closes the picker. The field was already updated by onDateChanged, so
        // whichever date was last shown stays in place however the dialog closes.
        picker.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.dismiss();
            }
        });
        picker.onDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged(int oldDay, int oldMonth, int oldYear, int day, int month, int year) {
                // Arguments are reordered to match updateDisplay's order: picked month, day and
                // year, then today's year, month and day.
                updateDisplay(month, day, year,mYear,mMonth,mDay );
            }
        });

        picker.show();
    }

    private void updateDisplay(int month,int day,int year, int nowYear, int nowMonth, int nowDay) {
        // Builds day/month/year with the month made one-based and a trailing space appended. For
        // example, day 3 of month index 7 in year Y is shown as "3/8/Y ".
        fechaNac.setText(new StringBuilder()
                .append(day)
                .append("/")
                .append((month + 1))
                .append("/")
                .append(year)
                .append(" "));
        // Starts from the year difference and subtracts one if this year's birthday has not come
        // yet. For example, if today is month index 5, day 10, and the picked date is month index
        // 7, day 3, thirty years back, then 30 becomes 29 because 5 < 7.
        int age = nowYear - year;
        if(((nowMonth < month) || (nowMonth == month && nowDay < day))){
            age -=1;
        }
        edad.setText(String.valueOf(age) + " años");
        // This is the only place that sets the flag, so a birth date counts as changed only after
        // the picker was used during this screen's life.
        isSetBirthdate = true;
    }

    private void editNacimientoOUT(){
        fechaNac.setEnabled(false);
        fechaNac.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // EDIT EDAD

    private void editEdadIN(){
        edad.setEnabled(true);
        edad.setBackground(getResources().getDrawable(R.drawable.background_white));
    }

    private void editEdadOUT(){
        edad.setEnabled(false);
        edad.setBackgroundColor(getResources().getColor(R.color.transparent));

    }

    // EDIT GENERO

    private void editGeneroIN(){
        genero.setEnabled(true);
        genero.setBackground(getResources().getDrawable(R.drawable.background_white));
        genero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseSex();
            }
        });

    }

    /**
     * Inflates a fresh layout on each call, so neither image starts selected, whatever genero
     * currently shows.
     */
    private void chooseSex(){
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.item_sex, null);

        final ImageView imageFem = (ImageView) view.findViewById(R.id.imageFem);
        final ImageView imageMasc = (ImageView) view.findViewById(R.id.imageMasc);

        // The two images behave like radio buttons that can also be cleared. Tapping the
        // unselected one selects it and clears the other, while tapping the selected one clears
        // it, and every change writes genero immediately.
        imageFem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!imageFem.isSelected()){
                    imageFem.setSelected(true);
                    imageMasc.setSelected(false);
                    genero.setText("Femenino");
                    isSetSex = true;
                }
                else {
                    // Clearing puts prompt text back and resets the flag, so setNewInfo() will not
                    // send that prompt as the sex.
                    imageFem.setSelected(false);
                    genero.setText("Escoge tu genero");
                    isSetSex = false;
                }
            }
        });

        imageMasc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!imageMasc.isSelected()){
                    imageFem.setSelected(false);
                    imageMasc.setSelected(true);
                    genero.setText("Masculino");
                    isSetSex = true;
                }
                else {
                    imageMasc.setSelected(false);
                    genero.setText("Escoge tu genero");
                    isSetSex = false;
                }
            }
        });

        // OK only closes the dialog, because the choice was already written when an image was
        // tapped.
        dialog.positiveText("OK");
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        // The second argument turns off wrapping the custom view in a scroll view.
        dialog.customView(view, false);
        dialog.show();
    }

    private void editGeneroOUT(){
        genero.setEnabled(false);
        genero.setBackgroundColor(getResources().getColor(R.color.transparent));
    }


    // CHANGE INFO SERVICE
    private void setNewInfo(String name, String surname, String nickname, String email, String telephone, String birthdate, String sex, String bio){

        // The phone number is not part of this check, and a Config value that is null compares
        // unequal to any text, so it counts as a change.
        if(name.equals(config.getUserName()) && surname.equals(config.getUserSurname()) && nickname.equals(config.getUserNickname())
                && email.equals(config.getUserEmail()) && !isSetSex && !isSetBirthdate && bio.equals(config.getUserBiography())){
            // No se han aplicado cambios porque todo esta igual

            editInfoOUT();
            editProfile.setSelected(false);
            Snackbar.make(findViewById(R.id.editProfileActivity), "No se han aplicado cambios", Snackbar.LENGTH_SHORT).show();
        }
        else {
            // The progress dialog is shown before the bio is validated, which is why the long-bio
            // path below must dismiss it itself.
            dialogMessage("Actualizando...");
            // A new Retrofit instance and service are built for each update, using the JSON
            // converter for the reply.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RetrofitService service = retrofit.create(RetrofitService.class);

            // Los campos sin cambios se envian a null
            if(name.equals(config.getUserName())) {

                // Each value equal to the stored one is replaced by null, so only changed values
                // carry text into the request.
                name = null;
            }
            if(surname.equals(config.getUserSurname())) {

                surname = null;
            }
            if(nickname.equals(config.getUserNickname())) {

                nickname = null;
            }
            if(email.equals(config.getUserEmail())) {

                email = null;
            }
            // The phone number is compared but never cleared here; the updateUser call passes null
            // in the phone position in every case.
            if(telephone.equals(config.getUserTelephone())) {
            }
            // Sex is sent only if the dialog set it during this session and it differs from the
            // stored value.
            if(!isSetSex || sex.equals(config.getUserSex())) {

                sex = null;
            }

            // The same rule applies to birth date: it needs the picker flag and a value different
            // from Config.
            if(!isSetBirthdate || birthdate.equals(config.getUserBirthDate())){

                birthdate = null;
            }

            if(bio.equals(config.getUserBiography())){

                bio = null;
            }
            else {
                // Line breaks are removed before the length check, so a bio of 44 characters plus
                // one newline counts as 44 and passes.
                bio = bio.replaceAll(System.getProperty("line.separator"), "");
                // When the bio is too long, the progress dialog closes and a message the user can
                // close tells of the limit. The method returns without sending, and the editing
                // state stays on.
                if(bio.length()>45) {
                    mDialog.dismiss();
                    new MaterialDialog.Builder(this).content(R.string.bio_max_lenght).positiveText(R.string.ok).show();
                    return;
                }
            }
            // The API key from Config is the first argument; the literal 25 sent as the last
            // argument is the same value stored through setAppVersion on success.
            Call<UpdateResponse> call = service.updateUser(config.getUserApiKey(),name,surname,nickname,email,null,sex,birthdate, bio,  String.valueOf(25));
            // The request runs in the background, and on Android Retrofit delivers these callbacks
            // on the main thread, which is why they update views directly.
            call.enqueue(new Callback<UpdateResponse>() {
                @Override
                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    // On any non-2xx code the toggle stays selected and the fields stay open, so
                    // the user can try saving again.
                    if (!response.isSuccessful()) {
                        mDialog.dismiss();
                        Log.v("onResponse", response.code() + " - " + response.message());
                        // Mostrar dialogo de error
                        errorDialog();
                    } else {
                        User user = response.body().user;

                        // Guardo en mi config
                        config.setUserName(user.getName());
                        // Config and the form both take the values returned by the server rather
                        // than the typed ones, so they match whatever the server stored.
                        config.setUserSurname(user.getSurname());
                        config.setUserNickname(user.getNickname());
                        config.setUserEmail(user.getEmail());
                        config.setUserSex(user.getSex());
                        config.setUserBirthDate(user.getBirthDate());
                        config.setUserBiography(user.getBiography());
                        config.setAppVersion(25);
                        // Pongo los datos nuevos
                        nombre.setText(user.getName());
                        apellidos.setText(user.getSurname());
                        nick.setText(user.getNickname());
                        mail.setText(user.getEmail());
                        genero.setText(user.getSex());
                        fechaNac.setText(user.getBirthDate());
                        frase.setText(user.getBiography());

                        // The progress dialog is dismissed before leaving edit mode and showing
                        // the success Snackbar.
                        mDialog.dismiss();
                        editProfile.setSelected(false);
                        editInfoOUT();
                        successMessage();

                    }

                }

                @Override
                public void onFailure(Call<UpdateResponse> call, Throwable t) {
                    // Network or conversion errors end here; as with an error code, edit mode
                    // stays on.
                    t.printStackTrace();
                    Log.e("FAIL", t.getCause() + "");
                    mDialog.dismiss();
                    errorDialog();


                }
            });

        }

    }


    private void dialogMessage(String message){
        // The dialog is indeterminate and cannot be cancelled by the user, so the code paths that
        // follow must dismiss it. Each call replaces the reference held in mDialog.
        mDialog =  new MaterialDialog.Builder(EditProfileActivity.this)
                .content(message)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .cancelable(false)
                .progress(true, 0).show();
    }

    private void proximamenteDialog(){
        // A message that cannot be cancelled; its OK callback does nothing beyond the default
        // close.
        new MaterialDialog.Builder(this)
                .content(R.string.proximamenteMessage)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).show();
    }

    private void errorDialog(){
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(getFragmentManager(), "error");
        // The listener is empty, so closing the error dialog has no further effect on this screen.
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void dismissListener() {

            }
        });
    }

    private static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        // The final [A-Z]{2,} only matches letters because of the CASE_INSENSITIVE flag.
        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        // The pattern needs one run of word characters, dots, pluses or minuses, then "@", then
        // one or more labels each ending in a dot, and then a final label of at least two letters.
        // Input with no dot after the "@", or with a one-letter final label, is rejected.
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        // matches() checks the whole string, so even with the anchors gone, any leading or
        // trailing text would still fail.
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    private void successMessage(){
        Snackbar.make(findViewById(R.id.editProfileActivity), "Tu perfil se ha actualizado con éxito", Snackbar.LENGTH_SHORT).show();
    }


    // Cuando pulsas en el menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void passwordReset(){
        // The third input argument forbids empty input, so the positive button stays disabled
        // until something is typed.
        new MaterialDialog.Builder(this)
                .content("Para reestablecer tu contraseña, introduce tu email:")
                .input("Email", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Valida que sea un email

                        if(isEmailValid(input.toString())){
                            // The check only covers the format, and whether an account exists is
                            // left to the API's reply.
                            resetPasswordToApi(input.toString());
                        }
                        else {
                            new MaterialDialog.Builder(EditProfileActivity.this)
                                    .content("Debes introducir un email valido")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // OK on the error message reopens the input dialog, so
                                            // the user loops until a valid address is entered or
                                            // the dialog is dismissed.
                                            passwordReset();
                                        }
                                    }).show();
                        }

                    }
                }).show();
    }

    private void resetPasswordToApi(String email){

        // The progress dialog must be in mDialog before the call, since every branch of the reply
        // dismisses it.
        dialogMessage("Por favor, espere...");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        // The address is sent as typed, and nothing on this path depends on login or edit mode.
        Call<NewResponse> call = service.resetPass(email);
        call.enqueue(new Callback<NewResponse>() {
            @Override
            public void onResponse(Call<NewResponse> call, Response<NewResponse> response) {
                // Every unsuccessful code dismisses the progress dialog: a 404 explains that no
                // account has that e-mail, any other code shows the shared error dialog.
                if (!response.isSuccessful()) {
                    Log.e("FAIL - onResponse", response.code()+"");
                    // ERROR 404: no hay ninguna cuenta con ese email
                    if (response.code() == 404) {
                        mDialog.dismiss();
                        new MaterialDialog.Builder(EditProfileActivity.this)
                                .content("El email introducido no figura en nuestra base de datos.")
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    } else {
                        mDialog.dismiss();
                        errorDialog();
                    }

                } else {

                    // On success the user only sees a confirmation, and no local state changes.
                    mDialog.dismiss();
                    new MaterialDialog.Builder(EditProfileActivity.this)
                            .title("Correo enviado!")
                            .content("Se ha enviado un correo para reestablecer tu contraseña, no olvides revisar los no deseados.")
                            .positiveText(getResources().getString(R.string.ok))
                            .show();

                }
            }

            @Override
            public void onFailure(Call<NewResponse> call, Throwable t) {
                // Connection or conversion failures dismiss the progress dialog and fall back to
                // the shared error dialog, just like an unexpected HTTP code.
                t.printStackTrace();
                Log.e("FAIL - onFailure", t.getCause() + "");
                mDialog.dismiss();
                errorDialog();

            }
        });


    }
}
