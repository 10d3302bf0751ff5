/*
 * Runs a command as a local child process and retries until the process yields an exit code or the
 * retry budget runs out. executeRequiresCheck splits the command into arguments, launches it,
 * captures stdout and stderr, and retries on transient errors. When the budget runs out it returns
 * exit code -1. execute wraps that method and turns any non-zero exit into a
 * RequestFaultException. Passwords are masked in the log lines and exception messages built here,
 * but the returned ProcessRunInfo keeps the raw command text.
 */
package oracle.nosql.util.command;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.kv.impl.util.sklogger.SkLogger;
import oracle.nosql.util.RetryHelper;
import oracle.nosql.util.fault.ErrorCode;
import oracle.nosql.util.fault.RequestFaultException;

/**
 * Executes a command in a local process and returns the result. Interrupt
 * status is ignored.
 */
public class ProcessExecutor implements CommandExecutor {
    private final SkLogger logger;
    /**
     * Pause between attempts, in ms. The one-argument constructor uses 60000.
     */
    private final long retryInterval;
    /**
     * Bounds the whole retry period and also the single waitFor on each attempt, in ms.
     */
    private final long totalWait;

    public ProcessExecutor(long retryInterval, long totalWait, SkLogger logger) {
        this.retryInterval = retryInterval;
        this.totalWait = totalWait;
        this.logger = logger;
    }

    public ProcessExecutor(SkLogger logger) {
        this(60000, DEFAULT_TOTAL_WAIT, logger);
    }

    @Override
    public ProcessRunInfo execute(String command) throws RequestFaultException {
        ProcessRunInfo info = executeRequiresCheck(command);
        if (info.getExitCode() != 0) {
            String msg = "Failed: " + obfuscatePwd(info.toString()) + " waited " + totalWait + " ms";
            throw new RequestFaultException(msg, ErrorCode.SERVICE_UNAVAILABLE);
        }
        return info;
    }

    @Override
    public ProcessRunInfo executeRequiresCheck(String command)
        throws RequestFaultException {
        final List<String> cmdList = new ArrayList<>();
        // Splits the command roughly like a simple shell. A single- or double-quoted run becomes
        // one argument without its quotes, and anything else splits on whitespace. For example,
        // echo 'a b' "c" d gives [echo, a b, c, d]. Quotes inside a word are not special, so x'y
        // z' yields x'y and z'.
        final String regex = "'([^']*)'|\"([^\"]*)\"|(\\S+)";
        final Matcher m = Pattern.compile(regex).matcher(command);
        while (m.find()) {
            if (m.group(1) != null) {
                cmdList.add(m.group(1));
            } else if (m.group(2) != null) {
                cmdList.add(m.group(2));
            } else {
                cmdList.add(m.group(3));
            }
        }
        /* used to print out messages */
        final String msgCmdLine = obfuscatePwd(command);
        // Masks each argument for the docker flag, then masks the whole list for the kvstore flag.
        // The list form also masks an argument that follows a standalone -password.
        final String msgCmdList = CmdUtils.obfuscateKVStorePassword(cmdList.stream().map(CmdUtils::obfuscateDockerLoginPassword).collect(Collectors.toList()));
        final RetryHelper retryHelper = new RetryHelper(totalWait, retryInterval);

        while (!retryHelper.isDone()) {
            logger.info("Executing: " + msgCmdLine);
            logger.fine(msgCmdLine + " is array " + msgCmdList);

            // A new two-thread pool per attempt drains stdout and stderr at the same time, so the
            // child does not stall on a full pipe while waitFor is pending.
            final ExecutorService streamConsumer = Executors.newFixedThreadPool(2);
            Process process = null;
            try {
                final ProcessBuilder pb = new ProcessBuilder(cmdList);
                process = pb.start();
                InputStream inputStream = process.getInputStream();
                InputStream errorStream = process.getErrorStream();
                Future<String> output = streamConsumer.submit(() -> CmdUtils.readStream(inputStream));
                Future<String> error = streamConsumer.submit(() -> CmdUtils.readStream(errorStream));
                // The boolean result is ignored. If the process is still running, either the
                // output get times out or exitValue throws IllegalThreadStateException, and both
                // are caught below as retryable.
                process.waitFor(totalWait, TimeUnit.MILLISECONDS);
                // Each reader gets at most one more second after the wait to reach end of stream.
                String outputString = output.get(1000, TimeUnit.MILLISECONDS);
                String errorString = error.get(1000, TimeUnit.MILLISECONDS);
                return new ProcessRunInfo(command, process.exitValue(), outputString, errorString);
            } catch (NullPointerException | IndexOutOfBoundsException
                | IOException |  SecurityException e) {
                // Launch errors, such as an IOException for a missing executable, fail at once
                // instead of being retried.
                String msg = "Problem executing " + msgCmdLine + ": " + e;
                throw new RequestFaultException(msg, e, ErrorCode.UNKNOWN_INTERNAL_ERROR);
            } catch (InterruptedException | ExecutionException |
                TimeoutException | RejectedExecutionException |
                IllegalThreadStateException e) {
                /* Keep trying */
                logger.warning("Exception executing command " + msgCmdLine + ": " + e);
            } finally {
                // Runs on every attempt, including a successful one, so the process is
                // force-killed and the pool shut down before the result is returned or the next
                // attempt starts.
                cleanup(streamConsumer, process, msgCmdLine);
            }
            try {
                // An interrupt during the pause is swallowed, in line with the class ignoring
                // interrupt status.
                retryHelper.sleep();
            } catch(InterruptedException e) {
                /* ignore */
            }
        }

        // Reached only after the retry budget is used up; execute turns this -1 into a failure.
        return new ProcessRunInfo(command, -1, "", "");
    }

    /**
     * Warns only when the process is still alive, but calls destroyForcibly either way.
     */
    private void cleanup(ExecutorService executor, Process process, String command) {
        if (process != null) {
            if (process.isAlive()) {
                logger.warning("Killing process: " + process +" for command: "+command);
            }
            process.destroyForcibly();
        }
        if (executor != null) {
            try {
                executor.shutdown();
            } catch(Exception e) {}
        }
    }

    /**
     * Applies docker masking first, then kvstore masking. Each masks only the first occurrence of
     * its flag.
     */
    private String obfuscatePwd(final String text) {
        return CmdUtils.obfuscateKVStorePassword(CmdUtils.obfuscateDockerLoginPassword(text));
    }
}
