/*
 * Robolectric tests of the splash and exit screens against a local AppService that serves whatever
 * JSON files a test writes into its temporary folder. AppConfig state is static and outlives each
 * test, so setUp points AppConfig at a fresh service and empties the app lists. refresh sends the
 * connectivity broadcast and polls the main looper until a fetched list is bound, and offline()
 * removes the active network so the screens read their cached JSON. Results are checked through
 * grid row names, started intents, prefs, toasts and finishing state.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import appservice.AppService;
import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.receiver.ActivityRefreshReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {

    /**
     * Two apps with status true, ac and pr as the link values, and empty icon and banner strings.
     */
    private static final String TWO_APPS = "{\"status\":true,\"ac_link\":\"ac\",\"privacy_link\":\"pr\",\"data\":["
            + "{\"application_name\":\"One\",\"application_link\":\"market://details?id=one\",\"icon_link\":\"\",\"banner\":\"\"},"
            + "{\"application_name\":\"Two\",\"application_link\":\"market://details?id=two\",\"icon_link\":\"\",\"banner\":\"\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh folder per test, so each test serves only the files it writes.
        service = AppService.start(folder.getRoot());
        AppConfig.baseUrl = service.baseUrl();
        // Without this reset, rows left from an earlier test would be shown at once by loadData,
        // which displays AppConfig.splashApps when it is not empty.
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.shareApps = new ArrayList<>();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private void serve(String type, String json) throws Exception {
        // Named after the last path segment, for example creative_tools_splash.json for the splash
        // request.
        Files.write(new File(folder.getRoot(), type + ".json").toPath(), json.getBytes("UTF-8"));
    }

    private void offline() {
        // With no active network info, the screens take their cached-JSON path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Sends the connectivity broadcast and, online, waits until the grid has an adapter or time is up. */
    private List<String> refresh(Activity activity) throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = activity.findViewById(R.id.rvAppList);
        // Polls only while online, up to 100 × 50 ms, about 5 s. Offline loading is finished by
        // the single idle above.
        for (int i = 0; i < 100 && grid.getAdapter() == null && AppConfig.isNetworkAvailable(app); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        // An empty list means either no adapter or an adapter with zero rows; the error test
        // checks which one it got.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    private static void tap(Activity activity, int position) {
        AdapterView<?> grid = activity.findViewById(R.id.rvAppList);
        // No row view is needed; the position also serves as the id.
        grid.performItemClick(null, position, position);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashCreatesFolderShowsServedAppsCachesThemAndOpensTappedLink() throws Exception {
        serve("creative_tools_splash", TWO_APPS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onCreate alone must have made the app folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConfig.appName).isDirectory());

        assertEquals(Arrays.asList("One", "Two"), refresh(splash));
        // The cache is compared after a JSONObject round trip, so only its content and that
        // serialization count.
        assertEquals(new JSONObject(TWO_APPS).toString(), AppConfig.getStringPref(splash, "splash_json"));

        // Tapping row 1 must open the second app's link.
        tap(splash, 1);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=two", view.getDataString());
    }

    @Test
    public void splashOfflineShowsOnlyAGoodCache() throws Exception {
        offline();
        // A good cache shows both apps without the network.
        AppConfig.putStringPref(app, "splash_json", TWO_APPS);
        assertEquals(Arrays.asList("One", "Two"), refresh(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        // Cleared so the apps from the good cache cannot appear in the next two cases.
        AppConfig.splashApps = new ArrayList<>();
        // Status false shows nothing.
        AppConfig.putStringPref(app, "splash_json", TWO_APPS.replace("\"status\":true", "\"status\":false"));
        assertEquals(new ArrayList<String>(), refresh(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        // Malformed JSON shows nothing and only logs.
        AppConfig.putStringPref(app, "splash_json", "{not json");
        assertEquals(new ArrayList<String>(), refresh(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void serviceErrorOrFalseStatusLeavesAnEmptyGrid() throws Exception {
        AdapterView<?> grid;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No file is served, so the request fails, yet the grid still gets an adapter with zero
        // rows.
        assertEquals(new ArrayList<String>(), refresh(splash));
        grid = splash.findViewById(R.id.rvAppList);
        assertEquals(0, grid.getAdapter().getCount());

        // The exit screen with status false also ends with a zero-row adapter.
        serve("creative_tools_exit", "{\"status\":false}");
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(new ArrayList<String>(), refresh(exit));
        grid = exit.findViewById(R.id.rvAppList);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void splashLeadsToMyCreationAndToExitWhoseYesFinishesIt() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        splash.findViewById(R.id.txtMyCreation).performClick();
        // My Creation starts MycreationVideoActivity.
        assertEquals(MycreationVideoActivity.class.getName(), nextStarted().getComponent().getClassName());

        splash.onBackPressed();
        // Back starts the exit screen for a result instead of closing the splash screen.
        Intent toExit = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), toExit.getComponent().getClassName());

        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        no.findViewById(R.id.txtNo).performClick();
        // The result code is handed over by hand. No leaves it canceled, so the splash screen must
        // stay.
        shadowOf(splash).receiveResult(toExit, shadowOf(no).getResultCode(), null);
        assertFalse(splash.isFinishing());

        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        yes.findViewById(R.id.txtYes).performClick();
        assertTrue(yes.isFinishing());
        // Yes finishes the exit screen, and its result code must finish the splash screen.
        shadowOf(splash).receiveResult(toExit, shadowOf(yes).getResultCode(), null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitButtonsAndBack() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Back on the exit screen must not close it.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());

        exit.findViewById(R.id.llRateUs).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // No closes the exit screen with RESULT_CANCELED.
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
    }

    @Test
    public void withNoStoreAppTheTapsAndRateToast() throws Exception {
        // With activity checking on, a start that resolves to no app throws, which sends both the
        // tap and the rate button down their toast path.
        shadowOf(app).checkActivities(true);
        serve("creative_tools_splash", TWO_APPS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        refresh(splash);
        tap(splash, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion reads a toast from the exit screen alone.
        ShadowToast.reset();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.llRateUs).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitOnlineShowsServedAppsCachesThemAndOpensTappedLink() throws Exception {
        serve("creative_tools_exit", TWO_APPS);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(Arrays.asList("One", "Two"), refresh(exit));
        // The exit screen caches its list under exit_json rather than splash_json.
        assertEquals(new JSONObject(TWO_APPS).toString(), AppConfig.getStringPref(exit, "exit_json"));

        tap(exit, 1);
        assertEquals("market://details?id=two", nextStarted().getDataString());
    }

    @Test
    public void exitOfflineShowsCacheAndTakesOverOnlyNonEmptyLinks() throws Exception {
        offline();
        AppConfig.acLink = "old ac";
        AppConfig.privacyLink = "old privacy";
        // The cached privacy link is empty, so only the ac link is taken over, and the old privacy
        // link stays.
        AppConfig.putStringPref(app, "exit_json", TWO_APPS.replace("\"pr\"", "\"\""));
        assertEquals(Arrays.asList("One", "Two"), refresh(Robolectric.buildActivity(ExitActivity.class).setup().get()));
        assertEquals("ac", AppConfig.acLink);
        assertEquals("old privacy", AppConfig.privacyLink);
    }

    @Test
    public void connectivityReachesOnlyAResumedScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup() resumes the activity, so exactly one refresh receiver is registered.
        assertEquals(1, refreshReceivers());
        controller.pause();
        assertEquals(0, refreshReceivers());
        // Sent while paused, so nothing loads and the grid keeps no adapter.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((AdapterView<?>) controller.get().findViewById(R.id.rvAppList)).getAdapter());
        controller.resume();
        // Resuming registers one receiver again, and none is left over from before the pause.
        assertEquals(1, refreshReceivers());
    }

    private int refreshReceivers() {
        int count = 0;
        // Only ActivityRefreshReceiver instances are counted; any other receiver of this broadcast
        // is ignored.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            if (receiver instanceof ActivityRefreshReceiver) {
                count++;
            }
        }
        return count;
    }
}
