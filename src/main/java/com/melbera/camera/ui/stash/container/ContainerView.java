/*
 * Keeps an ordered list of stickers, draws them within a bound rect and handles touches that
 * select, drag, scale, rotate, delete or open settings for the one selected sticker. Stickers
 * enter through add, which puts them on top, selects them and reports them to the container
 * listener. Selection changes go to the sticker edit listener, and touch phases go to the
 * container listener. Animation time is measured from animationStart and frozen while paused.
 * drawOnCanvas renders the same list at a given frame number instead of the clock.
 */
package com.melbera.camera.ui.stash.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melbera.camera.R;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.ui.image.emoji.CanvasEditEmojiView;

import defaultpackage.DensityUtil;
import defaultpackage.EditableSticker;
import defaultpackage.FileUtils;
import defaultpackage.StickerManager;
import defaultpackage.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer over the collage: pictures, texts and animations that are dragged, scaled
 * and turned with the corner handle, removed with the cross and adjusted with the settings dot.
 * Bound rects come in screen coordinates; stickers live in this view's coordinates.
 */
public class ContainerView extends View {
	/**
	 * Frames per second, used to convert between frame numbers and milliseconds in getFrame and
	 * drawOnCanvas.
	 */
	private static final int FRAME_RATE = 25;

	public interface ContainerListener {
		void onStickerTouched();

		void onEditTouchDown();

		void onEditTouchUp();

		void onStickerAdded(EditableSticker sticker);

		void onStickerRemoved(EditableSticker sticker);

		void showStickerSetting();

		void hidePopMenu();
	}

	/**
	 * ACTION_DOWN picks the mode and a second pointer switches it to PINCH; MOVE and UP then act
	 * on it, and NONE means the gesture hit neither a sticker nor a handle.
	 */
	private static final int NONE = 0, DRAG = 1, SCALE = 2, DELETE = 3, SETTING = 4, PINCH = 5;

