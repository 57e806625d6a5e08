/*
 * Runs the collage and scrapbook editor: a background task decodes the chosen photos, then the
 * inner CanvasView lays them out as pieces of several layout variants and draws them over a solid
 * color, a tiled pattern or a blurred photo. Main tabs switch an edit mode that decides which
 * bottom panel or dialog appears, and tapping a piece swaps the main tabs for per-piece tools such
 * as delete, swap, crop and filter. The activity and CanvasView share state directly:
 * selectedIndex, photoBitmaps, shapeSets, the aspect ratio and the current mode are read and
 * written from both sides. Stickers and text are separate views in stickerLayer, composited when
 * the current page is rendered at an integer multiple of its screen size and written as a PNG
 * before the preview opens. Scrapbook mode, read from an intent extra, changes the tab sets, gives
 * pieces shadows and handle icons, and moves a tapped piece to the top of the stack.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.collage.IconAdapter;
import com.JalnoLia.PhotoCollage.Editor.collage.ImagePiece;
import com.JalnoLia.PhotoCollage.Editor.collage.PieceGroup;
import com.JalnoLia.PhotoCollage.Editor.collage.RatioAdapter;
import com.JalnoLia.PhotoCollage.Editor.collage.RotationDetector;
import com.JalnoLia.PhotoCollage.Editor.collage.ShapeSet;
import com.JalnoLia.PhotoCollage.Editor.collage.ViewUtils;
import com.JalnoLia.PhotoCollage.Editor.collage.layout.LayoutTemplate;
import com.JalnoLia.PhotoCollage.Editor.collage.layout.SlotInfo;
import com.JalnoLia.PhotoCollage.Editor.photosquare.adapter.StickerGridAdapter;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmDialog;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmListener;
import com.JalnoLia.PhotoCollage.Editor.photosquare.ItemClickSupport;
import com.JalnoLia.PhotoCollage.Editor.photosquare.model.ItemCategory;
import com.JalnoLia.PhotoCollage.Editor.photosquare.color.ColorChangeListener;
import com.JalnoLia.PhotoCollage.Editor.photosquare.color.LineColorPicker;
import com.JalnoLia.PhotoCollage.Editor.photosquare.croper.CropperImageView;
import com.JalnoLia.PhotoCollage.Editor.photosquare.sticker.StickerHolder;
import com.JalnoLia.PhotoCollage.Editor.photosquare.sticker.StickerView;
import com.JalnoLia.PhotoCollage.Editor.stickers.BitmapScaler;
import com.JalnoLia.PhotoCollage.Editor.stickers.StickerCatalog;
import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.ahihi.filter.echo.libs.GPUImageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.moviemaker.libs.blur.BlurUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import lib.ads.core.AdsHelper;
import common.core.util.task.LoadCallback;
import lib.filter.gpu.core.FilterFactory;
import lib.filter.gpu.core.filters.ImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the two toolbar callbacks: the back action opens the exit dialog, and the next action
 * exports the collage and opens the preview.
 */
public class CollageActivity extends BaseActivity implements ToolbarView.ToolbarActionListener, ToolbarView.OnBackClickListener {
    /**
     * Created only in PhotoLoadTask.onPostExecute, so it stays null until the photos are decoded;
     * spacingListener checks for null before each use.
     */
    private CanvasView canvasView;
    private LinearLayout layoutPanel, colorPanel, spacePanel, blurPanel, ratioPanel;
    private TabLayout mainTabs, toolsTabs;
    private RotationDetector rotationDetector;
    /**
     * Full screen size in pixels, read in onCreate. Layouts are built from canvasWidth alone,
     * multiplied by the ratio factors from computeLayoutScale, while canvasHeight only enters the
     * vertical centering in updateOffsets.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Decides which bottom panel refreshPanels shows and, through updateToolsPanel, whether the
     * tool tabs replace the main tabs.
     */
    private EditMode currentMode;
    /**
     * Raw resource ids of the pattern pack shown in the pattern dialog; a grid position indexes
     * straight into this array.
     */
    private int[] currentPattern;
    /**
     * One entry per photo, kept in the same order as photoBitmaps: swapShapes and selectAndReorder
     * move both arrays together.
     */
    private ShapeSet[] shapeSets;
    /**
     * Decoded source photos, indexed like the pieces of every page. Crop and the filter preview
     * start from these, not from a piece's current bitmap, and rebuildLayout replaces the array
     * when a photo is removed.
     */
    private Bitmap[] photoBitmaps;
    private int photoCount;
    /**
     * Position in the layout style strip; changePage uses it directly as the page index into
     * shapeGroups.
     */
    private int selectedStyle = 0;
    private Bitmap croppedBitmap;
    /**
     * Becomes true only after a save completes, and is handed to the exit dialog through
     * setExitMode.
     */
    private boolean hasEdited = false;
    private int[] lineColors;
    private MaterialDialog emoticonDialog, patternDialog, textDialog;
    private EditText textInput;
    private RelativeLayout canvasLayout, stickerLayer, mirrorLayer;
    private TabLayout fontTabs;
    private Typeface textTypeface;
    private int bottomBarHeight;
    private ImageView selectedTextView;
    private LinearLayout textListLayout;
    /**
     * Order matches the cases of applyRatio: position 9 is "16:9" and sets ratioWidth 16 and
     * ratioHeight 9, so a label added here needs a matching case there.
     */
    private String[] ratioLabels = new String[]{"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16"};
    private int textColor = Color.parseColor("#FFFFFF");
    private SaveConfirmDialog exitDialog;
    private boolean isScrapBook = false;
    private SeekBar sizeSeekBar;
    private int sizeValue = 0;
    private CropperImageView cropView;
    /**
     * Index of the selected piece on the current page, or -1 when none is selected. Tap handlers,
     * gestures, tools and dialogs all read it.
     */
    private int selectedIndex = -1;
    private StickerView activeSticker;
    private Bitmap backgroundBitmap;
    private NinePatchDrawable shadowDrawable;
    /**
     * Default blur radius until the blur seek bar is released; a value of 0 or less makes the blur
     * paths call applyBlur, which only shrinks the photo.
     */
    private int blurRadius = 50;
    private Bitmap deleteIcon = null;
    private Bitmap resizeIcon = null;
    /**
     * Set by the Swap tool when the page has more than two pieces; the next tap on a different
     * piece performs the swap in selectShapeAt and clears it.
     */
    private boolean swapPending = false;
    /**
     * Aspect ratio of the layout area as width and height parts; 1 and 1 gives a square until
     * applyRatio changes them.
     */
    private float ratioWidth = 1, ratioHeight = 1;
    String dateFormat = "dd/MM/yyyy";
    String longDateFormat = "MMMM dd, yyyy";
    /**
     * Prefix of the sticker pack shown in the sticker dialog, combined with a grid position to
     * build the asset name in addStickerFromAsset.
     */
    private String selectedPackName = "";
    private List<ItemCategory> patternPacks;
    /**
     * Path returned by exportCollage, read once the save finishes to notify the media scanner and
     * to open the preview.
     */
    private String savedPath;

