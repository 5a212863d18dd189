/*
 * Describes an image column: parseParams reads the type parameters left after the {...} part is
 * split off, and createDataField builds an ImageField from what it found. A leading integer
 * becomes the preferred size and any further tokens are passed on as image-field parameters.
 * parseParams must run before createDataField, or the field gets the default size and no
 * parameters.
 */
package xcnf.core.view.column;

import java.awt.Dimension;
import java.util.Scanner;

import xcnf.core.view.column.field.ImageField;
import xcnf.core.view.form.pane.MaskField;

/**
 * Spalte für Pixelgrafiken
 *
 */
public final class ColumnDescImage extends ColumnDescString {

    private static final long serialVersionUID = 1;

    private static final int DEFAULT_HEIGHT = 100;

    /**
     * Bevorzugte Höhe und Breite der Bildkomponente
     */
    private int preferredHeight = DEFAULT_HEIGHT;

    /**
     * Parameter des ImageFields
     */
    private String imageFieldParams;

    @Override
    public void parseParams() {
        String params = parseClasses(); //Abtrennen von {...}
        
        if (params == null) { //keine Parameter
            return;
        }
        try (Scanner scanner = new Scanner(params)) {
            if (!scanner.hasNext()) {
                return;
            }
            // Scanner.nextInt throws InputMismatchException if the first token is not an integer.
            // For "150 a b" the size becomes 150 and the remaining tokens are collected below.
            preferredHeight = scanner.nextInt();

            if (!scanner.hasNext()) {
                return;
            }
            // sonst imagefield Parameter
            StringBuilder paramBuilder = new StringBuilder();
            while (scanner.hasNext()) {
                paramBuilder.append(scanner.next()).append(' ');
            }
            // Each token is followed by a space, so "a b" is stored as "a b " with a trailing
            // blank.
            imageFieldParams = paramBuilder.toString();
        }
    }

    @Override
    public MaskField createDataField() {
        ImageField imageField = new ImageField();
        if (imageFieldParams != null) {
            imageField.setParams(imageFieldParams);
        }
        // The one value sets both width and height, so the component is square: 100 by 100 unless
        // a size was parsed.
        imageField.getComponent().setPreferredSize(new Dimension(preferredHeight, preferredHeight));
        return imageField;
    }
}
