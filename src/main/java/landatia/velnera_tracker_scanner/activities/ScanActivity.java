package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.adapters.ScanListAdapter;
import app.velnera.listeners.AddSingleNumRunnable;
import app.velnera.listeners.ShowSecondBondToastRunnable;
import app.velnera.listeners.UpdateRangeFromRunnable;
import app.velnera.listeners.UpdateRangeToRunnable;
import landatia.velnera.velnera_tracker_scanner.R;

/**
 * Reads bond numbers through the camera. With "CurrentTab" 0 every new six-digit number is added
 * to a list that Done returns as "scanSingleBondList"; otherwise the first number is the range
 * start, a later greater one (at most 1000 above it) the end, and "start,end" is returned as
 * "scanRangeBondDetail".
 */
public class ScanActivity extends AppCompatActivity {
    /** Single-mode numbers in scan order; the adapter removes from this same list. */
    public List<String> singleNumsList;
    public ScanListAdapter singleBondsAdapter;
    public ListView listView;
    public TextView rangeFromTextView, rangeToTextView;
    public String rangeFromStr = "From: ", rangeToStr = "To: ";
    /**
     * Each number seen in single mode mapped to the recognised texts it was seen in. Written on
     * the camera thread and cleared on the main thread by the adapter's delete.
     */
    public Map<String, List<String>> numsMap;
    public String selectedScanDenom;

    public int currentTab = 0;
    public SurfaceView surfaceView;
    public CameraSource cameraSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        Intent intent = getIntent();
        if (intent != null) {
            currentTab = intent.getIntExtra("CurrentTab", 0);
            selectedScanDenom = intent.getStringExtra("selectedDenomStr");
        }
        // The count line parses it, so it falls back to HomeActivity's default.
        if (selectedScanDenom == null)
            selectedScanDenom = "750";

        singleNumsList = new ArrayList<>();
        numsMap = new ConcurrentHashMap<>();

        surfaceView = findViewById(R.id.scan_surface_view);
        TextView countView = findViewById(R.id.scan_count_textview);
        listView = findViewById(R.id.scan_listview);
        rangeFromTextView = findViewById(R.id.range_from_textview);
        rangeToTextView = findViewById(R.id.range_to_textview);
        final Button doneBTN = findViewById(R.id.scan_done_button);

        singleBondsAdapter = new ScanListAdapter(this, R.layout.scan_list_item, singleNumsList);
        // The adapter writes the count line through this listener.
        singleBondsAdapter.listener = new ScanCountListener(this, countView);
        listView.setAdapter(singleBondsAdapter);

        if (currentTab == 0) {
            rangeFromTextView.setVisibility(View.GONE);
            rangeToTextView.setVisibility(View.GONE);
            // Writes the first count line.
            singleBondsAdapter.notifyDataSetChanged();
            doneBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    // A copy, so later edits to the list by the adapter do not change the returned
                    // extra.
                    data.putStringArrayListExtra("scanSingleBondList", new ArrayList<>(singleNumsList));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } else {
            countView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            doneBTN.setVisibility(View.GONE);
            rangeFromTextView.setText(rangeFromStr);
            rangeToTextView.setText(rangeToStr);
        }

        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();
        // -1 for both marks the range start and end as not yet scanned.
        textRecognizer.setProcessor(new TextBlockProcessor(this, -1, -1));
        cameraSource = new CameraSource.Builder(this, textRecognizer)
                .setAutoFocusEnabled(true)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The camera runs only while the screen is resumed. It is stopped in onPause and
            // released in onDestroy.
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException e) {
            Log.e("ScanActivity", "Camera could not be started", e);
            Toast.makeText(this, "Camera could not be started", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }

    /**
     * Picks six-digit bond numbers out of the recognised text. Runs on the camera thread and
     * hands every view change to the main thread as a runnable.
     */
    public static class TextBlockProcessor implements Detector.Processor<TextBlock> {
        /** Exactly six digits, not part of a longer run of digits. */
        private static final Pattern BOND_NUMBER = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

        public final ScanActivity scanActivity;
        /** Range mode only; -1 until scanned. */
        public int startNumber, endNumber;

        public TextBlockProcessor(ScanActivity scanActivity, int startNumber, int endNumber) {
            this.scanActivity = scanActivity;
            this.startNumber = startNumber;
            this.endNumber = endNumber;
        }

        @Override
        public void release() {
        }

        @Override
        public void receiveDetections(Detector.Detections<TextBlock> detections) {
            SparseArray<TextBlock> items = detections.getDetectedItems();
            for (int i = 0; i < items.size(); i++) {
                String text = items.valueAt(i).getValue();
                if (text == null)
                    continue;
                // Each match is handled in text order. "A 123456 B" gives 123456, while "1234567"
                // gives nothing.
                Matcher matcher = BOND_NUMBER.matcher(text);
                while (matcher.find()) {
                    // The mode is read for every match, so a tab change takes effect on the next
                    // match.
                    if (scanActivity.currentTab == 0)
                        singleNumber(matcher.group(), text);
                    else
                        rangeNumber(Integer.parseInt(matcher.group()));
                }
            }
        }

        private void singleNumber(String number, String text) {
            // Only the first sighting of a number posts a runnable, so the list gets each number
            // once. Later sightings just add their text.
            List<String> texts = scanActivity.numsMap.get(number);
            if (texts == null) {
                texts = new ArrayList<>();
                texts.add(text);
                scanActivity.numsMap.put(number, texts);
                scanActivity.runOnUiThread(new AddSingleNumRunnable(this, number));
            } else {
                texts.add(text);
            }
        }

        private void rangeNumber(int number) {
            // The first number read in range mode becomes the start, whatever its value.
            if (startNumber == -1) {
                startNumber = number;
                scanActivity.runOnUiThread(new UpdateRangeFromRunnable(this));
                scanActivity.runOnUiThread(new ShowSecondBondToastRunnable(this));
            } else if (endNumber == -1 && number > startNumber && number - startNumber <= 1000) {
                endNumber = number;
                scanActivity.runOnUiThread(new UpdateRangeToRunnable(this));
                // For example "100000,100250".
                final String rangeDetail = startNumber + "," + endNumber;
                // setResult and finish run on the main thread, not the camera thread.
                scanActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("scanRangeBondDetail", rangeDetail);
                        scanActivity.setResult(RESULT_OK, data);
                        scanActivity.finish();
                    }
                });
            }
        }
    }

    /** Gives ScanListAdapter the activity and the view its count line is written to. */
    public static class ScanCountListener implements ScanListAdapter.ScanListener {
        public final ScanActivity activity;
        public final TextView countView;

        public ScanCountListener(ScanActivity activity, TextView countView) {
            this.activity = activity;
            this.countView = countView;
        }
    }
}
