package com.melbera.camera.ui.collage;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.airbnb.lottie.LottieAnimationView;
import com.ox.component.log.DLog;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageNormalBlendFilter;
import com.ox.graffiti.GraffitoView;
import com.ox.videolib.CombineBean;
import com.melbera.camera.R;
import com.melbera.camera.controller.UseEffectInfo;
import com.melbera.camera.db.BackgroundBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.image.collage.templet.Ratio;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.store.activity.StoreActivity;
import com.melbera.camera.ui.SavingVideoAnimationView;
import com.melbera.camera.ui.collage.search.SearchView;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.image.FilterBarView;
import com.melbera.camera.ui.image.MediaEditBaseActivity;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.edit.DoodleBarView;
import com.melbera.camera.ui.image.edit.EmojiBarView;
import com.melbera.camera.ui.image.edit.StickerSettingTopView;
import com.melbera.camera.ui.image.edit.StickerSettingView;
import com.melbera.camera.ui.image.edit.TextBarView;
import com.melbera.camera.ui.image.emoji.CanvasEditEmojiView;
import com.melbera.camera.ui.image.watermark.Watermark;
import com.melbera.camera.ui.image.watermark.WatermarkLinearLayout;
import com.melbera.camera.ui.image.watermark.WatermarkSelectView;
import com.melbera.camera.ui.stash.container.ContainerView;
import com.melbera.camera.ui.stash.edit.StickerView;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.widget.BottomInsideBarView;
import com.melbera.camera.widget.CustomNumSeekBar;
import com.melbera.camera.widget.TextureVideoView;

import defaultpackage.AnimTemplet;
import defaultpackage.AppContextHolder;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.AppPreferences;
import defaultpackage.AssetBitmapLoader;
import defaultpackage.BitmapBlur;
import defaultpackage.CategoryStore;
import defaultpackage.CollageChild;
import defaultpackage.CollageCoverListener;
import defaultpackage.CollageResourceManager;
import defaultpackage.CollageTemplets;
import defaultpackage.DensityUtil;
import defaultpackage.EditBarHost;
import defaultpackage.EditableSticker;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.EventTracker;
import defaultpackage.FileUtils;
import defaultpackage.FilterApplyEvent;
import defaultpackage.FilterHelper;
import defaultpackage.FilterSortEvent;
import defaultpackage.FontUtils;
import defaultpackage.FrameSourceFilter;
import defaultpackage.ImageEditAd;
import com.bumptech.glide.Glide;
import defaultpackage.MagazineTemplateListener;
import defaultpackage.OnSearchImgListener;
import defaultpackage.OnStickerRefreshListener;
import defaultpackage.PackageStateEvent;
import defaultpackage.PendingTask;
import defaultpackage.PolygonShape;
import defaultpackage.PopupDialog;
import defaultpackage.PreviewInfoBuilder;
import defaultpackage.SaveVideoFinishEvent;
import defaultpackage.ScreenSize;
import defaultpackage.SeekBarChangeListener;
import defaultpackage.StickerManager;
import defaultpackage.StoragePaths;
import defaultpackage.StoreEvent;
import defaultpackage.TemplateSelectListener;
import defaultpackage.TextAnimTemplet;
import defaultpackage.TextSticker;
import defaultpackage.VideoCollageTemplets;
import defaultpackage.VideoComposer;
import defaultpackage.VideoEncoder;
import defaultpackage.VideoExporter;
import defaultpackage.VideoInfoReader;
import defaultpackage.ViewRectUtil;
import defaultpackage.WatermarkManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.Sketch;

import org.greenrobot.eventbus.ThreadMode;

