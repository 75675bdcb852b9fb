/*
 * Displays one emoji as a selectable tile whose icon has a fixed pixel size given at construction.
 * setItemData keeps the bean for later reads through getItemData and hands this item and the bean
 * to the shared icon loader. setIconBitmap is the entry point that puts a bitmap into the icon.
 */
package com.melbera.camera.ui.image.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.model.EmojiBean;

import defaultpackage.EmojiIconLoader;

public class EmojiItem extends RelativeLayout {

	public ImageView imageView;
	private EmojiBean itemData;
	
	public EmojiItem(Context context, int sizeWidth, int sizeHeight) {
		super(context);
		initView(sizeWidth, sizeHeight);
	}

	private void initView(int sizeWidth, int sizeHeight) {
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_item, this, true);
		setBackgroundResource(R.drawable.emoji_item_selector);
		imageView = (ImageView) findViewById(R.id.emoji);
		// The cast to RelativeLayout.LayoutParams holds only if the image sits directly in a
		// RelativeLayout in the inflated layout; the width and height then fix the icon size in
		// pixels.
		LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
		layoutParams.width = sizeWidth;
		layoutParams.height = sizeHeight;
		imageView.setLayoutParams(layoutParams);
	}
	
	public EmojiBean getItemData() {
		return itemData;
	}

	public void setItemData(EmojiBean bean) {
		this.itemData = bean;
		// The loader gets the whole item rather than its image view.
		EmojiIconLoader.getInstance().loadItemIcon(this,bean);
	}
	
	public void setIconBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
