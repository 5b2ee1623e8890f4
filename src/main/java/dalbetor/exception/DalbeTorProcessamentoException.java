/*
 * Subclass of DalbeTorClientException whose five constructors forward unchanged. Unlike its
 * parent, it has no catalog-message constructor, so callers supply the text and code themselves.
 */
package dalbetor.exception;

/**
 * Exceção no processamento de uma transação (dado inválido, coleta recusada).
 */
public class DalbeTorProcessamentoException extends DalbeTorClientException {

	private static final long serialVersionUID = 1L;

	public DalbeTorProcessamentoException(String as_message) {
		super(as_message);
	}

	public DalbeTorProcessamentoException(Throwable ao_cause) {
		super(ao_cause);
	}

	public DalbeTorProcessamentoException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
	}

	public DalbeTorProcessamentoException(String as_message, int an_code) {
		super(as_message, an_code);
	}

	public DalbeTorProcessamentoException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause, an_code);
	}
}
