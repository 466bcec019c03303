/*
 * Builds the messaging service directly and calls its callbacks as the platform would. With a
 * signed-in account, an incoming message must post a notification, and a new token must be stored
 * in preferences and sent to the server.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belvinor.pinshiftmanager.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushIsShownAndANewTokenIsStoredAndSentWhenLoggedIn() throws Exception {
        Server server = Server.start().reset();
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage("Roster", "Your roster is ready"));
        // Reads the notification posted with id 0.
        Notification shown = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Your roster is ready", shadowOf(shown).getContentText());

        server.account(ANNA).pushTokens.clear(); // sent at sign-in (SignInTest)
        // The assertions compare against the token FirebaseMessaging reports, not the argument
        // passed here.
        service.onNewToken("new");
        // settle lets the request to the server complete before the account's tokens are checked.
        host.settle();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, Steps.prefs().getString("token", null));
        assertTrue(server.account(ANNA).pushTokens.contains(token));
    }
}
