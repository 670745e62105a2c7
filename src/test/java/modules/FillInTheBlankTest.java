package modules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillInTheBlankTest extends TestCase {

	private static final String CODE = "src/test/resources/Code.java";

	public void testUrlLinesAreClassedAndKeptAsTheyAre() throws Exception {
		Element question = Exams.question(Exams.ttiml("quiz.xml", "1234ABCD"), 6);
		Element sample = (Element) question.getElementsByTagName("codeSample").item(0);
		// The filename is the relative path, so the test must run from the project root for
		// readAllLines to find the same file.
		assertEquals("file:" + CODE, sample.getAttribute("filename"));
		assertEquals("code", sample.getAttribute("id"));

		String[] classes = { "normalCode", "normalCode", "questionCode", "hiddenCode", "normalCode", "normalCode" };
		List<String> file = Files.readAllLines(Paths.get(CODE));
		NodeList lines = sample.getElementsByTagName("codeLine");
		assertEquals(classes.length, lines.getLength());
		for (int i = 0; i < classes.length; i++) {
			assertEquals(classes[i], ((Element) lines.item(i)).getAttribute("class"));
			// getTextContent undoes XML escaping, so this checks that each line, markers and < and
			// && included, reaches the TTIML unchanged.
			assertEquals(file.get(i), lines.item(i).getTextContent());
		}
		Exams.assertLinesNumbered(question);
	}

	public void testEscapedCharactersInQuestionTextStayEscaped() {
		String page = Exams.page("escaped.xml", "1234ABCD", "exam", true, false);
		// The ttiml flag makes the page the TTIML itself, so escaped text must appear once, not as
		// &amp;lt;.
		assertTrue(page, page.contains("Fill in a &lt; b &amp;&amp; b &gt; c."));
	}

	public void testMakeQuizOnAFileEscapesOnce() throws Exception {
		StringWriter sw = new StringWriter();
		FillInTheBlank.makeQuiz(CODE, new PrintWriter(sw), false);
		// Each line sits in CDATA yet is still escaped, once: &lt; and &amp;&amp;, never &amp;lt;.
		assertTrue(sw.toString(), sw.toString().contains("<![CDATA[\t\treturn a &lt; b &amp;&amp; b &gt; c; //**]]>"));
	}
}
