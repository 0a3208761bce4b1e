/*
 * Receives GCM push messages and, only for a logged-in user, turns each parsed PushNotification
 * into a system notification and forwards it to in-app observers. onMessageReceived parses the
 * message extra, and generateNotification picks a builder by type. Each builder fetches an image
 * asynchronously before sendNotification posts the notification on a channel created on Android O
 * and later. postInObserver routes chat types to the chats observer and non-chat types to the
 * alerts observer. It bumps the unread counters in Config when the matching fragment is not
 * active.
 */
package com.talvetor.hangapp.utils.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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
import com.google.android.gms.gcm.GcmListenerService;

public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Channel id passed to the builder; setNotificationChannel creates a channel with this id
     * before each post.
     */
    private static final String DEFAULT_CHANEL_ID = "DEFAULT_CHANEL_ID";

    /**
     * A single id means each push notification replaces the previous one still on screen.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The payload is the JSON string under the message key; a null parse result is dropped
        // below.
        PushNotification pushNotification = PushNotification.fromJson(data.getString("message"));

        if (pushNotification != null) {
            Log.e("NOTI", data.getString("message"));

            // Pushes arriving while logged out are ignored entirely: neither shown nor counted.
            if (new Config(getApplicationContext()).getIsLogged()) {
                generateNotification(pushNotification);

                postInObserver(pushNotification);
            }
        }
    }

    private void generateNotification(PushNotification pushNotification) {
        // CHAT and CHAT_MESSAGE get chat-specific text and a profile-picture fallback; every other
        // type uses the generic builder.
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
        // CHAT, CHAT_MESSAGE, NEW_DEAL and NEW_OFFER reach the chats observer, decoded as a Chat
        // from the push data.
        if (pushNotification.getType().equals("CHAT") || pushNotification.getType().equals("CHAT_MESSAGE") ||
                pushNotification.getType().equals("NEW_DEAL") || pushNotification.getType().equals("NEW_OFFER")) {
            // The chat unread counter grows only while the chats screen is not showing.
            if (!ChatsFragment.sActive) {
                new Config(GCMPushReceiverService.this).addChatNotification();
            }
            ObservingService.getInstance().postNotification("CHATS_OBSERVER",
                    Chat.fromJson(pushNotification.getData()));
        }
        // Every type except the two chat types reaches the alerts observer, so NEW_DEAL and
        // NEW_OFFER are posted to both observers and can bump both counters.
        if (!pushNotification.getType().equals("CHAT") && !pushNotification.getType().equals("CHAT_MESSAGE")) {
            if (!AlertsFragment.sActive) {
                new Config(GCMPushReceiverService.this).addAlertNotification();
            }
            ObservingService.getInstance().postNotification("ALERTS_OBSERVER",
                    pushNotification);
        }
    }

    private void sendNotification(String title, String content, Bitmap image, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DEFAULT_CHANEL_ID)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setVibrate(new long[]{400, 400, 400, 400, 400})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (intent != null)
            builder.setContentIntent(
                    PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // On Android O and later a notification whose channel does not exist is not shown, so the
        // channel is set up before notify.
        setNotificationChannel(notificationManager);

        assert notificationManager != null;
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void generateNewChatNotification(final PushNotification pushNotification) {
        final Chat chat = Chat.fromJson(pushNotification.getData());

        // Skips the notification when the open chat screen already shows this chat; a different
        // chat, or no open chat, proceeds.
        if (!ChatActivity.sActive || ChatActivity.sChat == null ||
                ChatActivity.sChat.getId() != chat.getId()) {
            // The image arrives through a callback, so the notification is posted from onResponse
            // rather than here.
            pushNotification.getImage(getApplicationContext(), new ImageResponseHandler() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // Falls back to the rounded default profile picture when the handler delivers
                    // no bitmap.
                    if (bitmap == null) {
                        bitmap = Utils.roundBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_profilepicture));
                    }

                    sendNotification(
                            "@" + getString(R.string.have_new_chat),
                            getString(R.string.wants_to_talk_you, chat.getOwner().getNickname()),
                            bitmap,
                            pushNotification.generateIntent(GCMPushReceiverService.this)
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

                    // The title is @ plus the nickname of the last message's sender; the body is
                    // that message's generic text.
                    sendNotification("@" + chat.getLastMessage().getSender().getNickname(),
                            chat.getLastMessage().generateGenericMessage(getApplicationContext()),
                            bitmap,
                            pushNotification.generateIntent(GCMPushReceiverService.this));
                }
            });
        }
    }

    private void generateGenericNotification(final PushNotification pushNotification) {
        pushNotification.getImage(this, new ImageResponseHandler() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Unlike the chat builders, this one passes a null bitmap through, leaving the
                // notification without a large icon.
                sendNotification("HangApp", pushNotification.getMessage(),
                        bitmap,
                        pushNotification.generateIntent(GCMPushReceiverService.this));
            }
        });
    }

    /**
     * Re-creating an existing channel with the same values has no further effect, so calling this
     * before every post is harmless.
     */
    private void setNotificationChannel(NotificationManager notificationManager) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    DEFAULT_CHANEL_ID,
                    "unique",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{400, 400, 400, 400, 400});

            assert notificationManager != null;
            notificationManager.createNotificationChannel(mChannel);
        }
    }

}
