/*
 * Holds app-wide static settings and shared lists, plus helpers for network state, duration text,
 * string slicing, preference storage and external-storage folders. Every preference helper reads
 * or writes the same private SharedPreferences file, named by the app_name string resource, so a
 * key written through one helper is visible to the others. Folder helpers resolve names against
 * the external storage root.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import creative.photo.video.tool.slowmotionvideomaker.R;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class AppConfig {

    /**
     * Set from the ads reply in AppDataFetcher.fetchAds, together with privacyLink; null until
     * such a reply with a true status has been read.
     */
    public static String acLink;
    public static String appName = "Slow Motion Video Mixer";
    public static boolean isLoaded;
    /**
     * Evaluated once when the class loads, with a trailing slash so a relative name can be
     * appended directly.
     */
    public static String storagePath = Environment.getExternalStorageDirectory() + "/";
    public static String baseUrl = "http://apps.example/app/service/";
    public static String apiVersion = "30";
    public static String privacyLink;
    public static ArrayList<AppInfo> homeApps = new ArrayList<>();
    public static ArrayList<AppInfo> splashApps = new ArrayList<>();
    public static ArrayList<AppInfo> exitApps = new ArrayList<>();
    public static ArrayList<AppInfo> shareApps = new ArrayList<>();
    public static ArrayList<AppInfo> creationApps = new ArrayList<>();

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Formats milliseconds as [h:]mm:ss
    public static String formatDuration(long duration) {
        StringBuffer buf = new StringBuffer();
        // Example: 3725000 ms gives hours 1, minutes 125000 / 60000 = 2 and seconds 5000 / 1000 =
        // 5, so "1:02:05"; 65000 ms gives "01:05" because a zero hour part is left out and only
        // minutes and seconds are padded.
        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) ((duration % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        if (hours > 0) {
            buf.append(hours).append(":");
        }
        if (minutes < 10) {
            buf.append("0").append(minutes).append(":");
        } else {
            buf.append(minutes).append(":");
        }
        if (seconds < 10) {
            buf.append("0").append(seconds);
        } else {
            buf.append(seconds);
        }
        return buf.toString();
    }

    /**
     * Returns "" both for a null context and for a missing key, so callers can test for empty
     * rather than null.
     */
    public static String getStringPref(Context context, String key) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            return prefs.getString(key, "");
        } else {
            return "";
        }
    }

    /**
     * Returns the text after the first occurrence of open, up to the next close found after it;
     * for "a[b]c" with "[" and "]" the result is "b". Any null argument or a missing marker gives
     * null.
     */
    public static String substringBetween(String str, String open, String close) {
        if ((str == null) || (open == null) || (close == null)) {
            return null;
        }
        int start = str.indexOf(open);
        if (start != -1) {
            int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }

    public static boolean getBooleanPref(Context context, String key) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            return prefs.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * Unlike the getters, this needs a non-null context; commit writes synchronously before
     * returning.
     */
    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns false only when the folder is absent and both mkdir and mkdirs fail; an existing
     * folder counts as success. mkdirs also creates any missing parent folders.
     */
    public static boolean createFolder(String foldername) {
        boolean flag = true;
        File folder = new File(Environment.getExternalStorageDirectory(), "/" + foldername);
        if (!folder.exists()) {
            if (!folder.mkdir() && !folder.mkdirs()) {
                flag = false;
            }
        } else {
            System.out.println("Can't create folder");
        }
        return flag;
    }

    // Collects .mp4 files larger than 1 KB in the given folder; none when it can't be listed
    public static ArrayList<String> listVideoFiles(String foldername) {
        ArrayList<String> videoPaths = new ArrayList<>();
        File folder = new File(Environment.getExternalStorageDirectory(), "/" + foldername);
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile()) {
                System.out.println("File " + file.getName());
                // The name test matches ".mp4" anywhere in the name, not only as the ending.
                // Subfolders are only logged, never searched.
                if (file.getName().contains(".mp4") && file.length() > 1024) {
                    videoPaths.add(file.getPath());
                }
            } else if (file.isDirectory()) {
                System.out.println("Directory " + file.getName());
            }
        }
        return videoPaths;
    }
}
