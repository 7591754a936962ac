/*
 * Shows the result of checking saved bond numbers against draw results, with one background lookup
 * per denomination. onCreate uses connectivity and whether ads are enabled to decide when to
 * start. With ads, loading starts after the interstitial closes or fails to load; without ads it
 * starts at once; offline, it waits for the refresh button while a connection exists. loadResults
 * reads the bond lists and mode from the launching intent, turns each non-empty denomination list
 * into a compressed range string with buildResultString, and starts a LoadResultsTask for it. Each
 * task looks up matches and may record them in saved_bonds_table. On the main thread it then files
 * new groups into results and earlier matches into previousResults, and the shared counters let
 * the last finishing task write the summary.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;
import app.util.NetworkUtils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.alerts.AlarmScheduler;
import app.bonds.data.BondDatabase;
import app.bonds.data.NoWinsToastRunnable;
import app.velnera.listeners.PreviousResultsClickListener;
import net.velnera.lookup.BondLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import landatia.velnera.velnera_tracker_scanner.R;

public class ResultActivity extends AppCompatActivity {

    /**
     * Created only on the online path with ads enabled; otherwise it stays null and no ad listener
     * is attached.
     */
    public InterstitialAd interstitialAd;
    /**
     * Backing list of resultAdapter; each successful task appends its newly matched groups here,
     * and every call to loadResults replaces it with a fresh list.
     */
    public List<String> results;
    /**
     * Collects groups already stored in the database from an earlier check, with their marker text
     * removed; the old-results button is made visible only when this list is non-empty.
     */
    public List<String> previousResults;
    public ImageView resultImage;
    public ListView resultList;
    public TextView bondsMatchedText, drawsDatesText;
    public ArrayAdapter<String> resultAdapter;
    /**
     * matchCount sums the new matches over all tasks. loadResults raises pendingTaskCount once per
     * started task, and each successful onPostExecute raises completedTaskCount once, so the
     * summary is written when the two meet. serverId comes from the intent (default 3) and is
     * passed to every lookup.
     */
    public int matchCount, pendingTaskCount, completedTaskCount, serverId;
    public String drawsHeader;
    public Button oldResultsButton;
    /**
     * Shared by all tasks and set from a background thread when a lookup fails; no shown code sets
     * it back to false, so after one failure every later onPostExecute in this activity takes the
     * error branch.
     */
    public boolean errorOccurred = false;
    /**
     * Starts as startedByHome; loadResults overwrites it from the intent's startedBy extra.
     */
    public int startedBy = 1;
    /**
     * Compared against startedBy to pick between per-bond draw grouping (home) and a single chosen
     * draw (draw search).
     */
    public int startedByHome = 1, startedByDrawSearch = 2;
    /**
     * When true, doInBackground skips all database reads and writes, so no group is ever marked as
     * previously matched and every match counts as new.
     */
    public boolean checkOnly = false; //Flag denotes that just check results, don't update DB

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        resultList = findViewById(R.id.result_listview);
        drawsDatesText = findViewById(R.id.textView_draws_dates);

        //Give a chance to Retry connecting back to internet
        final FloatingActionButton refreshButton = findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                // Reverses the offline layout set at the end of onCreate, so the list is visible
                // again and the hint text is cleared before loading.
                if(NetworkUtils.isInternetAvailable(ResultActivity.this)){
                    refreshButton.setVisibility(View.GONE);
                    drawsDatesText.setVisibility(View.GONE);
                    drawsDatesText.setText("");
                    resultList.setVisibility(View.VISIBLE);
                    loadResults();
                } else {
                    Toast.makeText(
                            ResultActivity.this,
                            "Still, No Internet connection, When internet gets available, check again using 'Check all Bonds' option of this app",
                            Toast.LENGTH_LONG
                    ).show();
                }

            }
        });

        //Check network connection
        boolean isConnected = NetworkUtils.isInternetAvailable(this);

        if (isConnected) {
            if (NetworkUtils.isAdsEnabled(this)) {
                //Show a progress dialog while ad loads
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Preparing Results...");
                progressDialog.setCanceledOnTouchOutside(false);
                // Not cancelable, so the dialog stays until the ad listener dismisses it, either
                // on load or on load failure.
                progressDialog.setCancelable(false);
                progressDialog.show();

                //AdMob ad
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.id_for_result_activity_full_ad));

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                // Results start only from onAdClosed or onAdFailedToLoad, so the lookup waits
                // until the ad is gone or never appeared.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        progressDialog.dismiss();
                        //Show Ad when loaded
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        //Continue after ad is closed
                        loadResults();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        NetworkUtils.onAdLeftApplication(ResultActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        progressDialog.dismiss();
                        //Continue if ad failed to load
                        loadResults();
                    }
                });
            } else {
                //Don't show ad, just load results
                loadResults();
            }

        } else {
            //Internet not available
            Toast.makeText(
                    this,
                    "No Internet connection, When internet gets available, Press this 'Refresh' button \nOR check again using 'Check all Bonds' option of this app",
                    Toast.LENGTH_LONG
            ).show();

            // Offline layout: the list is hidden and the refresh button and hint are shown; the
            // refresh click handler undoes these same four changes.
            refreshButton.setVisibility(View.VISIBLE);
            drawsDatesText.setVisibility(View.VISIBLE);
            drawsDatesText.setText("*** Tap Refresh Button, when internet gets available.");
            resultList.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Binds a new list and adapter, so calling it again, as the refresh button does, discards
     * earlier displayed results, then starts one LoadResultsTask per non-empty entry of the
     * wholeBondsArr extra.
     */
    public final void loadResults() {

        bondsMatchedText = findViewById(R.id.bonds_matched);
        resultImage = findViewById(R.id.result_image);

        //Setup ListView to list results
        results = new ArrayList<>();
        resultAdapter = new ArrayAdapter<>(this, R.layout.result_list_item, results);
        resultList.setAdapter(resultAdapter);

        previousResults = new ArrayList<>();

        oldResultsButton = findViewById(R.id.btn_old_results);
        oldResultsButton.setText(NetworkUtils.fromHtml("<u>See previous results</u>"));
        oldResultsButton.setOnClickListener(new PreviousResultsClickListener(this));

        //Setup for alerts
        AlarmScheduler.setupForAlerts(getApplicationContext());

        //Get activity to find from where it called, and call from there
        //accordingly, main page with just bonds No. String array OR
        //with Bonds No. String array, Draw Date and Draw ID
        Intent intent = getIntent();
        // Precondition: the launching intent carries extras including wholeBondsArr, whose index i
        // corresponds to denominations[i] and is sent to the task as the 1-based index i + 1.
        if (intent != null) {
            Bundle args = intent.getExtras();
            startedBy = args.getInt("startedBy", startedByHome);
            checkOnly = args.getBoolean("isCheckOnly", false);
            // A drawId of "all" (the default) or an empty string means no single draw, so no
            // per-denomination header lines are added; a home start ignores drawId and passes
            // "-1".
            String drawId = args.getString("DRAW_ID", "all");
            String[] wholeBondsArr = args.getStringArray("wholeBondsArr");
            serverId = args.getInt("SERVER_ID", 3);
            String drawDateByCheckAll = args.getString("DRAW_DATE_BY_CHECKALL", "All Draws");

            // Reset before any task starts. Tasks post onPostExecute to the main thread, which is
            // busy running this method, so no task can complete before every pendingTaskCount
            // increment below has happened.
            matchCount = pendingTaskCount = completedTaskCount = 0;

            if (startedBy == startedByDrawSearch) {
                drawsHeader = "*** Checked from draw(s): ";
                if (drawId.equalsIgnoreCase("all"))
                    drawsHeader += "All Draws";
            }

            //Point to Resources
            int[] denominations = getResources().getIntArray(R.array.denominations);

            // Empty entries are skipped and start no task. For example, non-empty entries at
            // indices 0 and 2 start two tasks with indices "1" and "3", and pendingTaskCount
            // becomes 2.
            for (int i = 0; i < wholeBondsArr.length; i++) {
                if (!wholeBondsArr[i].equals("")) {
                    if (startedBy == startedByDrawSearch) {
                        // With a specific draw, one header line per checked denomination is added,
                        // made of the draw date text and "Rs. " followed by denominations[i].
                        if (!drawId.equals("") && !drawId.equalsIgnoreCase("all"))
                            drawsHeader = drawsHeader + "\n" + drawDateByCheckAll + " Draw for Rs. " + denominations[i];
                        // Draw search checks every bond in this denomination against the one
                        // chosen draw, sent as "ranges#drawId".
                        wholeBondsArr[i] = buildResultString(wholeBondsArr[i], drawId);
                    } else if (startedBy == startedByHome) {
                        //Group bonds by their own draw IDs
                        wholeBondsArr[i] = buildResultString(wholeBondsArr[i], "-1");
                    }
                    // Incremented before execute, so the completion check in onPostExecute
                    // compares against the full count.
                    pendingTaskCount++;
                    (new LoadResultsTask()).execute(i + 1 + "", wholeBondsArr[i]);
                }
            }
        }
    }

    /**
     * Takes "|"-separated entries shaped "NNNNNN,NNNNNN" (start in characters 0-5, end in 7-12).
     * Sorting them as text orders them numerically because both fields are six digits. Runs of
     * consecutive single bonds are merged into one range. Each output entry is "start,end|", with
     * both numbers passed through NetworkUtils.formatBondNumber after parsing drops leading zeros.
     * An entry shorter than 13 characters, including empty input, makes substring throw.
     */
    public final String compressBondRanges(String wholeBondsStr) {

        String[] bondsArr = wholeBondsStr.split("\\|");
        Arrays.sort(bondsArr);

        //Compress Bond Ranges
        StringBuilder rangeString = new StringBuilder();
        int startRange, endRange;
        int cnt;
        for (int i = 0, len = bondsArr.length; i < len; i++) {
            startRange = Integer.parseInt(bondsArr[i].substring(0, 6));
            endRange = Integer.parseInt(bondsArr[i].substring(7, 13));
            // Only single-bond entries start or join a run. An entry that is already a range is
            // copied as it is, and a single bond right after a range starts its own run.
            if (startRange == endRange) {
                cnt = 1;
                // Example: sorted "000101,000101", "000102,000102", "000103,000103",
                // "000200,000300" gives cnt 2 then 3 with endRange 103, stops at the range entry,
                // and emits 101,103 then 200,300. A repeated single bond fails startRange ==
                // nextStart - cnt, so it is emitted separately.
                while (i < len - 1) {
                    int nextStart = Integer.parseInt(bondsArr[i + 1].substring(0, 6));
                    if (nextStart == Integer.parseInt(bondsArr[i + 1].substring(7, 13)) && startRange == nextStart - cnt) {
                        cnt++;
                        // Advancing i here consumes the merged entry, so the outer loop resumes
                        // after the run.
                        i++;
                        endRange = nextStart;
                    } else {
                        break;
                    }
                }
            }
            rangeString.append(new StringBuilder(NetworkUtils.formatBondNumber(Integer.toString(startRange))).append(",").append(NetworkUtils.formatBondNumber(Integer.toString(endRange))).append("|").toString());
        }

        return rangeString.toString();
    }

    /**
     * Any drawId other than "-1" compresses all bonds together and appends "#drawId". With "-1",
     * each entry must carry a third comma field holding its own draw ID. Entries are grouped by
     * that ID, each group is compressed on its own, and the groups are joined as
     * "ranges#id#ranges#id#".
     */
    public final String buildResultString(String wholeBondsStr, String drawId) {
        if (!drawId.equals("-1")) {
            return compressBondRanges(wholeBondsStr) + "#" + drawId;
        } else {
            Map<String, StringBuilder> drawIdWiseBondsMap = new HashMap<>();
            String[] bondsArr = wholeBondsStr.split("\\|");
            String[] bondDetailsArr;
            // Example: "000101,000101,7|000102,000102,7|000500,000500,9" yields group 7 holding
            // "000101,000101|000102,000102|" and group 9 holding "000500,000500|". These compress
            // to one 101-102 range for draw 7 and one 500 entry for draw 9.
            for (int i = 0; i < bondsArr.length; i++) {
                bondDetailsArr = bondsArr[i].split(",");
                if (drawIdWiseBondsMap.containsKey(bondDetailsArr[2])) {
                    drawIdWiseBondsMap.get(bondDetailsArr[2]).append(bondDetailsArr[0]).append(",").append(bondDetailsArr[1]).append("|");
                } else {
                    StringBuilder rangeString = new StringBuilder().append(bondDetailsArr[0]).append(",").append(bondDetailsArr[1]).append("|");
                    drawIdWiseBondsMap.put(bondDetailsArr[2], rangeString);
                }
            }

            StringBuilder finalRangeString = new StringBuilder();
            Map.Entry<String, StringBuilder> rangeDrawIdPair;
            // Groups come out in HashMap iteration order, which is not tied to input order;
            // removing each entry after use empties the local map without changing the returned
            // string.
            for (Iterator<Map.Entry<String, StringBuilder>> it = drawIdWiseBondsMap.entrySet().iterator(); it.hasNext(); ) {
                rangeDrawIdPair = it.next();
                finalRangeString.append(new StringBuilder(compressBondRanges(rangeDrawIdPair.getValue().toString())).append("#").append(rangeDrawIdPair.getKey()).append("#").toString());
                it.remove();
            }
            return finalRangeString.toString();
        }
    }

    /**
     * Handles one denomination per instance: params[0] is the 1-based denomination index as text
     * and params[1] is the string from buildResultString. Each instance shows its own blocking
     * dialog from onPreExecute until its onPostExecute, and all instances write the activity's
     * shared lists and counters.
     */
    public class LoadResultsTask extends AsyncTask<String, Integer, List<String>> {

        public ProgressDialog progressDialog;

        @Override
        public List<String> doInBackground(String... params) {

            List<String> bondGroups = new ArrayList<>();

            // collectBondResults fills bondGroups and returns false on failure; the database is
            // touched only on success with a non-empty result and checkOnly off.
            int denominationIndex = Integer.parseInt(params[0]);
            String wholeBondsString = params[1];

            //Collect results
            if (BondLookup.collectBondResults(serverId, denominationIndex, wholeBondsString, bondGroups, ResultActivity.this)) {
                //Update denominations' saved_bonds_table only if just check
                // is not demanded for current request
                if (! checkOnly && bondGroups.size() != 0) {
                    //Save bond check result into database as well
                    BondDatabase bondDatabase = new BondDatabase(ResultActivity.this);
                    // denominationIndex is 1-based, so the row key is
                    // denominations[denominationIndex - 1], the same value loadResults used at
                    // array index i.
                    int[] denominations = bondDatabase.context.getResources().getIntArray(R.array.denominations);

                    Cursor cursor;
                    String savedBondsTable = "saved_bonds_table";
                    //Extract previously save match results, if any
                    String currentDenomination = denominations[denominationIndex - 1] + "";
                    String matchedNumsToSave = "";
                    String selectedColumn = "matched_nums";
                    String selection = "denomination = ?";
                    String[] selectionArgs = { currentDenomination };
                    String sortOrder = null;
                    // Reads matched_nums for this denomination's row; the update further down only
                    // changes existing rows and inserts none.
                    cursor = bondDatabase.database.query(
                            savedBondsTable,
                            new String[]{"denomination", selectedColumn},
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder
                    );

                    if (cursor != null) {
                        int selectedColumnIndex = cursor.getColumnIndex(selectedColumn);

                        // Only the first row is read; matched_nums holds "|"-terminated keys
                        // produced by bondDatabase.parseKey during earlier checks.
                        cursor.moveToFirst();
                        //Store all previous query string
                        String matchedNums = cursor.getString(selectedColumnIndex);

                        //If previous bonds were stored, we would need to mark previous as well as
                        // current matched bonds
                        //So, we will merge current and previous matching bonds
                        //And identify previous from current and mark accordingly

                        if (!matchedNums.equals("")) {
                            // Walks backwards and replaces a marked group at its own index, so the
                            // list keeps its size and order. A key found in matchedNums (a
                            // substring test) gets the "@@@Matched Previously" suffix, a key
                            // already collected in this pass is skipped, and any other key is
                            // added ahead of the stored ones. Example: stored "A|B|" and groups
                            // with keys B and C save "C|A|B|" and mark B.
                            for (int i = bondGroups.size() - 1; i >= 0; i--) {
                                String key = bondDatabase.parseKey(bondGroups.get(i));
                                if (matchedNums.contains(key) || matchedNumsToSave.contains(key)) {
                                    if (matchedNums.contains(key)) {
                                        //Mark previously matched bonds in ListView
                                        String resultString = bondGroups.get(i);
                                        resultString += "@@@Matched Previously";
                                        bondGroups.remove(i);
                                        bondGroups.add(i, resultString);
                                    }
                                } else {
                                    //Concat new bonds to older bonds, if unique
                                    matchedNumsToSave += key + "|";
                                }
                            }

                            //Save unique currently and previously matched bonds
                            matchedNumsToSave += matchedNums;

                            //No new bonds matched since the previous check
                            if (matchedNumsToSave.equals(matchedNums)) {
                                // Posted through a Handler on the main looper because
                                // doInBackground runs off the UI thread.
                                Handler handler = new Handler(bondDatabase.context.getMainLooper());
                                handler.post(new NoWinsToastRunnable(bondDatabase, currentDenomination));
                            }
                        } else {
                            //Add all bonds as used
                            for (int i = 0; i < bondGroups.size(); i++) {
                                // With no stored keys every group counts as new: keys are saved as
                                // "k1|k2|" and nothing is marked, duplicates in the same batch
                                // included.
                                matchedNumsToSave += bondDatabase.parseKey(bondGroups.get(i)) + "|";
                            }
                        }
                        cursor.close();
                    }

                    ContentValues initialValues = new ContentValues();
                    // If the cursor was null, matchedNumsToSave is still empty and the update
                    // writes an empty string for this denomination.
                    initialValues.put(selectedColumn, matchedNumsToSave);

                    //Update the selectedColumn for the current denomination
                    bondDatabase.database.update(savedBondsTable, initialValues, "denomination" + "=" + currentDenomination, null);
                    // Each task opens its own BondDatabase and closes it right after its update.
                    bondDatabase.database.close();

                }
            } else {
                // bondGroups may be partly filled, but onPostExecute ignores it once errorOccurred
                // is set.
                errorOccurred = true;
            }
            return bondGroups;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ResultActivity.this);
            progressDialog.setMessage("Checking Results...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the main thread, so updates to the shared lists and counters from different
         * tasks never overlap.
         */
        @Override
        public void onPostExecute(List<String> bondGroups) {
            super.onPostExecute(bondGroups);

            if (!errorOccurred) {
                List<String> previousBondGroups = new ArrayList<>();
                // Marked groups are moved out backwards so removal does not shift indices not yet
                // visited, which leaves previousBondGroups in reverse order. Example: three groups
                // with the last one marked give two new results, one previous entry and matchCount
                // + 2.
                for (int i = bondGroups.size() - 1; i >= 0; i--) {
                    String resultString = bondGroups.get(i);

                    //Store, populate and segregate previous results to new
                    if (resultString.contains("Matched Previously")) {
                        String[] matchedBondGroup = resultString.split("@@@");
                        previousBondGroups.add(matchedBondGroup[0]);

                        //Remove from current results
                        bondGroups.remove(i);
                    }
                }
                results.addAll(bondGroups);
                if (previousBondGroups.size() != 0)
                    previousResults.addAll(previousBondGroups);
                resultAdapter.notifyDataSetChanged();
                // Counts only new matches; groups matched previously are left out of the total.
                matchCount += bondGroups.size();

                completedTaskCount++;

                // True only for the last successful task, since pendingTaskCount was fixed before
                // any task finished; a failed task skips the increment, so the summary is then
                // never written.
                if (completedTaskCount >= pendingTaskCount) {

                    if (previousResults.size() != 0) {
                        oldResultsButton.setVisibility(View.VISIBLE);
                    }

                    //All tasks completed successfully
                    if (matchCount != 0) {
                        if (matchCount == 1) {
                            bondsMatchedText.setText("Congrats, " + matchCount + " Bond Matched");
                        } else {
                            bondsMatchedText.setText("Congrats, " + matchCount + " Bonds Matched");
                        }
                    } else {
                        // The zero case keeps the same text shape with matchCount 0, swaps in the
                        // sad image and replaces the list with the placeholder view.
                        bondsMatchedText.setText("Sorry, " + matchCount + " Bond Matched");
                        resultImage.setImageResource(R.drawable.sad_face);
                        resultList.setVisibility(View.GONE);
                        findViewById(R.id.result_list_place_view).setVisibility(View.VISIBLE);
                    }

                    resultImage.setVisibility(View.VISIBLE);
                    if (startedBy == startedByDrawSearch) {
                        drawsDatesText.setText(drawsHeader);
                        drawsDatesText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                //Error occurred while checking results, ask to check later or post warning
                Toast.makeText(
                        ResultActivity.this,
                        "Error, there could be too much load on the server at the moment\nOR make sure your internet is working properly",
                        Toast.LENGTH_LONG
                ).show();
            }

            // Reached on both branches, so each task's dialog closes whether or not its lookup
            // succeeded.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
