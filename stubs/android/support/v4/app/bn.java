package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the support library's notification builder, handing on to android.app.Notification.Builder.
 */
public class bn {
    private final Notification.Builder builder;

    public bn(Context context, String channelId) {
        builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
    }

    /** Sets the time shown. */
    public bn a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Sets the small icon. */
    public bn a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Sets the title. */
    public bn a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Sets the text. */
    public bn b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Makes the notification ongoing. */
    public bn a() {
        builder.setOngoing(true);
        return this;
    }

    /** Sets the priority. */
    public bn b(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /** Sets the category. */
    public bn a(String category) {
        builder.setCategory(category);
        return this;
    }

    /** An option this stand-in does not carry: the builder is returned unchanged. */
    public bn e() {
        return this;
    }

    /** Sets the intent sent when the notification is tapped. */
    public bn a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Adds an action button. */
    public bn a(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    /** Builds the notification. */
    public Notification f() {
        return builder.build();
    }
}
