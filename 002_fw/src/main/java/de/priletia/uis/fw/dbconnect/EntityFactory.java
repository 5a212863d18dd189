package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
<p>
  The static information of an entity class and its database mapping
  is stored in an EntityAdaptor. An EntityFactory is the per context part
  belonging to the EntityAdaptor: it keeps track of the objects read
  (one object per primary key) and the table specific QueryFactory, and it
  performs retrieval, insertion, update and deletion of entities.
  </p>
**/

public class EntityFactory {

    private	static final Logger logger = LoggerFactory.getLogger(EntityFactory.class);

    // CONCEPTUAL MEMBERS:
    protected ObjectCache objectCache;

    public EntityAdaptor entityAdaptor;
    protected QueryFactory queryFactory;
    protected Context context;

    /**
      Initialize and complete the factory as defined by settings, connection and
      adaptor. This method must be called before any of its functionality is used.
      Release the factory by calling <code>dispose</code> (before closing the connection).
    **/

    public void init( Context dbc, EntityMapping em )
		{
		context = dbc;
		// Members already set, for example by a subclass, are kept; only missing ones get
		// defaults.
		if (objectCache == null) objectCache = new ObjectCache();
		if (entityAdaptor == null) entityAdaptor = EntityAdaptor.forEntityMapping(em);
		if (queryFactory == null) queryFactory = QueryFactory.withCachingForRetrieval();
		queryFactory.initializeFor(this);
		}

	public Entity createEntity(Object primaryKey)
	{
	Class c = entityAdaptor.mapping.targetClass();
	try { return (Entity) c.getDeclaredConstructor().newInstance(); }
	catch (Throwable t)
		{
		new Signal().message("Failed to instantiate " + c + "!\n" +
			"Entity classes must be public and must provide a public default constructor." ).
		raiseError();
		return null;
		}
	}

	public Entity referenceTo(Class targetClass, Object primaryKey) {
        return new Surrogate( targetClass, primaryKey );
        }

	public Entity typedReferenceTo(Class targetClass, Object primaryKey) {
		EntityFactory targetFactory = context.factoryFor( targetClass );
		return targetFactory.typedReferenceTo(primaryKey);
		}

	public Entity typedReferenceTo(Object primaryKey){
		// A null key produces a fresh entity that is neither cached nor given a key.
		if (primaryKey == null) return createEntity(null);
		Entity answer = objectCache.lookUp(primaryKey);

		if (answer == null) {
			answer = createEntity(primaryKey);
			Entity.State es = answer.entityState();

			/*
			* Mark the entity as absent, that is, only the
			* primary key field is filled while the rest is undefined.
			*/
			es.setPrimaryKey(primaryKey);
			// Cached before invalidate so that later lookups of this key answer the same instance,
			// which is read lazily.
			objectCache.add(answer, primaryKey);
			es.invalidate();
			}
		return answer;
		}

	public void initialize(Entity e, Object primaryKey)
		{
		entityAdaptor.initialize(e);
		}


	/**
	 * The cache is checked first; only on a miss is the select-unique query run, under the
	 * connection lock and then the query lock.
	 */
	public Entity doRetrieveUnique(Object primaryKey) {
		Entity e = objectCache.lookUp(primaryKey);
		if (e == null) {
			List<Entity> v = null;
			synchronized( context.connection ) {
				PreparedQuery q = queryFactory.prepareQuery(1);
				synchronized(q) {
					q.setParams( primaryKey );
					v = processResultsFrom(q);
					}
				}

			// A key with no row answers null and adds nothing to the cache.
			if ( v.isEmpty() ) return null;
			objectCache.add( e = v.get(0), primaryKey );
			}
		// The state's get may load an absent entity before it is handed out.
		return  e.entityState().get(e, context);
		}

	/*
      Retrieving the entities of an class by selecting from the table
      where the given where clause is appended.
      No query caching is used with this method.
	*/
	public Vector<Entity> doRetrieveAll(String whereClause, Object[] params){
		String sqlClause = entityAdaptor.sqlSelectClauseWith( whereClause );
		Vector vector;
		synchronized( context.connection ) {
				Query q =
					params == null ?
					new AdhocQuery(sqlClause, context.connection) :
					new PreparedQuery(sqlClause, context.connection).setParams( params );
				synchronized( q ) { vector = processResultsFrom(q); }
				}
		return vector;
		}

	/**
      Evaluation of a set valued attribute: retrieves the elements of the set
      belonging to the given key, optionally ordered by the given clause.
	**/

	public Vector<Entity> doRetrieveSet(AttributeMapping set, Object key, String orderByClause){
		Vector vector;
		synchronized( context.connection ) {
			PreparedQuery q = queryFactory.prepareQuery(set, orderByClause);
			synchronized(q) {
				q.setParams( key );
				vector = processResultsFrom(q);
				}
			}
		return vector;
		}

	/**
      Reads the row belonging to the entity's primary key into the entity.
      Throws a ReferentialIntegrityError if there is no such row.
	**/

