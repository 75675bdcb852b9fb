/*
 * Keeps one bitmap as the edit result: each tool works on it while open, and only a confirm
 * replaces it through setEdited, so a cancel leaves it unchanged. The mode field records the open
 * tool and routes the save button and the back key, while showMain hides every tool, drops the
 * filter preview and redraws the bitmap. All start methods share one intent carrying the uri and
 * rotation, and extras choose the first tool, a topic or a result request. Saving runs off the UI
 * thread and closes the editor on success.
 */
package com.melbera.camera.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.ui.beauty.BigEyesView;
import com.melbera.camera.ui.beauty.RepairView;
import com.melbera.camera.ui.beauty.TailImageView;
import com.melbera.camera.ui.community.ConfirmUploadActivity;
import com.melbera.camera.ui.image.brush.BrushView;
import com.melbera.camera.ui.image.brush.MopiBrushView;
import com.melbera.camera.ui.image.brush.WhitenBrushView;
import com.melbera.camera.ui.image.compose.CanvasEditTextView;
import com.melbera.camera.ui.image.edit.BeautyBarView;
import com.melbera.camera.ui.image.edit.TextBarView;
import com.melbera.camera.ui.image.enlarge.EnlargerView;
import com.melbera.camera.ui.image.hair.Color_view;
import com.melbera.camera.ui.image.lip.LipView;
import com.melbera.camera.widget.LoadingView;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.store.activity.StoreActivity;
import com.melbera.camera.ui.image.edit.EmojiBarView;
import com.melbera.camera.ui.stash.container.ContainerView;
import com.melbera.camera.ui.stash.edit.StickerView;
import com.ox.gpuimage.AdjustGPUImageView;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageFilter;

import com.melbera.camera.util.AsyncTask;

import defaultpackage.EditClickListener;
import defaultpackage.FileUtils;
import defaultpackage.FilterApplyEvent;
import defaultpackage.StickerManager;
import defaultpackage.ScreenSize;
import defaultpackage.StoragePaths;
import defaultpackage.TextBean;

import java.io.File;
import java.io.InputStream;

/**
 * The photo editor. It opens the image the gallery hands it, shows it, and lets the user change
 * it with the beauty tools (BeautyBarView), texts on the photo (CanvasEditTextView), a filter of
 * an installed pack (FilterBarView) and stickers of the installed packs (EmojiBarView over a
 * ContainerView). A sticker or filter pack handed over opens its tool. The top bar's left and
 * right buttons cancel and confirm the open tool; with no tool open they leave and save. Saving writes a JPEG and opens the preview screen, or the upload screen for a topic.
 */
public class ImageEditActivity extends MediaEditBaseActivity implements View.OnClickListener {

    private static final String EXTRA_DEGREE = "extra_degree";
    private static final String EXTRA_TOPIC_ID = "extra_topic_id";
    private static final String EXTRA_STICKER_PACKAGE = "extra_sticker_package";
    private static final String EXTRA_GIF_TITLE = "extra_gif_title";
    private static final String EXTRA_FILTER_CATEGORY = "extra_filter_category";
    private static final String EXTRA_FILTER_PACKAGE = "extra_filter_package";
    private static final String EXTRA_BEAUTY = "extra_beauty";
    /** Longest side of the edited image, in pixels. */
    private static final int MAX_SIDE = 2048;

    /**
     * The open tool; the save button and the back key act on it.
     */
    private static final int MODE_MAIN = 0;
    private static final int MODE_BEAUTY = 1;
    private static final int MODE_TEXT = 2;
    private static final int MODE_FILTER = 3;
    private static final int MODE_STICKER = 4;

    private TextView titleView;
    private ImageView helpView;
    private TextView saveButton;
    private View mainBar;
    private RelativeLayout overlayLayout;
    private AdjustGPUImageView gpuImageView;
    private BeautyBarView beautyBar;
    private CanvasEditTextView textCanvas;
    private TextBarView textBar;
    private FilterBarView filterBar;
    private EmojiBarView stickerBar;
    private ContainerView stickerContainer;
    private StickerManager stickerManager;
    private GPUImageFilter filter;

