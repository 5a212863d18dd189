/*
 * Tracks database tasks per user, runs each as a stored function call on its own thread, and
 * pushes every state change to registered client callbacks. Clients register through the login
 * methods and drive tasks with switchTask (launch 1, kill 4, cancel 5). Worker threads report back
 * through updateTask (start 2, stop 3, finish 4). Task state runs initial 0, ready 1, started 2,
 * stopped 3, finished 4, and each change is written through TMDB. Every table is keyed by the
 * task's call string. Batch tasks with a future start time wait in state ready until a single
 * WakeupThread, aimed at the earliest ready task, starts them.
 */
package de.priletia.uis.xfw.task.server;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a list of tasks of several clients. Sends a notification to all
 * clients if a task changes its state.
 */
public class TaskManager implements ITaskManager {
    private final static Logger logger = LoggerFactory.getLogger(TaskManager.class);

    /**
     * Initial Hashtable capacities; initialUsers and additionalUsers are also the IdManager
     * constructor arguments for callback ids.
     */
    private final static int initialUsers = 256;
    private final static int additionalUsers = 64;
    private final static int initialCallBacks = 32;
    private final static int initialTasks = 256;

    private final static String NL
        = System.getProperty("line.separator");

    /**
     * Key prefix for this manager's settings, such as PROP_PREFIX + ".runningTasksNotifier".
     */
    private final static String PROP_PREFIX
        = AppSettings.getInstance().prop_taskman;

    /**
     * Sleep time of the periodic re-notifier in milliseconds; zero or negative means no notifier
     * thread was started.
     */
    private int runningTasksNotifierPeriod;

    // for debugging
    public static synchronized void checkMem(String text) {
        // Does nothing unless trace logging is on, so the frequent calls from login and launch
        // cost almost nothing otherwise.
        if (!logger.isTraceEnabled()) { return; }
        
        logger.trace (NL + "**** " + text);
        Runtime rt = Runtime.getRuntime();
        long maxMem   = rt.maxMemory();
        long totalMem = rt.totalMemory();
        long freeMem  = rt.freeMemory();
        logger.trace("  max memory:   " + maxMem);
        logger.trace("  total memory: " + totalMem);
        logger.trace("  free memory:  " + freeMem);
        // Used memory is total minus free, e.g. total 512 MB and free 128 MB log 384 MB.
        logger.trace("  used memory:  " + (totalMem - freeMem));
        logger.trace("****");
    }

    /**
     * Package-private constructor that reads the notifier setting and may start the notifier
     * thread.
     */
    TaskManager() {
        AppSettings settings = AppSettings.getInstance();
        try {
            // The setting is in minutes and defaults to "0", which disables the notifier.
            String propNotifyRunningTasks = settings.getProperty(PROP_PREFIX+".runningTasksNotifier", "0");
            // Example: "5" gives 5 * 60000 = 300000 ms. "-1" gives -60000 and no thread. A
            // non-numeric value throws before assignment, so the period stays 0.
            this.runningTasksNotifierPeriod = 60000 * Integer.parseInt(propNotifyRunningTasks);
            if (this.runningTasksNotifierPeriod > 0) {
                Thread notifier = new Thread(this::runningTasksNotifier);
                notifier.start();
            }
        } catch (NumberFormatException ignore) {}
        logger.info("runningTasksNotifierPeriod: "+this.runningTasksNotifierPeriod);
    }


    /**
     * Body of the notifier thread: every period it re-sends each started task to its clients,
     * acting as a heartbeat for long-running calls.
     */
    private void runningTasksNotifier() {
        while (true) {
            try {
                // Only an interrupt ends the loop. Any other exception is swallowed so one failed
                // round does not stop later rounds.
                Thread.sleep(this.runningTasksNotifierPeriod);
                // Reads executeTable without taking the manager's monitor; getRunningTasks works
                // on a copy of the thread list.
                for (ITask task: this.getRunningTasks()) { 
                    if (task.getState()==2) { // started
                        logger.trace("Running: "+task.getTaskId());
                        // The single-argument overload finds the owner by user id and skips tasks
                        // whose user is no longer registered.
                        this.notifyClients(task);
                    }
                }
            } catch (InterruptedException ex) {
                return;
            } catch (Exception ex) {}
        }
    }

    /**
     * In restricted mode, future batch launches are refused, restartTask starts nothing, and
     * checkWakeup schedules nothing.
     */
    public void setRestrictedMode(boolean restrictedMode) {
        mRestrictedMode = restrictedMode;
    }

