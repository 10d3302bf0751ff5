package oracle.nosql.util.fault;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for reporting faults.
 */
public class ErrorResponse {

    /**
     * Returns the stack trace of the throwable as text.
     */
    public static String getStackTrace(Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
