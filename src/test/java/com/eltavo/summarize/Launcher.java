/*
 * Runs MainActivity under Robolectric with an intent built from system properties, waits for its
 * summary and prints what the screen shows. MainActivityTest reuses send, await and show, and its
 * assertions compare against show's format.
 */
package com.eltavo.summarize;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// Starts the app in Robolectric, its host here, as launched, or given -Dshare=<text> or -Dview=<link>.
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        String share = System.getProperty("share");
        String view = System.getProperty("view");
        // Share takes precedence when both properties are set.
        Intent intent = share != null ? send(share)
                : view != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(view)) : null;
        System.out.println(show(await(Robolectric.buildActivity(MainActivity.class, intent).setup().get())));
    }

    static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    static MainActivity await(MainActivity activity) throws Exception {
        // Polls at most 50 times, 100 ms apart (about five seconds), while the content still reads
        // the in-progress text; idling the main looper runs callbacks posted from network threads.
        for (int i = 0; i < 50 && activity.contentTextView.getText().toString().equals("Summarizing.."); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static String show(MainActivity activity) {
        return activity.titleTextview.getText() + "\n\n" + activity.contentTextView.getText()
                + "\n\nOpen-link view: " + activity.openUrlTextView.isShown();
    }
}
