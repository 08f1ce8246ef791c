/*
 * Exception for validation errors whose four constructors each pass their arguments unchanged to
 * the matching XciException constructor: none, message, cause, or message with cause.
 */
package com.caltelix.xci.exceptions;

public class ValidationException extends XciException {
    private static final long serialVersionUID = 697349002958475762L;

    public ValidationException() {
        super();
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public ValidationException(String message) {
        super(message);
    }

}
