package modules;

import java.io.PrintWriter;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.model.Util;
import org.w3c.dom.Node;

public class PassByValRef implements TheThingModule {

	public String getAssociatedElementName() {
		return "passByValRef";
	}

	public void interpretNode(Node node, PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException {
		
		generateCode(xmlOutput, random, mckey);		
	}

	
	  private static void generateCode(PrintWriter xmlOutput, Random random, StringBuffer mckey) {
			int[] codeLineNumber = {1};
		    boolean passByRef; // true means generate pass by reference; this variable controls the
		    						// kind of program example that results
		    if (0 == random.nextInt(2)) {passByRef = true;} else {passByRef = false;}
		    boolean printOutput;
		    // Output is omitted one time in five.
		    if (0 == random.nextInt(5)) {printOutput = false;} else {printOutput = true;}
		    boolean outputChoice;
		    // This only matters for the by-value program with output, where it chooses between
		    // printing x and k.
		    if (0 == random.nextInt(2)) {outputChoice = true;} else {outputChoice = false;}
		    
		    // Both values fall in 2..10. If they are equal, the multiplier is bumped: 7 and 7
		    // become 7 and 8, so the multiplier can reach 11. Because both values are distinct and
		    // at least 2, the product is larger than either. All four choices therefore differ and
		    // exactly one is marked true.
		    int initialNum = random.nextInt(9)+2;
		    int multiplier = random.nextInt(9)+2;
		    if (initialNum == multiplier) {multiplier += 1;}

		    xmlOutput.print("<codeSample>");
		    // These lines are emitted verbatim into the C++ sample shown to the student.
		    printCode(xmlOutput, codeLineNumber, "// p02.cc J. Doe, for CISC181 07S");
		    printCode(xmlOutput, codeLineNumber, "// Exam question for E01"); // This should be the short name of the
		                                                          // exam appropriate for this execution
		    printCode(xmlOutput, codeLineNumber, "");
		    printCode(xmlOutput, codeLineNumber, "#include <iostream>");
		    printCode(xmlOutput, codeLineNumber, "using namespace std;");
		    printCode(xmlOutput, codeLineNumber, "");
		    if (passByRef) { printCode(xmlOutput, codeLineNumber, "void mysteryFunction(int *x);");
		        } else { printCode(xmlOutput, codeLineNumber, "int mysteryFunction(int x);");
		    }
		    printCode(xmlOutput, codeLineNumber, "");
		    printCode(xmlOutput, codeLineNumber, "int main()");
		    printCode(xmlOutput, codeLineNumber, "{");
		    printCode(xmlOutput, codeLineNumber, "  int k = " + initialNum + "; ");
		    if (passByRef) {printCode(xmlOutput, codeLineNumber, "  mysteryFunction(&k); ");
		        } else {printCode(xmlOutput, codeLineNumber,"  int x = mysteryFunction(k);");
		    }
		   if (printOutput) {
		        if (passByRef) {printCode(xmlOutput, codeLineNumber,"  cout << k << endl;");
		            } else { if (outputChoice) {printCode(xmlOutput, codeLineNumber,"  cout << x << endl;");
		                     } else { printCode(xmlOutput, codeLineNumber,"  cout << k << endl;");
		                }
		            }
		        }
		      printCode(xmlOutput, codeLineNumber,"  return 0;");
		      printCode(xmlOutput, codeLineNumber,"}");
		      printCode(xmlOutput, codeLineNumber,"");
		      if (passByRef) {
		        printCode(xmlOutput, codeLineNumber,"void mysteryFunction(int *x)");
		        printCode(xmlOutput, codeLineNumber,"{");
		        printCode(xmlOutput, codeLineNumber,"  int result;");
		        printCode(xmlOutput, codeLineNumber, "  result = (*x);");
		        printCode(xmlOutput, codeLineNumber, "  result = result * " + multiplier + ";");
		        printCode(xmlOutput, codeLineNumber,"  (*x) = result;");
		        printCode(xmlOutput, codeLineNumber, "}");
		        }
		      else {
		        printCode(xmlOutput, codeLineNumber,"int mysteryFunction(int x)");
		        printCode(xmlOutput, codeLineNumber, "{");
		        printCode(xmlOutput, codeLineNumber, "  x = x * " + multiplier + ";");
		        printCode(xmlOutput, codeLineNumber, "  return x;");
		        printCode(xmlOutput, codeLineNumber, "}");
		      }
		    xmlOutput.print("</codeSample>");

		    

		    // generate possibleAnswers[0] which is the original number, possibleAnswer[1] which is the multiplier,
		    // possibleAnswer[2] which is their multiple, and possibleAnswer[3] which is no output
		    String[] possibleAnswers = getPossibleAnswers(initialNum, multiplier);
		    	    
		    // generate the answer, given the parameters of this execution of the question:
		    String answer = getAnswer(printOutput, passByRef, outputChoice, initialNum, multiplier);

		    
		    // That's all the code needed to get the possible answers -
		    // Now we need to generate the item itself, what the student will see and choose
		    // from - generate a multiple choice question.
		    xmlOutput.println("<choices>");
		    
		    // 4 matches the length of the array from getPossibleAnswers.
		    for (int i = 0; i < 4; i++) {
		    	if ( possibleAnswers[i].equals(answer) ) {
		    	   xmlOutput.println("<choice solution='true'>" + possibleAnswers[i] + "</choice>");
		    	   mckey.append("ABCD".charAt(i));
						
		    	} else { xmlOutput.println("<choice solution='false'>" + possibleAnswers[i] + "</choice>");
		    	}
		    }
		    xmlOutput.println( "</choices>");

		  }

	/**
	 * This must mirror the program emitted above. By reference, k is multiplied in place and then
	 * printed. By value, x holds the product while k is unchanged.
	 */
	private static String getAnswer(boolean printOutput, boolean passByRef,
			boolean outputChoice, int initialNum, int multiplier) {
		if (!printOutput) { // if there is no output
			return "no output, just another UNIX prompt";
		  } else {
		  if (passByRef) { // since there is output, we know what will print -- so what's the right answer?
		      return( String.valueOf( initialNum * multiplier ));
		    }
		  else { // still need to know if they will print x or k
		      if (outputChoice) {
		    	  return(String.valueOf(initialNum * multiplier));
		        } else {
		        		return(String.valueOf(initialNum));
		        	}
		      }
		  }
	}

	private static String[] getPossibleAnswers(int initialNum, int multiplier) {
		String[] possibleAnswers = new String[4];
	    
	    possibleAnswers[0] = initialNum + "";
	    possibleAnswers[1] = multiplier + "";
	    possibleAnswers[2] =  (initialNum * multiplier) + "";
	    // This string must match the no-output answer in getAnswer exactly, or no choice is marked
	    // true.
	    possibleAnswers[3] = "no output, just another UNIX prompt";
		return possibleAnswers;
	}

	private static void printCode(PrintWriter pw, int[] codeLineNumber, String code) {
		Util.printCode(pw, codeLineNumber, code);
	}


	

}
