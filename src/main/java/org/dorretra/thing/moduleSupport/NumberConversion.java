package org.dorretra.thing.moduleSupport;

import org.dorretra.thing.model.TheThingException;

/**
 * use Java's built-in methods to convert between bases.
 * @see NumberConversionTest
 */

public class NumberConversion
{
    private int fromBase;
    private int toBase;
    private int minVal;
    private int maxVal;

    /**
     * Indexed by the base itself, so entry 16 is "hexadecimal"; only 2, 8, 10 and 16 have names,
     * the same radixes toRadix accepts.
     */
    private final String[] baseNames = { 
    	null,
    	null,
    	"binary",
    	null,
    	null,
    	null,
    	null,
    	null,
    	"octal",
    	null,
    	"decimal",
    	null,
    	null,
    	null,
    	null,
    	null,
    	"hexadecimal"
    };
        
    /* constructor */
    public NumberConversion(int from, int to, int min, int max)
    {
        // Values are stored as given, without checking the bases or that min does not exceed max.
        fromBase = from;
        toBase = to;
        minVal = min;
        maxVal = max;

    } /* end constructor */

    /**
     * @return the base to convert from
     */
    public int getFromBase(){ return fromBase; }
 
    /**
     * @return the base to convert to
     */
    public int getToBase(){ return toBase; }

    /**
     * @return the maximum value
     */
    public int getMax(){ return maxVal; }
    
    /**
     * @return the minimum value
     */
    public int getMin(){ return minVal; }

    /**
     * converts a number to its string form in the given base, using
     * Java's Integer conversion methods.
     * @param number the number value to convert
     * @param radix base 2, 8, 10, or 16
     * @return the converted value as a string
     * @throws TheThingException if the radix is not 2, 8, 10, or 16
     */
    public static String toRadix(int number, int radix) throws TheThingException
    {

		// Bases 2, 8 and 16 print a negative number as its unsigned 32-bit two's complement, so -1
		// in base 16 gives "ffffffff", while base 10 keeps the minus sign.
		switch(radix)
		{
			case 2:
				return Integer.toBinaryString(number);
				
			case 8:
				return Integer.toOctalString(number);
				
			case 10:
				return Integer.toString(number);
		
			case 16:
				return Integer.toHexString(number);
				
			default:
				throw new TheThingException( "unknown radix: " + radix );
		}

	} /* end toRadix */

	
} /* end class */
