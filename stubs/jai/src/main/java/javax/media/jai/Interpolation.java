/*
 * Stand-in for JAI's Interpolation (JAI is not served): the bilinear Java 2D interpolation.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class Interpolation {

	public static final int INTERP_BILINEAR = 1;

	private final Object hint;

	private Interpolation(Object hint) {
		this.hint = hint;
	}

	/** Only bilinear interpolation is asked for. */
	public static Interpolation getInstance(int type) {
		return new Interpolation(RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}

	public Object getRenderingHint() {
		return hint;
	}
}
