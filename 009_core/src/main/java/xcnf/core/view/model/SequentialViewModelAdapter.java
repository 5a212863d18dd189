package xcnf.core.view.model;

import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.SequentialDbi;

/**
 * Makes any view model a {@link SequentialViewModel}: the generator then gives it a sequential
 * dbi, which reads no more than the retrieval size of rows. All calls go to the encapsulated
 * model.
 *
 * <p>Set as model type of a view, with the parameters
 * {@code <class of the encapsulated model> [<retrieval size>][: <parameters of that model>]},
 * e.g. {@code xcnf.core.view.model.SimpleViewModel 500}.
 */
public class SequentialViewModelAdapter extends ForwardingViewModel implements SequentialViewModel {

	private ViewContext viewContext;
	private ViewModel encapsModel;
	/**
	 * -1 means no retrieval size. setDbi only sets a positive size.
	 */
	private int retrievalSize = -1;

	public SequentialViewModelAdapter() {
		// the context and the encapsulated model are set by setViewContext and parseParams
	}

	public SequentialViewModelAdapter(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/**
	 * @return the model the calls go to
	 */
	public final ViewModel getEncapsModel() {
		return encapsModel;
	}

	@Override
	protected final ViewModel delegate() {
		// A call before parseParams fails here with a clear message instead of a
		// NullPointerException.
		if (encapsModel == null) {
			throw new IllegalStateException("no encapsulated model: parameters not parsed");
		}
		return encapsModel;
	}

	@Override
	public ViewContext getViewContext() {
		// Before parseParams has created the encapsulated model, the context given to this adapter
		// answers.
		return encapsModel == null ? viewContext : encapsModel.getViewContext();
	}

	@Override
	public void setViewContext(ViewContext ctx) {
		viewContext = ctx;
		if (encapsModel != null) {
			encapsModel.setViewContext(ctx);
		}
	}

	/**
	 * Creates the encapsulated model from the parameters, see the class description.
	 */
	@Override
	public void parseParams(String params) {
		if (params == null || params.isBlank()) {
			throw new IllegalArgumentException("missing class of the encapsulated model");
		}
		// Only the part before the first colon holds class and size; the rest, trimmed, goes to
		// the encapsulated model. "X 500: a b" gives class X, size 500 and parameters "a b".
		int colon = params.indexOf(':');
		StringTokenizer tokenizer = new StringTokenizer(colon == -1 ? params : params.substring(0, colon));
		String className = tokenizer.nextToken();
		if (tokenizer.hasMoreTokens()) {
			// A size that is not a number throws NumberFormatException. Tokens after the size are
			// ignored.
			retrievalSize = Integer.parseInt(tokenizer.nextToken());
		}
		try {
			encapsModel = ViewContexts.newInstanceOf(viewContext, className, ViewModel.class);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
			throw new IllegalArgumentException("can't create encapsulated model " + className, failure);
		}
		// The context is set before the parameters are passed on, so the new model has it while
		// parsing them.
		encapsModel.setViewContext(viewContext);
		if (colon != -1) {
			encapsModel.parseParams(params.substring(colon + 1).trim());
		}
	}

	/**
	 * A sequential dbi reads the retrieval size of rows, if one is set.
	 */
	@Override
	public void setDbi(Dbi dbi) {
		// The size is set before the dbi is handed on. A dbi that is not sequential, or no
		// positive size, leaves the dbi as it is.
		if (retrievalSize > 0 && dbi instanceof SequentialDbi sequentialDbi) {
			sequentialDbi.setRetrievalSize(retrievalSize);
		}
		delegate().setDbi(dbi);
	}
}
