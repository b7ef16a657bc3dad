/*
 * Settings screen that embeds a SettingsPreferenceFragment, attaches listeners to its switches and
 * keeps CustomFloatingViewService in line with them. onActivityCreated adds the child fragment and
 * runs the transaction at once so findPreference works, then copies the saved switch states into
 * the shared EmoticonOverlay.settings flags and acts on them. onStart requests the floating view
 * again whenever its switch is on. The service starts only after the PermissionHelper check passes
 * and, above API 22, only when overlay drawing is allowed. Otherwise the user is sent to the
 * overlay permission screen with request code 101, and the result of that screen retries without
 * asking again.
 */
package com.quavetia.app.daiemoticon.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavetia.app.daiemoticon.EmoticonOverlay;
import com.quavetia.app.daiemoticon.R;
import com.quavetia.app.daiemoticon.service.ChatHeadService;
import com.quavetia.app.daiemoticon.service.CustomFloatingViewService;
import com.quavetia.app.util.PermissionHelper;

/**
 * This a floating view control fragment.
 * A simple {@link Fragment} subclass.
 * to start and stop the service for displaying floating view.
 */
public final class FloatingControlFragment extends Fragment{
    /**
     * This field is static so other classes can reach the current preference screen, and it is
     * replaced on each onActivityCreated.
     */
    public static SettingsPreferenceFragment preferenceFragment;
    /**
     * Set in onCreateView, before any lifecycle path here reaches startFloating.
     */
    private PermissionHelper helper = null;

    public FloatingControlFragment() {}


    /**
     * This will return the FloatingControlFragment instant.
     *
     */
    public static FloatingControlFragment newInstance() {

        return new FloatingControlFragment();
    }

    /**
     * Sends the show or hide notification action according to the current notifyEnabled flag, so
     * callers must update the flag first.
     */
    final void toggleNotify(){
        boolean toggle = EmoticonOverlay.settings.notifyEnabled;
        Intent intent = new Intent(getActivity(), CustomFloatingViewService.class);
        intent.setAction(toggle?"com.quavetia.app.daiemoticon.emservice.action.shownotify":"com.quavetia.app.daiemoticon.emservice.action.hidenotify");
        getActivity().startService(intent);
    }

    /**
     * NewApi is suppressed because Settings.canDrawOverlays is reached only in the branch for APIs
     * above 22.
     */
    @SuppressLint("NewApi")
    public final void startFloating(Context context, final boolean request){
        // Without the helper's permission, this call asks for it and returns without starting the
        // service.
        if (!PermissionHelper.hasPermission(getActivity())) {
            helper.requestPermission(getActivity());
            return;
        }
        // Up to API 22, drawing overlays needs no runtime grant, so the service starts directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            ContextCompat.startForegroundService(context, new Intent(context, CustomFloatingViewService.class));
        } else {
            if (Settings.canDrawOverlays(context)) {
                ContextCompat.startForegroundService(context, new Intent(context, CustomFloatingViewService.class));
            } else {
                // ACTION_MANAGE_OVERLAY_PERMISSION return a action to send the user to permission management open
                // and back to use after permission to get a RESULT ( startActivityForResult )
                if(request) {
                    // request is false when this is retried from onActivityResult, so a user who
                    // refuses is not sent back to the permission screen in a loop.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 101);
                }
            }
        }
    }

    @Override
    public final void	onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        preferenceFragment = new SettingsPreferenceFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.sframe, preferenceFragment).commit();
        // Running the commit now lets the preference fragment create its preferences before
        // findPreference is called below.
        getChildFragmentManager().executePendingTransactions();
        SwitchPreference notifyPreference = (SwitchPreference) preferenceFragment.findPreference("settings_notify");
        if (notifyPreference != null) {
            notifyPreference.setOnPreferenceChangeListener(new NotifyPreferenceListener(this));
        }
        SwitchPreference floatingPreference = (SwitchPreference) preferenceFragment.findPreference("settings_floating");
        if (floatingPreference != null)
            floatingPreference.setOnPreferenceChangeListener(new FloatingPreferenceListener(this));
        // When both switches are on, only the flags are set here. Neither toggleNotify nor
        // startFloating runs in this branch, although onStart later requests the floating view.
        if(notifyPreference.isChecked() && floatingPreference.isChecked()){
            EmoticonOverlay.settings.notifyEnabled = true;
            EmoticonOverlay.settings.floatingEnabled = true;
        } else if(notifyPreference.isChecked()){
            EmoticonOverlay.settings.notifyEnabled = true;
            toggleNotify();
        } else if(floatingPreference.isChecked()){
            EmoticonOverlay.settings.floatingEnabled = true;
            // onStart follows this callback and calls startFloating a second time while the switch
            // stays on.
            startFloating(getActivity(), true);
        }
        SwitchPreference copyPromptPreference = (SwitchPreference) preferenceFragment.findPreference("settings_copy_prompt");
        if (copyPromptPreference != null){
            // Each copy flag starts from its stored switch state, and the listener attached next
            // tracks later changes.
            EmoticonOverlay.settings.copyPromptEnabled = copyPromptPreference.isChecked();
            copyPromptPreference.setOnPreferenceChangeListener(new CopyPromptPreferenceListener(this));
        }
        SwitchPreference copyHidePreference = (SwitchPreference) preferenceFragment.findPreference("settings_copy_hide");
        if (copyHidePreference != null){
            EmoticonOverlay.settings.copyHideEnabled = copyHidePreference.isChecked();
            copyHidePreference.setOnPreferenceChangeListener(new CopyHidePreferenceListener(this));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result for request code 100: starts ChatHeadService if the API is 22 or lower, or if
        // overlay drawing is now allowed.
        if (requestCode == 100) {
            Activity activity = getActivity();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                ContextCompat.startForegroundService(activity, new Intent(activity, ChatHeadService.class));
            } else {
                if (Settings.canDrawOverlays(activity)) {
                    ContextCompat.startForegroundService(activity, new Intent(activity, ChatHeadService.class));
                }
            }
        } else if(requestCode == 101) {
            // Returning from the overlay permission screen retries once with request false, so a
            // refusal ends quietly.
            startFloating(getActivity(), false);
        }
    }

    @Override
    public final void	onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_floating_view_control, container, false);
        // The helper is created here, before onActivityCreated and onStart can call startFloating.
        helper = PermissionHelper.getInstance();
        return view;
    }

    @Override
    public final void onStart(){
        super.onStart();
        // This runs on every start, so returning to the screen requests the floating service again
        // whenever its switch is on.
        SwitchPreference floatingPreference = (SwitchPreference) preferenceFragment.findPreference("settings_floating");
        if (floatingPreference != null && floatingPreference.isChecked())
            startFloating(getActivity(), true);
    }
}
