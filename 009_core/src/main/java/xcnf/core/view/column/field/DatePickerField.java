/*
 * Shows a date value of a mask as text in a formatted field, with a button that pops up a month
 * view for picking a day. updateComponent stores a Date as a Calendar in the text field, and
 * CalendarFormatter converts between that Calendar and its text. The button opens the popup with
 * the current date selected. Picking a day copies its year, month and day into the current
 * calendar, so its time of day is kept; an empty field gets midnight instead. One editable flag
 * governs both the text field and the button.
 */
package xcnf.core.view.column.field;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXMonthView;

import xcnf.core.app.XCNFSettings;
import xcnf.core.util.Dates;
import xcnf.core.view.column.ColumnDescDate;

/**
 * Mask field of a date: a formatted text field in day.month.year form (with time where the date
 * has one) and a button opening a month view to pick the date.
 */
public final class DatePickerField extends AbstractMaskField {

	/**
	 * The only component of the field; every method of the outer class works through its text
	 * field, button or popup.
	 */
	private final DatePicker datePicker = new DatePicker();

	@Override
	public DatePicker getComponent() {
		return datePicker;
	}

	/**
	 * Hides the month view if it is shown.
	 */
	public void closeDatePicker() {
		datePicker.popup.setVisible(false);
	}

	@Override
	protected void updateComponent(final Object value) {
		// Any value that is not a Date, null included, empties the field; the shown text comes
		// from CalendarFormatter.valueToString.
		datePicker.textField.setValue(value instanceof Date date ? Dates.newCalendar(date) : null);
	}

	@Override
	public boolean isEditable() {
		return datePicker.textField.isEditable();
	}

	@Override
	protected void setEditable(final boolean editable) {
		datePicker.textField.setEditable(editable);
		// The button is disabled together with the text so a read-only field can't get a date from
		// the month view; takePickedDate checks editability again.
		datePicker.button.setEnabled(editable);
	}

	/**
	 * The component: text field and button.
	 */
	public static final class DatePicker extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JFormattedTextField textField = new JFormattedTextField(new CalendarFormatter());

		private final JButton button = new JButton(XCNFSettings.getInstance().getDownIcon());

		private final JXMonthView monthView = new JXMonthView();

		private final JPopupMenu popup = new JPopupMenu();

		DatePicker() {
			super(new BorderLayout());
			button.setMargin(new Insets(0, 0, 0, 0));
			// Not focusable, so a click on the button leaves the focus in the text field.
			button.setFocusable(false);
			monthView.setTraversable(true);
			popup.add(monthView);
			button.addActionListener(event -> showMonthView());
			monthView.addActionListener(event -> takePickedDate());
			add(textField, BorderLayout.CENTER);
			add(button, BorderLayout.EAST);
		}

		@Override
		public synchronized void addMouseListener(final java.awt.event.MouseListener listener) {
			// Listeners go to the text field, so listeners added to the panel see the clicks and
			// focus changes of the text itself.
			textField.addMouseListener(listener);
		}

		@Override
		public synchronized void addFocusListener(final java.awt.event.FocusListener listener) {
			textField.addFocusListener(listener);
		}

		@Override
		public void setBackground(final java.awt.Color color) {
			// The JPanel constructor can call setBackground and setForeground while installing
			// look-and-feel colours, before the fields of this class are set, so textField may be
			// null here.
			if (textField != null) {
				textField.setBackground(color);
			}
		}

		@Override
		public void setForeground(final java.awt.Color color) {
			if (textField != null) {
				textField.setForeground(color);
			}
		}

		@Override
		public void setEnabled(final boolean enabled) {
			textField.setEnabled(enabled);
			button.setEnabled(enabled);
		}

		@Override
		public boolean isEnabled() {
			return textField.isEnabled();
		}

		@Override
		public boolean requestFocusInWindow() {
			return textField.requestFocusInWindow();
		}

		@Override
		public boolean hasFocus() {
			return textField.hasFocus();
		}

		/**
		 * @return the text field of the date
		 */
		public JFormattedTextField getJFormattedTextField() {
			return textField;
		}

		private void showMonthView() {
			// Without a calendar in the field, the month view keeps its former selection.
			if (textField.getValue() instanceof Calendar calendar) {
				monthView.setSelectionDate(calendar.getTime());
				monthView.ensureDateVisible(calendar.getTime());
			}
			// Opens the popup just below the panel, at its left edge.
			popup.show(this, 0, getHeight());
			textField.requestFocusInWindow();
		}

		private void takePickedDate() {
			final Date picked = monthView.getSelectionDate();
			popup.setVisible(false);
			if (picked != null && textField.isEditable()) {
				// the time of the day is kept
				final Calendar calendar = textField.getValue() instanceof Calendar current ? (Calendar) current.clone()
						: Calendar.getInstance();
				// Example: the field holds 3.5.2021 14:30 and 10.6.2021 is picked, so the result
				// is 10.6.2021 14:30.
				final Calendar day = Dates.newCalendar(picked);
				calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
				// Calendar.getInstance carries the current time, which is cleared to midnight so
				// the formatter writes the date only.
				if (!(textField.getValue() instanceof Calendar)) {
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
				}
				textField.setValue(calendar);
				textField.requestFocusInWindow();
			}
		}
	}

	/**
	 * Converts between the text of a date and a calendar: the text is read as
	 * {@link ColumnDescDate#parse(String)} reads it and written as date, with time if the time of
	 * day is not midnight.
	 */
	private static final class CalendarFormatter extends JFormattedTextField.AbstractFormatter {

		private static final long serialVersionUID = 1L;

		@Override
		public Object stringToValue(final String text) throws ParseException {
			// Surrounding spaces are dropped before parsing; a null date from the parser leaves
			// the field without a value.
			final Date date = ColumnDescDate.parse(text == null ? null : text.trim());
			return date == null ? null : Dates.newCalendar(date);
		}

		@Override
		public String valueToString(final Object value) {
			if (!(value instanceof Calendar calendar)) {
				return "";
			}
			// Milliseconds are not checked, so 00:00:00.500 still counts as midnight and is shown
			// without time.
			final boolean midnight = calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
					&& calendar.get(Calendar.SECOND) == 0;
			return (midnight ? XCNFSettings.getDateFormat() : XCNFSettings.getDateTimeFormat()).format(calendar.getTime());
		}
	}
}
