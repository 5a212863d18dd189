package xcnf.core.view.form.builder;

/**
 * The form description the mask builder edits and where it is kept.
 */
interface CnfBase {

    /** The view whose fields the form shows. */
    String getViewName();

    /** The condition of the row shown as example while the form is built. */
    String getWhereTerm();

    /** The description of the form, null for a new one. */
    String getSpec();

    /** Takes the description of the form as the new one and stores it. */
    void setSpec(String spec);

    /** Takes the description of the form without storing it. */
    void saveSpec(String spec);

    /** The depth of the form, 0 for a whole mask, one more for each inner table. */
    int getLevel();
}
