/*
 * Key ring list for Parameter entries; all behaviour comes from the generic base.
 */
package de.priletia.uis.fw.dienste.schluessel;

// Schlüsselbundliste Parameter (Schlüsselbund)
public class ParameterSchluesselliste extends AbstractSchluesselbundliste {
    public ParameterSchluesselliste() {
        super(Parameter.class);
    }
}
