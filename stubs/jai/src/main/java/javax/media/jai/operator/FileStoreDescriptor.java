/*
 * Stand-in for JAI's FileStoreDescriptor (JAI is not served): writes a JPEG with ImageIO at the
 * parameter's quality.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.RenderedOp;

import com.sun.media.jai.codec.JPEGEncodeParam;

public class FileStoreDescriptor {

	public static RenderedOp create(RenderedOp source, String filename, String format, JPEGEncodeParam param,
			Boolean checkFileLocation, RenderingHints hints) {
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(param.getQuality());
		File file = new File(filename);
		file.getParentFile().mkdirs();
		// An older, larger file would otherwise keep its tail.
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(source.getAsBufferedImage(), null, null), writeParam);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			writer.dispose();
		}
		return source;
	}
}
