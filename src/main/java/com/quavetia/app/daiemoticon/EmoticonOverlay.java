/*
 * Shows a paged emoticon picker. The first page holds favorites and custom slots from the favorite
 * and custom tables; four category pages follow, built from the emoticons table with one header
 * per kind. onCreate computes column widths from the screen, fills pageViews in tab order and then
 * hands them to the pager, so the widths must exist before any page is populated and both
 * MainActivity databases must already be open. Every emoticon is a TextView whose ItemTag records
 * its role. A long press stores the view in selectedView, and onContextItemSelected then copies
 * it, shares it, edits it or toggles its favorite state.
 */
package com.quavetia.app.daiemoticon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmoticonOverlay extends Activity {
    private ViewPager viewPager;
    private NavigationTabStrip tabStrip;
    /**
     * Static, so one set of flags is shared by every instance; onCreate overwrites both flags from
     * the Preference file and copyToClipboard reads them.
     */
    public static SettingsFlags settings = new SettingsFlags();

    /**
     * One listener instance is attached to every emoticon view that createEmoticonView makes.
     */
    private View.OnClickListener clickListener = new EmoticonClickListener(this);

    /**
     * Set by onCreateContextMenu to the long-pressed view and read by onContextItemSelected; null
     * until the first long press.
     */
    TextView selectedView = null;
    /**
     * Vertical holder for the favorites rows, kept so that favorites added or removed from the
     * context menu can change that section after the page is built.
     */
    LinearLayout favoriteContainer;
    /**
     * Pages in tab order: favorites and custom first, then the four category pages, all added in
     * onCreate before the adapter is set.
     */
    List pageViews = new ArrayList<View>();
    /**
     * Headers of the favorites page, added in the order the two sections are built.
     */
    List sectionHeaders = new ArrayList<View>();
    /**
     * Each category list gets one header per kind, in the same order as its titles array, so index
     * i in the list lines up with titles[i] for ScrollSectionListener.
     */
    List categoryOneViews = new ArrayList<View>();
    List categoryTwoViews = new ArrayList<View>();
    List categoryThreeViews = new ArrayList<View>();
    List categoryFourViews = new ArrayList<View>();
    /**
     * The scroll view's top y in the window, the reference line that ScrollPositionUpdater sets;
     * -1 until it runs.
     */
    int scrollViewTop = -1;
    int[] location = new int[2];
    /**
     * Titles of the two favorites-page sections, the same text the headers there are built with.
     */
    String[] favoriteTitles = new String[]{"最愛", "自訂"};
    /**
     * Each titles array must be as long as the kind array passed with it in onCreate (5, 20, 7 and
     * 1 entries), since populateCategory indexes titles by position in that array.
     */
    String[] groupTitles = new String[]{"開心", "喜歡", "生氣", "傷心", "沮喪"};
    String[] group2Titles = new String[]{"告別", "眨眼", "揪咪", "無所謂", "哼~", "藏在角落", "音樂", "跳舞", "驚訝", "困惑", "投降", "尷尬", "害羞", "睡覺", "邪惡", "擔心", "下跪", "友誼", "動作", "寫字"};
    String[] group3Titles = new String[]{"小貓", "小狗", "小豬", "小熊", "猴子", "魚", "其他動物"};
    String[] group4Titles = new String[]{"其他"};

    private final BroadcastReceiver hideReceiver = new BackgroundReceiver(this);
    public static boolean overlayResumed;
    public static boolean overlayVisible;
    /**
     * Held weakly so this static field does not keep the registered activity from being garbage
     * collected; get() can return null afterwards.
     */
    public static WeakReference activityRef;

    /**
     * Screen width in pixels and the two label widths above which an item needs more column units;
     * all three are set in onCreate before any page is built.
     */
    int screenWidth;
    float threeColumnWidth;
    float twoColumnWidth;

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static float measureTextWidth(TextView label, String text) {
        return label.getPaint().measureText(text);
    }

    /**
     * Maps a label's measured width to column units out of 6 per row: 6 fills a row, 3 allows two
     * items per row, and 2 allows three. With a 1080 px screen at density 3, threeColumnWidth is
     * (1080 - 60 - 90) / 3 = 310 and twoColumnWidth is (1080 - 60 - 60) / 2 = 480. A 400 px label
     * then takes 3 units and a 500 px label takes the whole row. The larger threshold is tested
     * first.
     */
    private int columnCountFor(float textWidth) {
        if (textWidth > twoColumnWidth) return 6;
        if (textWidth > threeColumnWidth) return 3;
        return 2;
    }

    /**
     * Builds a one-child row holding a centered white title on the section background; callers add
     * it both to the page and to a header list.
     */
    private LinearLayout createHeader(String title) {
        LinearLayout header = new LinearLayout(this);
        TextView headerText = new TextView(this);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        headerParams.setMargins(15, 0, 15, 10);
        headerText.setGravity(Gravity.CENTER);
        headerText.setBackgroundResource(R.drawable.emoticon_title_bg);
        headerText.setLayoutParams(headerParams);
        headerText.setText(title);
        headerText.setTextColor(0xFFFFFFFF);
        headerText.setTextSize(16f);
        header.addView(headerText);
        return header;
    }

    /**
     * The action string picks the ItemTag flags and the background. Only "1", "-1" and "-2" are
     * handled specially; any other value, such as "0", gives a plain emoticon. Each view is
     * registered for the context menu, which is how a long press reaches onCreateContextMenu.
     */
    private TextView createEmoticonView(String label, String action) {
        TextView itemView = new TextView(this);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        itemParams.setMargins(15, 10, 15, 10);
        itemView.setLayoutParams(itemParams);
        itemView.setGravity(Gravity.CENTER);
        ItemTag itemTag = new ItemTag();
        if (action.equals("1")) { // emoticon marked as favorite
            itemView.setBackgroundResource(R.drawable.emoticon_fa_ripple);
            itemTag.favorite = true;
        } else if (action.equals("-1")) { // entry in the favorites section
            itemView.setBackgroundResource(R.drawable.emoticon_ripple);
            itemTag.favorite = true;
            itemTag.onFavoritesPage = true;
        } else if (action.equals("-2")) { // custom emoticon slot
            itemView.setBackgroundResource(R.drawable.emoticon_ripple);
            itemTag.editable = true;
        } else { // regular emoticon
            itemView.setBackgroundResource(R.drawable.emoticon_ripple);
        }
        itemView.setTag(itemTag);
        itemView.setText(label);
        itemView.setTextSize(16f);
        itemView.setTextColor(0xFF333333);
        itemView.setOnClickListener(clickListener);
        this.registerForContextMenu(itemView);
        return itemView;
    }

    /**
     * Prefills the input with the cell's current text, so an empty custom slot opens with an empty
     * field; the dialog has only a positive button.
     */
    void showEditDialog(int index, TextView itemView) {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.emoticon_custom, null);
        EditText inputField = dialogLayout.findViewById(R.id.edittext);
        inputField.setText(itemView.getText().toString());
        // The listener gets index and itemView to save the edited text.
        new AlertDialog.Builder(this)
                .setTitle("編輯表情符號")
                .setView(dialogLayout)
                .setPositiveButton("確定", new EditTagDialogListener(this, dialogLayout, index, itemView))
                .show();
    }

    /**
     * Called by MainActivity with itself; each call replaces the previous reference.
     */
    public static void setActivity(Activity source) {
        activityRef = new WeakReference(source);
    }

    /**
     * Builds the favorites section from the "favorite" table and then a fixed grid of 10 custom
     * slot rows, 20 cells in all, filled from the "custom" table. An empty selection string
     * returns every row.
     */
    private void populateFavoritesAndCustom(View pageView) {
        LinearLayout container = pageView.findViewById(R.id.TL_Container);
        SQLiteDatabase favoritesDb = MainActivity.favoriteDatabase;
        LinearLayout row;
        String label;
        int accumulatedWidth;
        Cursor favoritesCursor;
        Cursor customCursor;

        // Build the favorites row
        {
            String[] columns = new String[]{"id", "content"};
            LinearLayout header = createHeader("最愛");
            container.addView(header);
            sectionHeaders.add(header);
            favoritesCursor = favoritesDb.query("favorite", columns, "", null, null, null, null);

            // This first row is attached before any item is read. Because the packing below starts
            // with no units left, the first favorite opens a new row and this one stays empty.
            row = new LinearLayout(pageView.getContext());
            favoriteContainer = new LinearLayout(pageView.getContext());
            favoriteContainer.setOrientation(LinearLayout.VERTICAL);
            container.addView(favoriteContainer);
            favoriteContainer.addView(row);

            if (favoritesCursor.getCount() > 0) {
                favoritesCursor.moveToFirst();
                // column units left in the current row (6 per row)
                accumulatedWidth = 0;
                for (int index = 0; index < favoritesCursor.getCount(); ++index) {
                    // Column 1 is content, the second of the queried columns.
                    label = favoritesCursor.getString(1).toString();
                    // Favorites-page items take the "-1" role, so their menu offers removal, and
                    // removing one hides the view.
                    TextView itemView = createEmoticonView(label, "-1");
                    int columnCount = columnCountFor(measureTextWidth(itemView, label));
                    // A new row starts whenever the item does not fit in the units left. For
                    // widths of 2, 2 and 3 units: 0 - 2 < 0 opens a row and leaves 4, then 4 - 2
                    // leaves 2 in the same row, then 2 - 3 < 0 opens another row.
                    if (accumulatedWidth - columnCount < 0) {
                        accumulatedWidth = 6;
                        row = new LinearLayout(pageView.getContext());
                        favoriteContainer.addView(row);
                    }
                    accumulatedWidth -= columnCount;
                    row.addView(itemView);
                    favoritesCursor.moveToNext();
                }
            }
            favoritesCursor.close();
        }

        // Custom section of the favorites page
        String[] columns = new String[]{"id", "content"};
        LinearLayout header = createHeader("自訂");
        container.addView(header);
        sectionHeaders.add(header);
        customCursor = favoritesDb.query("custom", columns, "", null, null, null, null);

        // An empty row sits between the custom header and the slot rows.
        container.addView(new LinearLayout(pageView.getContext()));

        List customViews = new ArrayList<TextView>();
        // 10 rows of 2 cells give the 20 slots that the fill loop below indexes; changing either
        // count without the other makes customViews.get(index) go out of range or leaves cells
        // unfilled.
        for (int i = 0; i < 10; i++) {
            this.addCustomSlotRow(container, customViews);
        }

        // With an empty custom table the fill loop is skipped, so the cells keep only what
        // createEmoticonView set.
        if (customCursor.getCount() > 0) {
            customCursor.moveToFirst();
            // Each of the 20 slot cells is filled. Indices past the cursor count get
            // an empty label; hasText becomes false for them, so their menu offers only editing.
            for (int index = 0; index < 20; ++index) {
                label = "";
                if (index < customCursor.getCount()) {
                    // Slots are filled by cursor position, so slot i shows the i-th row the query
                    // returns.
                    label = customCursor.getString(1).toString();
                }
                TextView itemView = (TextView) customViews.get(index);
                ItemTag itemTag = (ItemTag) itemView.getTag();
                itemTag.hasText = !label.equals("");
                // index is the slot position that onContextItemSelected later passes to
                // showEditDialog.
                itemTag.index = index;
                itemView.setText(label);
                // Moving past the last row does no harm here, because getString is only called
                // while index is below the count.
                customCursor.moveToNext();
            }
        }
        customCursor.close();

        TextView topTitle = pageView.findViewById(R.id.top_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topTitle.setElevation(10f);
        }
        ScrollView scrollView = pageView.findViewById(R.id.scrollView);
        // Posted so it runs after the scroll view has been laid out and its position can be read.
        scrollView.post(new ScrollPositionUpdater(this, scrollView));
    }

    /**
     * Builds one header and a run of packed rows for each kind in categories, reading the
     * emoticons table filtered by that kind, then attaches a scroll listener. targetList receives
     * only headers, in the order of categories.
     */
    private void populateCategory(View pageView, int[] categories, List targetList, String[] titles) {
        LinearLayout container = pageView.findViewById(R.id.TL_Container);
        SQLiteDatabase emoticonDb = MainActivity.emoticonDatabase;
        String[] columns = new String[]{"id", "content", "kind", "favorite"};
        for (int categoryIndex = 0; categoryIndex < categories.length; ++categoryIndex) {
            LinearLayout header = createHeader(titles[categoryIndex]);
            container.addView(header);
            targetList.add(header);

            Cursor cursor = emoticonDb.query("emoticons", columns, "kind = '" + String.valueOf(categories[categoryIndex]) + "'", null, null, null, null);
            LinearLayout row = new LinearLayout(pageView.getContext());
            // A row is attached even when the kind has no emoticons; when it has some, the first
            // item opens its own row, as on the favorites page, and this one stays empty.
            container.addView(row);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int accumulatedWidth = 0; // column units left in the current row (6 per row)
                for (int index = 0; index < cursor.getCount(); ++index) {
                    String label = cursor.getString(1).toString();
                    // Column 3 is the favorite flag. Passed as the action, "1" marks the item as a
                    // favorite and other values make it a plain emoticon.
                    String favoriteFlag = cursor.getString(3).toString();
                    TextView itemView = createEmoticonView(label, favoriteFlag);
                    int columnCount = columnCountFor(measureTextWidth(itemView, label));
                    if (accumulatedWidth - columnCount < 0) {
                        accumulatedWidth = 6;
                        row = new LinearLayout(pageView.getContext());
                        // Unlike on the favorites page, overflow rows go straight into the page
                        // container under the current header.
                        container.addView(row);
                    }
                    accumulatedWidth -= columnCount;
                    row.addView(itemView);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        TextView topTitle = pageView.findViewById(R.id.top_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topTitle.setElevation(10f);
        }
        ScrollView scrollView = pageView.findViewById(R.id.scrollView);
        // The listener is registered on the tree observer and receives topTitle, the header list
        // and the titles, whose indices match.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollSectionListener(this, targetList, titles, topTitle));
    }

    /**
     * Adds one row of two empty custom cells and appends both to customViews in left then right
     * order. That order matches the custom table order used when filling them.
     */
    private void addCustomSlotRow(LinearLayout container, List customViews) {
        LinearLayout row = new LinearLayout(this);
        container.addView(row);
        TextView leftCell = createEmoticonView("", "-2");
        customViews.add(leftCell);
        TextView rightCell = createEmoticonView("", "-2");
        customViews.add(rightCell);
        row.addView(leftCell);
        row.addView(rightCell);
    }

    /**
     * Sets the favorite column of every emoticons row whose content matches. It then inserts one
     * favorite row when favorite is true, or deletes every favorite row with that content when it
     * is false. Both databases are the static ones MainActivity opened.
     */
    private static void setFavorite(String content, Boolean favorite) {
        SQLiteDatabase emoticonDb = MainActivity.emoticonDatabase;
        ContentValues values = new ContentValues();
        String whereClause;
        String[] whereArgs;
        if (favorite) {
            whereClause = "content = ?";
            values.put("favorite", 1);
            whereArgs = new String[]{content};
        } else {
            whereClause = "content = ?";
            values.put("favorite", 0);
            whereArgs = new String[]{content};
        }
        emoticonDb.update("emoticons", values, whereClause, whereArgs);
        SQLiteDatabase favoritesDb = MainActivity.favoriteDatabase;
        if (favorite) {
            ContentValues favoriteValues = new ContentValues();
            favoriteValues.put("content", content);
            favoritesDb.insert("favorite", null, favoriteValues);
        } else {
            String deleteClause = "content = ?";
            favoritesDb.delete("favorite", deleteClause, new String[]{content});
        }
    }

    /**
     * Both branches write the same update, so hasContent has no effect. The row is matched by the
     * numeric id, which is concatenated into the WHERE clause.
     */
    public static void updateCustomEmoticon(String label, Boolean hasContent, int id) {
        SQLiteDatabase favoritesDb = MainActivity.favoriteDatabase;
        ContentValues values = new ContentValues();
        StringBuilder whereBuilder;
        if (hasContent) {
            values.put("content", label);
            whereBuilder = new StringBuilder("id = ");
            whereBuilder.append(String.valueOf(id));
        } else {
            String whereClause = "id = ";
            values.put("content", label);
            whereBuilder = new StringBuilder(whereClause);
            whereBuilder.append(String.valueOf(id));
        }
        String whereClause = whereBuilder.toString();
        favoritesDb.update("custom", values, whereClause, null);
    }

    /**
     * Uses the android.content ClipboardManager on Honeycomb and later and the older android.text
     * one before that. The two settings flags are checked independently, so one copy can show the
     * toast and then send the task to the back.
     */
    final void copyToClipboard(String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Koppa表情符號", content);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }

        if (settings.copyPromptEnabled) {
            Toast.makeText(this.getApplicationContext(), "已複製到剪貼簿", Toast.LENGTH_SHORT).show();
        }
        if (settings.copyHideEnabled) {
            this.moveTaskToBack(true);
        }
    }

    /**
     * Item ids are the ones added in onCreateContextMenu: 5 edit, 6 copy, 7 share, 8 add favorite,
     * 9 remove favorite. Each case acts on selectedView, which onCreateContextMenu set for the
     * same menu.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 5: {
                ItemTag itemTag = (ItemTag) this.selectedView.getTag();
                showEditDialog(itemTag.index, this.selectedView);
                break;
            }
            case 6: {
                String selectedContent = this.selectedView.getText().toString();
                copyToClipboard(selectedContent);
                break;
            }
            case 8: {
                setFavorite(this.selectedView.getText().toString(), true);
                ItemTag itemTag = (ItemTag) this.selectedView.getTag();
                itemTag.favorite = true;
                this.selectedView.setTag(itemTag);
                this.selectedView.setBackgroundResource(R.drawable.emoticon_fa_ripple);

                // The new favorite goes into a fresh row of its own at the end of
                // favoriteContainer instead of being packed with the existing favorites.
                LinearLayout row = new LinearLayout(this);
                favoriteContainer.addView(row);

                // Created as a plain emoticon and then given a new tag, so it acts as a
                // favorites-page entry while keeping the plain background.
                TextView copiedView = createEmoticonView(selectedView.getText().toString(), "0");
                ItemTag copiedTag = new ItemTag();
                copiedTag.favorite = true;
                copiedTag.onFavoritesPage = true;
                copiedView.setTag(copiedTag);

                row.addView(copiedView);
                break;
            }
            case 9: {
                // setFavorite deletes every favorite row with this text and clears the flag in the
                // emoticons table.
                setFavorite(selectedView.getText().toString(), false);
                ItemTag itemTag = (ItemTag) selectedView.getTag();
                itemTag.favorite = false;
                // Category items get their plain background back; favorites-page entries are
                // hidden instead.
                if (itemTag.onFavoritesPage == false) {
                    selectedView.setTag(itemTag);
                    selectedView.setBackgroundResource(R.drawable.emoticon_ripple);
                } else {
                    selectedView.setVisibility(View.GONE);
                    favoriteContainer.removeView(selectedView);
                }
                break;
            }
            case 7: {
                // Sharing goes through a chooser, with the emoticon text sent as plain text.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                String shareMessage = selectedView.getText().toString();
                intent.putExtra("android.intent.extra.TEXT", shareMessage);
                this.startActivity(Intent.createChooser(intent, "選擇分享方式"));
                break;
            }
        }
        // The superclass result is returned after every case, including ids that match no case.
        return super.onContextItemSelected(menuItem);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.emoticon_overlay);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = this.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        this.screenWidth = displayMetrics.widthPixels;
        // Each cell has 15 px left and right margins, 30 px per cell, which gives 90 px for three
        // cells and 60 px for two; 20 density units are also subtracted before dividing.
        this.threeColumnWidth = (this.screenWidth - getDensity(this) * 20.0f - 90.0f) / 3.0f;
        this.twoColumnWidth = (this.screenWidth - getDensity(this) * 20.0f - 60.0f) / 2.0f;

        this.viewPager = this.findViewById(R.id.vp);
        this.tabStrip = this.findViewById(R.id.nts_center);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Build favorites page
        View favoritePage = inflater.inflate(R.layout.emoticon_container, null);
        LinearLayout favoriteContainer = favoritePage.findViewById(R.id.TL_Container);
        View adSectionLayout = LayoutInflater.from(this).inflate(R.layout.ads_layout, null);
        // Added before populateFavoritesAndCustom runs, so the ad section sits above the favorites
        // header.
        favoriteContainer.addView(adSectionLayout);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView adView = adSectionLayout.findViewById(R.id.adView);
        adView.setAdListener(new AdLoadedListener(this, adView));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.populateFavoritesAndCustom(favoritePage);
        this.pageViews.add(favoritePage);

        // Build group page
        View group1Page = inflater.inflate(R.layout.emoticon_container, null);
        // Each call passes kind ids, a titles array of the same length, and the list that collects
        // that page's headers.
        this.populateCategory(group1Page, new int[]{1001, 1002, 1003, 1004, 1005}, this.categoryOneViews, groupTitles);
        this.pageViews.add(group1Page);

        // Build group 2 page
        View group2Page = inflater.inflate(R.layout.emoticon_container, null);
        this.populateCategory(group2Page, new int[]{2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013, 2014, 2015, 2016, 2017, 2018, 2019, 2020}, this.categoryTwoViews, group2Titles);
        this.pageViews.add(group2Page);

        // Build group 3 page
        View group3Page = inflater.inflate(R.layout.emoticon_container, null);
        this.populateCategory(group3Page, new int[]{3001, 3002, 3003, 3004, 3005, 3006, 3007}, this.categoryThreeViews, group3Titles);
        this.pageViews.add(group3Page);

        // Build group 4 page
        View group4Page = inflater.inflate(R.layout.emoticon_container, null);
        this.populateCategory(group4Page, new int[]{4001}, this.categoryFourViews, group4Titles);
        this.pageViews.add(group4Page);

        // The adapter is set only after all five pages are in pageViews.
        this.viewPager.setAdapter(new EmoticonPagerAdapter(this));
        this.tabStrip.setViewPager(this.viewPager);

        // Both settings default to false. If a stored value is not a boolean, getBoolean throws,
        // the exception is swallowed, and the flag keeps its previous static value.
        SharedPreferences preferences = this.getSharedPreferences("Preference", MODE_PRIVATE);

        try {
            settings.copyPromptEnabled = preferences.getBoolean("settings_copy_prompt", false);
        } catch (Exception e) {
        }

        try {
            settings.copyHideEnabled = preferences.getBoolean("settings_copy_hide", false);
        } catch (Exception e) {
        }

        // Registered here and unregistered in onDestroy.
        registerReceiver(this.hideReceiver, new IntentFilter("hideEmoticonOverlay"));
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Stored for onContextItemSelected, which runs later for the chosen item. The cast holds
        // because only views made by createEmoticonView are registered for the menu.
        this.selectedView = (TextView) view;
        contextMenu.setHeaderTitle(this.selectedView.getText());

        ItemTag itemTag = (ItemTag) view.getTag();
        // Custom slots get copy and share only when they hold text, and always get edit. Other
        // items toggle between adding and removing a favorite based on the favorite flag.
        if (!itemTag.editable) {
            contextMenu.add(0, 6, 0, "複製表情");
            contextMenu.add(0, 7, 0, "分享表情");
            if (itemTag.favorite) {
                contextMenu.add(0, 9, 0, "移除最愛");
            } else {
                contextMenu.add(0, 8, 0, "設為最愛");
            }
        } else {
            if (itemTag.hasText) {
                contextMenu.add(0, 6, 0, "複製表情");
                contextMenu.add(0, 7, 0, "分享表情");
            }
            contextMenu.add(0, 5, 0, "編輯表情");
        }

        super.onCreateContextMenu(contextMenu, view, menuInfo);
    }

    protected void onDestroy() {
        unregisterReceiver(this.hideReceiver);
        super.onDestroy();
        overlayResumed = false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home send the task to the back instead of finishing, so the activity and its
        // built pages are kept; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            this.moveTaskToBack(true);
            overlayVisible = false;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onPause() {
        super.onPause();
        // Pausing and stopping both clear the two flags; only onResume sets overlayResumed back to
        // true.
        overlayVisible = false;
        overlayResumed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        overlayResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        overlayVisible = false;
        overlayResumed = false;
    }
}
