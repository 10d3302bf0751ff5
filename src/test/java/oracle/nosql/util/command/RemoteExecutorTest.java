/*
 * Repeats the local executor checks through RemoteExecutor over SSH: separate outputs and exit
 * code of a remote script, a masked password in the failure message, the fault code for an
 * unreadable key, and a wait that runs out by throwing instead of returning -1.
 */
package oracle.nosql.util.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.logging.Logger;

import oracle.kv.impl.util.sklogger.SkLogger;
import oracle.nosql.util.fault.ErrorCode;
import oracle.nosql.util.fault.RequestFaultException;

import org.junit.Test;

/**
 * Runs against the sshd on 127.0.0.1:22 that .ci/run starts; the key comes
 * from the ssh.key property.
 */
public class RemoteExecutorTest {
    private static final String USER = System.getProperty("user.name");
    private static final String HOST = "127.0.0.1";
    private final SkLogger logger = new SkLogger(Logger.getLogger("test"));

    /**
     * Fails the calling test with a hint rather than passing a null key path on when ssh.key is
     * not set.
     */
    private static String key() {
        String key = System.getProperty("ssh.key");
        assertNotNull("set -Dssh.key to a private key for " + USER + "@" + HOST, key);
        return key;
    }

    @Test
    public void remoteCommandGivesExitCodeAndBothOutputs() {
        ProcessRunInfo info = new RemoteExecutor(USER, HOST, key(), logger)
            .executeRequiresCheck("echo out; echo err >&2; exit 3");
        assertEquals(3, info.getExitCode());
        assertEquals("out", info.getOutput());
        assertEquals("err", info.getErrorOutput());
    }

    @Test
    public void failingExecuteMasksPassword() {
        try {
            new RemoteExecutor(USER, HOST, key(), logger)
                .execute("false --password=secret");
            fail();
        } catch (RequestFaultException e) {
            assertEquals(ErrorCode.SERVICE_UNAVAILABLE, e.getErrorCode());
            assertFalse(e.getMessage(), e.getMessage().contains("secret"));
        }
    }

    @Test
    public void unreadableKeyFails() {
        try {
            // Appending .missing gives a key path that cannot be read, which ends in UNKNOWN_ERROR
            // rather than the UNKNOWN_INTERNAL_ERROR of a bad local command.
            new RemoteExecutor(USER, HOST, key() + ".missing", logger)
                .executeRequiresCheck("true");
            fail();
        } catch (RequestFaultException e) {
            assertEquals(ErrorCode.UNKNOWN_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void noExitWithinTotalWaitTimesOut() {
        try {
            // Running out of the total wait here throws a fault whose message starts with Timed
            // out.
            new RemoteExecutor(USER, HOST, key(), 100, 1000, logger)
                .executeRequiresCheck("sleep 5");
            fail();
        } catch (RequestFaultException e) {
            assertEquals(ErrorCode.SERVICE_UNAVAILABLE, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Timed out"));
        }
    }
}
