/*
 * Broadcast receiver that, on any intent it is registered for, sends the overlay's task to the
 * background and clears the static overlayVisible flag.
 */
package com.quavetia.app.daiemoticon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BackgroundReceiver extends BroadcastReceiver {
    final EmoticonOverlay overlay;

    BackgroundReceiver(EmoticonOverlay overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Passing true moves the whole task back even when the overlay is not the task's root
        // activity.
        overlay.moveTaskToBack(true);
        EmoticonOverlay.overlayVisible = false;
    }
}
