/*
 * Receives a broadcast and starts NotificationService with the isSend flag set, which makes that
 * service show the head of the stored notification queue. Every intent is handled the same way,
 * whatever its contents.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
    Context context;

    public MyBroadcastReceiver() {
    }

    public MyBroadcastReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context.getApplicationContext(), NotificationService.class);
        startServiceIntent.putExtra("isSend", true);
        context.startService(startServiceIntent);
    }
}
