/*
 * Reads images, writes them as JPEG, waits for AWT images to load, scales them and converts them
 * to BufferedImage. trackToBufferedImage waits for the image to load before converting it, so the
 * image's size is known when the buffer is created.
 */
package de.priletia.uis.xfw.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageUtil
{
	private static final String JPG = "jpeg";
	private static final String GIF = "gif";
	private static final String PNG = "png";

	public static BufferedImage read(URL input)	throws IOException
	{
		return ImageIO.read(input);
	}

	public static void writeJPEG(RenderedImage image, File output) throws IOException
	{
		String format = JPG;
        // ImageIO.write returns false when no writer exists for the format; this is turned into an
        // IOException.
        if (!ImageIO.write(image,format,output))
            throw new IOException("Speichern als "+format+" nicht möglich: keine Implementierung gefunden.");
    }

	public static void trackImage(Image image, Component comp) throws InterruptedException, IOException
	{
		// A BufferedImage is already in memory, so there is nothing to wait for.
		if (image instanceof BufferedImage)
			return;
		
		MediaTracker mt = new MediaTracker(comp);
		mt.addImage(image, 0);
		mt.waitForAll();
		// A width of -1 after waiting means the size is still unknown, so the image counts as not
		// loaded.
		if (image.getWidth(null) == -1)
			throw new IOException();
		mt.removeImage(image);
		mt = null;
	}
	
	public static Image scaleImage(Image loadedImage, int scaledWidth, int scaledHeight)	
	{
		// The result has no alpha channel, so transparency is lost; the image is stretched to the
		// target size without keeping its aspect ratio.
		int imageType = BufferedImage.TYPE_INT_RGB;
		
		BufferedImage scaledBI = new BufferedImage(scaledWidth, scaledHeight, imageType);	
		Graphics2D g = scaledBI.createGraphics();
		g.drawImage(loadedImage, 0, 0, scaledWidth, scaledHeight, null);
		g.dispose();
		return scaledBI;
	}

	public static BufferedImage toBufferedImage(Image loadedImage)
	{
		if (loadedImage instanceof BufferedImage)
			return (BufferedImage) loadedImage;
		BufferedImage result;
		
		// Uses ARGB so alpha is kept; the size is read with no observer and is -1 if the image is
		// not loaded, which BufferedImage rejects, so call trackImage first.
		result = new BufferedImage(loadedImage.getWidth(null), loadedImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D bGr = result.createGraphics();
		bGr.drawImage(loadedImage, 0, 0, null);
		bGr.dispose();
		return result;
	}

	public static BufferedImage trackToBufferedImage(Image image, Component comp) throws InterruptedException, IOException
	{
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		trackImage(image, comp);
		return toBufferedImage(image);
	}

}
