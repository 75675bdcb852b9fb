/*
 * Text tool bar: init builds an edit field, a row of colour swatches and a row of three options
 * for alignment, background and font. The chosen colour, align, background and font live in this
 * view. Colour, alignment and background changes go out through styleChanged as
 * onTextStyleChanged, always with alpha 255; a font change goes out as onFontChanged with a null
 * path. setText and setTextStyle show an existing sticker's state without notifying the listener.
 * They need init to have run first, since they use the views it creates.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;

import defaultpackage.DensityUtil;

/**
 * The text tool: the text being edited, its colour, alignment, background and font.
 */
public class TextBarView extends LinearLayout {
	/**
	 * The swatch children are added in this order, and showStyle relies on child i matching
	 * COLORS[i].
	 */
	private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xffe53935, 0xffff9800, 0xffffeb3b,
			0xff43a047, 0xff1e88e5, 0xff8e24aa};
	/**
	 * The first entry, 0, means no background; the cycle goes none, dark, light and back.
	 */
	private static final int[] BACKGROUNDS = {0, 0x99000000, 0xccffffff};
	private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF, Typeface.MONOSPACE};
	private static final String[] ALIGN_LABELS = {"L", "C", "R"};

	public interface TextBarListener {
		void onTextChanged(String text);

		void onTextStyleChanged(int color, int alignment, int alpha, int fontBackground);

		void onFontChanged(Typeface font, String path);
	}

	private TextBarListener listener;
	private EditText editText;
	private TextView alignButton;
	private LinearLayout colorRow;
	private int color = Color.WHITE;
	/**
	 * An index into ALIGN_LABELS; 1 is "C", the starting alignment.
	 */
	private int align = 1;
	private int background;
	private int font;
	/**
	 * Set while setText writes the field, so the text watcher stays quiet.
	 */
	private boolean muted;

	public TextBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setTextBarListener(TextBarListener listener) {
		this.listener = listener;
	}

	public void init() {
		Context context = getContext();
		int size = DensityUtil.dpToPx(context, 28);
		editText = new EditText(context);
		editText.setHint(R.string.default_string);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only typing reaches the listener; text set through setText is suppressed by
				// muted.
				if (!muted && listener != null) {
					listener.onTextChanged(s.toString());
				}
			}
		});
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		colorRow = new LinearLayout(context);
		for (final int each : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(each);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					color = each;
					styleChanged();
				}
			});
			// Weight 1 with zero width gives the eight swatches equal shares of the row.
			LayoutParams params = new LayoutParams(0, size, 1);
			params.setMargins(4, 4, 4, 4);
			colorRow.addView(swatch, params);
		}
		addView(colorRow);
		LinearLayout options = new LinearLayout(context);
		alignButton = option(options, ALIGN_LABELS[align], new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0 → 1 → 2 → 0, which is L, C, R.
				align = (align + 1) % 3;
				styleChanged();
			}
		});
		option(options, "Bg", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps to the next background. For example, 0 moves to 0x99000000. A value not in
				// the list counts as index 0, so it moves to BACKGROUNDS[1].
				background = BACKGROUNDS[(indexOf(BACKGROUNDS, background) + 1) % BACKGROUNDS.length];
				styleChanged();
			}
		});
		option(options, "Aa", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles through the four typefaces. This does not call styleChanged, so the
				// listener only gets onFontChanged.
				font = (font + 1) % FONTS.length;
				if (listener != null) {
					listener.onFontChanged(FONTS[font], null);
				}
			}
		});
		addView(options, new LayoutParams(LayoutParams.MATCH_PARENT, size));
	}

	private TextView option(LinearLayout row, String label, OnClickListener click) {
		TextView option = new TextView(getContext());
		option.setText(label);
		option.setGravity(android.view.Gravity.CENTER);
		option.setOnClickListener(click);
		row.addView(option, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return option;
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		// An unknown value is treated as the first entry.
		return 0;
	}

	private void styleChanged() {
		showStyle();
		if (listener != null) {
			// Alpha is always sent as 255.
			listener.onTextStyleChanged(color, align, 255, background);
		}
	}

	private void showStyle() {
		alignButton.setText(ALIGN_LABELS[align]);
		for (int i = 0; i < colorRow.getChildCount(); i++) {
			// The chosen swatch is fully opaque and the others are half. A colour not in COLORS
			// leaves every swatch at half.
			colorRow.getChildAt(i).setAlpha(COLORS[i] == color ? 1f : 0.5f);
		}
	}

	/**
	 * Shows the text of the sticker being edited without sending it back.
	 */
	public void setText(String text) {
		muted = true;
		editText.setText(text);
		// Puts the cursor at the end of the shown text.
		editText.setSelection(editText.getText().length());
		muted = false;
	}

	public void setTextStyle(int color, int align, int background) {
		this.color = color;
		// Alignment is clamped to 0..2, so 5 becomes 2 and -1 becomes 0. The colour and background
		// are kept even if they are not in the lists, and nothing is sent to the listener.
		this.align = Math.max(0, Math.min(2, align));
		this.background = background;
		showStyle();
	}

	/**
	 * No text is being edited.
	 */
	public void reset() {
		setText("");
	}
}
