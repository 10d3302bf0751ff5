/*
 * Checks that getContainerKVCmd builds the container's java command for the kvstore jar: the given
 * JVM option, or by default the DEFAULT_XMX environment value, with -Xmx256M when that is unset.
 */
package oracle.nosql.util.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DockerConstantsTest {

    @Test
    public void kvCommandWithAndWithoutJavaOptions() {
        String jar = "-jar /var/lib/andc/ondb/kv/lib/kvstore.jar ";
        assertEquals("/var/lib/andc/java/bin/java -Xmx1G " + jar,
            DockerConstants.getContainerKVCmd("-Xmx1G"));
        String env = System.getenv("DEFAULT_XMX");
        assertEquals("/var/lib/andc/java/bin/java "
            + (env == null ? "-Xmx256M" : env) + " " + jar,
            DockerConstants.getContainerKVCmd());
    }
}
