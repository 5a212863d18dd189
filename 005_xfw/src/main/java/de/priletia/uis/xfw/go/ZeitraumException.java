/*
 * Unchecked exception for a time range whose bounds are out of order, carrying an int error code;
 * the shorter constructors default to VON_ZU_GROSS and a fixed message.
 */
package de.priletia.uis.xfw.go;

public class ZeitraumException extends RuntimeException {
	
	private static final long serialVersionUID = -7534037113992022813L;
	
	/** Konstante fuer {@linkplain #getErrorCode() ErrorCode} */
	public static final int VON_ZU_GROSS = 1;
	
	/** Konstante fuer {@linkplain #getErrorCode() ErrorCode} */
	public static final int BIS_ZU_KLEIN = 2;
	
	private final int errorCode;
	
	public ZeitraumException() {
		this(VON_ZU_GROSS);
	}
	
	public ZeitraumException(int errorCode) {
		// The same fixed message is used whichever code is passed.
		this("Zeitraumgrenze von ist groesser als bis",errorCode);
	}
	
	public ZeitraumException(String message,int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
		
}
