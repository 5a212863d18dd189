/*
 * Checks three folder features with folders built as reflection proxies that answer only name,
 * kind, entry count and identity. An encoder subclass writes each folder as a Bean and reads it
 * back, while a document naming other classes decodes to null with one recorded exception. A row
 * adapter shows the name and entry count, and a reference component reports whatever its combo box
 * currently selects.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

public class BdoTest {

	/** A folder that answers only name, type, entry count and identity. */
	private static BdoOrdner ordner(String name, int anzahl) {
		return (BdoOrdner) Proxy.newProxyInstance(BdoTest.class.getClassLoader(), new Class<?>[] { BdoOrdner.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getName", "toString" -> name;
					case "getObjektArt" -> BdoOrdner.BDO_ORDNER_VISIBLE_NAME;
					case "getAnzahlEintraege" -> anzahl;
					case "hashCode" -> System.identityHashCode(proxy);
					case "equals" -> proxy == args[0];
					default -> null;
				});
	}

	@Test
	void exportedFoldersImportAgainButForeignClassesAreRefused() {
		// EncDec accepts every object and writes each folder as a Bean; on reading, folders are
		// rebuilt from the bean names only.
		final EncDec encDec = new EncDec();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bytes from encode go straight back into preDecode, and the order Brunnen, Quellen
		// must survive the round trip.
		encDec.encode(List.of(ordner("Brunnen", 0), ordner("Quellen", 0)), out);
		final List<Benutzerobjekt> read = encDec.preDecode(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(List.of("Brunnen", "Quellen"), read.stream().map(Benutzerobjekt::getName).toList());
		assertEquals(List.of(), encDec.getExceptionList());

		// This document builds a java.io.File instead of a Bean. preDecode answers null and adds
		// exactly one entry to the exception list, which was still empty after the first decode.
		final String foreign = "<java class=\"java.beans.XMLDecoder\"><object class=\"java.util.ArrayList\">"
				+ "<void method=\"add\"><object class=\"java.io.File\"><string>daten.txt</string>"
				+ "<void method=\"getName\"/></object></void></object></java>";
		assertNull(encDec.preDecode(new ByteArrayInputStream(foreign.getBytes(StandardCharsets.UTF_8))));
		assertEquals(1, encDec.getExceptionList().size());
	}

	@Test
	void folderRowShowsItsEntryCount() {
		// The second constructor argument is null here. Column 1 shows the entry count 3 that was
		// given to ordner.
		final BdoOrdnerRowAdapter row = new BdoOrdnerRowAdapter(ordner("Brunnen", 3), null);
		assertEquals(5, row.getColumnCount());
		assertEquals("Name", row.getColumnName(0));
		assertEquals("Brunnen", row.getObjectAt(0));
		assertEquals(3, row.getObjectAt(1));
		assertEquals("angelegt", row.getColumnName(2));
	}

	@Test
	void referenceFollowsTheComboBoxSelection() {
		final Benutzerobjekt brunnen = ordner("Brunnen", 0);
		final Benutzerobjekt quellen = ordner("Quellen", 0);
		final JComboBox<Benutzerobjekt> combo = new JComboBox<>(new Benutzerobjekt[] { brunnen, quellen });
		final BdoReferenceComponent reference = new BdoReferenceComponent(brunnen, combo);
		// The selection changes after the component was built, so getBDO has to read the combo box
		// at call time rather than return brunnen.
		combo.setSelectedItem(quellen);
		assertSame(quellen, reference.getBDO());
	}

	/** The bean written for a folder: a name, a two-part key and a map of values, as real beans carry. */
	public static class Bean {
		private String name;
		/**
		 * Holds a Long and a String, so the encoder has to write an array of mixed element types.
		 */
		private Object[] schluessel;
		private Map<String, Object> werte;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Object[] getSchluessel() {
			return schluessel;
		}

		public void setSchluessel(Object[] schluessel) {
			this.schluessel = schluessel;
		}

		public Map<String, Object> getWerte() {
			return werte;
		}

		public void setWerte(Map<String, Object> werte) {
			this.werte = werte;
		}
	}

	private static final class EncDec extends BDOEncDec {

		@Override
		public boolean isSupported(Class<? extends Benutzerobjekt> clazz) {
			return true;
		}

		@Override
		public boolean isSupported(Benutzerobjekt bdo) {
			return true;
		}

		@Override
		protected Object createBean(Benutzerobjekt bdo) {
			return new Bean();
		}

		@Override
		protected Benutzerobjekt createBDO(Object bean) {
			// Anything that is not a Bean maps to null. A rebuilt folder carries only the name and
			// an entry count of 0.
			return bean instanceof Bean b ? ordner(b.getName(), 0) : null;
		}

		@Override
		protected void toBean(Benutzerobjekt bdo, Object bean) {
			// A HashMap holding a Double, so the written bean carries a map property as well as
			// the key array.
			final Map<String, Object> werte = new HashMap<>();
			werte.put("tiefe", 12.5);
			((Bean) bean).setName(bdo.getName());
			((Bean) bean).setSchluessel(new Object[] { 4711L, "A" });
			((Bean) bean).setWerte(werte);
		}

		@Override
		protected void toBDO(Benutzerobjekt bdo, Object bean) {
			// nothing beyond the name
		}

		@Override
		protected void toBDOCommon(Benutzerobjekt bdo, Object bean) {
			// nothing beyond the name
		}
	}
}
