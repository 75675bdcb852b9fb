/*
 * Runs the beauty tool strip of the image editor: a row of tab buttons, one control panel per tool
 * that is inflated on first use, and a set of overlay editing views plus a GPU image view passed
 * in through setters. A tab tap calls the panel's ensure method, then showPanel, then applyTab,
 * which loads the working bitmap srcBitmap into that tool. confirmEdit writes the tool's result
 * back through setSrcBitmap and revertEdit discards it; both then reset the tool and call
 * resetTab(-1) to return to the strip. One-key and mopi also run a background BitmapProcessor
 * pass, paced by messageHandler and four readiness flags. currentTab is the state that every
 * listener checks before it acts.
 */
package com.melbera.camera.ui.image.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.gpuimage.AdjustGPUImageView;
import com.ox.gpuimage.EnLargerFilter;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageToneCurveFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceAndToneCurveFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceFilter;
import com.ox.gpuimage.TwinEnLargerFilter;
import com.ox.graffiti.IndicativeHorizontalScrollView;
import com.melbera.camera.R;
import com.melbera.camera.ui.beauty.BeautyActivity;
import com.melbera.camera.ui.beauty.BigEyesView;
import com.melbera.camera.ui.beauty.CustomSeekButton;
import com.melbera.camera.ui.beauty.RepairView;
import com.melbera.camera.ui.beauty.TailImageView;
import com.melbera.camera.ui.image.ImageEditActivity;
import com.melbera.camera.ui.image.brush.BrushView;
import com.melbera.camera.ui.image.brush.MopiBrushView;
import com.melbera.camera.ui.image.brush.WhitenBrushView;
import com.melbera.camera.ui.image.enlarge.EnlargerView;
import com.melbera.camera.ui.image.hair.Color_view;
import com.melbera.camera.ui.image.hair.CustomSizeSeekBar;
import com.melbera.camera.ui.image.lip.LipView;
import com.melbera.camera.ui.settings.GuideManualActivity;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.widget.CustomNumSeekBar;
import com.melbera.camera.widget.HorizontalListView;
import com.melbera.camera.widget.LoadingView;

import defaultpackage.AppContextHolder;
import defaultpackage.Analytics;
import defaultpackage.AppPreferences;
import defaultpackage.BitmapProcessor;
import defaultpackage.ColorListAdapter;
import defaultpackage.ColorListItem;
import defaultpackage.HairColorItem;
import defaultpackage.HairColorProvider;
import defaultpackage.LipColorItem;
import defaultpackage.LipColorProvider;
import defaultpackage.NumSeekBarListener;
import defaultpackage.OperationListener;
import defaultpackage.ScreenSize;
import defaultpackage.SizeSeekBarListener;
import defaultpackage.StrokeChangeListener;
import defaultpackage.FontUtils;
import defaultpackage.TipHelper;

/**
 * Acts as the click listener for the tab buttons, the shared undo, reset and switch buttons, and
 * the paint and erase buttons of the brush panels. onClick tells them apart by view id.
 */
