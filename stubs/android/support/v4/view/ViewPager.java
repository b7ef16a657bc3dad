package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager: shows one page of its adapter at a time, without swiping.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private Object shownPage;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter and shows its first page. */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        shownPage = null;
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Destroys the shown page through the adapter and instantiates the given one. */
    public void setCurrentItem(int item) {
        if (shownPage != null) {
            adapter.destroyItem(this, shownPage);
        }
        currentItem = item;
        shownPage = adapter.instantiateItem(this, item);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
