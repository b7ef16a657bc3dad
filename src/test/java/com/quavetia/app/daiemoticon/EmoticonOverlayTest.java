/*
 * Drives the emoticon overlay under Robolectric and checks it against the two SQLite databases
 * MainActivity opens. The checks cover category pages built from the emoticons table, favourites
 * kept in both databases, twenty editable custom slots, the tap and long-press actions, the
 * scrolling section title and hiding. Each test gets its overlay from startOverlay. That method
 * first sets up MainActivity so its static databases exist, then sends the service the show
 * command and builds whatever activity the service queued. EmoticonOverlay's static fields outlive
 * a test, so they are reset before each one. Helpers find items by their ItemTag and work the
 * long-press menu and the edit dialog.
 */
package com.quavetia.app.daiemoticon;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.ads.AdView;
import com.quavetia.app.daiemoticon.service.CustomFloatingViewService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmoticonOverlayTest {
    /**
     * Every test must assign this, through startOverlay or directly, because closeOverlay tears it
     * down unconditionally after each test.
     */
    private ActivityController<EmoticonOverlay> controller;

    @Before
    public void resetSettings() {
        // settings and overlayResumed are static, so copy switches or resume state left by one
        // test would otherwise leak into the next.
        EmoticonOverlay.settings = new SettingsFlags();
        EmoticonOverlay.overlayResumed = false;
    }

    @After
    public void closeOverlay() {
        controller.pause().stop().destroy();
    }

    /** Opens the databases as MainActivity does, then starts the overlay as the notification's Show does. */
    private EmoticonOverlay startOverlay() {
        // Tests that restart the overlay to see state read back from the databases close the
        // earlier one here, so teardown only has to close the last.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Setup is what opens MainActivity.emoticonDatabase and favoriteDatabase; the overlay
        // reads both while it builds its pages.
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupService(CustomFloatingViewService.class)
                .onStartCommand(new Intent("com.quavetia.app.daiemoticon.emservice.action.showforeground"), 0, 1);
        // The service only queues the activity start; nothing is created until this intent goes to
        // buildActivity and setup runs create, start and resume.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(EmoticonOverlay.class, started).setup();
        return controller.get();
    }

    private static View page(EmoticonOverlay overlay, int index) {
        // Index 0 is the page with the ad row and custom slots; indexes 1 to 4 are the category
        // pages, in tab order.
        return (View) overlay.pageViews.get(index);
    }

    /** Taps the page's tab. */
    private static View showPage(EmoticonOverlay overlay, int index) {
        ((ViewGroup) overlay.findViewById(R.id.nts_center)).getChildAt(index).performClick();
        // Running the main looper's pending work lets anything the tab click posted finish, so the
        // pager has switched before the page is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page(overlay, index);
    }

    /** The emoticon items under a view, in order, shown or not. */
    private static List<TextView> items(View root) {
        List<TextView> found = new ArrayList<>();
        // A tagged view counts as one item and is not searched further. Other groups are walked
        // depth first, so the list follows layout order and includes GONE items.
        if (root.getTag() instanceof ItemTag) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(items(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns the first exact text match, or null when none matches. An empty string finds the
     * first custom slot with no text.
     */
    private static TextView item(View root, String text) {
        for (TextView view : items(root)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static String headerText(View header) {
        // Expects a header to be a group whose first child is the title TextView; any other layout
        // throws ClassCastException.
        return ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString();
    }

    /** Long-presses the item and picks the titled entry of its context menu. */
    private static void choose(View item, String title) {
        item.performLongClick();
        // The context menu shows as an AlertDialog whose list entries are MenuItems. Taking the
        // latest dialog skips menus opened earlier in the test.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (((MenuItem) entries.getItem(i)).getTitle().toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                // Runs the work posted by the selection so the caller can check its database and
                // view effects.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the missing title rather than silently doing nothing.
        throw new AssertionError("no menu entry " + title);
    }

    private static String clipboard(Context context) {
        // Throws if nothing has been copied yet, because there is no primary clip.
        return context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String query(android.database.sqlite.SQLiteDatabase database, String sql, String... args) {
        return DatabaseUtils.stringForQuery(database, sql, args);
    }

    private static int background(View view) {
        // Gives the drawable resource the background was created from, compared against
        // R.drawable.emoticon_ripple or emoticon_fa_ripple.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void browsesFivePagesOfCategoriesFromTheDatabaseByTab() {
        EmoticonOverlay overlay = startOverlay();
        ViewPager pager = overlay.findViewById(R.id.vp);
        ViewGroup tabs = overlay.findViewById(R.id.nts_center);
        // Five tabs: the page with the custom slots first, then four category pages.
        assertEquals(5, tabs.getChildCount());
        assertEquals("最愛", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertSame(page(overlay, 0), pager.getChildAt(0));

        // Both arrays are indexed by page minus one; each page's header views line up with its
        // title array.
        List[] headers = {overlay.categoryOneViews, overlay.categoryTwoViews, overlay.categoryThreeViews, overlay.categoryFourViews};
        String[][] titles = {overlay.groupTitles, overlay.group2Titles, overlay.group3Titles, overlay.group4Titles};
        for (int p = 1; p <= 4; p++) {
            tabs.getChildAt(p).performClick();
            // The pager keeps only the current page as its one child.
            assertEquals(1, pager.getChildCount());
            assertSame(page(overlay, p), pager.getChildAt(0));
            // Walks the page: each header is followed by the rows of its kind's emoticons.
            ViewGroup container = page(overlay, p).findViewById(R.id.TL_Container);
            // -1 means no header has been passed yet, so rows before the first header are not
            // compared.
            int section = -1;
            List<String> shown = new ArrayList<>();
            // The loop runs one past the last child; getChildAt returns null there, and that null
            // is treated like a header so the last section is compared too.
            for (int i = 0; i <= container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child == null || headers[p - 1].contains(child)) {
                    if (section >= 0) {
                        List<String> stored = new ArrayList<>();
                        // Section s of page p is stored under kind p*1000+s+1. For example, the
                        // third section of page 2 (s=2) is kind 2003.
                        Cursor cursor = MainActivity.emoticonDatabase.rawQuery("SELECT content FROM emoticons WHERE kind = ?",
                                new String[]{String.valueOf(p * 1000 + section + 1)});
                        while (cursor.moveToNext()) {
                            stored.add(cursor.getString(0));
                        }
                        cursor.close();
                        // Requiring at least two stored rows keeps an empty section from matching
                        // an empty row list.
                        assertTrue(stored.size() >= 2);
                        assertEquals(stored, shown);
                    }
                    if (child == null) {
                        break;
                    }
                    section++;
                    assertEquals(titles[p - 1][section], headerText(child));
                    shown.clear();
                } else {
                    // Rows hold at most three items.
                    assertTrue(((ViewGroup) child).getChildCount() <= 3);
                    for (TextView view : items(child)) {
                        shown.add(view.getText().toString());
                    }
                }
            }
            // The last section index must equal the title count minus one, so every title got
            // exactly one header.
            assertEquals(titles[p - 1].length - 1, section);
        }
    }

    @Test
    public void buildingThePagesClosesEveryCursorItOpens() {
        Robolectric.setupActivity(MainActivity.class);
        List<Cursor> cursors = new ArrayList<>();
        // Records every cursor opened through the reopened databases, so the test can check
        // afterwards that each one was closed.
        SQLiteDatabase.CursorFactory recording = (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        };
        // Replacing the static handles with ones that use the recording factory routes all of the
        // overlay's queries through it.
        MainActivity.emoticonDatabase = SQLiteDatabase.openDatabase(MainActivity.emoticonDatabase.getPath(), recording, SQLiteDatabase.OPEN_READWRITE);
        MainActivity.favoriteDatabase = SQLiteDatabase.openDatabase(MainActivity.favoriteDatabase.getPath(), recording, SQLiteDatabase.OPEN_READWRITE);
        // The overlay is built without the service's intent, so only page building runs the
        // queries.
        controller = Robolectric.buildActivity(EmoticonOverlay.class).setup();
        // An exact count pins the number of queries run during setup; adding or dropping a query
        // changes it.
        assertEquals(2 + 33, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void scrollingACategoryPageShowsTheCurrentSectionTitle() throws Exception {
        EmoticonOverlay overlay = startOverlay();
        ScrollView scrollView = showPage(overlay, 1).findViewById(R.id.scrollView);
        TextView topTitle = page(overlay, 1).findViewById(R.id.top_title);
        // Index 1 is the second header on the first category page.
        View second = (View) overlay.categoryOneViews.get(1);

        // At exactly the second header's top the bar shows the second title. One pixel above, it
        // still shows the first. At the top it is hidden.
        scroll(scrollView, second.getTop());
        assertEquals(View.VISIBLE, topTitle.getVisibility());
        assertEquals("喜歡", topTitle.getText().toString());
        scroll(scrollView, second.getTop() - 1);
        assertEquals("開心", topTitle.getText().toString());
        scroll(scrollView, 0);
        assertEquals(View.GONE, topTitle.getVisibility());
    }

    private static void scroll(ScrollView scrollView, int y) throws Exception {
        scrollView.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idle();
        // A frame's draw hands scroll changes to the window's listeners; Robolectric draws no frames.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scrollView.getViewTreeObserver());
    }

    @Test
    public void tapCopiesThenPromptsAndHidesAsThePreferencesSay() {
        EmoticonOverlay overlay = startOverlay();
        TextView item = items(showPage(overlay, 1)).get(0);
        // With the default switches a tap only copies: there is no toast and the task stays in
        // front.
        item.performClick();
        assertEquals(item.getText().toString(), clipboard(overlay));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(shadowOf(overlay).isTaskMovedToBack());

        // startOverlay is run again after the commit so the new switch values are picked up.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit()
                .putBoolean("settings_copy_prompt", true).putBoolean("settings_copy_hide", true).commit();
        overlay = startOverlay();
        // A different item is tapped, so the clipboard check cannot pass on the text copied
        // earlier.
        item = items(showPage(overlay, 1)).get(1);
        item.performClick();
        assertEquals(item.getText().toString(), clipboard(overlay));
        assertEquals("已複製到剪貼簿", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(overlay).isTaskMovedToBack());
    }

    @Test
    public void longPressMenuCopiesSharesAndTogglesAFavourite() {
        EmoticonOverlay overlay = startOverlay();
        TextView item = items(showPage(overlay, 1)).get(0);
        String content = item.getText().toString();

        choose(item, "複製表情");
        assertEquals(content, clipboard(overlay));
        choose(item, "分享表情");
        // Sharing starts a chooser that wraps a send intent carrying the text as EXTRA_TEXT.
        Intent chooser = shadowOf(overlay).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(content, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        choose(item, "設為最愛");
        // Setting a favourite writes two stores: the favorite column of the emoticons row becomes
        // 1 and a row is added to the favorite table. The item also switches to the favourite
        // background and a copy shows in favoriteContainer.
        assertEquals("1", query(MainActivity.emoticonDatabase, "SELECT favorite FROM emoticons WHERE content = ?", content));
        assertEquals("1", query(MainActivity.favoriteDatabase, "SELECT count(*) FROM favorite WHERE content = ?", content));
        assertEquals(R.drawable.emoticon_fa_ripple, background(item));
        assertEquals(View.VISIBLE, item(overlay.favoriteContainer, content).getVisibility());

        // Removing the favourite reverses both database writes and the background.
        choose(item, "移除最愛");
        assertEquals("0", query(MainActivity.emoticonDatabase, "SELECT favorite FROM emoticons WHERE content = ?", content));
        assertEquals("0", query(MainActivity.favoriteDatabase, "SELECT count(*) FROM favorite WHERE content = ?", content));
        assertEquals(R.drawable.emoticon_ripple, background(item));
    }

    @Test
    public void favouritesSavedEarlierShowWhenTheOverlayIsBuiltAnew() {
        EmoticonOverlay overlay = startOverlay();
        TextView item = items(showPage(overlay, 3)).get(0);
        String content = item.getText().toString();
        choose(item, "設為最愛");

        // The rebuilt overlay must restore the favourite from the databases alone.
        overlay = startOverlay();
        assertEquals(R.drawable.emoticon_fa_ripple, background(item(page(overlay, 3), content)));
        TextView favourite = item(overlay.favoriteContainer, content);
        assertEquals(View.VISIBLE, favourite.getVisibility());

        choose(favourite, "移除最愛");
        // Removing a favourite from the favourites container hides that view rather than detaching
        // it, and empties the favorite table.
        assertEquals(View.GONE, favourite.getVisibility());
        assertEquals("0", query(MainActivity.favoriteDatabase, "SELECT count(*) FROM favorite"));
    }

    @Test
    public void customSlotIsWrittenInTheEditDialogAndKept() {
        EmoticonOverlay overlay = startOverlay();
        // The first item with no text is a free custom slot; a tap on it opens the edit dialog
        // instead of copying.
        TextView slot = item(page(overlay, 0), "");
        int index = ((ItemTag) slot.getTag()).index;
        slot.performClick();
        edit("", "(๑˃ᴗ˂)");
        assertEquals("(๑˃ᴗ˂)", slot.getText().toString());
        // The text is stored in the custom table under the slot's ItemTag index as its id.
        assertEquals("(๑˃ᴗ˂)", query(MainActivity.favoriteDatabase, "SELECT content FROM custom WHERE id = ?", String.valueOf(index)));
        // Once the slot has text, a tap copies it like any other item.
        slot.performClick();
        assertEquals("(๑˃ᴗ˂)", clipboard(overlay));

        overlay = startOverlay();
        slot = item(page(overlay, 0), "(๑˃ᴗ˂)");
        // After a restart the text comes back at the same index.
        assertEquals(index, ((ItemTag) slot.getTag()).index);
        choose(slot, "編輯表情");
        edit("(๑˃ᴗ˂)", "");
        assertEquals("", query(MainActivity.favoriteDatabase, "SELECT content FROM custom WHERE id = ?", String.valueOf(index)));
        // Clearing the text through the menu stores an empty content and clears hasText, which
        // decides the slot's menu entries.
        assertFalse(((ItemTag) slot.getTag()).hasText);
    }

    /** Checks the open edit dialog holds the slot's text, types the new text and presses 確定. */
    private static void edit(String shown, String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("編輯表情符號", shadowOf(dialog).getTitle().toString());
        EditText field = dialog.findViewById(R.id.edittext);
        assertEquals(shown, field.getText().toString());
        field.setText(typed);
        // The positive button commits the typed text; running the looper finishes any work it
        // posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adRowSitsAboveTheFavouritesHeaderAndShowsOnceLoaded() {
        EmoticonOverlay overlay = startOverlay();
        ViewGroup container = page(overlay, 0).findViewById(R.id.TL_Container);
        // The container's first child is the ad row, and it starts hidden.
        AdView adView = container.getChildAt(0).findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals("最愛", headerText(container.getChildAt(1)));
        // The listener is called directly rather than waiting for a real ad load.
        new AdLoadedListener(overlay, adView).onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    @Test
    public void backKeyAndHideBroadcastSendTheOverlayBack() {
        EmoticonOverlay overlay = startOverlay();
        assertTrue(EmoticonOverlay.overlayResumed);
        // Back sends the task back and clears overlayVisible.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(overlay).isTaskMovedToBack());
        assertFalse(EmoticonOverlay.overlayVisible);

        overlay = startOverlay();
        overlay.sendBroadcast(new Intent("hideEmoticonOverlay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(overlay).isTaskMovedToBack());
        controller.pause();
        assertFalse(EmoticonOverlay.overlayResumed);
        // The controller is resumed again so the teardown's pause follows a resume rather than a
        // second pause in a row.
        controller.resume();
    }

    @Test
    public void columnCountForFillsHalvesOrThirdsARow() throws Exception {
        EmoticonOverlay overlay = startOverlay();
        // columnCountFor is private, so it is reached by reflection.
        Method columnCountFor = EmoticonOverlay.class.getDeclaredMethod("columnCountFor", float.class);
        columnCountFor.setAccessible(true);
        // The thresholds are inclusive on the lower side. Just above twoColumnWidth gives 6,
        // exactly twoColumnWidth gives 3, just above threeColumnWidth gives 3, and exactly
        // threeColumnWidth gives 2.
        assertEquals(6, columnCountFor.invoke(overlay, overlay.twoColumnWidth + 1));
        assertEquals(3, columnCountFor.invoke(overlay, overlay.twoColumnWidth));
        assertEquals(3, columnCountFor.invoke(overlay, overlay.threeColumnWidth + 1));
        assertEquals(2, columnCountFor.invoke(overlay, overlay.threeColumnWidth));
    }

    private static TextView create(EmoticonOverlay overlay, String action) throws Exception {
        // The private builder takes the content and an action code, and is reached by reflection.
        Method createEmoticonView = EmoticonOverlay.class.getDeclaredMethod("createEmoticonView", String.class, String.class);
        createEmoticonView.setAccessible(true);
        return (TextView) createEmoticonView.invoke(overlay, "(・ω・)", action);
    }

    @Test
    public void actionCodesSetTheTagAndTheLook() throws Exception {
        EmoticonOverlay overlay = startOverlay();
        String[] codes = {"1", "-1", "-2", "0"};
        // Each flag row is favorite, onFavoritesPage and editable, in that order. Code "1" sets
        // only favorite, "-1" sets favorite and onFavoritesPage, "-2" sets only editable, and "0"
        // sets none.
        boolean[][] flags = {{true, false, false}, {true, true, false}, {false, false, true}, {false, false, false}};
        // Only code "1" gets the favourite background; "-1" keeps the plain one even though it is
        // marked favorite.
        int[] looks = {R.drawable.emoticon_fa_ripple, R.drawable.emoticon_ripple, R.drawable.emoticon_ripple, R.drawable.emoticon_ripple};
        for (int i = 0; i < codes.length; i++) {
            TextView view = create(overlay, codes[i]);
            ItemTag tag = (ItemTag) view.getTag();
            // The code is used as the failure message, so a failure names the code at fault.
            assertTrue(codes[i], Arrays.equals(flags[i], new boolean[]{tag.favorite, tag.onFavoritesPage, tag.editable}));
            assertEquals(codes[i], looks[i], background(view));
        }
    }

    @Test
    public void menuItemsFollowTheTag() throws Exception {
        EmoticonOverlay overlay = startOverlay();
        assertEquals(Arrays.asList("複製表情", "分享表情", "設為最愛"), menu(overlay, create(overlay, "0"), false));
        assertEquals(Arrays.asList("複製表情", "分享表情", "移除最愛"), menu(overlay, create(overlay, "1"), false));
        // An editable slot with text gets copy and share plus edit; an empty one offers only edit.
        assertEquals(Arrays.asList("複製表情", "分享表情", "編輯表情"), menu(overlay, create(overlay, "-2"), true));
        assertEquals(Arrays.asList("編輯表情"), menu(overlay, create(overlay, "-2"), false));
    }

    private static List<String> menu(EmoticonOverlay overlay, TextView view, boolean hasText) {
        ((ItemTag) view.getTag()).hasText = hasText;
        // A bare menu builder collects the entries; menuInfo is passed as null.
        ContextMenuBuilder menu = new ContextMenuBuilder(overlay);
        overlay.onCreateContextMenu(menu, view, null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void twentyCustomSlotsAreIndexedInTableOrder() {
        EmoticonOverlay overlay = startOverlay();
        List<Integer> indexes = new ArrayList<>();
        // Editable items on the first page must carry indexes 0 to 19 in layout order.
        for (TextView view : items(page(overlay, 0))) {
            if (((ItemTag) view.getTag()).editable) {
                indexes.add(((ItemTag) view.getTag()).index);
            }
        }
        assertEquals(20, indexes.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) indexes.get(i));
        }
    }
}
