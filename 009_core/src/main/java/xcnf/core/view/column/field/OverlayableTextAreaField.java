/*
 * Builds a multi-line text field: a text area sits inside an editor overlay, and the overlay sits
 * inside a scroll pane, which is the component callers place. The text area keeps its caret across
 * text replacement where it can and repaints its overlay on every repaint. The scroll pane sends
 * focus requests, mouse and focus listeners, colours and enabled state to its viewport view.
 * Callers that treat the returned component as the editor therefore reach the overlaid text
 * component, not the pane.
 */
package xcnf.core.view.column.field;

import de.fraunhofer.iosb.jide.swing.OverlayableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.swing.XJTextArea;

public final class OverlayableTextAreaField extends OverlayableTextComponentField<JTextArea> {

  private final JScrollPane scrollPane;

  public OverlayableTextAreaField() {
    // Defaults to ten visible rows with word wrapping turned on.
    this(10, true);
  }

  public OverlayableTextAreaField(int rows, boolean wordwrap) {
    // The text area is combined with an initially empty label in the editor overlay passed to the
    // superclass.
    super(new EditorOverlayable<>(new OverlayableTextArea(rows, wordwrap),
        new JLabel(""), 4));
    // Built after the super call so it can wrap the inherited overlayable component; getComponent
    // returns this pane.
    this.scrollPane = new ForwardingScrollPane(overlayableTextComponent);
  }

  @Override
  public JComponent getComponent() {
    return scrollPane;
  }

  private static final class OverlayableTextArea extends XJTextArea {

    private static final long serialVersionUID = 1L;

    public OverlayableTextArea(int rows, boolean wordwrap) {
      // Passes the row count and a single column; both line wrapping and wrapping at word
      // boundaries follow the one wordwrap flag.
      super(rows, 1);
      setLineWrap(wordwrap);
      setWrapStyleWord(wordwrap);
    }

    @Override
    public void setText(String text) {
      // The caret survives only if it is still inside the new text: caret 2 with new text "abc"
      // stays at 2, while caret 3 or 5 with "abc" (length 3) resets to 0.
      int oldCaretPosition = getCaretPosition();
      super.setText(text);
      setCaretPosition(oldCaretPosition < text.length() ? oldCaretPosition : 0);
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
      super.repaint(tm, x, y, width, height);
      // Each repaint of the area also repaints the overlay, so the overlay decoration is redrawn
      // with the text.
      OverlayableUtils.repaintOverlayable(this);
    }
  }

  /** Scroll pane that forwards focus, listeners, colours and enabled state to its view. */
  private static final class ForwardingScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;

    public ForwardingScrollPane(Component overlayable) {
      super(overlayable);
    }

    @Override
    public void requestFocus() {
      // Focus goes to the viewed component, so focusing the pane puts the caret in the editor.
      getViewport().getView().requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
      return getViewport().getView().requestFocusInWindow();
    }

    @Override
    public boolean hasFocus() {
      return getViewport().getView().hasFocus();
    }

    @Override
    public void transferFocusUpCycle() {
      getViewport().getView().transferFocusUpCycle();
    }

    @Override
    public synchronized void addMouseListener(MouseListener mouseListener) {
      // Listeners are attached to the view and never to the pane, so removal must also go through
      // these overrides to find them.
      getViewport().getView().addMouseListener(mouseListener);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener mouseListener) {
      getViewport().getView().removeMouseListener(mouseListener);
    }

    @Override
    public synchronized void addFocusListener(FocusListener onFocus) {
      getViewport().getView().addFocusListener(onFocus);
    }

    @Override
    public synchronized void removeFocusListener(FocusListener onFocus) {
      getViewport().getView().removeFocusListener(onFocus);
    }

    @Override
    public void setBackground(Color c) {
      // The view may not exist yet, for example while the pane is being constructed; then the
      // colour is not stored anywhere.
      if (getViewport().getView() != null)
        getViewport().getView().setBackground(c);
    }

    @Override
    public Color getBackground() {
      // Without a view, the pane's own colour is reported instead.
      return getViewport().getView() != null ? getViewport().getView().getBackground()
          : super.getBackground();
    }

    @Override
    public void setForeground(Color c) {
      if (getViewport().getView() != null)
        getViewport().getView().setForeground(c);
    }

    @Override
    public Color getForeground() {
      return getViewport().getView() != null ? getViewport().getView().getForeground()
          : super.getForeground();
    }

    @Override
    public void setEnabled(boolean enabled) {
      // Unlike the colour methods, there is no null guard here, so a view must be present.
      getViewport().getView().setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
      return getViewport().getView().isEnabled();
    }
  }
}
