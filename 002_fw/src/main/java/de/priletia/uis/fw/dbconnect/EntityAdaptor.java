/*
 * Sorts a mapping's attributes into key columns, other columns, set attributes, reference columns
 * and serial-number attributes. It then uses those arrays to move values between entities,
 * result-set rows and value arrays or dictionaries, and to build SQL clause strings.
 * forEntityMapping creates the adaptor, stores it in the mapping and calls init. Every other
 * method depends on the arrays and parameter indexes that init sets. Parameter binding walks the
 * key columns, then the other columns, in the same order as the generated clauses, with each
 * ColumnAdaptor handing back the next free index. Clause strings are built on first use and cached
 * in sqlClauses under the instance lock.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Objects of the class EntityAdaptor are used to access the fields
* of an entity to perform DB operations.
* <p>
* A mapping may name its own adaptor class, which must be a subclass of
* EntityAdaptor with a public default constructor.
**/

public class EntityAdaptor {

	/**
	 * Set by init; supplies the table name for every generated clause.
	 */
	public EntityMapping mapping;

	/**
	 * Gives each set-valued attribute a fresh SimpleSet bound to the entity. Any throwable is
	 * swallowed, so a failure leaves that set and all later sets unassigned.
	 */
	public void initialize(Entity e){
		try{
			for ( AttributeMapping a : sets )
				a.field.set( e, new SimpleSet().initialize(a, e) );
			}
		catch (Throwable t)
			{}  // there may be implementation specific behavior
	}

	/**
	 * Reads the key columns in array order and wraps the parts with PrimaryKey.newFor.
	 */
	public Object getPrimaryKeyFrom(Entity anEntity) {
		Object[] answer = new Object[primaryKeys.length];
		synchronized( this )
		{
		for (int i = 0; i < answer.length; i++)
			answer[i] = primaryKeys[i].valueFrom(anEntity);
		}
		return PrimaryKey.newFor(answer);
		}

	public void setPrimaryKeyOn(Entity e, Object primaryKey, EntityFactory factory)
	{
	// With a composite key and a single key column, the whole key goes to that column. Otherwise
	// part i goes to key column i, so the key must not have more parts than there are key columns.
	if (primaryKey instanceof ComplexKey)
		{
		Object[] keys = ((ComplexKey) primaryKey).keys;
		synchronized( this )
		{
		if ((primaryKeys.length == 1) && (keys.length > 1))
			primaryKeys[0].valueSet(e, primaryKey, factory);
		else
			{
			for (int i = 0; i < keys.length; i++)
				primaryKeys[i].valueSet(e, keys[i], factory);
			}
		}
        }
	else
        synchronized( this ) { primaryKeys[0].valueSet(e, primaryKey, factory); }

    }

	/**
	 * Same as getPrimaryKeyFrom, but each key column reads its value from the current row.
	 */
	public Object readPrimaryKeyFrom( ResultSet results ) {
		Object[] answer = new Object[primaryKeys.length];
		synchronized( this )
		{
		for (int i = 0; i < answer.length; i++)
			answer[i] = primaryKeys[i].valueFrom(results);
		}
		return PrimaryKey.newFor(answer);
		}

	public Object[] readValuesFrom( ResultSet results ) {
		Object[] answer = new Object[remainingColumns.length];
		synchronized( this )
		{
		for (int i = 0; i < remainingColumns.length; i++)
			answer[i] = remainingColumns[i].valueFrom(results);
		}
		return answer;
		}
	/**
	 * Null values are left out because a Hashtable rejects null values, so a missing name means a
	 * null column value.
	 */
	public Dictionary readValuesNamedFrom( ResultSet results ) {
		Dictionary answer = new Hashtable<>();
		synchronized( this )
		{
		for (ColumnAdaptor remainingColumn : remainingColumns)
		{
		    Object value = remainingColumn.valueFrom(results);
		    if (value != null)
            answer.put(remainingColumn.mapping.name,value);
        }

		}
		return answer;
	}

	/**
	 * Each column writes its value straight into the target, with no intermediate array.
	 */
	public void readValuesDirectlyFrom(ResultSet results, Entity target, EntityFactory factory){
		synchronized( this ) {
		for (ColumnAdaptor remainingColumn : remainingColumns)
			remainingColumn.transferFrom(results, target, factory);
		}
    }

	/**
	 * The values must follow remainingColumns order and be at least that long.
	 */
	public void setValuesOn(Entity target, Object[] values, EntityFactory factory){
		synchronized( this ) {
		for (int i = 0; i < remainingColumns.length; i++)
			remainingColumns[i].valueSet(target, values[i],factory);
		}
    }

