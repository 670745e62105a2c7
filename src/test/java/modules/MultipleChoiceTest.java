/*
 * Checks question 5 of quiz.xml for 20 seeds. However the choices are ordered, the one marked as
 * the solution is right and the set of texts stays the same. It also checks that escaped markup in
 * choices stays escaped.
 */
package modules;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.w3c.dom.Element;

public class MultipleChoiceTest extends TestCase {

	public void testChoiceMarkedAnswerIsTheSolutionWhateverTheShuffle() throws Exception {
		for (int n = 0; n < 20; n++) {
			Element question = Exams.question(Exams.ttiml("quiz.xml", Exams.seed(n)), 5);
			assertEquals("right", Exams.solution(question));
			List<String> choices = Exams.texts(question, "choice");
			// Sorting removes the order, so the texts can be compared as a set.
			Collections.sort(choices);
			assertEquals(Arrays.asList("right", "wrong one", "wrong three", "wrong two"), choices);
		}
	}

	public void testEscapedCharactersInChoicesStayEscaped() {
		String page = Exams.page("escaped.xml", "1234ABCD", "exam", true, false);
		assertTrue(page, page.contains("<choice solution='true'>a &lt; b</choice>"));
		assertTrue(page.contains("<choice solution='false'>a &amp; b</choice>"));
	}
}
