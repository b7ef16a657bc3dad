/*
 * Scroll listener that keeps a sticky title matched to the section at the top of the scroll view.
 * On each scroll it finds the last section whose top has reached overlay.scrollViewTop and shows
 * that section's title, and it hides the title while the first section sits exactly at the top.
 */
package com.quavetia.app.daiemoticon;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class ScrollSectionListener implements ViewTreeObserver.OnScrollChangedListener {
    final EmoticonOverlay overlay;
    final List sections;
    final String[] titles;
    final TextView titleView;

    ScrollSectionListener(EmoticonOverlay overlay, List sections, String[] titles, TextView titleView) {
        this.overlay = overlay;
        this.sections = sections;
        this.titles = titles;
        this.titleView = titleView;
    }

    @Override
    public final void onScrollChanged(){
        // The loop counts sections whose top is at or above scrollViewTop and stops at the first
        // one below it. For example, tops of -200, -10 and 40 relative to scrollViewTop give a
        // count of 2, so the index is 1.
        int count = 0;
        for (Object object : sections) {
            LinearLayout section = (LinearLayout)object;
            section.getLocationInWindow(overlay.location);
            if (overlay.location[1] - overlay.scrollViewTop > 0) {
                break;
            }
            count++;
        }
        int index = count - 1;
        if(index < 0){
            index = 0;
        }
        // Clamping keeps the index inside titles when there are more sections than titles.
        if(index >= titles.length){
            index = titles.length-1;
        }
        ((LinearLayout)sections.get(0)).getLocationInWindow(overlay.location);
        if (index == 0 && overlay.location[1] == overlay.scrollViewTop) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titles[index]);
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
