/*
 * Drives the settings switches on MainActivity's preference list and checks the service intents
 * and notifications each one produces. The notify switch is checked at SDK 35 and at SDK 25. The
 * floating switch is checked through its overlay permission flow and on every screen start. The
 * copy switches must be mirrored into EmoticonOverlay.settings. The static helpers tap,
 * nextService and icons are also used by FloatingServicesTest.
 */
package com.quavetia.app.daiemoticon.settings;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavetia.app.daiemoticon.EmoticonOverlay;
import com.quavetia.app.daiemoticon.MainActivity;
import com.quavetia.app.daiemoticon.R;
import com.quavetia.app.daiemoticon.SettingsFlags;
import com.quavetia.app.daiemoticon.service.CustomFloatingViewService;
import com.quavetia.app.util.PermissionHelperTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingControlFragmentTest {
    /**
     * Service actions are this prefix plus shownotify, hidenotify or hidefloating.
     */
    private static final String ACTION = "com.quavetia.app.daiemoticon.emservice.action.";

    @Before
    public void resetSettings() {
        // The copy switch tests write into the static settings, so a fresh object is set before
        // each test.
        EmoticonOverlay.settings = new SettingsFlags();
    }

    @After
    public void restoreSdk() {
        // SDK_INT is changed by reflection, so it is set back to 35 after every test for the next
        // one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /** Taps the switch's row on the settings screen. */
    public static void tap(Activity activity, String key) {
        // android.R.id.list is the preference list. Using the child at the same index as the
        // adapter position holds only while the list is not scrolled.
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the missing key rather than passing silently.
        throw new AssertionError("no switch " + key);
    }

    public static Intent nextService() {
        // Pops the oldest queued service start, or returns null when none is left; tests use the
        // null to show nothing else was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The floating icons the services have added to the window. */
    public static List<View> icons() {
        // Only ImageViews count, so other views in the window are left out.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> icons = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof ImageView) {
                icons.add(view);
            }
        }
        return icons;
    }

    @Test
    public void notifySwitchStartsTheNotificationAndRefusesOffFromSdk26() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With default settings, setup queues the shownotify start.
        Intent intent = nextService();
        assertEquals(ACTION + "shownotify", intent.getAction());
        CustomFloatingViewService service = Robolectric.buildService(CustomFloatingViewService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.notification_content_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.notification_content_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.notification_button_show), notification.actions[0].title);
        assertEquals(activity.getString(R.string.notification_button_hide), notification.actions[1].title);
        assertEquals(activity.getString(R.string.notification_button_close), notification.actions[2].title);

        // From SDK 26 on, turning the notification off is refused. A toast is shown, the switch
        // stays checked and no service is started.
        tap(activity, "settings_notify");
        assertEquals("很抱歉！因系統需求，無法關閉通知欄捷徑", ShadowToast.getTextOfLatestToast());
        assertTrue(((SwitchPreference) FloatingControlFragment.preferenceFragment.findPreference("settings_notify")).isChecked());
        assertNull(nextService());
    }

    @Test
    public void notifySwitchBelowSdk26RepostsAtDefaultOrMinimumPriority() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The service is created without a start command, so each intent is delivered by hand
        // below.
        CustomFloatingViewService service = Robolectric.buildService(CustomFloatingViewService.class, nextService()).create().get();

        tap(activity, "settings_notify");
        Intent hide = nextService();
        assertEquals(ACTION + "hidenotify", hide.getAction());
        service.onStartCommand(hide, 0, 2);
        // Hiding reposts the notification at PRIORITY_MIN; turning it back on reposts at
        // PRIORITY_DEFAULT.
        assertEquals(Notification.PRIORITY_MIN, shadowOf(service).getLastForegroundNotification().priority);

        tap(activity, "settings_notify");
        service.onStartCommand(nextService(), 0, 3);
        assertEquals(Notification.PRIORITY_DEFAULT, shadowOf(service).getLastForegroundNotification().priority);
    }

    @Test
    public void floatingSwitchAsksForOverlayPermissionThenShowsTheIconAndOffStopsIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CustomFloatingViewService service = Robolectric.buildService(CustomFloatingViewService.class, nextService()).create().startCommand(0, 1).get();
        assertTrue(icons().isEmpty());
        // Without overlay permission the tap opens the system permission screen and waits for its
        // result under request code 101.
        tap(activity, "settings_floating");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(101, request.requestCode);

        // Permission is granted before the result arrives, so the fragment queues the icon start.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        service.onStartCommand(nextService(), 0, 2);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) icons().get(0).getLayoutParams();
        // With no saved position the icon sits at the right edge, a third of the way down. For
        // example, heightPixels 800 gives y 266 by integer division.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, position.x);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 3, position.y);

        tap(activity, "settings_floating");
        Intent hide = nextService();
        // Turning the switch off sends hidefloating, which stops the service.
        assertEquals(ACTION + "hidefloating", hide.getAction());
        service.onStartCommand(hide, 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void floatingSwitchWithTheAppOpRefusedOpensTheSystemScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With the app op refused, the system screen is opened without asking for a result, so -1
        // is recorded instead of 101.
        PermissionHelperTest.setAppOpMode(activity, AppOpsManager.MODE_IGNORED);
        tap(activity, "settings_floating");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        assertEquals(-1, started.requestCode);
    }

    @Test
    public void floatingSwitchOnStartsTheIconServiceEachTimeTheScreenStarts() {
        // The switch and permission are set before setup, since the start happens while the screen
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit().putBoolean("settings_floating", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(CustomFloatingViewService.class.getName(), nextService().getComponent().getClassName());
        // Setup queues exactly one start.
        assertNull(nextService());
        // Each restart of the screen queues the start again.
        controller.pause().stop().restart().start().resume();
        assertEquals(CustomFloatingViewService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void copySwitchesAreStoredAndMirroredAtOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(activity, "settings_copy_prompt");
        tap(activity, "settings_copy_hide");
        // A tap updates EmoticonOverlay.settings at once, with no restart, and also stores the
        // value in the Preference file.
        assertTrue(EmoticonOverlay.settings.copyPromptEnabled);
        assertTrue(EmoticonOverlay.settings.copyHideEnabled);
        assertTrue(activity.getSharedPreferences("Preference", 0).getBoolean("settings_copy_prompt", false));
        assertTrue(activity.getSharedPreferences("Preference", 0).getBoolean("settings_copy_hide", false));

        tap(activity, "settings_copy_hide");
        assertFalse(EmoticonOverlay.settings.copyHideEnabled);
        assertFalse(activity.getSharedPreferences("Preference", 0).getBoolean("settings_copy_hide", true));
    }
}
