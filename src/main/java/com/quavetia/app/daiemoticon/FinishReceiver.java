/*
 * Broadcast receiver that finishes the given MainActivity whenever it receives an intent, whatever
 * the intent's action or extras.
 */
package com.quavetia.app.daiemoticon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
    final MainActivity activity;

    FinishReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
