/*
 * Runs a foreground service that shows a draggable chat head icon over other apps through
 * FloatingViewManager. The first start command measures the display, inflates the icon, attaches
 * ChatHeadClickListener, adds the view with a density-scaled margin and posts an ongoing
 * low-priority notification. Later starts return early while the manager exists. The service is
 * also the manager's listener, so finishing the floating view stops the service. onDestroy then
 * removes the views and clears the manager, so a fresh start would rebuild everything.
 */
package com.quavetia.app.daiemoticon.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavetia.app.daiemoticon.R;

import jp.co.recruit_mp.android.floatingview.FloatingViewListener;
import jp.co.recruit_mp.android.floatingview.FloatingViewManager;

public class ChatHeadService extends Service implements FloatingViewListener {

    @Nullable
    private FloatingViewManager floatingView;

    @Override
    public IBinder onBind(final Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onDestroy() {

        if (floatingView != null) {
            floatingView.removeAllViewToWindow();
            floatingView = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (floatingView != null) {
            // Repeated start requests reuse the existing icon instead of adding a second copy to
            // the window.
            return START_STICKY;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        final ImageView iconImage = (ImageView) LayoutInflater.from(this).inflate(R.layout.widget_chathead, null, false);
        iconImage.setOnClickListener(new ChatHeadClickListener(this));

        floatingView = new FloatingViewManager(this, this);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        // A 16 dp margin converted to pixels; at a density of 2.0 this gives 32 px.
        options.overMargin = (int) (16 * metrics.density);

        floatingView.addViewToWindow(iconImage, options);

        // Android O and later need a notification channel id, so older versions fall back to the
        // channel-less builder.
        final Notification.Builder notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, this.getString(R.string.default_floatingview_channel_id)) : new Notification.Builder(this);
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(this.getString(R.string.chathead_content_title))
                .setContentText(this.getString(R.string.content_text))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory("service");

        // Promotes the service to the foreground with a fixed notification id, tying its lifetime
        // to the ongoing notification.
        startForeground(9083150, notificationBuilder.build());

        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onFinishFloatingView() {
        // Called by the manager when the floating view is finished; stopping the service leads to
        // onDestroy removing the views.
        stopSelf();
        getString(R.string.finish_deleted);
    }

    @Override
    public final void onTouchFinished(final boolean isFinishing, final int x, final int y) {
        if (isFinishing) {
            getString(R.string.deleted_soon);
        } else {
            getString(R.string.touch_finished_position, x, y);
        }
    }
}
