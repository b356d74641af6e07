/*
 * Holds the database settings and BLOB location that the viewer panel reads, and opens an Oracle
 * thin JDBC connection from them. Callers set host, port, instance and credentials, plus table,
 * BLOB column and key column, before connect runs. The opened connection stays in the public
 * connection field. connect reports its outcome as a string: empty on success, and an error text
 * otherwise.
 */
package RALRAREX;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.ImageIcon;

   public final class DbConnection 
   {
	   public String dbHost;
	   public String dbPort;
	   public String dbInstance;
	   String dbUser;
	   String dbPassword;
	   public String blobTable;
	   public String blobColumn;
	   public String filterColumns;
	   public String blobFilePath = "";
	
	   public Connection connection = null;
	   private String errorMessage;
	   private String indent = "     ";
	   
	   static private String userHome = System.getProperty("user.home");
	   static private String homeDir = userHome + "/.EPM";
	   static private String tempFilesPath = homeDir + "/tempfiles/";

	   public DbConnection() 
	   {
		   new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
	   }

	    /**
	     * Stores the values as given; when verbose logging is "Y" (in any case), it logs all of
	     * them except the password.
	     */
	    public final void setConnectionParams(String host, String port, String instance, String user, String pass)
	    {
			if (RuntimeLog.verbose.equalsIgnoreCase("Y"))
				RuntimeLog.writeLine(indent + "EIS_Set_JDBC_Conn(), " +
						             "D/B Host: " + host + ", " +
						             "Port: " + port + ", " +
						             "Instance: " + instance + ", " +
						             "Username: " + user);
	    	this.dbHost = host;
	    	this.dbPort = port;
	    	this.dbInstance = instance;
	    	this.dbUser = user;
	    	this.dbPassword = pass;
	    }
	    
	    public final void setBlobLocation(String table, String blobCol, String pkCol)
	    {
			if (RuntimeLog.verbose.equalsIgnoreCase("Y"))
				RuntimeLog.writeLine(indent + "EIS_BLOB_Table_Column_PK(), " +
							             "BLOB Table: " + table + ", " +
							             "BLOB Column: " + blobCol + ", " +
							             "BLOB PK: " + pkCol);
	    	this.blobTable = table;
	    	this.blobColumn = blobCol;
	    	this.filterColumns = pkCol;
	    }

	    public final String connect() {
	    
	    	try 
	    	{
	    		// The URL has the form jdbc:oracle:thin:@host:port:instance; for example, host
	    		// db1, port 1521 and instance ORCL give jdbc:oracle:thin:@db1:1521:ORCL.
	    		String url;
	    		// Cleared first, so a failure text from an earlier call is not returned after a
	    		// later success.
	    		errorMessage = "";
				
				//----- Connect to the database ------
				url = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbInstance;

			    //Register Oracle jdbc thin Driver
			    Class.forName("oracle.jdbc.driver.OracleDriver");
			    RuntimeLog.writeLine(indent + "Oracle JDBC Driver Registered!");
			    
			    //Establish Connection with database
			    try
			    {
			    	connection = DriverManager.getConnection(url, dbUser, dbPassword);
			    }
			    catch (SQLException e) 
			    {
			    	// A refused login or an unreachable instance returns this fixed text at once,
			    	// without logging the driver's own message.
			    	errorMessage = "Connection Failed! Database Instance may be down or check Database Connection values passed in.";
			    	return errorMessage;
				}
				if (connection != null) {
					RuntimeLog.writeLine(indent + "JDBC Connection established, take control of your database now!");
				} else {
					errorMessage = "Failed to make JDBC Connection!";
					RuntimeLog.writeLine(indent + errorMessage);
				}
	    	} 
	  	  catch (Exception e)
	  	  {
	  		// Any other failure, such as the driver class not being found, returns the exception's
	  		// message, which may be null.
	  		errorMessage =  e.getMessage();
	  	  }
	  	  return errorMessage;
	    }
}
