package modules;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.model.Util;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultipleChoice implements TheThingModule {

	
	public String getAssociatedElementName() {
		return("multipleChoice");
	}
	
	public void interpretNode(Node node, PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException {
		
		// go thru the child nodes of node recording them in an array so we can generate
		// all of the choices for this question from this array
		int numChoices = 0;
		String answer = "";
		// The buffer has room for every child, so any number of choices fits.
		String[] buffer = new String[node.getChildNodes().getLength()];
	
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node n = node.getChildNodes().item(i);
			// Element names match case-insensitively. Whitespace text and any other child elements
			// are skipped.
			if (n.getNodeName().toLowerCase().equals("choice")) {
				// Only the first attribute (item 0) is checked for answer="true". If several
				// choices are marked, the last one wins. If none is marked, answer stays "" and
				// matches only an empty choice.
				buffer[numChoices] = processChoiceNode(n);
				// see if this choice has an @answer attribute set to true
				if (n.hasAttributes() && n.getAttributes().item(0).getNodeName().equalsIgnoreCase("answer") &&  n.getAttributes().item(0).getNodeValue().equalsIgnoreCase("true")) {
					answer = buffer[numChoices];
				}
				numChoices += 1;
			}
		}
		// create an array in which we will have stored our possible answers
		String[] possibleAnswers = new String[numChoices];
		for (int i = 0; i<numChoices; i++) {
			possibleAnswers[i] = buffer[i];
		}
		generateChoices(xmlOutput, random, numChoices, possibleAnswers, answer);
		// The shuffle is done in place, so the answer's index is the letter of its choice.
		int answerIndex = Arrays.asList(possibleAnswers).indexOf(answer);
		if (answerIndex >= 0)
			mckey.append((char) ('A' + answerIndex));
	}

		
	/**
	 * This recursively turns a node back into markup text. Text values are appended escaped
	 * again. Comments, processing instructions and other node types throw.
	 */
	private String processChoiceNode(Node node) throws TheThingException {

		String returnValue = "";
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			/*
			 * output the children of node, being careful to preserve any combination of CDATA or simple nodes.
			 * 
			 * For the "choice" node itself, we just pass along the children to the output
			 * without surrounding them with <choice>tags</choice> that would otherwise be put around them.
			 */
			boolean suppressTag = (node.getNodeName().toLowerCase().equals("choice"));
			
			if (!suppressTag) {
				// Any '#' is stripped from the tag name before it is written.
				returnValue += "<" + node.getNodeName().replaceAll("#", "") + ">";
			}
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				returnValue += processChoiceNode(children.item(i));
			}
			if (!suppressTag) {
				returnValue += "</" + node.getNodeName().replaceAll("#", "") + ">";
			}
			break;
		case Node.TEXT_NODE:
			returnValue += Util.escapeXml(node.getNodeValue());
			break;
		case Node.CDATA_SECTION_NODE:
			// The CDATA wrapper is restored so its content still reaches the output as CDATA.
			returnValue += "<![CDATA[" + node.getNodeValue() + "]]>";
			break;
		default:
			throw new TheThingException("MultipleChoice module error. The node type: " + node.getNodeType() + " has no associated code");
		}
		return returnValue;
	}


	public void generateChoices(PrintWriter xmlOutput, Random random,
			int numChoices, String[] possibleAnswers, String answer) {

		// Generate the item itself, what the student will see
		// and choose from - generate a multiple choice question.

		// first, scramble the order of the possible answers, so they aren't
		// in the order from the source code
		xmlOutput.println("<choices>");
		// Fisher-Yates shuffle, done in place on the caller's array. r is drawn from
		// i..numChoices-1. With 4 choices, i=0 picks from 0..3 and i=2 from 2..3. The last slot is
		// left alone because it could only swap with itself.
		for (int i = 0; i < numChoices - 1; i++) {
			int r = i + random.nextInt(numChoices - i);
			String swap = possibleAnswers[r];
			possibleAnswers[r] = possibleAnswers[i];
			possibleAnswers[i] = swap;
		}

		for (int i = 0; i < numChoices; i++) {
			// Choices are compared by string equality. Any choice whose text equals the answer is
			// marked true, including duplicates.
			if (possibleAnswers[i].equals(answer)) {
				xmlOutput
						.println("<choice solution='true'>"
								+ possibleAnswers[i] + "</choice>");
			} else {
				xmlOutput.println("<choice solution='false'>"
						+ possibleAnswers[i] + "</choice>");
			}
		}
		xmlOutput.println("</choices>");
	}

}
