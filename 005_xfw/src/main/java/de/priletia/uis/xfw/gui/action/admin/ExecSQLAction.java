package de.priletia.uis.xfw.gui.action.admin;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LoginDialog;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.go.PersQuery;
import de.priletia.uis.xfw.gui.ExtendedMouseAdapter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.SortedJTableX;
import de.priletia.uis.xfw.gui.TableUtil;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.action.TableExportAction;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action und Dialog zum Ausführen von SQL-Statements
 *
 */
public class ExecSQLAction extends AbstractAction {
	/**
	 * Only one instance of this serial number per class; change it only when the serialized form
	 * changes.
	 */
	private static final long serialVersionUID = 6495758865588424775L;

	private static final Logger logger = LoggerFactory.getLogger(ExecSQLAction.class);

	private static final String DEF_CMD = "select * from ";

	/**
	 * Shared by every dialog: each new dialog opens with the text the last dialog held when a
	 * command was last run.
	 */
	private static String mPrevCommand = DEF_CMD;

	private boolean mWantLogin;

	/**
	 * Erzeugt neue Action.
	 */
	public ExecSQLAction() {
		super("SQL-Kommando ausführen");
	}

	/**
	 * Erzeugt neue Action.
	 *
	 * @param title Titel
	 */
	public ExecSQLAction(String title) {
		super(title);
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		// The event source decides which window owns the new dialog and which window error
		// messages are shown over.
		final Component comp = Functions.getComponent(event);

		try {
			if (getWantLogin()) {
				// login anfordern
				showLoginDialog(comp);
			} else {
				// Dialog ohne Anmeldung erzeugen
				SQLDialog d = createDialog(comp);
				d.setVisible(true);
			}
		} catch (Throwable t) {
			ErrorHandler.handle(t, Functions.getWindow(comp));
		}
	}

	/**
	 * Liefert Login anfordern.
	 *
	 * @return <code>true</code> - immer Login anfordern
	 */
	public boolean getWantLogin() {
		return mWantLogin;
	}

	/**
	 * Setzt Login anfordern.
	 *
	 * @param wantLogin <code>true</code> - immer Login anfordern
	 */
	public void setWantLogin(boolean wantLogin) {
		mWantLogin = wantLogin;
	}

	/**
	 * Zeigt Dialog zu Eingabe des Loginnamen.
	 *
	 * @param caller Parent Component
	 */
	private static void showLoginDialog(final Component caller) {
		// The dialog's own ok handler is replaced, so a failed connection attempt leaves the login
		// dialog open for another try.
		LoginDialog ld = new LoginDialog(Functions.getFrame(caller), null, null) {
			private static final long serialVersionUID = -5938017716133202118L;

			public void okClicked() {
				loginClicked(caller, this);
			}
		};
		ld.setVisible(true);
	}

	/**
	 * Wird bei Klick auf Login Button aufgerufen.
	 *
	 * @param caller Parent Component
	 * @param ld LoginDialog
	 */
	private static void loginClicked(final Component caller, final LoginDialog ld) {
		try {
			String connectString = AppSettings.getInstance().getDatabaseURL();
			// The connection is opened before the login dialog is disposed, so a wrong password
			// raises here and the dialog stays up.
			Con con = new Con(connectString, ld.getUser(), ld.getPassword());

			ld.setVisible(false);
			ld.dispose();

			SQLDialog d = createDialog(caller);
			d.initCon(con);
			d.setVisible(true);
		} catch (Throwable t) {
			ErrorHandler.handle(t, Functions.getWindow(caller));
		}
	}

	/**
	 * Erzeugt SQL-Dialog.
	 *
	 * @param caller Parent Component
	 * @return Dialog
	 */
	private static SQLDialog createDialog(Component caller) {
		Window callerWindow = Functions.getWindow(caller);
		// The owner is a frame, not the calling dialog, so closing the calling SQL dialog does not
		// also close the new one.
		Window owner = Functions.getFrame(callerWindow);

		if (owner == null) {
			owner = Functions.getWindow(Functions.getMainComponent());
		}
		SQLDialog d = new SQLDialog(owner);

		// A window opened from inside an SQL dialog shares that dialog's connection and sits 30
		// pixels lower and to the right, e.g. (100,100) gives (130,130).
		if (callerWindow instanceof SQLDialog) {
			Point loc = callerWindow.getLocation();
			d.setLocation(loc.x + 30, loc.y + 30);
			d.initCon(((SQLDialog) callerWindow).getCon());
		}
		return d;
	}

