/*
 * Builds and shows the document upload window. The UploadDialog object holds an inner modal
 * JDialog, uploadDialog, which gets all the content: two text fields prefilled from the owner
 * panel, Upload and Close buttons, a progress bar and a status label. Its fields are
 * package-visible so that UploadButtonListener and CloseButtonListener can read the text fields
 * and update the status, progress and cursor. Because the inner dialog is modal, the constructor
 * blocks at setVisible until that dialog is closed.
 */
package RALRAREX;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

final class UploadDialog extends JDialog
{
	/**
	 * Owned by this dialog and created modal; the Close button disposes it.
	 */
	JDialog uploadDialog = new JDialog(this, true);
	private JPanel contentPanel = new JPanel();
	private JPanel descriptionPanel = new JPanel();
	private JPanel urlPanel = new JPanel(new FlowLayout());
	private JPanel folderPanel = new JPanel(new FlowLayout());
	private JPanel progressPanel = new JPanel(new FlowLayout());
	private JPanel buttonPanel = new JPanel();
	private JPanel statusPanel = new JPanel();
	/**
	 * Status text colors, blue for normal messages and dark red for errors, switched by
	 * UploadButtonListener.
	 */
	Color normalColor = Color.BLUE;
	Color errorColor = new Color(153, 0, 0);
	
	private Font labelFont = new Font("Tahoma",Font.BOLD, 12);

	JTextField urlField = new JTextField(40);
	JTextField folderField = new JTextField(40);
	/**
	 * Range 0 to 100; UploadButtonListener resets it to 0 and hands it to the UploadTask.
	 */
	JProgressBar progressBar = new JProgressBar(0, 100);
	JLabel statusLabel;
	ImageIcon infoIcon;
	ImageIcon errorIcon;
	/**
	 * Source of the initial URL and folder, and the panel the upload listeners act on.
	 */
	final EisViewerPanel owner;
	
	public UploadDialog(EisViewerPanel aContainer) 
    {
		super();
		owner = aContainer;
		new ImageIcon(getClass().getResource("/icons/working.gif"));
	    infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
	    new ImageIcon(getClass().getResource("/icons/warnStatus.gif"));
	    errorIcon = new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));

	    uploadDialog.setTitle("Document Upload to Web/Application Server");
		URL url = EisViewerPanel.class.getResource("/icons/uploadServer.gif");
		uploadDialog.setIconImage(new ImageIcon(url).getImage());
		// DOCUMENT_MODAL replaces the plain modality set in the field initializer; it blocks input
		// to the other windows of the same document while the dialog is open.
		uploadDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		uploadDialog.setResizable(false);
		int startX = 90;
		int startY = 153;
		int dialogWidth = 800;
		int dialogHeight = 300;
		// Fixed position and size, and setResizable(false) keeps that size.
		uploadDialog.setBounds(startX, startY, dialogWidth, dialogHeight);
		JPanel dialogPanel = (JPanel) uploadDialog.getContentPane();
		dialogPanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));
        JLabel description1 = new JLabel("Upload URL MUST be a HTTP URI that will handle the request to process the", JLabel.CENTER);
        JLabel description2 = new JLabel("incoming data and generate the output file into its destination folder.", JLabel.CENTER);
        description1.setForeground(Color.DARK_GRAY);
        description1.setFont(new Font("Tahoma",Font.BOLD, 14));
        description2.setForeground(Color.DARK_GRAY);
        description2.setFont(new Font("Tahoma",Font.BOLD, 14));
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 25, 5));
        descriptionPanel.add(description1);
        descriptionPanel.add(description2);
        contentPanel.add(descriptionPanel);
		urlPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		urlPanel.add(new JLabel("            Upload URL:", JLabel.CENTER));
		urlField.setEditable(true);
		urlField.setHorizontalAlignment(JTextField.LEFT);
		urlField.setFont(labelFont);
		// Prefilled with the owner's current upload URL; the Upload button passes the edited value
		// to setUploadForm.
		urlField.setText(owner.uploadUrl);
		urlPanel.add(urlField);
		contentPanel.add(urlPanel);
		folderPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		folderPanel.add(new JLabel("   Destination Folder:", JLabel.CENTER));
		folderField.setEditable(true);
		folderField.setHorizontalAlignment(JTextField.LEFT);
		folderField.setFont(labelFont);
		folderField.setText(owner.uploadDestFolder);
		folderPanel.add(folderField);
		contentPanel.add(folderPanel);
        JButton okButton = new JButton("Upload");
		URL okUrl = EisViewerPanel.class.getResource("/icons/OK.gif");
		okButton.setIcon(new ImageIcon(okUrl));
        JButton cancelButton = new JButton("Close");
		URL cancelUrl = EisViewerPanel.class.getResource("/icons/cancel.gif");
		cancelButton.setIcon(new ImageIcon(cancelUrl));
        // Listeners are attached before the dialog is shown, since setVisible below does not
        // return until the dialog closes.
        okButton.addActionListener(new UploadButtonListener(this, owner));
        cancelButton.addActionListener(new CloseButtonListener(this, owner));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(buttonPanel);
		progressPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		progressPanel.add(new JLabel("Progress:", JLabel.CENTER));
		progressBar.setPreferredSize(new Dimension(200, 30));
		progressBar.setStringPainted(true);
		progressPanel.add(progressBar);
		contentPanel.add(progressPanel);
    	// This panel replaces the one created in the field initializer, now with a left-aligned
    	// flow layout.
    	statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	statusPanel.setBackground(new Color(230, 230, 230));
    	statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    	// statusLabel must exist before setVisible, because the Upload listener writes to it while
    	// the modal dialog is open.
    	statusLabel = new JLabel();
    	statusLabel.setForeground(Color.BLUE);
    	statusLabel.setFont(new Font("Tahoma",Font.BOLD, 14));
    	statusLabel.setText("     ");
    	statusLabel.setIcon(null);
    	statusPanel.add(statusLabel);
    	statusPanel.setVisible(true);
    	contentPanel.add(statusPanel);
    	uploadDialog.getContentPane().add(contentPanel);
    	// Blocks here until the inner dialog is disposed or closed; the calls after it run only
    	// then and act on the outer dialog.
    	uploadDialog.setVisible(true);
        pack();
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
