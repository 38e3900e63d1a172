/*
 * Reads notification resources by name from the host app's package at construction and exposes
 * them through getters. getInstance builds a fresh object on every call, so nothing is cached.
 * isConfigured builds one and checks only the values a notification cannot do without.
 */
package shared.core.base.common.sdk.notification.settings;

import android.content.Context;
import android.content.res.Resources;

/**
 * The push notification settings of the host app, read by name from its own resources
 * (res/values/notification.xml and the notification icons in res/drawable).
 */
public class NotificationSettings {
    private final String mimeType;
    private final int color;
    private final int icon;
    private final int lollipopIcon;
    private final String channelName;
    private final String channelDescription;

    private NotificationSettings(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // getIdentifier returns 0 for a name the package does not define. 0 serves as the missing
        // id throughout: a missing color leaves color 0, and missing strings become null through
        // string().
        int colorId = res.getIdentifier("notification_color", "color", pkg);
        this.mimeType = string(res, res.getIdentifier("notification_mime_type", "string", pkg));
        this.color = colorId == 0 ? 0 : res.getColor(colorId);
        // The icon fields hold the resource id itself, not a drawable, and are 0 when the name is
        // absent.
        this.icon = res.getIdentifier("notification_icon", "drawable", pkg);
        this.lollipopIcon = res.getIdentifier("notification_icon_lollipop", "drawable", pkg);
        this.channelName = string(res, res.getIdentifier("notification_channel_name", "string", pkg));
        this.channelDescription = string(res, res.getIdentifier("notification_channel_description", "string", pkg));
    }

    private static String string(Resources res, int id) {
        return id == 0 ? null : res.getString(id);
    }

    public static NotificationSettings getInstance(Context context) {
        return new NotificationSettings(context);
    }

    /**
     * True when the app gives what a notification needs: a MIME type, an icon and a channel name.
     */
    public static boolean isConfigured(Context context) {
        NotificationSettings settings = getInstance(context);
        // An empty MIME type counts as missing but an empty channel name does not; the Lollipop
        // icon and the channel description are not required.
        return settings.mimeType != null && !settings.mimeType.isEmpty() && settings.icon != 0
                && settings.channelName != null;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public int getColor() {
        return this.color;
    }

    public int getIcon() {
        return this.icon;
    }

    /** 0 when the app has no Lollipop icon. */
    public int getLollipopIcon() {
        return this.lollipopIcon;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public String getChannelDescription() {
        return this.channelDescription;
    }
}
