/*
 * Shows a scrolling help and about text on one screen. Both sections are written as HTML, joined
 * into one string and turned into styled text for a single TextView.
 */
package landatia.velnera_tracker_scanner.activities;

import androidx.appcompat.app.AppCompatActivity;
import app.util.NetworkUtils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import landatia.velnera.velnera_tracker_scanner.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView about_text_view = findViewById(R.id.about_text);
        // The TextView scrolls its own content, so the whole help text can be longer than the
        // screen and still be read.
        about_text_view.setMovementMethod(new ScrollingMovementMethod()); //to enable scrolling
        // The help text is HTML so the headings, bold and underline survive once the string is
        // converted for the TextView; entities such as &amp; must stay escaped.
        String html = "<br/><div><h1>HELP</h1><div><div><h4>Bonds Scanning Help:</h4><p>To Scan the bonds, you need to place prize bond in front of a camera, Please see the attached screenshot of this app on playStore. Moreover, your mobile camera must have auto-focus feature, otherwise you may use manual <u><b>Enter</b></u> bond option of this app.</p></div><div><h4>Bonds Backup &amp; Restore:</h4><p>To Backup your bonds to your connected google drive, you need to go to main menu and then go to <b>\"<u>Saved Bonds</u>\"</b> and then open its settings and press <b>\"<u>Backup Bonds to Online Drive</u>\"</b>. Similarly, you can use <b>\"<u>Restore Bonds from Online Drive</u>\"</b>, only if you had previously used this backup bonds feature.<br/><u><b>Note:</b></u> After any bond you save to this app, then you will again need to use \"<u>Backup Bonds to Online Drive</u>\" to sync your local saved bonds data with your Online Drive.<br/><u><b>Data Policy:</b></u> We cannot access any type of your data, your backup bonds data is placed on YOUR online drive which you can't see it either, it's on your Google drive kept as hidden.</p></div></div></div><br/>";
        // Appended after the help block, so the about section always shows below the help section.
        html += "<div><h1>ABOUT</h1><div>Prize Bonds Scanner &amp; Checker is designed and developed by Acme Apps, to facilitate the users in not only scanning and checking but to also keep tracking their saved bonds' results automatically on the go.</div></div><br/>";
        // The joined markup goes through NetworkUtils.fromHtml before it is set, so the tags
        // become formatting instead of showing as literal text.
        about_text_view.setText(NetworkUtils.fromHtml(html));
    }
}
