package modules;

import junit.framework.TestCase;

public class NumConvMultipleChoiceTest extends TestCase {

	/**
	 * This checks only the element name. Construction itself must not throw.
	 */
	public void testConstructorsAndGetters() {
		NumConvMultipleChoice ncmc = new NumConvMultipleChoice();
		assertEquals("numConvMultipleChoice", ncmc.getAssociatedElementName());
	}
	
}
