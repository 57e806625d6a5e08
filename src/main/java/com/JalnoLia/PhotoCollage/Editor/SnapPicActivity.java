/*
 * Runs a single-photo editor screen. An image whose path arrives in the launching intent is
 * decoded in a background task, shown in a crop view over a blurred copy of itself, and can be
 * filled, fitted, rotated or flipped. A caption label with an emoji-capable editor, stickers and
 * colour controls sit on top, and four main tabs decide which panel is visible; nearly every panel
 * is sized from availableHeight, which onCreate computes before initViews runs. Saving draws the
 * square preview layout into a PNG in the background, then opens a preview screen with the file's
 * path.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.collage.IconAdapter;
import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmDialog;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmListener;
import com.JalnoLia.PhotoCollage.Editor.photosquare.CropperView;
import com.JalnoLia.PhotoCollage.Editor.photosquare.ItemClickSupport;
import com.JalnoLia.PhotoCollage.Editor.photosquare.TextViewLabel;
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
import com.devlibs.emoticon.Helper.EmojiconEditText;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.moviemaker.libs.blur.BlurUtils;

import lib.ads.core.AdsHelper;
import common.core.util.task.LoadCallback;
import lib.emoji.view.popup.EmojiPopup;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SnapPicActivity extends BaseActivity implements View.OnClickListener, ToolbarView.ToolbarActionListener, ToolbarView.OnBackClickListener {

    /**
     * Used only as the tag for the log line in onActivityResult.
     */
    private String logTag = SnapPicActivity.class.getSimpleName();
    /**
     * The working image, null until the background load completes, so rotate and flip do nothing
     * before then; each transform replaces it with its result, so transforms add up.
     */
    private Bitmap sourceBitmap;
    /**
     * Blur source made from the loaded image; it is only read through getPreviewBitmap, which
     * hands out a mutable copy.
     */
    private Bitmap previewBitmap;
    /**
     * Radius passed to BlurUtils.blur for the background behind the crop view.
     */
    private int blurRadius = 50;
    private RelativeLayout playerLayout;
    private ImageView blurView;

    private CropperView cropView;
    private AppBarLayout gravityAppBar;
    /**
     * Screen height left after the toolbar allowance, 60 px and the square preview; for example
     * 1920 - (150 + 60 + 1080) = 630 with 1 dp = 3 px, so the bottom menu gets 315 px and gravity
     * icons 210 px.
     */
    private int availableHeight = 0;

    private String savePath;
    /**
     * Set once a save finishes; the exit dialog's mode and its onExit branch both depend on it.
     */
    private boolean imageSaved = false;

    private int[] colors;
    /**
     * Replaced with black in initViews; paired with textAlpha to colour the label's background.
     */
    private int textColor = Color.WHITE;
    /**
     * Read as a percentage: it is divided by 100 before ImageUtils.applyAlpha, so 60 becomes 0.6.
     */
    private float textAlpha = 60;
    /**
     * Padding in pixels around the caption; the side-aligned placements put twice this value on
     * one side only.
     */
    private int textMargin = 0;
    private LinearLayout textMarginLayout;

    /**
     * Current caption placement, read by the margin seek bar to choose its padding; initViews sets
     * it before any menu is built, because a switch on null would throw.
     */
    private TextGravity gravity;
    private TextViewLabel textLabel;
    private String textContent = "";

    private EmojiconEditText editText;
    private SaveConfirmDialog exitDialog;

    private AppBarLayout toolsAppBar;
    private LinearLayout colorPickView, stickerView, stickerAppBar;
    private RelativeLayout stickerContainer;

    /**
     * The one sticker in edit mode; most actions clear its edit state first, so at most one
     * sticker shows its editing state at a time.
     */
    private StickerView selectedSticker;
    private RelativeLayout textPanel;
    private Typeface fontTypeface;
    /**
     * Index into the sticker catalog used when a grid cell is tapped; it starts at 0 to match the
     * grid's initial items.
     */
    private int selectedCategoryIndex = 0;

    /**
     * Created in initTextMenu; hideTextPanel dismisses it, so hideMenus must not run before
     * initTextMenu.
     */
    EmojiPopup emojiPopup;

    /**
     * Placements listed in the same order as getGravityIcons, because applyTextGravity turns a tab
     * position into a constant with values()[index]. The constructor argument is not stored, so
     * only declaration order counts.
     */
    public enum TextGravity {
        CENTER(0),
        TOP_CENTER(1),
        BOTTOM_CENTER(2),
        CENTER_LEFT(3),
        TOP_RIGHT(4),
        TOP_LEFT(5),
        CENTER_RIGHT(6),
        BOTTOM_LEFT(7),
        BOTTOM_RIGHT(8);

        TextGravity(int value) {
        }
    }

    /**
     * Kept in the same order as getFitModeTabs, since onFitModeTabSelected indexes values() by tab
     * position.
     */
    public enum FitMode {
        FILL(0),
        INSIDE(1),
        LEFT(2),
        RIGHT(3),
        HORIZONTAL(4),
        VERTICAL(5);

        FitMode(int value) {
        }
    }

    /**
     * Kept in the same order as getMainTabs, because onMainTabSelected maps tab position to a
     * constant through values().
     */
    public enum ToolMenu {
        KHUNG(0),      //frame
        CHU(1),      //text
        MATCUOI(2),  //stickers
        CONGCU(3);    //tools

        ToolMenu(int value) {
        }
    }

    /**
     * Holds a tab's label and icon; a default instance is also used as a factory for the tab lists
     * below.
     */
    private class TabItem {
        String label = "";
        int icon = -1;


        TabItem() {
        }

        TabItem(String label, int icon) {
            this.label = label;
            this.icon = icon;
        }

        public int getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Nine icons, one per TextGravity constant in declaration order.
         */
        int[] getGravityIcons() {
            return new int[]{
                    R.drawable.gravity1,
                    R.drawable.gravity2,
                    R.drawable.gravity3,
                    R.drawable.gravity4,
                    R.drawable.gravity5,
                    R.drawable.gravity6,
                    R.drawable.gravity7,
                    R.drawable.gravity8,
                    R.drawable.gravity9
            };
        }

        /**
         * Four tabs whose positions line up with the ToolMenu constants.
         */
        ArrayList<TabItem> getMainTabs() {
            ArrayList<TabItem> list = new ArrayList<>();
            list.add(new TabItem("SNAPPIC", R.mipmap.ic_pattern_while));
            list.add(new TabItem("STATUS", R.mipmap.ic_text_white));
            list.add(new TabItem("STICKERS", R.mipmap.ic_emoticon_white));
            list.add(new TabItem("TOOLS", R.mipmap.ic_tune_white));
            return list;
        }

        /**
         * Six tabs whose positions line up with the FitMode constants.
         */
        ArrayList<TabItem> getFitModeTabs() {
            ArrayList<TabItem> list = new ArrayList<>();
            list.add(new TabItem("Fill", R.mipmap.ic_fullscreen_white));
            list.add(new TabItem("Inside", R.mipmap.ic_fullscreen_exit_white));
            list.add(new TabItem("Left", R.mipmap.ic_rotate_left_white));
            list.add(new TabItem("Right", R.mipmap.ic_rotate_right_white));
            list.add(new TabItem("Horizontal", R.mipmap.ic_flip_h_white));
            list.add(new TabItem("Vertical", R.mipmap.ic_flip_v_white));
            return list;
        }
    }

    /**
     * Mirrors the current image and gives the result to cropView; doing it twice in a row restores
     * the original orientation.
     */
    private void flipHorizontal() {
        if (sourceBitmap != null) {
            sourceBitmap = ImageUtils.flipHorizontal(sourceBitmap);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    private void flipVertical() {
        if (sourceBitmap != null) {
            sourceBitmap = ImageUtils.flipVertical(sourceBitmap);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * Closes the frame, sticker and text panels; toolsAppBar is left as it is.
     */
    private void hideMenus() {
        hideFramePanels();
        hideStickerPanels();
        hideTextPanel();
    }

    private void hideFramePanels() {
        gravityAppBar.setVisibility(View.GONE);
        colorPickView.setVisibility(View.GONE);
    }

    private void hideStickerPanels() {
        stickerAppBar.setVisibility(View.GONE);
        stickerView.setVisibility(View.GONE);
    }

    /**
     * Also dismisses the emoji popup so it does not stay open over a hidden panel.
     */
    private void hideTextPanel() {
        textPanel.setVisibility(View.GONE);
        emojiPopup.dismiss();
    }

    /**
     * Builds the nine placement tabs plus the opacity, corner and margin seek bars and the frame
     * colour picker; every listener writes into textLabel, which loadImageFromIntent has already
     * looked up.
     */
    private void initGravityMenu() {
        gravityAppBar = (AppBarLayout) findViewById(R.id.appBarGravity);
        TabLayout gravityTabs = (TabLayout) findViewById(R.id.tabsGravity);
        gravityTabs.setTabTextColors(
                ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));

        TabItem tabItem = new TabItem();
        int[] icons = tabItem.getGravityIcons();
        for (final int icon : icons) {
            TabLayout.Tab tab = gravityTabs.newTab();

            ImageView imageView = new ImageView(this);
            RelativeLayout layout = new RelativeLayout(this);
            layout.addView(imageView);
            tab.setCustomView(layout);
            imageView.setImageResource(icon);

            // Each icon is a square a third of availableHeight wide, centred in its tab.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    availableHeight / 3,
                    availableHeight / 3
            );
            // -1 is RelativeLayout.TRUE, which switches the centring rule on.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageView.setLayoutParams(layoutParams);

            gravityTabs.addTab(tab);
        }

        gravityTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int index = tab.getPosition();
                applyTextGravity(index);
            }
        });

        // The listener is already attached, so this runs applyTextGravity(1), TOP_CENTER, matching
        // the default set in initViews.
        gravityTabs.getTabAt(1).select();

        SeekBar seekBarAlpha = (SeekBar) findViewById(R.id.seekbarAlpha);
        seekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Stores the new opacity and rebuilds the label colour; progress 60 with textColor
                // black gives black at 0.6 alpha.
                textAlpha = i;
                textLabel.setLabelColor(ImageUtils.applyAlpha(textColor, textAlpha / 100f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener is attached, so the starting value reaches the label whenever it
        // differs from the bar's current progress.
        seekBarAlpha.setProgress((int) textAlpha);

        SeekBar seekBarCorner = (SeekBar) findViewById(R.id.seekbarCorner);
        seekBarCorner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is used directly as the label's corner radius.
                textLabel.setCornerRadius(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts at 10, the same radius initTextMenu gives the label.
        seekBarCorner.setProgress(10);

        SeekBar seekBarRatio = (SeekBar) findViewById(R.id.seekbarRatio);
        seekBarRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Centred placements pad both sides by the margin; left placements pad only the
                // right side by twice it and right placements only the left. For example, progress
                // 40 with TOP_LEFT gives padding (0, 0, 80, 0) and start alignment.
                textMargin = i;
                switch (gravity) {
                    case CENTER: {
                        textMarginLayout.setPadding(textMargin, 0, textMargin, 0);
                        textLabel.setGravity(Gravity.CENTER);
                        break;
                    }

                    case TOP_CENTER: {
                        textMarginLayout.setPadding(textMargin, 0, textMargin, 0);
                        textLabel.setGravity(Gravity.CENTER);
                        break;
                    }

                    case BOTTOM_CENTER: {
                        textMarginLayout.setPadding(textMargin, 0, textMargin, 0);
                        textLabel.setGravity(Gravity.CENTER);
                        break;
                    }
                    case CENTER_LEFT: {
                        textMarginLayout.setPadding(0, 0, textMargin * 2, 0);
                        textLabel.setGravity(GravityCompat.START);
                        break;
                    }
                    case TOP_LEFT: {
                        textMarginLayout.setPadding(0, 0, textMargin * 2, 0);
                        textLabel.setGravity(GravityCompat.START);
                        break;

                    }case BOTTOM_LEFT: {
                        textMarginLayout.setPadding(0, 0, textMargin * 2, 0);
                        textLabel.setGravity(GravityCompat.START);
                        break;
                    }
                    case CENTER_RIGHT: {
                        textMarginLayout.setPadding(textMargin * 2, 0, 0, 0);
                        textLabel.setGravity(GravityCompat.END);
                        break;
                    }
                    case TOP_RIGHT: {
                        textMarginLayout.setPadding(textMargin * 2, 0, 0, 0);
                        textLabel.setGravity(GravityCompat.END);
                        break;
                    }
                    case BOTTOM_RIGHT: {
                        textMarginLayout.setPadding(textMargin * 2, 0, 0, 0);
                        textLabel.setGravity(GravityCompat.END);
                        break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress is set before the maximum, and textMargin is 0 at this point; the maximum is
        // then a third of the screen width, 360 on a 1080 px screen.
        seekBarRatio.setProgress(textMargin);
        seekBarRatio.setMax(AdsHelper.screenWidth / 3);

        colorPickView = (LinearLayout) findViewById(R.id.viewColorPick);
        LineColorPicker lineColorPick = (LineColorPicker) findViewById(R.id.lineColorPick);
        // colors comes from a resource array read in initViews and needs at least two entries
        // because of colors[1].
        lineColorPick.setColors(colors);
        lineColorPick.setSelectedColor(colors[1]);
        lineColorPick.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int i) {
                // Keeps the chosen colour so later opacity changes apply to it.
                textColor = i;
                textLabel.setLabelColor(ImageUtils.applyAlpha(i, textAlpha / 100f));
            }

        });
    }

    /**
     * Resets the caption label first, hidden, empty and clickable, before looking at the intent,
     * because later menus need textLabel even when no image path is given. Decoding, scaling and
     * building the blur source run in the task's background step.
     */
    private void loadImageFromIntent() {
        textContent = getString(R.string.app_name);
        textLabel = (TextViewLabel) findViewById(R.id.tvStatus);
        textLabel.setText("");
        textLabel.setVisibility(View.GONE);
        textLabel.setOnClickListener(this);

        // Without an intent nothing is loaded; sourceBitmap stays null, so rotate and flip stay
        // inactive.
        if (getIntent() == null)
            return;

        final String path = getIntent().getStringExtra(AppConstants.PATH_KEY);

        // With no path no progress dialog is shown and no task starts.
        if (path != null) {
            showProgress(getString(R.string.strTitleTextDialog));
            executeTask(new LoadCallback() {

                @Override
                public void doInBackground(boolean immediate) {
                    // Decoding and scaling happen in doInBackground; the views are only set in
                    // onComplete.
                    sourceBitmap = BitmapFactory.decodeFile(path);
                    sourceBitmap = ImageUtils.scaleDown(sourceBitmap, 2);
                    previewBitmap = ImageUtils.createBlurSource(sourceBitmap);
                }

                @Override
                public void onComplete() {

                    cropView.setImageBitmap(sourceBitmap);
                    // The background is a copy of the preview, scaled with factor 10 and blurred
                    // with blurRadius, so previewBitmap itself is never handed to the blur.
                    blurView.setImageBitmap(BlurUtils.blur(
                            ImageUtils.scaleDown(getPreviewBitmap(), 10),
                            blurRadius,
                            true));
                    hideProgress();
                }
            });
        }
    }

    /**
     * Shows category icons in a horizontal list and the selected category's stickers in a
     * five-column grid; tapping a category swaps the grid's items, and tapping a grid cell adds
     * that sticker and closes the panels.
     */
    private void initStickerMenu() {
        stickerContainer = (RelativeLayout) findViewById(R.id.rlMainSticker);
        stickerView = (LinearLayout) findViewById(R.id.viewSticker);


        final List<ItemCategory> categories = StickerCatalog.getStickerSets();
        // One icon per category in catalog order, so a list position is also a category index.
        int iconList[] = new int[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            iconList[i] = categories.get(i).getIcon();
        }

        stickerAppBar = (LinearLayout) findViewById(R.id.appBarSticker);
        RecyclerView recyclerSticker = (RecyclerView) findViewById(R.id.recycler_sticker);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        IconAdapter stickerCategoryAdapter = new IconAdapter(this, iconList, availableHeight / 2);
        recyclerSticker.setLayoutManager(llm);
        recyclerSticker.setItemAnimator(new DefaultItemAnimator());
        recyclerSticker.setAdapter(stickerCategoryAdapter);

        GridView gridStickers = (GridView) findViewById(R.id.gridSticker);
        // Screen width minus six 1 dp gaps, split over five columns; on a 1080 px screen at 3 px
        // per dp this gives (1080 - 18) / 5 = 212 px.
        int itemWidth = (AdsHelper.screenWidth - 6 * dpToPx(1.0f)) / 5;
        gridStickers.setNumColumns(5);
        gridStickers.setColumnWidth(itemWidth);
        // Starts on the first category to match selectedCategoryIndex = 0; the catalog must not be
        // empty.
        final StickerGridAdapter gridAdapter = new StickerGridAdapter(this, categories.get(0).getItems(), itemWidth);
        gridStickers.setAdapter(gridAdapter);

        gridStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The file is chosen by the selected category's prefix and the cell position;
                // addSticker adds 1 to that position.
                final ItemCategory category = categories.get(selectedCategoryIndex);
                addSticker(category.prefix, i);
                hideStickerPanels();
            }
        });

        ItemClickSupport.addTo(recyclerSticker).setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {

            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                // The index is updated before the grid items change, so the next grid tap uses the
                // new category's prefix.
                selectedCategoryIndex = i;
                gridAdapter.setItems(categories.get(selectedCategoryIndex).getItems());
                gridAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Needs textLabel and colors to be set already. Builds the text panel: the editor feeds the
     * label through a TextWatcher, and a font strip, a colour picker and a size slider change both
     * views together.
     */
    private void initTextMenu() {
        textLabel.setCornerRadius(10);
        textLabel.setLabelColor(ImageUtils.applyAlpha(textColor, textAlpha / 100f));

        textPanel = (RelativeLayout) findViewById(R.id.viewText);
        // Panel height is two thirds of the screen width, 720 px on a 1080 px screen.
        textPanel.getLayoutParams().height = 2 * AdsHelper.screenWidth / 3;
        editText = (EmojiconEditText) findViewById(R.id.edtMain);
        // Default font, shared by the editor and the label until a font row is tapped.
        fontTypeface = Typeface.createFromAsset(getAssets(), "font/UVN11.TTF");
        editText.setTypeface(fontTypeface);
        editText.setText("");
        final ImageView emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        // The popup is tied to the text panel, the editor and the emoji button.
        emojiPopup = new EmojiPopup(this, textPanel, editText, emojiButton);
        emojiPopup.setUp();
        emojiPopup.setKeyboardListener(new EmojiPopup.KeyboardListener() {
            @Override
            public void onKeyboardClose() {
                Log.e("Keyboard", "close");
            }

            @Override
            public void onKeyboardOpen() {
                Log.e("Keyboard", "open");
            }
        });

        // Starts with colors[0], the same colour the text colour picker starts on.
        textLabel.setTextColor(colors[0]);
        textLabel.setTypeface(fontTypeface);
        // Sizes are copied in pixels so the label matches the editor.
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label is shown only while there is text, and it copies the editor's content,
                // including any colour spans.
                textLabel.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                textLabel.setText(s);
            }
        });


        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the soft keyboard whenever the editor loses focus.
                if (!b)
                    hideKeyboard(view);
            }
        });

        //init font libs

        final LinearLayout llListFont = (LinearLayout) findViewById(R.id.llListFont);
        // The font strip is a third of availableHeight tall, and each sample cell below is a
        // square of that size.
        llListFont.getLayoutParams().height = availableHeight / 3;
        final String fonts[] = getResources().getStringArray(R.array.fonts_items);

        // One row per font file named in the resource array; its sample text is drawn in that
        // font, and tapping it applies the font to the editor and the label and records it in
        // fontTypeface.
        for (int i = 0; i < fonts.length; i++) {
            View rowView = View.inflate(this, R.layout.row_typeface, null);
            final Typeface font = Typeface.createFromAsset(getAssets(), "font/" + fonts[i]);
            TextView textTemplate = (TextView) rowView.findViewById(R.id.txt_name);
            textTemplate.setTypeface(font);
            textTemplate.getLayoutParams().height = availableHeight / 3;
            textTemplate.getLayoutParams().width = availableHeight / 3;
            textTemplate.setText(getResources().getString(R.string.strFont));
            textTemplate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.setTypeface(font);
                    textLabel.setTypeface(font);
                    fontTypeface = font;
                }
            });
            llListFont.addView(rowView);

        }

        final LineColorPicker lineColorPickText = (LineColorPicker) findViewById(R.id.lineColorPickText);
        lineColorPickText.getLayoutParams().height = availableHeight / 3;
        lineColorPickText.setColors(colors);
        // Starts on colors[0], the colour initTextMenu gives the label.
        lineColorPickText.setSelectedColor(colors[0]);
        lineColorPickText.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int i) {
                // Colours the selected range if there is one, otherwise all of the text; see
                // applyTextColor.
                applyTextColor(i);
            }
        });

        final SeekBar sliderAlphaText = (SeekBar) findViewById(R.id.sliderAlphaText);
        sliderAlphaText.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is used as the text size in pixels for both the editor and the label.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
                textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts at the editor's current pixel size, so opening the panel does not change the
        // size.
        sliderAlphaText.setProgress((int) editText.getTextSize());

        // The font strip and the colour picker share one area; showing one hides the other.
        findViewById(R.id.imgSetFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llListFont.setVisibility(View.VISIBLE);
                lineColorPickText.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.imgSetColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineColorPickText.setVisibility(View.VISIBLE);
                llListFont.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.imgSetFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel and its emoji popup, leaving the label on the preview.
                hideTextPanel();
            }
        });

    }

    /**
     * Builds the four main tabs and then the sub-menus; the text menu comes last and is where
     * emojiPopup is created.
     */
    private void initMainTabs() {
        TabLayout mainTabs = (TabLayout) findViewById(R.id.tabsToolsMenu);
        mainTabs.setTabTextColors(
                ContextCompat.getColor(this, R.color.textColor),
                ContextCompat.getColor(this, R.color.textColor));

        TabItem tabItem = new TabItem();
        ArrayList<TabItem> tabs = tabItem.getMainTabs();

        for (TabItem item : tabs) {
            TabLayout.Tab tab = mainTabs.newTab();
            tab.setText(item.getLabel());
            tab.setIcon(item.getIcon());
            mainTabs.addTab(tab);
        }

        // The last tab is selected before the listener is attached, so no panel opens at start.
        mainTabs.getTabAt(tabs.size() - 1).select();

        mainTabs.getLayoutParams().height = availableHeight / 2;

        // Reselection also dispatches, so tapping the current tab reopens a panel that a crop
        // gesture or back press has closed.
        mainTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                final int index = tab.getPosition();
                onMainTabSelected(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int index = tab.getPosition();
                onMainTabSelected(index);
            }
        });

        //init sub tabs
        initFitModeTabs();
        initGravityMenu();
        initStickerMenu();
        initTextMenu();
    }

    /**
     * Tabs have icons only; tab positions are mapped to FitMode constants.
     */
    private void initFitModeTabs() {
        TabLayout fitModeTabs = (TabLayout) findViewById(R.id.tabsTools);
        fitModeTabs.setTabTextColors(
                ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));

        TabItem tabItem = new TabItem();
        ArrayList<TabItem> tabs = tabItem.getFitModeTabs();

        for (TabItem item : tabs) {
            TabLayout.Tab tab = fitModeTabs.newTab();
            tab.setIcon(item.getIcon());
            fitModeTabs.addTab(tab);
        }
        // Reselection dispatches too, so tapping Left twice rotates the image twice, and the first
        // tab, selected automatically when it was added, works on its first tap.
        fitModeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                final int index = tab.getPosition();
                onFitModeTabSelected(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int index = tab.getPosition();
                onFitModeTabSelected(index);
            }
        });
    }

    /**
     * Sets gravity, textColor and colors before any menu reads them, then sizes the square preview
     * and bottom menu, wires the crop gesture, the banner and the exit dialog, and finally loads
     * the image and builds the menus.
     */
    private void initViews() {

        gravity = TextGravity.TOP_CENTER;
        textColor = ContextCompat.getColor(this, R.color.black);
        colors = getResources().getIntArray(R.array.color_items);
        textMarginLayout = (LinearLayout) findViewById(R.id.rlMarginTextView);
        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerVideo);
        // The preview is a square as wide as the screen; its size is also the size of the saved
        // image.
        playerLayout.getLayoutParams().height = AdsHelper.screenWidth;

        RelativeLayout menuBotLayout = (RelativeLayout) findViewById(R.id.viewMenuBot);
        // The bottom menu takes half of availableHeight.
        menuBotLayout.getLayoutParams().height = availableHeight / 2;

        toolsAppBar = (AppBarLayout) findViewById(R.id.appBarTools);

        //init background/crop view
        blurView = (ImageView) findViewById(R.id.image_blur);
        cropView = (CropperView) findViewById(R.id.image_crop);
        cropView.getmImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureStart() {
            }

            @Override
            public void onGestureEnd() {

                // Ending any crop gesture ends sticker editing and closes every panel.
                if (selectedSticker != null)
                    selectedSticker.setInEdit(false);
                hideMenus();
            }
        });

        // The listener only passes both callbacks to the superclass.
        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER, new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        exitDialog = new SaveConfirmDialog(this);

        initAds();
        // Must run before initMainTabs, because that is where textLabel is looked up and the menus
        // use it.
        loadImageFromIntent();
        initMainTabs();

    }

    /**
     * Fitting is done inside cropView; sourceBitmap is unchanged.
     */
    private void fitInside() {
        cropView.fitInside();
    }

    /**
     * Turns the current image 90 degrees counter-clockwise; four calls bring it back to where it
     * started.
     */
    private void rotateLeft() {
        if (sourceBitmap != null) {
            sourceBitmap = ImageUtils.rotate(sourceBitmap, -90f);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * Turns the current image 90 degrees clockwise and shows the result.
     */
    private void rotateRight() {
        if (sourceBitmap != null) {
            sourceBitmap = ImageUtils.rotate(sourceBitmap, 90f);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * The file name ends with the current time in milliseconds, so each save writes a new file.
     * Sticker editing is turned off before drawing, so its editing state is not part of the
     * output.
     */
    private void saveImage() {

        savePath = Environment.getExternalStorageDirectory() +
                AppConstants.FOLDER_PATH +
                "/" +
                AppConstants.FOLDER_NAME +
                System.currentTimeMillis() + ".png";
        showProgress(getString(R.string.str_save_image));

        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }

        executeTask(new LoadCallback() {

            @Override
            public void doInBackground(boolean immediate) {
                // Draws the whole preview layout at its current size into an ARGB_8888 bitmap and
                // writes it to savePath.
                Bitmap screenBitmap = Bitmap.createBitmap(playerLayout.getWidth(), playerLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenBitmap);
                playerLayout.draw(canvas);
                ImageUtils.saveBitmap(savePath, screenBitmap);
            }

            @Override
            public void onComplete() {
                hideProgress();

                // Marked as saved before the media scan and the interstitial, so a back press from
                // here on lets onExit finish without saving again.
                imageSaved = true;

                notifyMediaScanner(savePath);

                // The preview screen opens only in the ad callback, with the saved file's path.
                showInterstitial(new BaseActivity.AdCallback() {
                    @Override
                    public void onComplete() {
                        Intent previewIntent = new Intent(SnapPicActivity.this, PreviewActivity.class);
                        previewIntent.putExtra(AppConstants.PATH_KEY, savePath);
                        startActivity(previewIntent);
                    }
                });
            }
        });
    }

    private void showFramePanels() {
        gravityAppBar.setVisibility(View.VISIBLE);
        colorPickView.setVisibility(View.VISIBLE);
        // Brought to the front so the panels draw above their siblings in the same parent.
        gravityAppBar.bringToFront();
        colorPickView.bringToFront();
    }

    private void showStickerPanels() {
        stickerAppBar.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.VISIBLE);
        stickerAppBar.bringToFront();
    }

    /**
     * Focus, the caret at the end of the text and the keyboard request are posted 100 ms later,
     * after the panel has been made visible.
     */
    private void showTextPanel() {
        textPanel.setVisibility(View.VISIBLE);
        textPanel.bringToFront();
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    private void showToolsPanel() {
        toolsAppBar.setVisibility(View.VISIBLE);
        toolsAppBar.bringToFront();
    }

    /**
     * Keeps a single sticker in edit mode; the argument must not be null.
     */
    private void setSelectedSticker(StickerView stickerView) {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);

        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    // Copies a sticker asset into a temp file in the app's data folder and returns its path.
    private String copyAssetToTemp(String fileName) {
        // Every call overwrites the same temp.png in the app's data folder, so each result must be
        // loaded before the next copy; if the asset cannot be opened, the empty string is
        // returned.
        String path = "";
        try {
            AssetManager assetManager = getAssets();
            InputStream in = assetManager.open("ecoticon/" + fileName);
            path = "/data/data/" + getPackageName() + "/temp.png";

            OutputStream out = new FileOutputStream(path);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return path;
    }

    /**
     * Turns a gravity tab position into a placement: textMarginLayout's gravity positions the
     * label and the label's own gravity aligns its lines. The side placements reapply padding the
     * same way the margin seek bar does, so the chosen margin carries over to the new side.
     */
    private void applyTextGravity(int index) {


        if (selectedSticker != null)
            selectedSticker.setInEdit(false);

        // The index must be 0 to 8; the tabs come from getGravityIcons, which has exactly nine
        // entries.
        gravity = TextGravity.values()[index];
        switch (gravity) {
            case CENTER: {
                textMarginLayout.setGravity(Gravity.CENTER);
                textLabel.setGravity(Gravity.CENTER);

                break;
            }
            case BOTTOM_CENTER: {
                textMarginLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                textLabel.setGravity(Gravity.CENTER);
                break;
            }
            case TOP_CENTER: {
                textMarginLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textLabel.setGravity(Gravity.CENTER);
                break;
            }

            case CENTER_LEFT: {
                textMarginLayout.setGravity(Gravity.CENTER_VERTICAL | GravityCompat.START);
                textLabel.setGravity(GravityCompat.START);
                textMarginLayout.setPadding(0, 0, textMargin * 2, 0);
                break;
            }
            case CENTER_RIGHT: {
                textMarginLayout.setGravity(Gravity.CENTER_VERTICAL | GravityCompat.END);
                textLabel.setGravity(GravityCompat.END);
                textMarginLayout.setPadding(textMargin * 2, 0, 0, 0);
                break;
            }
            case TOP_LEFT: {
                textMarginLayout.setGravity(Gravity.TOP | GravityCompat.START);
                textLabel.setGravity(GravityCompat.START);
                textMarginLayout.setPadding(0, 0, textMargin * 2, 0);
                break;
            }
            case TOP_RIGHT: {
                textMarginLayout.setGravity(Gravity.TOP | GravityCompat.END);
                textLabel.setGravity(GravityCompat.END);
                textMarginLayout.setPadding(textMargin * 2, 0, 0, 0);
                break;
            }
            case BOTTOM_LEFT: {
                textMarginLayout.setGravity(Gravity.BOTTOM | GravityCompat.START);
                textLabel.setGravity(GravityCompat.START);
                textMarginLayout.setPadding(0, 0, textMargin * 2, 0);
                break;
            }
            case BOTTOM_RIGHT: {
                textMarginLayout.setGravity(Gravity.BOTTOM | GravityCompat.END);
                textLabel.setGravity(GravityCompat.END);
                textMarginLayout.setPadding(textMargin * 2, 0, 0, 0);
                break;
            }
        }
    }

    /**
     * Closes every panel, then opens only the one for the chosen tab; the last tab shows the tools
     * app bar, which hideMenus never closes.
     */
    private void onMainTabSelected(int index) {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);

        hideMenus();
        ToolMenu menu = ToolMenu.values()[index];
        switch (menu) {
            case KHUNG: {
                showFramePanels();
                break;
            }
            case CHU: {
                showTextPanel();
                break;
            }
            case MATCUOI: {
                showStickerPanels();
                break;
            }
            case CONGCU: {
                showToolsPanel();
                break;
            }
        }
    }

    /**
     * Tab position picks the transform; rotations and flips change sourceBitmap, while Fill and
     * Inside only change how cropView shows it.
     */
    private void onFitModeTabSelected(int index) {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
        FitMode fitMode = FitMode.values()[index];
        switch (fitMode) {
            case FILL: {

                fillImage();
                break;
            }

            case INSIDE: {
                fitInside();
                break;
            }

            case LEFT: {
                rotateLeft();
                break;
            }

            case RIGHT: {
                rotateRight();
                break;
            }

            case HORIZONTAL: {
                flipHorizontal();
                break;
            }

            case VERTICAL: {
                flipVertical();
                break;
            }
        }
    }

    /**
     * With a selection, the colour becomes a span over that range on a copy of the text, which
     * replaces the editor's text; the TextWatcher then passes the spanned text to the label. For
     * example, "Hello" with positions 1 to 3 selected colours only "el". Without a selection, the
     * editor text, its hint and the label all take the colour.
     */
    private void applyTextColor(int i) {

        // A selection made backwards starts after it ends.
        int startSelection = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int endSelection = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        String selectedText = editText.getText().toString().substring(startSelection, endSelection);
        if (selectedText.length() > 0) {
            Spannable WordtoSpan = new SpannableString(editText.getText());
            WordtoSpan.setSpan(new ForegroundColorSpan(i), startSelection, endSelection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setText(WordtoSpan);
        } else {
            editText.setTextColor(i);
            editText.setHintTextColor(i);
            textLabel.setTextColor(i);
        }
    }

    /**
     * Filling is handled inside cropView.
     */
    private void fillImage() {
        // fill image here
        cropView.fill();
    }

    /**
     * Loads asset prefix + (res + 1), so grid cell 0 loads the name ending in "1", through the
     * temp file. The bitmap is scaled against the screen width, then placed as a full-size child
     * of the sticker container and selected. The listener removes it on delete, moves edit mode on
     * select, and on replace swaps in the new view with the same layout parameters.
     */
    public void addSticker(String prefix, int res) {
        final StickerView stickerView = new StickerView(this);

        final Bitmap bt = ImageUtils.loadAsset(copyAssetToTemp(prefix + String.valueOf((res + 1))));
        Bitmap temp = BitmapScaler.scaleBitmap(bt, Math.max(AdsHelper.screenWidth, AdsHelper.screenWidth));

        stickerView.setBitmap(temp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // MATCH_PARENT makes each sticker view span the whole container.
        stickerContainer.addView(stickerView, params);
        final StickerHolder stickerHolder = new StickerHolder(stickerView, temp);

        setSelectedSticker(stickerView);

        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerContainer.removeView(stickerHolder.stickerView);
            }

            @Override
            public void onSelect(StickerView view) {
                // The sticker that was in edit mode leaves it before the tapped one enters it, so
                // only one is ever in edit mode.
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onReplace(StickerView newStickerView) {
                stickerContainer.removeView(stickerHolder.stickerView);
                stickerContainer.addView(newStickerView, params);
            }
        });
    }

    /**
     * The toolbar's next action saves the image.
     */
    @Override
    public void onNextClicked() {
        saveImage();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only an OK result for request code 345 is used; the returned text goes to the label and the
     * editor, and setting the editor text also runs the TextWatcher.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == 345) {
            String content = data.getStringExtra(AppConstants.PATH_KEY);
            Log.e(logTag, "content = " + content);
            textContent = content;
            textLabel.setText(content);
            editText.setText(textContent);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the panels, then asks through the dialog, whose mode follows imageSaved; onExit
     * finishes at once if the image was already saved and otherwise saves, which then leads to the
     * preview screen.
     */
    @Override
    public void onBackPressed() {

        hideMenus();

        final SaveConfirmListener listener = new SaveConfirmListener() {
            @Override
            public void onSave() {
                finish();
            }

            @Override
            public void onExit() {
                if (imageSaved) {
                    finish();
                    return;
                }

                saveImage();
            }
        };

        exitDialog.setExitMode(imageSaved);
        exitDialog.setListener(listener);
        exitDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvStatus) {
            showTextPanel();
            hideFramePanels();
            hideStickerPanels();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AdsHelper is initialised first; the screen sizes read below come from its fields.
        AdsHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_pic);
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        toolbar.setOnBackClickListener(this);
        toolbar.setToolbarActionListener(this);
        toolbar.setTitle(getString(R.string.snappic_activity));
        toolbar.setNextText(getString(R.string.strSave));
        String fontBack = getString(R.string.icon_back_md);
        toolbar.setTextBack(fontBack);
        toolbar.showNextText();

        //calculate available height
        availableHeight = AdsHelper.screenHeight - (dpToPx(50f) + 60 + AdsHelper.screenWidth);

        // Runs after availableHeight is set, because the panels built here size themselves from
        // it.
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through the same confirm dialog as the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a mutable copy with the same config, or null before the image has loaded.
     */
    protected Bitmap getPreviewBitmap() {
        return previewBitmap == null ? null : previewBitmap.copy(previewBitmap.getConfig(), true);
    }
}
