/*
 * Checks question 10 of quiz.xml for 20 seeds. It rebuilds the three-node list by reading the
 * question's C++ lines in order, then checks the solution text, the line numbers and the five
 * lettered choices.
 */
package modules;

import java.util.ArrayDeque;
import java.util.Deque;

import junit.framework.TestCase;

import org.dorretra.thing.model.Exams;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinkedListTest extends TestCase {

	public void testSolutionIsTheListTheInsertionsBuild() throws Exception {
		for (int n = 0; n < 20; n++) {
			Element question = Exams.question(Exams.ttiml("quiz.xml", Exams.seed(n)), 10);
			Deque<String> list = new ArrayDeque<String>();
			String data = null;
			for (String line : Exams.texts(question, "codeLine")) {
				// The head node's value starts the list; replaceAll keeps only the digits, so "
				// head->data = 5;" gives 5.
				if (line.startsWith("   head->data = "))
					list.add(line.replaceAll("\\D", ""));
				// Holds the new node's value until a later next assignment says which end it goes
				// on.
				if (line.startsWith("   p->data = "))
					data = line.replaceAll("\\D", "");
				// Linking to head pushes the node on the front; setting next to NULL appends it at
				// the back.
				if (line.equals("   p->next = head;"))
					list.addFirst(data);
				if (line.equals("   p->next = NULL;"))
					list.addLast(data);
			}
			assertEquals(3, list.size());
			// The solution is the values front to back, joined by single spaces, such as 3 7 1.
			assertEquals(String.join(" ", list), Exams.solution(question));
			Exams.assertLinesNumbered(question);

			NodeList choices = question.getElementsByTagName("choice");
			assertEquals(5, choices.getLength());
			for (int i = 0; i < 5; i++) {
				assertEquals("abcde".substring(i, i + 1), ((Element) choices.item(i)).getAttribute("answerLetter"));
			}
		}
	}
}