	public void doRetrieve(Entity e) {
		Entity.State es = e.entityState();
		synchronized( context.connection ) {
			PreparedQuery query = queryFactory.prepareQuery(1);

			synchronized (query) {
				query.setParams( es.primaryKey() );
				try {
					ResultSet results = query.execute();
					if ( ! results.next() )
						throw new ReferentialIntegrityError( e.getClass(),
						                                     es.primaryKey(), entityAdaptor.mapping.tableName() );
					readEntityFrom(results, es.primaryKey(), e);
					initialize(e, es.primaryKey());
					es.clean();
					results.close();
					}
				catch (SQLException ex) {
					new Signal(context).
					message("An internal error occured while processing an SQL query's results." )
					.query(query).cause(ex).
					raiseError();
					}
				finally {
					query.release();
    				}
				}
			}
		}

	/**
     * Top level insertion of a new entity object. Referenced entities without
     * a primary key are inserted first, then the entity itself, then the
     * new entities contained in its sets.
     */
	public void doInsert(Entity e) {
		Entity.State es = e.entityState();

		if (logger.isTraceEnabled())
			logger.trace("doInsert: (status=" + es.status + ") " + e.getClass());

		// differentiate between empty primary key and object w/ predefined pk
		if (es.primaryKey() == null) {
			setSerialNumbersOn(e);
			es.setPrimaryKey( entityAdaptor.getPrimaryKeyFrom(e) );
			}

		// Referenced new entities are inserted first so their keys exist for the foreign key
		// columns; this may also refresh this entity's key.
		traverseReferencesIn(e);

		// Added to the cache before the INSERT runs, so cyclic references reached later resolve to
		// this instance.
		if (es.isTransient())
			objectCache.add( e, es.primaryKey() );

		queryFactory.prepareAndExecute(2,e);

		es.clean();
		// Set members are inserted only after the owner row exists and its state is clean.
		traverseSetsIn(e, null);
		}

    /**
     *  Update a persistent entity object.
     */

    public void doUpdate(Entity e){
        Entity.State es = e.entityState();

        if (logger.isTraceEnabled())
			logger.trace("doUpdate: " + e.entityState().primaryKey() + " " + e.getClass());

		traverseReferencesIn(e);
		queryFactory.prepareAndExecute(3,e);
		es.clean();
    }

	/**
	  Delete an entity object.
	**/

	public void doDelete(Entity e){

		if (logger.isTraceEnabled())
			logger.trace("doDelete: " + e.entityState().primaryKey() + " " + e.getClass());

		queryFactory.prepareAndExecute(4,e);

		e.entityState().kill();
		}


    /**
      * Saves an 'extension object' of e, which takes over e's primary key.
      * If the extension is mapped to the same table as e it is updated,
      * otherwise it is inserted.
      */

	public void doInsertExtension(Entity e, Entity ext) {
		EntityFactory ef = context.factoryFor(ext);
		Entity.State es = ext.entityState();

		if (es.primaryKey() == null)
			ef.setSerialNumbersOn(ext);
		// The extension always takes over the owner's key, even after serial numbers have been
		// assigned to it.
		es.setPrimaryKey( e.entityState().primaryKey() );

		ef.traverseReferencesIn(ext);
		// force setting of the primary key fields
		ef.entityAdaptor.setPrimaryKeyOn(ext, es.primaryKey(), ef);

		// An extension in the same table as its owner updates the owner's row; in a different
		// table it gets its own row with the owner's key.
		int op = ef.entityAdaptor.mapping.tableName().equals(entityAdaptor.mapping.tableName())
			? 3	// update
			: 2;	// insert

		ef.queryFactory.prepareAndExecute(op, ext);
		if (es.isTransient())
		    ef.objectCache.add(ext, es.primaryKey());
		es.clean();
		ef.traverseSetsIn(ext, e);
		}

	/**
      Serial numbers for any attribute are maintained by the context, that is the
      database connection, where the factories are stored.
    **/
	public void setSerialNumbersOn(Entity e) {
		for ( AttributeMapping am : entityAdaptor.serialNumbers ) {
			int sn = nextSerialNumberFor(am.getEntityMapping().targetClass(), e, am.name,
				am.getEntityMapping().tableName(), am.columnName );
			am.field.setInt( e, sn );
			}
		}

	/**
	 * Visibility for and overwriting by subclasses
	 */
	protected int nextSerialNumberFor(Class aClass, Entity anEntity, String attribute,
				String tableName, String columnName) {
		return context.nextSerialNumberFor(aClass, anEntity, attribute,
			tableName, columnName);
		}


	protected Entity readEntityFrom(ResultSet results, Object primaryKey) {
		Entity answer = createEntity(primaryKey);
		readEntityFrom(results, primaryKey, answer);
        return answer;
        }
	protected void readEntityFrom(ResultSet results, Object primaryKey, Entity target) {
		entityAdaptor.setPrimaryKeyOn(target, primaryKey, this);
		entityAdaptor.readValuesDirectlyFrom(results, target, this);
		}
	protected void readEntityFrom(Object[] contents, Object primaryKey, Entity target) {
		entityAdaptor.setPrimaryKeyOn(target, primaryKey, this);
		entityAdaptor.setValuesOn(target, contents, this);
	}

