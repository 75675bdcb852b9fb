/*
 * A gallery list row that paints all of its content onto its own canvas and has no child views.
 * The `type` field picks one of three modes: 2 is a row of up to `columns` thumbnails, 1 is a
 * separator with a label and a checkbox, and 3 is an empty row. `setThumbnailData`,
 * `setSeparatorData` and `setTypeAndData` switch the mode, rebuild the per-cell geometry and call
 * `invalidate`. `onDraw` then reads that geometry, and `setThumbnailBitmap` swaps placeholder
 * bitmaps for loaded ones by matching the path. `onTouchEvent` records the down point and the
 * pressed play icon, then forwards every event to `GestureHelper`, whose callbacks hit-test that
 * recorded point and report to `ItemListener`.
 */
package com.melbera.camera.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.melbera.camera.R;
import com.melbera.camera.gallery.util.ImageWorker;
import com.melbera.camera.model.ThumbnailBean;

import defaultpackage.AsyncBitmap;
import defaultpackage.AppContextHolder;
import defaultpackage.DensityUtil;
import defaultpackage.ScreenSize;
import defaultpackage.GalleryBitmaps;
import defaultpackage.GestureHelper;
import defaultpackage.MediaFileUtils;
import defaultpackage.MediaType;
import defaultpackage.RectUtils;
import defaultpackage.SeparatorData;
import defaultpackage.ThumbnailLoader;
import defaultpackage.FontUtils;

import java.util.ArrayList;

/**
 * 图库列表中的一行: 类型2为一行缩略图, 类型1为分割栏, 类型3为空行
 */
public class GalleryItem extends LinearLayout implements GestureHelper.GestureListener {

    /**
     * Mode of the row: 2 for thumbnails, 1 for separator, 3 for empty. `getItemHeight` returns 0
     * for 3 and for any other value.
     */
    private int type;//item的类型
    /**
     * Read by `init` to compute `itemSize`, so it must be set before `init` runs. The
     * `AttributeSet` constructor keeps the default of 4.
     */
    private int columns = 4;//列数
    /**
     * Set true only at the end of `init`; `onDraw` paints nothing while it is false.
     */
    private boolean ready = false;
    /**
     * Reused by `onDraw` for each bitmap's source rectangle, so drawing allocates no `Rect`.
     */
    private Rect srcRect;
    private GestureHelper gestureHelper;//手势帮助类
    private Paint bitmapPaint;

    //thumbnail相关
    private int pressedIndex = -1; //按下的播放图标所在位置
    /**
     * Recorded on `ACTION_DOWN`. The tap and long-press callbacks hit-test these values and ignore
     * the coordinates passed to them.
     */
    private float downX, downY; //手指点击位置
    private int leftMargin; //左边距
    private int itemGap; //两个thumbnail之间的距离
    private int itemSize; //thumbnail的宽度,也是item的高度
    private int roundRadius; //圆角
    private int checkboxMargin; //选择框的边距
    private int checkboxSize;//选择框大小
    /**
     * `thumbnails`, `thumbnailBitmaps`, `thumbnailRects`, `clipPaths`, `checkRects` and
     * `badgeRects` are filled together in `setThumbnailData`, so index i in each refers to the
     * same cell.
     */
    private ArrayList<ThumbnailBean> thumbnails; //数量为columns thumbnail数据
    private ArrayList<AsyncBitmap> thumbnailBitmaps; //数量为columns 依照数据中thumbnail的顺序排列Bitmap
    private ArrayList<RectF> thumbnailRects; //数量为columns thumbnail绘制区域
    private ArrayList<Rect> checkRects; //数量为columns 选择框的绘制区域
    private ArrayList<Rect> badgeRects;//数量为columns 选中序号左上角badge矩形的绘制区域
    /**
     * Holds only videos that are not live photos, so its indices do not line up with `thumbnails`;
     * `playIndices` maps them back.
     */
    private ArrayList<RectF> playRects; //播放图标的点击区域
    /**
     * Entry k is the cell index of `playRects` entry k. For a row [photo, video], `playRects` has
     * one entry, and `playIndices` holds 1.
     */
    private ArrayList<Integer> playIndices; //播放图标点击区域对应的thumbnail索引
    private float playIconOffset; //play icon在thumbnail中的相对位置
    private RectF playIconRect; //play icon绘制区域
    private ArrayList<Path> clipPaths;//clip path
    private RectF signRect; //标记图标绘制区域
    private float signSize; // 标记图标尺寸
    private float signDistance; // 标记图标边距
    private Paint maskPaint;//选中遮罩绘制
    private ItemListener listener;

