/*
 * Builds the viewer on its own thread: it creates the shared database holder, passes it to a new
 * panel, adds that panel to the owning bean's center, and then lays the panel out and shows it.
 */
package RALRAREX;

import java.awt.BorderLayout;

final class ComponentInitThread 
	extends Thread 
{
	private EPM_Bean owner;
	ComponentInitThread(EPM_Bean bean) 
	{
		owner = bean;
    }

	public final void run() 
	{	
		EPM_Bean.dbComponent = new DbConnection();
		RuntimeLog.writeLine(EPM_Bean.indent + "Java: EIS_displayImageMgr(), Instantiated DB_BLOB_Component()");
		
		EPM_Bean.component = new EisViewerPanel(EPM_Bean.dbComponent);
        owner.add(EPM_Bean.component, BorderLayout.CENTER);
        RuntimeLog.writeLine(EPM_Bean.indent + "Instantiated EPM_Component()");
        
        EPM_Bean.component.buildLayout();
        EPM_Bean.component.setVisible(true);
        RuntimeLog.writeLine(EPM_Bean.indent + "Completed EIS_PDFMgr_init()");
	}
}
