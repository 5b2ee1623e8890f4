/*
 * Root of the exception tree: constructors only forward message, cause and code to VeSException,
 * so catching it also catches the client, processing, server and network subclasses.
 */
package dalbetor.exception;

import lib.type.VeSException;

/**
 * Exceção do DalbeTor, com o código do erro em in_code.
 */
public class DalbeTorException extends VeSException {

	private static final long serialVersionUID = 1L;

	public DalbeTorException(String as_message) {
		super(as_message);
	}

	public DalbeTorException(Throwable ao_cause) {
		super(ao_cause);
	}

	public DalbeTorException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
	}

	public DalbeTorException(String as_message, int an_code) {
		super(as_message, an_code);
	}

	public DalbeTorException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause, an_code);
	}
}
