/*
 * Runs the task server and a task client in one JVM against an in-memory H2 database in Oracle
 * mode. The SQL function AUFTRAG is bound to the static method auftrag, which blocks on the FERTIG
 * latch, so a launched task stays started until the test counts the latch down. The client side
 * goes through TaskClientVerwalter, which reaches the server by the BATSRV registry name. Each
 * state is checked on the task object, through the manager and in the GW_SERVER_TASK table, and
 * Client records every state that is passed to notifyChange.
 */
package de.priletia.uis.xfw.task.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.xfw.task.client.TaskClient;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;
import de.priletia.uis.xfw.task.client.TaskProcessingStatusListener;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the task server on a loopback registry port against an H2 database; a client logs in
 * through the RMI registry, launches a task and resets it, while the server keeps its table.
 */
public class MainClassTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the database between connections, so the alias created here is still
	 * present when the server connects.
	 */
	private static final String H2 = "jdbc:h2:mem:tasks;DB_CLOSE_DELAY=-1;MODE=Oracle";

	private static final CountDownLatch FERTIG = new CountDownLatch(1);

	/** Die Datenbankfunktion, die der Auftrag aufruft: läuft, bis der Test sie beendet. */
	public static int auftrag(long taskId) throws InterruptedException {
		// Yields 0 once the test opens the latch, or 1 if 20 seconds pass first.
		return FERTIG.await(20, TimeUnit.SECONDS) ? 0 : 1;
	}

	@Test
	void clientSwitchesATaskThroughItsStates() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed right away so that the
		// registry can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		try (Connection con = DriverManager.getConnection(H2, "fw", "fw"); Statement stmt = con.createStatement()) {
			// The alias maps the SQL function to the static method by its fully qualified class
			// name, so the server's call of AUFTRAG runs auftrag in this JVM.
			stmt.execute("CREATE ALIAS AUFTRAG FOR \"" + MainClassTest.class.getName() + ".auftrag\"");

			System.setProperty("HOST", "jdbc:oracle:thin:@mem:tasks;INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/xfw/sql/task-server.sql'");
			System.setProperty("USER", "fw");
			System.setProperty("PASSWD", "fw");
			System.setProperty("REGISTRY_PORT", Integer.toString(port));
			System.setProperty("app.server.host", "localhost");
			MainClass.main(new String[0]);

			// Client: meldet sich über BATSRV beim Server an
			System.setProperty("BATSRV", "//localhost:" + port + "/GWDB-TaskManager");
			List<Integer> gemeldet = new CopyOnWriteArrayList<>();
			TaskClient client = new Client(gemeldet);
			TaskClientVerwalter verwalter = TaskClientVerwalter.getInstance();
			ITaskManager manager = verwalter.getTaskManager();
			verwalter.registerTaskClient(client, "AUFTRAG");
			ITask task = verwalter.createTask(client, "AUFTRAG");

			// auftrag is still waiting on the latch here, so the task reads as started in all
			// three places.
			verwalter.launchTask(task);
			assertEquals(ITask.started, task.getState());
			assertEquals(ITask.started, manager.getTaskState(task));
			assertEquals(ITask.started, status(stmt));

			FERTIG.countDown();
			waitFor(() -> manager.getTaskState(task) == ITask.finished);
			assertEquals(ITask.finished, status(stmt));
			try (ResultSet rs = stmt.executeQuery("SELECT USER_NAME, ENDEZEIT FROM GW_SERVER_TASK")) {
				assertTrue(rs.next());
				assertEquals("FW", rs.getString(1));
				assertTrue(rs.getLong(2) > 0);
			}

			verwalter.resetTask(task);
			assertEquals(ITask.initial, task.getState());
			try (ResultSet rs = stmt.executeQuery("SELECT * FROM GW_SERVER_TASK")) {
				assertFalse(rs.next());
			}
			// Notifications may arrive after the calls return, so the test waits for all three
			// before it checks their order.
			waitFor(() -> gemeldet.size() == 3);
			assertEquals(List.of(ITask.started, ITask.finished, ITask.initial), gemeldet);
		}
	}

	private static int status(Statement stmt) throws SQLException {
		try (ResultSet rs = stmt.executeQuery("SELECT STATUS FROM GW_SERVER_TASK WHERE TASK_OBJ_ID = 4711 AND PROC_NAME = 'AUFTRAG'")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * The final assertTrue checks the condition once more, so running out of the 200 tries fails
	 * the test.
	 */
	private static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.holds());
	}

	/** Ein Auftraggeber, der die gemeldeten Zustände sammelt. */
	private static final class Client implements TaskClient {

		private final List<Integer> mGemeldet;

		Client(List<Integer> gemeldet) {
			mGemeldet = gemeldet;
		}

		@Override
		public long getClientId() {
			return 4711;
		}

		@Override
		public int getDienststelleId() {
			return ITask.UNSPECIFIED_DST_ID;
		}

		@Override
		public void notifyChange(ITask task) {
			mGemeldet.add(task.getState());
		}

		@Override
		public void launchTask(Date whenToStart) {
		}

		@Override
		public void resetTask() {
		}

		@Override
		public int getTaskState() {
			// Reports the last notified state, or initial before any notification.
			return mGemeldet.isEmpty() ? ITask.initial : mGemeldet.get(mGemeldet.size() - 1);
		}

		@Override
		public String getTaskStateString() {
			return Integer.toString(getTaskState());
		}

		@Override
		public boolean isInFinalState() {
			return getTaskState() != ITask.started;
		}

		@Override
		public void addTaskProcessingStatusListener(TaskProcessingStatusListener listener) {
		}

		@Override
		public void removeTaskProcessingStatusListener(TaskProcessingStatusListener listener) {
		}
	}
}
