package de.priletia.uis.fw.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * FWComboBox stellt die Projekt-typische Version der JComboBox-Klasse
 * dar. Diese Version unterstützt vor allem den zusätzlichen Edit-Modus
 * Display-Only. Ist die Combo-Box in diesem Modus, so werden bei geöffnetem Popup
 * alle durch {@link #setSelectedItem(Object)} vorgenommenen Änderungen ignoriert.
 * Zur Steuerung des Modus toggelt man mit {@link #setDisplayOnlyMode(boolean)},
 * wobei {@link #isDisplayOnlyMode()} zum Abfragen des Modus verwendet werden kann.
 */
public class FWComboBox<E> extends JComboBox<E>
{
    //--------------------------------------------------------------------------
    // constants
    //--------------------------------------------------------------------------

    /** The serial version id. */
    private static final long serialVersionUID = -6618977911223919727L;

    //--------------------------------------------------------------------------
    // members
    //--------------------------------------------------------------------------

    private boolean mDisplayOnly;

    /**
     * Holds the editable state from before display-only mode was switched on, so that switching it
     * off can restore it.
     */
    private boolean mEditableReminder;

    /**
     * Set by myInit only when the editor component is a JTextComponent; decides whether the box
     * stays editable in display-only mode.
     */
    private boolean mUseDisplayOnlyEditor;

    private boolean mEnableCalcSizeForPopup = true;

    /**
     * True only while doLayout runs; getSize then reports the real size so the layout is not
     * computed from the widened popup width.
     */
    private boolean mLayingOut = false;

    /**
     * Toleranz, um die die Liste länger als <code>maximumRowCount</code> sein darf,
     * ohne dass ein Scrollbalken angezeigt wird. 
     */
    private int mMaximumRowCountTolerance = 4;

    //--------------------------------------------------------------------------
    // inner classes
    //--------------------------------------------------------------------------

    /**
     * Installiert einen ListCellRenderer, der isDisplayOnlyMode() anschaut.
     */
    private class MyListCellRenderer implements ListCellRenderer<E>
    {
        //--------------------------------------------------------------------------
        // members
        //--------------------------------------------------------------------------

        private ListCellRenderer<? super E> mRenderer;

        //--------------------------------------------------------------------------
        // public methods
        //--------------------------------------------------------------------------

        public void install()
        {
            // The previous renderer must be saved before setRenderer(this); otherwise the delegate
            // would be this wrapper itself and rendering would recurse.
            mRenderer = getRenderer();
            setRenderer(this);
        }

        //--------------------------------------------------------------------------
        // ListCellRenderer
        //--------------------------------------------------------------------------

        @Override
        public Component getListCellRendererComponent(final JList<? extends E> list, final E value, final int index, boolean isSelected, final boolean cellHasFocus)
        {
            final boolean displayOnly = isDisplayOnlyMode();

            // Im DisplayOnly-Modus wird nichts als selektiert dargestellt.
            if (displayOnly)
            {
                // Cleared before delegating, so the wrapped renderer never paints a highlight in
                // display-only mode.
                isSelected = false;
            }

            final Component comp = mRenderer.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

            // Im DisplayOnly-Modus wird der Eintrag deaktiviert dargestellt.
            comp.setEnabled(!displayOnly);

            return comp;
        }
    }

    /**
     * Installiert einen ComboBoxEditor, der isDisplayOnlyMode() berücksichtigt.
     */
    private class MyComboBoxEditor implements ComboBoxEditor
    {
        //--------------------------------------------------------------------------
        // members
        //--------------------------------------------------------------------------

        private ComboBoxEditor mEditor;

        //--------------------------------------------------------------------------
        // public methods
        //--------------------------------------------------------------------------

        public void install()
        {
            // Saved before setEditor(this) for the same reason as in the renderer: this wrapper
            // delegates every call to it.
            mEditor = getEditor();
            setEditor(this);

            final Component comp = mEditor.getEditorComponent();
            if (comp instanceof JTextComponent)
            {
                ((JTextComponent)comp).setOpaque(true);
            }

            final Border origBorder = getBorder();
            // The look-and-feel border is applied only if one exists and differs from the current
            // border; without a look-and-feel value the current border stays.
            Border border = UIManager.getBorder("ComboBox.border");
            if (border == null)
            {
                border = origBorder;
            }

            if (border != null && !border.equals(origBorder))
            {
                setBorder(border);
            }
        }

        //--------------------------------------------------------------------------
        // ComboBoxEditor
        //--------------------------------------------------------------------------

        @Override
        public Component getEditorComponent()
        {
            final Component comp = mEditor.getEditorComponent();

            if (comp instanceof JTextComponent)
            {
                // Editability is re-evaluated on every call, so toggling the mode takes effect the
                // next time the editor component is fetched.
                final boolean displayOnly = isDisplayOnlyMode();

                // Wenn im DisplayOnly-Modus, dann ist der Editor nicht editierbar.
                ((JTextComponent)comp).setEditable(!displayOnly);
            }

            return comp;
        }

        @Override
        public void setItem(final Object anObject)
        {
            mEditor.setItem(anObject);
        }

        @Override
        public Object getItem()
        {
            // In display-only mode any text typed into the editor is ignored; the current
            // selection is returned instead.
            if (isDisplayOnlyMode())
            {
                return getSelectedItem();
            }

            return mEditor.getItem();
        }

        @Override
        public void selectAll()
        {
            mEditor.selectAll();
        }

        @Override
        public void addActionListener(final ActionListener l)
        {
            mEditor.addActionListener(l);
        }

        @Override
        public void removeActionListener(final ActionListener l)
        {
            mEditor.removeActionListener(l);
        }
    }

    //--------------------------------------------------------------------------
    // constructors
    //--------------------------------------------------------------------------

    /**
     * Standard-Konstruktor.
     */
    public FWComboBox()
    {
        super();

        myInit();
    }

    /**
     * Standard-Konstruktor.
     * 
     * @param model das Model der ComboBox.
     */
    public FWComboBox(final ComboBoxModel<E> model)
    {
        super(model);

        myInit();
    }

    /**
     * Standard-Konstruktor.
     * 
     * @param items die Items der ComboBox.
     */
    public FWComboBox(final E[] items)
    {
        super(items);

        myInit();
    }

    //--------------------------------------------------------------------------
    // protected methods
    //--------------------------------------------------------------------------

    protected void myInit()
    {
        // ListCellRenderer für DisplayOnly-Modus installieren.
        new MyListCellRenderer().install();

        // ComboBoxEditor für DisplayOnly-Modus installieren.
        final Component comp = getEditor().getEditorComponent();
        // The editor wrapper is installed only for text-based editors, because only those can be
        // made read-only via setEditable.
        if (comp instanceof JTextComponent)
        {
            new MyComboBoxEditor().install();
            mUseDisplayOnlyEditor = true;
        }
    }

    //--------------------------------------------------------------------------
    // public methods
    //--------------------------------------------------------------------------

    @Override
    public void setSelectedItem(final Object value)
    {
        // Im DisplayOnly-Modus wird eine Auswahl im geöffneten Popup ignoriert.
        if (isDisplayOnlyMode() && isPopupVisible())
        {
            // Blocks selections made by navigating the open popup; selections made while the popup
            // is closed still go through.
            return;
        }

        super.setSelectedItem(value);
    }

    /**
     * Setzt den DisplayOnly-Modus. Beim Einschalten wird der bisherige
     * Editierbar-Zustand gemerkt und beim Ausschalten wiederhergestellt.
     * 
     * @param displayOnly ob die Combo-Box im DisplayOnly-Modus sein soll
     * oder nicht.
     */
    public void setDisplayOnlyMode(final boolean displayOnly)
    {
        // Returning early on an unchanged mode keeps mEditableReminder from being overwritten with
        // the display-only state.
        if (displayOnly == isDisplayOnlyMode())
        {
            return;
        }

        mDisplayOnly = displayOnly;

        if (displayOnly)
        {
            // Must be read before setEditable below changes it.
            mEditableReminder = isEditable();
            setEditable(mUseDisplayOnlyEditor);
        }
        else
        {
            setEditable(mEditableReminder);
        }
    }

    /**
     * @see #setDisplayOnlyMode(boolean)
     * @return Editiermodus
     */
    public boolean isDisplayOnlyMode()
    {
        return mDisplayOnly;
    }

    /**
     * Legt fest, ob im Display-Only-Modus die Combo-Box editierbar bleibt,
     * so dass der Editor verwendet wird.
     * @param useEditor Flag, ob der Editor verwendet werden soll
     */
    public void useDisplayOnlyEditor(boolean useEditor)
    {
        mUseDisplayOnlyEditor = useEditor;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComboBox#setMaximumRowCount(int)
     */
    @Override
    public void setMaximumRowCount(final int count)
    {
        // Passing tolerance 0 here disables the tolerance that mMaximumRowCountTolerance otherwise
        // defaults to (4).
        setMaximumRowCount(count, 0);
    }

    /**
     * Wie setMaximumRowCount einschl. der Möglichkeit, eine Toleranz festzulegen.
     * Diese wirkt sich darin aus, daß bei gegebener maximaler Rowcount die ComboBox
     * bei Bedarf z.B. mit 5 Einträgen ausklappt, wenn die maximale Rowcount 4 beträgt
     * und die Toleranz 1 ist.
     * @param count max. Anzahl Einträge in der Liste ohne Scrollbar
     * @param tolerance Toleranz
     */
    public void setMaximumRowCount(int count, int tolerance)
    {
        mMaximumRowCountTolerance = tolerance;

        super.setMaximumRowCount(count);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComboBox#getMaximumRowCount()
     */
    @Override
    public int getMaximumRowCount()
    {
        int maxRowCount = super.getMaximumRowCount();
        try
        {
          if (mMaximumRowCountTolerance <= 0)
            return maxRowCount;
          final int itemCount = getItemCount();
          // Example: max 8, tolerance 4. With 11 items the popup shows all 11 without a scrollbar;
          // with 13 items it shows 8 and scrolls.
          if (itemCount > maxRowCount && itemCount <= (maxRowCount + mMaximumRowCountTolerance))
          {
              return itemCount;
          } 
          else
          {
              return maxRowCount;
          }
        } catch (Exception e)
        {
            // Falls back to the plain maximum if counting the items fails.
            return maxRowCount;
        }
    }


    /**
     * Setze laying out.
     */
    @Override
    public void doLayout()
    {
        try
        {
            // The finally block resets the flag even if the layout throws, so getSize cannot stay
            // unwidened.
            mLayingOut = true;

            super.doLayout();
        }
        finally
        {
            mLayingOut = false;
        }
    }

    /**
     * Liefert die Größe der ComboBox. Außerhalb des Layouts wird durch einen Aufruf von
     * {@link #calcSizeForPopup(Dimension)} die Breite für das Popup angepasst.
     * @return die Größe.
     */
    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();

        // Outside layout the reported width is at least the preferred width. Popup code that sizes
        // its list from getSize therefore gets a popup at least that wide, even when the box
        // itself is narrower.
        if (!mLayingOut && mEnableCalcSizeForPopup)
        {
            size = calcSizeForPopup(size);
        }

        return size;
    }

    /**
     * Kalkuliert die Größe der ComboBox für das Popup und liefert das Ergebnis zurück.
     * Die Breite ist mindestens die bevorzugte Breite der ComboBox.
     * @param size die Ausgangsgröße der ComboBox.
     * @return die verwendete Größe der ComboBox.
     */
    protected Dimension calcSizeForPopup(final Dimension size)
    {
        // Changes and returns the passed Dimension; getSize gets a fresh copy from super.getSize,
        // so the component's own size is not altered.
        size.width = Math.max(size.width, getPreferredSize().width);
        return size;
    }

    /**
     * Ist diese Flag gesetzt, so liefert {@link #getSize()} außerhalb des Layouts
     * mindestens die bevorzugte Breite der ComboBox, so dass die Popup-Liste
     * entsprechend breit dargestellt wird.
     * @return Flag
     */
    public final boolean isEnableCalcSizeForPopup()
    {
        return mEnableCalcSizeForPopup;
    }

    /**
     * Enable.
     * @param enableCalcSizeForPopup Flag
     * @see #isEnableCalcSizeForPopup()
     */
    public final void setEnableCalcSizeForPopup(boolean enableCalcSizeForPopup)
    {
        mEnableCalcSizeForPopup = enableCalcSizeForPopup;
    }

    //--------------------------------------------------------------------------
    // static methods
    //--------------------------------------------------------------------------

    public static void main(final String[] args) throws Exception
    {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        final JFrame frame = new JFrame();
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });

        final FWComboBox<?> box = new FWComboBox<Object>(new Object[] { "abc", "defxxxxxxxxxxxx" });
        box.setEditable(true);
        box.setDisplayOnlyMode(false);
        box.setSelectedItem("hallo");

        final JPanel pane = new JPanel();
        pane.setPreferredSize(new Dimension(640, 480));
        pane.add(box);

        final FWTextField field = new FWTextField(20);
        field.setText("test");
        field.setDisplayOnlyMode(false);
        pane.add(field);

        frame.getContentPane().add(pane, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