	/**
	 * SQL-Kommando Dialog
	 *
	 */
	private static final class SQLDialog extends DefaultDialog {
		private static final long serialVersionUID = -3088035312403667285L;

		private static final String TITLE = "SQL-Kommandoeingabe";

		private final JTextArea mCmdArea = new JTextArea(10, 40);
		private final JTable mTable = new SortedJTableX();
		private final JLabel mConLabel = new JLabel();
		private final JLabel mStatusLabel = new JLabel();
		private final TableExportAction mExportAction = new TableExportAction();
		/**
		 * Until initCon is called, the dialog works on the default connection, which uses the
		 * application's own connection.
		 */
		private Con mCon = Con.getDefault();

		/**
		 * Erzeugt neue Instanz.
		 *
		 * @param owner Fenster
		 */
		public SQLDialog(Window owner) {
			super(owner, TITLE, false, (byte) 4, false);

			init();
		}

		/**
		 * Initialisiert UI-Komponenten.
		 */
		private void init() {
			// Input panel
			JPanel inputPanel = new JPanel(new BorderLayout());

			inputPanel.add(new JScrollPane(mCmdArea), BorderLayout.CENTER);

			// Restores the text of the last executed command from any dialog, not only from this
			// one.
			mCmdArea.setText(mPrevCommand);

			ButtonPane conPane = new ButtonPane(false);

			inputPanel.add(conPane, BorderLayout.NORTH);

			mConLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			mConLabel.setText(mCon.toString());

			conPane.add(mConLabel);

			ExecSQLAction conAct = new ExecSQLAction("Neue Verbindung");
			// This button always asks for a login and opens a dialog with its own connection;
			// "Neues Fenster" below reuses the current one.
			conAct.setWantLogin(true);

			conPane.addButton(new JButton(conAct));

			Action execAct = StandardAction.of((event) -> executeClicked(), "Ausführen");

			// The action object itself is used as the action map key, so the input map entry and
			// the action map entry must use the same object.
			mCmdArea.getInputMap().put(KeyStroke.getKeyStroke("ctrl ENTER"), execAct);
			mCmdArea.getActionMap().put(execAct, execAct);

			Action selectAct = StandardAction.of((event) -> selectClicked(), "Select");
			String selectAllPrefix = "Select * from ";
			// Running this prefixes the selected or current block, e.g. "emp" becomes "Select *
			// from emp".
			Action selectAllAct = StandardAction.of((event) -> selectClicked(selectAllPrefix), selectAllPrefix);

			JPopupMenu menu = new JPopupMenu();
			menu.add(new JMenuItem(selectAllAct));
			menu.add(new JMenuItem(selectAct));

			mCmdArea.addMouseListener(new ExtendedMouseAdapter(menu, null));

			ButtonPane bp = new ButtonPane(false);

			inputPanel.add(bp, BorderLayout.SOUTH);

			bp.addButton(new JButton(execAct));
			bp.addButton(new JButton(selectAct));
			bp.addButton(new JButton(selectAllAct));

			JButton modifyBut = new JButton("Modify");
			modifyBut.addActionListener(StandardActionListener.of((event) -> modifyClicked()));
			bp.addButton(modifyBut);

			JButton commitBut = new JButton("Commit");
			commitBut.addActionListener(StandardActionListener.of((event) -> commitClicked()));
			bp.addButton(commitBut);

			JButton rollbackBut = new JButton("Rollback");
			rollbackBut.addActionListener(StandardActionListener.of((event) -> rollbackClicked()));
			bp.addButton(rollbackBut);

			// Output panel
			JPanel outputPanel = new JPanel(new BorderLayout());

			outputPanel.add(new JScrollPane(mTable), BorderLayout.CENTER);
			outputPanel.add(mStatusLabel, BorderLayout.SOUTH);

			mStatusLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			mTable.setPreferredScrollableViewportSize(new Dimension(760, 200));
			// Columns keep their widths instead of being squeezed to the viewport; wide results
			// scroll horizontally.
			mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			TableUtil.handleResizing(mTable);

			// SplitPane
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitPane.setOneTouchExpandable(true);
			splitPane.setResizeWeight(0);
			splitPane.add(inputPanel);
			splitPane.add(outputPanel);

			setContent(splitPane);

			// Dialogbuttons
			ButtonPane dialogButtons = getButtonPane();

			dialogButtons.removeAll();
			dialogButtons.addButton(new JButton(new ExecSQLAction("Neues Fenster")));

			dialogButtons.addSpace();

			dialogButtons
					.addButton(getCloseButton());

			dialogButtons.addButton(new JButton(mExportAction));
			mExportAction.setEnabled(false);

			setResizable(true);
			pack();

			Window owner = getOwner();
			setLocationRelativeTo(owner);
		}

