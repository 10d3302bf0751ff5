/*
 * Checks that each masking helper swaps a password value for six asterisks, both in one command
 * line and in an argument list shown through List.toString, leaving every other token as it was.
 */
package oracle.nosql.util.command;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CmdUtilsTest {

    @Test
    public void kvStorePasswordIsMaskedInLineAndList() {
        assertEquals("java -password ****** -host h",
            CmdUtils.obfuscateKVStorePassword("java -password secret -host h"));
        // The secret here sits inside a single list element, so masking has to search within
        // elements as well as the element after a separate -password entry.
        List<String> args = Arrays.asList("sh", "-c", "kv -password secret");
        assertEquals("[sh, -c, kv -password ******]",
            CmdUtils.obfuscateKVStorePassword(args));
        assertEquals("[kv, -password, ******]",
            CmdUtils.obfuscateKVStorePassword(Arrays.asList("kv", "-password", "secret")));
    }

    @Test
    public void dockerPasswordIsMaskedInLineAndList() {
        assertEquals("docker login --password=****** r",
            CmdUtils.obfuscateDockerLoginPassword("docker login --password=secret r"));
        List<String> args = Arrays.asList("login", "--password=secret", "r");
        assertEquals("[login, --password=******, r]",
            CmdUtils.obfuscateDockerLoginPassword(args));
        // Both Docker list helpers give the same result on this list.
        assertEquals("[login, --password=******, r]",
            CmdUtils.obfuscateDockerPassword(args));
    }
}
