/*
 * Builds a random number-base conversion question with five different choices, ignoring the node's
 * content. The constructor fills a fixed list of conversions. Each call picks one at random, draws
 * a number from its range and renders the correct answer in the target base. It then adds distinct
 * wrong answers from the same range and shuffles them. Finally it writes the prompt and choices
 * and appends the letter of the correct choice to mckey.
 */
package modules;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.moduleSupport.NumberConversion;
import org.w3c.dom.Node;

public class NumConvMultipleChoice implements TheThingModule {

	/**
	 * Filled once in the constructor and only read afterwards, when generate picks one entry per
	 * question.
	 */
	private ArrayList<NumberConversion> conversions = null;
	
	public NumConvMultipleChoice() {
		conversions = new ArrayList<NumberConversion>(7);
		conversions.add(new NumberConversion(10, 2, 0, 255)); 
		conversions.add(new NumberConversion(2, 10, 0, 255)); 
		conversions.add(new NumberConversion(2, 8, 0, 511)); 
		conversions.add(new NumberConversion(8, 2, 0, 63)); 
		conversions.add(new NumberConversion(2, 16, 0, 255)); 
		conversions.add(new NumberConversion(16, 2, 0, 255)); 
		conversions.add(new NumberConversion(16, 10, 0, 255)); 
	}
	
	@Override
	public String getAssociatedElementName() {
		return "numConvMultipleChoice";
	}

	@Override
	public void interpretNode(Node node, PrintWriter xmlOutput, Random random,
			StringBuffer mckey) throws TheThingException {
		generate(xmlOutput, random, mckey);
	}
	
	private int generateNum(NumberConversion conversion, Random random) {
		// The range includes both ends: min 0 and max 255 give 256 values, so nextInt(256) yields
		// 0 to 255.
		int sizeOfRange = conversion.getMax() - conversion.getMin() + 1;
		return conversion.getMin() + random.nextInt(sizeOfRange);
	}
	
	private ArrayList<String> generatePossibleAnswers(NumberConversion whichConversion, int numToConvertFrom, String answer, int howMany, Random random) throws TheThingException {
		ArrayList<String> returnValue = new ArrayList<String>(howMany);
		returnValue.add(0, answer);
		for (int i=1; i<howMany; i++) {
			int whereIsIt;
			String altAnswer = null;
			// Redraws until the rendered string is not already listed, so every choice differs;
			// the range must hold at least howMany values or this loop cannot finish.
			do {
				int altAnswerNum = generateNum(whichConversion, random);
				altAnswer  = NumberConversion.toRadix(altAnswerNum, whichConversion.getToBase());
				whereIsIt = returnValue.indexOf(altAnswer);				
			} while (whereIsIt != -1);
			returnValue.add(i,altAnswer);
		}
		// Moves the correct answer to a random position, which generate later finds by string
		// comparison.
		Collections.shuffle(returnValue,random);
		return returnValue;
	}
	

	private void generate(PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException {
		
		int whichConversionIndex = random.nextInt(conversions.size());
		
		NumberConversion whichConversion = conversions.get(whichConversionIndex);
		
		int fromBase = whichConversion.getFromBase();
		
		int toBase = whichConversion.getToBase();
		
		int numToConvertFrom = generateNum(whichConversion, random);
		int howMany = 5;
		String answer = NumberConversion.toRadix(numToConvertFrom, toBase);
		ArrayList<String> possibleAnswers = generatePossibleAnswers(whichConversion, numToConvertFrom, answer, howMany, random);
		String formattedNumToConvertFrom = NumberConversion.toRadix(numToConvertFrom, fromBase);
		
		xmlOutput.printf("<p>Convert %s from base %d to base %d</p>\n", formattedNumToConvertFrom, fromBase, toBase);
		xmlOutput.println("<choices>");
		
		// howMany must stay within the letters of "ABCDE".
		for (int i = 0; i < howMany; i++) {
			// Since all five strings are distinct, exactly one matches, so each question adds one
			// letter to mckey.
			if (possibleAnswers.get(i).equals(answer)) {
				xmlOutput
						.println("<choice solution='true'>"
								+ possibleAnswers.get(i) + "</choice>");
				mckey.append("ABCDE".charAt(i));
			} else {
				xmlOutput.println("<choice solution='false'>"
						+ possibleAnswers.get(i) + "</choice>");
			}
		}
		xmlOutput.println("</choices>");
		
		
	}

}
