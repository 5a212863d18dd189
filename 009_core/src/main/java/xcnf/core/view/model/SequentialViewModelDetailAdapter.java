package xcnf.core.view.model;

import xcnf.core.context.ViewContext;
import xcnf.core.view.link.LinkDesc;

/**
 * A {@link SequentialViewModelAdapter} used as detail: a master that is itself a sequential
 * adapter is linked through its encapsulated model, which holds the master rows.
 */
public class SequentialViewModelDetailAdapter extends SequentialViewModelAdapter {

	public SequentialViewModelDetailAdapter() {
		// the context and the encapsulated model are set by setViewContext and parseParams
	}

	public SequentialViewModelDetailAdapter(ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
		// The encapsulated model of a sequential master holds the master rows, so the link goes to
		// it.
		delegate().setMasterModel(rowHolderOf(masterModel), linkDesc);
	}

	@Override
	public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
		delegate().setMasterModel(rowHolderOf(masterModel), masterRow, linkDesc);
	}

	private static ViewModel rowHolderOf(ViewModel masterModel) {
		// Only one level of adapter is unwrapped; every other master is passed as it is.
		return masterModel instanceof SequentialViewModelAdapter adapter ? adapter.getEncapsModel() : masterModel;
	}
}
