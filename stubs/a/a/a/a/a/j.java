package a.a.a.a.a;

/**
 * Stand-in for the floating view library's listener.
 */
public interface j {
    /** The floating views are finished. */
    void a();

    /** A drag ended at (x, y); isFinishing is true when the view was dropped on the trash area. */
    void a(boolean isFinishing, int x, int y);
}
