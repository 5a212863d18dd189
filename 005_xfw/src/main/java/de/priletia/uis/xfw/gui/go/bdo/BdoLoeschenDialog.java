package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.ActionButton;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWList;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.window.MyInternalFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

/**
 * Die Klasse BdoLoeschenDialog steuert das Loeschen von Benutzerobjekten. Er fragt den Benutzer nach den zu loeschenden
 * Objekten und zeigt zusaetzlich von diesen abhaengige Objekte an. In einem Tree-Browser werden dann diese abhaengigen
 * Objekte im Tree angezeigt, die sich auch bereits zum Loeschen ausgewaehlt werden koennen.
 * Die endgueltige Loeschung erst pro Objekt nach einer nochmaligen Nachfrage.
 */
public class BdoLoeschenDialog extends DefaultDialog 
{
	private static final long serialVersionUID = -8327997178559745917L;

	/* TreeBrowser */
	private BdoDependencyBrowser mBrowser;
	/* TreeModel */
	private final BdoDependencyTreeModel mTreeModel;	
	/* Buttons */
	private JButton mAlleLoeschenButton;
	private JButton mSelektierteLoeschenButton;
	private boolean mBdoOrdnerDeleted;
	
	/* Gibt an, ob Unterordner automatisch mit geloescht werden. */
	private final boolean mAutomaticallyDeleteSubOrdner = true;
	
	/**
	 * Startet das Loeschen von einer ArrayList von Benutzerobjekten.
     * @param comp die Komponente, deren Fenster dieses Loeschen entstammt.
     * @param bdoList ArrayList mit Benutzerobjekten.
	 */
	public static void handle(Component comp, List<? extends Benutzerobjekt> bdoList)
	{
		/* Den Loeschdialog erstellen, wobei showIt aber auf false gesetzt wird. */
		BdoLoeschenDialog dialog = new BdoLoeschenDialog(Functions.getFrame(comp), bdoList,false);
		
		/* Wenn Abhaengigkeiten vorhanden sind, wird das Browserfenster angezeigt,
		 * andernfalls wird direkt geloescht.
		 */
		if (dialog.hasDependencies())
			dialog.showBrowser(comp);
		else
			dialog.handleDeleteAll(comp);
	}
	
	
	/**
	 * Startet das Loeschen von Benutzerobjekten, indem der Loeschdialog erstellt und angezeigt wird.
	 * @param owner der Frame, mit dem der JDialog assoziert wird.
	 * @param bdoList ArrayList mit Benutzerobjekten.
	 */
	public BdoLoeschenDialog(Frame owner, List<? extends Benutzerobjekt> bdoList)
	{
		this(owner,bdoList,true);
	}
	
	
	/**
	 * Erstellt den Loeschdialog und zeigt ihn bei Bedarf an.
	 * @param owner der Frame, mit dem der JDialog assoziert wird.
	 * @param bdoList ArrayList mit Benutzerobjekten.
	 * @param showIt ob das Browserfenster direkt angezeigt werden soll.
	 */
	private BdoLoeschenDialog(Frame owner, List<? extends Benutzerobjekt> bdoList,boolean showIt){
		// Modal dialog; the remaining constructor arguments are passed through unchanged.
		super(owner, "BDOs l\u00f6schen", true, (byte) 2, false);
		Functions.mouseWait(owner);
		/* Resizable Loesch-Dialog. */
		setResizable(true);
		/* Baumansicht der gewuenschten Benutzerobjekte. */
		mTreeModel = new BdoDependencyTreeModel(bdoList);
		Functions.mouseDefault(owner);
		/* Browserfenster direkt anzeigen? */
		if (showIt)
			showBrowser(owner);
	}
	
	
	/**
	 * Zeigt das Browser-Fenster an, indem noch evtl. nicht geloeschte Benutzerobjekte angezeigt werden.
	 * @param comp die Komponente, deren Fenster dieses Loeschen entstammt.
	 */
	private void showBrowser(Component comp){
	    // The browser and its buttons are built only once; later calls, e.g. after a partly failed
	    // deletion, just show the dialog again.
	    if (mBrowser == null) {
	    	Functions.mouseWait(comp);
			mBrowser = new BdoDependencyBrowser(mTreeModel);
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.add(mBrowser.getDisplayComponent());
			setContent(mainPanel);
			addButton(getAlleLoeschenButton());
			addButton(getSelektierteLoeschenButton());
			addButton(getCancelButton());
			pack();
			setLocationRelativeTo(getOwner());
			Functions.mouseDefault(comp);
		}
		setVisible(true);
	}

	
	/*
	 * Gibt den Root-Knoten des BdoBaumModels zurueck.
	 */
	private BdoDependencyNode getRoot(){
		return (BdoDependencyNode) mTreeModel.getRoot();
	}
	
	
	/*
	 * Fragt, ob Abhaengigkeiten vorhanden sind oder nicht
	 */
	private boolean hasDependencies(){
		return mTreeModel.hasDependencies();
	}
	
	
	/*
	 * Erzeugt den Button, der alle Objekte im Baum loescht.
	 */
	private JButton getAlleLoeschenButton(){
		if (mAlleLoeschenButton != null)
			return mAlleLoeschenButton;
		final AbstractAction alleLoeschenAction = new AbstractAction("Alle l\u00f6schen"){
			private static final long serialVersionUID = -3818282415340829797L;
			public void actionPerformed(ActionEvent e){
				Component comp = Functions.getComponent(e);
				Functions.mouseWait(comp);
				try {
					AppInstance.getInstance().prepareAccess();
					handleDeleteAll(comp);
					Functions.mouseDefault(comp);
				} catch (Throwable t) {
					Functions.mouseDefault(comp);
					ErrorHandler.handle("Beim L\u00f6schen ist ein Fehler aufgetreten.\n", t, Functions.getFrame(comp));
				}
			}
		};
		mAlleLoeschenButton = new ActionButton(alleLoeschenAction);
		return mAlleLoeschenButton;
	}
	
	
	/*
	 * Loescht alle zum Loeschen ausgewaehlten Objekte.
	 */
	private JButton getSelektierteLoeschenButton()
    {
		if (mSelektierteLoeschenButton != null) 
			return mSelektierteLoeschenButton;
		final AbstractAction selektierteLoeschenAction = new AbstractAction("Selektierte l\u00f6schen"){
			private static final long serialVersionUID = -2651593272989977432L;
			public void actionPerformed(ActionEvent e){
				Component comp= Functions.getComponent(e);
				Functions.mouseWait(comp);
				try {
					AppInstance.getInstance().prepareAccess();
					handleDeleteSelected(comp);
					Functions.mouseDefault(comp);
				} catch (Throwable t) {
					Functions.mouseDefault(comp);
					ErrorHandler.handle("Beim L\u00f6schen ist ein Fehler aufgetreten.\n", t, Functions.getFrame(comp));
				}
			}
		};
		mSelektierteLoeschenButton = new ActionButton(selektierteLoeschenAction);
		return mSelektierteLoeschenButton;
	}
	
