package dalbetor.client.graphic;

/**
 * Sinal de que o foco deve continuar no componente atual: o dado informado não permite avançar.
 */
public class DalbeTorNoFocusChangeSign extends Throwable
{
	private static final long serialVersionUID = 1L;

	public DalbeTorNoFocusChangeSign()
	{
		// No message, cause, suppression or stack trace, so this costs little to throw as a signal
		// that the focus should stay on the current field.
		super(null, null, false, false);
	}
}
