package dalbetor.structure;

import java.util.HashMap;
import java.util.Map;

import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Acao executada para cada indice de um laco sobre os indices da configuracao. O laco pode ser
 * interrompido com IndexInteractionBreak e o indice atual descartado com IndexDrop; as variaveis
 * sao compartilhadas entre as execucoes.
 */
public abstract class ArrayIndexLoopInteraction
{
	/**
	 * The same map is handed to every execution and returned by VariablesGet, so values set in one
	 * execution are seen by the next.
	 */
	private final Map io_mp_variables;
	private boolean ib_break, ib_drop;

	public ArrayIndexLoopInteraction(Map ao_mp_variables)
	{
		// Without a map, a new empty one owned by this object is used.
		io_mp_variables = ao_mp_variables != null ? ao_mp_variables : new HashMap();
	}

	public abstract void InteractionExecute(int an_interaction_counter, Object ao_index, Map ao_mp_variables) throws DalbeTorProcessamentoException;

	/** Descarta o indice da execucao atual. */
	protected void IndexDrop()
	{
		ib_drop = true;
	}

	/** Diz se o indice da ultima execucao foi descartado, e limpa a marca. */
	public boolean IndexDropGet()
	{
		// Read and clear, so each drop is reported once; call it after every execution or a drop
		// carries over to the next index.
		boolean lb_drop = ib_drop;
		ib_drop = false;
		return lb_drop;
	}

	/** Encerra o laco apos a execucao atual. */
	protected void IndexInteractionBreak()
	{
		// Nothing here clears this flag, so once broken the object stays broken; a new loop needs
		// a new instance.
		ib_break = true;
	}

	public boolean InteractionBreakGet()
	{
		return ib_break;
	}

	public Map VariablesGet()
	{
		return io_mp_variables;
	}
}
