/*
 * Stand-in for the outside logging class SkLogger, which this project does
 * not ship: only the members this library calls, handing on to
 * java.util.logging.
 */
package oracle.kv.impl.util.sklogger;

import java.util.logging.Logger;

public class SkLogger {
    private final Logger logger;

    public SkLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void fine(String msg) {
        logger.fine(msg);
    }

    public void warning(String msg) {
        logger.warning(msg);
    }
}