    /**
     * Registers a task under its user (creating the user if needed) and settles it by its stored
     * state. Initial entries are discarded. Ready tasks that are due are started. Started, stopped
     * and finished tasks are only logged.
     */
    public void restartTask(final Task t) throws SQLException {
        String userId = t.getUserId();
        User u  = getOrCreateUser(userId);
        u.addTask(t);

        switch (t.getState()) {
        case 0: // initial
            // An initial task has nothing to resume, so both its DB entry and the user's entry are
            // removed again.
            TMDB.deleteTaskEntry(t);
            u.removeTask(t);
            if (logger.isDebugEnabled()) {
                logger.debug("RESTART: "+t.getCall()+" initial");
            }
            break;
        case 1: // ready
            // Starts now if not restricted and either not batch or already due. Example: a batch
            // start time 1000 ms in the past starts now; one in the future stays ready for the
            // wakeup thread.
            if ((! mRestrictedMode) && 
                (! t.isBatch() || t.getStartTime() <= System.currentTimeMillis())
                ) {
                try {
                    ExecuteThread thr = createAndStartExecuteThread(t);
                    // State becomes started only after the thread and its connection exist. If
                    // connecting fails, control goes to the catch and the state stays ready.
                    t.setState(2);
                    TMDB.updateTaskEntry(t);
                    executeTable.put(t.getCall(), thr);
                    if (logger.isInfoEnabled()) {
                        logger.info("RESTART: "+t.getCall()+" ready --> started");
                    }
                } catch (Exception e) {
                    // On failure only the DB entry is deleted; the task stays in the user's table
                    // in state ready.
                    TMDB.deleteTaskEntry(t);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("RESTART: "+t.getCall()+" ready");
                }
            }
            break;
        case 2: // started
            if (logger.isDebugEnabled()) {
                logger.debug("RESTART: "+t.getCall()+" started");
            }
            break;
        case 3: // stopped
            if (logger.isDebugEnabled()) {
                logger.debug("RESTART: "+t.getCall()+" stopped");
            }
            break;
        case 4: // finished
            if (logger.isDebugEnabled()) {
                logger.debug("RESTART: "+t.getCall()+" finished");
            }
            break;
        }
    }

    /**
     * Builds the first wakeup thread from all ready tasks. It relies on wakeup being null at that
     * point, because checkWakeup only tolerates a null task on that path.
     */
    public void restartWakeup() {
        checkWakeup(null);
    }

    /**
     * Registers the callback in the user's own client table, so it hears only about that user's
     * tasks. Returns that user's current tasks.
     */
    public synchronized ITask[] login(String userId, ICallBack callBack)
            throws RemoteException, ITaskManager.CallbackException
    {
        checkMem("login");
        logger.info("TaskManager: login called by {}", userId);

        User user = getOrCreateUser(userId);
        int callBackId = assignCallbackId(callBack);
        user.addClient(callBackId, callBack);

        ITask[] list = user.getTaskList();
        return list;
    }


    /**
     * Registers the callback in the common table, so it is notified of every task of every user.
     * Returns all current tasks.
     */
    public synchronized ITask[] loginForAll(String userId, ICallBack callBack)
            throws RemoteException, ITaskManager.CallbackException
    {
        checkMem("loginForAll");
        logger.info("TaskManager: loginForAll called by {}", userId);

        // The user is still created, which keeps the later logoff from failing with UnknownUserId.
        getOrCreateUser(userId);
        int callBackId = assignCallbackId(callBack);
        commonCallBackTable.put(callBackId, callBack);

        ITask[] list = getAllTasks(task -> true);
        return list;
    }


    /**
     * Registers the callback for one destination id only. Notifications reach it for tasks with
     * that dstId.
     */
    public synchronized ITask[] loginForDst(
            String userId, int dstId, ICallBack callBack)
            throws RemoteException, ITaskManager.CallbackException {
        checkMem("loginForDst");
        logger.info("TaskManager: loginForDst called by {}", userId);

        getOrCreateUser(userId);
        int callBackId = assignCallbackId(callBack);
        Map<Integer, ICallBack> table = getOrCreateCallBackTableForDst(dstId);
        table.put(callBackId, callBack);

        // The initial list also includes tasks whose destination is unspecified, while later
        // notifications use only the task's dstId.
        ITask[] list = getAllTasks(task ->
                task.getDstId() == dstId || task.isDstIdUnspecified());
        return list;
    }

    /**
     * Lookup or lazy creation of the per-user entry. Users are removed again in logoff once they
     * have neither tasks nor clients.
     */
    private User getOrCreateUser(String userId) {
        if (userTable.containsKey(userId)) {
            return userTable.get(userId);
        }
        User user = new User();
        userTable.put(userId, user);
        return user;
    }

    /**
     * Draws a fresh id from the shared IdManager and pushes it to the client with setId. A remote
     * failure is logged and wrapped as CallbackException.
     */
    private int assignCallbackId(ICallBack callBack)
            throws ITaskManager.CallbackException {
        int callBackId = CallBackIdManager.getNewId();
        try {
            logger.info("use Callback: {}", callBack);
            callBack.setId(callBackId);
            return callBackId;
        } catch (RemoteException ex) {
            logger.error("", ex);
            throw ITaskManager.CallbackException.of(ex);
        }
    }

    /**
     * Returns the callback map for a destination, creating and storing an empty one on first use
     * so later puts land in the shared table.
     */
    private Map<Integer, ICallBack>
            getOrCreateCallBackTableForDst(int dstId) {
        Integer key = dstId;
        Map<Integer, ICallBack> result = dstCallBackTables.get(key);
        if (result != null)
            return result;
        result = new Hashtable<Integer, ICallBack>(initialCallBacks);
        dstCallBackTables.put(key, result);
        return result;
    }

