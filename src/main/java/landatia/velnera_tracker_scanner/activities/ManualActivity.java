/*
 * Collects bond numbers typed by hand and returns them to the calling screen as an activity
 * result. The "CurrentTab" extra picks the mode: 0 builds a deduplicated list of single
 * six-character numbers, any other value asks for one from/to range. Choosing a denomination
 * refills the draw-date spinner through BondLookup.loadDrawDates, which receives drawOptions and
 * the spinner's text list together. Done validates the inputs, packs them into bondNumbers and
 * calls finishWithResult, which adds a server id and closes the activity.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.velnera.lookup.BondLookup;
import landatia.velnera.velnera_tracker_scanner.R;

public class ManualActivity extends AppCompatActivity {
    /**
     * Mode chosen by the caller; only zero versus non-zero matters in this class.
     */
    public int currentTab = 0;

    /**
     * Entries are "label|value" strings, and the part after '|' is what gets returned as the draw
     * date, e.g. "Draw Date: ALL Draws|all" yields "all". Entry i must correspond to position i of
     * the draw-date spinner, because Done indexes this list with the spinner position.
     */
    public List<String> drawOptions;
    /**
     * Backs the list view in single mode and is also the returned payload, so Done appends extra
     * entries to it just before finishing.
     */
    public ArrayList<String>bondNumbers;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        Intent intent = getIntent();
        // With no intent or no extra, the screen falls back to single-number mode.
        if(intent != null)
            currentTab = intent.getIntExtra("CurrentTab",0);
        LinearLayout fromLayout = findViewById(R.id.from_layout);
        final Button addMoreBTN = findViewById(R.id.add_more);

        final LinearLayout toLayout = findViewById(R.id.to_layout);
        final EditText fromEditText = findViewById(R.id.from);
        final EditText toEditText  = findViewById(R.id.to);
        bondNumbers = new ArrayList<>();
        final Button doneBTN = findViewById(R.id.done);
        // Tapping anywhere on the row focuses the field and forces the soft keyboard open.
        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromEditText.requestFocus();
                fromEditText.setFocusableInTouchMode(true);
                InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(fromEditText,InputMethodManager.SHOW_FORCED);
            }
        });
        // Range mode shows the second field and hides Add More, so bondNumbers stays empty until
        // Done builds the single range entry.
        if(currentTab!=0) {

            fromEditText.setHint(R.string.range_from_hint);
            toLayout.setVisibility(View.VISIBLE);
            toLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toEditText.requestFocus();
                    toEditText.setFocusableInTouchMode(true);
                    InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.showSoftInput(toEditText,InputMethodManager.SHOW_FORCED);
                }
            });
            addMoreBTN.setVisibility(View.GONE);
        }
        else {
            // The adapter wraps bondNumbers itself, so adding to the list and calling
            // notifyDataSetChanged is enough to refresh the list view.
            final ArrayAdapter<String>arrayAdapter = new ArrayAdapter<>(this,R.layout.manual_list_item,bondNumbers);
            final ListView listView = findViewById(R.id.manual_listview);
            listView.setAdapter(arrayAdapter);

            addMoreBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(addMoreBTN.getWindowToken(), 0);

                    // Only the length is checked: exactly six characters, so "12345" is rejected
                    // and "123456" is added. A number already in the list is refused with a toast
                    // rather than added twice.
                    if (fromEditText.getText() != null && String.valueOf(fromEditText.getText()).length() == 6) {
                        if(!bondNumbers.contains(String.valueOf(fromEditText.getText()))) {

                            bondNumbers.add(String.valueOf(fromEditText.getText()));
                            fromEditText.setText("");
                            arrayAdapter.notifyDataSetChanged();
                            // Scrolls the list so the newly added last entry is visible.
                            listView.setSelection(bondNumbers.size()-1);
                        }
                        else
                            Toast.makeText(ManualActivity.this, "This bond is already added", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(ManualActivity.this, "Please Enter Your bond number correctly", Toast.LENGTH_LONG).show();

                }
            });
        }

        drawOptions = new ArrayList<>();
        final Spinner denomination = findViewById(R.id.spinner_denom);
        final Spinner drawDateSpinner = findViewById(R.id.spinner_draw);
        final List<String>drawDatesTxt = new ArrayList<>();
        // Placeholder shown before any denomination is chosen; it sits at index 0 to line up with
        // the "all" entry that drawOptions gets at index 0.
        drawDatesTxt.add("Draw Date: ALL Draws");
        final ArrayAdapter<String>spinnerAdapter= new ArrayAdapter<>(this, R.layout.draws_spinner_textview, drawDatesTxt);
        drawDateSpinner.setAdapter(spinnerAdapter);
        denomination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Both lists are reset on every selection so dates from an earlier denomination
                // don't linger; at position 0 no dates are loaded and only the placeholder
                // remains.
                drawDatesTxt.clear();
                drawDatesTxt.add("Draw Date: ALL Draws");
                if (i != 0) {
                    drawOptions.clear();
                    drawOptions.add("Draw Date: ALL Draws|all" );
                    // Passes drawOptions and drawDatesTxt together, along with the spinner
                    // adapter, so entries added to both lists keep matching indexes.
                    BondLookup.loadDrawDates(0, i, drawOptions, ManualActivity.this, false, drawDatesTxt, spinnerAdapter);


                }
                // Returns the draw choice to the "all" entry whenever the denomination changes.
                drawDateSpinner.setSelection(0);
                spinnerAdapter.notifyDataSetChanged();



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        doneBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(doneBTN.getWindowToken(), 0);

                // Position 0 means no denomination chosen; for any other position, position minus
                // one indexes R.array.denominations, so position 2 reads the array's second value.
                // The spinner entries and that array must stay in the same order.
                int denominationPos = denomination.getSelectedItemPosition();
                if(denominationPos!=0){
                    int[] denominationValues = getResources().getIntArray(R.array.denominations);
                    denominationPos = denominationValues[(denominationPos-1)];
                    if(currentTab==0){
                        // Single-mode payload: the bond numbers first, then the draw value, then
                        // the denomination value as the last two entries.
                        if(bondNumbers.size()!=0) {
                            int drawDatePos = drawDateSpinner.getSelectedItemPosition();
                            // split takes a regex, so '|' is escaped; element 1 is the value half
                            // of the chosen option.
                            String drawDate = drawOptions.get(drawDatePos).split("\\|")[1];
                            bondNumbers.add(drawDate);
                            bondNumbers.add(""+denominationPos);
                            finishWithResult();


                        }
                        else
                            Toast.makeText(ManualActivity.this,"Please add Bond(s) First",Toast.LENGTH_LONG).show();

                    }
                    else {
                        if(fromEditText.getText()!=null&& String.valueOf(fromEditText.getText()).length()==6&&
                                toEditText.getText()!=null&&String.valueOf(toEditText.getText()).length()==6){
                            String fromTxt = String.valueOf(fromEditText.getText());
                            String toTxt = String.valueOf(toEditText.getText());

                            // The range must ascend and span at most 1000: 100000 to 101000 passes
                            // (difference 1000), while 100000 to 101001 and 101000 to 100000 are
                            // rejected.
                            if((Integer.parseInt(fromTxt)<Integer.parseInt(toTxt)&&
                                    (Integer.parseInt(toTxt)- Integer.parseInt(fromTxt))<=1000)){
                                int drawDatePos = drawDateSpinner.getSelectedItemPosition();
                                String drawDate = drawOptions.get(drawDatePos).split("\\|")[1];
                                // Range mode returns one comma-joined entry of from, to,
                                // denomination value and draw value.
                                bondNumbers.add(fromTxt+","+toTxt+","+denominationPos+","+drawDate);
                                finishWithResult();
                            }
                            else
                                Toast.makeText(ManualActivity.this, "Your second number must be greater than first one\nOr Range can't be more than 1000 numbers", Toast.LENGTH_LONG).show();

                        }
                        else
                            Toast.makeText(ManualActivity.this,"Please enter your both bond numbers correctly",Toast.LENGTH_LONG).show();

                    }

                }
                else{
                    Toast.makeText(ManualActivity.this,"Please Select Bond Type",Toast.LENGTH_LONG).show();


                }
            }
        });
    }

    // Returns the entered bonds and the server id (default 3) to the caller.
    public final void finishWithResult() {
        int serverId = 3;
        try{
            // If the last drawOptions entry parses as an integer it becomes the server id; any
            // other text, such as the "label|all" placeholder when nothing else was added, throws
            // NumberFormatException and leaves the value at 3.
            serverId = Integer.parseInt(drawOptions.get(drawOptions.size() - 1));
        }catch (NumberFormatException e){
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("manualBond", bondNumbers);
        data.putExtra("SERVER_ID", serverId);
        // Result code 124 and the extra keys "manualBond" and "SERVER_ID" form the contract with
        // the calling activity; changing any of them here needs a matching change where the result
        // is read.
        setResult(124, data);
        finish();


    }
}
