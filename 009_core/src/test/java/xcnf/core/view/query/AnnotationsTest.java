package xcnf.core.view.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AnnotationsTest {

	private static final String QUERY = String.join("\n",
			"@NO_ROWNUM_LIMIT",
			"  @parameter(name=\"JAHR\", label = \"Jahr\", default=\"2020\", type=\"java.lang.Integer\")",
			"@FUNCTION(name=\"f\", class=\"a.B\", method=\"m\",",
			"  parametertypes={\"java.lang.String\", \"int\"})",
			"select T.A from T",
			"where T.MAIL like '@x' and T.B=${xcnf.JAHR}",
			"@ACTION(before=\"call init(\"\"a\"\")\")");

	@Test
	void readsTheAnnotationsAtLineStartsWithTheirAttributes() {
		List<Annotation> annotations = Annotations.annotationsOf(QUERY);

		assertEquals(List.of(Annotation.Type.NO_ROWNUM_LIMIT, Annotation.Type.PARAMETER, Annotation.Type.FUNCTION, Annotation.Type.ACTION),
				annotations.stream().map(Annotation::getType).toList());
		ParameterAnnotation parameter = (ParameterAnnotation) annotations.get(1);
		assertEquals("JAHR", parameter.getName());
		assertEquals("2020", parameter.getDefault());
		assertEquals(Integer.class, parameter.getValueType());
		FunctionAnnotation function = (FunctionAnnotation) annotations.get(2);
		assertEquals(List.of("java.lang.String", "int"), function.getParameterTypeNames());
		assertEquals("call init(\"a\")", ((ActionAnnotation) annotations.get(3)).getBefore().orElseThrow());
		assertTrue(Annotations.isAnnotated(Annotation.Type.NO_ROWNUM_LIMIT, annotations));
		assertFalse(Annotations.isAnnotated(Annotation.Type.NO_LINK_CONDITION, annotations));
	}

	@Test
	void removingTheAnnotationsKeepsTheQueryTextAndStringLiterals() {
		assertEquals("\n  \n\nselect T.A from T\nwhere T.MAIL like '@x' and T.B=${xcnf.JAHR}\n", Annotations.removeAnnotationsFrom(QUERY));
	}

	@Test
	void aLineStartingWithAnUnknownNameOrAnAtSignInALiteralIsNoAnnotation() {
		String query = "select '\n@NO_LINK_CONDITION' from T\n@script";

		assertTrue(Annotations.annotationsOf(query).isEmpty());
		assertEquals(query, Annotations.removeAnnotationsFrom(query));
	}

	@Test
	void malformedOrIncompleteAnnotationsAreRejected() {
		assertThrows(IllegalArgumentException.class, () -> Annotations.annotationsOf("@PARAMETER(name=\"X\" default=\"1\")\nselect 1"));
		assertThrows(IllegalArgumentException.class, () -> Annotations.annotationsOf("@PARAMETER(name=\"X\")\nselect 1"));
		assertThrows(IllegalArgumentException.class, () -> Annotations.annotationsOf("@FUNCTION(name=\"unterminated)"));
	}
}
