/*
 * DataBaseException subtype thrown in place of SQLiteFullException, so callers can handle a full
 * store on its own.
 */
package com.melrato.vitadock.db.exception;

public class DataBaseFullyException extends DataBaseException{

    private static final long serialVersionUID = 1L;
    public DataBaseFullyException(Exception exception) {
        super(exception);
    }
}
