/*
 * Drives the push-notification flow under Robolectric and checks its visible results. Each message
 * is delivered by starting the GCM listener service with "priority", "apps" and "militime" extras.
 * The tests then read back the shadow notification manager, the scheduled alarm, the started
 * intents and the "GCMList" and "token" preferences. High priority must post every app at once,
 * while other priorities queue the apps and show them one per tap-and-alarm cycle. The token tests
 * point AppConfig.baseUrl at a local AppService, or at a port with no listener, and check the
 * outcome of registration.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import appservice.AppService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * A JSON array of two app objects, so each app's notification text reads like "Alpha: Try
     * Alpha".
     */
    private static final String APPS = "[" + app("Alpha") + "," + app("Beta") + "]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Set only by the token-refresh test and null in every other test, which is why tearDown
     * checks it before stopping.
     */
    private AppService service;

    /** Records what the registration hears from TokenRegistrar. */
    public static class Registration extends RegistrationIntentService {
        /**
         * A Boolean rather than a boolean, so null can mean "no callback yet"; register polls
         * until it turns non-null.
         */
        Boolean heard;

        @Override
        public void onRegistered(boolean sent) {
            heard = sent;
            // Calls super so the service's own handling still runs, and the only thing added is
            // the recorded flag.
            super.onRegistered(sent);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // pendingApps is static and would otherwise carry one test's in-memory queue into the
        // next; each test starts it empty.
        MyGcmListenerService.pendingApps = new ArrayList<>();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
    }

    @Test
    public void highPriorityPostsEveryAppAndTapOpensIt() throws Exception {
        receive("high", APPS, null);
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        assertEquals(2, posted.length);
        // Each app needs its own id, or the second post would replace the first.
        assertNotEquals(posted[0].getId(), posted[1].getId());
        Set<String> shown = new HashSet<>();
        for (StatusBarNotification each : posted) {
            shown.add(texts(each.getNotification()));
        }
        assertEquals(new HashSet<>(Arrays.asList("Alpha: Try Alpha", "Beta: Try Beta")), shown);

        // The posting order is not fixed, so the app name is read back from the text: "Beta: Try
        // Beta" split at ":" gives "Beta".
        String name = texts(posted[0].getNotification()).split(":")[0];
        assertOpens(name, tap(posted[0].getNotification()));
        // Tapping cancels only the tapped notification, so the other app's notification stays and
        // the count drops from 2 to 1.
        assertNull(notifications().getNotification(posted[0].getId()));
        assertEquals(1, notifications().size());
    }

    @Test
    public void otherPriorityQueuesAppsAndShowsThemOneAfterAnother() throws Exception {
        // Brackets the receive and tap so that the alarm time must lie within 60000 ms, the
        // militime sent, after one of these moments.
        long before = System.currentTimeMillis();
        receive("normal", APPS, "60000");
        // Both apps are stored in arrival order, but only the head of the queue is shown.
        assertEquals(Arrays.asList("Alpha", "Beta"), queued());
        assertEquals("Alpha: Try Alpha", texts(only()));

        assertOpens("Alpha", tap(only()));
        long after = System.currentTimeMillis();
        // The tap removes the shown app from the stored queue and clears its notification, and the
        // next app then waits for the alarm.
        assertEquals(Collections.singletonList("Beta"), queued());
        assertEquals(0, notifications().size());
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("creative.photo.video.tool.slowmotionvideomaker.alarm.ACTION", fired.getAction());

        // The broadcast is only delivered when the main looper idles, and its receiver must then
        // start NotificationService with "isSend" true.
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = started(NotificationService.class);
        assertTrue(next.getBooleanExtra("isSend", false));
        // Runs the service's work directly on the test thread, so the next notification exists
        // before the assertion.
        handle(next);
        assertEquals("Beta: Try Beta", texts(only()));

        assertOpens("Beta", tap(only()));
        assertEquals(Collections.emptyList(), queued());
        assertEquals(0, notifications().size());
    }

    @Test
    public void queueStoredBeforeRestartIsKept() throws Exception {
        receive("normal", "[" + app("Alpha") + "]", "60000");
        // Clearing the static list stands for a process restart, so the queue must come back from
        // the stored preference and Beta joins after Alpha.
        MyGcmListenerService.pendingApps = new ArrayList<>();
        receive("normal", "[" + app("Beta") + "]", "60000");
        assertEquals(Arrays.asList("Alpha", "Beta"), queued());
        assertEquals("Alpha: Try Alpha", texts(only()));
    }

    @Test
    public void messageWithoutPriorityOrAppsPostsNothing() throws Exception {
        // Each of the three calls lacks one required piece: the priority, or the apps for either
        // kind of priority.
        receive(null, APPS, "60000");
        receive("high", null, null);
        receive("normal", null, "60000");
        assertEquals(0, notifications().size());
        assertEquals("", AppConfig.getStringPref(app, "GCMList"));
    }

    @Test
    public void tokenRefreshSendsTheTokenOnce() throws Exception {
        service = AppService.start(folder.getRoot());
        AppConfig.baseUrl = service.baseUrl();
        // Starting the listener must lead to a started RegistrationIntentService, which started()
        // checks before register runs it.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(Boolean.TRUE, register(started(RegistrationIntentService.class)));
        // InstanceID keeps its id in preferences, so asking again gives the same token that
        // registration sent.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(Collections.singletonList(token), service.tokens);
        assertTrue(AppConfig.getBooleanPref(app, "token"));

        // Once the token is marked sent, a second refresh must start no registration service at
        // all.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unreachableServiceLeavesTokenUnsent() throws Exception {
        int port;
        // Binds port 0 to get a free port and then closes it, so the URL below has nothing
        // listening behind it.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        AppConfig.baseUrl = "http://127.0.0.1:" + port + "/";
        assertEquals(Boolean.FALSE, register(new Intent(app, RegistrationIntentService.class)));
        assertFalse(AppConfig.getBooleanPref(app, "token"));
    }

    private static String app(String name) {
        return "{\"message\":\"Try " + name + "\",\"banner_url\":\"" + name + ".png\",\"icon_url\":\"i.png\","
                + "\"play_link\":\"market://details?id=" + name + "\",\"app_name\":\"" + name + "\"}";
    }

    /**
     * A null argument puts a null extra, which is how the tests send a message without a priority
     * or without apps.
     */
    private void receive(String priority, String apps, String militime) {
        Intent intent = new Intent(app, MyGcmListenerService.class);
        intent.putExtra("priority", priority).putExtra("apps", apps).putExtra("militime", militime);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** The service last started, which must be of the given type. */
    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void handle(Intent intent) {
        Robolectric.buildIntentService(NotificationService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * The content PendingIntent starts NotificationService, handle then runs it, and the activity
     * it starts is returned for assertOpens.
     */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        handle(started(NotificationService.class));
        return shadowOf(app).getNextStartedActivity();
    }

    private Boolean register(Intent intent) throws Exception {
        Registration registration = Robolectric.buildIntentService(Registration.class, intent).create().get();
        registration.onHandleIntent(intent);
        // Waits up to 100 rounds of 50 ms, about five seconds, and idles the main looper each
        // round so that any callback posted there runs. If nothing is heard in that time, the
        // result is null.
        for (int i = 0; i < 100 && registration.heard == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return registration.heard;
    }

    private static void assertOpens(String name, Intent opened) {
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=" + name, opened.getDataString());
    }

    /**
     * Parses the stored "GCMList" JSON array back into app names, in stored order.
     */
    private List<String> queued() {
        List<String> names = new ArrayList<>();
        for (NotificationApp queued : new Gson().fromJson(AppConfig.getStringPref(app, "GCMList"),
                NotificationApp[].class)) {
            names.add(queued.getAppName());
        }
        return names;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /**
     * Fails unless exactly one notification is present, then returns that notification.
     */
    private Notification only() {
        assertEquals(1, notifications().size());
        return notifications().getAllNotifications().get(0);
    }

    private String texts(Notification notification) {
        // Inflates the notification's RemoteViews to read its name and description TextViews,
        // joined as "name: description".
        View view = notification.contentView.apply(app, null);
        return ((TextView) view.findViewById(R.id.txtAppName)).getText() + ": "
                + ((TextView) view.findViewById(R.id.txtAppDescription)).getText();
    }
}
