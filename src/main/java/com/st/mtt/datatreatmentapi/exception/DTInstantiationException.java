package com.st.mtt.datatreatmentapi.exception;

/**
 * Unchecked exception for a data-treatment object that cannot be built.
 */
public class DTInstantiationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DTInstantiationException(String message) {
        super(message);
    }
}
