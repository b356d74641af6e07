/*
 * Acts as the form-facing bean for the document viewer. Construction checks the license state,
 * picks the product name and sets the non-PDF reader flag. EIS_displayPDFMgr then builds the panel
 * and database holder, which are kept in static fields that the other EIS_ methods delegate to.
 * The open methods check the file type against that flag and record in docOrigin where the
 * document came from. processCompleted and EIS_isProcessCompleted let the form follow work done on
 * other threads.
 */
package RALRAREX;

import java.awt.BorderLayout;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import oracle.forms.ui.VBean;

public class EPM_Bean extends VBean
{
    /**
     * EIS_isProcessCompleted returns this value: "N" from the moment the panel hands work to a
     * thread until processCompleted ends it.
     */
    public static String isProcessComplete = "N";
    public static String docOrigin = "";
    public static boolean EPM_BeanConfigured = false;
    
	private static SimpleDateFormat formatDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * An INVALID license state shows an error dialog and returns at once, so the non-PDF flag is
	 * not set and the final log line is not written.
	 */
	public EPM_Bean(){
		setLayout(new BorderLayout());

        if (LicenseManager.getLicenseTag().equals("Y")) {
            productName = "Ezy PDF Manager";
        }
        else {
            productName = "Ezy PDF Viewer";
        }

        RuntimeLog.writeLine(indent + productName + " Bean Instantiation, S/W License Validated? " + LicenseValidator.licenseValid);
	
        try {
        	// A failure here is ignored, and the default look and feel stays.
        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
        }
        catch (Exception e) { }
        
        if (RuntimeLog.getValidity().equalsIgnoreCase("INVALID")) 
        {
        	JOptionPane.showMessageDialog(null,
    			  "Software License has NOT been validated correctly for " + productName + " Bean use.",
    			  productName + " - ERROR",
    			  JOptionPane.ERROR_MESSAGE,
    			  new ImageIcon(errorIcon));
    		return;
        }
        else
        {
        	//If Licensing check passed, make sure Non PDF File Reader option has been SET
       		nonPDFFileReaderFlag = LicenseManager.getCustomerRef();
       		// An empty value defaults to "N", which makes the open methods reject any file whose
       		// extension is not pdf.
       		if (nonPDFFileReaderFlag.isEmpty()) nonPDFFileReaderFlag = "N";
        }
        
        RuntimeLog.writeLine(indent + "Registered & Instantiated " + productName + " Bean: " + getName() + ", Non-PDF File Reader Licensed? " + nonPDFFileReaderFlag);
	}
	
    static String indent = "     ";
    
    /**
     * Stays null until EIS_displayPDFMgr runs; every method below that uses component or
     * dbComponent depends on that call.
     */
    static EisViewerPanel component = null;
	   
	   static DbConnection dbComponent;
	   private static String warnIconPath = "/icons/warnStatus.gif";
	   private static String infoIconPath = "/icons/infoStatus.gif";
	   private static URL warnIcon = EPM_Bean.class.getResource(warnIconPath);
	   private static URL infoIcon = EPM_Bean.class.getResource(infoIconPath);
	   private static String productName;
	   private static String fileExtension;
	   public static String nonPDFFileReaderFlag;
	   private static String errorIconPath = "/icons/errorStatus.gif";
	   private static URL errorIcon = EPM_Bean.class.getResource(errorIconPath);
	   
		/**
		 * The panel is built on its own thread, and this call waits for it, so component and
		 * dbComponent are assigned when it returns.
		 */
		public void EIS_displayPDFMgr() 
		{
			Thread initializationThread = new ComponentInitThread(this);
			initializationThread.start();
			// If the wait is interrupted, the exception is only logged, and the thread may still
			// be building the panel.
			try { initializationThread.join(); }
			catch (InterruptedException e) { RuntimeLog.writeLine(indent + "Exception: " + e); }
		}

		public void EIS_showAnnotCtrls(String showCtrl)
		{
			//Show or Hides the Text Annotation controls
			component.showAnnotControls(showCtrl);
		}
		
		public void EIS_showPrintBtn(String showBtn)
		{
			//Show or Hides the Print button
			component.showPrintButton(showBtn);
		}
		
		public void EIS_setURLFormValues(String formAction, String redirectURL)
		{
			component.setUploadForm(formAction, redirectURL);
		}
		
