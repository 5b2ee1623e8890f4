/*
 * Extends DalbeTorServerException with constructors that forward unchanged; a catch for this type
 * must come before one for its parent, or the compiler rejects it as unreachable.
 */
package dalbetor.exception;

/**
 * Exceção devolvida pela rede autorizadora através do servidor.
 */
public class DalbeTorServerRedeException extends DalbeTorServerException {

	private static final long serialVersionUID = 1L;

	public DalbeTorServerRedeException(String as_message) {
		super(as_message);
	}

	public DalbeTorServerRedeException(Throwable ao_cause) {
		super(ao_cause);
	}

	public DalbeTorServerRedeException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
	}

	public DalbeTorServerRedeException(String as_message, int an_code) {
		super(as_message, an_code);
	}

	public DalbeTorServerRedeException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause, an_code);
	}
}
