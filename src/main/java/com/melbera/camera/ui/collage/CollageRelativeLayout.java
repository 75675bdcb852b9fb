/*
 * Lays a template's cells out as child views sized from the chosen ratio, turns taps, long presses
 * and drags into selection and picture swaps, and renders the collage to bitmaps at output size.
 * Measuring works out the collage size and asks each cell, through layoutCells, for its bounds
 * from the template contour, spacing and corner radius. onLayout then places the cells at those
 * cached bounds, so a measure pass must come before layout. onTouchEvent and the long-press
 * runnable share the touch state (touchedChild, swapSource, dragging, moved) and report presses,
 * drags, clicks and exchanges to the listener. Rendering reuses the on-screen cell positions,
 * scaled up to the output size.
 */
package com.melbera.camera.ui.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.melbera.camera.image.collage.templet.Ratio;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.widget.TextureVideoView;
import com.ox.videolib.CombineBean;

import defaultpackage.CollageChild;
import defaultpackage.PolygonShape;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lays the source pictures into the cells of a template at the chosen ratio, with the chosen
 * spacing and corner rounding over a colour or picture background. A tap selects a cell; after
 * startSwap, or a long press, the next cell tapped or dropped on trades pictures with it. It also
 * draws the collage at output size for saving and exporting.
 */
public class CollageRelativeLayout extends RelativeLayout {
	/**
	 * Length in pixels of the longer side of every rendered output; see getOutputSize.
	 */
	private static final int OUTPUT_SIZE = 1080;
	/**
	 * Frames per second used by getGifBgFrame to turn a GIF background's duration into a frame
	 * count.
	 */
	private static final int FRAME_RATE = 25;

	/**
	 * Callbacks raised from onTouchEvent, the long-press runnable and exchange. For a press or
	 * drag start, exactly one of the two cell arguments is set and the other is null.
	 */
	public interface OnBitmapExchangeListener {
		/**
		 * Receives the template indices of the two cells that traded pictures. When a listener is
		 * set, the layout leaves the swap of the shared source bitmap list to it.
		 */
		void onBitmapExchange(int fromPosition, int toPosition);

		/**
		 * Raised on a down press on the cell that is already the swap source; a drag follows.
		 */
		void onChildPressed(CollageChild template, MagazineChildRectfView magazineTemplet, float x, float y);

		/**
		 * Raised only by the long-press runnable, with the down coordinates; the offsets are
		 * always zero there.
		 */
		void onChildDragStart(CollageChild template, MagazineChildRectfView magazineTemplet, float x, float y,
				float offsetX, float offsetY);

		/**
		 * Reports the pointer in this view's coordinates while a drag stays inside the view.
		 */
		void onChildDragMove(float x, float y);

		/**
		 * Raised instead of onChildDragMove while a dragging pointer is outside the view.
		 */
		void onChildDragHide();

		/**
		 * Raised when a drag ends, whether by release or by cancel.
		 */
		void onChildDragEnd();

		/**
		 * Raised for a tap on a non-magazine cell; magazine cells go to onMagazineChildClick
		 * instead.
		 */
		void onChildClick(CollageChild template);

		void onMagazineChildClick(MagazineChildRectfView view);
	}

