/*
 * Builds a multiple-choice question from a fixed C++ loop counting i from 0 toward 4, where only
 * the comparison ("<" or "<=") and the step (1 or 2) are chosen at random. The loop prints i + 1,
 * the four possible outputs come from a fixed list, and the letter of the entry matching the
 * chosen variant is appended to mckey.
 */
package modules;

import java.io.PrintWriter;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.model.Util;
import org.w3c.dom.Node;

public class ForLoopMatlab implements TheThingModule
{
	public String getAssociatedElementName()
	{
		return "forLoopMatlabMultipleChoice";
	}

	public void interpretNode(Node node, PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException
	{ 
		generateForLoop(xmlOutput, random, mckey);
	}
	
	// generates a c++ for loop along with possible outputs of that loop
	private void generateForLoop(PrintWriter xmlOutput, Random random, StringBuffer mckey)
	{
		int[] codeLineNumber = {1};
		
		boolean lessThan = false;
		boolean lessThanEqualTo = false;
		boolean plusPlus = false;
		boolean plusEqualTwo = false;
		
		if (0 == random.nextInt(2))
			lessThan = true;
		else
			lessThanEqualTo = true;
		
		if (0 == random.nextInt(2))
			plusPlus = true;
		else
			plusEqualTwo = true; // plusequal two
		
		xmlOutput.print("<codeSample>");
		
		if (lessThan)
			if (plusPlus)
				printCode(xmlOutput, codeLineNumber, "for(int i = 0; i < 4; i++)");
			else 
				printCode(xmlOutput, codeLineNumber, "for(int i = 0; i < 4; i += 2)");
		else
			if (plusPlus)
				printCode(xmlOutput, codeLineNumber, "for(int i = 0; i <= 4; i++)");
			else
				printCode(xmlOutput, codeLineNumber, "for(int i = 0; i <= 4; i += 2)");
		
		// Printing i + 1 shifts every value up by one, so "i < 4; i++" visits 0 to 3 and outputs 1
		// 2 3 4.
		printCode(xmlOutput, codeLineNumber, "   cout <<  (i + 1) << \" \";");
		
		xmlOutput.print("</codeSample>");
		
		String possibleAnswers[] = getPossibleAnswers();
		String answer = getAnswer(lessThan,plusPlus);
		xmlOutput.println("<choices>");
		// The fixed order makes the key follow from the variant: "<" with step 2 gives "1 3", the
		// first entry, so A is appended.
		for (int i = 0; i < 4; i++)
		{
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
	
	private String getAnswer(boolean lessThan, boolean plusPlus)
	{
		String answer = "";
				
		// These strings must match getPossibleAnswers exactly, spacing included, or no choice is
		// marked true.
		if (lessThan)
			if (plusPlus)
				answer = "1 2 3 4";
			else
				answer = "1 3";
		else
			if (plusPlus)
				answer = "1 2 3 4 5";
			else
				answer = "1 3 5";
		
		return answer;
	}
	
	private static String[] getPossibleAnswers()
	{
		String possibleAnswers[] = new String[4];
		
		possibleAnswers[0] = "1 3";
		possibleAnswers[1] = "1 3 5";
		possibleAnswers[2] = "1 2 3 4";
		possibleAnswers[3] = "1 2 3 4 5";
		
		return possibleAnswers;
	}
	
	private static void printCode(PrintWriter pw, int[] codeLineNumber, String code)
	{
		Util.printCode(pw, codeLineNumber, code);
	}	
}