    /**
     * Removes a callback id from whichever table holds it, releases the id and drops the user once
     * it has no tasks and no clients. An unknown user gives UnknownUserId.
     */
    public synchronized void logoff(String userId, int callBackId)
        throws  RemoteException, ITaskManager.UnknownUserId, ITaskManager.UnknownCallBackId {
        logger.info("TaskManager: logoff called by {}", userId);
        
        // Boxed once so the Hashtable lookups match by Integer key.
        Integer cid = callBackId;
        if (userTable.containsKey(userId)) {
            User user = userTable.get(userId);
            boolean removed = false;
            // removing from commonCallBackTable, 
            // if exists
            if (commonCallBackTable.containsKey(cid)) {
                commonCallBackTable.remove(cid);
                removed = true;
            }
            // removing from dstCallBackTables, 
            // if exists
            for (Map<Integer, ICallBack> table : dstCallBackTables.values()) {
                if (table.containsKey(cid)) {
                    table.remove(cid);
                    removed = true;
                }
            }
            // removing from callBackTable, 
            // if not removed from commonCallBackTable or dstCallBackTables
            if (!removed) {
                // Only the user's own table is checked. An id found nowhere makes removeClient
                // throw UnknownCallBackId before the id release and user cleanup below.
                user.removeClient(callBackId);
            }
            CallBackIdManager.releaseId(callBackId);
            // A user who still owns tasks stays registered even with no clients, so its tasks
            // remain visible to common and destination callbacks.
            if (user.isEmpty())
                userTable.remove(userId);
        } else {
            throw new ITaskManager.UnknownUserId();
        }
    }

    /** 
     * Give back all tasks that are currently running on the server.
     */
    public ITask[] getRunningTasks() throws RemoteException
    {
        // Copying the values first lets the loop run without holding the Hashtable while it checks
        // each thread's task.
        List<TaskThread> threads
            = new ArrayList<TaskThread>(executeTable.values());
        List<ITask> tasks = new ArrayList<ITask>(threads.size());
        for (TaskThread thread: threads) {
            ITask task = thread.task;
            // Tasks in the table with any state other than started are left out.
            if (task!=null && task.getState()==2) { // started
                tasks.add(task);
            }
        }
        ITask[] result = new ITask[tasks.size()];
        tasks.toArray(result);
        return result;
    }


    /** Notify all clients that are addressed by the task about the change
     * in state described in the task parameters.
     * If the transition is launch (1)
     * a new process is created, either a new wakeupThread or a new executeThread.
     * If the transition is kill (4)
     * any running thread will abort and all clients will get notified.
     */
    public synchronized int switchTask(ITask task, int transition)
        throws
            RemoteException,
            ITaskManager.UncommittedTask, ITaskManager.UnknownUserId, ITaskManager.InvalidEvent,
            ITaskManager.CannotDBConnect, SQLException
    {
        // Both catch branches only log the task and transition, then rethrow the same exception,
        // so callers see the original type.
        try {
            return switchTaskImpl(task, transition);
        } catch (RemoteException
                | ITaskManager.UncommittedTask
                | ITaskManager.UnknownUserId
                | ITaskManager.InvalidEvent
                | ITaskManager.CannotDBConnect
                | SQLException ex) {
            logger.error("switchTask failed: task={}, transition={}",
                    task, transition);
            logger.error("", ex);
            throw ex;
        } catch (RuntimeException | Error ex) {
            logger.error("switchTask failed: task={}, transition={}",
                    task, transition);
            logger.error("", ex);
            throw ex;
        }
    }

