package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Sends the push token to the app service. When the service accepts it ("status" true), the
 * AppConfig pref "token" is set so that it is not sent again. The context, as Listener, hears
 * whether it was sent.
 */
public class TokenRegistrar {

    public interface Listener {
        void onRegistered(boolean sent);
    }

    public void register(final Context context, String token) {
        final Listener listener = (Listener) context;
        String url = AppConfig.baseUrl + "token/" + AppConfig.apiVersion;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(Collections.singletonMap("token", token)),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean sent = response.optBoolean("status");
                        if (sent) {
                            AppConfig.putBooleanPref(context, "token", true);
                        }
                        listener.onRegistered(sent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRegistered(false);
                    }
                });
        Volley.newRequestQueue(context).add(request);
    }
}
