/*
 * Runs a square photo editor screen. A photo from the launching intent is decoded in a background
 * task into photoBitmap, shown in the CropperView, and turned into sourceBitmap, which feeds the
 * blurred backdrop in blurView. Two tab bars drive the editing: one switches between the blur,
 * pattern, colour, sticker, text and tools panels, and the other frames, rotates or flips the
 * photo. Image and text stickers are stacked in stickerContainer, and currentSticker tracks the
 * single one in edit mode. Saving draws playerLayout into a PNG, and back presses go through a
 * save-or-exit dialog; availableHeight must be set before initEditor because every panel is sized
 * from it.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.collage.IconAdapter;
import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmDialog;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmListener;
import com.JalnoLia.PhotoCollage.Editor.photosquare.CropperView;
import com.JalnoLia.PhotoCollage.Editor.photosquare.ItemClickSupport;
import com.JalnoLia.PhotoCollage.Editor.photosquare.adapter.StickerGridAdapter;
import com.JalnoLia.PhotoCollage.Editor.photosquare.color.ColorChangeListener;
import com.JalnoLia.PhotoCollage.Editor.photosquare.color.LineColorPicker;
import com.JalnoLia.PhotoCollage.Editor.photosquare.croper.CropperImageView;
import com.JalnoLia.PhotoCollage.Editor.photosquare.model.ItemCategory;
import com.JalnoLia.PhotoCollage.Editor.photosquare.sticker.StickerHolder;
import com.JalnoLia.PhotoCollage.Editor.photosquare.sticker.StickerView;
import com.JalnoLia.PhotoCollage.Editor.stickers.BitmapScaler;
import com.JalnoLia.PhotoCollage.Editor.stickers.ImageUtils;
import com.JalnoLia.PhotoCollage.Editor.stickers.StickerCatalog;
import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.moviemaker.libs.blur.BlurUtils;

import lib.ads.core.AdsHelper;
import common.core.util.task.LoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoSquareActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ToolbarView.ToolbarActionListener, ToolbarView.OnBackClickListener {
    /**
     * The order must match createToolTabs. A tab's getPosition() value is used directly as an index into
     * values(), so reordering either side opens the wrong panel.
     */
    public enum ToolType {
        BLUR, PATTERN, COLOR, STICKER, TEXT, TOOLS
    }

    /**
     * The order must match createMenuItems, because onFitModeSelected indexes values() with the
     * tab's getPosition() value.
     */
    public enum FitMode {
        FILL, INSIDE, LEFT, RIGHT, HORIZONTAL, VERTICAL
    }

    /**
     * Holds a label and icon resource for one tab, and also builds the two fixed tab lists. It is
     * an inner class, so it can only be created from an instance of the activity.
     */
    private class TabItem
    {
        /**
         * Empty placeholder used only as a receiver for createToolTabs and createMenuItems; -1
         * marks that no icon is set.
         */
        TabItem()
        {
            this.label = "";
            this.iconRes = -1;
        }

        TabItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        String label;

        int iconRes;

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Builds six entries whose order lines up one to one with ToolType, so the entry at index
         * 3 (STICKER) opens the sticker panel.
         */
        ArrayList<TabItem> createToolTabs() {
            ArrayList<TabItem> tabs = new ArrayList<>();
            tabs.add(new TabItem("BLUR", R.drawable.ic_invert_colors));
            tabs.add(new TabItem("PATTERN", R.drawable.ic_texture));
            tabs.add(new TabItem("COLOR", R.drawable.ic_palette));
            tabs.add(new TabItem("STICKER", R.drawable.ic_insert_emoticon));
            tabs.add(new TabItem("TEXT", R.drawable.ic_format_color));
            tabs.add(new TabItem("TOOLS", R.drawable.ic_tune));
            return tabs;
        }

        /**
         * Builds six entries in FitMode order. setupMainTabs reads only the icons, so these labels
         * never reach the screen.
         */
        ArrayList<TabItem> createMenuItems() {
            ArrayList<TabItem> tabs = new ArrayList<>();
            tabs.add(new TabItem("Fill", R.mipmap.ic_fullscreen_white));
            tabs.add(new TabItem("Inside", R.mipmap.ic_fullscreen_exit_white));
            tabs.add(new TabItem("Left",R.mipmap.ic_rotate_left_white));
            tabs.add(new TabItem("Right", R.mipmap.ic_rotate_right_white));
            tabs.add(new TabItem("Horizontal", R.mipmap.ic_flip_h_white));
            tabs.add(new TabItem("Vertical", R.mipmap.ic_flip_v_white));
            return tabs;
        }
    }

    /**
     * Tag for the colour-picker debug log; the copy helpers log under a separate literal tag.
     */
    private String logTag = PhotoSquareActivity.class.getSimpleName();
    /**
     * Set by saveImage just before the save task runs, then read by that task's callbacks to write
     * the file, scan it and pass it to the preview.
     */
    private String savePath;
    /**
     * Blur
     */
    private int blurRadius = 50;
    /**
     * Sticker
     */

    private AppBarLayout toolsAppBar;
    /**
     * Both pattern bars are shown and hidden together by showPatternPanel and hidePatternPanel.
     */
    private AppBarLayout patternAppBar, patternItemAppBar;
    private LinearLayout colorLayout, blurLayout;
    private LinearLayout stickerAppBar, stickerLayout;
    private RelativeLayout stickerContainer;
    private RelativeLayout textLayout;
    private ImageView blurView;
    private CropperView cropper;

    /**
     * Index of the sticker category last tapped in the category strip. The grid click handler
     * reads it to know which category a grid position belongs to; it starts at 0 to match the
     * grid's initial items.
     */
    private int selectedStickerCategory = 0;
    private RelativeLayout playerLayout;
    private TextView blurText;
    /**
     * The sticker currently in edit mode, or null before any sticker is added. Tool changes, fit
     * changes, gestures and saving clear its edit state.
     */
    private  StickerView currentSticker;

    /**
     * photoBitmap is the working photo and is replaced by each rotate or flip. sourceBitmap is
     * built once at load time from the scaled photo and is only ever copied, never drawn directly.
     */
    private Bitmap photoBitmap, sourceBitmap;

    /**
     * Pixel height left for the bottom menus. It is computed in onCreate and must be set before
     * initEditor, because the panel heights are fractions of it.
     */
    private int availableHeight = 0;
    /**
     * Becomes true after a save completes. The exit dialog uses it to decide whether leaving needs
     * a save first.
     */
    private boolean saved = false;

    /**
     * Text
     */
    private int[] colors;
    /**
     * Row from the text-sample list that is currently highlighted; null until the first tap.
     */
    private View    selectedTextItem;
    /**
     * Font applied to the editor and the samples. It starts as the bundled UNI.TTF asset and is
     * updated by each font tap.
     */
    private Typeface currentTypeface;

    private EditText textEditor;

    /**
     * Created once in initEditor and reused by every back press, with a new listener each time.
     */
    private SaveConfirmDialog exitDialog;

    /**
     * Changes only the cropper's framing, so photoBitmap itself stays untouched.
     */
    private void fillImage()
    {
        cropper.fill();
    }

    private void fitImageInside()
    {
        cropper.fitInside();
    }

    /**
     * Rotates a new bitmap by -90 degrees and hands it to the cropper. Before a photo loads, or
     * when no path was given, photoBitmap is null and the tap does nothing. The blur source made
     * at load time is left as it was.
     */
    private void rotateLeft()
    {
        if (photoBitmap != null) {
            photoBitmap = ImageUtils.rotate(photoBitmap, -90.0F);
            cropper.setImageBitmap(photoBitmap);
        }
    }

    private void rotateRight()
    {
        if (photoBitmap != null) {
            photoBitmap = ImageUtils.rotate(photoBitmap, 90.0F);
            cropper.setImageBitmap(photoBitmap);
        }
    }

    /**
     * Same pattern as the rotations: photoBitmap is replaced by a mirrored copy and pushed to the
     * cropper.
     */
    private void flipHorizontal() {
        if (photoBitmap != null) {
            photoBitmap = ImageUtils.flipHorizontal(photoBitmap);
            cropper.setImageBitmap(photoBitmap);
        }
    }

    private void flipVertical() {
        if (photoBitmap != null) {
            photoBitmap = ImageUtils.flipVertical(photoBitmap);
            cropper.setImageBitmap(photoBitmap);
        }
    }

    private void hidePatternPanel()
    {
        patternAppBar.setVisibility(View.GONE);
        patternItemAppBar.setVisibility(View.GONE);
    }

    private void hideStickerPanel()
    {
        stickerAppBar.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
    }

    /**
     * Hiding the keyboard needs a window token, so it uses the editor's own token.
     */
    private void hideTextPanel()
    {
        textLayout.setVisibility(View.GONE);
        final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }

    /**
     * Tints the backdrop through a colour filter rather than redrawing it. The preselected entry
     * is colors[1], so the colour array needs at least two items.
     */
    private void setupColorPanel()
    {
        colorLayout = findViewById(R.id.viewColorPick);
        LineColorPicker colorPicker = (LineColorPicker) findViewById(R.id.lineColorPick);
        colorPicker.setColors(colors);
        colorPicker.setSelectedColor(colors[1]);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                Log.d(logTag, "Selected color " + Integer.toHexString(color));
                blurView.setColorFilter(color);
            }
        });
    }

    /**
     * Builds a category tab bar and a horizontal list of pattern thumbnails. Selecting a tab swaps
     * the list items, and tapping a thumbnail tiles the chosen pattern into the backdrop.
     */
    private void setupPatternPanel()
    {
        patternAppBar = (AppBarLayout) findViewById(R.id.appBarPattern);
        patternItemAppBar = (AppBarLayout) findViewById(R.id.appBarPatternItem);
        ViewGroup.LayoutParams layoutParams = patternItemAppBar.getLayoutParams();
        // The item bar takes half of the menu area. The tabs use the same minimum height, and each
        // tab icon is a third of it.
        layoutParams.height = availableHeight / 2;

        final List<ItemCategory> categories = StickerCatalog.getIconSets();
        RecyclerView patternList = (RecyclerView)patternItemAppBar.findViewById(R.id.recycler_pattern);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The list starts with the first category, which matches the tab TabLayout selects first
        // by default.
        final IconAdapter patternAdapter = new IconAdapter(this, categories.get(0).getItems(), availableHeight / 2);
        patternList.setLayoutManager(layoutManager);
        patternList.setItemAnimator(new DefaultItemAnimator());
        patternList.setAdapter(patternAdapter);;

        final TabLayout tabs = (TabLayout) findViewById(R.id.tabsPattern);
        tabs.setMinimumHeight(availableHeight / 2);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // Each category gets a custom tab view: a RelativeLayout with a square icon centred inside
        // it.
        for (int i = 0; i < categories.size(); i++)
        {
            TabLayout.Tab tab = tabs.newTab();
            RelativeLayout parent = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            parent.addView(imageView);
            tab.setCustomView(parent);

            imageView.setImageResource(categories.get(i).getIcon());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(availableHeight / 3, availableHeight / 3);
            // -1 is RelativeLayout.TRUE, which switches the CENTER_IN_PARENT rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageView.setLayoutParams(params);

            tabs.addTab(tab);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // onTabSelected swaps the adapter's items, while a click reads the category from
                // getSelectedTabPosition. Both must refer to the same tab for the position to
                // index the right items array.
                patternAdapter.setItems(categories.get(tab.getPosition()).getItems());
                patternAdapter.notifyDataSetChanged();
            }
        });

        ItemClickSupport.addTo(patternList)
                .setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Clears any colour tint first so the pattern shows in its own colours.
                        blurView.setColorFilter(0);
                        // The raw resource is copied to temp.png, decoded from there, and then
                        // tiled by ImageUtils.createPattern before being shown.
                        Bitmap bitmap = loadBitmap(copyRawToTemp(categories.get(tabs.getSelectedTabPosition()).getItems()[position]));
                        bitmap = ImageUtils.createPattern(bitmap);
                        blurView.setImageBitmap(bitmap);
                    }
                });
    }
    /**
     * Builds a category strip over a five-column grid of stickers. A strip tap refills the grid,
     * and a grid tap adds that sticker to the canvas and closes the panel.
     */
    private void setupStickerPanel()
    {
        stickerContainer = (RelativeLayout) findViewById(R.id.rlMainSticker);
        stickerLayout = (LinearLayout) findViewById(R.id.viewSticker);

        final List<ItemCategory> categories = StickerCatalog.getStickerSets();
        // Collects each category's icon, in the same order as categories, so a strip position maps
        // straight back to its category.
        int[] icons = new int[categories.size()];
        for (int i = 0; i < categories.size(); i++)
        {
            icons[i] = categories.get(i).getIcon();
        }

        stickerAppBar = (LinearLayout) findViewById(R.id.appBarSticker);
        RecyclerView categoryList = (RecyclerView)findViewById(R.id.recycler_sticker);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        final IconAdapter categoryAdapter = new IconAdapter(this, icons, availableHeight / 2);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);

        GridView gridView = (GridView) findViewById(R.id.gridSticker);
        // Leaves six one-dp gaps around five columns. For example, with a 1080 px screen and
        // dpToPx(1) = 3, the width is (1080 - 18) / 5 = 212 px after integer division.
        int columnWidth = (AdsHelper.screenWidth - dpToPx(1) * 6) / 5;
        gridView.setNumColumns(5);
        gridView.setColumnWidth(columnWidth);

        final StickerGridAdapter gridAdapter = new StickerGridAdapter(this, categories.get(0).getItems(), columnWidth);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid only knows the item position, so the category comes from the index last
                // set by the strip.
                ItemCategory category = categories.get(selectedStickerCategory);
                addAssetSticker(category.prefix, position);
                hideStickerPanel();
            }
        });

        ItemClickSupport.addTo(categoryList)
                .setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Stored before the grid is refilled so that later grid clicks resolve
                        // against the category now on screen.
                        selectedStickerCategory = position;
                        gridAdapter.setItems(categories.get(selectedStickerCategory).getItems());
                        gridAdapter.notifyDataSetChanged();
                    }
                });
    }
    /**
     * Builds the text editor panel: a row of sample strings, a font row, a colour line and a size
     * slider. Its buttons cancel, pick a font or colour, or render the typed text into a bitmap
     * sticker.
     */
    private void setupTextPanel()
    {
        textLayout = findViewById(R.id.viewText);
        ViewGroup.LayoutParams params = textLayout.getLayoutParams();
        // The panel is two thirds of the screen width tall; for example, 1080 px gives 720 px.
        params.height = AdsHelper.screenWidth * 2 / 3;

        textEditor = (EditText)findViewById(R.id.edtMain);
        currentTypeface = Typeface.createFromAsset(getAssets(), "font/UNI.TTF");

        final LinearLayout textItemsLayout = findViewById(R.id.llListText);
        // The sample count is read from a fresh array. Each call to getTextSamples re-formats the
        // clock, so the time strings reflect when this setup runs.
        int count = getTextSamples().length;
        for (int i = 0; i < count; i++)
        {
            // Copies the loop index into a local that the click listener can capture.
            int idx = i;
            final View textItem = View.inflate(this, R.layout.item_text, null);
            ImageView bg = (ImageView)textItem.findViewById(R.id.imgBg);
            ViewGroup.LayoutParams layoutParams = bg.getLayoutParams();
            layoutParams.height = availableHeight / 3;
            TextView text = (TextView)textItem.findViewById(R.id.txtNumber);
            layoutParams = text.getLayoutParams();
            layoutParams.height = availableHeight / 3;
            text.setText(getTextSamples()[i]);
            text.setTypeface(currentTypeface);

            textItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first tap the item becomes both the old and new selection: it is
                    // painted dark and then primary, ending highlighted. Tapping the highlighted
                    // item again returns early. Tapping another item darkens the old one and
                    // highlights the new one.
                    if (selectedTextItem == null)
                        selectedTextItem = textItem;
                    else if (selectedTextItem == textItem)
                        return;

                    selectedTextItem.findViewById(R.id.imgBg)
                            .setBackgroundColor(ContextCompat.getColor(PhotoSquareActivity.this, R.color.colorPrimaryDark));
                    selectedTextItem = textItem;
                    selectedTextItem.findViewById(R.id.imgBg)
                            .setBackgroundColor(ContextCompat.getColor(PhotoSquareActivity.this, R.color.colorPrimary));
                    textEditor.setText(getTextSamples()[idx]);
                    // The 100 ms delay lets setText settle before the cursor is moved to the end
                    // of the new text.
                    textEditor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textEditor.setSelection(textEditor.getText().length());
                        }
                    }, 100);
                }
            });
            textItemsLayout.addView(textItem);
        }

        final LinearLayout fontItemsLayout = findViewById(R.id.llListFont);
        ViewGroup.LayoutParams layoutParams = fontItemsLayout.getLayoutParams();
        layoutParams.height = availableHeight / 3;

        // Font file names come from a string array and are loaded from the assets font/ folder.
        // Each row shows the same sample string in its own face.
        String[] fontList = getResources().getStringArray(R.array.fonts_items);
        for (int i = 0; i < fontList.length; i++)
        {
            View view = View.inflate(this, R.layout.row_typeface, null);
            // Each typeface is created once here and captured by its row's click handler, which
            // applies it to the editor and remembers it.
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontList[i]);
            TextView text = (TextView)view.findViewById(R.id.txt_name);
            text.setTypeface(typeface);
            ViewGroup.LayoutParams lp = text.getLayoutParams();
            lp.height = availableHeight / 3;
            lp.width = availableHeight / 3;
            text.setText(getResources().getString(R.string.strFont));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textEditor.setTypeface(typeface);
                    currentTypeface = typeface;
                }
            });

            fontItemsLayout.addView(view);
        }

        final LineColorPicker lineColorLayout = (LineColorPicker)findViewById(R.id.lineColorPickText);
        lineColorLayout.getLayoutParams().height = availableHeight / 3;
        lineColorLayout.setColors(colors);
        // Text starts with colors[0]. The hint is tinted as well so an empty editor previews the
        // chosen colour.
        lineColorLayout.setSelectedColor(colors[0]);
        lineColorLayout.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                textEditor.setTextColor(color);
                textEditor.setHintTextColor(color);
            }
        });

        SeekBar seekBar = (SeekBar)findViewById(R.id.sliderAlphaText);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as a pixel size. For example, progress 48 sets 48 px
                // text.
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The slider starts at the editor's current pixel size, truncated to an int, and clamped
        // by SeekBar to its own range.
        seekBar.setProgress((int)textEditor.getTextSize());

        findViewById(R.id.imgSetCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideTextPanel();
                    }
                });

        findViewById(R.id.imgSetFinish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text creates no sticker, but the panel is still closed.
                        if (textEditor.getText().toString().length() != 0)
                        {
                            // Strips the background, cursor and composing state so the captured
                            // bitmap contains only the styled glyphs.
                            textEditor.setBackgroundColor(ContextCompat.getColor(PhotoSquareActivity.this, R.color.colorTranparent));
                            textEditor.setCursorVisible(false);
                            textEditor.setSelectAllOnFocus(false);
                            textEditor.setError(null);
                            textEditor.setSelected(false);
                            textEditor.clearComposingText();

                            // The bitmap matches the editor's current size. Laying the editor out
                            // at the origin makes draw start at pixel (0, 0) of the canvas.
                            Bitmap bitmap = Bitmap.createBitmap(textEditor.getWidth(), textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            textEditor.layout(0, 0, textEditor.getWidth(), textEditor.getHeight());
                            textEditor.draw(canvas);
                            addBitmapSticker(bitmap);

                            // The cursor is turned back on for the next time the panel is opened.
                            textEditor.setCursorVisible(true);
                        }

                        hideTextPanel();
                    }
                });

        findViewById(R.id.imgSetFont)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The font row is shown on top of the panel by bringing its horizontal
                        // container to the front.
                        fontItemsLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.hzFont).bringToFront();
                    }
                });

        findViewById(R.id.imgSetColor)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lineColorLayout.setVisibility(View.VISIBLE);
                        lineColorLayout.bringToFront();
                    }
                });
    }
    /**
     * Fills the tool tab bar and then builds every panel it controls, along with the fit tab bar.
     */
    private void setupToolsMenu()
    {
        TabLayout toolTabs = (TabLayout) findViewById(R.id.tabsToolsMenu);
        toolTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));
        ArrayList<TabItem> tabData = new TabItem().createToolTabs();
        for (TabItem data : tabData)
        {
            TabLayout.Tab tabItem = toolTabs.newTab();
            tabItem.setText(data.getLabel());
            tabItem.setIcon(data.getIconRes());
            toolTabs.addTab(tabItem);
        }
        // The TOOLS tab is selected before the listener is attached, so this initial selection
        // does not call onToolSelected.
        toolTabs.getTabAt(5).select();
        ViewGroup.LayoutParams params = toolTabs.getLayoutParams();
        // The tool bar takes half of the remaining menu height.
        params.height = availableHeight / 2;
        // onTabReselected only reopens the sticker and text panels. All panel switching goes through
        // onToolSelected in onTabSelected.
        toolTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ToolType type = ToolType.values()[tab.getPosition()];
                if (type == ToolType.STICKER)
                    showStickerPanel();
                if (type == ToolType.TEXT)
                    showTextPanel();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }
        });
        // The panels are built here, after the tab bars exist. Their fields must be set before any
        // tab event reaches onToolSelected.
        setupMainTabs();
        setupPatternPanel();
        setupColorPanel();
        setupStickerPanel();
        setupTextPanel();
    }
    /**
     * Fills the fit tab bar with icons only, in FitMode order.
     */
    private void setupMainTabs()
    {
        TabLayout layout = findViewById(R.id.tabsTools);
        layout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));
        ArrayList<TabItem> tabData = new TabItem().createMenuItems();
        for (TabItem data : tabData)
        {
            TabLayout.Tab tabItem = layout.newTab();
            tabItem.setIcon(data.getIconRes());
            layout.addTab(tabItem);
        }

        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection runs the action again, so tapping Left twice in a row rotates the
                // photo 180 degrees.
                onFitModeSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onFitModeSelected(tab.getPosition());
            }
        });
    }

    private void initEditor() {
        // Loaded first, because the colour and text panels index into this array during
        // setupToolsMenu.
        colors = getResources().getIntArray(R.array.color_items);

        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerVideo);
        // The preview is square: its height equals the screen width.
        playerLayout.getLayoutParams().height = AdsHelper.screenWidth;

        RelativeLayout menuBottom = (RelativeLayout) findViewById(R.id.viewMenuBot);
        menuBottom.getLayoutParams().height = availableHeight / 2;

        toolsAppBar = (AppBarLayout) findViewById(R.id.appBarTools);

        blurLayout = (LinearLayout) findViewById(R.id.llBlur);
        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.seekbarBlur);
        // The activity is the blur slider's listener. It updates the label while dragging and
        // re-blurs only when the drag stops.
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurText = (TextView) findViewById(R.id.tvBlur);
        blurView = (ImageView) findViewById(R.id.image_blur);
        cropper = (CropperView) findViewById(R.id.image_crop);
        cropper.fitInside();
        // The grid is hidden while the photo is dragged or pinched. When the gesture ends, the
        // grid returns and any active sticker leaves edit mode.
        cropper.getmImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureStart() {
                cropper.getmGridView().setShowGrid(false);
            }

            @Override
            public void onGestureEnd() {
                if (currentSticker != null)
                    currentSticker.setInEdit(false);
               cropper.getmGridView().setShowGrid(true);
            }
        });

        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // Created before any path can reach onBackPressed.
        exitDialog = new SaveConfirmDialog(this);
        setupToolsMenu();

        // Without a path nothing is loaded, so photoBitmap and sourceBitmap stay null and the
        // transform and blur handlers do nothing.
        String opened = getIntent().getStringExtra(AppConstants.PATH_KEY);
        if (opened != null)
        {
            showProgress(getString(R.string.strTitleTextDialog));
            final String path = opened;
            // doInBackground decodes the file, scales it with factor 2 and builds the blur source.
            // onComplete shows the photo and the initial backdrop, then closes the progress
            // dialog.
            executeTask(new LoadCallback() {
                @Override
                public void onComplete() {
                    cropper.setImageBitmap(photoBitmap);
                    // The first backdrop uses a factor of 10, against 2 in applyBlur, and the
                    // default radius of 50.
                    Bitmap bmScaled = copyBlurSource();
                    bmScaled = ImageUtils.scaleDown(bmScaled, 10);
                    bmScaled = BlurUtils.blur(bmScaled, blurRadius, true);

                    blurView.setImageBitmap(bmScaled);
                    hideProgress();
                }

                @Override
                public void doInBackground(boolean success) {
                    photoBitmap = BitmapFactory.decodeFile(path);
                    photoBitmap = ImageUtils.scaleDown(photoBitmap, 2);
                    sourceBitmap = ImageUtils.createBlurSource(photoBitmap);
                }
            });
        }

        initAds();
    }


    /**
     * Text
     */
    private String[] getTextSamples()
    {
        // One timestamp is shared by every formatted entry, so all time and date samples describe
        // the same instant.
        long timeMillis = System.currentTimeMillis();

        // Fourteen samples. A sample's position here is the idx its row uses in the text panel.
        return new String[] {
                "#ExampleStudio",
                "#Quickeditor",
                "Merry Christmas",
                "Happy New Year",
                DateFormat.format("HH:mm", new Date(timeMillis)).toString(),
                DateFormat.format("hh:mm a", new Date(timeMillis)).toString(),
                DateFormat.format("HH:mm:ss", new Date(timeMillis)).toString(),
                DateFormat.format("dd/MM/yyyy", new Date(timeMillis)).toString(),
                DateFormat.format("MM/dd/yyyy", new Date(timeMillis)).toString(),
                DateFormat.format("MMM dd, yyyy", new Date(timeMillis)).toString(),
                DateFormat.format("MMMM dd, yyyy", new Date(timeMillis)).toString(),
                DateFormat.format("dd MMMM yyyy", new Date(timeMillis)).toString(),
                DateFormat.format("EEE", new Date(timeMillis)).toString(),
                DateFormat.format("EEEE", new Date(timeMillis)).toString()
        };
    }
    /**
     * Names the file with the current milliseconds under the app folder on external storage, so
     * each save gets a new name. It then renders and writes the image in a task.
     */
    private void saveImage() {
        savePath = Environment.getExternalStorageDirectory()
                + AppConstants.FOLDER_PATH + "/" + AppConstants.FOLDER_NAME + System.currentTimeMillis() + ".png";

        showProgress(getString(R.string.str_save_image));
        // The current sticker leaves edit mode before the preview is drawn into the saved bitmap.
        if (currentSticker != null)
            currentSticker.setInEdit(false);

        LoadCallback callback   = new LoadCallback() {
            @Override
            public void onComplete() {
                hideProgress();
                // Marks the work as saved, registers the file with the media scanner, and opens
                // the preview only after the interstitial callback completes.
                saved = true;
                notifyMediaScanner(savePath);
                showInterstitial(new AdCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(PhotoSquareActivity.this, PreviewActivity.class);
                        intent.putExtra(AppConstants.PATH_KEY, savePath);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void doInBackground(boolean success) {
                // Captures the whole square preview at its on-screen size, including the backdrop,
                // photo and stickers.
                Bitmap viewBitmap = Bitmap.createBitmap(playerLayout.getWidth(), playerLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(viewBitmap);
                playerLayout.draw(canvas);
                ImageUtils.saveBitmap(savePath, viewBitmap);
            }
        };

        executeTask(callback);
    }
    /**
     * bringToFront puts the panel above its siblings. onToolSelected does not hide the blur,
     * colour and tools panels; the new panel is simply drawn over them.
     */
    private void showBlurPanel()
    {
        blurLayout.setVisibility(View.VISIBLE);
        blurLayout.bringToFront();
    }
    private void showColorPanel()
    {
        colorLayout.setVisibility(View.VISIBLE);
        colorLayout.bringToFront();
    }
    private void showPatternPanel()
    {
        patternAppBar.setVisibility(View.VISIBLE);
        patternItemAppBar.setVisibility(View.VISIBLE);
        patternAppBar.bringToFront();
    }

    private void showStickerPanel() {
        stickerAppBar.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);
        stickerAppBar.bringToFront();
    }

    /**
     * The 100 ms delay gives the newly visible editor time to take focus before the cursor moves
     * to the end and the keyboard opens.
     */
    private void showTextPanel()
    {
        textLayout.setVisibility(View.VISIBLE);
        textLayout.bringToFront();

        final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        textEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                textEditor.requestFocus();
                textEditor.setSelection(textEditor.getText().length());
                inputMethodManager.showSoftInput(textEditor, 0);
            }
        }, 100);
    }

    private void showToolsPanel()
    {
        toolsAppBar.setVisibility(View.VISIBLE);
        toolsAppBar.bringToFront();
    }

    /**
     * Wraps a rendered text bitmap in a full-size StickerView and makes it the current sticker.
     * Delete removes it, select moves edit mode to the tapped sticker, and replace swaps in a new
     * view with the same layout params.
     */
    private void addBitmapSticker(Bitmap sticker)
    {
        final StickerView stikerView = new StickerView(this, false);
        stikerView.setBitmap(sticker);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(stikerView, params);

        final StickerHolder holder = new StickerHolder(stikerView, sticker);
        setCurrentSticker(stikerView);
        stikerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerContainer.removeView(holder.stickerView);
            }

            @Override
            public void onSelect(StickerView newStickerView) {
                currentSticker.setInEdit(false);
                currentSticker = newStickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onReplace(StickerView newStickerView) {
                stickerContainer.removeView(holder.stickerView);
                stickerContainer.addView(newStickerView, params);
            }
        });
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is turned off before the new one is
     * turned on.
     */
    private void setCurrentSticker(StickerView view)
    {
        if (currentSticker != null)
            currentSticker.setInEdit(false);
        currentSticker = view;
        currentSticker.setInEdit(true);
    }

    /**
     * Streams an asset from the ecoticon folder into temp.png in the app's data directory and
     * returns that path. dest stays empty if the asset cannot be opened. Each call overwrites the
     * same file.
     */
    private String copyAssetToTemp(String file)
    {
        String dest = "";
        try
        {
            InputStream is = getAssets().open("ecoticon/" + file);
            dest = "/data/data/" + getPackageName() + "/temp.png";
            OutputStream os = new FileOutputStream(dest);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, length);
            }

            is.close();
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
            Log.e("tag" , e.getMessage());
        }

        return dest;
    }

    /**
     * Decodes in ARGB_8888. BitmapFactory returns null if the file is missing or cannot be
     * decoded.
     */
    private Bitmap loadBitmap(String path)
    {
        File file = new File(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap;
    }

    /**
     * Clears sticker edit mode and hides the pattern, sticker and text panels. The keyboard is not
     * hidden here, because only the text panel's visibility is changed. The tab index then picks
     * the panel to show.
     */
    private void onToolSelected(int tabIndex) {
        if (currentSticker != null)
            currentSticker.setInEdit(false);
        hidePatternPanel();
        hideStickerPanel();
        textLayout.setVisibility(View.GONE);

        switch (ToolType.values()[tabIndex])
        {
            case BLUR:
                showBlurPanel();
                break;
            case PATTERN:
                showPatternPanel();
                break;
            case COLOR:
                showColorPanel();
                break;
            case STICKER:
                showStickerPanel();
                break;
            case TEXT:
                showTextPanel();
                break;
            case TOOLS:
                showToolsPanel();
                break;
        }
    }

    /**
     * Clears sticker edit mode, then maps the tab position to a FitMode. FILL and INSIDE only
     * reframe, while the other four replace photoBitmap.
     */
    private void onFitModeSelected(int tabIndex)
    {
        if (currentSticker != null)
            currentSticker.setInEdit(false);
        FitMode mode = FitMode.values()[tabIndex];
        switch (mode) {
            case FILL:
                fillImage();
                break;
            case INSIDE:
                fitImageInside();
                break;
            case LEFT:
                rotateLeft();
                break;
            case RIGHT:
                rotateRight();
                break;
            case HORIZONTAL:
                flipHorizontal();
                break;
            case VERTICAL:
                flipVertical();
                break;
        }
    }
    /**
     * Same copy as copyAssetToTemp but from a raw resource id, writing the same temp.png. Callers
     * decode the result at once, before any later copy overwrites it.
     */
    private String copyRawToTemp(int id)
    {
        Resources resources = getResources();

        String dest = "";
        try
        {
            InputStream io = resources.openRawResource(id);
            dest = "/data/data/" + getPackageName() + "/temp.png";
            OutputStream os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = io.read(buffer)) != -1)
            {
                os.write(buffer, 0, length);
            }

            io.close();
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
            Log.e("tag" , e.getMessage());
        }

        return dest;
    }
    /**
     * Sticker
     */
    public void addAssetSticker(String category, int index)
    {
        final StickerView stikerView = new StickerView(this);
        Bitmap sticker = loadBitmap(copyAssetToTemp(category + (index + 1)));
        int size = AdsHelper.screenWidth;
        sticker  = BitmapScaler.scaleBitmap(sticker, Math.max(size, size));
        stikerView.setBitmap(sticker);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(stikerView, params);

        final StickerHolder holder = new StickerHolder(stikerView, sticker);
        setCurrentSticker(stikerView);
        stikerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerContainer.removeView(holder.stickerView);
            }

            @Override
            public void onSelect(StickerView newStickerView) {
                currentSticker.setInEdit(false);
                currentSticker = newStickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onReplace(StickerView newStickerView) {
                stickerContainer.removeView(holder.stickerView);
                stickerContainer.addView(newStickerView, params);
            }
        });
    }

    /**
     * The toolbar's Next action saves the composite image.
     */
    @Override
    public void onNextClicked() {
        saveImage();
    }
    /**
     * Blurs a half-scale copy of the source using the blurRadius field. progress only decides
     * whether the result is shown: with 0, nothing changes.
     */
    public void applyBlur(int progress)
    {
        Bitmap bmScaled   = copyBlurSource();
        bmScaled = ImageUtils.scaleDown(bmScaled, 2);

        if (bmScaled != null) {
            final Bitmap blur = BlurUtils.blur(bmScaled, blurRadius, true);
            if (blur != null && !blur.isRecycled() && progress != 0) {
                blurView.setImageBitmap(blur);
            }
        }
    }
    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Shows the save dialog in a mode that depends on saved. onSave just closes the screen. onExit
     * closes it if already saved and otherwise starts a save, which then opens the preview.
     */
    @Override
    public void onBackPressed() {
        SaveConfirmListener listener = new SaveConfirmListener()
        {
            @Override
            public void onSave() {
                finish();
            }

            @Override
            public void onExit() {
                if (saved)
                    finish();
                else
                    saveImage();
            }
        };
        exitDialog.setExitMode(saved);
        exitDialog.setListener(listener);
        exitDialog.show();
    }

    /**
     * AdsHelper.init runs before super.onCreate and before the screenWidth and screenHeight values
     * used below are read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsHelper.init(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        ToolbarView toolbarView = (ToolbarView) findViewById(R.id.mMainToolbar);
        toolbarView.setOnBackClickListener(this);
        toolbarView.setToolbarActionListener(this);
        toolbarView.setTitle(getString(R.string.edit_activity_name));
        toolbarView.setNextText(getString(R.string.strSave));
        toolbarView.setTextBack(getString(R.string.icon_back_md));
        toolbarView.showNextText();

        // Height left for the menus below the square preview
        availableHeight = AdsHelper.screenHeight - (dpToPx(50) + dpToPx(60) + AdsHelper.screenWidth);

        // Editor
        initEditor();
    }

    /**
     * The home/up button goes through the same save dialog as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only updates the label while dragging; the expensive blur waits for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        blurText.setText("Blur: " + progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The released slider value becomes the new radius. 0 shows the unblurred half-scale source
     * and any other value re-blurs; both clear the colour tint first. Nothing happens before the
     * photo loads.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        blurRadius = seekBar.getProgress();
        if (sourceBitmap != null) {
            blurView.setColorFilter(0);
            if (blurRadius <= 0)
                showUnblurredPreview();
            else
                applyBlur(blurRadius);
        }
    }
    /**
     * Returns a mutable copy so scaling and blurring never touch sourceBitmap; returns null before
     * a photo is loaded.
     */
    protected Bitmap copyBlurSource() {
        if (sourceBitmap == null) {
            return null;
        }
        return sourceBitmap.copy(sourceBitmap.getConfig(), true);
    }

    /**
     * Shows the blur source scaled with factor 2, without blurring, as the backdrop.
     */
    public void showUnblurredPreview() {
        Bitmap bmScaled = copyBlurSource();
        bmScaled = ImageUtils.scaleDown(bmScaled, 2);
        if (bmScaled != null) {
            blurView.setImageBitmap(bmScaled);
        }
    }
}
