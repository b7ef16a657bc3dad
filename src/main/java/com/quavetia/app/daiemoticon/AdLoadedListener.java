/*
 * Ad listener that reveals the banner once an ad arrives. onAdLoaded switches the AdView from GONE
 * to VISIBLE and leaves any other visibility state untouched.
 */
package com.quavetia.app.daiemoticon;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

final class AdLoadedListener extends AdListener{
    final EmoticonOverlay overlay;
    final AdView adView;

    AdLoadedListener(EmoticonOverlay overlay, AdView adView) {
        this.overlay = overlay;
        this.adView = adView;
    }

    @Override
    public final void onAdLoaded() {
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
