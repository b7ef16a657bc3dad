/*
 * Exercises CustomFloatingViewService and ChatHeadService with the settings screen open. Icon taps
 * and notification buttons must open and hide the overlay, a drag must store the icon position,
 * and a drop at the bottom edge must stop the service. Before each test the floating switch is
 * stored on and overlay drawing is granted, so MainActivity setup queues the floating service
 * start. floatingService then builds the service from that queued intent. Icons are found through
 * FloatingControlFragmentTest.icons, the ImageViews added to the window manager.
 */
package com.quavetia.app.daiemoticon.service;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quavetia.app.daiemoticon.EmoticonOverlay;
import com.quavetia.app.daiemoticon.MainActivity;
import com.quavetia.app.daiemoticon.R;
import com.quavetia.app.daiemoticon.SettingsFlags;
import com.quavetia.app.daiemoticon.settings.FloatingControlFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static com.quavetia.app.daiemoticon.settings.FloatingControlFragmentTest.icons;
import static com.quavetia.app.daiemoticon.settings.FloatingControlFragmentTest.nextService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingServicesTest {
    private MainActivity activity;

    /** The settings screen with the floating switch on, as the user leaves it. */
    @Before
    public void startSettings() {
        // Static overlay state is reset so switches or resume state from another test do not leak
        // in.
        EmoticonOverlay.settings = new SettingsFlags();
        EmoticonOverlay.overlayResumed = false;
        // The switch is committed before setup, because setup reads it to decide which service to
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit().putBoolean("settings_floating", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private static CustomFloatingViewService floatingService() {
        // Consumes the service start queued by setup, then runs create and a first start command.
        return Robolectric.buildService(CustomFloatingViewService.class, nextService()).create().startCommand(0, 1).get();
    }

    private static void touch(View view, int action, int x, int y) {
        // Events carry time 0. Running the main looper afterwards finishes anything the touch
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, int toY) {
        // A drag is a down at (10,10), a single move to toY and an up there.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10, toY);
        touch(view, MotionEvent.ACTION_UP, 10, toY);
    }

    private static EmoticonOverlay overlayStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmoticonOverlay.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EmoticonOverlay.class, intent).setup().get();
    }

    @Test
    public void iconTapOpensTheOverlayThenHidesIt() {
        floatingService();
        View icon = icons().get(0);
        // Down and up at the same point count as a tap, not a drag.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        // Opening the overlay finishes the settings screen.
        assertTrue(activity.isFinishing());
        EmoticonOverlay overlay = overlayStarted();

        // A second tap while the overlay is shown sends it back.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(shadowOf(overlay).isTaskMovedToBack());
    }

    @Test
    public void notificationShowHideAndCloseButtons() {
        CustomFloatingViewService service = floatingService();
        Notification.Action[] buttons = shadowOf(service).getLastForegroundNotification().actions;
        // The buttons are, in order, show, hide and close. Each button's saved intent is replayed
        // into onStartCommand with a new start id.
        service.onStartCommand(shadowOf(buttons[0].actionIntent).getSavedIntent(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        EmoticonOverlay overlay = overlayStarted();

        service.onStartCommand(shadowOf(buttons[1].actionIntent).getSavedIntent(), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(overlay).isTaskMovedToBack());

        service.onStartCommand(shadowOf(buttons[2].actionIntent).getSavedIntent(), 0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopSelf only records the stop under Robolectric, so onDestroy is called by hand to
        // check that it removes the icon.
        service.onDestroy();
        assertTrue(icons().isEmpty());
    }

    @Test
    public void iconDropIsRememberedAndADropOnTheTrashStopsTheService() {
        CustomFloatingViewService service = floatingService();
        View icon = icons().get(0);
        drag(icon, 100);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The drop position is read from the window layout params; the -1 defaults would fail if
        // nothing was saved.
        assertEquals(position.x, PreferenceManager.getDefaultSharedPreferences(service).getInt("last_position_x", -1));
        assertEquals(position.y, PreferenceManager.getDefaultSharedPreferences(service).getInt("last_position_y", -1));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // heightPixels - 1 drops the icon on the last pixel row of the screen.
        drag(icon, service.getResources().getDisplayMetrics().heightPixels - 1);
        assertTrue(icons().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chatHeadStartsAfterThePermissionScreenAndTheTrashStopsIt() {
        FloatingControlFragment fragment = (FloatingControlFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // Discards the start queued by setup, so the next nextService returns the chat head start.
        nextService();
        // A result for request code 100 is what makes the fragment start ChatHeadService.
        fragment.onActivityResult(100, Activity.RESULT_OK, null);
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, nextService()).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.chathead_content_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.content_text), notification.extras.getString(Notification.EXTRA_TEXT));

        drag(icons().get(0), service.getResources().getDisplayMetrics().heightPixels - 1);
        assertTrue(icons().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
