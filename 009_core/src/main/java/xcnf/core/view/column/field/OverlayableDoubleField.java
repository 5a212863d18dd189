/*
 * Shows a number in the overlay's text component using the application's decimal format, or empty
 * text for null.
 */
package xcnf.core.view.column.field;

import xcnf.core.app.XCNFSettings;

public final class OverlayableDoubleField extends OverlayableTextFieldField {

    @Override
    protected void updateComponent(Object value) {
        this.overlayableTextComponent.getActualComponent().setText(value == null ? "" : XCNFSettings.getInstance().createDecimalFormat().format(value));
    }

}
