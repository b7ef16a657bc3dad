/*
 * Keeps a floating emoticon icon over other apps while running as a foreground service, with a
 * notification offering show, hide and close actions. onCreate builds the icon, its click
 * listener, the FloatingViewManager and its options once, adds the icon only when the floating
 * setting is on, and starts the foreground notification. Later start intents, including those from
 * the notification's actions, are routed by action string in onStartCommand. These can stop the
 * service, open or hide the EmoticonOverlay activity, change the notification's priority, or
 * re-add the icon. Overlay state is read from the static EmoticonOverlay.overlayResumed flag, and
 * the icon's drop position is saved to the default shared preferences.
 */
package com.quavetia.app.daiemoticon.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavetia.app.daiemoticon.EmoticonOverlay;
import com.quavetia.app.daiemoticon.R;

import jp.co.recruit_mp.android.floatingview.FloatingViewListener;
import jp.co.recruit_mp.android.floatingview.FloatingViewManager;

public class CustomFloatingViewService extends Service implements FloatingViewListener {

    /**
     * Set once in onCreate and cleared in onDestroy; while it is non-null, onCreate returns
     * without rebuilding.
     */
    @Nullable
    private FloatingViewManager floatingView;
    /**
     * Kept as a field so onStartCommand can re-add the same view later; a null parent means it is
     * not currently in the window.
     */
    private ImageView iconImage;
    /**
     * Holds the start position computed in onCreate so a later re-add places the icon at the same
     * spot.
     */
    private FloatingViewManager.Options options;

    /**
     * Callers pass a Notification priority, either PRIORITY_DEFAULT or PRIORITY_MIN.
     */
    private Notification buildNotification(Context context, int priority) {
        Intent intentClose = new Intent(context, CustomFloatingViewService.class);
        intentClose.setAction("com.quavetia.app.daiemoticon.emservice.action.stopforeground");
        Intent intentShow = new Intent(context, CustomFloatingViewService.class);
        intentShow.setAction("com.quavetia.app.daiemoticon.emservice.action.showforeground");
        Intent intentHide = new Intent(context, CustomFloatingViewService.class);
        intentHide.setAction("com.quavetia.app.daiemoticon.emservice.action.hideforeground");
        // All three PendingIntents share request code 0 but carry distinct actions, and the action
        // takes part in intent matching, so each stays a separate pending intent.
        PendingIntent pIntentClose = PendingIntent.getService(context, 0, intentClose, 0);
        PendingIntent pIntentShow = PendingIntent.getService(context, 0, intentShow, 0);
        PendingIntent pIntentHide = PendingIntent.getService(context, 0, intentHide, 0);
        // Android O and later need a notification channel id, so older versions use the
        // channel-less builder.
        Notification.Builder notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, context.getString(R.string.default_floatingview_channel_id)) : new Notification.Builder(context);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.notify_icon);
        notificationBuilder.setContentTitle(context.getString(R.string.notification_content_title));
        notificationBuilder.setContentText(context.getString(R.string.notification_content_text));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(priority);
        notificationBuilder.setCategory("service");
        // Tapping the notification body does the same as the Show button.
        notificationBuilder.setContentIntent(pIntentShow);
        notificationBuilder.addAction(R.drawable.noti_show, getString(R.string.notification_button_show), pIntentShow);
        notificationBuilder.addAction(R.drawable.noti_hide, getString(R.string.notification_button_hide), pIntentHide);
        notificationBuilder.addAction(R.drawable.noti_close, getString(R.string.notification_button_close), pIntentClose);
        return notificationBuilder.build();
    }

    private void updateNotification(boolean show) {
        // Only pre-O versions re-post; calling startForeground again with the same id replaces the
        // shown notification with the new priority. On O and later, nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForeground(908114, buildNotification(this, show ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MIN));
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // This is where I raise the foreground service
        try {
            // Prevents a second icon and manager from being built if the service is created again
            // while they still exist.
            if (floatingView != null) {
                return;
            }

            final DisplayMetrics metrics = new DisplayMetrics();
            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            iconImage = (ImageView) LayoutInflater.from(this).inflate(R.layout.widget_custom, null, false);
            iconImage.setOnClickListener(new CustomFloatingViewClickListener(this));

            floatingView = new FloatingViewManager(this, this);

            options = new FloatingViewManager.Options();
            // Starts the icon at the right edge, one third down the screen; on a 1080x1920 display
            // that is x=1080, y=640.
            options.floatingViewX = metrics.widthPixels;
            options.floatingViewY = metrics.heightPixels / 3;

            // With floating disabled, the icon is built but not attached, so a later plain start
            // can add it.
            if (EmoticonOverlay.settings.floatingEnabled)
                floatingView.addViewToWindow(iconImage, options);

            // On O and later the notification always starts at minimum priority; before O, the
            // notify setting chooses between default and minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(908114, buildNotification(this, Notification.PRIORITY_MIN));
            } else {
                startForeground(908114, buildNotification(this, EmoticonOverlay.settings.notifyEnabled ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MIN));
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        try {
            if (floatingView != null) {
                floatingView.removeAllViewToWindow();
                floatingView = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        // A missing action is mapped to the empty string, because a switch on a null String
        // throws; this routes plain starts to the default branch.
        if(action == null)
            action = "";

        switch (action) {
            // Both the notification's Close action and a hidefloating request stop the whole
            // service, and onDestroy then removes the icon.
            case "com.quavetia.app.daiemoticon.emservice.action.stopforeground":
            case "com.quavetia.app.daiemoticon.emservice.action.hidefloating":
                stopSelf();
                break;
            case "com.quavetia.app.daiemoticon.emservice.action.showforeground":
                // Opens the overlay only when it is not already in front, so repeated Show taps do
                // not stack activities.
                if (!EmoticonOverlay.overlayResumed)
                    showEmoticonOverlay();
                break;
            case "com.quavetia.app.daiemoticon.emservice.action.hideforeground":
                // Hiding goes by broadcast, and nothing is sent when the overlay is not resumed.
                if (EmoticonOverlay.overlayResumed) {
                    // no direct call
                    sendBroadcast(new Intent("hideEmoticonOverlay"));
                }
                break;
            case "com.quavetia.app.daiemoticon.emservice.action.shownotify":
                // Switches the notification priority on pre-O versions only, as described in
                // updateNotification.
                updateNotification(true);
                break;
            case "com.quavetia.app.daiemoticon.emservice.action.hidenotify":
                updateNotification(false);
                break;
            default:
                // A plain start, as the floating switch sends, shows the icon if the service runs
                // without it.
                if (EmoticonOverlay.settings.floatingEnabled && iconImage.getParent() == null)
                    floatingView.addViewToWindow(iconImage, options);
                break;
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Starts EmoticonOverlay from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because that context is not an activity. It then broadcasts finishMainActivity so a
     * listening screen can close itself.
     */
    final void showEmoticonOverlay() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), EmoticonOverlay.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        getApplicationContext().sendBroadcast(new Intent("finishMainActivity"));
    }

    @Override
    public final void onFinishFloatingView() {
        // Called by the manager when the floating view is finished; stopping the service leads to
        // onDestroy removing the views.
        stopSelf();
    }

    @Override
    public final void onTouchFinished(final boolean isFinishing, final int x, final int y) {
        // Only a normal drop is stored; a drag that finishes the view leaves the saved position
        // unchanged.
        if (!isFinishing) {
            // Remember where the floating view was dropped
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putInt("last_position_x", x);
            edit.putInt("last_position_y", y);
            // apply() writes in the background, so the touch callback does not wait on disk.
            edit.apply();
        }
    }
}
