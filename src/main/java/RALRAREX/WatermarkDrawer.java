package RALRAREX;

import com.qoppa.pdf.IWatermark;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.imgscalr.Scalr;

/**
 * Paints one image, scaled and centred, over each area it is given.
 */
final class WatermarkDrawer implements IWatermark
{
	private EisViewerPanel owner;
	
	WatermarkDrawer(EisViewerPanel aContainer)
	{
		owner = aContainer;
	}
	
    public final void drawWatermark(Graphics2D g, int x, int y, int width, int height)
	{
    	try
    	{
    		BufferedImage colorImg = owner.readWatermarkImage();
    		
    		// The image must fit within 75% of the area: for example, 600 x 800 caps it at 450 x
    		// 600. It keeps its aspect ratio, fitted to the side that bounds it.
    		BufferedImage resized = Scalr.resize(colorImg, Scalr.Method.AUTOMATIC, colorImg.getHeight() * width > height * colorImg.getWidth() ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH, (int)(0.75*width), (int)(0.75*height));
    		
            int wWidth = resized.getWidth();
            int wHeight = resized.getHeight();
    		
    		float opacity = 0.40f;
            // Type DUV gets a fainter 15% overlay. All other types use 40%.
            if (LicenseManager.getProductType().equals("DUV"))
            {
            	opacity = 0.15f;
            }
    		
            g = (Graphics2D) g.create();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity)); 
		    g.drawImage(resized, x + (width - wWidth) / 2, y + (height - wHeight) / 2, null);
		   
		   colorImg.flush();
		   resized.flush();
		   // The copy of the Graphics2D passed in is disposed here, after drawing.
		   g.dispose();
    	}
    	catch (IOException e)
    	{
            RuntimeLog.writeLine(owner.logIndent + "Exception: " + e.getMessage());
    		return;
    	}
		
	}
}
