/*
 * Turns an incoming link or shared text into a summary shown on screen. onCreate and onNewIntent
 * both pass the intent to handleIntent, which resets the screen, picks a URL or plain text from
 * the intent, and starts an asynchronous request to the summary API: a GET carrying the encoded
 * URL, or a POST carrying the text. Both callbacks route a JSON reply to handleSMRYResponse, which
 * fills the title and content views. The shouldShowOpenUrl flag is set when a URL is sent and read
 * when the reply arrives, to decide whether to reveal the open-link view.
 */
package com.eltavo.summarize;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    TextView contentTextView;
    TextView openUrlTextView;
    TextView titleTextview;
    /**
     * Reset to false by each handleIntent call and set true only on the URL path, so the open-link
     * view appears only for summarized links.
     */
    boolean shouldShowOpenUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Fabric.with(this, new Answers(), new Crashlytics());

        contentTextView = (TextView)findViewById(R.id.article_content);
        titleTextview = (TextView)findViewById(R.id.article_title);
        openUrlTextView = (TextView)findViewById(R.id.article_url);


        // The launching intent is handled here; intents delivered to an already running instance
        // arrive through onNewIntent instead.
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {

        // Restoring defaults first means a new intent does not keep the previous link's title or
        // open-link view.
        shouldShowOpenUrl = false;
        titleTextview.setText("Instructions");
        openUrlTextView.setVisibility(View.GONE);

        if (intent != null) {
            // An intent with neither data nor extras leaves the instructions screen unchanged.
            if ((intent.getData() != null || intent.getExtras() != null)) {
                contentTextView.setText("Summarizing..");
                String url = null;
                String text = null;

                if(intent.getAction().equals(Intent.ACTION_VIEW)) {
                    url = intent.getData().toString();
                } else if(intent.getAction().equals(Intent.ACTION_SEND)) {
                    Bundle bundle = intent.getExtras();
                    // Every extra is logged for debugging before EXTRA_TEXT is read.
                    for (String key : bundle.keySet())
                    {
                        Log.d("LOG",key + ": " + bundle.get(key));
                    }
                    if(bundle.containsKey(Intent.EXTRA_TEXT)) {
                        String urlOrText = bundle.getString(Intent.EXTRA_TEXT);
                        if(urlOrText != null) {
                            // Shared text that looks like a link is summarized as a URL
                            if (urlOrText.contains("www") || urlOrText.contains("http")) {
                                url = urlOrText;
                            } else {
                                text = urlOrText;
                            }
                        }
                    }
                }

                // Any case without a URL, including a send with no EXTRA_TEXT, takes the text
                // branch below.
                if (url != null) {

                    // The base address can be overridden by the smmry.api system property; the
                    // article URL is percent-encoded so its own ? and = do not split the query,
                    // e.g. "a?b=1" becomes "a%3Fb%3D1".
                    String api_url = System.getProperty("smmry.api", "https://api.smmry.com") + "?SM_API_KEY=YOUR_SMMRY_API_KEY&SM_IGNORE_LENGTH=true&SM_WITH_BREAK=true&SM_URL=" +  Uri.encode(url);

                    // The listener needs a final copy because url is reassigned above; it holds
                    // the unencoded URL for the browser.
                    final String finalUrl = url;
                    openUrlTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("LOG", Uri.encode(finalUrl));
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            // If no app can open the URL, the ActivityNotFoundException is caught
                            // and the click has no effect.
                            try {
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    });

                    shouldShowOpenUrl = true;

                    AndroidNetworking.get(api_url)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    handleSMRYResponse(response);
                                }

                                @Override
                                public void onError(ANError error) {
                                    contentTextView.setText("Failed to summarize, bad internet?");
                                }
                            });
                } else {

                    // The text travels as a body parameter rather than in the query string, so it
                    // is not encoded into the address.
                    AndroidNetworking.post(System.getProperty("smmry.api", "https://api.smmry.com") + "?SM_API_KEY=YOUR_SMMRY_API_KEY&SM_IGNORE_LENGTH=true&SM_WITH_BREAK=true")
                            .addBodyParameter("sm_api_input", text)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    handleSMRYResponse(response);
                                }

                                @Override
                                public void onError(ANError error) {
                                    Log.e("LOG", error.toString());
                                    contentTextView.setText("Failed to summarize, bad internet?");

                                }
                            });

                }

            }
        }
    }

    private void handleSMRYResponse(JSONObject response) {
        String title = null;
        String content = null;

        try {
            // Content is read before title, so a missing content field throws before title is read
            // and both stay null; a missing title alone leaves content set and title null.
            content = response.getString("sm_api_content");
            title = response.getString("sm_api_title");
        } catch (Exception e) {
            // A missing field leaves the value null
        }
        if (content == null) {
            contentTextView.setText("Failed to summarize");
            return;
        }
        if (title != null) {
            // Undoes escaped single quotes, e.g. It\'s becomes It's.
            title = title.replaceAll("\\\\'", "'");
        }
        // Each [BREAK] marker and the whitespace after it become a blank line, e.g. "One.[BREAK]
        // Two." becomes "One.\n\nTwo."; trim drops a trailing break.
        content = content.replaceAll("\\[BREAK\\]\\s*", "\n\n").trim();

        contentTextView.setText(content);
        contentTextView.setGravity(Gravity.START);

        if (title == null || title.isEmpty()) {
            title = "Shared text";
        }

        // The title is parsed as HTML so entities display as characters; the overload taking a
        // mode flag exists only from API level 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            titleTextview.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleTextview.setText(Html.fromHtml(title));
        }



        // The link view, hidden at the start of handleIntent, is revealed only after a successful
        // summary of a URL.
        if (shouldShowOpenUrl) {
            openUrlTextView.setVisibility(View.VISIBLE);
        }
    }
}
