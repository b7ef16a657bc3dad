package jp.co.recruit_mp.android.floatingview;

/**
 * Stand-in for the floating view library's listener.
 */
public interface FloatingViewListener {
    /** The floating views are finished. */
    void onFinishFloatingView();

    /** A drag ended at (x, y); isFinishing is true when the view was dropped on the trash area. */
    void onTouchFinished(boolean isFinishing, int x, int y);
}
