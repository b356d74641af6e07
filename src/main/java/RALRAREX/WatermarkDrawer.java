package RALRAREX;

import com.qoppa.pdf.IWatermark;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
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
    		// 600. AUTOMATIC mode keeps the aspect ratio.
    		BufferedImage resized = Scalr.resize(colorImg, Scalr.Method.AUTOMATIC, Scalr.Mode.AUTOMATIC, (int)(0.75*width), (int)(0.75*height), new BufferedImageOp[]{});
    		
            int wWidth = resized.getWidth();
            int wHeight = resized.getHeight();
    		
    		float opacity = (float) 0.40;
            // Type DUV gets a fainter 15% overlay. All other types use 40%.
            if (LicenseManager.getProductType().equals("DUV"))
            {
            	opacity = (float) 0.15;
            }
    		
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity)); 
		    g.drawImage(resized, (width - wWidth) / 2, (height - wHeight) / 2, null);
		   
		   colorImg.flush();
		   resized.flush();
		   // The Graphics2D passed in is disposed here, after drawing.
		   g.dispose();
    	}
    	catch (IOException e)
    	{
            RuntimeLog.writeLine(owner.logIndent + "Exception: " + e.getMessage());
    		return;
    	}
		
	}
}