	protected void readEntityFrom(Dictionary contents, Object primaryKey, Entity target) {
		entityAdaptor.setPrimaryKeyOn(target, primaryKey, this);
		entityAdaptor.setValuesOn(target, contents,this);
		}

    /**
      Final cleanup upon closing of the database connection;
      releases the queries of the query factory.
    **/

	public void dispose() {
		queryFactory.dispose();
		}

	protected EntityFactory factoryFor( Class c ) {
		return context.factoryFor(c);
		}


	/**
	  Cascade all creates across the references contained in an entity.
	**/
	protected void traverseReferencesIn(Entity anEntity)
	{
	Entity e;
	EntityFactory ef;
	boolean	refreshPk = false;

	for ( RefColumnAdaptor ca : entityAdaptor.refs)
		{
		e = ca.assignedEntityIn(anEntity);
		if ((e != null) && (e.entityState().primaryKey() == null))
			{
			ef = context.factoryFor(e);
			ef.doInsert(e);
			refreshPk = refreshPk || ca.getMapping().isKey;
			}
		}

	// Only refreshed when a newly inserted reference is part of this entity's key.
	if(refreshPk) anEntity.entityState().setPrimaryKey(entityAdaptor.getPrimaryKeyFrom(anEntity));
	}

	/**
	  Insert the new entities contained in the sets of an entity.
	  The reverse relationship is set to the set owner where it is missing.
	**/
	protected void	traverseSetsIn(Entity anEntity, Entity extEntity)
	{
	Set		set;
	Entity	e, er;
	EntityFactory ef;
	AttributeMapping amr;

	for ( AttributeMapping am : entityAdaptor.sets)
		if ((set = (Set)am.field.get(anEntity)) != null)
		{
			if (am.getIntermediate() != null)
				throw new DbcError().with("Updates of Sets via intermediate tables are currently not supported");

			// The size is read again on each pass; elements inserted during the loop are not
			// skipped.
			for (int j =0; j < set.get(context).size(); j++)
				{
				e = set.at(j);
				if ((e != null) && (e.entityState().primaryKey() == null))
					{
					if (am.reverseName != null)
					{
						amr = am.getEntityMapping().schema.entityFor(am.targetClass)
														  .attributeNamed(am.reverseName);
						if ((er = (Entity)amr.field.get(e)) != null)
							{
							// The reverse reference must point to the owner, or to the extension
							// entity when one is given; any other value is an error.
							if	(er != (extEntity == null ? anEntity: extEntity))
								throw new DbcError().	with("Referential integrity violation" +
									"\nThe reverse reference of an entity in a set does not " +
									"point to the set owner");
							}
						else
							am.reverse.field.set(e, (extEntity == null ? anEntity: extEntity) );
						}

					ef = context.factoryFor(e);
					ef.doInsert(e);
					}
                }
			}
	}

	/**
      Encapsulate the select query method.
    **/
	protected Vector<Entity> processResultsFrom( Query query ){
		ResultSet results;
        Vector<Entity> answer = null;

		synchronized( context.connection ) {
			results = query.execute();
			try	{
				answer = processResultsFrom(results);
				results.close();
				}
			catch (SQLException ex) {
				new Signal(context).
					message("An internal error occured while processing an SQL query's results.").
					query(query).cause(ex).
					raiseError();
				}
			finally {
				query.release();
				}
			}
		return answer;
		}

	/**
      Generic implementation building on the entity specific
      methods defined within the EntityFactory. This one
      just	handles caching and sequencing.
      Note that the cursor will be closed by the caller.
    **/
	protected Vector<Entity> processResultsFrom( ResultSet results )throws SQLException{
		int	resCounter = 0;
		Entity e;
		Object primaryKey;
		Entity.State es;

		Vector<Entity> answer = new Vector<>();

		while ( results.next() ) {
			// Each row is matched to the cache by key, so a key yields one instance per factory.
			primaryKey = entityAdaptor.readPrimaryKeyFrom(results);

			if ( ( e = objectCache.lookUp(primaryKey) ) == null )
			{
				e = readEntityFrom(results, primaryKey);
				es = e.entityState();
				es.setPrimaryKey(primaryKey);
				initialize(e, primaryKey);
		        objectCache.add(e, primaryKey);
				es.clean();
				  }
			else
				if ( wantUpdateCachedEntity(e) )
					{
					readEntityFrom( results, primaryKey, e );
					initialize(e, primaryKey);
					e.entityState().clean();
					}
			answer.add(e);

			resCounter += 1;
			// The running row count lets the context tune the JDBC fetch size while reading.
			Context.adjustFetchSize( results, resCounter );
			}

        return answer;
        }

	/**
	 * Subclasses may override this to refresh cached entities more often.
	 */
	protected boolean wantUpdateCachedEntity(Entity entity) {
		return entity.entityState().isAbsent();
	}

	public final ObjectCache getObjectCache() {
		return objectCache;
	}

	public final Context getContext() {
		return context;
		}
	}
