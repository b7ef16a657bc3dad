/*
 * Change listener for the notification shortcut switch. On Android 8 and later it shows a toast
 * and refuses the change. Earlier versions store the new value in notifyEnabled and let
 * toggleNotify show or hide the notification.
 */
package com.quavetia.app.daiemoticon.settings;

import android.os.Build;
import android.preference.Preference;
import android.widget.Toast;

import com.quavetia.app.daiemoticon.EmoticonOverlay;

final class NotifyPreferenceListener implements Preference.OnPreferenceChangeListener {
    final FloatingControlFragment fragment;

    NotifyPreferenceListener(FloatingControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue){
        boolean isOn = (Boolean)newValue;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Toast.makeText(fragment.getActivity(), "很抱歉！因系統需求，無法關閉通知欄捷徑", Toast.LENGTH_SHORT).show();
            // Returning false rejects the change, so both the switch and the stored preference
            // keep their old value.
            return false;
        } else {
            if (isOn) {
                EmoticonOverlay.settings.notifyEnabled = true;
            } else {
                EmoticonOverlay.settings.notifyEnabled = false;
            }
            fragment.toggleNotify();
        }
        return true; // true:set state ; false:no set state
    }
}
