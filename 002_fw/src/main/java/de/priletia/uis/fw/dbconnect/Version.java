package de.priletia.uis.fw.dbconnect;

/**
 * Verwaltet den Version-String
 */
@Deprecated
public final class Version {

	private static final String NAME = "DBConnect";
	private static final String COPYRIGHT = "\u00a9 Copyright 1998-2013 Sample Lab.";

	private static final String CURRENT = "6.3.4";
	private static final String DATE = "11.04.2013";
	
	/**
	 * Returns the fixed version number; it is only changed by editing this class.
	 */
	public static String number() {
	    return CURRENT;
	}
	
	public static String date() {
	    return DATE;
	}
	
	public static String getDescription() {
	    return String.format("%s Version %s%n%s %s", NAME, number(), date(), COPYRIGHT);
	}
	
	
	/**
	 * Prints the same three parts as getDescription, one per line.
	 */
	public static void main (String args []) {
		System.out.println (NAME + " Version " + number());
		System.out.println (date());
		System.out.println (COPYRIGHT);
	}

}
