package dalbetor.common.type;

import java.util.HashSet;
import java.util.Set;

/**
 * Combinacao de valores em niveis: cada nivel guarda o conjunto de valores adicionados e a
 * subclasse decide o resultado olhando os conjuntos.
 */
public abstract class VeSCombination
{
	/**
	 * One set per level, indexed by level number. The array is final, but its sets stay mutable
	 * from outside.
	 */
	public final Set<Object>[] io_st_levels;
	private final String is_nome;

	public VeSCombination(int an_levels)
	{
		this(an_levels, null);
	}

	@SuppressWarnings("unchecked")
	public VeSCombination(int an_levels, String as_nome)
	{
		// A negative count throws here; zero levels makes every Add throw.
		io_st_levels = new Set[an_levels];
		for (int ln = 0; ln < an_levels; ln++)
			io_st_levels[ln] = new HashSet<>();
		is_nome = as_nome;
	}

	public void Add(byte an_level, Object ao_value)
	{
		// The level must be 0 to an_levels - 1, and a byte allows at most 127. A value already
		// present is ignored.
		io_st_levels[an_level].add(ao_value);
	}

	public abstract Object Result() throws VeSInvalidCombinationException;

	@Override
	public String toString()
	{
		// HashSet gives no fixed order, so the text may list values differently between runs.
		return (is_nome != null ? is_nome : "Combinação") + java.util.Arrays.toString(io_st_levels);
	}

	public static class VeSInvalidCombinationException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public VeSInvalidCombinationException(String as_message)
		{
			super(as_message);
		}
	}
}
