/*
 * Launches HomeActivity through the package's launcher intent under Robolectric, with NetworkUtils
 * pointed at the local test server. It prints the title and every visible, non-empty text in the
 * window. Nothing is asserted: the test only shows the home screen's text on the console.
 */
package landatia.velnera_tracker_scanner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import landatia.velnera_tracker_scanner.activities.HomeActivity;

/**
 * Starts the app as the launcher intent does, under Robolectric and with the stand-in server, and
 * prints what the home screen shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so this is the same
        // intent a home screen would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        System.out.println("== " + home.getTitle());
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there for both
        // INVISIBLE and GONE.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        // Children are visited depth-first in layout order, so the printed lines follow the view
        // tree from top to bottom.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
