/*
 * Adapts the loop action to indices that are int arrays; subclasses implement only the int[]
 * overload, which the final Object overload reaches by a cast.
 */
package dalbetor.structure;

import java.util.Map;

import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Acao de laco cujos indices sao vetores de int (rede, parametro ou bits).
 */
public abstract class ArrayIntIndexLoopInteraction extends ArrayIndexLoopInteraction
{
	public ArrayIntIndexLoopInteraction()
	{
		super(null);
	}

	public ArrayIntIndexLoopInteraction(Map ao_mp_variables)
	{
		super(ao_mp_variables);
	}

	protected abstract void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables) throws DalbeTorProcessamentoException;

	@Override
	public final void InteractionExecute(int an_interaction_counter, Object ao_index, Map ao_mp_variables) throws DalbeTorProcessamentoException
	{
		// An index that is not an int[] fails here with ClassCastException.
		InteractionExecute(an_interaction_counter, (int[]) ao_index, ao_mp_variables);
	}
}
