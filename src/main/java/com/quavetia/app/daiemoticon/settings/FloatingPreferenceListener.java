/*
 * Change listener for the floating-view switch. Turning it on sets floatingEnabled and asks the
 * fragment to start the floating view, which may first request permission. Turning it off clears
 * the flag and sends the hide-floating action to CustomFloatingViewService.
 */
package com.quavetia.app.daiemoticon.settings;

import android.content.Intent;
import android.preference.Preference;

import com.quavetia.app.daiemoticon.EmoticonOverlay;
import com.quavetia.app.daiemoticon.service.CustomFloatingViewService;

final class FloatingPreferenceListener implements Preference.OnPreferenceChangeListener {
    final FloatingControlFragment fragment;

    FloatingPreferenceListener(FloatingControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue){
        boolean enabled = (Boolean)newValue;
        if (enabled) {
            EmoticonOverlay.settings.floatingEnabled = true;
            // The switch stays on even while permission is still missing, because true is returned
            // either way.
            fragment.startFloating(fragment.getActivity(), true);
        } else {
            EmoticonOverlay.settings.floatingEnabled = false;
            Intent intent = new Intent(fragment.getActivity(), CustomFloatingViewService.class);
            intent.setAction("com.quavetia.app.daiemoticon.emservice.action.hidefloating");
            fragment.getActivity().getApplicationContext().startService(intent);
        }
        return true; // true:set state ; false:no set state
    }
}
