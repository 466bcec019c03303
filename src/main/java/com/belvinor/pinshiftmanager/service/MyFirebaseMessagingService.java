/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming notification payload is shown as a
 * system notification. A refreshed device token is stored, and when an access_token is saved it is
 * also passed to VolleyController.updateToken. The token and the access token are shared with the
 * rest of the app through the default SharedPreferences under the keys token and access_token.
 */
package com.belvinor.pinshiftmanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.networking.VolleyController;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Only messages carrying a notification payload produce output; data-only messages do
        // nothing here.
        if(notification != null) {
            Notification n = new NotificationCompat.Builder(this, "Default").setContentTitle(notification.getTitle()).setContentText(notification.getBody()).setSmallIcon(R.drawable.logo_sm).setColor(getResources().getColor(R.color.colorPrimary)).build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Creating the Default channel before
            // each notify is harmless, because re-creating an existing channel id does not
            // duplicate it, and the builder above already targets that id.
            if(Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // A fixed id of 0 means each new message replaces the notification still showing.
            notificationManager.notify(0, n);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Asks for the current token again and falls back to the token passed in if that request
        // fails. The result is saved to preferences even when no access_token is stored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            String refreshedToken =  task.isSuccessful() ? task.getResult() : token;
            Log.d("deviceToken", refreshedToken);
            SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(this);
            String access_token = defaultSettings.getString("access_token", null);
            SharedPreferences.Editor editor = defaultSettings.edit();
            editor.putString("token", refreshedToken);
            editor.apply();

            // The upload is attempted only when an access_token is stored; otherwise only the
            // preference is written.
            if (access_token != null){
                //send to the server-end!
                VolleyController.getInstance(MyFirebaseMessagingService.this).updateToken((responseType, response) -> {
                    // The callback only logs, with the log tag taken from a string resource;
                    // response types other than success and no_response are ignored.
                    switch (responseType){
                        case success:{
                            Log.d(getResources().getString(R.string.current_developer), "Token Got");
                            break;
                        }
                        case no_response:{
                            Log.d(getResources().getString(R.string.current_developer), "Couldn't fetch the items! Pleas try again.");
                            break;
                        }
                        default:
                            break;
                    }
                });
            }
        });
    }
}
