/*
 * The opening comment describes the steps. Their order matters: the base URL is set before launch
 * so the first fetch reaches the local service, and setup() runs create, start and resume so the
 * receiver exists before the broadcast.
 */
package creative.photo.video.tool.slowmotionvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import appservice.AppService;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part and nothing more. It serves the sample lists from stubs/, points
 * the app at them, launches the manifest's launcher activity, delivers the connectivity broadcast
 * a device sends when the receiver registers, and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppService service = AppService.start(new File("stubs/appservice/data"));
        // Must come before the activity is built, so every request made during launch uses this
        // address.
        AppConfig.baseUrl = service.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AdapterView<?> grid = activity.findViewById(R.id.rvAppList);
        // Polls at most 100 times with 50 ms sleeps, about 5 s, and stops as soon as the grid has
        // rows.
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().isEmpty()); i++) {
            Thread.sleep(50);
            // Runs work that was posted to the main looper, where Volley delivers its responses.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
        service.stop();
    }

    private static void print(View view) {
        // Hidden TextViews are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // Rows are built fresh with getView and no recycled view, so every row prints,
            // including rows that have not been laid out on screen.
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
