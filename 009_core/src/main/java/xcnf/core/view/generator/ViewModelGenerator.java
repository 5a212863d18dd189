/*
 * Builds a ViewModel for a named view through a fluent builder: callers set the view name,
 * filters, ordering, modifiers, master link and optional preset data, then call makeViewDesc or
 * generateViewModel. Both read the view description from the ViewCache of the resolved context and
 * apply the link, system and locker modifications. generateViewModel then instantiates a model,
 * wires in columns, query, Dbi and ordering, and loads rows when allowed. The self-typed parameter
 * T lets subclasses keep their own type across chained calls. All settings are per-instance
 * mutable state, and each build replaces myViewDesc with a freshly read description.
 */
package xcnf.core.view.generator;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeException;
import xcnf.core.configurable.ConfigTypeViewModel;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.MassDbi;
import xcnf.core.jdbc.SimpleSequentialDbi;
import xcnf.core.util.Utilities;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewLocker;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescModifier;
import xcnf.core.view.model.ForwardingViewModel;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;

public class ViewModelGenerator<T extends ViewModelGenerator<T>> {
    private static final Logger logger = LoggerFactory.getLogger(ViewModelGenerator.class);

    /**
     * Put before an appended condition so that a trailing SQL line comment ("--") at the end of
     * the view query ends there and cannot swallow the added clause.
     */
    private static final String ESCAPE_SQL_COMMENT = "\n";
    /**
     * A blank escape means no template resolution; the query is passed to
     * Utilities.resolveTemplate only after resolveQuery has set a different character.
     */
    private static final char DEFAULT_ESCAPE = ' ';
    /**
     * Layout context handed to ViewCache.makeViewDesc unless layoutContext() replaces it.
     */
    private static final String DEFAULT_LAYOUT_CONTEXT = "*";
    protected static final String FACTORY_TYPE = "factoryType";
    protected static final String FACTORY_CONFIGURATION = "factoryConfiguration";

    private final ViewContext context;
    protected ViewDesc myViewDesc = new ViewDesc();
    protected ViewModel myMasterModel;
    /**
     * Stays -1 until the three-argument setMasterModel supplies a row; the two-argument form
     * leaves it unchanged.
     */
    protected int myMasterRow = -1;
    protected LinkDesc myLinkDesc;

    /**
     * Static, so it is shared by every generator; when set, readMeta applies it to each freshly
     * read view desc after the link modifier.
     */
    public static ViewDescModifier systemModifier;

    private char myEscape = DEFAULT_ESCAPE;
    private String[] myReplace;
    protected ViewDescModifier viewDescModifier;
    private ColumnDescModifier columnDescModifier;
    protected LinkDescModifier linkDescModifier;
    /**
     * -1 means no preset data; any other value set through data() makes the build install myData
     * and skip both query execution and loadViewModel.
     */
    protected int myDataSize = -1;
    protected Object[][] myData;

    protected String myPanelType;
    protected String myPanelParams;
    protected String mySelType;
    protected String mySelParams;
    protected String myCmdType;
    protected String myCmdParams;

    protected String myLayoutContext = DEFAULT_LAYOUT_CONTEXT;

    /**
     * Condition.of() with no arguments is the empty condition; tryToBuildViewModel compares
     * against it to decide whether the query must be extended.
     */
    private Condition whereTerm = Condition.of();
    /**
     * Comma-joined ORDER BY text; when non-empty it takes precedence over the view desc's own view
     * order.
     */
    private final StringBuilder orderByTerm = new StringBuilder();

    private boolean uninterruptible;
    private boolean readOnly;
    private boolean noData;

    private String modelType;
    private String modelParams;

    private String viewName;
    /**
     * Filled only when the view name contains a dot, holding the text before the first dot.
     */
    private Optional<String> qualifiedContextName = Optional.empty();
    private String simpleViewName;

    protected ViewModelGenerator(ViewContext ctx) {
        context = ctx;
    }

    public static ViewModelGenerator<?> generator(ViewContext ctx) {
        return ViewContexts.getViewGeneratorFactory(ctx).createViewModelGenerator(ctx);
    }

