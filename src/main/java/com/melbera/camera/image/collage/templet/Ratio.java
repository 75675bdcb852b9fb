package com.melbera.camera.image.collage.templet;

/**
 * Aspect ratios a collage can take, as width over height.
 */
public class Ratio {

	public enum RATIO {
		RATIO_1_1(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

		public final int width;
		public final int height;

		RATIO(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public float value() {
			return width / (float) height;
		}

		public String label() {
			return width + ":" + height;
		}
	}
}