	/**
	 * Width divided by height of the collage. It is protected so the magazine subclass can set it
	 * directly.
	 */
	protected float ratio = 1f;
	private PolygonShape templet;
	/**
	 * Shared with the caller by reference, so replaceBitmap and exchange write into the caller's
	 * list. Cell i shows entry i modulo the list size.
	 */
	private ArrayList<Bitmap> sourceBitmaps = new ArrayList<Bitmap>();
	/**
	 * Optional beans, parallel to sourceBitmaps; the list may be null or shorter than the cell
	 * count.
	 */
	private ArrayList<BitmapBean> sourceBeans;
	private int distanceProgress;
	private int roundProgress;
	private int backgroundColor = Color.WHITE;
	private Bitmap backgroundBitmap;
	/**
	 * The background counts as a GIF only when this bean has type 1.
	 */
	private BitmapBean backgroundBean;
	/**
	 * Whether backgroundBitmap may be recycled once it is replaced.
	 */
	private boolean ownBackground;
	/**
	 * Bounds per cell, filled during measure and read by onLayout; empty until the first measure.
	 */
	private RectF[] cellBounds = new RectF[0];
	/**
	 * The cell tapped last and highlighted. rotate, flip, replace and filter calls act on it.
	 */
	private CollageChild selectedChild;
	/**
	 * The cell whose picture trades with the next cell released on. startSwap or a long press sets
	 * it, and each release clears it.
	 */
	private CollageChild swapSource;
	/**
	 * The cell under the current down event; the long-press runnable reads it.
	 */
	private CollageChild touchedChild;
	private boolean childTouched;
	private boolean dragging;
	/**
	 * Set once the pointer leaves the touch-slop square around the down point. It blocks both the
	 * long press and tap selection.
	 */
	private boolean moved;
	private boolean touchable = true;
	/**
	 * When set, a down arms no long press and a tap selects no cell.
	 */
	private boolean filterMode;
	private boolean isFilter;
	/**
	 * The mode of the last startPlay, which replay reuses.
	 */
	private boolean playTogether = true;
	/**
	 * A snapshot drawn in place of the cells while rendering is paused; see pauseRender.
	 */
	private Bitmap renderCache;
	private float downX;
	private float downY;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private OnBitmapExchangeListener listener;
	private TextureVideoView.MediaPlayerCallback playerCallback;

	/**
	 * Posted on down with the system long-press timeout. If the finger still rests on the cell
	 * without having moved, that cell becomes the swap source and a drag starts at the down point.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (touchedChild != null && !moved && listener != null) {
				swapSource = touchedChild;
				dragging = true;
				listener.onChildDragStart(asCollageChild(touchedChild), asMagazineChild(touchedChild), downX, downY, 0, 0);
			}
		}
	};

	public CollageRelativeLayout(Context context) {
		this(context, null);
	}

	public CollageRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, and the background is painted there, so drawing has
		// to be enabled.
		setWillNotDraw(false);
		// Movement within this distance in pixels still counts as a tap or a long press.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnBitmapExchangeListener(OnBitmapExchangeListener listener) {
		this.listener = listener;
	}

	public void setMediaPlayerCallback(TextureVideoView.MediaPlayerCallback callback) {
		playerCallback = callback;
		// Cells created later receive the callback in applyTemplet.
		for (int i = 0; i < getChildCount(); i++) {
			((CollageChild) getChildAt(i)).setPlayerCallback(callback);
		}
	}

	public void setType(Ratio.RATIO type) {
		// The new ratio takes effect on the next measure, which recomputes the size and the cell
		// bounds.
		ratio = type.value();
		requestLayout();
	}

	public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
		// Kept by reference; the cells change only after applyTemplet or refreshBitmaps.
		sourceBitmaps = bitmaps;
	}

	protected int getSourceCount() {
		return sourceBitmaps.size();
	}

	public void setSourceBitmapBeans(ArrayList<BitmapBean> beans) {
		sourceBeans = beans;
	}

	/**
	 * Cells keep their pictures when the new template has as many cells.
	 */
	public void setTemplet(PolygonShape shape) {
		templet = shape;
		// A different cell count needs new child views. With the same count, only the shapes
		// change at the next measure and the cell pictures stay.
		if (getChildCount() != shape.getCount()) {
			applyTemplet();
		} else {
			requestLayout();
		}
	}

	public int getTempletNumber() {
		// Before any template is set, this falls back to the number of existing cells.
		return templet != null ? templet.getCount() : getChildCount();
	}

