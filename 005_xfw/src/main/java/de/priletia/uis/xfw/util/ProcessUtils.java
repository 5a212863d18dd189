/*
 * Drains a process's error output and standard output on two new threads, passing each line to a
 * handler. consumeOutput returns at once without waiting, so the handlers run on those threads.
 */
package de.priletia.uis.xfw.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtils {
	private static final Logger log = LoggerFactory.getLogger(ProcessUtils.class);

	public static void consumeOutput(Process process, Consumer<String> errOutHandler, Consumer<String> stdOutHandler) {
		new Thread(() -> read(process.getErrorStream(), errOutHandler)).start();
		new Thread(() -> read(process.getInputStream(), stdOutHandler)).start();
	}

	public static void read(InputStream inputStream, Consumer<String> handler) {
		// Decodes with the platform default charset and closes the reader and stream when the
		// stream ends; an IOException is logged, not rethrown.
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));) {
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				handler.accept(line);
			}
		} catch (IOException e) {
			log.error("", e);
		}
	}
}
