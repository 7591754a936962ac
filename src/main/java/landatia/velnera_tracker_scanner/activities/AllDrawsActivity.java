/*
 * Shows the draws list for one bond denomination in a WebView and opens a tapped draw in
 * SingleDrawActivity. Picking a spinner entry may first show an interstitial ad, then runs
 * DrawsFetchTask. That task POSTs the spinner position to the draws server with a random user
 * agent and a stored second agent header, retries once if the header is rejected, and otherwise
 * falls back to fetching a per-denomination page. The task returns only table HTML, which
 * onPostExecute loads into drawsWebView. Link taps are caught by the WebViewClient and routed
 * through handleUrl to openSingleDraw.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;
import app.util.NetworkUtils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import net.velnera.lookup.BondLookup;

import landatia.velnera.velnera_tracker_scanner.R;

public class AllDrawsActivity extends AppCompatActivity {

    /**
     * Public so the static DrawsFetchTask can load its result into it through its context.
     */
    public WebView drawsWebView;
    /**
     * Rupee value of the current spinner selection, set before each fetch. openSingleDraw reads it
     * at tap time, so a tapped draw carries the denomination on show.
     */
    public int denomination;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_draws);

        TextView certificate_link_textview = findViewById(R.id.certificate_link_textview);
        certificate_link_textview.setClickable(true);

        //spannable string for underline links
        String linkText = "Get your <u>Covid Vaccination Smart Card</u> at your doorstep from Daraz \uD83D\uDE37<br>";
        certificate_link_textview.setText(NetworkUtils.fromHtml(linkText));
        certificate_link_textview.setClickable(true);
        // Opens the promoted page in whatever app handles a VIEW intent; with no such app the
        // ActivityNotFoundException becomes a toast instead of a crash.
        certificate_link_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://drawsite.example/covid-19-vaccination-certificate");
                Intent returnIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(returnIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AllDrawsActivity.this, "Unable to load link", Toast.LENGTH_LONG).show();
                }
            }
        });

        //spannable string for underline links
        TextView contactTextView = findViewById(R.id.certificate_contact_textview);
        String lookUp_info = "OR WhatsApp at <u>03000000000</u><br>";
        contactTextView.setText(NetworkUtils.fromHtml(lookUp_info));
        contactTextView.setClickable(true);
        // Same pattern as the link above: a VIEW intent for a messaging link, with a toast if
        // nothing can open it.
        contactTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=923000000000");
                Intent returnIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(returnIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AllDrawsActivity.this, "Unable to load link", Toast.LENGTH_LONG).show();
                }
            }
        });

        drawsWebView = findViewById(R.id.all_draws_list_webview);
        drawsWebView.setScrollbarFadingEnabled(false);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  //width of the device screen
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // Narrow screens are scaled as if they were 480 px wide. For example 720 px gives 720 /
        // 480 * 100 = 150 percent, and 500 px gives 104 after truncation. Wider screens keep the
        // default scale and zoom settings.
        if (screenWidth <= 800) { //narrow screens only
            int initialScale = (int) ((double) screenWidth / 480 * 100);
            drawsWebView.setInitialScale(initialScale);
            drawsWebView.getSettings().setBuiltInZoomControls(true);
            drawsWebView.getSettings().setSupportZoom(true);
            drawsWebView.getSettings().setDisplayZoomControls(true);
            drawsWebView.getSettings().setLoadWithOverviewMode(true);
            drawsWebView.getSettings().setUseWideViewPort(true);
            drawsWebView.setScrollbarFadingEnabled(false);
        }

        // Returning true consumes every long press, so the draws table gets no text selection or
        // context menu.
        drawsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        drawsWebView.setLongClickable(false);

        final TextView drawsShowing = findViewById(R.id.draws_showing);
        Spinner spinner = findViewById(R.id.spinner_denom_forDrawsList);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which fails the range check below, so the spinner stays
            // on its prompt entry.
            int checkAllDenom = intent.getIntExtra("denom_pos_checkAllToAllDrawsAct", -1);

            if (checkAllDenom >= 1 && checkAllDenom <= 8) {  //only positions 1-8 are accepted
                spinner.setSelection(checkAllDenom);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int denom_pos, long l) {

                // Position 0 is the prompt entry; choosing it clears the header and hides the
                // WebView.
                if (denom_pos != 0) {   // != 0 (not the prompt entry)
                    drawsWebView.setVisibility(View.VISIBLE);
                    // Blanks the previous denomination's list while the new one is fetched.
                    drawsWebView.loadUrl("about:blank");

                    // One entry of useragents_array is picked at random per fetch and sent as the
                    // request's user agent.
                    final String[] userAgents = getResources().getStringArray(R.array.useragents_array);
                    final Random random = new Random();
                    int[] denoms = getResources().getIntArray(R.array.denominations);
                    // For example spinner position 3 reads array index 2; the position itself is
                    // also sent to the server as denom_id.
                    denomination = denoms[denom_pos - 1];  //spinner positions 1-8 map to array indexes 0-7

                    drawsShowing.setText("Rs." + denomination + "/- Draws:");

                    // A new task is made for each selection because an AsyncTask instance can run
                    // only once. Its context must be set before execute, since onPreExecute,
                    // doInBackground and onPostExecute all use it.
                    DrawsFetchTask drawsTask = new DrawsFetchTask();
                    drawsTask.context = AllDrawsActivity.this;

                    // With ads on, a non-cancelable dialog covers the wait for the interstitial,
                    // and the fetch starts only after the ad closes or fails to load.
                    if (NetworkUtils.isAdsEnabled(drawsTask.context)) {
                        final ProgressDialog progress = new ProgressDialog(AllDrawsActivity.this);
                        progress.setMessage("Preparing Draws List...");
                        progress.setCanceledOnTouchOutside(false);
                        progress.setCancelable(false);
                        progress.show();

                        final InterstitialAd ad = new InterstitialAd(AllDrawsActivity.this);
                        ad.setAdUnitId(getString(R.string.id_for_draws_list_full_ad));
                        ad.loadAd(new AdRequest.Builder().build());

                        ad.setAdListener(new AdListener() {
                            @Override
                            public void onAdLeftApplication() {
                                NetworkUtils.onAdLeftApplication(AllDrawsActivity.this);
                            }

                            @Override
                            public void onAdLoaded() {
                                progress.dismiss();
                                ad.show();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                progress.dismiss();
                                // A failed ad goes straight to the fetch, so the list still loads
                                // without an ad.
                                drawsTask.execute(denom_pos + "", denomination + "", userAgents[random.nextInt(userAgents.length)]);
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClosed() {
                                // After the ad is dismissed the fetch starts with the same
                                // position, value and a random agent.
                                drawsTask.execute(denom_pos + "", denomination + "", userAgents[random.nextInt(userAgents.length)]);
                            }
                        });

                    } else {
                        drawsTask.execute(denom_pos + "", denomination + "", userAgents[random.nextInt(userAgents.length)]);
                    }

                } else {
                    drawsShowing.setText("");
                    drawsWebView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        // The handler always returns true through openSingleDraw, so the WebView never navigates
        // by itself; every link tap is handled by this activity.
        drawsWebView.setWebViewClient(new WebViewClient() {  //overrides old method of WebViewClient. This is now deprecated.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return handleUrl(AllDrawsActivity.this, Uri.parse(url));
            }
        });
    }

    /**
     * Links with no host or no path segments are ignored but still reported as handled. Otherwise
     * the last path segment becomes the title; for example a link ending in /alldraws/draw-77
     * gives the title draw-77.
     */
    public final boolean openSingleDraw(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (uri.getHost() == null || uri.getHost().length() == 0 || segments.size() == 0) {
            return true;
        }
        Intent intent = new Intent(this, SingleDrawActivity.class);
        intent.putExtra("URL", uri.toString());
        intent.putExtra("TITLE", segments.get(segments.size() - 1)); //title of draw, the last path segment
        intent.putExtra("DENOM", denomination); //denomination of bond
        startActivity(intent);  //go to SingleDrawActivity
        return true;
    }

    /**
     * Static bridge used by the WebViewClient to reach the instance method.
     */
    public static boolean handleUrl(AllDrawsActivity allDrawsActivity, Uri uri) {

        return allDrawsActivity.openSingleDraw(uri);
    }

    /**
     * Raw AsyncTask whose three parameters are strings: the spinner position, the denomination
     * value and the user agent. context must be an AllDrawsActivity, because onPostExecute casts
     * it to that type.
     */
    public static class DrawsFetchTask extends AsyncTask {

        public Context context;
        public ProgressDialog progressDialog;

        @Override
        public Object doInBackground(Object[] objects) {
            String listPos = (String) objects[0];
            String denomination = (String) objects[1];
            String userAgent = (String) objects[2];

            // The second agent is cached in preferences. An empty value makes the loop fetch a new
            // one from BondLookup and save it, so later runs reuse it.
            String userAgent_2 = (String) NetworkUtils.getPreference(context, "USERAGGENT_2_PREF", "");
            String htmlFormatted = null;
            int retries = 0;
            boolean invalidUserAgent = false;
            while (true) {
                try {
                    if (userAgent_2 == null || userAgent_2.isEmpty()) {
                        userAgent_2 = BondLookup.fetchUserAgent();
                        NetworkUtils.setPreference(context, "USERAGGENT_2_PREF", userAgent_2, false);
                    }

                    //ask server for alldraws list
                    Connection lookUp;
                    // The request is a POST whose only form field is the spinner position. In
                    // jsoup, maxBodySize(0) removes the body size limit and ignoreContentType
                    // accepts non-HTML replies.
                    lookUp = NetworkUtils.connect("https://drawsite.example" + "/alldraws");
                    lookUp.data("denom_id", String.valueOf(listPos));
                    lookUp.header("Accept-Encoding", "gzip, deflate");  //tells the server that we can handle accepted encoding
                    lookUp.userAgent(userAgent);
                    lookUp.header("User-Aggent-2", userAgent_2);
                    lookUp.ignoreContentType(true);
                    lookUp.maxBodySize(0);
                    lookUp.timeout(20000); //will throw exception after 20 second

                    Document htmlDocument = lookUp.post(); //this is where we make actual connection with server

                    // This exact reply body means the second agent was rejected. Clearing it
                    // forces a fresh fetch on the next pass and also skips the table handling
                    // below.
                    if (htmlDocument.text().equals("NOT VALID USERAGGENT-2")) {
                        invalidUserAgent = true;
                        userAgent_2 = null; //cleared so a new one is fetched on retry
                    }
                    // Counts every request made, whether or not it was rejected.
                    retries++;

                    // Reached only when the header was accepted. A reply with no table leaves
                    // htmlFormatted null and exits the loop, which sends the task to the fallback.
                    if (userAgent_2 != null) {
                        String table = htmlDocument.select("table").toString();
                        if (!table.isEmpty()) {
                            String htmlAppendOn = "<style>\n" +
                                    "table {border-collapse: collapse; width: 100%;}\n" +
                                    "td {border: 1px solid #00796B;;text-align: center; padding: 5px; line-height: 25px;} \n" +
                                    "th {text-align: left;padding: 10px;width: 100%;background-color: #00796B;\n" +
                                    "color: white;}\n" +
                                    "</style>";

                            // Every href opening is prefixed with the server's alldraws address,
                            // so href="x" becomes that address followed by x. This is needed
                            // because the WebView loads the data with no base URL and
                            // openSingleDraw ignores links without a host.
                            String herokuCombinedDrawUrl = "<a href=\"" + "https://drawsite.example" + "/alldraws/";

                            htmlFormatted = htmlAppendOn + table.replace("<a href=\"", herokuCombinedDrawUrl);
                        }
                        break;
                    }
                } catch (IOException ignored) {
                    break;
                }

                //retry only when the server rejected the user agent
                if (!(retries < 2 && invalidUserAgent)) {
                    break;
                }
            }

            //if server failed OR no user agent provided
            if (htmlFormatted == null || htmlFormatted.isEmpty()) {
                // The fallback address is built from the denomination value, not the spinner
                // position.
                String drawsListLocalUrl = "http://savings.gov.pk/rs-" + denomination + "-draws/";
                try {
                    Connection lookUp = NetworkUtils.connect(drawsListLocalUrl);
                    lookUp.header("Accept-Encoding", "gzip, deflate");
                    lookUp.userAgent(userAgent);
                    lookUp.ignoreContentType(true);
                    lookUp.maxBodySize(0);
                    // The fallback uses a plain GET with a longer 50 second limit, and keeps only
                    // the tables, with no link rewriting or added styling.
                    lookUp.timeout(50000); //will throw exception after 50 second

                    Document doc = lookUp.get();
                    htmlFormatted = doc.select("table").toString();
                } catch (IOException ignored) {
                }
            }

            return htmlFormatted;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            String draws = (String) o;
            // The task can finish after the activity is gone. This check avoids showing a toast or
            // loading the WebView of a destroyed activity, though in that case the dialog is not
            // dismissed either.
            if (!((AllDrawsActivity) context).isDestroyed()) {
                if (draws == null || draws.isEmpty()) {
                    Toast.makeText(context, "Currently, there's too much load on our server, kindly try again after some time\n" +
                            "Or see if your internet is working fine?", Toast.LENGTH_LONG).show();
                } else {
                    ((AllDrawsActivity) context).drawsWebView.loadDataWithBaseURL(null, draws, "text/html", "UTF-8", null);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The dialog ignores outside touches but
            // is left cancelable with the back key.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching Draws...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

}
