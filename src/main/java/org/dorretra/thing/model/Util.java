package org.dorretra.thing.model;

import java.io.PrintWriter;

/**
 * Utility class.
 * Provides common methods and code snippets for use by multiple modules.
 * These methods could either be called directly from other classes or copied 
 * into the appropriate class.  
 *
 */
public class Util {
	
	/**
	 * Prints code lines to the xml file.
	 * 
	 * @param pw The PrintWriter used to write the XML file.
	 * @param codeLineNumber The code line number, in a one-element array; it is advanced for the next line.
	 * @param code The code line.
	 */
	public static void printCode(PrintWriter pw, int[] codeLineNumber, String code) {
		pw.println("<codeLine lineNo='" + codeLineNumber[0] + "' class='normalCode'><![CDATA[" + code + "]]></codeLine>");
		codeLineNumber[0]++;
	}
	
	/**
	 * Prints code lines to the xml file.
	 * 
	 * @param pw The PrintWriter used to write the XML file.
	 * @param codeLineNumber The code line number, in a one-element array; it is advanced for the next line.
	 * @param code The code line.
	 * @param className The code class name
	 */
	public static void printCode(PrintWriter pw, int[] codeLineNumber, String code, String className) {
		pw.println("<codeLine lineNo='" + codeLineNumber[0] + "' class='" + className + "' name='" + className + "'><![CDATA[" + code + "]]></codeLine>");
		codeLineNumber[0]++;
	}
	
	/**
	 * Escapes text for use in the XML and HTML that TheThing writes.
	 * 
	 * @param text The text, as the parser gives it.
	 * @return The text with &amp;, &lt;, &gt; and &quot; escaped.
	 */
	public static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
