/*
 * Stand-in for JAI (JAI is not served): only the "fileload" operation, read with ImageIO.
 */
package javax.media.jai;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JAI {

	public static RenderedOp create(String operation, Object parameter) {
		if (!"fileload".equals(operation))
			throw new IllegalArgumentException("Unsupported operation: " + operation);
		try {
			return new RenderedOp(ImageIO.read(new File(String.valueOf(parameter))));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
