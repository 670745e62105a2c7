package org.dorretra.thing.model;

import java.io.PrintWriter;
import java.util.Random;

import org.w3c.dom.Node;

/**
 * The interface that must be implemented in all of TheThing's modules. Classes implementing this should also have their own class file, which must be located in the "classes/modules" directory.
 */

public interface TheThingModule {
	
	/**
	 * Handle a Node object and its children, as well as marking up individual nodes. Recursion is used to access all sub-nodes of a particular node and generate the corresponding XML markup.
 	 * 
 	 * @param node Node in question.
 	 * @param pw PrintWriter to use for writing the resulting XML code.
 	 * @param random Random number generator to use for processing.
 	 * @param mckey The multiple-choice key for evaluating enterseed responses
 	 * 
 	 * @throws TheThingException
 	 */
	public void interpretNode(Node node, PrintWriter pw, Random random, StringBuffer mckey) throws TheThingException;
	
	/**The name of the rootnode/element a module represents.
	 * 
	 * @return ElementName (String)
	 */
	public String getAssociatedElementName();
}
