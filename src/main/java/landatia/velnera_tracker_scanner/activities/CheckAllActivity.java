/*
 * Builds the check-all screen where the user picks a denomination and a draw date, then searches.
 * The denomination spinner's DrawDateSpinnerListener fills two parallel lists, the draw date
 * labels and their values, and refreshes the draw spinner. CheckAllSearchClickListener later reads
 * both spinners and the value list. An optional banner ad follows the activity's pause, resume and
 * destroy, and a link hands off to the all-draws list.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;
import app.util.NetworkUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.velnera.listeners.CheckAllSearchClickListener;
import app.velnera.listeners.DrawDateSpinnerListener;
import app.velnera.listeners.OpenAllDrawsClickListener;

import java.util.ArrayList;
import java.util.List;

import landatia.velnera.velnera_tracker_scanner.R;

public class CheckAllActivity extends AppCompatActivity {

    public AdView adView;
    public int selectedPosition;
    public boolean showAllDraws;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_all);

        ImageView share_ids_download = findViewById(R.id.share_ids_download);
        share_ids_download.setClickable(true);
        // Opens a store listing; with no store app installed the ActivityNotFoundException becomes
        // a toast.
        share_ids_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=com.example.share.ids.contacts.link");
                Intent returnIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(returnIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CheckAllActivity.this, "Unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });

        // With ads off, adView stays null, which the lifecycle methods below check before touching
        // it.
        if (NetworkUtils.isAdsEnabled(this)) {
            adView = findViewById(R.id.checkAll_adView);

            final AdRequest adRequest;
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    NetworkUtils.onAdLeftApplication(CheckAllActivity.this);
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }
            });
        }

        selectedPosition = -1;
        Button done_checkAll = findViewById(R.id.done_checkAll);

        showAllDraws = true;
        final List<String> drawDateValues = new ArrayList<>();
        // Each value entry pairs the shown label with a key after a bar; this first entry's key is
        // "all".
        drawDateValues.add("Draw Date: ALL Draws|all");

        final Spinner spinner_checkAll = findViewById(R.id.spinner_checkAll_denom);

        final Spinner spinner_checkAll_draw = findViewById(R.id.spinner_checkAll_draw);

        final List<String> draw_dates = new ArrayList<>();
        // Must stay index-aligned with drawDateValues, since the listeners fill both lists and the
        // spinner shows this one.
        draw_dates.add("Draw Date: ALL Draws");
        final ArrayAdapter<String> draws_adapter = new ArrayAdapter<>(this, R.layout.draws_spinner_textview, draw_dates); //itemTextView is of draws_spinner_textview
        spinner_checkAll_draw.setAdapter(draws_adapter);

        // The listener is attached before any preselection below, so a denomination passed in the
        // intent also fills the draw dates.
        spinner_checkAll.setOnItemSelectedListener(new DrawDateSpinnerListener(CheckAllActivity.this,
                draw_dates, drawDateValues, draws_adapter, spinner_checkAll_draw));

        done_checkAll.setOnClickListener(new CheckAllSearchClickListener(CheckAllActivity.this,
                spinner_checkAll, spinner_checkAll_draw, drawDateValues));

        TextView open_All_Draws = findViewById(R.id.checkall_textview);
        String info = "<b>If latest draw is not mentioned then <i><u>click here</u></i> to check in \"All Draws Lists\" automatically.</b>";
        open_All_Draws.setText(NetworkUtils.fromHtml(info));
        // Hidden until DrawDateSpinnerListener loads a denomination's draw dates.
        open_All_Draws.setVisibility(View.INVISIBLE);
        open_All_Draws.setOnClickListener(new OpenAllDrawsClickListener(CheckAllActivity.this));

        Intent intent = getIntent();
        if (intent != null) {
            int checkAllDenom = intent.getIntExtra("denom_pos_checkAllToAllDrawsAct", -1);

            // The preselection is applied only when a connection is available, since picking a
            // denomination starts loading its draw dates; otherwise a toast is shown and the
            // spinner stays on its prompt.
            if (checkAllDenom >= 1 && checkAllDenom <= 8) {  //only positions 1-8 are accepted
                if (NetworkUtils.isInternetAvailable(CheckAllActivity.this)) {  //is connected
                    spinner_checkAll.setSelection(checkAllDenom);
                } else {
                    Toast.makeText(this, "Error, No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
