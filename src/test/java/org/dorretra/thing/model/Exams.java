package org.dorretra.thing.model;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs TheThing on a quiz under src/test/resources, in the unpacked web
 * application that the build makes for the tests, and reads what it writes.
 */
public class Exams {

	/** WEB-INF of the unpacked web application. */
	public static final String WEB_INF = System.getProperty("webapp") + "WEB-INF/";

	/** The n-th exam number that fits enterSeed. */
	public static String seed(int n) {
		return String.format("%04XABCD", n);
	}

	public static String url(String resource) {
		return Exams.class.getResource("/" + resource).toString();
	}

	/** The page TheThing writes, ending in the message of a TheThingException as the servlet prints it. */
	public static String page(String resource, String seed, String xsl, boolean ttiml, boolean dtd) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			new TheThing(url(resource), seed, xsl, WEB_INF, pw, ttiml, dtd);
		}
		catch (TheThingException exc) {
			pw.print(exc.getMessage());
		}
		pw.flush();
		return sw.toString();
	}

	/** The TTIML that TheThing writes for the quiz, parsed. */
	public static Document ttiml(String resource, String seed) throws Exception {
		String page = page(resource, seed, "exam", true, false);
		String ttiml = page.substring(0, page.lastIndexOf("</quiz>") + "</quiz>".length());
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(ttiml)));
	}

	/** The i-th question of the TTIML. */
	public static Element question(Document ttiml, int i) {
		return (Element) ttiml.getElementsByTagName("question").item(i);
	}

	/** The texts of the question's elements of the given name, in document order. */
	public static List<String> texts(Element question, String name) {
		List<String> texts = new ArrayList<String>();
		NodeList nodes = question.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent());
		}
		return texts;
	}

	/** Fails unless the question's code lines are numbered 1, 2, 3 and so on. */
	public static void assertLinesNumbered(Element question) {
		NodeList lines = question.getElementsByTagName("codeLine");
		for (int i = 0; i < lines.getLength(); i++) {
			junit.framework.Assert.assertEquals(String.valueOf(i + 1), ((Element) lines.item(i)).getAttribute("lineNo"));
		}
	}

	/** The text of the one choice marked solution='true'; fails unless exactly one is. */
	public static String solution(Element question) {
		String solution = null;
		NodeList choices = question.getElementsByTagName("choice");
		for (int i = 0; i < choices.getLength(); i++) {
			if (((Element) choices.item(i)).getAttribute("solution").equals("true")) {
				junit.framework.Assert.assertNull("more than one solution", solution);
				solution = choices.item(i).getTextContent();
			}
		}
		junit.framework.Assert.assertNotNull("no solution", solution);
		return solution;
	}
}
