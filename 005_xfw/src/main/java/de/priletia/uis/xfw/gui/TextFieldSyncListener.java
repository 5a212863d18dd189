package de.priletia.uis.xfw.gui;

import javax.swing.text.JTextComponent;

/**
 * Listener that synchronizes the contents of two text fields.
 *
 * <p>Text changes in the source field will be reflected in the destination field if possible.
 * "Possible" means that the destination field has same input than the source field before setting the new value.</p>
 *
 */
public class TextFieldSyncListener extends TextFieldListener
{
    private final JTextComponent mSrcField;
    private final JTextComponent mDstField;

    /**
     * The last source text seen; activate() must run before any document event, or handle() throws
     * on null.
     */
    private String mCurrentText;

    public TextFieldSyncListener(JTextComponent srcField, JTextComponent dstField)
    {
        mSrcField = srcField;
        mDstField = dstField;
    }

    public void activate()
    {
        mCurrentText = mSrcField.getText();

        // Removing first keeps the listener from being registered twice when activate() is called
        // repeatedly.
        mSrcField.getDocument().removeDocumentListener(this);
        mSrcField.getDocument().addDocumentListener(this);
    }

    public void deactivate()
    {
        mSrcField.getDocument().removeDocumentListener(this);
    }

    @Override
    public void handle()
    {
        final String text = mSrcField.getText();

        if (!mCurrentText.equals(text))
        {
            final String oldText = mCurrentText;
            mCurrentText = text;

            // Copies only while the destination still matches the old source text, so manual edits
            // in the destination are kept.
            if (mDstField.getText().equals(oldText))
            {
                mDstField.setText(text);
            }
        }
    }
}
