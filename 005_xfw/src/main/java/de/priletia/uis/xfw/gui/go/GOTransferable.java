package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.gui.ApplicationLocalTransferable;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Transferable to transfer geschaeftsobjekte via {@link TransferHandler} within
 * application.<br>
 * 
 * <pre>
 * Example:
 * 
 * mTransferHandler = new GoTransferHandler(MeinGo.class);
 * mTable.setTransferHandler(mTransferHandler);
 * 
 * </pre>
 * <b>Example TransferHandler</b>
 * 
 * <pre>
 * private final class GoTransferHandler extends TransferHandler {
 * 
 * 	private final Class<MeinGo> mClass;
 * 
 * 	public GoTransferHandler(Class<MeinGo> clazz) {
 * 		mClass = clazz;
 * 	}
 * 
 * 	protected Transferable createTransferable(JComponent c) {
 * 
 * 		JTable table = (JTable) c;
 * 		int[] rows = table.getSelectedRows();
 * 
 * 		List&lt;MeinGo&gt; list = new ArrayList<MeinGo>(rows.length);
 * 
 * 		for (Integer row : rows) {
 * 			int modelIndex = TableUtil.mapRowIndexToModel(row, table);
 * 			list.add(mList.elementAt(modelIndex));
 * 		}
 * 
 * 		return new GOTransferable<MeinGo>(table, mClass, list);
 * 	}
 * 
 * 	public int getSourceActions(JComponent comp) {
 * 		return COPY;
 * 	}
 * }
 * </pre>
 */
public class GOTransferable<G extends Geschaeftsobjekt> extends ApplicationLocalTransferable<G> {

	/**
	 * One flavor shared by all GOTransferable instances, whatever the object class; getData
	 * narrows the objects by class.
	 */
	public static final DataFlavor DATA_FLAVOR = createDataFlavor(GOTransferable.class);
	
	public GOTransferable(Component c, Class<G> dataClass, List<? extends G> data) {
		super(c, dataClass, data);
		initMyFlavors(DATA_FLAVOR);
	}
	
	@SafeVarargs
	public GOTransferable(Component c, Class<G> dataClass, G... data) {
		super(c, dataClass, data);
		initMyFlavors(DATA_FLAVOR);
	}
	
	/**
	 * Any object that is not a GOTransferable gives an empty list, never null.
	 */
	public static <C> List<? extends C> getData(Object transferable, Class<C> dataClass) {
		if (transferable instanceof GOTransferable<?>) {
			GOTransferable<?>transferableAsGO = (GOTransferable<?>) transferable;
			return transferableAsGO.getData(dataClass);
		}

		return Collections.emptyList();
	}
	
	/**
	 * If the flavor is missing or the transfer data cannot be read, the result is an empty list,
	 * so callers need no null or exception handling.
	 */
	public static <C> List<? extends C> getData(TransferHandler.TransferSupport support, Class<C> dataClass) {
		if (!support.isDataFlavorSupported(GOTransferable.DATA_FLAVOR)) {
			return Collections.emptyList();
		}
		try {
			Object trans = support.getTransferable().getTransferData(DATA_FLAVOR);
			return getData(trans, dataClass);
		} catch (UnsupportedFlavorException | IOException exc) {
			return Collections.emptyList();
		}
	}
}
