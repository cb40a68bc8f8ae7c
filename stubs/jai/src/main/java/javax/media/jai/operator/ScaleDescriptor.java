/*
 * Stand-in for JAI's ScaleDescriptor (JAI is not served): scales and moves an image with Java 2D.
 */
package javax.media.jai.operator;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.jai.Interpolation;
import javax.media.jai.RenderedOp;

public class ScaleDescriptor {

	public static RenderedOp create(RenderedOp source, Float xScale, Float yScale, Float xTrans, Float yTrans,
			Interpolation interpolation, RenderingHints hints) {
		BufferedImage in = source.getAsBufferedImage();
		int width = Math.max(1, Math.round(in.getWidth() * xScale));
		int height = Math.max(1, Math.round(in.getHeight() * yScale));
		// The output is always RGB without alpha, while JAI keeps the source's image layout; the
		// hints argument is ignored.
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation.getRenderingHint());
		g.drawImage(in, Math.round(xTrans), Math.round(yTrans), width, height, null);
		g.dispose();
		return new RenderedOp(out);
	}
}
