/*
 * Loads and shows one draw's winners table. onCreate sets the title from the TITLE and DENOM
 * extras, then starts DrawLoader on the URL extra. The loader fetches the page off the main
 * thread, keeps only its table markup and hands that to ResultCallback on the main thread. The
 * callback either loads the table into the WebView or, when the result is null or empty, shows an
 * alert.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;

import app.util.NetworkUtils;
import app.velnera.listeners.DismissDialogListener;

import landatia.velnera.velnera_tracker_scanner.R;

/**
 * Shows the winners' table of one draw tapped in the all draws list.
 */
public class SingleDrawActivity extends AppCompatActivity {

    public WebView drawWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_draw);
        drawWebView = findViewById(R.id.single_draw_webview);

        Intent intent = getIntent();
        TextView titleView = findViewById(R.id.single_draw_title);
        // A missing DENOM extra shows as 0. TITLE "200-draw-86" with DENOM 200 gives "200-draw-86
        // (Rs.200/-)".
        titleView.setText(intent.getStringExtra("TITLE") + " (Rs." + intent.getIntExtra("DENOM", 0) + "/-)");

        // The callback holds this activity, so the result can reach drawWebView after the task
        // finishes.
        new DrawLoader(new DrawLoader.ResultCallback(this)).execute(intent.getStringExtra("URL"));
    }

    /**
     * Fetches the draw's page and hands its table, or null when the fetch failed, to the callback.
     */
    public static class DrawLoader extends AsyncTask<String, Void, String> {
        public final ResultCallback callback;

        public DrawLoader(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public String doInBackground(String... urls) {
            try {
                // maxBodySize(0) lifts jsoup's body size cap and ignoreContentType accepts any
                // response type. select("table") joins every table on the page, so a page without
                // one gives an empty string, which onResult treats like a failure.
                return NetworkUtils.connect(urls[0]).ignoreContentType(true).maxBodySize(0).timeout(20000)
                        .get().select("table").toString();
            } catch (IOException e) {
                // Null marks a failed fetch. Only IOException is caught here.
                return null;
            }
        }

        @Override
        public void onPostExecute(String table) {
            callback.onResult(table);
        }

        public static class ResultCallback {
            public final SingleDrawActivity activity;

            public ResultCallback(SingleDrawActivity activity) {
                this.activity = activity;
            }

            public void onResult(String table) {
                // The task can finish after the screen is destroyed. The result is then dropped
                // rather than shown on a window that is gone.
                if (activity.isDestroyed())
                    return;
                if (table == null || table.isEmpty()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Draw not loaded")
                            .setMessage("Couldn't load this draw, please check your internet and try again")
                            .setPositiveButton("OK", new DismissDialogListener(this))
                            .show();
                } else {
                    // With a null base URL, relative links in the table are not resolved against
                    // the draw page's address.
                    activity.drawWebView.loadDataWithBaseURL(null, table, "text/html", "UTF-8", null);
                }
            }
        }
    }
}
