/*
 * Shared color filter built once with saturation set to zero, so anything drawn through it renders
 * in gray tones.
 */
package de.ixlelia.appguard.app.pro.security;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class GrayscaleFilter {
	
	public static final ColorMatrixColorFilter GRAYSCALE_FILTER;
	
	static {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		GRAYSCALE_FILTER = new ColorMatrixColorFilter(cm);
	}
}