    /**
     * Works only for known users. The caller's task object gets the stored task's state and end
     * time first, so the state the client sends is ignored. The method returns the resulting
     * state.
     */
    private synchronized int switchTaskImpl(ITask task, int transition)
            throws
            RemoteException, ITaskManager.UncommittedTask, ITaskManager.UnknownUserId, ITaskManager.InvalidEvent,
            ITaskManager.CannotDBConnect, SQLException
    {
        if (transition == 1) { // launch
            checkMem("launch");
        }

        // The cast requires the caller to pass the server's Task implementation; any other ITask
        // fails with ClassCastException.
        Task t = (Task) task;
        String userId = task.getUserId();
        if (userTable.containsKey(userId)) {
            User u = userTable.get(userId);
            // Matching is by call string. Without a stored match the task counts as initial.
            Optional<Task> myTaskOpt = u.getTaskFor(t);
            // copying state information
            if (myTaskOpt.isPresent()) {
                Task myTask = myTaskOpt.get();
                t.setState(myTask.getState());
                t.setEndTime(myTask.getEndTime());
            } else {
                t.setState(0);
            }

            switch (transition) {
            case 1: // launch
                switch (t.getState()) {
                case 0: // initial
                    // A call not yet owned by this user must not be owned by any other user,
                    // otherwise UncommittedTask is thrown.
                    if (! u.existTask(t))
                        checkUncommittedTask(t);
                    // Added before any DB work, so the task is in the user's table even if the
                    // checks below throw.
                    u.addTask(t);
                    // Future batch: the credentials are tested up front, the task is stored as
                    // ready, and checkWakeup decides whether it becomes the next wakeup target.
                    if (t.isBatch() && t.getStartTime() > System.currentTimeMillis()) {
                        if (mRestrictedMode)
                            throw new ITaskManager.InvalidEvent(t.getCall()+" batch in restricted mode not allowed");
                        checkConnection(t);
                        t.setState(1);
                        TMDB.createTaskEntry(t);
                        notifyClients(u, t);
                        checkWakeup(t);
                    } else {
                        // Anything else runs now. executeTable.put comes after the thread starts,
                        // but the thread reports back through synchronized updateTask and so
                        // cannot remove the entry until this method returns.
                        ExecuteThread thr = createAndStartExecuteThread(t);
                        t.setState(2);
                        TMDB.createTaskEntry(t);
                        notifyClients(u, t);
                        executeTable.put(t.getCall(), thr);
                    }
                    break;
                case 3: // stopped
                case 4: // finished
                    // Removing then adding replaces the stored object with the caller's instance,
                    // so wakeup and execute threads act on that instance. The DB row already
                    // exists, so it is updated, not created.
                    u.removeTask(t);
                    u.addTask(t);
                    if (t.isBatch() && t.getStartTime() > System.currentTimeMillis()) {
                        if (mRestrictedMode) 
                            throw new ITaskManager.InvalidEvent(t.getCall()+" batch in restricted mode not allowed");
                        checkConnection(t);
                        t.setState(1);
                        TMDB.updateTaskEntry(t);
                        notifyClients(u, t);
                        checkWakeup(t);
                    } else {
                        ExecuteThread thr = createAndStartExecuteThread(t);
                        t.setState(2);
                        TMDB.updateTaskEntry(t);
                        notifyClients(u, t);
                        executeTable.put(t.getCall(), thr);
                    }
                    break;
                default:
                    // Launching a ready or started task is rejected.
                    throw new ITaskManager.InvalidEvent(t.getCall()+" launch in state!= initial");
                } // switch (t.getState()) for the launch transition
                break;

            case 4: // kill
                // Kill acts only on a started task. In any other state nothing changes and the
                // current state is returned.
                if (t.getState() == 2) {
                    String key = t.getCall();
                    ExecuteThread et = executeTable.get(key);
                    // abort cancels the statement, interrupts the thread and closes its
                    // connection. The entry is removed here because the aborted thread reports
                    // nothing further.
                    if (et != null) {
                        et.abort();
                        executeTable.remove(key);
                    }
                    t.setState(4);
                    t.setEndTime(System.currentTimeMillis());
                    // The stored task gets the finished state and end time, and it is this stored
                    // object that is persisted and sent to clients.
                    if (myTaskOpt.isPresent()) {
                        Task myTask = myTaskOpt.get();
                        myTask.setState(t.getState());
                        myTask.setEndTime(t.getEndTime());
                        TMDB.updateTaskEntry(myTask);
                        notifyClients(u, myTask);
                    }
                }
                break;

            case 5: // cancel
                switch (t.getState()) {
                case 0: // initial
                    break;
                case 1: // ready
                    // Cancel in any state other than initial resets to initial, deletes the DB
                    // entry, notifies and drops the task from the user. Initial has nothing to
                    // undo.
                    t.setState(0);
                    TMDB.deleteTaskEntry(t);
                    // Notification and removal errors are swallowed so checkWakeup below still
                    // runs and reschedules the wakeup target.
                    try {
                        notifyClients(u, t);
                        u.removeTask(t);
                    } catch (Exception ex) {
                    }
                    checkWakeup(t);
                    break;
                case 2: // started
                    t.setState(0);
                    TMDB.deleteTaskEntry(t);

                    String key = t.getCall();
                    if (executeTable.containsKey(key)) {
                        ExecuteThread et = (ExecuteThread) executeTable.get(key);
                        // Only the statement is cancelled. The thread then sees its cancelled flag
                        // and exits without reporting a stop.
                        et.cancel();
                        executeTable.remove(key);
                    }
                    try {
                        notifyClients(u, t);
                        u.removeTask(t);
                    } catch (Exception ex) {}
                    checkWakeup(t);
                    break;
                case 3: // stopped
                    t.setState(0);
                    TMDB.deleteTaskEntry(t);
                    try {
                        notifyClients(u, t);
                        u.removeTask(t);
                    } catch (Exception ex) {}
                    checkWakeup(t);
                    break;
                case 4: // finished
                    t.setState(0);
                    TMDB.deleteTaskEntry(t);
                    try {
                        notifyClients(u, t);
                        u.removeTask(t);
                    } catch (Exception ex) {}
                    checkWakeup(t);
                    break;
                default:
                    throw new ITaskManager.InvalidEvent(t.getCall() + " unknown state");
                }
                break;

            default:
                throw new ITaskManager.InvalidEvent(t.getCall() + " invalid client event");
            }
            // Returns the state after the transition, e.g. 0 after cancel, 2 after an immediate
            // launch, 1 after a future batch launch.
            return t.getState();
        } else {
            throw new ITaskManager.UnknownUserId();
        }
    }

    /**
     * Update a task with a new state resulting from a state transition event
     * triggered by a server. Notifies all clients that are
     * addressed by the task about the new state.
     * If the transition is start (2)
     * a new executeThread is created.
     */
    private synchronized void updateTask(Task task, int transition) throws
        ITaskManager.UnknownUserId, ITaskManager.UnknownTaskId, ITaskManager.InvalidEvent,
        ITaskManager.CannotDBConnect, SQLException
    {
        // Same log-and-rethrow wrapper as switchTask, for events from the wakeup and execute
        // threads.
        try {
            updateTaskImpl(task, transition);
        } catch (ITaskManager.UnknownUserId
                | ITaskManager.UnknownTaskId
                | ITaskManager.InvalidEvent
                | ITaskManager.CannotDBConnect
                | SQLException ex) {
            logger.error("updateTask failed: task={}, transition={}",
                    task, transition);
            logger.error("", ex);
            throw ex;
        } catch (RuntimeException | Error ex) {
            logger.error("updateTask failed: task={}, transition={}",
                    task, transition);
            logger.error("", ex);
            throw ex;
        } 
    }

