// Stand-in for the support library's NotificationCompat, which no registry here serves: its
// builder (aa.c) hands on to the platform's Notification.Builder, under the member names the app
// calls.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class aa {

    public static class c {
        private final Notification.Builder builder;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setSmallIcon */
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public c c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setSound */
        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentIntent */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setOngoing */
        public c b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setAutoCancel */
        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setContent */
        public c a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
