/*
 * Contract for running a command string and returning its exit code and captured output.
 */
package oracle.nosql.util.command;

import oracle.nosql.util.fault.RequestFaultException;

public interface CommandExecutor {
    long DEFAULT_TOTAL_WAIT = 60 * 60 * 1000; // one hour

    ProcessRunInfo execute(String command)
        throws RequestFaultException;

    ProcessRunInfo executeRequiresCheck(String command)
        throws RequestFaultException;
}
