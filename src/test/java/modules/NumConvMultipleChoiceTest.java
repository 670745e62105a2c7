/*
 * Checks the name NumConvMultipleChoice reports, then, over twenty seeded quiz.xml exams, that
 * question 11 asks a base conversion whose stored solution is the converted number, offered among
 * five distinct choices and named by the answer key.
 */
package modules;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NumConvMultipleChoiceTest extends TestCase {

	/**
	 * This checks only the element name. Construction itself must not throw.
	 */
	public void testConstructorsAndGetters() {
		NumConvMultipleChoice ncmc = new NumConvMultipleChoice();
		assertEquals("numConvMultipleChoice", ncmc.getAssociatedElementName());
	}
	
	public void testSolutionIsTheNumberInTheTargetBaseAndTheKeyNamesIt() throws Exception {
		Pattern convert = Pattern.compile("Convert (\\w+) from base (\\d+) to base (\\d+)");
		for (int n = 0; n < 20; n++) {
			Document ttiml = Exams.ttiml("quiz.xml", Exams.seed(n));
			Element question = Exams.question(ttiml, 11);
			Matcher m = convert.matcher(Exams.texts(question, "p").get(0));
			assertTrue(m.matches());
			// Parses the digits in the source base and renders them in the target base, so "ff"
			// from base 16 to base 2 gives "11111111".
			String answer = Integer.toString(Integer.parseInt(m.group(1), Integer.parseInt(m.group(2))), Integer.parseInt(m.group(3)));
			assertEquals(answer, Exams.solution(question));

			List<String> choices = Exams.texts(question, "choice");
			assertEquals(5, new HashSet<String>(choices).size());
			String mckey = ttiml.getElementsByTagName("mckey").item(0).getTextContent();
			// The answer's position among the choices maps 0 to 4 onto A to E and must equal the
			// last character of the first mckey.
			assertEquals("ABCDE".charAt(choices.indexOf(answer)), mckey.charAt(mckey.length() - 1));
		}
	}
}
