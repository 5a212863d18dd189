package de.priletia.uis.fw.validation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Konstruierte <code>ConstraintEvaluationException</code>, die keinen
 * eigenen semantischen Sinn besitzt, sondern lediglich das uebergeordnete
 * Sammeln verursachender Exceptions unterstuetzt.
 * 
 */
public class ConstructedConstraintEvaluationException
		extends ConstraintEvaluationException
{
	/**
	 * Data members
	 */
	///////////////////////////////////
	/** Serial version UID */
	private static final long serialVersionUID = 6415880831787053050L;
	/** Verursachende Exceptions */
	private final Vector<ConstraintEvaluationException> reasons =
			new Vector<ConstraintEvaluationException>();

	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor fuer Exception <code>message</code> mit Schweregrad
	 * <code>severity</code>.
	 * 
	 * @param message Nachricht
	 * @param severity Schwere des Fehlers
	 */
	public ConstructedConstraintEvaluationException(String message, int severity)
	{
		// The message given here becomes the prefix of every reason line in getMessage.
		super(message, severity);
	}
	
	/**
	 * Konstruktor fuer Exception <code>message</code>.
	 * 
	 * @param message Nachricht
	 */
	public ConstructedConstraintEvaluationException(String message)
	{
		super(message);
	}
	
	/**
	 * Konstruktor fuer Exception ohne Parameter.
	 */
	public ConstructedConstraintEvaluationException()
	{
	}
	
	/**
	 * Mutator und accessor functions
	 */
	///////////////////////////////////
	/**
	 * Fuegt die verursachende Exception <code>reason</code> dieser ggfs.
	 * konstruierten neuen Exception hinzu.
	 * 
	 * @param e Von ConstraintEvaluationException abgeleitete verursachnde
	 * Exception
	 */
	public void addReason(ConstraintEvaluationException e)
	{
		// Duplicates are kept and listed once each in getMessage; the Vector keeps insertion
		// order.
		reasons.addElement(e);
	}
	
	/**
	 * Liefert die verursachenden Exceptions.
	 * 
	 * @return Vector aus von ConstraintEvaluationException verursachenden
	 * abgeleiteten Exceptions
	 */
	public Vector<ConstraintEvaluationException> getReasons()
	{
		return(reasons);
	}
	
	/**
	 * Liefert eine Exception-Beschreibung, die die einzelnen verletzten
	 * Constraints jeweils in einer eigenen Zeile auflistet.
	 * Zum Validatieren eines Objektes wuerde dieser String also z.B. alle
	 * nicht- erfuellten Klassenkonsistenzbedingungen enthalten.
	 * 
	 * @return Nicht-erfuellte Konsistenzbedingungen im Eintrag-pro-Zeile
	 * Format.
	 */
	public String getMessage()
	{
		String intro = super.getMessage();
		// With no message each line is the reason text alone; otherwise "msg: " is added before
		// each reason line.
		if (intro == null)
			intro = "";
		else
			intro += ": ";
		
		StringBuilder buffer = new StringBuilder();
		for (Enumeration<ConstraintEvaluationException> e = reasons.elements(); e.hasMoreElements();)
		{
			ConstraintEvaluationException cee = e.nextElement();
			buffer.append(intro);
			buffer.append(cee.getMessage());
			// The separator goes only between entries, so there is no trailing newline; with no
			// reasons the result is an empty string.
			if (e.hasMoreElements())
				buffer.append('\n');
		}
		return(buffer.toString());
	}
}
