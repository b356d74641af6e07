/*
 * Stand-in for the Forms web/application server, on the JDK's HttpServer and on loopback only.
 * GET and HEAD answer with the files of one folder (documents by URL, the licence file); a POST is
 * the upload handler: its body is written to the folder and name given in its destFolder and
 * fileName headers.
 */
package appserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AppServer
{
	private AppServer() {}

	/** Usage: AppServer PORT FOLDER */
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("App server stand-in on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}

	public static HttpServer start(int port, File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				if (exchange.getRequestMethod().equals("POST"))
					upload(exchange);
				else
					serve(exchange, folder);
			}
			finally
			{
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void upload(HttpExchange exchange) throws IOException
	{
		String destFolder = exchange.getRequestHeaders().getFirst("destFolder");
		String fileName = exchange.getRequestHeaders().getFirst("fileName");
		File folder = new File(destFolder);
		String answer = "OK";
		if (!folder.isDirectory())
			answer = "ERROR: Destination folder " + destFolder + " does not exist";
		else
			Files.copy(exchange.getRequestBody(), new File(folder, new File(fileName).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void serve(HttpExchange exchange, File folder) throws IOException
	{
		File file = new File(folder, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
		if (!file.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		if (exchange.getRequestMethod().equals("HEAD"))
		{
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody())
		{
			Files.copy(file.toPath(), out);
		}
	}
}
