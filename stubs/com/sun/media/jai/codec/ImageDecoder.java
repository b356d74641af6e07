/*
 * Stand-in for Java Advanced Imaging's codec, which no registry serves; it hands the work on to
 * the JDK's own ImageIO readers.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

import javax.imageio.ImageReader;

public class ImageDecoder
{
	private final ImageReader reader;

	ImageDecoder(ImageReader reader)
	{
		this.reader = reader;
	}

	public int getNumPages() throws IOException
	{
		return reader.getNumImages(true);
	}
}