public class CollageActivity extends MediaEditBaseActivity implements View.OnClickListener,
		CollageRelativeLayout.OnBitmapExchangeListener, CanvasEditEmojiView.StickerEditListener,
		ContainerView.ContainerListener, TextureVideoView.MediaPlayerCallback, FrameSourceFilter.FrameProvider,
		EditBarHost {

	/**
	 * Request code that isTemplateMode compares with the req_code extra; a caller that passes 108
	 * opens the screen in template (magazine) mode instead of grid mode.
	 */
	private static final int REQUEST_COLLAGE_TEMPLATE = 108;
	/**
	 * editMode value under which every layout operation goes to collageLayout and the video tools
	 * may be shown.
	 */
	private static final int EDIT_NORMAL_MODE = 0;
	/**
	 * editMode value set when the magazine tool is entered; layout operations then go to
	 * magazineLayout instead.
	 */
	private static final int EDIT_MAGAZINE_MODE = 1;
	/**
	 * Media type passed to finishAfterDelay and finishWithResult for exported videos; still-image
	 * saves pass 0 instead.
	 */
	private static final int PICTURE_TYPE_VIDEO = 4;

	private RelativeLayout contentLayout;
	private ProgressBar loadingProgress;
	private LottieAnimationView animatorView;
	private View loadingCover;
	/**
	 * Tool bar child that onChildSelected made INVISIBLE to make room for the pop menu; the hide
	 * animator makes it VISIBLE again when its fraction reaches 1.
	 */
	private View selectedTabView;

	private LinearLayout flipLayout;
	private LinearLayout replaceLayout;
	private LinearLayout rotateLayout;
	private LinearLayout mirrorLayout;
	private LinearLayout changeLayout;
	private LinearLayout filterToolLayout;
	private LinearLayout voiceOffLayout;

	private ImageView replaceButton;
	private ImageView rotateButton;
	private ImageView flipButton;
	private ImageView mirrorButton;
	private ImageView changeButton;
	private ImageView filterButton;
	private ImageView voiceOffButton;

	private TextView replaceText;
	private TextView rotateText;
	private TextView flipText;
	private TextView mirrorText;
	private TextView changeText;
	private TextView filterText;
	private TextView voiceOffText;

	private ImageView normalPuzzleIcon;
	private ImageView frameIcon;
	private ImageView menuBackgroundIcon;
	private ImageView magazinePuzzleIcon;
	private ImageView stickerIcon;
	private ImageView filterIcon;
	private ImageView textIcon;
	private ImageView graffitiIcon;
	private ImageView videoModeIcon;
	private ImageView videoSoundIcon;
	private ImageView watermarkIcon;

	private TextView templateText;
	private TextView borderText;
	private TextView backgroundText;
	private TextView magazineText;
	private TextView stickerText;
	private TextView textText;
	private TextView graffitiText;
	private TextView videoModeText;
	private TextView videoSoundText;
	private TextView watermarkText;

	private ToggleButton templateButton;
	private ToggleButton frameButton;
	private ToggleButton backgroundButton;

	private TextView collageTitle;
	private TextView saveButton;
	private TextView exitButton;

	/**
	 * Built on first use and reused, so the listeners and fonts are set up once.
	 */
	private PopupDialog exitDialog;
	private PopupDialog gifToVideoDialog;

	/**
	 * Both animators are created on first use, and their update listeners keep the bar and
	 * pop-menu heights read at that first call; later calls reuse those captured heights.
	 */
	private ValueAnimator showBarAnimator;
	private ValueAnimator hideBarAnimator;
	private ProgressBarView progressBarView;
	private com.melbera.camera.ui.BackgroundBarView backgroundBarView;
	private Animation topInAnimation;
	private Animation topOutAnimation;
	private Animation bottomInAnimation;
	private Animation bottomOutAnimation;
	/**
	 * Last non-default GPU filter picked in onFilterSelected; applyFilterStrength re-runs it with
	 * a new intensity and does nothing while it is null.
	 */
	private GPUImageFilter currentGpuFilter;
	private CollageCoverView collageCoverView;
	private SearchView searchView;
	private Handler uiHandler;
	/**
	 * Strip cut from the blurred collage, screen width by the emoji panel height, handed to the
	 * sticker bar as its backdrop; recycled in onDestroy.
	 */
	private Bitmap stickerBackground;
	/**
	 * Faint blurred copy of the collage shown behind the editing area in iv_background; recycled
	 * in onDestroy.
	 */
	private Bitmap blurredBackground;
	/**
	 * Base image for video frame export: a copy of the static collage made once per screen, or,
	 * with a GIF background, the collage frame fetched for the current position.
	 */
	private Bitmap frameBitmap;
	/**
	 * Single output buffer reused by getExportFrame for every exported frame, sized from the first
	 * base bitmap it sees.
	 */
	private Bitmap exportFrameBitmap;
	/**
	 * Written on a worker thread by the gallery-pick and search loaders and read back in their
	 * onPostExecute to set the collage background.
	 */
	private Bitmap pickedBitmap;
	private BitmapBean pickedBitmapBean;

	public View popMenu;
	private View closeLayout;
	private CollageFilterBarView collageFilterBar;

	/**
	 * One bitmap per entry of imageBeans, in the same order; slot indexes returned by
	 * replaceBitmap and replaceFilterBitmap index into this list, and onDestroy clears it, which
	 * the export threads test to stop early.
	 */
	public ArrayList<Bitmap> bitmaps;
	/**
	 * Most recent loading or replace task, kept so onDestroy can cancel it.
	 */
	private AsyncTask currentTask;
	private ArrayList<BitmapBean> imageBeans;
	/**
	 * Holds the single bitmap when exactly one source was loaded, so collageLayout gets its own
	 * list in that case; applyFilter and replace keep index 0 in step.
	 */
	private ArrayList<Bitmap> singleBitmaps;
	/**
	 * Filtered copies of bitmaps for the whole-collage filter; the copies are recycled when the
	 * default filter is chosen again or the filter is cancelled.
	 */
	private ArrayList<Bitmap> filterBitmaps;
	/**
	 * Number of loaded bitmaps, fixed in initViews; it picks the template list and turns on render
	 * pausing above 10 sources.
	 */
	private int sourceCount;
	private GPUImage gpuImage;
	public static final int REQUEST_REPLACE_IMAGE = 101;
	public static final int REQUEST_BACKGROUND_IMAGE = 102;
	/**
	 * Resource id of the active tool; most click and event handlers compare against it before
	 * calling switchTool.
	 */
	private int currentTool = R.id.template_btn;
	private int editMode = EDIT_NORMAL_MODE;

	private ImageView frameNewFlag;

	private BottomInsideBarView bottomInsideBar;
	private LinearLayout bottomLayoutOutside;
	private TempletBarView templateBar;
	private RelativeLayout imageContent;
	private CollageRelativeLayout collageLayout;
	private MagazineCollageRelativeLayout magazineLayout;

	private ContainerView containerView;
	private GraffitoView graffitiView;

	private LinearLayout editOperationView;

	private SavingVideoAnimationView savingVideoAnimView;
	private View templateBarLayout;
	private View frameLayout;
	private View menuBackgroundLayout;
	private View magazinePuzzleLayout;

	private View stickerLayout;
	private View filterLayout;
	private View textLayout;
	private View graffitiLayout;

	private View watermarkToolLayout;
	private View videoModeLayout;
	private View videoSoundLayout;
	private View chooseTab;
	private View bottomTab;

	/**
	 * Global sound toggle pushed to every CollageVideoView child when video_sound_layout is
	 * tapped.
	 */
	private boolean videoSoundOn = false;
	/**
	 * Play mode shared by playback, getTotalDuration, onCompletion chaining and every video
	 * composition call.
	 */
	private boolean playInOrder = true;
	/**
	 * True while a composed export runs; blocks a second saveCollage, stops onResume and
	 * onCompletion from restarting playback, and makes onSaveVideoFinishEvent ignore events
	 * outside an export.
	 */
	private boolean exporting = false;
	private MagazineTempletBar magazineBar;
	private StickerSettingTopView stickerSettingTopView;
	private StickerSettingView stickerSettingView;
	private StickerManager stickerManager;
	private EmojiBarView stickerBar;
	private TextBarView textBar;
	private DoodleBarView doodleBar;
	private FilterBarView filterBar;
	private View watermarkBar;
	private WatermarkManager watermarkManager;
	private RelativeLayout watermarkLayout;
	private ImageView watermarkImage;
	private View rlTopLayout;
	/**
	 * Lets the first entry into magazine mode hand the source bitmaps and the requested template
	 * package to the magazine views, and skips that on later entries.
	 */
	private boolean firstMagazineSetup = true;
	/**
	 * Whether the watermark is drawn into saved output; cleared when the user picks the empty
	 * watermark in the watermark bar.
	 */
	private boolean watermarkOnFlag = true;
	private View progressLayout;
	private TextView progressText;
	private TextView videoTimeTip;

	private String backgroundCategoryName;
	private String backgroundItemName;
	/**
	 * Template package from the launching intent; given to the magazine bar on its first setup so
	 * that template is preselected.
	 */
	private String templatePkgName = "";

	/**
	 * Package name and title stored by refreshSticker for a type 2 event; the sticker manager's
	 * refresh listener hands them to the sticker bar and then clears them.
	 */
	private String stickerPakName = "";
	private String stickerGifTitle = "";

	/**
	 * Loaded in onCreate and released in onDestroy; finishAfterDelay asks its showAd to run the
	 * finishing task and runs the task itself when showAd returns false.
	 */
	private ImageEditAd eventDispatcher;

	/**
	 * Collects the filters and stickers used while editing; openPreview passes it on to the
	 * preview screen.
	 */
	private UseEffectInfo effectInfo;

	/**
	 * Border adjust controls inside the lazily inflated border bar; hidden whenever any source has
	 * type 4, shown again after a replace leaves none.
	 */
	private View borderAdjustLayout;

	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;

	/**
	 * Touch point recorded when a cell is pressed or starts dragging; onChildDragMove moves the
	 * floating cover by the offset from this point.
	 */
	private float touchStartX;
	private float touchStartY;
	/**
	 * Set while collage rendering is paused for overlay editing, so onEditTouchDown pauses it only
	 * once per touch.
	 */
	private boolean scrollPaused;

	/**
	 * Packs the list into a Bundle under "images" and nests that Bundle under the intent extra
	 * "images"; onCreate unwraps both levels. The request code is stored as req_code too, so
	 * passing 108 makes isTemplateMode true.
	 */
	public static void startForResult(Activity activity, ArrayList<BitmapBean> images, int requestCode) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("images", images);
		intent.putExtra("images", bundle);
		intent.putExtra("req_code", requestCode);

		intent.setClass(activity, CollageActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Also passes a background category and item name; in grid mode initViews opens the background
	 * tool and preselects that item.
	 */
	public static void startWithBackground(Activity activity, ArrayList<BitmapBean> images, String backgroundCategory,
			String backgroundItem, int requestCode) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("images", images);
		intent.putExtra("images", bundle);
		intent.putExtra("req_code", requestCode);

		intent.putExtra("IMAGE_BACKGROUND_CATEGORY_NAME", backgroundCategory);
		intent.putExtra("IMAGE_BACKGROUND_ITEM_NAME", backgroundItem);

		intent.setClass(activity, CollageActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes a template package to preselect in the magazine bar; the extra key has to match the
	 * one onCreate reads character for character.
	 */
	public static void startWithTemplatePkg(Activity activity, ArrayList<BitmapBean> images, String templatePkgName,
			int requestCode) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("images", images);
		intent.putExtra("images", bundle);
		intent.putExtra("req_code", requestCode);

		intent.putExtra("IMAGE_TMEPLATE_PKG_NAME", templatePkgName);

		intent.setClass(activity, CollageActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Empties the Sketch and Glide memory caches before this screen decodes its own full-size
		// bitmaps.
		Sketch.with(getApplicationContext()).getConfiguration().getMemoryCache().clear();
		Glide.get(getApplicationContext()).clearMemory();

		// The list arrives wrapped in a Bundle under "images", as the start helpers put it.
		Bundle bundle = intent.getBundleExtra("images");
		if (bundle != null) {
			imageBeans = bundle.getParcelableArrayList("images");
		}

		backgroundCategoryName = intent.getStringExtra("IMAGE_BACKGROUND_CATEGORY_NAME");
		backgroundItemName = intent.getStringExtra("IMAGE_BACKGROUND_ITEM_NAME");
		templatePkgName = intent.getStringExtra("IMAGE_TMEPLATE_PKG_NAME");

		// With no images there is nothing to edit, so the activity finishes before any view or
		// listener is set up; onDestroy therefore null-checks everything it releases.
		if (imageBeans == null || imageBeans.size() == 0) {
			finish();
			return;
		} else {
			// Template mode needs at least one template for this image count; with none available
			// the screen closes.
			if (isTemplateMode()) {
				List<?> categories = CategoryStore.getInstance().getTemplates(imageBeans.size(), false);
				if (categories == null || categories.size() == 0) {
					finish();
					return;
				}
			}
			setContentView(R.layout.activity_collage);

			animatorView = (LottieAnimationView) findViewById(R.id.animator_view);

			loadingCover = findViewById(R.id.loading_cover);
			savingVideoAnimView = (SavingVideoAnimationView) findViewById(R.id.saving_video_anim_view);

			// The loading cover swallows every touch so the editor below cannot be used while
			// loading or saving.
			loadingCover.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			collageTitle = (TextView) findViewById(R.id.collage_title);
			saveButton = (TextView) findViewById(R.id.save);
			exitButton = (TextView) findViewById(R.id.exit);

			FontUtils.applyBoldFont(collageTitle);
			FontUtils.applyBoldFont(saveButton, exitButton);

			uiHandler = new Handler();
			// Loading runs in three steps: onPreExecute shows the cover, doInBackground decodes
			// bitmaps and reads media info off the UI thread, and onPostExecute passes the list to
			// onLoaded.
			currentTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					return loadBitmaps(params);
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Object result) {
					onLoaded((ArrayList<Bitmap>) result);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressCover();
				}

				@SuppressWarnings("unchecked")
				protected ArrayList<Bitmap> loadBitmaps(Object... params) {
					ArrayList<BitmapBean> sourceBeans = (ArrayList<BitmapBean>) params[0];
					ArrayList<Bitmap> bitmaps = ScreenSize.loadBitmaps(sourceBeans);

					// Type 4 entries get their video info read, and type 1 entries with no
					// positive duration get their GIF info read, so durations and sizes are filled
					// before the layouts use them.
					for (BitmapBean bitmapBean : imageBeans) {
						if (bitmapBean.type == 4) {
							VideoInfoReader.readVideoInfo(bitmapBean);
						} else if (bitmapBean.type == 1 && bitmapBean.duration <= 0L) {
							VideoInfoReader.readGifInfo(bitmapBean);
						}

						// A type 4 entry whose width or height is still 0 after reading info makes
						// the whole load fail: null is returned and onLoaded closes the screen.
						if (bitmapBean.type == 4 && (bitmapBean.width == 0 || bitmapBean.height == 0)) {
							bitmaps = null;
							break;
						}
					}
					return bitmaps;
				}

				protected void onLoaded(ArrayList<Bitmap> bitmaps) {
					super.onPostExecute(bitmaps);
					hideProgressCover();
					// Closes the screen on failure or when fewer bitmaps than entries were
					// decoded, for example 3 entries but only 2 bitmaps.
					if (bitmaps == null || bitmaps.size() != imageBeans.size()) {
						finish();
					} else {
						CollageActivity.this.bitmaps = bitmaps;
						initViews();
					}
				}
			};

			// imageBeans arrives as params[0] in loadBitmaps.
			currentTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, imageBeans);
		}
		// Reached as soon as loading has started, before initViews; initViews sets the same title
		// again once the views are ready.
		if (isTemplateMode()) {
			collageTitle.setText(R.string.entrance_template);
		}

		// When the sticker manager refreshes, a package name and title stored by refreshSticker
		// are pushed into the sticker bar, which then reloads its tabs and opens that page; if the
		// bar is not inflated yet the values stay stored for a later refresh.
		stickerManager = new StickerManager(this);
		stickerManager.setOnRefreshListener(new OnStickerRefreshListener() {

			@Override
			public void onRefresh() {
				if (stickerBar != null) {
					stickerBar.setSelectPakName(stickerPakName);
					stickerBar.setGifTitle(stickerGifTitle);
					stickerBar.refreshTabs();
					stickerBar.selectCurrentPage();

					stickerPakName = "";
					stickerGifTitle = "";
				}
			}
		});

		// Registers the @Subscribe handlers below; onDestroy unregisters.
		EventBus.getDefault().register(this);

		eventDispatcher = new ImageEditAd();
		eventDispatcher.loadAd();

		// Records that the default watermark has been set, the first time this screen opens.
		if (!AppPreferences.isWatermarkDefaultSet()) {
			AppPreferences.setWatermarkDefaultSet(true);
		}
		effectInfo = new UseEffectInfo();
	}

	/**
	 * Starts the saving overlay at 1 percent; export paths then call animateProgress toward 50 or
	 * 90 and setProgress(100) at the end.
	 */
	private void showSavingAnimation() {
		savingVideoAnimView.setBackgroundColor(getResources().getColor(R.color.white_top_mask_color));
		savingVideoAnimView.start();
		savingVideoAnimView.setProgress(1);
	}

	private void hideSavingAnimation() {
		savingVideoAnimView.stop();
	}

	private void showLoading() {
		animatorView.setVisibility(View.VISIBLE);
		animatorView.playAnimation();
	}

	private void hideLoading() {
		animatorView.cancelAnimation();
		animatorView.setVisibility(View.GONE);
	}

	/**
	 * Called from onLoaded only after bitmaps is assigned. It binds every view, wires listeners,
	 * chooses grid or template mode, applies the first template and starts the background blur.
	 */
	private void initViews() {
		rlTopLayout = findViewById(R.id.rl_top_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.content);
		templateBarLayout = findViewById(R.id.normal_puzzle_layout);
		frameLayout = findViewById(R.id.frame_layout);
		menuBackgroundLayout = findViewById(R.id.menu_background_layout);
		magazinePuzzleLayout = findViewById(R.id.magazine_puzzle_layout);
		stickerLayout = findViewById(R.id.ll_collage_sticker);

		filterLayout = findViewById(R.id.ll_collage_filter);
		textLayout = findViewById(R.id.ll_collage_text);
		graffitiLayout = findViewById(R.id.ll_collage_graffiti);

		videoModeLayout = findViewById(R.id.video_mode_layout);
		videoSoundLayout = findViewById(R.id.video_sound_layout);
		watermarkToolLayout = findViewById(R.id.ll_collage_watermark);

		chooseTab = findViewById(R.id.choose_tab);
		bottomTab = findViewById(R.id.bottom_tab);

		frameNewFlag = (ImageView) findViewById(R.id.frame_new_flag);
		editOperationView = (LinearLayout) findViewById(R.id.edit_operation_view);
		bottomLayoutOutside = (LinearLayout) findViewById(R.id.bottom_layout_outside);

		templateBar = (TempletBarView) findViewById(R.id.template_bar);
		imageContent = (RelativeLayout) findViewById(R.id.image_content);
		collageLayout = (CollageRelativeLayout) findViewById(R.id.collage_layout);
		magazineLayout = (MagazineCollageRelativeLayout) findViewById(R.id.magazine_layout);

		magazineLayout.setOnBitmapExchangeListener(this);
		collageLayout.setMediaPlayerCallback(this);
		collageLayout.setOnBitmapExchangeListener(this);

		// On finger up the selection and pop menu are cleared when either layout reports no
		// touched child; returning true keeps all touch events on the content area.
		imageContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (!collageLayout.isChildTouched() || !magazineLayout.isChildTouched())) {
					clearSelection();
				}
				return true;
			}
		});

		popMenu = findViewById(R.id.pop_menu);
		closeLayout = findViewById(R.id.close_layout);
		TextView closeTextView = (TextView) findViewById(R.id.close_pop_menu_text);
		closeTextView.setText(getString(R.string.back).toUpperCase());

		replaceLayout = (LinearLayout) findViewById(R.id.replace_layout);
		replaceButton = (ImageView) findViewById(R.id.replace);
		replaceText = (TextView) findViewById(R.id.replace_text);
		replaceText.setText(getString(R.string.replace).toUpperCase());

		rotateLayout = (LinearLayout) findViewById(R.id.rotate_layout);
		rotateButton = (ImageView) findViewById(R.id.rotate);
		rotateText = (TextView) findViewById(R.id.rotate_text);
		rotateText.setText(getString(R.string.image_edit_rotate).toUpperCase());

		mirrorLayout = (LinearLayout) findViewById(R.id.mirror_layout);
		mirrorButton = (ImageView) findViewById(R.id.mirror);
		mirrorText = (TextView) findViewById(R.id.mirror_text);
		mirrorText.setText(getString(R.string.image_edit_other_mirror).toUpperCase());

		filterToolLayout = (LinearLayout) findViewById(R.id.filter_layout);
		filterButton = (ImageView) findViewById(R.id.filter);
		filterText = (TextView) findViewById(R.id.filter_text);
		// The per-cell filter button starts hidden in the pop menu.
		filterToolLayout.setVisibility(View.GONE);

		changeLayout = (LinearLayout) findViewById(R.id.change_layout);
		changeButton = (ImageView) findViewById(R.id.change);
		changeText = (TextView) findViewById(R.id.change_text);
		changeText.setText(getString(R.string.change).toUpperCase());

		flipLayout = (LinearLayout) findViewById(R.id.flip_layout);
		flipButton = (ImageView) findViewById(R.id.flip);
		flipText = (TextView) findViewById(R.id.flip_text);
		flipText.setText(getString(R.string.flip).toUpperCase());

		voiceOffLayout = (LinearLayout) findViewById(R.id.voice_off_layout);
		voiceOffButton = (ImageView) findViewById(R.id.voice_off);
		voiceOffText = (TextView) findViewById(R.id.voice_off_text);
		voiceOffText.setText(getString(R.string.voice_off).toUpperCase());

		normalPuzzleIcon = (ImageView) findViewById(R.id.normal_puzzle_icon);
		frameIcon = (ImageView) findViewById(R.id.frame_icon);
		menuBackgroundIcon = (ImageView) findViewById(R.id.menu_background_icon);
		magazinePuzzleIcon = (ImageView) findViewById(R.id.magazine_puzzle_icon);
		stickerIcon = (ImageView) findViewById(R.id.iv_collage_sticker);
		filterIcon = (ImageView) findViewById(R.id.iv_collage_filter);
		textIcon = (ImageView) findViewById(R.id.iv_collage_text);
		graffitiIcon = (ImageView) findViewById(R.id.iv_collage_graffiti);
		videoModeIcon = (ImageView) findViewById(R.id.video_mode_icon);
		videoSoundIcon = (ImageView) findViewById(R.id.video_sound_icon);
		watermarkIcon = (ImageView) findViewById(R.id.iv_collage_watermark);

		templateButton = (ToggleButton) findViewById(R.id.template_btn);
		frameButton = (ToggleButton) findViewById(R.id.progress_btn);
		backgroundButton = (ToggleButton) findViewById(R.id.background_btn);

		templateText = (TextView) findViewById(R.id.normal__puzzle_text);
		borderText = (TextView) findViewById(R.id.frame_text);
		backgroundText = (TextView) findViewById(R.id.menu_background_text);
		magazineText = (TextView) findViewById(R.id.magazine_puzzle_text);
		stickerText = (TextView) findViewById(R.id.tv_collage_sticker);
		filterText = (TextView) findViewById(R.id.tv_collage_filter);
		textText = (TextView) findViewById(R.id.tv_collage_text);
		graffitiText = (TextView) findViewById(R.id.tv_collage_graffiti);
		videoModeText = (TextView) findViewById(R.id.video_mode_text);
		videoSoundText = (TextView) findViewById(R.id.video_sound_text);
		watermarkText = (TextView) findViewById(R.id.tv_collage_watermark);

		FontUtils.applyBoldFont(templateText, borderText, backgroundText, magazineText, stickerText, filterText,
				textText, graffitiText, videoModeText, videoSoundText, watermarkText);

		templateText.setText(R.string.collage_template);
		borderText.setText(R.string.collage_border);

		backgroundText.setText(R.string.collage_background);
		magazineText.setText(R.string.collage_magazine);
		stickerText.setText(R.string.image_edit_sticker);
		filterText.setText(R.string.image_edit_filter);
		textText.setText(R.string.image_preview_text);

		videoModeText.setText(R.string.collage_video_mode_playall);
		graffitiText.setText(R.string.image_edit_doodle);

		// The mode label ends as "in order" to match playInOrder starting true, since this call
		// overwrites the one two lines above.
		videoModeText.setText(R.string.collage_video_mode_inorder);
		videoSoundText.setText(R.string.collage_video_sound);
		watermarkText.setText(R.string.watermark);

		videoSoundIcon.setImageResource(R.drawable.icon_grid_voice_off);
		videoModeIcon.setImageResource(R.drawable.icon_grid_inorder);

		progressLayout = findViewById(R.id.progress_layout);
		progressText = (TextView) findViewById(R.id.progress_tv);
		FontUtils.applyFont(progressText);

		collageCoverView = (CollageCoverView) findViewById(R.id.collage_cover);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

		collageCoverView.setListener(coverListener);

		templateBarLayout.setOnClickListener(this);
		frameLayout.setOnClickListener(this);
		menuBackgroundLayout.setOnClickListener(this);
		magazinePuzzleLayout.setOnClickListener(this);

		stickerLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		textLayout.setOnClickListener(this);
		graffitiLayout.setOnClickListener(this);

		templateButton.setOnClickListener(this);
		frameButton.setOnClickListener(this);
		backgroundButton.setOnClickListener(this);

		videoModeLayout.setOnClickListener(this);
		videoSoundLayout.setOnClickListener(this);
		watermarkToolLayout.setOnClickListener(this);

		closeLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		replaceLayout.setOnClickListener(this);
		rotateLayout.setOnClickListener(this);
		mirrorLayout.setOnClickListener(this);
		filterToolLayout.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		flipLayout.setOnClickListener(this);
		voiceOffLayout.setOnClickListener(this);

		// On a watermark change the watermark frame is repositioned and its image redrawn from the
		// current watermark.
		watermarkManager = new WatermarkManager(this);
		watermarkManager.setOnWatermarkChangeListener(new WatermarkManager.OnWatermarkChangeListener() {

			@Override
			public void onWatermarkChanged() {
				updateWatermarkPosition();
				watermarkImage.setImageBitmap(watermarkManager.getWatermarkBitmap(watermarkManager.getCurrentWatermark()));
			}
		});
		// Needs imageContent and both layouts already found, because it reads their screen rects
		// after the first layout.
		initWatermark();

		containerView = (ContainerView) findViewById(R.id.collage_container_view);
		containerView.setContainerListener(this);
		containerView.setStickerEditListener(this);

		// One-shot listener: after the first layout it gives containerView the on-screen content
		// rect, so stickers stay inside the collage, and places the video time tip 10 dp below the
		// top of that rect. It removes itself, so it runs once.
		imageContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (editMode == EDIT_NORMAL_MODE) {
					RectF rect = collageLayout.getContentRectOfScreen();
					containerView.setBoundRect(rect);

					// videoTimeTip is assigned later in initViews, but this listener only fires
					// after layout, by which time the field is set.
					RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams) videoTimeTip.getLayoutParams();
					lpText.setMargins(0, (int) rect.top + DensityUtil.dpToPx(getApplicationContext(), 10.0f), 0, 0);
					updateTimeTip();
				} else {
					// In magazine mode the content rect is read after a 200 ms delay rather than
					// during this callback.
					ThreadPool.runUITask(new Runnable() {
						@Override
						public void run() {
							containerView.setBoundRect(magazineLayout.getContentRectOfScreen());
						}
					}, 200L);
				}
				imageContent.removeOnLayoutChangeListener(this);
			}

		});

		graffitiView = (GraffitoView) findViewById(R.id.graffiti_view);

		// Counted once here; later replacements keep the count because they swap slots rather than
		// add them.
		sourceCount = bitmaps.size();

		// set first new flag
		if (AppPreferences.isMagazineNew()) {
			frameNewFlag.setVisibility(View.VISIBLE);
		} else {
			frameNewFlag.setVisibility(View.GONE);
		}

		// Only a single-source collage gets a separate list; with more sources singleBitmaps stays
		// empty.
		singleBitmaps = new ArrayList<Bitmap>();
		if (sourceCount == 1) {
			singleBitmaps.add(bitmaps.get(0));
		}

		// Template mode hides the grid tools and grid layout, shows the magazine layout, and then
		// runs the magazine tool's click path, which sets editMode to magazine, inflates the
		// magazine bar and passes it the source bitmaps.
		if (isTemplateMode()) {
			collageTitle.setText(R.string.entrance_template);
			templateBarLayout.setVisibility(View.GONE);
			frameLayout.setVisibility(View.GONE);
			menuBackgroundLayout.setVisibility(View.GONE);
			collageLayout.setVisibility(View.GONE);
			magazineLayout.setVisibility(View.VISIBLE);
			updateBarSelection(R.id.magazine_puzzle_layout);
			updateToolIcons();
			// onClick only acts when currentTool differs from the magazine id; updateBarSelection
			// above changes icons but not currentTool, so this call goes through.
			onClick(magazinePuzzleLayout);
		} else {
			collageTitle.setText(R.string.entrance_collage);
			magazinePuzzleLayout.setVisibility(View.GONE);
			// Templates are looked up by source count, from the video list when any source is type
			// 4 or type 1, otherwise from the still list; the first one is applied at 1:1 with a
			// spacing of 15.
			ArrayList<PolygonShape> models;
			if (hasAnimatedBean()) {
				models = VideoCollageTemplets.TEMPLETS.get(sourceCount);
			} else {
				models = CollageTemplets.TEMPLETS.get(sourceCount);
			}
			Ratio.RATIO type = Ratio.RATIO.RATIO_1_1;
			collageLayout.setType(type);
			if (sourceCount == 1) {
				collageLayout.setSourceBitmaps(singleBitmaps);
			} else {
				collageLayout.setSourceBitmaps(bitmaps);
			}
			collageLayout.setSourceBitmapBeans(imageBeans);
			collageLayout.setTemplet(models.get(0));
			collageLayout.setDistanceProgress(15);
			collageLayout.applyTemplet();
			templateBar.setTemplets(models, type, templateListener);
			updateBarSelection(R.id.normal_puzzle_layout);
			updateToolIcons();

			// 传入背景则给背景工具设置背景
			if (backgroundCategoryName != null) {
				// A background passed through the intent opens the background tool and selects
				// that item.
				updateBarSelection(R.id.menu_background_layout);
				switchTool(R.id.menu_background_layout);
				backgroundBarView.selectBackground(backgroundCategoryName, backgroundItemName);
			}
		}

		// Video sound and play-mode tools appear only in grid mode with at least one type 4 or
		// type 1 source; in template mode editMode was already switched above, so they stay
		// hidden.
		if (!hasAnimatedBean() || editMode != EDIT_NORMAL_MODE) {
			videoSoundLayout.setVisibility(View.GONE);
			videoModeLayout.setVisibility(View.GONE);
		}

		// The whole-collage filter is offered only when no source is type 4 or type 1.
		if (hasAnimatedBean()) {
			filterLayout.setVisibility(View.GONE);
		}

		videoTimeTip = (TextView) findViewById(R.id.video_time_tip);
		FontUtils.applyFont(videoTimeTip);

		// The blur runs on a worker thread 250 ms after setup, from whichever layout is in use,
		// and the result is posted back to the UI thread to show behind the editor.
		ThreadPool.runOnNonUIThread(new Runnable() {

			@Override
			public void run() {
				if (!isTemplateMode()) {
					createBlurredBackground(collageLayout.getCollageBitmap());
				} else {
					createBlurredBackground(magazineLayout.getCollageBitmap());
				}
				if (blurredBackground != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView ivBackground = (ImageView) findViewById(R.id.iv_background);
							ivBackground.setImageBitmap(blurredBackground);
						}
					});
				}
			}
		}, 250L);

	}

	/**
	 * Only type 4 and type 1 sources count. With playInOrder the longest duration is returned,
	 * otherwise all durations are summed: sources of 3000 ms and 5000 ms give 5000 in order and
	 * 8000 otherwise. Returns 0 when no source counts.
	 */
	private int getTotalDuration() {
		int duration = 0;
		for (BitmapBean bitmapBean : imageBeans) {
			if (playInOrder) {
				if (bitmapBean.type == 4 || bitmapBean.type == 1) {
					if (bitmapBean.duration > duration) {
						duration = (int) bitmapBean.duration;
					}
				}
			} else {
				if (bitmapBean.type == 4 || bitmapBean.type == 1) {
					duration = (int) (bitmapBean.duration + duration);
				}
			}
		}

		return duration;
	}

	private void updateTimeTip() {
		if (hasAnimatedBean() && editMode == EDIT_NORMAL_MODE) {
			videoTimeTip.setVisibility(View.VISIBLE);
			int duration = getTotalDuration();
			if (duration > 0) {
				// Whole seconds with a minimum of 1: 2500 ms shows 2, 400 ms shows 1; a total of 0
				// hides the tip instead.
				int seconds = Math.max(duration / 1000, 1);
				videoTimeTip.setText(getString(R.string.video_time_tip, seconds));
			} else {
				videoTimeTip.setVisibility(View.GONE);
			}
		} else {
			videoTimeTip.setVisibility(View.GONE);
		}
	}

	/**
	 * A cover animation that ends with false cancels the pending cell exchange in both layouts.
	 */
	private CollageCoverListener coverListener = new CollageCoverListener() {
		@Override
		public void onCoverAnimEnd(boolean end) {
			if (!end) {
				collageLayout.cancelExchange();
				magazineLayout.cancelExchange();
			}
		}
	};

	private TemplateSelectListener templateListener = new TemplateSelectListener() {
		@Override
		public void onTemplateSelected(PolygonShape m) {
			collageLayout.setTemplet(m);
			clearSelection();
		}

		@Override
		public void onRatioSelected(Ratio.RATIO type) {
			// A ratio change moves the collage content, so the sticker, doodle, watermark and
			// time-tip positions are all recomputed from the new content rect.
			collageLayout.setType(type);
			templateBar.setType(type);
			clearSelection();
			containerView.setBoundRect(collageLayout.getContentRectOfScreen());
			graffitiView.setBoundRect(collageLayout.getContentRectOfScreen());

			if (watermarkLayout != null) {
				updateWatermarkPosition();
			}

			if (editMode == EDIT_NORMAL_MODE && hasAnimatedBean()) {
				RectF rect = collageLayout.getContentRectOfScreen();
				RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams) videoTimeTip.getLayoutParams();
				lpText.setMargins(0, (int) rect.top + DensityUtil.dpToPx(getApplicationContext(), 10.0f), 0, 0);
			}
		}
	};

	private MagazineTemplateListener magazineListener = new MagazineTemplateListener() {

		@Override
		public void onTemplateSelected(Bitmap bitmap, int position, float ratio) {
			magazineLayout.setMagazineTemplet(ratio, position, bitmap);

			// The magazine content rect is read 200 ms after the template is set, then passed to
			// the overlay layers and the watermark.
			runOnUiDelayed(new Runnable() {
				@Override
				public void run() {
					containerView.setBoundRect(magazineLayout.getContentRectOfScreen());
					graffitiView.setBoundRect(magazineLayout.getContentRectOfScreen());

					if (watermarkLayout != null) {
						updateWatermarkPosition();
					}
				}
			}, 200L);
		}
	};

	/**
	 * Frame supplier for exportVideo. Returns null while finishing or before the layouts exist.
	 * With a static background, the collage is copied once, and for every position that copy is
	 * redrawn into one reused frame bitmap, which is drawn on and returned. With a GIF background,
	 * a fresh collage frame is taken for each position. The draw scale is frame width over
	 * on-screen content width.
	 */
	@Override
	public Bitmap getFrameBitmap(long position) {
		Bitmap result = null;
		// Before setup, or once the activity is finishing, null is returned.
		if (!isFinishing() && collageLayout != null && containerView != null && magazineLayout != null) {
			if (editMode == EDIT_NORMAL_MODE) {
				if (!collageLayout.hasGifBackground()) {
					if (frameBitmap == null) {
						// The static collage is copied once and the copy is reused for all later
						// positions.
						frameBitmap = collageLayout.getCollageBitmap().copy(Bitmap.Config.ARGB_8888, true);
					}
					// Overlays are drawn onto a fresh copy of the base for each position, so
					// stickers from an earlier position never build up on frameBitmap.
					Canvas canvas = new Canvas(getExportFrame(frameBitmap));
					// Scale example: a 1080 px wide frame over collage cells 540 px wide on screen
					// draws the overlays at 2x.
					graffitiView.drawOnCanvas(canvas, frameBitmap.getWidth() / collageLayout.getAllChildRect().width());
					containerView.drawOnCanvas(canvas, frameBitmap.getWidth()
							/ collageLayout.getAllChildRect().width(), (int) position);
					result = exportFrameBitmap;
				} else {
					// With a GIF background the collage itself changes per frame, so a new frame
					// is fetched for this position and drawn on directly.
					frameBitmap = collageLayout.getCollageFrame(position);
					Canvas canvas = new Canvas(frameBitmap);
					graffitiView.drawOnCanvas(canvas, frameBitmap.getWidth() / collageLayout.getAllChildRect().width());
					containerView.drawOnCanvas(canvas,
							frameBitmap.getWidth() / collageLayout.getAllChildRect().width(), (int) position);
					result = frameBitmap;
				}
			} else {
				if (frameBitmap == null) {
					frameBitmap = magazineLayout.getCollageBitmap().copy(Bitmap.Config.ARGB_8888, true);
				}
				Canvas canvas = new Canvas(getExportFrame(frameBitmap));
				graffitiView.drawOnCanvas(canvas, frameBitmap.getWidth() / magazineLayout.getAllChildRect().width());
				containerView.drawOnCanvas(canvas,
						frameBitmap.getWidth() / magazineLayout.getAllChildRect().width(), (int) position);
				result = exportFrameBitmap;
			}
		}
		return result;
	}

	/**
	 * The buffer is created once at the base bitmap's size, erased to transparent and refilled
	 * with the base on every call; all callers therefore share one bitmap whose content is valid
	 * only until the next call.
	 */
	private Bitmap getExportFrame(Bitmap base) {
		if (exportFrameBitmap == null) {
			exportFrameBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		}
		exportFrameBitmap.eraseColor(Color.TRANSPARENT);
		new Canvas(exportFrameBitmap).drawBitmap(base, 0, 0, null);
		return exportFrameBitmap;
	}

	/**
	 * Both progress setters do nothing until collageLayout exists and act only on the grid layout.
	 */
	public void updateRoundProgress(int size) {
		if (collageLayout != null) {
			collageLayout.setRoundProgress(size);
		}
	}

	public void updateDistanceProgress(int size) {
		if (collageLayout != null) {
			collageLayout.setDistanceProgress(size);
		}
	}

	/**
	 * Hides the pop menu and clears the selection in whichever layout editMode points at.
	 */
	public void clearSelection() {
		hidePopMenu();
		if (editMode == EDIT_NORMAL_MODE) {
			collageLayout.clearSelection();
		} else {
			magazineLayout.clearSelection();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if (eventDispatcher != null) {
			eventDispatcher.release();
		}

		if (showBarAnimator != null) {
			showBarAnimator.removeAllUpdateListeners();
			showBarAnimator.cancel();
			showBarAnimator = null;
		}

		if (hideBarAnimator != null) {
			hideBarAnimator.removeAllUpdateListeners();
			hideBarAnimator.cancel();
			hideBarAnimator = null;
		}

		// Release work sits in a try that swallows any Throwable, so CollageResourceManager is
		// still released below even if one step throws.
		try {
			if (currentTask != null) {
				currentTask.cancel(true);
			}

			if (bitmaps != null) {
				bitmaps.clear();
			}

			if (filterBitmaps != null) {
				filterBitmaps.clear();
			}

			if (singleBitmaps != null) {
				singleBitmaps.clear();
			}

			if (collageLayout != null) {
				collageLayout.release();
			}

			if (magazineLayout != null) {
				magazineLayout.release();
			}

			if (collageFilterBar != null) {
				collageFilterBar.release();
			}

			if (containerView != null) {
				containerView.release();
			}

			if (graffitiView != null) {
				graffitiView.release();
			}

			if (stickerManager != null) {
				stickerManager.release();
			}

			if (stickerBackground != null && !stickerBackground.isRecycled()) {
				stickerBackground.recycle();
				stickerBackground = null;
			}

			if (blurredBackground != null && !blurredBackground.isRecycled()) {
				blurredBackground.recycle();
				blurredBackground = null;
			}

			// Requests a GC after the bitmaps above have been recycled and the lists cleared.
			System.gc();
		} catch (Throwable e) {
		}
		CollageResourceManager.getInstance().release();
	}

	/**
	 * Resets the bottom bar and every pop-menu button to their icons and shared selector
	 * backgrounds; each view is null-checked because some, like collageFilterBar, exist only after
	 * a stub is inflated.
	 */
	public void updateToolIcons() {
		int button2Color = getResources().getColor(R.color.collage_highlight_color);

		if (bottomTab != null) {
			bottomTab.setBackgroundResource(R.drawable.image_edit_bottom_bg);
			bottomTab.setBackgroundColor(Color.WHITE);
		}

		if (collageFilterBar != null) {
			collageFilterBar.setColors(Color.WHITE, button2Color);
		}

		if (popMenu != null) {
			popMenu.setBackgroundResource(R.color.white_top_mask_color);
		}

		if (filterButton != null) {
			filterButton.setImageResource(R.drawable.edit_icon_filter);
			filterButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}

		if (replaceButton != null) {
			replaceButton.setImageResource(R.drawable.icon_grid_replace);
			replaceButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}

		if (rotateButton != null) {
			rotateButton.setImageResource(R.drawable.edit_icon_rotate);
			rotateButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}

		if (mirrorButton != null) {
			mirrorButton.setImageResource(R.drawable.tool_icon_rotate_mirror);
			mirrorButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}

		if (changeButton != null) {
			changeButton.setImageResource(R.drawable.edit_icon_layout_change);
			changeButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}

		if (flipButton != null) {
			flipButton.setImageResource(R.drawable.tool_icon_up_mirror);
			flipButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}

		if (voiceOffButton != null) {
			voiceOffButton.setImageResource(R.drawable.icon_grid_voice_off);
			voiceOffButton.setBackgroundResource(R.drawable.collage_pop_menu_button_bg_selector);
		}
	}

	/**
	 * Read from the intent on each call; a missing req_code counts as 0, which is grid mode.
	 */
	public boolean isTemplateMode() {
		Intent intent = getIntent();
		return intent.getIntExtra("req_code", 0) == REQUEST_COLLAGE_TEMPLATE;
	}

	private void pickBackgroundImage() {
		GalleryActivity.startGetContent(this, REQUEST_BACKGROUND_IMAGE);
	}

	public void hideNewFlag() {
		frameNewFlag.setVisibility(View.GONE);
	}

	private void applyFilter() {
		// R.id.filter is the per-cell filter from the pop menu; R.id.ll_collage_filter is the
		// whole-collage filter tool.
		if (currentTool == R.id.filter) {
			if (effectInfo != null) {
				FilterCategoryBean categoryBean = filterBar.getCurrentFilterCategoryBean();
				if (categoryBean != null) {
					effectInfo.addFilter(categoryBean);
				}
			}
			Bitmap currentBitmap = collageFilterBar.getCurrentBitmap();
			if (editMode == EDIT_NORMAL_MODE) {
				// The layout swaps the cell's source bitmap for the filtered one and returns its
				// slot index, or a negative value when none matched.
				int index = collageLayout.replaceFilterBitmap(collageFilterBar.getSourceBitmap(), currentBitmap);
				if (index >= 0) {
					// The filtered bitmap is stored back into the list the layout was built from,
					// so later rebuilds keep it: singleBitmaps for one source, bitmaps otherwise.
					if (sourceCount == 1) {
						singleBitmaps.set(index, currentBitmap);
					} else {
						bitmaps.set(index, currentBitmap);
					}
				}
				collageLayout.clearSelection();
			} else {
				int index = magazineLayout.replaceFilterBitmap(collageFilterBar.getSourceBitmap(), currentBitmap);
				if (index >= 0) {
					bitmaps.set(index, currentBitmap);
				}
				magazineLayout.clearSelection();
			}

			// getFilterBar also switches the bottom area to the effect-name bar, so
			// switchBottomBar(true, 0) has to come after it to bring the main tool row back.
			getFilterBar().show(View.GONE, null);
			switchBottomBar(true, 0);
			refreshCurrentTool();
		} else if (currentTool == R.id.ll_collage_filter) {
			// For the whole-collage filter the already shown filterBitmaps are kept; only the used
			// category is recorded and the adjust bar closed.
			if (effectInfo != null) {
				FilterCategoryBean categoryBean = filterBar.getCurrentFilterCategoryBean();
				if (categoryBean != null) {
					effectInfo.addFilter(categoryBean);
				}
			}
			switchBottomBar(true, 0);
			filterBar.finishAdjust();
		}
	}

	private void cancelFilter() {
		if (currentTool == R.id.filter) {
			// Puts the cell's unfiltered source bitmap back before leaving filter mode.
			applyFilterBitmap(collageFilterBar.getSourceBitmap());
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.setFilterMode(false);
				collageLayout.clearSelection();
			} else {
				magazineLayout.setFilterMode(false);
				magazineLayout.clearSelection();
			}
			getFilterBar().show(View.GONE, null);
			switchBottomBar(true, 0);
			refreshCurrentTool();
		} else if (currentTool == R.id.ll_collage_filter) {
			// The whole-collage filter is undone by showing the unfiltered bitmaps again and
			// recycling every filtered copy.
			switchBottomBar(true, 0);
			filterBar.finishAdjust();
			filterBar.resetFilter();
			collageLayout.setFilterBitmaps(bitmaps);
			for (Bitmap bitmap : filterBitmaps) {
				bitmap.recycle();
			}
			filterBitmaps.clear();
		}
	}

	private void refreshCurrentTool() {
		switchTool(currentTool);
		clearSelection();
	}

	public void applyFilterBitmap(Bitmap bitmap) {
		if (editMode == EDIT_NORMAL_MODE) {
			collageLayout.setFilterBitmap(bitmap);
		} else {
			magazineLayout.setFilterBitmap(bitmap);
		}
	}

	/**
	 * Every tool bar child is hidden first, then shared state is reset for the new tool, then one
	 * branch shows that tool's bar. Leaving text turns text edit mode off, leaving doodle turns
	 * graffiti off and gives touch back to stickers and cells, and stickers are deselected unless
	 * sticker or text is chosen.
	 */
	private void switchTool(int i) {
		int count = editOperationView.getChildCount();
		for (int j = 0; j < count; j++) {
			editOperationView.getChildAt(j).setVisibility(View.GONE);
		}

		if (i == R.id.ll_collage_filter) {
			collageLayout.setIsFilter(true);
		} else {
			collageLayout.setIsFilter(false);
		}
		// The watermark is shown by default; the sticker, text, filter and doodle tools hide it
		// again below.
		setWatermarkVisible(true);

		if (i != R.id.ll_collage_text) {
			containerView.setFullTouchable(false);
			containerView.setTextEditMode(false, false);
		}

		if (i != R.id.ll_collage_graffiti && graffitiView.isEnabled()) {
			graffitiView.setEnabled(false);
			containerView.setTouchable(true);
			collageLayout.setTouchAble(true);
		}

		if (i != R.id.ll_collage_sticker && i != R.id.ll_collage_text) {
			containerView.deselectAll();
		} else {
			setWatermarkVisible(false);
		}

		// Only the sticker tool lets the window resize for the soft keyboard; every other tool
		// keeps the layout fixed.
		if (i == R.id.ll_collage_sticker) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}

		if (i == R.id.template_btn) {
			getTemplateBar().setVisibility(View.VISIBLE);
			templateButton.setChecked(true);
			backgroundButton.setChecked(false);
			frameButton.setChecked(false);
		} else if (i == R.id.menu_background_layout) {
			getBackgroundBar().setVisibility(View.VISIBLE);
			backgroundButton.setChecked(true);
			templateButton.setChecked(false);
			frameButton.setChecked(false);
			updateBarSelection(R.id.menu_background_layout);
		} else if (i == R.id.frame_layout) {
			getProgressBarView().setVisibility(View.VISIBLE);
			frameButton.setChecked(true);
			templateButton.setChecked(false);
			backgroundButton.setChecked(false);
			updateBarSelection(R.id.frame_layout);
		} else if (i == R.id.filter) {
			hidePopMenu();
			if (editMode == EDIT_NORMAL_MODE) {
				getFilterBar().show(View.VISIBLE, collageLayout.getCurrentSourceBitmap());
			} else {
				getFilterBar().show(View.VISIBLE, magazineLayout.getCurrentSourceBitmap());
			}
		} else if (i == R.id.normal_puzzle_layout) {
			magazineLayout.setVisibility(View.GONE);
			collageLayout.setVisibility(View.VISIBLE);
			// performClick runs onClick for template_btn, which sets currentTool to template_btn
			// and calls switchTool again, so currentTool ends as template_btn and not
			// normal_puzzle_layout.
			templateButton.performClick();
			updateBarSelection(R.id.normal_puzzle_layout);
		} else if (i == R.id.magazine_puzzle_layout) {
			collageLayout.setVisibility(View.GONE);
			magazineLayout.setVisibility(View.VISIBLE);
			chooseTab.setVisibility(View.GONE);
			getMagazineBar().setVisibility(View.VISIBLE);
			updateBarSelection(R.id.magazine_puzzle_layout);
		} else if (i == R.id.ll_collage_sticker) {
			showStickerBar();
			updateBarSelection(i);
		} else if (i == R.id.ll_collage_filter) {
			setWatermarkVisible(false);
			showFilterBar();
			updateBarSelection(i);
		} else if (i == R.id.ll_collage_text) {
			showTextBar();
			updateBarSelection(i);
		} else if (i == R.id.ll_collage_graffiti) {
			setWatermarkVisible(false);
			showDoodleBar();
			updateBarSelection(i);
		} else if (i == R.id.ll_collage_watermark) {
			showWatermarkBar();
			updateBarSelection(i);
		}
	}

	/**
	 * Inflated from its stub on first use; the border adjust controls inside are hidden when any
	 * source is type 4.
	 */
	private View getProgressBarView() {
		if (progressBarView == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.progress_bar_stub);
			progressBarView = (ProgressBarView) viewStub.inflate();
			borderAdjustLayout = progressBarView.findViewById(R.id.collage_border_adjust_layout);
			if (hasVideoBean()) {
				borderAdjustLayout.setVisibility(View.GONE);
			}
		}
		return progressBarView;
	}

	private View getTemplateBar() {
		return templateBar;
	}

	/**
	 * Inflated on first use. Every call also shows the default filter name in the bottom inside
	 * bar, which swaps the bottom area to that bar.
	 */
	private CollageFilterBarView getFilterBar() {
		if (collageFilterBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.collage_filter_bar_stub);
			collageFilterBar = (CollageFilterBarView) viewStub.inflate();
		}
		showEffectName(FilterHelper.DEFAULT_FILTER_NAME);
		return collageFilterBar;
	}

	/**
	 * Inflated on first use. A background of type 3 sets a solid color, type 4 decodes the local
	 * file as the background image, and any other type is ignored.
	 */
	private View getBackgroundBar() {
		if (backgroundBarView == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.background_bar_stub);
			backgroundBarView = (com.melbera.camera.ui.BackgroundBarView) viewStub.inflate();
			backgroundBarView.setOnClickListener(new com.melbera.camera.ui.BackgroundBarView.OnBackgroundClickListener() {
				@Override
				public void onBackgroundSelected(BackgroundBean backgroundBean) {
					if (backgroundBean != null) {
						// Color backgrounds and decoded image backgrounds go only to
						// collageLayout, whatever editMode is.
						if (backgroundBean.getType().intValue() == 3) {
							collageLayout.setBgColor(backgroundBean.getColor());
						} else if (backgroundBean.getType().intValue() == 4) {
							Bitmap bitmap = BitmapFactory.decodeFile(backgroundBean.getLocalPath());
							collageLayout.setBackgroundBitmap(bitmap, null, true);
						}
					}
				}

				@Override
				public void onSearchClick() {
					showSearch();
				}

				@Override
				public void onGalleryClick() {
					pickBackgroundImage();
				}
			});
		}
		return backgroundBarView;
	}

	/**
	 * Inflates the seek-bar strip and wires it. While the user drags, the tool row fades out and a
	 * large value label shows the number; on release the row fades back in and the value is
	 * applied as filter strength.
	 */
	private void initBottomInsideBar() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.bottom_layout_inside_stub);
		bottomInsideBar = (BottomInsideBarView) viewStub.inflate();

		bottomInsideBar.setOnProgressChangeListener(new SeekBarChangeListener() {
			@Override
			public void onProgressChanged(CustomNumSeekBar seekBar, int current, boolean showFloatOpacity) {
				// Shows the live slider value, for example "75".
				progressText.setText("" + current);

				// The whole-collage filter bar also gets live intensity updates while dragging.
				if (currentTool == R.id.ll_collage_filter) {
					filterBar.setFilterIntensity(current);
				}
			}

			@Override
			public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
				editOperationView.startAnimation(getFadeOutAnimation());
				editOperationView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
				editOperationView.startAnimation(getFadeInAnimation());
				editOperationView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				// The costly re-filter of all bitmaps runs only on release, through
				// applyFilterStrength.
				applyFilterStrength(seekBar.getProgress());
			}
		});

		bottomInsideBar.setOnClickListener(this);
	}

	/**
	 * The fade animations are created once and reset before reuse, so a second startAnimation
	 * plays from the beginning.
	 */
	public Animation getFadeInAnimation() {
		if (fadeInAnimation == null) {
			fadeInAnimation = new AlphaAnimation(0f, 1f);
			fadeInAnimation.setDuration(180);
		} else {
			fadeInAnimation.reset();
		}
		return fadeInAnimation;
	}

	public Animation getFadeOutAnimation() {
		if (fadeOutAnimation == null) {
			fadeOutAnimation = new AlphaAnimation(1f, 0f);
			fadeOutAnimation.setDuration(180);
		} else {
			fadeOutAnimation.reset();
		}
		return fadeOutAnimation;
	}

	@Override
	public void showEffectName(String effectName) {
		if (bottomInsideBar == null) {
			initBottomInsideBar();
		}
		bottomInsideBar.setNameText(effectName);
		switchBottomBar(false, 1);
	}

	@Override
	public void showEffectProgress(int progress, int max) {
		if (bottomInsideBar == null) {
			initBottomInsideBar();
		}
		bottomInsideBar.setProgress(progress);
		switchBottomBar(false, 2);
	}

	/**
	 * With showFrameIcon true the main row slides in and the inside bar slides out, but only if
	 * the main row is hidden; with false the inside bar slides in with the given type. When the
	 * inside bar is already up only its type changes, and a request for the main row while it is
	 * already visible does nothing.
	 */
	@Override
	public void switchBottomBar(boolean showFrameIcon, int progressBarType) {
		if (bottomInsideBar == null) {
			initBottomInsideBar();
		}

		if (showFrameIcon && bottomLayoutOutside.getVisibility() == View.GONE) {
			bottomLayoutOutside.setVisibility(View.VISIBLE);
			bottomInsideBar.setVisibility(View.GONE);

			bottomLayoutOutside.startAnimation(getBottomInAnimation());
			bottomInsideBar.startAnimation(getTopOutAnimation());
		} else if (!showFrameIcon && bottomInsideBar.getVisibility() == View.GONE) {
			bottomInsideBar.setType(progressBarType);
			bottomInsideBar.setVisibility(View.VISIBLE);
			bottomLayoutOutside.setVisibility(View.GONE);

			bottomLayoutOutside.startAnimation(getBottomOutAnimation());
			bottomInsideBar.startAnimation(getTopInAnimation());
		} else if (!showFrameIcon) {
			bottomInsideBar.setType(progressBarType);
		}
	}

	/**
	 * Shows a floating thumbnail of the pressed cell that grows from the cell's screen rect to a
	 * rect 1.1x larger around the press point. Example: a cell from x 100 to 300 with the press at
	 * screen x 200 grows to 90 to 310.
	 */
	@Override
	public void onChildPressed(CollageChild template, MagazineChildRectfView magazineTemplet, float x, float y) {
		if (collageCoverView != null) {
			if (template != null) {
				touchStartX = x;
				touchStartY = y;

				// Press coordinates are relative to the layout, so the layout's screen left and
				// top are added to get a pivot in the same screen space as sourceRect.
				RectF sourceRect = ViewRectUtil.getRectOnScreen(template);
				Matrix matrix = new Matrix();
				RectF rect = collageLayout.getViewRect();
				matrix.postScale(1.1f, 1.1f, rect.left + x, rect.top + y);
				RectF cropRect = new RectF();
				matrix.mapRect(cropRect, sourceRect);

				// The cover image is a thumbnail of the cell, with 200 as its size argument.
				Bitmap coverBitmap = template.getThumbnail(200);

				collageCoverView.setImageBitmap(coverBitmap);
				collageCoverView.startShow(sourceRect, cropRect, sourceRect);
			} else {
				touchStartX = x;
				touchStartY = y;

				RectF sourceRect = ViewRectUtil.getRectOnScreen(magazineTemplet);

				Matrix matrix = new Matrix();
				RectF rect = magazineLayout.getViewRect();
				matrix.postScale(1.1f, 1.1f, rect.left + x, rect.top + y);
				RectF cropRect = new RectF();
				matrix.mapRect(cropRect, sourceRect);

				Bitmap coverBitmap = magazineTemplet.getThumbnail(200);

				collageCoverView.setImageBitmap(coverBitmap);
				collageCoverView.startShow(sourceRect, cropRect, sourceRect);
			}
		}
	}

	/**
	 * Moves the cover by the distance from the press point; it relies on collageCoverView being
	 * set, unlike the other drag callbacks.
	 */
	@Override
	public void onChildDragMove(float x, float y) {
		float offsetX = x - touchStartX;
		float offsetY = y - touchStartY;
		collageCoverView.moveBy(offsetX, offsetY);
	}

	@Override
	public void onChildDragHide() {
		if (collageCoverView != null) {
			collageCoverView.setShow(false);
		}
	}

	@Override
	public void onChildDragEnd() {
		if (collageCoverView != null) {
			collageCoverView.dismiss();
		}
	}

	@Override
	public void showProgressCover() {
		loadingCover.setVisibility(View.VISIBLE);
		showLoading();
	}

	@Override
	public void hideProgressCover() {
		loadingCover.setVisibility(View.GONE);
		hideLoading();
	}

	@Override
	public void onChildClick(CollageChild template) {
		onChildSelected(template);
	}

	@Override
	public void onMagazineChildClick(MagazineChildRectfView view) {
		onChildSelected(view);
	}

	/**
	 * A video cell gets a sound toggle whose icon and label follow its current sound state, and
	 * loses mirror, rotate and flip; any other cell, or null, gets those three back and no sound
	 * toggle.
	 */
	private void updateVideoControls(View child) {
		if (child != null && child instanceof CollageVideoView) {
			boolean volumeOn = ((CollageVideoView) child).isSoundOn();
			voiceOffLayout.setVisibility(View.VISIBLE);
			voiceOffButton.setImageResource(volumeOn ? R.drawable.icon_grid_voice_on : R.drawable.icon_grid_voice_off);
			voiceOffText.setText(volumeOn ? "VOICE ON" : "VOICE OFF");
			mirrorLayout.setVisibility(View.GONE);
			rotateLayout.setVisibility(View.GONE);
			flipLayout.setVisibility(View.GONE);
		} else {
			voiceOffLayout.setVisibility(View.GONE);
			mirrorLayout.setVisibility(View.VISIBLE);
			rotateLayout.setVisibility(View.VISIBLE);
			flipLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * popMenu's tag holds the selected cell; the voice_off handler reads the tag to know which
	 * video to toggle.
	 */
	private void onChildSelected(View template) {
		if (popMenu.getVisibility() == View.VISIBLE && popMenu.getTag() == template) { // 若已显示来自同一个对象的菜单，则收起菜单
			clearSelection();
		} else if (popMenu.getVisibility() == View.VISIBLE) { // 若已显示来自不同对象的菜单，则只改变对象
			updateVideoControls(template);
			popMenu.setTag(template);
		} else { // 若无菜单显示，则展示菜单
			// Every visible tool bar child is hidden, and the last one is remembered so the hide
			// animation can bring it back.
			int childCount = editOperationView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = editOperationView.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					selectedTabView = child;
					selectedTabView.setVisibility(View.INVISIBLE);
				}
			}
			// Heights are read before animating; the bottom bar slides down by its own height
			// while the pop menu slides up from its height to 0 over 300 ms.
			final int bottomHeight = bottomTab.getHeight();
			final int popHeight = popMenu.getHeight();

			if (showBarAnimator == null) {
				showBarAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
				showBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float percent = (Float) animation.getAnimatedValue();
						bottomTab.setTranslationY((int) (bottomHeight * percent));
						popMenu.setTranslationY((int) (popHeight * (1 - percent)));
					}
				});
			}
			updateVideoControls(template);
			showBarAnimator.start();
			popMenu.setTag(template);
			popMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hidePopMenu() {
		if (popMenu != null && popMenu.getVisibility() == View.VISIBLE) {

			// The reverse slide: the bottom bar comes back up and the pop menu moves down by its
			// height.
			final int popHeight = popMenu.getHeight();
			final int bottomHeight = bottomTab.getHeight();

			if (hideBarAnimator == null) {
				hideBarAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
				hideBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float percent = (Float) animation.getAnimatedValue();
						bottomTab.setTranslationY((int) (bottomHeight * (1 - percent)));
						popMenu.setTranslationY((int) (popHeight * percent));
						if (percent == 1 && selectedTabView != null) {
							selectedTabView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			hideBarAnimator.start();
			// Visibility flips to INVISIBLE at once, while the slide is still running, because
			// onChildSelected uses visibility to decide whether the menu is open.
			popMenu.setVisibility(View.INVISIBLE);
			popMenu.setTag(null);
		}
	}

	public Animation getBottomInAnimation() {
		if (bottomInAnimation == null) {
			bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		} else {
			bottomInAnimation.reset();
		}
		return bottomInAnimation;
	}

	public Animation getBottomOutAnimation() {
		if (bottomOutAnimation == null) {
			bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		} else {
			bottomOutAnimation.reset();
		}
		return bottomOutAnimation;
	}

	public Animation getTopInAnimation() {
		if (topInAnimation == null) {
			topInAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
		} else {
			topInAnimation.reset();
		}
		return topInAnimation;
	}

	public Animation getTopOutAnimation() {
		if (topOutAnimation == null) {
			topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
		} else {
			topOutAnimation.reset();
		}
		return topOutAnimation;
	}

	/**
	 * The negative button only dismisses; the positive button finishes the activity without saving
	 * anything.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			PopupDialog.Builder builder = new PopupDialog.Builder(CollageActivity.this);
			builder.setNegativeButton(R.string.image_edit_exit_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitDialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.image_edit_exit_dialog_save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setTitle(R.string.image_edit_exit_dialog_title);
			builder.setMessage(R.string.image_edit_exit_dialog_message);
			exitDialog = builder.create();
			// The back key can close the dialog, but a touch outside it cannot.
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.show();
			FontUtils.applyDialogFont(exitDialog);
		} else {
			exitDialog.show();
		}
	}

	@Override
	public void onEditStickerSelected(EditableSticker info, boolean shouldCreate) {
		// Type 2 stickers are cast to TextSticker. Creating one switches to the text tool by hand
		// instead of through switchTool, hiding the other bars and putting the sticker layer in
		// text edit mode; textBar must already exist at this point.
		if (info.getType() == 2 && shouldCreate) {
			if (currentTool != R.id.ll_collage_text) {
				currentTool = R.id.ll_collage_text;
				clearSelection();

				int count = editOperationView.getChildCount();
				for (int j = 0; j < count; j++) {
					editOperationView.getChildAt(j).setVisibility(View.GONE);
				}

				textBar.setVisibility(View.VISIBLE);
				containerView.setFullTouchable(true);
				containerView.setTextEditMode(true, false);

				updateBarSelection(currentTool);
			}

			// The placeholder default string is shown as an empty field, so the user types over it
			// instead of editing it.
			String value = ((TextSticker) info).getText();
			String defaultValue = getResources().getString(R.string.default_string);
			textBar.setText(defaultValue.equals(value) ? "" : value);
			TextSticker textSticker = (TextSticker) info;
			textBar.setTextStyle(textSticker.getTextColor(), textSticker.getTextAlign(), textSticker.getTextBackground());
		} else if (info.getType() == 2) {
			TextSticker textSticker = (TextSticker) info;
			textBar.setTextStyle(textSticker.getTextColor(), textSticker.getTextAlign(), textSticker.getTextBackground());
		} else if (textBar != null) {
			// Selecting a non-text sticker clears the text bar.
			textBar.reset();
		}
	}

	@Override
	public void onStickerTouched() {
		if (stickerBar != null && currentTool == R.id.ll_collage_sticker) {
			stickerBar.setEditState(false, true);
			stickerBar.setExpanded(false);
		}
	}

	/**
	 * Rendering is paused during overlay edits only in grid mode with more than 10 sources and no
	 * type 4 or type 1 source; scrollPaused keeps it to one pause per touch.
	 */
	@Override
	public void onEditTouchDown() {
		if (!scrollPaused && editMode == EDIT_NORMAL_MODE && sourceCount > 10 && !hasAnimatedBean()) {
			scrollPaused = true;
			collageLayout.pauseRender();
		}
	}

	/**
	 * Resumes in grid mode without animated sources even if no pause happened.
	 */
	@Override
	public void onEditTouchUp() {
		if (editMode == EDIT_NORMAL_MODE && !hasAnimatedBean()) {
			collageLayout.resumeRender();
			scrollPaused = false;
		}
	}

	@Override
	public void onStickerAdded(EditableSticker sticker) {
		if (textBar != null) {
			textBar.reset();
		}
		if (sticker != null && effectInfo != null) {
			effectInfo.addSticker(sticker);
		}
	}

	@Override
	public void onStickerRemoved(EditableSticker sticker) {
		if (textBar != null) {
			textBar.reset();
		}
		if (sticker != null && effectInfo != null) {
			effectInfo.removeSticker(sticker);
		}
	}

	/**
	 * The four predicates scan imageBeans and return on the first match; an empty list gives false
	 * for every one.
	 */
	private boolean hasVideoBean() {
		for (BitmapBean bitmapBean : imageBeans) {
			if (bitmapBean.type == 4) {
				return true;
			}
		}
		return false;
	}

	private boolean hasGifBean() {
		for (BitmapBean bitmapBean : imageBeans) {
			if (bitmapBean.type == 1) {
				return true;
			}
		}
		return false;
	}

	private boolean hasAnimatedBean() {
		for (BitmapBean bitmapBean : imageBeans) {
			if (bitmapBean.type == 4 || bitmapBean.type == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as any source is not type 4, so a list of only type 4 sources returns false.
	 */
	private boolean hasNonVideoBean() {
		for (BitmapBean bitmapBean : imageBeans) {
			if (bitmapBean.type != 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Back first closes an open search view, otherwise asks to exit; the key is always consumed,
	 * so back never closes the screen directly.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
				searchView.dismiss();
			} else {
				showExitDialog();
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Dispatches every tool, pop-menu and top-bar click by view id; this is also reached through
	 * performClick and the direct onClick call in initViews.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save) {

			// The temp path goes to the save task as params[0] and the final gallery path as
			// params[1].
			String pathTmp = FileUtils.getTempPath();

			// Grid collages with a type 4 source always go through saveCollage's composed-video
			// paths.
			if (editMode == EDIT_NORMAL_MODE && hasVideoBean()) {
				saveCollage();
			} else if (!collageLayout.hasGifBackground() && !containerView.hasAnimatedSticker()) {
				// No GIF background and no animated sticker, so a single still image is enough:
				// editing is closed and the active layout's bitmap is saved as a timestamped JPEG.
				if (containerView != null) {
					containerView.finishEditing();
				}

				if (editMode == EDIT_NORMAL_MODE) {
					createCollageSaveTask().execute(pathTmp, StoragePaths.IMAGE_DIR
							+ ScreenSize.formatTime(System.currentTimeMillis()) + ".jpg");
				} else {
					createMagazineSaveTask().execute(pathTmp, StoragePaths.IMAGE_DIR
							+ ScreenSize.formatTime(System.currentTimeMillis()) + ".jpg");
				}
			} else if (!AppPreferences.isGifToVideoConfirmed()) {
				// The first animated save asks for confirmation and marks it confirmed right away,
				// so the question appears once, even if that dialog is dismissed; later saves
				// export directly.
				confirmGifToVideo();
				AppPreferences.setGifToVideoConfirmed();
			} else {
				exportVideo();
			}

		} else if (id == R.id.exit) {
			showExitDialog();

		} else if (id == R.id.confirm) {
			applyFilter();

		} else if (id == R.id.cancel) {
			cancelFilter();

		} else if (id == R.id.template_btn) {
			currentTool = R.id.template_btn;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.frame_layout) {
			currentTool = R.id.frame_layout;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.menu_background_layout) {
			currentTool = R.id.menu_background_layout;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.ll_collage_sticker) {
			currentTool = R.id.ll_collage_sticker;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.ll_collage_filter) {
			currentTool = R.id.ll_collage_filter;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.ll_collage_text) {
			// switchTool runs only when entering text, so a second tap keeps the current text edit
			// state.
			if (currentTool != R.id.ll_collage_text) {
				switchTool(R.id.ll_collage_text);
			}
			currentTool = R.id.ll_collage_text;
			clearSelection();

		} else if (id == R.id.ll_collage_graffiti) {
			currentTool = R.id.ll_collage_graffiti;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.ll_collage_watermark) {
			currentTool = R.id.ll_collage_watermark;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.watermark_layout) {
			// Tapping the watermark on the canvas opens the watermark tool.
			currentTool = R.id.ll_collage_watermark;
			switchTool(currentTool);
			clearSelection();

		} else if (id == R.id.filter) {
			// Per-cell filter: the bar opens on the selected cell's source bitmap and the choose
			// tab is hidden while the layout is in filter mode.
			currentTool = R.id.filter;
			switchTool(currentTool);
			chooseTab.setVisibility(View.GONE);
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.setFilterMode(true);
			} else {
				magazineLayout.setFilterMode(true);
			}

		} else if (id == R.id.close_layout) {
			clearSelection();

		} else if (id == R.id.replace_layout) {
			// The chosen image comes back in onActivityResult under REQUEST_REPLACE_IMAGE.
			GalleryActivity.startChangeImageForCollage(this, REQUEST_REPLACE_IMAGE);

		} else if (id == R.id.change_layout) {
			// A hint is shown, then the layout waits for the user to pick the cell to swap with.
			Toast.makeText(CollageActivity.this, getString(R.string.swap_hint), Toast.LENGTH_SHORT).show();
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.startSwap();
			} else {
				magazineLayout.startSwap();
			}
		} else if (id == R.id.rotate_layout) {
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.rotate(90);
			} else {
				magazineLayout.rotate(90);
			}
		} else if (id == R.id.flip_layout) {
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.flip(false);
			} else {
				magazineLayout.flip(false);
			}
		} else if (id == R.id.mirror_layout) {
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.flip(true);
			} else {
				magazineLayout.flip(true);
			}
		} else if (id == R.id.normal_puzzle_layout) {
			// Returning to the grid sets editMode before switchTool, so the rest of the switch
			// routes to collageLayout.
			editMode = EDIT_NORMAL_MODE;
			currentTool = id;
			switchTool(currentTool);
			clearSelection();
		} else if (id == R.id.magazine_puzzle_layout) {
			// Ignored while already in magazine mode, so the first-setup block below cannot run
			// twice.
			if (currentTool != R.id.magazine_puzzle_layout) {
				currentTool = R.id.magazine_puzzle_layout;
				editMode = EDIT_MAGAZINE_MODE;

				// The pop menu is hidden at once, without the slide animation.
				if (popMenu.getVisibility() == View.VISIBLE) {
					popMenu.setVisibility(View.GONE);
				}
				chooseTab.setVisibility(View.GONE);
				switchTool(currentTool);
				clearSelection();

				// switchTool above has already inflated magazineBar, which this block needs.
				if (firstMagazineSetup) {
					magazineLayout.setSourceBitmaps(bitmaps);
					magazineBar.setSelPkgName(templatePkgName);
					firstMagazineSetup = false;
				}

				if (AppPreferences.isMagazineNew()) {
					AppPreferences.setMagazineNew(false);
					hideNewFlag();
				}
			}
		} else if (id == R.id.voice_off_layout) {
			// Toggles sound on the cell the pop menu was opened for, then refreshes the toggle's
			// icon and label.
			Object tag = popMenu.getTag();
			if (tag != null && tag instanceof CollageVideoView) {
				CollageVideoView videoView = (CollageVideoView) tag;
				videoView.setSoundOn(!videoView.isSoundOn());
				updateVideoControls(videoView);
			}
		} else if (id == R.id.video_sound_layout) {
			if (collageLayout != null) {
				// Applies one shared sound state to every video cell, whatever each cell was set
				// to before.
				videoSoundOn = !videoSoundOn;
				if (videoSoundOn) {
					videoSoundIcon.setImageResource(R.drawable.icon_grid_voice_on);
				} else {
					videoSoundIcon.setImageResource(R.drawable.icon_grid_voice_off);
				}
				for (int i = 0; i < collageLayout.getChildCount(); i++) {
					View childAt = collageLayout.getChildAt(i);
					if (childAt instanceof CollageVideoView) {
						((CollageVideoView) childAt).setSoundOn(videoSoundOn);
					}
				}
			}
		} else if (id == R.id.video_mode_layout) {
			// Changing the mode restarts grid playback in the new order and recalculates the time
			// tip, because getTotalDuration depends on playInOrder.
			playInOrder = !playInOrder;
			if (playInOrder) {
				videoModeText.setText(R.string.collage_video_mode_inorder);
				videoModeIcon.setImageResource(R.drawable.icon_grid_inorder);
			} else {
				videoModeText.setText(R.string.collage_video_mode_playall);
				videoModeIcon.setImageResource(R.drawable.icon_grid_playall);
			}
			if (editMode == EDIT_NORMAL_MODE) {
				collageLayout.startPlay(playInOrder);
			}
			updateTimeTip();
		}
	}

	private void exportVideo() {
		// Refuses to export when both the sticker animation and the GIF background last under 100
		// ms, for example 0 and 80.
		if (Math.max(containerView.getDuration(), collageLayout.getGifDuration()) < 100) {
			Toast.makeText(CollageActivity.this, "duration at least 100ms.", Toast.LENGTH_SHORT).show();
		} else {
			showSavingAnimation();
			collageLayout.pausePlay();
			containerView.pauseAnimation();
			containerView.finishEditing();
			ThreadPool.runOnNonUIThread(new Runnable() {
				@Override
				public void run() {
					File file = FileUtils.createOutputFile(CollageActivity.this, 3, false);
					int width;
					int height;
					if (editMode == EDIT_NORMAL_MODE) {
						// Output size comes from the active layout's output rect.
						Rect rect = collageLayout.getOutputRect(true);
						width = rect.width();
						height = rect.height();
					} else {
						Rect rect = magazineLayout.getOutputRect(true);
						width = rect.width();
						height = rect.height();
					}

					// Filter chain: FrameSourceFilter asks this activity's getFrameBitmap for each
					// frame, and the watermark is blended on top when enabled.
					List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
					FrameSourceFilter frameSource = new FrameSourceFilter(CollageActivity.this);
					frameSource.setNeedRecycle(false);
					list.add(frameSource);

					if (watermarkOnFlag) {
						list.add(createWatermarkFilter(width, height));
					}
					watermarkManager.onWatermarkUsed();
					int duration;
					// Length is the longer of GIF background and sticker animation when there is a
					// GIF background, else the sticker animation alone; type 1 sources can stretch
					// it to getTotalDuration.
					if (collageLayout.hasGifBackground()) {
						duration = Math.max(collageLayout.getGifDuration(), containerView.getDuration());
					} else {
						duration = containerView.getDuration();
					}

					if (hasGifBean()) {
						duration = Math.max(getTotalDuration(), duration);
					}

					// The progress bar moves toward 90 over twice the export length.
					savingVideoAnimView.animateProgress(90, duration * 2);
					// The frame argument is the larger of GIF background and sticker frame values,
					// or the sticker one alone. Failure goes to onExportFinished; success scans
					// the file into the gallery and finishes through finishAfterDelay.
					VideoExporter.recordFrames(file, list, width, height,
							collageLayout.hasGifBackground()
									? Math.max(collageLayout.getGifBgFrame(), containerView.getFrame())
									: containerView.getFrame(), duration,
							new VideoEncoder.EncodeCallback() {
								@Override
								public void onFailed() {
									onExportFinished();
								}

								@Override
								public void onSuccess(File resultFile) {
									savingVideoAnimView.setProgress(100);
									FileUtils.scanFile(CollageActivity.this, resultFile, null,
											new FileUtils.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(String path, Uri uri, int mediaBoxOpenCount) {
													finishAfterDelay(uri, path, PICTURE_TYPE_VIDEO);
												}
											});
								}
							});
				}
			});
		}

	}

	/**
	 * Only a confirm button exists; confirming runs exportVideo, while a touch outside or back
	 * closes the dialog without exporting.
	 */
	private void confirmGifToVideo() {

		if (gifToVideoDialog == null) {
			PopupDialog.Builder builder = new PopupDialog.Builder(CollageActivity.this);

			builder.setPositiveButton(R.string.check_gif_to_video_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gifToVideoDialog.dismiss();
					exportVideo();
				}
			});
			builder.setTitle(R.string.image_edit_exit_dialog_title);
			builder.setMessage(R.string.check_gif_to_video_message);
			gifToVideoDialog = builder.create();
			gifToVideoDialog.setCancelable(true);
			gifToVideoDialog.setCanceledOnTouchOutside(true);
			gifToVideoDialog.show();
			FontUtils.applyDialogFont(gifToVideoDialog);
		} else {
			gifToVideoDialog.show();
		}
	}

	/**
	 * Swaps two entries of bitmaps so it matches the new cell order. Trace for [A,B,C] from 0 to
	 * 2: C is read, A removed giving [B,C], C inserted at 0 giving [C,B,C], index 2 removed giving
	 * [C,B], A inserted at 2 giving [C,B,A].
	 */
	@Override
	public void onBitmapExchange(int fromPosition, int toPosition) {
		Bitmap bitmapFrom = bitmaps.get(toPosition);
		Bitmap bitmapTo = bitmaps.remove(fromPosition);
		bitmaps.add(fromPosition, bitmapFrom);
		bitmaps.remove(toPosition);
		bitmaps.add(toPosition, bitmapTo);
	}

	/**
	 * Waits 2 s on the UI thread and then hands the finishing task to the ad object; when showAd
	 * returns false or there is no ad object, the task runs at once. The task clears exporting,
	 * hides overlays, sets RESULT_OK, finishes and opens the preview.
	 */
	private void finishAfterDelay(final Uri uri, final String mediaPath, final int type) {
		final PendingTask task = new PendingTask(1) {
			@Override
			public void run() {
				exporting = false;
				hideProgressCover();
				hideSavingAnimation();
				setResult(RESULT_OK);
				finish();
				openPreview(uri, mediaPath, type);
			}
		};

		ThreadPool.runUITask(new Runnable() {

			@Override
			public void run() {
				if (eventDispatcher == null || !eventDispatcher.showAd(task)) {
					task.execute();
				}
			}

		}, 2000L);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REPLACE_IMAGE && resultCode == RESULT_OK) {
			if (collageLayout != null && data != null) {
				// The gallery returns the chosen item as the Parcelable "images" inside the Bundle
				// extra "images".
				Bundle bundle = data.getBundleExtra("images");
				final BitmapBean bitmapBean = (BitmapBean) bundle.getParcelable("images");
				if (bitmapBean != null) {
					// Decodes the replacement off the UI thread with the cover shown, then swaps
					// it into the active layout.
					currentTask = new AsyncTask() {
						@Override
						protected Object doInBackground(Object[] params) {
							return decodeBitmap(params);
						}

						@Override
						protected void onPostExecute(Object result) {
							onDecoded((Bitmap) result);
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showProgressCover();
						}

						protected Bitmap decodeBitmap(Object... params) {
							BitmapBean bean = (BitmapBean) params[0];
							int type = (Integer) params[1];
							return ScreenSize.decodeBitmap(bean, type);
						}

						protected void onDecoded(Bitmap bitmap) {
							super.onPostExecute(bitmap);
							hideProgressCover();

							if (bitmap != null) {
								int replaceBitmapIndex = -1;
								// In grid mode the layout picks the slot and returns its index,
								// and the time tip is updated because the new item may change the
								// total duration.
								if (editMode == EDIT_NORMAL_MODE) {
									if (collageLayout != null) {
										replaceBitmapIndex = collageLayout.replaceBitmap(bitmap, bitmapBean);
										updateTimeTip();
									}
								} else if (magazineLayout != null) {
									replaceBitmapIndex = magazineLayout.replaceBitmap(bitmap);
									// With a single source the grid layout's own list is kept in
									// step so it shows the replacement too.
									if (bitmaps.size() == 1 && replaceBitmapIndex >= 0) {
										singleBitmaps.set(replaceBitmapIndex, bitmap);
										collageLayout.refreshBitmaps();
									}
								}

								// Both parallel lists are updated at the same index, keeping
								// imageBeans and bitmaps aligned.
								if (replaceBitmapIndex >= 0) {
									imageBeans.set(replaceBitmapIndex, bitmapBean);
									bitmaps.set(replaceBitmapIndex, bitmap);
								}
							}

							// The border adjust controls come back once no type 4 source remains.
							if (!hasVideoBean() && borderAdjustLayout != null) {
								borderAdjustLayout.setVisibility(View.VISIBLE);
							}
						}
					};

					// The template number goes in as params[1] and is unboxed as the type for
					// decodeBitmap.
					currentTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, bitmapBean,
							collageLayout.getTempletNumber());
				}
			}
		} else if (requestCode == REQUEST_BACKGROUND_IMAGE && resultCode == RESULT_OK && collageLayout != null
				&& data != null) {
			// A background picked from the gallery is loaded off the UI thread into pickedBitmap
			// and then set on the grid layout.
			final Uri imageUri = data.getData();
			if (imageUri != null) {
				new AsyncTask() {

					@Override
					protected Object doInBackground(Object[] params) {
						return loadPicked();
					}

					@Override
					protected void onPostExecute(Object result) {
						onPicked();
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showProgressCover();
					}

					protected Void loadPicked() {
						BitmapBean bitmapBean = ScreenSize.getBitmapBean(CollageActivity.this, imageUri);
						if (bitmapBean != null) {
							pickedBitmap = ScreenSize.loadBitmap(bitmapBean);
							pickedBitmapBean = bitmapBean;
						}
						return null;
					}

					protected void onPicked() {
						super.onPostExecute(null);
						hideProgressCover();
						if (pickedBitmap != null) {
							collageLayout.setBackgroundBitmap(pickedBitmap, pickedBitmapBean, false);
						}
					}
				}.execute(new Void[0]);
			}
		}
	}

	/**
	 * Tool numbers 3 to 6 are supported, 1 only when no source is type 4 or type 1, and every
	 * other number is not.
	 */
	@Override
	public boolean isToolSupported(int number) {
		boolean result = true;
		switch (number) {
		case 1:
			if (hasAnimatedBean()) {
				result = false;
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Resets every tool icon and clears every tool background, then gives only the tool matching
	 * id the selected background; an unknown id leaves none marked.
	 */
	private void updateBarSelection(int id) {
		normalPuzzleIcon.setImageResource(R.drawable.icon_pip_layout);
		frameIcon.setImageResource(R.drawable.icon_pip_frame);
		menuBackgroundIcon.setImageResource(R.drawable.icon_pip_background);
		magazinePuzzleIcon.setImageResource(R.drawable.icon_pip_background);
		stickerIcon.setImageResource(R.drawable.tool_icon_sticker);
		filterIcon.setImageResource(R.drawable.edit_icon_filter);
		textIcon.setImageResource(R.drawable.tool_icon_text);
		graffitiIcon.setImageResource(R.drawable.tool_icon_doodle);
		watermarkIcon.setImageResource(R.drawable.tool_icon_watermark);

		templateBarLayout.setBackground(null);
		frameLayout.setBackground(null);
		menuBackgroundLayout.setBackground(null);
		magazinePuzzleLayout.setBackground(null);
		stickerLayout.setBackground(null);
		filterLayout.setBackground(null);
		textLayout.setBackground(null);
		graffitiLayout.setBackground(null);
		watermarkToolLayout.setBackground(null);

		switch (id) {
		case R.id.normal_puzzle_layout:
			templateBarLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.frame_layout:
			frameLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.menu_background_layout:
			menuBackgroundLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.magazine_puzzle_layout:
			magazinePuzzleLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.ll_collage_sticker:
			stickerLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.ll_collage_filter:
			filterLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.ll_collage_text:
			textLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.ll_collage_graffiti:
			graffitiLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		case R.id.ll_collage_watermark:
			watermarkToolLayout.setBackgroundResource(R.drawable.bar_item_unsel_bg);
			break;
		default:
			break;
		}
	}

	/**
	 * Preview details are built from effectInfo only when it exists; otherwise the preview opens
	 * with null extras.
	 */
	private void openPreview(Uri uri, String path, int type) {
		PicturePreviewActivity.start(this, uri,
				effectInfo != null ? PreviewInfoBuilder.build(path, type, null, 0, effectInfo) : null);
	}

	/**
	 * Used by the SaveVideoFinishEvent path; unlike finishAfterDelay it finishes at once without
	 * the 2 s wait or the ad.
	 */
	private void finishWithResult(Uri uri, String path, int type) {
		Toast.makeText(AppContextHolder.getContext(), getResources().getString(R.string.image_edit_save_success),
				Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
		openPreview(uri, path, type);
	}

	/**
	 * Inflated on first use and connected to magazineListener.
	 */
	private View getMagazineBar() {
		if (magazineBar == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.magazine_bar_stub);
			magazineBar = (MagazineTempletBar) stub.inflate();
			magazineBar.setOnTemplateSelectListener(magazineListener);
		}
		return magazineBar;
	}

	public void hideLoadingProgress() {
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * Playback restarts on return unless an export is running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (collageLayout != null && !exporting) {
			collageLayout.startPlay(playInOrder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (collageLayout != null) {
			collageLayout.pauseVideos();
		}
	}

	/**
	 * Still-image save for magazine mode. In the background the overlays are drawn onto the
	 * magazine bitmap, the watermark is added when enabled, and the bitmap is written from the
	 * temp path to the final path. The scan callback then finishes through finishAfterDelay with
	 * type 0.
	 */
	private AsyncTask createMagazineSaveTask() {
		return new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return saveWork(params);
			}

			@Override
			protected void onPostExecute(Object success) {
				onSaved((Boolean) success);
			}

			@Override
			protected void onPreExecute() {
				showProgressCover();
			}

			// Overlay scale is bitmap width over on-screen content width, for example 1080 / 360 =
			// 3.
			protected Boolean saveWork(Object... params) {
				Bitmap bmp = magazineLayout.getCollageBitmap();
				Canvas canvas = new Canvas(bmp);
				graffitiView.drawOnCanvas(canvas, bmp.getWidth() / magazineLayout.getAllChildRect().width());
				containerView.drawOnCanvas(canvas, bmp.getWidth() / magazineLayout.getAllChildRect().width(), 0);
				if (watermarkOnFlag) {
					AssetBitmapLoader.drawWatermark(AppContextHolder.getContext(), canvas, watermarkManager);
				}
				watermarkManager.onWatermarkUsed();
				return ScreenSize.saveBitmap(CollageActivity.this, bmp, (String) params[0],
						(String) params[1], new FileUtils.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri, int mediaBoxOpenCount) {
								finishAfterDelay(uri, path, 0);
							}
						});
			}

			// On success the save counter goes up by one and a toast shows; on failure the screen
			// closes after the toast.
			protected void onSaved(Boolean success) {
				hideProgressCover();
				if (success) {
					AppPreferences.setSaveCount(AppPreferences.getSaveCount() + 1);

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_fail),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		};
	}

	/**
	 * Still-image save for grid mode; it works like the magazine task but draws on collageLayout's
	 * bitmap.
	 */
	private AsyncTask createCollageSaveTask() {

		return new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return saveWork(params);
			}

			@Override
			protected void onPostExecute(Object success) {
				onSaved((Boolean) success);
			}

			@Override
			protected void onPreExecute() {
				showProgressCover();
			}

			protected Boolean saveWork(Object... params) {

				Bitmap bmp = collageLayout.getCollageBitmap();
				Canvas canvas = new Canvas(bmp);

				graffitiView.drawOnCanvas(canvas, bmp.getWidth() / collageLayout.getAllChildRect().width());
				containerView.drawOnCanvas(canvas, bmp.getWidth() / collageLayout.getAllChildRect().width(), 0);
				if (watermarkOnFlag) {
					AssetBitmapLoader.drawWatermark(AppContextHolder.getContext(), canvas, watermarkManager);
				}
				watermarkManager.onWatermarkUsed();
				return ScreenSize.saveBitmap(CollageActivity.this, bmp, (String) params[0],
						(String) params[1], new FileUtils.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri, int mediaBoxOpenCount) {
								finishAfterDelay(uri, path, 0);
							}
						});
			}

			protected void onSaved(Boolean success) {
				hideProgressCover();
				if (success) {
					AppPreferences.setSaveCount(AppPreferences.getSaveCount() + 1);

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_fail),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		};
	}

	/**
	 * Ends the composed-video exports: the image path and the GIF path post this event from their
	 * worker threads, and it is delivered on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSaveVideoFinishEvent(SaveVideoFinishEvent event) {

		// Events that arrive while no export is running are ignored.
		if (!exporting) {
			return;
		}

		// Failure re-enables saving and removes the saving overlays, leaving the user in the
		// editor.
		if (!event.success) {
			Toast.makeText(AppContextHolder.getContext(), getResources().getString(R.string.image_edit_save_fail),
					Toast.LENGTH_SHORT).show();

			exporting = false;
			hideSavingAnimation();
			hideProgressCover();

			return;
		}

		File videoFile = new File(event.path);

		// The video is copied into the gallery as video/mp4 and scanned; 200 ms after the scan
		// completes the export state is cleared, the save count goes up and the screen finishes
		// with the result.
		File destFile = FileUtils.copyToGallery(AppContextHolder.getContext(), videoFile, "video/mp4");
		FileUtils.scanFile(AppContextHolder.getContext(), destFile, null, new FileUtils.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(final String path, final Uri uri, int mediaBoxOpenCount) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								exporting = false;
								hideSavingAnimation();
								AppPreferences.setSaveCount(AppPreferences.getSaveCount() + 1);

								finishWithResult(uri, path, PICTURE_TYPE_VIDEO);
							}
						};
						uiHandler.postDelayed(runnable, 200L);
					}
				});

			}
		});
	}

	/**
	 * Composes the grid's videos over a background into one file. Overlays and the watermark are
	 * drawn once into a still cover, so the stickers do not animate in this output.
	 */
	private void exportImageCollage() {
		exporting = true;
		Bitmap background;
		ArrayList<CombineBean> resources;
		if (editMode == EDIT_NORMAL_MODE) {
			// A plain color canvas is used only in order, with a color background and only type 4
			// sources; otherwise the background bitmap is used.
			if (playInOrder && !hasNonVideoBean() && collageLayout.isColorBackground()) {
				background = collageLayout.getCollageColorBg();
			} else {
				background = collageLayout.getBackgroundBitmap(false);
			}
			collageLayout.stopPlay();
			resources = collageLayout.getCombineBeans();
		} else {
			background = magazineLayout.getCollageBitmap();
			resources = null;
		}

		final boolean order = playInOrder;
		final File resultFile = FileUtils.createOutputFile(getApplicationContext(), 3, false);
		final Bitmap bg = background;
		final ArrayList<CombineBean> itemList = resources;
		// Runs on its own thread; Looper.prepare gives that thread a looper for the calls below.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Looper.prepare();

				long start = System.currentTimeMillis();
				// The cover is transparent and the same size as the background, so only overlays
				// and watermark cover the videos.
				Bitmap cover = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(cover);

				graffitiView.drawOnCanvas(canvas, cover.getWidth() / collageLayout.getAllChildRect().width());
				containerView.drawOnCanvas(canvas, cover.getWidth() / collageLayout.getAllChildRect().width(), 0);
				if (watermarkOnFlag) {
					AssetBitmapLoader.drawWatermark(AppContextHolder.getContext(), canvas, watermarkManager);
				}
				watermarkManager.onWatermarkUsed();

				// The progress bar moves toward 90 over the summed source durations.
				long totalDuring = calculateTotalDuring(itemList, order);
				savingVideoAnimView.animateProgress(90, totalDuring);
				DLog.i("zorin", "createBitmpa:" + (System.currentTimeMillis() - start));
				start = System.currentTimeMillis();
				// The last compose argument is false exactly when the color background was chosen
				// above.
				if (playInOrder && !hasNonVideoBean() && collageLayout.isColorBackground()) {
					VideoComposer.compose(bg, cover, order, itemList, resultFile.getAbsolutePath(), false);
				} else {
					VideoComposer.compose(bg, cover, order, itemList, resultFile.getAbsolutePath(), true);
				}
				// onDestroy clears bitmaps, so an empty list here means the screen is gone and no
				// result event is posted.
				if (bitmaps == null || bitmaps.size() <= 0) {
					return;
				}
				DLog.i("zorin", "merge:" + (System.currentTimeMillis() - start));
				// Success is judged only by whether the output file exists.
				boolean success = resultFile.exists();
				savingVideoAnimView.setProgress(100);
				EventBus.getDefault().post(new SaveVideoFinishEvent(success, resultFile.getAbsolutePath()));
			}
		}).start();
		showSavingAnimation();
	}

	// Sum of all durations; when the items are not played in order the longest one is added once more
	private long calculateTotalDuring(List<CombineBean> itemList, boolean order) {
		// Example: durations 3000 and 5000 give 8000 in order and 13000 otherwise.
		long longest = 0;
		long total = 0;
		for (CombineBean item : itemList) {
			if (item.srcDuring > longest) {
				longest = item.srcDuring;
			}
			total += item.srcDuring;
		}
		if (!order) {
			total += longest;
		}
		return total;
	}

	/**
	 * Two passes, for animated stickers over a grid with videos. First the videos are composed
	 * over the background into a cache file with no cover; then that file is re-encoded with
	 * WeakExportFrameSource drawing the overlays for each position, plus the watermark, and saved
	 * to the gallery.
	 */
	private void exportVideoCollage() {
		showSavingAnimation();
		exporting = true;
		collageLayout.stopPlay();
		containerView.pauseAnimation();
		// Looper.prepare throws on a thread that already has a looper; that case is ignored so the
		// pool thread can be reused.
		ThreadPool.runOnNonUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					Looper.prepare();
				} catch (Exception e) {
				}

				// Progress reaches 50 during the first pass and heads to 90 during the second.
				ArrayList<CombineBean> itemList = collageLayout.getCombineBeans();
				long totalDuration = calculateTotalDuring(itemList, playInOrder);

				savingVideoAnimView.animateProgress(50, totalDuration);

				final String path = StoragePaths.VIDEO_CACHE_DIR + File.separator
						+ System.currentTimeMillis() + ".mp4";

				// Same background choice as in exportImageCollage.
				if (playInOrder && !hasNonVideoBean() && collageLayout.isColorBackground()) {
					VideoComposer.compose(collageLayout.getCollageColorBg(),
							null, playInOrder, itemList, path, false);
				} else {
					VideoComposer.compose(collageLayout.getBackgroundBitmap(false), null, playInOrder, itemList,
							path, true);
				}
				// Stops between passes when onDestroy has already cleared bitmaps.
				if (bitmaps == null || bitmaps.size() <= 0) {
					return;
				}

				File destFile = FileUtils.createOutputFile(CollageActivity.this, 3, false);
				int width = collageLayout.getOutputSize().width();
				int height = collageLayout.getOutputSize().height();
				List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
				// The frame source holds the activity weakly, so a long encode does not keep a
				// closed screen in memory.
				FrameSourceFilter frameSource = new FrameSourceFilter(
						new WeakExportFrameSource(CollageActivity.this));
				frameSource.setNeedRecycle(false);
				list.add(frameSource);
				if (watermarkOnFlag) {
					list.add(createWatermarkFilter(width, height));
				}
				watermarkManager.onWatermarkUsed();
				savingVideoAnimView.animateProgress(90, totalDuration);
				// Failure goes to onExportFinished; success scans the result and finishes through
				// finishAfterDelay.
				VideoExporter.applyFilters(new File(path), true, destFile, list,
						new VideoEncoder.EncodeCallback() {
							@Override
							public void onFailed() {
								onExportFinished();
							}

							@Override
							public void onSuccess(File resultFile) {
								savingVideoAnimView.setProgress(100);
								FileUtils.scanFile(CollageActivity.this,
										resultFile, null, new FileUtils.OnScanCompletedListener() {

											@Override
											public void onScanCompleted(String path, Uri uri, int mediaBoxOpenCount) {
												finishAfterDelay(uri, path, PICTURE_TYPE_VIDEO);
											}
										});
							}
						});
			}
		});
	}

	/**
	 * Two passes, for a GIF background without animated stickers. The GIF background is recorded
	 * frame by frame into a cache video, then the grid's videos and a still cover of overlays and
	 * watermark are composed over that recording into the final file, and SaveVideoFinishEvent is
	 * posted.
	 */
	private void exportGifCollage() {
		showSavingAnimation();
		exporting = true;
		collageLayout.stopPlay();
		collageLayout.pausePlay();

		ThreadPool.runOnNonUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					try {
						Looper.prepare();
					} catch (Exception e) {
					}

					// The recording lasts the longer of the sources' total and the GIF
					// background's duration.
					final long duration = Math.max(getTotalDuration(), collageLayout.getGifDuration());
					savingVideoAnimView.animateProgress(50, duration);

					File file = new File(StoragePaths.VIDEO_CACHE_DIR + File.separator
							+ System.currentTimeMillis() + ".mp4");
					file.createNewFile();

					// Frames come from the grid layout's GIF frames through a weak reference to
					// this activity.
					Rect outputSize = collageLayout.getOutputSize();
					FrameSourceFilter frameSource = new FrameSourceFilter(
							new WeakCollageFrameSource(CollageActivity.this));
					frameSource.setNeedRecycle(false);
					VideoExporter.recordFrameSource(file, frameSource,
							outputSize.width(), outputSize.height(),
							collageLayout.getGifBgFrame(), (int) duration, new VideoEncoder.EncodeCallback() {
								@Override
								public void onFailed() {
									onExportFinished();
								}

								@Override
								public void onSuccess(File resultFile) {
									// The recording becomes the base track of the second pass,
									// with the same length used for recording.
									CombineBean bean = new CombineBean();
									bean.file = resultFile.getAbsolutePath();
									bean.srcDuring = Math.max(getTotalDuration(), collageLayout.getGifDuration());

									Rect rect = collageLayout.getOutputSize();
									Bitmap cover = Bitmap.createBitmap(rect.width(), rect.height(),
											Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(cover);
									graffitiView.drawOnCanvas(canvas,
											cover.getWidth() / collageLayout.getAllChildRect().width());
									containerView.drawOnCanvas(canvas,
											cover.getWidth() / collageLayout.getAllChildRect().width(), 0);
									if (watermarkOnFlag) {
										AssetBitmapLoader.drawWatermark(AppContextHolder.getContext(), canvas,
												watermarkManager);
									}
									watermarkManager.onWatermarkUsed();
									savingVideoAnimView.animateProgress(90, duration);
									File destFile = FileUtils.createOutputFile(AppContextHolder.getContext(), 3, false);

									// If the screen was destroyed meanwhile, the recording is
									// deleted and nothing more happens.
									if (bitmaps == null || bitmaps.size() <= 0) {
										if (resultFile.exists()) {
											resultFile.delete();
										}
										return;
									}

									// The intermediate recording is deleted after composing,
									// whether or not composing worked.
									VideoComposer.composeOverVideo(bean, cover, playInOrder,
											collageLayout.getCombineBeans(), destFile.getAbsolutePath());

									if (resultFile.exists()) {
										resultFile.delete();
									}

									// A destroyed screen posts no event; otherwise success is
									// whether the final file exists.
									if (bitmaps == null || bitmaps.size() <= 0) {
										return;
									}
									savingVideoAnimView.setProgress(100);
									EventBus.getDefault().post(
											new SaveVideoFinishEvent(destFile.exists(), destFile.getAbsolutePath()));
								}
							});
				} catch (IOException e) {
					e.printStackTrace();
					onExportFinished();
				}

			}
		});
	}

	/**
	 * Three passes, for a GIF background plus animated stickers: record the GIF background,
	 * compose the videos over it without a cover, then re-encode with animated overlays and the
	 * watermark into the gallery file.
	 */
	private void exportMixedCollage() {
		showSavingAnimation();
		exporting = true;
		collageLayout.stopPlay();
		collageLayout.pausePlay();
		containerView.pauseAnimation();
		ThreadPool.runOnNonUIThread(new Runnable() {
			@Override
			public void run() {// 首先生成含Gif背景的视频，再在该视频上绘制动画
				try {
					final long totalDuration;
					// With any type 1 source the length is getTotalDuration, otherwise the GIF
					// background's own duration.
					if (hasGifBean()) {
						totalDuration = getTotalDuration();
					} else {
						totalDuration = collageLayout.getGifDuration();
					}
					savingVideoAnimView.animateProgress(50, totalDuration);

					File file = new File(StoragePaths.VIDEO_CACHE_DIR + File.separator
							+ System.currentTimeMillis() + ".mp4");
					file.createNewFile();

					Rect outputSize = collageLayout.getOutputSize();
					FrameSourceFilter frameSource = new FrameSourceFilter(
							new WeakCollageFrameSource(CollageActivity.this));
					// This frame source's recycle setting is left as it is, unlike in the other
					// export paths.
					VideoExporter.recordFrameSource(file, frameSource,
							outputSize.width(), outputSize.height(),
							collageLayout.getGifBgFrame(), (int) totalDuration,
							new VideoEncoder.EncodeCallback() {
								@Override
								public void onFailed() {
									onExportFinished();
								}

								@Override
								public void onSuccess(File resultFile) {
									// The recording is the base track for composing the grid's
									// videos over it into a second cache file at path.
									CombineBean bean = new CombineBean();
									bean.file = resultFile.getAbsolutePath();
									bean.srcDuring = hasGifBean() ? getTotalDuration() : collageLayout
											.getGifDuration();
									final String path = StoragePaths.VIDEO_CACHE_DIR
											+ File.separator
											+ System.currentTimeMillis()
											+ ".mp4";

									if (bitmaps == null || bitmaps.size() <= 0) {
										if (resultFile.exists()) {
											resultFile.delete();
										}
										return;
									}

									// No cover is passed because the overlays are added in the
									// third pass, frame by frame.
									VideoComposer.composeOverVideo(bean, null,
											playInOrder, collageLayout.getCombineBeans(), path);

									if (resultFile.exists()) {
										resultFile.delete();
									}

									if (bitmaps == null || bitmaps.size() <= 0) {
										return;
									}
									File destFile = FileUtils.createOutputFile(AppContextHolder.getContext(), 3, false);
									int width = collageLayout.getOutputSize().width();
									int height = collageLayout.getOutputSize().height();
									List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
									// The last pass draws the overlays per position through the
									// weak frame source and blends the watermark on top.
									FrameSourceFilter exportSource = new FrameSourceFilter(
											new WeakExportFrameSource(CollageActivity.this));
									exportSource.setNeedRecycle(false);
									list.add(exportSource);
									if (watermarkOnFlag) {
										list.add(createWatermarkFilter(width, height));
									}
									watermarkManager.onWatermarkUsed();
									savingVideoAnimView.animateProgress(90, totalDuration);
									// Failure goes to onExportFinished; success scans the file and
									// finishes through finishAfterDelay.
									VideoExporter.applyFilters(new File(path), true,
											destFile, list,
											new VideoEncoder.EncodeCallback() {
												@Override
												public void onFailed() {
													onExportFinished();
												}

												@Override
												public void onSuccess(File outputFile) {
													savingVideoAnimView.setProgress(100);
													FileUtils.scanFile(AppContextHolder.getContext(), outputFile, null,
															new FileUtils.OnScanCompletedListener() {
																@Override
																public void onScanCompleted(String path, Uri uri,
																		int mediaBoxOpenCount) {
																	finishAfterDelay(uri, path, PICTURE_TYPE_VIDEO);
																}
															});
												}
											});
								}
							});
				} catch (IOException e) {
					e.printStackTrace();
					onExportFinished();
				}

			}
		});
	}

	/**
	 * Shared failure path, called from worker threads and encoder callbacks, so the work is posted
	 * to the UI thread. It ends the export, restarts playback and sticker animation and hides both
	 * progress views.
	 */
	private void onExportFinished() {
		ThreadPool.runUITask(new Runnable() {
			@Override
			public void run() {
				exporting = false;
				if (collageLayout != null) {
					collageLayout.resumePlay();
					collageLayout.startPlay(playInOrder);
				}

				if (containerView != null) {
					containerView.resumeAnimation();
				}
				hideProgressCover();
				hideSavingAnimation();
			}
		});
	}

	private void saveCollage() {
		// Ignored while an export is running, so a second tap on save cannot start another one.
		if (!exporting) {
			containerView.finishEditing();
			// Editing is closed first so an unfinished sticker counts in the check. No GIF
			// background and no animated sticker picks the image path, only animated stickers the
			// video path, only a GIF background the GIF path, and both the mixed path.
			boolean hasContainerAnimated = containerView.hasAnimatedSticker();
			if (!collageLayout.hasGifBackground() && !hasContainerAnimated) {
				exportImageCollage();
			} else if (hasContainerAnimated && !collageLayout.hasGifBackground()) {
				exportVideoCollage();
			} else if (collageLayout.hasGifBackground() && !hasContainerAnimated) {
				exportGifCollage();
			} else {
				exportMixedCollage();
			}
		}
	}

	/**
	 * The cover starts at the cell's screen rect shifted by the drag offset, jumps to a same-size
	 * rect centered on the touch point, and uses the unshifted cell rect as its end.
	 */
	@Override
	public void onChildDragStart(CollageChild template, MagazineChildRectfView magazineTemplet, float x, float y,
			float offsetX, float offsetY) {
		if (collageCoverView != null) {
			if (template != null) {
				touchStartX = x;
				touchStartY = y;

				RectF sourceRect = ViewRectUtil.getRectOnScreen(template);
				RectF destRect = new RectF(sourceRect);
				sourceRect.offset(offsetX, offsetY);

				float w = sourceRect.width();
				float h = sourceRect.height();
				RectF rect = collageLayout.getViewRect();
				// Example: a 200 by 100 cell touched at (50, 40) in a layout whose screen top-left
				// is (0, 300) gives a centered rect from (-50, 290) to (150, 390).
				RectF cropRect = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
				cropRect.offset(rect.left, rect.top);

				Bitmap coverBitmap = template.getThumbnail(200);
				collageCoverView.setImageBitmap(coverBitmap);
				collageCoverView.startShow(sourceRect, cropRect, destRect);
			} else {
				touchStartX = x;
				touchStartY = y;

				RectF sourceRect = ViewRectUtil.getRectOnScreen(magazineTemplet);
				RectF destRect = new RectF(sourceRect);
				sourceRect.offset(offsetX, offsetY);

				float w = sourceRect.width();
				float h = sourceRect.height();
				RectF rect = magazineLayout.getViewRect();
				RectF cropRect = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
				cropRect.offset(rect.left, rect.top);

				Bitmap coverBitmap = magazineTemplet.getThumbnail(200);
				collageCoverView.setImageBitmap(coverBitmap);
				collageCoverView.startShow(sourceRect, cropRect, destRect);
			}
		}
	}

	/**
	 * Runs on the posting thread at priority 1, so the view work is posted to the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
	public void refreshSticker(final PackageStateEvent event) {

		// A type 2 event is sticky and is removed so it is handled only once.
		if (event.type == 2) {
			EventBus.getDefault().removeStickyEvent(event);
		}

		// Type 2 stores the package and title for the sticker bar and opens the sticker tool if
		// needed; type 3 removes that package's stickers from the canvas; every type then
		// refreshes the sticker manager.
		ThreadPool.runUITask(new Runnable() {
			@Override
			public void run() {
				if (stickerManager != null) {

					if (event.type == 2) {
						stickerPakName = event.pkgName;
						stickerGifTitle = event.title;

						if (currentTool != R.id.ll_collage_sticker) {
							switchBottomBar(true, 0);
							currentTool = R.id.ll_collage_sticker;
							switchTool(currentTool);
						}
					} else if (event.type == 3 && containerView != null) {
						containerView.removeStickerPackage(event.pkgName);
					}

					stickerManager.refresh();
				}
			}
		});

	}

	/**
	 * Ignored until the whole-collage filter bar exists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSortFilterCategory(FilterSortEvent event) {
		if (filterBar != null) {
			filterBar.sortCategories(event);
		}
	}

	/**
	 * Runs on the posting thread at priority 1.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
	public void onRefreshFilterCategory(final FilterApplyEvent event) {
		// An event with a package but no filter name opens the filter tool and is consumed as a
		// sticky event.
		if (TextUtils.isEmpty(event.filterName) && !TextUtils.isEmpty(event.pkgName)) {
			if (currentTool != R.id.ll_collage_filter) {
				currentTool = R.id.ll_collage_filter;
				switchTool(currentTool);
			}

			EventBus.getDefault().removeStickyEvent(event);
		}

		// The event reaches the filter bar 250 ms later, after switchTool may have inflated it.
		runOnUiDelayed(new Runnable() {
			@Override
			public void run() {
				if (filterBar != null) {
					filterBar.applyFilterEvent(event);
				}
			}
		}, 250L);

	}

	/** True in template mode once the template bar is up, when refreshTemplate takes a store event. */
	public boolean takesTemplates() {
		return magazineLayout != null && magazineBar != null;
	}

	/**
	 * Does nothing until both the magazine layout and its bar exist. Type 2 selects the new
	 * package, type 3 removes one, and any other type reloads the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshTemplate(StoreEvent event) {
		if (magazineLayout != null && magazineBar != null) {
			magazineLayout.refreshTemplets();
			if (event.type == 2) {
				magazineBar.setSelPkgName(event.pkgName);
			} else if (event.type == 3) {
				magazineBar.removeTemplate(event.pkgName);
			} else {
				magazineBar.refresh();
			}
		}
	}

	/**
	 * Runs on a worker thread from initViews. The collage is shrunk to a fifth of its size and
	 * blurred with radius 25, then two bitmaps are built from the blur and the blur itself is
	 * recycled.
	 */
	private void createBlurredBackground(Bitmap bitmap) {

		// Example: a 1080 by 1080 collage becomes 216 by 216 before blurring.
		Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5, false);
		Bitmap blurredBitmap;
		// API 18 (JELLY_BEAN_MR2) and above, like older devices, uses BitmapBlur.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blurredBitmap = BitmapBlur.blur(smallBitmap, 25, true);
		} else {
			blurredBitmap = BitmapBlur.blur(smallBitmap, 25, true);
		}

		// The sticker strip spans the screen width and the emoji panel's height.
		stickerBackground = Bitmap.createBitmap(
				ScreenSize.width,
				(int) AppContextHolder.getContext().getResources()
						.getDimension(R.dimen.image_edit_emoji_panel_height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(stickerBackground);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// Source rows are taken from the bottom of the blur in proportion to the strip: a 600 px
		// strip, 216 px blur and 1080 px screen take 120 rows, which are stretched over the strip
		// and tinted with sticker_bg_cover.
		int height = (int) (stickerBackground.getHeight() * blurredBitmap.getWidth() * 1.0f / ScreenSize.width);
		canvas.drawBitmap(blurredBitmap, new Rect(0, blurredBitmap.getHeight() - height, blurredBitmap.getWidth(),
				blurredBitmap.getHeight()), new Rect(0, 0, stickerBackground.getWidth(), stickerBackground.getHeight()),
				paint);
		canvas.drawColor(getResources().getColor(R.color.sticker_bg_cover));

		// The editor background is the whole blur drawn at alpha 30 on a transparent bitmap of the
		// blur's size.
		blurredBackground = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(blurredBackground);
		paint.setAlpha(30);
		canvas.drawBitmap(blurredBitmap, 0, 0, paint);

		blurredBitmap.recycle();
	}

	/**
	 * Both setting views are inflated together on first use; while the setting panel shows, the
	 * top bar is hidden, and its dismiss listener shows the top bar again.
	 */
	@Override
	public void showStickerSetting() {
		if (stickerSettingView == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.sticker_setting_stub);
			stickerSettingView = (StickerSettingView) viewStub.inflate();
			stickerSettingView.setEditStickerView(containerView);

			stickerSettingView.setStickerSettingListener(new StickerSettingView.StickerSettingListener() {
				@Override
				public void onDismiss() {
					rlTopLayout.setVisibility(View.VISIBLE);
				}
			});

			ViewStub viewStubTop = (ViewStub) findViewById(R.id.sticker_setting_stub_top);
			stickerSettingTopView = (StickerSettingTopView) viewStubTop.inflate();

			stickerSettingView.setTopView(stickerSettingTopView);
		}

		// Only a hidden panel is shown, so repeated calls do not hide the top bar again.
		if (stickerSettingView.getVisibility() != View.VISIBLE) {
			stickerSettingView.setVisibility(View.VISIBLE);
			rlTopLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Shows the current watermark, or nothing for the empty watermark, then uses a one-shot layout
	 * listener to place and reveal the watermark frame once content rects exist.
	 */
	private void initWatermark() {
		watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_layout);
		watermarkImage = (ImageView) findViewById(R.id.iv_watermark);

		Watermark currentWatermark = watermarkManager.getCurrentWatermark();
		if (watermarkManager.isEmptyWatermark(currentWatermark)) {
			watermarkImage.setImageBitmap(null);
		} else {
			Bitmap bitmap = watermarkManager.getWatermarkBitmap(currentWatermark);
			if (bitmap != null) {
				watermarkImage.setImageBitmap(bitmap);
			}
		}

		imageContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (editMode == EDIT_NORMAL_MODE) {
					layoutWatermark(ViewRectUtil.getRectOnScreen((View) collageLayout.getParent()),
							collageLayout.getContentRectOfScreen());
				} else {
					// In magazine mode placement waits 100 ms before reading the magazine rects.
					ThreadPool.runUITask(new Runnable() {
						@Override
						public void run() {
							if (magazineLayout != null) {
								layoutWatermark(ViewRectUtil.getRectOnScreen((View) magazineLayout.getParent()),
										magazineLayout.getContentRectOfScreen());
							}
						}
					}, 100L);
				}

				watermarkLayout.setVisibility(View.VISIBLE);
				imageContent.removeOnLayoutChangeListener(this);
			}
		});

		// A tap on the watermark frame reaches onClick as watermark_layout and opens the watermark
		// tool.
		watermarkLayout.setOnClickListener(this);
	}

	/**
	 * Posted to imageContent so it runs after pending layout, and only while the watermark frame
	 * is visible.
	 */
	private void updateWatermarkPosition() {
		imageContent.post(new Runnable() {
			@Override
			public void run() {
				if (watermarkLayout != null && watermarkLayout.getVisibility() == View.VISIBLE) {
					if (editMode == EDIT_NORMAL_MODE) {
						layoutWatermark(ViewRectUtil.getRectOnScreen((View) collageLayout.getParent()),
								collageLayout.getContentRectOfScreen());
					} else {
						layoutWatermark(ViewRectUtil.getRectOnScreen((View) magazineLayout.getParent()),
								magazineLayout.getContentRectOfScreen());
					}
				}
			}
		});
	}

	/**
	 * bounds is the collage content rect on screen and contentRect is the layout's parent on
	 * screen. The frame is the watermark rect padded by 5 dp and clamped to bounds; the image sits
	 * inside the frame by the padding actually kept.
	 */
	private void layoutWatermark(RectF contentRect, RectF bounds) {
		RectF watermarkRect = AssetBitmapLoader.getWatermarkRect(this, bounds, watermarkManager.getCurrentWatermark());
		// Example: padding of 10 px around a watermark at (900, 1000) to (1000, 1040), with bounds
		// ending at x 1010, gives a frame (890, 990) to (1010, 1050) and the image 10 px in from
		// its top-left.
		int watermarkPadding = DensityUtil.dpToPx(this, 5.0f);
		float left = watermarkRect.left - watermarkPadding;
		if (left < bounds.left)
			left = bounds.left;
		float top = watermarkRect.top - watermarkPadding;
		if (top < bounds.top)
			top = bounds.top;
		float right = watermarkRect.right + watermarkPadding;
		if (right > bounds.right)
			right = bounds.right;
		float bottom = watermarkRect.bottom + watermarkPadding;
		if (bottom > bounds.bottom)
			bottom = bounds.bottom;

		RectF rect = new RectF(left, top, right, bottom);

		// Layout watermark layout
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
		int width = (int) (rect.width() + .5f);
		int height = (int) (rect.height() + .5f);
		// Margins are relative to the parent's screen position, and the top margin also subtracts
		// the current bottom margin.
		int topMargin = (int) (rect.top - contentRect.top - layoutParams.bottomMargin);
		int leftMargin = (int) (rect.left - contentRect.left);

		// Params are set only on change, so an unchanged frame triggers no new layout.
		if (width != layoutParams.width || height != layoutParams.height || topMargin != layoutParams.topMargin
				|| leftMargin != layoutParams.leftMargin) {
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.topMargin = topMargin;
			layoutParams.leftMargin = leftMargin;
			watermarkLayout.setLayoutParams(layoutParams);
		}

		// Layout watermark image view
		layoutParams = (RelativeLayout.LayoutParams) watermarkImage.getLayoutParams();
		width = (int) watermarkRect.width();
		height = (int) watermarkRect.height();
		// Image margins are the part of the padding left after clamping; a frame clamped at the
		// edge leaves a smaller margin on that side.
		leftMargin = (int) (watermarkRect.left - left);
		topMargin = (int) (watermarkRect.top - top);

		if (width != layoutParams.width || height != layoutParams.height || topMargin != layoutParams.topMargin
				|| leftMargin != layoutParams.leftMargin) {
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.topMargin = topMargin;
			layoutParams.leftMargin = leftMargin;
			watermarkImage.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Changes visibility only when the requested state differs.
	 */
	private void setWatermarkVisible(boolean visible) {
		if (visible && watermarkLayout.getVisibility() != View.VISIBLE) {
			watermarkLayout.setVisibility(View.VISIBLE);
		} else if (!visible && watermarkLayout.getVisibility() == View.VISIBLE) {
			watermarkLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflated and initialised on first use; later calls only show it. Starting a download hides
	 * the search view and shows the cover; a failed download hides progress and shows a toast.
	 */
	private void showSearch() {

		if (searchView == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_search);
			searchView = (SearchView) viewStub.inflate();
			searchView.setOnSearchImgListener(new OnSearchImgListener() {
				@Override
				public void onSearchResult(boolean success, final String path, int category) {
					if (!success) {
						hideProgressCover();
						searchView.hideProgress();
						Toast.makeText(AppContextHolder.getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
					} else {
						new AsyncTask() {

							@Override
							protected Object doInBackground(Object[] params) {
								return loadSearched();
							}

							@Override
							protected void onPostExecute(Object result) {
								onSearched();
							}

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								searchView.hideProgress();
							}

							// The downloaded file is loaded off the UI thread; an unreadable file
							// leaves pickedBitmap unset here and triggers the unsupported-image
							// toast.
							protected Void loadSearched() {
								BitmapBean bitmapBean = ScreenSize.getBitmapBean(CollageActivity.this,
										Uri.fromFile(new File(path)));
								if (bitmapBean != null) {
									pickedBitmap = ScreenSize.loadBitmap(bitmapBean);
									pickedBitmapBean = bitmapBean;
								}
								return null;
							}

							protected void onSearched() {
								super.onPostExecute(null);
								hideProgressCover();

								if (pickedBitmap != null) {
									// Search results become the grid background with the flag
									// true, whereas gallery picks pass false.
									collageLayout.setBackgroundBitmap(pickedBitmap, pickedBitmapBean, true);
								} else {
									Toast.makeText(AppContextHolder.getContext(), R.string.img_type_unsupport,
											Toast.LENGTH_SHORT).show();
								}
							}
						}.execute(new Void[0]);
					}

				}

				@Override
				public void onDownloadStart() {
					searchView.setVisibility(View.INVISIBLE);
					showProgressCover();
				}

			});
			searchView.setActivity(this);
			searchView.init();
		}
		searchView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflated on first use with its listener; later calls only make it visible again. Opening or
	 * closing the panel sets whether the sticker layer takes touches everywhere.
	 */
	private void showStickerBar() {
		if (stickerBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.sticker_bar_stub);
			stickerBar = (EmojiBarView) viewStub.inflate();
			stickerBar.setManager(stickerManager);
			stickerBar.setStickerBackground(stickerBackground);
			stickerBar.setStickerViewListener(new StickerView.StickerViewListener() {

				@Override
				public void onPanelShow() {
					containerView.setFullTouchable(true);
				}

				@Override
				public void onPanelHide() {
					containerView.setFullTouchable(false);
				}

				@Override
				public void onEmojiSelected(EmojiBean data) {

					// Animation types 0 to 2 build stickers from the item's own AnimTemplet, 3 and
					// 4 from a fade or pop text template, and 5 adds nothing; every type places
					// them in the sticker layer's bound rect, or its full rect when no bound rect
					// is set yet.
					if (data.isAnimTemplet()) {
						if (data.getAnimType() == 0) {
							AnimTemplet templet = (AnimTemplet) data.getTemplet();
							containerView.addTemplateStickers(templet.createStickers(containerView.getBoundRect() == null
									? containerView.getRect() : containerView.getBoundRect()));
						} else if (data.getAnimType() == 1) {
							AnimTemplet templet = (AnimTemplet) data.getTemplet();
							containerView.addTemplateStickers(templet.createStickers(containerView.getBoundRect() == null
									? containerView.getRect() : containerView.getBoundRect()));
						} else if (data.getAnimType() == 2) {
							AnimTemplet templet = (AnimTemplet) data.getTemplet();
							containerView.addTemplateStickers(templet.createStickers(containerView.getBoundRect() == null
									? containerView.getRect() : containerView.getBoundRect()));
						} else if (data.getAnimType() == 3) {
							TextAnimTemplet templet = new TextAnimTemplet(TextSticker.ANIMATION_FADE);
							containerView.addTemplateStickers(templet.createStickers(containerView.getBoundRect() == null
									? containerView.getRect() : containerView.getBoundRect()));
						} else if (data.getAnimType() == 4) {
							TextAnimTemplet templet = new TextAnimTemplet(TextSticker.ANIMATION_POP);
							containerView.addTemplateStickers(templet.createStickers(containerView.getBoundRect() == null
									? containerView.getRect() : containerView.getBoundRect()));
						} else if (data.getAnimType() == 5) {
						}
					} else {
						containerView.addEmoji(data);
					}
				}

				@Override
				public void onStickerSelected(String stickerId) {
					containerView.applySticker(stickerId);
				}

				@Override
				public void onStoreClick() {
					// Opens the store with entrance 21, and asks for stickers only when any source
					// is type 4 or type 1.
					Intent intent = new Intent(CollageActivity.this, StoreActivity.class);
					intent.putExtra("extra_store_entrance", 21);
					if (hasAnimatedBean()) {
						intent.putExtra("EXTRA_ONLY_STICKER", true);
					}
					startActivity(intent);
				}
			});
			// Only the first opening makes the sticker layer fully touchable here.
			stickerBar.init();
			containerView.setFullTouchable(true);
		} else if (stickerBar.getVisibility() != View.VISIBLE) {
			stickerBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflated on first use. Both first and later openings put the sticker layer in text edit mode
	 * and make it fully touchable; text, style and font changes go straight to it.
	 */
	private void showTextBar() {
		if (textBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.addtext_bar_stub);
			textBar = (TextBarView) viewStub.inflate();
			textBar.setTextBarListener(new TextBarView.TextBarListener() {
				@Override
				public void onTextChanged(String text) {
					containerView.setText(text);
				}

				@Override
				public void onTextStyleChanged(int color, int alignment, int alpha, int fontBackground) {
					containerView.setTextStyle(color, alignment, alpha, fontBackground);
				}

				@Override
				public void onFontChanged(Typeface font, String path) {
					containerView.setTextFont(font, path);
				}
			});
			textBar.init();
			textBar.setVisibility(View.VISIBLE);

			containerView.setFullTouchable(true);
			containerView.setTextEditMode(true, true);
		} else if (textBar.getVisibility() != View.VISIBLE) {
			textBar.setVisibility(View.VISIBLE);
			containerView.setFullTouchable(true);
			containerView.setTextEditMode(true, true);
		}

	}

	/**
	 * Inflated on first use with source type 4, then shown; later calls only make it visible.
	 */
	private void showFilterBar() {
		if (filterBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.filter_bar_stub);
			filterBar = (FilterBarView) viewStub.inflate();
			filterBar.setSourceType(4);

			filterBar.init();
			filterBar.setSaveStatus(true);
			filterBar.setVisibility(View.VISIBLE);

		} else if (filterBar.getVisibility() != View.VISIBLE) {
			filterBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The first opening creates the doodle canvas at the sticker layer's size and limits drawing
	 * to the active layout's content rect. Each opening enables graffiti and takes touch away from
	 * stickers and cells; switchTool gives it back when leaving doodle.
	 */
	private void showDoodleBar() {
		if (doodleBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.doodle_bar_stub);
			doodleBar = (DoodleBarView) viewStub.inflate();
			doodleBar.setGraffitoView(graffitiView);
			doodleBar.setHasMosaic(false);
			doodleBar.setSaveStatus(true);
			doodleBar.init();
			doodleBar.setBackgroundColor(Color.TRANSPARENT);

			RectF bounds = containerView.getRect();
			Bitmap graffitiBitmap = Bitmap.createBitmap((int) (bounds.width()), (int) (bounds.height()),
					Bitmap.Config.ARGB_8888);
			doodleBar.setGraffitiBitmap(graffitiBitmap);

			if (editMode == EDIT_NORMAL_MODE) {
				graffitiView.setBoundRect(collageLayout.getContentRectOfScreen());
			} else {
				graffitiView.setBoundRect(magazineLayout.getContentRectOfScreen());
			}
			graffitiView.setVisibility(View.VISIBLE);
			graffitiView.setEnabled(true);
			containerView.setTouchable(false);
			collageLayout.setTouchAble(false);
		} else if (doodleBar.getVisibility() != View.VISIBLE) {
			doodleBar.setVisibility(View.VISIBLE);
			graffitiView.setEnabled(true);
			containerView.setTouchable(false);
			collageLayout.setTouchAble(false);
		}
	}

	/**
	 * Inflated on first use, with one 'watermark_width'-wide item per available watermark; the
	 * current one is marked as selected. Later calls only make the bar visible.
	 */
	private void showWatermarkBar() {
		if (watermarkBar == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.watermark_bar_stub);
			watermarkBar = viewStub.inflate();
			LinearLayout layout = (LinearLayout) watermarkBar.findViewById(R.id.watermark_bar_layout);
			List<Watermark> watermarks = watermarkManager.getWatermarks();
			watermarkBar.setBackgroundResource(R.drawable.image_edit_sencond_bg);
			int count = watermarks.size();
			int watermarkWidth = getResources().getDimensionPixelSize(R.dimen.watermark_width);
			// Choosing the empty watermark clears the image and stops watermarks in output; any
			// other choice turns them back on. Either way the frame is repositioned.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Watermark watermark = (Watermark) v.getTag();
					if (watermark != null) {
						watermarkManager.setCurrentWatermark(watermark);

						if (watermarkManager.isEmptyWatermark(watermark)) {
							watermarkOnFlag = false;
							watermarkImage.setImageBitmap(null);
						} else {
							watermarkOnFlag = true;
							Bitmap bitmap = watermarkManager.getWatermarkBitmap(watermark);
							if (bitmap != null) {
								watermarkImage.setImageBitmap(bitmap);
							}
						}
						updateWatermarkPosition();
					}
				}
			};
			for (int i = 0; i < count; i++) {
				WatermarkSelectView watermarkItem = new WatermarkSelectView(this);
				watermarkItem.setTag(watermarks.get(i));
				watermarkItem.setBackgroundResource(R.drawable.image_edit_sencond_bg_selector);
				watermarkItem.setOnClickListener(listener);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(watermarkWidth,
						LinearLayout.LayoutParams.MATCH_PARENT);
				watermarkItem.setImageResource(watermarks.get(i).getDemoResId());
				watermarkItem.bind(watermarkManager, watermarks.get(i));
				layout.addView(watermarkItem, layoutParams);

				// The local watermarkLayout here is the bar's list and hides the field of the same
				// name inside this block.
				if (watermarks.get(i) == watermarkManager.getCurrentWatermark() && layout instanceof WatermarkLinearLayout) {
					WatermarkLinearLayout watermarkLayout = (WatermarkLinearLayout) layout;
					watermarkLayout.setSelectView(watermarkItem);
				}
			}
			watermarkBar.setVisibility(View.VISIBLE);
		} else if (watermarkBar.getVisibility() != View.VISIBLE) {
			watermarkBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer, int position) {
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer, int position) {
		// While exporting, completions start no more playback.
		if (exporting) {
			return;
		}

		// Not in order, the next animated cell is started when one finishes.
		if (!playInOrder) {
			// find the next animated child after the finished one, wrapping to the start
			int positionToPlay = (position + 1 == countAnimatedChildren() ? -1 : position) + 1;
			while (true) {
				// Running past the last child stops at index 0, and that child is played without
				// the type test.
				if (positionToPlay >= collageLayout.getChildCount()) {
					positionToPlay = 0;
					break;
				}
				View child = collageLayout.getChildAt(positionToPlay);
				if (child instanceof CollageChild) {
					BitmapBean bitmapBean = ((CollageChild) child).getBitmapBean();
					if (bitmapBean.type == 4 || bitmapBean.type == 1) {
						break;
					}
				}
				positionToPlay++;
			}
			if (editMode == EDIT_NORMAL_MODE && collageLayout.getChildCount() > positionToPlay
					&& collageLayout.getChildAt(positionToPlay) instanceof CollageChild) {
				((CollageChild) collageLayout.getChildAt(positionToPlay)).play();
			}
		} else {
			// In order, the longest source is found with ties going to the later index: durations
			// 3000, 5000, 5000 pick index 2. The first source is always taken as a starting point.
			long longestDuring = 0;
			int index = 0;
			for (int i = 0; i < imageBeans.size(); i++) {
				BitmapBean bean = imageBeans.get(i);
				if (longestDuring == 0 || bean.duration >= longestDuring) {
					longestDuring = bean.duration;
					index = i;
				}
			}

			// Only the completion of that longest source restarts all grid cells together.
			if (index == position && editMode == EDIT_NORMAL_MODE) {
				collageLayout.replay();
			}
		}
	}

	/**
	 * Counts grid cells whose source is type 1 or type 4; 0 before the layout exists.
	 */
	private int countAnimatedChildren() {
		int count = 0;
		if (collageLayout != null) {
			for (int i = 0; i < collageLayout.getChildCount(); i++) {
				View child = collageLayout.getChildAt(i);
				if (child instanceof CollageChild) {
					BitmapBean bitmapBean = ((CollageChild) child).getBitmapBean();
					if (bitmapBean.type == 1 || bitmapBean.type == 4) {
						count++;
					}
				}
			}
		}
		return count;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int position, int percent) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int position, int width, int height) {
	}

	/**
	 * Returning false leaves error and info handling to the media player's defaults.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int position, int what, int extra) {
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int position, int what, int extra) {
		return false;
	}

	/**
	 * Reads the inside bar's slider, which must have been created by this point.
	 */
	@Override
	protected int getBottomBarProgress() {
		return bottomInsideBar.getProgress();
	}

	/**
	 * Whole-collage filter. The default filter recycles the filtered copies and shows the
	 * unfiltered bitmaps; any other filter is run over every bitmap on a worker thread, and the
	 * results reach the active layout on the UI thread.
	 */
	@Override
	protected void onFilterSelected(GPUImageFilter currentFilter) {
		// When no copies exist yet, the default filter changes nothing.
		if (currentFilter == filterBar.getDefaultFilter()) {
			if (filterBitmaps != null && filterBitmaps.size() > 0) {
				for (Bitmap bitmap : filterBitmaps) {
					bitmap.recycle();
				}
				filterBitmaps.clear();
				if (editMode == EDIT_NORMAL_MODE) {
					collageLayout.setFilterBitmaps(bitmaps);
				} else {
					magazineLayout.setFilterBitmaps(bitmaps);
				}
			}
		} else {
			// The filter is kept so applyFilterStrength can rerun it.
			this.currentGpuFilter = currentFilter;
			if (gpuImage == null) {
				gpuImage = new GPUImage(this, false);
			}
			showProgressCover();
			// A new list is created on the UI thread before the worker fills it, so the layout
			// only gets it once it is complete.
			filterBitmaps = new ArrayList<Bitmap>();
			ThreadPool.runOnNonUIThread(new Runnable() {
				@Override
				public void run() {
					for (Bitmap bitmap : bitmaps) {
						filterBitmaps.add(gpuImage.getExternalBitmapWithFilterApplied(bitmap,
								CollageActivity.this.currentGpuFilter));
					}
					ThreadPool.runUITask(new Runnable() {
						@Override
						public void run() {
							if (editMode == EDIT_NORMAL_MODE) {
								collageLayout.setFilterBitmaps(filterBitmaps);
							} else {
								magazineLayout.setFilterBitmaps(filterBitmaps);
							}
							hideProgressCover();
						}
					});
				}
			});
		}
	}

	@Override
	protected void onFilterReset() {
	}

	/**
	 * Reruns the last filter at strength / 100 intensity, for example 75 becomes 0.75, over every
	 * bitmap, and swaps the results in; nothing happens before a filter was picked.
	 */
	private void applyFilterStrength(final int strength) {
		if (currentGpuFilter != null) {
			showProgressCover();
			filterBitmaps = new ArrayList<Bitmap>();
			ThreadPool.runOnNonUIThread(new Runnable() {
				@Override
				public void run() {
					FilterHelper.setIntensity(currentGpuFilter, strength / 100f);
					for (Bitmap bitmap : bitmaps) {
						filterBitmaps.add(gpuImage.getExternalBitmapWithFilterApplied(bitmap,
								currentGpuFilter));
					}
					ThreadPool.runUITask(new Runnable() {
						@Override
						public void run() {
							if (editMode == EDIT_NORMAL_MODE) {
								collageLayout.setFilterBitmaps(filterBitmaps);
							} else {
								magazineLayout.setFilterBitmaps(filterBitmaps);
							}
							hideProgressCover();
						}
					});
				}
			});
		}
	}

	@Override
	protected void onEditExit(boolean clickBack) {
	}

	/**
	 * Builds a transparent bitmap at output size with the watermark drawn in place and wraps it in
	 * a normal blend filter, so it covers every exported frame.
	 */
	private GPUImageFilter createWatermarkFilter(int width, int height) {

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		AssetBitmapLoader.drawWatermark(AppContextHolder.getContext(), new Canvas(bitmap), watermarkManager);

		GPUImageNormalBlendFilter filter = new GPUImageNormalBlendFilter();
		filter.setBitmap(bitmap);
		return filter;

	}

	/**
	 * Frame source for recording the GIF background. It holds the activity weakly and returns null
	 * once the activity is finishing or collected, otherwise the grid's GIF frame for the
	 * position.
	 */
	static class WeakCollageFrameSource implements FrameSourceFilter.FrameProvider {
		private WeakReference<CollageActivity> activityRef;

		public WeakCollageFrameSource(CollageActivity activity) {
			this.activityRef = new WeakReference<CollageActivity>(activity);
		}

		@Override
		public Bitmap getFrameBitmap(long position) {
			CollageActivity activity = activityRef.get();
			Bitmap result = null;
			if (activity != null && !activity.isFinishing()) {
				result = activity.collageLayout.getGifFrame(position);
			}
			return result;
		}
	}

	/**
	 * Frame source for the overlay pass: each call allocates a new transparent frame at output
	 * size and draws the doodle and the stickers as they are at the position, so video underneath
	 * shows through.
	 */
	static class WeakExportFrameSource implements FrameSourceFilter.FrameProvider {
		private WeakReference<CollageActivity> activityRef;

		public WeakExportFrameSource(CollageActivity activity) {
			this.activityRef = new WeakReference<CollageActivity>(activity);
		}

		@Override
		public Bitmap getFrameBitmap(long position) {
			CollageActivity activity = activityRef.get();
			Bitmap result = null;
			// Only a collected activity yields null; a finishing one still produces frames.
			if (activity != null) {
				Rect rect = activity.collageLayout.getOutputSize();
				Bitmap frame = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(frame);
				activity.graffitiView.drawOnCanvas(canvas,
						frame.getWidth() / activity.collageLayout.getAllChildRect().width());
				activity.containerView.drawOnCanvas(canvas,
						frame.getWidth() / activity.collageLayout.getAllChildRect().width(), (int) position);
				result = frame;
			}
			return result;
		}
	}

}
