/*
 * Stand-in for the commercial PDF viewer component's watermark hook, which no registry serves.
 * The viewer calls it over each rendered page.
 */
package com.qoppa.pdf;

import java.awt.Graphics2D;

public interface IWatermark
{
	void drawWatermark(Graphics2D g, int x, int y, int width, int height);
}
