/*
 * Tests opening and updating documents held as database BLOBs, against an H2 TCP server started
 * once on a free port. Setup fills DOCS with one row per file type and a row whose BLOB is null.
 * Each test points the bean at the table, opens a row by key values, waits for completion, then
 * checks the status bar, the page count or the stored bytes. All tests share one bean and one
 * table.
 */
package RALRAREX;

import static RALRAREX.Forms.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.h2.tools.Server;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest
{
	static String port;
	static EPM_Bean bean;

	@BeforeClass
	public static void startDatabase() throws Exception
	{
		start();
		// Binding to port 0 gets a free port from the OS; the socket closes again before H2 takes
		// that port.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = String.valueOf(free.getLocalPort());
		}
		File baseDir = java.nio.file.Files.createTempDirectory("h2").toFile();
		// -ifNotExists lets the first remote connection create the EPM database under the
		// temporary base directory.
		Server.createTcpServer("-tcpPort", port, "-ifNotExists", "-baseDir", baseDir.getPath()).start();
		Class.forName("oracle.jdbc.driver.OracleDriver");
		try (Connection db = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:" + port + ":EPM", "epm", "secret"))
		{
			db.createStatement().execute("CREATE TABLE DOCS (ID NUMBER, NAME VARCHAR2(30), DOC BLOB)");
			// Ids 1 to 6 hold one generated file per format; row 7 has a null BLOB and a name
			// containing an apostrophe, for the quoting and empty-document checks.
			Object[][] rows = {{1, "pdf", bytes(pdf("db.pdf", 2))}, {2, "png", bytes(image("db.png", "png"))},
					{3, "jpeg", bytes(image("db.jpg", "jpeg"))}, {4, "gif", bytes(image("db.gif", "gif"))},
					{5, "tiff", bytes(image("db.tif", "tiff"))}, {6, "bmp", bytes(image("db.bmp", "bmp"))}, {7, "O'Brien", null}};
			PreparedStatement insert = db.prepareStatement("INSERT INTO DOCS VALUES (?, ?, ?)");
			for (Object[] row : rows)
			{
				insert.setInt(1, (Integer) row[0]);
				insert.setString(2, (String) row[1]);
				insert.setBytes(3, (byte[]) row[2]);
				insert.executeUpdate();
			}
		}
		// Licence tag and non-PDF reader both "Y" with product type PV, so images can open and
		// updates are allowed.
		bean = viewer("Y", "Y", "PV");
	}

	private static void open(String table, String pkColumns, String pkValues)
	{
		bean.EIS_Set_JDBC_Conn("127.0.0.1", port, "EPM", "epm", "secret");
		bean.EIS_BLOB_Table_Column_PK(table, "DOC", pkColumns);
		bean.EIS_openDBBLOB(pkValues);
		complete(bean);
	}

	@Test
	public void openDbBlobFindsEachTypeAndOpensIt() throws Exception
	{
		String[] types = {".pdf", ".png", ".jpg", ".gif", ".tif", ".bmp"};
		int[] pages = {2, 1, 1, 1, 1, 1};
		for (int id = 1; id <= types.length; id++)
		{
			open("DOCS", "ID", String.valueOf(id));
			// The BLOB is saved in the temp folder as Doc_ plus the key value plus the detected
			// extension, e.g. id 3 gives Doc_3.jpg.
			assertEquals(EisViewerPanel.tempFilesDir + "Doc_" + id + types[id - 1], EPM_Bean.dbComponent.blobFilePath);
			assertEquals(types[id - 1], pages[id - 1], bean.EIS_getIntInfo("totalPages"));
			assertEquals("", status());
		}
	}

	@Test
	public void severalKeyColumnsWithQuotedValues() throws Exception
	{
		open("DOCS", "ID|NAME", "1|'pdf'");
		assertEquals(2, bean.EIS_getIntInfo("totalPages"));
		// Key values are passed as SQL literals, so the embedded quote is doubled; the row exists
		// but its BLOB is null.
		open("DOCS", "ID|NAME", "7|'O''Brien'");
		assertEquals("Image Document is EMPTY", status());
		// Both key columns must match: id 1 is named pdf, so this pair finds no row.
		open("DOCS", "ID|NAME", "1|'png'");
		assertEquals("Database Image Document NOT FOUND, ID|NAME: 1|'png'", status());
	}

	@Test
	public void databaseErrorsShowInStatusBar() throws Exception
	{
		open("NO_SUCH_TABLE", "ID", "1");
		assertTrue(status(), status().contains("NO_SUCH_TABLE"));

		// An empty host is refused before any connection is tried.
		bean.EIS_Set_JDBC_Conn("", port, "EPM", "epm", "secret");
		bean.EIS_openDBBLOB("1");
		complete(bean);
		assertEquals("Database Connection and Table Data MUST all be provided to retrieve the document.", status());

		// Nothing listens on port 1, so the connection itself fails.
		bean.EIS_Set_JDBC_Conn("127.0.0.1", "1", "EPM", "epm", "secret");
		bean.EIS_openDBBLOB("1");
		complete(bean);
		assertTrue(status().startsWith("Connection Failed!"));
	}

	@Test
	public void updateDocumentWritesTheBlobBack() throws Exception
	{
		open("DOCS", "ID", "1");
		EPM_Bean.component.notesViewer.getAnnotToolbar().getjbNote().doClick();
		bean.EIS_UpdateDocument();
		complete(bean);
		assertEquals("Document has been successfully updated in the Database", status());
		try (Connection db = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:" + port + ":EPM", "epm", "secret"))
		{
			ResultSet rs = db.createStatement().executeQuery("SELECT DOC FROM DOCS WHERE ID = 1");
			rs.next();
			try (PDDocument saved = PDDocument.load(new ByteArrayInputStream(rs.getBytes(1))))
			{
				assertEquals(1, saved.getPage(0).getAnnotations().size());
			}
		}
	}
}
