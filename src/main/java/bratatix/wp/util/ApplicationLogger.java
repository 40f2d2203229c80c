package bratatix.wp.util;

import java.util.logging.Logger;

/**
 * Debug output of the whole application, logged through java.util.logging at FINE, so it is quiet
 * unless logging is turned up.
 */
public class ApplicationLogger {

	private static final Logger LOGGER = Logger.getLogger(ApplicationLogger.class.getName());

	public static void debug(String message) {
		// Callers build the message string even when FINE is off.
		LOGGER.fine(message);
	}
}
