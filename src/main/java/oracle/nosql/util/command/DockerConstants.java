/*
 * Holds property names, container names and in-container filesystem paths, and builds the java,
 * keytool and kvstore command prefixes used inside a container. getContainerKVCmd is built on
 * getContainerJavaCmd. That method takes its JVM options from the caller first, then from the
 * DEFAULT_XMX environment variable, and otherwise uses a fixed heap default.
 */
package oracle.nosql.util.command;

public class DockerConstants {

    public static final String DOCKER_REGISTRY_PROP = "docker.registry";
    public static final String DOCKER_USERNAME_PROP = "docker.username";
    public static final String DOCKER_PASSWORD_PROP = "docker.password";
    /**
     * The trailing '=' is part of the flag, so CmdUtils starts masking right after it. CmdUtils
     * finds the flag in a lowercased copy of the command, which works because this flag is all
     * lowercase.
     */
    public static final String DOCKER_PASSWORD_FLAG = "--password=";

    public static final String SC_CONTAINER = "sc";
    public static final String AS_CONTAINER = "as";
    public static final String PROXY_CONTAINER = "proxy";
    public static final String NOSQL_CONTAINER = "nosql";

    public static final String DOCKER_KVROOT = "/var/lib/andc/ondb/kvroot";
    public static final String DOCKER_KVSTORE = "/var/lib/andc/ondb/kv/lib";
    public static final String DOCKER_JAVAPATH = "/var/lib/andc/java/bin";

    public static final String DOCKER_SSH_PRIVATEKEY = "/var/lib/andc/config/ssh/id_rsa";
    public static final String DOCKER_SSH_PUBLICKEY = "/var/lib/andc/config/ssh/id_rsa.pub";

    public static final String DOCKER_API_PRIVATEKEY = "/var/lib/andc/config/ssh/bmc_key";

    public static final String DEFAULT_CONFIG_PATH = "/var/lib/andc/config";
    public static final String PROP_RELATIVE_PATH = "security/docker.properties";
    public static final String WALLET_RELATIVE_PATH = "security/login.wallet";

	public static final String OPC_USER = "opc";

    public static String getContainerKeytoolCmd() {
        return DOCKER_JAVAPATH + "/keytool";
    }
    
    public static String getContainerJavaCmd() {
    	return getContainerJavaCmd(null);
    }
    
    /**
     * Returns "<DOCKER_JAVAPATH>/java <opts> " with a trailing space so callers can append
     * arguments directly. For example, with javaOpts null and DEFAULT_XMX unset, the result is
     * ".../java -Xmx256M ". A non-null javaOpts, even an empty one, skips the environment lookup.
     */
    public static String getContainerJavaCmd(String javaOpts) {
        /* create java command */
    	StringBuilder javaCmd = new StringBuilder();
    	javaCmd.append(DOCKER_JAVAPATH).append("/java ");
    	if (javaOpts == null) {
    		final String DEFAULT_XMX_ENV = "DEFAULT_XMX";
    		final String DEFAULT_XMX_VAL = "-Xmx256M";

    		String envOpts = System.getenv(DEFAULT_XMX_ENV);
            if (envOpts == null) {
                javaCmd.append(DEFAULT_XMX_VAL);
            } else {
                javaCmd.append(envOpts);
            }
    	} else {
    		javaCmd.append(javaOpts);
    	}
    	return javaCmd.append(" ").toString();
    }
    
    public static String getContainerKVCmd() {
        return getContainerKVCmd(null);
    }

    /**
     * Appends "-jar .../kvstore.jar " to the java prefix, so the result still ends in a space and
     * the caller appends the kvstore subcommand.
     */
    public static String getContainerKVCmd(String javaOpts) {
        /* create kvstore command */
    	StringBuilder kvCmd = new StringBuilder();
    	kvCmd.append(getContainerJavaCmd(javaOpts));
        kvCmd.append("-jar ").append(DOCKER_KVSTORE).append("/kvstore.jar ");
        return kvCmd.toString();
    }
}
