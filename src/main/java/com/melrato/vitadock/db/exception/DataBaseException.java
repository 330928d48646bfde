/*
 * Checked exception of the database layer, built either around an underlying cause or with none.
 */
package com.melrato.vitadock.db.exception;

public class DataBaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataBaseException(Exception exception) {
        super(exception);
    }

    public DataBaseException() {
        super();
    }
}
