/*
 * Embeds a document viewer panel that loads files from a local path, an HTTP(S) URL, an FTP or
 * FTPS server or a database BLOB, shows status messages beneath the page, and can write an edited
 * document back. Two license flags, annotLicensed and nonPdfLicensed, decide in buildLayout
 * whether a PDFNotesBean or a read-only PDFViewerBean is built, and almost every later method
 * repeats that test, so buildLayout must run before other viewer calls. The public open methods
 * only start helper threads; the *Internal methods clear the old document, show a busy message,
 * stage the file in tempFilesDir and pass it to loadPdfDocument, which records its outcome in
 * lastStatus. Database reads and updates share whereClause, whereValues and docBaseName, so an
 * update writes back to the rows last read.
 */
package RALRAREX;

import com.qoppa.pdf.IWatermark;
import com.qoppa.pdfNotes.PDFNotesBean;
import com.qoppa.pdfViewer.PDFViewerBean;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * The three KeyListener callbacks at the end are empty; within this class the panel is only ever
 * removed as a key listener from the viewer beans, just before a document is loaded.
 */
public class EisViewerPanel extends JPanel implements KeyListener {
    
    /**
     * buildLayout adds the Update Document button only when this equals "DIRECT".
     */
    private static String deployMode = "FRONTEND";
    
    public static String uploadMessage = "";
    
    private JFileChooser fileChooser;  
    
    /**
     * Resolved once in the static initializer; errorIconUrl supplies the icon for the dialog in
     * isDocumentOpened.
     */
    private static String errorIconPath;
    
    static URL errorIconUrl;
    
    private static String warnIconPath ;
    private static URL warnIconUrl;
     
    private JPanel mainPanel;
 
    private JPanel statusPanel;
    
    private JPanel toolbarPanel;
   
    private JPanel footerPanel;
    
    
    
    /**
     * Icons passed to refreshStatus beside info, warning and error messages; they load from the
     * classpath for each new panel.
     */
    ImageIcon workingIcon = new ImageIcon(getClass().getResource("/icons/working.gif"));
    ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
    ImageIcon warningIcon =  new ImageIcon(getClass().getResource("/icons/warnStatus.gif"));
    ImageIcon errorIcon =  new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
    
    /**
     * Supplies the connection and the table, column and filter settings for BLOB access, and
     * receives blobFilePath, the path of the staged BLOB file.
     */
    DbConnection dbConfig;
    
    private Font statusFont = new Font("Tahoma", Font.BOLD, 14);
     
    /**
     * Outcome of the last load or lookup: "OK", "NODATA", "EMPTYBLOB" or an error message.
     * openFileInternal and openFtpFileInternal show any value other than "OK" as an error.
     */
    String lastStatus;
    
    /**
     * Only one of these two beans is created, in buildLayout: this one when either license flag is
     * "Y". The other stays null, so each viewer access first repeats the same flag test.
     */
    PDFNotesBean notesViewer;
    
    PDFViewerBean pdfViewer;
   
    // Used only to probe whether a BLOB temp file can be loaded as a PDF
    PDFNotesBean bmpCheckViewer = new PDFNotesBean();
    
    
    /**
     * Path or URL last passed to loadPdfDocument; after a local BMP is converted it holds the path
     * of the new .png file.
     */
    String currentFile;
    
    /**
     * Set in buildLayout for the TV and DUV product types; readWatermarkImage opens it, so that
     * method needs it to be set.
     */
    private URL watermarkUrl;
    
    
    /**
     * Static, so the watermark built by the most recent buildLayout is shared by every panel.
     */
    private static IWatermark watermark;
    
    
    
   
    String logIndent = "     ";
    private String fileLogIndent = "           ";
   
    
    /**
     * Only logged by the constructor; staged documents go to tempFilesDir instead.
     */
    private String tempDir = System.getProperty("java.io.tmpdir");
    
    private static String userHome = System.getProperty("user.home");
    /**
     * Per-user folder under the home directory. tempFilesDir ends in "/" so callers can append a
     * file name directly; deleteFiles empties it before most loads, so it normally holds only the
     * current document's files.
     */
    private static String appDataDir = userHome + "/.EPM";
    static String tempFilesDir = appDataDir + "/tempfiles/";
      
    
        
    public String allowedOrigins = "FBC,LCM,SNF,URL";
    
    
   private JButton closeButton = null;
   
   private JButton reloadButton = null;
   
   
    private JButton singlePageButton = null;
    private JButton continuousButton = null;
    private JButton facingButton = null;
    private JButton facingContinuousButton = null;
    
    
    /**
     * "Y" or "N", the last choice made through showAnnotControls. loadPdfDocument and
     * createBlobTempFile use it to decide whether the annotation toolbar comes back after a new
     * document is loaded.
     */
    String annotControlsShown = "N";
    
    private JToolBar mainToolBar = null;
    
     private JLabel statusLabel;
    
      /**
       * Empty means success. openBlob, createBlobTempFile and updateBlob set it, and
       * openDbBlobInternal checks it to decide whether to show an error.
       */
      String errorMsg;
      
    
      private Action buttonListener;
      
      
    Color infoColor = Color.BLUE;
     
    /**
     * Dark red for errors and dark orange for warnings, used as status text colors.
     */
    Color errorColor = new Color(153, 0, 0);
    
   
    Color warnColor = new Color(166, 83, 0);
    
  
      
    /**
     * Builds only the empty panel and the file chooser. The viewer, toolbar and status label come
     * from buildLayout, which must be called before clearStatus, refreshStatus or any method that
     * touches a viewer bean, since all of them use those components.
     */
    public EisViewerPanel(DbConnection dbConfig)  {
        super(new BorderLayout());
        
        setVisible(false);
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                 
        fileChooser = new JFileChooser();
         
        fileChooser.setMultiSelectionEnabled(false);
        
        this.dbConfig = dbConfig;
        
        // If the system look and feel can't be applied, the exception is ignored and the default
        // look and feel stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          
        } catch (Exception ex) {
            
        }
          
        // Created before buildLayout so that createButton can attach this one listener to every
        // toolbar button; each button is told apart by its action command.
        buttonListener = new ViewerActionListener(this);
            
        RuntimeLog.writeLine(logIndent + "User Temp Folder: " + tempDir);
        
        
        setOpaque(true);
        
