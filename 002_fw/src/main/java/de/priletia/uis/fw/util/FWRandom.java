package de.priletia.uis.fw.util;

import java.util.Random;

/**
 * Zufallszahlengenerator, z.B. fuer zufaellige Dateinamen ({@link FWUtility#tempname}).
 * Jede Instanz erhaelt einen eigenen Startwert.
 */
public class FWRandom extends Random {

	/**
	 * Fixed, so serialized generators stay readable after recompiling.
	 */
	private static final long serialVersionUID = 4170693513437266817L;
}
