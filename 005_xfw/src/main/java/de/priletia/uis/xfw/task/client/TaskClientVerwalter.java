/*
 * Connects the client to a task manager, either looked up remotely over RMI or created locally
 * inside the application, and routes task status notifications to the registered TaskClient
 * objects. getInstance creates the singleton, registers a shutdown hook and calls initialize,
 * which chooses between external and internal operation and logs in with a callback. Clients
 * register per client id and procedure. The manager's callback hands changed tasks to
 * CallBackExecution, which looks up the clients for each task and calls notifyChange on them.
 * State changes go through switchTask, and finish logs off and drops the singleton.
 */
package de.priletia.uis.xfw.task.client;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.task.server.AbstractCallBack;
import de.priletia.uis.xfw.task.server.ICallBack;
import de.priletia.uis.xfw.task.server.ITask;
import de.priletia.uis.xfw.task.server.ITaskManager;
import de.priletia.uis.xfw.task.server.RemoteCallBack;
import de.priletia.uis.xfw.task.server.Task;
import de.priletia.uis.xfw.task.server.TaskManagerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Zentrale Verwaltung aller TaskClients und Anbindung des TaskManager.
 *  Die Verwaltung selbst wird als Singleton über {@link #getInstance()}
 *  besorgt.
 *  <P>
 *  Um nun vom Server Notification über den Task-Status zu erhalten, müssen
 *  die Clients sich registrieren. Dies geschieht durch den Aufruf von {@link #registerTaskClient(TaskClient, String)}.
 *  Als Parameter müssen der auslösende Client sowie die Prozedur übergeben werden.
 *  <p>
 *  @see TaskClient
 */
public class TaskClientVerwalter
{
   //-------------------------------------------------------------------------
   private static final Logger logger = LoggerFactory.getLogger(TaskClientVerwalter.class);

   //-------------------------------------------------------------------------
   private static final String CALLBACK_PORT_PROP = AppSettings.getInstance().prop_client_port;
   /**
    * Port 0 for both bounds is used when the property is missing or blank; createRemoteCallback
    * then makes a single attempt, which its error text calls the anonymous port.
    */
   private static final int CALLBACK_PORT_DEFAULT = 0;

   /**
    * A batch server setting equal to either name, ignoring case, makes checkStartInternal return
    * ALWAYS; HOST_INTERNAL is also what getServerHost reports while internal.
    */
   private static final String SERVER_INTERNAL = "LOCAL";
   private static final String HOST_INTERNAL = "INTERN";

   /**
    * Result of checkStartInternal: ALWAYS starts with the manager inside the application, NEVER
    * only tries the external one, and ASK offers internal start after a failed connection.
    */
   public enum StartInternal { ASK, ALWAYS, NEVER }

   //-------------------------------------------------------------------------
   public static final String PROP_TASK_MANAGER = "TaskManager";

   //-------------------------------------------------------------------------
   private static TaskClientVerwalter mInstance;

   //-------------------------------------------------------------------------
   private final Hashtable<TaskIdent,Vector<TaskClient>> mTaskClients;
   /**
    * Newest task object per identity, filled by registerTaskClient, createTask and every incoming
    * notification, so a later registration returns the latest known state; mTaskClients holds the
    * listening clients per identity.
    */
   private final Hashtable<TaskIdent,ITask> mPendingTasks;

   /**
    * Null while not connected; setTaskManager changes it and fires PROP_TASK_MANAGER.
    */
   private ITaskManager mManager = null;
   /**
    * Created once per successful login and reused on later reconnects; cleared together with
    * mManager when login fails.
    */
   private ICallBack mCallback;
   /**
    * True when the manager runs inside this application; set by initialize and switched on after
    * the user agrees to internal start, never switched back here.
    */
   private boolean mIsInternal;

   /**
    * Index 0 holds the lowest and index 1 the highest port to try for the remote callback;
    * initCallbackPort ensures index 0 is not larger.
    */
   private final int[] mCallbackPort = new int[2];

   /**
    * The login name and encoded password are put into each created Task and compared by isMyTask
    * to recognise the session's own tasks.
    */
   private final String mJdbcUser;
   private final String mJdbcPasswordEncoded;
   /**
    * RMI name passed to Naming.lookup; null means no external server is configured.
    */
   private final String mServer;
   /**
    * Used only for messages and getServerHost; never null, and an empty value makes
    * checkStartInternal choose internal operation.
    */
   private final String mServerHost;

   private final PropertyChangeSupport mPropertyChangeSupport =
      new PropertyChangeSupport(this);

   /**
    * Written by the shutdown hook thread, hence volatile; suppresses property change events while
    * the JVM exits.
    */
   private volatile boolean mShutdown;

   /**
    * One worker thread, so notifications are delivered to clients in the order they arrive, and
    * the caller of notify does not wait for client code.
    */
   private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

   //=========================================================================
   public TaskClientVerwalter()
   {
      mTaskClients = new Hashtable<>();
      mPendingTasks = new Hashtable<>();

      mJdbcUser = AppUserAuth.getInstance().getJdbcUser();
      mJdbcPasswordEncoded = AppUserAuth.getInstance().getJdbcPasswordEncoded();
      mServer = AppSettings.getInstance().getBatchServer();

      String host = AppSettings.getInstance().getBatchServerHost();
      // Null becomes an empty string, which checkStartInternal treats as a request for internal
      // operation.
      mServerHost = host == null ? "" : host;

      initCallbackPort();
   }

   //-------------------------------------------------------------------------
   private void initCallbackPort()
   {
      // Parses the property as one port or a range: "5000" gives 5000-5000, " 5000 - 5010 " gives
      // 5000-5010, and a missing or blank value keeps 0-0. Anything unparsable, or a reversed
      // range such as "5010-5000", throws NumberFormatException out of the constructor.
      String propertyName = CALLBACK_PORT_PROP;
      String cbPortString = AppSettings.getInstance().getProperty(propertyName);
      int von, bis, sep;

      mCallbackPort[1] = mCallbackPort[0] = CALLBACK_PORT_DEFAULT;

      if ( cbPortString == null )
         return;

      cbPortString = cbPortString.trim();
      if ( cbPortString.length() == 0 )
         return;

      try
      {
         // Only the first hyphen splits; "-5" yields an empty lower bound and fails to parse.
         sep = cbPortString.indexOf('-');
         if ( sep < 0 )
         {
            von = bis = Integer.parseInt(cbPortString);
         }
         else
         {
            von = Integer.parseInt(cbPortString.substring(0,sep).trim());
            bis = Integer.parseInt(cbPortString.substring(sep+1).trim());
         }
      }
      catch(NumberFormatException ex)
      {
         // The parse exception is replaced by one naming the property and the expected format.
         throw new NumberFormatException(
            "Wert der Property "+propertyName+" ungültig:\n"+cbPortString+"\n"+
            "Erwartet wird <Portnummer> oder <min.Portnummer>-<max.Portnummer>");
      }
      if ( von > bis )
      {
         throw new NumberFormatException(
            "Wert der Property "+propertyName+" ungültig:\n"+cbPortString+"\n"+
            "<min.Portnummer> ist größer als <max.Portnummer>.");
      }

      mCallbackPort[0] = von;
      mCallbackPort[1] = bis;
   }

   //=========================================================================
   public String getServerTitle()
   {
      return "Server";
   }

   //=========================================================================
   public String getServerHost()
   {
      // While internal, the fixed name is reported instead of the configured host.
      return mIsInternal ? HOST_INTERNAL : mServerHost;
   }

   //=========================================================================
   /** Beschränkung auf eine Dienststelle
    *  @return ID der Dienststelle oder null
    */
   protected Integer restrictDienststelle()
   {
      // Null means no restriction, and reconnectToTaskManager then logs in with loginForAll. Any
      // other value selects loginForDst for that ID and is also passed when the local manager is
      // created.
      return null;
   }

   //=========================================================================
   protected StartInternal checkStartInternal()
   {
      // Server names LOCAL or INTERN, or a host INTERN or empty, force ALWAYS; otherwise the
      // configured property decides, so "never" becomes NEVER.
      StartInternal res;

      if ( SERVER_INTERNAL.equalsIgnoreCase(mServer) ||
           HOST_INTERNAL.equalsIgnoreCase(mServer) )
      {
         res = StartInternal.ALWAYS;
      }
      else if ( HOST_INTERNAL.equalsIgnoreCase(mServerHost) ||
                mServerHost.isEmpty() )
      {
         res = StartInternal.ALWAYS;
      }
      else
      {
         try
         {
            AppSettings settings = AppSettings.getInstance();
            String propName = settings.prop_taskman_intern;
            String propValue = settings.getProperty(propName);
            // A missing property gives a NullPointerException and an unknown name an
            // IllegalArgumentException; both fall back to getStartInternalDefault.
            res = StartInternal.valueOf(propValue.toUpperCase());
         }
         catch(Exception ex)
         {
            res = getStartInternalDefault();
         }
      }

      return res;
   }

   //=========================================================================
   protected StartInternal getStartInternalDefault()
   {
      // ASK lets initialize offer internal start after a failed connection; subclasses may return
      // another default.
      return StartInternal.ASK;
   }

   //=========================================================================
   public static synchronized
   TaskClientVerwalter getInstance()
   {
      // The shutdown hook is registered before initialize, so finish runs at JVM exit even if
      // connecting fails.
      if ( mInstance == null )
      {
         mInstance = Environment.getInstance().instantiate(TaskClientVerwalter.class);
         try
         {
            // Runtime throws IllegalStateException when the JVM is already shutting down; no hook
            // is added then, but the instance is still initialized.
            Runtime.getRuntime().addShutdownHook(mInstance.new Cleaner());
         }
         catch(IllegalStateException ex)
         {
         }
         mInstance.initialize();
      }

      return mInstance;
   }

   //=========================================================================
   /** Nach Verbindungsabbruch erneut mit dem externen TaskManager verbinden. */
   public static synchronized void reconnect()
   {
      // Does nothing before getInstance or in internal mode, where the manager lives in this
      // process.
      if ( mInstance == null ||
           mInstance.mIsInternal == true )
         return;

      // initialize evaluates checkStartInternal again, so a failed reconnect may still offer
      // internal start.
      mInstance.initialize();
   }

   //=========================================================================
   public static void finish()
      throws FWException
   {
      try
      {
         // A non-interactive finish neither waits nor asks, so no veto can arise here.
         finish(false,null);
      }
      catch(PropertyVetoException ex)
      {
      }
   }

   //=========================================================================
   public static void finish(boolean interactive, Component comp)
      throws FWException, PropertyVetoException
   {
      if ( mInstance == null )
         return;

      mInstance.handleFinish(interactive,comp);
      // mInstance is cleared only after handleFinish succeeds; a veto or a failed logoff leaves
      // the singleton in place.
      mInstance = null;
   }

   //=========================================================================
   private void handleFinish(boolean interactive, Component comp)
      throws FWException, PropertyVetoException
   {
      // Nothing to log off when no manager was ever connected.
      if ( mManager == null )
         return;

      // Waiting and asking happen only for an interactive finish with an internal manager; in all
      // other cases the code logs off directly.
      if ( interactive && mIsInternal )
      {
         ITask tasks[] = checkRunningTasks();
         if ( tasks.length > 0 )
         {
            StandardAktivitaet akt = new StandardAktivitaet("Warten auf Beendigung der Aufträge an internen "+getServerTitle()+".")
            {
               @Override
               protected boolean body()
               {
                  setProgressUnknown();
                  setImmediateClose(true);

                  try
                  {
                     // Polls once per second until no task is running or the user aborts the
                     // activity; an interrupted sleep also ends the wait.
                     while(wasAborted() == false)
                     {
                        if ( checkRunningTasks().length == 0 )
                           break;
                        Thread.sleep(1000L);
                     }
                  }
                  catch(Exception ex)
                  {
                  }

                  return true;
               }
            };

            AktivitaetenVerwalter.getInstance().startModal(akt,comp);

            // If tasks are still running after the modal wait, a No answer vetoes the finish
            // through PropertyVetoException. A Yes applies transition 5, which switchTask's
            // messages call Reset, to every task still reported.
            if ( checkRunningTasks().length > 0 )
            {
               int n = JOptionPane.showConfirmDialog(
                  Functions.getFrame(comp),
                  "Es gibt noch Aufträge an den internen "+getServerTitle()+", die nicht beendet sind.\n"+
                  "Sollen diese abgebrochen werden?",
                  Functions.getTitle(),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE);
               if ( n != JOptionPane.YES_OPTION )
                  throw new PropertyVetoException("Cancelled",null);

               // The list is fetched again because tasks may have ended while the dialog was open.
               tasks = checkRunningTasks();
               for ( ITask task : tasks )
               {
                  try
                  {
                     mManager.switchTask(task,5);
                  }
                  catch(Exception ex)
                  {
                     // A task that cannot be switched is only logged and stops neither the other
                     // tasks nor the logoff.
                     logger.error("",ex);
                  }
               }
            }
         }
      }

      logoutFromTaskManager();
   }

   //=========================================================================
   private ITask[] checkRunningTasks()
   {
      // Any error from the manager counts as no running tasks, so a lost connection does not block
      // finishing.
      try
      {
         return mManager.getRunningTasks();
      }
      catch(Exception ex)
      {
         return new ITask[0];
      }
   }

   //=========================================================================
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      mPropertyChangeSupport.addPropertyChangeListener(listener);
   }

   //=========================================================================
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      mPropertyChangeSupport.removePropertyChangeListener(listener);
   }

   //=========================================================================
   public synchronized
   ITask registerTaskClient(TaskClient client, String procedure)
   {
      // The client id serves as task id of the TaskIdent, so each client and procedure pair has
      // its own task. It is reused from mPendingTasks if known, otherwise created with the
      // client's Dienststelle.
      long clientId = client.getClientId();

      if ( logger.isTraceEnabled() )
      {
         logger.trace("TaskClient: "+client);
         logger.trace("TaskClient register: "+procedure+"("+clientId+")");
      }

      TaskIdent ct = new TaskIdent(clientId,procedure);
      ITask task = getOrCreateTask(ct,client.getDienststelleId());

      Vector<TaskClient> v = mTaskClients.get(ct);
      if ( v == null )
      {
         v = new Vector<>();
         mTaskClients.put(ct,v);
      }

      // A client is added only once per identity, so registering again does not cause double
      // notification.
      if ( v.contains(client) == false )
      {
         v.addElement(client);
         logger.trace("added");
      }

      logger.trace("Task: {}",task);
    
      return task;
   }

   //=========================================================================
   public synchronized
   ITask createTask(TaskClient client, String procedure)
   {
      // Unlike registerTaskClient, this always builds a new Task, replaces any pending entry for
      // the same id and procedure, and registers no client.
      long clientId = client.getClientId();

      TaskIdent ct = new TaskIdent(clientId,procedure);
      ITask task = new Task(ct.mTaskId,mJdbcUser,mJdbcPasswordEncoded,ct.mProcedure,client.getDienststelleId());

      mPendingTasks.put(ct,task);

      return task;
   }

   //=========================================================================
   public boolean isMyTask(ITask task)
   {
      // Compares user and encoded password with this session's values; two nulls count as equal.
      String userId = task.getUserId();
      String passwd = task.getPassWd();

      return Objects.equals(userId, mJdbcUser)
         && Objects.equals(passwd, mJdbcPasswordEncoded);
   }

   //=========================================================================
   private
   ITask getOrCreateTask(TaskIdent ct, int dstId)
   {
      ITask task = mPendingTasks.get(ct);

      if ( task == null )
      {
         task = new Task(ct.mTaskId,mJdbcUser,mJdbcPasswordEncoded,ct.mProcedure,dstId);
         mPendingTasks.put(ct,task);
      }

      return task;
   }

   //=========================================================================
   public synchronized void unregisterTaskClient(TaskClient client, ITask task)
   {
      if ( logger.isTraceEnabled() )
      {
         logger.trace("TaskClient: "+client);
         logger.trace("TaskClient unregister: "+task);
      }

      // Without a task the client's entry cannot be found, so the call is ignored.
      if ( task == null )
         return;

      // The key is rebuilt from the task's id and procedure, which must match the values used at
      // registration.
      TaskIdent ct = new TaskIdent(task);
      Vector<?> v = mTaskClients.get(ct);
      if ( v != null )
      {
         v.removeElement(client);
         // Empty lists are removed so the map only holds identities that still have listeners.
         if ( v.isEmpty() )
            mTaskClients.remove(ct);
      }
   }

   //=========================================================================
   public ITaskManager getTaskManager()
   {
      return mManager;
   }

   //=========================================================================
   private void setTaskManager(ITaskManager manager)
   {
      // PropertyChangeSupport fires nothing when old and new are equal and non-null; during
      // shutdown no event is fired at all.
      ITaskManager old = mManager;
      mManager = manager;

      if ( mShutdown == false )
         mPropertyChangeSupport.firePropertyChange(PROP_TASK_MANAGER,old,mManager);
   }

   //=========================================================================
   public void reconnectToTaskManagerInteractive(Component caller)
      throws FWException
   {
      try
      {
         reconnectToTaskManager();
      }
      catch(FWException ex)
      {
         // The question is skipped when already internal or when internal start is forbidden, and
         // the original error is rethrown.
         if ( mIsInternal || checkStartInternal() == StartInternal.NEVER )
            throw ex;

         // Without a caller, the main component's window becomes the dialog parent.
         Window window = Functions.getWindow(caller == null ? Functions.getMainComponent() : caller);
         if ( askStartInternal(ex,window) == false )
            throw new FWException("Die Aktion wurde abgebrochen.");

         // If this second attempt fails, its exception goes to the caller.
         mIsInternal = true;
         reconnectToTaskManager();
      }
   }

   //=========================================================================
   public synchronized void reconnectToTaskManager()
      throws FWException
   {
      String title = getServerTitle();

      // An external connection needs the RMI name; internal mode does not use mServer.
      if ( mServer == null && mIsInternal == false )
      {
         throw new FWException(
            "Fehler beim Verbindungsaufbau zu "+title+".\n"+
            "Der Rechnername des Servers ist nicht gesetzt.",
            null);
      }

      ITaskManager manager = null;
      try
      {
         if ( mIsInternal )
         {
            // The local manager is created only once and reused on later calls.
            if ( mManager == null )
            {
               String driver = AppSettings.getInstance().getDatabaseDriver();
               String url = AppSettings.getInstance().getDatabaseURL();
               String dbUser = AppSettings.getInstance().getBatchServerJdbcUser();
               String dbPasswd = AppSettings.getInstance().getBatchServerJdbcPassword();

               // Empty batch server credentials fall back to the logged-in user and the plain
               // password from AppUserAuth.
               if ( dbUser == null || dbUser.length() == 0 )
                  dbUser = mJdbcUser;
               if ( dbPasswd == null || dbPasswd.length() == 0 )
                  dbPasswd = AppUserAuth.getInstance().getJdbcPassword();

               logger.info("Creating local TaskManager");
               manager = TaskManagerFactory.createLocal(driver,url,dbUser,dbPasswd,restrictDienststelle());
            }
            else
            {
               manager = mManager;
            }
         }
         else
         {
            if ( mManager == null )
               logger.info("Looking up remote TaskManager using {}",mServer);
            // The remote manager is looked up on every call; equals below decides whether the
            // result counts as a new manager.
            manager = (ITaskManager)Naming.lookup(mServer);
         }
      }
      catch(Exception ex)
      {
         // Any lookup or creation error drops the current manager, firing a change to null, before
         // the FWException is thrown.
         setTaskManager(null);
         String message;

         if ( mIsInternal )
            message = "Fehler beim internen Start von "+title+".";
         else
            message = "Fehler beim Verbindungsaufbau zu "+title+" auf Rechner "+mServerHost+".\n"+
                      "Bitte prüfen Sie, ob "+title+" auf diesem Rechner läuft.";
         logger.warn(message,ex);
         throw new FWException(message,ex);
      }

      // Login happens only for a new or changed manager; calling again while connected to an equal
      // manager does nothing more.
      if ( mManager == null || mManager.equals(manager) == false )
      {
         logger.info("{}",manager);

         setTaskManager(manager);
         boolean success = false;
         try
         {
            if ( mCallback == null )
               mCallback = mIsInternal ? new CallBack() : createRemoteCallback();

            try
            {
               ITask myTasks[];
               Integer filterDstID = restrictDienststelle();

               if ( filterDstID == null )
                  myTasks = manager.loginForAll(mJdbcUser,mCallback);
               else
                  myTasks = manager.loginForDst(mJdbcUser,filterDstID,mCallback);

               // The automatic reset is applied first to the tasks returned by login; initTasks
               // then hands these same task objects to the registered clients.
               checkResetTasks(myTasks);

               initTasks(myTasks);
               success = true;
            }
            catch(Exception ex)
            {
               String message = "Bei der Anmeldung an "+title+" ist ein Fehler aufgetreten.\n";
               logger.warn(message,ex);
               throw new FWException(message,ex);
            }
         }
         finally
         {
            // On any failure, manager and callback are cleared so the next attempt starts with a
            // fresh login and a new callback.
            if ( success == false )
            {
               setTaskManager(null);
               mCallback = null;
            }
         }
      }
   }

   //=========================================================================
   private ICallBack createRemoteCallback()
      throws FWException
   {
      // Tries each port from min to max until a RemoteCallBack can be constructed. With the range
      // 5000-5002 and all ports busy, it makes three attempts and reports the range; with 0-0 it
      // makes one attempt.
      ICallBack callback = new CallBack();
      ICallBack result;

      int portMin = mCallbackPort[0];
      int portMax = mCallbackPort[1];
      int port;

      Exception lastEx = null;

      logger.info("Creating RemoteCallBack using ports {} - {} ...",portMin,portMax);

      port = portMin;
      while ( port <= portMax )
      {
         try
         {
            result = new RemoteCallBack(callback,port);
            logger.info("RemoteCallBack created");
            logger.info("{}",result);
            return result;
         }
         catch(RemoteException ex)
         {
            // Only the last RemoteException is kept as the cause of the final error.
            lastEx = ex;
         }
         ++port;
      }

      String title = getServerTitle();
      String message;

      if ( portMin < portMax )
         message = "Fehler bei "+title+"-TaskManager-Callback-Erzeugung.\n"+
                   "Die Portnummern aus dem konfigurierten Bereich "+portMin+"-"+portMax+" sind belegt.";
      else if ( portMin == 0 )
         message = "Fehler bei "+title+"-TaskManager-Callback-Erzeugung auf anonymem Port 0.";
      else
         message = "Fehler bei "+title+"-TaskManager-Callback-Erzeugung auf konfiguriertem Port "+portMin+".";

      throw new FWException(message,lastEx);
   }

   //=========================================================================
   private synchronized void logoutFromTaskManager()
      throws FWException
   {
      // Only a connected manager is logged off; if logoff throws, mManager stays set.
      if ( mManager == null )
         return;

      try
      {
         // The callback id identifies this client's registration at the manager.
         mManager.logoff(mJdbcUser,mCallback.getId());
         setTaskManager(null);
      }
      catch(Exception ex)
      {
         throw new FWException("Bei der Abmeldung von "+getServerTitle()+" ist ein Fehler aufgetreten.\n",ex);
      }
   }

   //=========================================================================
   public void launchTask(ITask task)
      throws FWException
   {
      // With an internal manager, batch tasks are refused and only immediate execution is allowed.
      if ( mIsInternal && task.isBatch() )
         throw new FWException("Im internen Betrieb ist nur sofortige Ausführung möglich");

      switchTask(task,1);
   }

   //=========================================================================
   public void resetTask(ITask task)
      throws FWException
   {
      switchTask(task,5);
   }

   //=========================================================================
   public void finishTask(ITask task)
      throws FWException
   {
      switchTask(task,4);
   }

   //=========================================================================
   private void switchTask(ITask task, int transition)
      throws FWException
   {
      // The state returned by the manager is written back to the given task, so callers see it
      // without waiting for a notification.
      String title = getServerTitle();

      if ( mManager == null )
         throw new FWException("Keine Verbindung zu "+title+".",null);

      try
      {
         task.setState(mManager.switchTask(task,transition));
      }
      catch(ITaskManager.CannotDBConnect ex)
      {
         String message = title+" meldet Fehler beim Verbinden zur Datenbank für Benutzer "+task.getUserId()+".\n";
         message += "Prüfen Sie, ob die Datenbank läuft und das Kennwort nicht inzwischen geändert wurde.";
         throw new FWException(message,ex);
      }
      catch(Exception ex)
      {
         String what;

         // Only transitions 1 and 5 have a name in the message; others appear by number, e.g.
         // "Transition 4".
         if ( transition == 1 )
            what = "Start";
         else if ( transition == 5 )
            what = "Reset";
         else
            what = "Transition "+transition;

         String message = title+" meldet Fehler bei "+what+" eines Auftrags für Benutzer "+task.getUserId()+".\n";
         throw new FWException(message,ex);
      }
   }

   //=========================================================================
   private synchronized
   Vector<TaskClient> getTaskClients(ITask task)
   {
      // Besides looking up the clients, stores the given task as the newest pending one, so
      // registerTaskClient later returns this object; returns null when nobody listens.
      TaskIdent ct = new TaskIdent(task);
      mPendingTasks.put(ct,task);
      return mTaskClients.get(ct);
   }

   //=========================================================================
   private synchronized
   void initTasks(ITask[] tasks)
   {
      // Runs on the calling thread while holding the lock, not through mExecutor, so login only
      // returns after all clients got the initial states.
      CallBackExecution t = new CallBackExecution(tasks);
      t.run();
   }

   //=========================================================================
   private synchronized void checkResetTasks(ITask[] tasks)
   {
      for ( ITask task : tasks )
      {
         int state = task.getState();
         // Only tasks in state 4 that isAutoResetTask accepts are switched with transition 5;
         // failures are ignored.
         if ( state == 4 && isAutoResetTask(task) )
         {
            try
            {
               mManager.switchTask(task,5);
            }
            catch(Exception ex)
            {
            }
         }
      }
   }

   //=========================================================================
   protected boolean isAutoResetTask(ITask task)
   {
      // By default no task is reset automatically.
      return false;
   }

   //=========================================================================
   private void initialize()
   {
      StartInternal startInternal;

      startInternal = checkStartInternal();
      // Only ALWAYS selects internal operation at first; ASK and NEVER start with the external
      // server.
      mIsInternal = startInternal == StartInternal.ALWAYS;

      // Without a server name no connection is attempted, not even an internal one, and mManager
      // stays null until reconnectToTaskManager is called.
      if ( mServer == null )
      {
         return;
      }

      try
      {
         reconnectToTaskManager();
      }
      catch(Exception ex)
      {
         Window window = Functions.getWindow(Functions.getMainComponent());
         
         // Errors in internal mode, or when internal start is forbidden, are only shown through
         // ErrorHandler and are not rethrown.
         if ( mIsInternal || startInternal == StartInternal.NEVER )
         {
            ErrorHandler.handle(ex,window);
            return;
         }

         if ( askStartInternal(ex,window) )
         {
            mIsInternal = true;
            try
            {
               reconnectToTaskManager();
            }
            catch(Exception exx)
            {
               ErrorHandler.handle("Beim internen Start von "+getServerTitle()+" ist ein Fehler aufgetreten.\n",exx,window);
            }
         }
      }
   }

   //=========================================================================
   protected boolean askStartInternal(Throwable ex, Window window)
   {
      // The dialog shows the logged error message, a details button for the exception and the
      // question; only Yes returns true, and closing the dialog counts as No.
      String message = ErrorHandler.logError(null,ex);

      JButton but = ErrorHandler.getInstance().createDetailsButton(null,ex);
      JPanel buttons = new JPanel(new BorderLayout());
      buttons.add(but,BorderLayout.WEST);

      Object[] contents = new Object[]
      {
         message," ",
         buttons," ",
         "Soll "+getServerTitle()+" intern als Teil der Anwendung gestartet werden?",
      };

      int opt = JOptionPane.showConfirmDialog(window,contents,Functions.getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);

      return opt == JOptionPane.YES_OPTION;
   }

   //=========================================================================
   //=========================================================================
   private class CallBack
      extends AbstractCallBack
   {
      @Override
      public void notify(ITask task)
         throws RemoteException
      {
         // Returns at once; the work runs later on the single executor thread.
         mExecutor.submit(new CallBackExecution(task));
      }
   }

   //=========================================================================
   //=========================================================================
   private class CallBackExecution
      implements Runnable
   {
      private final ITask mTasks[];

      public CallBackExecution(ITask task)
      {
         mTasks = new ITask[] { task } ;
      }

      public CallBackExecution(ITask[] task)
      {
         // The array is cloned so later changes by the caller do not affect delivery.
         mTasks = task.clone();
      }

      @Override
      public void run()
      {
         Vector<TaskClient> v;
         TaskClient client;

         for ( ITask task : mTasks )
         {
            if ( logger.isDebugEnabled() )
               logger.debug("notification: "+task.getProcedure()+"("+task.getTaskId()+"), newState: "+task.getState());

            // getTaskClients also records the notified task as the newest pending task.
            v = getTaskClients(task);
            if ( v == null )
               continue;

            @SuppressWarnings("unchecked")
            Vector<TaskClient> vCopy = (Vector<TaskClient>)v.clone();

            for ( TaskClient client1 : vCopy )
            {
               client = client1;

               if ( logger.isTraceEnabled() )
               {
                  logger.trace("notify Client: "+client);
                  logger.trace("about Task: "+task);
               }

               client.notifyChange(task);
            }
         }
      }
   }

   //=========================================================================
   //=========================================================================
   private class TaskIdent
   {
      long mTaskId;
      String mProcedure;

      public TaskIdent(long taskId, String procedure)
      {
         mTaskId = taskId;
         mProcedure = procedure;
      }

      public TaskIdent(ITask task)
      {
         mTaskId = task.getTaskId();
         mProcedure = task.getProcedure();
      }

      @Override
      public boolean equals(Object obj)
      {
         if ( obj == null || obj instanceof TaskIdent == false )
            return false;

         // Two identities are equal when both id and procedure match.
         return ((TaskIdent)obj).mTaskId == mTaskId &&
                mProcedure.equals(((TaskIdent)obj).mProcedure);
      }

      @Override
      public int hashCode()
      {
         // The hash uses only the id, truncated to int; identities with the same id but another
         // procedure share a bucket and are told apart by equals.
         return (int)mTaskId;
      }
   }

   //=========================================================================
   //=========================================================================
   private class Cleaner
      extends Thread
   {
      public Cleaner()
      {
      }

      @Override
      public void run()
      {
         try
         {
            logger.trace("Shutdown Hook started");
            // Set first so setTaskManager fires no property change while the JVM exits.
            mShutdown = true;
            // Runs non-interactively; every Throwable is swallowed so the shutdown is not held up.
            finish(false,null);
         }
         catch(Throwable th)
         {
         }
         logger.trace("Shutdown Hook finished");
      }
   }
}
