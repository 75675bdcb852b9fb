package com.melbera.camera.controller;

import com.melbera.camera.db.FilterCategoryBean;

import defaultpackage.EditableSticker;

import java.util.ArrayList;

/**
 * What a saved picture was made with: the filter packs applied and the sticker packs of the
 * stickers it carries.
 */
public class UseEffectInfo {
	private final ArrayList<String> filterPackages = new ArrayList<String>();
	private final ArrayList<EditableSticker> stickers = new ArrayList<EditableSticker>();

	public void addFilter(FilterCategoryBean category) {
		if (!filterPackages.contains(category.getPkgName())) {
			filterPackages.add(category.getPkgName());
		}
	}

	public void addSticker(EditableSticker sticker) {
		stickers.add(sticker);
	}

	public void removeSticker(EditableSticker sticker) {
		stickers.remove(sticker);
	}

	public ArrayList<String> getFilterPackages() {
		return filterPackages;
	}

	/**
	 * Each sticker pack once, in the order first used.
	 */
	public ArrayList<String> getStickerPackages() {
		ArrayList<String> packages = new ArrayList<String>();
		for (EditableSticker sticker : stickers) {
			if (sticker.getPackageName() != null && !packages.contains(sticker.getPackageName())) {
				packages.add(sticker.getPackageName());
			}
		}
		return packages;
	}
}