	/**
	 * A name missing from the dictionary yields null, which is passed on to valueSet.
	 */
	public void setValuesOn(Entity target, Dictionary values,EntityFactory factory){
	synchronized( this )
	{
     	for (ColumnAdaptor remainingColumn : remainingColumns)
		    remainingColumn.valueSet(target, values.get(remainingColumn.mapping.name),factory);
	    }
	}

	/**
	  Binds the parameters needed by the given query type, starting at
	  firstIndex, and answers the next free parameter index.
	**/
	public int bindParamsOn(PreparedQuery stmt,Entity e, int queryType, int firstIndex)
	{
	int k;
	// The binding order must match the placeholder order of the matching clause. For insert, keys
	// come before the other columns. For update, the SET columns come first and the keys follow
	// for the WHERE part. Example with one parameter per column and firstIndex 1, two keys, and
	// three others of which one is insert-only: the update binds the two updatable columns at 1
	// and 2 and the keys at 3 and 4, then returns 5.
	switch (queryType)
	{
		case 1:	// select unique
		case 4:	// delete
			return privateBindParamsOn(stmt, e, primaryKeys, firstIndex);

		case 2:	// insert
			k = privateBindParamsOn(stmt, e, primaryKeys, firstIndex);
		        return privateBindParamsOn( stmt, e, remainingColumns, k);

	    case 3:	// update
	        k = privateBindUpdateParamsOn(stmt, e, remainingColumns, firstIndex);
		    return privateBindParamsOn(stmt, e, primaryKeys, k);

		default:
		// An unknown query type binds nothing and answers 0.
		return 0;
	}

    }

	/**
	  VERSION STAMP HACK:
	**/
	public int vsBindParamsOn(PreparedQuery stmt,Entity e, int queryType, int firstIndex)
    {
   	// Binds the keys, then every other column including insert-only ones, then the keys again.
   	// This matches vsUpdateColumnsClause followed by a key condition.
   	if (queryType != 3)	return 0;

	int k = privateBindParamsOn(stmt, e, primaryKeys, firstIndex);
	k = privateBindParamsOn(stmt, e, remainingColumns, k);
	return privateBindParamsOn(stmt, e, primaryKeys, k);
    }
	/**
	 * Joins the key columns' parameter clauses with " and " and caches the result under IDENT_CL.
	 * Needs at least one key column.
	 */
	public synchronized	String sqlIdentClause() {
		String answer = sqlClauses[IDENT_CL];

		if (answer == null)
		{
		StringBuffer sb = new StringBuffer(12);
		sb.append(primaryKeys[0].paramClause(" and "));
		for (int i = 1; i < primaryKeys.length; i++)
		    sb.append(" and ").append(primaryKeys[i].paramClause(" and "));
		answer = sqlClauses[IDENT_CL] = sb.toString();
		}
		return answer;
		}

	/**
	 * A null alias gives unprefixed columns, cached under SELECT_CL. A non-null alias such as "x"
	 * gives "x.col" columns and "FROM table x", cached under SELECT_X_CL. That slot holds one
	 * string, so it keeps the form of the first alias it was built with.
	 */
	public synchronized	String sqlSelectClause(String alias) {
		String prefix = "";
		int cachedClauseIdx = SELECT_CL;
		if (alias == null) alias = "";
		else
			{
			prefix = alias + ".";
			alias = " " + alias;
			cachedClauseIdx = SELECT_X_CL;
			}

		String answer = sqlClauses[cachedClauseIdx];

		if (answer == null) {
			StringBuffer sb = new StringBuffer(72);
			sb.append("SELECT ").append(primaryKeys[0].columnClause(prefix));
			for (int i = 1; i < primaryKeys.length; i++)
			    sb.append(",").append(primaryKeys[i].columnClause(prefix));
			for (ColumnAdaptor remainingColumn : remainingColumns)
			    sb.append(",").append(remainingColumn.columnClause(prefix));
			sb.append(" FROM ").append(mapping.tableName()).append(alias);
			answer = sqlClauses[cachedClauseIdx] = sb.toString();
			}

		return answer;
		}

	/**
	 * Not cached; columns are listed keys first, then the others, which is the same order insert
	 * binding uses.
	 */
	public String sqlInsertColumnsClause() {
		StringBuffer sb = new StringBuffer(primaryKeys[0].columnClause());

		for (int i = 1; i < primaryKeys.length; i++)
		    sb.append(",").append(primaryKeys[i].columnClause());
		for (ColumnAdaptor remainingColumn : remainingColumns)
		    sb.append(",").append(remainingColumn.columnClause());

		return sb.toString();
		}

