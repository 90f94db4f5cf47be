/*
 * Cancels the notification that the player services post, finding it by the shared
 * NOTIFICATION_ID.
 */
package bravevex.singdownloader.forsmule.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
    /**
     * Both player services post their notification with id 1001.
     */
    public static final int NOTIFICATION_ID = 1001;

    public static void cancelNotification(Context context) {
        // Only the notification with this id under the app's null tag is removed; any other
        // notification the app shows stays.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
