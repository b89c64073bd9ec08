package com.veltario.toefl.unit;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabStatus (an error).
 * To get the status that caused this exception to be thrown,
 * call {@link IabException#getResult()}.
 */
@SuppressWarnings("WeakerAccess")
public class IabException extends Exception {

    IabStatus result;

    /**
     * The status must not be null, because the chained constructor calls r.getMessage().
     */
    public IabException(IabStatus r) {
        this(r, null);
    }

    public IabException(IabStatus r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    /**
     * The response code and message are wrapped in a new IabStatus, which then supplies the
     * exception message.
     */
    public IabException(int response, String message) {
        this(new IabStatus(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabStatus(response, message), cause);
    }

    /**
     * Returns the IAB status (error) that this exception signals.
     */
    public IabStatus getResult() {
        return result;
    }
}