	/**
	 * One cell per contour of the template, cell i showing source i.
	 */
	public void applyTemplet() {
		// removeAllViews drops the old cells, so references to them are cleared first.
		selectedChild = null;
		swapSource = null;
		removeAllViews();
		// With no template or no pictures, the collage is left empty.
		if (templet == null || sourceBitmaps.isEmpty()) {
			return;
		}
		for (int i = 0; i < templet.getCount(); i++) {
			// A missing bean gives a plain picture cell with no bean.
			BitmapBean bean = sourceBeans != null && i < sourceBeans.size() ? sourceBeans.get(i) : null;
			CollageChild child = createChild(bean);
			child.setIndex(i);
			// Sources repeat in turn when there are fewer of them than cells; for example, 2
			// sources over 3 cells give sources 0, 1, 0.
			child.setBitmap(sourceBitmaps.get(i % sourceBitmaps.size()), bean);
			child.setPlayerCallback(playerCallback);
			addView(child);
		}
		requestLayout();
	}

	protected CollageChild createChild(BitmapBean bean) {
		// A bean of type 4 gets a video cell; any other bean, or none, gets a picture cell.
		return bean != null && bean.type == 4 ? new CollageVideoView(getContext()) : new CollageChild(getContext());
	}

	/**
	 * Spacing between cells, in thousandths of the collage's shorter side.
	 */
	public void setDistanceProgress(int progress) {
		distanceProgress = progress;
		requestLayout();
	}

