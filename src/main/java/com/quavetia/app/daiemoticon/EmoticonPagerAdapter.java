/*
 * Pager adapter whose pages are the prebuilt views in overlay.pageViews. The page count is that
 * list's size. instantiateItem attaches the view at a position to the container and returns that
 * same view as the page key.
 */
package com.quavetia.app.daiemoticon;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

final class EmoticonPagerAdapter extends PagerAdapter {
    final EmoticonOverlay overlay;

    EmoticonPagerAdapter(EmoticonOverlay overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    public final int getCount(){
        return overlay.pageViews.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position){
        // The view doubles as its own key, so isViewFromObject can match a page by plain equality
        // and destroyItem can remove the key directly.
        container.addView((View) overlay.pageViews.get(position));
        return overlay.pageViews.get(position);
    }

    // Removes a page view from the pager
    @Override
    public final void destroyItem(View view, Object object){
        ((ViewPager)view).removeView((View)object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object){
        return view.equals(object);
    }
}
