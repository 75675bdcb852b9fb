package com.melbera.camera.image.collage.templet;

/**
 * The handle in the middle of an inner edge shared by two cells; it moves along its orientation.
 */
public class DragPoint {

	public enum Orientation {
		horizontal, vertical
	}

	public final float x;
	public final float y;
	public final Orientation orientation;

	public DragPoint(float x, float y, Orientation orientation) {
		this.x = x;
		this.y = y;
		this.orientation = orientation;
	}
}
