package com.melbera.camera.ui.stash.edit;

import com.melbera.camera.model.EmojiBean;

/**
 * Holds the listener of the sticker panel.
 */
public class StickerView {

	public interface StickerViewListener {
		void onPanelShow();

		void onPanelHide();

		void onEmojiSelected(EmojiBean data);

		/**
		 * stickerId: the path of a sticker picture.
		 */
		void onStickerSelected(String stickerId);

		void onStoreClick();
	}
}
