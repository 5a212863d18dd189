package xcnf.core.view.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConditionTest {

	@Test
	void composedConditionJoinsPartsInParenthesesWithBindingsInOrder() {
		Condition condition = CompositeCondition.of(Condition.Operator.AND,
				Condition.of("T.NR>?", 1),
				CompositeCondition.of(Condition.Operator.OR, Condition.of("T.NAME=?", "a"), Condition.of("T.NAME=?", "b")));

		assertEquals("(T.NR>?) AND ((T.NAME=?) OR (T.NAME=?))", condition.getSQL());
		assertEquals(List.of(1, "a", "b"), condition.getBindings());
	}

	@Test
	void emptyPartsAreLeftOutAndASinglePartStaysAsItIs() {
		Condition part = Condition.of("T.NR=?", 7);

		assertSame(part, CompositeCondition.of(Condition.Operator.AND, Condition.of(), part, null, Condition.of("")));
		assertSame(Condition.of(), CompositeCondition.of(Condition.Operator.OR, Condition.of(), Condition.of(" ")));
		assertSame(Condition.of(), CompositeCondition.of(Condition.Operator.AND, List.of()));
	}

	@Test
	void falseConditionMatchesNoRowAndIsNotEmpty() {
		Condition condition = CompositeCondition.of(Condition.Operator.AND, Condition.of("T.A=?", 1), FalseCondition.get());

		assertEquals("(T.A=?) AND (1=0)", condition.getSQL());
		assertEquals(List.of(1), condition.getBindings());
	}
}
