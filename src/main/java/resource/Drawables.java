/*
 * Gives the notification icon's drawable resource id a name outside R.
 */
package resource;

import com.lt.plugin.R;

public final class Drawables {
    public static final int notificationIcon = R.drawable.notification_icon;
}
