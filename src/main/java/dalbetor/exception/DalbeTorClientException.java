/*
 * Client branch of DalbeTorException whose constructors forward unchanged. An extra constructor
 * accepts a catalog message, and catching this type also catches DalbeTorProcessamentoException.
 */
package dalbetor.exception;

import dalbetor.common.type.DalbeTorMessageOld;

/**
 * Exceção do Client.
 */
public class DalbeTorClientException extends DalbeTorException {

	private static final long serialVersionUID = 1L;

	public DalbeTorClientException(String as_message) {
		super(as_message);
	}

	public DalbeTorClientException(Throwable ao_cause) {
		super(ao_cause);
	}

	public DalbeTorClientException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
	}

	public DalbeTorClientException(String as_message, int an_code) {
		super(as_message, an_code);
	}

	public DalbeTorClientException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause, an_code);
	}

	/**
	 * A null ao_message throws NullPointerException; the catalog text is rendered with no
	 * arguments, so {n} parts come out empty.
	 */
	public DalbeTorClientException(DalbeTorMessageOld ao_message) {
		super(ao_message.MessageGet(), ao_message.CodeGet());
	}
}
