/*
 * Exercises ProcessExecutor with real shell commands: the exit code with separate stdout and
 * stderr, password masking in failure messages and logs, the fault codes for bad input and for a
 * nonzero exit under execute, the result when waiting runs out, and JSON and line parsing of the
 * output.
 */
package oracle.nosql.util.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.kv.impl.util.sklogger.SkLogger;
import oracle.nosql.util.fault.ErrorCode;
import oracle.nosql.util.fault.RequestFaultException;

import org.junit.Test;

public class ProcessExecutorTest {
    private final SkLogger logger = new SkLogger(Logger.getLogger("test"));

    @Test
    public void quotedLineGivesExitCodeAndBothOutputs() {
        // The single quotes keep the whole script as one argument to sh -c, and both outputs come
        // back without their trailing newline.
        ProcessRunInfo info = new ProcessExecutor(logger).executeRequiresCheck(
            "sh -c 'echo out; echo err >&2; exit 3'");
        assertEquals(3, info.getExitCode());
        assertEquals("out", info.getOutput());
        assertEquals("err", info.getErrorOutput());
    }

    @Test
    public void failingExecuteMasksPassword() {
        final StringBuilder logged = new StringBuilder();
        final Logger log = Logger.getLogger("masked");
        log.setLevel(Level.FINE);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { logged.append(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        try {
            // Unlike executeRequiresCheck, execute throws on the nonzero exit; the trailing
            // -password secret is only extra sh arguments, so it appears solely in the reported
            // command text.
            new ProcessExecutor(new SkLogger(log)).execute(
                "sh -c \"exit 1\" -password secret");
            fail();
        } catch (RequestFaultException e) {
            assertEquals(ErrorCode.SERVICE_UNAVAILABLE, e.getErrorCode());
            assertFalse(e.getMessage(), e.getMessage().contains("secret"));
        }
        assertFalse(logged.toString(), logged.toString().contains("secret"));
    }

    @Test
    public void emptyLineAndMissingProgramFail() {
        // Neither line yields an exit code, and both end in UNKNOWN_INTERNAL_ERROR rather than
        // SERVICE_UNAVAILABLE.
        for (String line : new String[] {"", "no-such-program-here"}) {
            try {
                new ProcessExecutor(logger).executeRequiresCheck(line);
                fail(line);
            } catch (RequestFaultException e) {
                assertEquals(ErrorCode.UNKNOWN_INTERNAL_ERROR, e.getErrorCode());
            }
        }
    }

    @Test
    public void commandStillRunningAfterTotalWaitGivesMinusOne() {
        long start = System.currentTimeMillis();
        // The sleep outlasts the wait these settings allow, so -1 comes back instead of an
        // exception, well before the command's 5 seconds.
        ProcessRunInfo info =
            new ProcessExecutor(100, 300, logger).executeRequiresCheck("sleep 5");
        assertEquals(-1, info.getExitCode());
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void resultReadsJsonAndTrimmedLines() {
        ProcessExecutor executor = new ProcessExecutor(logger);
        ProcessRunInfo json = executor.execute("echo {\"a\":[1,2]}");
        assertEquals(2, json.getJsonOutput().get("a").get(1).asInt());
        // printf writes " one \n two\t" with no final newline; each line is trimmed, and the same
        // text fails as JSON.
        ProcessRunInfo lines = executor.execute("printf ' one \\n two\\t'");
        assertArrayEquals(new String[] {"one", "two"}, lines.getOutputArray());
        try {
            lines.getJsonOutput();
            fail();
        } catch (RequestFaultException e) {
            assertEquals(ErrorCode.UNKNOWN_INTERNAL_ERROR, e.getErrorCode());
        }
    }
}
