package dalbetor.structure.parameter;

import java.util.HashMap;

/**
 * Tabela de parametros nome/valor recebida do servidor com a configuracao.
 */
public class ParameterTable extends HashMap<String, String>
{
	/**
	 * A plain HashMap: null keys and values are allowed and iteration order is unspecified.
	 */
	private static final long serialVersionUID = 1L;
}
