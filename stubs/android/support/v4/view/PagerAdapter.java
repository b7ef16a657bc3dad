package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's pager adapter: the members ViewPager and its callers use.
 */
public abstract class PagerAdapter {
    public abstract int getCount();

    /**
     * Abstract here, whereas the library's version throws if it is not overridden.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Destroys the page that instantiateItem returned. */
    public abstract void destroyItem(View container, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
