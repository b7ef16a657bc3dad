/*
 * Opens the emoticon and favorite databases into static fields that EmoticonOverlay queries and
 * writes through. It also hosts FloatingControlFragment, creates a notification channel on Oreo
 * and later, and listens for a broadcast that finishes it. onCreate first registers itself with
 * EmoticonOverlay, then prepares both databases, and only then adds the fragment, so both
 * databases are open before the fragment is attached.
 */
package com.quavetia.app.daiemoticon;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.quavetia.app.daiemoticon.settings.FloatingControlFragment;

public class MainActivity extends Activity {
	/**
	 * Assigned on each onCreate and shared statically; EmoticonOverlay reads emoticons from one
	 * and reads and writes favorite and custom rows in the other.
	 */
	public static SQLiteDatabase favoriteDatabase;
	public static SQLiteDatabase emoticonDatabase;

	private final BroadcastReceiver finishReceiver = new FinishReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EmoticonOverlay.setActivity(this);
        EmDatabaseHelper databaseHelper = new EmDatabaseHelper(this);
        // copyDatabase runs before getWritableDatabase, so whatever it puts in place is there when
        // the database is opened.
        databaseHelper.copyDatabase();
        MainActivity.emoticonDatabase = databaseHelper.getWritableDatabase();
        DaiDatabaseHelper helper = new DaiDatabaseHelper(this);
        helper.copyDatabase();
        MainActivity.favoriteDatabase = helper.getWritableDatabase();
		FloatingControlFragment floatingControlFragment = FloatingControlFragment.newInstance();
		getFragmentManager().beginTransaction()
				.replace(R.id.container, floatingControlFragment)
				.commit();
		// Runs the commit now, so the fragment is attached before onCreate continues.
		getFragmentManager().executePendingTransactions();

		// Oreo notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = getString(R.string.default_floatingview_channel_id);
			CharSequence name = getString(R.string.default_floatingview_channel_name);
			// IMPORTANCE_MIN keeps notifications in this channel silent and low in the shade.
			int importance = NotificationManager.IMPORTANCE_MIN;
			NotificationChannel channel = new NotificationChannel(id, name, importance);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.createNotificationChannel(channel);
			}
		}

		// Lets another component finish this activity by broadcasting "finishMainActivity"; onDestroy
		// unregisters it.
		registerReceiver(finishReceiver, new IntentFilter("finishMainActivity"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
