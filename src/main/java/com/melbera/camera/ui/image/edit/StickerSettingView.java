/*
 * Opacity panel for the sticker selected in a ContainerView: the slider writes the sticker's alpha
 * and redraws the container. A separate top view mirrors this panel's visibility, and clicking it
 * hides the panel and calls onDismiss.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ui.stash.container.ContainerView;

import defaultpackage.EditableSticker;

/**
 * The selected sticker's settings: its opacity. The top view's button closes them.
 */
public class StickerSettingView extends LinearLayout {

	public interface StickerSettingListener {
		void onDismiss();
	}

	private ContainerView containerView;
	private StickerSettingListener listener;
	private View topView;
	private final SeekBar opacity;

	public StickerSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView label = new TextView(context);
		label.setText(R.string.collage_sticker_opacity);
		addView(label);
		opacity = new SeekBar(context);
		// The slider's 0..255 range is read from getAlpha and passed to setAlpha unchanged.
		opacity.setMax(255);
		opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditableSticker sticker = containerView != null ? containerView.getSelectedSticker() : null;
				// Only user drags are written back; the setProgress in setVisibility also fires
				// this callback, but with fromUser false.
				if (fromUser && sticker != null) {
					sticker.setAlpha(progress);
					// The container is redrawn so the new alpha shows at once.
					containerView.invalidate();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		addView(opacity, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setEditStickerView(ContainerView containerView) {
		this.containerView = containerView;
	}

	public void setStickerSettingListener(StickerSettingListener listener) {
		this.listener = listener;
	}

	public void setTopView(View topView) {
		this.topView = topView;
		// The top view starts in the same state as the panel at the moment it is attached.
		topView.setVisibility(getVisibility());
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This calls the override below, so the top view hides too.
				setVisibility(GONE);
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}

	/**
	 * Opening shows the selected sticker's opacity; the top view shows and hides along.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Before setTopView there is no top view to update.
		if (topView != null) {
			topView.setVisibility(visibility);
		}
		EditableSticker sticker = containerView != null ? containerView.getSelectedSticker() : null;
		// The slider is loaded from the sticker only when the panel opens and a sticker is
		// selected.
		if (visibility == VISIBLE && sticker != null) {
			opacity.setProgress(sticker.getAlpha());
		}
	}
}
