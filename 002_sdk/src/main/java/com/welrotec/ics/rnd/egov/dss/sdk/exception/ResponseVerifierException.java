package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors during response verification.
 */
public class ResponseVerifierException extends RuntimeException
{

    /**
     * Constructs a new exception with {@code null} as its detail message.  The
     * cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     */
    public ResponseVerifierException() {
    }

    /**
     * Constructs a new exception with the specified detail message.  The
     * cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public ResponseVerifierException(String message) {
        // Unchecked, so a ResponseVerifier can throw it from verify(Document) without declaring
        // it, and it reaches callers of parseAndGetResult as is.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and
     * cause.  <p>Note that the detail message associated with {@code
     * cause} is <i>not</i> automatically incorporated into this exception's
     * detail message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public ResponseVerifierException(String message, Throwable cause) {
        // Keeps the underlying failure as the cause, so its stack trace stays attached to the
        // verification error.
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of <tt>cause</tt>).
     * This constructor is useful for IO exceptions that are little more
     * than wrappers for other throwables (for example, {@link
     * java.security.PrivilegedActionException}).
     *
     * @param cause the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public ResponseVerifierException(Throwable cause) {
        // DocumentHelper.findElement uses this form, so the message is the cause's toString and
        // names the original exception class.
        super(cause);
    }


}
