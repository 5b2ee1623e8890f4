package dalbetor.exception;

import dalbetor.common.type.DalbeTorMessageOld;

/**
 * Define um objeto para excessão do Client.
 */
public class VSPagueClientException extends DalbeTorClientException {

	/**
	 * Kept apart from the superclass message because toString and getMessage below return this
	 * field directly.
	 */
	final String mensagem;

	/**
	 * Construtor, repassa à <code>SUPER</code>
	 * 
	 * @param as_message
	 * @param an_code
	 */
	public VSPagueClientException(String as_message, int an_code) {
		super(as_message, an_code);
		mensagem = as_message;
	}
	
	/**
	 * Construtor, repassa à <code>SUPER</code>
	 * @param as_message
	 * @param ao_cause
	 * @param an_code
	 */
	public VSPagueClientException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause, an_code);
		mensagem = as_message;
	}

	/**
	 * Construtor, repassa à <code>SUPER</code>
	 * @param as_message
	 * @param ao_cause
	 */
	public VSPagueClientException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
		mensagem = as_message;
	}
	
	/**
	 * Construtor, repassa à <code>SUPER</code>
	 *
	 * @param ao_message
	 */
	public VSPagueClientException(DalbeTorMessageOld ao_message) {
		super(ao_message);
		mensagem = ao_message.MessageGet();
	}
	
	/**
	 * Construtor, repassa à <code>SUPER</code>
	 * @param ao_cause
	 */
	public VSPagueClientException(Throwable ao_cause) {
		super(ao_cause);
		// Left null when built only from a cause, so getMessage and toString return null rather
		// than the cause's text.
		mensagem = null;
	}
	
	/**
	 * Construtor, repassa à <code>SUPER</code>
	 * 
	 * @param as_message
	 */
	public VSPagueClientException(String as_message) {
		super(as_message);
		mensagem = as_message;
	}
	
	/**
	 * Returns only the message, without the class name, and returns null for the cause-only
	 * constructor.
	 */
	@Override
	public String toString() {
		return mensagem;
	}
	
	@Override
	public String getMessage() {
		return mensagem;
	}
	
}