    //separator相关
    private StaticLayout textLayout; //separator文字布局
    private SeparatorData separatorData;
    private int separatorHeight; //分割栏的高度
    private TextPaint separatorTextPaint; //textPaint
    private int separatorPaddingLeft; //文字的左padding
    private int separatorPaddingRight; //分割栏的右边距
    private int separatorCheckboxSize; //选择框大小
    private int separatorTextWidth; //分割栏文字区域宽度
    private int separatorTextSize; //分割栏文字的大小
    private float textY, textX; //text左上角绘制的坐标
    private RectF separatorRect; //分割栏区域
    private RectF separatorCheckRect; //分割栏选择框区域

    //共用的
    private boolean hideMarks = false; //为true时视频不绘制播放图标,改为绘制标记图标

    /**
     * For thumbnails, true means selection mode: every tap reports a click, and the mask is drawn
     * on beans that are themselves checked. For a separator, the checkbox is drawn and accepts
     * taps only while this is true.
     */
    private boolean checked; //是否选中
    private int position; //navigation显示的位置
    /**
     * Shared by all rows and computed once from the application context when the class loads: 5dp,
     * for example 15px at density 3.
     */
    private static final float strokeWidth = DensityUtil.dpToPx(AppContextHolder.getContext(), 5);
    private Paint strokePaint; // 选择画笔
    private Paint countPaint;//序号画笔

    /**
     * Stores `columns` before `init`, because `init` divides the screen width by it.
     */
    public GalleryItem(Context context, int columns) {
        super(context);
        // A `LinearLayout` is a `ViewGroup`, which skips `onDraw` by default; without this call
        // the row would stay blank.
        setWillNotDraw(false);
        this.columns = columns;
        init();
    }

