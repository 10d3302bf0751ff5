import java.util.logging.Logger;

import oracle.kv.impl.util.sklogger.SkLogger;
import oracle.nosql.util.command.CommandExecutor;
import oracle.nosql.util.command.ProcessExecutor;
import oracle.nosql.util.command.ProcessRunInfo;
import oracle.nosql.util.command.RemoteExecutor;

/**
 * Runs the command given as the first argument, locally, or on a remote host
 * over SSH when a user, host and private key file follow it.
 */
public class RunCommand {
    public static void main(String[] args) {
        final SkLogger logger = new SkLogger(Logger.getLogger("RunCommand"));
        final CommandExecutor executor = args.length > 3 ?
            new RemoteExecutor(args[1], args[2], args[3], logger) :
            new ProcessExecutor(logger);
        final ProcessRunInfo info = executor.executeRequiresCheck(args[0]);
        System.out.println("exit code: " + info.getExitCode());
        for (String line : info.getOutputArray()) {
            System.out.println(line);
        }
        System.out.println("error output: " + info.getErrorOutput());
    }
}
