package dalbetor.client.graphic;

/**
 * Componente de transação cujo conteúdo pode ser redigitado para confirmação.
 */
public interface DalbeTorComponentRetypeable extends DalbeTorTransacaoComponenteManipular
{
	/**
	 * Máscara aplicada na redigitação do conteúdo.
	 * 
	 * @return A máscara, ou null.
	 */
	String getMask();
}
