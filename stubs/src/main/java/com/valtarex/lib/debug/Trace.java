// Stand-in for the maker's tracing library: writes through java.util.logging.
package com.valtarex.lib.debug;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Trace lines go to the logger named "trace" as "[context] message", and from startLogging on to
 * its file; not to the console.
 */
public class Trace
{
    private static final Logger m_logger = Logger.getLogger("trace");
    private static FileHandler m_fileHandler = null;

    static {
        m_logger.setUseParentHandlers(false);
    }

    public static void logInfo(String szContext, String szMessage)
    {
        m_logger.log(Level.INFO, "[" + szContext + "] " + szMessage);
    }

    public static void logError(String szContext, String szMessage)
    {
        m_logger.log(Level.WARNING, "[" + szContext + "] " + szMessage);
    }

    public static void logError(String szContext, String szMessage, Throwable t)
    {
        m_logger.log(Level.WARNING, "[" + szContext + "] " + szMessage, t);
    }

    /**
     * Adds a file handler writing to szFileName in the working directory; the second argument,
     * a directory, defaults to it when null. A second call replaces the first handler.
     */
    public static synchronized void startLogging(String szFileName, String szDirectory)
    {
        try {
            FileHandler handler = new FileHandler((szDirectory == null ? "" : szDirectory + "/") + szFileName, true);
            handler.setFormatter(new SimpleFormatter());
            if (m_fileHandler != null) {
                m_logger.removeHandler(m_fileHandler);
                m_fileHandler.close();
            }
            m_fileHandler = handler;
            m_logger.addHandler(handler);
        }
        catch (IOException ioe) {
            logError("Trace", "unable to log to " + szFileName, ioe);
        }
    }
}