    /**
     * @return context specified as the view qualifier.
     */
    protected final ViewContext getViewContext() throws ViewContextSupplierException {
        // Without a view name there is no qualifier to resolve, so the generator's own context is
        // returned.
        if(viewName == null) {
            logger.warn("viewName is null");
            return context;
        } else if(!qualifiedContextName.isPresent()) {
            return context;
        } else {
            String contextName = qualifiedContextName.get();
            // A qualifier naming the generator's own context avoids a supplier lookup.
            if(contextName.equals(context.getName())) {
                return context;
            } else {
                // For example "sales.orders" on a context named "main" resolves the context
                // "sales" through the ViewContextSupplier.
                return context.getInstance(ViewContextSupplier.class).get(contextName);
            }
        }
    }

    public final String getViewName() {
        return viewName;
    }

    public final String getSimpleViewName() {
        return simpleViewName;
    }

    public final ViewDesc getViewDesc() {
        return myViewDesc;
    }

    public final LinkDesc getLinkDesc() {
        return myLinkDesc;
    }

    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        myMasterModel = Objects.requireNonNull(masterModel);
        myMasterRow = masterRow;
        myLinkDesc = Objects.requireNonNull(linkDesc);
    }

    public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
        myMasterModel = Objects.requireNonNull(masterModel);
        myLinkDesc = Objects.requireNonNull(linkDesc);
    }

    public void resolveQuery(char escape, String[] replace) {
        myEscape = escape;
        // Cloned so that later changes to the caller's array do not alter the replacements used
        // when the query is built.
        myReplace = replace.clone();
    }

    public void resolveQuery(char escape, String replace) {
        resolveQuery(escape, new String[]{replace});
    }

    /**
     * @return instance of ViewDesc
     */
    public final ViewDesc makeViewDesc() throws ViewGeneratorException {
        // Reads and modifies the view desc only; no model is created, and supplier or SQL failures
        // are wrapped with the full view name.
        try {
            readMeta(getViewContext());
            return myViewDesc;
        } catch(ViewContextSupplierException | SQLException cause) {
            throw new ViewGeneratorException("can't create view desc of view " + viewName, cause);
        }
    }

    public ViewModel generateViewModel() throws ViewGeneratorException {
        try {
            // When uninterruptible is set and the caller is on the Swing event dispatch thread,
            // the build runs on the context's background executor while this thread blocks on
            // get(); in every other case it runs on the calling thread.
            return uninterruptible && SwingUtilities.isEventDispatchThread() ?
                    getBackgroundExecutorService().submit(this::tryToBuildViewModel).get() :
                    tryToBuildViewModel();
        } catch(InterruptedException cause) {
            // Restores the interrupt flag cleared by the interrupted wait before reporting the
            // failure.
            Thread.currentThread().interrupt();
            throw newViewModelBuildFailedException(cause);
        } catch(ExecutionException | ViewContextSupplierException | SQLException | RuntimeException cause) {
            throw newViewModelBuildFailedException(cause);
        }
    }

    private ViewGeneratorException newViewModelBuildFailedException(Throwable cause) {
        return new ViewGeneratorException("can't create view model of view " + myViewDesc.getViewName(), cause);
    }

    private ExecutorService getBackgroundExecutorService() throws ViewContextSupplierException {
        return getViewContext().getInstance(ViewContextSupplier.class).getBackgroundExecutorService();
    }

    private ViewModel tryToBuildViewModel() throws ViewContextSupplierException, ViewGeneratorException, SQLException {
        ViewContext viewContext = getViewContext();
        readMeta(viewContext);

        // For non-superusers a non-viewable view switches this generator to noData, which later
        // empties any preset data and skips the user where clause and query execution.
        if(!myViewDesc.isViewable()) {
            if(!ViewContexts.isSuperUser(viewContext)) {
                noData();
            }
        }

        // A type given through modelType() wins; otherwise both type and parameters come from the
        // view desc.
        if(modelType == null) {
            modelType = myViewDesc.getModelType();
            modelParams = myViewDesc.getModelParams();
        }

        ViewModel viewModel = newViewModel();
        viewModel.preInit();
        viewModel.setViewDesc(myViewDesc);

        AbstractColumnDesc[] cds = myViewDesc.getColumnDescs();
        // Each column is given a forwarding model whose column array is the local cds, so the
        // modifier sees and can change the columns before setColumnDesc installs them in the real
        // model.
        if(columnDescModifier != null) {
            Arrays.stream(cds).forEach(columnDesc -> columnDesc.setViewModel(new ForwardingViewModel.SimpleForwardingViewModel(viewModel) {
                @Override
                public AbstractColumnDesc[] getAllColumnDescs() {
                    return cds;
                }

                @Override
                public final AbstractColumnDesc getColumnDesc(int columnIndex) {
                    return getAllColumnDescs()[columnIndex];
                }
            }));
            columnDescModifier.modifyColumnDescs(myViewDesc.getViewName(), cds);
        }
        viewModel.setColumnDesc(viewContext, cds);

        if(myDataSize != -1) {
            // noData replaces preset rows with an empty array and a size of 0.
            if(noData) {
                myDataSize = 0;
                myData = new Object[0][0];
            }
            viewModel.setData(myDataSize, myData);
        }

        if(myMasterModel != null) {
            viewModel.setMasterModel(myMasterModel, myMasterRow, myLinkDesc);
        }

        String query = Strings.nullToEmpty(myViewDesc.getQuery());
        if(myEscape != DEFAULT_ESCAPE) {
            query = Utilities.resolveTemplate(query, myEscape, myReplace);
        }
        // Annotations are stripped only after template resolution, so the final text sent to the
        // Dbi carries neither.
        if(!myViewDesc.getAnnotations().isEmpty()) {
            query = Annotations.removeAnnotationsFrom(query);
        }

        ViewQuery viewQuery = null;
        // A non-empty condition is appended to the query text together with its bindings; with an
        // empty query only the SQL goes to setWhere, which cannot carry bindings, so bound
        // conditions fail there and viewQuery stays null.
        if(!Condition.of().equals(whereTerm)) {
            if(!query.isEmpty()) {
                viewQuery = safelyExtendQuery(query, whereTerm);
            } else {
                viewModel.setWhere(whereTerm.getSQL());
                if(!whereTerm.getBindings().isEmpty()) {
                    throw new IllegalStateException("about to loose bindings");
                }
            }
        } else {
            viewQuery = new SimpleViewQuery(query);
        }

        // A sequential model gets a SimpleSequentialDbi and any other model a MassDbi, both with
        // the same uninterruptible flag.
        Dbi dbi = (viewModel instanceof SequentialViewModel) ?
                new SimpleSequentialDbi(uninterruptible) :
                new MassDbi(uninterruptible);
        // The user order is passed whenever present, independently of which ORDER BY below is
        // chosen.
        if(myViewDesc.getUsrOrder() != null) {
            dbi.setOrderByUsr(myViewDesc.getUsrOrder());
        }
        if(orderByTerm.length() > 0) {
            dbi.setOrderBy(orderByTerm.toString());
        } else if(myViewDesc.getViewOrder() != null) {
            dbi.setOrderBy(myViewDesc.getViewOrder());
        }
        dbi.setQuery(viewQuery, myViewDesc.isContainsWhere());

        viewModel.setSelectorDesc(myViewDesc.getSelectorDescs());

        // The user where clause is built from the model's selectors only when data may be shown.
        if(!noData) {
            dbi.setWhereUsr(viewModel.buildWhereUsr(null, false));
        }

        viewModel.setDbi(dbi);

        // The query runs only when there is no preset data, noData is off, the view is not
        // select-first and the context has a data source.
        if(shallLoadData(viewModel)) {
            dbi.executeQuery(viewModel);
        }

        // loadViewModel is called whenever no preset data was given, even if the query above was
        // not executed.
        if(myDataSize == -1) {
            dbi.loadViewModel(viewModel);
        }

        viewModel.setKeys(myViewDesc.getIdKeys());
        if(myViewDesc.getSortColumn() != null) {
            // a second token after the column name marks the sort as detail-only
            Iterator<String> sortColumnSpecIterator = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(myViewDesc.getSortColumn()).iterator();
            // The first token is the column name; for "NAME desc" hasNext is true, for "NAME" it
            // is false.
            sortColumnSpecIterator.next();
            boolean detailOnly = sortColumnSpecIterator.hasNext();
            viewModel.setSortColumn(myViewDesc.getSortColumn(), detailOnly);
        }

        viewModel.configure();
        return viewModel;
    }

    private ViewQuery safelyExtendQuery(String query, Condition whereCondition) {
        // For query "select * from t" with no where and condition "a = ?" the result is "select *
        // from t", a newline, then "where a = ?"; containsWhere is set so the Dbi treats the query
        // as already having a where clause.
        String conditionJoiner = myViewDesc.isContainsWhere() ? "and" : "where";
        myViewDesc.setContainsWhere(true);
        return new SimpleViewQuery(query + ESCAPE_SQL_COMMENT + conditionJoiner + " " + whereCondition.getSQL(), whereCondition.getBindings().toArray());
    }

    private boolean shallLoadData(ViewModel viewModel) {
        return myDataSize == -1 && !noData && !myViewDesc.isSelectFirst() &&
                viewModel.getViewContext().getDataSource() != null;
    }

    private ViewModel newViewModel() throws ViewContextSupplierException {
        // A model configured through modelParams takes precedence; without one, a missing type
        // gives a SimpleViewModel and a type name is instantiated reflectively.
        Optional<ViewModel> viewModel = tryToInstantiateConfigurableViewModel();
        if(viewModel.isPresent()) {
            return viewModel.get();
        }
        return modelType == null ? new SimpleViewModel(getViewContext()) : tryToInstantiateViewModel();
    }

    private Optional<ViewModel> tryToInstantiateConfigurableViewModel() throws ViewContextSupplierException {
        try {
            return AbstractConfigType.initFrom(new ConfigTypeViewModel(), getViewContext(), modelParams);
        } catch(ConfigTypeException failure) {
            throw new ViewGeneratorException("can't instantiate view model class of view " + myViewDesc.getViewName() + " from configuration: " + modelParams, failure);
        }
    }

    private ViewModel tryToInstantiateViewModel() throws ViewContextSupplierException {
        try {
            ViewModel viewModel = ViewContexts.newInstanceOf(getViewContext(), modelType, ViewModel.class);
            // The context is set before parseParams so that parameter parsing can use it.
            viewModel.setViewContext(getViewContext());
            viewModel.parseParams(modelParams);
            return viewModel;
        } catch(ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            throw new ViewGeneratorException("can't find class '" + modelType + "'", exc);
        }
    }

    private void readMeta(ViewContext viewContext) throws ViewGeneratorException, SQLException {
        try {
            // The desc is rebuilt from the cache on every call, keyed by the simple name,
            // modifier, layout context and read-only flag.
            myViewDesc = viewContext.getInstance(ViewCache.class).makeViewDesc(viewContext, simpleViewName, viewDescModifier, myLayoutContext, readOnly);
        } catch(ViewGeneratorException exc) {
            throw new ViewGeneratorException("Can't load view: " + viewName, exc);
        }

        if(linkDescModifier != null) {
            myViewDesc.setLinkDescModifier(linkDescModifier);
        }

        if(systemModifier != null) {
            systemModifier.modifyViewDesc(viewContext, myViewDesc);
        }

        if(myViewDesc.hasProperty(ViewProperties.ViewPropertyKey.LOCKER)) {
            try {
                String value = ViewProperties.loadProperty(viewContext.getDataSource(), simpleViewName, ViewProperties.ViewPropertyKey.LOCKER);
                String type = value;
                String params = null;
                // The stored value is split at the first space, or at the first newline if it has
                // no space: "LockerClass x y" gives type "LockerClass" and params "x y"; with
                // neither separator the whole value is the type and params stay null.
                int pos = value.indexOf(' ');
                if(pos == -1) {
                    pos = value.indexOf('\n');
                }
                if(pos != -1) {
                    type = value.substring(0, pos).trim();
                    params = value.substring(pos + 1).trim();
                }
                ViewLocker viewLocker = ViewContexts.newInstanceOf(viewContext, type, ViewLocker.class);
                viewLocker.parseParams(viewContext, params);
                // The locker may adjust the desc before it is attached to it.
                viewLocker.modifyViewDesc(viewContext, myViewDesc);
                myViewDesc.setViewLocker(viewLocker);
            } catch(InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                throw new ViewGeneratorException("Failed to setup locker for view " + myViewDesc.getViewName() + ".", failure);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }

    public final T viewName(String viewName) {
        this.viewName = Objects.requireNonNull(viewName);

        String distinguishedViewName = viewName;
        // "ctx.orders" gives qualifier "ctx" and simple name "orders", "a.b.c" gives "a" and
        // "b.c", and a name without a dot gives index -1, so substring(0) keeps the whole name.
        int contextNameEndIndex = distinguishedViewName.indexOf('.');
        if(contextNameEndIndex != -1) {
            qualifiedContextName = Optional.of(distinguishedViewName.substring(0, contextNameEndIndex));
        }
        simpleViewName = distinguishedViewName.substring(contextNameEndIndex + 1);

        // The global view name modifier applies only to the simple part, never to the context
        // qualifier.
        if(XCNFSettings.getInstance().getViewNameModifier() != null) {
            simpleViewName = XCNFSettings.getInstance().getViewNameModifier().modifyViewName(simpleViewName);
        }
        return self();
    }

    public final T viewModifier(String viewModifierSpec) {
        // A null spec leaves any existing modifier in place, whereas the ViewDescModifier overload
        // stores null.
        if(viewModifierSpec != null) {
            this.viewDescModifier = new SimpleViewDescModifier(viewModifierSpec);
        }
        return self();
    }

    public final T viewModifier(ViewDescModifier viewModifier) {
        this.viewDescModifier = viewModifier;
        return self();
    }

    public final T linkModifier(LinkDescModifier linkDescModifier) {
        this.linkDescModifier = linkDescModifier;
        return self();
    }

    public final T resetWhere() {
        whereTerm = Condition.of();
        return self();
    }

    public final T where(String whereTermToAppend) {
        // Replaces any previous condition; unlike andWhere(String), the text is not checked for
        // null or empty.
        resetWhere();
        whereTerm = CompositeCondition.of(Condition.Operator.AND, whereTerm, Condition.of(whereTermToAppend));
        return self();
    }

    public final T andWhere(String whereTermToAppend) {
        if(!Strings.isNullOrEmpty(whereTermToAppend)) {
            whereTerm = CompositeCondition.of(Condition.Operator.AND, whereTerm, Condition.of(whereTermToAppend));
        }
        return self();
    }

    public final T andWhere(Condition whereTermToAppend) {
        // Combined with AND onto whatever condition was built so far, with no null check on the
        // argument.
        whereTerm = CompositeCondition.of(Condition.Operator.AND, whereTerm, whereTermToAppend);
        return self();
    }

    public final T resetOrderBy() {
        orderByTerm.setLength(0);
        return self();
    }

    /**
     * Replaces the explicit order; a null or empty clause leaves it empty, so the view desc's
     * order applies again.
     */
    public final T setOrderBy(String orderByClause) {
        resetOrderBy();
        if(!Strings.isNullOrEmpty(orderByClause)) {
            orderByTerm.append(orderByClause);
        }
        return self();
    }

    public final T addOrderBy(String orderByClause) {
        if(!Strings.isNullOrEmpty(orderByClause)) {
            // Calls join with commas: "a" then "b desc" gives "a,b desc".
            boolean subsequent = (orderByTerm.length() != 0);
            if(subsequent) {
                orderByTerm.append(',');
            }
            orderByTerm.append(orderByClause);
        }
        return self();
    }

    public final T uninterruptible() {
        return uninterruptible(true);
    }

    public final T uninterruptible(boolean uninterruptible) {
        this.uninterruptible = uninterruptible;
        return self();
    }

    public final T noData() {
        return noData(true);
    }

    public final T noData(boolean noData) {
        this.noData = noData;
        return self();
    }

    public final T readOnly() {
        return readOnly(true);
    }

    public final T readOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return self();
    }

    public final T masterModel(ViewModel masterModel, LinkDesc linkDesc) {
        setMasterModel(masterModel, linkDesc);
        return self();
    }

    public final T masterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        setMasterModel(masterModel, masterRow, linkDesc);
        return self();
    }

    public final T columnModifier(ColumnDescModifier columnModifier) {
        this.columnDescModifier = columnModifier;
        return self();
    }

    public final T layoutContext(String layoutContext) {
        this.myLayoutContext = layoutContext;
        return self();
    }

    public final T modelType(String modelType) {
        return modelType(modelType, null);
    }

    public final T modelType(String modelType, String modelParams) {
        this.modelType = modelType;
        this.modelParams = modelParams;
        return self();
    }

    /**
     * Any dataSize other than -1 makes the build use these rows instead of reading from the
     * database.
     */
    public final T data(int dataSize, Object[][] data) {
        this.myDataSize = dataSize;
        this.myData = data;
        return self();
    }
}
