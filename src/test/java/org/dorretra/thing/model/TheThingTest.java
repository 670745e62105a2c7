/*
 * Drives TheThing through Exams.page and Exams.ttiml, mostly on quiz.xml. It checks the exam and
 * key stylesheets, the mckey answer key, escaping, DTD handling and the ttiml and dtd flags. It
 * also checks the rules on the exam number and the stylesheet name, and the pick-one and
 * enter-seed elements. Exam numbers are eight hexadecimal digits, and here the last four are
 * always ABCD, which is also how each key begins.
 */
package org.dorretra.thing.model;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TheThingTest extends TestCase {

	private static final String SEED = "1234ABCD";

	public void testStylesheetsExamAndKey() {
		String exam = Exams.page("quiz.xml", SEED, "exam", false, false);
		String key = Exams.page("quiz.xml", SEED, "key", false, false);
		assertTrue(exam, exam.contains("<h1>Exam number 1234ABCD</h1>"));
		assertFalse(exam.contains("Key:"));
		assertFalse(exam.contains("the answer is the line above"));
		assertFalse(exam.contains("return a"));
		assertFalse(exam.contains("class=\"solution\""));
		// The key is ABCD followed by one letter from A to E for each of six choice questions.
		assertTrue(key, key.matches("(?s).*Key: <strong>ABCD[A-E]{6}</strong>.*"));
		assertTrue(key.contains("the answer is the line above"));
		assertTrue(key.contains("return a &lt; b &amp;&amp; b &gt; c; //**"));
		assertTrue(key.contains("<p class=\"solution\">"));
		// Naming the stylesheet with its .xsl extension gives the same page.
		assertEquals(exam, Exams.page("quiz.xml", SEED, "exam.xsl", false, false));
	}

	public void testKeyHasTheLetterOfEachSolution() throws Exception {
		for (int n = 0; n < 20; n++) {
			Document ttiml = Exams.ttiml("quiz.xml", Exams.seed(n));
			String key = "ABCD";
			NodeList questions = ttiml.getElementsByTagName("question");
			for (int i = 0; i < questions.getLength(); i++) {
				Element question = (Element) questions.item(i);
				// Only questions with choices add a letter, from the solution's position in
				// document order, so a solution in third place adds C.
				if (question.getElementsByTagName("choice").getLength() > 0)
					key += (char) ('A' + Exams.texts(question, "choice").indexOf(Exams.solution(question)));
			}
			assertEquals(key, ttiml.getElementsByTagName("mckey").item(0).getTextContent());
		}
	}

	public void testEscapedCharactersInQuizTextStayEscaped() {
		String page = Exams.page("escaped.xml", SEED, "exam", true, false);
		assertTrue(page, page.contains("Is a &lt; b &amp;&amp; b &gt; c?"));
	}

	public void testQuizIsReadWithoutTheDtdItDeclares() {
		String page = Exams.page("doctype.xml", SEED, "exam", false, false);
		// doctype.xml declares a DTD, yet its text must still come through.
		assertTrue(page, page.contains("Written for the TTIML DTD"));
	}

	public void testTtimlFlagShowsTheIntermediateMarkup() {
		String page = Exams.page("quiz.xml", SEED, "exam", true, false);
		// With the ttiml flag the page is the TTIML itself, starting at the quiz element with its
		// seed, with no HTML.
		assertTrue(page, page.startsWith("<quiz seed=\"1234ABCD\">"));
		assertTrue(page.contains("<mckey>ABCD"));
		assertFalse(page.contains("<html"));
	}

	public void testDtdFlagValidatesQuizAndTtiml() {
		String page = Exams.page("quiz.xml", SEED, "exam", false, true);
		// Validation reports come first. The quiz has no grammar, so its check fails, while the
		// generated TTIML passes.
		assertTrue(page, page.startsWith("DTD info (initial XML)<strong>Error: </strong>"));
		assertTrue(page.contains("no grammar found"));
		assertFalse(page.contains("XML file successfully validated"));
		assertTrue(page.endsWith("<u>DTD info (TTIML)</u><br><br><strong>TTIML successfully validated against DTD!</strong><br><br>"));
	}

	public void testExamNumberSeedsTheExam() {
		String exam = Exams.page("quiz.xml", SEED, "key", false, false);
		// The same number must give the same key, and a different number a different key.
		assertEquals(exam, Exams.page("quiz.xml", SEED, "key", false, false));
		assertFalse(exam.equals(Exams.page("quiz.xml", "4321ABCD", "key", false, false)));
		// Empty, non-hexadecimal and overlong numbers give an error page instead. The exact
		// messages below show that markup in the number is escaped and that each message ends with
		// Error verifying seed.
		assertTrue(Exams.page("quiz.xml", "", "exam", false, false).startsWith("Please enter an exam number"));
		assertTrue(Exams.page("quiz.xml", "12G4ABCD", "exam", false, false).startsWith("12G4ABCD contains invalid hexadecimal characters"));
		assertTrue(Exams.page("quiz.xml", "1234ABCDE", "exam", false, false).startsWith("1234ABCDE contains more than 8 characters."));
		assertEquals("&lt;i&gt;1&lt;/i&gt; contains invalid hexadecimal characters (0-9,a-f).Error verifying seed",
				Exams.page("quiz.xml", "<i>1</i>", "exam", false, false));
		assertEquals("&lt;i&gt;12&lt;/i&gt; contains more than 8 characters.Error verifying seed",
				Exams.page("quiz.xml", "<i>12</i>", "exam", false, false));
	}

	public void testStylesheetNameMustNameAFormattingStylesheet() {
		String missing = Exams.page("quiz.xml", SEED, "nosuch", false, false);
		// The name resolves to etc/formatting/<name>.xsl under WEB-INF; a name that leads out of
		// that directory gets its own message.
		assertEquals("<xsl file> " + Exams.WEB_INF + "etc/formatting/nosuch.xsl does not exist.", missing);
		String outside = Exams.page("quiz.xml", SEED, "../ttiml/ttiml", false, false);
		assertEquals("<xsl file> ../ttiml/ttiml is not located in the formatting directory.", outside);
	}

	public void testPickOneQuestionAndEnterSeed() {
		boolean[] picked = new boolean[2];
		// Seeds 0000ABCD to 0009ABCD must each pick exactly one of the two questions, and between
		// them pick both.
		for (int i = 0; i < 10; i++) {
			String page = Exams.page("quiz.xml", Exams.seed(i), "exam", true, false);
			boolean one = page.contains("Picked question one");
			assertTrue(one != page.contains("Picked question two"));
			picked[one ? 0 : 1] = true;
		}
		assertTrue(picked[0] && picked[1]);

		String page = Exams.page("quiz.xml", SEED, "key", false, false);
		assertTrue(page.matches("(?s).*Enter <strong>A</strong>.*Enter <strong>B</strong>.*Enter <strong>C</strong>.*Enter <strong>D</strong>.*Key: <strong>ABCD.*"));
		// 12345678 does not fit what enterSeed expects, and the page says so.
		assertTrue(Exams.page("quiz.xml", "12345678", "exam", false, false).contains("seed 12345678 not compatible with enterSeed element"));
	}
}
