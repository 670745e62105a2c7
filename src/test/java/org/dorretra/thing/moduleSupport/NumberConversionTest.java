/*
 * Checks that NumberConversion's constructor arguments come back unchanged from its getters, and
 * that the static toRadix renders sample numbers in bases 2, 8, 10 and 16; each test stands alone,
 * sharing no state.
 */
package org.dorretra.thing.moduleSupport;

import junit.framework.TestCase;

import org.dorretra.thing.model.TheThingException;

public class NumberConversionTest extends TestCase
{

	public void testConstructorsAndGetters()
	{
		// The arguments go in the order from base, to base, minimum, maximum.
		NumberConversion nc = new NumberConversion( 10, 2, 0, 255 );
		assertEquals( 10, nc.getFromBase() );
		assertEquals( 2, nc.getToBase() );
		assertEquals( 0, nc.getMin() );
		assertEquals( 255, nc.getMax() );
	}
	
	public void testToRadix_5_2() throws TheThingException
	{
		final int number = 5;
		final int radix = 2;
		assertEquals( "101", NumberConversion.toRadix( number, radix ) );
		
	} /* end testToRadix */
	
	public void testToRadix_65_8() throws TheThingException
	{
		final int number = 65;
		final int radix = 8;
		// 65 = 1*64 + 0*8 + 1, so octal gives the same "101" as 5 in binary.
		assertEquals( "101", NumberConversion.toRadix( number, radix ) );
		
	} /* end testToRadix */

	public void testToRadix_65_10() throws TheThingException
	{
		final int number = 65;
		final int radix = 10;
		assertEquals( "65", NumberConversion.toRadix( number, radix ) );
		
	} /* end testToRadix */

	public void testToRadix_66_16() throws TheThingException
	{
		final int number = 66;
		final int radix = 16;
		// 66 = 4*16 + 2.
		assertEquals( "42", NumberConversion.toRadix( number, radix ) );
		
	} /* end testToRadix */

	public void testToRadix_42_16() throws TheThingException
	{
		final int number = 42;
		final int radix = 16;
		// 42 = 2*16 + 10, and Integer.toHexString writes the digit ten as lowercase "a".
		assertEquals( "2a", NumberConversion.toRadix( number, radix ) );
		
	} /* end testToRadix */

	
} /* end class */
