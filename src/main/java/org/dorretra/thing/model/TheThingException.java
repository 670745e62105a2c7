package org.dorretra.thing.model;

/**
 * A generic exception used whenever TheThing encounters some kind of runtime problem during execution (like the wrong seed).
 * Not to be confused with TheThingModule-specific exceptions. 
 */
public class TheThingException extends Exception{
	public TheThingException(String message) {
		super(message);
	}
}
