package oracle.nosql.util.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Utility methods for dealing with commands.
 */
public class CmdUtils {
    private static String KVSTORE_PASSWORD_FLAG = "-password ";

    public static final char PASSWORD_MASK = '*';

    /**
     * Obfuscates the password from a command line string if it contains the
     * -password flag. This only works for passwords with no spaces! Do not
     * use for docker commands.
     */
    public static String obfuscateKVStorePassword(String cmdLine) {
        return obfuscatePassword(cmdLine, KVSTORE_PASSWORD_FLAG, false);
    }

    /**
     * Obfuscates the password from a list of command arguments if one of
     * them contains the -password flag, or follows it as an argument of its
     * own. Do not use for docker commands.
     */
    public static String obfuscateKVStorePassword(List<String> cmdArgs) {
        return obfuscatePassword(cmdArgs, KVSTORE_PASSWORD_FLAG);
    }

    /**
     * Obfuscates the password from a list of command arguments if one of
     * them contains the password flag for docker.
     */
    public static String obfuscateDockerPassword(List<String> cmdArgs) {
        return obfuscatePassword(cmdArgs, DockerConstants.DOCKER_PASSWORD_FLAG);
    }


    /**
     * Obfuscates the password from a docker login command line string.
     */
    public static String obfuscateDockerLoginPassword(String cmdLine) {
        return obfuscatePassword(cmdLine, DockerConstants.DOCKER_PASSWORD_FLAG, false);
    }

    /**
     * Obfuscates the password from docker login command arguments.
     */
    public static String obfuscateDockerLoginPassword(List<String> cmdArgs) {
        return obfuscatePassword(cmdArgs, DockerConstants.DOCKER_PASSWORD_FLAG);
    }

    /**
     * Obfuscates the password from a command line string if it contains the
     * passed in flag.
     */
    private static String obfuscatePassword(String cmdLine,
                                            String passwordFlag,
                                            boolean singleArgument) {
        int pos = cmdLine.toLowerCase().indexOf(passwordFlag);
        if (pos < 0) {
            return cmdLine;
        }

        pos += passwordFlag.length();
        int end;
        if (singleArgument || (end = cmdLine.indexOf(" ", pos)) < 0) {
            end = cmdLine.length();
        }

        StringBuilder sb = new StringBuilder(cmdLine.length());
        sb.append(cmdLine.substring(0, pos));
        while (pos++ < end) {
            sb.append(PASSWORD_MASK);
        }

        if (end < cmdLine.length()) {
            sb.append(cmdLine.substring(end));
        }

        return sb.toString();
    }

    private static String obfuscatePassword(List<String> cmdArgs, String passwordFlag) {
        final StringBuilder sb = new StringBuilder("[");
        boolean firstElem = true;
        boolean maskNext = false;
        for (String arg : cmdArgs) {
            if (!firstElem) {
                sb.append(", ");
            } else {
                firstElem = false;
            }
            sb.append(maskNext ? String.valueOf(PASSWORD_MASK).repeat(arg.length()) :
                      obfuscatePassword(arg, passwordFlag, true));
            maskNext = arg.equalsIgnoreCase(passwordFlag.trim());
        }
        sb.append("]");
        return sb.toString();
    }

    public static String readStream(InputStream stream) throws IOException {
        final StringBuilder sb = new StringBuilder();
        if (stream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            boolean first = true;
            while ((line = br.readLine()) != null) {
                if (first) {
                    first = false;
                } else {
                    sb.append(System.lineSeparator());
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