public class BeautyBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Cast from the constructor's Context, so this view must be inflated with an
     * ImageEditActivity. It supplies the title, the save and modified state, the overlay layout
     * and the fallback source bitmap.
     */
    private ImageEditActivity editActivity;

    /**
     * Holds the R.id of the open tool's tab button, or -1 while the tab strip is shown. The touch,
     * stroke, seek and undo handlers compare against it so that only the open tool reacts.
     */
    private int currentTab = -1;

    /**
     * 操作区
     */
    private AdjustGPUImageView gpuImageView;
    /**
     * None of the operation views below are found in this layout; they arrive through the setter
     * methods. They must all be set before a tab is tapped, because onClick, showPanel and
     * applyTab use them directly.
     */
    private EnlargerView buttocksEnlarger;
    private EnlargerView boobjobEnlarger;
    private BigEyesView bigEyesView;
    private RepairView repairView;
    private MopiBrushView mopiBrush;
    private WhitenBrushView whitenBrush;
    private TailImageView tailView;
    private BrushView teethBrush;
    private Color_view hairColorView;
    private LipView lipView;
    private IndicativeHorizontalScrollView buttonScrollView;
    private LinearLayout buttonLayout;
    /**
     * Tab buttons are found in onFinishInflate but stay inert until bindClickListeners attaches
     * this class as their listener.
     */
    private CustomTabButton onekeyTab;
    private CustomTabButton mopiTab;
    private CustomTabButton whiteningTab;
    private CustomTabButton complexionTab;
    private CustomTabButton hairTab;
    private CustomTabButton eyesTab;
    private CustomTabButton lipTab;
    private CustomTabButton tailTab;
    private CustomTabButton repairTab;
    private CustomTabButton teethTab;
    private CustomTabButton boobjobTab;
    private CustomTabButton buttocksTab;
    /**
     * Red dots on the two enlarge tabs; onClick hides each one when its tab is tapped.
     */
    private View boobjobRedDot;
    private View buttocksRedDot;
    /**
     * Shows the plain bitmap over the filtered GPU view while showPreviewOnTouch holds a finger
     * down. applyTab fills it with getSrcBitmap for the one-key, complexion and enlarge tools.
     */
    private ImageView coverImage;
    /**
     * Undo, reset and switch are shared by all tools. Each tool's applyTab branch and stroke
     * listener shows or hides them, depending on whether that tool already holds work.
     */
    private View undoButton;
    private View tailResetButton;
    private View switchButton;
    private FrameLayout operationPanel;
    private TextView complexionTextLeft;
    private TextView complexionTextRight;
    private TextView eyesTextLeft;
    private TextView eyesTextRight;
    /**
     * Bitmap from the background one-key pass, shown when MSG_APPLY_RESULT is handled. It is null
     * until the task returns and again after every reset or new level pick.
     */
    private Bitmap oneKeyBitmap;
    /**
     * The task most recently started by runFilterTask, kept so that resetTab can cancel it when
     * one-key or mopi is closed.
     */
    private AsyncTask filterTask;

    /**
     * Each panel field stays null until its ensure method inflates the ViewStub. applyTheme and
     * setDefaultColorStyle read null as "not inflated yet" and skip that panel.
     */
    private View onekeyPanel;
    private CustomSeekButton oneKeySeekButton;
    private View mopiPanel;
    private CustomSizeSeekBar mopiSeekBar;
    private ImageView mopiPaintButton;
    private ImageView mopiEraseButton;
    private View whitenPanel;
    private CustomSizeSeekBar whitenSeekBar;
    private ImageView whitenPaintButton;
    private ImageView whitenEraseButton;
    private View complexionPanel;
    private CustomNumSeekBar complexionSeekBar;
    private View hairPanel;
    private CustomSizeSeekBar hairSeekBar;
    private ImageView hairPaintButton;
    private ImageView hairEraseButton;
    private HorizontalListView hairColorList;
    private View lipPanel;
    private CustomSizeSeekBar lipSeekBar;
    private ImageView lipPaintButton;
    private ImageView lipEraseButton;
    private HorizontalListView lipColorList;
    private View eyesPanel;
    private CustomNumSeekBar eyesSeekBar;
    private View tailPanel;
    private CustomNumSeekBar tailSeekBar;
    private View teethPanel;
    private CustomSizeSeekBar teethSeekBar;
    private ImageView teethPaintButton;
    private ImageView teethEraseButton;
    private View repairPanel;
    private CustomSizeSeekBar repairSeekBar;
    private View boobjobPanel;
    private CustomNumSeekBar boobjobSeekBar;
    private View buttocksPanel;
    private CustomNumSeekBar buttocksSeekBar;
    /**
     * Set through setLoadingOverlay. messageHandler finishes and hides loadingView during the
     * background pass, and playIntroAnimation animates animatedCover.
     */
    private LoadingView loadingView;
    private View animatedCover;
    /**
     * Kept so that resetTab can cancel the intro animation while it is still running.
     */
    private AnimatorSet animatorSet;


    /**
     * 美颜处理
     */
    // 一键美颜
    private GPUImageWhiteBalanceAndToneCurveFilter oneKeyFilter;
    /**
     * Each GPU filter is wrapped in a FilterHolder. The seek and drag listeners and applyTab
     * change the effect through the holder (setLevel, setTone, setParams) and then ask the GPU
     * view to render again.
     */
    private BeautyActivity.FilterHolder oneKeyFilterHolder;

    // 气色强度
    private GPUImageWhiteBalanceFilter complexionFilter;
    private BeautyActivity.FilterHolder complexionHolder;

    // 色调曲线
    private GPUImageToneCurveFilter toneCurveFilter;
    private BeautyActivity.FilterHolder toneCurveHolder;

    // 丰胸
    private TwinEnLargerFilter boobjobFilter;
    private BeautyActivity.FilterHolder boobjobHolder;

    // 丰臀
    private EnLargerFilter buttocksFilter;
    private BeautyActivity.FilterHolder buttocksHolder;

    // 无滤镜
    private GPUImageFilter noFilter;

    /**
     * Working bitmap that each confirmed tool result replaces. While it is null, getSrcBitmap
     * falls back to the activity's source bitmap and onClick ignores every tap.
     */
    private Bitmap srcBitmap;

    /**
     * Both adapters are created when the hair or lip panel is first inflated. Item 0 is the
     * default colour: applyTab loads it and resetTab selects it.
     */
    private ColorListAdapter hairAdapter;
    private ColorListAdapter lipAdapter;

    /**
     * MSG_LOADING_DONE ends the loading animation, MSG_PANEL_SHOW starts the one-key pass,
     * MSG_PANEL_HIDE starts the mopi pass and MSG_APPLY_RESULT puts the result on screen. All four
     * are handled by messageHandler.
     */
    private final int MSG_LOADING_DONE = 1001, MSG_APPLY_RESULT = 1002, MSG_PANEL_SHOW = 1003, MSG_PANEL_HIDE = 1004;
    /**
     * filterReady is set when the background task returns and loadingDone when the loading
     * animation ends. resultScheduled lets only the later of the two post MSG_APPLY_RESULT.
     * oneKeyReady blocks user level changes until a one-key result is on screen.
     */
    private boolean oneKeyReady = false, filterReady = false, loadingDone = false, resultScheduled = false;

    /**
     * Stays true until the first result is applied for a tool other than mopi. That first
     * MSG_APPLY_RESULT plays the intro animation instead of showing the bitmap.
     */
    private boolean firstRun = true;

    /**
     * Becomes true once any tool result is confirmed. It drives the save and modified state and
     * decides whether getCurrentBitmap returns anything.
     */
    private boolean hasEdit;

    /**
     * Set to true in confirmEdit for the enlarge tools; nothing in this class clears them again.
     */
    private boolean buttocksApplied;
    private boolean boobjobApplied;

    public BeautyBarView(Context context) {
        this(context, null);
    }

    public BeautyBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every filter and its holder once. The enlarge filters start with the values applyTab
     * later passes to setParams: scale 0.80, radius 0.10, centres at 0.30 and 0.70 across for the
     * pair and 0.50 for the single one, all at half height.
     */
    public BeautyBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editActivity = (ImageEditActivity) context;

        oneKeyFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
        oneKeyFilterHolder = new BeautyActivity.FilterHolder(oneKeyFilter);

        complexionFilter = new GPUImageWhiteBalanceFilter();
        complexionHolder = new BeautyActivity.FilterHolder(complexionFilter);

        toneCurveFilter = new GPUImageToneCurveFilter();
        toneCurveHolder = new BeautyActivity.FilterHolder(toneCurveFilter);

        boobjobFilter = new TwinEnLargerFilter(0.80f, 0.1f, new PointF(0.30f, 0.50f), 0.80f, 0.1f, new PointF(0.70f, 0.50f));
        boobjobHolder = new BeautyActivity.FilterHolder(boobjobFilter);

        buttocksFilter = new EnLargerFilter(0.80f, 0.1f, new PointF(0.50f, 0.50f));
        buttocksHolder = new BeautyActivity.FilterHolder(buttocksFilter);

        noFilter = new GPUImageFilter();

        hasEdit = false;
    }

    /**
     * Finds the tab strip, the tab buttons and the shared action buttons. The panels are not
     * looked up here because they are still ViewStubs until their ensure methods run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonScrollView = (IndicativeHorizontalScrollView) findViewById(R.id.button_scrollView);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

        onekeyTab = (CustomTabButton) findViewById(R.id.onekey_beauty_button);
        mopiTab = (CustomTabButton) findViewById(R.id.mopi_beauty_button);
        whiteningTab = (CustomTabButton) findViewById(R.id.whitening_beauty_button);
        complexionTab = (CustomTabButton) findViewById(R.id.complexion_beauty_button);
        hairTab = (CustomTabButton) findViewById(R.id.hair_beauty_button);
        eyesTab = (CustomTabButton) findViewById(R.id.eyes_beauty_button);
        tailTab = (CustomTabButton) findViewById(R.id.tail_beauty_button);
        lipTab = (CustomTabButton) findViewById(R.id.lip_beauty_button);
        repairTab = (CustomTabButton) findViewById(R.id.repair_button);
        teethTab = (CustomTabButton) findViewById(R.id.whiten_teeth_button);
        boobjobTab = (CustomTabButton) findViewById(R.id.boobjob_beauty_button);
        buttocksTab = (CustomTabButton) findViewById(R.id.buttocks_beauty_button);
        boobjobRedDot = findViewById(R.id.boobjob_reddot);
        buttocksRedDot = findViewById(R.id.buttocks_reddot);

        operationPanel = (FrameLayout) findViewById(R.id.operation_pannel);
        undoButton = findViewById(R.id.color_hair_undo);
        tailResetButton = findViewById(R.id.tail_reset);
        switchButton = findViewById(R.id.color_hair_switch);

        undoButton.setOnClickListener(this);
        tailResetButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // While the switch button is held, the open tool gets beginTouch on press and endTouch on
        // release. Returning false leaves the event to the button's own handling, so its normal
        // pressed and click processing still runs.
        switchButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (currentTab == R.id.hair_beauty_button) {
                        hairColorView.beginTouch();
                    } else if (currentTab == R.id.eyes_beauty_button) {
                        bigEyesView.beginTouch();
                    } else if (currentTab == R.id.lip_beauty_button) {
                        lipView.beginTouch();
                    } else if (currentTab == R.id.whiten_teeth_button) {
                        teethBrush.beginTouch();
                    } else if (currentTab == R.id.tail_beauty_button) {
                        tailView.beginTouch();
                    } else if (currentTab == R.id.mopi_beauty_button) {
                        mopiBrush.beginTouch();
                    } else if (currentTab == R.id.whitening_beauty_button) {
                        whitenBrush.beginTouch();
                    } else if (currentTab == R.id.repair_button) {
                        repairView.beginTouch();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (currentTab == R.id.hair_beauty_button) {
                        hairColorView.endTouch();
                    } else if (currentTab == R.id.eyes_beauty_button) {
                        bigEyesView.endTouch();
                    } else if (currentTab == R.id.lip_beauty_button) {
                        lipView.endTouch();
                    } else if (currentTab == R.id.whiten_teeth_button) {
                        teethBrush.endTouch();
                    } else if (currentTab == R.id.tail_beauty_button) {
                        tailView.endTouch();
                    } else if (currentTab == R.id.mopi_beauty_button) {
                        mopiBrush.endTouch();
                    } else if (currentTab == R.id.whitening_beauty_button) {
                        whitenBrush.endTouch();
                    } else if (currentTab == R.id.repair_button) {
                        repairView.endTouch();
                    }
                }
                return false;
            }
        });

        // Sets every child of the strip to the screen width divided by 5.58, so about five and a
        // half buttons fit across. A width of 1080 gives 1080 / 5.58 = 193.5, which the cast turns
        // into 193.
        int buttonWidth = (int) (ScreenSize.width / 5.58f);
        int buttonCount = buttonLayout.getChildCount();
        for (int i = 0; i < buttonCount; i++) {
            View child = buttonLayout.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = buttonWidth;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ignores every tap until srcBitmap is set. A tool tab runs its ensure method, showPanel and
     * applyTab in that order. showPanel makes the panel visible, so the panel must already be
     * inflated. applyTab then loads srcBitmap into the tool. Paint and erase buttons swap their
     * highlighted icons and switch the tool's mode.
     */
    @Override
    public void onClick(View v) {
        if (srcBitmap != null) {
            int id = v.getId();
            if (id == R.id.onekey_beauty_button) {
                ensureOnekeyPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.mopi_beauty_button) {
                // Each tip appears once, because the preference is set just before it is shown.
                // The number passed to showToolTip is the same one showGuide passes to the manual
                // for this tool.
                if (!AppPreferences.isMopiTipShown()) {
                    AppPreferences.setMopiTipShown(true);
                    showToolTip(6);
                }
                ensureMopiPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.repair_button) {
                if (!AppPreferences.isRepairTipShown()) {
                    AppPreferences.setRepairTipShown(true);
                    showToolTip(1);
                }
                ensureRepairPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.whitening_beauty_button) {
                if (!AppPreferences.isWhitenTipShown()) {
                    AppPreferences.setWhitenTipShown(true);
                    showToolTip(7);
                }
                ensureWhitenPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.complexion_beauty_button) {
                ensureComplexionPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.hair_beauty_button) {
                if (!AppPreferences.isHairTipShown()) {
                    AppPreferences.setHairTipShown(true);
                    showToolTip(3);
                }
                ensureHairPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.lip_beauty_button) {
                if (!AppPreferences.isLipTipShown()) {
                    AppPreferences.setLipTipShown(true);
                    showToolTip(4);
                }
                ensureLipPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.eyes_beauty_button) {
                if (!AppPreferences.isEyesTipShown()) {
                    AppPreferences.setEyesTipShown(true);
                    showToolTip(8);
                }
                ensureEyesPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.tail_beauty_button) {
                if (!AppPreferences.isTailTipShown()) {
                    AppPreferences.setTailTipShown(true);
                    showToolTip(5);
                }
                ensureTailPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.whiten_teeth_button) {
                if (!AppPreferences.isTeethTipShown()) {
                    AppPreferences.setTeethTipShown(true);
                    showToolTip(2);
                }
                ensureTeethPanel();
                showPanel(id);
                applyTab(id);
            } else if (id == R.id.switch_paint) {
                hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
                hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
                hairColorView.setPaintMode();
            } else if (id == R.id.switch_earse) {
                hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
                hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
                hairColorView.setEraseMode();
            } else if (id == R.id.lip_switch_paint) {
                lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
                lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
                lipView.setPaintMode();
            } else if (id == R.id.lip_switch_earse) {
                lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
                lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
                lipView.setEraseMode();
            } else if (id == R.id.whiten_teeth_switch_paint) {
                teethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
                teethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
                teethBrush.setPaintMode();
            } else if (id == R.id.whiten_teeth_switch_earse) {
                teethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
                teethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
                teethBrush.setEraseMode();
            } else if (id == R.id.mopi_switch_paint) {
                mopiPaintButton.setSelected(true);
                mopiEraseButton.setSelected(false);
                mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
                mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
                mopiBrush.setPaintMode();
            } else if (id == R.id.mopi_switch_earse) {
                mopiPaintButton.setSelected(false);
                mopiEraseButton.setSelected(true);
                mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
                mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
                mopiBrush.setEraseMode();
            } else if (id == R.id.whiten_switch_paint) {
                whitenPaintButton.setSelected(true);
                whitenEraseButton.setSelected(false);
                whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
                whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
                whitenBrush.setPaintMode();
            } else if (id == R.id.whiten_switch_earse) {
                whitenPaintButton.setSelected(false);
                whitenEraseButton.setSelected(true);
                whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
                whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
                whitenBrush.setEraseMode();
            } else if (id == R.id.color_hair_undo) {
                if (currentTab == R.id.hair_beauty_button) {
                    hairColorView.undo();
                } else if (currentTab == R.id.eyes_beauty_button) {
                    bigEyesView.undo();
                } else if (currentTab == R.id.lip_beauty_button) {
                    lipView.undo();
                } else if (currentTab == R.id.whiten_teeth_button) {
                    teethBrush.undo();
                } else if (currentTab == R.id.mopi_beauty_button) {
                    mopiBrush.undo();
                } else if (currentTab == R.id.whitening_beauty_button) {
                    whitenBrush.undo();
                } else if (currentTab == R.id.repair_button) {
                    repairView.undo();
                }
            } else if (id == R.id.tail_reset) {
                // The button also resets the enlarge tabs: their regions and filter start again.
                resetTab(currentTab);
                // Tail stays in its reset state without reloading. Every other tool goes through
                // applyTab again, so it reloads srcBitmap and refreshes its undo and switch
                // visibility.
                if (currentTab != R.id.tail_beauty_button) {
                    applyTab(currentTab);
                }
            } else if (id == R.id.boobjob_beauty_button) {
                // Besides the usual ensure, show and apply steps, this branch hides the tab's red
                // dot and logs an analytics event.
                boobjobRedDot.setVisibility(GONE);
                ensureBoobjobPanel();
                showPanel(id);
                applyTab(id);
                Analytics.logEvent("boobJob_click");
            } else if (id == R.id.buttocks_beauty_button) {
                buttocksRedDot.setVisibility(GONE);
                ensureButtocksPanel();
                showPanel(id);
                applyTab(id);
                Analytics.logEvent("buttocks_click");
            }
        }
    }

    /**
     * Stores panelId as currentTab, hides every child of the operation panel and then shows only
     * the chosen tool's panel. GPU tools keep the GPU view visible; brush and warp tools hide it
     * and show their own overlay view.
     */
    private void showPanel(int panelId) {
        currentTab = panelId;

        // Reset bottom panels
        int count = operationPanel.getChildCount();
        for (int i = 0; i < count; i++) {
            operationPanel.getChildAt(i).setVisibility(GONE);
        }

        if (currentTab == R.id.onekey_beauty_button) {
            // 美颜
            gpuImageView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            onekeyPanel.setVisibility(View.VISIBLE);

        } else if (currentTab == R.id.whitening_beauty_button) {
            // 美白
            gpuImageView.setVisibility(View.GONE);
            buttonScrollView.setVisibility(GONE);
            whitenPanel.setVisibility(View.VISIBLE);
            whitenBrush.setVisibility(View.VISIBLE);

        } else if (currentTab == R.id.complexion_beauty_button) {
            // 气色
            gpuImageView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            complexionPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.mopi_beauty_button) {
            // 磨皮
            gpuImageView.setVisibility(View.GONE);
            mopiBrush.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            mopiPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.hair_beauty_button) {
            // 染发
            gpuImageView.setVisibility(View.GONE);
            hairColorView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            hairPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.lip_beauty_button) {
            // 塗唇
            gpuImageView.setVisibility(View.GONE);
            lipView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            lipPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.eyes_beauty_button) {
            // 大眼
            gpuImageView.setVisibility(View.GONE);
            bigEyesView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            eyesPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.tail_beauty_button) {
            // 增高
            gpuImageView.setVisibility(View.GONE);
            tailView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            tailPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.repair_button) {
            // 修复
            gpuImageView.setVisibility(View.GONE);
            repairView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            repairPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.whiten_teeth_button) {
            // 美牙
            gpuImageView.setVisibility(View.GONE);
            teethBrush.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            teethPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.boobjob_beauty_button) {
            // 丰胸
            gpuImageView.setVisibility(View.VISIBLE);
            boobjobEnlarger.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            boobjobPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == R.id.buttocks_beauty_button) {
            // 丰臀
            gpuImageView.setVisibility(View.VISIBLE);
            buttocksEnlarger.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(GONE);
            buttocksPanel.setVisibility(View.VISIBLE);
        } else {
            hairColorView.setVisibility(View.GONE);
            lipView.setVisibility(View.GONE);
            bigEyesView.setVisibility(View.GONE);
            tailView.setVisibility(View.GONE);
            repairView.setVisibility(View.GONE);
            teethBrush.setVisibility(View.GONE);
            whitenBrush.setVisibility(View.GONE);
            mopiBrush.setVisibility(View.GONE);
            boobjobEnlarger.setVisibility(View.GONE);
            buttocksEnlarger.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            buttonScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the current srcBitmap into the chosen tool and sets the title and save state. Brush
     * tools show undo and switch only when the tool already holds strokes. Any other id, such as
     * -1, puts getSrcBitmap back into the GPU view, so the strip shows the latest confirmed
     * bitmap.
     */
    private void applyTab(int applyTab) {
        if (applyTab == R.id.onekey_beauty_button) {
            // Clears the readiness flags and sets the one-key filter. Loading-done is then
            // scheduled at 200 ms and the background pass at 400 ms. Save stays disabled until
            // MSG_APPLY_RESULT puts a result on screen.
            oneKeyReady = false;
            filterReady = false;
            // The cover gets the plain bitmap for the press-to-compare preview. setSrcBitmap puts
            // the same bitmap back into the GPU view before the filter is attached.
            coverImage.setImageBitmap(getSrcBitmap());
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(oneKeyFilter);
            messageHandler.sendEmptyMessageDelayed(MSG_LOADING_DONE, 200);
            messageHandler.sendEmptyMessageDelayed(MSG_PANEL_SHOW, 400);
            editActivity.setSaveEnabled(false);
            editActivity.setTitle(R.string.image_edit_beauty_onekey_beauty, -1);
        } else if (applyTab == R.id.whitening_beauty_button) {
            // 美白
            if (whitenBrush.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            whitenBrush.load(srcBitmap);
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_brighten, R.drawable.tool_icon_help);
        } else if (applyTab == R.id.complexion_beauty_button) {
            //气色
            coverImage.setImageBitmap(getSrcBitmap());
            // 重置进度条
            complexionSeekBar.reset();
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(complexionFilter);
            setComplexionLevel(complexionSeekBar.getProgress());
            gpuImageView.requestRender();

            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_complexion, -1);
        } else if (applyTab == R.id.mopi_beauty_button) {
            oneKeyReady = false;
            filterReady = false;
            messageHandler.sendEmptyMessageDelayed(MSG_LOADING_DONE, 50);
            messageHandler.sendEmptyMessageDelayed(MSG_PANEL_HIDE, 10);
            if (mopiBrush.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            mopiBrush.load(srcBitmap);
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_mopi, R.drawable.tool_icon_help);

        } else if (applyTab == R.id.hair_beauty_button) {
            // 染发
            if (hairColorView.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            // The brush starts with the first colour in the adapter, the same item resetTab
            // selects. If item 0 is not a hair colour, the brush is not loaded here.
            ColorListItem item = hairAdapter.getItem(0);
            if (item instanceof HairColorItem) {
                int color = ((HairColorItem) item).getColor();
                hairColorView.load(srcBitmap, color);
            }
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_hair, R.drawable.tool_icon_help);
            // The colour-tip preference is shared with the lip tool, so the tip is shown once, for
            // whichever of the two tools opens first. Tapping the tip removes it again.
            if (AppPreferences.shouldShowColorTip()) {
                final RelativeLayout layout = editActivity.getOverlayLayout();
                View view = editActivity.getLayoutInflater().inflate(R.layout.image_edit_beauty_hair_color_tip, null);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                layout.addView(view, lp);
                AppPreferences.setShouldShowColorTip(false);
                // A tap on the tip removes it from the overlay.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.removeView(v);
                    }
                });
            }
        } else if (applyTab == R.id.lip_beauty_button) {
            // 塗唇
            if (lipView.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            // The lip colour's tint goes to the view together with its colour, just as when a
            // colour is tapped in the list.
            ColorListItem item = lipAdapter.getItem(0);
            if (item instanceof LipColorItem) {
                int color = ((LipColorItem) item).getColor();
                float tint = ((LipColorItem) item).getTint();
                lipView.load(srcBitmap, color, tint);
            }
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_lip, R.drawable.tool_icon_help);
            if (AppPreferences.shouldShowColorTip()) {
                final RelativeLayout layout = editActivity.getOverlayLayout();
                View view = editActivity.getLayoutInflater().inflate(R.layout.image_edit_beauty_hair_color_tip, null);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                layout.addView(view, lp);
                AppPreferences.setShouldShowColorTip(false);
                // A tap on the tip removes it from the overlay.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.removeView(v);
                    }
                });
            }
        } else if (applyTab == R.id.eyes_beauty_button) {
            // 大眼
            if (bigEyesView.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            // The seek bar is reset before loading. The view gets srcBitmap as both its original
            // and its working bitmap.
            eyesSeekBar.reset();
            bigEyesView.setOriginalBitmap(srcBitmap);
            bigEyesView.load(srcBitmap, true);
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_big_eyes, R.drawable.tool_icon_help);
        } else if (applyTab == R.id.tail_beauty_button) {
            // 增高
            if (tailView.hasEdit()) {
                tailResetButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                tailResetButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            // Tail uses the reset button rather than undo, so it is the reset button whose
            // visibility follows the view's edit state here.
            tailSeekBar.reset();
            tailView.load(srcBitmap, true);
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_tail, R.drawable.tool_icon_help);
        } else if (applyTab == R.id.whiten_teeth_button) {
            // 美牙
            if (teethBrush.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            teethBrush.load(srcBitmap);
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_whiten_teeth, R.drawable.tool_icon_help);
        } else if (applyTab == R.id.repair_button) {
            // 修复
            if (repairView.hasEdit()) {
                undoButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }
            repairView.setOriginalBitmap(srcBitmap);
            repairView.load(srcBitmap, true);
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_repair, R.drawable.tool_icon_help);
        } else if (applyTab == R.id.boobjob_beauty_button) {
            // 丰胸
            if (boobjobEnlarger.isActive()) {
                tailResetButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                tailResetButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }

            Rect rect0 = new Rect();
            rect0.left = (int) (0.20000002f * gpuImageView.getWidth());
            rect0.right = (int) (rect0.left + 0.10f * gpuImageView.getWidth() * 2.0f);
            rect0.top = (int) (0.40f * gpuImageView.getHeight());
            rect0.bottom = (int) (rect0.top + 0.10f * gpuImageView.getHeight() * 2.0f);
            boobjobEnlarger.addBean(rect0);

            Rect rect1 = new Rect();
            rect1.left = (int) (0.59999996f * gpuImageView.getWidth());
            rect1.right = (int) (rect1.left + 0.10f * gpuImageView.getWidth() * 2.0f);
            rect1.top = (int) (0.40f * gpuImageView.getHeight());
            rect1.bottom = (int) (rect1.top + 0.10f * gpuImageView.getHeight() * 2.0f);
            boobjobEnlarger.addBean(rect1);

            // Filter parameters go back to the defaults from the constructor, so the filter agrees
            // with the freshly added regions before the first render.
            boobjobHolder.setParams(0.80f, 0.10f, new PointF(0.30f, 0.50f), 0.80f, 0.10f, new PointF(0.70f, 0.50f));
            // The cover gets the plain bitmap, and the GPU view is reloaded before the filter is
            // attached and a render is requested.
            boobjobSeekBar.reset();
            coverImage.setImageBitmap(getSrcBitmap());
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(boobjobFilter);
            gpuImageView.requestRender();
            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_boobjob, R.drawable.tool_icon_help);
        } else if (applyTab == R.id.buttocks_beauty_button) {
            // 丰臀
            if (buttocksEnlarger.isActive()) {
                tailResetButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            } else {
                tailResetButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
            }

            // Adds one centred region 0.2 of the view across and down. For a 1000-wide view it
            // spans 400 to 600, so its centre ratio is 0.50, matching the PointF passed to
            // setParams.
            Rect rect0 = new Rect();
            rect0.left = (int) (0.40f * gpuImageView.getWidth());
            rect0.right = (int) (rect0.left + 0.10f * gpuImageView.getWidth() * 2.0f);
            rect0.top = (int) (0.40f * gpuImageView.getHeight());
            rect0.bottom = (int) (rect0.top + 0.10f * gpuImageView.getHeight() * 2.0f);
            buttocksEnlarger.addBean(rect0);

            buttocksHolder.setParams(0.80f, 0.10f, new PointF(0.50f, 0.50f));

            buttocksSeekBar.reset();
            coverImage.setImageBitmap(getSrcBitmap());
            setSrcBitmap(getSrcBitmap());
            gpuImageView.setFilter(buttocksFilter);
            gpuImageView.requestRender();

            editActivity.setSaveEnabled(true);
            editActivity.setTitle(R.string.image_edit_beauty_buttocks, R.drawable.tool_icon_help);
        } else {
            // Deletes the GPU image first so the view holds only the latest confirmed bitmap when
            // the strip is shown again.
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(getSrcBitmap());
        }
    }

    /**
     * Returns one tool to its starting state without committing anything; confirmEdit has already
     * updated srcBitmap when it calls this. Any non-tool id, such as -1, closes the open tool:
     * currentTab becomes -1, and showPanel and applyTab restore the strip.
     */
    private void resetTab(int resetTab) {
        if (resetTab == R.id.onekey_beauty_button) {
            // 美颜
            if (filterTask != null && !filterTask.isCancelled()) {
                filterTask.cancel(true);
            }
            // Pending messages are removed so that a late loading-done or start-pass message
            // cannot reach the next session.
            messageHandler.removeMessages(MSG_LOADING_DONE);
            messageHandler.removeMessages(MSG_PANEL_SHOW);
            messageHandler.removeMessages(MSG_APPLY_RESULT);
            if (loadingView != null) {
                loadingView.hide();
            }
            // Cancelling the animator fires its onAnimationCancel, which posts MSG_APPLY_RESULT
            // again; that message is removed too.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            messageHandler.removeMessages(MSG_APPLY_RESULT);
            // Swapping in noFilter and reloading the bitmap removes the one-key effect.
            // confirmEdit therefore reads the filtered bitmap before it calls this.
            gpuImageView.setFilter(noFilter);
            setSrcBitmap(getSrcBitmap());
            oneKeyBitmap = null;
            oneKeyReady = false;
            filterReady = false;
            loadingDone = false;
            resultScheduled = false;
        } else if (resetTab == R.id.whitening_beauty_button) {
            // 美白
            whitenSeekBar.setProgress(50);
            whitenBrush.reset();
            whitenPaintButton.setSelected(true);
            whitenEraseButton.setSelected(false);
            whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.complexion_beauty_button) {
            // 气色
            gpuImageView.setFilter(noFilter);
            setSrcBitmap(getSrcBitmap());
        } else if (resetTab == R.id.mopi_beauty_button) {
            // 磨皮
            if (filterTask != null && !filterTask.isCancelled()) {
                filterTask.cancel(true);
            }
            messageHandler.removeMessages(MSG_LOADING_DONE);
            messageHandler.removeMessages(MSG_PANEL_HIDE);
            messageHandler.removeMessages(MSG_APPLY_RESULT);
            if (loadingView != null) {
                loadingView.hide();
            }
            oneKeyBitmap = null;
            oneKeyReady = false;
            filterReady = false;
            loadingDone = false;
            resultScheduled = false;
            mopiSeekBar.setProgress(50);
            mopiBrush.reset();
            mopiPaintButton.setSelected(true);
            mopiEraseButton.setSelected(false);
            mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.hair_beauty_button) {
            // 染发
            hairSeekBar.setProgress(50);
            hairAdapter.select(0);
            hairColorView.reset();
            hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.lip_beauty_button) {
            // 塗唇
            lipSeekBar.setProgress(50);
            lipAdapter.select(0);
            lipView.reset();
            lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.eyes_beauty_button) {
            // 大眼
            bigEyesView.reset();
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.tail_beauty_button) {
            // 增高
            tailView.reset();
            tailResetButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.whiten_teeth_button) {
            // 美牙
            teethSeekBar.setProgress(50);
            teethBrush.reset();
            teethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            teethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.repair_button) {
            // 修复
            repairView.reset();
            undoButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.boobjob_beauty_button) {
            // 丰胸
            gpuImageView.setFilter(noFilter);
            setSrcBitmap(getSrcBitmap());
            boobjobEnlarger.reset();
            tailResetButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else if (resetTab == R.id.buttocks_beauty_button) {
            // 丰臀
            gpuImageView.setFilter(noFilter);
            setSrcBitmap(getSrcBitmap());
            buttocksEnlarger.reset();
            tailResetButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
        } else {
            currentTab = -1;
            showPanel(currentTab);
            applyTab(currentTab);
        }
    }

    /**
     * Clears the confirmed-edit flag and closes any open tool. srcBitmap itself is not changed.
     */
    public void clearEdit() {
        hasEdit = false;
        resetTab(-1);
    }

    /**
     * Commits the open tool's result into srcBitmap, sets hasEdit, resets the tool and returns to
     * the strip. Each result is read before resetTab, because the reset removes filters or clears
     * brushes. Returns false when a tool was open and true when none was; in that case nothing
     * changes.
     */
    public boolean confirmEdit() {
        if (currentTab == R.id.onekey_beauty_button) {
            // 美颜
            setSrcBitmap(gpuImageView.getCurrentBitmap());
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.onekey_beauty_button);
            oneKeySeekButton.select(1, false);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.whitening_beauty_button) {
            // 美白
            setSrcBitmap(whitenBrush.commit(true));
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.whitening_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.complexion_beauty_button) {
            // 气色
            setSrcBitmap(gpuImageView.getCurrentBitmap());
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.complexion_beauty_button);
            complexionSeekBar.setProgress(50);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.mopi_beauty_button) {
            // 磨皮
            if (mopiBrush.hasChanges()) {
                setSrcBitmap(mopiBrush.commit(true));
            }
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.mopi_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.hair_beauty_button) {
            // 染发
            setSrcBitmap(hairColorView.commit(true));
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.hair_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.lip_beauty_button) {
            // 塗唇
            setSrcBitmap(lipView.commit(true));
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.lip_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.eyes_beauty_button) {
            // 大眼
            setSrcBitmap(bigEyesView.getCurBitmap());
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.eyes_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            // The eye strength goes back to 20, the value the panel starts with.
            eyesSeekBar.setProgress(20);
            resetTab(-1);
        } else if (currentTab == R.id.tail_beauty_button) {
            // 增高
            setSrcBitmap(tailView.getCurBitmap());
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.tail_beauty_button);
            tailSeekBar.setProgress(50);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.whiten_teeth_button) {
            // 美牙
            setSrcBitmap(teethBrush.commit(true));
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.whiten_teeth_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.repair_button) {
            // 修复
            setSrcBitmap(repairView.getCurBitmap());
            hasEdit = true;
            editActivity.setSaveEnabled(true);
            this.resetTab(R.id.repair_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            repairSeekBar.setProgress(50);
            resetTab(-1);
        } else if (currentTab == R.id.boobjob_beauty_button) {
            // 丰胸
            boobjobEnlarger.setVisibility(GONE);
            boobjobApplied = true;
            post(new Runnable() {
                @Override
                public void run() {
                    setSrcBitmap(gpuImageView.getCurrentBitmap());
                    hasEdit = true;
                    editActivity.setSaveEnabled(true);
                    editActivity.setModified(hasEdit);
                    resetTab(R.id.boobjob_beauty_button);
                    boobjobSeekBar.setProgress(40);
                    editActivity.setTitle(R.string.image_edit_beauty, -1);
                    resetTab(-1);
                }
            });
        } else if (currentTab == R.id.buttocks_beauty_button) {
            // 丰臀
            buttocksEnlarger.setVisibility(GONE);
            buttocksApplied = true;
            post(new Runnable() {
                @Override
                public void run() {
                    setSrcBitmap(gpuImageView.getCurrentBitmap());
                    hasEdit = true;
                    editActivity.setSaveEnabled(true);
                    editActivity.setModified(hasEdit);
                    resetTab(R.id.buttocks_beauty_button);
                    buttocksSeekBar.setProgress(40);
                    editActivity.setTitle(R.string.image_edit_beauty, -1);
                    resetTab(-1);
                }
            });
        } else {
            // No tool is open, so there is nothing to commit.
            return true;
        }
        // Covers the branches that commit immediately; the enlarge branches report their change
        // from inside the posted Runnable.
        editActivity.setModified(hasEdit);
        return false;
    }

    /**
     * Discards the open tool's work. Save and modified state follow hasEdit from earlier confirmed
     * edits, and the tool is reset without writing to srcBitmap. Returns false when a tool was
     * open and true otherwise.
     */
    public boolean revertEdit() {
        editActivity.setSaveEnabled(hasEdit);
        editActivity.setModified(hasEdit);
        if (currentTab == R.id.onekey_beauty_button) {
            // 美颜
            resetTab(R.id.onekey_beauty_button);
            oneKeySeekButton.select(1, false);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.whitening_beauty_button) {
            // 美白
            resetTab(R.id.whitening_beauty_button);
            whitenSeekBar.setProgress(50);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.complexion_beauty_button) {
            // 气色
            resetTab(R.id.complexion_beauty_button);
            complexionSeekBar.setProgress(50);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.mopi_beauty_button) {
            // 磨皮
            resetTab(R.id.mopi_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.hair_beauty_button) {
            // 染发
            resetTab(R.id.hair_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.lip_beauty_button) {
            // 塗唇
            resetTab(R.id.lip_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.eyes_beauty_button) {
            // 大眼
            resetTab(R.id.eyes_beauty_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            eyesSeekBar.setProgress(20);
            resetTab(-1);
        } else if (currentTab == R.id.tail_beauty_button) {
            // 增高
            resetTab(R.id.tail_beauty_button);
            tailSeekBar.setProgress(50);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.whiten_teeth_button) {
            // 美牙
            resetTab(R.id.whiten_teeth_button);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.repair_button) {
            // 修复
            resetTab(R.id.repair_button);
            repairSeekBar.setProgress(50);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.boobjob_beauty_button) {
            // 丰胸
            resetTab(R.id.boobjob_beauty_button);
            boobjobSeekBar.setProgress(40);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else if (currentTab == R.id.buttocks_beauty_button) {
            // 丰臀
            resetTab(R.id.buttocks_beauty_button);
            buttocksSeekBar.setProgress(40);
            editActivity.setTitle(R.string.image_edit_beauty, -1);
            resetTab(-1);
        } else {
            // When no tool is open and the activity has no image loaded, the working bitmap and
            // the edit flag are cleared as well.
            if (!editActivity.isImageLoaded()) {
                setSrcBitmap(null);
                clearEdit();
            }
            return true;
        }
        return false;
    }

    /**
     * Needs onFinishInflate to have run. It attaches the tab listeners, styles the seek bars of
     * panels already inflated and applies the theme.
     */
    public void bindClickListeners() {
        onekeyTab.setOnClickListener(this);
        mopiTab.setOnClickListener(this);
        whiteningTab.setOnClickListener(this);
        complexionTab.setOnClickListener(this);
        hairTab.setOnClickListener(this);
        eyesTab.setOnClickListener(this);
        tailTab.setOnClickListener(this);
        lipTab.setOnClickListener(this);
        teethTab.setOnClickListener(this);
        repairTab.setOnClickListener(this);
        boobjobTab.setOnClickListener(this);
        buttocksTab.setOnClickListener(this);
        setDefaultColorStyle(
                getResources().getColor(R.color.windowBackgroundColor),
                getResources().getColor(R.color.accent_color));
        applyTheme();
    }

    /**
     * Inflates the one-key panel once, with three strength items. Item 1 is preselected, and
     * getOneKeyBeautyProgress maps it to 50.
     */
    private void ensureOnekeyPanel() {
        if (onekeyPanel == null) {
            // Add panel
            onekeyPanel = ((ViewStub) findViewById(R.id.onekey_beauty_stub)).inflate();
            oneKeySeekButton = (CustomSeekButton) onekeyPanel.findViewById(R.id.seekbt);

            Resources res = getResources();
            CustomSeekButton.SeekButtonBuilder builder = new CustomSeekButton.SeekButtonBuilder()
                    .addItem(res.getString(R.string.image_edit_beauty_onekey_beauty_range_1))
                    .addItem(res.getString(R.string.image_edit_beauty_onekey_beauty_range_2))
                    .addItem(res.getString(R.string.image_edit_beauty_onekey_beauty_range_3));
            oneKeySeekButton.setBuilder(builder);

            oneKeySeekButton.select(1, false);
            oneKeySeekButton.setSelectedListener(new CustomSeekButton.SelectedListener() {
                @Override
                public boolean onSelect(boolean user, int index) {
                    if (user) {
                        if (!oneKeyReady) {
                            return false;
                        }
                        oneKeyBitmap = null;
                        oneKeyReady = false;
                        filterReady = false;
                        loadingDone = false;
                        resultScheduled = false;
                        messageHandler.sendEmptyMessageDelayed(MSG_LOADING_DONE, 200);
                        messageHandler.sendEmptyMessageDelayed(MSG_PANEL_SHOW, 400);
                        editActivity.setSaveEnabled(false);
                    }
                    return true;
                }
            });

            applyTheme();
        }
    }

    /**
     * Inflates the mopi panel once and wires its brush listeners, touch handling and size bar.
     */
    private void ensureMopiPanel() {
        if (mopiPanel == null) {
            // Add panel
            mopiPanel = ((ViewStub) findViewById(R.id.mopi_beauty_stub)).inflate();
            mopiSeekBar = (CustomSizeSeekBar) mopiPanel.findViewById(R.id.mopi_stroken_seekbar);
            mopiPaintButton = (ImageView) mopiPanel.findViewById(R.id.mopi_switch_paint);
            mopiEraseButton = (ImageView) mopiPanel.findViewById(R.id.mopi_switch_earse);

            // A stroke count of 0 hides undo and switch, and any other count shows them, but only
            // while mopi is the open tool.
            mopiBrush.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int brushStroken) {
                    if (currentTab == R.id.mopi_beauty_button) {
                        if (brushStroken == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // While the paint button is held down the brush is told it is touching; release or
            // cancel clears that. This happens only in paint mode, which onClick tracks with
            // setSelected. Returning false keeps the button's click working.
            mopiPaintButton.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (currentTab == R.id.mopi_beauty_button) {
                        boolean touching = true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                touching = false;
                                break;

                            case MotionEvent.ACTION_CANCEL:
                                touching = false;
                                break;
                            default:
                                break;
                        }
                        if (mopiPaintButton.isSelected()) {
                            mopiBrush.setTouching(touching);
                        }
                    }
                    return false;
                }
            });

            // The size bar starts at 50, the value resetTab restores, and drives the brush
            // directly as its seek listener. Paint mode starts selected.
            mopiSeekBar.setProgress(50);
            mopiSeekBar.setOnSeekBarChangeListener(mopiBrush);
            mopiPaintButton.setSelected(true);
            mopiEraseButton.setSelected(false);
            mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            mopiPaintButton.setOnClickListener(this);
            mopiEraseButton.setOnClickListener(this);

            applyTheme();
        }

    }

    /**
     * Same wiring as the mopi panel, for the whitening brush.
     */
    private void ensureWhitenPanel() {
        if (whitenPanel == null) {
            // Add panel
            whitenPanel = ((ViewStub) findViewById(R.id.brighten_beauty_stub)).inflate();
            whitenSeekBar = (CustomSizeSeekBar) whitenPanel.findViewById(R.id.whiten_stroken_seekbar);
            whitenPaintButton = (ImageView) whitenPanel.findViewById(R.id.whiten_switch_paint);
            whitenEraseButton = (ImageView) whitenPanel.findViewById(R.id.whiten_switch_earse);

            // Shows undo and switch only while the whitening brush has strokes and whitening is
            // the open tool.
            whitenBrush.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int brushStroken) {
                    if (currentTab == R.id.whitening_beauty_button) {
                        if (brushStroken == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            whitenPaintButton.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (currentTab == R.id.whitening_beauty_button) {
                        boolean touching = true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                touching = false;
                                break;

                            case MotionEvent.ACTION_CANCEL:
                                touching = false;
                                break;
                            default:
                                break;
                        }
                        if (whitenPaintButton.isSelected()) {
                            whitenBrush.setTouching(touching);
                        }
                    }
                    return false;
                }
            });

            whitenSeekBar.setProgress(50);
            whitenSeekBar.setOnSeekBarChangeListener(whitenBrush);
            whitenPaintButton.setSelected(true);
            whitenEraseButton.setSelected(false);
            whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            whitenPaintButton.setOnClickListener(this);
            whitenEraseButton.setOnClickListener(this);

            applyTheme();
        }
    }

    /**
     * Every progress change the bar reports, whether from the user or not, sets the complexion
     * level and renders again. The side labels get the app font.
     */
    private void ensureComplexionPanel() {
        if (complexionPanel == null) {
            // Add panel
            complexionPanel = ((ViewStub) findViewById(R.id.complexion_beauty_stub)).inflate();
            complexionTextLeft = (TextView) complexionPanel.findViewById(R.id.text1);
            complexionTextRight = (TextView) complexionPanel.findViewById(R.id.text2);

            FontUtils.applyFont(complexionTextLeft, complexionTextRight);
            complexionSeekBar = (CustomNumSeekBar) complexionPanel.findViewById(R.id.seekbar);
            complexionSeekBar.setShowText(false);
            complexionSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                    setComplexionLevel(progress);
                    gpuImageView.requestRender();
                }

                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                }
            });
            applyTheme();
        }
    }

    /**
     * Inflates the hair panel once, with its colour list, brush size bar and paint and erase
     * buttons.
     */
    private void ensureHairPanel() {
        if (hairPanel == null) {
            // Add panel
            hairPanel = ((ViewStub) findViewById(R.id.hair_beauty_stub)).inflate();
            hairSeekBar = (CustomSizeSeekBar) hairPanel.findViewById(R.id.hair_stroken_seekbar);
            hairPaintButton = (ImageView) hairPanel.findViewById(R.id.switch_paint);
            hairEraseButton = (ImageView) hairPanel.findViewById(R.id.switch_earse);
            hairColorList = (HorizontalListView) hairPanel.findViewById(R.id.hair_color_list);
            hairColorView.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int brushStroken) {
                    if (currentTab == R.id.hair_beauty_button) {
                        if (brushStroken == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            hairAdapter = new ColorListAdapter(getContext(), HairColorProvider.getColors());
            hairColorList.setAdapter(hairAdapter);
            // Marks the tapped row as selected and passes its colour to the brush. Items that are
            // not hair colours are ignored.
            hairColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                    hairAdapter.markSelected(position, view);
                    ColorListItem item = hairAdapter.getItem(position);
                    if (item instanceof HairColorItem) {
                        int color = ((HairColorItem) item).getColor();
                        hairColorView.setColor(color);
                    }
                }
            });

            hairSeekBar.setProgress(50);
            hairSeekBar.setOnSeekBarChangeListener(hairColorView);
            hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            hairPaintButton.setOnClickListener(this);
            hairEraseButton.setOnClickListener(this);

            applyTheme();
        }
    }

    /**
     * Same wiring as the hair panel, but a tapped lip colour also passes its tint to the view.
     */
    private void ensureLipPanel() {
        if (lipPanel == null) {
            // Add panel
            lipPanel = ((ViewStub) findViewById(R.id.lip_beauty_stub)).inflate();
            lipSeekBar = (CustomSizeSeekBar) lipPanel.findViewById(R.id.lip_stroken_seekbar);
            lipPaintButton = (ImageView) lipPanel.findViewById(R.id.lip_switch_paint);
            lipEraseButton = (ImageView) lipPanel.findViewById(R.id.lip_switch_earse);
            lipColorList = (HorizontalListView) lipPanel.findViewById(R.id.lip_color_list);
            lipView.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int brushStroken) {
                    if (currentTab == R.id.lip_beauty_button) {
                        if (brushStroken == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            lipAdapter = new ColorListAdapter(getContext(), LipColorProvider.getColors());
            lipColorList.setAdapter(lipAdapter);
            lipColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                    lipAdapter.markSelected(position, view);
                    ColorListItem item = lipAdapter.getItem(position);
                    if (item instanceof LipColorItem) {
                        int color = ((LipColorItem) item).getColor();
                        float interval = ((LipColorItem) item).getTint();
                        lipView.setColor(color, interval);
                    }
                }
            });

            lipSeekBar.setProgress(50);
            lipSeekBar.setOnSeekBarChangeListener(lipView);
            lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            lipPaintButton.setOnClickListener(this);
            lipEraseButton.setOnClickListener(this);

            applyTheme();
        }
    }

    /**
     * Inflates the teeth panel once; the size bar starts at 50 and drives the brush directly.
     */
    private void ensureTeethPanel() {
        if (teethPanel == null) {
            // Add panel
            teethPanel = ((ViewStub) findViewById(R.id.whiten_teeth_beauty_stub)).inflate();
            teethSeekBar = (CustomSizeSeekBar) teethPanel.findViewById(R.id.whiten_teeth_stroken_seekbar);
            teethPaintButton = (ImageView) teethPanel.findViewById(R.id.whiten_teeth_switch_paint);
            teethEraseButton = (ImageView) teethPanel.findViewById(R.id.whiten_teeth_switch_earse);

            teethBrush.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int brushStroken) {
                    if (currentTab == R.id.whiten_teeth_button) {
                        if (brushStroken == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            teethSeekBar.setProgress(50);
            teethSeekBar.setOnSeekBarChangeListener(teethBrush);
            teethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            teethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            teethPaintButton.setOnClickListener(this);
            teethEraseButton.setOnClickListener(this);

            applyTheme();
        }
    }

    /**
     * An operation type of 0 hides undo and switch, and any other type shows them. The seek bar
     * sets the eye strength and shows the centre circle only while the thumb is dragged. The bar
     * starts at 20, the value confirm and revert restore.
     */
    private void ensureEyesPanel() {
        if (eyesPanel == null) {
            // Add panel
            eyesPanel = ((ViewStub) findViewById(R.id.eyes_beauty_stub)).inflate();
            eyesTextLeft = (TextView) eyesPanel.findViewById(R.id.text1);
            eyesTextRight = (TextView) eyesPanel.findViewById(R.id.text2);

            FontUtils.applyFont(eyesTextLeft, eyesTextRight);

            eyesSeekBar = (CustomNumSeekBar) eyesPanel.findViewById(R.id.seekbar);
            bigEyesView.setOperationListener(new OperationListener() {
                @Override
                public void onChanged(int type) {
                    if (currentTab == R.id.eyes_beauty_button) {
                        if (type == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            eyesSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                    bigEyesView.setProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                    bigEyesView.setDrawCenterCircle(true);
                }

                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                    bigEyesView.setDrawCenterCircle(false);
                }
            });

            applyTheme();
            eyesSeekBar.setProgress(20);
        }

    }

    /**
     * User moves are checked through tailView.clampProgress; when the checked value differs, the
     * bar is moved to it. Reset and switch appear once the view reports an edit. The view also
     * pushes its own progress back into the bar, so the two stay in step in both directions.
     */
    private void ensureTailPanel() {
        if (tailPanel == null) {
            // Add panel
            tailPanel = ((ViewStub) findViewById(R.id.tail_beauty_stub)).inflate();
            tailSeekBar = (CustomNumSeekBar) tailPanel.findViewById(R.id.seekbar);
            tailSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        int progressAfter = tailView.clampProgress(progress);
                        if (progressAfter != progress) {
                            tailSeekBar.setProgress(progressAfter);
                            if (tailView.isBoundary()) {
                            }
                        }
                        if (tailView.hasEdit()) {
                            switchButton.setVisibility(View.VISIBLE);
                            tailResetButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                }
            });

            applyTheme();
            TextView left = (TextView) tailPanel.findViewById(R.id.text_left);
            TextView right = (TextView) tailPanel.findViewById(R.id.text_right);
            FontUtils.applyFont(left, right);

            tailView.setProgressListener(new TailImageView.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    tailSeekBar.setProgress(progress);
                }
            });
        }

    }

    /**
     * The seek bar starts at 40, the value confirm and revert restore. A user change scales both
     * regions, copies each region's scale, radius ratio and centre ratio into the holder, and
     * renders. Dragging a region fires the enlarger's listener, which copies the same values.
     */
    private void ensureBoobjobPanel() {
        if (boobjobPanel == null) {
            // Add panel
            boobjobPanel = ((ViewStub) findViewById(R.id.boobjob_beauty_stub)).inflate();
            boobjobSeekBar = (CustomNumSeekBar) boobjobPanel.findViewById(R.id.seekbar);
            boobjobSeekBar.setProgress(40);
            boobjobSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        boobjobEnlarger.applyScale(progress, fromUser);
                        boobjobHolder.setParams(
                                boobjobEnlarger.getScale(0), boobjobEnlarger.getRadiusRatio(0), boobjobEnlarger.getCenterRatio(0),
                                boobjobEnlarger.getScale(1), boobjobEnlarger.getRadiusRatio(1), boobjobEnlarger.getCenterRatio(1));
                        gpuImageView.requestRender();
                    }
                }

                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                }
            });

            applyTheme();

            boobjobEnlarger.setListener(new EnlargerView.ChangeListener() {
                @Override
                public void onChanged() {
                    boobjobHolder.setParams(
                            boobjobEnlarger.getScale(0), boobjobEnlarger.getRadiusRatio(0), boobjobEnlarger.getCenterRatio(0),
                            boobjobEnlarger.getScale(1), boobjobEnlarger.getRadiusRatio(1), boobjobEnlarger.getCenterRatio(1));
                    gpuImageView.requestRender();
                }
            });
        }
    }

    /**
     * Same as the paired panel, but only region 0 exists, so three values go to the holder instead
     * of six.
     */
    private void ensureButtocksPanel() {
        if (buttocksPanel == null) {
            // Add panel
            buttocksPanel = ((ViewStub) findViewById(R.id.buttocks_beauty_stub)).inflate();
            buttocksSeekBar = (CustomNumSeekBar) buttocksPanel.findViewById(R.id.seekbar);
            buttocksSeekBar.setProgress(40);
            buttocksSeekBar.setOnSeekBarChangeListener(new NumSeekBarListener() {
                @Override
                public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        buttocksEnlarger.applyScale(progress, fromUser);
                        buttocksHolder.setParams(buttocksEnlarger.getScale(0), buttocksEnlarger.getRadiusRatio(0), buttocksEnlarger.getCenterRatio(0));
                        gpuImageView.requestRender();
                    }
                }

                @Override
                public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                }
            });

            applyTheme();

            buttocksEnlarger.setListener(new EnlargerView.ChangeListener() {
                @Override
                public void onChanged() {
                    buttocksHolder.setParams(buttocksEnlarger.getScale(0), buttocksEnlarger.getRadiusRatio(0), buttocksEnlarger.getCenterRatio(0));
                    gpuImageView.requestRender();
                }
            });
        }
    }

    /**
     * Size changes, and the centre circle while dragging, reach the repair view only while repair
     * is the open tool. Operation type 0 hides undo and switch.
     */
    private void ensureRepairPanel() {
        if (repairPanel == null) {
            // Add panel
            repairPanel = ((ViewStub) findViewById(R.id.repair_stub)).inflate();
            repairSeekBar = (CustomSizeSeekBar) repairPanel.findViewById(R.id.repair_seekbar);

            repairView.setOperationListener(new RepairView.RepairOperationListener() {
                @Override
                public void onOperation(int type, int n) {
                    if (currentTab == R.id.repair_button) {
                        if (type == 0) {
                            undoButton.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        } else {
                            undoButton.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            repairSeekBar.setOnSeekBarChangeListener(new SizeSeekBarListener() {
                @Override
                public void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
                    if (currentTab == R.id.repair_button) {
                        repairView.setProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {
                    if (currentTab == R.id.repair_button) {
                        repairView.setDrawCenterCircle(true);
                    }
                }

                @Override
                public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {
                    if (currentTab == R.id.repair_button) {
                        repairView.setDrawCenterCircle(false);
                    }
                }
            });

            applyTheme();

            TextView left = (TextView) repairPanel.findViewById(R.id.text_left);
            TextView right = (TextView) repairPanel.findViewById(R.id.text_right);
            FontUtils.applyFont(left, right);

            repairSeekBar.setProgress(50);
        }
    }

    public AdjustGPUImageView getAdjustGPUImageView() {
        return gpuImageView;
    }

    /**
     * Hands in a view owned elsewhere. This setter and the ones below must all be called before
     * any tab is tapped.
     */
    public void setmAdjustGPUImageView(AdjustGPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setHairColorView(Color_view hairColorView) {
        this.hairColorView = hairColorView;
    }

    public void setLipColorView(LipView lipColorView) {
        this.lipView = lipColorView;
    }

    public void setBigEyesView(BigEyesView eyesView) {
        this.bigEyesView = eyesView;
    }

    public void setReapirView(RepairView repairView) {
        this.repairView = repairView;
    }

    public void setWhiteTeethView(BrushView teethView) {
        this.teethBrush = teethView;
    }

    public void setMopiView(MopiBrushView brushView) {
        this.mopiBrush = brushView;
    }

    public void setWhitenView(WhitenBrushView whitenView) {
        this.whitenBrush = whitenView;
    }

    public void setTailView(TailImageView tailView) {
        this.tailView = tailView;
    }

    public void setImageViewCover(ImageView coverView) {
        this.coverImage = coverView;
    }

    public void setBoobJobView(EnlargerView boobjobView) {
        this.boobjobEnlarger = boobjobView;
    }

    public void setButtocksView(EnlargerView buttocksView) {
        this.buttocksEnlarger = buttocksView;
    }

    /**
     * Both views are used in the background-pass sequence: messageHandler finishes and hides
     * loadingView, and playIntroAnimation animates animatedCover.
     */
    public void setLoadingOverlay(LoadingView loadingView, View animatedCover) {
        this.loadingView = loadingView;
        this.animatedCover = animatedCover;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this view. It turns the delayed messages into the steps of the background-pass
     * sequence.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the loader first. The first time, for any tool but mopi, it only plays the
            // intro animation; the animation's end or cancel posts this message again. On that
            // second pass firstRun is false, so oneKeyBitmap is shown if it exists and is not
            // recycled. For one-key, level changes and save are enabled here.
            if (msg.what == MSG_APPLY_RESULT) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (firstRun && currentTab != R.id.mopi_beauty_button) {
                    firstRun = false;
                    playIntroAnimation();
                } else {
                    // show one key bitmap
                    if (oneKeyBitmap != null && !oneKeyBitmap.isRecycled()) {
                        gpuImageView.getGPUImage().deleteImage();
                        gpuImageView.setImage(oneKeyBitmap);
                    }

                    if (currentTab != R.id.mopi_beauty_button) {
                        oneKeyReady = true;
                        editActivity.setSaveEnabled(true);
                    }
                }
            } else if (msg.what == MSG_LOADING_DONE) {
                // Whichever of this message and the task result arrives second schedules the
                // apply. From here, with the result already in, it comes after 700 ms.
                loadingView.finish();
                loadingDone = true;
                /*
                 * Apply result if filter task result ready.
                 */
                if (!resultScheduled && filterReady) {
                    resultScheduled = true;
                    messageHandler.sendEmptyMessageDelayed(MSG_APPLY_RESULT, 700);
                }
            } else if (msg.what == MSG_PANEL_SHOW) {
                // Starts the one-key pass, with the level taken from the selector.
                runFilterTask(true);
            } else if (msg.what == MSG_PANEL_HIDE) {
                // Starts the mopi pass with a fixed level.
                runFilterTask(false);
            }
        }
    };

    /**
     * Run the filter task
     * <p/>
     * 执行美颜具体效果操作
     */
    private void runFilterTask(final boolean oneKeyFilter) {
        // Starts a background pass on getSrcBitmap(). For one-key the level comes from the
        // selector (20, 50 or 75); for mopi it is a fixed 70. The ternary reads the selector only
        // for one-key, so mopi works even if the one-key panel was never inflated.
        filterTask = new AsyncTask() {

            @Override
            protected Bitmap doInBackground(Object... params) {
                return processImage(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyResult((Bitmap) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Bitmap processImage(Object... params) {
                Bitmap bitmap = null;
                try {
                    Bitmap source = (Bitmap) params[0];
                    int level = (Integer) params[1];
                    if (source != null && !source.isRecycled()) {
                        // The 0 to 100 level is scaled to 0 to 20 for BitmapProcessor: 20 gives 4,
                        // 50 gives 10, 75 gives 15 and mopi's 70 gives 14. A null or recycled
                        // source gives a null result.
                        bitmap = BitmapProcessor.process(source, (int) (level / 100.0f * 20));
                    }
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                    System.gc();
                }
                return bitmap;
            }

            // Runs on the main thread once the pass ends. If this bar is not visible the result is
            // dropped and filterReady stays false. Otherwise one-key stores the bitmap and pushes
            // the level into the filter, while mopi hands the bitmap to the brush. If loading has
            // already finished, the apply follows after 100 ms.
            protected void applyResult(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (getVisibility() != VISIBLE) {
                    return;
                }
                filterReady = true;
                if (oneKeyFilter) {
                    oneKeyBitmap = bitmap;
                    applyOneKeyLevel();
                } else {
                    mopiBrush.setEffectBitmap(bitmap);
                }
                if (!resultScheduled && loadingDone) {
                    resultScheduled = true;
                    messageHandler.sendEmptyMessageDelayed(MSG_APPLY_RESULT, 100);
                }
            }
        }.execute(getSrcBitmap(), oneKeyFilter ? getOneKeyBeautyProgress() : 70);
    }

    /**
     * 显示美颜之前的效果，即原图
     */
    public void showPreviewOnTouch(View v, MotionEvent event) {
        // Only one-key and complexion use the cover. Pressing shows the plain bitmap that applyTab
        // set, and releasing or cancelling hides it again.
        if (currentTab == R.id.onekey_beauty_button
                || currentTab == R.id.complexion_beauty_button) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                coverImage.setVisibility(View.VISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when nothing has been confirmed. Otherwise it reads the GPU view's rendered
     * bitmap; if that read throws an Exception, srcBitmap is returned instead.
     */
    public Bitmap getCurrentBitmap() {
        Bitmap result = null;
        if (hasEdit) {
            result = srcBitmap;
            try {
                System.gc();
                result = gpuImageView.getCurrentBitmap();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Uses the activity's source bitmap until a working bitmap has been stored.
     */
    public Bitmap getSrcBitmap() {
        return srcBitmap != null ? srcBitmap : editActivity.getSourceBitmap();
    }

    /**
     * Tells the activity about a new size only when both the old and the new bitmap exist and
     * their dimensions differ. For example, a 1000 x 1500 result replacing a 1000 x 1400 bitmap
     * reports {1000, 1500}. A null bitmap clears the field and leaves the GPU view alone;
     * otherwise the old GPU image is deleted before the new one is set.
     */
    public void setSrcBitmap(Bitmap bitmap) {
        if (bitmap != null && srcBitmap != null && (srcBitmap.getHeight() != bitmap.getHeight() || srcBitmap.getWidth() != bitmap.getWidth())) {
            editActivity.setImageSize(new int[]{bitmap.getWidth(), bitmap.getHeight()});
        }
        srcBitmap = bitmap;
        if (srcBitmap != null) {
            // Delete old image
            gpuImageView.getGPUImage().deleteImage();
            //设置美化主背景
            gpuImageView.setImage(srcBitmap);
        }
    }

    /**
     * Passes selectedColor to the number seek bars of whichever of the complexion, tail and eyes
     * panels are already inflated.
     */
    public void setDefaultColorStyle(int defaultColor, int selectedColor) {

        if (complexionPanel != null) {
            complexionSeekBar.setDefaultColorStyle(selectedColor);
        }

        if (tailPanel != null) {
            tailSeekBar.setDefaultColorStyle(selectedColor);
        }
        if (eyesPanel != null) {
            eyesSeekBar.setDefaultColorStyle(selectedColor);
        }
    }

    /**
     * Each ensure method calls this again so that a newly inflated panel gets its background, text
     * colours and seek-bar drawables; panels that are still null are skipped. Tab icons are set
     * again on every call.
     */
    public void applyTheme() {
        int secondTextColor = getResources().getColor(R.color.image_edit_sencond_text_color);

        buttonScrollView.setBackgroundResource(R.drawable.image_edit_sencond_bg);

        if (onekeyPanel != null) {
            onekeyPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
        }

        if (complexionPanel != null) {
            complexionPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
            complexionTextLeft.setTextColor(secondTextColor);
            complexionTextRight.setTextColor(secondTextColor);

            complexionSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_num_bg));
            complexionSeekBar.setProgressTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress));
            complexionSeekBar.setProgressBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress_bg));
            complexionSeekBar.setTextColor(getResources().getColor(R.color.white));
        }

        if (eyesPanel != null) {
            eyesPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
            eyesTextLeft.setTextColor(secondTextColor);
            eyesTextRight.setTextColor(secondTextColor);

            eyesSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_num_bg));
            eyesSeekBar.setProgressTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress));
            eyesSeekBar.setProgressBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress_bg));
            eyesSeekBar.setTextColor(getResources().getColor(R.color.white));
        }

        if (tailPanel != null) {
            tailPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);

            tailSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_num_bg));
            tailSeekBar.setProgressTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress));
            tailSeekBar.setProgressBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress_bg));
            tailSeekBar.setTextColor(getResources().getColor(R.color.white));
        }

        if (boobjobPanel != null) {
            boobjobPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
        }

        if (buttocksPanel != null) {
            buttocksPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
        }

        onekeyTab.setIcon(R.drawable.tool_icon_beauty_retouch, -1);
        hairTab.setIcon(R.drawable.tool_icon_beauty_long_hair, -1);
        mopiTab.setIcon(R.drawable.tool_icon_beauty_smooth, -1);
        whiteningTab.setIcon(R.drawable.tool_icon_beauty_glow, -1);
        complexionTab.setIcon(R.drawable.tool_icon_beauty_blush, -1);
        eyesTab.setIcon(R.drawable.tool_icon_beauty_eyetune, -1);
        tailTab.setIcon(R.drawable.tool_icon_beauty_taller, -1);
        lipTab.setIcon(R.drawable.tool_icon_beauty_lipstick, -1);

        boobjobTab.setIcon(R.drawable.tool_icon_beauty_lipstick, -1);
        buttocksTab.setIcon(R.drawable.tool_icon_beauty_lipstick, -1);
    }

    /**
     * Changes the level through the holder; the caller asks for the render.
     */
    private void setComplexionLevel(int level) {
        complexionHolder.setLevel(level);
    }

    /**
     * The selector's single value drives both the level and the tone curve of the one-key filter.
     */
    private void applyOneKeyLevel() {
        int level = getOneKeyBeautyProgress();
        oneKeyFilterHolder.setLevel(level);
        oneKeyFilterHolder.setTone(level);
    }

    /**
     * Index 0 gives 20, index 1 gives 50 and index 2 gives 75 (0.75 × 100). Any other index keeps
     * the default of 50.
     */
    private int getOneKeyBeautyProgress() {
        int oneKeyLevel = 50;
        if (oneKeySeekButton.getCurSelectIndex() == 0) {
            oneKeyLevel = 20;
        } else if (oneKeySeekButton.getCurSelectIndex() == 1) {
            oneKeyLevel = 50;
        } else if (oneKeySeekButton.getCurSelectIndex() == 2) {
            oneKeyLevel = (int) (0.75f * 100);
        }
        return oneKeyLevel;
    }

    // Fade in, enlarge and fade out the cover, then apply the result
    private void playIntroAnimation() {
        // Times in ms, with all four animators starting together. Fade-in runs 0 to 858. Enlarging
        // to 1.4 times runs from 396 to 1848 (396 + 1452). Fade-out runs from 1320 to 1848 (1320 +
        // 528), so the scaling and the fade-out end together.
        final int BEFORE_DELAY = 396, ENLARGE_DURATION = 1452, BEFORE_DELAY2 = 1320, SHRINK_DURATION = 528;

        animatedCover.setVisibility(View.VISIBLE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(animatedCover, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(858);

        ObjectAnimator enlargeX = ObjectAnimator.ofFloat(animatedCover, "scaleX", 1.0f, 1.40f);
        enlargeX.setStartDelay(BEFORE_DELAY);
        enlargeX.setDuration(ENLARGE_DURATION);

        ObjectAnimator enlargeY = ObjectAnimator.ofFloat(animatedCover, "scaleY", 1.0f, 1.40f);
        enlargeY.setStartDelay(BEFORE_DELAY);
        enlargeY.setDuration(ENLARGE_DURATION);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(animatedCover, "alpha", 1.0f, 0.0f);
        fadeOut.setStartDelay(BEFORE_DELAY2);
        fadeOut.setDuration(SHRINK_DURATION);

        // The set is kept so that resetTab can cancel it. Its end and cancel both hide the cover
        // and post MSG_APPLY_RESULT; firstRun is already false by then, so that message shows the
        // result.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeIn, enlargeX, enlargeY, fadeOut);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatedCover.setVisibility(View.GONE);
                messageHandler.sendEmptyMessage(MSG_APPLY_RESULT);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatedCover.setVisibility(View.GONE);
                messageHandler.sendEmptyMessage(MSG_APPLY_RESULT);
            }
        });
    }


    public boolean isButtocksApplied() {
        return buttocksApplied;
    }

    public boolean isBoobjobApplied() {
        return boobjobApplied;
    }

    private TipHelper tipHelper;

    /**
     * The TipHelper is created on the first tip shown, bound to the editing activity, and reused
     * after that.
     */
    private void showToolTip(int type) {
        if (tipHelper == null) {
            tipHelper = new TipHelper(editActivity);
        }
        tipHelper.show(type);
    }

    /**
     * Opens the manual for the open tool with the same number that tool passes to showToolTip.
     * One-key, complexion and the enlarge tools have no entry, so nothing opens for them.
     */
    public void showGuide() {
        if (currentTab == R.id.whitening_beauty_button)// 美白
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 7);
        } else if (currentTab == R.id.mopi_beauty_button)// 磨皮
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 6);
        } else if (currentTab == R.id.hair_beauty_button)// 染头发
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 3);
        } else if (currentTab == R.id.lip_beauty_button)// 塗唇
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 4);
        } else if (currentTab == R.id.eyes_beauty_button)// 大眼
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 8);
        } else if (currentTab == R.id.tail_beauty_button)// 增高
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 5);
        } else if (currentTab == R.id.repair_button)// 修复
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 1);
        } else if (currentTab == R.id.whiten_teeth_button)// 美牙
        {
            GuideManualActivity.start(AppContextHolder.getContext(), 2);
        }
    }
}
