package de.priletia.uis.xfw.task.server;

/**
 * Creation of TaskManager with locally restricted access
 * to DB, or with remote access as a Server
 */
public class TaskManagerFactory {
   /**
    * Construct a local TaskManager with restricted access
    * to Tasks with certain dstId
    * @param driver Name of the jdbc-driver
    * @param url connection-string of the database-connection
    * @param user User-name for database-connection
    * @param password Password for database-connection
    * @param dstId DstID to use as filter
    */
   public static synchronized ITaskManager createLocal(String driver, String url, 
                                          String user, String password, Integer dstId) throws Exception {
      // Restricted mode is set before the table is read, so only tasks for the given dstId are
      // loaded into this manager.
      TaskManager tm = new TaskManager();
      tm.setRestrictedMode(true);
      // init must come before connect, and the task table can only be read once connected.
      TMDB.init(driver, url, dstId);
      TMDB.connect(user, password);
      TMDB.readTaskTable(tm);
      return tm;
   }

   /**
    * Construct a remote TaskManager
    * with access to all Tasks, accepting remote Clients
    * @param port
    */
   public static RemoteTaskManager createRemote(int port) throws Exception {
      TaskManager tm = new TaskManager();
      // The remote wrapper is built before the database is opened, so it holds the same manager
      // that readTaskTable then fills.
      RemoteTaskManager rtm = new RemoteTaskManager(tm, port);
      TMDB.init();
      TMDB.connect();
      TMDB.readTaskTable(tm);
      return rtm;
   }

}
