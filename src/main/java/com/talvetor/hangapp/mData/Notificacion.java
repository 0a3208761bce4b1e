/*
 * Holds a notification whose message is a JSON string. setMessage stores that string and parses it
 * at once, so chat_id, sender, owner and the other derived fields are only filled after setMessage
 * or an explicit parsearNotificacion call. Two typed shapes are read: chat_message gives type 1
 * with sender and text, and chat gives type 2 with owner and cloth_id. If that fails, newParseTmp
 * reads data as an untyped chat object. compareTo orders notifications by hour, newest first.
 */
package com.talvetor.hangapp.mData;

import android.support.annotation.NonNull;
import android.util.Log;

import com.talvetor.hangapp.models.User;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Notificacion implements Comparable<Notificacion>{

    public int id;
    public String result;

    long hour;

    /**
     * Gson fills this from either a message or a data key and writes the field directly, so
     * deserialization alone does not run parsearNotificacion.
     */
    @SerializedName(value = "message", alternate = "data")
    public String message;

    public int type;

    /**
     * Instance fields with literal initializers stay constant expressions, which lets them serve
     * as switch case labels.
     */
    public final String NEW_MESSAGE_NOTIFICATION = "chat_message";
    public final String CHAT_NOTIFICATION = "chat";

    private String mensajeNotificacion;
    private int idData;
    private String cloth_id;
    private User owner;
    private String chat_id;
    private User sender;
    private String fechaString;

    public void setMessage(String message) {
        this.message = message;
        parsearNotificacion();
    }


    /**
     * An unknown type string matches no case and leaves every parsed field as it was. Any
     * exception, including a missing key, runs newParseTmp, and fields set before the failure are
     * kept.
     */
    public void parsearNotificacion(){
        try {
            JSONObject jObj = new JSONObject(message);
            Log.v("PARSE", jObj.toString());
            String type = jObj.getString( "type" );
            JSONObject data = jObj.getJSONObject( "data" );
            switch (type){
                case NEW_MESSAGE_NOTIFICATION:{
                    this.type = 1;
                    idData = data.getInt( "id" );
                    mensajeNotificacion = data.getString( "message" );
                    chat_id = data.getString( "chat_id" );
                    fechaString = data.getString( "created_at" );
                    sender = User.fromJson(data.getJSONObject( "sender" ).toString());
                    break;
                }
                case CHAT_NOTIFICATION:{
                    this.type = 2;
                    idData = data.getInt( "id" );
                    // Chat notifications carry the chat's own id, so chat_id mirrors idData.
                    chat_id = String.valueOf(idData);
                    owner = User.fromJson(data.getJSONObject( "owner" ).toString());
                    fechaString = data.getString( "created_at" );
                    cloth_id = data.getString( "cloth_id" );
                    break;
                }
            }
        } catch (Exception e) {
            newParseTmp();
            Log.e( "PARSE NOTIFICATION"+id, e.getLocalizedMessage() );
        }
    }

    /**
     * Fallback for a message with no type whose data is a chat object. isNull is true whether
     * last_message is missing or JSON null; otherwise nothing is set, and JSON errors are only
     * printed.
     */
    private void newParseTmp() {
        try {
            JSONObject data = new JSONObject( message ).getJSONObject( "data" );
            // A chat without messages yet is handled as a chat notification
            if (data.isNull( "last_message" )){
                type = 2;
                idData = data.getInt( "id" );
                chat_id = String.valueOf(idData);
                owner = User.fromJson(data.getJSONObject( "owner" ).toString());
                fechaString = data.getString( "created_at" );
                cloth_id = data.getJSONObject( "cloth" ).getString( "id" );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getIdData() {
        return idData;
    }

    public String getCloth_id() {
        return cloth_id;
    }

    public User getOwner() {
        return owner;
    }

    public String getChat_id() {
        return chat_id;
    }

    public User getSender() {
        return sender;
    }

    public String getFechaString() {
        return fechaString;
    }

    public String getMensajeNotificacion() {
        return mensajeNotificacion;
    }

    /**
     * A larger hour sorts first: hour 5 against 3 returns -1, and equal hours compare as 0.
     */
    @Override
    public int compareTo(@NonNull Notificacion o) {
        if(hour < o.hour)
            return 1;
        if (hour > o.hour)
            return -1;
        return 0;
    }

}
