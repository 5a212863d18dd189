/*
 * Shows and edits one field whose value is a configurable specification held as JSON text. The
 * text area holds the value. The button opens a popup around an editor made by newEditor, which is
 * limited to the classes of the config type when one is set; the popup's OK writes the editor's
 * config back as pretty-printed JSON. The field's own options, the config type and the line count,
 * come either from parseParams or from configure. The library reaches configure through the
 * OptionsEditor that getConfigEditor returns, and configure also stores the edit context that
 * newEditor later uses as factory. Both option paths write the same configType and lines fields,
 * so the later call wins.
 */
package xcnf.core.configurable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The component of a field whose value is a configurable specification: a text area with the JSON
 * and a button that opens the editor of the specification (class and configuration) in a popup.
 * <p>
 * The field is set up by its plain parameters ("config type class [lines]", for example
 * "xcnf.core.configurable.ConfigTypeViewPanel 3") or configured by
 * {@code {"configType": "...", "lines": 3}}; the config type says which classes the specification
 * may name. Without one any class may be named.
 */
public final class XJConfigurable extends JPanel implements Configurable<Object, XcnfEditContext> {

    private static final long serialVersionUID = 1L;

    /**
     * Passed unchanged as the runtime context of every editor the popup creates.
     */
    private final transient Object owner;
    private final JTextArea textArea = new JTextArea();
    private final JButton editButton = new JButton("...");
    /**
     * The popup open at the moment, null when none; hidePopup hides it and drops the reference.
     */
    private transient JPopupMenu popup;
    /**
     * Null until parseParams or configure names one; while it is null the editor accepts any
     * class.
     */
    private transient AbstractConfigType<?> configType;
    /**
     * Set only by configure and used as the factory of the editors, so it is null until configure
     * has run.
     */
    private transient XcnfEditContext editContext;
    /**
     * The number of text lines the field asks for, 1 unless the options give another; this class
     * only stores and reports it.
     */
    private int lines = 1;

    /**
     * @param owner the field the component shows, the runtime context of the edited instance
     */
    public XJConfigurable(final Object owner) {
        super(new BorderLayout());
        this.owner = owner;
        textArea.setLineWrap(true);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(editButton, BorderLayout.EAST);
        editButton.setToolTipText("Klasse und Konfiguration bearbeiten");
        editButton.addActionListener(event -> showPopup());
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public void setValue(final String value) {
        textArea.setText(value);
        // Moves the caret to the start so a long value is shown from its beginning rather than its
        // end.
        textArea.setCaretPosition(0);
    }

    public int getLines() {
        return lines;
    }

    public boolean isEditable() {
        return textArea.isEditable();
    }

    public void setEditable(final boolean editable) {
        textArea.setEditable(editable);
        // The button follows the editability, and showPopup checks it again, so a read-only field
        // never opens the editor.
        editButton.setEnabled(editable);
    }

    /**
     * @param params "config type class [lines]", may be null
     */
    public void parseParams(final String params) {
        if (params == null) {
            return;
        }
        // Splits on whitespace: "xcnf.core.configurable.ConfigTypeUpdater 2" sets a new
        // ConfigTypeUpdater and 2 lines; further tokens are ignored, and a blank string changes
        // nothing.
        StringTokenizer tokenizer = new StringTokenizer(params);
        if (tokenizer.hasMoreTokens()) {
            configType = newConfigType(tokenizer.nextToken());
        }
        if (tokenizer.hasMoreTokens()) {
            // A non-numeric second token throws NumberFormatException.
            lines = Integer.parseInt(tokenizer.nextToken());
        }
    }

    private static AbstractConfigType<?> newConfigType(final String className) {
        try {
            // Loaded by name and created through its no-argument constructor; an unknown class, a
            // missing constructor or a class that is no config type all end as an
            // IllegalArgumentException.
            Class<?> type = Class.forName(className);
            if (!AbstractConfigType.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(className + " is no config type");
            }
            return (AbstractConfigType<?>) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exc) {
            throw new IllegalArgumentException("can't create config type " + className, exc);
        }
    }

    @Override
    public void configure(final JsonElement config, final Object context, final XcnfEditContext edtCtx,
            final ConfigEditor<?> configEditor) throws ConfigurationException {
        // The edit context is kept even when the config carries no options, since newEditor needs
        // it as factory.
        this.editContext = edtCtx;
        if (config == null || !config.isJsonObject()) {
            return;
        }
        JsonObject options = config.getAsJsonObject();
        try {
            // A missing or JSON null option keeps the current value, so {"lines": 4} keeps a
            // config type that was set before.
            if (options.has("configType") && !options.get("configType").isJsonNull()) {
                configType = newConfigType(options.get("configType").getAsString());
            }
            if (options.has("lines") && !options.get("lines").isJsonNull()) {
                lines = options.get("lines").getAsInt();
            }
        } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException exc) {
            // A bad class name, a non-integer lines value (NumberFormatException is an
            // IllegalArgumentException) or a value of the wrong JSON kind all become a
            // ConfigurationException.
            throw new ConfigurationException("invalid configuration " + config, exc);
        }
    }

