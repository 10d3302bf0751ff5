/*
 * Unchecked exception that pairs a message, and optionally a cause, with an ErrorCode fixed at
 * construction, so callers can branch on the kind of fault through getErrorCode.
 */
package oracle.nosql.util.fault;

/**
 * Thrown when a request fails; carries the error code of the fault.
 */
public class RequestFaultException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public RequestFaultException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public RequestFaultException(String message,
                                 Throwable cause,
                                 ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
