/*
 * Names the string resource ids for the notification channel and badge text.
 */
package resource;

import com.lt.plugin.R;

public final class Strings {
    public static final int channelName = R.string.channel_name;
    public static final int badgeText = R.string.badge_text;
}
