/*
 * Delivers push messages to the messaging service under Robolectric, each as a RemoteMessage whose
 * data holds a JSON string under "message", and inspects the notifications the service posts. push
 * returns every notification posted so far, so counts add up across pushes within a test. tap
 * finds a notification by its title or text, requires its PendingIntent to be immutable, sends it
 * and returns the activity intent that followed. The tests cover the translated text and the large
 * icon, the target each IntentType selects, and the fallbacks for a missing translation, missing
 * text and malformed JSON.
 */
package com.obtazo.consolidator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.uicommon.activity.MessageActivity;
import com.obtazo.uicommon.activity.WebActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push message: data["message"] becomes a notification whose tap opens what its IntentType names. */
public class DriveSpanFirebaseMessagingServiceTest extends AppTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setupService creates a fresh service for each message, while the returned list is the
     * notification manager's full record, not only this message's notification.
     */
    private List<Notification> push(String json) {
        Robolectric.setupService(DriveSpanFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("test").setData(Map.of("message", json)).build());
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Taps the notification showing this title or text and returns what it opened. */
    private Intent tap(String shows) throws Exception {
        // String.valueOf turns a missing title or text into "null", so a null extra simply fails
        // to match.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shows.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || shows.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                assertTrue(shadowOf(n.contentIntent).isImmutable());
                // Sending the PendingIntent starts its activity, which the application's shadow
                // records as the next started activity.
                n.contentIntent.send();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no notification shows " + shows);
    }

    @Test
    public void aTranslatedMessageBecomesANotificationThatOpensItsWebPage() throws Exception {
        List<String> fetched = new ArrayList<>();
        // A local server on a free port answers 404 to every path and records each request, so the
        // test can check that the large icon is fetched once.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        icons.start();
        Notification n;
        // The server is stopped even when push throws.
        try {
            n = push("{\"Languages\":{\"EN\":{\"Title\":\"Web news\",\"Message\":\"Read it online\",\"Url\":\"https://www.example.com/news\"}},"
                    + "\"Message\":\"Untranslated\",\"IntentType\":\"4\",\"LargeIcon\":\"http://127.0.0.1:" + icons.getAddress().getPort() + "/icon.png\"}").get(0);
        } finally {
            icons.stop(0);
        }
        // The EN entry of Languages wins over the top-level Message, and the icon's 404 still
        // leaves the notification posted.
        assertEquals("Web news", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read it online", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("drivespan_messages", n.getChannelId());
        assertEquals(List.of("/icon.png"), fetched);
        Intent opened = tap("Read it online");
        // IntentType 4 opens the web screen with the translated entry's Url.
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.example.com/news", opened.getStringExtra(WebActivity.KEY_NOTIFICATION_URL));
    }

    @Test
    public void theIntentTypeChoosesWhatTheTapOpens() throws Exception {
        ComponentName biu = new ComponentName("com.obtazo.android.biu", "com.obtazo.android.biu.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(biu);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(biu, launcher);
        // IntentType 1 opens a browser and 2 a store page, with IntentData as the address or the
        // package.
        push("{\"Message\":\"browser\",\"IntentType\":\"1\",\"IntentData\":\"www.example.com/b\"}");
        push("{\"Message\":\"store\",\"IntentType\":\"2\",\"IntentData\":\"com.obtazo.airburn\"}");
        // IntentType 3 launches the named app when it has a launcher activity; the missing package
        // falls back to its store page.
        push("{\"Message\":\"app\",\"IntentType\":\"3\",\"IntentData\":\"com.obtazo.android.biu\"}");
        push("{\"Message\":\"no app\",\"IntentType\":\"3\",\"IntentData\":\"com.obtazo.missing\"}");
        // Without IntentType, or with an unknown one such as 9, the tap opens the message screen.
        push("{\"Title\":\"First\",\"Message\":\"Hello A\"}");
        // Six pushes give six notifications, one per message.
        assertEquals(6, push("{\"Title\":\"Second\",\"Message\":\"Hello B\",\"IntentType\":\"9\"}").size());

        assertEquals("http://www.example.com/b", tap("browser").getDataString());
        assertEquals("market://details?id=com.obtazo.airburn", tap("store").getDataString());
        assertEquals(biu, tap("app").getComponent());
        assertEquals("market://details?id=com.obtazo.missing", tap("no app").getDataString());
        // Each message screen keeps its own texts, though both notifications open MessageActivity.
        Intent first = tap("Hello A");
        assertEquals(MessageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("First", first.getStringExtra(MessageActivity.KEY_NOTIFICATION_TITLE));
        assertEquals("Hello A", first.getStringExtra(MessageActivity.KEY_NOTIFICATION_MESSAGE));
        assertEquals("Hello B", tap("Hello B").getStringExtra(MessageActivity.KEY_NOTIFICATION_MESSAGE));
    }

    @Test
    public void missingPartsFallBackAndABadMessagePostsNothing() throws Exception {
        // No translation for this language: the top-level text under the app's name.
        Notification n = push("{\"Languages\":{\"DE\":{\"Title\":\"Neu\",\"Message\":\"Hallo\",\"Url\":\"x\"}},\"Message\":\"Fallback\"}").get(0);
        // Malformed JSON posts nothing, so only the first notification is counted.
        assertEquals(1, push("not json").size());
        // The app's name is used as the title when no translation fits.
        assertEquals("DriveSpan", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fallback", tap("DriveSpan").getStringExtra(MessageActivity.KEY_NOTIFICATION_MESSAGE));
        // No message text at all: its title and web address still count.
        push("{\"Title\":\"Only a title\",\"IntentType\":\"4\",\"IntentData\":\"www.example.com/t\"}");
        // The IntentData address is still turned into a URL and passed to the web screen.
        assertEquals("http://www.example.com/t", tap("Only a title").getStringExtra(WebActivity.KEY_NOTIFICATION_URL));
    }
}
