package xcnf.core.view.column.editor;

import com.google.common.base.Strings;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.configurable.Configurables;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.util.Loggers;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.DataModel;

public final class Editors {
	private static final Logger LOGGER = LoggerFactory.getLogger(Editors.class);

	/**
	 * The index of each label is the value showOptionDialog returns: 0 is OK, 1 is Cancel.
	 */
	private static final String[] OPTIONS = { Labels.okLabel(), Labels.cancelLabel() };
	private static final String[] OK_OPTIONS = { Labels.okLabel() };
	private static final String[] CANCEL_OPTIONS = { Labels.cancelLabel() };

	/**
	 * Identity sentinels returned by checkValue in place of a value; resultType compares them by
	 * reference.
	 */
	private static final Object ERROR_OK = new Object();
	private static final Object ERROR_CANCEL = new Object();
	/**
	 * An error message starting with this prefix is shown with only a cancel button, and the
	 * prefix itself is removed before display.
	 */
	public static final String EXC_PRAEFIX = "?@*";

	public enum ResultType { ERR_NONE, ERR_OK, ERR_CANCEL }

	private Editors() {
		// prevent from instantiating
	}

	public static Object checkValue(
		Object value,
		DataModel model,
		int row, int col,
		Component component) {

		// Models that are not ViewModel perform no validation, so the value passes through
		// unchanged.
		if (!(model instanceof ViewModel)) {
			return value;
		}

		try {
			return ((ViewModel) model).checkValue(value, row, col);
		} catch (Exception exc) {
			Loggers.logIgnoredThrowable(LOGGER, exc);
			int option = JOptionPane.showOptionDialog(
							component, exc.getMessage(), "Eingabefehler",
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
							null, OPTIONS, null);

			// Closing the dialog returns -1, which counts as OK, just like the first button.
			return option == 1 ? ERROR_CANCEL : ERROR_OK;
		}

	}

	public static Editors.ResultType resultType(Object value) {
		if (value == ERROR_OK) {
			return ResultType.ERR_OK;
		} else if (value == ERROR_CANCEL) {
			return ResultType.ERR_CANCEL;
		}

		return ResultType.ERR_NONE;
	}

	public static int showErr(String errMsg, Component component, boolean tableModus, JTable table, int row, int col, Object oldValue, Object newValue, boolean onlyOk) {
		String[] options;
		String fixupErrMsg;

		// Messages with the prefix only offer a cancel button.
		if (errMsg.startsWith(EXC_PRAEFIX)) {
			fixupErrMsg = errMsg.substring(EXC_PRAEFIX.length());
			options = CANCEL_OPTIONS;
		} else {
			options = onlyOk ? OK_OPTIONS : OPTIONS;
			fixupErrMsg = errMsg;
		}

		int option = JOptionPane.showOptionDialog(
					component, fixupErrMsg, "Eingabefehler",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					null, options, null);

		// A single cancel button always counts as cancelled.
		if (options.length == 1 && !onlyOk) {
			option = 1; // 0 = "OK", 1 "Abbrechen"
		}

		if (tableModus) {
			Editor<?> currentEditor = EditorControl.getCurrent();
			if (currentEditor != null) {
				// The open editor is cancelled first so the cell can be reopened with either the
				// old or the new value.
				currentEditor.cancelCellEditing();
			}
			resumeTableCell(table, row, col, option == 1 ? oldValue : newValue, option == 1);
		}

		return option;
	}

	public static int showError(String errMsg, Component component, boolean onlyOk) {
		return showErr(errMsg, component, false, null, -1, -1, null, null, onlyOk);
	}

	public static boolean unsupportedEditor(JTable table, int row, int column) {
		// Assumes the cell editor is an AbstractEditor; any other type throws ClassCastException.
		AbstractEditor<?> editor = (AbstractEditor<?>) table.getCellEditor(row, column);
		return !editor.supportEditNext();
	}

	public static <T extends MaskField> TextEditor<T> createTextEditor(ViewContext ctx, String params) {
		return initalizeEditor(ctx, new TextEditor<>(), params);
	}

	public static <T extends AbstractEditor<?>> T initalizeEditor(ViewContext ctx, T editor, String params) {
		editor.setViewContext(ctx);

		// JSON specifications that name a "className" are handled by the configurable mechanism
		// and are not parsed as plain parameters here.
		if (!Strings.isNullOrEmpty(params) && !isConfigurableEditorSpecification(params)) {
			editor.parseParams(params);
		}

		return editor;
	}

	private static boolean isConfigurableEditorSpecification(String params) {

		return Configurables.isConfigurableSpecification(params) &&
			   params.contains("\"className\"");
	}

