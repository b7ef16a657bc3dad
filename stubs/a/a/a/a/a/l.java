package a.a.a.a.a;

/**
 * Stand-in for the floating view library's options.
 */
public class l {
    /** How far the view may go past the screen's edge, in pixels. */
    public int b;
    /** Start x. */
    public int c;
    /** Start y. */
    public int d;
}
