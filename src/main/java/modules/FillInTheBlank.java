/*
 * Turns a fill-in-the-blank question element into output XML by walking its DOM subtree
 * recursively. Element tags are echoed, text is XML-escaped, CDATA is kept, and each url element
 * is replaced by a codeSample built from the source it points to. Each source line is tagged
 * questionCode, hiddenCode or normalCode from its comment markers and handed to Util.printCode
 * with a line counter that starts at 1 per sample. Read failures of any kind surface as
 * TheThingException.
 */
package modules;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Random;

import org.dorretra.thing.model.TheThingException;
import org.dorretra.thing.model.TheThingModule;
import org.dorretra.thing.model.Util;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FillInTheBlank implements TheThingModule
{
	public String getAssociatedElementName()
	{
		return "fillInTheBlankQuestion";
	}

	public void interpretNode(Node node, PrintWriter xmlOutput, Random random, StringBuffer mckey) throws TheThingException
	{ 
	    // Only element, text and CDATA nodes are handled; any other node type in the subtree, such
	    // as an XML comment, ends the whole question with an exception.
	    switch (node.getNodeType()) 
	    {	    		    
		    case Node.ELEMENT_NODE:
			    if (node.getNodeName().toLowerCase().equals("url")) 
			    {
				    NodeList children = node.getChildNodes();
				    boolean numberLines = false;
				    String idAttributeValue = "";
		    
				    // Both attributes are optional: num counts only for a case-insensitive "true",
				    // and a missing id leaves the empty string, which printOpeningTag treats as no
				    // id.
				    if (node.hasAttributes())
				    {
					    NamedNodeMap attributes = node.getAttributes();
          				Node attribute = attributes.getNamedItem("num");
          				if (attribute != null)
          				{
          					String attributeValue = attribute.getNodeValue();
          					if (attributeValue.equalsIgnoreCase("true"))
          					numberLines = true;
          				}
          				
          				Node idAttribute = attributes.getNamedItem("id");
          				if (idAttribute != null)
          					idAttributeValue = idAttribute.getNodeValue();
				    }
				    
				    // The address is the value of the element's first child, so the url element
				    // must begin with a text node holding it; the same text doubles as the
				    // codeSample's filename attribute.
				    printOpeningTag(xmlOutput, children.item(0).getNodeValue(), "codeSample", idAttributeValue);	
					makeQuizFromURL(children.item(0).getNodeValue(), xmlOutput, numberLines);
					printClosingTag(xmlOutput, "codeSample");
			    } 
			    else 
			    {
					// The question's own wrapper element is not echoed, only its contents, while
					// any other element keeps its name with every '#' removed.
					boolean suppressTag = node.getNodeName().toLowerCase().equals("fillintheblankquestion");
					if (!suppressTag)
						xmlOutput.println("<" + node.getNodeName().replaceAll("#","") + ">");
						
				    NodeList children = node.getChildNodes();
		            for (int i = 0; i<children.getLength(); i++) 
	 		            interpretNode(children.item(i), xmlOutput, random, mckey);
				    
	                if (!suppressTag)
						xmlOutput.println("</" + node.getNodeName().replaceAll("#","") + ">");
		     	}
			    break;
		    case Node.TEXT_NODE:
		    	xmlOutput.println(Util.escapeXml(node.getNodeValue()));
		    	break;
			case Node.CDATA_SECTION_NODE:
		    	xmlOutput.println("<![CDATA[" + node.getNodeValue() + "]]>");				
		    	break;
			default:
					throw new TheThingException("FillInTheBlank module error. " +
    		        "The node type: " + node.getNodeType() + " has no associated code");
		}
	}
	
	/**
	 * Example: filename "a.cpp", tag codeSample and id "q1" give <codeSample filename="a.cpp"
	 * id="q1">; with an empty id the id attribute is left out.
	 */
	public static void printOpeningTag(PrintWriter xmlOutput, String filename, String tagName, String idAttributeValue)
	{
		xmlOutput.print("<" + tagName + " filename=\"" + Util.escapeXml(filename) + "\"");
		if (!idAttributeValue.equals(""))
			xmlOutput.print(" id=\"" + Util.escapeXml(idAttributeValue) + "\"");

		xmlOutput.println(">");
	}
	public static void printClosingTag(PrintWriter xmlOutput, String tagName)
	{
		xmlOutput.println("</" + tagName + ">");
	}
	/**
	 * Escapes each line of a local file, unlike the URL path, which passes lines through
	 * unchanged; any exception, including a missing file, is rewrapped with the path in its
	 * message.
	 */
	public static void makeQuiz(String file, PrintWriter xmlOutput, boolean printLineNumbers) throws TheThingException 
	{
		try 
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			makeQuizFromBufferedReader(in, xmlOutput, printLineNumbers, "File: " + file, true);
			in.close();
		}
		catch (Exception exc)
		{
			throw new TheThingException("Error reading file: " + file + " Exception: " + exc);		
		}
	}

	public void makeQuizFromURL(String url, PrintWriter xmlOutput, boolean printLineNumbers) throws TheThingException 
	{
		try 
		{
			URL theURL = new URL(url);
			// Bytes are decoded with the platform default charset, and close is reached only when
			// reading succeeds.
			BufferedReader in = new BufferedReader(new InputStreamReader(theURL.openStream()));
			makeQuizFromBufferedReader(in, xmlOutput, printLineNumbers, "URL: " + url, false);
			in.close();
		}
		catch (Exception exc)
		{
			throw new TheThingException("Error reading from URL: " + url + " Exception: " + exc);		
		}
	}
		
	// Takes code from the BufferedReader in 
	// can either be from a file or from a URL
	// if doEscapes is set, it escapes it with XML compliant escape sequences
	// each line is printed with a class:
	// questionCode --> lines containing "//**"
	// hiddenCode   --> lines containing "//*"
	// normalCode   --> all other lines
	public static void makeQuizFromBufferedReader(BufferedReader in, PrintWriter xmlOutput, boolean printLineNumbers, String source, boolean doEscapes) throws TheThingException 
	{
	    String currentLine;
	    // One-element array so the same counter object is passed to every printCode call for this
	    // reader.
	    int[] codeLineNumber = {1};
		
		try {
		    while ((currentLine = in.readLine()) != null)
			{			 
			 	if (doEscapes)
			 	{
					// The ampersand must be replaced first. Otherwise the ampersands of "&lt;" and
					// "&gt;" would be escaped again into "&amp;lt;".
					currentLine = currentLine.replaceAll("&", "&amp;");
				 	currentLine = currentLine.replaceAll("<", "&lt;");
				 	currentLine = currentLine.replaceAll(">", "&gt;");
			 	}
				
				if (currentLine.contains("//**"))	 
					printCode(xmlOutput, currentLine, "questionCode", codeLineNumber);
				else if (!currentLine.contains("//*"))
					printCode(xmlOutput, currentLine, "normalCode", codeLineNumber);
				else
					printCode(xmlOutput, currentLine, "hiddenCode", codeLineNumber);
				
			}							
		}
		catch (Exception exc)
		{
			throw new TheThingException("Error reading from: " + source + "" + 
			  "  Exception is: " + exc);
		}	    
	}
	
	private static void printCode(PrintWriter pw, String code, String className, int[] codeLineNumber)
	{
		Util.printCode(pw, codeLineNumber, code, className);
	}
}
