/*
 * Builds one randomized C++ for-loop multiple-choice question. Random bounds, step and output
 * offset are drawn, the two-line loop is printed as a codeSample, and four candidate outputs are
 * computed by simulating the loop with the true and altered parameters. Each candidate equal to
 * the simulated answer is marked true and its letter from ABCD is appended to mckey.
 */
package modules;

import java.io.PrintWriter;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.model.Util;
import org.w3c.dom.Node;

public class ForLoop implements TheThingModule
{
	public String getAssociatedElementName()
	{
		return "forLoopMultipleChoice";
	}

	public void interpretNode(Node node, PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException
	{ 
		generateForLoop(xmlOutput, random, mckey);
	}
	
	// generates a c++ for loop along with possible outputs of that loop
	private void generateForLoop(PrintWriter xmlOutput, Random random, StringBuffer mckey)
	{
		int[] codeLineNumber = {1};
		
		// Two coin flips: lessThan ends true unless both come up nonzero, a 3 in 4 chance, so "<"
		// appears three times as often as "<=".
		boolean lessThan = 0 == random.nextInt(2);
		if (0 == random.nextInt(2))
			lessThan = true; // 3 times more likely to be less than
		Integer loopInitialValue = random.nextInt(3);  // between 0 and 2 
		// The final value is 3 to 6 above the initial one, so with initial 0 to 2 it lies between
		// 3 and 8, and with a step of at most 2 the loop always runs at least twice.
		Integer loopFinalValue = (random.nextInt(4) + loopInitialValue + 3);
		Integer loopStep = random.nextInt(2) + 1; // either 1 or 2
		Integer coutPlus = random.nextInt(3); //between 0 and 2 
		
		xmlOutput.print("<codeSample>");
		String forStatement = "for (";
		forStatement += "int i = " + loopInitialValue + "; "; 
		forStatement += "i " + (lessThan ? "<" : "<=") + " " + loopFinalValue + "; ";
		forStatement += "i" + (loopStep == 1 ? "++" : " += " + loopStep);
		forStatement += ")";
		printCode(xmlOutput, codeLineNumber, forStatement);
		// An offset of 0 prints plain i, otherwise (i + n); generateLoopOutput adds the same n, so
		// the printed code and the computed answers agree.
		printCode(xmlOutput, codeLineNumber, "   cout << "
				                            + (coutPlus == 0 ? "i" : "(i + " + coutPlus + ")")
							  		        + " << \" \";");
		
		xmlOutput.print("</codeSample>");
		
		String possibleAnswers[] = getPossibleAnswers(loopInitialValue, loopFinalValue, loopStep, coutPlus, lessThan);
		String answer = getAnswer(lessThan, loopInitialValue, loopFinalValue, loopStep, coutPlus);
		xmlOutput.println("<choices>");
		for (int i = 0; i < possibleAnswers.length; i++)
		{
			// Choice A is computed exactly like the answer, so A is always marked correct.
			if (possibleAnswers[i].equals(answer))
			{
				xmlOutput.println("<choice solution='true'>" + possibleAnswers[i] + "</choice>");
				mckey.append("ABCD".charAt(i));
			}
			else 
				xmlOutput.println("<choice solution='false'>" + possibleAnswers[i] + "</choice>");
		}
		
		xmlOutput.println("</choices>");
	}
	
	private String getAnswer(boolean lessThan, Integer loopInitialValue, Integer loopFinalValue, Integer loopStep, Integer coutPlus)
	{
		return generateLoopOutput(lessThan, loopInitialValue, loopFinalValue, loopStep, coutPlus);
	}
	
	private static String generateLoopOutput(boolean lessThan, Integer loopInitialValue, Integer loopFinalValue, Integer loopStep, Integer coutPlus)
	{
		String output =  "";
		
		// The test mirrors the printed operator, and each value is followed by a space, so output
		// keeps a trailing space. Example: start 1, end 5, step 2, offset 1 with "<" gives "2 4 ".
		for (int i = loopInitialValue; (lessThan && (i < loopFinalValue)) ||
			                           (!lessThan && (i <= loopFinalValue)); i += loopStep)
		{
			output += (i + coutPlus) + " ";
		}
		
		return output;
	}
	
	private static String[] getPossibleAnswers(Integer loopInitialValue, Integer loopFinalValue, Integer loopStep, Integer coutPlus, boolean lessThan)
	{
		// With start 1, end 5, step 2, offset 1 and "<" the four choices become "2 4 ", "2 5 ", "2
		// 4 6 " and "2 5 8 ".
		String possibleAnswers[] = new String[4];
		
		possibleAnswers[0] = generateLoopOutput(lessThan, loopInitialValue, loopFinalValue, loopStep, coutPlus); // std correct answer
		possibleAnswers[1] = generateLoopOutput(lessThan, loopInitialValue, loopFinalValue, loopStep + 1, coutPlus); // increased step only
		possibleAnswers[2] = generateLoopOutput(lessThan, loopInitialValue, (loopFinalValue + loopStep), loopStep, coutPlus); // final value increased by the step
		possibleAnswers[3] = generateLoopOutput(lessThan, loopInitialValue, (loopFinalValue + loopStep + 1), (loopStep + 1), coutPlus); // both step and final changed
		
		return possibleAnswers;
	}
	
	private static void printCode(PrintWriter pw, int[] codeLineNumber, String code)
	{
		Util.printCode(pw, codeLineNumber, code);
	}	
}
