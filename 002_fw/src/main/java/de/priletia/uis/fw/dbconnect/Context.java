/*
 * Binds a JDBC connection to a schema mapping and keeps one EntityFactory per entity class, each
 * with its own object cache. A static per-thread table, with a process-wide default as fallback,
 * picks the context that current() and the static _commit/_rollback helpers use. connect must run
 * before factoryFor, commit, rollback or the cache methods, because it creates the factory map.
 * commit first lets every factory's cache write its changes, then runs the queued deletes, then
 * commits the connection. disconnect tears down the lock context, the serial number generator, the
 * factories and the connection, in that order.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Context {

  private static final Logger logger = LoggerFactory.getLogger(Context.class);

  /**
   * Driver class names that can be passed to ensureLoaded.
   */
  public static final String ODBCMS = "com.ms.jdbc.odbc.JdbcOdbcDriver";
  public static final String ODBCSUN = "sun.jdbc.odbc.JdbcOdbcDriver";
  public static final String ORACLE = "sun.jdbc.oracle.JdbcDriver";

  /**
   * Thread-to-context table read by current(); Hashtable is synchronized, so threads can register
   * and release concurrently.
   */
  private static Dictionary<Thread, Context> _associations = new Hashtable<Thread, Context>();
  /**
   * Fallback for threads without an association; set by beDefault or by the first connect while
   * still null, and cleared when this context disconnects.
   */
  private static Context _default;

  public SchemaMapping schema;

  public Connection connection;

  public String connectString;
  public String user;
  public String catalog;
  protected String passwd;

  public Context lockContext;

  /**
   * Keyed by the class that was requested, so a subclass resolved through its superclass's mapping
   * gets its own factory; null until connect and again after disconnect.
   */
  private Map<Class, EntityFactory> factories;

  /**
   * Filled by delete() for stored entities only; emptied by a successful commit, rollback,
   * flushCaches, unloadCaches and disconnect.
   */
  private final List<DeleteRequest> deleteRequests = new ArrayList<DeleteRequest>();

  /**
   * Created on first use by nextSerialNumberFor and disposed by disconnect.
   */
  SerialNumberGenerator serialNumberGenerator;

  /**
   * A thread association wins over the default; the result is null when neither exists.
   */
  public static Context current() {
    Context answer = Context.associatedWith(Thread.currentThread());
    return answer == null ? _default : answer;
  }

  /**
   * Loading the class runs its static initializer, which for JDBC drivers conventionally registers
   * the driver with DriverManager.
   */
  public static void ensureLoaded(String jdbcDriver) throws ClassNotFoundException {
    Class.forName(jdbcDriver);
  }

  public static void _commit() throws CommitFailure {
    current().commit(true);
  }

  public static void _commit(boolean flush) throws CommitFailure {
    current().commit(flush);
  }

  public static void _rollback() throws RollbackFailure {
    current().rollback(true);
  }

  public static void _rollback(boolean flush) throws RollbackFailure {
    current().rollback(flush);
  }

  /**
   * The schema is resolved before its credentials are copied; connect() later reads them from the
   * schema again.
   */
  public Context(SchemaMapping schemaMapping) {
    schema = schemaMapping;

    schema.resolve();

    connectString = schemaMapping.getConnectString();
    user = schemaMapping.getUser();
    passwd = schemaMapping.getPwd();
  }

  public Context(Class schemaClass) {
    this(SchemaMapping.instantiate(schemaClass));
  }

  public void beDefault() {
    _default = this;
  }

  /**
   * Probes each non-abstract mapping with a query that matches no rows, so only the generated SQL
   * and the table and column names are checked against the database. Mappings without a key
   * attribute are logged and skipped, a DbcError is logged as a warning and the loop moves on, and
   * without a connection nothing is checked.
   */
  public void verifySchema() {
    if (connection == null) {
      return;
    }

    Enumeration en = schema.entities().elements();
    while (en.hasMoreElements()) {
      EntityMapping em = (EntityMapping) en.nextElement();

      if (em.getAbstract()) {
        continue;
      }

      try {
        if (logger.isInfoEnabled()) {
          logger.info("Verifying EntityMapping for " + em.targetClass() + " (table="
            + em.tableName() + ") ... ");
        }

        boolean hasKeys = false;
        Enumeration aen = em.attributes().elements();
        while (aen.hasMoreElements()) {
          if (((AttributeMapping) aen.nextElement()).isKey) {
            hasKeys = true;
            break;
          }
        }

        if (!hasKeys) {
          logger.info("ABORTED - No primary keys are defined for {}", em.targetClass());
        } else {
          retrieveAll(em.targetClass(), "WHERE 0=1", null);
          logger.info("OK.");
        }
      } catch (DbcError err) {
        logger.warn("FAILED - ", err);
      }
    }
  }

  /**
   * The fields are set before connecting, so a failed attempt still leaves them updated. With a
   * null user the URL alone is used and passwd is ignored, and the catalog is set only when given.
   * The factory map is replaced by an empty one, so factories from an earlier connect are not
   * reused.
   */
  public synchronized void connect(String connectString, String user, String passwd, String catalog) {
    this.connectString = connectString;
    this.user = user;
    this.passwd = passwd;
    this.catalog = catalog;

    try {
      if (user != null) {
        connection = DriverManager.getConnection(connectString, user, passwd);
      } else {
        connection = DriverManager.getConnection(connectString);
      }

      if (catalog != null) {
        synchronized (connection) {
          connection.setCatalog(catalog);
        }
      }
    } catch (SQLException e) {
      throw new ConnectionFailedError().with(e);
    }

    if (Context._default == null) {
      beDefault();
    }

    factories = new HashMap<Class, EntityFactory>();
  }

  public void connect(String connectString, String user, String passwd) {
    connect(connectString, user, passwd, null);
  }

  public void connect(String connectString) {
    connect(connectString, null, null, null);
  }

  /**
   * Takes the credentials from the schema mapping, with no catalog.
   */
  public void connect() {
    connect(schema.getConnectString(), schema.getUser(), schema.getPwd(), null);
  }

  /**
   * The serial number generator is disposed before the connection closes, giving it the chance to
   * hand back numbers it reserved but did not use.
   */
  public synchronized void disconnect() {
    try {
      if (lockContext != null) {
        lockContext.disconnect();
        lockContext = null;
      }

      if (serialNumberGenerator != null) {
        serialNumberGenerator.dispose();
        serialNumberGenerator = null;
      }

      disposeFactories();
      deleteRequests.clear();

      if (connection != null) {
        synchronized (connection) {
          connection.close();
        }
        connection = null;
      }
    } catch (SQLException e) {
      throw new DisconnectFailedError().with(e);
    }

    if (this == Context._default) {
      Context._default = null;
    }
  }

  public void commit() throws CommitFailure {
    commit(true);
  }

  /**
   * The factories are copied under the lock so the map can change while caches commit without
   * disturbing the iteration. Cache writes, queued deletes and the connection commit happen in
   * that order; with autocommit off they end up in one transaction. invalidate is passed on to
   * each cache's commitWith.
   */
  public synchronized void commit(boolean invalidate) throws CommitFailure {
    Iterator<EntityFactory> iter;

    synchronized (factories) {
      iter = new ArrayList<EntityFactory>(factories.values()).iterator();
    }

    while (iter.hasNext()) {
      EntityFactory f = iter.next();

      f.getObjectCache().commitWith(f, this, invalidate);
    }

    Iterator<DeleteRequest> drIter = deleteRequests.iterator();
    while (drIter.hasNext()) {
      DeleteRequest dr = drIter.next();

      // A request whose entity has left DELETED since it was queued, for example through reborn,
      // is skipped.
      if (dr.state.isDeleted()) {
        dr.factory.doDelete(dr.entity);
      }
    }

    try {
      synchronized (connection) {
        if (Log.isEnabled() && logger.isInfoEnabled()) {
          logger.info("Commit");
        }
        connection.commit();
      }
    } catch (SQLException e) {
      throw (CommitFailure) new CommitFailure().with("Failed to commit changes to database!", e);
    }

    // Reached only after a successful commit, so a CommitFailure leaves the queued deletes in
    // place.
    deleteRequests.clear();
  }

  public void rollback() throws RollbackFailure {
    rollback(true);
  }

  /**
   * Caches roll back first, then the connection; queued deletes are dropped in either case of
   * cache outcome.
   */
  public synchronized void rollback(boolean flush) throws RollbackFailure {
    Iterator<EntityFactory> iter;

    synchronized (factories) {
      iter = new ArrayList<EntityFactory>(factories.values()).iterator();
    }

    while (iter.hasNext()) {
      EntityFactory f = iter.next();

      f.getObjectCache().rollbackWith(f, this);
    }

    try {
      synchronized (connection) {
        if (Log.isEnabled() && logger.isInfoEnabled()) {
          logger.info("Rollback");
        }
        connection.rollback();
      }
    } catch (SQLException e) {
      throw (RollbackFailure) new RollbackFailure()
        .with("Failed to rollback changes in database!", e);
    }

    deleteRequests.clear();
  }

  /**
   * Applies to every cache and drops queued deletes without touching the database.
   */
  public synchronized void flushCaches() {
    synchronized (factories) {
      Iterator<EntityFactory> iter = factories.values().iterator();
      while (iter.hasNext()) {
        iter.next().getObjectCache().flush();
      }
    }

    deleteRequests.clear();
  }

  public synchronized void unloadCaches() {
    synchronized (factories) {
      Iterator<EntityFactory> iter = factories.values().iterator();
      while (iter.hasNext()) {
        iter.next().getObjectCache().unload();
      }
    }

    deleteRequests.clear();
  }

  /**
   * When the driver reports no transaction support, the autocommit mode is left as it is; the same
   * holds for autocommitOff.
   */
  public void autocommitOn() throws DbcException {
    try {
      synchronized (connection) {
        if (!connection.getMetaData().supportsTransactions()) {
          return;
        }

        connection.setAutoCommit(true);
      }
    } catch (SQLException e) {
      throw new DbcException().with(e);
    }
  }

  public void autocommitOff() throws DbcException {
    try {
      synchronized (connection) {
        if (!connection.getMetaData().supportsTransactions()) {
          return;
        }

        connection.setAutoCommit(false);
      }
    } catch (SQLException e) {
      throw new DbcException().with(e);
    }
  }

  public boolean isAutoCommitOn() {
    try {
      synchronized (connection) {
        return connection.getAutoCommit();
      }
    } catch (SQLException e) {
      throw new DbcError().with(e);
    }
  }

  public Entity retrieveUnique(Class aClass, Object primaryKey) {
    return factoryFor(aClass).doRetrieveUnique(primaryKey);
  }

  public Vector retrieveAll(Class aClass, String whereClause, Object[] params) {
    return factoryFor(aClass).doRetrieveAll(whereClause, params);
  }

  /**
   * Lets the factory initialize the entity from its primary key, then moves the state to
   * INITIALISED.
   */
  public void initialize(Entity e) {
    Entity.State es = e.entityState();

    factoryFor(e).initialize(e, es.primaryKey());

    es.initialised();
  }

  /**
   * Only transient entities (status VOID, INITIALISED or NIRWANA) are added; anything else is
   * ignored. An entity still in VOID is initialized first, so initialization runs at most once.
   */
  public synchronized void add(Entity e) {
    Entity.State es = e.entityState();
    if (es.isTransient()) {
      EntityFactory ef = factoryFor(e);

      if (!es.isInitialised()) {
        ef.initialize(e, es.primaryKey());
      }

      ef.getObjectCache().add(e);
    }
  }

  /**
   * The entity leaves the cache at once, but a database delete is queued only when it was stored;
   * a NEW entity that was never inserted just disappears. A second call is a no-op.
   */
  public synchronized void delete(Entity e) {
    Entity.State es = e.entityState();
    if (es.isDeleted()) {
      return;
    }

    EntityFactory ef = factoryFor(e.getClass());
    ef.getObjectCache().remove(e);

    if (es.isStored()) {
      DeleteRequest dr = new DeleteRequest();
      dr.factory = ef;
      dr.entity = e;
      dr.state = es;

      deleteRequests.add(dr);
    }

    es.deleted();
  }

  /**
   * Inserts right away instead of waiting for commit, then moves the entity into the cache's
   * cached set.
   */
  public synchronized void doInsert(Entity e) {
    EntityFactory ef = factoryFor(e.getClass());
    Entity.State es = e.entityState();

    if (!es.isInitialised()) {
      ef.initialize(e, es.primaryKey());
    }

    ef.doInsert(e);
    ef.getObjectCache().moveToCached(e);
  }

  public synchronized void doUpdate(Entity e) {
    EntityFactory ef = factoryFor(e.getClass());

    ef.doUpdate(e);
  }

  /**
   * An ABSENT entity is loaded first so the factory has its data before deleting it in the
   * database.
   */
  public synchronized void doDelete(Entity e) {
    Entity.State es = e.entityState();
    if (es.isDeleted()) {
      return;
    }

    EntityFactory ef = factoryFor(e.getClass());

    if (es.isAbsent()) {
      ef.doRetrieve(e);
    }

    ef.doDelete(e);
    ef.getObjectCache().remove(e);
  }

  public void pin(Entity e) {
    e.entityState().pin();
  }

  public void unpin(Entity e) {
    e.entityState().unpin();
  }

  public void isPinned(Entity e) {
    e.entityState().isPinned();
  }

  /**
   * The generator class comes from the schema and is built through its public no-arg constructor;
   * a failure is reported with the entity through Signal.raiseError.
   */
  public synchronized int nextSerialNumberFor(Class aClass, Entity anEntity, String attribute,
    String tableName, String columnName) {
    if (serialNumberGenerator == null) {
      try {
        Class generatorClass = schema.getSerialNumberGenerator();
        serialNumberGenerator = (SerialNumberGenerator) generatorClass.getDeclaredConstructor()
          .newInstance();
      } catch (Throwable t) {
        new Signal()
          .message(
            "Couldn't instantiate serial number generator class "
              + schema.getSerialNumberGenerator()).entity(anEntity).cause(t).raiseError();
      }
    }

    return serialNumberGenerator.nextSerialNumberFor(aClass, anEntity, attribute, tableName,
      columnName, this);
  }

  void associateWith(Thread aThread) {
    _associations.put(aThread, this);
  }

  static Context associatedWith(Thread aThread) {
    return _associations.get(aThread);
  }

  static void releaseThread(Thread aThread) {
    _associations.remove(aThread);
  }

  public EntityFactory factoryFor(Entity anEntity) {
    return factoryFor(anEntity.getClass());
  }

  /**
   * Walks up the superclass chain until a mapping is found and reports an error if it runs out of
   * classes. The factory comes from the mapping's factory class, or is a plain EntityFactory when
   * none is set, and is initialized before it is stored under the originally requested class.
   */
  public EntityFactory factoryFor(Class aClass) {
    synchronized (factories) {
      EntityFactory answer = factories.get(aClass);

      if (answer == null) {
        Class otherClass = aClass;

        EntityMapping em;
        while ((em = schema.entityFor(otherClass)) == null) {
          otherClass = otherClass.getSuperclass();
          if (otherClass == null) {
            new Signal()
              .message(
                "Didn't find an entity mapping for " + aClass
                  + "!\nPlease validate your schema mapping(s).").raiseError();
          }
        }

        try {
          Class factoryClass;
          answer = (factoryClass = em.getFactoryClass()) == null ? new EntityFactory()
            : (EntityFactory) factoryClass.getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
          throw new DbcError().with(
            "Couldn't instantiate " + em.getFactoryClass()
              + "!\nThe class must be public"
              + " and must provide a public default constructor.");
        }

        answer.init(this, em);
        factories.put(aClass, answer);
      }

      return answer;
    }
  }

  /**
   * Führt die gegebene Aktion auf allen EntityFactories aus.
   **/
  public void forEachEntityFactory(Consumer<EntityFactory> action) {
    // The action runs while the map lock is held.
    synchronized (factories) {
      factories.values().forEach(action);
    }
  }

  /**
   * Does nothing when connect never ran or the factories are already gone.
   */
  private void disposeFactories() {
    if (factories == null) {
      return;
    }

    synchronized (factories) {
      Iterator<EntityFactory> iter = factories.values().iterator();
      while (iter.hasNext()) {
        iter.next().dispose();
      }
    }

    factories = null;
  }

  /**
   * Passwort, mit dem auf die Datenbank zugegriffen wird.
   */
  public final String getPwd() {
    return passwd;
  }

  /**
   * WARNING: synchronize for resultSet/connection!
   */
  public static void adjustFetchSize(ResultSet resultSet, int stepCount) throws SQLException {
    // Meant to be called with a running row count: at exactly 10 the fetch size becomes 100, at
    // exactly 100 it becomes 1000, and any other count leaves it unchanged.
    if (stepCount == 10) {
      resultSet.setFetchSize(100);
    } else if (stepCount == 100) {
      resultSet.setFetchSize(1000);
    }
  }

}