    private Bitmap bitmap;
    /**
     * Set by any confirmed edit; showMain enables saving only once it is true.
     */
    private boolean modified;
    /** Whether the beauty tools hold confirmed edits, as the beauty bar reports. */
    private boolean beautyModified;
    private int mode = MODE_MAIN;

    /** Edit, then share from the preview. Every caller passes false for fromCamera. */
    public static void start(Activity activity, Uri uri, int degree, boolean fromCamera) {
        activity.startActivity(createIntent(activity, uri, degree));
    }

    /** Edit for a caller that waits for RESULT_OK under requestCode. */
    public static void start(Activity activity, Uri uri, int degree, String action, int requestCode) {
        Intent intent = createIntent(activity, uri, degree);
        intent.setAction(action);
        // Started for a result so the RESULT_OK set in onSaved reaches the caller under
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Edit, then publish to a community topic. */
    public static void start(Activity activity, Uri uri, int degree, boolean fromCamera, int topicId) {
        activity.startActivity(createIntent(activity, uri, degree).putExtra(EXTRA_TOPIC_ID, topicId));
    }

    /** Edit with an installed sticker package. */
    public static void start(Activity activity, Uri uri, int degree, boolean fromCamera, String stickerPackage, String gifTitle) {
        activity.startActivity(createIntent(activity, uri, degree)
                .putExtra(EXTRA_STICKER_PACKAGE, stickerPackage).putExtra(EXTRA_GIF_TITLE, gifTitle));
    }

    /** Edit with an installed filter. */
    public static void start(Activity activity, Uri uri, String categoryId, String filterPackage, int degree) {
        activity.startActivity(createIntent(activity, uri, degree)
                .putExtra(EXTRA_FILTER_CATEGORY, categoryId).putExtra(EXTRA_FILTER_PACKAGE, filterPackage));
    }

    /** Open straight into the beauty tools. */
    public static void start(Activity activity, Uri uri, int degree) {
        activity.startActivity(createIntent(activity, uri, degree).putExtra(EXTRA_BEAUTY, true));
    }

    private static Intent createIntent(Activity activity, Uri uri, int degree) {
        // Every start variant goes through here, so each intent carries the uri as data and the
        // rotation.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_DEGREE, degree);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        titleView = (TextView) findViewById(R.id.title);
        helpView = (ImageView) findViewById(R.id.title_help);
        saveButton = (TextView) findViewById(R.id.save);
        mainBar = findViewById(R.id.main_bar);
        overlayLayout = (RelativeLayout) findViewById(R.id.overlay_layout);
        gpuImageView = (AdjustGPUImageView) findViewById(R.id.gpu_image);
        beautyBar = (BeautyBarView) findViewById(R.id.beauty_bar);
        textCanvas = (CanvasEditTextView) findViewById(R.id.text_canvas);
        textBar = (TextBarView) findViewById(R.id.text_bar);
        filterBar = (FilterBarView) findViewById(R.id.filter_bar);
        stickerBar = (EmojiBarView) findViewById(R.id.sticker_bar);
        stickerContainer = (ContainerView) findViewById(R.id.sticker_container);
        findViewById(R.id.exit).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        helpView.setOnClickListener(this);
        findViewById(R.id.beauty_tool).setOnClickListener(this);
        findViewById(R.id.text_tool).setOnClickListener(this);
        findViewById(R.id.filter_tool).setOnClickListener(this);
        findViewById(R.id.sticker_tool).setOnClickListener(this);

        // The image must load before any tool is wired up, since the beauty bar and the preview
        // both take this bitmap.
        bitmap = loadBitmap(getIntent().getData(), getIntent().getIntExtra(EXTRA_DEGREE, 0));
        if (bitmap == null) {
            Toast.makeText(this, R.string.image_edit_load_fail, Toast.LENGTH_SHORT).show();
            // With no image the editor shows a message and closes before the tools are set up.
            finish();
            return;
        }
        gpuImageView.setImage(bitmap);

        beautyBar.setmAdjustGPUImageView(gpuImageView);
        beautyBar.setHairColorView((Color_view) findViewById(R.id.hair_view));
        beautyBar.setLipColorView((LipView) findViewById(R.id.lip_view));
        beautyBar.setBigEyesView((BigEyesView) findViewById(R.id.big_eyes_view));
        beautyBar.setReapirView((RepairView) findViewById(R.id.repair_view));
        beautyBar.setWhiteTeethView((BrushView) findViewById(R.id.teeth_view));
        beautyBar.setMopiView((MopiBrushView) findViewById(R.id.mopi_view));
        beautyBar.setWhitenView((WhitenBrushView) findViewById(R.id.whiten_view));
        beautyBar.setTailView((TailImageView) findViewById(R.id.tail_view));
        beautyBar.setImageViewCover((ImageView) findViewById(R.id.image_cover));
        beautyBar.setBoobJobView((EnlargerView) findViewById(R.id.boobjob_view));
        beautyBar.setButtocksView((EnlargerView) findViewById(R.id.buttocks_view));
        beautyBar.setLoadingOverlay((LoadingView) findViewById(R.id.loading_view), findViewById(R.id.animated_cover));
        beautyBar.bindClickListeners();
        // The beauty bar gets the loaded image here and again each time showBeauty opens it.
        beautyBar.setSrcBitmap(bitmap);
        // The one-key and complexion tabs show the unedited image while the photo is pressed.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside the beauty tool the touch is left to the view; inside, every touch is
                // consumed.
                if (mode != MODE_BEAUTY) {
                    return false;
                }
                beautyBar.showPreviewOnTouch(v, event);
                return true;
            }
        });

        textBar.setTextBarListener(new TextBarView.TextBarListener() {
            @Override
            public void onTextChanged(String text) {
                textCanvas.setSelectedText(text);
            }

            @Override
            public void onTextStyleChanged(int color, int alignment, int alpha, int fontBackground) {
                // The texts on the photo keep their own style.
            }

            @Override
            public void onFontChanged(Typeface font, String path) {
                textCanvas.setSelectedTypeface(font, path);
            }
        });
        textBar.init();
        // A tap on the selected text opens the text bar with that text, the default one as empty.
        textCanvas.setOnEditTextClickListener(new EditClickListener() {
            @Override
            public void onEditClick(TextBean bean) {
                // The placeholder text opens the bar empty, so the user types fresh text instead
                // of editing the default.
                textBar.setText(getString(R.string.default_string).equals(bean.getText()) ? "" : bean.getText());
                textBar.setVisibility(View.VISIBLE);
            }
        });

        stickerManager = new StickerManager(this);
        stickerManager.refresh();
        stickerBar.setManager(stickerManager);
        stickerBar.setStickerViewListener(new StickerView.StickerViewListener() {
            @Override
            public void onPanelShow() {
            }

            @Override
            public void onPanelHide() {
            }

            @Override
            public void onEmojiSelected(EmojiBean data) {
                // The editor saves a still picture: the animated texts are the collage's.
                if (!data.isAnimTemplet()) {
                    // The bound is set again before every sticker, since it depends on the current
                    // bitmap and the overlay's place on screen.
                    stickerContainer.setBoundRect(shownImageRect());
                    stickerContainer.addEmoji(data);
                    // showSticker disables saving, so the first still sticker is what enables
                    // confirming.
                    setSaveEnabled(true);
                }
            }

            @Override
            public void onStickerSelected(String stickerId) {
            }

            @Override
            public void onStoreClick() {
                // The sticker store, entered from a sticker bar (the collage opens it the same way).
                startActivity(new Intent(ImageEditActivity.this, StoreActivity.class).putExtra("extra_store_entrance", 21));
            }
        });
        // Both extras may be null when no sticker pack was handed over.
        stickerBar.setSelectPakName(getIntent().getStringExtra(EXTRA_STICKER_PACKAGE));
        stickerBar.setGifTitle(getIntent().getStringExtra(EXTRA_GIF_TITLE));
        stickerBar.init();
        filterBar.init();

        // All tool panels are hidden first, then at most one opens, in the order beauty, sticker,
        // filter.
        showMain();
        if (getIntent().getBooleanExtra(EXTRA_BEAUTY, false)) {
            showBeauty();
        } else if (getIntent().hasExtra(EXTRA_STICKER_PACKAGE)) {
            showSticker();
        } else if (getIntent().hasExtra(EXTRA_FILTER_PACKAGE)) {
            showFilter();
            // The event carries no filter name, so FilterBarView picks the pack's first filter.
            FilterApplyEvent event = new FilterApplyEvent();
            event.categoryId = getIntent().getStringExtra(EXTRA_FILTER_CATEGORY);
            event.pkgName = getIntent().getStringExtra(EXTRA_FILTER_PACKAGE);
            filterBar.applyFilterEvent(event);
        }
    }

    /**
     * Decodes the image at uri, at most MAX_SIDE on its longer side, turned by degree.
     */
    private Bitmap loadBitmap(Uri uri, int degree) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Halves the size until the longer side fits: a 5000 x 3000 image gives 5000, then
            // 2500, both over 2048, then 1250, so sample 4.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // Decoded mutable so the tools can draw on it.
            options.inMutable = true;
            in = getContentResolver().openInputStream(uri);
            // A second stream is opened because the first was consumed by the bounds-only decode.
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Rotations of 0, 360 or -360 return the decoded bitmap unrotated.
            if (decoded == null || degree % 360 == 0) {
                return decoded;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // A rotated copy; for 90 or 270 degrees width and height swap.
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.beauty_tool) {
            showBeauty();
        } else if (id == R.id.text_tool) {
            showText();
        } else if (id == R.id.filter_tool) {
            showFilter();
        } else if (id == R.id.sticker_tool) {
            showSticker();
        } else if (id == R.id.title_help) {
            beautyBar.showGuide();
        } else if (id == R.id.save) {
            if (mode == MODE_BEAUTY) {
                // The beauty bar may refuse to confirm; then the tool stays open.
                if (beautyBar.confirmEdit()) {
                    Bitmap result = beautyBar.getCurrentBitmap();
                    // Only confirmed beauty edits, as the bar reports them through setModified,
                    // replace the bitmap.
                    if (beautyModified && result != null) {
                        setEdited(result);
                    }
                    showMain();
                }
            } else if (mode == MODE_TEXT) {
                // Confirming texts always takes the canvas's output and marks the image modified.
                setEdited(textCanvas.getDstBitmap());
                textCanvas.reportFontsApplied();
                showMain();
            } else if (mode == MODE_FILTER) {
                if (filter != null) {
                    // No filter, or the original, leaves the bitmap untouched; otherwise the
                    // filter is rendered onto a new bitmap.
                    setEdited(new GPUImage(this, false).getExternalBitmapWithFilterApplied(bitmap, filter));
                }
                showMain();
            } else if (mode == MODE_STICKER) {
                // The stickers are drawn at the picture's size over the shown picture.
                Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Passes the picture's width divided by the bound rectangle's width, e.g. 2048
                // shown 1024 wide gives 2.
                stickerContainer.drawOnCanvas(new Canvas(result), bitmap.getWidth() / stickerContainer.getBoundRect().width(), 0);
                setEdited(result);
                showMain();
            } else {
                // In the main bar the button saves the whole image.
                save();
            }
        } else if (id == R.id.exit) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == MODE_BEAUTY) {
            // The beauty bar decides whether leaving is allowed; if revertEdit returns false, the
            // tool stays open.
            if (beautyBar.revertEdit()) {
                showMain();
            }
        } else if (mode == MODE_TEXT || mode == MODE_STICKER) {
            showMain();
        } else if (mode == MODE_FILTER) {
            // The filter bar goes back to the original so the next opening starts unfiltered.
            filterBar.resetFilter();
            showMain();
        } else {
            super.onBackPressed();
        }
    }

    private void setEdited(Bitmap result) {
        // The only place the bitmap is replaced.
        bitmap = result;
        modified = true;
    }

    private void showMain() {
        mode = MODE_MAIN;
        beautyBar.setVisibility(View.GONE);
        textCanvas.setVisibility(View.GONE);
        textBar.setVisibility(View.GONE);
        filterBar.setVisibility(View.GONE);
        stickerBar.setVisibility(View.GONE);
        stickerContainer.setVisibility(View.GONE);
        // Each return to the main bar releases the stickers, so unconfirmed ones do not come back.
        stickerContainer.release();
        filter = null;
        // The preview always goes back to the unfiltered filter, even after a filter was confirmed
        // into the bitmap.
        gpuImageView.setFilter(filterBar.getDefaultFilter());
        mainBar.setVisibility(View.VISIBLE);
        gpuImageView.setVisibility(View.VISIBLE);
        // Redraws the current bitmap so a confirmed edit shows at once.
        gpuImageView.setImage(bitmap);
        setTitle(R.string.image_edit_title, -1);
        // Saving is possible only after some tool's edit was confirmed.
        setSaveEnabled(modified);
        saveButton.setText(R.string.image_edit_save);
    }

    private void showBeauty() {
        mode = MODE_BEAUTY;
        mainBar.setVisibility(View.GONE);
        beautyBar.setVisibility(View.VISIBLE);
        beautyModified = false;
        // Each beauty session starts from the current bitmap, with the other tools' confirmed
        // edits included.
        beautyBar.setSrcBitmap(bitmap);
        beautyBar.clearEdit();
        setTitle(R.string.image_edit_beauty, -1);
        // Disabled until the beauty bar reports a change.
        setSaveEnabled(false);
        saveButton.setText(R.string.image_edit_confirm);
    }

    private void showText() {
        mode = MODE_TEXT;
        mainBar.setVisibility(View.GONE);
        gpuImageView.setVisibility(View.GONE);
        textCanvas.setVisibility(View.VISIBLE);
        textCanvas.setImageBitmap(bitmap);
        // Texts from an earlier session are dropped; they already live in the bitmap if confirmed.
        textCanvas.clearBeans();
        setTitle(R.string.image_edit_text, -1);
        setSaveEnabled(true);
        saveButton.setText(R.string.image_edit_confirm);
    }

    private void showFilter() {
        mode = MODE_FILTER;
        mainBar.setVisibility(View.GONE);
        filterBar.setVisibility(View.VISIBLE);
        setTitle(R.string.image_edit_filter, -1);
        // Confirm is enabled at once; confirming with the original selected just returns to the
        // main bar.
        setSaveEnabled(true);
        saveButton.setText(R.string.image_edit_confirm);
    }

    private void showSticker() {
        mode = MODE_STICKER;
        mainBar.setVisibility(View.GONE);
        stickerBar.setVisibility(View.VISIBLE);
        stickerContainer.setVisibility(View.VISIBLE);
        stickerContainer.setFullTouchable(true);
        setTitle(R.string.image_edit_sticker, -1);
        setSaveEnabled(false);
        saveButton.setText(R.string.image_edit_confirm);
    }

    /**
     * Where the picture is shown, fitted into the photo area, in screen coordinates.
     */
    private RectF shownImageRect() {
        int[] location = new int[2];
        overlayLayout.getLocationOnScreen(location);
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix fit = new Matrix();
        // A 2000 x 1000 image in a 1080 x 1620 overlay at screen (0, 200) scales by 0.54 to 1080 x
        // 540, centred at top 540, giving (0, 740, 1080, 1280).
        fit.setRectToRect(new RectF(shown), new RectF(0, 0, overlayLayout.getWidth(), overlayLayout.getHeight()), Matrix.ScaleToFit.CENTER);
        fit.postTranslate(location[0], location[1]);
        fit.mapRect(shown);
        return shown;
    }

    @Override
    protected int getBottomBarProgress() {
        return 100;
    }

    @Override
    protected void onFilterSelected(GPUImageFilter filter) {
        // The original is stored as null so a confirm does not render it, though the preview still
        // gets the filter.
        this.filter = filter == filterBar.getDefaultFilter() ? null : filter;
        gpuImageView.setFilter(filter);
    }

    @Override
    protected void onFilterReset() {
        filter = null;
        gpuImageView.setFilter(filterBar.getDefaultFilter());
    }

    @Override
    protected void onEditExit(boolean clickBack) {
        finish();
    }

    /**
     * Back from the store, the sticker bar lists the packs installed meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the store reloads the installed packs before the tabs are rebuilt.
        stickerManager.refresh();
        stickerBar.refreshTabs();
        stickerBar.selectCurrentPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate may finish before creating the manager, when the image fails to load.
        if (stickerManager != null) {
            stickerManager.release();
        }
    }

    /**
     * Shows the title; iconRes, unless -1, is the help icon beside it.
     */
    public void setTitle(int stringRes, int iconRes) {
        titleView.setText(stringRes);
        if (iconRes == -1) {
            helpView.setVisibility(View.GONE);
        } else {
            helpView.setImageResource(iconRes);
            helpView.setVisibility(View.VISIBLE);
        }
    }

    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        // A disabled button is also dimmed to 40% opacity.
        saveButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setModified(boolean modified) {
        beautyModified = modified;
    }

    public boolean isImageLoaded() {
        return bitmap != null;
    }

    /**
     * The current result with confirmed edits, not the image as first loaded.
     */
    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    /**
     * The beauty result changed size (taller). The editor reads sizes from its bitmap, so there
     * is nothing to keep.
     */
    public void setImageSize(int[] size) {
    }

    public RelativeLayout getOverlayLayout() {
        return overlayLayout;
    }

    private void save() {
        // The file name comes from the save time under the image folder.
        final String dest = StoragePaths.IMAGE_DIR + ScreenSize.formatTime(System.currentTimeMillis()) + ".jpg";
        // Captured now so the background work uses the bitmap as it was when tapped.
        final Bitmap image = bitmap;
        // Disabled during the save so it cannot start twice; onSaved enables it again on failure.
        setSaveEnabled(false);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return ScreenSize.saveBitmap(ImageEditActivity.this, image, FileUtils.getTempPath(), dest,
                        new FileUtils.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri, int mediaBoxOpenCount) {
                            }
                        });
            }

            @Override
            protected void onPostExecute(Object saved) {
                // A null or any non-Boolean result counts as failure.
                onSaved(Boolean.TRUE.equals(saved), dest);
            }
        }.execute();
    }

    /**
     * After saving: the preview screen (or the upload screen for a topic) opens with the file, and
     * a caller waiting for a result gets RESULT_OK.
     */
    private void onSaved(boolean success, String path) {
        if (!success) {
            setSaveEnabled(true);
            Toast.makeText(this, R.string.image_edit_save_fail_editor, Toast.LENGTH_SHORT).show();
            return;
        }
        // -1 is the default when no topic extra was given; then the preview opens.
        int topicId = getIntent().getIntExtra(EXTRA_TOPIC_ID, -1);
        if (topicId != -1) {
            ConfirmUploadActivity.start(this, path, topicId);
        } else {
            PicturePreviewActivity.start(this, Uri.fromFile(new File(path)));
        }
        // Set on every successful save; only a caller that started this for a result receives it.
        setResult(RESULT_OK);
        finish();
    }
}
