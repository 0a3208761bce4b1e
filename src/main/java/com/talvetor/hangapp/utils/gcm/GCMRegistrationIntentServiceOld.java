/*
 * Processes push messages delivered as wakeful intents by GcmBroadcastReceiver. It parses the
 * message extra into a PushNotification, shows a notification chosen by type, and forwards it to
 * the chats and alerts observers. Routing and notification text match GCMPushReceiverService,
 * except that no login check is made and no notification channel is created. The wake lock taken
 * by the receiver is released when onHandleIntent finishes.
 */
package com.talvetor.hangapp.utils.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.fragments.AlertsFragment;
import com.talvetor.hangapp.fragments.ChatsFragment;
import com.talvetor.hangapp.interfaces.ImageResponseHandler;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.models.PushNotification;
import com.talvetor.hangapp.utils.ObservingService;
import com.talvetor.hangapp.utils.Utils;

@Deprecated
public class GCMRegistrationIntentServiceOld extends IntentService {

    /**
     * Shared id 1 makes each notification replace the previous one still shown.
     */
    public static final int NOTIFICATION_ID = 1;

    public GCMRegistrationIntentServiceOld() {
        super("GCMRegistrationIntentServiceOld");
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A push without extras carries no message.
            if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
                onMessage(intent);
            }
        } finally {
            // Releasing in finally frees the receiver's wake lock even when onMessage throws;
            // without it the lock would be held longer than needed.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    protected void onMessage(Intent intent) {
        // The payload is the JSON string under the message key; the extras were checked to be
        // non-empty before this call.
        String message = intent.getExtras().getString("message");

        PushNotification pushNotification = PushNotification.fromJson(message);

        // A null parse result is ignored: nothing is shown or counted.
        if (pushNotification != null) {
            generateNotification(pushNotification);

            postInObserver(pushNotification);
        }
    }

    private void generateNotification(PushNotification pushNotification) {
        // CHAT and CHAT_MESSAGE use chat-specific builders; any other type, NEW_DEAL and NEW_OFFER
        // included, uses the generic one.
        switch (pushNotification.getType()) {
            case "CHAT":
                generateNewChatNotification(pushNotification);
                break;
            case "CHAT_MESSAGE":
                generateChatMessageNotification(pushNotification);
                break;
            default:
                generateGenericNotification(pushNotification);
                break;
        }
    }

    private void postInObserver(PushNotification pushNotification) {
        // Chat types plus NEW_DEAL and NEW_OFFER go to the chats observer as a Chat decoded from
        // the push data; the counter rises only when the chats screen is not showing.
        if (pushNotification.getType().equals("CHAT") || pushNotification.getType().equals("CHAT_MESSAGE") ||
                pushNotification.getType().equals("NEW_DEAL") || pushNotification.getType().equals("NEW_OFFER")) {
            if (!ChatsFragment.sActive) {
                new Config(GCMRegistrationIntentServiceOld.this).addChatNotification();
            }
            ObservingService.getInstance().postNotification("CHATS_OBSERVER",
                    Chat.fromJson(pushNotification.getData()));
        }
        // Non-chat types go to the alerts observer, so NEW_DEAL and NEW_OFFER land in both
        // observers.
        if (!pushNotification.getType().equals("CHAT") && !pushNotification.getType().equals("CHAT_MESSAGE")) {
            if (!AlertsFragment.sActive) {
                new Config(GCMRegistrationIntentServiceOld.this).addAlertNotification();
            }
            ObservingService.getInstance().postNotification("ALERTS_OBSERVER",
                    pushNotification);
        }
    }

    /**
     * Same look as the other builders: big text, default sound and a fixed vibration pattern.
     */
    private void sendNotification(String title, String content, Bitmap image, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setVibrate(new long[]{400, 400, 400, 400, 400})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Tapping opens the intent built by the PushNotification when one is provided.
        if (intent != null)
            builder.setContentIntent(
                    PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void generateNewChatNotification(final PushNotification pushNotification) {
        final Chat chat = Chat.fromJson(pushNotification.getData());

        // Suppressed only when ChatActivity is open on this same chat id.
        if (!ChatActivity.sActive || ChatActivity.sChat == null ||
                ChatActivity.sChat.getId() != chat.getId()) {
            // The image arrives through a callback, so the notification is posted from onResponse
            // rather than here.
            pushNotification.getImage(getApplicationContext(), new ImageResponseHandler() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // Falls back to the rounded default profile picture when no bitmap is
                    // delivered.
                    if (bitmap == null) {
                        bitmap = Utils.roundBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_profilepicture));
                    }

                    sendNotification(
                            "@" + getString(R.string.have_new_chat),
                            getString(R.string.wants_to_talk_you, chat.getOwner().getNickname()),
                            bitmap,
                            pushNotification.generateIntent(GCMRegistrationIntentServiceOld.this)
                    );
                }
            });
        }
    }

    private void generateChatMessageNotification(final PushNotification pushNotification) {
        final Chat chat = Chat.fromJson(pushNotification.getData());

        if (!ChatActivity.sActive || ChatActivity.sChat == null ||
                ChatActivity.sChat.getId() != chat.getId()) {

            pushNotification.getImage(getApplicationContext(), new ImageResponseHandler() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    if (bitmap == null) {
                        bitmap = Utils.roundBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_profilepicture));
                    }

                    // The title is @ plus the nickname of the last sender; the body is that
                    // message's generic text.
                    sendNotification("@" + chat.getLastMessage().getSender().getNickname(),
                            chat.getLastMessage().generateGenericMessage(getApplicationContext()),
                            bitmap,
                            pushNotification.generateIntent(GCMRegistrationIntentServiceOld.this));
                }
            });
        }
    }

    private void generateGenericNotification(final PushNotification pushNotification) {
        // No fallback image here; a null bitmap leaves the notification without a large icon.
        pushNotification.getImage(this, new ImageResponseHandler() {
            @Override
            public void onResponse(Bitmap bitmap) {
                sendNotification("HangApp", pushNotification.getMessage(),
                        bitmap,
                        pushNotification.generateIntent(GCMRegistrationIntentServiceOld.this));
            }
        });

    }
}