	public String sqlInsertValuesClause() {
		StringBuffer sb = new StringBuffer("?");

		// Placeholders run up to the start index of the last column, which is the highest because
		// init assigns indexes in ascending order. Example: last index 5; the loop appends at i =
		// 4, 3, 2 and 1, giving five "?" in all.
		ColumnAdaptor[] columns =
			remainingColumns.length > 0 ? remainingColumns : primaryKeys;

		// one placeholder per parameter index up to the last column's index
		for (int i = columns[columns.length - 1].index; --i > 0; )
		    sb.append(",?");

		return sb.toString();
		}

	/**
	 * Cached under INS_CL after the first build.
	 */
	public synchronized String sqlInsertClause() {
		String answer = sqlClauses[INS_CL];

		if (answer == null) {
			StringBuffer sb = new StringBuffer(72);
			sb.append("INSERT into ").append(mapping.tableName());
			sb.append(" (").append(sqlInsertColumnsClause());
			sb.append(") VALUES (").append(sqlInsertValuesClause());
			sb.append(')');
			answer = sqlClauses[INS_CL] = sb.toString();
			}

		return answer;
		}

	/**
	 * Lists only columns that are not insert-only and throws if there are no non-key columns or if
	 * every one of them is insert-only.
	 */
	public String sqlUpdateColumnsClause() {

		// not cached in sqlClauses
		StringBuilder sb = new StringBuilder(12);

		if (remainingColumns.length < 1)
			throw new DbcError().with("You cannot update primaryKey-only entities!!!");
		int count=0;
		for (ColumnAdaptor column : remainingColumns)
		    if (isUpdateColumn(column))
		    {
				if (count > 0) sb.append(", ");
				sb.append(column.paramClause(", "));
				count++;
			}

		if (count==0)
			throw new DbcError().with("You cannot update insert-only entities!!!");
		return sb.toString();
		}

	  /**
	    A kind of HACK to support 'Version Stamping' we need a UPDATE clause
	    that does not skip Insert-only columns.
	  ***/
	  public String vsUpdateColumnsClause()
	{
		// Unlike sqlUpdateColumnsClause, keys are included and nothing is filtered out. Needs at
		// least one key column and one other column.
		StringBuffer sb = new StringBuffer(12);
		sb.append(primaryKeys[0].paramClause(", "));
		for (int i = 1; i < primaryKeys.length; i++) {
		    sb.append(", ").append(primaryKeys[i].paramClause(", "));
		    }
		sb.append(", ").append(remainingColumns[0].paramClause(", "));
		for (int i = 1; i < remainingColumns.length; i++) {
		    sb.append(", ").append(remainingColumns[i].paramClause(", "));
		    }
		return sb.toString();
	    }

	/**
	 * Carries no WHERE part. The cached string comes from sqlUpdateColumnsClause, so its errors
	 * are thrown on each call until it succeeds.
	 */
	public synchronized String sqlUpdateClause() {
		String answer = sqlClauses[UPD_CL];

		if (answer == null) {
			StringBuffer sb = new StringBuffer(12);

			if (remainingColumns.length < 1)
				throw new DbcError().with("You cannot update primaryKey-only entities!!!");
			sb.append("UPDATE ").append(mapping.tableName()).append(" SET ");
			sb.append(sqlUpdateColumnsClause());

			answer = sqlClauses[UPD_CL] = sb.toString();
			}

		return answer;
		}

	/**
	 * Carries no WHERE part; cached under DEL_CL.
	 */
	public synchronized String sqlDeleteClause() {
		String answer = sqlClauses[DEL_CL];

		if (answer == null) {
			answer = sqlClauses[DEL_CL] = "DELETE from " + mapping.tableName();
			}

		return answer;
		}

