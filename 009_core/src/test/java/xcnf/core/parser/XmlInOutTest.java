package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * XmlIn reads back what XmlOut writes, as ColumnMapEditor stores its column mappings.
 */
class XmlInOutTest {

	@Test
	void readsBackWhatWasWritten() {
		final XmlOut out = new XmlOut();
		out.putStartTag("n");
		out.putContents("MST_NR");
		out.putEndTag("n");
		out.putStartTag("l");
		out.putContents("Nr. <Messstelle> & \"Ort\"");
		out.putEndTag("l");
		out.putStartTag("rw");
		out.putEndTag("rw");

		final XmlIn in = new XmlIn(out.getResult());
		assertTrue(in.checkStartTag("n"));
		assertEquals("MST_NR", in.readContents());
		assertTrue(in.checkEndTag("n"));
		assertFalse(in.checkStartTag("r"));
		assertTrue(in.checkStartTag("l"));
		assertEquals("Nr. <Messstelle> & \"Ort\"", in.readContents());
		assertTrue(in.checkEndTag("l"));
		assertTrue(in.checkStartTag("rw"));
		assertTrue(in.checkEndTag("rw"));
		assertFalse(in.hasMore());
		assertNull(in.nextStartTag());
	}

	@Test
	void plainTextIsNoTagAndNestedContentIsKept() {
		assertNull(new XmlIn("<1.1.2020").nextStartTag());
		final XmlIn nested = new XmlIn("<x><x>1</x></x>rest");
		assertEquals("x", nested.nextStartTag());
		assertEquals("<x>1</x>", nested.readXmlContents("x"));
		assertEquals("rest", nested.readContents());
	}
}
