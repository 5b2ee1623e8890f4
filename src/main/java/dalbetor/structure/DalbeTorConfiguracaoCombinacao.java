package dalbetor.structure;

import java.util.LinkedHashMap;
import java.util.Map;

import dalbetor.common.type.VeSCombination;

/**
 * Combinacao em dois passos: uma combinacao por rede (InternalCombinationNetGet) e uma final que
 * junta o resultado de cada rede (InternalCombinationFinalGet).
 */
public abstract class DalbeTorConfiguracaoCombinacao
{
	private final Map<String, VeSCombination> io_mp_redes = new LinkedHashMap<>();

	/** Uma combinacao para cada rede dos indices informados. */
	public DalbeTorConfiguracaoCombinacao(int[] an_rede_index, DalbeTorConfiguracaoData ao_cfg_data)
	{
		// Networks are created up front so each selected one yields a result even if nothing is
		// ever added to it; duplicate names share one combination.
		for (int ln_index : an_rede_index)
			io_mp_redes.computeIfAbsent(ao_cfg_data.io_cfg_parametro[ln_index].io_valor_loja_rede.is_rede, ls_rede -> InternalCombinationNetGet());
	}

	protected abstract VeSCombination InternalCombinationNetGet();

	protected abstract VeSCombination InternalCombinationFinalGet();

	private VeSCombination RedeGet(String as_rede)
	{
		return io_mp_redes.computeIfAbsent(as_rede, ls_rede -> InternalCombinationNetGet());
	}

	public void Add(String as_rede, int an_level, Object ao_value)
	{
		RedeGet(as_rede).Add((byte) an_level, ao_value);
	}

	public boolean Contains(String as_rede, int an_level, Object ao_value)
	{
		VeSCombination lo_rede = io_mp_redes.get(as_rede);
		// A network never created answers false; an_level must be within the levels of the
		// per-network combination.
		return lo_rede != null && lo_rede.io_st_levels[an_level].contains(ao_value);
	}

	/** Resultado final sobre o resultado de cada rede. */
	public Object Result() throws VeSCombination.VeSInvalidCombinationException
	{
		VeSCombination lo_final = InternalCombinationFinalGet();
		// Networks feed level 0 of the final combination in the order they were first created.
		for (VeSCombination lo_rede : io_mp_redes.values())
			lo_final.Add((byte) 0, lo_rede.Result());
		return lo_final.Result();
	}
}
