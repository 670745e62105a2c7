/*
 * Starts Jetty once, on a free port, with the unpacked web application and annotation scanning,
 * then posts multipart forms to /thething over HTTP. The form test checks that a quiz given by URL
 * and the same quiz uploaded as a file give identical pages. The module test compiles a
 * TheThingModule into a jar under WEB-INF/classes/modules and checks that TheThing uses it for
 * hello.xml.
 */
package org.dorretra.thing.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Posts the form to the unpacked web application, deployed in Jetty as
 * jetty:run-war deploys it.
 */
public class TheThingServletTest extends TestCase {

	/**
	 * The server's base URL. It is null until the first setUp starts the server, and every later
	 * test reuses it.
	 */
	private static String base;

	protected void setUp() throws Exception {
		if (base == null) {
			// Port 0 lets the system choose a free port, which is read back from the connector
			// below.
			Server server = new Server(0);
			// AnnotationConfiguration goes before JettyWebXmlConfiguration, so the servlet's
			// @WebServlet and @MultipartConfig annotations are read.
			Configuration.ClassList.setServerDefault(server).addBefore(
					JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
			server.setHandler(new WebAppContext(System.getProperty("webapp"), "/"));
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		}
	}

	/** Posts the form as a browser sends it: multipart, with the quiz file's bytes if there are any. */
	private static String post(byte[] quizFile, String... fields) throws Exception {
		// The boundary must not occur in any field value or in the quiz bytes, or the body would
		// be split in the wrong places.
		String boundary = "----TheThingForm";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// fields alternates names and values; an odd count throws at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		if (quizFile != null) {
			// The name quizFile is the part the servlet reads with getPart, and the filename makes
			// it a file part.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"quizFile\"; filename=\"quiz.xml\"\r\n"
					+ "Content-Type: text/xml\r\n\r\n").getBytes("UTF-8"));
			body.write(quizFile);
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with two dashes.
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection connection = (HttpURLConnection) new URL(base + "thething").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			body.writeTo(out);
		}
		// TheThing's errors are printed into a normal page, so a failing quiz still gives 200 and
		// callers check the content.
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType().startsWith("text/html"));
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				page.write(buffer, 0, n);
			}
			return page.toString("UTF-8");
		}
	}

	public void testFormPostGivesTheExamForUrlAndUpload() throws Exception {
		String byUrl = post(null, "url", Exams.url("quiz.xml"), "seed", "1234ABCD", "xsl", "exam");
		assertTrue(byUrl, byUrl.contains("<h1>Exam number 1234ABCD</h1>"));
		assertTrue(byUrl.contains("<h2>Question 12</h2>"));
		byte[] quiz = Files.readAllBytes(Paths.get(new URL(Exams.url("quiz.xml")).toURI()));
		// The servlet saves an upload to a temporary file and passes its file: URI, so uploading
		// the same bytes with an empty url must give exactly the same page.
		assertEquals(byUrl, post(quiz, "url", "", "seed", "1234ABCD", "xsl", "exam"));
	}

	public void testModuleFromJarIsUsed() throws Exception {
		// The class is compiled into a temporary directory and then packed into a jar.
		File classes = Files.createTempDirectory("hello").toFile();
		File source = new File(classes, "Hello.java");
		Files.write(source.toPath(), Arrays.asList(
				"package modules;",
				"public class Hello implements org.dorretra.thing.model.TheThingModule {",
				"	public String getAssociatedElementName() { return \"hello\"; }",
				"	public void interpretNode(org.w3c.dom.Node node, java.io.PrintWriter pw, java.util.Random random, StringBuffer mckey) {",
				"		pw.println(\"<p>Hello from a jar</p>\");",
				"	}",
				"}"));
		String webInfClasses = Exams.WEB_INF + "classes";
		// Compiling against WEB-INF/classes lets TheThingModule resolve; the compiler returns 0 on
		// success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", webInfClasses, "-d", classes.getPath(), source.getPath()));
		// The jar goes under WEB-INF/classes/modules, and the finally block deletes it so later
		// runs start without it.
		File jar = new File(webInfClasses, "modules/hello.jar");
		try {
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
				// The entry path matches the class's package, modules.
				out.putNextEntry(new ZipEntry("modules/Hello.class"));
				out.write(Files.readAllBytes(new File(classes, "modules/Hello.class").toPath()));
			}
			String page = post(null, "url", Exams.url("hello.xml"), "seed", "1234ABCD", "xsl", "exam");
			assertTrue(page, page.contains("<p>Hello from a jar</p>"));
			assertTrue(page.contains("Convert "));
			// The missing class-creation error shows that the module from the jar was loaded.
			assertFalse(page.contains("Error creating class object"));
		}
		finally {
			jar.delete();
		}
	}
}
