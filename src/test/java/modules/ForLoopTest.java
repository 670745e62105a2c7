/*
 * Checks questions 7 and 8 of quiz.xml for 20 seeds. For each, it re-runs in Java the two-line
 * loop that the question prints and compares the output with the choice marked as the solution.
 * prints matches the loop header and the cout line with regexes, then simulates them.
 */
package modules;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.w3c.dom.Element;

/** The loops of forLoopMultipleChoice and forLoopMatlabMultipleChoice. */
public class ForLoopTest extends TestCase {

	/**
	 * Group 1 is the start, 2 is < or <=, 3 is the bound, and 5 is the step when the increment is
	 * += n. For example, for (int i = 2; i <= 8; i += 3) gives 2, <=, 8 and 3.
	 */
	private static final Pattern LOOP = Pattern.compile("for ?\\(int i = (\\d+); i (<=?) (\\d+); i(\\+\\+| \\+= (\\d+))\\)");
	/**
	 * Group 1 is the n of cout << (i + n); it is absent when plain i is printed.
	 */
	private static final Pattern COUT = Pattern.compile("   cout << +(?:i|\\(i \\+ (\\d+)\\)) << \" \";");

	/** What the printed loop of the question prints. */
	private static String prints(Element question) {
		Exams.assertLinesNumbered(question);
		List<String> code = Exams.texts(question, "codeLine");
		Matcher loop = LOOP.matcher(code.get(0));
		Matcher cout = COUT.matcher(code.get(1));
		assertTrue(code.get(0), loop.matches());
		assertTrue(code.get(1), cout.matches());
		int to = Integer.parseInt(loop.group(3));
		// No group 5 means i++, a step of 1.
		int step = loop.group(5) == null ? 1 : Integer.parseInt(loop.group(5));
		int plus = cout.group(1) == null ? 0 : Integer.parseInt(cout.group(1));
		String output = "";
		// Goes up to the bound, and also at i == to when the loop uses <=. Start 2, <= 8, step 3
		// and plus 0 give "2 5 8 " with a trailing space.
		for (int i = Integer.parseInt(loop.group(1)); i < to || loop.group(2).equals("<=") && i == to; i += step) {
			output += (i + plus) + " ";
		}
		return output;
	}

	public void testSolutionIsWhatTheLoopPrints() throws Exception {
		for (int n = 0; n < 20; n++) {
			Element question = Exams.question(Exams.ttiml("quiz.xml", Exams.seed(n)), 7);
			assertEquals(prints(question), Exams.solution(question));
		}
	}

	public void testMatlabSolutionIsWhatTheLoopPrints() throws Exception {
		for (int n = 0; n < 20; n++) {
			Element question = Exams.question(Exams.ttiml("quiz.xml", Exams.seed(n)), 8);
			// The Matlab solution has no trailing space, so the simulated output is trimmed.
			assertEquals(prints(question).trim(), Exams.solution(question));
		}
	}
}
