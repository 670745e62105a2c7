/*
 * Works out, for 20 seeds, what the C++ program of question 9 prints, and checks it against the
 * marked solution and the line numbers.
 */
package modules;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.w3c.dom.Element;

public class PassByValRefTest extends TestCase {

	public void testSolutionIsWhatTheProgramPrints() throws Exception {
		for (int n = 0; n < 20; n++) {
			Element question = Exams.question(Exams.ttiml("quiz.xml", Exams.seed(n)), 9);
			int k = 0;
			int multiplier = 0;
			boolean byReference = false;
			String printed = null;
			for (String line : Exams.texts(question, "codeLine")) {
				if (line.startsWith("  int k = "))
					k = Integer.parseInt(line.replaceAll("\\D", ""));
				// The line ending in * n; gives the multiplier that the function applies.
				if (line.matches(".* \\* \\d+;"))
					multiplier = Integer.parseInt(line.replaceAll("\\D", ""));
				if (line.contains("mysteryFunction(&k)"))
					byReference = true;
				if (line.startsWith("  cout << "))
					printed = line.substring(10, 11);
			}
			String expected;
			// With no cout nothing is printed. k prints unchanged only if it was passed by value;
			// otherwise it prints k times the multiplier, so k 4 passed as &k with multiplier 3
			// gives 12.
			if (printed == null)
				expected = "no output, just another UNIX prompt";
			else if (printed.equals("k") && !byReference)
				expected = String.valueOf(k);
			else
				expected = String.valueOf(k * multiplier);
			assertEquals(expected, Exams.solution(question));
			Exams.assertLinesNumbered(question);
		}
	}
}