		/**
		 * Initialisiert durch diese Klasse benutzte Connection.
		 *
		 * @param con Con
		 */
		public void initCon(Con con) {
			mCon = con;
			mConLabel.setText(mCon.toString());
		}

		/**
		 * Liefert durch diese Klasse benutzte Connection.
		 *
		 * @return Con
		 */
		public Con getCon() {
			return mCon;
		}

		/**
		 * Wird bei Klick auf Ausführen Button aufgerufen.
		 */
		private void executeClicked() {
			final Component caller = this;

			try {
				mStatusLabel.setText("");

				mPrevCommand = mCmdArea.getText();
				String cmd = getCommand();

				if (cmd.length() > 0) {
					// The check is case-insensitive and runs on the trimmed block, so leading
					// blanks do not matter. Any other statement, including one starting with
					// "with", goes through executeUpdate.
					if (cmd.toLowerCase().startsWith("select")) {
						executeSelect(cmd, caller);
					} else {
						executeModify(cmd, caller);
					}
				}
			} catch (Throwable t) {
				handleError(t);
			}
		}

		/**
		 * Wird bei Klick auf Select Button aufgerufen.
		 */
		private void selectClicked() {
			selectClicked("");
		}

		/**
		 * Wird bei Klick auf Select Button aufgerufen.
		 *
		 * @param prefix Prefix
		 */
		private void selectClicked(String prefix) {
			final Component caller = this;

			try {
				mStatusLabel.setText("");

				mPrevCommand = mCmdArea.getText();
				String cmd = getCommand();

				if (cmd.length() > 0) {
					// No space is added, so the prefix must end with one; the empty prefix runs
					// the text as it stands.
					executeSelect(prefix + cmd, caller);
				}
			} catch (Throwable t) {
				handleError(t);
			}
		}

		/**
		 * Wird bei Klick auf Modify Button aufgerufen.
		 */
		private void modifyClicked() {
			final Component caller = this;

			try {
				mStatusLabel.setText("");

				mPrevCommand = mCmdArea.getText();
				String cmd = getCommand();

				if (cmd.length() > 0) {
					executeModify(cmd, caller);
				}
			} catch (Throwable t) {
				handleError(t);
			}
		}

		/**
		 * Wird bei Klick auf Commit Button aufgerufen.
		 */
		private void commitClicked() {
			try {
				mStatusLabel.setText("");

				mCon.commit();

				mStatusLabel.setText("commit ok");
			} catch (Throwable t) {
				handleError(t);
			}
		}

		/**
		 * Wird bei Klick auf Rollback Button aufgerufen.
		 */
		private void rollbackClicked() {
			try {
				mStatusLabel.setText("");

				mCon.rollback();

				mStatusLabel.setText("rollback ok");
			} catch (Throwable t) {
				handleError(t);
			}
		}

		/**
		 * Wird beim Schließen des Dialogs aufgerufen.
		 */
		public void closeClicked() {
			// The dialog is closed first; detach may then commit pending changes and close the
			// connection if this was its last client.
			closeDialog();
			mCon.detach(this);
		}

		/**
		 * Liefert das zu auszuführende SQL-Kommando.
		 * Dies ist die Auswahl oder, ohne Auswahl, der durch Leerzeilen
		 * begrenzte Block um den Caret.
		 *
		 * @return SQL-Kommando
		 */
		private String getCommand() {
			String selected = mCmdArea.getSelectedText();

			if (selected != null) {
				selected = selected.trim();

				if (selected.length() > 0) {
					return selected;
				}
			}

			int current = mCmdArea.getCaretPosition();
			String text = mCmdArea.getText();
			int length = text.length();

			// A line holding only whitespace counts as empty. If the caret stands on such a line,
			// the block above it is taken. Example: "a\n\nb" with the caret in "b" gives "b"; with
			// the caret on the empty line it gives "a".
			int p = toLineStart(text, current);

			while (p > 0 && isEmptyLine(text, length, p)) {
				// Leerzeilen oberhalb der aktuellen Position überspringen ...
				p--;
				p = toLineStart(text, p);
			}
			while (p > 0 && !isEmptyLine(text, length, p)) {
				// Rückwärts gehen von der letzten Zeile bis zur ersten leeren
				// Zeile...
				p--;
				p = toLineStart(text, p);
			}
			// Only false when the block starts at the very first line of the text, where p is 0
			// and that line is not empty.
			if (isEmptyLine(text, length, p)) {
				// Jetzt sind wir auf der ersten Leerzeile. Gehe bis zum Ende
				// und weiter bis zum Start der nächsten Zeile.
				p = toLineEnd(text, length, p);

				if (p < length) {
					p++;
				}
			}

			int start = p;
			// Gehe nun bis zur ersten Leerzeile ...
			while (p < length && !isEmptyLine(text, length, p)) {
				p = toLineEnd(text, length, p);

				if (p < length) {
					p++;
				}
			}

			// end lies just past the last newline of the block, or at the text end; the final trim
			// removes the newline.
			int end = p;

			return text.substring(start, end).trim();
		}

