package xcnf.core.view.select;

import xcnf.core.view.column.Modifier;
import xcnf.core.view.query.Condition;

/**
 * A select criterion of a column: its value, state and the condition it puts into the query; its
 * state is saved in and loaded from a {@link CriteriaSaveModel}.
 */
public interface Selector {

    String getMaskLabel();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isNegated();

    void setNegated(boolean negated);

    Modifier getModifier();

    void setModifier(Modifier modifier);

    /** @return true if the criterion is joined with OR instead of AND */
    boolean isOr();

    /** The condition of the criterion, {@code Condition.of()} if it sets none. */
    Condition getCondition();

    /** @return true if a saved value was found and taken */
    boolean loadSelectValue(CriteriaSaveModel csm);

    void storeSelectValue(CriteriaSaveModel csm, long context);
}
