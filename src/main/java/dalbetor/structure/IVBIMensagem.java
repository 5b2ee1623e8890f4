package dalbetor.structure;

/**
 * Quem mostra ao operador uma mensagem e devolve a opcao escolhida.
 */
public interface IVBIMensagem
{
	/**
	 * The chosen option comes back as Object, so its type is up to each implementation.
	 */
	Object mensagemOperador(VBIMensagem ao_mensagem);
}
