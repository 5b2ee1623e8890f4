/*
 * Server branch of DalbeTorException and sibling of DalbeTorClientException, so a catch for the
 * client type never takes it. Constructors only forward message, cause and code.
 */
package dalbetor.exception;

/**
 * Exceção devolvida pelo servidor em uma transação.
 */
public class DalbeTorServerException extends DalbeTorException {

	private static final long serialVersionUID = 1L;

	public DalbeTorServerException(String as_message) {
		super(as_message);
	}

	public DalbeTorServerException(Throwable ao_cause) {
		super(ao_cause);
	}

	public DalbeTorServerException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
	}

	public DalbeTorServerException(String as_message, int an_code) {
		super(as_message, an_code);
	}

	public DalbeTorServerException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause, an_code);
	}
}
