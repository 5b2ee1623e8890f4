package dalbetor.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import lib.type.VeSInteger;
import dalbetor.common.type.VeSCombination;

/**
 * Client-side queries over the phone top-up configuration. Each method walks the selected indexes:
 * BitIndexGet rows hold [parameter, bits entry, flow] and ParametrosIndexGet rows hold [parameter,
 * store parameter]; an index outside the configuration arrays raises
 * ArrayIndexOutOfBoundsException.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

	protected static final Comparator so_ordenador;

	public boolean TransacaoTelefoneDDDColetaVerificar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		final Object lo_result;

		lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

		// Verifica os pontos de coleta na configuração
		for (int ln = 0; ln < BitIndexGet().length; ln++) {
			// Group 0 receives, per network, the DDD collect flag of each selected flow; group 1
			// below marks every network that still has a parameter. The combination decides from
			// both groups together.
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede,
							0,
							ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_codigo_ddd.ib_collect
							);
		}

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.is_rede,
							1,
							Boolean.TRUE);
		}
		try {
			lo_result = lo_combinacao.Result();
		} catch (final VeSCombination.VeSInvalidCombinationException ao_ex_combinacao) {
			// An inconsistent mix of flags across networks is reported as a search error, keeping
			// the cause attached.
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do DDD.", ao_ex_combinacao);
		}

		// Identity comparison: only the exact RESULTADO_COLETA_IGNORADA instance counts as "do not
		// collect", so any other result, including an equal but distinct object, means collect.
		return (lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);
	}

	/**
	 * Returns a check-digit count from the selected parameters, or ZERO when none defines a count
	 * above zero. A null count is skipped.
	 */
	public VeSInteger TransacaoTelefoneDigitoVerificadorColetar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		VeSInteger ln_digitos = VeSInteger.ZERO;

		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade != null &&
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade.compareTo(ln_digitos) > 0)
			{
				ln_digitos = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
				  .in_telefone_digito_verificador_quantidade;
				// The loop stops at the first count above the running value, which starts at ZERO,
				// so the result is the first positive count in index order, not the largest. With
				// counts 1 then 2 the answer is 1.
				break;
			}
		}
		return ln_digitos;
	}

	/**
	 * Only the last selected flow decides: each pass overwrites the flag, so with flags true,
	 * false the result is false. With no selected flows the result is false.
	 */
	public boolean TelefoneNumeroConfirmacaoNecessidadeVerificar()
	{
		boolean lb_verifica;

		lb_verifica = false;
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			lb_verifica = ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].telefone_numero.ib_retype;
		}
		return lb_verifica;
	}

	/**
	 * Determina se é necessário realizar a coleta do dígito verificador após a informação
	 * do telefone.
	 */
	public boolean TransacaoTelefoneDigitoVerificadorColetaVerificar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		boolean lb_collect = false;

		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			// Any selected parameter with a positive check-digit count turns collection on; null
			// counts are ignored.
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade != null &&
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade.compareTo(new Short("0").shortValue()) > 0)
			{
				lb_collect = true;
			}
		}
		return lb_collect;
	}

	public boolean TransacaoTelefoneValorColetaVerificar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		final Object lo_result;

		lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

		// Verifica os pontos de coleta na configuração
		for (int ln = 0; ln < BitIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede,
							0,
							ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_valor.ib_collect
							);
		}

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			// This group reads is_rede from the store parameter entry, whereas the DDD and number
			// checks read it from io_valor_loja_rede; the two sources feed the same combination.
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede,
							1,
							Boolean.TRUE);
		}
		try {
			lo_result = lo_combinacao.Result();
		} catch (final VeSCombination.VeSInvalidCombinationException ao_ex_combinacao) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do Valor.", ao_ex_combinacao);
		}

		return (lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);
	}

	/**
	 * Returns the top-up message of the first parameter with a value range that holds the
	 * transaction amount. When the transaction fixes a parameter sequence, only that parameter is
	 * considered. Returns null when nothing matches.
	 */
	public String TelefoneMensagemGet() {
		String ls_telefone_mensagem;

		ls_telefone_mensagem = null;
		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			// Caso o parâmetro tenha sido definido, a informação detalhada usa como referência o parâmetro definido
			if (TransacaoGet().in_parametro_sequencial == null ||
				TransacaoGet().in_parametro_sequencial.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
			{
				for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++) {
					// Both range limits are inclusive. A null category on the transaction matches
					// any range, so the first range by amount wins; otherwise the range category
					// must be equal.
					if (TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) >= 0 &&
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) <= 0 &&
						(
							TransacaoGet().TransacaoTelefoneGet().is_telefone_categoria_recarga == null ||
							TransacaoGet().TransacaoTelefoneGet().is_telefone_categoria_recarga.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria)
						)
					)
					{
						ls_telefone_mensagem = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_telefone_recarga_mensagem;
						return ls_telefone_mensagem;
					}
				}
			}
		}
		return ls_telefone_mensagem;
	}

	/**
	 * Collects the distinct non-null categories of the ranges that hold the transaction amount,
	 * sorted with so_ordenador. The set removes duplicates across parameters.
	 */
	public Object[] TransacaoTelefoneCategoriaRecargaCarregar(
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		HashSet lo_st_categorias;
		Object[] lo_opcoes;
		List lo_valores_disponiveis;

		lo_st_categorias = new HashSet();

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			if (TransacaoGet().in_parametro_sequencial == null ||
				TransacaoGet().in_parametro_sequencial.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
			{
				for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++) {
					if (TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) >= 0 &&
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) <= 0 &&
						(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria != null
						)
					)
					{
						lo_st_categorias.add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria);
					}
				}
			}
		}
		// Arrays.asList wraps the array with a fixed size, which is enough for an in-place sort.
		lo_valores_disponiveis = Arrays.asList(lo_st_categorias.toArray());

		Collections.sort(lo_valores_disponiveis, DalbeTorConfiguracaoClient.so_ordenador);
		// An empty result is returned as a new empty array, not null, so callers can test the
		// length.
		lo_opcoes = new Object[0];
		if (!lo_st_categorias.isEmpty()) {
			lo_opcoes = lo_valores_disponiveis.toArray();
		}
		return lo_opcoes;
	}

	/**
	 * True as soon as a range holding the amount has a category. The break leaves only the inner
	 * loop, but the outer loop can only set the flag to true again, so the answer stays the same.
	 */
	public boolean TransacaoTelefoneCategoriaRecargaColetaVerificar(
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		boolean lb_coletar;

		lb_coletar = false;

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			if (TransacaoGet().in_parametro_sequencial == null ||
				TransacaoGet().in_parametro_sequencial.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
			{
				for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++) {
					if (
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) >= 0 &&
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) <= 0 &&
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria != null
					)
					{
						lb_coletar = true;
						break;
					}
				}
			}
		}
		return lb_coletar;
	}

	/**
	 * Lists the operators offered. A parameter with no network, or one whose network equals the
	 * transaction network, adds the bare operator name; a parameter for another network adds
	 * "operator-network", for example "X-Y". Entries lacking either part are skipped.
	 */
	public Object[] TransacaoTelefoneOperadoraCarregar()
		throws DalbeTorConfiguracaoPesquisarException
	{
		HashSet lo_st_operadora;
		List lo_operadoras_disponiveis;

		lo_st_operadora = new HashSet();

		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			if (
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede == null ||
				(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede != null &&
				 io_transaction.is_rede != null &&
				 io_transaction.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)
				)
			) {
				// On this branch the operator name can be null and is still added to the set.
				lo_st_operadora.add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_concessionaria);
			} else {
				if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_concessionaria == null ||
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede == null
				)
				{
					continue;
				}
				lo_st_operadora.add(
						new StringBuilder(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_concessionaria)
											.append("-")
											.append(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)
											.toString()
				);
			}
		}

		lo_operadoras_disponiveis = Arrays.asList(lo_st_operadora.toArray());

		// Natural ordering: every element must be mutually comparable, and a null element stops
		// the sort with a NullPointerException.
		Collections.sort(lo_operadoras_disponiveis);
		if (!lo_st_operadora.isEmpty()) {
			return lo_operadoras_disponiveis.toArray();
		}
		// An empty list is an error here, unlike the category loader, which returns an empty
		// array.
		throw new DalbeTorConfiguracaoPesquisarException("Não existem operadoras disponíveis para recarga.");
	}

	/**
	 * As with the number retype check, only the last selected flow decides, and an empty selection
	 * gives false.
	 */
	public boolean DDDConfirmacaoNecessidadeVerificar()
	{
		boolean lb_verifica;

		lb_verifica = false;
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			lb_verifica = ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].telefone_codigo_ddd.ib_retype;
		}
		return lb_verifica;
	}

	/**
	 * Keeps only the parameters whose operator equals the given name, then advances the state.
	 * Nothing changes when no parameter matches; an exception is thrown instead.
	 */
	public void TelefoneConcessionariaFiltrar(
			final String as_concessionaria_nome
	)
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		final ArrayList lo_temp;

		lo_temp = new ArrayList();

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
		{
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_concessionaria != null &&
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_concessionaria.equals(as_concessionaria_nome)
			)
			{
				// The row array itself is kept, not copied, so the new selection shares rows with
				// the old one.
				lo_temp.add(ParametrosIndexGet()[ln]);
			}
		}
		if (!lo_temp.isEmpty())
		{
			// The new array must be installed before toArray fills it. It has the exact size, so
			// toArray writes into this array and does not allocate a new one.
			ParametrosIndexSet(new int[lo_temp.size()][]);

			lo_temp.toArray(ParametrosIndexGet());
			lo_temp.clear();

			// The state only advances after the filtered selection is in place.
			EstadoProximoIr(false);
		} else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há parâmetros para continuar a transação.");
		}
	}

	public boolean TransacaoTelefoneOperadoraColetaVerificar()
		throws DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		final Object lo_result;

		lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

		// Verifica os pontos de coleta na configuração
		for (int ln = 0; ln < BitIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede,
							0,
							ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_numero.ib_collect
							);
		}

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.is_rede,
							1,
							Boolean.TRUE);
		}
		try {
			lo_result = lo_combinacao.Result();
		} catch (final VeSCombination.VeSInvalidCombinationException ao_ex_combinacao) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do número do telefone.", ao_ex_combinacao);
		}

		return (lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);
	}

	/**
	 * Builds the fixed top-up amounts. A range whose minimum equals its maximum gives that amount
	 * as text; any open range collapses into a single "Outros" entry. Parameters without a range
	 * list are skipped.
	 */
	public Object[] TransacaoTelefoneValoresFixosCarregar(
)
	throws
		DalbeTorConfiguracaoPesquisarException
{
	HashSet lo_st_valores;
	List lo_valores_disponiveis;

	lo_st_valores = new HashSet();

	for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
		if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores != null) {
			for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores.length; ln_valores++) {
				lo_st_valores.add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max
					) == 0 ?
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max.toString() :
					"Outros");
			}
		}
	}
	lo_valores_disponiveis = Arrays.asList(lo_st_valores.toArray());
	// The entries are strings, so so_ordenador decides whether "Outros" and the amounts are
	// ordered as numbers or as text.
	Collections.sort(lo_valores_disponiveis, DalbeTorConfiguracaoClient.so_ordenador);
	if (!lo_st_valores.isEmpty())
	{
		return lo_valores_disponiveis.toArray();
	}
	throw new DalbeTorConfiguracaoPesquisarException("Não existem valores disponíveis para recarga.");
}

}
