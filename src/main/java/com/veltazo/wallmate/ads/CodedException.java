/*
 * Checked exception carrying an IabResult; every constructor ends in the (IabResult, Exception)
 * one, which uses the result's message as the exception message.
 */
package com.veltazo.wallmate.ads;

public class CodedException extends Exception {
    IabResult error;

    public CodedException(IabResult result) {
        this(result, null);
    }

    public CodedException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * error must be non-null, because its message is read before the field is set.
     */
    public CodedException(IabResult error, Exception cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public CodedException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getError() {
        return error;
    }
}
