// Stand-in for firebase-messaging's FirebaseMessagingService: the served library gets its tokens
// and messages from Firebase's servers, which this host cannot reach. A plain service that the
// device's push delivery (here: the caller) hands messages and new tokens to. Only the members this
// app calls or overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
