/*
 * Posts a local file's raw bytes to a URL on a background worker and reports the result for the
 * upload dialog. doInBackground runs upload, which streams the file in 8 KB chunks and publishes a
 * percentage after each chunk. It then reads the server's status and first response line, while
 * process moves the progress bar on the event thread. Any failure writes an error into
 * EisViewerPanel.uploadMessage and cancels the task.
 */
package RALRAREX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * SwingWorker that posts the file away from the event thread. The outcome is passed back through
 * EisViewerPanel.uploadMessage. Unless the task was cancelled, done() overwrites that text with a
 * success message.
 */
public final class UploadTask extends SwingWorker 
{
	private String uploadURL;
	private File uploadFile;
	private String destFolder;
	private JProgressBar progressBar;
	static private String indent = "     ";
	
    public UploadTask(JProgressBar uploadedProgressBar, String formAction, File fileToUpload, String uploadFolder) 
    {
        uploadURL = formAction;
        uploadFile = fileToUpload;
        destFolder = uploadFolder;
        progressBar = uploadedProgressBar;
        
        RuntimeLog.writeLine(indent + "UploadTask, uploadURL: " + uploadURL + ", uploadFile: " + fileToUpload.getPath() + ", destFolder: " + destFolder);
    }
    
    @Override
    protected void process(List chunks) 
    {
        // In case there are several numbers available, it's best to
        // get the last one (as they represent the latest state):

        Integer chunk = (Integer) chunks.get(chunks.size()-1);
        progressBar.setValue(chunk);
    }
 
    private Void upload()
    {
  	  try
  	  {
        URL url;
        HttpURLConnection conn;
        OutputStream os;
        FileInputStream inputStream;
        int bufferSize = 8192; //upload buffer size
        
        url = new URL(uploadURL);
        
        //Open URL Connection
        conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        conn.setDefaultUseCaches(false);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // The file name and destination folder travel as request headers, not in the body, which
        // holds only the file bytes.
        conn.setRequestProperty("fileName", uploadFile.getName());
        conn.setRequestProperty("destFolder", destFolder);
        
        //Create OutputStream for file upload
        os = conn.getOutputStream();
        
        //Open stream for input file
        inputStream = new FileInputStream(uploadFile);
        
        //Read file and send it writing to socket
        byte[] buffer = new byte[bufferSize];
        long bytesWritten = 0;
        int bytesRead = -1;
        
        RuntimeLog.writeLine(indent + "Start writing data...");
        long totalBytes = uploadFile.length();
        try {
        while ((bytesRead = inputStream.read(buffer)) != -1) 
        {
            os.write(buffer, 0, bytesRead);
            bytesWritten += bytesRead;

            // calculate the progress
            int progress = (int) (bytesWritten * 100 / totalBytes);
            // The percentage is computed in long before dividing: for a 20000-byte file, chunks of
            // 8192 give 40, 81 and then 100. An empty file never enters the loop, so no division
            // by zero occurs.
            publish(progress);
            // Pauses 1 ms after every chunk, so a 1 MB file (128 chunks) takes about 128 ms
            // longer.
            Thread.sleep(1);
        }
        RuntimeLog.writeLine(indent + "Data was written.");

        }
        finally {
        // Both streams are closed even when a read or write fails, before the exception reaches
        // the outer catch.
        inputStream.close();
        os.close();
        }

        // checks server's status code first
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) 
        {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            // Only the first response line is read. A line starting "ERROR: Destination folder"
            // becomes the message and cancels the task, while any other 200 reply counts as
            // success.
            String line = reader.readLine();
            reader.close();
            RuntimeLog.writeLine(indent + "Server's response: " + line);
            if (line.startsWith("ERROR: Destination folder")) 
            {
           		EisViewerPanel.uploadMessage = line;
           		// Cancelling here makes isCancelled true, so done() keeps this error instead of
           		// writing the success text.
           		cancel(true);
            }
        } else {
       		EisViewerPanel.uploadMessage = "ERROR: Server returned non-OK code: " + status;
       		RuntimeLog.writeLine(indent + EisViewerPanel.uploadMessage);
       		cancel(true);
        }
        conn.disconnect();
  	  }
      catch (Exception e)
      {
    	RuntimeLog.writeLine(indent + "doInBackground() " + "EXCEPTION: " + e.getMessage());
    	// This prefix is one of the two that the progress listener treats as an error.
    	EisViewerPanel.uploadMessage = "Error Uploading File - " + e.getMessage();
    	cancel(true);
      }
      
      return null;
    }
    
    @Override
    protected void done() 
    {
        if (!isCancelled()) 
        {
           	EisViewerPanel.uploadMessage = "File (" + uploadFile.getName() + ") has been successfully uploaded to the destination folder specified.";
        }
        
        RuntimeLog.writeLine(indent + "done(), msg: " + EisViewerPanel.uploadMessage);
    } 
    
    @Override
    protected Object doInBackground() 
    {
    	return upload();
    }
}
