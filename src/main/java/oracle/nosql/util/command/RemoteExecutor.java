/*
 * Runs a command on a remote host over SSH with JSch, logging in as the given user with a private
 * key file on port 22. Unlike ProcessExecutor it makes only one attempt. executeRequiresCheck
 * opens the session, starts an exec channel, drains stdout and stderr on two pool threads, and
 * polls for the exit status until totalWait has elapsed. execute additionally rejects a non-zero
 * exit code. The success path and the handled failure paths all call cleanup to shut down the pool
 * and disconnect the channel and session.
 */
package oracle.nosql.util.command;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.kv.impl.util.sklogger.SkLogger;
import oracle.nosql.util.fault.ErrorCode;
import oracle.nosql.util.fault.ErrorResponse;
import oracle.nosql.util.fault.RequestFaultException;

/**
 * Executes a command on a remote host over ssh and returns the result
 */
public class RemoteExecutor implements CommandExecutor {
    /**
     * Default interval between exit-status polls, in ms.
     */
    private static final long DEFAULT_CHECK_INTERVAL = 2000;

    private final SkLogger logger;
    private final String user;
    private final String remoteHostIP;
    private final String privateKeyFile;
    /**
     * Sleep between exit-status polls, in ms.
     */
    private final long checkInterval;
    private final long totalWait;

    public RemoteExecutor(String user,
                          String remoteHostIP,
                          String privateKeyFile,
                          long checkInterval,
                          long totalWait,
                          SkLogger logger) {
        this.user = user;
        this.remoteHostIP = remoteHostIP;
        this.privateKeyFile = privateKeyFile;
        this.checkInterval = checkInterval;
        this.totalWait = totalWait;
        this.logger = logger;
    }

    public RemoteExecutor(String user,
                          String remoteHostIP,
                          String privateKeyFile,
                          SkLogger logger) {
        this(user, remoteHostIP, privateKeyFile, DEFAULT_CHECK_INTERVAL, DEFAULT_TOTAL_WAIT, logger);
    }

    @Override
    public ProcessRunInfo execute(String command) throws RequestFaultException {
        ProcessRunInfo info = executeRequiresCheck(command);
        if (info.getExitCode() != 0) {
            String msg = "Failed: " + CmdUtils.obfuscateKVStorePassword(CmdUtils.obfuscateDockerLoginPassword(info.toString())) + " waited " + totalWait + " ms";
            throw new RequestFaultException(msg, ErrorCode.SERVICE_UNAVAILABLE);
        }
        return info;
    }

    @Override
    public ProcessRunInfo executeRequiresCheck(String command) {
        // The deadline is fixed before connecting, so session setup time also counts against
        // totalWait.
        final long endTime = System.currentTimeMillis() + totalWait;

        final ExecutorService executor = Executors.newFixedThreadPool(2);
        // Only this masked form is logged or put into exception messages. The raw command is sent
        // to the host and kept in the result.
        final String msg = "ssh " + remoteHostIP + " " +
            CmdUtils.obfuscateKVStorePassword(CmdUtils.obfuscateDockerLoginPassword(command));

        logger.info("Executing: " + msg);

        ChannelExec channelExec = null;
        Session session = null;

        final JSch jsch = new JSch();
        final Future<String> output;
        final Future<String> error;
        try {
            jsch.addIdentity(privateKeyFile);
            session = jsch.getSession(user, remoteHostIP, 22);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            // Limits login to public-key authentication, which matches the identity added from
            // privateKeyFile.
            config.put("PreferredAuthentications", "publickey");
            session.setConfig(config);
            session.connect();
            channelExec = (ChannelExec) session.openChannel("exec");
            channelExec.setCommand(command);
            // No stdin is attached to the remote command.
            channelExec.setInputStream(null);
            // The streams are obtained and their readers submitted before connect(), so they are
            // attached when the command starts producing output.
            InputStream inputStream = channelExec.getInputStream();
            InputStream errorStream = channelExec.getErrStream();
            output = executor.submit(() -> CmdUtils.readStream(inputStream));
            error = executor.submit(() -> CmdUtils.readStream(errorStream));
            channelExec.connect();
        } catch (JSchException | RejectedExecutionException | IOException e) {
            cleanup(executor, channelExec, session);
            throw new RequestFaultException("Could not execute " + msg, e, ErrorCode.UNKNOWN_ERROR);
        }

        if (output != null && error != null) {
            try {
                /* Busy-wait on exit code */
                int exitStatus;
                // JSch reports -1 until the remote command has exited. Once endTime has passed
                // this throws, and the finally block below still runs cleanup.
                while ((exitStatus = channelExec.getExitStatus()) == -1) {
                    if (System.currentTimeMillis() > endTime) {
                        throw new RequestFaultException("Timed out on " + msg, ErrorCode.SERVICE_UNAVAILABLE);
                    }
                    try {
                        // Interrupts are swallowed, so only the deadline stops polling before the
                        // command exits.
                        Thread.sleep(checkInterval);
                    } catch (InterruptedException e) {
                        /* ignore */
                    }
                }
                // After exit, each reader gets up to 3 seconds to reach end of stream.
                final String outputString = output.get(3000, TimeUnit.MILLISECONDS);
                final String errorString = error.get(3000, TimeUnit.MILLISECONDS);
                return new ProcessRunInfo(command, exitStatus, outputString,
                    errorString);
            } catch (InterruptedException | ExecutionException | TimeoutException | CancellationException e) {
                throw new RequestFaultException("Could not execute " + msg, e, ErrorCode.UNKNOWN_ERROR);
            } finally {
                cleanup(executor, channelExec, session);
            }
        } else {
            cleanup(executor, channelExec, session);
            throw new RequestFaultException("Could not execute " + msg, ErrorCode.UNKNOWN_ERROR);
        }
    }

    /**
     * Shuts down the pool without waiting, closes both channel streams, then disconnects the
     * channel and the session. An IOException from closing is logged and does not prevent the
     * disconnects.
     */
    private void cleanup(ExecutorService executor, ChannelExec channelExec, Session session) {
        if (executor != null) {
            try {
                executor.shutdown();
            } catch(Exception e) {}
        }
        if (channelExec != null) {
            try {
                channelExec.getInputStream().close();
                channelExec.getErrStream().close();
            } catch(IOException e) {
                logger.info(ErrorResponse.getStackTrace(e));
            }
            channelExec.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }
}
