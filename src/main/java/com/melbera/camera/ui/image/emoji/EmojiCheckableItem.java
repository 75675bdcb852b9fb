/*
 * Wraps a checkable image button in an inflated layout so that each item stands for one emoji
 * package, shows its icon and can be marked as chosen. Setting the package name stores it and asks
 * the shared icon loader to fill the button. The drawables and the checked state pass straight
 * through to the inner button.
 */
package com.melbera.camera.ui.image.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.widget.CheckableImageView;

import defaultpackage.EmojiIconLoader;

public class EmojiCheckableItem extends RelativeLayout {

	private CheckableImageView emojiButton;
	private String packageName;
	
	public EmojiCheckableItem(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Attaching to this view makes it the parent of the inflated tree, so the lookup below
		// finds the button; every setter depends on this running in the constructor first.
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_checkable_item, this, true);
		emojiButton = (CheckableImageView) findViewById(R.id.emoji_button);
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		EmojiIconLoader.getInstance().loadPackageIcon(packageName, emojiButton);
	}

	public void setDrawables(Drawable selectedDrawable, Drawable normalDrawable) {
		emojiButton.setDrawables(selectedDrawable, normalDrawable);
	}

	public void setChecked(boolean checked) {
		emojiButton.setChecked(checked);
	}
}
