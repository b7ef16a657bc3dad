package jp.co.recruit_mp.android.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the floating view library's manager: adds views to the window manager as overlay
 * windows that a touch drags; a tap still clicks, and a drop on the trash area (the bottom fifth
 * of the screen) removes the view.
 */
public class FloatingViewManager implements View.OnTouchListener {
    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<View> views = new ArrayList<>();
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Adds the view as an overlay window at the options' start position. */
    public void addViewToWindow(View view, Options options) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // options.overMargin is never read here, though the library uses it to let the view go
        // past the screen's edge.
        params.x = options.floatingViewX;
        params.y = options.floatingViewY;
        view.setOnTouchListener(this);
        windowManager.addView(view, params);
        views.add(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                dragging |= Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop;
                if (dragging) {
                    params.x = startX + (int) (event.getRawX() - downX);
                    params.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(view, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    view.performClick();
                } else if (event.getRawY() >= context.getResources().getDisplayMetrics().heightPixels * 4 / 5) {
                    windowManager.removeViewImmediate(view);
                    views.remove(view);
                    listener.onTouchFinished(true, params.x, params.y);
                    listener.onFinishFloatingView();
                } else {
                    listener.onTouchFinished(false, params.x, params.y);
                }
                break;
        }
        return true;
    }

    /** Removes every view this manager added. */
    public void removeAllViewToWindow() {
        for (View view : views) {
            windowManager.removeViewImmediate(view);
        }
        views.clear();
    }

    /** The options a view is added with. */
    public static class Options {
        /** How far the view may go past the screen's edge, in pixels. */
        public int overMargin;
        /** Start x. */
        public int floatingViewX;
        /** Start y. */
        public int floatingViewY;
    }
}
