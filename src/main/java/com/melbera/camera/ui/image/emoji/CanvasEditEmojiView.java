package com.melbera.camera.ui.image.emoji;

import defaultpackage.EditableSticker;

/**
 * Holds the listener the sticker layer tells which sticker is being edited.
 */
public class CanvasEditEmojiView {

	public interface StickerEditListener {
		/**
		 * shouldCreate: the text of a new or double-tapped text sticker is to be edited.
		 */
		void onEditStickerSelected(EditableSticker sticker, boolean shouldCreate);
	}
}