    /**
     * Applies server events: start needs ready, stop and finish need started, and any other
     * combination throws InvalidEvent.
     */
    private synchronized void updateTaskImpl(Task t, int transition) throws
        ITaskManager.UnknownUserId, ITaskManager.UnknownTaskId, ITaskManager.InvalidEvent,
        ITaskManager.CannotDBConnect, SQLException
    {
        String userId = t.getUserId();
        if (userTable.containsKey(userId)) {
            // The cast is redundant, since userTable already holds User values.
            User u = (User) userTable.get(userId);
            ExecuteThread thr;
            switch (transition) {
            case 2: // start
                if (t.getState() != 1)
                    throw new ITaskManager.InvalidEvent(t.getCall() + " start in state!=ready");
                try {
                    // If the connection cannot be opened, the task is marked stopped with the
                    // error text and the wakeup moves on. The exception is rethrown to the wakeup
                    // thread, which logs it.
                    thr = createAndStartExecuteThread(t);
                } catch (ITaskManager.CannotDBConnect ex) {
                    t.setState(3);
                    t.setEndTime(System.currentTimeMillis());
                    t.setErrorMessage(ex.toString());
                    // Runs before the DB write so the next ready task is scheduled even if
                    // persisting fails.
                    checkWakeup(t);
                    TMDB.updateTaskEntry(t);
                    notifyClients(u, t);
                    throw ex;
                }
                t.setState(2);
                TMDB.updateTaskEntry(t);
                notifyClients(u, t);
                // Holding the monitor here keeps the new thread's stop or finish report waiting
                // until the entry exists.
                executeTable.put(t.getCall(), thr);
                // The started task is the current wakeup target, so this cancels that wakeup and
                // aims a new one at the next ready task.
                checkWakeup(t);
                break;

            case 3: // stop
                if (t.getState() != 2)
                    throw new ITaskManager.InvalidEvent(t.getCall() + " stop in state!=started");
                t.setState(3);
                t.setEndTime(System.currentTimeMillis());
                TMDB.updateTaskEntry(t);
                // The finished thread is dropped from executeTable, so getRunningTasks and kill no
                // longer see it.
                executeTable.remove(t.getCall());
                notifyClients(u, t);
                break;

            case 4: // finish
                if (t.getState() != 2)
                    throw new ITaskManager.InvalidEvent(t.getCall() + " finish in state!=started");
                t.setState(4);
                t.setEndTime(System.currentTimeMillis());
                TMDB.updateTaskEntry(t);
                executeTable.remove(t.getCall());
                notifyClients(u, t);
                break;

            default:
                throw new ITaskManager.InvalidEvent(t.getCall() + " invalid server event");
            }
        } else {
            throw new ITaskManager.UnknownUserId();
        }
    }

    /**
     * Reads the stored state by call string. An unknown call gives UnknownTaskId and an unknown
     * user gives UnknownUserId.
     */
    public synchronized int getTaskState(ITask task) throws
        RemoteException, ITaskManager.UnknownUserId, ITaskManager.UnknownTaskId
    {
        String userId = task.getUserId();
        if (userTable.containsKey(userId)) {
            User u = (User) userTable.get(userId);
            Task t = u.getTask(task);
            return t.getState();
        } else {
            throw new ITaskManager.UnknownUserId();
        }
    }

    // follwing methods are private to the wakeup process

    private Task current = null;
    /**
     * Pending wakeup thread, aimed at current. Replacing it only sets the old thread's cancelled
     * flag, so the old thread sleeps on and then exits without starting anything.
     */
    private WakeupThread wakeup = null;

    /**
     * Searches all users' ready tasks for one starting earlier than t's start time. With exist
     * false it returns the earliest; with exist true it returns the first earlier one found, or t
     * itself if none.
     */
    private Task getFirst(Task t, boolean exist) {
        long firstTime;
        Task firstTask;
        if (t==null) {
            firstTime = Long.MAX_VALUE;
            firstTask = null;
            exist = false;
        } else {
            firstTime = t.getStartTime();
            firstTask = t;
        }

        for (User u: userTable.values()) {
            for (Task task: u.getTasks()) {
                // Strictly earlier only. Example: current at 100 and ready tasks at 100 and 80
                // give the task at 80, while a tie at 100 keeps current.
                if (task.getState() == 1 // ready
                    && task.getStartTime() < firstTime) {
                    if (exist)
                        return task;
                    firstTime = task.getStartTime();
                    firstTask = task;
                }
            }
        }
        return firstTask;
    }

    /**
     * Keeps the single wakeup thread aimed at the earliest ready task after task t changed.
     */
    private void checkWakeup(Task t) {
        if (mRestrictedMode) { return; }
        // No pending wakeup: one is created for the earliest ready task, or none if nothing is
        // ready.
        if (wakeup == null) {
            current = getFirst(null, false);
            if (current != null) {
                wakeup = new WakeupThread(this, current);
            } else {
                wakeup = null;
            }
        } else {
            // The changed task is the current target, e.g. it was started, cancelled or failed, so
            // the target is recomputed from scratch.
            if (current.getCall().equals(t.getCall())) {
                wakeup.cancelled = true;
                current = getFirst(null, false);
                if (current != null) {
                    wakeup = new WakeupThread(this, current);
                } else {
                    wakeup = null;
                }
            } else {
                // Another task changed, so the wakeup is retargeted only if some ready task now
                // starts earlier than current.
                Task newFirst = getFirst(current, true);
                if (! current.getCall().equals(newFirst.getCall())) {
                    current = newFirst;
                    wakeup.cancelled = true;
                    wakeup = new WakeupThread(this, newFirst);
                }
            }
        }
    }