		public String EIS_selectFile() 
		{
			//Show File Selection panel
			return component.chooseFile();
		}
		
		public void EIS_Set_JDBC_Conn(String host, String port, String sid, String user, String pass) 
		{
			dbComponent.setConnectionParams(host, port, sid, user, pass);			
		}
		
		public void EIS_BLOB_Table_Column_PK(String table, String blobColumn, String pkColumn)
		{
			dbComponent.setBlobLocation(table, blobColumn, pkColumn);
		}
		
		public void EIS_setOpenDocOptions(String options) {
			component.allowedOrigins = options;
			RuntimeLog.writeLine(indent + "EIS_setOpenDocOptions(), options: " + component.allowedOrigins);
		}
		
		public void EIS_openFilename(String fileName) {
			RuntimeLog.writeLine(indent + "Java: EIS_openFilename, filename: " + fileName);
			
			// Takes everything after the last dot, so "scan.v2.PDF" gives "PDF", which passes the
			// case-insensitive check; a name with no dot yields the whole name.
			fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);

			if (nonPDFFileReaderFlag.equals("N") && !fileExtension.equalsIgnoreCase("pdf")) {
				JOptionPane.showMessageDialog(null,
						"Non-PDF File cannot be read as it is NOT Licensed",
						"Ezy PDF Manager - ERROR",
						JOptionPane.ERROR_MESSAGE,
						new ImageIcon(errorIcon));
				return;
			}
			if (fileName.toLowerCase().startsWith("http://") || fileName.toLowerCase().startsWith("https://")) docOrigin = "URL";
			else {
				if (fileName.startsWith("\\")) docOrigin = "SNF";
				else docOrigin = "LF"; //Local File
			}
			
			component.openLocalFile(fileName);
		}
		
		public void EIS_openFTPfilename(String FTPServer, String FTPUser, String FTPPassword, String FTPPort, String fileName, String FTPProtocol) {

			fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
			
			if (nonPDFFileReaderFlag.equals("N") && !fileExtension.equalsIgnoreCase("pdf")) {
				// Unlike the local-file path, a rejected FTP file also clears the current document
				// before the dialog appears.
				component.clearDocument();
				JOptionPane.showMessageDialog(null,
						"Non-PDF File cannot be read as it is NOT Licensed",
						"Ezy PDF Manager - ERROR",
						JOptionPane.ERROR_MESSAGE,
						new ImageIcon(errorIcon));
				return;
			}
			component.openFtpDocument(FTPServer, FTPUser, FTPPassword, FTPPort, fileName, FTPProtocol);
		}
		
		public void EIS_openDBBLOB(String dbPK) {
			RuntimeLog.writeLine(indent + "Java: EIS_openDBBLOB, BLOB Table PK Value: " + dbPK);

			// Database documents skip the extension check that the file and FTP paths apply.
			docOrigin = "DB";
			component.openDbDocument(dbPK);
		}
		
		public void EIS_UpdateDocument() {
			RuntimeLog.writeLine(indent + "Java: EIS_UpdateDocument");
			
			component.updateDocument();
		}
		
		public int EIS_getIntInfo(String infoLabel)
		{
			try {
				RuntimeLog.writeLine(indent + "Java: EIS_getIntInfo(" + infoLabel + ")");	
				return component.getPageInfo(infoLabel);
			}
			catch (Exception e) {
				RuntimeLog.writeLine(indent + "EXCEPTION: " + e.getMessage());
				// Returns -1 to signal any failure to the form, including a panel that has not
				// been built.
				return -1;
			}
		}
		
		/**
		 * Ends work handed to a thread, in success or error: sets the flag and tells the form.
		 */
		static void processCompleted()
		{
			isProcessComplete = "Y";
			EPM_CustomEventMsgBean.CEMB.SendMessage(EPM_CustomEventMsgBean.CEMB.getHandler(), EPM_CustomEventMsgBean.PROCESSCOMPLETE, "Y");
		}
		
		public String EIS_isProcessCompleted()
		{
			// Each poll waits 50 ms before answering; an interrupted wait reports "Y", so a caller
			// looping on this result stops.
			try { Thread.sleep(50); }
			catch (Exception e) 
			{
				RuntimeLog.writeLine(indent + "Exception: " + e);  
				return "Y";
			}
		
			return isProcessComplete;
		}
		
}
