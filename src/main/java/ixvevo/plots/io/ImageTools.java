package ixvevo.plots.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reading and writing of plot images.
 */
public class ImageTools {

	/**
	 * Writes the image as a PNG file
	 */
	public static void saveImage(BufferedImage image, File file) throws IOException {
		if (!ImageIO.write(image, "png", file))
			throw new IOException("No PNG writer available");
	}
}
