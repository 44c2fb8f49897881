/*
 * Fetches lists of promoted apps from the server with Volley and reports them to the calling
 * component through Callback. Both fetch methods request baseUrl + type + "/" + apiVersion and
 * save the raw JSON reply in preferences. When the reply's status is true, its "data" array is
 * parsed into AppInfo objects. fetchApps answers through onAppsLoaded; fetchAds answers through
 * onAppsLoadedWithFlag and also sets AppConfig's privacy and ac links. A thrown exception, a false
 * status and a Volley error each report null instead of a list, so receivers must handle null.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.model.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataFetcher {

    /**
     * Implemented by the Context passed to the fetch methods. The callbacks cast that context, so
     * a context that does not implement this interface fails with a ClassCastException when the
     * reply arrives.
     */
    public interface Callback {
        void onAppsLoaded(ArrayList<AppInfo> appList);

        void onAppsLoadedWithFlag(ArrayList<AppInfo> appList, boolean isExit);
    }

    /**
     * Reassigned from the context on every reply, so it holds the callback of the most recently
     * answered request.
     */
    Callback listener;

    /**
     * Returns null, not a partial list, when any entry is not an object or lacks one of the four
     * keys, because the exception discards the whole list. An empty array gives an empty list.
     */
    public ArrayList<AppInfo> parseAppList(JSONArray response) {
        ArrayList<AppInfo> appList = new ArrayList<>();
        try {
            for (int i = 0; i < response.length(); i++) {
                AppInfo appInfo = new AppInfo();

                appInfo.setName(response.getJSONObject(i).getString("application_name"));
                appInfo.setLink(response.getJSONObject(i).getString("application_link"));
                appInfo.setIconLink(response.getJSONObject(i).getString("icon_link"));
                appInfo.setBanner(response.getJSONObject(i).getString("banner"));

                appList.add(appInfo);
            }
        } catch (Exception e) {
            appList = null;
        }
        return appList;
    }

    public void fetchApps(final Context context, String type) {
        try {
            // Each call creates a new RequestQueue. Volley delivers the listener callbacks on the
            // main thread.
            RequestQueue queue = Volley.newRequestQueue(context);
            // For type "T" and apiVersion "30", the path is baseUrl followed by "T/30".
            String url = AppConfig.baseUrl + type + "/" + AppConfig.apiVersion;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v soft", response.toString());
                                if (response != null) {
                                    // The raw reply is stored under "share_json" before the status
                                    // check, so even a false-status reply replaces the saved copy.
                                    AppConfig.putStringPref(context, "share_json", response.toString());
                                    // getBoolean and getJSONArray throw when their key is missing;
                                    // that lands in the catch below, which reports null.
                                    if (response.getBoolean("status")) {
                                        JSONArray data = response.getJSONArray("data");
                                        if (data != null) {
                                            listener = (Callback) context;
                                            listener.onAppsLoaded(parseAppList(data));
                                        }
                                    } else {
                                        listener = (Callback) context;
                                        listener.onAppsLoaded(null);
                                    }
                                } else {
                                    listener = (Callback) context;
                                    listener.onAppsLoaded(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (Callback) context;
                                listener.onAppsLoaded(null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error", "Error: " + error.getMessage());
                            listener = (Callback) context;
                            listener.onAppsLoaded(null);
                        }
                    });
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            listener = (Callback) context;
            listener.onAppsLoaded(null);
        }
    }

    /**
     * Works like fetchApps, except that isExit picks the preference key for the stored reply,
     * "exit_json" or "splash_json". isExit is also passed back unchanged, so one Callback can tell
     * the two requests apart.
     */
    public void fetchAds(final Context context, String type, final boolean isExit) {
        try {
            RequestQueue queue = Volley.newRequestQueue(context);
            String url = AppConfig.baseUrl + type + "/" + AppConfig.apiVersion;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse1", response.toString());
                                if (response != null) {
                                    if (isExit) {
                                        AppConfig.putStringPref(context, "exit_json", response.toString());
                                    } else {
                                        AppConfig.putStringPref(context, "splash_json", response.toString());
                                    }
                                    if (response.getBoolean("status")) {
                                        // These links are read before data, so a reply missing
                                        // privacy_link or ac_link reports null even when its data
                                        // array is present.
                                        AppConfig.privacyLink = response.getString("privacy_link");
                                        AppConfig.acLink = response.getString("ac_link");
                                        JSONArray data = response.getJSONArray("data");
                                        if (data != null) {
                                            listener = (Callback) context;
                                            listener.onAppsLoadedWithFlag(parseAppList(data), isExit);
                                        }
                                    } else {
                                        listener = (Callback) context;
                                        listener.onAppsLoadedWithFlag(null, isExit);
                                    }
                                } else {
                                    listener = (Callback) context;
                                    listener.onAppsLoadedWithFlag(null, isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (Callback) context;
                                listener.onAppsLoadedWithFlag(null, isExit);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error arrives here instead of onResponse and is
                            // reported the same way as a false status.
                            listener = (Callback) context;
                            listener.onAppsLoadedWithFlag(null, isExit);
                        }
                    });
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            listener = (Callback) context;
            listener.onAppsLoadedWithFlag(null, isExit);
        }
    }

}
