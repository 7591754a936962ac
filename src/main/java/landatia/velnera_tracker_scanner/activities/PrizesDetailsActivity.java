/*
 * Fills a prize table from hard-coded rows and shows a fixed note below it. Each row string is
 * split into four cells, placed into a freshly inflated table row, and appended to the table in
 * array order.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import landatia.velnera.velnera_tracker_scanner.R;

public class PrizesDetailsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prizes_details);

        TableLayout tableLayout = findViewById(R.id.winning_amount_table);
        // Each entry is "denomination|amount|amount|amount"; every entry needs four fields,
        // because the loop reads indexes 0 to 3 and a shorter entry would throw.
        String [] winningTableTxt = {
                "Rs. 100/-|700,000|200,000|1,000",
                "Rs. 200/-|750,000|250,000|1,250",
                "Rs. 750/-|1,500,000|500,000|9,300",
                "Rs. 1500/-|3,000,000|1,000,000|18,500",
                "Rs. 7500/-|15,000,000|5,000,000|93,000",
                "Rs. 15000/-|30,000,000|10,000,000|185,000",
                "Rs. 25000/-|50,000,000|15,000,000|312,000",
                "Rs. 40000/-|75,000,000|25,000,000|500,000",

        };
        LayoutInflater layoutInflater=(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < winningTableTxt.length; i++) {
            String rowTxt = winningTableTxt[i];
            // split takes a regex, so '|' is escaped to match it literally.
            String [] arr = rowTxt.split("\\|");
            // The row layout must have at least four TextView children in column order; with a
            // null parent the row's own layout_ attributes are ignored and addView gives it
            // default table parameters.
            TableRow tableRow = (TableRow)layoutInflater.inflate(R.layout.winning_row_item,null);
            ((TextView)tableRow.getChildAt(0)).setText(arr[0]);
            ((TextView)tableRow.getChildAt(1)).setText(arr[1]);
            ((TextView)tableRow.getChildAt(2)).setText(arr[2]);
            ((TextView)tableRow.getChildAt(3)).setText(arr[3]);
            tableLayout.addView(tableRow);

        }
        TextView totalPrize = findViewById(R.id.winningsTotal);
        String txt = "For each denomination,\n" +
                "Total First Prize is 1.\n" +
                "Total 2nd Prizes are 3.\n" +
                "Total 3rd Prizes are almost 1700+\n" +
                "\n" +
                "Taxes on Prize money:\n" +
                "Filer: 15%\n" +
                "Non-Filer: 30%";
        totalPrize.setText(txt);
    }
}
