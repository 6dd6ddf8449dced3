/*
 * Bridges Firebase Cloud Messaging to the app: new tokens and incoming messages are reposted to
 * the main looper before they touch AppState. A token is stored as AppState's sessionKey and
 * forwarded to the monitor if one is set. A message's data map is turned into a
 * NotificationRequest with Gson, then handed to the current syncState listener or, when none is
 * set, shown as a system notification that reopens StartActivity with the request as JSON.
 */
package com.almetor.even.monzino.services.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.state.AppState;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.start.StartActivity;
import com.almetor.even.monzino.managers.network.request.NotificationRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

/**
 * Receives the push token and the push messages. Both are handed to the app on the main thread.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * Shared by the channel created and every notification built, so they must stay equal.
     */
    public static final String CHANNEL_ID = "notifications";

    /**
     * Keeps the token as the session key and passes it to the screen waiting for it, if any
     * (StartActivity registers it with the server).
     */
    @Override
    public void onNewToken(String token) {
        // Both the stored key and the monitor call run on the main thread, the thread the app's
        // screens use.
        new Handler(Looper.getMainLooper()).post(() -> {
            AppState.getInstance().sessionKey = token;
            if (AppState.getInstance().monitor != null) {
                AppState.getInstance().monitor.onStringReceived(token);
            }
        });
    }

    /**
     * The message data are the NotificationRequest's fields. A running MainActivity shows it
     * (syncState); otherwise a system notification opens StartActivity with it as "data".
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Round-trips the data map through a JSON tree so its entries fill the NotificationRequest
        // fields of the same names; keys with no matching field are dropped.
        Gson gson = AppUtils.createGson();
        NotificationRequest request = gson.fromJson(gson.toJsonTree(message.getData()), NotificationRequest.class);
        // Whether syncState is set is decided when the posted task runs, not when the message
        // arrived.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AppState.getInstance().syncState != null) {
                AppState.getInstance().syncState.onNotificationRequest(request);
            } else {
                showNotification(this, request);
            }
        });
    }

    /**
     * Static, so it can be called with any Context, not just this service.
     */
    public static void showNotification(Context context, NotificationRequest request) {
        // Notification channels exist only from Android 8 (O); the channel is created again on
        // each call instead of tracking whether it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // The same id is used as the pending intent request code and the notification id: a second
        // request with id 7 replaces the first one's notification and its extras, and requests
        // without an id all share 0.
        int id = request.getId() != null ? request.getId().intValue() : 0;
        Intent intent = new Intent(context, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", AppUtils.createGson().toJson(request));
        // FLAG_UPDATE_CURRENT replaces the "data" extra of a pending intent with the same request
        // code; FLAG_IMMUTABLE is the explicit mutability flag newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_information)
                .setContentTitle(request.getTitle())
                .setContentText(request.getMessageContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(request.getMessageContent()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
