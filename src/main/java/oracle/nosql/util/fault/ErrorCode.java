package oracle.nosql.util.fault;

/**
 * The kinds of fault a request can end with.
 */
public enum ErrorCode {
    SERVICE_UNAVAILABLE,
    UNKNOWN_INTERNAL_ERROR,
    UNKNOWN_ERROR
}
