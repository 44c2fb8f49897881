/*
 * Does the work behind the promotion notifications on IntentService's worker thread, one intent at
 * a time. An isSend intent from MyBroadcastReceiver shows the head of the queue stored under
 * "GCMList". A priority extra of 0 comes from tapping a queued notification: it opens the head's
 * play link, drops that app and schedules an alarm for the next one. Any other priority comes from
 * a high-priority notification and only opens its link. The queue is the static
 * MyGcmListenerService.pendingApps list, reloaded from preferences before use and saved after each
 * change.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NotificationService extends IntentService {

    private AlarmManager alarmManager;
    private MyBroadcastReceiver alarmReceiver;

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Same behavior as MyGcmListenerService.downloadBitmap: null on any IOException or on data
     * that cannot be decoded.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            urlConnection.disconnect();
        } catch (IOException e) {
            // no image on failure
        }
        return bitmap;
    }

    /**
     * Replaces the shared list with the stored queue. The copy into a new ArrayList matters
     * because Arrays.asList returns a fixed-size list, and onHandleIntent later calls remove(0) on
     * the shared one.
     */
    private void loadAppList() {
        Gson gson = new Gson();
        String appInfoListString = AppConfig.getStringPref(NotificationService.this, "GCMList");
        if (appInfoListString != null) {
            MyGcmListenerService.pendingApps = new ArrayList<>();
            List<NotificationApp> savedApps = Arrays.asList(gson.fromJson(appInfoListString, NotificationApp[].class));
            MyGcmListenerService.pendingApps.addAll(savedApps);
        }
    }

    /**
     * Posts under id 0 and builds a tap intent with no extras, so the tap arrives with priority 0
     * and advances the queue. Each call replaces the previous queued notification.
     */
    private void showNotification(NotificationApp appInfo) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        remoteViews.setImageViewBitmap(R.id.ivAppImage, downloadBitmap(appInfo.getBannerUrl()));
        remoteViews.setTextViewText(R.id.txtAppName, appInfo.getAppName());
        remoteViews.setTextViewText(R.id.txtAppDescription, appInfo.getMessage());

        Intent cancelIntent = new Intent(this, NotificationService.class);

        PendingIntent pcancelIntent = PendingIntent.getService(this, appInfo.getId(), cancelIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_bell_1)
                .setContentTitle(getString(R.string.app_name))
                .setSound(defaultSoundUri)
                .setContentIntent(pcancelIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContent(remoteViews);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void saveAppList() {
        Gson gson = new Gson();
        AppConfig.putStringPref(NotificationService.this, "GCMList", gson.toJson(MyGcmListenerService.pendingApps));
    }

    public void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);

    }

    /**
     * Sets a one-shot wake-up alarm at the current wall-clock time plus duration milliseconds; the
     * alarm broadcasts the action below. Request code 0 with no flags makes every call reuse the
     * same PendingIntent, so a new call replaces a pending alarm for it rather than adding a
     * second one.
     */
    public void scheduleAlarm(long duration) {
        alarmReceiver = new MyBroadcastReceiver(NotificationService.this);

        Intent i = new Intent("creative.photo.video.tool.slowmotionvideomaker.alarm.ACTION");

        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, i, 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + duration, broadcast);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            boolean isSend = intent.getBooleanExtra("isSend", false);
            if (isSend) {
                // alarm fired: show the next queued app
                loadAppList();
                // Only the head is shown; it stays in the queue until its notification is tapped.
                if (MyGcmListenerService.pendingApps != null && MyGcmListenerService.pendingApps.size() > 0) {
                    showNotification(MyGcmListenerService.pendingApps.get(0));
                }
                stopSelf();
            } else {
                int priority = intent.getIntExtra("priority", 0);
                if (priority == 0) {

                    // queued notification tapped: open it and schedule the next one
                    loadAppList();
                    if (MyGcmListenerService.pendingApps.size() > 0) {

                        Intent iplay = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MyGcmListenerService.pendingApps.get(0).getPlayLink()));
                        iplay.addCategory(Intent.CATEGORY_BROWSABLE);
                        iplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iplay);

                        MyGcmListenerService.pendingApps.remove(0);
                        saveAppList();
                        // The priority is 0 here, so this cancels the queued notification.
                        cancelNotification(priority);
                        if (MyGcmListenerService.pendingApps.size() > 0) {
                            // militime must be a whole number of milliseconds, or Long.parseLong
                            // throws NumberFormatException. A value of 3600000 shows the next app
                            // one hour after this tap.
                            long duration = Long.parseLong(MyGcmListenerService.pendingApps.get(0).getMilliTime());
                            scheduleAlarm(duration);
                            stopSelf();
                        } else {
                            cancelNotification(0);
                            stopSelf();
                        }
                    } else {

                        // An empty stored queue still clears any leftover queued notification.
                        cancelNotification(0);
                        stopSelf();
                    }
                } else {

                    // Cancels the high-priority notification whose id came back as the priority
                    // extra, then opens the link carried with it.
                    cancelNotification(priority);

                    Intent iplay = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("playlink")));
                    iplay.addCategory(Intent.CATEGORY_BROWSABLE);
                    iplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iplay);
                }
            }
        } else {
            stopSelf();
        }
    }
}
