/*
 * Robolectric tests of the My Creation list and the share screen. The Scanner shadow replaces
 * MediaScannerConnection.scanFile: it records the path and answers at once with a fixed URI, so
 * share flows finish inside a click. Helpers write sized files into the app folder, build list
 * rows with getView, press dialog buttons, and poll the main looper until a condition holds.
 * Because setUp sets AppConfig.isLoaded to true, the rate test must set it to false before every
 * launch that should show the rate dialog.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowVideoView.PAUSE;
import static org.robolectric.shadows.ShadowVideoView.START;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import appservice.AppService;
import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreationShareTest.Scanner.class)
public class CreationShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only a path: no test creates this file, and it reaches the share screen as the outputvideo
     * extra.
     */
    private final File out = new File("/sdcard/out.mp4");
    /**
     * The app folder under external storage; the My Creation list reads its videos from here.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.appName);

    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Returned as the scan result. assertSend expects it as the stream of a share that follows
         * a scan.
         */
        static final Uri SCANNED = Uri.parse("content://media/video/7");
        static String path;

        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] t, OnScanCompletedListener l) {
            // Only the first path is kept, and the listener gets that same path.
            path = paths[0];
            l.onScanCompleted(path, SCANNED);
        }
    }

    @Before
    public void setUp() {
        // Created again for each test, because one test deletes it.
        dir.mkdirs();
        AppConfig.isLoaded = true;
    }

    @Test
    public void listsVideosWithSizesAndTapPlays() throws Exception {
        // Writes tiny.mp4 (500 bytes), notes.txt, small.mp4 (2048 bytes) and big.mp4 (3 << 20 =
        // 3145728 bytes). Only the last two are expected, shown as 2048/1024 = 2KB and
        // 3145728/1048576 = 3MB. A set is used because row order is not checked.
        ListView list = creation(true);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list, i, R.id.textView1) + " " + text(list, i, R.id.txtSize));
        }
        assertEquals(Set.of("small.mp4 2KB", "big.mp4 3MB"), rows);
        list.performItemClick(row(list, 1), 1, 1);
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(video(list, 1)), play.getData());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void longPressDeletesOnYesOnly() throws Exception {
        ListView list = creation(true);
        File first = video(list, 0);
        // No comes first and keeps the file, because exists() must match button ==
        // BUTTON_NEGATIVE. Yes then deletes it, so one row remains and that row's file is still on
        // disk.
        for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
            answer(button);
            assertEquals(button == BUTTON_NEGATIVE, first.exists());
        }
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(video(list, 0).exists());
    }

    @Test
    public void deleteButtonDropsRowAndToastsWhenNoneLeft() throws Exception {
        ListView list = creation(true);
        // Two videos, each deleted through row 0's delete button and Yes. The count goes 1, then
        // 0, and the toast is expected only when the last row is gone; before that no toast
        // exists.
        for (int left = 1; left >= 0; left--) {
            File file = video(list, 0);
            row(list, 0).findViewById(R.id.btnDelete).performClick();
            answer(BUTTON_POSITIVE);
            assertFalse(file.exists());
            assertEquals(left, list.getAdapter().getCount());
            assertEquals(left == 0 ? "No Video Found.." : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareScansThenOffersChooser() throws Exception {
        ListView list = creation(true);
        // The share button scans the row's file and then offers a chooser that carries the scanned
        // URI, not the file URI.
        row(list, 0).findViewById(R.id.btnShare).performClick();
        assertEquals(video(list, 0).getPath(), Scanner.path);
        assertSend(null, Scanner.SCANNED);
    }

    @Test
    public void noVideoOrNoFolderShowsTextAndHidesList() throws Exception {
        // delete() succeeds only on an empty directory, and setUp has just made this one. The
        // first screen therefore sees no folder at all. creation(false) then makes a folder
        // holding only tiny.mp4 and notes.txt, neither of which is listed, so both screens hide
        // the list and show the no-video text.
        assertTrue(dir.delete());
        for (ListView list : new ListView[] {creationList(), creation(false)}) {
            assertEquals(View.INVISIBLE, list.getVisibility());
            assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.novideotext).getVisibility());
        }
    }

    @Test
    public void screenTapDialogPlaysAndSharesToApps() throws Exception {
        // Tapping the screen opens a dialog that plays the output path at once. Each press of the
        // play button then toggles between pause and start.
        share().findViewById(R.id.rlScreen).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowVideoView player = shadowOf((VideoView) d.findViewById(R.id.vvVideoView));
        assertEquals(out.getPath(), player.getVideoURIString());
        assertEquals(START, player.getCurrentVideoState());
        for (int state : new int[] {PAUSE, START}) {
            d.findViewById(R.id.btnvideoPlay).performClick();
            assertEquals(state, player.getCurrentVideoState());
        }
        // The more button offers a chooser with the plain file URI of the output; no scan takes
        // place here.
        d.findViewById(R.id.ivMore).performClick();
        assertSend(null, Uri.fromFile(out));
        shadowOf(app).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        int[] ids = {R.id.ivWhatsapp, R.id.ivFacebook, R.id.ivInsta};
        String[] pkgs = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"Whatsapp", "Facebook", "Instagram"};
        for (int k = 0; k < ids.length; k++) {
            d.findViewById(ids[k]).performClick();
            assertEquals(names[k] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            ComponentName c = new ComponentName(pkgs[k], pkgs[k] + ".Share");
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND, "video/*");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, f);
            d.findViewById(ids[k]).performClick();
            assertSend(pkgs[k], Uri.fromFile(out));
        }
        d.findViewById(R.id.ivCancle).performClick();
        // After cancel and one second of idling, nothing may remain scheduled on the main looper;
        // a next-task time of ZERO means none is pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void rateDialogShowsOnceUnlessRated() throws Exception {
        AppConfig.isLoaded = false;
        // With isLoaded false the rate dialog appears. Rate opens the store page of this package,
        // and the next launch, which does not reset isLoaded, shows no dialog within 10 tries.
        Dialog rate = launchForDialog(100);
        rate.findViewById(R.id.txtRate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        assertNull(launchForDialog(10));
        AppConfig.isLoaded = false;
        rate = launchForDialog(100);
        // The close button must dismiss the dialog.
        rate.findViewById(R.id.ivCloseRate).performClick();
        assertFalse(rate.isShowing());
        AppConfig.isLoaded = false;
        // With the isRate pref set, no dialog appears even though isLoaded is false.
        AppConfig.putBooleanPref(app, "isRate", true);
        assertNull(launchForDialog(10));
    }

    @Test
    public void homeAndBackRestartSplash() {
        ShareActivity a = share();
        a.findViewById(R.id.txtHome).performClick();
        a.onBackPressed();
        // Both the home button and back must restart the splash screen with exactly NEW_TASK and
        // CLEAR_TASK, which clears the back stack.
        for (int k = 0; k < 2; k++) {
            Intent i = next();
            assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        }
    }

    @Test
    public void bannerOfFetchedOrCachedListOpensFirstLinkOrHides() throws Exception {
        AppService service = AppService.start(new File("stubs/appservice/data"));
        AppConfig.baseUrl = service.baseUrl();
        // Online, the served list shows both ad areas, and tapping the ad opens the first app's
        // link.
        assertBanner(View.VISIBLE);
        service.stop();
        // With the service stopped and no active network, the list cached under share_json still
        // shows the banner.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertBanner(View.VISIBLE);
        String cached = AppConfig.getStringPref(app, "share_json");
        // Removing the banner's image name from the cached list must hide both ad areas.
        AppConfig.putStringPref(app, "share_json", cached.replace("video_status.png", ""));
        assertBanner(View.GONE);
    }

    private ListView creation(boolean withVideos) throws IOException {
        dir.mkdirs();
        file("tiny.mp4", 500);
        file("notes.txt", 4096);
        if (withVideos) {
            file("small.mp4", 2048);
            // 3 << 20 is 3145728 bytes, which the list must show as 3MB.
            file("big.mp4", 3 << 20);
        }
        return creationList();
    }

    private static ListView creationList() {
        // A new activity is built on each call, so the list reflects the folder as it is at that
        // moment.
        return Robolectric.buildActivity(MycreationVideoActivity.class).setup().get()
                .findViewById(R.id.lstfavouriteVideo);
    }

    private void file(String name, int length) throws IOException {
        Files.write(new File(dir, name).toPath(), new byte[length]);
    }

    private static View row(ListView list, int i) {
        // Builds a new row view for position i on every call, so clicks act on a view bound to
        // that position.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private File video(ListView list, int i) {
        // The file in the app folder whose name is the row's title text.
        return new File(dir, text(list, i, R.id.textView1));
    }

    private static void answer(int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be showing; the click is followed by an idle so that work posted
        // by the button runs before the asserts.
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
        idle();
    }

    private ShareActivity share() {
        Intent i = new Intent(app, ShareActivity.class).putExtra("outputvideo", out.getPath());
        return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
    }

    private Dialog launchForDialog(int tries) throws Exception {
        // The dialog that was last shown before launch. A different latest dialog after launch
        // means the launch opened one.
        Dialog before = ShadowDialog.getLatestDialog();
        share();
        // tries × 50 ms bounds the wait: 100 gives about 5 s, and 10 gives about 0.5 s for checks
        // that expect no dialog.
        await(tries, () -> ShadowDialog.getLatestDialog() != before);
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown == before ? null : shown;
    }

    private void assertBanner(int visibility) throws Exception {
        // Emptied first, so the wait below ends only after this launch has loaded a list.
        AppConfig.creationApps = new ArrayList<>();
        ShareActivity a = share();
        // Sent by hand because it is the broadcast that makes the share screen load its list.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(100, () -> !AppConfig.creationApps.isEmpty());
        assertEquals(visibility, a.findViewById(R.id.llAd).getVisibility());
        assertEquals(visibility, a.findViewById(R.id.llBottomAd).getVisibility());
        if (visibility == View.VISIBLE) {
            a.findViewById(R.id.ivAd).performClick();
            assertEquals("market://details?id=example.video.status", next().getDataString());
        }
    }

    private static void await(int tries, BooleanSupplier done) throws Exception {
        // Stops early once the condition holds. The idle after the loop always runs, so callbacks
        // posted with the last result are handled too.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertSend(String pkg, Uri stream) {
        Intent send = next();
        // A null package means the share went through a chooser, so the SEND intent is taken from
        // the chooser's EXTRA_INTENT; otherwise it must target that package directly.
        if (pkg == null) {
            assertEquals(Intent.ACTION_CHOOSER, send.getAction());
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(pkg, send.getPackage());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Slow Motion Video Mixer Create By : https://play.google.com/store/apps/details?id="
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
