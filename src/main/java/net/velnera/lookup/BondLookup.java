/*
 * Looks up prize bond numbers and draw dates by trying up to three web sources in turn, scraping
 * their HTML replies with jsoup into display strings. The caller picks the source order with a
 * method code: 0 tries the Heroku API, then the savings site, then Hamari web; 3 skips the savings
 * site; 1 skips the Heroku API; any other code goes straight to Hamari web. collectBondResults
 * fills a caller-owned list with lines built by addResultLine, while DrawDatesTask fetches draw
 * dates in the background and ends its list with a marker naming the source that answered. The
 * second agent value passes between the two through the USERAGGENT_2_PREF preference.
 */
package net.velnera.lookup;

import app.util.NetworkUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import landatia.velnera.velnera_tracker_scanner.R;

public class BondLookup
{
    /**
     * bondsInput holds '#'-separated pairs: a list of 'left,right' bounds joined by '|', then a
     * draw date, e.g. "1,1|10,20#D1". dnmt is a 1-based denomination index. Returns true as soon
     * as one source finishes every entry without a failed request; lines added by a failed source
     * stay in resultList, so a later source may add lines for the same bonds.
     */
    public static boolean collectBondResults(int method, int dnmt, String bondsInput, List<String> resultList, Context context)
    {
        String[] agentStrings = context.getResources().getStringArray(R.array.useragents_array);
        Random rng = new Random();

        String[] entries = bondsInput.split("#");

        if(method == 0 || method == 3)
        {
            // One random browser agent is used for every request of this source.
            String ua_1 = agentStrings[rng.nextInt(agentStrings.length)];

            boolean res = true;
            for(int i = 0; i < entries.length; ++i)
            {
                // i is advanced here so the draw date is the next entry, and the loop's ++i then
                // moves on to the following pair.
                String[] numbers = entries[i++].split("\\|");
                String drawDate = entries[i];

                // replace removes every underscore in the date, not only the trailing one.
                if(drawDate.endsWith("_"))
                    drawDate = drawDate.replace("_", "");

                String singlesList = buildNumberList(numbers, true);
                String rangesList = buildNumberList(numbers, false);

                // Entries with no pairs of either kind are skipped; otherwise a missing kind is
                // sent as an empty field.
                if(singlesList == null && rangesList == null)
                    continue;

                if(singlesList == null)
                    singlesList = "";

                if(rangesList == null)
                    rangesList = "";

                // The cached value is reread for each entry, so a value fetched for one entry is
                // reused by the next.
                String ua_2 = (String) NetworkUtils.getPreference(context, "USERAGGENT_2_PREF", "");

                boolean currentRes = true;
                int uaTries = 0;
                boolean invalidUa = false; // the server rejected ua_2 at least once

                // The loop repeats only after a rejection: invalidUa stays set, so a second try
                // fetches a fresh value, and uaTries caps it at two tries. If the first reply is
                // accepted, invalidUa is false and the loop ends after one try.
                do
                {
                    if(ua_2 == null || ua_2.isEmpty())
                    {
                        ua_2 = fetchUserAgent();
                        NetworkUtils.setPreference(context, "USERAGGENT_2_PREF", ua_2, false);
                    }

                    try
                    {
                        // maxBodySize(0) lifts jsoup's body size limit; the timeout is 25 seconds.
                        Connection conn = NetworkUtils.connect(getHerokuBaseUrl() + "/results");
                        conn.data(
                                "denom_id", String.valueOf(dnmt),
                                "singles_list", singlesList,
                                "ranges_list", rangesList,
                                "draw_id", drawDate,
                                "excluded_draw_id", "");
                        conn
                                .header("Accept-Encoding", "gzip, deflate")
                                .userAgent(ua_1)
                                .header("User-Aggent-2", ua_2)
                                .ignoreContentType(true).maxBodySize(0).timeout(25000);
                        Document doc = conn.post();
                        // A null ua_2 both forces a refetch on the next try and skips row parsing
                        // below.
                        if(doc.text().equals("NOT VALID USERAGGENT-2"))
                        {
                            // a new ua_2 is fetched on the next try
                            ua_2 = null;
                            invalidUa = true;
                        }
                        ++uaTries;

                        if(ua_2 != null)
                        {
                            // Each table row with at least five cells becomes one line, its
                            // columns already in addResultLine's order.
                            Elements tableRows = doc.select("table").select("tr");
                            for(int rw = 0; rw < tableRows.size(); rw++)
                            {
                                Elements gotCells = tableRows.get(rw).select("td");
                                if(gotCells != null && gotCells.size() >= 5)
                                    addResultLine(resultList, dnmt, gotCells.get(0).text(), gotCells.get(1).text(),
                                            gotCells.get(2).text(), gotCells.get(3).text(),
                                                    gotCells.get(4).text());
                            }
                        }
                    }
                    catch (IOException eFound)
                    {
                        currentRes = false;
                    }
                }
                while(currentRes && uaTries < 2 && invalidUa);

                // One failed request, or a last reply that rejected the agent value, abandons this
                // source for every remaining entry. Results already added stay in resultList.
                if(!currentRes || ua_2 == null)
                {
                    res = false;
                    break;
                }
            }

            if(res)
                return true;
        }


        // Reached for method 0 when the Heroku pass failed, or directly for method 1.
        if(method == 0 || method == 1)
        {

            // else try savings site
            String ua = agentStrings[rng.nextInt(agentStrings.length)];

            boolean srchRes = true;
            for(int i = 0; i < entries.length; i++)
            {
                // The pre-increment reads the date, and the loop's i++ then steps past it.
                String[] spl = entries[i].split("\\|");
                String drawDate = entries[++i];

                String singlesList, rangesList;
                singlesList = BondLookup.buildNumberList(spl, true);
                rangesList = BondLookup.buildNumberList(spl, false);

                     /** single bonds lookup*/
                if(singlesList != null)
                {
                    // All single numbers of the entry go in one request as a comma list.
                    srchRes = searchSavingsSite(dnmt, singlesList, "", "", drawDate, ua, resultList);
                    if (!srchRes)
                        break;
                }
                if(rangesList == null)
                    continue;

                 /** ranges bonds lookup*/
                String[] ranges = rangesList.split("\\|");
                // Each range needs its own request; spl2 holds its left and right bound.
                for (int r = 0; r < ranges.length; r++)
                {
                    String[] spl2 = ranges[r].split(",");
                    srchRes = searchSavingsSite(dnmt, "", spl2[0], spl2[1],  drawDate, ua, resultList);
                    if(!srchRes)
                    {
                        break;
                    }
                }
                // Any failed request ends the whole savings pass, which then falls through to
                // Hamari web.
                if (!srchRes) break;
            }

            if (srchRes)
            {
                return true;
            }

            // failed: moving to next search method
        }


        // else try Hamari web
        String ua = agentStrings[rng.nextInt(agentStrings.length)];
        boolean res = true;

        // Hamari web takes the face value, read from the denominations resource by the same
        // 1-based index.
        int bond = context.getResources().getIntArray(R.array.denominations)[dnmt-1];

        try
        {
            for (int i = 0; i < entries.length; i++)
            {
                String numbersList = entries[i];
                String drawDate = entries[++i];
                // 'all', in any case, becomes an empty d parameter.
                drawDate = drawDate.equalsIgnoreCase("all") ? "" : drawDate;

                // at most 120 bond numbers of 14 characters are sent per request
                while (!numbersList.equals(""))
                {
                    String bondsChunk = "";
                    // Integer division decides the split: length 1694 gives 121, over 120, so 1680
                    // characters are sent and 14 remain for the next pass; length 1690 gives 120
                    // and is sent whole.
                    if (numbersList.length() / 14 > 120)
                    {
                        bondsChunk = numbersList.substring(0, 14 * 120);
                        numbersList = numbersList.substring(14 * 120, numbersList.length());
                    }
                    else
                    {
                        bondsChunk = numbersList;
                        numbersList = "";
                    }

                    String url = getHamariWebBaseUrl();
                    Connection conn =
                            NetworkUtils.connect(url + "/GetPriceBondResult.aspx?d=" + drawDate + "&b=" + bond + "&s=" + bondsChunk);
                    conn
                            .header("Accept-Encoding", "gzip, deflate")
                            .userAgent(ua)
                            .ignoreContentType(true).maxBodySize(0).timeout(33000);

                    Document doc = conn.get();
                    Elements docBody = doc.select("table tr");
                    // remove first 2 row elements from Elements list
                    for (int skip = 0; skip < 2 && !docBody.isEmpty(); skip++)
                        docBody.remove(0);
                    // Columns are passed as 0, 1, 4, 2, 3, so the fifth column fills the category
                    // and the third and fourth the draw date and number.
                    for (Element row : docBody)
                    {
                        Elements cols = row.select("td");
                        if(cols.size() >= 5)
                            addResultLine(resultList, dnmt,
                                                    cols.get(0).text(), cols.get(1).text(),
                                                    cols.get(4).text(), cols.get(2).text(), cols.get(3).text());
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Any failed request ends Hamari web for all remaining entries and makes the call
            // return false; lines already added remain.
            res = false;
        }

        return res;
    }

    /**
     * stringArray needs at least five values in the order of the comment below, and dnmt must be 1
     * to 8 to index DENOMINATIONS.
     */
    public static void addResultLine(List<String> resultList, int dnmt, String... stringArray)
    {
        // 0-Bond, 1-Prize, 2-Category, 3-drawDate, 4-drawNo
        resultList.add(
                new StringBuilder("Bond Number: ").append(stringArray[0]).append("\n")
                .append("Bond Denomination: Rs.").append(DENOMINATIONS[dnmt - 1]).append("\n")
                        .append("Prize Value: ").append(stringArray[1]).append("\n")
                        .append("Category: ").append(stringArray[2]).append("\n")
                        .append("Draw Date: ").append(stringArray[3]).append("\n")
                        .append("Draw Num: ").append(stringArray[4]).toString()
        );
    }

    /**
     * Splits 'left,right' pairs into singles (equal bounds) or ranges. For {"5,5","10,20","7,7"}
     * singles gives "5,7" once the trailing comma is cut, and ranges gives "10,20|", keeping its
     * trailing bar. Returns null when no pair of the requested kind exists, including for an empty
     * array; every element must contain a comma for bounds[1] to exist.
     */
    public static String buildNumberList(String[] numbers, boolean singles)
    {
        StringBuilder finalNumbers = new StringBuilder("");
        for(int i = 0; i < numbers.length; ++i)
        {
            String[] bounds = numbers[i].split(",");
            if(singles && bounds[0].equals(bounds[1]))
            {
                finalNumbers.append(bounds[0]); // single bond number
                finalNumbers.append(",");
            }
            else if(!singles && !bounds[0].equals(bounds[1]))
            {
                finalNumbers.append(bounds[0]); // left bound
                finalNumbers.append(",");
                finalNumbers.append(bounds[1]); // right bound
                finalNumbers.append("|");
            }
        }
        if(finalNumbers.toString().equals(""))
            return null;
        if(singles)
            return finalNumbers.toString().substring(0, finalNumbers.toString().length() - 1);
        return finalNumbers.toString();
    }

    /**
     * Starts a DrawDatesTask with method and dnmt as its arguments. With waitForResult the calling
     * thread blocks in get() until the task finishes; an interrupt or task exception is only
     * printed.
     */
    public static void loadDrawDates(int method, int dnmt, List<String> resultList, Context context,
                                     boolean waitForResult, List<String> dateList, ArrayAdapter<String> adapter)
    {
        AsyncTask task = new DrawDatesTask(resultList, dateList, adapter, context)
                .execute(method, dnmt);
        if(waitForResult)
        {
            try
            {
                task.get();
            }
            catch (InterruptedException | ExecutionException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches draw dates for one denomination on a background thread while a progress dialog
     * shows. doInBackground appends 'label|value' entries and then a source marker to resultList;
     * onPostExecute copies the labels into dateList and refreshes the adapter.
     */
    public static class DrawDatesTask extends AsyncTask<Integer, Void, Boolean>
    {
        public ProgressDialog progressDialog;
        public Context context;
        public List<String> resultList;
        public List<String> dateList;
        public ArrayAdapter<String> adapter;

        public DrawDatesTask(List<String> resultList, List<String> dateList,
                             ArrayAdapter<String> adapter, Context context)
        {
            this.context = context;
            this.resultList = resultList;
            // dateList and adapter are kept only as a pair; if either is null both stay null and
            // onPostExecute leaves the UI list alone.
            if(dateList != null && adapter != null)
            {
                this.dateList = dateList;
                this.adapter = adapter;
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            // The dialog is dismissed in onPostExecute, which runs whether the lookup succeeded or
            // not.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching Draw Dates...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Integer... args)
        {
            String[] agentStrings = context.getResources().getStringArray(R.array.useragents_array);
            Random rng = new Random();


            // args[0] is the method code and args[1] the 1-based denomination index; sources are
            // tried in the same order as in collectBondResults.
            if(args[0] == 0 || args[0] == 3)
            {
                boolean res = false;
                String ua = agentStrings[rng.nextInt(agentStrings.length)];
                try
                {
                    Connection conn;

                    String baseUrl = getHerokuBaseUrl();
                    conn = NetworkUtils.connect(baseUrl + "/datesLookUp");
                    conn
                            .data("denom_id", args[1]+"")
                            .header("Accept-Encoding", "gzip, deflate")
                            .userAgent(ua)
                            .header("User-Aggent-2", "MChromev79.2")
                            .ignoreContentType(true).maxBodySize(0).timeout(15000);


                    Document doc = conn.post();

                    Elements drawNumbers = doc.select("option");
                    String lastOptionValue = "";
                    // The first option's value becomes the marker payload. The first two options
                    // are not added as dates, nor any when the source counts as failed.
                    for(int i = 0; drawNumbers.size() > 3 && i < drawNumbers.size(); ++i)
                    {
                        if (i == 0)
                        {
                            lastOptionValue = drawNumbers.get(i).attr("value");
                            continue;
                        }

                        if(i == 1)
                            continue;

                        resultList.add(drawNumbers.get(i).text() + "|" + drawNumbers.get(i).attr("value"));
                    }

                    // Fewer than four options counts as failure.
                    res = drawNumbers.size() > 3;
                    if(drawNumbers.size() > 3)
                    {
                        // The '3' marker carries the saved first option value after a bar;
                        // onPostExecute moves that value into the preference.
                        resultList.add("3" + "|" + lastOptionValue);
                    }
                }
                catch (IOException e)
                {

                }

                // A failed request or too few options leaves res false, so the next source is
                // tried.
                if(res)
                    return true;
            }

            if(args[0] == 0 || args[0] == 1)
            { // savings site
                boolean res = false;
                String ua = agentStrings[rng.nextInt(agentStrings.length)];
                try
                {
                    String baseUrl = getSavingsBaseUrl();
                    Connection conn;

                    conn = NetworkUtils.connect(baseUrl + "/ajaxData.php");
                    conn
                        .data("id", args[1]+"")
                        .header("Accept-Encoding", "gzip, deflate")
                        .userAgent(ua)
                        .ignoreContentType(true).maxBodySize(0).timeout(9000);

                    Document doc = conn.post();

                    Elements drawNumbers = doc.select("option");
                    // Options before index 2 are skipped, and all when the source counts as failed.
                    for(int i = 2; drawNumbers.size() > 3 && i < drawNumbers.size(); ++i)
                        resultList.add(drawNumbers.get(i).text() + "|" + drawNumbers.get(i).attr("value"));
                    res = drawNumbers.size() > 3;
                    // The savings marker is a bare '1'.
                    if(drawNumbers.size() > 3)
                        resultList.add("1");
                }
                catch (IOException e)
                {

                }
                if(res)
                    return true;
            }

            // do/while(false) runs the body once so break can leave it early, as on an empty body,
            // falling through to return false.
            do
            {
                String ua = agentStrings[rng.nextInt(agentStrings.length)];
                boolean res = false;
                try
                {
                    int denominationValue = context.getResources().getIntArray(R.array.denominations)[args[1] - 1];

                    String url = getHamariWebBaseUrl();
                    Connection conn = NetworkUtils.connect(url + "/getLookupData.aspx?id=" + denominationValue);
                    conn
                            .header("Accept-Encoding", "gzip, deflate")
                            .userAgent(ua)
                            .ignoreContentType(true).maxBodySize(0).timeout(11000);

                    Document doc = conn.get();

                    String body = doc.body().text();
                    if (body == null || body.isEmpty())
                        break;
                    // The body holds comma-separated 'drawNo:date' items, stored reversed as
                    // 'date|drawNo'; pieces without a colon add nothing.
                    String[] drawNumbers = body.split(",");
                    int itr = 0;
                    for(String singleDrawNumInfo : drawNumbers)
                    {
                        String[] information = singleDrawNumInfo.split(":");

                        if(information.length >= 2)
                        {
                            // date | drawNo
                            resultList.add(information[1] + "|" + information[0]);
                        }
                        // Breaking after index 23 caps parsing at 24 pieces, while success below
                        // still counts all pieces.
                        if(itr == 23)
                            break;
                        ++itr;
                    }

                    res = drawNumbers.length > 3;
                    if(drawNumbers.length > 3)
                        resultList.add("2");
                }
                catch (IOException e)
                {

                }
                if(res)
                    return true;
            }
            while(false);

            return false;
        }

        @Override
        public void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);

            // On success the last entry is always the marker the winning source appended.
            if(success && dateList != null && adapter != null)
            {
                // the last entry may carry a User-Aggent-2 value after the method marker
                {
                    String[] lastEntry = resultList.get(resultList.size()-1).split("\\|");

                    // Only the Heroku marker '3|value' splits in two; '1' and '2' give one piece
                    // and stay as they are.
                    if(lastEntry.length == 2)
                    {
                        NetworkUtils.setPreference(context, "USERAGGENT_2_PREF", lastEntry[1], false);
                        resultList.remove(resultList.size()-1);
                        resultList.add(lastEntry[0]);
                        // only the method marker is kept
                    }
                }

                // Index 0 and the final marker are left out: with entries [a|1, b|2, c|3, 2], only
                // b and c are added to dateList.
                for (int i = 1; i < resultList.size() - 1; ++i)
                {
                    String[] pair = resultList.get(i).split("\\|");
                    dateList.add(pair[0]);
                }
                adapter.notifyDataSetChanged();
            }

            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Display labels indexed by dnmt - 1, so valid dnmt values run from 1 to 8.
     */
    public static final String[] DENOMINATIONS = {"100", "200", "750", "1500", "7500",
            "15000", "25000", "40000"};


    public static String getSavingsBaseUrl()
        { return "http://savings.gov.pk/latest"; }

    public static String getHamariWebBaseUrl()
        { return "http://hamariweb.com/finance"; }

    public static String getHerokuBaseUrl()
        { return "https://lookup-api.example"; }

    /**
     * Sends a HEAD request with a fixed agent value and returns the User-Aggent-2 header of the
     * reply. An IOException yields an empty string; once stored, that empty value makes
     * collectBondResults fetch again when it next reads the preference.
     */
    public static String fetchUserAgent()
    {
        String ua = "";

        try
        {
            Connection conn;

            String baseUrl = getHerokuBaseUrl();
            conn = NetworkUtils.connect(baseUrl + "/getdynamic");
            conn
                    .header("Accept-Encoding", "gzip, deflate")
                    .header("User-Aggent-2", "MChromev79.2")
                    .ignoreContentType(true).maxBodySize(0).timeout(8000);
            // The method is switched to HEAD after the options are set, so execute fetches only
            // headers.
            conn.request().method(Connection.Method.HEAD);
            Connection.Response resp = conn.execute();
            ua = resp.header("User-Aggent-2");
        }
        catch (IOException e)
        {

        }

        return ua;
    }

    /**
     * Posts one search form, passing either a singles list or a range with the other fields empty,
     * and adds a line per result row. Returns false only when the request throws; a reply with no
     * rows still returns true.
     */
    public static boolean searchSavingsSite(int dnmt, String singlesList, String leftBound, String rightBound,
                                            String drawNo, String ua, List<String> resultList)
    {
        boolean res;
        try
        {
            String url = getSavingsBaseUrl();

            Connection conn =
                    NetworkUtils.connect(url + "/results.php" + "#focus");
            conn
                    .data("btnsearch", "Search", "country", ""+dnmt, "pb_number_list",
                            singlesList, "range_from", leftBound, "range_to", rightBound, "state", drawNo)
                    .header("Accept-Encoding", "gzip, deflate")
                    .userAgent(ua)
                    .ignoreContentType(true).maxBodySize(0).timeout(25000);
            Document doc = conn.post();

            // Row 0 is skipped below; rows need six cells, mapped as bond 1, prize 2, category 0,
            // draw date 5 and draw number 4.
            Elements rowData = doc.select("div#focus").select("div.divTableRow");
            res = true;

            for (int r = 1; r < rowData.size(); r++)
            {
                Elements bondInfo = rowData.get(r).select("div.divTableCell");
                if(bondInfo == null || bondInfo.size() < 6)
                    continue;

                addResultLine(resultList, dnmt, bondInfo.get(1).text(), bondInfo.get(2).text(),
                        bondInfo.get(0).text(), bondInfo.get(5).text(), bondInfo.get(4).text());
            }
        }
        catch(IOException e)
        {
            res = false;
        }

        return res;
    }
}