	public static <T extends AnnotatedConfigurable<Object, Object>> T initalizeDefaultConfigurable(ViewContext viewContext, T editor) throws ConfigurationException {

		// Configures the editor with a JSON null, so every field takes its declared default.
		editor.configure(
			JsonNull.INSTANCE,
			viewContext,
			ViewContexts.newConfigurableFactoryFrom(viewContext),
			null);

		return editor;
	}

	/**
	 * Relocates the editor in the edit mode and prepares the previous contents
	 * again for editing.
	 *
	 * @param table	table that requires editors
	 * @param col  column index which triggered the error
	 * @param value previous value before error or new value
	 *
	 */
	private static void resumeTableCell(JTable table, int row, int col, Object value, boolean cancelled) {

		// Bring the tab and frame of the table to the front
		showComponent(table);

		// Deferred to the event thread so the retry runs after the error dialog and the tab switch
		// have been processed.
		SwingUtilities.invokeLater(() -> {
			// Convert the model indexes to view indexes and try to switch to edit mode again.

			int tableIndex = table.convertColumnIndexToView(col);
			int tableRow = table.convertRowIndexToView(row);

			// A hidden column or a filtered-out row converts to -1 and cannot be edited.
			if (tableIndex != -1 && tableRow != -1) {
				resumeTableCellEditor(table, tableIndex, tableRow, value, cancelled);
			}

			// The lock is always released, even when the cell could not be edited again.
			AbstractEditor.locked = false;
		});
	}

	private static MouseEvent createDoubleClickEventFor(JTable table) {
		// A click count of 2 satisfies editors that only start on a double click.
		return new MouseEvent(table, 0, (long) 0, 0, 0, 0, 2, false);
	}

	private static void resumeTableCellEditor(
		JTable table,
		int tableIndex,
		int tableRow,
		Object value,
		boolean cancelled) {

		// The cell editor is read before editCellAt, which starts the editing session.
		TableCellEditor cellEditor = table.getCellEditor(tableRow, tableIndex);

		table.setRowSelectionInterval(tableRow, tableRow);
		table.editCellAt(tableRow, tableIndex, createDoubleClickEventFor(table));

		if (cellEditor instanceof KeylistEditor) {
			// Keylist editors update their selection list only when editing starts.

			KeylistEditor keylistEditor = (KeylistEditor) cellEditor;

			if (!cancelled) {
				setEditorText(table, value, cancelled);
			}

			keylistEditor.startCellEditing();

			// close the list again when the edit was cancelled

			if (cancelled) {
				keylistEditor.closeList(true);
			}

		} else if (cellEditor instanceof LovEditor) {
			// LOV editors only restart the editing.

			LovEditor lovEditor = (LovEditor) cellEditor;

			lovEditor.startCellEditing();

		} else {
			// for all editors. it is sufficient to add the previous values as
			// text.

			setEditorText(table, value, cancelled);
		}
	}

	/**
	 * Switches to the component or parent tab for the component and the editing mode.
	 * Activates internal forms.
	 * @param component component to select a tab the component
	 */
	private static void showComponent(Component component) {
		Container parent = component.getParent();
		Container lastParent = null;

		while (parent != null) {
			if (parent instanceof JTabbedPane) {
				JTabbedPane tabbedPane = (JTabbedPane) parent;
				Component selectedComponent = tabbedPane.getSelectedComponent();

				if (selectedComponent != lastParent) {
					// lastParent is the tab child that contains the component, so this selects the
					// tab holding it.
					tabbedPane.setSelectedComponent(lastParent);
				}
			} else if (parent instanceof JInternalFrame) {
				JInternalFrame internalFrame = (JInternalFrame) parent;

				// Select the internal frame and bring it to the front later
				// on the Swing dispatch thread.
				SwingUtilities.invokeLater(() -> {
					try {
						internalFrame.setSelected(true);
						internalFrame.moveToFront();
					} catch (PropertyVetoException ignored) {
						Loggers.logIgnoredThrowable(LOGGER, ignored);
					}
				});

				// Stops at the first internal frame; tabbed panes outside that frame are left
				// unchanged.
				return;
			}

			lastParent = parent;
			parent = parent.getParent();
		}
	}

	/**
	 * Sets the value as text in the TextField.
	 *
	 * @param table editor table
	 * @param value set this value
	 * @param cancelled whether the edit was cancelled; the text is then not selected
	 */
	private static void setEditorText(JTable table, Object value, boolean cancelled) {
		Component comp = table.getEditorComponent();

		if (comp instanceof JTextField) {
			JTextField c = (JTextField) comp;

			if (value == null) {
				c.setText("");
			} else {
				c.setText(value.toString());
				if (!cancelled) {
					c.selectAll();
				}
			}
		}

		// Focus in the TextField
		if (comp != null) {
			comp.requestFocus();
		}
	}
}
