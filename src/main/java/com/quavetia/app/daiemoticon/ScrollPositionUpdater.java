/*
 * Runnable that stores the scroll view's top edge, in window coordinates, in
 * overlay.scrollViewTop. It uses the overlay's shared location array as scratch space.
 */
package com.quavetia.app.daiemoticon;

import android.widget.ScrollView;

final class ScrollPositionUpdater implements Runnable {
    final EmoticonOverlay overlay;
    final ScrollView scrollView;

    ScrollPositionUpdater(EmoticonOverlay overlay, ScrollView scrollView) {
        this.overlay = overlay;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.getLocationInWindow(overlay.location);
        overlay.scrollViewTop = overlay.location[1];
    }
}
