/*
 * Wraps a single, lazily created java.util.logging Logger and echoes every message to standard
 * output.
 */
package lib;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logs to the console and, when the "debug" system property is set,
 * also to ./XFinder.log.
 */
public class XFinderLogger {
    /**
     * Boolean parsing is true only for "true" in any case; an absent property or any other value
     * gives false.
     */
    public static final boolean DEBUG = new Boolean(System.getProperty("debug"));
    private static Logger logger;

    private XFinderLogger() {
        logger = Logger.getLogger(XFinderLogger.class.getName());

        if (DEBUG) {
            try {
                FileHandler fileTxt = new FileHandler("./XFinder.log", true);
                SimpleFormatter formatterTxt = new SimpleFormatter();
                fileTxt.setFormatter(formatterTxt);
                logger.addHandler(fileTxt);
                logger.setLevel(Level.FINEST);
            }
            catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        else {
            // At INFO, FINE and FINEST calls are dropped by the logger but still printed by log
            // below.
            logger.setLevel(Level.INFO);
        }
    }

    /**
     * The first call runs the private constructor, which sets the static field; later calls reuse
     * that logger.
     */
    private static Logger getLogger() {
        if (logger == null) new XFinderLogger();
        return logger;
    }

    public static void log(Level level, String msg) {
        getLogger().log(level, msg);
        // Also print the message to the console.
        System.out.println(level.getName() + ": " + msg);
    }

    /**
     * throwable must be non-null, because its stack trace is printed.
     */
    public static void log(Level level, String msg, Throwable throwable) {
        getLogger().log(level, msg, throwable);
        // Also print the message to the console.
        System.out.println(level.getName() + ": " + msg);
        throwable.printStackTrace();
    }
}
