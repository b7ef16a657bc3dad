/*
 * Preference screen loaded from R.xml.fragment_settings. The store name is set first, so its
 * switches read and write the preferences file named Preference.
 */
package com.quavetia.app.daiemoticon.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.quavetia.app.daiemoticon.R;

public final class SettingsPreferenceFragment extends PreferenceFragment {
    @Override
    public final void  onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getPreferenceManager().setSharedPreferencesName("Preference");
        addPreferencesFromResource(R.xml.fragment_settings);
    }
}
