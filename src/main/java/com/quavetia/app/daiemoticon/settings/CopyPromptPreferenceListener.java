/*
 * Change listener for the copy-prompt switch. It copies the new boolean into the shared
 * EmoticonOverlay.settings.copyPromptEnabled flag and returns true, so the preference stores the
 * new value as well.
 */
package com.quavetia.app.daiemoticon.settings;

import android.preference.Preference;

import com.quavetia.app.daiemoticon.EmoticonOverlay;

final class CopyPromptPreferenceListener implements Preference.OnPreferenceChangeListener {
    final FloatingControlFragment fragment;

    CopyPromptPreferenceListener(FloatingControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue){
        boolean enabled = (Boolean)newValue;
        EmoticonOverlay.settings.copyPromptEnabled = enabled;
        return true; // true:set state ; false:no set state
    }
}
