/*
 * Shows a fixed draw schedule as a scrollable, zoomable HTML table inside a WebView. onCreate
 * inflates the layout, sets the WebView up for pinch zoom and a fit-to-width first view, then
 * builds the whole page as one string literal and loads it directly, with no network or file
 * access. The schedule rows exist only inside that literal, so changing the schedule means editing
 * the markup here.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.webkit.WebView;

import landatia.velnera.velnera_tracker_scanner.R;

/**
 * Screen with no fields and no state of its own; everything it shows is set up once in onCreate
 * and then held by the WebView, so it depends only on the layout resource and the HTML literal.
 */
public class DrawScheduleActivity extends AppCompatActivity {
    /**
     * Runs on every creation of the activity, including after a configuration change such as
     * rotation, so the page is rebuilt and reloaded each time; this code does not save or restore
     * any zoom level or scroll position inside the WebView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first so the AppCompat delegate is ready before
        // setContentView and findViewById are used.
        super.onCreate(savedInstanceState);

        // Inflates the layout before any view lookup; calling findViewById earlier would return
        // null and the settings calls below would throw.
        setContentView(R.layout.activity_draw_schedule);

        // The layout must contain a WebView with this id, or the settings calls below fail.
        WebView webView = findViewById(R.id.draw_schedule_webview);
        // Lets the WebView take focus, so it can receive key events for scrolling as well as touch
        // input.
        webView.setFocusable(true);
        // Turns on the built-in zoom handling, which includes pinch-to-zoom; without it the wide
        // table could only be panned, not scaled.
        webView.getSettings().setBuiltInZoomControls(true);
        // Zoom support has to be enabled as well, or the built-in zoom switched on above has no
        // effect.
        webView.getSettings().setSupportZoom(true);
        // Hides the on-screen plus and minus buttons while keeping pinch zoom, so the buttons
        // don't sit on top of the table.
        webView.getSettings().setDisplayZoomControls(false);
        // Works together with the wide viewport on the next line: the page is laid out wide and
        // then shown zoomed out so the full table width fits the screen at first; with the wide
        // viewport off, overview mode has little effect because layout already matches the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        // Lays the page out on a wide virtual viewport, since the HTML has no viewport meta tag;
        // with the 24px cell padding this keeps the five columns from being squeezed into narrow
        // strips.
        webView.getSettings().setUseWideViewPort(true);
        // Keeps the scrollbars permanently visible so the user can see that the table continues
        // beyond the screen edge.
        webView.setScrollbarFadingEnabled(false);
        // The page in one literal: a style block that gives every cell a border in the header
        // colour, 24px padding and left alignment, with white header text on a filled background;
        // a div with overflow-x:auto so a table wider than the viewport scrolls sideways instead
        // of being clipped; and a table whose header names five columns (bond, draw, date, day,
        // city) followed by one row per draw. Each row must keep exactly five td cells in that
        // order or its values land under the wrong headings. The day is typed in, not computed
        // from the date, so both must be edited together.
        String summary = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<style>\n" +
                "\t\ttable {\n" +
                "  border: 1px solid #00796B;\n" +
                "  border-collapse: collapse;\n" +
                "  width: 100%;\n" +
                "}\n" +
                "\n" +
                "th, td {\n" +
                "  border: 1px solid #00796B;\n" +
                "  text-align: left;\n" +
                "  padding: 24px;\n" +
                "  border-bottom: 1px solid #ddd;\n" +
                "}\n" +
                "th {\n" +
                "  background-color: #00796B;\n" +
                "  color: white;\n" +
                "}\n" +
                "\t</style>\n" +
                "</head>\n" +
                "<body>                         \n" +
                " \n" +
                " <div style=\"overflow-x:auto;\">\n" +
                "<font size=\"5\" face=\"sans-serif\" >\n" +
                "                                            <table>\n" +
                "                                                <tbody>\n" +
                "<thead>\n" +
                "\n" +
                "<tr>\n" +
                "\t<th>BOND</th>\n" +
                "\t<th>DRAW</th>\n" +
                "\t<th>DATE</th>\n" +
                "\t<th>DAY</th>       \n" +
                "\t<th>CITY</th>\n" +
                "\t</tr>\n" +
                "\n" +
                "\n" +
                "</thead>\n" +
                " <tbody>\n" +
                "\t \t<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.15,000/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>85 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 04 Jan, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Muzaffarabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.750/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>85 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Jan, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tFRI\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Hyderabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.7,500/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>85 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 01 Feb, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Lahore</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.1,500/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>85 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Feb, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Quetta</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.100/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>33 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Feb, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Karachi</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.200/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>85 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Mar, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Faisalabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.15,000/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>86 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 01 Apr, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tTHU\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Hyderabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.750/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>86 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Apr, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tTHU\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Quetta</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.1,500/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>86 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 17 May, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Karachi</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.100/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>34 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 17 May, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Multan</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.200/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>86 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Jun, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tTUE\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Peshawar</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.750/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>87 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Jul, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tTHU\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Lahore</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.1,500/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>87 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 16 Aug, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Multan</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.100/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>35 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 16 Aug, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Faisalabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.200/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>87 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Sep, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tWED\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Muzaffarabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.750/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>88 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Oct, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tFRI\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Rawalpindi</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.1,500/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>88 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Nov, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Faisalabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.100/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>36 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Nov, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tMON\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Peshawar</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "<tr>\n" +
                "\t<td><b>\n" +
                "\t\tRs.200/-\n" +
                "\t</b></td>\n" +
                "\t<td>\n" +
                "\t\t<b>88 </b>\n" +
                "\t</td>\n" +
                "\n" +
                "\t<td>\n" +
                "\t\t<b> 15 Dec, 2021</b>\n" +
                "\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\tWED\t\t\n" +
                "\t</td>\n" +
                "\t<td>\n" +
                "\t\t<b>Hyderabad</b>\n" +
                "\t</td>\n" +
                "\t</tr>\n" +
                "\t\t                    \n" +
                "\t</tbody>\n" +
                "</table>\n" +
                "\t\t</font>\n" +
                "\t</div>\n" +
                "\t\n" +
                "\t\n" +
                "\t\n" +
                "</body>\n" +
                "</html>";
        // loadDataWithBaseURL is used rather than loadData because loadData needs characters such
        // as the '#' in the colour codes percent-encoded, while this method takes the markup as
        // written. The null base URL makes the page load against about:blank, which is enough
        // because the markup references no relative resources; the explicit UTF-8 encoding tells
        // the WebView how to decode the text, and the last null leaves no history URL.
        webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

    }
}
