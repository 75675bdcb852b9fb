package com.melbera.camera.model;

/**
 * One item of the sticker panel: a picture of an installed sticker pack, or an animation built
 * from a templet (animType 0 to 2 from the templet, 3 and 4 the fading and popping texts).
 */
public class EmojiBean {
	private final String packageName;
	private final String path;
	private final boolean animTemplet;
	private final int animType;
	private final Object templet;

	public EmojiBean(String packageName, String path) {
		this(packageName, path, false, 0, null);
	}

	public EmojiBean(String packageName, int animType, Object templet) {
		this(packageName, null, true, animType, templet);
	}

	private EmojiBean(String packageName, String path, boolean animTemplet, int animType, Object templet) {
		this.packageName = packageName;
		this.path = path;
		this.animTemplet = animTemplet;
		this.animType = animType;
		this.templet = templet;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * The picture file; null for an animation.
	 */
	public String getPath() {
		return path;
	}

	public boolean isAnimTemplet() {
		return animTemplet;
	}

	public int getAnimType() {
		return animType;
	}

	public Object getTemplet() {
		return templet;
	}
}