    /**
     * Flattens all users' tasks into an array, keeping those the predicate accepts.
     */
    private ITask[] getAllTasks(Predicate<ITask> condition) {
        List<ITask> taskList = new ArrayList<ITask>();
        for (User u: userTable.values()) {
            for (ITask task: u.getTasks()) {
                if (condition.test(task)) {
                    taskList.add(task);
                }
            }
        }
        ITask[] result = new ITask[taskList.size()];
        return taskList.toArray(result);
    }

    /**
     * Throws UncommittedTask if any user already holds a task with the same call string, naming
     * that user in the message.
     */
    private void checkUncommittedTask(Task t) throws ITaskManager.UncommittedTask {
        for (User u: userTable.values()) {
            if (u.existTask(t)) {
                Task tt = null;
                try {
                    tt = u.getTask(t);
                } catch (Exception ex) {}
                if (tt != null)
                    throw new ITaskManager.UncommittedTask("task uncommitted by user: " + tt.getUserId());
            }
        }
    }

    /**
     * A task whose user is no longer registered is not sent to anyone.
     */
    private void notifyClients(ITask task) {
        String userId = task.getUserId();
        if (userTable.containsKey(userId)) {
            User user = (User) userTable.get(userId);
            notifyClients(user, task);
        }
    }

    /**
     * Each change goes to all common callbacks, then to the task's destination callbacks, then to
     * the owner's own clients.
     */
    private void notifyClients(User user, ITask task) {
        // notify common callbacks
        notifyClients(task, commonCallBackTable);

        // notify destination related callbacks
        Map<Integer, ICallBack> dstTable
                = dstCallBackTables.get (task.getDstId());
        if (dstTable != null)
            notifyClients(task, dstTable);

        // notify task owners
        user.notifyClients(task);
    }

