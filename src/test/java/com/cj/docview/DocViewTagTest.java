/*
 * Starts one embedded Tomcat serving two web apps and fetches their pages over a raw socket with a
 * chosen Host header. Each test then compares the iframes it finds with expected document-viewer
 * iframes. The server is shared by all tests and must be started before them.
 */
package com.cj.docview;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DocViewTagTest {

	private static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir("target/tomcat");
		// Port 0 lets the system pick a free port, which iframes reads back from the connector.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.addWebapp("/app", new File("src/example").getAbsolutePath());
		tomcat.addWebapp("/rules", new File("src/test/jsp").getAbsolutePath());
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	// The iframes of a page fetched with the given Host header, one a line.
	private static String iframes(String sPath, String sHost) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", tomcat.getConnector().getLocalPort())) {
			// HTTP/1.0 has the server close the connection after replying, so reading with the
			// "\A" delimiter takes the whole response as one token.
			socket.getOutputStream().write(("GET " + sPath + " HTTP/1.0\r\nHost: " + sHost + "\r\n\r\n").getBytes("UTF-8"));
			String sPage = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			StringBuilder sb = new StringBuilder();
			// The non-greedy match ends at the first closing tag, so adjacent iframes come out
			// separately.
			Matcher m = Pattern.compile("<iframe.*?</iframe>").matcher(sPage);
			while (m.find()) {
				sb.append(m.group()).append('\n');
			}
			return sb.toString();
		}
	}

	private static String iframe(String sDoc, String sStyle) {
		// sDoc must already be URL-encoded, and the trailing newline matches the one iframes
		// appends.
		return "<iframe src='http://docs.google.com/gview?url=" + sDoc + "&amp;embedded=true' style='" + sStyle + "' frameborder='0'></iframe>\n";
	}

	@Test
	public void examplePageEmbedsPathAndAbsoluteUrl() throws Exception {
		// The Host header becomes part of the embedded URL: host:8080 turns into
		// http%3A%2F%2Fhost%3A8080.
		assertEquals(iframe("http%3A%2F%2Fhost%3A8080%2Fapp%2Fdocs%2Freport.pdf", "width:600px;height:800px;")
				+ iframe("http%3A%2F%2Fexample.com%2Fview%3Fid%3D7%26format%3Dpdf", ""),
				iframes("/app/index.jsp", "host:8080"));
	}

	@Test
	public void pathRulesPortContextSlashApostropheAndEmptyTag() throws Exception {
		assertEquals(iframe("http%3A%2F%2Fhost%2Frules%2Fa.pdf", "")
				+ iframe("http%3A%2F%2Fhost%2Frules%2Fb.pdf", "")
				+ iframe("http%3A%2F%2Fhost%2Frules%2Fc.pdf", "height:1&#39;2;")
				+ iframe("http%3A%2F%2Fhost%2Frules%2F", ""),
				iframes("/rules/rules.jsp", "host"));
	}
}
