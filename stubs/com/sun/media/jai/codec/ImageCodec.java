/*
 * Stand-in for Java Advanced Imaging's codec, which no registry serves; it hands the work on to
 * the JDK's own ImageIO readers.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public abstract class ImageCodec
{
	/** Throws an IOException when the stream does not hold an image of that format. */
	public static ImageDecoder createImageDecoder(String format, InputStream source, Object param) throws IOException
	{
		ImageInputStream input = ImageIO.createImageInputStream(source);
		Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
		while (readers.hasNext())
		{
			ImageReader reader = readers.next();
			if (reader.getFormatName().equalsIgnoreCase(format))
			{
				reader.setInput(input);
				return new ImageDecoder(reader);
			}
		}
		throw new IOException("Not a " + format + " image");
	}
}