    /**
     * Callbacks are called in turn. One that throws RemoteException is removed from its table, so
     * a client that has gone away stops receiving events.
     */
    private static void notifyClients(
            ITask task, Map<Integer, ICallBack> callBackTable) {
        // use an iterator to drop unreachable callbacks while iterating
        Iterator<Map.Entry<Integer, ICallBack>> iter
                = callBackTable.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ICallBack> entry = iter.next();
            ICallBack cb = entry.getValue();
            try {
                cb.notify(task);
            } catch (RemoteException ex) {
                iter.remove();
            }
        }
    }

    /**
     * Opens and at once closes a connection with the task's user id and decrypted password. A
     * batch task is stored as ready only if its credentials work now.
     */
    private void checkConnection(Task t)
        throws ITaskManager.CannotDBConnect
    {
        Connection con = null;
        try {
            Class.forName(TMDB.driver); // to connect the database
            if (logger.isInfoEnabled())
                logger.info("  Connect"+NL+"        Host: "+TMDB.host+NL+"        User: "+t.getUserId());
            con = DriverManager.getConnection(TMDB.host, t.getUserId(), decrypt(t.getPassWd()));
        } catch (Exception exc) {
            // Any failure, including a missing driver class, is wrapped as CannotDBConnect.
            throw ITaskManager.CannotDBConnect.of(exc);
        }

        if (logger.isInfoEnabled())
            logger.info("  connection '"+con+"' checked for "+t.getCall());
        try {
            con.close();
            if (logger.isInfoEnabled())
                logger.info("  connection '"+con+"' closed for "+t.getCall());
        } catch (Exception ex) {
            // A failed close is only logged, since the credentials were already proven.
            logger.warn ("Could not close to DB: ", ex);
        }
    }

    /**
     * Opens the connection the task will run on and hands it to a new ExecuteThread that starts at
     * once and closes it when done. On failure no thread is created.
     */
    private ExecuteThread createAndStartExecuteThread(Task t)
        throws ITaskManager.CannotDBConnect
    {
        Connection con = null;
        try {
            Class.forName(TMDB.driver); // to connect the database
            if (logger.isInfoEnabled())
                logger.info("  Connect"+NL+"        Host: "+TMDB.host+NL+"        User: "+t.getUserId());
            con = DriverManager.getConnection(TMDB.host, t.getUserId(), decrypt(t.getPassWd()));
            // Connection warnings are passed to Global.warning with this logger.
            Global.warning(con.getWarnings(), logger);
        } catch (Exception exc) {
            throw ITaskManager.CannotDBConnect.of(exc);
        }
        if (logger.isInfoEnabled())
            logger.info("  connection '"+con+"' opened for "+t.getCall());
        return new ExecuteThread(this, t, con);
    }

    /**
     * Turns the stored password value back into the one used for DriverManager via AppUserAuth's
     * decValue.
     */
    private String decrypt(String passWd) {
        return AppUserAuth.getInstance().decValue(passWd);
    }

    /* **************************** Helper ******************************** */
    private static String formatCurrentTime() {
        // Current time in Date.toString form, used only in log messages.
        return (new Date(System.currentTimeMillis())).toString();
    }

    /**
     * Static, so the callback ids handed out and released come from one pool.
     */
    private static IdManager CallBackIdManager = new IdManager(initialUsers, additionalUsers);
    /**
     * Users by user id. Each one owns its tasks and its own client callbacks.
     */
    private final Map<String, User> userTable = new Hashtable<String, User> (initialUsers);
    /**
     * Callbacks registered through loginForAll, notified for every task.
     */
    private final Map<Integer, ICallBack> commonCallBackTable = new Hashtable<Integer, ICallBack> (initialCallBacks);
    /**
     * Callbacks registered through loginForDst, grouped by destination id.
     */
    private final Map<Integer, Map<Integer, ICallBack>> dstCallBackTables
            = new Hashtable<Integer, Map<Integer, ICallBack>>();

    private boolean mRestrictedMode;

    /**
     * Running execute threads by call string. The threads fill it indirectly through switchTask,
     * restartTask and updateTask, and empty it on stop, finish, kill and cancel.
     */
    private final Map<String, ExecuteThread> executeTable = new Hashtable<String, ExecuteThread> (initialTasks);

    /* ************************************************************ */
    private static class User {
        private final static int initialTasks = 64;
        private final static int initialClients = 16;
        /**
         * Keyed by call string, so a user holds at most one task per call. Adding the same call
         * replaces the earlier object.
         */
        private final Hashtable<String, Task> taskTable = new Hashtable<String, Task>(initialTasks);
        private final Map<Integer, ICallBack> clientTable = new Hashtable<Integer, ICallBack>(initialClients);

        User() {}

        public void addClient(int callBackId, ICallBack callBack) {
            clientTable.put(callBackId, callBack);
        }

        /**
         * An id not in this user's table gives UnknownCallBackId.
         */
        public void removeClient(int callBackId) throws ITaskManager.UnknownCallBackId {
            Integer cid = callBackId;
            if (clientTable.containsKey(cid)) {
                clientTable.remove(cid);
            } else {
                throw new ITaskManager.UnknownCallBackId();
            }
        }

        public void notifyClients(ITask t) {
            // Uses the shared static helper, so unreachable clients are also dropped from this
            // table.
            TaskManager.notifyClients(t, this.clientTable);
        }

        public void addTask(Task t) {
            taskTable.put(t.getCall(), t);
        }

        public void removeTask(Task t) {
            taskTable.remove(t.getCall());
        }

        /**
         * Copies the current tasks into a new array whose runtime type is Task[].
         */
        public ITask[] getTaskList() {
            ITask[] tasks = new Task[taskTable.size()];
            int i = 0;
            for (Task t: taskTable.values())
                tasks[i++] = t;
            return tasks;
        }

        public Iterable<Task> getTasks() {
            // Returns the live values view, so callers see later additions and removals.
            return taskTable.values();
        }

        public Task getTask(ITask t) throws ITaskManager.UnknownTaskId {
            Task task = taskTable.get(t.getCall());
            if (task == null)
                throw new ITaskManager.UnknownTaskId();
            else
                return task;
        }

        /**
         * Same lookup as getTask, but an absent call gives an empty Optional instead of
         * UnknownTaskId.
         */
        public Optional<Task> getTaskFor(ITask t) {
            return Optional.ofNullable(taskTable.get(t.getCall()));
        }

        public boolean existTask(ITask t) {
            return taskTable.containsKey(t.getCall());
        }

        /**
         * True only when the user has neither tasks nor clients; logoff then forgets the user.
         */
        public boolean isEmpty() {
            return taskTable.isEmpty()
                    && clientTable.isEmpty();
        }
    }

    /**
     * Base for both worker threads, holding the manager they report back to and the task they act
     * on.
     */
    private static abstract class TaskThread extends Thread 
    {
        protected final TaskManager taskMan;
        protected final Task task;
        /**
         * Volatile because the manager sets it from other threads while this thread is sleeping or
         * executing.
         */
        protected volatile boolean cancelled;

        TaskThread(TaskManager tm, Task t) {
            this.taskMan = tm;
            this.task = t;
            this.cancelled = false;
        }
    }

    /* ************************************************************ */
    private final static class WakeupThread extends TaskThread {
        /**
         * The thread starts itself in the constructor, so creating a WakeupThread is enough to
         * schedule the task.
         */
        WakeupThread(TaskManager tm, Task t) {
            super(tm, t);
            start();
        }

        @Override
        public void run() {
            if (logger.isInfoEnabled()) {
                logger.info("WakeupThread for "+task.getCall()
                        +" started at:   "+formatCurrentTime());
            }
            long currentTime = System.currentTimeMillis();
            // Sleeps until the start time. Example: a start 30000 ms ahead means sleep(30000). A
            // time already passed skips the sleep.
            long utc = task.getStartTime();
            if (utc > currentTime) {
                try {
                    sleep (utc - currentTime);
                } catch (InterruptedException ex) {
                    logger.warn("Wakeup Thread sleep:", ex);
                }
            }
            // The flag is read only after the sleep, so a replaced wakeup still holds its thread
            // until its own time comes.
            if (cancelled) {
                if (logger.isInfoEnabled()) {
                    logger.info ("WakeupThread for "+task.getCall()+" cancelled at: "+formatCurrentTime());
                }
            } else {
                try {
                    // Blocks on the manager's monitor. A start failure is logged here and does not
                    // end the server.
                    taskMan.updateTask(task, 2); // start
                } catch (ITaskManager.CannotDBConnect ex) {
                    if (logger.isInfoEnabled())
                        logger.info (task.getCall()+" not started: no DB connect");
                } catch (Exception ex) {
                    logger.warn ("WakeupThread could'nt updateTask: ", ex);
                }
                if (logger.isInfoEnabled()) {
                    logger.info ("WakeupThread for "+task.getCall()+" finished at:  "+formatCurrentTime());
                }
            }
        }
    }

    /* ************************************************************ */
    private final static class ExecuteThread extends TaskThread {
        /**
         * Volatile so cancel, called from another thread, sees the statement once run has set it.
         */
        private volatile CallableStatement call;
        private final Connection con;

        /**
         * Takes ownership of the open connection and starts running at once.
         */
        private ExecuteThread(TaskManager tm, Task t, Connection con) {
            super(tm, t);
            this.con = con;
            this.call = null;
            start();
        }

        /**
         * Sets the flag first so run treats the coming SQLException as a cancel. If no statement
         * is set yet, the resulting exception is only logged.
         */
        void cancel() {
            cancelled = true;
            try {
                call.cancel();
                if (logger.isInfoEnabled())
                    logger.info(task.getCall()+" cancelled");
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("Could'nt cancel "+task.getCall(), e);
                }
            }
        }

        /**
         * Closes the task's connection. It can run twice after abort, and JDBC treats closing an
         * already closed connection as a no-op.
         */
        private void conclude() {
            try {
                con.close();
                if (logger.isInfoEnabled())
                    logger.info("  connection '"+con+"' closed for "+task.getCall());
            } catch (Exception e) {
                logger.warn ("Could'nt close to DB: ", e);
            }
        }

        /**
         * Kill path: cancel the statement, interrupt the thread and close the connection without
         * waiting for run to finish.
         */
        void abort() {
            cancel ();
            this.interrupt();
            conclude ();
        }

        /**
         * When cancelled, run returns without reporting to the manager, because cancel and kill
         * have already set the state.
         */
        private boolean checkCancelled() {
            if (cancelled) {
                if (logger.isTraceEnabled()) {
                    logger.trace(task.getCall()+" cancelled at: "+formatCurrentTime());
                }
                return true;
            }
            return false;
        }

        public void run() {
            int returnValue = 0;
            // JDBC escape syntax for a stored function call whose return value is out parameter 1,
            // e.g. "{?=call pkg.job(1)}".
            String sql = "{?=call " + task.getFullCall() + "}";
            if (logger.isTraceEnabled()) {
                logger.trace("SQL: "+sql
                    +" called at: "+formatCurrentTime());
            }
            // Cleared so a relaunch does not carry the previous run's error text.
            task.setErrorMessage(null); // Clear it from the last time
            try (CallableStatement cst = con.prepareCall(sql)) {
                // Published before execute, so a cancel from another thread can reach the running
                // statement.
                call = cst;
                cst.registerOutParameter (1, java.sql.Types.INTEGER);
                cst.execute ();
                // The function's integer result decides the outcome below: 0 means finished,
                // anything else means stopped.
                returnValue = cst.getInt(1);
                if (logger.isInfoEnabled()) {
                    logger.info("  " + returnValue
                        + " returned from " + task.getCall()
                        + " at: " + formatCurrentTime());
                }
                task.setResult (returnValue);
            } catch (SQLException exc) {
                if (logger.isErrorEnabled())
                    logger.error(task.getCall() + " SQLException: ", exc);
                // A SQLException caused by cancel or kill ends the thread quietly. Any other one
                // records the vendor error code and text and reports stop.
                if (checkCancelled()) {
                    return;
                }
                try {
                    task.setResult (exc.getErrorCode ());
                    task.setErrorMessage (exc.toString ());
                    taskMan.updateTask(task, 3); // stop
                } catch (Exception ex) {
                    logger.warn ("Could'nt updateTask: ", ex);
                }
                if (logger.isTraceEnabled()) {
                    logger.trace(task.getCall()
                        +" stopped at: " + formatCurrentTime());
                }
                return;
            } catch (Exception e) {
                // Other exceptions are only logged; processing continues below with returnValue as
                // it stands.
                logger.warn ("Exception "+task.getCall(), e);
            } finally {
                // The connection is closed on every path before the manager is told the outcome.
                conclude();
            }

            if (checkCancelled()) {
                return;
            }

            // Example: a return value of 3 reports stop (3) and 0 reports finish (4). Both require
            // the stored task to still be started.
            if (returnValue != 0) {
                try {
                    taskMan.updateTask(task, 3); // stop
                } catch (Exception ex) {
                    logger.warn ("Could'nt updateTask: ", ex);
                }
                if (logger.isTraceEnabled()) {
                    logger.trace (task.getCall()+" stopped at: "+formatCurrentTime());
                }
            } else {
                try {
                    taskMan.updateTask(task, 4); // finish
                } catch (Exception ex) {
                    logger.warn ("Could'nt updateTask: ", ex);
                }
                if (logger.isTraceEnabled()) {
                    logger.trace(task.getCall()+" finished at: "+formatCurrentTime());
                }
            }
        }
    }
}
