/*
 * Relays any broadcast it receives to the component given at construction. It calls that
 * component's data or ad refresh method according to the component's runtime type.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;

import creative.photo.video.tool.slowmotionvideomaker.splashexit.activity.ExitActivity;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.activity.MycreationVideoActivity;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.activity.ShareActivity;
import creative.photo.video.tool.slowmotionvideomaker.splashexit.activity.SplashActivity;

public class ActivityRefreshReceiver extends BroadcastReceiver {

    Context activity;

    public ActivityRefreshReceiver() {

    }

    public ActivityRefreshReceiver(Context context) {
        activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the first matching type is used. With the no-argument constructor, or with a
        // context of none of these four types, activity matches nothing and the broadcast is
        // ignored.
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).loadData();
        } else if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).loadData();
        } else if (activity instanceof ShareActivity) {
            ((ShareActivity) activity).loadAdContent();
        } else if (activity instanceof MycreationVideoActivity) {
            ((MycreationVideoActivity) activity).updateAdVisibility();
        }
    }
}