		/**
		 * Gehe zum Start der Zeile.
		 *
		 * @param text Text
		 * @param pos Position
		 * @return angepasste Position
		 */
		private static int toLineStart(String text, int pos) {
			// Returns the index after the nearest preceding newline, or 0 when there is none; a
			// pos already at a line start goes to the start of the line before it.
			while (pos > 0) {
				pos--;
				if (text.charAt(pos) == '\n') {
					return pos + 1;
				}
			}
			return pos;
		}

		/**
		 * Gehe zum Ende der Zeile.
		 *
		 * @param text Text
		 * @param length Länge von 'text'
		 * @param pos Position
		 * @return angepasste Position
		 */
		private static int toLineEnd(String text, int length, int pos) {
			// Returns the index of the next newline, or length when the line is the last one.
			while (pos < length) {
				if (text.charAt(pos) == '\n') {
					return pos;
				}
				pos++;
			}
			return pos;
		}

		/**
		 * Testet ob die Zeile ab der gegenen Position leer ist.
		 *
		 * @param text Text
		 * @param length Länge von 'text'
		 * @param pos Position
		 * @return <code>true</code>, sofern leer
		 */
		private static boolean isEmptyLine(String text, int length, int pos) {
			while (pos < length) {
				char c = text.charAt(pos);

				if (c == '\n') {
					return true;
				} else if (!Character.isWhitespace(c)) {
					return false;
				}
				pos++;
			}
			// Reaching the end of the text counts as an empty line, so the block scans stop there.
			return true;
		}

		///////////////////////////////////////////////////////////////////

		/**
		 * Führt Select Query aus.
		 *
		 * @param cmd Query
		 * @param caller Parent Component
		 * @throws SQLException
		 */
		private void executeSelect(final String cmd, final Component caller) throws SQLException {
			final MyTableModel tableModel = new MyTableModel();
			StandardAktivitaet akt = new StandardAktivitaet() {
				protected boolean body() throws Exception {
					setMainStatus("SQL Query wird erzeugt");

					Statement stmt = mCon.getConnection().createStatement();
					try {
						setMainStatus("SQL Query wird ausgeführt");

						ResultSet rs = stmt.executeQuery(cmd);

						// The user can abort while the query runs; then no rows are read and the
						// table is emptied.
						if (wasAborted()) {
							return false;
						}
						// TableModel wird gefüllt
						tableModel.init(rs, this);
					} finally {
						// The statement is closed even on failure; closing also closes the result
						// set, so the model must be filled before this.
						close(stmt);
					}
					return true;
				}
			};

			// Aktivität modal ausführen
			AktivitaetenVerwalter.getInstance().startModal(akt, caller);

			// After an abort the count covers only the rows read so far, which are still shown.
			int rows = tableModel.getRowCount();

			if (!akt.wasAborted() && akt.wasSuccessful()) {
				mStatusLabel.setText("Zeilen: " + rows);
			} else {
				mStatusLabel.setText("Zeilen: " + rows + " (abgebrochen)");
			}
			// Widths are taken before setModel, because a new model rebuilds the columns; columns
			// with the same header then keep their width.
			Map<Object, Integer> colWidthMap = saveColumnWidths();

			mTable.setModel(tableModel);

			updateColumnWidths(colWidthMap);

			mExportAction.setTableModel(tableModel);
			mExportAction.setEnabled(rows > 0);
		}

