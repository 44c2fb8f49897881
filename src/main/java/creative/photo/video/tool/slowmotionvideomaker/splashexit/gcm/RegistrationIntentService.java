/*
 * Obtains an instance-id token for the sender id in the gcm_defaultSenderId resource, hands it to
 * TokenRegistrar and subscribes it to each topic in topics. The outcome is recorded as
 * "sentTokenToServer" in the default SharedPreferences file. It is true only after both steps
 * return without throwing, and false when either step throws.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import creative.photo.video.tool.slowmotionvideomaker.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService implements TokenRegistrar.Listener {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void registerToken(String token) {
        TokenRegistrar gcmManager = new TokenRegistrar();
        gcmManager.register(RegistrationIntentService.this, token);
    }

    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            // Each topic name gets the "/topics/" prefix, so "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    public void onRegistered(boolean sent) {
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            registerToken(token);
            subscribeToTopics(token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
}
