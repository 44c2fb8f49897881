/*
 * On an instance-id token refresh, starts RegistrationIntentService unless the boolean "token"
 * preference, read through AppConfig, is already true; a missing key counts as false.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private void registerTokenIfNeeded() {
        boolean sentToken = AppConfig.getBooleanPref(MyInstanceIDListenerService.this,
                "token");
        if (!sentToken) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    @Override
    public void onTokenRefresh() {
        registerTokenIfNeeded();
    }
}