		/**
		 * Führt Modify Statement aus.
		 *
		 * @param cmd Statement
		 * @param caller Parent Component
		 * @throws SQLException
		 */
		private void executeModify(final String cmd, final Component caller) throws SQLException {
			// The model stays empty, so an update clears the result table and disables the export.
			final MyTableModel tableModel = new MyTableModel();
			final int[] result = new int[1];
			StandardAktivitaet akt = new StandardAktivitaet() {
				protected boolean body() throws Exception {
					setMainStatus("SQL Statement wird erzeugt");

					Statement stmt = mCon.getConnection().createStatement();
					try {
						setMainStatus("SQL Statement wird ausgeführt");

						result[0] = stmt.executeUpdate(cmd);
						// Marks pending changes so that closing the last dialog on this connection
						// commits them.
						mCon.setModified(true);
					} finally {
						close(stmt);
					}
					return true;
				}
			};

			// Aktivität modal ausführen
			AktivitaetenVerwalter.getInstance().startModal(akt, caller);

			int rows = tableModel.getRowCount();

			if (!akt.wasAborted() && akt.wasSuccessful()) {
				mStatusLabel.setText("Ergebnis: " + result[0]);
			} else {
				mStatusLabel.setText("abgebrochen");
			}
			Map<Object, Integer> colWidthMap = saveColumnWidths();

			mTable.setModel(tableModel);

			updateColumnWidths(colWidthMap);

			mExportAction.setTableModel(tableModel);
			mExportAction.setEnabled(rows > 0);
		}

		/**
		 * Speichert die Breite der Spalten ...
		 *
		 * @return Map Header &rarr; Breite
		 */
		private Map<Object, Integer> saveColumnWidths() {
			Map<Object, Integer> result = new HashMap<>();
			TableColumnModel colModel = mTable.getColumnModel();
			Enumeration<TableColumn> e = colModel.getColumns();

			while (e.hasMoreElements()) {
				TableColumn col = e.nextElement();
				Object header = col.getHeaderValue();

				result.put(header, col.getPreferredWidth());
			}
			return result;
		}

		/**
		 * Setzt die Breite der Spalten anhand der Map 'colWidthMap'
		 *
		 * @param colWidthMap Map
		 */
		private void updateColumnWidths(Map<Object, Integer> colWidthMap) {
			TableColumnModel colModel = mTable.getColumnModel();
			Enumeration<TableColumn> e = colModel.getColumns();

			while (e.hasMoreElements()) {
				TableColumn col = e.nextElement();
				Object header = col.getHeaderValue();
				Integer width = colWidthMap.get(header);

				if (width != null) {
					col.setPreferredWidth(width);
				}
			}
		}

		/**
		 * Zeigt die Fehlermeldung.
		 *
		 * @param t Fehler
		 */
		private void handleError(Throwable t) {
			mStatusLabel.setText("Fehler");
			ErrorHandler.handle(t, Functions.getWindow(this));
		}

		/**
		 * Setzt die Sichtbarkeit des Dialogs
		 *
		 * @param v Sichtbar / Nicht sichtbar
		 */
		@Override
		public void setVisible(boolean v) {
			super.setVisible(v);

			// Fokus auf Eingabefeld der SQL-Statements legen
			if (v) {
				mCmdArea.requestFocus();
			}
			// Runs on every call, also when the dialog is hidden; attach ignores a dialog already
			// registered.
			mCon.attach(this);
		}

	}

	/**
	 * Schließt angegebenes Statement.
	 *
	 * @param stmt Statement
	 */
	private static void close(Statement stmt) {
		try {
			// Errors on close are swallowed so they do not hide the result or the error of the
			// statement.
			stmt.close();
		} catch (SQLException _ignored) {
		}
	}

	/**
	 * Tabellen-Model in dem Daten von SQL Select Query gespeichert werden.
	 *
	 */
	private static class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 3465495830109862320L;

		private int mCols;

		private String[] mColNames;

		private final ArrayList<String[]> mData = new ArrayList<>();

