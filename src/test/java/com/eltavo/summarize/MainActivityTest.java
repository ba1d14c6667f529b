/*
 * Drives one MainActivity through a chain of new intents against a local SmmryServer that also
 * serves a small HTML page at /page, checking the title, content and open-link view after each
 * step. The order matters, because the server is stopped only for the last step, which forces the
 * network-failure message.
 */
package com.eltavo.summarize;

import static com.eltavo.summarize.Launcher.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.smmry.SmmryServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void assertShows(MainActivity activity, String title, String content, boolean openUrl) throws Exception {
        assertEquals(title + "\n\n" + content + "\n\nOpen-link view: " + openUrl, show(await(activity)));
    }

    @Test
    public void startLinkTapTextOpenedLinkWwwTextAndNoServer() throws Exception {
        HttpServer server = SmmryServer.start(0);
        server.createContext("/page", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            // Expected back as the title Tom's Q&A with the entity decoded, and as two sentences
            // that the summary joins with [BREAK] and the screen shows split by a blank line.
            exchange.getResponseBody().write("<title>Tom's Q&amp;A</title>Cats nap. Cats purr.".getBytes());
            exchange.close();
        });
        String api = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("smmry.api", api);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(api + "/page"));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        assertShows(activity, "Instructions", activity.getString(R.string.instructions), false);

        app.newIntent(send(api + "/page"));
        assertShows(activity, "Tom's Q&A", "Cats nap.\n\nCats purr.", true);
        activity.openUrlTextView.performClick();
        // filterEquals ignores extras, so this checks only that the click started a view intent
        // for the page link.
        assertTrue(view.filterEquals(Shadows.shadowOf(activity).getNextStartedActivity()));

        app.newIntent(send("Dogs bark. Dogs run."));
        assertShows(activity, "Shared text", "Dogs bark.\n\nDogs run.", false);

        app.newIntent(view);
        assertShows(activity, "Tom's Q&A", "Cats nap.\n\nCats purr.", true);

        app.newIntent(send("www.x"));
        assertShows(activity, "Instructions", "Failed to summarize", false);
        // With activity checks on, starting an intent that no activity resolves throws, so the
        // click below fails the test if, after a failed summary, it starts such an intent.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        activity.openUrlTextView.performClick();

        // Once the server is stopped, the next request cannot connect, and the screen is expected
        // to show the bad-internet message rather than the generic one.
        server.stop(0);
        app.newIntent(send("Some text."));
        assertShows(activity, "Instructions", "Failed to summarize, bad internet?", false);
    }
}
