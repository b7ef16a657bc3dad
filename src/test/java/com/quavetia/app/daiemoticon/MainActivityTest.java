/*
 * Checks MainActivity under Robolectric. Setup must open both static databases with data, put the
 * four settings switches into FloatingControlFragment's preference fragment and show the version
 * row. The Facebook button must open its page, and the finish receiver must be gone after destroy.
 */
package com.quavetia.app.daiemoticon;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.quavetia.app.daiemoticon.settings.FloatingControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithBothDatabasesAndTheSettingsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(MainActivity.emoticonDatabase.isOpen());
        assertTrue(MainActivity.favoriteDatabase.isOpen());
        assertTrue(DatabaseUtils.queryNumEntries(MainActivity.emoticonDatabase, "emoticons") > 0);
        // Exactly 20 custom rows, matching the twenty editable slots the overlay shows.
        assertEquals(20, DatabaseUtils.queryNumEntries(MainActivity.favoriteDatabase, "custom"));
        for (String key : new String[]{"settings_notify", "settings_floating", "settings_copy_prompt", "settings_copy_hide"}) {
            assertTrue(key, FloatingControlFragment.preferenceFragment.findPreference(key) instanceof SwitchPreference);
        }
        TextView version = activity.findViewById(R.id.tv_setting_versionName);
        assertEquals("版本 1.0", version.getText().toString());
    }

    @Test
    public void versionRowFacebookButtonOpensThePageInTheBrowser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_setting_fb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the host is checked, so the path of the page may change freely.
        assertEquals("www.facebook.com", intent.getData().getHost());
    }

    @Test
    public void finishBroadcastReceiverIsUnregisteredWhenTheScreenIsDestroyed() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // After destroy, no receiver may still match the finishMainActivity intent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("finishMainActivity")).isEmpty());
    }
}