    /**
     * Inflation path; `columns` keeps its default of 4.
     */
    public GalleryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    /**
     * Reads dimensions and builds paints. All geometry is fixed here from `ScreenSize.width` and
     * `columns`, so a later width change is not picked up.
     */
    private void init() {
        Resources resources;
        resources = getResources();
        itemGap = resources.getDimensionPixelSize(R.dimen.gallery_distance);
        leftMargin = resources.getDimensionPixelSize(R.dimen.gallery_left_margin);
        roundRadius = resources.getDimensionPixelSize(R.dimen.gallery_round_radius);
        checkboxMargin = resources.getDimensionPixelSize(R.dimen.gallery_image_checkbox_margin);
        checkboxSize = resources.getDimensionPixelSize(R.dimen.gallery_image_checkbox_size);
        // Splits the width left after the gaps and both side margins evenly, using integer
        // division. Example: width 1080, gap 4, margin 8, 4 columns gives (1080 - 12 - 16) / 4 =
        // 263, and any remainder pixels are left unused at the right.
        itemSize = (ScreenSize.width - (columns - 1) * itemGap - 2 * leftMargin) / columns;
        // Inset on each side that centres a play icon of size `R.dimen.play_video` in a cell.
        // Example: a 263px cell with an 80px icon gives (263 - 80) / 2 = 91.5.
        playIconOffset = ((1.0f * (itemSize - resources.getDimensionPixelSize(R.dimen.play_video))) / 2);
        playIconRect = new RectF();

        //标记图标
        signSize = resources.getDimensionPixelSize(R.dimen.media_file_sign);
        // `signRect` is positioned per cell in `onDraw`, with its lower-right corner inset by this
        // distance from the cell corner.
        signDistance = resources.getDimensionPixelSize(R.dimen.media_file_sign_distance);
        signRect = new RectF();

        // Translucent fill drawn over a whole cell when that cell is selected.
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.gallery_item_sel_mask));
        maskPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        separatorHeight = resources.getDimensionPixelSize(R.dimen.gallery_separator_height);
        separatorPaddingLeft = resources.getDimensionPixelSize(R.dimen.separator_item_padding_left);
        separatorPaddingRight = resources.getDimensionPixelSize(R.dimen.separator_item_padding_right);
        separatorCheckboxSize = resources.getDimensionPixelSize(R.dimen.separator_checkbox_size);
        separatorTextSize = resources.getDimensionPixelSize(R.dimen.separator_text_size);
        // `separatorRect` is a square, `separatorHeight` on each side, ending
        // `separatorPaddingRight` from the right screen edge. It is both the tap target for the
        // separator checkbox and the frame of the drawn box.
        int separatorRect_right = ScreenSize.width - separatorPaddingRight;
        separatorRect = new RectF(separatorRect_right - separatorHeight, 0, separatorRect_right, separatorHeight);
        // The subtraction and division are integer, so an odd difference rounds down before
        // becoming a float. Example: 48 - 25 = 23 gives 11, not 11.5.
        float check_offset = (separatorHeight - separatorCheckboxSize) / 2;
        separatorCheckRect = new RectF(separatorRect.left + check_offset,
                    separatorRect.top + check_offset,
                    separatorRect.right - check_offset,
                    separatorRect.bottom - check_offset);

        // Provisional vertical offset for the label; `setSeparatorData` replaces it using the
        // measured layout height.
        textY = ((1.0f * (separatorHeight - separatorTextSize)) / 2);
        textX = separatorPaddingLeft;
        // Room for the label between the left padding and the checkbox square; the label is
        // ellipsized to this width.
        separatorTextWidth = ScreenSize.width - separatorPaddingLeft - separatorPaddingRight - separatorHeight;

        separatorTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        separatorTextPaint.setColor(resources.getColor(R.color.separator_text_color));
        separatorTextPaint.setTextSize(separatorTextSize);
        separatorTextPaint.setTypeface(FontUtils.REGULAR);
        separatorTextPaint.setFakeBoldText(true);

        // Used both to outline a selected cell and to fill its badge, so `onDraw` sets the style
        // before each use.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(resources.getColor(R.color.accent_color));

        countPaint = new Paint();
        countPaint.setAntiAlias(true);
        // White, centre-aligned text, so the x given to `drawText` is the centre of the badge.
        countPaint.setColor(0xffffffff);
        countPaint.setTextSize(DensityUtil.spToPx(AppContextHolder.getContext(), 12f));
        countPaint.setTextAlign(Paint.Align.CENTER);
        countPaint.setTypeface(FontUtils.BOLD);  //设置加粗字体

        checked = false;
        ready = true;
        srcRect = new Rect();
        // This view is the listener, so the gesture callbacks below receive its touch events.
        gestureHelper = new GestureHelper(getContext(), this);
    }

    public int getType() {
        return type;
    }

    /**
     * 设置数据
     * @param type 本item类型
     * @param data 数据内容
     * @param isChecked 本item是否为被选中状态
     * @param navnum navigation显示的位置
     * @param hideMark 是否不绘制视频的播放图标
     */
    public void setThumbnailData(int type, ArrayList<ThumbnailBean> data, boolean isChecked, int navnum, boolean hideMark) {
        // These fields are assigned whatever the type is; the cell rebuild below runs only for
        // type 2.
        this.type = type;
        checked = isChecked;
        position = navnum;
        hideMarks = hideMark;
        // The lists are created once, on the first thumbnail binding, and then cleared and
        // refilled on each rebind.
        if (this.type == 2) {
            if (thumbnails == null) {
                thumbnails = new ArrayList<>(columns);
            }

            if (thumbnailBitmaps == null) {
                this.thumbnailBitmaps = new ArrayList<>(columns);
            }

            if (thumbnailRects == null) {
                this.thumbnailRects = new ArrayList<>(columns);
            }
            if (playRects == null) {
                this.playRects = new ArrayList<>(columns);
            }
            if (playIndices == null) {
                this.playIndices = new ArrayList<>();
            }
            if (clipPaths == null) {
                this.clipPaths = new ArrayList<>(columns);
            }
            //选择的区域
            if (checkRects == null) {
                this.checkRects = new ArrayList<>(columns);
            }
            if (badgeRects == null) {
                this.badgeRects = new ArrayList<>(columns);
            }
            // Every rebind path calls this before its lists are cleared or refilled.
            ImageWorker.cancelWork(this);
            //清除原有的数据 进行新的数据填充
            thumbnails.clear();
            thumbnailBitmaps.clear();
            thumbnailRects.clear();
            playRects.clear();
            playIndices.clear();
            clipPaths.clear();
            checkRects.clear();
            badgeRects.clear();

            int itemLeft = 0;
            int dataSize = data.size();
            // Takes at most `columns` beans. Fewer beans leave the trailing columns empty; extra
            // beans are ignored.
            for (int i = 0; i < columns && i < dataSize; ++i) {
                ThumbnailBean curBean = data.get(i);
                thumbnails.add(curBean);
                // Both branches give i × (gap + size) + margin; for i = 0 that is just the margin.
                // Example with gap 4, size 263, margin 8: cell 2 starts at 267 × 2 + 8 = 542.
                if (i > 0) {
                    itemLeft = (itemGap + itemSize) * i + leftMargin;
                } else {
                    itemLeft = leftMargin;
                }
                //thumbnailRects
                RectF itemRect = new RectF(itemLeft, 0, itemLeft + itemSize, itemSize);
                // Each cell is a square `itemSize` on each side, starting at top 0.
                thumbnailRects.add(itemRect);
                // Every cell starts with the shared default thumbnail, which `setThumbnailBitmap`
                // replaces once that path's bitmap is supplied.
                AsyncBitmap asyncBitmap = new AsyncBitmap(GalleryBitmaps.getInstance().getDefaultThumbnail());
                thumbnailBitmaps.add(asyncBitmap);
                //播放图标的点击区 仅限视频
                if (MediaType.isVideo(curBean.getType())) {
                    // Live photos get no play tap area. `onDraw` shows a sign in the corner for
                    // them instead of a play icon.
                    if (!MediaFileUtils.isLivePhoto(curBean.getPath())) {
                        playRects.add(new RectF(itemRect.left + playIconOffset,
                                itemRect.top + playIconOffset,
                                itemRect.right - playIconOffset,
                                itemRect.bottom - playIconOffset));
                        // Records the cell index so a hit on this rect can be traced back to its
                        // bean.
                        playIndices.add(i);
                    }
                }
                // 加载每一个的Bitmap
                ThumbnailLoader.getInstance().load(curBean.getPath(), curBean.getDegree(),
                            this,
                            true);
                //clipPaths
                Path clipPath = new Path();
                // Rounded clip for this cell; `onDraw` applies it so the bitmap, mask and border
                // stay inside the rounded corners.
                clipPath.addRoundRect(itemRect, roundRadius, roundRadius, Path.Direction.CW);
                clipPaths.add(clipPath);
                //thumbnail的check框区域
                Rect tmp = new Rect(
                            (int) itemRect.left + checkboxMargin,
                            (int) itemRect.top + checkboxMargin,
                            (int) itemRect.left + checkboxMargin + checkboxSize,
                            (int) itemRect.top + checkboxMargin + checkboxSize);
                // Checkmark area, `checkboxSize` square, inset by `checkboxMargin` from the cell's
                // top-left corner.
                checkRects.add(tmp);
                Rect badgeRect = new Rect((int) itemRect.left,
                            (int) itemRect.top,
                            (int) itemRect.left + checkboxSize,
                            (int) itemRect.top + checkboxSize);
                // Badge showing the selection number, the same size as the checkbox but flush with
                // the top-left corner.
                badgeRects.add(badgeRect);
              }
            // Drops any separator label left over from an earlier binding.
            textLayout = null;
            invalidate();
        }
    }

    /**
     * `type`, `checked` and `position` are stored for any type; the label and list reset happen
     * only for type 1.
     */
    public void setSeparatorData(int type, SeparatorData data, boolean checked, int position) {
        this.type = type;
        this.checked = checked;
        this.position = position;
        if (this.type == 1) {
            ImageWorker.cancelWork(this);
            this.textLayout = null;
            if (data != null) {
                String newLabel = data.getLabel();
                // The label is laid out at its natural width plus one pixel, with END ellipsizing
                // against `separatorTextWidth`, so a long label is cut before it reaches the
                // checkbox.
                float width = StaticLayout.getDesiredWidth(newLabel, this.separatorTextPaint);
                this.textLayout = new StaticLayout(newLabel, 0, newLabel.length(), this.separatorTextPaint, (int) (width + 1.0F), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, this.separatorTextWidth);
                // Centres the label vertically using its real layout height rather than the font
                // size.
                this.textY = (1.0F * (this.separatorHeight - this.textLayout.getHeight()) / 2.0F);
            }
            this.separatorData = data;

            // Emptying the thumbnail lists leaves `findPlayIndex` nothing to match and makes the
            // thumbnail getters return empty results.
            if (this.thumbnails != null)
                this.thumbnails.clear();
            if (this.thumbnailBitmaps != null)
                this.thumbnailBitmaps.clear();
            if (this.thumbnailRects != null)
                this.thumbnailRects.clear();
            if (this.playRects != null)
                this.playRects.clear();
            if (this.playIndices != null)
                this.playIndices.clear();
            invalidate();
        }
    }

    /**
     * Only type 3 clears anything. For any other value this just overwrites `type` and leaves the
     * existing data in place.
     */
    public void setTypeAndData(int type) {
        this.type = type;
        if (this.type == 3) {
            ImageWorker.cancelWork(this);
            this.textLayout = null;
            if (this.thumbnails != null)
                this.thumbnails.clear();
            if (this.thumbnailBitmaps != null)
                this.thumbnailBitmaps.clear();
            if (this.thumbnailRects != null)
                this.thumbnailRects.clear();
            if (this.playRects != null)
                this.playRects.clear();
            if (this.playIndices != null)
                this.playIndices.clear();
            invalidate();
        }
    }

    /**
     * Matches the first bean whose path equals `path`; with duplicate paths only the first cell is
     * updated. The call is ignored if either argument is null, the row is not in thumbnail mode,
     * or no bean matches.
     */
    public void setThumbnailBitmap(Bitmap bitmap, String path) {
        if ((bitmap != null) && (path != null) && (this.type == 2)) {
            int num = this.thumbnails.size();
            int index = -1;
            for (int i = 0; i < num; i++) {
                if (this.thumbnails.get(i).getPath().equals(path)) {
                    index = i;
                    break;
                }
            }
            if ((index != -1) && (index < num)) {
                this.thumbnailBitmaps.get(index).setBitmap(bitmap);
                invalidate();
            }
        }
    }

    /**
     * Thumbnail rows are one cell tall, separators `separatorHeight` tall, and all other types
     * report 0.
     */
    public int getItemHeight() {
        if (this.type == 2) {
            return this.itemSize;
        }
        if (this.type == 1) {
            return this.separatorHeight;
        }
        return 0;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true so this view keeps receiving the rest of the gesture after
     * `ACTION_DOWN`.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((ev.getAction() == MotionEvent.ACTION_DOWN)) {
            downX = ev.getX();
            downY = ev.getY();
            this.pressedIndex = -1;
            // Stores a cell index, which `onDraw` compares with its loop index to choose the
            // pressed play icon.
            this.pressedIndex = findPlayIndex(downX, downY);
            if (pressedIndex != -1) {
                this.invalidate();
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_CANCEL) || (ev.getAction() == MotionEvent.ACTION_UP)) {
            // Clears the pressed highlight when the finger lifts or the gesture is cancelled,
            // redrawing only if a highlight was shown.
            if (pressedIndex != -1) {
                pressedIndex = -1;
                this.invalidate();
            }
        }
        // Runs after the pressed-state bookkeeping for every event, so the gesture callbacks see
        // the `downX` and `downY` just recorded.
        gestureHelper.onTouchEvent(ev);
        return true;
    }

    /**
     * Returns a cell index, not a `playRects` index, or -1 when there are no play rects or no hit.
     */
    private int findPlayIndex(float x, float y) {
        if (playRects != null) {
            int size = playRects.size();
            for (int i = 0; i < size; i++) {
                RectF tmp = playRects.get(i);
                if (tmp.contains(x, y)) {
                    return playIndices.get(i);
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first cell whose rect contains the point, or -1 when the point is in a margin, a
     * gap or an empty column.
     */
    private int findThumbnailIndex(float x, float y) {
        int size = thumbnailRects.size();
        for (int i = 0; i < size; i++) {
            RectF tmp = thumbnailRects.get(i);
            if (tmp.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tests the whole `separatorRect` square, which is larger than the drawn `separatorCheckRect`,
     * so the tap target extends beyond the icon.
     */
    private boolean isInSeparatorCheck(float x, float y) {
        return separatorRect.contains(x, y);
    }

    public void setCheckStatus(boolean checked) {
        // Redraws so the mask, or the separator checkbox, appears or disappears at once.
        this.checked = checked;
        this.invalidate();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * 获取该GalleryItem的所对应的Thumbnail的数据
     *
     * @return ArrayList<ThumbnailBean>
     */
    public ArrayList<ThumbnailBean> getThumbnailBean() {
        // Returns the field itself, which is cleared and refilled on each rebind and is null until
        // the first thumbnail binding.
        return this.thumbnails;
    }

    /**
     * 获取GalleryItem所持Thumbnail
     *
     * @param path thumbnail的完整路径
     * @return AsyncBitmap
     */
    public AsyncBitmap getAsyncBitmapByPath(String path) {
        // Finds the first bean with this path and returns its `AsyncBitmap`, or null when the row
        // is not in thumbnail mode, the path is null or no bean matches.
        int index = -1;
        if (path != null && this.type == 2) {
            int num = this.thumbnails.size();
            for (int i = 0; i < num; i++) {
                if (this.thumbnails.get(i).getPath().equals(path)) {
                    index = i;
                    break;
                }
            }
            return index != -1 && index < this.thumbnailBitmaps.size() ? this.thumbnailBitmaps.get(index) : null;
        }
        return null;
    }

    /**
     * 获取this中Thumbnail图片对应的Bitmap
     *
     * @return ArrayList<AsyncBitmap>
     */
    public ArrayList<AsyncBitmap> getThumbnailAsyncBitmap() {
        return this.thumbnailBitmaps;
    }

    /**
     * Paints thumbnails, or the separator, only after `init` has finished. Type 3 paints nothing
     * beyond the superclass.
     */
    @Override
    protected void onDraw(Canvas canvas_new) {
        super.onDraw(canvas_new);
        if (ready){
            if (type == 2) {
                if (thumbnails == null || thumbnails.size() == 0) {
                    return;
                }
                int thumbnailBitmaps_len = thumbnailBitmaps.size();
                for (int i = 0; i < thumbnailBitmaps_len; ++i) {
                    // Each cell saves the canvas, clips to its rounded path and restores, so one
                    // cell's clip never limits the next cell.
                    int saveCount = canvas_new.save();
                    canvas_new.clipPath(clipPaths.get(i));
                    ThumbnailBean beItem = thumbnails.get(i);
                    RectF itemRect = thumbnailRects.get(i);
                    Bitmap bitmap = thumbnailBitmaps.get(i).getBitmap();
                    if (bitmap != null) {
                    	// Starts from the full bitmap, lets `RectUtils.cropCenter(srcRect, 1.0f)`
                    	// adjust it, and then `drawBitmap` scales the result into the cell.
                    	srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    	RectUtils.cropCenter(srcRect, 1.0f);
                        canvas_new.drawBitmap(thumbnailBitmaps.get(i).getBitmap(), srcRect, itemRect, bitmapPaint);
                    }
                    //绘制播放 仅限视频
                    if (MediaType.isVideo(beItem.getType())) {
                        // When play icons are hidden, and for every live photo, a video gets a
                        // sign in its lower-right corner instead, `signSize` square and inset
                        // `signDistance` from both edges.
                        if (hideMarks || MediaFileUtils.isLivePhoto(beItem.getPath())) { // 不绘制播放图标时,绘制标记图标
                            //绘制标记图标
                            signRect.left = itemRect.right - signSize - signDistance;
                            signRect.top = itemRect.bottom - signSize - signDistance;
                            signRect.right = itemRect.right - signDistance;
                            signRect.bottom = itemRect.bottom - signDistance;
                            canvas_new.drawBitmap( GalleryBitmaps.getInstance().getLiveSign(), null, signRect, bitmapPaint);
                        } else {
                            playIconRect.left = itemRect.left + playIconOffset;
                            playIconRect.top = itemRect.top + playIconOffset;
                            playIconRect.right = itemRect.right - playIconOffset;
                            playIconRect.bottom = itemRect.bottom - playIconOffset;
                            // The pressed icon goes only on the cell being touched; every other
                            // video shows the normal icon.
                            if (pressedIndex != -1) {
                                if (pressedIndex == i) {
                                    canvas_new.drawBitmap( GalleryBitmaps.getInstance().getPlayPressedIcon(), null, playIconRect , bitmapPaint);
                                } else {
                                    canvas_new.drawBitmap( GalleryBitmaps.getInstance().getPlayIcon(), null, playIconRect , bitmapPaint);
                                }
                            } else {
                                canvas_new.drawBitmap( GalleryBitmaps.getInstance().getPlayIcon(), null, playIconRect , bitmapPaint);
                            }
                        }
                    } else if (MediaType.isGif(beItem.getType())) {//绘制标记图标
                        signRect.left = itemRect.right - signSize - signDistance;
                        signRect.top = itemRect.bottom - signSize - signDistance;
                        signRect.right = itemRect.right - signDistance;
                        signRect.bottom = itemRect.bottom - signDistance;
                        canvas_new.drawBitmap( GalleryBitmaps.getInstance().getGifSign(), null, signRect, bitmapPaint);
                    }
                    //绘制选中后的背景
                    if (checked && beItem.isChecked()) {
                        // The mask and checkmark need both the row in selection mode and the bean
                        // itself checked.
                        canvas_new.drawRect(itemRect, maskPaint);
                        canvas_new.drawBitmap( GalleryBitmaps.getInstance().getCheckIcon(), null, checkRects.get(i) , bitmapPaint);
                    }
                    //绘制选中序号的边框和角标
                    if(beItem.getSelectCount() > 0){
                        // The outline is inset by half the stroke width so the whole stroke lies
                        // inside the cell and is not cut by the clip. Example: a 15px stroke is
                        // drawn along a rect inset 7.5px.
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeWidth(strokeWidth);
                        canvas_new.drawRect(itemRect.left + strokeWidth/2, itemRect.top + strokeWidth/2,
                                itemRect.right - strokeWidth/2, itemRect.bottom - strokeWidth/2, strokePaint);
                        Rect badgeRect = badgeRects.get(i);
                        strokePaint.setStyle(Paint.Style.FILL);
                        // The same paint, switched to fill, paints the badge background behind the
                        // number.
                        canvas_new.drawRect(badgeRect, strokePaint);
                        Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
                        // Centres the number vertically. `top` is negative and `bottom` positive,
                        // so the baseline is `centerY` minus the midpoint of the two. Example:
                        // `centerY` 30, top -22, bottom 6 gives 30 + 11 - 3 = 38.
                        int baseline = (int) (badgeRect.centerY() - fontMetrics.top/2 - fontMetrics.bottom/2);
                        canvas_new.drawText(beItem.getSelectCount() + "", badgeRect.centerX(), baseline,countPaint);
                    }
                    canvas_new.restoreToCount(saveCount);
                }

            } else if (type == 1) {
                if (separatorData != null) {
                    if (textLayout != null) {
                        int saveCount = canvas_new.save();
                        // `StaticLayout` draws from its own origin, so the canvas is moved to the
                        // label position and then restored.
                        canvas_new.translate(this.textX, this.textY);
                        textLayout.draw(canvas_new);
                        canvas_new.restoreToCount(saveCount);
                    }
                    if (checked) {
                        // The icon shows the separator's own state, and it is drawn only while the
                        // row is in selection mode.
                        if (separatorData.isChecked()) {
                            canvas_new.drawBitmap( GalleryBitmaps.getInstance().getSeparatorCheckedIcon(), null, separatorCheckRect, bitmapPaint);
                        } else {
                            canvas_new.drawBitmap( GalleryBitmaps.getInstance().getSeparatorUncheckedIcon(), null, separatorCheckRect, bitmapPaint);
                        }
                    }
                }
            } else if (type == 3) {
            }
        }
    }

        /** 点击item的监听 */
    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        // Hit-tests the recorded down point. In selection mode any tap on a cell is reported as a
        // click. Otherwise a tap on a play area is reported through `onThumbnailCheck`, and a tap
        // elsewhere on a cell through `onThumbnailClick`.
        if (type == 2) {
            if (checked) {
                int index = findThumbnailIndex(downX, downY);
                if ((index != -1) && (this.listener != null)) {
                    this.listener.onThumbnailClick(this, thumbnails.get(index), this.position);
                }
            } else {
                int index = findPlayIndex(downX, downY);
                if (index != -1) {
                    if (this.listener != null) {
                        this.listener.onThumbnailCheck(this, thumbnails.get(index), this.position);
                    }
                } else {
                    index = findThumbnailIndex(downX, downY);
                    if ((index != -1) && (this.listener != null)) {
                        this.listener.onThumbnailClick(this, thumbnails.get(index), this.position);
                    }
                }
            }
        } else if (type == 1) {
            // A separator tap is reported only in selection mode and only inside `separatorRect`.
            if (isChecked() && isInSeparatorCheck(downX, downY) && (listener != null))
                listener.onSeparatorClick(this, separatorData, this.position);
        }
        return true;
    }

    @Override
    public boolean onDown(float x, float y) {
        // Returning true accepts the gesture from its first event.
        return true;
    }

    @Override
    public boolean onTwoFingerMove(float dx0, float dy0, float dx1, float dy1, float centerX, float centerY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return false;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onFling(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(float factor, float focusX, float focusY) {
        return false;
    }

    @Override
    public boolean onRotate(float degrees) {
        return false;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean onScaleBegin() {
        return false;
    }

    @Override
    public void onRotateEnd() {

    }

    /**
     * Reports `onSeparatorClick(this)` whatever the row type is, as long as a listener is set.
     */
    @Override
    public void onTouchUp(float x, float y) {
        if (listener != null) {
            listener.onSeparatorClick(this);
        }
    }

    /**
     * Reports `onSeparatorLongPress` for every row type.
     */
    @Override
    public void onShowPress(float x, float y) {
        if (listener != null) {
            listener.onSeparatorLongPress(this);
        }
    }


    /**
     * Only thumbnail rows react; the bean under the recorded down point is reported, and a press
     * outside every cell is ignored.
     */
    @Override
    public void onLongPress(float x, float y) {
        if (type == 2) {
            int num = findThumbnailIndex(downX, downY);
            if ((num != -1) && (listener != null)) {
                listener.onThumbnailLongPress(this, thumbnails.get(num), this.position);
            }
        }
    }

    /**
     * Because the methods are abstract, a listener must implement all six, even those it does not
     * use.
     */
    public static abstract class ItemListener {
        public abstract void onThumbnailClick(GalleryItem item, ThumbnailBean bean, int position);
        public abstract void onThumbnailCheck(GalleryItem item, ThumbnailBean bean, int position);
        public abstract void onThumbnailLongPress(GalleryItem item, ThumbnailBean bean, int position);
        public abstract void onSeparatorLongPress(GalleryItem item);
        public abstract void onSeparatorClick(GalleryItem item);
        public abstract void onSeparatorClick(GalleryItem item, SeparatorData data, int position);
    }

    //获取指定数据的绘制区域
    public RectF getRectOf(ThumbnailBean bean) {
        // Returns a copy of the cell's rect, in this view's coordinates, so the caller cannot
        // change the layout. An empty rect is returned for a non-thumbnail row or a bean that is
        // not in the row; `indexOf` matches beans by `equals`.
        if (this.type == 2) {
            if (this.thumbnails == null) {
                return new RectF();
            } else {
                int index = thumbnails.indexOf(bean);
                if (index != -1) {
                    return new RectF(thumbnailRects.get(index));
                }
                return new RectF();
            }

        } else {
            return new RectF();
        }
    }

    //获取指定数据的图片
    public Bitmap getBitmapOf(ThumbnailBean bean) {
        // Returns the current bitmap of the matching cell, or null for a non-thumbnail row, lists
        // not yet created, or a bean that is not in the row.
        if (this.type == 2 &&
                this.thumbnails != null && this.thumbnailBitmaps != null) {
            int index = thumbnails.indexOf(bean);
            if (index != -1) {
                return thumbnailBitmaps.get(index).getBitmap();
            }
            return null;
        } else {
            return null;
        }
    }
}