	/**
	 * Corner radius, in four-hundredths of the collage's shorter side.
	 */
	public void setRoundProgress(int progress) {
		roundProgress = progress;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The collage fills the available width at the ratio unless that makes it too tall. At
		// ratio 0.75, 1080 x 1500 available gives 1080 x 1440, while 1080 x 1200 gives 900 x 1200.
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
		int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width = availableWidth;
		int height = Math.round(availableWidth / ratio);
		// With an available height of zero, the width-based size stands.
		if (height > availableHeight && availableHeight > 0) {
			height = availableHeight;
			width = Math.round(availableHeight * ratio);
		}
		setMeasuredDimension(width, height);
		// Cell bounds have to exist before the children are measured here and before onLayout
		// places them.
		layoutCells(width, height);
		// Cells without computed bounds are left unmeasured, for example when the template has
		// fewer contours than there are cells.
		for (int i = 0; i < getChildCount() && i < cellBounds.length; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.round(cellBounds[i].width()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(cellBounds[i].height()), MeasureSpec.EXACTLY));
		}
	}

	private void layoutCells(int width, int height) {
		// Only indices that have both a child and a contour get bounds.
		int count = templet == null ? 0 : Math.min(templet.getCount(), getChildCount());
		cellBounds = new RectF[count];
		int shorter = Math.min(width, height);
		// A shorter side of 1000 pixels with distance progress 20 gives a 20-pixel gap. Round
		// progress 40 gives a 100-pixel radius, before each contour's cornerScale is applied.
		int gap = Math.round(distanceProgress * shorter / 1000f);
		float corner = roundProgress * shorter / 400f;
		for (int i = 0; i < count; i++) {
			// setShape takes the contour, collage size, gap and radius and returns the cell's
			// bounds, which are cached for onLayout.
			cellBounds[i] = ((CollageChild) getChildAt(i)).setShape(templet.getContour(i), width, height, gap,
					corner * templet.getCurve(i).cornerScale);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount() && i < cellBounds.length; i++) {
			RectF bounds = cellBounds[i];
			// Right and bottom are computed as the rounded left plus the rounded width, so the
			// laid-out size equals the size measured in onMeasure, which also rounded the width
			// and height.
			getChildAt(i).layout(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.left)
					+ Math.round(bounds.width()), Math.round(bounds.top) + Math.round(bounds.height()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw runs before dispatchDraw, so the background lies under the cells.
		drawBackground(canvas, getWidth(), getHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// While paused, the snapshot replaces the cells. The overlay is still drawn over it,
		// because pauseRender captures the cells without the overlay.
		if (renderCache != null) {
			canvas.drawBitmap(renderCache, 0, 0, paint);
			drawOverlay(canvas, getWidth(), getHeight());
			return;
		}
		super.dispatchDraw(canvas);
		drawOverlay(canvas, getWidth(), getHeight());
	}

	/**
	 * Drawn over the cells; magazine templates draw their frame here.
	 */
	protected void drawOverlay(Canvas canvas, int width, int height) {
	}

	private void drawBackground(Canvas canvas, int width, int height) {
		canvas.drawColor(backgroundColor);
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			// The larger scale makes the picture cover the whole area. A 500 x 1000 picture in
			// 1000 x 1000 scales by 2 to 1000 x 2000 and is shifted up by 500.
			float scale = Math.max(width / (float) backgroundBitmap.getWidth(), height / (float) backgroundBitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate((width - backgroundBitmap.getWidth() * scale) / 2,
					(height - backgroundBitmap.getHeight() * scale) / 2);
			canvas.drawBitmap(backgroundBitmap, matrix, paint);
		}
	}

	/**
	 * The collage at output size: background, then the cells as laid out on screen, scaled up.
	 */
	private Bitmap render(boolean stillCells, boolean animatedCells, boolean overlay) {
		Rect size = getOutputSize();
		Bitmap bitmap = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The view's laid-out size gives the drawing units. Before the first layout the output
		// size is used instead, so the scale is then 1.
		int width = getWidth() > 0 ? getWidth() : size.width();
		int height = getHeight() > 0 ? getHeight() : size.height();
		// For example, a view 720 pixels wide rendering to 1080 is scaled by 1.5.
		canvas.scale(size.width() / (float) width, size.height() / (float) height);
		drawBackground(canvas, width, height);
		for (int i = 0; i < getChildCount(); i++) {
			CollageChild child = (CollageChild) getChildAt(i);
			// Animated and still cells are chosen separately by the two flags.
			if (child.isAnimated() ? animatedCells : stillCells) {
				canvas.save();
				// Each cell draws in its own coordinates, so the canvas is moved to the cell's
				// laid-out position.
				canvas.translate(child.getLeft(), child.getTop());
				child.drawContent(canvas);
				canvas.restore();
			}
		}
		if (overlay) {
			drawOverlay(canvas, width, height);
		}
		return bitmap;
	}

	public Bitmap getCollageBitmap() {
		return render(true, true, true);
	}

	public Bitmap getCollageFrame(long position) {
		return render(true, true, true);
	}

	/**
	 * Leaves the animated cells out.
	 */
	public Bitmap getGifFrame(long position) {
		return render(true, false, true);
	}

	/**
	 * The background and still cells, for clips to be composed over; with animatedCells the
	 * clips' first frames too.
	 */
	public Bitmap getBackgroundBitmap(boolean animatedCells) {
		return render(true, animatedCells, true);
	}

	/**
	 * Only the background colour at output size, without picture or cells.
	 */
	public Bitmap getCollageColorBg() {
		Rect size = getOutputSize();
		Bitmap bitmap = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(backgroundColor);
		return bitmap;
	}

	/**
	 * Output size: the longer side is 1080 pixels.
	 */
	public Rect getOutputSize() {
		// Ratio 1.5 gives 1080 x 720; ratio 0.75 gives 810 x 1080.
		if (ratio >= 1f) {
			return new Rect(0, 0, OUTPUT_SIZE, Math.round(OUTPUT_SIZE / ratio));
		}
		return new Rect(0, 0, Math.round(OUTPUT_SIZE * ratio), OUTPUT_SIZE);
	}

	/**
	 * The output size, rounded down to even sides for video encoders when even is set.
	 */
	public Rect getOutputRect(boolean even) {
		Rect rect = getOutputSize();
		if (even) {
			// For example, 1080 x 607 becomes 1080 x 606.
			rect.right -= rect.right % 2;
			rect.bottom -= rect.bottom % 2;
		}
		return rect;
	}

	public RectF getAllChildRect() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	/**
	 * Where the collage is on screen at its current ratio: centred in the parent's padded area,
	 * even before the next layout pass has moved it there.
	 */
	public RectF getViewRect() {
		View parent = (View) getParent();
		int[] location = new int[2];
		// Without a measured parent, the view's current screen position is used as it is.
		if (parent == null || parent.getWidth() == 0) {
			getLocationOnScreen(location);
			return new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
		}
		parent.getLocationOnScreen(location);
		float width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		float height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
		// The collage is fitted into the padded area and centred. A 1080 x 1500 area at ratio 0.75
		// gives 1080 x 1440, with 30 pixels above and below.
		float contentWidth = Math.min(width, height * ratio);
		float contentHeight = contentWidth / ratio;
		float left = location[0] + parent.getPaddingLeft() + (width - contentWidth) / 2;
		float top = location[1] + parent.getPaddingTop() + (height - contentHeight) / 2;
		return new RectF(left, top, left + contentWidth, top + contentHeight);
	}

	public RectF getContentRectOfScreen() {
		return getViewRect();
	}

	public void setBgColor(int color) {
		// Choosing a colour drops any picture background, and recycles it when it is owned.
		backgroundColor = color;
		setBackgroundPicture(null, null, false);
	}

	/**
	 * A picture background, centre-cropped. ownBitmap: the layout may recycle it once replaced.
	 */
	public void setBackgroundBitmap(Bitmap bitmap, BitmapBean bean, boolean ownBitmap) {
		setBackgroundPicture(bitmap, bean, ownBitmap);
	}

	private void setBackgroundPicture(Bitmap bitmap, BitmapBean bean, boolean ownBitmap) {
		// The old picture is recycled only when it is owned and differs from the new one, so
		// setting the same owned bitmap again keeps it usable.
		if (ownBackground && backgroundBitmap != null && backgroundBitmap != bitmap) {
			backgroundBitmap.recycle();
		}
		backgroundBitmap = bitmap;
		backgroundBean = bean;
		ownBackground = ownBitmap;
		invalidate();
	}

	public boolean isColorBackground() {
		return backgroundBitmap == null;
	}

	public boolean hasGifBackground() {
		return backgroundBitmap != null && backgroundBean != null && backgroundBean.type == 1;
	}

	public int getGifDuration() {
		return hasGifBackground() ? (int) backgroundBean.duration : 0;
	}

	public int getGifBgFrame() {
		// For example, a 2000 ms GIF gives 50 frames at 25 per second.
		return getGifDuration() * FRAME_RATE / 1000;
	}

	/**
	 * One clip per GIF or video cell, in cell order.
	 */
	public ArrayList<CombineBean> getCombineBeans() {
		// Non-animated cells add no clip, so list positions need not match cell indices.
		ArrayList<CombineBean> beans = new ArrayList<CombineBean>();
		for (int i = 0; i < getChildCount(); i++) {
			CollageChild child = (CollageChild) getChildAt(i);
			if (child.isAnimated()) {
				CombineBean bean = new CombineBean();
				bean.file = child.getBitmapBean().path;
				bean.srcDuring = child.getBitmapBean().duration;
				beans.add(bean);
			}
		}
		return beans;
	}

	public void setTouchAble(boolean touchable) {
		this.touchable = touchable;
	}

	public boolean isChildTouched() {
		return childTouched;
	}

	public void setFilterMode(boolean filterMode) {
		this.filterMode = filterMode;
	}

	/**
	 * While the whole collage is being filtered, taps select no cell.
	 */
	public void setIsFilter(boolean isFilter) {
		this.isFilter = isFilter;
	}

	public void clearSelection() {
		// Also ends any pending swap or drag.
		if (selectedChild != null) {
			selectedChild.setHighlighted(false);
		}
		selectedChild = null;
		swapSource = null;
		dragging = false;
	}

	protected CollageChild getSelectedChild() {
		return selectedChild;
	}

	public void startSwap() {
		// With no cell selected, this clears any pending swap source.
		swapSource = selectedChild;
	}

	public void cancelExchange() {
		swapSource = null;
		dragging = false;
	}

	public void rotate(int degrees) {
		if (selectedChild != null) {
			selectedChild.rotate(degrees);
		}
	}

	public void flip(boolean horizontal) {
		if (selectedChild != null) {
			selectedChild.flip(horizontal);
		}
	}

	/**
	 * Puts a new picture into the selected cell and returns its index, or -1 with none selected.
	 */
	public int replaceBitmap(Bitmap bitmap, BitmapBean bean) {
		if (selectedChild == null) {
			return -1;
		}
		int index = selectedChild.getIndex();
		selectedChild.setBitmap(bitmap, bean);
		// The shared lists are updated as well, so a later applyTemplet or refreshBitmaps keeps
		// the new picture. An index past the end of a list leaves that list alone.
		if (index < sourceBitmaps.size()) {
			sourceBitmaps.set(index, bitmap);
		}
		if (sourceBeans != null && index < sourceBeans.size()) {
			sourceBeans.set(index, bean);
		}
		return index;
	}

	/**
	 * The cell showing source makes filtered its picture; returns its index or -1.
	 */
	public int replaceFilterBitmap(Bitmap source, Bitmap filtered) {
		for (int i = 0; i < getChildCount(); i++) {
			CollageChild child = (CollageChild) getChildAt(i);
			// Matched by identity. Only the first cell showing that bitmap changes, even when
			// sources repeat across cells.
			if (child.getSourceBitmap() == source) {
				child.setBitmap(filtered, child.getBitmapBean());
				return child.getIndex();
			}
		}
		return -1;
	}

	public Bitmap getCurrentSourceBitmap() {
		return selectedChild != null ? selectedChild.getSourceBitmap() : null;
	}

	public void setFilterBitmap(Bitmap bitmap) {
		if (selectedChild != null) {
			selectedChild.setDisplayBitmap(bitmap);
		}
	}

	/**
	 * Cell i shows bitmaps[i]; each list entry stands for the source at the same index.
	 */
	public void setFilterBitmaps(ArrayList<Bitmap> bitmaps) {
		for (int i = 0; i < getChildCount(); i++) {
			CollageChild child = (CollageChild) getChildAt(i);
			// Cells whose index is past the end of the list keep their current picture.
			if (child.getIndex() < bitmaps.size()) {
				child.setDisplayBitmap(bitmaps.get(child.getIndex()));
			}
		}
	}

	public void refreshBitmaps() {
		for (int i = 0; i < getChildCount() && !sourceBitmaps.isEmpty(); i++) {
			CollageChild child = (CollageChild) getChildAt(i);
			// Each cell is reassigned from the shared list by its own index and keeps its bean.
			child.setBitmap(sourceBitmaps.get(child.getIndex() % sourceBitmaps.size()), child.getBitmapBean());
		}
	}

	/**
	 * together: every clip starts at once; otherwise the first clip starts and the activity
	 * chains the next one when it ends.
	 */
	public void startPlay(boolean together) {
		playTogether = together;
		// Every cell is stopped before any is started; in sequential mode only the first animated
		// cell is then started.
		stopPlay();
		for (int i = 0; i < getChildCount(); i++) {
			CollageChild child = (CollageChild) getChildAt(i);
			if (child.isAnimated()) {
				child.play();
				if (!together) {
					break;
				}
			}
		}
	}

	public void replay() {
		startPlay(playTogether);
	}

	public void stopPlay() {
		for (int i = 0; i < getChildCount(); i++) {
			((CollageChild) getChildAt(i)).stop();
		}
	}

	public void pausePlay() {
		stopPlay();
	}

	public void pauseVideos() {
		stopPlay();
	}

	public void resumePlay() {
		replay();
	}

	/**
	 * While paused the collage is drawn from one snapshot instead of cell by cell.
	 */
	public void pauseRender() {
		// Skipped before the first layout, since a bitmap of zero size cannot be created.
		if (getWidth() > 0 && getHeight() > 0) {
			Bitmap cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// This calls the parent's child drawing directly and bypasses this class's override,
			// so the snapshot holds the cells without the overlay.
			super.dispatchDraw(new Canvas(cache));
			renderCache = cache;
		}
	}

	public void resumeRender() {
		renderCache = null;
		invalidate();
	}

	public void release() {
		// Stops the clips, drops a pending long press and the snapshot, and clears the picture
		// background, recycling it when owned.
		stopPlay();
		removeCallbacks(longPress);
		renderCache = null;
		setBackgroundPicture(null, null, false);
	}

	private CollageChild childAt(float x, float y) {
		// The search starts from the last child, which is drawn on top, so where cells overlap the
		// upper one wins.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			CollageChild child = (CollageChild) getChildAt(i);
			if (child.getVisibility() == View.VISIBLE
					&& child.containsPoint(x - child.getLeft(), y - child.getTop())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Exactly one of this helper and asMagazineChild returns the cell and the other returns null,
	 * which gives the listener one non-null argument.
	 */
	private static CollageChild asCollageChild(CollageChild child) {
		return child instanceof MagazineChildRectfView ? null : child;
	}

	private static MagazineChildRectfView asMagazineChild(CollageChild child) {
		return child instanceof MagazineChildRectfView ? (MagazineChildRectfView) child : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While touchable, every touch is taken from the cells and handled in onTouchEvent.
		return touchable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			moved = false;
			touchedChild = childAt(x, y);
			// Returning false on down makes the rest of the gesture skip this view; while
			// filtering, no cell reacts.
			if (touchedChild == null || isFilter) {
				return false;
			}
			childTouched = true;
			// A down on the swap source itself starts a drag from it. A down on another cell while
			// a swap is pending waits for the release.
			if (swapSource != null && touchedChild == swapSource && listener != null) {
				dragging = true;
				listener.onChildPressed(asCollageChild(touchedChild), asMagazineChild(touchedChild), x, y);
			} else if (swapSource == null && !filterMode) {
				// A long press is armed only when no swap is pending and filter mode is off.
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Beyond the slop on either axis, the gesture counts as moved and the long press is
			// cancelled; with a slop of 16, a 20-pixel drift cancels it.
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				moved = true;
				removeCallbacks(longPress);
			}
			if (dragging && listener != null) {
				// Outside the view's bounds the drag is reported as hidden rather than moved.
				if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
					listener.onChildDragHide();
				} else {
					listener.onChildDragMove(x, y);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			childTouched = false;
			CollageChild target = childAt(x, y);
			// A pending swap takes precedence over selection. The release cell trades with the
			// source unless it is the source itself or empty space, and the swap ends either way.
			if (swapSource != null) {
				if (target != null && target != swapSource) {
					exchange(swapSource, target);
				}
				if (dragging && listener != null) {
					listener.onChildDragEnd();
				}
				swapSource = null;
				dragging = false;
			} else if (!moved && target != null && !filterMode) {
				if (selectedChild != null) {
					selectedChild.setHighlighted(false);
				}
				selectedChild = target;
				target.setHighlighted(true);
				if (listener != null) {
					if (target instanceof MagazineChildRectfView) {
						listener.onMagazineChildClick((MagazineChildRectfView) target);
					} else {
						listener.onChildClick(target);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			childTouched = false;
			if (dragging && listener != null) {
				listener.onChildDragEnd();
			}
			// A cancel ends any swap without an exchange.
			cancelExchange();
			return true;
		default:
			return true;
		}
	}

	/**
	 * The two cells trade pictures; the shared bean list follows, and the listener swaps the
	 * shared bitmap list.
	 */
	private void exchange(CollageChild from, CollageChild to) {
		// The first cell's source picture, displayed picture and bean are saved before it takes
		// the second cell's, then they are given to the second cell.
		Bitmap source = from.getSourceBitmap();
		Bitmap display = from.getDisplayBitmap();
		BitmapBean bean = from.getBitmapBean();
		from.setBitmap(to.getSourceBitmap(), to.getBitmapBean());
		from.setDisplayBitmap(to.getDisplayBitmap());
		to.setBitmap(source, bean);
		to.setDisplayBitmap(display);
		int fromIndex = from.getIndex();
		int toIndex = to.getIndex();
		// If either index lies past the end of the bean list, the list is left unchanged.
		if (sourceBeans != null && fromIndex < sourceBeans.size() && toIndex < sourceBeans.size()) {
			Collections.swap(sourceBeans, fromIndex, toIndex);
		}
		// With a listener, swapping sourceBitmaps is left to it; without one, the layout swaps the
		// list itself.
		if (listener != null) {
			listener.onBitmapExchange(fromIndex, toIndex);
		} else if (fromIndex < sourceBitmaps.size() && toIndex < sourceBitmaps.size()) {
			Collections.swap(sourceBitmaps, fromIndex, toIndex);
		}
	}
}
