/*
 * Starts the task server as a standalone RMI process. start reads the registry port, bound name
 * and server host from system properties, creates an RMI registry, obtains a RemoteTaskManager
 * from TaskManagerFactory on a port that depends on whether the registry was created, and rebinds
 * it under the name. main hands any Throwable from start to handleException, which logs it; exit
 * then closes the TMDB connection and ends the JVM with status -1.
 */
package de.priletia.uis.xfw.task.server;

import de.priletia.uis.xfw.util.ModuleInfo;
import de.priletia.uis.xfw.util.ModuleManifestInfo;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Date;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainClass {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = LoggerFactory.getLogger(MainClass.class);

	private static final String REG_PORT_PROPERTY = "REGISTRY_PORT";

	private static final String TM_PORT_PROPERTY = "TASKMAN_PORT";

	private static final String TM_NAME_PROPERTY = "TASKMAN_NAME";

	private static final String ALT_SERVER_HOST_PROPERTY = "gwdb.server.host";
	private static final String SERVER_HOST_PROPERTY = "app.server.host";
	
	private static final String SERVER_TITLE_PROPERTY = "SERVER_TITLE";

	private static final int REG_PORT_DEFAULT = 1099;
	private static final String TM_NAME_DEFAULT = "GWDB-TaskManager";

	public static void main(String[] args) {
		MainClass instance = new MainClass();
		try {
			instance.start(args);
		} catch (Throwable e) {
			// Failures of any kind, Errors included, end the process instead of leaving a
			// half-started server.
			instance.handleException(e);
			instance.exit();
		}
	}
	/**
	 * Handle exception
	 * @param e
	 */
	protected void handleException(Throwable e) {
		logger.error("Task Manager exception: ", e);
	}

	/**
	 * prints module information
	 */
	protected void printInfo() {
		if (logger.isInfoEnabled()) {
			String title = System.getProperty(SERVER_TITLE_PROPERTY, "TaskManager");
			ModuleManifestInfo info = new ModuleManifestInfo(title, this.getClass().getName());
			logger.info(ModuleInfo.listModules(info));
		}
	}
	
	/**
	 * Set look and feel based on system properties
	 */
	protected void setLookAndFeel() {
		try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        	logger.error("", ex);
        	// ignore
        }
	}

	public void start(String[] args) throws Exception {
		printInfo();
		setLookAndFeel();
		// An unset or unparsable REGISTRY_PORT falls back to 1099.
		int regPort = readPort(REG_PORT_PROPERTY, REG_PORT_DEFAULT);
		String tmName = System.getProperty(TM_NAME_PROPERTY, TM_NAME_DEFAULT);
		String hostString = System.getProperty(SERVER_HOST_PROPERTY);
		// app.server.host wins; gwdb.server.host is read only when the first is absent.
		if (hostString == null) {
			hostString = System.getProperty(ALT_SERVER_HOST_PROPERTY);
		}
		if (hostString != null && hostString.length() > 0) {
			// RMI writes this host name into the stubs it exports, so clients connect to it.
			System.setProperty("java.rmi.server.hostname", hostString);
		}
		else {
			hostString = null;
		}
		if (logger.isInfoEnabled()) {
			logger.info("Starting TaskManager...");
			logger.info("{}", new Date());
			logger.info("Server-Host:      " + hostString);
			logger.info("Registry-Port:    " + regPort);
			logger.info("TaskManager-Name: " + tmName);
		}

		// The task manager shares the registry port by default; if the registry could not be
		// created, for example because the port is taken, the default becomes 0 and RMI picks any
		// free port.
		int tmPortDefault = regPort;
		try {
			logger.info("Creating Registry on port {} ...", regPort);
			LocateRegistry.createRegistry(regPort);
			logger.info("Registry created");
		} catch (Exception exc) {
			logger.error("Warning: Registry creation failed on port " + regPort, exc);
			tmPortDefault = 0;
		}

		int tmPort = readPort(TM_PORT_PROPERTY, tmPortDefault);
		logger.info("TaskManager-Port: " + tmPort);

		logger.info("Creating RemoteTaskManager on port {} ...", tmPort);
		RemoteTaskManager tm = TaskManagerFactory.createRemote(tmPort);
		logger.info("RemoteTaskManager created");
		logger.info("{}", tm);
		String url;
		// With the default port 1099 the bare name suffices; otherwise the URL names the port with
		// an empty host, meaning the local host, e.g. port 2000 gives //:2000/GWDB-TaskManager.
		if (regPort == REG_PORT_DEFAULT) {
			url = tmName;
		} else {
			url = "//:" + regPort + "/" + tmName;
		}
		try {
			logger.info("Rebinding RemoteTaskManager for name: " + url);
			Naming.rebind(url, tm);
			logger.info("Rebind successful");
		} catch (Exception e) {
			logger.error("Rebind failed for " + url, e);
			throw e;
		}
		logger.info("TaskManager successfully started");
	}

	public void exit() {
		try {
			// Closing errors are ignored so that the exit below still runs.
			TMDB.close();
		}
		catch(Throwable ignore) {}
		System.exit(-1);
	}

	/**
	 * Example: an unset property or a value like abc yields defPort, while 2000 yields 2000.
	 */
	private static int readPort(String propName, int defPort) {
		String portString = System.getProperty(propName);
		int port;
		if (portString != null) {
			try {
				port = Integer.parseInt(portString);
			} catch (NumberFormatException ex) {
				port = defPort;
			}
		}
		else {
			port = defPort;
		}
		return port;
	}

}
