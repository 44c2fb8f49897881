/*
 * Turns incoming push messages into app-promotion notifications. When the priority is "high", each
 * app in the message's JSON "apps" array is shown at once under its own notification id. Any other
 * priority appends the apps to a queue stored as JSON under the "GCMList" preference, and an app
 * is shown only when the queue was empty. The queue is the static pendingApps list, which
 * NotificationService also reloads and saves, so both classes must keep the same JSON shape.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.android.gms.gcm.GcmListenerService;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Next id for high-priority notifications. It starts at 1 in each process, which keeps these
     * ids apart from the id 0 used by queued notifications.
     */
    public static int notificationId = 1;
    /**
     * Shared with NotificationService. It is replaced by the stored queue whenever that queue is
     * non-empty.
     */
    public static ArrayList<NotificationApp> pendingApps = new ArrayList<>();

    /**
     * Downloads the banner on the calling thread before building the view, so a slow fetch delays
     * the notification and a failed one leaves the image empty. The app's id serves as both the
     * PendingIntent request code and the notification id. Apps with distinct ids therefore get
     * separate notifications and tap intents, while each queued app, with id 0, replaces the
     * previous one. A tap starts NotificationService with that id as "priority" together with the
     * play link.
     */
    private void showNotification(NotificationApp appInfo) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        remoteViews.setImageViewBitmap(R.id.ivAppImage, downloadBitmap(appInfo.getBannerUrl()));
        remoteViews.setTextViewText(R.id.txtAppName, appInfo.getAppName());
        remoteViews.setTextViewText(R.id.txtAppDescription, appInfo.getMessage());

        Intent cancelIntent = new Intent(this, NotificationService.class);
        cancelIntent.putExtra("priority", appInfo.getId());
        cancelIntent.putExtra("playlink", appInfo.getPlayLink());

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
        notificationManager.notify(appInfo.getId(), notificationBuilder.build());
    }

    /**
     * Returns null when connecting or reading throws an IOException, which includes a malformed
     * URL. It also returns null when the stream cannot be decoded as an image.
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

    private void saveAppList() {
        Gson gson = new Gson();
        // Overwrites the stored queue with the whole in-memory list.
        AppConfig.putStringPref(this, "GCMList", gson.toJson(pendingApps));
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String priority = data.getString("priority");
        if (priority != null) {
            if (priority.equals("high")) {
                // high priority: show every app at once
                if (data.getString("apps") != null && !data.getString("apps").equals("")) {
                    try {
                        JSONArray apps = new JSONArray(data.getString("apps"));
                        // A missing key in any entry throws a JSONException, which ends the loop;
                        // apps before that entry have already been shown.
                        if (apps != null && apps.length() > 0) {
                            for (int i = 0; i < apps.length(); i++) {
                                NotificationApp appInfo = new NotificationApp();
                                appInfo.setMessage(apps.getJSONObject(i).getString("message"));
                                // Only the banner name gets the image-host prefix; the icon URL is
                                // stored exactly as sent.
                                appInfo.setBannerUrl("http://apps.example/app/images/" +
                                        apps.getJSONObject(i).getString("banner_url"));
                                appInfo.setIconUrl(apps.getJSONObject(i).getString("icon_url"));
                                appInfo.setPlayLink(apps.getJSONObject(i).getString("play_link"));
                                appInfo.setAppName(apps.getJSONObject(i).getString("app_name"));
                                appInfo.setId(notificationId++);
                                showNotification(appInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // otherwise queue the apps and show only the first one
                if (data.getString("apps") != null && !data.getString("apps").equals("")) {
                    try {
                        JSONArray apps = new JSONArray(data.getString("apps"));
                        if (apps != null && apps.length() > 0) {
                            // the stored queue, which outlives this process, is added to
                            String saved = AppConfig.getStringPref(this, "GCMList");
                            // An empty stored value keeps whatever the in-memory list already
                            // holds.
                            if (!saved.equals("")) {
                                pendingApps = new ArrayList<>(Arrays.asList(new Gson().fromJson(saved, NotificationApp[].class)));
                            }
                            for (int i = 0; i < apps.length(); i++) {
                                NotificationApp appInfo = new NotificationApp();
                                appInfo.setMessage(apps.getJSONObject(i).getString("message"));
                                appInfo.setBannerUrl("http://apps.example/app/images/" +
                                        apps.getJSONObject(i).getString("banner_url"));
                                appInfo.setIconUrl(apps.getJSONObject(i).getString("icon_url"));
                                appInfo.setPlayLink(apps.getJSONObject(i).getString("play_link"));
                                appInfo.setAppName(apps.getJSONObject(i).getString("app_name"));
                                // Each queued app takes the message-level militime, which
                                // NotificationService later parses as the delay before showing the
                                // next app.
                                appInfo.setMilliTime(data.getString("militime"));
                                appInfo.setId(0);
                                pendingApps.add(appInfo);
                                // Saving after each add keeps the stored queue current even if a
                                // later entry fails to parse.
                                saveAppList();
                                // A size of 1 means the queue was empty before this add. If three
                                // apps arrive at an empty queue, the sizes go 1, 2, 3, so only the
                                // first is shown and the rest wait for NotificationService.
                                if (pendingApps.size() == 1) {
                                    showNotification(appInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
