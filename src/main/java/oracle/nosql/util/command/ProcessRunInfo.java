/*
 * Holds the result of one command run: the command text, the exit code, and the captured stdout
 * and stderr. It also offers helpers that parse stdout as JSON or as an array of trimmed lines.
 * Both executors build it, and the exit-code check in execute reads it.
 */
package oracle.nosql.util.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import oracle.nosql.util.fault.ErrorCode;
import oracle.nosql.util.fault.RequestFaultException;

public class ProcessRunInfo {
    /**
     * One mapper is shared by all instances and used only for readTree.
     */
    private final static ObjectMapper mapper = new ObjectMapper();

    /* The command */
    private final String cmd;
    /* The return code */
    private final int exitCode;
    /* standard output */
    private final String output;
    /* error output */
    private final String errorOutput;

    /**
     * exitCode is boxed, so passing null throws NullPointerException when it is unboxed.
     */
    public ProcessRunInfo(String cmd,
                          Integer exitCode,
                          String output,
                          String errorOutput) {
        this.cmd = cmd;
        this.exitCode = exitCode;
        this.output = output;
        this.errorOutput = errorOutput;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getOutput() {
        return output;
    }

    public String getErrorOutput() {
        return errorOutput;
    }

    /**
     * A parse failure becomes a RequestFaultException that carries the command and the raw output.
     */
    public JsonNode getJsonOutput() {
        try {
            return mapper.readTree(output);
        } catch (IOException e) {
            throw new RequestFaultException(prefix() + " Couldn't parse " +
                                            output + " as json.",
                                            e, ErrorCode.UNKNOWN_INTERNAL_ERROR);
        }
    }

    public String[] getOutputArray() {
        // \R matches any line break, so CRLF output splits cleanly. split drops trailing empty
        // strings, and empty output yields one empty element.
        final String[] lines = output.split("\\R");
        final String[] ret = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            ret[i] = lines[i].trim();
        }
        return ret;
    }

	@Override
	public String toString() {
		return "ProcessRunInfo [cmd=" + cmd + ", exitCode=" + exitCode + ", output=" + getOutput() + ", errorOutput="
				+ getErrorOutput() + "]";
	}

	private String prefix() {
        return "Command: " + cmd;
    }
}