    @Override
    public ConfigEditor<?> getConfigEditor(final Object context, final XcnfEditContext edtCtx) {
        return new OptionsEditor();
    }

    /**
     * Opens the editor of the specification in the text area; closing it with "OK" writes the
     * edited specification back.
     */
    private void showPopup() {
        if (!textArea.isEditable()) {
            return;
        }
        // Closes a popup still open from an earlier click, so at most one exists.
        hidePopup();
        EditorSubclass<Object, ConfigurableFactory, ?> editor = newEditor();
        try {
            // A blank text gives the editor JSON null, an empty specification; any other text must
            // parse, and a syntax error only puts its message in the tooltip and opens nothing.
            editor.setConfig(textArea.getText().isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(textArea.getText()));
        } catch (JsonSyntaxException exc) {
            textArea.setToolTipText(exc.getMessage());
            return;
        }
        JComponent gui = editor.getGuiComponent();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Abbrechen");
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.add(gui, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        popup = new JPopupMenu();
        popup.add(content);
        ok.addActionListener(event -> {
            // the editor takes an edited config text when it loses the focus
            ok.requestFocusInWindow();
            // Written back pretty printed, so the text area shows the specification over several
            // lines.
            setValue(new GsonBuilder().setPrettyPrinting().create().toJson(editor.getConfig()));
            hidePopup();
        });
        cancel.addActionListener(event -> hidePopup());
        // Placed at the left edge, just below the field.
        popup.show(this, 0, getHeight());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private EditorSubclass<Object, ConfigurableFactory, ?> newEditor() {
        // The edit context is itself a ConfigurableFactory, so the editor loads and creates
        // classes through the view context.
        ConfigurableFactory factory = editContext;
        if (configType != null) {
            return configType.newEditor(owner, factory);
        }
        // Without a config type the raw editor takes Object as its base class, so any class may be
        // named.
        return new EditorSubclass(owner, factory, Object.class, "Konfiguration", "Klasse und Konfiguration");
    }

    public void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
            popup = null;
        }
    }

    /**
     * Edits the options of the field as JSON text.
     */
    private final class OptionsEditor implements ConfigEditor<JsonElement> {

        @Override
        public JsonElement getValue() {
            return getConfig();
        }

        @Override
        public void setValue(final JsonElement value) {
            setConfig(value);
        }

        @Override
        public void setConfig(final JsonElement config) {
            try {
                // Reconfigures the enclosing field through configure, with this editor passed as
                // its config editor.
                configure(config, owner, editContext, this);
            } catch (ConfigurationException exc) {
                // Wrapped because setConfig declares no checked exception; the focus listener
                // below catches it.
                throw new IllegalArgumentException(exc.getMessage(), exc);
            }
        }

        @Override
        public JsonElement getConfig() {
            // The config type is written only when set, the line count always: a field without a
            // config type gives {"lines": 1}.
            JsonObject options = new JsonObject();
            if (configType != null) {
                options.addProperty("configType", configType.getClass().getName());
            }
            options.addProperty("lines", lines);
            return options;
        }

        @Override
        public JComponent getGuiComponent() {
            JTextArea options = new JTextArea(getConfig().toString(), 3, 40);
            options.addFocusListener(new java.awt.event.FocusAdapter() {
                @Override
                public void focusLost(final java.awt.event.FocusEvent event) {
                    try {
                        // Options are applied when this text area loses focus; invalid JSON or
                        // invalid options only put their message in the tooltip.
                        setConfig(JsonParser.parseString(options.getText()));
                    } catch (JsonSyntaxException | IllegalArgumentException exc) {
                        options.setToolTipText(exc.getMessage());
                    }
                }
            });
            return new JScrollPane(options);
        }
    }
}
