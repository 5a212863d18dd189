package de.priletia.uis.fw.util;

import java.awt.Color;

/**
 * Interface dient der Kennzeichnung von Objekten, die ein Symbol aufweisen.
 */
public interface FWHasSymbol
{
/**
 * Liefert den Namen der Schriftart, in der das Symbol dargestellt werden soll.
 * 
 * @return Name der Schriftart
 */
public String getFontName();

/**
 * Liefert das Symbol.
 * 
 * @return Symbol
 */
public char getChar();

/**
 * Liefert die Color der Symbol-Darstellung.
 * 
 * @return Color
 */
public Color getColor();

/**
 * Liefert die Rotation der Symbol-Darstellung in Grad. Wenn der Wert 0 betr√§gt, erfolgt keine Rotation.
 * 
 * @return double Betrag der Rotation in Grad
 */
public double getRotation();
}