	protected void init(EntityMapping em) {
		mapping = em;

		Vector keyCols = new Vector();	// of ColumnAdaptor
		Vector otherCols = new Vector();	// of ColumnAdaptor
		Vector setList = new Vector();	// of AttributeMapping
		Vector refList = new Vector();	// of ColumnAdaptor
		Vector serialList = new Vector(); // of AttributeMapping

		/*
		 * sort the attributes into sets and columns; the columns are split into
		 * those defining part of the primary key & all the others
		 */
		Enumeration en = em.attributes().elements();
		// Set attributes get no ColumnAdaptor. Every other attribute becomes one column, placed
		// with either the keys or the others. A reference is listed in refs as well, as the same
		// object.
		while (en.hasMoreElements()) {
			AttributeMapping	a = (AttributeMapping)en.nextElement();
			if (a.isSet())
					setList.addElement(a);
			else {
				ColumnAdaptor	ca = ColumnAdaptor.forField(a);
				(a.isKey ? keyCols : otherCols).addElement(ca);
				if (a.isRef())
					refList.addElement(ca);
				if (a.isSerialNumber)
					serialList.addElement(a);
				}
			}

		keyCols.copyInto( primaryKeys = new ColumnAdaptor[ keyCols.size() ]);
		otherCols.copyInto( remainingColumns = new ColumnAdaptor[otherCols.size()] );
		setList.copyInto( sets = new AttributeMapping[ setList.size() ]);
		// A ref column that is not a RefColumnAdaptor would make copyInto throw
		// ArrayStoreException.
		refList.copyInto( refs = new RefColumnAdaptor[ refList.size() ] );
		serialList.copyInto( serialNumbers = new AttributeMapping[ serialList.size() ] );

		// JDBC parameters start at 1. Keys are numbered first, then the other columns, and
		// setIndex returns the next free index, so this loop fixes every placeholder position used
		// by binding and by sqlInsertValuesClause.
		int index = 1;
		for (short i = 0; i < primaryKeys.length; i++)
			index = primaryKeys[i].setIndex( index );
		for (short i = 0; i < remainingColumns.length; i++)
			index = remainingColumns[i].setIndex( index );
		}

	/**
	 * The class lock keeps the check and the creation atomic, so a mapping gets a single adaptor.
	 * A custom class needs a public no-argument constructor, and a failure is raised through
	 * Signal.
	 */
	public synchronized static EntityAdaptor forEntityMapping(EntityMapping em){
		if (em.adaptor == null) {
			try {
				// direct instantiation via empty constructor ?
				Class<?> adaptorClass = em.getAdaptorClass();
				em.adaptor = (adaptorClass == null)
					? new EntityAdaptor()
					: (EntityAdaptor)adaptorClass.getDeclaredConstructor().newInstance();
				}
			catch (Throwable t) {
				new Signal()
				.message("Couldn't instantiate " + em.getAdaptorClass() + "!\n" +
					"The class must be public and must provide a public default constructor.").
				raiseError();
				}

			em.adaptor.init(em);
			}

		return em.adaptor;
		}

	/**
	 * Slot indexes into sqlClauses.
	 */
	static final int	IDENT_CL = 0;
	static final int	SELECT_CL = 1;
	static final int	INS_CL = 2;
	static final int	UPD_CL = 3;
	static final int	DEL_CL = 4;
	static final int	SELECT_X_CL = 5;

	/**
	 * A slot stays null until its clause is first built.
	 */
	String[] sqlClauses = new String[6];

	/**
	 * Filled by init; their order defines the parameter positions.
	 */
	public ColumnAdaptor[] primaryKeys;
	public ColumnAdaptor[] remainingColumns;
	public AttributeMapping[] serialNumbers;
	public AttributeMapping[] sets;
	public RefColumnAdaptor[]	refs;

	/**
	 * Uses the "x" alias, so a where clause should qualify columns as x.
	 */
	public String sqlSelectClauseWith(String whereClause)
	{
		StringBuffer answer = new StringBuffer( sqlSelectClause("x"));
		if (whereClause != null)
		    answer.append(' ').append(whereClause);
		return answer.toString();
	}

	/**
	 * Threads the index through each column's bindParamOn and returns the next free index.
	 */
	private int privateBindParamsOn(PreparedQuery q, Entity e, ColumnAdaptor[] columns, int k)
    {
    for (ColumnAdaptor column : columns)
        k = column.bindParamOn(q, e, k);
    return k;
 	}

	/**
	 * Skips insert-only columns, matching the column list from sqlUpdateColumnsClause.
	 */
	private int privateBindUpdateParamsOn(PreparedQuery q, Entity e, ColumnAdaptor[] columns, int k)
	{
	for (ColumnAdaptor column : columns)
	{
	    if (isUpdateColumn(column))
	        k = column.bindParamOn(q,e,k);
	    }
	return k;
	}

	private static boolean isUpdateColumn(ColumnAdaptor column)
	{
	return ! column.mapping.isInsertOnly();
	}
}