	/**
	 * Stickers are drawn in list order and hit-tested from the end, so the most recently added one
	 * is on top both on screen and for touches.
	 */
	private final ArrayList<EditableSticker> stickers = new ArrayList<EditableSticker>();
	private EditableSticker selected;
	private ContainerListener containerListener;
	private CanvasEditEmojiView.StickerEditListener stickerEditListener;
	/**
	 * Held in screen coordinates; when it is null, localBound uses this view's own rect.
	 */
	private RectF boundRect;
	private boolean touchable = true;
	private boolean fullTouchable;
	private boolean paused;
	/**
	 * onDraw takes uptime minus this value as the animation time in milliseconds.
	 */
	private long animationStart = SystemClock.uptimeMillis();
	/**
	 * Animation time captured at pause, drawn as a still frame until resume.
	 */
	private long pausedTime;
	private int mode;
	private float lastX;
	private float lastY;
	private float pinchDistance;
	private float pinchAngle;
	/**
	 * A DRAG gesture without movement records the tapped sticker and the time, and a second such
	 * tap on the same text sticker within 400 ms opens its text editing.
	 */
	private boolean moved;
	private long lastTapTime;
	private EditableSticker lastTapped;
	/**
	 * Radius of the drawn handles; near treats any touch within 1.5 times this radius as a hit on
	 * the handle.
	 */
	private final float handleRadius;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleRadius = DensityUtil.dpToPx(context, 12);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.5f));
		framePaint.setColor(Color.WHITE);
	}

	public void setContainerListener(ContainerListener listener) {
		containerListener = listener;
	}

	public void setStickerEditListener(CanvasEditEmojiView.StickerEditListener listener) {
		stickerEditListener = listener;
	}

	public void setBoundRect(RectF rect) {
		boundRect = rect;
		invalidate();
	}

	public RectF getBoundRect() {
		return boundRect;
	}

	/**
	 * This view's rect on screen.
	 */
	public RectF getRect() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
	}

	private RectF localBound() {
		// Copies the rect so the stored bound is not moved, then shifts it by this view's screen
		// position; a bound top of 300 with the view at screen y 200 gives a local top of 100.
		RectF rect = new RectF(boundRect != null ? boundRect : getRect());
		int[] location = new int[2];
		getLocationOnScreen(location);
		rect.offset(-location[0], -location[1]);
		return rect;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * Fully touchable, a touch beside every sticker is taken too (and deselects); otherwise it
	 * goes to the collage below.
	 */
	public void setFullTouchable(boolean fullTouchable) {
		this.fullTouchable = fullTouchable;
	}

	public void addEmoji(EmojiBean bean) {
		Bitmap bitmap = StickerManager.loadStickerBitmap(bean);
		if (bitmap != null) {
			EditableSticker sticker = new EditableSticker(bitmap, bean.getPackageName());
			sticker.placeIn(localBound());
			add(sticker);
		}
	}

	public void applySticker(String path) {
		Bitmap bitmap = FileUtils.decodeFile(path, null);
		if (bitmap != null) {
			EditableSticker sticker = new EditableSticker(bitmap, null);
			sticker.placeIn(localBound());
			add(sticker);
		}
	}

	/**
	 * The stickers were placed in screen coordinates.
	 */
	public void addTemplateStickers(List<EditableSticker> templateStickers) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		for (EditableSticker sticker : templateStickers) {
			// Shifts each sticker from screen into view coordinates by the view's screen position
			// before adding it.
			sticker.getMatrix().postTranslate(-location[0], -location[1]);
			add(sticker);
		}
	}

	/**
	 * A new sticker goes on top, becomes selected without text editing and is reported to the
	 * container listener.
	 */
	private void add(EditableSticker sticker) {
		stickers.add(sticker);
		select(sticker, false);
		if (containerListener != null) {
			containerListener.onStickerAdded(sticker);
		}
		invalidate();
	}

	private void remove(EditableSticker sticker) {
		stickers.remove(sticker);
		// The selection is cleared only when the removed sticker was the selected one, so onDraw
		// stops framing a sticker that is no longer in the list.
		if (selected == sticker) {
			selected = null;
		}
		if (containerListener != null) {
			containerListener.onStickerRemoved(sticker);
		}
		invalidate();
	}

	private void select(EditableSticker sticker, boolean editText) {
		selected = sticker;
		if (stickerEditListener != null) {
			stickerEditListener.onEditStickerSelected(sticker, editText);
		}
		invalidate();
	}

	public EditableSticker getSelectedSticker() {
		return selected;
	}

	public void deselectAll() {
		selected = null;
		invalidate();
	}

	public void finishEditing() {
		deselectAll();
	}

	public void removeStickerPackage(String packageName) {
		// Iterates over a copy because remove changes the list; a null package name removes
		// nothing.
		for (EditableSticker sticker : new ArrayList<EditableSticker>(stickers)) {
			if (packageName != null && packageName.equals(sticker.getPackageName())) {
				remove(sticker);
			}
		}
	}

	/**
	 * Editing with create adds a text sticker in the middle and has its text edited.
	 */
	public void setTextEditMode(boolean editing, boolean create) {
		// Only editing together with create adds a sticker. It is added directly rather than
		// through add, so it is centred instead of placed by placeIn and is selected with editText
		// true.
		if (editing && create) {
			TextSticker sticker = new TextSticker(getContext().getString(R.string.default_string),
					DensityUtil.dpToPx(getContext(), 28), 0);
			RectF bound = localBound();
			sticker.moveCentreTo(bound.centerX(), bound.centerY());
			stickers.add(sticker);
			if (containerListener != null) {
				containerListener.onStickerAdded(sticker);
			}
			select(sticker, true);
		}
	}

	private TextSticker selectedText() {
		// Returns null for picture stickers or when nothing is selected, so the text setters below
		// then do nothing.
		return selected != null && selected.getType() == EditableSticker.TYPE_TEXT ? (TextSticker) selected : null;
	}

	/**
	 * An empty text shows the placeholder.
	 */
	public void setText(String text) {
		TextSticker sticker = selectedText();
		if (sticker != null) {
			sticker.setText(text == null || text.length() == 0 ? getContext().getString(R.string.default_string) : text);
			invalidate();
		}
	}

	public void setTextStyle(int color, int align, int alpha, int background) {
		TextSticker sticker = selectedText();
		if (sticker != null) {
			sticker.setTextStyle(color, align, alpha, background);
			invalidate();
		}
	}

	public void setTextFont(Typeface typeface, String path) {
		TextSticker sticker = selectedText();
		if (sticker != null) {
			sticker.setFont(typeface, path);
			invalidate();
		}
	}

	public boolean hasAnimatedSticker() {
		for (EditableSticker sticker : stickers) {
			if (sticker.isAnimated()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The longest animation, in milliseconds; 0 without animations.
	 */
	public int getDuration() {
		int duration = 0;
		for (EditableSticker sticker : stickers) {
			duration = Math.max(duration, sticker.getDuration());
		}
		return duration;
	}

	public int getFrame() {
		// Integer division truncates: 2000 ms gives 2000 * 25 / 1000 = 50 frames, and 1030 ms
		// gives 25.
		return getDuration() * FRAME_RATE / 1000;
	}

	public void pauseAnimation() {
		if (!paused) {
			paused = true;
			// Repeated pauses are ignored, so the stored elapsed time is not overwritten by a
			// later clock reading.
			pausedTime = SystemClock.uptimeMillis() - animationStart;
		}
	}

	public void resumeAnimation() {
		if (paused) {
			paused = false;
			// Moves the origin back by the paused time: paused at 2500 ms and resumed at uptime
			// 9000 gives an origin of 6500, so time continues from 2500.
			animationStart = SystemClock.uptimeMillis() - pausedTime;
			invalidate();
		}
	}

	public void release() {
		stickers.clear();
		selected = null;
	}

	/**
	 * Draws the stickers as they are at frame onto canvas, whose origin is the bound rect's top
	 * left, scale times larger than on screen.
	 */
	public void drawOnCanvas(Canvas canvas, float scale, int frame) {
		// The scale is applied before the translate, so the bound's top left lands at the canvas
		// origin and one view pixel becomes scale canvas pixels.
		RectF bound = localBound();
		canvas.save();
		canvas.scale(scale, scale);
		canvas.translate(-bound.left, -bound.top);
		for (EditableSticker sticker : new ArrayList<EditableSticker>(stickers)) {
			// Frame 10 becomes 10 * 1000 / 25 = 400 ms; the long literal keeps the product in long
			// arithmetic.
			sticker.draw(canvas, frame * 1000L / FRAME_RATE);
		}
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While paused the frozen time is drawn, so animations do not advance.
		long time = paused ? pausedTime : SystemClock.uptimeMillis() - animationStart;
		for (EditableSticker sticker : stickers) {
			sticker.draw(canvas, time);
		}
		if (selected != null) {
			// The four corners come as x,y pairs. Corner 0 holds the delete handle, corner 2 the
			// scale-and-rotate handle and corner 1, for image stickers only, the settings handle,
			// matching the checks in onTouchEvent.
			float[] corners = selected.getCorners();
			Path frame = new Path();
			frame.moveTo(corners[0], corners[1]);
			for (int i = 2; i < 8; i += 2) {
				frame.lineTo(corners[i], corners[i + 1]);
			}
			frame.close();
			canvas.drawPath(frame, framePaint);
			drawHandle(canvas, corners[0], corners[1], 0xffe53935);
			drawHandle(canvas, corners[4], corners[5], 0xff1e88e5);
			if (selected.getType() == EditableSticker.TYPE_IMAGE) {
				drawHandle(canvas, corners[2], corners[3], 0xff43a047);
			}
		}
		// A new frame is requested only while not paused and an animated sticker exists, so a
		// static layer is not redrawn continuously.
		if (!paused && hasAnimatedSticker()) {
			postInvalidateOnAnimation();
		}
	}

	private void drawHandle(Canvas canvas, float x, float y, int color) {
		handlePaint.setColor(color);
		canvas.drawCircle(x, y, handleRadius, handlePaint);
	}

	private boolean near(float x, float y, float[] corners, int corner) {
		// At 12 dp and density 2 the handle radius is 24 px, so a touch within 36 px of the corner
		// counts as a hit.
		return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= handleRadius * 1.5f;
	}

	private EditableSticker stickerAt(float x, float y) {
		// Walks from the top of the drawing order down, so the topmost sticker under the point is
		// returned.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i).contains(x, y)) {
				return stickers.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch reach the views below.
		if (!touchable) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = NONE;
			moved = false;
			float[] corners = selected != null ? selected.getCorners() : null;
			// Handles are tested before stickers and only on the selected one; if both corners are
			// in range, as on a very small sticker, delete takes precedence over scale.
			if (corners != null && near(x, y, corners, 0)) {
				mode = DELETE;
			} else if (corners != null && near(x, y, corners, 2)) {
				mode = SCALE;
			} else if (corners != null && selected.getType() == EditableSticker.TYPE_IMAGE && near(x, y, corners, 1)) {
				mode = SETTING;
			} else {
				EditableSticker hit = stickerAt(x, y);
				if (hit != null) {
					mode = DRAG;
					if (hit != selected) {
						select(hit, false);
					}
				} else if (!fullTouchable) {
					// Not consuming DOWN means the rest of this gesture does not come here, so a
					// touch beside the stickers reaches the collage.
					return false;
				} else {
					deselectAll();
				}
			}
			// The listener hears only of touches on a sticker or handle; a fully touchable tap on
			// empty space just deselects.
			if (mode != NONE && containerListener != null) {
				containerListener.onEditTouchDown();
				containerListener.onStickerTouched();
				containerListener.hidePopMenu();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only with a selection and exactly two pointers; the starting distance
			// and angle are the reference for MOVE.
			if (selected != null && event.getPointerCount() == 2) {
				mode = PINCH;
				pinchDistance = pointerDistance(event);
				pinchAngle = pointerAngle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves of 1 px or less are not counted, so a slightly shaky tap still counts for the
			// double-tap check.
			if (Math.hypot(x - lastX, y - lastY) > 1) {
				moved = true;
			}
			if (selected != null && mode == DRAG) {
				// Deltas are taken from lastX and lastY, which the end of this method sets on
				// every event.
				selected.getMatrix().postTranslate(x - lastX, y - lastY);
			} else if (selected != null && mode == SCALE) {
				float[] centre = selected.getCentre();
				float before = (float) Math.hypot(lastX - centre[0], lastY - centre[1]);
				float after = (float) Math.hypot(x - centre[0], y - centre[1]);
				// The scale factor is the ratio of distances from the centre, so 100 before and
				// 150 after gives 1.5. A zero starting distance skips scaling, which avoids
				// dividing by zero, and rotation follows the change in angle around the centre.
				if (before > 0) {
					selected.getMatrix().postScale(after / before, after / before, centre[0], centre[1]);
				}
				selected.getMatrix().postRotate((float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
						- Math.atan2(lastY - centre[1], lastX - centre[0])), centre[0], centre[1]);
			} else if (selected != null && mode == PINCH && event.getPointerCount() >= 2) {
				float[] centre = selected.getCentre();
				float distance = pointerDistance(event);
				float angle = pointerAngle(event);
				if (pinchDistance > 0) {
					selected.getMatrix().postScale(distance / pinchDistance, distance / pinchDistance, centre[0], centre[1]);
				}
				selected.getMatrix().postRotate(angle - pinchAngle, centre[0], centre[1]);
				// The reference is updated on every move, so each step applies only the change
				// since the previous event.
				pinchDistance = distance;
				pinchAngle = angle;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Deletion also needs the lift to be inside the handle zone, so sliding off the handle
			// cancels it.
			if (selected != null && mode == DELETE && near(x, y, selected.getCorners(), 0)) {
				remove(selected);
			} else if (selected != null && mode == SETTING && containerListener != null) {
				containerListener.showStickerSetting();
			} else if (mode == DRAG && !moved) {
				long now = SystemClock.uptimeMillis();
				// A second still tap on the same text sticker within 400 ms reselects it with
				// editText true; lastTapped is updated only after this check.
				if (lastTapped == selected && now - lastTapTime < 400 && selectedText() != null) {
					select(selected, true);
				}
				lastTapped = selected;
				lastTapTime = now;
			}
			if (mode != NONE && containerListener != null) {
				containerListener.onEditTouchUp();
			}
			mode = NONE;
			break;
		// A cancelled gesture ends the edit touch without deleting, opening settings or counting a
		// tap.
		case MotionEvent.ACTION_CANCEL:
			if (mode != NONE && containerListener != null) {
				containerListener.onEditTouchUp();
			}
			mode = NONE;
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	private static float pointerDistance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float pointerAngle(MotionEvent event) {
		// The angle in degrees, between -180 and 180, of the line from pointer 0 to pointer 1; its
		// change between moves is the rotation applied.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
