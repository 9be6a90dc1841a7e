/*
 * Lets the user type a piece of text, style it through five tabs, and then turn the styled preview
 * into a bitmap sticker for another screen. The tabs cover font, text colour, background colour,
 * shadow and opacity. onCreate binds the views and fills the colour tables and the font, colour
 * and background grids, and those grids' click handlers restyle the text input directly. Every
 * click except back goes through an interstitial ad callback before onActionClicked, which either
 * switches panels via showPanel or performs the add. The add draws the preview layout into a
 * bitmap, wraps it in a DrawableLayer and hands it to the static stickerView of FilterActivity or
 * CreateVideoActivity, chosen by the "isFilter" extra, then finishes.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import app.adapter.ColorAdapter;
import app.adapter.ColorPickerAdapter;
import app.adapter.FontAdapter;

import databinding.LayoutUniversalBinding;

import sticker.DrawableLayer;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class TextAddActivity extends AppCompatActivity implements View.OnClickListener {
    // Action bar
    public AppCompatImageView backButton;
    /**
     * Title text set to "Add Text" in onCreate and marked selected.
     */
    public AppCompatTextView titleText;
    /**
     * Done button: swapped for progressBar while a sticker is built, and restored on empty input
     * and in onResume.
     */
    public AppCompatButton addButton;
    public ProgressBar progressBar;

    // Tabs
    public LinearLayout tabBar;
    /**
     * Tab views; showPanel calls indexOfChild on tabBar for each one, so each must be a direct
     * child of tabBar or getChildAt(-1) yields null.
     */
    public LinearLayout fontTab, colorTab, shadowTab, backgroundTab, opacityTab;

    // Panels
    public CardView optionsCard;
    /**
     * Content panels inside optionsCard; sliderPanel is shared by the shadow and opacity tabs,
     * which toggle which seek bar it shows.
     */
    public LinearLayout fontPanel, colorPanel, backgroundPanel, sliderPanel;

    // Font grid
    public GridView fontGrid;
    /**
     * Asset paths already prefixed with "Fonts/" by initFontGrid, so a grid position indexes
     * straight into a loadable path.
     */
    public String[] fontFiles;

    // Color grid
    public GridView colorGrid;
    /**
     * Static, so it is shared by all instances of this activity and rebuilt by initColorValues on
     * every onCreate; grid positions index into it.
     */
    public static int[] colorValues;

    // Background grid
    public GridView backgroundGrid;
    /**
     * Same as colorValues but for the background grid; the table has one more leading entry, so
     * its indices are offset by one from the text colour table.
     */
    public static int[] backgroundColorValues;

    // Slider panel
    public AppCompatTextView sliderLabel;
    public AppCompatSeekBar shadowSeekBar, opacitySeekBar;

    // Text input
    public AppCompatEditText textInput;
    public LinearLayout previewLayout;
    /**
     * Static holder for the last captured preview, replaced on each successful add.
     */
    public static Bitmap previewBitmap;

    /**
     * Last opacity seek bar progress, starting at 255 until the bar is moved.
     */
    public int textOpacity = 255;

    /**
     * Applies the picked entry to both the text and the hint, so the preview shows the colour even
     * before anything is typed.
     */
    private void onColorSelected(AdapterView adapterView, View view, int position, long id) {
        this.textInput.setTextColor(colorValues[position]);
        this.textInput.setHintTextColor(colorValues[position]);
    }

    /**
     * Hides the keyboard first so an open keyboard does not cover the panels. Tab ids each switch
     * to their panel and return. Only bt_done falls through to building the sticker.
     */
    private void onActionClicked(View view) {
        hideKeyboard();

        int id = view.getId();
        if (id != R.id.bt_done) {
            if (id == R.id.rl_aligH) {
                this.showPanel(this.backgroundTab, this.backgroundPanel);
                return;
            }
            if (id == R.id.rl_color) {
                this.showPanel(this.colorTab, this.colorPanel);
                return;
            }
            if (id == R.id.rl_font) {
                this.showPanel(this.fontTab, this.fontPanel);
                return;
            }
            if (id == R.id.rl_opacity) {
                // The shadow and opacity tabs share sliderPanel, so each branch shows only its own
                // seek bar and relabels the panel before showing it.
                this.shadowSeekBar.setVisibility(View.GONE);
                this.opacitySeekBar.setVisibility(View.VISIBLE);
                this.sliderLabel.setText("Text Opacity");
                this.showPanel(this.opacityTab, this.sliderPanel);
                return;
            }
            if (id == R.id.rl_shadow) {
                this.shadowSeekBar.setVisibility(View.VISIBLE);
                this.opacitySeekBar.setVisibility(View.GONE);
                this.sliderLabel.setText("Text Shadow");
                this.showPanel(this.shadowTab, this.sliderPanel);
            }
            return;
        }

        // Shows the progress bar instead of the button while the sticker is built; both are reset
        // if the input turns out empty.
        this.addButton.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        // With no focused view, a fresh unattached View stands in so getWindowToken can be called
        // without a null receiver.
        if (focusView == null) {
            focusView = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        // Empty text aborts with a toast and restores the button, so no blank sticker is added and
        // the activity stays open.
        if (this.textInput.getText().toString().length() == 0) {
            Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
            this.addButton.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            return;
        }

        // Hides the cursor before capture so it is not drawn into the bitmap.
        this.textInput.setCursorVisible(false);
        previewBitmap = captureView(this.previewLayout);

        DrawableLayer drawableSticker = new DrawableLayer(new BitmapDrawable(getResources(), previewBitmap));
        // Expects the launching intent to carry extras; a missing "isFilter" key reads as false
        // and sends the sticker to CreateVideoActivity.
        if (getIntent().getExtras().getBoolean("isFilter")) {
            FilterActivity.stickerView.addSticker(drawableSticker, 1);
        } else {
            CreateVideoActivity.stickerView.addSticker(drawableSticker, 1);
        }

        // Closes the screen; the sticker already sits in the target screen's sticker view.
        finish();
    }

    /**
     * Parses both colour tables with Color.parseColor, which throws IllegalArgumentException on a
     * malformed string. The loops read exactly 181 and 182 entries, so each string array must hold
     * at least that many.
     */
    public final void initColorValues() {
        String[] colorStrings = {"#0066ff", "#af593e", "#01a368", "#ff861f", "#ed0a3f", "#ff3f34", "#76d7ea", "#8359a3",
                "#fbe870", "#c5e17a", "#ffffff", "#fffff0", "#ffffe0", "#ffff00", "#fffafa", "#fffaf0", "#fffacd", "#fff8dc",
                "#fff5ee", "#fff0f5", "#ffefd5", "#ffebcd", "#ffe4e1", "#ffe4c4", "#ffe4b5", "#ffdead", "#ffdab9", "#ffd700",
                "#ffc0cb", "#ffb6c1", "#ffa500", "#ffa07a", "#ff8c00", "#ff7f50", "#ff69b4", "#ff6347", "#ff4500", "#ff1493",
                "#ff00ff", "#ff00ff", "#ff0000", "#fdf5e6", "#fafad2", "#faf0e6", "#faebd7", "#fa8072", "#f8f8ff", "#f5fffa",
                "#f5f5f5", "#f5f5dc", "#f5deb3", "#f4a460", "#f0ffff", "#f0fff0", "#f0f8ff", "#f0e68c", "#f08080", "#eee8aa",
                "#ee82ee", "#e9967a", "#e6e6fa", "#e0ffff", "#deb887", "#dda0dd", "#dcdcdc", "#dc143c", "#db7093", "#daa520",
                "#da70d6", "#d8bfd8", "#d3d3d3", "#d2b48c", "#d2691e", "#cd853f", "#cd5c5c", "#c71585", "#c0c0c0", "#bdb76b",
                "#bc8f8f", "#ba55d3", "#b8860b", "#b22222", "#b0e0e6", "#b0c4de", "#afeeee", "#adff2f", "#add8e6", "#a9a9a9",
                "#a52a2a", "#a0522d", "#9acd32", "#9932cc", "#98fb98", "#9400d3", "#9370db", "#90ee90", "#8fbc8f", "#8b4513",
                "#8b008b", "#8b0000", "#8a2be2", "#87cefa", "#87ceeb", "#808080", "#808000", "#800080", "#800000", "#7fffd4",
                "#7fff00", "#7cfc00", "#7b68ee", "#778899", "#708090", "#6b8e23", "#6a5acd", "#696969", "#66cdaa", "#6495ed",
                "#5f9ea0", "#556b2f", "#4b0082", "#48d1cc", "#483d8b", "#4682b4", "#4169e1", "#40e0d0", "#3cb371", "#32cd32",
                "#2f4f4f", "#2e8b57", "#228b22", "#20b2aa", "#1e90ff", "#191970", "#00ffff", "#00ffff", "#00ff7f", "#00ff00",
                "#00fa9a", "#00ced1", "#00bfff", "#008b8b", "#008080", "#008000", "#006400", "#0000ff", "#0000cd", "#00008b",
                "#000080", "#000000", "#00ffffff", "#77860ddc", "#77ff0000", "#77ff4000", "#77ff9100", "#77ffea00", "#77c4ff00",
                "#7737ff00", "#7700ff80", "#7700f2ff", "#770095ff", "#770044ff", "#77032dff", "#772600ff", "#776600ff", "#77f200ff",
                "#77ff00fb", "#77ff0073", "#77ff0011", "#77a4832e", "#77552489", "#77ab6733", "#77346c64", "#773f9749", "#77002b04",
                "#76ffffff", "#77000000", "#775c0721", "#77200831", "#774c4e03", "#77601600"};

        // Fixed length 181; adding or removing strings above needs this size and the loop bound
        // changed together.
        colorValues = new int[181];
        for (int i = 0; i < 181; i++) {
            colorValues[i] = Color.parseColor(colorStrings[i]);
        }

        // Same list as colorStrings with one extra entry in front, so background position p
        // matches text colour position p - 1.
        String[] backgroundStrings = {"#00ffffff", "#0066ff", "#af593e", "#01a368", "#ff861f", "#ed0a3f", "#ff3f34", "#76d7ea",
                "#8359a3", "#fbe870", "#c5e17a", "#ffffff", "#fffff0", "#ffffe0", "#ffff00", "#fffafa", "#fffaf0", "#fffacd",
                "#fff8dc", "#fff5ee", "#fff0f5", "#ffefd5", "#ffebcd", "#ffe4e1", "#ffe4c4", "#ffe4b5", "#ffdead", "#ffdab9",
                "#ffd700", "#ffc0cb", "#ffb6c1", "#ffa500", "#ffa07a", "#ff8c00", "#ff7f50", "#ff69b4", "#ff6347", "#ff4500",
                "#ff1493", "#ff00ff", "#ff00ff", "#ff0000", "#fdf5e6", "#fafad2", "#faf0e6", "#faebd7", "#fa8072", "#f8f8ff",
                "#f5fffa", "#f5f5f5", "#f5f5dc", "#f5deb3", "#f4a460", "#f0ffff", "#f0fff0", "#f0f8ff", "#f0e68c", "#f08080",
                "#eee8aa", "#ee82ee", "#e9967a", "#e6e6fa", "#e0ffff", "#deb887", "#dda0dd", "#dcdcdc", "#dc143c", "#db7093",
                "#daa520", "#da70d6", "#d8bfd8", "#d3d3d3", "#d2b48c", "#d2691e", "#cd853f", "#cd5c5c", "#c71585", "#c0c0c0",
                "#bdb76b", "#bc8f8f", "#ba55d3", "#b8860b", "#b22222", "#b0e0e6", "#b0c4de", "#afeeee", "#adff2f", "#add8e6",
                "#a9a9a9", "#a52a2a", "#a0522d", "#9acd32", "#9932cc", "#98fb98", "#9400d3", "#9370db", "#90ee90", "#8fbc8f",
                "#8b4513", "#8b008b", "#8b0000", "#8a2be2", "#87cefa", "#87ceeb", "#808080", "#808000", "#800080", "#800000",
                "#7fffd4", "#7fff00", "#7cfc00", "#7b68ee", "#778899", "#708090", "#6b8e23", "#6a5acd", "#696969", "#66cdaa",
                "#6495ed", "#5f9ea0", "#556b2f", "#4b0082", "#48d1cc", "#483d8b", "#4682b4", "#4169e1", "#40e0d0", "#3cb371",
                "#32cd32", "#2f4f4f", "#2e8b57", "#228b22", "#20b2aa", "#1e90ff", "#191970", "#00ffff", "#00ffff", "#00ff7f",
                "#00ff00", "#00fa9a", "#00ced1", "#00bfff", "#008b8b", "#008080", "#008000", "#006400", "#0000ff", "#0000cd",
                "#00008b", "#000080", "#000000", "#00ffffff", "#77860ddc", "#77ff0000", "#77ff4000", "#77ff9100", "#77ffea00",
                "#77c4ff00", "#7737ff00", "#7700ff80", "#7700f2ff", "#770095ff", "#770044ff", "#77032dff", "#772600ff",
                "#776600ff", "#77f200ff", "#77ff00fb", "#77ff0073", "#77ff0011", "#77a4832e", "#77552489", "#77ab6733", "#77346c64",
                "#773f9749", "#77002b04", "#76ffffff", "#77000000", "#775c0721", "#77200831", "#774c4e03", "#77601600"};

        // One longer than colorValues because of the extra leading entry.
        backgroundColorValues = new int[182];
        for (int i = 0; i < 182; i++) {
            backgroundColorValues[i] = Color.parseColor(backgroundStrings[i]);
        }
    }

    /**
     * Skips wiring when the table was not built; initColorValues must run first, as onCreate does.
     */
    public final void initBackgroundGrid() {
        if (backgroundColorValues != null) {
            this.backgroundGrid.setAdapter(new ColorPickerAdapter(backgroundColorValues, this));
            this.backgroundGrid.setOnItemClickListener((adapterView, view, position, id) ->
                    onBackgroundSelected(adapterView, view, position, id));
        }
    }

    /**
     * Same guard as initBackgroundGrid: the grid stays empty and unclickable if colorValues is
     * null.
     */
    public final void initColorGrid() {
        if (colorValues != null) {
            this.colorGrid.setAdapter(new ColorAdapter(colorValues, this));
            this.colorGrid.setOnItemClickListener((adapterView, view, position, id) ->
                    onColorSelected(adapterView, view, position, id));
        }
    }

    /**
     * Back is handled at once; every other click is deferred to the interstitial callback, so tab
     * switches and the add only happen when that callback runs.
     */
    @Override
    public void onClick(View view) {
        if (R.id.iv_back == view.getId()) {
            onBackPressed();
            return;
        }

        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
            onActionClicked(view);
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_text_add);

        // Loads the banner into banner_container through the shared ad loader.
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.banner_container)), false);

        // Initialize views
        this.backButton = findViewById(R.id.iv_back);
        this.titleText = findViewById(R.id.tv_title);
        this.addButton = findViewById(R.id.bt_done);
        this.progressBar = findViewById(R.id.progressBar);
        this.tabBar = findViewById(R.id.ll_tab);
        this.fontTab = findViewById(R.id.rl_font);
        this.colorTab = findViewById(R.id.rl_color);
        this.shadowTab = findViewById(R.id.rl_shadow);
        this.backgroundTab = findViewById(R.id.rl_aligH);
        this.opacityTab = findViewById(R.id.rl_opacity);
        this.optionsCard = findViewById(R.id.cardView);
        this.fontPanel = findViewById(R.id.ll_font);
        this.colorPanel = findViewById(R.id.ll_color);
        this.backgroundPanel = findViewById(R.id.ll_align);
        this.sliderPanel = findViewById(R.id.ll_shadow);
        this.fontGrid = findViewById(R.id.gridView_font);
        this.colorGrid = findViewById(R.id.gridView_color);
        this.backgroundGrid = findViewById(R.id.gridView_align);
        this.sliderLabel = findViewById(R.id.tv_seekBartitle);
        this.shadowSeekBar = findViewById(R.id.shadowSeekBar);
        this.opacitySeekBar = findViewById(R.id.opacitySeekBar);
        this.textInput = findViewById(R.id.et_Text);
        this.previewLayout = findViewById(R.id.frameLayout);

        // Reuses the shared action bar: sets the title, and setSelected is needed for a
        // marquee-style title to scroll.
        this.titleText.setText("Add Text");
        this.titleText.setSelected(true);
        this.addButton.setVisibility(View.VISIBLE);
        this.addButton.setText("Add");

        // The activity itself is the click listener for the back button, the done button and all
        // five tabs, and onClick dispatches on view id.
        this.backButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.fontTab.setOnClickListener(this);
        this.colorTab.setOnClickListener(this);
        this.shadowTab.setOnClickListener(this);
        this.backgroundTab.setOnClickListener(this);
        this.opacityTab.setOnClickListener(this);

        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius equals progress, and the offset is a third of it truncated to an int,
                // mirrored so the shadow falls down-left. For example, progress 10 gives radius
                // 10, dy 3.0 and dx -3.0.
                float shadowRadius = progress;
                float shadowDy = (int) (progress / 3.0f);
                float shadowDx = -1.0f * shadowDy;
                MediaHelper.logWarning("ShadowText", "Shadow : radius: " + shadowRadius + "\tDx: " + shadowDx + "\tDy: " + shadowDy);
                // The shadow colour always comes from R.color.text_shadow; only its geometry
                // follows the bar.
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy,
                        ContextCompat.getColor(TextAddActivity.this, R.color.text_shadow));
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha is the progress fraction of the bar's max, and it is applied to the whole
                // input view, including any background colour. For example, 51 of 255 gives 0.2.
                textInput.setAlpha((float) progress / seekBar.getMax());
                textOpacity = progress;
            }
        });

        initColorValues();
        initFontGrid();
        initColorGrid();
        initBackgroundGrid();
        // Opens on the font tab, so exactly one tab is active and the options card is visible at
        // start.
        showPanel(this.fontTab, this.fontPanel);
    }

    /**
     * Restores the done button state, since an earlier add may have left the progress bar showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.addButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Lists the "Fonts" asset folder and prefixes each name so Typeface.createFromAsset can load
     * it directly. If listing throws IOException, the trace is printed and the font grid is left
     * without an adapter.
     */
    public final void initFontGrid() {
        try {
            this.fontFiles = getAssets().list("Fonts");
            if (this.fontFiles != null) {
                for (int i = 0; i < this.fontFiles.length; i++) {
                    this.fontFiles[i] = "Fonts/" + this.fontFiles[i];
                }
                this.fontGrid.setAdapter(new FontAdapter(this.fontFiles, this));
                this.fontGrid.setOnItemClickListener((adapterView, view, position, id) ->
                        onFontSelected(adapterView, view, position, id));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all five tab highlights and hides all four panels before activating the chosen pair,
     * so only one tab and panel are ever shown. A null panel hides the whole options card instead.
     */
    public final void showPanel(View tabView, LinearLayout targetPanel) {
        this.tabBar.getChildAt(this.tabBar.indexOfChild(this.fontTab)).setActivated(false);
        this.tabBar.getChildAt(this.tabBar.indexOfChild(this.colorTab)).setActivated(false);
        this.tabBar.getChildAt(this.tabBar.indexOfChild(this.shadowTab)).setActivated(false);
        this.tabBar.getChildAt(this.tabBar.indexOfChild(this.backgroundTab)).setActivated(false);
        this.tabBar.getChildAt(this.tabBar.indexOfChild(this.opacityTab)).setActivated(false);

        this.fontPanel.setVisibility(View.GONE);
        this.colorPanel.setVisibility(View.GONE);
        this.backgroundPanel.setVisibility(View.GONE);
        this.sliderPanel.setVisibility(View.GONE);

        this.tabBar.getChildAt(this.tabBar.indexOfChild(tabView)).setActivated(true);

        if (targetPanel != null) {
            this.optionsCard.setVisibility(View.VISIBLE);
            targetPanel.setVisibility(View.VISIBLE);
        } else {
            this.optionsCard.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size, so the view must already be
     * laid out. A zero width or height makes createBitmap throw IllegalArgumentException. The
     * keyboard is dismissed first so the capture reflects the settled layout.
     */
    public Bitmap captureView(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView == null) {
            focusView = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Does nothing when no view has focus; unlike the other keyboard code here, it does not
     * null-check the InputMethodManager.
     */
    public final void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Sets the input's own background, which is part of previewLayout and so is drawn into the
     * captured sticker.
     */
    private void onBackgroundSelected(AdapterView adapterView, View view, int position, long id) {
        this.textInput.setBackgroundColor(backgroundColorValues[position]);
    }

    /**
     * Loads the typeface from the prefixed asset path on each pick; nothing caches it between
     * selections.
     */
    private void onFontSelected(AdapterView adapterView, View view, int position, long id) {
        this.textInput.setTypeface(Typeface.createFromAsset(getAssets(), this.fontFiles[position]));
    }

    /**
     * Adds nothing to the default behaviour; the back button in onClick routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
