/*
 * Preference row that replaces the default view with the pref_version layout. On bind it attaches
 * a click listener to the button there and shows the installed version name read from the package
 * manager.
 */
package com.quavetia.app.daiemoticon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class VersionPreference extends Preference {

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created and then discarded; the inflated layout is returned
        // instead.
        super.onCreateView(parent);
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.pref_version, parent, false);
    }

    public VersionPreference(Context context) {
        super(context);
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        // Any exception, such as the checked package lookup failure, silently skips the remaining
        // steps; the superclass bind still runs afterwards.
        try {
            Button facebook = view.findViewById(R.id.btn_setting_fb);
            facebook.setOnClickListener(new FacebookClickListener(this));
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            TextView tvVersionName = view.findViewById(R.id.tv_setting_versionName);
            tvVersionName.setText("版本 " + pInfo.versionName);
        } catch (Exception e) {}
        super.onBindView(view);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default value as an integer, or 8 when none is given at that index.
        return a.getInteger(index, 8);
    }
}