        setVisible(true);
    }
    
    
    
    /**
     * Holds "col = ?" terms joined by " and ", for example "DEPT = ? and ID = ?". Values are never
     * inlined; bindWhereValues binds them in the order of whereValues.
     */
    String whereClause = "";
    
    private List<String> whereValues = new ArrayList<String>();
    
    /**
     * Base of the staged BLOB file name, for example "Doc_HR_42" for the values 'HR' and 42.
     */
    String docBaseName = "";
    
    
    /**
     * BLOB of the last row read by openBlob; null when no row or an SQL NULL column was found.
     */
    Blob blobData = null;
    private int blobLength;

    String localPath = "";
    
    /**
     * File name of the staged copy of a URL document. openFileInternal sets it, and updateURL
     * turns it into localPath.
     */
    String tempFileName = "";
    
    
    String uploadUrl = "";
  
    String uploadDestFolder = "";
    
    
    /**
     * Stores the upload target and normalises the folder: backslashes become slashes, doubled
     * slashes collapse unless the path is a UNC path, and a trailing "/" is added. The folder must
     * not be empty, since the last-character lookup uses index length minus one.
     */
    public final void setUploadForm(String uploadURL, String uploadDestFolder){
        
        this.uploadUrl = uploadURL;
        this.uploadDestFolder = uploadDestFolder.replace("\\", "/");
        
       // Replace all occurences of '//' with '/' except for UNC file-pathed folders
        if(!this.uploadDestFolder.startsWith("//")){
            this.uploadDestFolder = this.uploadDestFolder.replace("//", "/");
        }

        // Ensures a trailing slash, so "C:/docs/in" becomes "C:/docs/in/" and a file name can be
        // appended directly.
        String uploadDestFolderCharLast = Character.toString(this.uploadDestFolder.charAt(this.uploadDestFolder.length() - 1));
        if(! uploadDestFolderCharLast.equals("/") )
            this.uploadDestFolder = this.uploadDestFolder + "/";
        
        RuntimeLog.writeLine(logIndent + "EIS_setURLFormValues(), uploadURL: " + uploadUrl + ", uploadDestFolder: " + this.uploadDestFolder);

        
    }
    
    
    
    
    /**
     * Shows a modal open dialog, with no parent component, limited to .pdf files. It returns the
     * chosen path, or "" when the user cancels or closes the dialog.
     */
    public final String chooseFile(){
        
        String selectedFile = "";

        fileChooser.setFileFilter(pdfFilter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = fileChooser.showOpenDialog(null);

        if (result == JFileChooser.APPROVE_OPTION) {

            File file = fileChooser.getSelectedFile();
            selectedFile = file.toString();

        }

        RuntimeLog.writeLine(logIndent + "Selected File: " + selectedFile);

        return selectedFile;
    }
    
    
    
 
     /**
      * Shown in the footer that buildLayout adds for the TV product type, followed by the product
      * type name and version.
      */
     private static String productTitle = "Ezy PDF Manager ";
   
    
    static {
          LicenseBean license = new LicenseBean();  
          
          // Icon URLs are resolved once when the class loads, for use in static contexts.
          errorIconPath = "/icons/errorStatus.gif";
          errorIconUrl = EisViewerPanel.class.getResource(errorIconPath);
          warnIconPath = "/icons/warnStatus.gif";
          warnIconUrl = EisViewerPanel.class.getResource(warnIconPath);
    }
  
    
     /**
      * Builds the whole panel and must be called once after construction. It creates the viewer
      * bean the licenses allow, hides the viewer's own open, save and several annotation tools,
      * adds a watermark for the TV and DUV types, builds the custom toolbar, the status bar and an
      * optional footer, hides the annotation toolbar, and finally marks EPM_Bean as configured.
      */
     public final void buildLayout() {
     
         
       
         mainPanel = new JPanel(new BorderLayout());
         
         mainPanel.setBorder(BorderFactory.createEtchedBorder());
        
        
        // The library key is registered before either bean is constructed below.
        PDFNotesBean.setKey("QOPPA_LICENSE_KEY_PLACEHOLDER");
        
        
        // The notes bean, which supports annotations and non-PDF formats, is used when either flag
        // is "Y"; otherwise the plain PDF viewer bean is used.
        if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
            notesViewer = new PDFNotesBean();
        }
        else {
             pdfViewer = new PDFViewerBean(); 
        }
       
        
       // With "OFF", the viewer's own Open button is hidden, and on the notes bean Save is hidden
       // too, so documents are opened and saved only through this panel's methods.
       String openButtonVisible = "OFF";   
        
       if(openButtonVisible.equalsIgnoreCase("ON")){
            if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
                notesViewer.getToolbar().getjbOpen().setVisible(true);
            }
            else {
                pdfViewer.getToolbar().getjbOpen().setVisible(true);
            }
        }
        else {
            if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
                notesViewer.getToolbar().getjbOpen().setVisible(false);
                notesViewer.getEditToolbar().getjbSave().setVisible(false);
            }
            else {
               pdfViewer.getToolbar().getjbOpen().setVisible(false);
            }
       }
        
        
      
        // Hides four drawing and signature tools on the notes bean; the rest of its annotation
        // toolbar stays available, subject to showAnnotControls.
        if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
            notesViewer.getAnnotToolbar().getjbPencil().setVisible(false);
            notesViewer.getAnnotToolbar().getjbCloud().setVisible(false);
            notesViewer.getAnnotToolbar().getjbTypeWriter().setVisible(false);
            notesViewer.getAnnotToolbar().getjbCreateSignField().setVisible(false);
            
            notesViewer.setVisible(true);
            notesViewer.validate();
            notesViewer.repaint();
           
            mainPanel.add(notesViewer, BorderLayout.CENTER);
        }
        else {
            pdfViewer.setVisible(true);
            pdfViewer.validate();
            pdfViewer.repaint();
           
            mainPanel.add(pdfViewer, BorderLayout.CENTER);
       }
        
        
            
       // watermarkUrl is assigned before the drawer is built, because readWatermarkImage reads
       // from it and could not open a null URL.
       if( LicenseManager.getProductType().equals("TV") || LicenseManager.getProductType().equals("DUV") ) {
               
           watermarkUrl = getClass().getResource("/icons/EPM_WM.png");
            watermark = new WatermarkDrawer(this);
            
            if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
                notesViewer.setWatermark(watermark);
            }
            else {
                  pdfViewer.setWatermark(watermark);
            }
           
        }
            
          
         //----------------------------- Custom Buttons -------------------------------------------------
        
         
          mainToolBar = new JToolBar();
           
             
        // A vertical box panel holding the custom toolbar in the NORTH of this panel. The vertical
        // layout ignores the BorderLayout constraint it is given when the toolbar is added.
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.Y_AXIS));
        
            
        // 1. Close Button 
        closeButton = createButton("clearDoc", "EIS_close", KeyEvent.VK_C, "Close Document");
        // Alt+C triggers the "EIS_close" command and Alt+R the "EIS_reloadDoc" command;
        // ViewerActionListener dispatches on these action command strings.
        mainToolBar.add(closeButton);
       
        
        // 2.Reload Button 
        reloadButton = createButton("reloadDoc", "EIS_reloadDoc", KeyEvent.VK_R, "Reload Last Opened Document");
        mainToolBar.add(reloadButton);
        
        
        mainToolBar.addSeparator();
        
        
        //Handle page view button groups
        // 1. Single Page Button 
        
        singlePageButton = createButton("singlePage", "EIS_singlePgView", -1, "Single Page View");
        // The four view buttons pass -1, so they get no mnemonic; their commands select the page
        // modes that setViewMode also offers.
        mainToolBar.add(singlePageButton);
                
        // 2.Continuous Button 
        continuousButton = createButton("continuous", "EIS_singlePgContView", -1, "Single Page Continuous View");
        mainToolBar.add(continuousButton);
        
        // 3.Facing Button 
        facingButton = createButton("facing", "EIS_twoPgsView", -1, "Two Pages View");
        mainToolBar.add(facingButton);
        
        
          // 4.Facing Continuous Button 
        facingContinuousButton = createButton("facingContinuous", "EIS_twoPgsContView", -1, "Two Pages Continuous View");
        mainToolBar.add(facingContinuousButton);
        
        
        // Only in direct mode does the panel offer its own Update button, which sends the
        // "updateDocument" command to the listener.
        if(deployMode.equals("DIRECT") ){
            
             // 5.Update Button 
            JButton updateButton = createButton("openFile", "updateDocument", -1, "Update Document");
            mainToolBar.add(updateButton);
        }
        
         // ------------------------- end of Custom Buttons -------------------------------------------------------------
       
        mainToolBar.setFloatable(false);
        // Rollover shows button borders only while the pointer hovers over them; together with the
        // non-floatable setting, the toolbar stays docked.
        mainToolBar.setRollover(true);
        
        mainToolBar.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
        mainToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
       
        this.toolbarPanel.add(mainToolBar, BorderLayout.NORTH);
        this.add(toolbarPanel, BorderLayout.NORTH);
        
        
       // The status bar sits in the SOUTH of mainPanel, beneath the viewer; the separate footer
       // goes in the SOUTH of this panel itself.
       statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       statusPanel.setBackground(new Color(230,230,230));
        statusLabel = new JLabel();
        statusLabel.setForeground(infoColor);
        statusLabel.setFont(statusFont);
        // The long run of spaces gives the empty label a width; clearStatus resets it to the same
        // text.
        statusLabel.setText("                                                                                                                           ");
        statusLabel.setIcon(null);
        statusPanel.add(statusLabel);
        
        statusPanel.setVisible(true);
        
       
         mainPanel.add(statusPanel, BorderLayout.SOUTH);
         
        mainPanel.validate();
        mainPanel.repaint();
        
   
        // Only the TV product type gets a right-aligned footer naming the product, its type and
        // its version.
        if( LicenseManager.getProductType().equals("TV") ){
            footerPanel = new JPanel();
            footerPanel.setBorder(BorderFactory.createEtchedBorder());
            footerPanel.setLayout(new BorderLayout());
            footerPanel.setBackground(Color.WHITE);
            JLabel footerLabel = new JLabel();
            footerLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
            footerLabel.setForeground(Color.DARK_GRAY);
            footerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            footerLabel.setText(productTitle + LicenseManager.getProductTypeName() + ", " + LicenseManager.getVersion() + " ");
            footerPanel.add(footerLabel);
            this.add(footerPanel, BorderLayout.SOUTH);
       }
        
       
       // Must come after statusLabel exists, because showAnnotControls calls clearStatus. When
       // annotLicensed is "N", this call also writes the "not licensed" error to the status bar at
       // start-up.
       showAnnotControls("N");
        
        this.add(mainPanel, BorderLayout.CENTER);
       
        this.setVisible(true);
     
        // Signals to EPM_Bean that the panel is ready for use.
        EPM_Bean.EPM_BeanConfigured = true;
        
    }
    
     
    /**
     * Read once when the panel is constructed. Field initialisers run before the constructor body,
     * so both flags are set before buildLayout. Most tests compare with "Y"; showAnnotControls and
     * updateDocument also test for "N".
     */
    String annotLicensed = LicenseManager.getLicenseTag();
    
    String nonPdfLicensed = LicenseManager.getCustomerRef();
   
    
    
    /**
     * Shows or hides the annotation toolbar. An empty fileExt, before any load, counts as a PDF.
     * Asking for "Y" on a non-PDF hides the toolbar and reports an error; an unlicensed module
     * reports an error. Any other combination, such as "N" on a non-PDF, only clears the status.
     */
    public final void showAnnotControls(String toShow){
        
        RuntimeLog.writeLine(logIndent + "Java: EIS_showAnnotCtrls, showHide: " + toShow + ", licAnnotModifyFlag: " + annotLicensed + ", fileExt: " + fileExt);
        
        clearStatus();
        
         // Example: annotLicensed "Y", fileExt "PDF" and toShow "Y" match here because the
         // extension is compared ignoring case, so the toolbar is shown and "Y" is remembered.
         if( annotLicensed.equals("Y") && ( fileExt.equalsIgnoreCase("pdf") || fileExt.isEmpty() ) && toShow.equals("Y") ){ 
             
             annotControlsShown = "Y";
             notesViewer.getAnnotToolbar().setVisible(true);
         }
         else if( annotLicensed.equals("Y") && ( fileExt.equalsIgnoreCase("pdf") || fileExt.isEmpty() ) && toShow.equals("N") ){
             annotControlsShown = "N";
             notesViewer.getAnnotToolbar().setVisible(false);
         }
          else if(annotLicensed.equals("Y") && !fileExt.equalsIgnoreCase("pdf") && toShow.equals("Y") ){
             
             annotControlsShown = "N";
             notesViewer.getAnnotToolbar().setVisible(false);
         
              refreshStatus(errorColor, "Annotation Controls are ONLY available when a PDF document is opened.", errorIcon); 
           
         }
        else if(annotLicensed.equals("N") ){
             annotControlsShown = "N";
            RuntimeLog.writeLine(logIndent + "Annotation Controls set to 'N' as it has NOT been Licensed");
            
            refreshStatus(errorColor, "Annotation Controls is NOT available as this module is NOT licensed.", errorIcon); 
         
         }
          
    }
    
    
    
    
    /**
     * Toggles the viewer's built-in Print button on the bean in use. Any value other than "Y"
     * hides it.
     */
    public final void showPrintButton(String toShow){
        
        RuntimeLog.writeLine(logIndent + "Java: EIS_showPrintBtn, showHide: " + toShow );
        
        clearStatus();
        
        if( toShow.equals("Y") ) {
           
            if( annotLicensed.equals("Y") || nonPdfLicensed.equals("Y") ){ 
             
                notesViewer.getToolbar().getjbPrint().setVisible(true);
            }
            else{
                pdfViewer.getToolbar().getjbPrint().setVisible(true);
            }
        }
        else{
           if( annotLicensed.equals("Y") || nonPdfLicensed.equals("Y") ){ 
             
                notesViewer.getToolbar().getjbPrint().setVisible(false);
            }
            else{
                pdfViewer.getToolbar().getjbPrint().setVisible(false);
            }
        }
        
       
    }
    
    
    /**
     * The icon is loaded from "/icons/<imageName>.gif". Every button shares buttonListener and is
     * told apart by its action command.
     */
    private JButton createButton(String imageName, String actionCommand, int mnemonic, String toolTip) {
        
         JButton button = new JButton();
         button.setActionCommand(actionCommand);
         button.setToolTipText(toolTip);
         
         if (mnemonic != -1) {                  // -1 means no mnemonic. This value is the virtual key code
            button.setMnemonic(mnemonic);
         }
        
        button.addActionListener(buttonListener);

        String imgLocation = "/icons/" + imageName + ".gif";
        URL imageURL = EisViewerPanel.class.getResource(imgLocation);
        button.setIcon(new ImageIcon(imageURL));
        
        return button;
    }
    
    
   
     /**
      * Resets the status bar to blank blue text with no icon, then revalidates and repaints both
      * the label and the panel so the change shows at once.
      */
     final void clearStatus(){
        
         statusLabel.setText("                                                                                                                           ");
        statusLabel.setForeground(infoColor);
        statusLabel.setIcon(null);
        statusLabel.revalidate();
        statusLabel.repaint();
        revalidate();
        repaint();
     }
     
     
     /**
      * Each status change is also written to the runtime log, along with the color used.
      */
     void refreshStatus(Color statusColor, String statusMsg, Icon iconImg) {
         
         RuntimeLog.writeLine(logIndent + "refreshStatusLabel(), color: " + statusColor + ", statusMsg: " + statusMsg);
         
       statusLabel.setForeground(statusColor);
       statusLabel.setText(statusMsg);
       statusLabel.setIcon(iconImg);
       
        statusLabel.revalidate();
        statusLabel.repaint();
        revalidate();
        repaint();
    }
     
   
    
     /**
      * A blank or whitespace-only message does nothing, so it neither clears the document nor
      * changes the status. Otherwise the open document is cleared first, so every error shown here
      * leaves an empty viewer.
      */
     final void showError(String errMsg) {
            
         RuntimeLog.writeLine(logIndent + "displayErrMsg(), Msg: " + errMsg);
         
        if (errMsg.trim().isEmpty()){
            return;
        }
       
       clearDocument();
       
       String iconPadding = " ";  // Add one space to the Message so that the text does not overlap icon
       
       refreshStatus(errorColor, iconPadding + errMsg, errorIcon);
        
    }
    
     
     /**
      * Displays the message through DisplayMessageThread and blocks until that thread ends. If the
      * wait is interrupted, this is only logged and the caller carries on.
      */
     final void showBusy(String message) {
      
       Thread busyMessageThread = new DisplayMessageThread(this, message);
       busyMessageThread.start();
       // Waits for the message, so that it cannot overwrite a status that the work sets later.
       try { busyMessageThread.join(); }
       catch (InterruptedException ex) { RuntimeLog.writeLine(logIndent + "Exception: " + ex.getMessage()); }

    }
     
    
    
    
     /**
      * Splits both strings on "|" and pairs the columns with the values in order. Example: columns
      * "DEPT|ID" and values "'HR'|42" give "DEPT = ? and ID = ?", whereValues ["'HR'", "42"] and
      * docBaseName "Doc_HR_42". There must be at least as many values as columns, or nextToken
      * throws; extra values are ignored, and empty tokens such as the one in "A||B" are skipped.
      */
     final void buildWhereClause(String filtercolumns, String filterValues){
          
         // Build SQL WHERE Clause and File Name
         StringTokenizer colToken = new StringTokenizer(filtercolumns, "|");
        StringTokenizer valToken = new StringTokenizer(filterValues, "|");

        String colValue;
        int tokenNum = 0;
        
        // Cleared so that values from an earlier lookup can't shift the positions of the
        // parameters.
        whereValues.clear();
         
        while (colToken.hasMoreTokens()) {
                    // Only the first column starts the clause and the name; every later column
                    // appends " and col = ?" and "_value".
                    if (tokenNum == 0) {
                        colValue = valToken.nextToken().trim();
                        whereClause = colToken.nextToken().trim() + " = ?";
                        whereValues.add(colValue);
                        // Quotes are stripped from the file name only; whereValues keeps them so
                        // bindWhereValues can tell strings from numbers.
                        docBaseName = "Doc_" + colValue.replace("'", "");
                    } else {
                        colValue = valToken.nextToken().trim();
                        whereClause = whereClause + " and " + colToken.nextToken().trim() + " = ?";
                        whereValues.add(colValue);
                        docBaseName = docBaseName + "_" + colValue.replace("'", "");
                    }
                    
                    tokenNum++;
          }
        
        if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
                    RuntimeLog.writeLine(logIndent + "WHERE Clause: " + whereClause);
       }
        
     }
     
     
     /**
      * Binds the whereValues from parameter startIndex on. A single-quoted value is bound as text
      * with its outer quotes removed and doubled quotes undone; otherwise a value that parses as a
      * BigDecimal is bound as a number, and anything else as text. Examples: "'O''Brien'" becomes
      * O'Brien, "42" becomes 42, and "A7" stays the text A7. SELECT starts at 1; UPDATE starts at
      * 2 because parameter 1 is the BLOB.
      */
     private void bindWhereValues(PreparedStatement stmt, int startIndex) throws SQLException {
         for (int i = 0; i < whereValues.size(); i++) {
             String value = whereValues.get(i);
             if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                 stmt.setString(startIndex + i, value.substring(1, value.length() - 1).replace("''", "'"));
             } else {
                 try {
                     stmt.setBigDecimal(startIndex + i, new BigDecimal(value));
                 } catch (NumberFormatException ex) {
                     stmt.setString(startIndex + i, value);
                 }
             }
         }
     }
     
    
     
    
      /**
       * Returns at once. The thread does the loading, and isProcessComplete is set to "N" first so
       * pollers see the work as pending before the thread starts.
       */
      public final void openDbDocument(final String filterValues) {
         
        EPM_Bean.isProcessComplete = "N";
        new OpenDbBlobThread(this,  filterValues).start();
       
     }
    
       
    
    
       
    /**
     * Connects, selects the configured BLOB column with the current whereClause and keeps the BLOB
     * of the last matching row. Results: a connect or SQL failure sets errorMsg; no rows sets
     * lastStatus to "NODATA"; an SQL NULL sets "EMPTYBLOB"; success leaves "OK" and blobData set.
     * Table and column names come from dbConfig and are placed in the text; only the filter values
     * are bound.
     */
    final void openBlob() {

        RuntimeLog.writeLine(logIndent + "EIS_OpenBLOB()");

        blobData = null;
        errorMsg = "";

        try {
            
            errorMsg = dbConfig.connect();
            
            // A non-empty message from connect stops here before lastStatus is reset, so errorMsg
            // alone tells createBlobTempFile to stop.
            if(! errorMsg.trim().isEmpty() ) {
                
                refreshStatus(errorColor, " " + errorMsg, errorIcon);
                
                return;
            }
            
            String blobQry = "SELECT " + dbConfig.blobColumn + " FROM " + dbConfig.blobTable + " where " + whereClause;
            
            if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
                    RuntimeLog.writeLine(logIndent + "SQL: " + blobQry);
            }
            
            lastStatus = "OK";
            
            try
            {
                PreparedStatement mysql = dbConfig.connection.prepareStatement(blobQry);
                
                bindWhereValues(mysql, 1);

                ResultSet rs = mysql.executeQuery();

                // isBeforeFirst is false for an empty result set, so no rows are read and "NODATA"
                // is reported.
                if (!rs.isBeforeFirst()) {

                    RuntimeLog.writeLine(logIndent + "NO DATA FOUND");

                    lastStatus = "NODATA";
                    
                    return;
                }

                while (rs.next()) {
                    
                     blobData = rs.getBlob(dbConfig.blobColumn);
                     
                     if(blobData == null) {
                         RuntimeLog.writeLine(logIndent + "EMPTY BLOB Column");
                    
                         lastStatus = "EMPTYBLOB";
                     
                         return;
                     }
                     
                    // With several matching rows the loop overwrites blobData, so the last row
                    // wins. The length is cast to int, and the value is only logged.
                    blobLength = (int) blobData.length();
                    RuntimeLog.writeLine(logIndent + "Image Data Length: " + blobLength);
                }
     
            }
             
          // --------------------- SQL Exception Processing  --------------------------------------------------------------------------------------------------   
        catch (SQLException sqlex) {

            RuntimeLog.writeLine(logIndent + "OpenBLOB EXCEPTION: " + sqlex.getMessage() );

            // Setting errorMsg too makes createBlobTempFile stop at its errorMsg check; showError
            // clears the viewer and shows the message.
            errorMsg = lastStatus = sqlex.getMessage();
            
            showError(lastStatus);
           
       // ------ Exit the DB Load if an Exception was encountered ----------------------------------------------------
           
         return;
        }
            // --------------------- end of SQL Exception Processing  ---------------------------------------------

           } catch (Exception e) {
               
               errorMsg = e.getMessage();

               showError(errorMsg);

               RuntimeLog.writeLine(logIndent + "openBLOB EXCEPTION: " + errorMsg);
            
           }
       
    }
    
   
   
       
    /**
     * Saves the edited document back to where it came from, chosen by EPM_Bean.docOrigin. It is
     * refused when annotations are unlicensed, when no pages are loaded, or when nothing was
     * modified. LF and SNF save in place, DB starts UpdateBlobThread after a busy message, and URL
     * goes through updateURL; any other origin does nothing.
     */
    public final void updateDocument() {
        
      RuntimeLog.writeLine(logIndent + "EIS_UpdateDocument(), docOrigin: " + EPM_Bean.docOrigin);
      
       errorMsg = "";
         
        if(annotLicensed.equals("N") ){
            
            refreshStatus(errorColor, "Document is NOT allowed to be updated due to Software License restriction. ONLY Viewing of Document is allowed.", errorIcon);
            
            return;
         }
        
          RuntimeLog.writeLine(logIndent + "EIS_UpdateDocument(), PDFManager.getPageCount(): " + notesViewer.getPageCount());
          
          if( notesViewer.getPageCount() == 0){
          
              refreshStatus(errorColor, "Document has not been loaded or has been cleared. Reload or load another document.", errorIcon);
              return;
          }
             
          
          
           if ( !notesViewer.isModified() ) {
                refreshStatus(infoColor, "Document has NOT been modified.", infoIcon);
                
                return;     
           }
         
           // Perform Update of the Document
          
           if( EPM_Bean.docOrigin.equals("LF") || EPM_Bean.docOrigin.equals("SNF") ) {
               
               // When save reports false, no message is shown.
               if ( notesViewer.save() ) {
                   
                     String message = "Document successfully updated in " + (EPM_Bean.docOrigin == "SNF" ? "Shared Network Folder" : "Local Folder"); 
                      
                     refreshStatus(infoColor, message, infoIcon);
                  }
               
                
           }
           
           else if( EPM_Bean.docOrigin.equals("DB") ) {
               
                // The busy message is shown before the thread starts; isProcessComplete is set to
                // "N" so callers know an update is running.
                showBusy("Updating Document. Please Wait...");
            
                EPM_Bean.isProcessComplete = "N";
                new UpdateBlobThread(this).start();
             
           }
           
           else if( EPM_Bean.docOrigin.equals("URL") ) {
                 
              updateURL();
           }
  
    }
     
     
      /**
       * Points localPath at the staged copy's file name, empties the temp folder, and opens
       * UploadDialog with this panel. Example: tempFileName "a.pdf" gives tempFilesDir + "a.pdf".
       * The short pause follows the deletion, and any exception there is only logged.
       */
      void updateURL() {
          
        RuntimeLog.writeLine(logIndent + "updateURL()");
        
        localPath = tempFilesDir + tempFileName;
        
        try
        {
            deleteFiles(tempFilesDir, "*", "");
             Thread.sleep(100);
        
        }
        catch(Exception ex)
        {
               RuntimeLog.writeLine(logIndent + "Exception: " + ex);
        }
      
       
        new UploadDialog(this);
           
     }
      
      
      
      /**
       * Decodes the first image of the watermark PNG using the first registered PNG reader. An
       * Error thrown while decoding is logged and null is returned. The finally block releases the
       * reader and closes both streams on every path. An IOException from opening the URL
       * propagates to the caller.
       */
      final BufferedImage readWatermarkImage() throws IOException {

        BufferedImage img = null;

        ImageReader reader = null;

        Iterator<ImageReader> readers;

        readers = ImageIO.getImageReadersByFormatName("png");

        // Get the first available reader

        if (!readers.hasNext()) {

            // Thrown only when the ImageIO installation has no PNG reader at all.
            throw new IOException("No reader for format png available.");

        }

        reader = readers.next();

        InputStream watermarkStream = watermarkUrl.openStream();

        ImageInputStream stream = ImageIO.createImageInputStream(watermarkStream);

        try {

            // Passing true marks the input as seek-forward-only, which is enough to read image
            // index 0.
            reader.setInput(stream, true);

            img = reader.read(0);

        } catch (Error err) {

            RuntimeLog.writeLine(logIndent + "Error in reader.read(0): " + err);

        } finally {

            reader.abort();
            reader.dispose();
            stream.close();
            watermarkStream.close();
            
        }

        return img;

    }
    
    
    
   
    /**
     * Text after the last "." of the file name, for example "PDF" for "report.PDF"; most tests
     * ignore case. A name with no dot gives the whole string. It is empty before any load, which
     * showAnnotControls treats as a PDF.
     */
    String fileExt = "";
    
    /**
     * Restricts chooseFile's dialog to names ending in .pdf.
     */
    private FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("PDF files", "pdf");
        
     
    /**
     * Loads a path or URL into the bean in use, and records "OK" or an error text in lastStatus
     * instead of throwing. When non-PDF support is licensed, a BMP is first converted to PNG.
     * Afterwards it clears the status, clicks into the page view and restores the annotation
     * toolbar to match the document type.
     */
    final void loadPdfDocument(String fileName) {
        
        currentFile = fileName;
        
        fileExt = currentFile.substring( currentFile.lastIndexOf(".")  + 1   );
       
         if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
                RuntimeLog.writeLine(logIndent + "EIS_PDF_loadDoc(), filename: " + currentFile + ", ext: " + fileExt);
         }
         else {
                RuntimeLog.writeLine(logIndent + "EIS_PDF_loadDoc()");
         }
        
        lastStatus = "OK";
        
        // URLs are recognised by their scheme prefix alone; everything else is treated as a local
        // file path.
        if (currentFile.startsWith("http:") || currentFile.startsWith("https:")) {
            
            try {
                
                  // A BMP behind a URL is downloaded, written as PNG into tempFilesDir under the
                  // same name with ".bmp" replaced, and loaded from there. Any other format is
                  // streamed with its extension given as the format.
                  if( nonPdfLicensed.equals("Y") ){
                    if(fileExt.equalsIgnoreCase("bmp")){
                        String urlPath =  currentFile.replace("\\", "/");
                        
                        int lastSlashIndex = urlPath.lastIndexOf( "/" );
        
                        String filename = urlPath.substring(lastSlashIndex + 1);
                        String newFilepath = tempFilesDir + filename.replace(".bmp" , ".png");
                         
                         RuntimeLog.writeLine(logIndent + "BMP File to open as PNG file: " + newFilepath);
                                  
                         FileOutputStream convertedFileLocal = new FileOutputStream(newFilepath);
                         InputStream urlStream = new URL(currentFile).openStream();
              
                        try {
                        BufferedImage convertedImg = ImageIO.read(urlStream);
                        ImageIO.write(convertedImg, "PNG", convertedFileLocal);
                        
                        }
                        finally {
                        convertedFileLocal.close();
                        urlStream.close();
                        }
                       
                        notesViewer.loadDocument(newFilepath);
                        
                    }
                    else{
                         notesViewer.loadDocument(new URL(currentFile).openStream(), fileExt);
                    }
                }
                else if( !nonPdfLicensed.equals("N") && !fileExt.equals("pdf") ) {
                     URL url = new URL(currentFile);
                     pdfViewer.loadPDF(url);
                }
                else {
                    // A PDF URL goes to the notes bean when annotations are licensed, otherwise to
                    // the viewer bean.
                    URL url = new URL(fileName);
                     (annotLicensed.equals("Y") ? notesViewer : pdfViewer).loadPDF(url);
                }
               
           } catch (Exception e) {
               lastStatus = e.getMessage();
               
               RuntimeLog.writeLine(logIndent + "EIS_PDF_loadDoc() Exception: " + lastStatus);
               
            }
        } 
        else {
            try {
               
                // The BMP is converted next to its source. Example: "C:/scans/p1.bmp" is written
                // to "C:/scans/p1.png", and currentFile then names the PNG so the loader and
                // openFileInternal use the converted file.
                if( nonPdfLicensed.equals("Y") ){
                    
                  fileExt = fileName.substring( fileName.lastIndexOf(".")  + 1   );
                  
                  RuntimeLog.writeLine(logIndent + "File Ext: " + fileExt);
                  
                  if(fileExt.equalsIgnoreCase("bmp")){
                    currentFile = fileName.substring(0, fileName.lastIndexOf(".")) + ".png";
                    
                    RuntimeLog.writeLine(logIndent + "BMP File to open as PNG file: " + currentFile);
                              
                    FileInputStream fileLocal = new FileInputStream(fileName);
                    FileOutputStream convertedFileLocal = new FileOutputStream(currentFile);

                    try {
                    BufferedImage img = ImageIO.read(fileLocal );
                    ImageIO.write(img, "PNG", convertedFileLocal);
                    
                    }
                    finally {
                    convertedFileLocal.close();
                    fileLocal.close();
                    }
                    
                }
                
                  notesViewer.loadDocument(currentFile);
                  
                }
                else if( annotLicensed.equals("Y") ) {
                     notesViewer.loadPDF(currentFile);
                }
                else {
                    pdfViewer.loadPDF(currentFile);
                }
                
            } catch (Exception e) {
               // Known messages from the PDF library are turned into user-facing text; any other
               // message is kept as it is.
               lastStatus = e.getMessage();
               
                if(lastStatus.contains("Unable to find PDF trailer")){
                    lastStatus = "Document is NOT a PDF Document.";
                }
                else if(lastStatus.contains("Zero length document.")){
                    lastStatus = "No such PDF Document.";
                }
                else if( (nonPdfLicensed.equals("N") ) && (lastStatus.contains("Invalid PDF document") ) ){
                    lastStatus = "Document cannot be read as file format is unsupported.";
                    
                }
                
                RuntimeLog.writeLine(logIndent + "PDFException: " + lastStatus);
               
               
            }
        }
        
         // Removes the busy message that was shown before loading; callers show any error
         // afterwards from lastStatus.
         clearStatus();
         
         // The click is best effort. Robot can't be created in headless mode, and
         // getLocationOnScreen throws while the pane is not showing; all of these are ignored.
         try
         {
            focusPageViewer();
       }
         catch(Exception ex)
        { }
        
       
        
        // Re-applies the remembered annotation choice: the toolbar is hidden for a non-PDF and
        // shown again for a PDF, but only if "Y" was chosen last.
        if ( (annotLicensed.equals("Y")) && (!fileExt.equalsIgnoreCase("pdf")) && (annotControlsShown.equals("Y") ) ){
            notesViewer.getAnnotToolbar().setVisible(false);
            RuntimeLog.writeLine(logIndent + "EIS_PDF_loadDoc(), Hide Annotation Controls for a Non-PDF document.");
        }
        else if ( (annotLicensed.equals("Y")) && (fileExt.equalsIgnoreCase("pdf")) && (annotControlsShown.equals("Y") ) ){
             notesViewer.getAnnotToolbar().setVisible(true);
             RuntimeLog.writeLine(logIndent + "EIS_PDF_loadDoc(), Show Annotation Controls for a PDF document since it had been set to 'Y' last.");
        }
         
        
    }
      
   
      /**
       * Empties whichever bean buildLayout created, using the same flag test.
       */
      public final void clearDocument() {
          
          RuntimeLog.writeLine(logIndent + "EIS_PDF_clearDoc()");
          
     
              if(! annotLicensed.equals("Y") && ! nonPdfLicensed.equals("Y")){
                  pdfViewer.clearDocument();
              }
              else{
                notesViewer.clearDocument();   
              }
          
      }
        
      
      
     
 
    /**
     * Maps a view name, compared ignoring case, to the bean's page mode: SINGLEPAGE 1, CONTINUOUS
     * 0, FACING 2, FACING_CONTINUOUS 3. An unknown name changes nothing but still clicks into the
     * page view.
     */
    public final void setViewMode(String viewMode) {
            
        if( viewMode.equalsIgnoreCase("SINGLEPAGE") ){
            
                if(! annotLicensed.equals("Y") && ! nonPdfLicensed.equals("Y")){
                     pdfViewer.setPageMode(1);
                }
                else{
                    notesViewer.setPageMode(1);
                }
            
        }
        else if( viewMode.equalsIgnoreCase("CONTINUOUS") ){
                if(! annotLicensed.equals("Y") && ! nonPdfLicensed.equals("Y")){
                       pdfViewer.setPageMode(0);
                }
                else{
                    notesViewer.setPageMode(0);
                    
                }
            
        }
        else if( viewMode.equalsIgnoreCase("FACING") ) {
                if(! annotLicensed.equals("Y") && ! nonPdfLicensed.equals("Y")){
                    pdfViewer.setPageMode(2);
                }
                else{
                    notesViewer.setPageMode(2);
                    
                }
            
        }
        else if( viewMode.equalsIgnoreCase("FACING_CONTINUOUS") ) {
               if(! annotLicensed.equals("Y") && ! nonPdfLicensed.equals("Y")){
                   pdfViewer.setPageMode(3);
                }
                else{
                     notesViewer.setPageMode(3);
                    
                }
            
        }
     
        try
        {
            focusPageViewer();
        }
        catch(AWTException ex)
        { }
 
    }
    
  
    /**
     * Returns at once; OpenFileThread does the loading, and isProcessComplete is "N" until the
     * work ends.
     */
    public final void openLocalFile(String filePath) {
         
          EPM_Bean.isProcessComplete = "N";
          new OpenFileThread(this, filePath).start();
      
      
   }
    
    
    
     /**
      * Same pattern as openLocalFile, with the FTP connection details passed through to the
      * thread.
      */
     public final void openFtpDocument(String hostname, String ftpuser, String ftppassword, 
                            String ftpport, String filePath, String  ftpprotocol) {
         
        EPM_Bean.isProcessComplete = "N";
        new OpenFtpFileThread(this,  filePath,   hostname,  ftpuser,  ftppassword,  
                              ftpport,  ftpprotocol).start();
        
     }

    
    
      /**
       * Downloads one file from an FTP or FTPS server into tempFilesDir and loads it. All six
       * arguments must be non-empty, or an error is shown and nothing connects. The remote path
       * must list as exactly one regular file with a size above zero. Any protocol value other
       * than "FTP" uses FTPS. Both clients are disconnected in the finally block on every exit
       * from the transfer.
       */
      public final void openFtpFileInternal(String hostname, String ftpuser, String ftppassword, 
                                    String ftpport, String filePath, String  ftpprotocol) throws IOException {
         
        String fServerDesc = "";
        
         long remoteFileSize = 0;
         
         lastStatus = "";
         
          if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
            RuntimeLog.writeLine(logIndent + "EIS_openFTPfileInternal(), host: " + hostname  + ", user: " + ftpuser + ", port: " +  ftpport 
                    + ", filePath: " + filePath + ", protocol: " + ftpprotocol);
        }
        
        // Gives the bean in use keyboard focus before the old document is cleared.
        if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
            notesViewer.setFocusable(true);
            notesViewer.requestFocusInWindow();
        }
        else {
            pdfViewer.setFocusable(true);
            pdfViewer.requestFocusInWindow();
       }
        
        clearStatus();
        
        clearDocument();
        
         if(hostname.isEmpty() ){
            showError("Hostname MUST be provided to retrieve the document from FTP Server.");
            return;
        }
        
        if(ftpport.isEmpty() ){
            showError("FTP Port MUST be provided to retrieve the document from FTP Server.");
            return;
        }
        
        if(ftpuser.isEmpty() ){
            showError("User MUST be provided to retrieve the document from FTP Server.");
            return;
        }
        
        if(ftppassword.isEmpty() ){
            showError("Password MUST be provided to retrieve the document from FTP Server.");
            return;
        }
        
        if(filePath.isEmpty() ){
            showError("Filepath MUST be provided to retrieve the document from FTP Server.");
            return;
        }
        
        if(ftpprotocol.isEmpty() ){
             showError("FTP Protocol MUST be provided to retrieve the document from FTP Server.");
            return;
        }
         
         // The busy message comes only after validation, so a missing field shows its error
         // without a busy message.
         showBusy("Loading Document. Please Wait...");
        
         // Delete all files already existing in the user's temp files folder
        try
        {
             deleteFiles(tempFilesDir, "*", "");
             Thread.sleep(50);
        }
        catch (InterruptedException ex )
        { 
            RuntimeLog.writeLine(logIndent + "Exception: " + ex.getMessage());
        }
        
         // Example: "\docs\a.pdf" becomes "/docs/a.pdf"; the local copy is then tempFilesDir +
         // "a.pdf", keeping the remote file name.
         filePath = filePath.replace("\\", "/");
         
         int lastSlashIndex = filePath.lastIndexOf( "/" );
        
         String filename = filePath.substring(lastSlashIndex + 1);
         String fileLocation = tempFilesDir + filename;
        
        if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
            RuntimeLog.writeLine(logIndent + "Downloaded FTP File: " + fileLocation);
        }
          
        filePath = filePath.replace("\\", "/");
        String remoteFile = filePath;
        
        File downloadFile = new File(fileLocation);
        
        FTPClient ftpClient = new FTPClient();
        // FTPSClient built with a protocol name uses explicit mode: it connects in plain text on
        // the given port and then upgrades the channel with SSL.
        FTPSClient ftpsClient = new FTPSClient("SSL");
        
        try {
            boolean ftpLogin;
            
            int replyCode;
        
             if(ftpprotocol.equals("FTP") ){
                 
                 // A non-numeric port throws NumberFormatException. The IOException handler below
                 // does not catch it, so it leaves the method once the finally block has run.
                 ftpClient.connect(hostname, Integer.parseInt(ftpport) );
           
                 replyCode = ftpClient.getReplyCode();
                 
                 fServerDesc = "FTP Server";
             }
             else {   // FTPS
                 
                 ftpsClient.connect(hostname, Integer.parseInt(ftpport) );
           
                 replyCode = ftpsClient.getReplyCode();
                 
                  fServerDesc = "Secure FTP Server";
             }
        
             // Only a 2xx greeting, such as 220, passes; a reply such as 421 stops here with
             // "Connection Refused".
             if (!FTPReply.isPositiveCompletion(replyCode)) {
                 
                lastStatus = fServerDesc + " ERROR: Connection Refused.";
          
                showError(lastStatus);
              
                return;
             }
             
             
             
              FTPFile[] filesList ;
              
              if(ftpprotocol.equals("FTP") ) {
                        
                  RuntimeLog.writeLine(logIndent + "Connected to FTP Server...");

                  ftpLogin = ftpClient.login(ftpuser, ftppassword);

                  if(ftpLogin == false) {
                      ftpClient.disconnect();

                      lastStatus =  "FTP Server ERROR: Could not login to the server.";
                    
                      showError(lastStatus);
                      
                      return;

                   }
               
                  RuntimeLog.writeLine(logIndent + "Logged into FTP Server...");

                  // Passive mode makes the client open the data connection. Binary type keeps the
                  // bytes unchanged, which ASCII mode would not do for PDF and image files.
                  ftpClient.enterLocalPassiveMode();
                  ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                  
                  filesList = ftpClient.listFiles(remoteFile);
             }
              else {   // FTPS
                        
                   RuntimeLog.writeLine(logIndent + "Connected to Secure FTP Server...");

                   ftpLogin = ftpsClient.login(ftpuser, ftppassword);

                  if(ftpLogin == false) {
                      ftpsClient.disconnect();

                      lastStatus =  "Secure FTP Server ERROR: Could not login to the server.";
                    
                      showError(lastStatus);
                      
                      return;

                  }
                 
                 RuntimeLog.writeLine(logIndent + "Logged into Secure FTP Server...");
                   
                 // PBSZ 0 followed by PROT P is the sequence FTPS needs after login so that data
                 // connections are encrypted; both must come before the listing and the download.
                 ftpsClient.execPBSZ(0);      // set protection buffer size

                 ftpsClient.execPROT("P");    // set data channel protection to private

                 ftpsClient.enterLocalPassiveMode();
                 ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);
                  
                  filesList = ftpsClient.listFiles(remoteFile);
             }
              
              RuntimeLog.writeLine(logIndent + "#files: " + filesList.length);
              
              // The size is taken only when the listing returns one regular file. A directory,
              // several matches or a missing file all leave 0, which is reported as a missing or
              // corrupted document; so is an empty file.
              if( (filesList.length == 1) && (filesList[0].isFile()) ) {
                  remoteFileSize = filesList[0].getSize();
              }
              
              if(remoteFileSize == 0) {  
                
                lastStatus = "Document does NOT exist or file may be corrupted."; 
                 
                 showError(lastStatus);
                 
                 return;
                 
              }
              else {
                   RuntimeLog.writeLine(logIndent + "Download of " + remoteFile + " (Filesize: " + remoteFileSize  + ")" + " in Progress.....");
                
              
                OutputStream output;
                InputStream downloadStream = null;

                // The local file is created here, before the transfer starts.
                output = new BufferedOutputStream(new FileOutputStream(downloadFile));
                
                boolean success = false;
                
                if(ftpprotocol.equals("FTP") ) {

                    downloadStream = ftpClient.retrieveFileStream(remoteFile);
                    
                }
                else {   // FTPS
                    
                    downloadStream = ftpsClient.retrieveFileStream(remoteFile);
                }
                         
                 // Copies in 8 KB chunks until read returns -1 at end of stream.
                 byte[] bytesArray = new byte[8192];
               
                int read = 0;

                try {
                while ((read = downloadStream.read(bytesArray)) != -1) {
                    output.write(bytesArray, 0, read);
                }
                
                // completePendingCommand must follow a fully read retrieveFileStream to finish the
                // transfer and read the server's final reply; false is only not logged, and
                // loading still goes ahead.
                success = (ftpprotocol.equals("FTP") ? ftpClient.completePendingCommand() : ftpsClient.completePendingCommand() );

                if(success) {
                     RuntimeLog.writeLine(logIndent + "File has been downloaded successfully.");
                }
                
                }
                finally {
                output.close();
                downloadStream.close();
                }

              
              }
             
            }
        
             catch (IOException e) {
                 // The server description is set only after connect returns, so a failure to
                 // connect yields a message starting " ERROR: ", for example " ERROR: Connection
                 // refused".
                 lastStatus = fServerDesc + " ERROR: " + e.getMessage();
          
                showError(lastStatus);
               e.printStackTrace();
               
               return;
           }
     
        finally {
            
                  // Runs on every exit from the try, including the early returns after a refused
                  // connection, a failed login or a missing file. logout is sent only while the
                  // socket is still connected.
                  if(ftpprotocol.equals("FTP") ) {
                      if (ftpClient.isConnected()) ftpClient.logout();
                      ftpClient.disconnect();
                  }
                  else {   // FTPS
                      if (ftpsClient.isConnected()) ftpsClient.logout();
                      ftpsClient.disconnect();

                  }
         }
        
       
        // Fit magnification must be set before the document loads so that it applies to the first
        // view.
        if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
            
            notesViewer.getInitialViewSettings().setMagnification("Fit");
            
             notesViewer.removeKeyListener(this);
        }
        else {
            
            pdfViewer.getInitialViewSettings().setMagnification("Fit");
            
            pdfViewer.removeKeyListener(this);
            
        }
        
        
        // Only load failures reach this point, because download failures have already returned;
        // lastStatus holds "OK" or the error text from loadPdfDocument.
        loadPdfDocument(fileLocation);
        
        
        if( lastStatus != "OK" ) {
             
            showError(lastStatus);
        }
         
        
                
    }
    
    
    
    /**
     * True when the bean that buildLayout built has at least one page. The first clause passes
     * when the notes bean is not in use or has pages; the second passes when the notes bean is in
     * use or the viewer bean has pages. Short-circuiting means the bean that was not built is
     * never touched. Otherwise it sets lastStatus and shows a modal error dialog.
     */
    boolean isDocumentOpened() {
        
        if( ( (!annotLicensed.equals("Y") && !nonPdfLicensed.equals("Y")) || notesViewer.getPageCount() != 0 )
                && ( annotLicensed.equals("Y") || nonPdfLicensed.equals("Y") || pdfViewer.getPageCount() != 0 ) ) {
            return true;
        }
        
        lastStatus = "No Document has been opened yet.";
        
        JOptionPane.showMessageDialog(null, lastStatus, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
        
        return false;
    }
    
    
    
    /**
     * Requires every database setting and the filter values to be present, where an empty string
     * or the text "null" in any case counts as missing. It then empties the temp folder, writes
     * the BLOB to a file there through createBlobTempFile and opens that file; any error from
     * staging is shown instead.
     */
    void openDbBlobInternal(String filterValues) throws IOException {
        
        RuntimeLog.writeLine(logIndent + "openDBBLOBInternal()");
        
        clearDocument();
        
        // Hidden until the type of the BLOB is known; createBlobTempFile shows it again for a PDF
        // if the user last chose "Y".
        if( annotLicensed.equals("Y") && nonPdfLicensed.equals("Y") ) {
            notesViewer.getAnnotToolbar().setVisible(false);
        }
        
        errorMsg = "";
        
        if( !dbConfig.dbHost.isEmpty() && !dbConfig.dbHost.equalsIgnoreCase("null")
                && !dbConfig.dbUser.isEmpty() && !dbConfig.dbUser.equalsIgnoreCase("null")
                && !dbConfig.dbPassword.isEmpty() && !dbConfig.dbPassword.equalsIgnoreCase("null")
                && !dbConfig.blobTable.isEmpty() && !dbConfig.blobTable.equalsIgnoreCase("null")
                && !dbConfig.blobColumn.isEmpty() && !dbConfig.blobColumn.equalsIgnoreCase("null")
                && !dbConfig.filterColumns.isEmpty() && !dbConfig.filterColumns.equalsIgnoreCase("null")
                && !filterValues.isEmpty() && !filterValues.equalsIgnoreCase("null") ) {
            
            showBusy("Loading Document. Please Wait...");
            
            try
            {
                deleteFiles(tempFilesDir, "*", "");
                // Short pause after deleting the old temp files, before the new one is written
                // with a possibly identical name.
                Thread.sleep(250);
            }
            catch (InterruptedException ex )
            { 
                RuntimeLog.writeLine(logIndent + "Exception: " + ex.getMessage());
            }
            
            createBlobTempFile(filterValues);
            
            // Removes the busy message; if an error follows, showError then replaces the blank
            // status.
            clearStatus();
            
            if( !errorMsg.trim().isEmpty() ) {
                showError(errorMsg);
                return;
            }
            
            // After staging, blobFilePath names the temp file with the extension that matches its
            // detected type.
            if( lastStatus.equals("OK") ) {
                openFileInternal(dbConfig.blobFilePath);
            }
            
            return;
        }
        
        showError("Database Connection and Table Data MUST all be provided to retrieve the document.");
    }
    
    
    
    /**
     * Builds the filter, reads the BLOB, detects its type from the content, and writes it to
     * tempFilesDir as docBaseName plus an extension; dbConfig.blobFilePath then points at that
     * file. Problems are reported through errorMsg and nothing is thrown. At the end the
     * annotation toolbar is set to match the detected type.
     */
    private void createBlobTempFile(String filterValues) {
        
        RuntimeLog.writeLine(logIndent + "createBLOBTempFile()");
        
        String fileType = null;
        
        whereClause = "";
        whereValues.clear();
        
        // Only a value string that starts with "|" takes this branch. It is bound whole, pipe
        // included, against filterColumns used as a single column. Any other string, including one
        // with no pipe, goes through buildWhereClause.
        if( filterValues.indexOf("|") == 0 ) {
            whereClause = dbConfig.filterColumns + " = ?";
            whereValues.add(filterValues);
            docBaseName = "Doc_" + filterValues;
        }
        else {
            buildWhereClause(dbConfig.filterColumns, filterValues);
        }
        
        openBlob();
        
        // A non-empty errorMsg here comes from a connect or SQL failure in openBlob, which has
        // already shown it.
        if( !errorMsg.isEmpty() ) {
            return;
        }
        
        if( lastStatus.equals("NODATA") ) {
            errorMsg = "Database Image Document NOT FOUND, " + dbConfig.filterColumns + ": " + filterValues;
        }
        else if( lastStatus.equals("EMPTYBLOB") ) {
            errorMsg = "Image Document is EMPTY";
        }
        else if( !lastStatus.equals("SQLERROR") && !lastStatus.equals("EXCEPTION") ) {
            
            try {
                InputStream blobStream = blobData.getBinaryStream();
                
                // Determine the file format from the content of the BLOB
                try {
                    // The guess reads the leading bytes of the stream. It returns null when the
                    // stream can't be marked or no known type matches; a null then throws at the
                    // contains call, and the catch below tries TIFF decoding and, if that fails
                    // too, marks the data as BMP or PDF.
                    fileType = URLConnection.guessContentTypeFromStream(blobStream);
                    
                    RuntimeLog.writeLine(logIndent + "Guess Image file format: " + fileType);
                    
                    if( fileType.contains("/jpeg") ) {
                        fileType = ".jpg";
                    }
                    else if( fileType.contains("/png") ) {
                        fileType = ".png";
                    }
                    else if( fileType.contains("/gif") ) {
                        fileType = ".gif";
                    }
                    else if( fileType.contains("/tif") ) {
                        fileType = ".tif";
                    }
                    else if( fileType.contains("/pdf") ) {
                        fileType = ".pdf";
                    }
                }
                catch (Exception ex) {
                    try {
                        // Succeeding in creating the decoder and reading its page count is taken
                        // as proof that the data is a TIFF.
                        ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", blobStream, null);
                        
                        RuntimeLog.writeLine(logIndent + "Number of images in TIF file: " + decoder.getNumPages());
                        
                        fileType = ".tif";
                    }
                    catch (Exception ex2) {
                        RuntimeLog.writeLine(logIndent + "Determine if file is a PDF or BMP format.");
                        
                        fileType = ".bmp_OR_pdf";
                    }
                }
                
                RuntimeLog.writeLine(logIndent + "Image file format: " + fileType);
                
                // Example: docBaseName "Doc_HR_42" with ".png" gives tempFilesDir +
                // "Doc_HR_42.png".
                dbConfig.blobFilePath = tempFilesDir + docBaseName + fileType;
                
                String tmpFile = dbConfig.blobFilePath;
                
                if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
                    RuntimeLog.writeLine(logIndent + "tmpFile: " + tmpFile);
                }
                
                // JDBC BLOB positions start at 1, so this reads the whole BLOB into memory in one
                // call; its length must fit in an int.
                byte[] blobBytes = blobData.getBytes(1, (int) blobData.length());
                
                OutputStream out = new FileOutputStream(tmpFile);
                out.write(blobBytes);
                // The file is closed before the PDF probe below reopens it and the file is
                // renamed.
                out.close();
                
                if( fileType.equals(".bmp_OR_pdf") ) {
                    
                    // A file that loads as a document is a PDF, otherwise it is treated as a BMP
                    try {
                        bmpCheckViewer.loadDocument(dbConfig.blobFilePath);
                        bmpCheckViewer.clearDocument();
                        
                        fileType = ".pdf";
                        
                        // renameTo reports failure by returning false rather than throwing, so the
                        // outcome is only logged before blobFilePath is given the .pdf name.
                        if( new File(dbConfig.blobFilePath).renameTo(new File(tempFilesDir + docBaseName + fileType)) ) {
                            RuntimeLog.writeLine(logIndent + "Temp File renamed with .pdf extension.");
                        }
                        else {
                            RuntimeLog.writeLine(logIndent + "Sorry! Temp file can't be renamed as PDF file!");
                        }
                        
                        dbConfig.blobFilePath = tempFilesDir + docBaseName + fileType;
                    }
                    catch (Exception ex) {
                        RuntimeLog.writeLine(logIndent + "File is a BMP file. Renaming it accordingly.");
                        
                        fileType = ".bmp";
                        
                        if( new File(dbConfig.blobFilePath).renameTo(new File(tempFilesDir + docBaseName + fileType)) ) {
                            RuntimeLog.writeLine(logIndent + "Temp File renamed with .bmp extension.");
                        }
                        else {
                            RuntimeLog.writeLine(logIndent + "Sorry! Temp file can't be renamed as BMP file!");
                        }
                        
                        dbConfig.blobFilePath = tempFilesDir + docBaseName + fileType;
                    }
                }
                
                // The file has already been written, but a non-PDF type is refused here when
                // non-PDF support is unlicensed; openDbBlobInternal then shows this message.
                if( nonPdfLicensed.equals("N") && !fileType.equals(".pdf") ) {
                    errorMsg = "Non-PDF File cannot be read as it is NOT Licensed";
                    return;
                }
            }
            catch (Exception ex) {
                errorMsg = ex.getMessage();
                
                RuntimeLog.writeLine(logIndent + "EXCEPTION in createBLOBTempFile(): \n\t" + errorMsg);
            }
            
            // The annotation toolbar returns only for a PDF, and only if the user last chose "Y";
            // it is hidden for any other type.
            if( annotLicensed.equals("Y") ) {
                if( fileType.equals(".pdf") && annotControlsShown.equals("Y") ) {
                    notesViewer.getAnnotToolbar().setVisible(true);
                }
                else {
                    notesViewer.getAnnotToolbar().setVisible(false);
                }
                
                notesViewer.validate();
                notesViewer.repaint();
            }
            
            RuntimeLog.writeLine(logIndent + "END of createBLOBTempFile().....");
        }
    }
    
    
    
    /**
     * Saves the edited document to "<docBaseName>_upd.pdf" in tempFilesDir, then writes it into
     * the BLOB column of every row matching the current whereClause. It relies on whereClause and
     * whereValues still holding the filter from the last database load. The change is committed
     * explicitly, and the temp file is then deleted.
     */
    void updateBlob() {
        
        RuntimeLog.writeLine(logIndent + "updateBLOB()");
        
        String updFile = tempFilesDir + docBaseName + "_upd.pdf";
        
        File file;
        
        try {
            notesViewer.saveDocument(updFile);
            // Gives file a definite value so the delete step below compiles; the path is only
            // assigned again once the connection and statement exist.
            file = null;
        }
        catch (Exception ex) {
            errorMsg = ex.getMessage();
            
            RuntimeLog.writeLine(logIndent + "uploadBLOB() saveDocument EXCEPTION: " + errorMsg);
            
            showError(errorMsg);
            
            return;
        }
        
        try {
            String connectError = dbConfig.connect();
            
            if( !connectError.isEmpty() ) {
                refreshStatus(errorColor, " " + connectError, errorIcon);
                return;
            }
            
            String updateQry = "update " + dbConfig.blobTable + " set " + dbConfig.blobColumn + " = ? where " + whereClause;
            
            if (RuntimeLog.verbose.equalsIgnoreCase("Y") ) {
                RuntimeLog.writeLine(logIndent + "SQL: " + updateQry);
            }
            
            PreparedStatement updateStmt = dbConfig.connection.prepareStatement(updateQry);
            
            file = new File(updFile);
            
            FileInputStream updStream = new FileInputStream(updFile);
            try {
            // The BLOB is parameter 1, streamed with the saved file's length, so the filter values
            // are bound from parameter 2.
            updateStmt.setBinaryStream(1, updStream, (int) file.length());
            bindWhereValues(updateStmt, 2);
            updateStmt.executeUpdate();
            }
            finally {
            updStream.close();
            updateStmt.close();
            }
            
            // The update is committed explicitly on the shared connection.
            dbConfig.connection.commit();
            
            refreshStatus(infoColor, "Document has been successfully updated in the Database", infoIcon);
        }
        catch (Exception ex) {
            errorMsg = ex.getMessage();
            
            RuntimeLog.writeLine(logIndent + "uploadBLOB() EXCEPTION: " + errorMsg);
            
            showError(errorMsg);
        }
        
        try {
            // The saved copy is removed after the update, whether or not the update succeeded. A
            // failure at this step is swallowed and the method simply returns.
            if( file.delete() ) {
                RuntimeLog.writeLine(logIndent + updFile + " has been deleted!");
                return;
            }
            
            RuntimeLog.writeLine(logIndent + updFile + " cannot be deleted!");
            return;
        }
        catch (Exception ex) {
            return;
        }
    }
    
    
    
    /**
     * Clears the viewer, fits the next document to the window, shows a busy message, empties the
     * temp folder unless the origin is DB, and loads the file; a load failure is shown from
     * lastStatus. For a URL origin it records the loaded file name in tempFileName so that
     * updateURL can rebuild the path later.
     */
    void openFileInternal(String fileName) throws IOException {
        
        if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
            notesViewer.setFocusable(true);
            notesViewer.requestFocusInWindow();
        }
        else {
            pdfViewer.setFocusable(true);
            pdfViewer.requestFocusInWindow();
        }
        
        clearStatus();
        
        clearDocument();
        
        // The check comes after clearDocument, so an empty name still leaves an empty viewer,
        // along with the error.
        if( fileName.isEmpty() ) {
            showError("Filename MUST be provided to retrieve the Document.");
            return;
        }
        
        if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
            notesViewer.getInitialViewSettings().setMagnification("Fit");
            notesViewer.removeKeyListener(this);
        }
        else {
            pdfViewer.getInitialViewSettings().setMagnification("Fit");
            pdfViewer.removeKeyListener(this);
        }
        
        showBusy("Loading Document. Please Wait...");
        
        try
        {
            // A document from the database was just written there: keep it.
            if( !EPM_Bean.docOrigin.equals("DB") ) deleteFiles(tempFilesDir, "*", "");
            Thread.sleep(50);
        }
        catch (InterruptedException ex )
        { 
            RuntimeLog.writeLine(logIndent + "Exception: " + ex.getMessage());
        }
        
        loadPdfDocument(fileName);
        
        if( lastStatus != "OK" ) {
            showError(lastStatus);
            return;
        }
        
        String loadedPath = currentFile.replace("\\", "/");
        String tmpFileName = loadedPath.substring(loadedPath.lastIndexOf("/") + 1);
        
        RuntimeLog.writeLine(logIndent + "tmpFileName: " + tmpFileName);
        
        if( EPM_Bean.docOrigin.equals("URL") ) {
            tempFileName = tmpFileName;
        }
    }
    
    
    
    /**
     * Plays the platform's default alert sound.
     */
    void beep() {
        Toolkit.getDefaultToolkit().beep();
    }
    
    
       
       /**
        * With ext "*" every entry in the folder is deleted; with any other ext only names ending
        * in ".pdf" are deleted, whatever ext holds. filePattern is only logged. The folder must
        * exist, since listFiles returns null otherwise. The count logged is the number of delete
        * attempts, not successful deletions.
        */
       void deleteFiles(String foldername, String ext, String filePattern) {

        File folder = new File(foldername);         
        int i = 0;
        
       RuntimeLog.writeLine(fileLogIndent + "deleteFiles(), filePattern: " + filePattern + ", ext: " + ext );
         
        for( File file : folder.listFiles()) {
              
               if (ext.equals("*") ) {
                    i++;
                    file.delete();
               }
               else {
                   if(file.getName().endsWith(".pdf") ) {
                        
                       i++;
                       file.delete();
                   }
               }
        
         }

        RuntimeLog.writeLine(fileLogIndent + "No. of files deleted: " + i);
    }
       
       
      // Clicks into the page view so that it receives focus
      private void focusPageViewer() throws AWTException {
          // Moves the real mouse pointer 100 pixels right of and below the scroll pane's top-left
          // corner and left-clicks there. Example: a pane at (200, 150) on screen is clicked at
          // (300, 250). The pane must be showing for its screen location to be read.
          Robot robot = new Robot();
        
          if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
              robot.mouseMove(notesViewer.getScrollPane().getLocationOnScreen().x + 100, notesViewer.getScrollPane().getLocationOnScreen().y + 100);
          }
          else {
              
                robot.mouseMove(pdfViewer.getScrollPane().getLocationOnScreen().x + 100, pdfViewer.getScrollPane().getLocationOnScreen().y + 100);
      
          }
          
         robot.mousePress(InputEvent.BUTTON1_MASK);
         robot.mouseRelease(InputEvent.BUTTON1_MASK);       
    }
      
      
    
    
      /**
       * The three KeyListener callbacks do nothing.
       */
      @Override
    public void keyTyped(KeyEvent e) {
      
        
    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
      
        
    }
    
    
   
    /**
     * Only "totalPages" is recognised, and it returns the page count of the bean in use, which is
     * 0 when no document is loaded. Any other value, including null, returns -1; the literal is
     * placed first in the equals call, so null is handled.
     */
    public final int getPageInfo(String infoType) {
        
       int totPages = -1;
       
        if( "totalPages".equals(infoType) ) {
            
            if( (annotLicensed.equals("Y") ) || (nonPdfLicensed.equals("Y") ) ) {
               totPages = notesViewer.getPageCount();
            }
            else {
               totPages = pdfViewer.getPageCount();
            }
                
                
             RuntimeLog.writeLine(logIndent + "Total No. of Pages (totPages): " +totPages);
        }
        
        
        return totPages;
    }
    
   
}
