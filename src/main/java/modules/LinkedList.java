package modules;

import java.io.PrintWriter;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.model.Util;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

//This class is meant to create an linked list given a file name.
//Integers will be chosen randomly and inserted into head or tail of list.
//A multiple choice question will ask for what the
//linked list looks like after the insertions.
public class LinkedList implements TheThingModule
{
	 	public String getAssociatedElementName()
	 	{
	 		return "LinkedList";
	 	}
	 	
	 	public void interpretNode(Node node, PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException
	 	{
	 		boolean numberLines = false;
			// Used when the filename attribute is absent or empty. It appears in the filename
			// attribute and in the first line of the printed program.
			String fileName = "default_filename";
			
			if (node.hasAttributes()) //list of attributes of this node
			{
				NamedNodeMap attributes = node.getAttributes();
				
				//check for "num" attribute
				Node attribute = attributes.getNamedItem("num");
				if (attribute != null)
				{
					String attributeValue = attribute.getNodeValue();
					if (attributeValue.equalsIgnoreCase("true"))
						numberLines = true;
				}
				
				//check for "filename" attribute
				attribute = attributes.getNamedItem("filename");
				if (attribute != null)
				{
					String attributeValue = attribute.getNodeValue();
					if (!attributeValue.equalsIgnoreCase(""))
						fileName = attributeValue;
				}
			}
			
			generateLinkedList(xmlOutput, fileName, numberLines, random, mckey); //make the linked list
	 	}
	 	
	 	//This method calls the other methods to create the necessary code
	 	//and choices given the fileName.
	 	public static void generateLinkedList(PrintWriter xmlOutput, String fileName, boolean printLineNumbers, Random random, StringBuffer mckey)
	 	{
	 		Integer randomNums[] = new Integer [3]; //store the random values that go in the linked list
	 		// The three values must differ. getAnswers marks choices by comparing strings, so
	 		// repeated values would make several orderings identical and mark more than one choice
	 		// true.
	 		randomNums[0] = random.nextInt(10);
	 		randomNums[1] = random.nextInt(10);
	 		while(randomNums[0] == randomNums[1]) //make sure the values don't repeat
	 			randomNums[1] = random.nextInt(10);
	 		randomNums[2] = random.nextInt(10);
	 		while(randomNums[0] == randomNums[2] || randomNums[1] == randomNums[2]) //make sure the values don't repeat
	 			randomNums[2] = random.nextInt(10);
	 		
	 		printOpeningTag(xmlOutput, fileName, "codeSample"); //print <codeSample filename="fileName">
	 		int[] codeLineNumber = {1};
	 		printHeaderCode(xmlOutput, fileName, printLineNumbers, codeLineNumber); //the header code before inserting the random nums
	 		
	 		//This function picks a direction to go and inserts the number accordingly.
	 		//This method also builds up what the solution will be, for example "0 4 5".
	 		String solution = insertRandomNodes(xmlOutput, randomNums, printLineNumbers, random, codeLineNumber);
	 		
	 		printFooterCode(xmlOutput, printLineNumbers, codeLineNumber); //code to print out the list
	 		
	 		printClosingTag(xmlOutput, "codeSample"); // print </codeSample>
	 		
	 		//this string array with hold all the choices we want to print!
	 		String[] choices = new String[6];
	 		
	 		//This array will hold 5 possible answers (with the correct one being one of the 6 in choices
	 		//array. Will also have info information to add to choices tags. For exampe <choice solution="false">0 1 4</choice>
	 		// getAnswers fills the choices array in place, so it must hold at least six entries.
	 		String[] possibleAnswers = getAnswers(xmlOutput, solution, randomNums, choices, random, mckey);
	 		
	 		//Let's print out the answers!
	 		xmlOutput.println("<choices>"); //print <choices> tag
	 		for (int i = 0; i < possibleAnswers.length; i++) //print all the possible answers
	 		{
	 			xmlOutput.println(possibleAnswers[i]);
	 		}
	 		xmlOutput.println("</choices>"); //print </choices> tag
	 	}
	 
	 	public static void printOpeningTag(PrintWriter xmlOutput, String filename, String tagName)
	 	{
	 		xmlOutput.println("<" + tagName + " filename=\"" + filename + "\">");
	 	}
	 	public static void printClosingTag(PrintWriter xmlOutput, String tagName)
	 	{
	 		xmlOutput.println("</" + tagName + ">");
	 	}
	 	
	 	//The choices array is filled with all six orderings of the three numbers,
	 	//one of which is "solution" (like "3 0 1" for example).
	 	//One wrong ordering is dropped at random, and the remaining five are
	 	//returned as <choice> tags, each with an answer letter.
	 	//The solution's letter is appended to mckey.
	 	public static String[] getAnswers(PrintWriter xmlOutput, String solution, Integer randomNums[], String[] choices, Random random, StringBuffer mckey)
	 	{
	 		//These indexes mean that for example randomNums[smallestNumberIndex] has the smallest number.
	 		Integer smallestNumberIndex = -1; // inits
	 		Integer middleNumberIndex = -1;
	 		Integer largestNumberIndex = -1;
	 		
	 		//finding index of smallest value
 			int smallest = randomNums[0]; //init
 			// Requires exactly three distinct values. Starting at index 0 with "<=" means the
 			// first comparison always matches, so smallestNumberIndex is never left at -1.
 			for(int i = 0; i < randomNums.length; i++)
 			{ 
 				if(randomNums[i] <= smallest)
 				{
 					smallest = randomNums[i];
 					smallestNumberIndex = i;
 				}
 			}
 			
 			//finding middle and largest values 
 			if(randomNums[(smallestNumberIndex + 1) % 3] < randomNums[(smallestNumberIndex + 2) % 3]) 
 			{
 				middleNumberIndex = (smallestNumberIndex + 1) % 3;
 				largestNumberIndex = (smallestNumberIndex + 2) % 3;
 			}
 			else
 			{
 				middleNumberIndex = (smallestNumberIndex + 2) % 3;
 				largestNumberIndex = (smallestNumberIndex + 1) % 3;
 			}

	 		//Build up every possible combination
	 		choices[0] = randomNums[smallestNumberIndex].toString() + " " + 
	 						randomNums[middleNumberIndex].toString() + " "  +
	 						randomNums[largestNumberIndex].toString();
	 		
	 		// Together with choices[0], these six strings cover every ordering, from ascending in
	 		// choices[0] to descending in choices[5].
	 		choices[1] = randomNums[smallestNumberIndex].toString() + " " + 
						randomNums[largestNumberIndex].toString() + " "  +
						randomNums[middleNumberIndex].toString();	
	 		
	 		choices[2] = randomNums[middleNumberIndex].toString() + " " + 
						 randomNums[smallestNumberIndex].toString() + " "  +
						 randomNums[largestNumberIndex].toString();
	 		
	 		choices[3] = randomNums[middleNumberIndex].toString() + " " + 
							randomNums[largestNumberIndex].toString() + " "  +
							randomNums[smallestNumberIndex].toString();
	 		
	 		choices[4] = randomNums[largestNumberIndex].toString() + " " + 
							randomNums[smallestNumberIndex].toString() + " "  +
							randomNums[middleNumberIndex].toString();
	 		
	 		choices[5] = randomNums[largestNumberIndex].toString() + " " + 
							randomNums[middleNumberIndex].toString() + " "  +
							randomNums[smallestNumberIndex].toString();
	 		 
	 		//Now we are going to pick one incorrect possibility at random that we don't want to print
	 		//this will enable us to have 5 choices versus 6 choices
	 		
	 		boolean wasIndexFound = false;
	 		int indexToIgnore = -1; //init
	 		
	 		//try to find an index to ignore
	 		while(!wasIndexFound)
	 		{
	 			// This ends because distinct values make exactly one of the six strings equal to
	 			// the solution, so each draw succeeds with a chance of 5 in 6.
	 			indexToIgnore = random.nextInt(6);
	 			if(!choices[indexToIgnore].equals(solution))
	 			{
	 				wasIndexFound = true;
	 			}
	 		}
	 		
	 		//Now that we know which one we're ignoring we can put together our possibleAnswers array
	 		//with just 5 values to be printed as choices: possibleAnswers
	 		String[] possibleAnswers = new String[5]; //init
	 		// Exactly one of the six is skipped, so possibleAnswersIndex stays within 0 to 4 and
	 		// each kept choice gets its own letter.
	 		String answerLetters = "abcde"; //letters for the five answers
	 		int possibleAnswersIndex = 0;
	 		for(int i = 0; i < choices.length; i++)
	 		{
	 			if(i != indexToIgnore) //if it is not the ignore value, we want it to be in the choices
	 			{
	 				//putting information about an input into the choices tag:
	 				if(choices[i].equals(solution)) //if the correct solution, then solution must be true
	 				{
	 					possibleAnswers[possibleAnswersIndex] = "<choice solution='true' ";
	 					mckey.append("ABCDE".charAt(possibleAnswersIndex));
	 				}
	 				else
	 					possibleAnswers[possibleAnswersIndex] = "<choice solution='false' ";
	 				
	 				//add the attribute for the answer letter (like a, b, c, d, e)
	 				possibleAnswers[possibleAnswersIndex] = possibleAnswers[possibleAnswersIndex] + "answerLetter='" + answerLetters.substring(possibleAnswersIndex, possibleAnswersIndex + 1) + "'>";  
					//add the actual answer choice:
	 				possibleAnswers[possibleAnswersIndex] = possibleAnswers[possibleAnswersIndex] + choices[i] + "</choice>";
	 				possibleAnswersIndex++;
	 			}
	 		}	
	 		
	 		return possibleAnswers;
	 	}
	 	
	 	// This method will print out the header code for the linked list program.
	 	private static void printHeaderCode(PrintWriter xmlOutput, String fileName, boolean printLineNumbers, int[] codeLineNumber)
	 	{		
		 	printCode(xmlOutput, codeLineNumber, "// " + fileName + " M. Sample");
		 	printCode(xmlOutput, codeLineNumber, " ");
		 	printCode(xmlOutput, codeLineNumber, "#include <iostream>");
		 	printCode(xmlOutput, codeLineNumber, "using namespace std;");
		 	printCode(xmlOutput, codeLineNumber, "");
		 	printCode(xmlOutput, codeLineNumber, "struct Node_S");
		 	printCode(xmlOutput, codeLineNumber, "{");
		 	printCode(xmlOutput, codeLineNumber, "   int data;");
		 	printCode(xmlOutput, codeLineNumber, "   Node_S *next;");
		 	printCode(xmlOutput, codeLineNumber, "};");
		 	printCode(xmlOutput, codeLineNumber, " ");
		 	printCode(xmlOutput, codeLineNumber, "int main(int argc, char *argv[])");
		 	printCode(xmlOutput, codeLineNumber, "{");
		 	printCode(xmlOutput, codeLineNumber, "   Node_S *head = NULL;");
		 	printCode(xmlOutput, codeLineNumber, "   Node_S *tail = NULL;");
		 	printCode(xmlOutput, codeLineNumber, "   Node_S *p = NULL;");
		 	printCode(xmlOutput, codeLineNumber, " ");
	 }
	 	
	 	//This method will randomly insert the three different numbers to either head or tail.
	 	//This method also builds up the solution string, which it returns.
	 	private static String insertRandomNodes(PrintWriter xmlOutput, Integer randomNums[], boolean printLineNumbers, Random random, int[] codeLineNumber)
	 	{
	 		//The first insertion is always into the head. So we can initiate solution here
	 		//to be a string of what values it will hold in the correct answer.
	 		String solution = randomNums[0].toString();
	 		
	 		//First node code (which will get inserted into head):
	 		printCode(xmlOutput, codeLineNumber, "   head = new Node_S;");
	 		printCode(xmlOutput, codeLineNumber, "   head->data = " + randomNums[0] + ";");
	 		printCode(xmlOutput, codeLineNumber, "   head->next = NULL;");
	 		printCode(xmlOutput, codeLineNumber, "   tail = head;");
	 		printCode(xmlOutput, codeLineNumber, " ");
	 			 				 		
			// Each later value goes to the front or the back with equal chance. The solution
			// string is updated the same way the printed code links the node. Example: 3, then 7
			// at the back, then 1 at the front gives "1 3 7".
			for(int i = 1; i < randomNums.length; i++)
			{
				int frontOrBack = random.nextInt(2); // 0 == front. 1 == back
				if(frontOrBack == 0) // head insertion
				{
	
					//Update what the solution is.
					solution = randomNums[i].toString() + " " + solution;
					
					//Node code: -> now put it all together
			 		printCode(xmlOutput, codeLineNumber, "   p = new Node_S;");
			 		printCode(xmlOutput, codeLineNumber, "   p->data = " + randomNums[i] + ";");
			 		printCode(xmlOutput, codeLineNumber, "   p->next = head;");
			 		// Head insertion leaves tail unchanged, so tail keeps pointing at the last
			 		// node for any later back insertion.
			 		printCode(xmlOutput, codeLineNumber, "   head = p;");
			 		printCode(xmlOutput, codeLineNumber, " ");
				}
				else
				{
					//Update what the solution is.
					solution = (solution + " " + randomNums[i].toString());
					
					//Node code: -> now put it all together
			 		printCode(xmlOutput, codeLineNumber, "   p = new Node_S;");
			 		printCode(xmlOutput, codeLineNumber, "   p->data = " + randomNums[i] + ";");
			 		printCode(xmlOutput, codeLineNumber, "   p->next = NULL;");
			 		printCode(xmlOutput, codeLineNumber, "   tail -> next = p;");
			 		printCode(xmlOutput, codeLineNumber, "   tail = p;");
			 		printCode(xmlOutput, codeLineNumber, " ");
				}
			}
			
			return solution;
	 	}
	 	
	 	private static void printFooterCode(PrintWriter xmlOutput, boolean printLineNumbers, int[] codeLineNumber)
	 	{
	 		//Footer code (to print the list):
		 	printCode(xmlOutput, codeLineNumber, "   for (p=head; p; p=p->next)");
		 	printCode(xmlOutput, codeLineNumber, "      cout << p->data << \" \";");
		 	printCode(xmlOutput, codeLineNumber, "   cout << endl;");
		 	printCode(xmlOutput, codeLineNumber, " ");
		 	printCode(xmlOutput, codeLineNumber,  "   return 0;");
		 	printCode(xmlOutput, codeLineNumber, "} // end main");
	 	}
	 	
	 	private static void printCode(PrintWriter pw, int[] codeLineNumber, String code)
		{
			Util.printCode(pw, codeLineNumber, code);
		}
}
