/*
 * Criteria pane that shows one field per column named in a whitespace-separated string. Its fields
 * are built lazily: build does nothing, and deferredBuild runs on the first load while toBeBuild
 * is set. load then either clears every field when there are no saved criteria rows or fills the
 * fields from those rows. The editable flag is stored so it can be applied again once the fields
 * exist.
 */
package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * One panel containing a list of criteria columns.
 */
public final class ListSelectPane extends ViewModelBasedSelectPane {

	private static final long serialVersionUID = 1L;

	private final String columns;
	private boolean editable;

	public ListSelectPane(ViewModel model, String columns) {
		super(model, 1);
		this.columns = columns;
	}

	/**
	 * Components are built on demand in {@link #deferredBuild()}.
	 */
	@Override
	public void build() {
	}

	@Override
	public void deferredBuild() {
		StringTokenizer tokenizer = new StringTokenizer(columns);
		int itemCount = tokenizer.countTokens();
		// The array is sized by the token count, so any name the model can't find leaves a null
		// slot, which load skips.
		myMaskItem = new MaskItem[itemCount];
		if (itemCount == 0) {
			return;
		}
		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(1);

		for (int k = 0; k < itemCount; k++) {
			String columnName = tokenizer.nextToken();
			int columnIndex = getViewModel().findColumn(columnName);
			if (columnIndex != -1) {
				AbstractColumnDesc columnDesc = getViewModel().getColumnDesc(columnIndex);
				myMaskItem[k] = new SelectMaskItem(columnDesc.createSelectField(), false, true);
				// A column that isn't selectable still gets a field, but it is read-only, and
				// select mode follows the same flag.
				if (!columnDesc.selectable) {
					myMaskItem[k].setReadOnly();
				}
				myMaskItem[k].setSelectMode(columnDesc.selectable);
				myMaskItem[k].setModel(getSelectModel(), columnIndex);
				myMaskItem[k].setSelectDialogPanel(getDialogPanel());
				myMaskItem[k].setEditColor(XCNFSettings.getInstance().getEnabledColor());
				itemPane.addItem(myMaskItem[k].getLabel(), myMaskItem[k].getField(), myMaskItem[k].getLines());
			}
		}
		itemPane.conclude();
		itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
		JScrollPane scrollPane = makeScrollPane(itemPane);
		add(scrollPane, BorderLayout.CENTER);
		toBeBuild = false;
		// The flag from any setEditable call made before the build is applied again now that the
		// fields exist.
		setEditable(editable);
	}

	@Override
	public boolean load(CriteriaSaveModel csm) {
		if (toBeBuild) {
			deferredBuild();
		}

		// With no criteria rows, every built field is cleared instead of loaded.
		if (csm.getRowCount() == 0) {
			for (MaskItem element : myMaskItem) {
				if (null != element) {
					element.clearItem();
				}
			}
			if (getSelectModel().isModified()) {
				getSelectModel().confirm();
			}
		} else {
			for (MaskItem element : myMaskItem) {
				if (element != null) {
					element.loadCriteria(csm);
				}
			}
		}
		return false;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		super.setEditable(editable);
	}

	@Override
	protected boolean isMaskColumn(AbstractColumnDesc columnDesc) {
		return true;
	}

}