    @Override
    protected void onCreate(Bundle bundle) {
        // AdsHelper.init runs before anything else here, and canvasWidth and canvasHeight below
        // are read from AdsHelper's screen size afterwards.
        AdsHelper.init(this);
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_collage);
        // One bar height, 50 dp in pixels, is reused for the option panels, the tab strips and the
        // top and bottom margins in updateOffsets.
        bottomBarHeight = dpToPx(50.0f);
        canvasWidth = AdsHelper.screenWidth;
        canvasHeight = AdsHelper.screenHeight;
        Bundle extras = getIntent().getExtras();
        photoCount = countPhotos(extras);
        // PhotoLoadTask's onPostExecute, which creates canvasView, runs on the main thread and so
        // only after onCreate returns, which means setupViews below has already found every view
        // the task touches.
        new PhotoLoadTask().execute(extras);
        setupViews();
    }

    /**
     * Binds the fixed views and builds the pattern, text and sticker dialogs once. Anything that
     * depends on the decoded photos or on isScrapBook waits for PhotoLoadTask.
     */
    private void setupViews() {
        lineColors = getResources().getIntArray(R.array.color_items);
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        toolbar.setOnBackClickListener(this);
        toolbar.setToolbarActionListener(this);
        toolbar.setTitle(getString(R.string.collage_activity));
        toolbar.setNextText(getString(R.string.strSave));
        toolbar.setTextBack(getString(R.string.icon_back_md));
        toolbar.showNextText();
        layoutPanel = (LinearLayout) findViewById(R.id.tabsStyle);
        layoutPanel.getLayoutParams().height = bottomBarHeight;
        colorPanel = (LinearLayout) findViewById(R.id.lineColorPickLL);
        LineColorPicker colorPicker = (LineColorPicker) colorPanel.findViewById(R.id.lineColorPick);
        colorPicker.getLayoutParams().height = bottomBarHeight;
        colorPicker.setColors(lineColors);
        // The background color picker starts on the second color of R.array.color_items, while the
        // text dialog's picker starts on the first.
        colorPicker.setSelectedColor(lineColors[1]);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int i) {
                Log.d("CollageActivity", "Selected color " + Integer.toHexString(i));
                // A solid color replaces the blur: blurMode 0 makes onDraw and exportCollage fill
                // the layout area with overlayPaint again, while blurBitmap is kept so the BLUR
                // tab can show it again.
                CollageActivity.this.resetBlurState();
                CollageActivity.this.canvasView.setBackgroundSolidColor(i);
            }
        });

        spacePanel = (LinearLayout) findViewById(R.id.llSpace);
        ((SeekBar) findViewById(R.id.sb_padding)).setOnSeekBarChangeListener(this.spacingListener);
        ((SeekBar) findViewById(R.id.sb_round)).setOnSeekBarChangeListener(this.spacingListener);
        // The padding, corner and size bars share spacingListener, which tells them apart by view
        // id; only the size bar is kept in a field, so the blur code can move it.
        sizeSeekBar = (SeekBar) findViewById(R.id.sb_size);
        sizeSeekBar.setOnSeekBarChangeListener(this.spacingListener);
        ratioPanel = (LinearLayout) findViewById(R.id.tabsRatio);
        ratioPanel.getLayoutParams().height = bottomBarHeight;
        RecyclerView ratioRecycler = (RecyclerView) findViewById(R.id.recycler_ratio);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RatioAdapter ratioAdapter = new RatioAdapter(this, this.ratioLabels, this.bottomBarHeight);
        ratioRecycler.setLayoutManager(linearLayoutManager);
        ratioRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        ratioRecycler.setAdapter(ratioAdapter);
        // A tap on a ratio label passes its position to applyRatio, which maps it to width and
        // height parts and relayouts the canvas.
        ItemClickSupport.addTo(ratioRecycler).setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                CollageActivity.this.applyRatio(i);
            }
        });
        blurPanel = (LinearLayout) findViewById(R.id.llSeekbarBlur);
        ((SeekBar) blurPanel.findViewById(R.id.seekbarBlur)).setOnSeekBarChangeListener(this.blurListener);
        canvasLayout = (RelativeLayout) findViewById(R.id.rlMainALl);
        // The container holding the stickers takes the full screen size; exportCollage later draws
        // this container into a bitmap of the same size.
        if (canvasLayout != null) {
            canvasLayout.getLayoutParams().width = canvasWidth;
            canvasLayout.getLayoutParams().height = canvasHeight;
        }
        stickerLayer = (RelativeLayout) findViewById(R.id.rlMainSticker);
        mirrorLayer = (RelativeLayout) findViewById(R.id.rlMainMirror);
        // The three dialogs are built here, before any photo is loaded, and are only shown later
        // from selectMode.
        setupPatternDialog();
        setupTextDialog();
        setupEmoticonDialog();
        loadBanner(R.id.admobBannerEdit, AdSize.SMART_BANNER);

        exitDialog = new SaveConfirmDialog(this);
        initAds();
    }

    /**
     * Builds the text dialog once. Its EditText is both the input and the thing that
     * addTextSticker draws into a sticker bitmap, so its color, size and font are the sticker's
     * too.
     */
    private void setupTextDialog() {
        MaterialDialog.Builder textbuilder = new MaterialDialog.Builder(this);
        textbuilder.title(R.string.strTextDialog);
        textbuilder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        textbuilder.customView(R.layout.layout_text, false);
        textbuilder.positiveText(R.string.ok);
        textbuilder.negativeText(R.string.cancel);
        textbuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                // OK turns the current text into a sticker and closes the dialog; cancel only
                // closes it.
                CollageActivity.this.addTextSticker();
                CollageActivity.this.textDialog.dismiss();
            }
        });
        textbuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        this.textDialog = textbuilder.build();
        // Default font for the text field and the template rows until a font tab is chosen.
        this.textTypeface = Typeface.createFromAsset(getAssets(), "font/UVNBaiSau.TTF");
        View customView = this.textDialog.getCustomView();
        if (customView != null) {
            this.fontTabs = (TabLayout) customView.findViewById(R.id.tabsStyle);
            this.textInput = (EditText) customView.findViewById(R.id.edtMain);
            this.textListLayout = (LinearLayout) customView.findViewById(R.id.llListText);
            LineColorPicker colorPicker = (LineColorPicker) customView.findViewById(R.id.lineColorPick);
            colorPicker.setColors(this.lineColors);
            // Picking a color sets both the text and the hint color, so the hint shows what a
            // sticker would look like.
            colorPicker.setSelectedColor(this.lineColors[0]);
            colorPicker.setOnColorChangedListener(new ColorChangeListener() {
                @Override
                public void onColorChanged(int i) {
                    Log.d("CollageActivity", "Selected color " + Integer.toHexString(i));
                    CollageActivity.this.textColor = i;
                    CollageActivity.this.textInput.setTextColor(CollageActivity.this.textColor);
                    CollageActivity.this.textInput.setHintTextColor(CollageActivity.this.textColor);
                }
            });
            SeekBar seekbar = (SeekBar) customView.findViewById(R.id.sbTextSize);
            // The bar starts at the EditText's current text size in pixels and later sets the size
            // in pixels too, so progress and text size share one unit: progress 48 gives 48 px
            // text.
            seekbar.setProgress((int) this.textInput.getTextSize());
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
                    CollageActivity.this.textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Both helpers use fontTabs, textInput and textListLayout found in the custom view above,
        // so they must run after those lookups.
        setupFontTabs();
        setupTextTemplates();
    }

    /**
     * Adds one clickable row per template string to the text dialog. A click copies that template
     * into the EditText and moves the dark highlight to the clicked row.
     */
    private void setupTextTemplates() {
        final String[] texts = buildDefaultTexts();
        for (int i = 0; i < texts.length; i++) {
            View itemView = View.inflate(this, R.layout.item_text, null);
            final ImageView background = (ImageView) itemView.findViewById(R.id.imgBg);
            // Row backgrounds are two thirds of a bar tall: with a 150 px bar they are 100 px.
            background.getLayoutParams().height = (this.bottomBarHeight * 2) / 3;
            TextView txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            txtNumber.setText(texts[i]);
            txtNumber.setTypeface(this.textTypeface);
            final int textIndex = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first click no row is highlighted yet, so the clicked row stands in
                    // as the previous one and is painted primary and then dark at once. A click on
                    // the row already highlighted returns early; any other click repaints the old
                    // row primary and the new one dark.
                    if (CollageActivity.this.selectedTextView == null) {
                        CollageActivity.this.selectedTextView = background;
                    } else if (CollageActivity.this.selectedTextView == background) {
                        return;
                    }
                    CollageActivity.this.selectedTextView.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(CollageActivity.this, R.color.colorPrimary));
                    CollageActivity.this.selectedTextView = background;
                    CollageActivity.this.selectedTextView.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(CollageActivity.this, R.color.colorPrimaryDark));
                    CollageActivity.this.textInput.setText(texts[textIndex]);
                    CollageActivity.this.textInput.setTypeface(CollageActivity.this.textTypeface);
                    // The caret is moved to the end of the inserted text 100 ms after setText.
                    CollageActivity.this.textInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CollageActivity.this.textInput.setSelection(CollageActivity.this.textInput.getText().length());
                        }
                    }, 100);
                }
            });
            this.textListLayout.addView(itemView);
        }
    }

    /**
     * Returns four templates: two fixed phrases, then the current day formatted with dateFormat
     * and with longDateFormat. They are computed once, when the dialog is built, so the date is
     * that of the dialog's creation.
     */
    private String[] buildDefaultTexts() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        String dayDate = DateFormat.format(this.dateFormat, date).toString();
        return new String[]{"#Sorry! I Love u", "#Happy", dayDate, DateFormat.format(this.longDateFormat, date).toString()};
    }

    /**
     * Adds one tab per file name in R.array.fonts_items; every tab shows the same strFont label,
     * rendered in its own font from the assets font folder.
     */
    private void setupFontTabs() {
        this.fontTabs.getLayoutParams().height = this.bottomBarHeight / 2;
        final String[] fontItems = getResources().getStringArray(R.array.fonts_items);
        if (fontItems != null) {
            for (int i = 0; i < fontItems.length; i++) {
                TabLayout.Tab tab = this.fontTabs.newTab();
                TextView tabTitle = (TextView) View.inflate(this, R.layout.col_typeface, null);
                tabTitle.setText(getResources().getString(R.string.strFont));
                tabTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + fontItems[i]));
                tab.setCustomView(tabTitle);
                this.fontTabs.addTab(tab);
            }
        }
        this.fontTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes fontItems directly, so the tab order and the array
                // order must stay the same.
                if (fontItems != null && fontItems.length != 0) {
                    CollageActivity.this.textTypeface = Typeface.createFromAsset(CollageActivity.this.getAssets(), "font/" + fontItems[tab.getPosition()]);
                    CollageActivity.this.textInput.setTypeface(CollageActivity.this.textTypeface);
                }
            }
        });
    }

    /**
     * Snapshots the text field into a bitmap and adds it as a new sticker that becomes the active
     * one. Empty text adds nothing.
     */
    private void addTextSticker() {
        if (this.textInput.getText().toString().length() != 0) {
            // Background, cursor, selection, error and composing text are cleared first so the
            // snapshot holds only the text on a transparent field; the lines after the listener
            // restore the editing look.
            this.textInput.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranparent));
            this.textInput.setCursorVisible(false);
            this.textInput.setSelectAllOnFocus(false);
            this.textInput.setError(null);
            this.textInput.setSelected(false);
            this.textInput.clearComposingText();
            // Bitmap.createBitmap rejects a zero width or height, so this relies on the EditText
            // having been laid out inside the shown dialog.
            Bitmap textBitmap = Bitmap.createBitmap(this.textInput.getWidth(), this.textInput.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);
            // Placing the field at 0,0 makes draw start at the bitmap's origin regardless of where
            // the field sits in the dialog.
            this.textInput.layout(0, 0, this.textInput.getWidth(), this.textInput.getHeight());
            this.textInput.draw(canvas);
            final StickerView textSticker = new StickerView(this, false);
            textSticker.setBitmap(textBitmap);
            // Every sticker view fills stickerLayer; the same params object is kept for onReplace
            // so a replacement view gets the same size.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.stickerLayer.addView(textSticker, params);
            // The holder pins the view this listener was made for, which is what onDelete and
            // onReplace remove.
            final StickerHolder holder = new StickerHolder(textSticker, textBitmap);
            setActiveSticker(textSticker);
            textSticker.setOperationListener(new StickerView.StickerOperationListener() {
                @Override
                public void onSelect(StickerView stickerView) {
                    // Only one sticker is in edit state at a time, and selecting a sticker drops
                    // any piece selection: clearSelection sets SELECT mode and brings back the
                    // main tabs.
                    CollageActivity.this.activeSticker.setInEdit(false);
                    CollageActivity.this.activeSticker = stickerView;
                    CollageActivity.this.activeSticker.setInEdit(true);
                    CollageActivity.this.canvasView.clearSelection();
                }

                @Override
                public void onDelete() {
                    CollageActivity.this.stickerLayer.removeView(holder.stickerView);
                }

                @Override
                public void onReplace(StickerView newView) {
                    // The new view takes the old one's place in stickerLayer with the same
                    // full-size params.
                    CollageActivity.this.stickerLayer.removeView(holder.stickerView);
                    CollageActivity.this.stickerLayer.addView(newView, params);
                }
            });
            // After the snapshot the field gets its semi-transparent background and cursor back
            // for the next edit.
            this.textInput.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranparent80));
            this.textInput.setCursorVisible(true);
            this.textInput.setSelectAllOnFocus(true);
        }
    }

    /**
     * Builds the sticker picker: a horizontal strip of pack icons above a four-column grid of the
     * chosen pack. The first pack of StickerCatalog.getStickerSets is shown and selected at start.
     */
    private void setupEmoticonDialog() {
        MaterialDialog.Builder emoticonBuilder = new MaterialDialog.Builder(this);
        emoticonBuilder.title(R.string.strTitleEmoticonDialog);
        emoticonBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        emoticonBuilder.customView(R.layout.layout_emoticon_dialog, false);
        emoticonBuilder.negativeText(R.string.cancel);
        emoticonBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        this.emoticonDialog = emoticonBuilder.build();
        ItemCategory stickerSet = StickerCatalog.getStickerSets().get(0);
        this.selectedPackName = stickerSet.prefix;
        View customView = this.emoticonDialog.getCustomView();
        if (customView != null) {
            final GridView pageGrid = (GridView) customView.findViewById(R.id.gridPageFragment);
            // Four columns with five 2 dp gaps: on a 1080 px screen where 2 dp is 6 px, each cell
            // is (1080 - 30) / 4 = 262 px.
            int cellWidth = (AdsHelper.screenWidth - (dpToPx(2.0f) * 5)) / 4;
            pageGrid.setNumColumns(4);
            pageGrid.setColumnWidth(cellWidth);
            List<ItemCategory> stickerSets = StickerCatalog.getStickerSets();
            // Icons are collected in catalog order, so a position in the strip is also the pack's
            // index in getStickerSets.
            int[] packIconIds = new int[stickerSets.size()];
            for (int i = 0; i < stickerSets.size(); i++) {
                packIconIds[i] = stickerSets.get(i).getIcon();
            }
            ((LinearLayout) customView.findViewById(R.id.appBarSticker)).getLayoutParams().height = this.bottomBarHeight;
            RecyclerView packRecycler = (RecyclerView) customView.findViewById(R.id.recycler_sticker);
            LinearLayoutManager packLayout = new LinearLayoutManager(this);
            packLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            IconAdapter packAdapter = new IconAdapter(this, packIconIds, this.bottomBarHeight);
            packRecycler.setLayoutManager(packLayout);
            packRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            packRecycler.setAdapter(packAdapter);
            final StickerGridAdapter stickerAdapter = new StickerGridAdapter(this, StickerCatalog.getStickerSets().get(0).getItems(), cellWidth);
            pageGrid.setAdapter(stickerAdapter);
            ItemClickSupport.addTo(packRecycler).setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                    // A pack tap swaps the grid's items and remembers the pack prefix; the adapter
                    // is set on the grid again after the data change so it rebuilds with the new
                    // pack.
                    stickerAdapter.setItems(StickerCatalog.getStickerSets().get(i).getItems());
                    stickerAdapter.notifyDataSetChanged();
                    CollageActivity.this.selectedPackName = StickerCatalog.getStickerSets().get(i).prefix;
                    pageGrid.setAdapter(stickerAdapter);
                }
            });
            pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View popupView, int position, long id) {
                    // The grid position becomes the sticker number in the asset name, shifted by
                    // one in addStickerFromAsset: position 0 loads sticker 1 of the pack.
                    CollageActivity.this.addStickerFromAsset(CollageActivity.this.selectedPackName, position);
                    CollageActivity.this.emoticonDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the background pattern picker from StickerCatalog.getIconSets: icon tabs over a
     * four-column grid. With no packs the grid is never set up, and showPatternDialog shows a
     * toast instead of this dialog.
     */
    private void setupPatternDialog() {
        this.patternPacks = StickerCatalog.getIconSets();
        MaterialDialog.Builder patternDialogBuilder = new MaterialDialog.Builder(this);
        patternDialogBuilder.title(R.string.strTitlePatternDialog);
        patternDialogBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorMain));
        patternDialogBuilder.customView(R.layout.layout_emoticon, false);
        patternDialogBuilder.negativeText(R.string.cancel);
        patternDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        this.patternDialog = patternDialogBuilder.build();
        if (this.patternPacks.size() > 0) {
            // The grid starts on the first pack; tab selection later replaces currentPattern,
            // which the item click reads.
            this.currentPattern = this.patternPacks.get(0).getItems();
            View customView = this.patternDialog.getCustomView();
            if (customView != null) {
                final GridView gridView = (GridView) customView.findViewById(R.id.gridPageFragment);
                int patternCellWidth = (AdsHelper.screenWidth - (dpToPx(2.0f) * 5)) / 4;
                gridView.setNumColumns(4);
                gridView.setColumnWidth(patternCellWidth);
                TabLayout tabLayout = (TabLayout) customView.findViewById(R.id.tabsEmoticon);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.getLayoutParams().height = this.bottomBarHeight;
                final StickerGridAdapter adapter = new StickerGridAdapter(this, this.currentPattern, patternCellWidth);
                gridView.setAdapter(adapter);
                for (int i = 0; i < this.patternPacks.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    ImageView iconView = new ImageView(this);
                    iconView.setImageResource(this.patternPacks.get(i).getIcon());
                    tab.setCustomView(iconView);
                    tabLayout.addTab(tab);
                }
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int tabIndex = tab.getPosition();
                        // Tab position indexes patternPacks, matching the order in which the tabs
                        // were added above.
                        CollageActivity.this.currentPattern = CollageActivity.this.patternPacks.get(tabIndex).getItems();
                        adapter.setItems(CollageActivity.this.currentPattern);
                        adapter.notifyDataSetChanged();
                        gridView.setAdapter(adapter);
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View popupView, int position, long id) {
                        // A pattern tap copies the raw resource to a file, decodes it and installs
                        // it as a repeating background in applyPatternFromFile.
                        CollageActivity.this.applyPatternFromFile(CollageActivity.this.copyRawToTempFile(CollageActivity.this.currentPattern[position]));
                        CollageActivity.this.patternDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * A missing photo id list stands for the single-path case and counts as one photo.
     */
    private int countPhotos(Bundle bundle) {
        long[] ids = bundle.getLongArray("photo_id_list");
        return ids == null ? 1 : ids.length;
    }

    // Decodes the copied pattern file and uses it as a tiled background.
    private void applyPatternFromFile(String path) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as ARGB_8888 so the pattern keeps full color and alpha when used as a shader.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        resetBlurState();
        // resetBlurState switches the view back to mode 0 so the overlay paint is drawn; any id
        // other than -1 makes setBackgroundTexture tile the bitmap.
        this.canvasView.setBackgroundTexture(0, bitmap);
        this.patternDialog.dismiss();
    }

    /**
     * Copies a raw resource to temp.png in the app's data directory in 1 KB chunks and returns
     * that path. Every call overwrites the same file. If opening the resource throws, the
     * exception is logged and the empty path is returned.
     */
    private String copyRawToTempFile(int resId) {
        Resources resources = getResources();
        String filePath = "";
        try {
            InputStream inputStream = resources.openRawResource(resId);
            filePath = "/data/data/" + getPackageName() + "/temp.png";
            OutputStream outputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                // read returns -1 at the end of the stream, which ends the copy; a shorter last
                // chunk is written with its real length.
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return filePath;
    }

    /**
     * Maps a main-tab position to an edit mode. The two switches follow the tab orders built in
     * setupMainTabs; scrapbook has no LAYOUT or SPACE tab, so its positions shift: RATIO is
     * position 5 in a collage and 3 in a scrapbook. Panel modes call refreshPanels, the others
     * open a dialog or start the blur.
     */
    private void selectMode(int index) {
        if (!this.isScrapBook) {
            switch (index) {
                case 0:
                    this.currentMode = EditMode.LAYOUT;
                    refreshPanels();
                    return;
                case 1:
                    this.currentMode = EditMode.BACKGROUND;
                    showPatternDialog();
                    return;
                case 2:
                    this.currentMode = EditMode.COLOR;
                    refreshPanels();
                    return;
                case 3:
                    this.currentMode = EditMode.BLUR;
                    applyBlurEffect();
                    return;
                case 4:
                    this.currentMode = EditMode.SPACE;
                    refreshPanels();
                    return;
                case 5:
                    this.currentMode = EditMode.RATIO;
                    refreshPanels();
                    return;
                case 6:
                    this.currentMode = EditMode.ICON;
                    showEmoticonDialog();
                    return;
                case 7:
                    this.currentMode = EditMode.TEXT;
                    showTextDialog();
                    return;
                default:
                    return;
            }
        }
        switch (index) {
            case 0:
                this.currentMode = EditMode.BACKGROUND;
                showPatternDialog();
                return;
            case 1:
                this.currentMode = EditMode.COLOR;
                refreshPanels();
                return;
            case 2:
                this.currentMode = EditMode.BLUR;
                applyBlurEffect();
                return;
            case 3:
                this.currentMode = EditMode.RATIO;
                refreshPanels();
                return;
            case 4:
                this.currentMode = EditMode.ICON;
                showEmoticonDialog();
                return;
            case 5:
                this.currentMode = EditMode.TEXT;
                showTextDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Shows the blurred background. The first time, the first photo becomes the blur source;
     * later, it redraws the blur only when another background replaced it.
     */
    private void applyBlurEffect() {
        if (this.canvasView.blurBitmap != null) {
            // Mode 1 means a blur is already on screen; any other mode, such as 0 after a color or
            // pattern, redraws it from backgroundBitmap at the current radius, and a radius of 0
            // or less takes applyBlur, which only shrinks the photo.
            if (this.canvasView.blurMode != 1) {
                if (this.blurRadius <= 0) {
                    this.canvasView.applyBlur(false);
                } else {
                    this.canvasView.applyBlurAt(this.blurRadius, false);
                }
            }
            refreshPanels();
        } else if (this.photoBitmaps != null && this.photoBitmaps[0] != null) {
            this.backgroundBitmap = this.photoBitmaps[0];
            this.canvasView.applyBlurAt(this.blurRadius, false);
        }
    }

    /**
     * Maps a tool-tab position to an action on the selected piece. Rotate, flip and zoom tabs pass
     * a code to setFilter on that piece: Fill 1, Inside 0, Left 3, Right 2, horizontal 4, Vertical
     * 5, Zoom In 8, Zoom Out 9. Scrapbook's tab row starts with Filter, so the same codes sit at
     * positions 1 to 6.
     */
    private void performTool(int index) {
        if (!this.isScrapBook) {
            switch (index) {
                case 0:
                    confirmDeleteShape();
                    return;
                case 1:
                    // With exactly two pieces on the current page, Swap exchanges them at once;
                    // otherwise a toast asks for a second piece and swapPending makes
                    // selectShapeAt do the swap on the next tap.
                    if (this.canvasView.shapeGroups.get(this.canvasView.currentPageIndex).pieces.length == 2) {
                        this.canvasView.swapShapes(0, 1);
                        return;
                    }
                    showToast(getResources().getString(R.string.strSWAP));
                    this.swapPending = true;
                    return;
                case 2:
                    this.canvasView.applyFilterToShape(1);
                    return;
                case 3:
                    this.canvasView.applyFilterToShape(0);
                    return;
                case 4:
                    // Filter leaves the switch with break, like scrapbook position 0, and both
                    // reach showFilterDialog after it.
                    break;
                case 6:
                    this.canvasView.applyFilterToShape(3);
                    return;
                case 7:
                    this.canvasView.applyFilterToShape(2);
                    return;
                case 8:
                    this.canvasView.applyFilterToShape(4);
                    return;
                case 9:
                    this.canvasView.applyFilterToShape(5);
                    return;
                case 10:
                    this.canvasView.applyFilterToShape(8);
                    return;
                case 11:
                    this.canvasView.applyFilterToShape(9);
                    return;
                // Crop opens a dialog over the selected piece's original photo.
                case 5:
                    showCropDialog();
                    return;
                default:
                    return;
            }
        } else {
            switch (index) {
                case 0:
                    break;
                case 1:
                    this.canvasView.applyFilterToShape(3);
                    return;
                case 2:
                    this.canvasView.applyFilterToShape(2);
                    return;
                case 3:
                    this.canvasView.applyFilterToShape(4);
                    return;
                case 4:
                    this.canvasView.applyFilterToShape(5);
                    return;
                case 5:
                    this.canvasView.applyFilterToShape(8);
                    return;
                case 6:
                    this.canvasView.applyFilterToShape(9);
                    return;
                default:
                    return;
            }
        }
        this.canvasView.showFilterDialog();
    }

    /**
     * Refuses when page 0 holds a single piece; otherwise asks first and then rebuilds every
     * layout variant without the selected photo. rebuildLayout ignores an index outside the page,
     * such as -1 when nothing is selected.
     */
    private void confirmDeleteShape() {
        if (this.canvasView.shapeGroups.get(0).pieces.length == 1) {
            showToast(getString(R.string.strCanNotDel));
            return;
        }
        MaterialDialog.Builder deleteDialogBuilder = new MaterialDialog.Builder(this);
        deleteDialogBuilder.title(R.string.strDeleteShape);
        deleteDialogBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        deleteDialogBuilder.positiveText(R.string.ok);
        deleteDialogBuilder.negativeText(R.string.cancel);
        deleteDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                CollageActivity.this.canvasView.rebuildLayout(CollageActivity.this.selectedIndex, CollageActivity.this.canvasWidth, CollageActivity.this.canvasHeight);
                dialog.dismiss();
            }
        });
        deleteDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        deleteDialogBuilder.show();
    }

    /**
     * Opens a cropper over the selected piece's original photo from photoBitmaps, so earlier
     * filters on that piece are not carried into the crop. OK replaces the piece's bitmap on the
     * current page only.
     */
    private void showCropDialog() {
        MaterialDialog.Builder cropDialogBuilder = new MaterialDialog.Builder(this);
        cropDialogBuilder.title(R.string.strCrop);
        cropDialogBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        cropDialogBuilder.customView(R.layout.layout_cropview, false);
        cropDialogBuilder.negativeText(R.string.cancel);
        cropDialogBuilder.positiveText(R.string.ok);
        cropDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        cropDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                CollageActivity.this.croppedBitmap = CollageActivity.this.cropView.getCroppedBitmap();
                // The crop result goes to the piece on the current page; other layout variants
                // keep their previous bitmap.
                CollageActivity.this.canvasView.shapeGroups.get(CollageActivity.this.canvasView.currentPageIndex).pieces[CollageActivity.this.selectedIndex].setBitmap(CollageActivity.this.croppedBitmap, CollageActivity.this.isScrapBook);
                CollageActivity.this.canvasView.invalidate();
            }
        });
        View customView = cropDialogBuilder.show().getCustomView();
        if (customView != null) {
            // cropView is assigned only after show returns, which is before OK can be pressed, so
            // the positive callback always finds it.
            this.cropView = (CropperImageView) customView.findViewById(R.id.cropImageView);
            this.cropView.setImageBitmap(this.photoBitmaps[this.selectedIndex]);
        }
    }

    private void showEmoticonDialog() {
        // Checking isShowing keeps a second tap on the ICON tab from showing the dialog again.
        if (!this.emoticonDialog.isShowing()) {
            this.emoticonDialog.show();
        }
    }

    private void showPatternDialog() {
        // The pattern dialog only has a grid when at least one pack exists, matching the check in
        // setupPatternDialog.
        if (this.patternPacks.size() > 0) {
            this.patternDialog.show();
        } else {
            showToast("Please connect internet to load more Pattern!");
        }
    }

    private void showTextDialog() {
        // The listener asks for the soft keyboard on the text field when the dialog reports it is
        // shown.
        this.textDialog.show();
        this.textDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((InputMethodManager) CollageActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(CollageActivity.this.textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Each update*Panel method shows and raises its panel only in its own mode and otherwise makes
     * it INVISIBLE, which keeps its space in the layout. The visibility checks skip calls that
     * would change nothing.
     */
    private void updateLayoutPanel() {
        if (this.currentMode == EditMode.LAYOUT) {
            if (this.layoutPanel.getVisibility() != View.VISIBLE) {
                this.layoutPanel.setVisibility(View.VISIBLE);
            }
            this.layoutPanel.bringToFront();
        } else if (this.layoutPanel.getVisibility() != View.INVISIBLE) {
            this.layoutPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateColorPanel() {
        if (this.currentMode == EditMode.COLOR) {
            if (this.colorPanel.getVisibility() != View.VISIBLE) {
                this.colorPanel.setVisibility(View.VISIBLE);
            }
            this.colorPanel.bringToFront();
        } else if (this.colorPanel.getVisibility() != View.INVISIBLE) {
            this.colorPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSpacePanel() {
        if (this.currentMode == EditMode.SPACE) {
            if (this.spacePanel.getVisibility() != View.VISIBLE) {
                this.spacePanel.setVisibility(View.VISIBLE);
            }
            this.spacePanel.bringToFront();
        } else if (this.spacePanel.getVisibility() != View.INVISIBLE) {
            this.spacePanel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateBlurPanel() {
        if (this.currentMode == EditMode.BLUR) {
            if (this.blurPanel.getVisibility() != View.VISIBLE) {
                this.blurPanel.setVisibility(View.VISIBLE);
            }
            this.blurPanel.bringToFront();
        } else if (this.blurPanel.getVisibility() != View.INVISIBLE) {
            this.blurPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRatioPanel() {
        if (this.currentMode == EditMode.RATIO) {
            if (this.ratioPanel.getVisibility() != View.VISIBLE) {
                this.ratioPanel.setVisibility(View.VISIBLE);
            }
            this.ratioPanel.bringToFront();
        } else if (this.ratioPanel.getVisibility() != View.INVISIBLE) {
            this.ratioPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * TOOLS mode hides the main tabs behind the tool tabs; every other mode does the reverse. The
     * closing refreshPanels hides all option panels while in TOOLS or SELECT, since no panel
     * belongs to those modes.
     */
    private void updateToolsPanel() {
        if (this.currentMode == EditMode.TOOLS) {
            if (this.toolsTabs.getVisibility() != View.VISIBLE) {
                this.toolsTabs.setVisibility(View.VISIBLE);
            }
            if (this.mainTabs.getVisibility() != View.INVISIBLE) {
                this.mainTabs.setVisibility(View.INVISIBLE);
            }
            this.toolsTabs.bringToFront();
        } else {
            if (this.mainTabs.getVisibility() != View.VISIBLE) {
                this.mainTabs.setVisibility(View.VISIBLE);
            }
            if (this.toolsTabs.getVisibility() != View.INVISIBLE) {
                this.toolsTabs.setVisibility(View.INVISIBLE);
            }
            this.mainTabs.bringToFront();
        }
        refreshPanels();
    }

    /**
     * At most one option panel stays visible after this call, because each panel is tied to a
     * different mode.
     */
    private void refreshPanels() {
        updateRatioPanel();
        updateLayoutPanel();
        updateColorPanel();
        updateSpacePanel();
        updateBlurPanel();
    }

    /**
     * Fills the layout style strip with preset icons. A tapped position becomes selectedStyle and
     * is used as the page index, so the icons must be in the same order as the LayoutTemplate
     * rows; changePage wraps a position past the last page back to 0.
     */
    private void updateLayoutPanelFor(int[] styleIcons) {
        RecyclerView styleRecycler = (RecyclerView) findViewById(R.id.recycler_style);
        LinearLayoutManager styleLayout = new LinearLayoutManager(this);
        styleLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        IconAdapter styleAdapter = new IconAdapter(this, styleIcons, this.bottomBarHeight);
        styleRecycler.setLayoutManager(styleLayout);
        styleRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        styleRecycler.setAdapter(styleAdapter);
        ItemClickSupport.addTo(styleRecycler).setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                CollageActivity.this.selectedStyle = i;
                CollageActivity.this.canvasView.changePage(CollageActivity.this.selectedStyle);
            }
        });
    }

    /**
     * Turns a ratio-label position into width and height parts and relayouts the canvas. An
     * unknown position returns before relayout, leaving everything as it was.
     */
    private void applyRatio(int index) {
        switch (index) {
            case 0:
                this.ratioWidth = 1.0f;
                this.ratioHeight = 1.0f;
                break;
            case 1:
                this.ratioWidth = 2.0f;
                this.ratioHeight = 1.0f;
                break;
            case 2:
                this.ratioWidth = 1.0f;
                this.ratioHeight = 2.0f;
                break;
            case 3:
                this.ratioWidth = 3.0f;
                this.ratioHeight = 2.0f;
                break;
            case 4:
                this.ratioWidth = 2.0f;
                this.ratioHeight = 3.0f;
                break;
            case 5:
                this.ratioWidth = 4.0f;
                this.ratioHeight = 3.0f;
                break;
            case 6:
                this.ratioWidth = 3.0f;
                this.ratioHeight = 4.0f;
                break;
            case 7:
                this.ratioWidth = 4.0f;
                this.ratioHeight = 5.0f;
                break;
            case 8:
                this.ratioWidth = 5.0f;
                this.ratioHeight = 7.0f;
                break;
            case 9:
                this.ratioWidth = 16.0f;
                this.ratioHeight = 9.0f;
                break;
            case 10:
                this.ratioWidth = 9.0f;
                this.ratioHeight = 16.0f;
                break;
            default:
                return;
        }
        // relayout reads ratioWidth and ratioHeight through computeLayoutScale, so they must be
        // set before this call.
        this.canvasView.relayout(this.canvasWidth, this.canvasHeight);
    }

    /**
     * Mode 0 makes onDraw and exportCollage paint overlayPaint over the layout area; blurBitmap
     * itself is kept.
     */
    private void resetBlurState() {
        this.canvasView.blurMode = 0;
    }

    /**
     * shrinkBitmap recycles its input, so the blur paths work on this copy and backgroundBitmap
     * stays usable for later radius changes. Returns null before a blur source has been chosen.
     */
    protected Bitmap copyBackground() {
        Bitmap source = this.backgroundBitmap;
        return source == null ? null : source.copy(source.getConfig(), true);
    }

    /**
     * Pinch zoom for the selected piece; does nothing while no piece is selected.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (CollageActivity.this.selectedIndex < 0) {
                return true;
            }
            // getScaleFactor is the change since the previous scale event, so each call multiplies
            // the piece's scale by a small step; the clamp to 0.1 to 5 bounds that step, not the
            // piece's total scale.
            CollageActivity.this.canvasView.zoomScale = detector.getScaleFactor();
            detector.isInProgress();
            CollageActivity.this.canvasView.zoomScale = Math.max(0.1f, Math.min(CollageActivity.this.canvasView.zoomScale, 5.0f));
            // The piece is looked up again on every event because reordering, swapping or deleting
            // can change which object sits at selectedIndex.
            CollageActivity.this.canvasView.activePiece = CollageActivity.this.canvasView.shapeGroups.get(CollageActivity.this.canvasView.currentPageIndex).pieces[CollageActivity.this.selectedIndex];
            if (CollageActivity.this.isScrapBook) {
                CollageActivity.this.canvasView.activePiece.scale(CollageActivity.this.canvasView.zoomScale, CollageActivity.this.canvasView.zoomScale);
            } else {
                // Collage pieces scale about the center of their bounds; scrapbook pieces use the
                // two-argument scale of ImagePiece.
                CollageActivity.this.canvasView.activePiece.scale(CollageActivity.this.canvasView.zoomScale, CollageActivity.this.canvasView.zoomScale, CollageActivity.this.canvasView.activePiece.bounds.centerX(), CollageActivity.this.canvasView.activePiece.bounds.centerY());
            }
            CollageActivity.this.canvasView.invalidate();
            CollageActivity.this.canvasView.requestLayout();
            return true;
        }
    }

    /**
     * Turns a single tap into piece selection through onTapAt.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("Gestures", "onSingleTapUp: ");
            // A tap is ignored while scaling is set, that is while the press began on the spot
            // hitsResize reports on the selected scrapbook piece.
            if (!CollageActivity.this.canvasView.scaling) {
                CollageActivity.this.canvasView.onTapAt(e.getX(), e.getY(), true);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("Gestures", "onSingleTapConfirmed: ");
            return true;
        }
    }

    /**
     * Draws the current page and handles touch. Each entry of shapeGroups is one layout variant of
     * the same photos, and currentPageIndex picks which one is shown, edited and exported.
     */
    class CanvasView extends View {
        int blurAlpha = 31;
        Rect blurSrcRect = new Rect();
        /**
         * Layout width passed to every piece and used by setSpacing.
         */
        int cellSize;
        /**
         * Step sizes in pixels for the nested frames drawn in blur mode 2: each frame is inset by
         * gridWidth / (gridCount + 1) more than the previous one.
         */
        float gridHeight = 120.0f;
        float gridWidth = 120.0f;
        /**
         * Touch position the handle-drag scale is measured from; it only moves when a scale step
         * is applied.
         */
        PointF lastTouchPoint = new PointF();
        private GPUImageView filterImageView;
        private float lastRotation = 0.0f;
        /**
         * Fractions of canvasWidth that the layout area takes, set by computeLayoutScale; one of
         * them is always 1.
         */
        float ratioScaleX = 1.0f;
        float ratioScaleY = 1.0f;

        /**
         * Requires photoBitmaps, and in scrapbook mode the handle icons and shadow, to be loaded
         * already, since buildLayout creates every piece here.
         */
        public CanvasView(Context context, int layoutAreaWidth, int layoutAreaHeight) {
            super(context);
            int halfAlpha = this.blurAlpha / 2;
            this.maskBitmaps = new Bitmap[this.maskIconIds.length];
            // Rotates the selected piece by the difference between the previous and the new
            // detector angle: a move from 10 to 25 degrees calls rotate(-15). rotationAngle goes
            // back to 0 on pointer up or cancel, so a new gesture starts from zero.
            this.rotationListener = new RotationDetector.Listener() {
                @Override
                public void onRotation(RotationDetector detector) {
                    if (CollageActivity.this.selectedIndex >= 0) {
                        float angle = detector.getAngle();
                        CanvasView.this.activePiece = CanvasView.this.shapeGroups.get(CanvasView.this.currentPageIndex).pieces[CollageActivity.this.selectedIndex];
                        CanvasView.this.activePiece.rotate(CanvasView.this.rotationAngle - angle);
                        CanvasView.this.rotationAngle = angle;
                        CanvasView.this.invalidate();
                        CanvasView.this.requestLayout();
                    }
                }
            };
            this.selectPaint.setColor(ContextCompat.getColor(CollageActivity.this, R.color.colorAccent));
            this.selectPaint.setStyle(Paint.Style.STROKE);
            // The selection outline is a 10 px accent-colored stroke, drawn by onDraw around the
            // selected collage piece.
            this.selectPaint.setStrokeWidth(10.0f);
            this.cellSize = layoutAreaWidth;
            this.fillPaint.setColor(Color.RED);
            this.pageMatrix.reset();
            this.topLeftRect = new RectF(0.0f, 0.0f, layoutAreaWidth * 0.5f, layoutAreaHeight * 0.5f);
            this.topRightRect = new RectF(layoutAreaWidth * 0.5f, layoutAreaHeight * 0.0f, layoutAreaWidth * 1.0f, layoutAreaHeight * 0.5f);
            this.bottomLeftRect = new RectF(0.0f, layoutAreaHeight * 0.5f, layoutAreaWidth * 0.5f, layoutAreaHeight * 1.0f);
            this.bottomRightRect = new RectF(layoutAreaWidth * 0.5f, layoutAreaHeight * 0.5f, layoutAreaWidth * 1.0f, layoutAreaHeight * 1.0f);
            Path topLeft = new Path();
            Path topRight = new Path();
            Path bottomLeft = new Path();
            Path bottomRight = new Path();
            topLeft.addRect(this.topLeftRect, Path.Direction.CCW);
            topRight.addRect(this.topRightRect, Path.Direction.CCW);
            bottomLeft.addRect(this.bottomLeftRect, Path.Direction.CCW);
            bottomRight.addRect(this.bottomRightRect, Path.Direction.CCW);
            // Tap and scale detectors get every event in onTouchEvent; the rotation detector is
            // stored on the activity and only fed in scrapbook mode.
            this.tapDetector = new androidx.core.view.GestureDetectorCompat(context, new GestureListener());
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            CollageActivity.this.rotationDetector = new RotationDetector(this.rotationListener);
            // updateOffsets must run before buildLayout, because every new piece receives offsetX
            // and offsetY.
            updateOffsets();
            this.overlayPaint.setColor(Color.WHITE);
            buildLayout(CollageActivity.this.photoBitmaps.length, layoutAreaWidth, layoutAreaWidth);
            this.backgroundPaint.setColor(Color.GRAY);
        }

        /**
         * Returns the position of maskId in maskIconIds, or -1. The position doubles as the slot
         * in the maskBitmaps cache.
         */
        private int findMaskIndex(int maskId) {
            for (int i = 0; i < this.maskIconIds.length; i++) {
                if (maskId == this.maskIconIds[i]) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Masks are decoded from drawable resources and reduced to their alpha channel.
         */
        private Bitmap decodeMask(int maskResId) {
            return toAlpha8(BitmapFactory.decodeResource(getResources(), maskResId));
        }

        /**
         * ALPHA_8 keeps only transparency, a quarter of ARGB_8888's memory. The decoded source is
         * recycled here, so callers must use only the returned mask.
         */
        private Bitmap toAlpha8(Bitmap source) {
            Bitmap mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
            new Canvas(mask).drawBitmap(source, 0.0f, 0.0f, null);
            source.recycle();
            return mask;
        }

        // Renders the current page at export resolution together with the sticker layer and saves it as PNG.
        private String exportCollage(int width, int height) {
            // Output size: the layout area at screen size times an integer scale that keeps the
            // longer side within maxSize.
            int maxSize = ViewUtils.dpToPx(CollageActivity.this, 1500.0f);
            float widthF = width;
            int outWidth = (int) (this.ratioScaleX * widthF);
            int outHeight = (int) (this.ratioScaleY * widthF);
            // Integer division: if maxSize is 4500 and the area is 1080 by 1080, scale is 4 and
            // the bitmap is 4320 by 4320; if the area is larger than maxSize, scale is 0.
            int scale = maxSize / Math.max(outWidth, outHeight);
            int scaledWidth = outWidth * scale;
            int scaledHeight = outHeight * scale;
            // With a zero scale the sizes fall back to the screen-sized area, so the bitmap is
            // never created with a zero dimension.
            if (scaledWidth <= 0) {
                scaledWidth = outWidth;
            }
            if (scaledHeight <= 0) {
                scaledHeight = outHeight;
            }
            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            PieceGroup group = this.shapeGroups.get(this.currentPageIndex);
            Matrix matrix = new Matrix();
            matrix.reset();
            float scaleF = scale;
            // Scaling the canvas lets all drawing below use the same coordinates as on screen.
            matrix.preScale(scaleF, scaleF);
            canvas.setMatrix(matrix);
            // Mode 0 fills the area with overlayPaint, the solid color or tiled pattern.
            if (this.blurMode == 0) {
                canvas.drawRect(0.0f, 0.0f, outWidth, outHeight, this.overlayPaint);
            }
            Bitmap blur = this.blurBitmap;
            if (blur != null && !blur.isRecycled()) {
                int mode = this.blurMode;
                if (mode == 1 || mode == 2) {
                    if (this.blurMode == 2) {
                        // Frames for mode 2 are recomputed in export coordinates, stepping a
                        // quarter of each side over gridCount + 1: for a 1080 by 1080 area and
                        // gridCount 4, the step is 54 px, so the frames are inset by 54, 108, 162
                        // and 216.
                        int quarterWidth = outWidth / 4;
                        int count = this.gridCount;
                        float stepX = quarterWidth / (count + 1);
                        float stepY = outHeight / 4 / (count + 1);
                        int step;
                        for (int gi = 0; gi < this.gridCount; gi = step) {
                            step = gi + 1;
                            RectF gridRect = this.gridRects[gi];
                            float stepF = step;
                            float dx = stepF * stepX;
                            float dy = stepF * stepY;
                            gridRect.set(dx, dy, outWidth - dx, outHeight - dy);
                        }
                    }
                    RectF fullRect = new RectF(0.0f, 0.0f, outWidth, outHeight);
                    Bitmap fullBlur = this.blurBitmap;
                    if (fullBlur != null && !fullBlur.isRecycled()) {
                        canvas.drawBitmap(this.blurBitmap, this.blurSrcRect, fullRect, this.shapeFillPaint);
                    }
                    if (this.blurMode == 2) {
                        for (int gi = 0; gi < this.gridCount; gi++) {
                            Bitmap gridBlur = this.blurBitmap;
                            if (gridBlur != null && !gridBlur.isRecycled()) {
                                canvas.drawBitmap(this.blurBitmap, this.blurSrcRect, this.gridRects[gi], this.shapeFillPaint);
                            }
                        }
                    }
                }
            }
            // The size zoom is applied about the middle of the output bitmap, and preTranslate by
            // the negative offsets moves the layout area's top-left, which sits at the offsets on
            // screen, to the bitmap origin.
            float zoom = this.scaleFactor;
            matrix.postScale(zoom, zoom, scaledWidth / 2, scaledHeight / 2);
            matrix.preTranslate(-this.offsetX, -this.offsetY);
            canvas.setMatrix(matrix);
            float layerZoom = this.scaleFactor;
            // Pieces draw into this offscreen layer, and restoreToCount below composites it;
            // collage pieces also receive the layer's save count.
            int saveLayer = canvas.saveLayer(-width / layerZoom, -height / layerZoom, this.offsetX + widthF / layerZoom, this.offsetY + height / layerZoom, null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < group.pieces.length; i++) {
                boolean selected = i == group.getSelectedIndex();
                if (CollageActivity.this.isScrapBook) {
                    group.pieces[i].draw(canvas, scaledWidth, scaledHeight, false);
                } else {
                    group.pieces[i].draw(canvas, scaledWidth, scaledHeight, saveLayer, selected);
                }
            }
            // Stickers are captured by drawing canvasLayout into a screen-sized bitmap, then drawn
            // at the origin under the current matrix; this step is skipped when stickerLayer has
            // no children.
            if (CollageActivity.this.stickerLayer != null && CollageActivity.this.stickerLayer.getChildCount() != 0) {
                Bitmap stickerBitmap = Bitmap.createBitmap(CollageActivity.this.canvasLayout.getWidth(), CollageActivity.this.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
                CollageActivity.this.canvasLayout.draw(new Canvas(stickerBitmap));
                if (!stickerBitmap.isRecycled()) {
                    canvas.drawBitmap(stickerBitmap, 0.0f, 0.0f, null);
                }
            }
            canvas.restoreToCount(saveLayer);
            // File name is the folder constants plus the current time in milliseconds, so each
            // save writes a new file. The path is returned on success; an IOException is logged
            // and an empty string comes back.
            String path = Environment.getExternalStorageDirectory() + AppConstants.FOLDER_PATH + "/" + AppConstants.FOLDER_NAME + System.currentTimeMillis() + ".png";
            try {
                File file = new File(path);
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                bitmap.recycle();
                return path;
            } catch (IOException e) {
                Log.e("CollageActivity", e.getMessage());
                return "";
            }
        }

        /**
         * Builds one PieceGroup per LayoutTemplate row and records each page's smallest piece area
         * in shapeSizes, then applies the default spacing and size. Both lists are cleared first,
         * so calling it again replaces every page.
         */
        private void buildLayout(int photoCount, int canvasWidth, int canvasHeight) {
            this.shapeGroups.clear();
            this.shapeSizes.clear();
            LayoutTemplate shapes = LayoutTemplate.create(photoCount, canvasWidth, canvasWidth, CollageActivity.this.isScrapBook);
            // Arrays are sized by the first row's piece count; every row is assumed to have the
            // same count.
            int cellCount = shapes.rows.get(0).pieces.size();
            // The loop runs one step past the last row; that extra step applies the defaults once
            // all pages exist, since setSpacing reads shapeSizes.
            for (int groupIdx = 0; groupIdx <= shapes.rows.size(); groupIdx++) {
                if (groupIdx >= shapes.rows.size()) {
                    if (!CollageActivity.this.isScrapBook) {
                        // Collage only: the default size value feeds applyZoom; with more than one
                        // photo the default spacing is applied too, while a single photo gets only
                        // the zoom.
                        CollageActivity.this.sizeValue = getResources().getInteger(R.integer.default_ssize_value);
                        if (photoCount != 1) {
                            setSpacing(getResources().getInteger(R.integer.default_space_value));
                            applyZoom(this.baseMatrix, CollageActivity.this.sizeValue);
                        } else if (CollageActivity.this.photoBitmaps.length == 1) {
                            applyZoom(this.baseMatrix, CollageActivity.this.sizeValue);
                        }
                    }
                    return;
                }
                ImagePiece[] pieceArr = new ImagePiece[cellCount];
                // For each photo, a SlotInfo whose index matches gives it a mask id; when several
                // match, the last one wins.
                for (int photoIndex = 0; photoIndex < photoCount; photoIndex++) {
                    boolean useMask;
                    int maskId;
                    List<SlotInfo> slots = shapes.rows.get(groupIdx).slots;
                    if (slots == null || shapes.rows.get(groupIdx).slots.isEmpty()) {
                        useMask = false;
                        maskId = 0;
                    } else {
                        useMask = false;
                        maskId = 0;
                        for (int slotIdx = 0; slotIdx < slots.size(); slotIdx++) {
                            SlotInfo slot = slots.get(slotIdx);
                            if (photoIndex == slot.index) {
                                useMask = true;
                                maskId = slot.maskId;
                            }
                        }
                    }
                    if (useMask) {
                        Bitmap maskBitmap = null;
                        // Each mask is decoded once and cached in maskBitmaps, at the id's
                        // position in maskIconIds. An id that is not in that list gives a piece
                        // with no mask bitmap.
                        int maskIndex = findMaskIndex(maskId);
                        if (maskIndex >= 0) {
                            if (this.maskBitmaps == null) {
                                this.maskBitmaps = new Bitmap[this.maskIconIds.length];
                            }
                            if (this.maskBitmaps[maskIndex] == null) {
                                this.maskBitmaps[maskIndex] = decodeMask(maskId);
                            }
                            maskBitmap = this.maskBitmaps[maskIndex];
                        }
                        // Masked pieces get null in place of the row's slot ids and receive the
                        // cached mask bitmap instead.
                        pieceArr[photoIndex] = new ImagePiece(shapes.rows.get(groupIdx).pieces.get(photoIndex), CollageActivity.this.photoBitmaps[photoIndex], null, this.offsetX, this.offsetY, maskBitmap, CollageActivity.this.isScrapBook, photoIndex, false, CollageActivity.this.deleteIcon, CollageActivity.this.resizeIcon, this.cellSize);
                        if (CollageActivity.this.isScrapBook) {
                            pieceArr[photoIndex].setShadow(CollageActivity.this.shadowDrawable);
                        }
                    } else {
                        pieceArr[photoIndex] = new ImagePiece(shapes.rows.get(groupIdx).pieces.get(photoIndex), CollageActivity.this.photoBitmaps[photoIndex], shapes.rows.get(groupIdx).slotIds(photoIndex), this.offsetX, this.offsetY, CollageActivity.this.isScrapBook, photoIndex, false, CollageActivity.this.deleteIcon, CollageActivity.this.resizeIcon, this.cellSize);
                        if (CollageActivity.this.isScrapBook) {
                            pieceArr[photoIndex].setShadow(CollageActivity.this.shadowDrawable);
                        }
                    }
                }
                // shapeSizes grows in step with shapeGroups, so a page index is valid in both
                // lists.
                this.shapeSizes.add(minShapeSize(pieceArr));
                PieceGroup shapeGroup = new PieceGroup(pieceArr);
                shapeGroup.setOrder(shapes.rows.get(groupIdx).getOrder());
                this.shapeGroups.add(shapeGroup);
            }
        }

        /**
         * Returns the smallest getArea value among the pieces; setSpacing scales spacing by it.
         * The array must hold at least one piece, since the first one seeds the minimum.
         */
        public float minShapeSize(ImagePiece[] pieces) {
            float minSize = pieces[0].getArea();
            for (int i = 0; i < pieces.length; i++) {
                float size = pieces[i].getArea();
                if (size < minSize) {
                    minSize = size;
                }
            }
            return minSize;
        }

        /**
         * Lower bound for a handle-drag scale: below it a piece can only grow.
         */
        float minScale = 0.1f;
        /**
         * Holds an x,y pair from getHandlePoints, used as the pivot for the drag angle and
         * distance.
         */
        float[] handleAngles;
        Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF topBorderRect = new RectF();
        private androidx.core.view.GestureDetectorCompat tapDetector;
        /**
         * Number of nested frames drawn in blur mode 2.
         */
        int gridCount = 4;
        private ScaleGestureDetector scaleDetector;
        /**
         * Piece currently being scaled or rotated, looked up again from selectedIndex on each
         * gesture event.
         */
        ImagePiece activePiece;
        Paint fillPaint = new Paint();
        private int[] filterIconIds = new int[]{R.mipmap.style_filter1, R.mipmap.style_filter2, R.mipmap.style_filter3, R.mipmap.style_filter4, R.mipmap.style_filter5, R.mipmap.style_filter6, R.mipmap.style_filter7, R.mipmap.style_filter8, R.mipmap.style_filter9, R.mipmap.style_filter10, R.mipmap.style_filter11, R.mipmap.style_filter12, R.mipmap.style_filter13, R.mipmap.style_filter14, R.mipmap.style_filter15, R.mipmap.style_filter16, R.mipmap.style_filter17, R.mipmap.style_filter18};
        RectF topRightRect;
        /**
         * Cache parallel to maskIconIds; a slot stays null until a layout first needs that mask.
         */
        Bitmap[] maskBitmaps;
        /**
         * Last corner radius and spacing, kept so relayout and changePage can apply them to the
         * new page.
         */
        float cornerRadius = 0.0f;
        /**
         * Index into shapeGroups and shapeSizes of the page on screen; changePage keeps it in
         * range.
         */
        int currentPageIndex = 0;
        RectF canvasRect = new RectF();
        /**
         * Last angle from the rotation detector; the listener applies only the difference from it.
         */
        float rotationAngle = 0.0f;
        Matrix pageMatrix = new Matrix();
        boolean rotating = false;
        /**
         * Set on ACTION_DOWN from hitsRotate and hitsResize on the selected scrapbook piece,
         * cleared on up and cancel.
         */
        boolean scaling = false;
        RectF topLeftRect;
        private int activePointerId = 1;
        /**
         * Scale of the selected piece, read from its matrix on selection and replaced by each
         * pinch step.
         */
        float zoomScale = 1.0f;
        /**
         * Scratch array for Matrix values; index 0 is the x scale.
         */
        float[] matrixValues = new float[9];
        Paint shapeFillPaint = new Paint();
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Selection at the moment the finger went down, used to spot a tap on the piece that is
         * already selected.
         */
        int lastSelectedIndex;
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF bottomLeftRect;
        RectF rightBorderRect = new RectF();
        float currentSpacing = 0.0f;
        RectF bottomRightRect;
        /**
         * One PieceGroup per layout variant of the same photos, all with the same number of
         * pieces.
         */
        List<PieceGroup> shapeGroups = new ArrayList<>();
        /**
         * Size zoom from applyZoom, applied to collage drawing in onDraw.
         */
        Matrix baseMatrix = new Matrix();
        float scaleFactor = 1.0f;
        /**
         * Per page, the smallest piece area, parallel to shapeGroups.
         */
        ArrayList<Float> shapeSizes = new ArrayList<>();
        float lastTouchX;
        float lastTouchY;
        RotationDetector.Listener rotationListener;
        Bitmap overlayBitmap;
        RectF overlayRect;
        int[] maskIconIds = new int[]{R.drawable.ahihi_mask_butterfly, R.drawable.ahihi_mask_cloud, R.drawable.ahihi_mask_clover, R.drawable.ahihi_mask_leaf, R.drawable.ahihi_mask_left_foot, R.drawable.ahihi_mask_diamond, R.drawable.ahihi_mask_santa, R.drawable.ahihi_mask_snowman, R.drawable.ahihi_mask_paw, R.drawable.ahihi_mask_egg, R.drawable.ahihi_mask_twitter, R.drawable.ahihi_mask_circle, R.drawable.ahihi_mask_hexagon, R.drawable.ahihi_mask_heart};
        Bitmap shaderBitmap;
        /**
         * Shrunk and possibly blurred copy of the background photo, cropped to the layout ratio
         * through blurSrcRect when drawn.
         */
        Bitmap blurBitmap;
        /**
         * Screen position of the layout area's top-left corner, set by updateOffsets and passed to
         * every piece.
         */
        int offsetX;
        int offsetY;
        RectF leftBorderRect = new RectF();
        RectF[] gridRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
        /**
         * 0 draws overlayPaint, 1 draws the blur over the whole area, 2 draws the blur plus nested
         * blurred frames.
         */
        int blurMode = 0;
        RectF blurRect = new RectF();
        RectF bottomBorderRect = new RectF();

        // Scrapbook mode: selects the topmost piece under the touch and moves it to the top of the stack.
        private void selectAndReorder(float touchX, float touchY, boolean byTap) {
            // Hit tests from the last piece down, since the last piece is drawn last and so sits
            // on top.
            int pieceCount = this.shapeGroups.get(this.currentPageIndex).pieces.length;
            boolean selectedAny = false;
            for (int pieceIdx = pieceCount - 1; pieceIdx >= 0; pieceIdx--) {
                if (this.shapeGroups.get(this.currentPageIndex).pieces[pieceIdx].contains(touchX, touchY)) {
                    CollageActivity.this.selectedIndex = pieceIdx;
                    selectedAny = true;
                    break;
                }
            }
            // A tap on nothing, or on the piece that was already selected, clears the selection.
            if (this.lastSelectedIndex == CollageActivity.this.selectedIndex || !selectedAny) {
                clearSelection();
            } else if (CollageActivity.this.selectedIndex >= 0 && CollageActivity.this.selectedIndex < pieceCount) {
                ImagePiece selectedPiece = this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex];
                Bitmap photoBitmap = CollageActivity.this.photoBitmaps[CollageActivity.this.selectedIndex];
                ShapeSet shapeSet = CollageActivity.this.shapeSets[CollageActivity.this.selectedIndex];
                // Every entry from the hit piece onward shifts down one place and the hit piece
                // goes last, moving photoBitmaps and shapeSets with it: with pieces A, B, C, D and
                // a hit on B, the order becomes A, C, D, B and selectedIndex becomes 3.
                for (int shiftIdx = 0; shiftIdx < pieceCount; shiftIdx++) {
                    if (shiftIdx >= CollageActivity.this.selectedIndex) {
                        if (shiftIdx < pieceCount - 1) {
                            this.shapeGroups.get(this.currentPageIndex).pieces[shiftIdx] = this.shapeGroups.get(this.currentPageIndex).pieces[shiftIdx + 1];
                            CollageActivity.this.photoBitmaps[shiftIdx] = CollageActivity.this.photoBitmaps[shiftIdx + 1];
                            CollageActivity.this.shapeSets[shiftIdx] = CollageActivity.this.shapeSets[shiftIdx + 1];
                        } else {
                            this.shapeGroups.get(this.currentPageIndex).pieces[shiftIdx] = selectedPiece;
                            CollageActivity.this.photoBitmaps[shiftIdx] = photoBitmap;
                            CollageActivity.this.shapeSets[shiftIdx] = shapeSet;
                        }
                    }
                }
                // The moved piece is now the last one, so selectedIndex follows it there before
                // the tool tabs are shown.
                CollageActivity.this.selectedIndex = pieceCount - 1;
                if (this.shapeGroups.get(0).pieces.length > 0) {
                    CollageActivity.this.currentMode = EditMode.TOOLS;
                    CollageActivity.this.updateToolsPanel();
                    if (CollageActivity.this.activeSticker != null) {
                        CollageActivity.this.activeSticker.setInEdit(false);
                    }
                }
            }
            // zoomScale starts from the piece's current x scale, taken from its matrix.
            if (CollageActivity.this.selectedIndex >= 0) {
                this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].getMatrixValues(this.matrixValues);
                this.zoomScale = this.matrixValues[0];
            }
            postInvalidate();
        }

        /**
         * Maps size-bar progress to a zoom factor: progress 0 gives 1.0 and progress 40 gives 0.8,
         * so a larger value shrinks the layout.
         */
        private float scaleFromProgress(float progress) {
            return 1.0f - (progress / 200.0f);
        }

        /**
         * Collage tap handling: finds the piece under the tap, then either completes a pending
         * swap, clears the selection, or enters TOOLS mode.
         */
        private void selectShapeAt(float touchX, float touchY, boolean byTap) {
            int previousIndex = CollageActivity.this.selectedIndex;
            for (int i = 0; i < this.shapeGroups.get(this.currentPageIndex).pieces.length; i++) {
                // Every piece whose hit region contains the point is checked, so with overlap the
                // highest index wins; a tap on nothing leaves selectedIndex unchanged.
                if (this.shapeGroups.get(this.currentPageIndex).pieces[i].hitRegion.contains((int) touchX, (int) touchY)) {
                    CollageActivity.this.selectedIndex = i;
                }
            }
            // A pending swap completes only when both the previous and the new index are valid and
            // differ; a tap on the same piece keeps waiting.
            if (CollageActivity.this.swapPending) {
                if (!(previousIndex == CollageActivity.this.selectedIndex || previousIndex <= -1 || CollageActivity.this.selectedIndex <= -1)) {
                    swapShapes(CollageActivity.this.selectedIndex, previousIndex);
                    CollageActivity.this.swapPending = false;
                }
            } else if (this.lastSelectedIndex == CollageActivity.this.selectedIndex) {
                clearSelection();
            } else if (this.shapeGroups.get(0).pieces.length > 0) {
                CollageActivity.this.currentMode = EditMode.TOOLS;
                CollageActivity.this.updateToolsPanel();
                if (CollageActivity.this.activeSticker != null) {
                    CollageActivity.this.activeSticker.setInEdit(false);
                }
            }
            if (CollageActivity.this.selectedIndex >= 0) {
                this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].getMatrixValues(this.matrixValues);
                this.zoomScale = this.matrixValues[0];
            }
            postInvalidate();
        }

        private void onTapAt(float touchX, float touchY, boolean byTap) {
            if (CollageActivity.this.isScrapBook) {
                selectAndReorder(touchX, touchY, byTap);
            } else {
                selectShapeAt(touchX, touchY, byTap);
            }
        }

        /**
         * Swaps the current bitmaps of two pieces in every page, so all layout variants agree. The
         * bitmaps are read from page 0, and the selection is cleared afterwards.
         */
        private void swapShapes(int indexA, int indexB) {
            Bitmap bitmapA = this.shapeGroups.get(0).pieces[indexA].getBitmap();
            Bitmap bitmapB = this.shapeGroups.get(0).pieces[indexB].getBitmap();
            for (int i = 0; i < this.shapeGroups.size(); i++) {
                this.shapeGroups.get(i).pieces[indexA].setBitmap(bitmapB, false);
                this.shapeGroups.get(i).pieces[indexB].setBitmap(bitmapA, false);
            }
            // Original photos and shapeSets are swapped too, so they stay aligned with the piece
            // indexes. shapeSizes holds one entry per page and the pieces keep their shapes, so it
            // stays as it is.
            Bitmap bmp = CollageActivity.this.photoBitmaps[indexA];
            CollageActivity.this.photoBitmaps[indexA] = CollageActivity.this.photoBitmaps[indexB];
            CollageActivity.this.photoBitmaps[indexB] = bmp;
            ShapeSet shapeSet = CollageActivity.this.shapeSets[indexA];
            CollageActivity.this.shapeSets[indexA] = CollageActivity.this.shapeSets[indexB];
            CollageActivity.this.shapeSets[indexB] = shapeSet;
            clearSelection();
        }

        // Removes the photo at removeIndex and rebuilds every layout variant with the remaining photos.
        private void rebuildLayout(int removeIndex, int canvasWidth, int canvasHeight) {
            ImagePiece[] oldPieces = this.shapeGroups.get(0).pieces;
            if (removeIndex >= 0 && removeIndex < this.shapeGroups.get(0).pieces.length) {
                int newPhotoCount = this.shapeGroups.get(0).pieces.length - 1;
                Bitmap[] bitmapsAfterDelete = new Bitmap[newPhotoCount];
                Bitmap[] photosAfterDelete = new Bitmap[newPhotoCount];
                int collectIdx = 0;
                // With 3 pieces and removeIndex 1: steps 0 and 2 collect into slots 0 and 1, step
                // 1 is skipped, and step 3 rebuilds for 2 photos.
                for (int sourceIdx = 0; sourceIdx <= newPhotoCount + 1; sourceIdx++) {
                    if (sourceIdx >= newPhotoCount + 1) {
                        // Both the original photo and the piece's current bitmap of the removed
                        // entry are recycled before the old groups are dropped.
                        CollageActivity.this.photoBitmaps[removeIndex].recycle();
                        this.shapeGroups.get(0).pieces[removeIndex].getBitmap().recycle();
                        this.shapeGroups.clear();
                        this.shapeSizes.clear();
                        LayoutTemplate shapes = LayoutTemplate.create(newPhotoCount, canvasWidth, canvasWidth, CollageActivity.this.isScrapBook);
                        int pieceSize = shapes.rows.get(0).pieces.size();
                        CollageActivity.this.photoBitmaps = photosAfterDelete;
                        // A chosen blur source follows photoBitmaps[0], as the removed one is recycled.
                        if (CollageActivity.this.backgroundBitmap != null) {
                            CollageActivity.this.backgroundBitmap = photosAfterDelete[0];
                        }
                        int rowCount = shapes.rows.size();
                        for (int rowIdx = 0; rowIdx <= rowCount; rowIdx++) {
                            if (rowIdx == rowCount) {
                                this.currentPageIndex = 0;
                                // The style strip switches to the preset list for the new photo
                                // count, and the first page is shown.
                                CollageActivity.this.selectedStyle = newPhotoCount - 1;
                                CollageActivity.this.updateLayoutPanelFor(LayoutTemplate.presets[CollageActivity.this.selectedStyle]);
                                if (!CollageActivity.this.isScrapBook) {
                                    relayout(canvasWidth, canvasHeight);
                                }
                                clearSelection();
                                int pieceCount = this.shapeGroups.get(0).pieces.length;
                                // This loop does no work per piece; it only reaches the final step
                                // that invalidates and returns.
                                for (int pieceIdx = 0; pieceIdx <= pieceCount; pieceIdx++) {
                                    if (pieceIdx >= pieceCount) {
                                        invalidate();
                                        // With one photo left, spacing is removed, and a collage
                                        // whose size zoom is still 1.0 gets the default size
                                        // value.
                                        if (newPhotoCount == 1) {
                                            setSpacing(0.0f);
                                            if (this.scaleFactor == 1.0f && !CollageActivity.this.isScrapBook) {
                                                CollageActivity.this.sizeValue = getResources().getInteger(R.integer.default_ssize_value);
                                                applyZoom(this.baseMatrix, CollageActivity.this.sizeValue);
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                            ImagePiece[] newPieces = new ImagePiece[pieceSize];
                            for (int pieceIdx = 0; pieceIdx < newPhotoCount; pieceIdx++) {
                                boolean hasMask;
                                int mid;
                                List<SlotInfo> sl = shapes.rows.get(rowIdx).slots;
                                if (sl == null || shapes.rows.get(rowIdx).slots.isEmpty()) {
                                    hasMask = false;
                                    mid = 0;
                                } else {
                                    hasMask = false;
                                    mid = 0;
                                    for (int j = 0; j < sl.size(); j++) {
                                        if (pieceIdx == sl.get(j).index) {
                                            mid = sl.get(j).maskId;
                                            hasMask = true;
                                        }
                                    }
                                }
                                if (hasMask) {
                                    int midx = findMaskIndex(mid);
                                    Bitmap maskBmp = null;
                                    if (midx >= 0) {
                                        if (this.maskBitmaps == null) {
                                            this.maskBitmaps = new Bitmap[this.maskIconIds.length];
                                        }
                                        if (this.maskBitmaps[midx] == null) {
                                            this.maskBitmaps[midx] = decodeMask(mid);
                                        }
                                        maskBmp = this.maskBitmaps[midx];
                                    }
                                    newPieces[pieceIdx] = new ImagePiece(shapes.rows.get(rowIdx).pieces.get(pieceIdx), bitmapsAfterDelete[pieceIdx], null, this.offsetX, this.offsetY, maskBmp, CollageActivity.this.isScrapBook, pieceIdx, true, CollageActivity.this.deleteIcon, CollageActivity.this.resizeIcon, this.cellSize);
                                } else {
                                    newPieces[pieceIdx] = new ImagePiece(shapes.rows.get(rowIdx).pieces.get(pieceIdx), bitmapsAfterDelete[pieceIdx], shapes.rows.get(rowIdx).slotIds(pieceIdx), this.offsetX, this.offsetY, CollageActivity.this.isScrapBook, pieceIdx, true, CollageActivity.this.deleteIcon, CollageActivity.this.resizeIcon, this.cellSize);
                                }
                                if (CollageActivity.this.isScrapBook) {
                                    newPieces[pieceIdx].setShadow(CollageActivity.this.shadowDrawable);
                                }
                            }
                            // Scrapbook pieces keep the positions they had: each surviving piece
                            // copies its old rect, with indexes above removeIndex moved down by
                            // one.
                            if (CollageActivity.this.isScrapBook) {
                                for (int oldIdx = 0; oldIdx < oldPieces.length; oldIdx++) {
                                    if (oldIdx < removeIndex) {
                                        newPieces[oldIdx].rect.set(oldPieces[oldIdx].rect);
                                    }
                                    if (oldIdx > removeIndex) {
                                        newPieces[oldIdx - 1].rect.set(oldPieces[oldIdx].rect);
                                    }
                                }
                            }
                            PieceGroup shapeGroup = new PieceGroup(newPieces);
                            shapeGroup.setOrder(shapes.rows.get(rowIdx).getOrder());
                            this.shapeGroups.add(shapeGroup);
                            this.shapeSizes.add(minShapeSize(newPieces));
                        }
                    } else if (sourceIdx != removeIndex) {
                        bitmapsAfterDelete[collectIdx] = this.shapeGroups.get(0).pieces[sourceIdx].getBitmap();
                        photosAfterDelete[collectIdx] = CollageActivity.this.photoBitmaps[sourceIdx];
                        collectIdx++;
                    }
                }
            }
        }

        /**
         * Sets the size zoom from bar progress, scaling about the center of the layout area, and
         * stores the factor in scaleFactor for onDraw and export.
         */
        private void applyZoom(Matrix targetMatrix, int zoomProgress) {
            targetMatrix.reset();
            this.scaleFactor = scaleFromProgress(zoomProgress);
            // The pivot is the middle of the layout area: offset plus half the area's width or
            // height, the area being canvasWidth times the ratio factor.
            targetMatrix.postScale(this.scaleFactor, this.scaleFactor, ((this.offsetX + this.offsetX) + (CollageActivity.this.canvasWidth * this.ratioScaleX)) / 2.0f, ((this.offsetY + this.offsetY) + (CollageActivity.this.canvasWidth * this.ratioScaleY)) / 2.0f);
            invalidate();
        }

        /**
         * Refits every page to the current aspect ratio: new shapes from LayoutTemplate for the
         * scaled area, new offsets, new shapeSizes. The pieces keep their bitmaps, and corner
         * radius, spacing and the blur crop are applied again.
         */
        private void relayout(int canvasWidth, int canvasHeight) {
            int photoCount = this.shapeGroups.get(0).pieces.length;
            PointF ratioScales = computeLayoutScale();
            updateOffsets();
            // Both sides come from canvasWidth: for 16:9 on a 1080 px screen the template is built
            // for 1080 by 607.
            LayoutTemplate shapes = LayoutTemplate.create(photoCount, (int) (ratioScales.x * canvasWidth), (int) (ratioScales.y * canvasWidth), CollageActivity.this.isScrapBook);
            this.shapeSizes.clear();
            if (shapes == null) {
                return;
            }
            for (int groupIdx = 0; groupIdx < this.shapeGroups.size(); groupIdx++) {
                if (photoCount == 1) {
                    // A single-photo page only updates its first piece; a multi-photo page updates
                    // each piece in turn.
                    this.shapeGroups.get(groupIdx).pieces[0].updateShape(shapes.rows.get(groupIdx).pieces.get(0), null, this.offsetX, this.offsetY, CollageActivity.this.isScrapBook, 0, (int) (ratioScales.x * canvasWidth), (int) (canvasWidth * ratioScales.y));
                } else {
                    for (int pieceIdx = 0; pieceIdx < photoCount; pieceIdx++) {
                        this.shapeGroups.get(groupIdx).pieces[pieceIdx].updateShape(shapes.rows.get(groupIdx).pieces.get(pieceIdx), null, this.offsetX, this.offsetY, CollageActivity.this.isScrapBook, pieceIdx, (int) (ratioScales.x * canvasWidth), (int) (ratioScales.y * canvasWidth));
                    }
                }
                this.shapeSizes.add(minShapeSize(this.shapeGroups.get(groupIdx).pieces));
            }
            // Corner radius and spacing are applied to the current page only, as everywhere;
            // changePage applies them when the page changes.
            setCornerRadius(this.cornerRadius);
            setSpacing(this.currentSpacing);
            if (this.blurBitmap != null) {
                fitBlurRect(this.blurBitmap.getWidth(), this.blurBitmap.getHeight());
            }
            postInvalidate();
        }

        /**
         * Centers the layout area horizontally and between the top and bottom bars: on a 1080 by
         * 1920 screen with a 150 px bar and a 1:1 ratio, offsetX is 0 and offsetY is 150 + (1920 -
         * 300 - 1080) / 2 = 420.
         */
        private void updateOffsets() {
            PointF ratioScales = computeLayoutScale();
            this.offsetX = ((int) (CollageActivity.this.canvasWidth - ratioScales.x * CollageActivity.this.canvasWidth)) / 2;
            float barsHeight = CollageActivity.this.bottomBarHeight * 2;
            this.offsetY = (int) (CollageActivity.this.bottomBarHeight + (CollageActivity.this.canvasHeight - barsHeight - ratioScales.y * CollageActivity.this.canvasWidth) / 2.0f);
        }

        /**
         * Scales the longer side to 1 and the other to the ratio: 16:9 gives x 1 and y 0.5625, 2:3
         * gives y 1.5 at first, which becomes x 0.667 and y 1.
         */
        private PointF computeLayoutScale() {
            this.ratioScaleX = 1.0f;
            this.ratioScaleY = 1.0f;
            this.ratioScaleY = CollageActivity.this.ratioHeight / CollageActivity.this.ratioWidth;
            if (this.ratioScaleY > 1.0f) {
                this.ratioScaleX = 1.0f / this.ratioScaleY;
                this.ratioScaleY = 1.0f;
            }
            return new PointF(this.ratioScaleX, this.ratioScaleY);
        }

        /**
         * An id of -1 removes the shader and restores white; any other id tiles the given bitmap
         * in both directions. The paint is recreated if missing.
         */
        private void setBackgroundTexture(int drawableId, Bitmap image) {
            if (this.overlayPaint == null) {
                this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.overlayPaint.setColor(Color.WHITE);
            }
            if (drawableId == -1) {
                this.overlayPaint.setShader(null);
                this.overlayPaint.setColor(Color.WHITE);
            } else {
                this.shaderBitmap = image;
                this.overlayPaint.setShader(new BitmapShader(this.shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            postInvalidate();
        }

        /**
         * A solid color drops any pattern shader, so the color shows over the whole layout area.
         */
        private void setBackgroundSolidColor(int color) {
            if (this.overlayPaint == null) {
                this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            this.overlayPaint.setShader(null);
            this.overlayPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Applies a rounded-corner path effect to the current page's pieces and keeps the radius
         * for later pages.
         */
        private void setCornerRadius(float radius) {
            this.cornerRadius = radius;
            CornerPathEffect shapeCornerEffect = new CornerPathEffect(radius);
            for (int i = 0; i < this.shapeGroups.get(this.currentPageIndex).pieces.length; i++) {
                this.shapeGroups.get(this.currentPageIndex).pieces[i].setPathEffect(shapeCornerEffect);
            }
            postInvalidate();
        }

        /**
         * Spacing is scaled by the page's smallest piece area: with a minimum area of 40000 and
         * spacing 10, each piece gets 40000 / 250 * 10 = 1600.
         */
        private void setSpacing(float spacing) {
            this.currentSpacing = spacing;
            for (int i = 0; i < this.shapeGroups.get(this.currentPageIndex).pieces.length; i++) {
                ImagePiece piece = this.shapeGroups.get(this.currentPageIndex).pieces[i];
                float pieceSpacing = this.shapeSizes.get(this.currentPageIndex) / 250.0f * spacing;
                piece.setSpacing(pieceSpacing, this.cellSize, this.cellSize);
            }
            postInvalidate();
        }

        /**
         * Wraps an index past the last page to 0 and a negative one to the last page, then applies
         * the stored corner radius and spacing to the new page.
         */
        private void changePage(int newPageIndex) {
            this.currentPageIndex = newPageIndex;
            if (newPageIndex >= this.shapeGroups.size()) {
                this.currentPageIndex = 0;
            }
            if (this.currentPageIndex < 0) {
                this.currentPageIndex = this.shapeGroups.size() - 1;
            }
            setCornerRadius(this.cornerRadius);
            setSpacing(this.currentSpacing);
        }

        /**
         * Sizes the preview: a landscape or square photo is 80% of the screen width wide, a
         * portrait photo is maxWidth tall. A 4000 by 3000 photo on a 1080 px screen becomes 864 by
         * 648; a 3000 by 4000 photo with maxWidth 1080 becomes 810 by 1080.
         */
        private void showFilterPreview(GPUImageView filterView, Bitmap sourceBitmap, int maxWidth) {
            int previewHeight = maxWidth;
            int previewWidth;
            if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
                int screenWidth = AdsHelper.screenWidth;
                previewWidth = (screenWidth * 8) / 10;
                previewHeight = (screenWidth * 8) / 10 * sourceBitmap.getHeight() / sourceBitmap.getWidth();
            } else {
                previewWidth = (sourceBitmap.getWidth() * previewHeight) / sourceBitmap.getHeight();
            }
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, previewWidth, previewHeight, true);
            filterView.getLayoutParams().width = previewWidth;
            filterView.getLayoutParams().height = previewHeight;
            filterView.setImage(resizedBitmap);
        }

        /**
         * Errors from building a filter are printed and the preview keeps its previous filter.
         */
        private void applyFilterPreset(GPUImageView previewView, int filterIndex) {
            try {
                ImageFilter filter = FilterFactory.createFilter(CollageActivity.this, filterIndex);
                if (filter != null) {
                    previewView.setFilter(filter);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a shrunk copy of the background photo, blurs it with blurRadius, crops it to the
         * layout ratio and turns on mode 1. When no background is chosen, or the copy fails, a
         * load-failure toast is shown instead.
         */
        public void applyBlurAt(int blurProgress, boolean fromLeft) {
            Bitmap originalBitmap = CollageActivity.this.copyBackground();
            Bitmap shrunkBitmap = CollageActivity.this.shrinkBitmap(originalBitmap);
            if (shrunkBitmap != null) {
                CollageActivity.this.currentMode = EditMode.BLUR;
                this.blurBitmap = BlurUtils.blur(shrunkBitmap, CollageActivity.this.blurRadius, true);
                if (fromLeft) {
                    this.blurMode = 2;
                    if (!CollageActivity.this.isScrapBook) {
                        CollageActivity.this.sizeSeekBar.setProgress(CollageActivity.this.sizeSeekBar.getMax());
                    }
                }
                if (!(this.blurBitmap == null || this.blurBitmap.isRecycled() || blurProgress == 0)) {
                    if (this.blurBitmap != null) {
                        fitBlurRect(this.blurBitmap.getWidth(), this.blurBitmap.getHeight());
                    }
                    postInvalidate();
                    this.blurMode = 1;
                }
                CollageActivity.this.refreshPanels();
                return;
            }
            CollageActivity.this.showToast(CollageActivity.this.getString(R.string.strloadFail));
        }

        /**
         * Like applyBlurAt but without blurring: the shrunk copy itself becomes the background,
         * which is what a radius of 0 gives.
         */
        public void applyBlur(boolean reApply) {
            Bitmap originalBitmap = CollageActivity.this.copyBackground();
            this.blurBitmap = CollageActivity.this.shrinkBitmap(originalBitmap);
            if (this.blurBitmap != null) {
                if (reApply) {
                    this.blurMode = 2;
                    if (!CollageActivity.this.isScrapBook) {
                        CollageActivity.this.sizeSeekBar.setProgress(CollageActivity.this.sizeSeekBar.getMax());
                    }
                }
                if (!(this.blurBitmap == null || this.blurBitmap.isRecycled())) {
                    if (this.blurBitmap != null) {
                        fitBlurRect(this.blurBitmap.getWidth(), this.blurBitmap.getHeight());
                    }
                    postInvalidate();
                    this.blurMode = 1;
                }
                CollageActivity.this.refreshPanels();
                return;
            }
            CollageActivity.this.showToast(CollageActivity.this.getString(R.string.strloadFail));
        }

        // Picks the centered part of the blurred bitmap that matches the current aspect ratio.
        private void fitBlurRect(float canvasWidth, float canvasHeight) {
            float fittedHeight;
            float fittedWidth;
            if ((CollageActivity.this.ratioHeight * canvasWidth) / CollageActivity.this.ratioWidth < canvasHeight) {
                fittedHeight = (CollageActivity.this.ratioHeight * canvasWidth) / CollageActivity.this.ratioWidth;
                fittedWidth = canvasWidth;
            } else {
                fittedWidth = (CollageActivity.this.ratioWidth * canvasHeight) / CollageActivity.this.ratioHeight;
                fittedHeight = canvasHeight;
            }
            int offsetLeft = (int) (canvasWidth - fittedWidth) / 2;
            int offsetTop = (int) (canvasHeight - fittedHeight) / 2;
            this.blurSrcRect.set(offsetLeft, offsetTop, (int) fittedWidth + offsetLeft, (int) fittedHeight + offsetTop);
        }

        /**
         * Returns to SELECT mode with nothing selected; updateToolsPanel brings back the main tabs
         * and hides the option panels.
         */
        void clearSelection() {
            CollageActivity.this.currentMode = EditMode.SELECT;
            CollageActivity.this.updateToolsPanel();
            CollageActivity.this.selectedIndex = -1;
            postInvalidate();
        }

        /**
         * Does nothing while no piece is selected.
         */
        private void applyFilterToShape(int presetIndex) {
            if (CollageActivity.this.selectedIndex >= 0) {
                this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].setFilter(presetIndex);
                invalidate();
            }
        }

        /**
         * Previews the selected piece's original photo in a GPU view with a strip of preset
         * filters; OK captures the filtered preview and sets it as that piece's bitmap on the
         * current page.
         */
        public void showFilterDialog() {
            MaterialDialog.Builder filterDialogBuilder = new MaterialDialog.Builder(CollageActivity.this);
            filterDialogBuilder.title(R.string.strFilter);
            filterDialogBuilder.theme(Theme.LIGHT);
            filterDialogBuilder.titleColor(ContextCompat.getColor(CollageActivity.this, R.color.textColorDrawerble));
            filterDialogBuilder.customView(R.layout.layout_filterdialog, false);
            filterDialogBuilder.negativeText(R.string.cancel);
            filterDialogBuilder.positiveText(R.string.ok);
            filterDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    try {
                        // capture renders the preview at its resized size, so the piece receives a
                        // bitmap at most screen-sized rather than the full photo.
                        CollageActivity.this.croppedBitmap = CanvasView.this.filterImageView.capture();
                        CanvasView.this.shapeGroups.get(CanvasView.this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].setBitmap(CollageActivity.this.croppedBitmap, false);
                        CanvasView.this.invalidate();
                    } catch (Exception e) {
                        Log.e("CollageActivity", e.getMessage());
                    }
                }
            });
            filterDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                }
            });
            MaterialDialog dialog = filterDialogBuilder.show();
            // Dim is turned off so the collage stays visible behind the filter dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            View dialogView = dialog.getCustomView();
            if (dialogView != null) {
                this.filterImageView = (GPUImageView) dialogView.findViewById(R.id.imageFilter);
                // The preview starts from the original photo, so filters do not stack on an
                // earlier filtered result.
                showFilterPreview(this.filterImageView, CollageActivity.this.photoBitmaps[CollageActivity.this.selectedIndex], CollageActivity.this.canvasWidth);
                ((LinearLayout) dialogView.findViewById(R.id.tabFilter)).getLayoutParams().height = CollageActivity.this.bottomBarHeight;
                RecyclerView filterRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_filter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CollageActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                IconAdapter filterAdapter = new IconAdapter(CollageActivity.this, this.filterIconIds, CollageActivity.this.bottomBarHeight);
                filterRecycler.setLayoutManager(linearLayoutManager);
                filterRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                filterRecycler.setAdapter(filterAdapter);
                ItemClickSupport.addTo(filterRecycler).setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                        CanvasView.this.applyFilterPreset(CanvasView.this.filterImageView, i);
                    }
                });
            }
        }

        /**
         * Paints the whole view gray, then the background (overlay paint or blur), then the
         * pieces, the selection outline and any overlay bitmap. In scrapbook mode it finishes by
         * painting the gray frame again around the layout area.
         */
        @Override
        public void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            canvas.save();
            // The layout area's height also comes from the view width, times ratioScaleY, matching
            // the template built in relayout.
            this.canvasRect.set(this.offsetX, this.offsetY, this.offsetX + (this.ratioScaleX * width), this.offsetY + (this.ratioScaleY * width));
            canvas.drawPaint(this.backgroundPaint);
            // With the default 120 px steps and gridCount 4, each frame is inset 24 px more than
            // the last: 24, 48, 72 and 96.
            if (this.blurMode == 2) {
                float dx = this.gridWidth / (this.gridCount + 1);
                float dy = this.gridHeight / (this.gridCount + 1);
                for (int gi = 0; gi < this.gridCount; gi++) {
                    float step = gi + 1;
                    this.gridRects[gi].set(this.offsetX + step * dx, this.offsetY + step * dy, this.offsetX + this.ratioScaleX * width - step * dx, this.offsetY + this.ratioScaleY * width - step * dy);
                }
            }
            if (this.blurMode == 0) {
                canvas.drawRect(this.canvasRect, this.overlayPaint);
            }
            if (this.blurBitmap != null && !this.blurBitmap.isRecycled() && this.blurMode == 1 || this.blurMode == 2) {
                this.blurRect.set(this.canvasRect);
                canvas.drawBitmap(this.blurBitmap, this.blurSrcRect, this.blurRect, this.shapeFillPaint);
                if (this.blurMode == 2) {
                    for (int gi = 0; gi < this.gridCount; gi++) {
                        canvas.drawBitmap(this.blurBitmap, this.blurSrcRect, this.gridRects[gi], this.shapeFillPaint);
                    }
                }
            }
            // The size zoom and the offscreen layer apply only to collages; scrapbook pieces are
            // drawn with the plain canvas.
            if (!CollageActivity.this.isScrapBook) {
                canvas.setMatrix(this.baseMatrix);
            }
            int layerCount = 0;
            if (!CollageActivity.this.isScrapBook) {
                layerCount = canvas.saveLayer(0.0f, 0.0f, width / this.scaleFactor, height / this.scaleFactor, null, Canvas.ALL_SAVE_FLAG);
            }
            for (int i = 0; i < this.shapeGroups.get(this.currentPageIndex).pieces.length; i++) {
                boolean selected = i == this.shapeGroups.get(this.currentPageIndex).getSelectedIndex();
                if (CollageActivity.this.isScrapBook) {
                    boolean activeSelection = i == CollageActivity.this.selectedIndex;
                    this.shapeGroups.get(this.currentPageIndex).pieces[i].draw(canvas, width, height, activeSelection);
                } else {
                    this.shapeGroups.get(this.currentPageIndex).pieces[i].draw(canvas, width, height, layerCount, selected);
                }
            }
            // The outline is only drawn when the first page has more than one piece.
            if (!CollageActivity.this.isScrapBook && CollageActivity.this.selectedIndex >= 0 && this.shapeGroups.get(0).pieces.length > 1) {
                canvas.drawRect(this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].bounds, this.selectPaint);
            }
            if (!(this.overlayBitmap == null || this.overlayBitmap.isRecycled())) {
                canvas.drawBitmap(this.overlayBitmap, null, this.overlayRect, this.shapeFillPaint);
            }
            // After restoring the canvas, four gray rects cover everything outside the layout
            // area, hiding parts of scrapbook pieces dragged past its edges.
            if (CollageActivity.this.isScrapBook) {
                canvas.restore();
                this.topBorderRect.set(0.0f, 0.0f, canvas.getWidth(), this.canvasRect.top);
                this.leftBorderRect.set(0.0f, this.canvasRect.top, this.canvasRect.left, this.canvasRect.bottom);
                this.rightBorderRect.set(this.canvasRect.right, this.canvasRect.top, canvas.getWidth(), this.canvasRect.bottom);
                this.bottomBorderRect.set(0.0f, this.canvasRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(this.topBorderRect, this.backgroundPaint);
                canvas.drawRect(this.leftBorderRect, this.backgroundPaint);
                canvas.drawRect(this.rightBorderRect, this.backgroundPaint);
                canvas.drawRect(this.bottomBorderRect, this.backgroundPaint);
            }
        }

        /**
         * Every event goes to the scale and tap detectors first, so taps and pinches are seen
         * before the drag logic below. It always returns true so the view keeps receiving the rest
         * of the gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.scaleDetector.onTouchEvent(event);
            this.tapDetector.onTouchEvent(event);
            if (CollageActivity.this.isScrapBook) {
                CollageActivity.this.rotationDetector.onTouchEvent(event);
            }
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // lastSelectedIndex is recorded here so the tap handlers can tell a second tap
                    // on the selected piece from a new selection.
                    this.lastSelectedIndex = CollageActivity.this.selectedIndex;
                    float eX = event.getX();
                    float eY = event.getY();
                    this.lastTouchX = eX;
                    this.lastTouchY = eY;
                    this.activePointerId = event.getPointerId(0);
                    // Only a selected scrapbook piece has handles: the press records the start
                    // point, the angle to the handle pivot, and whether it hit the rotate or
                    // resize spot.
                    if (CollageActivity.this.isScrapBook && CollageActivity.this.selectedIndex >= 0) {
                        this.lastTouchPoint.set(eX, eY);
                        this.handleAngles = this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].getHandlePoints();
                        if (this.handleAngles != null) {
                            this.lastRotation = -ViewUtils.angleBetween(eX, eY, this.handleAngles[0], this.handleAngles[1]);
                        }
                        this.rotating = this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].hitsRotate(eX, eY);
                        this.scaling = this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex].hitsResize(eX, eY);
                    }
                    break;
                }
                // When the press started on the resize spot, lifting the finger opens the delete
                // confirmation.
                case MotionEvent.ACTION_UP:
                    this.activePointerId = 1;
                    if (this.scaling) {
                        CollageActivity.this.confirmDeleteShape();
                    }
                    this.rotating = false;
                    this.scaling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While scaling is set no drag happens; otherwise a move selects a piece when
                    // none is selected and then drags or rotates it.
                    if (!this.scaling) {
                        int pointerIndex = event.findPointerIndex(this.activePointerId);
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        // Selection on move uses onTapAt with byTap false, so a drag that starts
                        // on a piece picks it up without a separate tap.
                        if (CollageActivity.this.selectedIndex < 0) {
                            onTapAt(x, y, false);
                        }
                        if (CollageActivity.this.selectedIndex >= 0) {
                            ImagePiece piece = this.shapeGroups.get(this.currentPageIndex).pieces[CollageActivity.this.selectedIndex];
                            if (CollageActivity.this.isScrapBook && this.rotating) {
                                // Dragging the handle rotates around the piece center and scales by the distance change.
                                this.handleAngles = piece.getHandlePoints();
                                float angle = -ViewUtils.angleBetween(x, y, this.handleAngles[0], this.handleAngles[1]);
                                piece.rotate(this.lastRotation - angle);
                                this.lastRotation = angle;
                                float currentDist = (float) Math.sqrt((x - this.handleAngles[0]) * (x - this.handleAngles[0]) + (y - this.handleAngles[1]) * (y - this.handleAngles[1]));
                                float lastDist = (float) Math.sqrt((this.lastTouchPoint.x - this.handleAngles[0]) * (this.lastTouchPoint.x - this.handleAngles[0]) + (this.lastTouchPoint.y - this.handleAngles[1]) * (this.lastTouchPoint.y - this.handleAngles[1]));
                                float zoom = currentDist / lastDist;
                                float currentZoom = piece.getScale();
                                // A scale step is skipped while the piece is below minScale unless
                                // it enlarges it: dragging from 100 px to 150 px away from the
                                // pivot gives a step of 1.5, applied even when the piece is small.
                                if (currentZoom >= this.minScale || currentZoom < this.minScale && zoom > 1.0f) {
                                    piece.scale(zoom, zoom);
                                    this.lastTouchPoint.set(x, y);
                                }
                                invalidate();
                                return true;
                            }
                            // Plain drag: the piece moves by the finger's change since the last
                            // event, and the new point becomes the reference.
                            float dx = x - this.lastTouchX;
                            float dy = y - this.lastTouchY;
                            piece.translate(dx, dy);
                            this.lastTouchX = x;
                            this.lastTouchY = y;
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.activePointerId = 1;
                    this.rotating = false;
                    this.scaling = false;
                    // falls through: a cancel also resets the rotation and the tracked pointer
                case MotionEvent.ACTION_POINTER_UP: {
                    this.rotationAngle = 0.0f;
                    // When the lifted finger was the tracked one, tracking moves to the other
                    // pointer, index 1 or 0, and its position becomes the drag reference, so the
                    // piece does not jump.
                    int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(actionIndex) == this.activePointerId) {
                        int newPointerIndex = actionIndex == 0 ? 1 : 0;
                        this.lastTouchX = event.getX(newPointerIndex);
                        this.lastTouchY = event.getY(newPointerIndex);
                        this.activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Edit states of the screen; the current one chooses which bottom panel is visible and whether
     * the tool tabs replace the main tabs.
     */
    private enum EditMode {
        LAYOUT,
        BACKGROUND,
        COLOR,
        BLUR,
        SPACE,
        ICON,
        TEXT,
        RATIO,
        TOOLS,
        SELECT
    }

    /**
     * Reacts only when the finger lifts, so the blur is computed once per drag rather than on
     * every progress step.
     */
    private SeekBar.OnSeekBarChangeListener blurListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            CollageActivity.this.blurRadius = seekBar.getProgress();
            // Nothing happens until a blur source exists, which applyBlurEffect sets on the first
            // BLUR tab press; a radius of 0 gives the unblurred, shrunk photo.
            if (CollageActivity.this.backgroundBitmap != null) {
                if (CollageActivity.this.blurRadius <= 0) {
                    CollageActivity.this.canvasView.applyBlur(false);
                } else {
                    CollageActivity.this.canvasView.applyBlurAt(CollageActivity.this.blurRadius, false);
                }
            }
        }
    };

    /**
     * Decodes the chosen photos while a non-cancelable progress dialog shows, then builds the
     * canvas, tabs and layout strip on the main thread.
     */
    private class PhotoLoadTask extends AsyncTask<Bundle, Void, Void> {
        private int photoTotal;
        private Bundle args;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(CollageActivity.this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading");
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Bundle... params) {
            // isScrapBook is set here, before onPostExecute reads it to choose icons, tab sets and
            // the first mode.
            this.args = params[0];
            CollageActivity.this.isScrapBook = this.args.getBoolean("is_scrap_book", false);
            long[] photoIds = this.args.getLongArray("photo_id_list");
            int[] photoOrientations = this.args.getIntArray("photo_orientation_list");
            this.photoTotal = 0;
            if (photoIds != null) {
                this.photoTotal = photoIds.length;
                CollageActivity.this.photoBitmaps = new Bitmap[this.photoTotal];
                // At least 3 is passed as the photo count when choosing the decode size, so one or
                // two photos decode like three.
                int sampleCount = this.photoTotal >= 3 ? this.photoTotal : 3;
                int mediaSize = ViewUtils.calcSampleSize(CollageActivity.this, sampleCount, 1500.0f);
                int brokenCount = 0;
                for (int i = 0; i < this.photoTotal; i++) {
                    Bitmap loadedBitmap = ViewUtils.loadPhoto(CollageActivity.this, photoIds[i], photoOrientations[i], mediaSize, CollageActivity.this.isScrapBook);
                    if (loadedBitmap != null) {
                        CollageActivity.this.photoBitmaps[i] = loadedBitmap;
                    } else {
                        brokenCount++;
                    }
                }
                // Failed decodes are dropped and the rest keep their order: with 5 ids and photo 2
                // failing, the array becomes 4 bitmaps and photoTotal 4.
                if (brokenCount > 0) {
                    Bitmap[] filteredBitmaps = new Bitmap[(this.photoTotal - brokenCount)];
                    int keptCount = 0;
                    for (int i = 0; i < this.photoTotal; i++) {
                        if (CollageActivity.this.photoBitmaps[i] != null) {
                            filteredBitmaps[keptCount] = CollageActivity.this.photoBitmaps[i];
                            keptCount++;
                        }
                    }
                    this.photoTotal -= brokenCount;
                    CollageActivity.this.photoBitmaps = filteredBitmaps;
                }
            } else {
                // Without an id list, a single file path is decoded; if that fails, photoTotal
                // becomes 0 and onPostExecute closes the screen.
                String selectedPath = this.args.getString("selected_image_path");
                if (selectedPath != null) {
                    this.photoTotal = 1;
                    CollageActivity.this.photoBitmaps = new Bitmap[1];
                    this.photoTotal = 3;
                    int mediaSize = ViewUtils.calcSampleSize(CollageActivity.this, 3, 1500.0f);
                    CollageActivity.this.photoBitmaps[0] = ViewUtils.loadFile(selectedPath, mediaSize, CollageActivity.this.isScrapBook);
                    if (CollageActivity.this.photoBitmaps[0] == null) {
                        this.photoTotal = 0;
                    }
                }
            }
            // One fresh ShapeSet is made per counted photo, parallel to photoBitmaps.
            CollageActivity.this.shapeSets = new ShapeSet[this.photoTotal];
            for (int i = 0; i < CollageActivity.this.shapeSets.length; i++) {
                CollageActivity.this.shapeSets[i] = new ShapeSet();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Dismissing is wrapped because the dialog can fail to dismiss once its window is
                // gone; the error is only printed.
                this.progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // With no decoded photo, a failure toast is shown and the activity finishes before any
            // view depends on photoBitmaps.
            if (this.photoTotal <= 0) {
                CollageActivity.this.showToast(CollageActivity.this.getResources().getString(R.string.strloadFail));
                CollageActivity.this.finish();
                return;
            }
            // Scrapbook assets are decoded before the CanvasView constructor runs, because
            // buildLayout hands the handle icons and shadow to every piece.
            if (CollageActivity.this.isScrapBook) {
                CollageActivity.this.layoutPanel.setVisibility(View.GONE);
                CollageActivity.this.deleteIcon = BitmapFactory.decodeResource(CollageActivity.this.getResources(), R.mipmap.icon_delete);
                CollageActivity.this.resizeIcon = BitmapFactory.decodeResource(CollageActivity.this.getResources(), R.mipmap.icon_resize);
                CollageActivity.this.shadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(CollageActivity.this, R.mipmap.shadow8);
            }
            // The canvas is created at full screen size and added to mirrorLayer; the following
            // bringToFront calls put the other views above it.
            CollageActivity.this.canvasView = new CanvasView(CollageActivity.this, CollageActivity.this.canvasWidth, CollageActivity.this.canvasHeight);
            CollageActivity.this.mirrorLayer.addView(CollageActivity.this.canvasView);
            ((RelativeLayout) CollageActivity.this.findViewById(R.id.rlMainMainViewEdit)).bringToFront();
            ((RelativeLayout) CollageActivity.this.findViewById(R.id.actionbarCustom)).bringToFront();
            // The photos that decoded index the preset list as count minus one.
            CollageActivity.this.updateLayoutPanelFor(LayoutTemplate.presets[CollageActivity.this.photoBitmaps.length - 1]);
            ((AppBarLayout) CollageActivity.this.findViewById(R.id.appBarLayout)).bringToFront();
            // Tabs are built here because their sets depend on isScrapBook, which is only known
            // after doInBackground.
            CollageActivity.this.setupMainTabs();
            CollageActivity.this.setupToolsTabs();
            CollageActivity.this.findViewById(R.id.admobBannerEdit).bringToFront();
            // Scrapbook starts with the ratio strip, a collage with the layout strip.
            if (CollageActivity.this.isScrapBook) {
                CollageActivity.this.currentMode = EditMode.RATIO;
            } else {
                CollageActivity.this.currentMode = EditMode.LAYOUT;
            }
            CollageActivity.this.refreshPanels();
        }
    }

    /**
     * Shared by the padding, corner and size bars. The padding bar sets spacing, the corner bar
     * sets the corner radius, and the size bar stores sizeValue and rezooms the layout. Each
     * branch waits until canvasView exists.
     */
    private SeekBar.OnSeekBarChangeListener spacingListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            switch (seekBar.getId()) {
                case R.id.sb_padding:
                    if (CollageActivity.this.canvasView != null) {
                        CollageActivity.this.canvasView.setSpacing(i);
                    }
                    break;
                case R.id.sb_round:
                    if (CollageActivity.this.canvasView != null) {
                        CollageActivity.this.canvasView.setCornerRadius(i);
                    }
                    break;
                case R.id.sb_size:
                    if (CollageActivity.this.canvasView != null) {
                        CollageActivity.this.sizeValue = i;
                        CollageActivity.this.canvasView.applyZoom(CollageActivity.this.canvasView.baseMatrix, i);
                    }
                    break;
                default:
                    break;
            }
            if (CollageActivity.this.canvasView != null) {
                CollageActivity.this.canvasView.gridCount = i + 1;
                CollageActivity.this.canvasView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Returns a one-third size copy: 1080 by 1440 becomes 360 by 480 with filtering. The input is
     * recycled, so callers pass a copy such as the one from copyBackground; a null input gives
     * null.
     */
    protected Bitmap shrinkBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        float scale = 0.33333334f;
        m.postScale(scale, scale);
        Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        bitmap.recycle();
        return destBitmap;
    }

    /**
     * Loads a sticker drawable named from the pack prefix and a one-based number, scales it, and
     * adds it to stickerLayer as the active sticker. Any exception is logged, and the sticker is
     * not added when it happens before addView.
     */
    public void addStickerFromAsset(String title, int index) {
        final StickerView view = new StickerView(this);
        try {
            // index + 1 makes grid position 0 load sticker number 1 of the pack.
            BitmapDrawable drawable = (BitmapDrawable) AdsHelper.loadDrawable(this, AppConstants.ECOTICON_DIR + title + (index + 1));
            Bitmap bitmap = null;
            if (drawable != null) {
                bitmap = drawable.getBitmap();
            }
            Bitmap toSet = BitmapScaler.scaleBitmap(bitmap, Math.max(AdsHelper.screenHeight, AdsHelper.screenHeight));
            view.setBitmap(toSet);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.stickerLayer.addView(view, params);
            final StickerHolder holder = new StickerHolder(view, toSet);
            setActiveSticker(view);
            view.setOperationListener(new StickerView.StickerOperationListener() {
                @Override
                public void onSelect(StickerView stickerView) {
                    CollageActivity.this.activeSticker.setInEdit(false);
                    CollageActivity.this.activeSticker = stickerView;
                    CollageActivity.this.activeSticker.setInEdit(true);
                    CollageActivity.this.canvasView.clearSelection();
                }

                @Override
                public void onDelete() {
                    CollageActivity.this.stickerLayer.removeView(holder.stickerView);
                }

                @Override
                public void onReplace(StickerView newView) {
                    CollageActivity.this.stickerLayer.removeView(holder.stickerView);
                    CollageActivity.this.stickerLayer.addView(newView, params);
                }
            });
        } catch (Exception e) {
            Log.d("CollageActivity", "-- error resize bitmap  in addStickerView function");
        }
    }

    /**
     * Builds the main tab row. Collage gets LAYOUT, PATTERN, COLOR, BLUR and SPACE, scrapbook only
     * PATTERN, COLOR and BLUR, and both end with RATIO, ICON and TEXT; these positions are what
     * selectMode switches on.
     */
    private void setupMainTabs() {
        if (!this.isScrapBook) {
            this.currentMode = EditMode.LAYOUT;
            this.mainTabs = (TabLayout) findViewById(R.id.tabs);
            this.mainTabs.getLayoutParams().height = this.bottomBarHeight;
            if (this.mainTabs != null) {
                this.mainTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain), ContextCompat.getColor(this, R.color.textColorMain));
                TabLayout.Tab tab = this.mainTabs.newTab();
                tab.setText("LAYOUT");
                tab.setIcon(R.mipmap.ic_collage_grey);
                this.mainTabs.addTab(tab);
                tab = this.mainTabs.newTab();
                tab.setText("PATTERN");
                tab.setIcon(R.mipmap.ic_pattern_gray);
                this.mainTabs.addTab(tab);
                tab = this.mainTabs.newTab();
                tab.setText("COLOR");
                tab.setIcon(R.mipmap.ic_palette_grey);
                this.mainTabs.addTab(tab);
                tab = this.mainTabs.newTab();
                tab.setText("BLUR");
                tab.setIcon(R.mipmap.ic_invert_colors_grey);
                this.mainTabs.addTab(tab);
                tab = this.mainTabs.newTab();
                tab.setText("SPACE");
                tab.setIcon(R.mipmap.ic_tune_gray);
                this.mainTabs.addTab(tab);
            }
        } else {
            this.currentMode = EditMode.RATIO;
            this.mainTabs = (TabLayout) findViewById(R.id.tabs);
            if (this.mainTabs != null) {
                this.mainTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain), ContextCompat.getColor(this, R.color.textColorMain));
                TabLayout.Tab tab = this.mainTabs.newTab();
                tab.setText("PATTERN");
                tab.setIcon(R.mipmap.ic_pattern_gray);
                this.mainTabs.addTab(tab);
                tab = this.mainTabs.newTab();
                tab.setText("COLOR");
                tab.setIcon(R.mipmap.ic_palette_grey);
                this.mainTabs.addTab(tab);
                tab = this.mainTabs.newTab();
                tab.setText("BLUR");
                tab.setIcon(R.mipmap.ic_invert_colors_grey);
                this.mainTabs.addTab(tab);
            }
        }
        // Tabs common to both modes come last, so their positions differ by two between collage
        // and scrapbook.
        if (this.mainTabs != null) {
            TabLayout.Tab tab = this.mainTabs.newTab();
            tab.setText("RATIO");
            tab.setIcon(R.mipmap.ic_ratio_grey);
            this.mainTabs.addTab(tab);
            tab = this.mainTabs.newTab();
            tab.setText("ICON");
            tab.setIcon(R.mipmap.ic_emoticon_grey);
            this.mainTabs.addTab(tab);
            tab = this.mainTabs.newTab();
            tab.setText("TEXT");
            tab.setIcon(R.mipmap.ic_text_grey);
            this.mainTabs.addTab(tab);
        }
        // Reselecting a tab also runs selectMode, so tapping the current tab reopens its dialog or
        // panel.
        this.mainTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                CollageActivity.this.selectMode(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CollageActivity.this.selectMode(tab.getPosition());
            }
        });
    }

    /**
     * Builds the tool tab row shown while a piece is selected. Collage gets Delete, Swap, Fill,
     * Inside, Filter and Crop, scrapbook only Filter, and both end with the rotate, flip and zoom
     * tabs; performTool switches on these positions.
     */
    private void setupToolsTabs() {
        if (!this.isScrapBook) {
            this.toolsTabs = (TabLayout) findViewById(R.id.itemTabsTools);
            this.toolsTabs.getLayoutParams().height = this.bottomBarHeight;
            if (this.toolsTabs != null) {
                this.toolsTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColor), ContextCompat.getColor(this, R.color.textColor));
                TabLayout.Tab tab = this.toolsTabs.newTab();
                tab.setText("Delete");
                tab.setIcon(R.mipmap.ic_delete_forever_white);
                this.toolsTabs.addTab(tab);
                tab = this.toolsTabs.newTab();
                tab.setText("Swap");
                tab.setIcon(R.mipmap.ic_swap_horizontal_white);
                this.toolsTabs.addTab(tab);
                tab = this.toolsTabs.newTab();
                tab.setText("Fill");
                tab.setIcon(R.mipmap.ic_fullscreen_white);
                this.toolsTabs.addTab(tab);
                tab = this.toolsTabs.newTab();
                tab.setText("Inside");
                tab.setIcon(R.mipmap.ic_fullscreen_exit_white);
                this.toolsTabs.addTab(tab);
                tab = this.toolsTabs.newTab();
                tab.setText("Filter");
                tab.setIcon(R.mipmap.ic_filter_white);
                this.toolsTabs.addTab(tab);
                tab = this.toolsTabs.newTab();
                tab.setText("Crop");
                tab.setIcon(R.mipmap.ic_crop_white);
                this.toolsTabs.addTab(tab);
            }
        } else {
            this.toolsTabs = (TabLayout) findViewById(R.id.itemTabsTools);
            if (this.toolsTabs != null) {
                this.toolsTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain), ContextCompat.getColor(this, R.color.textColorMain));
                TabLayout.Tab tab = this.toolsTabs.newTab();
                tab.setText("Filter");
                tab.setIcon(R.mipmap.ic_filter_white);
                this.toolsTabs.addTab(tab);
            }
        }
        // Common tools come last, so their positions differ by five between collage and scrapbook.
        if (this.toolsTabs != null) {
            TabLayout.Tab tab = this.toolsTabs.newTab();
            tab.setText("Left");
            tab.setIcon(R.mipmap.ic_rotate_left_white);
            this.toolsTabs.addTab(tab);
            tab = this.toolsTabs.newTab();
            tab.setText("Right");
            tab.setIcon(R.mipmap.ic_rotate_right_white);
            this.toolsTabs.addTab(tab);
            tab = this.toolsTabs.newTab();
            tab.setText("horizontal");
            tab.setIcon(R.mipmap.ic_flip_h_white);
            this.toolsTabs.addTab(tab);
            tab = this.toolsTabs.newTab();
            tab.setText("Vertical");
            tab.setIcon(R.mipmap.ic_flip_v_white);
            this.toolsTabs.addTab(tab);
            tab = this.toolsTabs.newTab();
            tab.setText("Zoom In");
            tab.setIcon(R.mipmap.ic_plus_circle_white);
            this.toolsTabs.addTab(tab);
            tab = this.toolsTabs.newTab();
            tab.setText("Zoom Out");
            tab.setIcon(R.mipmap.ic_minus_circle_white);
            this.toolsTabs.addTab(tab);
        }
        // Reselecting also runs performTool, so a tool can be applied again without switching
        // tabs.
        this.toolsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                CollageActivity.this.performTool(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CollageActivity.this.performTool(tab.getPosition());
            }
        });
    }

    /**
     * Keeps a single sticker in edit state: the previous one leaves it before the new one enters
     * it.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = stickerView;
        stickerView.setInEdit(true);
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Both dialog choices close the activity; setExitMode receives whether a save has completed.
     */
    @Override
    public void onBackPressed() {
        SaveConfirmListener saveConfirmListener = new SaveConfirmListener() {
            @Override
            public void onSave() {
                CollageActivity.this.finish();
            }

            @Override
            public void onExit() {
                CollageActivity.this.finish();
            }
        };
        this.exitDialog.setExitMode(this.hasEdited);
        this.exitDialog.setListener(saveConfirmListener);
        this.exitDialog.show();
    }

    @Override
    public void onNextClicked() {
        saveAndPreview();
    }

    /**
     * Shows progress, exports the current page, then shows an interstitial and opens the preview
     * with the saved path.
     */
    private void saveAndPreview() {
        showProgress(getString(R.string.strTitleTextDialog));
        // The active sticker leaves edit state before canvasLayout is drawn into the export.
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        executeTask(new LoadCallback() {
            @Override
            public void doInBackground(boolean async) {
                // The result is stored in a field so onComplete can hand it to the media scanner
                // and the preview.
                CollageActivity.this.savedPath = CollageActivity.this.canvasView.exportCollage(CollageActivity.this.canvasWidth, CollageActivity.this.canvasHeight);
            }

            @Override
            public void onComplete() {
                // Marks the collage as saved so the exit dialog receives true, then makes the new
                // file known to the media scanner.
                CollageActivity.this.hasEdited = true;
                CollageActivity.this.notifyMediaScanner(CollageActivity.this.savedPath);
                CollageActivity.this.showInterstitial(new BaseActivity.AdCallback() {
                    @Override
                    public void onComplete() {
                        CollageActivity.this.hideProgress();
                        Intent previewIntent = new Intent(CollageActivity.this, PreviewActivity.class);
                        previewIntent.putExtra(AppConstants.PATH_KEY, CollageActivity.this.savedPath);
                        CollageActivity.this.startActivity(previewIntent);
                    }
                });
            }
        });
    }
}