		/**
		 * Initialisiert TableModel.
		 *
		 * @param rs ResultSet mit den Daten
		 * @param akt StandardAktivitaet
		 * @throws java.sql.SQLException
		 */
		public void init(ResultSet rs, StandardAktivitaet akt) throws SQLException {
			akt.setMainStatus("ResultSet lesen");

			ResultSetMetaData meta = rs.getMetaData();
			mCols = meta.getColumnCount();
			mColNames = new String[mCols];
			int index = 0;

			for (int i = 1; i <= mCols; i++) {
				String obj = meta.getColumnLabel(i);

				if (obj != null) {
					mColNames[index] = obj;
				} else {
					// A null label becomes an empty header, so column names are never null.
					mColNames[index] = "";
				}
				index++;
			}

			// Anzahl gelesener Zeilen
			int count = 0;

			// Daten in die Liste füllen
			while (rs.next()) {
				// Stopping keeps the rows read so far; the rest of the result set is not read.
				if (akt.wasAborted()) {
					break;
				}
				String[] row = new String[mCols];

				index = 0;
				for (int i = 1; i <= mCols; i++) {
					Object obj = rs.getObject(i);

					// SQL NULL stays null in the row, so it shows as an empty cell, unlike an
					// empty string only by identity.
					if (obj != null) {
						row[index] = obj.toString();
					}
					index++;
				}
				mData.add(row);
				count++;

				// Called after each row with the running count, so the fetch size can follow the
				// number of rows read.
				PersQuery.adjustFetchSize(rs, count);

				// Status is updated only every 100 rows to keep the progress display from being
				// refreshed on each row.
				if ((count % 100) == 0) {
					akt.setStatus("Zeilen: " + count);
				}
			} // while
		}

		@Override
		public int getColumnCount() {
			return mCols;
		}

		@Override
		public int getRowCount() {
			return mData.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				// An index out of range yields null instead of an exception, e.g. while the table
				// still holds the old column layout.
				return mData.get(rowIndex)[columnIndex];
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			try {
				return mColNames[column];
			} catch (Exception ex) {
			}
			return "";
		}
	}


	/**
	 * Datenbank Verbindung
	 *
	 */
	private static class Con {
		public final Connection mConnection;

		private final String mUser;

		private boolean mModified;

		/**
		 * Dialogs using this connection; when the last one detaches, the connection is finished.
		 */
		private final ArrayList<Object> mClients = new ArrayList<>();

		/**
		 * Shared by all dialogs opened without a login; it has no own JDBC connection.
		 */
		private static final Con mDefaultCon = new Con();

		/**
		 * Default Connection.
		 *
		 * @return Default
		 */
		public static Con getDefault() {
			return mDefaultCon;
		}

		/**
		 * Erzeugt neue Verbindung.
		 *
		 * @param connectString Datenbank URL
		 * @param user Login
		 * @param passwd Passwort
		 * @throws SQLException
		 */
		public Con(String connectString, String user, String passwd) throws SQLException {
			mConnection = DriverManager.getConnection(connectString, user, passwd);
			mUser = user;

			try {
				// Without autocommit, changes wait for Commit, Rollback or the closing of the last
				// dialog. A driver that refuses this keeps its own mode.
				mConnection.setAutoCommit(false);
			} catch (SQLException _ignored) {
			}
		}

		/**
		 * Private Constructor für die Default-Verbindung.
		 */
		private Con() {
			mUser = AppUserAuth.getInstance().getJdbcUser();
			mConnection = null;
		}

		/**
		 * Liefert Connection.
		 *
		 * @return Connection
		 */
		public Connection getConnection() {
			// The default connection always delegates to the application's connection, which it
			// never closes.
			return mConnection == null ? Pers.connection() : mConnection;
		}

		/**
		 * Setzt Modified Flag.
		 *
		 * @param modified <code>true</code> - Verbindung ist modifiziert
		 */
		public void setModified(boolean modified) {
			mModified = modified;
		}

		/**
		 * Commit Änderungen.
		 *
		 * @throws SQLException
		 */
		public void commit() throws SQLException {
			getConnection().commit();
			// The flag is reset only after a successful commit; a failing commit leaves it set.
			mModified = false;
		}

		/**
		 * Rollback Änderungen.
		 *
		 * @throws SQLException
		 */
		public void rollback() throws SQLException {
			getConnection().rollback();
			mModified = false;
		}

		/**
		 * Meldet Client an.
		 *
		 * @param client Instanz
		 */
		public synchronized void attach(Object client) {
			if (!mClients.contains(client)) {
				mClients.add(client);
			}
		}

		/**
		 * Meldet Client ab.
		 *
		 * @param client Instanz
		 */
		private synchronized void detach(Object client) {
			mClients.remove(client);

			// Pending changes are committed, not rolled back, when the last dialog closes; errors
			// here are swallowed so the close always goes on.
			if (mClients.isEmpty()) {
				logger.trace("close: {}", mConnection);

				try {
					if (mModified) {
						commit();
					}
				} catch (Throwable _ignored) {
				}
				try {
					// Null for the default connection, so the application's connection stays open.
					if (mConnection != null) {
						mConnection.close();
					}
				} catch (Throwable _ignored) {
				}
			}
		}

		@Override
		public String toString() {
			return "User: " + mUser;
		}
	}
}