	/*
	 * Close.
	 */
	public void cancelClicked(){
		setVisible(false);
		dispose();
	}
	

	/*
	 * Loescht alle Knoten im Dependency Tree, unabhaengig von der Selektion.
	 */
	private void handleDeleteAll(Component comp){
		// single is true only without dependencies and with at most one root child, so prompts use
		// the plain Yes/No form instead of the four-option one.
		boolean single = (!hasDependencies()) && (getRoot().getChildCount()<=1);
		DeleteMode mode = new DeleteMode();
		// Each run starts by asking for every object; answering "Alle löschen" switches this mode
		// object to CONFIRM_NONE for the rest of the run.
		mode.mConfirm = DeleteMode.CONFIRM_ALL;
		mode.mOnlySelected = false;
		boolean success = delete(comp,getRoot(),mode,single);
		completeDeletion(comp,success);
	}
	
	
	private void handleDeleteSelected(Component comp){
		boolean single = (!hasDependencies()) && (getRoot().getChildCount()<=1);
		DeleteMode mode = new DeleteMode();
		mode.mConfirm = DeleteMode.CONFIRM_ALL;
		mode.mOnlySelected = true;
		boolean success = delete(comp,getRoot(),mode,single);
		completeDeletion(comp,success);
	}
	
	/**
	 * Folder deletions are reported once for the whole BdoOrdner class after the run, not per
	 * folder.
	 */
	private void completeDeletion(Component comp,boolean success){
		// Aenderung fuer alle BdoOrdner melden
		if (mBdoOrdnerDeleted) {
			BenutzerobjektVerwalter.getInstance().fireBenutzerobjektVerwalterChange(BdoOrdner.class);
			mBdoOrdnerDeleted = false;	
		}
		// Closes on full success, or when the dialog was never shown and has no dependencies;
		// otherwise the remaining nodes are shown in the browser.
		if (success || ((mBrowser == null) && (!hasDependencies()))) {
			setVisible(false);
			dispose();
		}
		else {
			showBrowser(comp);
		}
	}
	
	
	/*
	 * Loescht rekursiv zuerst die Kinder und dann das Objekt des Knotens selbst.
	 * Gibt zurueck, ob der Knoten vollstaendig geloescht wurde.
	 */
	private boolean delete(Component comp,BdoDependencyNode node,DeleteMode mode,boolean single){
		// Children are deleted before their parent, so a parent is only removed once nothing below
		// it remains. Cancelling anywhere sets mAbort and unwinds the recursion with false.
		if (mode.mAbort)
			return false;
		
		boolean allChildrenDeleted = true;
		// The children are copied first because successful deletions remove nodes from this parent
		// while looping.
		BdoDependencyNode children[] = new BdoDependencyNode[node.getChildCount()];
		for (int i=0;i<children.length;i++)
			children[i] = (BdoDependencyNode) node.getChildAt(i);
		
		for (int i=0;i<children.length;i++){
			if (!delete(comp,children[i],mode,single))
				allChildrenDeleted = false;
			if (mode.mAbort)
				break;
		}
		
		if (mode.mAbort)
			return false;
		
		Benutzerobjekt bdo = node.getBdo();
		/* Knoten ohne Benutzerobjekt. */
		if (bdo == null)
			return allChildrenDeleted;
		
		/* Nicht mehr vorhanden, evtl. bereits geloescht. */
		if (!BenutzerobjektVerwalter.getInstance().contains(bdo)) {
			mTreeModel.removeNodeFromParent(node);
			return true;
		}
		
		// In selected mode an unselected node is kept and also keeps its ancestors from being
		// deleted.
		if (mode.mOnlySelected) {
			TreePath path = new TreePath(mTreeModel.getPathToRoot(node));
			if (!mBrowser.isSelected(path))
				return false;
		}
		
		/* Display warning. */
		if (!allChildrenDeleted) {
			showObjectNotDeleted(comp,bdo,mode);
			return false;
		}

		/* Ueberpruefe, ob der Nutzer das Objekt loeschen darf. */
		if (!checkPermission(comp,bdo,mode,single))
			return false;

		/* Frage, ob wirklich zum Loeschen. */
		if (!askDeleteConfirmation(comp,bdo,mode,single)) 
			return false;

		/* Loesche das einzelne Objekt. */
		boolean success;
		// Folders are deleted with their subfolders; objects merely contained in the folder are
		// not deleted.
		if (bdo instanceof BdoOrdner) { 
			/* Ordner werden gesondert geloescht, ggf. zusammen mit ihren Unterordnern. */
			success = doDeleteOrdner(comp,(BdoOrdner)bdo);
		}
		else
			success = doDelete(comp,bdo);
		
		/* Deletion was successful. */
		if (success){
			/* Vom Tree entfernen. */
			mTreeModel.removeNodeFromParent(node);
			return true;
		}
		else {
			/* Teilbaum neu aufbauen, da sich die Kinder geaendert haben koennen. */
			node.createSubTree();
			mTreeModel.nodeStructureChanged(node);
		}
		
		return false;
	}
	
	
	/**
	 * Fuehrt das eigentliche Loeschen durch.
	 * @param comp Component
	 * @param bdo Bdo
	 * @return ob erfolgreich geloescht
	 */
	private boolean doDelete(Component comp, Benutzerobjekt bdo) {
		try {
			Functions.mouseWait(comp);
			// An open frame of the object is closed before deletion.
			MyInternalFrame f = BdoActionExecuter.getInstance().getOpenBDOFrame(bdo);
			/* Ein geoeffnetes Fenster des Objekts wird vorher geschlossen. */
			if (f != null)
				f.close();
			// The object is removed from BenutzerobjektVerwalter only after deleteAndCommit
			// succeeds; any Throwable is reported and yields false.
			bdo.deleteAndCommit();
			/* Aus dem BenutzerobjektVerwalter entfernen. */
			BenutzerobjektVerwalter.getInstance().removeBenutzerobjekt(bdo);
			Functions.mouseDefault(comp);
			return true;
		}
		catch (Throwable t) {
			Functions.mouseDefault(comp);
			String name = specify(bdo);
			ErrorHandler.handle("Beim L\u00f6schen des folgenden Objekts ist ein Fehler aufgetreten:\n" + name + "\n",t,Functions.getFrame(comp));
		}
		return false;
	}

	
	private boolean doDeleteOrdner(Component comp,BdoOrdner ordner){
		// The member list is read before the folder is deleted, since it is needed afterwards.
		List<Benutzerobjekt> bdos = ordner.getBDOs();
		if (doDelete(comp,ordner)) {
			mBdoOrdnerDeleted = true;
			/* Der Ordner wurde tatsaechlich geloescht. */
			for (Benutzerobjekt bdo: bdos){
				if (bdo instanceof BdoOrdner) {
					BdoOrdner sub = (BdoOrdner) bdo;
					if (BenutzerobjektVerwalter.getInstance().contains(sub)){
						try {
							BenutzerobjektVerwalter.getInstance().checkDeletePermission(sub);
					    } catch (FWException ex) {
					    	/* Der Unterordner kann nicht geloescht werden. Er bleibt erhalten. */
							continue;
						}
						
						try {
							List<Benutzerobjekt> parents = BenutzerobjektVerwalter.getInstance().getParentBdoOrdner(sub);
							if (!parents.isEmpty()) {
								/* Der Unterordner ist noch anderswo zugeordnet. Er bleibt erhalten. */
							    continue;
							}
							
							if (!doDeleteOrdner(comp,sub)) {
								/* Der Unterordner konnte nicht geloescht werden. */
								return false;
							}
							
						} catch (FWException e){
							ErrorHandler.handle(e,Functions.getWindow(comp));
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/*
	 * Fragt den Nutzer, ob er wirklich loeschen moechte.
	 */
	private boolean askDeleteConfirmation(Component comp,Benutzerobjekt bdo,DeleteMode mode,boolean single){
		// CONFIRM_NONE is set once the user chose "Alle löschen".
		if (mode.mConfirm == DeleteMode.CONFIRM_NONE)
			return true;
		
		String name = specify(bdo);
		String deleteQuestion = "Soll " + name + " wirklich gel\u00f6scht werden?"; 

		JLabel deleteQuestionLabel = new JLabel(deleteQuestion);
		Font font = deleteQuestionLabel.getFont();
		deleteQuestionLabel.setFont(font.deriveFont(Font.BOLD));
		Object message;
		
		StringBuilder sb = new StringBuilder();
		if (bdo instanceof BdoOrdner) {
			List<Benutzerobjekt> members = ((BdoOrdner)bdo).getBDOs();
			if (members.size()>0) {
				for (Benutzerobjekt sub: members) {
					if (sub instanceof BdoOrdner) {
						sb.append("Untergeordnete ").append("Themen").append(" werden gel\u00f6scht, wenn sie nur hier zugeordnet sind.\n");
						break;
					}
				}
				sb.append("Im ").append("Thema").append(" enthaltene Objekte werden nicht gel\u00f6scht.\n");
			}
		}
		
		/* Checke auf warnings. */
		try {
			BenutzerobjektVerwalter.getInstance().checkDeleteWarnings(bdo);
		} catch (FWException ex){
			if (sb.length()>0) 
				sb.append("\n");
			sb.append(ex.getMessage()).append("\n");
		}
		
		// The message grows from plain text to a label, text and, if the object is in folders, a
		// scrolling list of those folders.
		try {
			/* Ordner, aus denen das Objekt entfernt wird. */
			List<Benutzerobjekt> ordnerList = BenutzerobjektVerwalter.getInstance().getParentBdoOrdner(bdo);
			if (!ordnerList.isEmpty()){
				FWList<?> list = new FWList<Object>(ordnerList.toArray());
				list.setDisplayOnlyMode(true);
				JScrollPane scrollPane = new JScrollPane(list);
				scrollPane.setPreferredSize(new Dimension(100,100));
				if (sb.length()>0) 
					sb.append("\n");
				sb.append("Durch das L\u00f6schen wird das Objekt aus diesen ").append("Themen").append(" entfernt:");
				message = new Object[]{deleteQuestionLabel," ",sb.toString(),scrollPane};
			}
			else if (sb.length() > 0)
				message = new Object[]{deleteQuestionLabel, " ", sb.toString()};
			else 
				message = deleteQuestion;
		} catch (FWException e) {
			ErrorHandler.handle(e,Functions.getFrame(comp));
			return false;
		}
		
		if (single)
			return askDeleteQuestionSingle(comp,message);
		else
			return askDeleteQuestion(comp,message,mode);
	}
	

	
	/*
	 * Fragt, ob eine Loeschung durchgefuehrt werden darf oder nicht.
	 */
	private static boolean askDeleteQuestion(Component comp,Object question,DeleteMode mode) {
		// The return value is the index of the chosen option; closing the dialog gives -1 and,
		// like "Abbrechen", aborts the whole run.
		Object options[] = new Object[]{"Ja","Alle l\u00f6schen","Nein","Abbrechen"};
		int selected = JOptionPane.showOptionDialog(Functions.getWindow(comp),question,Functions.getTitle(),
				JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
		
		/* Ja, nur dieses Objekt loeschen. */
		if (selected == 0)
			return true;
		
		/* Ja, alle auftretenden Objekte loeschen. */
		else if (selected == 1) {
			mode.mConfirm = DeleteMode.CONFIRM_NONE;
			return true;
		}
		
		/* Nein, obiges Objekt nicht loeschen. */
		else if (selected == 2) {
			return false;
		}
		
		/* Abbruch, also gar nicht loeschen. */
		mode.mAbort = true;
		return false;
	}
	
	/*
	 * Fragt, ob eine Loeschung bei einer einzelnen Loeschung (nur ein Objekt selektiert) durchgefuehrt werden darf oder nicht.
	 */
	private static boolean askDeleteQuestionSingle(final Component comp,Object question){
		// Closing the dialog counts as No.
		int option = JOptionPane.showConfirmDialog(Functions.getWindow(comp),question,Functions.getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		
		if (option == JOptionPane.YES_OPTION)
			return true;
		
		else if (option == JOptionPane.NO_OPTION) 
			return false;
		
		return false;
	}
	
	
	/*
	 * Checkt die Loeschungspermission fuer ein bestimmtes Objekt. Wenn nicht erfolgreich ueberprueft, so wird demnach nicht
	 * geloescht. Es wird eine Begruendung anzeigt.
	 */
	private boolean checkPermission(Component comp,Benutzerobjekt bdo,DeleteMode mode,boolean single){
		String msg = null;
		try {
			BenutzerobjektVerwalter.getInstance().checkDeletePermission(bdo);
			return true;
		} catch (FWException ex) {
			msg = ex.getMessage();
			
			// For a single object there is nothing to continue with, so only a warning is shown;
			// otherwise OK skips this object and Cancel aborts the run.
			if (single){
				Functions.showMessageDialogC(Functions.getWindow(comp),msg,JOptionPane.WARNING_MESSAGE);
				return false;
			}

			int selected = JOptionPane.showConfirmDialog(Functions.getWindow(comp),msg,Functions.getTitle(),JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
			if (selected != JOptionPane.OK_OPTION)
				mode.mAbort = true;
		}
		return false;
	}

	/*
	 * Meldet, dass ein Objekt wegen abhaengiger Objekte nicht geloescht werden kann.
	 */
	private void showObjectNotDeleted(Component comp,Benutzerobjekt bdo,DeleteMode mode){
		String name = specify(bdo);
		String msg = name + " kann nicht gel\u00f6scht werden.\n" + "Es sind noch davon abh\u00e4ngige Objekte vorhanden.";
		// OK continues with the remaining objects; Cancel or closing aborts the run.
		int selected = JOptionPane.showConfirmDialog(Functions.getWindow(comp),msg,Functions.getTitle(),JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		if (selected != JOptionPane.OK_OPTION)
			mode.mAbort = true;
	}
	
	
	/*
	 * Hilfsfunktion, um ein Objekt x im restlichen Verlauf zu spezifizieren.
	 */
	private static String specify(Benutzerobjekt bdo){
		return bdo.getArtAndName();
	}
	
    
	/*
	 * Stellt Informationen bereit, ob jedes Objekt einzeln bestaetigt, nur Selektiertes geloescht oder das Loeschen 
	 * vom Benutzer abgebrochen werden soll. 
	 */
	private static class DeleteMode {
		/**
		 * No other confirm value is defined; CONFIRM_NONE disables all further delete prompts for
		 * the run.
		 */
		public static final int CONFIRM_ALL = 0;
		public static final int CONFIRM_NONE = 2;
		public boolean mAbort;
		public int mConfirm;
		public boolean mOnlySelected;
	}

}
