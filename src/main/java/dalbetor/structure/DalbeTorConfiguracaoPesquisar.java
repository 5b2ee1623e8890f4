package dalbetor.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.common.type.VeSCombination;

/**
 * Pesquisa na configuracao do servidor (redes, mapas de bits e parametros) o que vale para a
 * transacao em digitacao. Guarda tres indices: redes (posicao em io_cfg_parametro), bits
 * ([rede, mapa de bits, fluxo]) e parametros ([rede, parametro]); cada filtro estreita os indices
 * e avanca um estado, e Back volta aos indices de um estado anterior.
 */
public abstract class DalbeTorConfiguracaoPesquisar
{
	public static final Byte STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA = Byte.valueOf((byte) 0);
	public static final Byte STATUS_CONFIRMACAO_PORTADOR_COM_SENHA = Byte.valueOf((byte) 1);
	public static final Byte STATUS_CONFIRMACAO_PORTADOR_SIMPLES = Byte.valueOf((byte) 2);
	public static final Byte STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA = Byte.valueOf((byte) 3);

	/** Chaves de io_mp_dynamic_variable, guardadas com cada estado. */
	protected static final String DYNAMIC_VARIABLE_SET_CARTAO_ENTRADA = "io_st_cartao_entrada";
	protected static final String DYNAMIC_VARIABLE_BOOLEAN_CODIGO_DALBETOR_COLLECT = "ib_codigo_dalbetor_collect";

	/**
	 * Entry texts are compared with equals against TRANSACAO_ENTRADA_GRUPO values and the card's
	 * is_entrada; any other text is treated as allowed.
	 */
	private static final String ENTRADA_MAGNETICO = "Magn\u00e9tico", ENTRADA_CHIP = "Circuito Integrado", ENTRADA_CONTACTLESS = "Contactless", ENTRADA_DIGITADO = "Digitado", ENTRADA_CODIGO_BARRAS = "C\u00f3digo de Barras";

	protected DalbeTorConfiguracaoData io_cfg_data;
	protected DalbeTorTransacao io_transaction;
	protected int in_estado_atual;
	protected Object[] is_formas_pagamentos;
	/**
	 * Copied into each saved state and restored by Back. A change here alone is enough for
	 * EstadoProximoIr to save a new state.
	 */
	protected HashMap<Object, Object> io_mp_dynamic_variable = new HashMap<Object, Object>();
	/**
	 * Hold pending drops for the bits and parametros indices. Every state change calls Rollback on
	 * both, so drops never carry over to other indices.
	 */
	protected final DalbeTorIndexManager io_bits_index_manager = new DalbeTorIndexManager(true);
	protected final DalbeTorIndexManager io_parametro_index_manager = new DalbeTorIndexManager(false);

	private int[] in_rede_index = new int[0];
	private int[][] in_bits_index = new int[0][], in_parametros_index = new int[0][];
	/**
	 * Invariant: io_lst_estados.size() is always in_estado_atual + 1, and the last element is the
	 * current state.
	 */
	private ArrayList<DalbeTorConfiguracaoPesquisarState> io_lst_estados = new ArrayList<DalbeTorConfiguracaoPesquisarState>();
	private Object[] io_financiador;
	/**
	 * Cache for getMapaRedeIndice; cleared whenever the configuration changes.
	 */
	private LinkedHashMap<String, Integer> io_mp_rede_indice;

	public DalbeTorConfiguracaoPesquisar(final DalbeTorConfiguracaoData ao_cfg_data) throws DalbeTorConfiguracaoPesquisarException
	{
		// Only the parametro array is required here. A missing terminal is accepted and reported
		// later by ConfiguracaoConsistir.
		if (ao_cfg_data == null || ao_cfg_data.io_cfg_parametro == null)
			throw new DalbeTorConfiguracaoPesquisarException("Configura\u00e7\u00e3o do terminal n\u00e3o carregada.");
		IndexInicializar(ao_cfg_data);
	}

	/** Pesquisa sobre uma unica rede. */
	public DalbeTorConfiguracaoPesquisar(final DalbeTorConfiguracaoParametro ao_cfg_parametro)
	{
		// Everything except io_cfg_parametro stays null in this data, so getters that read the
		// terminal return null.
		final DalbeTorConfiguracaoData lo_cfg_data = new DalbeTorConfiguracaoData();
		lo_cfg_data.io_cfg_parametro = new DalbeTorConfiguracaoParametro[] { ao_cfg_parametro };
		IndexInicializar(lo_cfg_data);
	}

	/**
	 * Indices iniciais: os da configuracao quando vierem prontos, senao todos os fluxos e todos os
	 * parametros; as redes sao as que tem mapa de bits (todas, se nenhuma tiver). Vira o estado 0.
	 */
	private void IndexInicializar(final DalbeTorConfiguracaoData ao_cfg_data)
	{
		io_cfg_data = ao_cfg_data;
		io_mp_rede_indice = null;
		final ArrayList<int[]> lo_bits = new ArrayList<int[]>(), lo_parametros = new ArrayList<int[]>();
		final LinkedHashSet<Integer> lo_redes = new LinkedHashSet<Integer>();
		for (int ln_rede = 0; ln_rede < ao_cfg_data.io_cfg_parametro.length; ln_rede++)
		{
			final DalbeTorConfiguracaoParametro lo_parametro = ao_cfg_data.io_cfg_parametro[ln_rede];
			// A network with no bits or no fluxos contributes no rows; a null array counts as
			// empty.
			for (int ln_bits = 0; lo_parametro.io_valor_loja_bits != null && ln_bits < lo_parametro.io_valor_loja_bits.length; ln_bits++)
				for (int ln_fluxo = 0; lo_parametro.io_valor_loja_bits[ln_bits].io_fluxos != null && ln_fluxo < lo_parametro.io_valor_loja_bits[ln_bits].io_fluxos.length; ln_fluxo++)
					lo_bits.add(new int[] { ln_rede, ln_bits, ln_fluxo });
			for (int ln_valor = 0; lo_parametro.io_valor_loja_parametro != null && ln_valor < lo_parametro.io_valor_loja_parametro.length; ln_valor++)
				lo_parametros.add(new int[] { ln_rede, ln_valor });
		}
		// Ready-made indices are used as given, without checking them against io_cfg_parametro.
		in_bits_index = ao_cfg_data.in_bits_index != null ? ao_cfg_data.in_bits_index : lo_bits.toArray(new int[0][]);
		in_parametros_index = ao_cfg_data.in_parametros_index != null ? ao_cfg_data.in_parametros_index : lo_parametros.toArray(new int[0][]);
		// Network order follows the first bits row of each network.
		for (int[] ln_index : in_bits_index)
			lo_redes.add(ln_index[0]);
		for (int ln_rede = 0; lo_redes.isEmpty() && ln_rede < ao_cfg_data.io_cfg_parametro.length; ln_rede++)
			lo_redes.add(ln_rede);
		RedeIndexSet(new ArrayList<Integer>(lo_redes));
		// The initial indices become state 0, and any earlier states are dropped.
		io_lst_estados.clear();
		in_estado_atual = 0;
		io_lst_estados.add(EstadoCriar());
	}

	public DalbeTorConfiguracaoData ConfiguracaoDataGet()
	{
		return io_cfg_data;
	}

	public DalbeTorConfiguracaoTerminal getConfiguracaoTerminal()
	{
		return io_cfg_data.io_cfg_terminal;
	}

	/**
	 * Troca a configuracao mantendo as redes selecionadas; os indices de bits e parametros vem da
	 * nova configuracao quando ela os trouxer. O estado atual passa a ter esses indices.
	 */
	public void ConfiguracaoUpdate(final DalbeTorConfiguracaoData ao_cfg_data) throws DalbeTorConfiguracaoPesquisarException
	{
		if (ao_cfg_data == null || ao_cfg_data.io_cfg_parametro == null)
			throw new DalbeTorConfiguracaoPesquisarException("Configura\u00e7\u00e3o do terminal n\u00e3o carregada.");
		// in_rede_index is kept as is and must still hold valid positions in the new
		// io_cfg_parametro.
		io_cfg_data = ao_cfg_data;
		io_mp_rede_indice = null;
		if (ao_cfg_data.in_bits_index != null)
			in_bits_index = ao_cfg_data.in_bits_index;
		if (ao_cfg_data.in_parametros_index != null)
			in_parametros_index = ao_cfg_data.in_parametros_index;
		// Pending drops refer to rows of the old indices, so they are discarded.
		io_bits_index_manager.Rollback();
		io_parametro_index_manager.Rollback();
		// The current state is overwritten in place and keeps its number. Earlier states still
		// hold the old indices, and Back to them restores those.
		io_lst_estados.set(in_estado_atual, EstadoCriar());
	}

	/** A configuracao e utilizavel: terminal e ao menos uma rede, cada uma com sua configuracao. */
	public boolean ConfiguracaoConsistir()
	{
		if (io_cfg_data == null || io_cfg_data.io_cfg_terminal == null || io_cfg_data.io_cfg_parametro == null || io_cfg_data.io_cfg_parametro.length == 0)
			return false;
		for (DalbeTorConfiguracaoParametro lo_parametro : io_cfg_data.io_cfg_parametro)
			if (lo_parametro == null || lo_parametro.io_valor_loja_rede == null || lo_parametro.io_valor_loja_rede.is_rede == null || lo_parametro.io_valor_loja_rede.io_configuracao == null)
				return false;
		return true;
	}

	public DalbeTorTransacao TransacaoGet()
	{
		return io_transaction;
	}

	//--- Indices ------------------------------------------------------------------------------

	public int[] RedeIndexGet()
	{
		return in_rede_index;
	}

	public void RedeIndexSet(final int[] an_rede_index)
	{
		// Null becomes an empty array; a non-null array is stored itself, not copied.
		in_rede_index = an_rede_index == null ? new int[0] : an_rede_index;
	}

	public void RedeIndexSet(final List<?> ao_lst_rede_index)
	{
		final int[] ln_rede_index = new int[ao_lst_rede_index.size()];
		for (int ln = 0; ln < ln_rede_index.length; ln++)
			ln_rede_index[ln] = ((Number) ao_lst_rede_index.get(ln)).intValue();
		in_rede_index = ln_rede_index;
	}

	/** O array guardado e o proprio array recebido: quem chama pode preenche-lo depois. */
	public int[][] BitIndexGet()
	{
		return in_bits_index;
	}

	public void BitIndexSet(final int[][] an_bits_index)
	{
		in_bits_index = an_bits_index == null ? new int[0][] : an_bits_index;
	}

	public void BitsIndexSet(final List<int[]> ao_lst_bits_index)
	{
		in_bits_index = ao_lst_bits_index.toArray(new int[0][]);
	}

	public int[][] ParametrosIndexGet()
	{
		return in_parametros_index;
	}

	public void ParametrosIndexSet(final int[][] an_parametros_index)
	{
		in_parametros_index = an_parametros_index == null ? new int[0][] : an_parametros_index;
	}

	public void ParametroIndexSet(final List<?> ao_lst_parametros_index)
	{
		in_parametros_index = ao_lst_parametros_index.toArray(new int[0][]);
	}

	/**
	 * Acerta os tres indices entre si: ficam as redes selecionadas que ainda tem mapa de bits (se
	 * houver algum mapa), e os bits e parametros dessas redes. Sem nenhuma rede, erro.
	 */
	public void IndexOrganizar() throws DalbeTorConfiguracaoPesquisarException
	{
		final LinkedHashSet<Integer> lo_st_redes = new LinkedHashSet<Integer>();
		final HashSet<Integer> lo_st_redes_bits = new HashSet<Integer>();
		for (int[] ln_index : in_bits_index)
			lo_st_redes_bits.add(ln_index[0]);
		for (int ln_rede : in_rede_index)
			if (in_bits_index.length == 0 || lo_st_redes_bits.contains(ln_rede))
				lo_st_redes.add(ln_rede);
		// Networks are narrowed first so the bits and parametros filters below use the new
		// selection.
		RedeIndexSet(new ArrayList<Integer>(lo_st_redes));
		in_bits_index = IndexRedeFiltrar(in_bits_index, lo_st_redes);
		in_parametros_index = IndexRedeFiltrar(in_parametros_index, lo_st_redes);
		// The indices are already updated when this throws. An empty configuration never throws.
		if (lo_st_redes.isEmpty() && io_cfg_data.io_cfg_parametro.length > 0)
			throw new DalbeTorConfiguracaoPesquisarException("N\u00e3o h\u00e1 REDEs para continuar a transa\u00e7\u00e3o.");
	}

	private static int[][] IndexRedeFiltrar(final int[][] an_index, final Set<Integer> ao_st_redes)
	{
		final ArrayList<int[]> lo_lst = new ArrayList<int[]>(an_index.length);
		for (int[] ln_index : an_index)
			if (ao_st_redes.contains(ln_index[0]))
				lo_lst.add(ln_index);
		// Rows are never copied, and the original array is kept when nothing was removed. The
		// identity-based pending drops in DalbeTorIndexManager rely on this.
		return lo_lst.size() == an_index.length ? an_index : lo_lst.toArray(new int[0][]);
	}

	/** Deixa selecionada apenas a rede informada (por nome). */
	public void TransacaoRedeFiltrar(final String as_rede) throws DalbeTorConfiguracaoPesquisarException
	{
		final ArrayList<Integer> lo_lst = new ArrayList<Integer>();
		for (int ln_rede : in_rede_index)
			if (io_cfg_data.io_cfg_parametro[ln_rede].io_valor_loja_rede.is_rede.equalsIgnoreCase(as_rede))
				lo_lst.add(ln_rede);
		if (lo_lst.isEmpty())
			throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Rede ").append(as_rede).append(" n\u00e3o habilitada para a transa\u00e7\u00e3o.").toString());
		RedeIndexSet(lo_lst);
		// Throws if the chosen network has no bits left while other bits exist, since
		// IndexOrganizar then drops it.
		IndexOrganizar();
		EstadoProximoIr();
	}

	/** Posicao EMV (in_emv_identificacao) de cada rede que a tem, pelo nome da rede. */
	public Map<String, Integer> getMapaRedeIndice()
	{
		if (io_mp_rede_indice == null)
		{
			io_mp_rede_indice = new LinkedHashMap<String, Integer>();
			for (DalbeTorConfiguracaoParametro lo_parametro : io_cfg_data.io_cfg_parametro)
				if (lo_parametro.io_valor_loja_rede.io_configuracao != null && lo_parametro.io_valor_loja_rede.io_configuracao.in_emv_identificacao != null)
					io_mp_rede_indice.put(lo_parametro.io_valor_loja_rede.is_rede, lo_parametro.io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue());
		}
		return io_mp_rede_indice;
	}

	/**
	 * Ordena pares [rede, parametro]: primeiro a prioridade do parametro, depois a da rede (sem
	 * prioridade fica por ultimo), depois a faixa de BIN mais estreita.
	 */
	public Comparator<Object> getBinSorterComparator()
	{
		return new Comparator<Object>()
		{
			@Override
			public int compare(final Object ao_index_1, final Object ao_index_2)
			{
				// Elements must be [rede, parametro] rows such as those of in_parametros_index.
				final int[] ln_1 = (int[]) ao_index_1, ln_2 = (int[]) ao_index_2;
				final DalbeTorValorLojaParametroConfiguracao lo_1 = io_cfg_data.io_cfg_parametro[ln_1[0]].io_valor_loja_parametro[ln_1[1]];
				final DalbeTorValorLojaParametroConfiguracao lo_2 = io_cfg_data.io_cfg_parametro[ln_2[0]].io_valor_loja_parametro[ln_2[1]];
				int ln_ordem = PrioridadeComparar(lo_1.in_prioridade, lo_2.in_prioridade);
				if (ln_ordem == 0)
					ln_ordem = PrioridadeComparar(io_cfg_data.io_cfg_parametro[ln_1[0]].io_valor_loja_rede.in_prioridade, io_cfg_data.io_cfg_parametro[ln_2[0]].io_valor_loja_rede.in_prioridade);
				return ln_ordem != 0 ? ln_ordem : FaixaGet(lo_1).compareTo(FaixaGet(lo_2));
			}
		};
	}

	private static int PrioridadeComparar(final VeSInteger an_1, final VeSInteger an_2)
	{
		// A null priority sorts after any value; two nulls are equal.
		return an_1 == null ? (an_2 == null ? 0 : 1) : (an_2 == null ? -1 : an_1.compareTo(an_2));
	}

	/** Quantos cartoes a faixa de BIN cobre, com as faixas levadas a 20 digitos (4011 cobre 4011xx...). */
	private static java.math.BigInteger FaixaGet(final DalbeTorValorLojaParametroConfiguracao ao_parametro)
	{
		// 10^21 is above any range whose two limits have the same digit count (at most 10^20), so
		// a parametro without both limits sorts after such ranges.
		if (ao_parametro.in_bin_de == null || ao_parametro.in_bin_ate == null)
			return java.math.BigInteger.TEN.pow(21);
		final String ls_de = ao_parametro.in_bin_de.toString(), ls_ate = ao_parametro.in_bin_ate.toString();
		// The scale uses the length of in_bin_de only. Example: 401100 to 401199 gives (401199 -
		// 401100 + 1) * 10^(20-6) = 100 * 10^14 = 10^16. Limits longer than 20 digits get factor
		// 1.
		return new java.math.BigInteger(ls_ate).subtract(new java.math.BigInteger(ls_de)).add(java.math.BigInteger.ONE).multiply(java.math.BigInteger.TEN.pow(Math.max(0, 20 - ls_de.length())));
	}

	/** Valores dos parametros de cada estado ja salvo, do estado 0 ao atual. */
	public List<int[][]> getParametroStates()
	{
		final ArrayList<int[][]> lo_lst = new ArrayList<int[][]>(io_lst_estados.size());
		for (DalbeTorConfiguracaoPesquisarState lo_estado : io_lst_estados)
			lo_lst.add(lo_estado.in_parametros_index);
		return lo_lst;
	}

	public Object[] getFinanciador()
	{
		return io_financiador;
	}

	public void setFinanciador(final Object[] ao_financiador)
	{
		io_financiador = ao_financiador;
	}

	//--- Estados ------------------------------------------------------------------------------

	private DalbeTorConfiguracaoPesquisarState EstadoCriar()
	{
		final DalbeTorConfiguracaoPesquisarState lo_estado = new DalbeTorConfiguracaoPesquisarState();
		// Clones are shallow, so states share index rows with the live indices. Rows are never
		// changed in place, and DalbeTorIndexManager finds rows by reference, which this sharing
		// keeps working across states.
		lo_estado.in_estado = in_estado_atual;
		lo_estado.in_rede_index = in_rede_index.clone();
		lo_estado.in_bits_index = in_bits_index.clone();
		lo_estado.in_parametros_index = in_parametros_index.clone();
		lo_estado.io_mp_dynamic_variable = new HashMap<Object, Object>(io_mp_dynamic_variable);
		return lo_estado;
	}

	private void EstadoAplicar(final DalbeTorConfiguracaoPesquisarState ao_estado)
	{
		in_estado_atual = ao_estado.in_estado;
		in_rede_index = ao_estado.in_rede_index.clone();
		in_bits_index = ao_estado.in_bits_index.clone();
		in_parametros_index = ao_estado.in_parametros_index.clone();
		// The map is copied, so later changes do not alter the saved state.
		io_mp_dynamic_variable = new HashMap<Object, Object>(ao_estado.io_mp_dynamic_variable);
		// Pending drops refer to the indices being replaced, so they are forgotten.
		io_bits_index_manager.Rollback();
		io_parametro_index_manager.Rollback();
	}

	/** Salva os indices atuais como novo estado, se mudaram desde o ultimo. */
	public int EstadoProximoIr() throws DalbeTorConfiguracaoPesquisarException
	{
		return EstadoProximoIr(false);
	}

	/**
	 * Salva os indices atuais como novo estado e devolve o seu numero. Sem ab_force_without_user_collect,
	 * nada e salvo quando os indices sao os do ultimo estado.
	 */
	protected int EstadoProximoIr(final boolean ab_force_without_user_collect) throws DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoPesquisarState lo_ultimo = io_lst_estados.get(in_estado_atual);
		// Contents are compared, not array identity, so setting the same indices again does not
		// create a new state.
		if (!ab_force_without_user_collect && Arrays.equals(lo_ultimo.in_rede_index, in_rede_index)
			&& Arrays.deepEquals(lo_ultimo.in_bits_index, in_bits_index) && Arrays.deepEquals(lo_ultimo.in_parametros_index, in_parametros_index)
			&& lo_ultimo.io_mp_dynamic_variable.equals(io_mp_dynamic_variable))
			return in_estado_atual;
		// With ab_force_without_user_collect a duplicate of the last state may be saved, so going
		// back to the previous number gives the same indices.
		in_estado_atual++;
		io_lst_estados.add(EstadoCriar());
		return in_estado_atual;
	}

	public int UltimoEstadoSalvolGet()
	{
		return in_estado_atual;
	}

	/** Volta aos indices do estado informado; os estados seguintes sao descartados. */
	public void Back(final int an_estado) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException
	{
		// The current state itself is accepted; it is simply reapplied, which discards pending
		// drops and restores the saved indices.
		if (an_estado < 0 || an_estado > in_estado_atual)
			throw new IllegalArgumentException(new StringBuilder("Estado ").append(an_estado).append(" inv\u00e1lido: o estado atual \u00e9 ").append(in_estado_atual).append('.').toString());
		while (io_lst_estados.size() > an_estado + 1)
			io_lst_estados.remove(io_lst_estados.size() - 1);
		// The state's arrays are cloned on apply, which leaves the saved state intact for later
		// Back calls.
		EstadoAplicar(io_lst_estados.get(an_estado));
	}

	/** Nova transacao: volta ao estado 0 e esquece o que foi calculado para a anterior. */
	public void Reset(final DalbeTorTransacao ao_transaction) throws DalbeTorConfiguracaoPesquisarException
	{
		io_transaction = ao_transaction;
		is_formas_pagamentos = null;
		io_financiador = null;
		// Back(0) keeps only state 0, and io_mp_dynamic_variable returns to its value at that
		// state.
		Back(0);
	}

	/** Copia de todo o trabalho feito: estados, indices e transacao. */
	public DalbeTorConfiguracaoPesquisarState StateGet()
	{
		final DalbeTorConfiguracaoPesquisarState lo_estado = EstadoCriar();
		lo_estado.io_transaction = io_transaction;
		lo_estado.is_formas_pagamentos = is_formas_pagamentos;
		lo_estado.io_financiador = io_financiador;
		// The list is copied, but the saved states are shared. The shown code never changes a
		// saved state in place; it only replaces it in the list.
		lo_estado.io_lst_estados = new ArrayList<DalbeTorConfiguracaoPesquisarState>(io_lst_estados);
		return lo_estado;
	}

	/** Restaura o que StateGet copiou; nulo nao muda nada. */
	public void StateRecovery(final DalbeTorConfiguracaoPesquisarState ao_estado)
	{
		if (ao_estado == null)
			return;
		// The list is copied again so the same snapshot can be recovered more than once.
		io_lst_estados = new ArrayList<DalbeTorConfiguracaoPesquisarState>(ao_estado.io_lst_estados);
		// EstadoAplicar takes in_estado_atual from the snapshot, which equals its own list size
		// minus one.
		EstadoAplicar(ao_estado);
		io_transaction = ao_estado.io_transaction;
		is_formas_pagamentos = ao_estado.is_formas_pagamentos;
		io_financiador = ao_estado.io_financiador;
	}

	//--- Redes --------------------------------------------------------------------------------

	private DalbeTorValorLojaRedeConfiguracao RedeGet(final int an_rede)
	{
		return io_cfg_data.io_cfg_parametro[an_rede].io_valor_loja_rede;
	}

	/** Linha de bits da rede da transacao: a primeira de uma rede selecionada (senao a primeira). */
	private int[] BitsRedeGet()
	{
		for (int[] ln_index : in_bits_index)
			for (int ln_rede : in_rede_index)
				if (ln_index[0] == ln_rede)
					return ln_index;
		// Throws ArrayIndexOutOfBoundsException when no bits are selected. Otherwise it falls back
		// to the first row even if its network is no longer selected.
		return in_bits_index[0];
	}

	/** Rede da transacao: a dos bits, senao a primeira rede selecionada. */
	public DalbeTorValorLojaRedeConfiguracao ValorLojaRedeConfiguracaoGet()
	{
		// Null when neither bits nor networks are selected; the getters below turn that into null
		// results.
		return in_bits_index.length > 0 ? RedeGet(BitsRedeGet()[0]) : (in_rede_index.length > 0 ? RedeGet(in_rede_index[0]) : null);
	}

	private DalbeTorValorLojaRedeConfiguracao.Configuracao RedeConfiguracaoGet()
	{
		final DalbeTorValorLojaRedeConfiguracao lo_rede = ValorLojaRedeConfiguracaoGet();
		return lo_rede == null ? null : lo_rede.io_configuracao;
	}

	/** Alguma rede selecionada e a informada. */
	public boolean ContainsAcquirer(final String as_rede)
	{
		for (int ln_rede : in_rede_index)
			if (RedeGet(ln_rede).is_rede.equalsIgnoreCase(as_rede))
				return true;
		return false;
	}

	/** Todas as redes selecionadas (ao menos uma) sao a informada. */
	public boolean UniqueAcquirer(final String as_rede)
	{
		for (int ln_rede : in_rede_index)
			if (!RedeGet(ln_rede).is_rede.equalsIgnoreCase(as_rede))
				return false;
		// An empty selection gives false, although the loop alone would give true.
		return in_rede_index.length > 0;
	}

	/** Nome da rede da transacao (exige bits selecionados). */
	public String RedeNomeCapturar()
	{
		return RedeGet(BitsRedeGet()[0]).is_rede;
	}

	public String RedeVersaoCapturar()
	{
		final int[] ln_index = BitsRedeGet();
		final String ls_versao = io_cfg_data.io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].is_rede_versao;
		// A version on the bits map takes precedence over the network's own.
		return ls_versao != null ? ls_versao : RedeGet(ln_index[0]).is_rede_versao;
	}

	public String RedeCodigoIdentificacaoGet()
	{
		return RedeConfiguracaoGet() == null ? null : RedeConfiguracaoGet().is_identificacao_rede;
	}

	public String TerminalIdentificacaoGet()
	{
		return RedeConfiguracaoGet() == null ? null : RedeConfiguracaoGet().is_identificacao;
	}

	public String EstabelecimentoLojaCodigoGet()
	{
		return io_cfg_data.io_cfg_terminal == null ? null : io_cfg_data.io_cfg_terminal.is_loja;
	}

	public VeSInteger EstabelecimentoPaisCodigoGet()
	{
		return RedeConfiguracaoGet() == null ? null : RedeConfiguracaoGet().in_pais_codigo;
	}

	/** Codigo ISO 4217 da moeda do estabelecimento: o real, a configuracao nao traz outra. */
	public VeSInteger EstabelecimentoMoedaCodigoGet()
	{
		return new VeSInteger(986);
	}

	public String SimboloMoedaGet()
	{
		for (java.util.Currency lo_moeda : java.util.Currency.getAvailableCurrencies())
			if (lo_moeda.getNumericCode() == EstabelecimentoMoedaCodigoGet().intValue())
				return lo_moeda.getSymbol(new java.util.Locale("pt", "BR")) + " ";
		return null;
	}

	public String ParametroVersionGet()
	{
		return io_cfg_data.io_cfg_terminal == null ? null : io_cfg_data.io_cfg_terminal.is_parametros_versao;
	}

	public boolean MelhorTaxaHabilitar()
	{
		// Needs more than one selected network; a null flag counts as false.
		return Boolean.TRUE.equals(io_cfg_data.ib_rede_menor_taxa) && in_rede_index.length > 1;
	}

	/** Texto da mensagem para as redes selecionadas: a Cielo exige maiusculas sem acentos. */
	public String RedeMensagemEspecificaGet(final DalbeTorMessageOld ao_mensagem, final boolean ab_maiusculas)
	{
		return RedeMensagemEspecificaGet(ao_mensagem, null, ab_maiusculas);
	}

	public String RedeMensagemEspecificaGet(final DalbeTorMessageOld ao_mensagem, final Object[] ao_argumentos, final boolean ab_maiusculas)
	{
		final String ls_mensagem = ao_argumentos == null ? ao_mensagem.toString() : ao_mensagem.toString(ao_argumentos);
		// When this network is among the selected ones, the text is always uppercased and stripped
		// of accents, whatever ab_maiusculas says.
		if (ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO))
			return VeSString.AcentoTirar(ls_mensagem).toUpperCase();
		return ab_maiusculas ? ls_mensagem.toUpperCase() : ls_mensagem;
	}

	/** Redes selecionadas que constam como inativas para o terminal. */
	public void TerminalAtivoVerificar(final boolean ab_parametro) throws DalbeTorConfiguracaoPesquisarException
	{
		if (io_cfg_data.is_inactive_acquirer == null || io_cfg_data.is_inactive_acquirer.trim().isEmpty())
			return;
		final Set<String> lo_st_inativas = new HashSet<String>();
		for (String ls_rede : io_cfg_data.is_inactive_acquirer.split("[,;|]"))
			lo_st_inativas.add(ls_rede.trim().toUpperCase());
		final LinkedHashSet<String> lo_st_redes = new LinkedHashSet<String>();
		// With ab_parametro the networks come from the selected parametros instead of the selected
		// networks.
		if (ab_parametro)
			for (int[] ln_index : in_parametros_index)
				lo_st_redes.add(RedeGet(ln_index[0]).is_rede);
		else
			for (int ln_rede : in_rede_index)
				lo_st_redes.add(RedeGet(ln_rede).is_rede);
		// The error comes only when every collected network is inactive; one active network is
		// enough. No networks at all means no error.
		for (String ls_rede : lo_st_redes)
			if (!lo_st_inativas.contains(ls_rede.toUpperCase()))
				return;
		if (!lo_st_redes.isEmpty())
			throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Terminal inativo na rede ").append(String.join(", ", lo_st_redes)).append('.').toString());
	}

	/** Redes selecionadas que aceitam o tipo de transacao. */
	public Object[] TransacaoRedeDisponivelGet()
	{
		final LinkedHashSet<Object> lo_st_redes = new LinkedHashSet<Object>();
		for (int[] ln_index : in_bits_index)
			if (io_transaction == null || io_transaction.is_tipo == null || io_transaction.is_tipo.equals(io_cfg_data.io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].is_tipo_transacao))
				lo_st_redes.add(RedeGet(ln_index[0]).is_rede);
		return lo_st_redes.toArray();
	}

	/** Redes dos parametros selecionados que aceitam o tipo de conta da transacao. */
	public Object[] ContaRedeDisponivelGet()
	{
		final LinkedHashSet<Object> lo_st_redes = new LinkedHashSet<Object>();
		final String ls_tipo = io_transaction == null ? null : io_transaction.is_tipo;
		for (int[] ln_index : in_parametros_index)
		{
			// io_configuracao must be set for every network, as ConfiguracaoConsistir requires.
			final DalbeTorValorLojaRedeConfiguracao.Configuracao lo_cfg = RedeGet(ln_index[0]).io_configuracao;
			final Boolean lb_permite = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_PAGAR.equals(ls_tipo) ? lo_cfg.ib_conta_boleto_pagar
				: DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR.equals(ls_tipo) ? lo_cfg.ib_conta_carne_pagar : lo_cfg.ib_conta_pagar;
			// A null flag allows the account type.
			if (lb_permite == null || lb_permite)
				lo_st_redes.add(RedeGet(ln_index[0]).is_rede);
		}
		return lo_st_redes.toArray();
	}

	//--- Parametros ---------------------------------------------------------------------------

	private DalbeTorValorLojaParametroConfiguracao ParametroGet(final int[] an_index)
	{
		return io_cfg_data.io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]];
	}

	private DalbeTorValorLojaBitsConfiguracao.Fluxo FluxoGet(final int[] an_index)
	{
		return io_cfg_data.io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].io_fluxos[an_index[2]];
	}

	/** Algum parametro selecionado tem o indicador verdadeiro. */
	private boolean ParametroAlgumVerificar(final java.util.function.Function<DalbeTorValorLojaParametroConfiguracao, Boolean> ao_indicador)
	{
		for (int[] ln_index : in_parametros_index)
			if (Boolean.TRUE.equals(ao_indicador.apply(ParametroGet(ln_index))))
				return true;
		return false;
	}

	/** Algum mapa de bits selecionado exige parametro (sem indicacao, exige). */
	public boolean ParametroObrigatorioVerificar()
	{
		for (int[] ln_index : in_bits_index)
			if (!Boolean.FALSE.equals(io_cfg_data.io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].ib_parametro_obrigatorio_usar))
				return true;
		return false;
	}

	/** Os parametros participam da pesquisa: sao exigidos ou ha parametros selecionados. */
	public boolean getParametroUsar()
	{
		return ParametroObrigatorioVerificar() || in_parametros_index.length > 0;
	}

	/** A conta da transacao e paga em dinheiro. */
	public boolean ContaPagamentoDinheiro()
	{
		final DalbeTorTransacao.TransacaoConta lo_conta = io_transaction == null ? null : io_transaction.TransacaoContaUltimoGet();
		return lo_conta != null && DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO.equals(lo_conta.is_valor_pagamento_tipo);
	}

	/** Formas de pagamento da conta aceitas pelos parametros selecionados. */
	public Object[] TransacaoPagamentoTipoValorGet() throws DalbeTorConfiguracaoPesquisarException
	{
		final LinkedHashSet<Object> lo_st_tipos = new LinkedHashSet<Object>();
		for (int[] ln_index : in_parametros_index)
		{
			final DalbeTorValorLojaParametroConfiguracao lo_parametro = ParametroGet(ln_index);
			if (Boolean.TRUE.equals(lo_parametro.ib_pagamento_cartao))
				lo_st_tipos.add(DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO);
			if (Boolean.TRUE.equals(lo_parametro.ib_pagamento_cheque))
				lo_st_tipos.add(DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CHEQUE);
			if (Boolean.TRUE.equals(lo_parametro.ib_pagamento_dinheiro))
				lo_st_tipos.add(DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO);
		}
		// No selected parametros also ends in this error.
		if (lo_st_tipos.isEmpty())
			throw new DalbeTorConfiguracaoPesquisarException("N\u00e3o h\u00e1 forma de pagamento habilitada para a conta.");
		return lo_st_tipos.toArray();
	}

	/** Tipos de cartao (credito, debito...) dos parametros selecionados. */
	public Set<String> CartaoTipoGet()
	{
		final LinkedHashSet<String> lo_st_tipos = new LinkedHashSet<String>();
		for (int[] ln_index : in_parametros_index)
			if (ParametroGet(ln_index).is_cartao_tipo != null)
				lo_st_tipos.add(ParametroGet(ln_index).is_cartao_tipo);
		return lo_st_tipos;
	}

	/** Mascara de impressao do numero do cartao: seis primeiros e quatro ultimos digitos. */
	public String CartaoNumeroMascaraGet()
	{
		return "ABCDEF?????WXYZ";
	}

	/** Os parametros selecionados mandam conferir o 1o digito do service code (nacionalidade). */
	public boolean CartaoServiceCode1Verificar() throws DalbeTorConfiguracaoPesquisarException
	{
		return ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_service_code_1_verificar);
	}

	/** Idem o 2o digito (autorizacao). */
	public boolean CartaoServiceCode2Verificar() throws DalbeTorConfiguracaoPesquisarException
	{
		return ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_service_code_2_verificar);
	}

	/** Idem o 3o digito (senha). */
	public boolean CartaoServiceCode3Verificar() throws DalbeTorConfiguracaoPesquisarException
	{
		return ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_service_code_3_verificar);
	}

	/** Consulta vinculada (financiado ou endereco) antes de uma transacao com produto que nao e ela mesma essa consulta. */
	public boolean TransacaoConsultaVinculadaVerificar() throws DalbeTorConfiguracaoPesquisarException
	{
		return io_transaction != null && io_transaction.is_transacao_produto != null && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(io_transaction.is_tipo)
			&& !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(io_transaction.is_tipo) && ParametroAlgumVerificar(ao_parametro -> Boolean.TRUE.equals(ao_parametro.ib_parcelado_adm_consultar) || ao_parametro.ib_parcelado_loja_consultar || Boolean.TRUE.equals(ao_parametro.ib_transacao_venda_cdc));
	}

	/** A rede mostra no PIN-pad o texto de saldo da resposta. */
	public boolean SaldoCartaoDisplayVerificar() throws DalbeTorConfiguracaoPesquisarException
	{
		return RedeConfiguracaoGet() != null && Boolean.TRUE.equals(RedeConfiguracaoGet().ib_saldo_consultar);
	}

	/** Pre-autorizacao pedida e aceita por algum parametro selecionado (sem indicacao, aceita). */
	public boolean RedePreAutorizacaoProcessar()
	{
		if (io_transaction == null || !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(io_transaction.is_tipo))
			return false;
		for (int[] ln_index : in_parametros_index)
			if (!Boolean.FALSE.equals(ParametroGet(ln_index).ib_preautorizar))
				return true;
		return false;
	}

	/** Cancelamento pede identificacao do usuario quando algum parametro captura senha para cancelar. */
	public boolean TransacaoUsuarioIdentificacaoColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
	{
		return io_transaction != null && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo)
			&& ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_transacao_cancelamento_senha_capturar);
	}

	/**
	 * A data da transacao original esta informada e, com ab_periodo_verificar, dentro do periodo de
	 * cancelamento de algum parametro selecionado.
	 */
	public boolean AdministradoraPermiteDataCancelamento(final DalbeTorTransacao ao_transacao, final boolean ab_periodo_verificar)
	{
		if (ao_transacao == null || ao_transacao.id_transacao_original == null)
			return false;
		// Without the period check, or with no parametros selected, any informed original date is
		// accepted.
		if (!ab_periodo_verificar || in_parametros_index.length == 0)
			return true;
		final VBIDatetime ld_hoje = new VBIDatetime().DateGet();
		for (int[] ln_index : in_parametros_index)
		{
			final VBIPeriod lo_periodo = ParametroGet(ln_index).io_cancelar_periodo_min;
			// A parametro accepts when the original date is not before today minus its period.
			// Example: with a 30-day period, a date 10 days ago passes and one 40 days ago does
			// not. A parametro without a period accepts any date.
			if (lo_periodo == null || !ao_transacao.id_transacao_original.DateGet().Before(ld_hoje.Subtract(lo_periodo)))
				return true;
		}
		return false;
	}

	/** A transacao original pode ser cancelada se algum parametro do seu produto permite cancelar. */
	public boolean TransacaoOriginalPodeSerCanceladaVerificar(final String as_produto)
	{
		for (int[] ln_index : in_parametros_index)
			if ((as_produto == null || ParametroGet(ln_index).is_produto == null || as_produto.equals(ParametroGet(ln_index).is_produto))
				&& !Boolean.FALSE.equals(ParametroGet(ln_index).ib_cancelar))
				return true;
		// With no parametros selected, cancellation is allowed.
		return in_parametros_index.length == 0;
	}

	//--- Cheque e fidelidade ------------------------------------------------------------------

	/**
	 * Dados do cheque sao coletados quando algum parametro aceita cheque; os lidos no CMC7 (banco,
	 * agencia, conta e digitos) nao, se o CMC7 ja foi lido.
	 */
	private boolean ChequeColetaVerificar(final boolean ab_cmc7)
	{
		if (!ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_pagamento_cheque))
			return false;
		final DalbeTorTransacao.TransacaoCheque lo_cheque = io_transaction == null ? null : io_transaction.TransacaoChequeGet();
		// ab_cmc7 marks fields read from the CMC7 line. Those are not collected once a non-empty
		// CMC7 is present.
		return !ab_cmc7 || lo_cheque == null || lo_cheque.is_cheque_cmc7 == null || lo_cheque.is_cheque_cmc7.isEmpty();
	}

	public boolean TransacaoChequeBancoColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(true); }
	public boolean TransacaoChequeAgenciaColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(true); }
	public boolean TransacaoChequeContaColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(true); }
	public boolean TransacaoChequeDVInicialColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(true); }
	public boolean TransacaoChequeDVFinalColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(true); }
	public boolean TransacaoChequeCPFCNPJColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(false); }
	public boolean TransacaoChequeQuantidadeColetaVerificar() throws DalbeTorConfiguracaoPesquisarException { return ChequeColetaVerificar(false); }

	/** Algum fluxo selecionado coleta o CPF. */
	public boolean FidelidadeCPFVerificar()
	{
		for (int[] ln_index : in_bits_index)
			if (FluxoGet(ln_index).cpf != null && FluxoGet(ln_index).cpf.ib_collect)
				return true;
		return false;
	}

	/** CPF coletado: ficam os fluxos que o coletam. */
	public void FidelidadeCPFFiltrar() throws DalbeTorConfiguracaoPesquisarException
	{
		BitsColetaFiltrar(ao_fluxo -> ao_fluxo.cpf, true, "CPF");
	}

	/**
	 * Deixa os fluxos cuja coleta do dado e ab_coletado e avanca o estado; sem fluxos, erro sem
	 * mexer nos indices.
	 */
	protected void BitsColetaFiltrar(final java.util.function.Function<DalbeTorValorLojaBitsConfiguracao.Fluxo, DalbeTorValorLojaBitsConfiguracao.Coleta> ao_dado, final boolean ab_coletado, final String as_dado) throws DalbeTorConfiguracaoPesquisarException
	{
		final ArrayList<int[]> lo_lst = new ArrayList<int[]>();
		for (int[] ln_index : in_bits_index)
		{
			final DalbeTorValorLojaBitsConfiguracao.Coleta lo_coleta = ao_dado.apply(FluxoGet(ln_index));
			// A null Coleta counts as not collected, so it is kept when ab_coletado is false.
			if ((lo_coleta != null && lo_coleta.ib_collect) == ab_coletado)
				lo_lst.add(ln_index);
		}
		// Throws before touching the indices, so a failed filter leaves the current state as it
		// was.
		if (lo_lst.isEmpty())
			throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("N\u00e3o h\u00e1 BITs para continuar a transa\u00e7\u00e3o (").append(as_dado).append(").").toString());
		BitsIndexSet(lo_lst);
		// IndexOrganizar may drop networks, and their parametros, once a network has lost all its
		// bits.
		IndexOrganizar();
		EstadoProximoIr();
	}

	//--- Filtros que as subclasses especializam -----------------------------------------------

	/** Ficam os mapas de bits do tipo de transacao. */
	public void TransacaoTipoFiltrar(final Object ao_transacao_tipo) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException
	{
		if (ao_transacao_tipo == null)
			throw new IllegalArgumentException("Tipo de transa\u00e7\u00e3o n\u00e3o informado.");
		// true clears drops left by an earlier loop, so only this filter's drops are committed.
		io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction()
		{
			@Override
			protected void InteractionExecute(final int an_interaction_counter, final int[] an_index, final Map ao_mp_variables)
			{
				if (!ao_transacao_tipo.equals(io_cfg_data.io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_transacao))
					IndexDrop();
			}
		}, true);
		try
		{
			// An empty result keeps the indices and is reported with the transaction type.
			io_bits_index_manager.Commit(true);
		}
		catch (DalbeTorConfiguracaoPesquisarException ao_ex)
		{
			throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19), new Object[] { ao_transacao_tipo }, false), ao_ex);
		}
		// Reached only when the filter succeeded; no new state is saved if nothing was dropped.
		EstadoProximoIr();
	}

	/** Tipo de transacao e, se informado, o produto dos mapas de bits. */
	public void TransacaoTipoFiltrar(final Object ao_transacao_tipo, final String as_produto) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException
	{
		// The type filter saves its own state first, so Back can return to the state between the
		// two filters.
		TransacaoTipoFiltrar(ao_transacao_tipo);
		if (as_produto == null)
			return;
		io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction()
		{
			@Override
			protected void InteractionExecute(final int an_interaction_counter, final int[] an_index, final Map ao_mp_variables)
			{
				if (!as_produto.equals(DalbeTorClientUtil.ProdutoGet(io_cfg_data.io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]])))
					IndexDrop();
			}
		}, true);
		try
		{
			io_bits_index_manager.Commit(true);
		}
		catch (DalbeTorConfiguracaoPesquisarException ao_ex)
		{
			throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Produto ").append(as_produto).append(" n\u00e3o habilitado para a transa\u00e7\u00e3o ").append(ao_transacao_tipo).append('.').toString(), ao_ex);
		}
		EstadoProximoIr();
	}

	/** Encerra a transacao atual na pesquisa: volta ao estado 0 sem transacao. */
	public void TransacaoFinalizar() throws DalbeTorConfiguracaoPesquisarException
	{
		// Besides returning to state 0, this clears the payment forms and the financiador.
		Reset(null);
	}

	/** Produto coletado ou nao: ficam os fluxos com a mesma coleta de produto. */
	public void TransacaoProdutoBitsFiltrar(final boolean ab_coletar) throws DalbeTorConfiguracaoPesquisarException
	{
		BitsColetaFiltrar(ao_fluxo -> ao_fluxo.produto_rede, ab_coletar, "produto");
	}

	/** Transacao achada ou nao no log: ficam os fluxos com a mesma consulta ao log. */
	public void TransacaoConsultaLogFiltrar(final boolean ab_encontrada) throws DalbeTorConfiguracaoPesquisarException
	{
		BitsColetaFiltrar(ao_fluxo -> ao_fluxo.consultar_log, ab_encontrada, "consulta ao log");
	}

	/** Tipos de entrada do cartao dos fluxos selecionados, aceitos pela configuracao da rede. */
	public Set CartaoEntradaTipoDisponivel() throws DalbeTorConfiguracaoPesquisarException
	{
		return CartaoEntradaTipoDisponivel(null, null);
	}

	/** Idem, so das redes com o nome e a versao informados (nulo aceita qualquer). */
	public Set CartaoEntradaTipoDisponivel(final String as_rede, final String as_rede_versao) throws DalbeTorConfiguracaoPesquisarException
	{
		final LinkedHashSet<Object> lo_st_entradas = new LinkedHashSet<Object>();
		for (int[] ln_index : in_bits_index)
		{
			final DalbeTorValorLojaBitsConfiguracao lo_bits = io_cfg_data.io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]];
			final DalbeTorValorLojaRedeConfiguracao lo_rede = RedeGet(ln_index[0]);
			// The name is compared ignoring case. For as_rede_versao, the bits map's version takes
			// precedence over the network's.
			if ((as_rede != null && !as_rede.equalsIgnoreCase(lo_rede.is_rede)) || (as_rede_versao != null && !as_rede_versao.equals(lo_bits.is_rede_versao != null ? lo_bits.is_rede_versao : lo_rede.is_rede_versao)))
				continue;
			for (String ls_entrada : DalbeTorClientUtil.TRANSACAO_ENTRADA_GRUPO.values())
				if ((lo_bits.is_cartao_entrada == null || lo_bits.is_cartao_entrada.equals(ls_entrada)) && EntradaRedeVerificar(lo_rede, ls_entrada))
					lo_st_entradas.add(ls_entrada);
		}
		if (lo_st_entradas.isEmpty())
			throw new DalbeTorConfiguracaoPesquisarException("Nenhuma forma de entrada do cart\u00e3o habilitada para a transa\u00e7\u00e3o.");
		return lo_st_entradas;
	}

	private static boolean EntradaRedeVerificar(final DalbeTorValorLojaRedeConfiguracao ao_rede, final String as_entrada)
	{
		final DalbeTorValorLojaRedeConfiguracao.Configuracao lo_cfg = ao_rede.io_configuracao;
		if (ENTRADA_CHIP.equals(as_entrada))
			return lo_cfg == null || lo_cfg.ib_entrada_chip == null || lo_cfg.ib_entrada_chip;
		if (ENTRADA_MAGNETICO.equals(as_entrada))
			return lo_cfg == null || lo_cfg.ib_entrada_magnetico == null || lo_cfg.ib_entrada_magnetico;
		if (ENTRADA_DIGITADO.equals(as_entrada))
			return lo_cfg == null || lo_cfg.ib_entrada_digitado == null || lo_cfg.ib_entrada_digitado;
		if (ENTRADA_CODIGO_BARRAS.equals(as_entrada))
			return lo_cfg != null && Boolean.TRUE.equals(lo_cfg.ib_entrada_codigo_barras);
		if (ENTRADA_CONTACTLESS.equals(as_entrada))
		{
			// An explicit flag decides. Otherwise contactless is allowed if any chip entry of the
			// network allows it.
			if (lo_cfg != null && lo_cfg.ib_entrada_contactless != null)
				return lo_cfg.ib_entrada_contactless;
			for (int ln = 0; ao_rede.io_chip != null && ln < ao_rede.io_chip.length; ln++)
				if (Boolean.TRUE.equals(ao_rede.io_chip[ln].ib_contactless))
					return true;
			return false;
		}
		// Entry types not listed here are always allowed.
		return true;
	}

	/** Alguma rede selecionada aceita cartao magnetico: o leitor da tarja e usado. */
	public boolean LeitorMagneticoExistenteFuncionandoVerificar()
	{
		for (int ln_rede : in_rede_index)
			if (EntradaRedeVerificar(RedeGet(ln_rede), ENTRADA_MAGNETICO))
				return true;
		return false;
	}

	/** O terminal tem PIN-pad cadastrado. */
	public boolean PinpadInstaladoVerificar()
	{
		return io_cfg_data.io_cfg_terminal != null && io_cfg_data.io_cfg_terminal.is_modelo != null && !io_cfg_data.io_cfg_terminal.is_modelo.trim().isEmpty();
	}

	/** O PIN-pad conectado e o modelo cadastrado para o terminal (sem cadastro, qualquer um). */
	public boolean PinPadModeloCadastroVerificar(final lib.device.pinpad.VeSPinpadCompartilhado ao_pinpad)
	{
		// Without a configured model any PIN-pad passes, even null. Models are trimmed and
		// compared ignoring case.
		return !PinpadInstaladoVerificar() || (ao_pinpad != null && ao_pinpad.is_pinpad_hardware_modelo != null
			&& io_cfg_data.io_cfg_terminal.is_modelo.trim().equalsIgnoreCase(ao_pinpad.is_pinpad_hardware_modelo.trim()));
	}

	//--- Validade do cartao -------------------------------------------------------------------

	/** A validade do cartao e conferida pelos parametros selecionados para a entrada usada. */
	public boolean CartaoDataValidadeConsistir() throws DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorTransacao.TransacaoCartao lo_cartao = io_transaction == null ? null : io_transaction.TransacaoCartaoGet();
		final String ls_entrada = lo_cartao == null ? null : lo_cartao.is_entrada;
		// Chip and contactless share the chip flag. Any other entry except magnetic, including
		// none, uses the typed-entry flag.
		if (ENTRADA_CHIP.equals(ls_entrada) || ENTRADA_CONTACTLESS.equals(ls_entrada))
			return CartaoChipDataValidadeConsistir();
		if (ENTRADA_MAGNETICO.equals(ls_entrada))
			return ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_cartao_validade_lido_verificar);
		return ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_cartao_validade_digitado_verificar);
	}

	public boolean CartaoChipDataValidadeConsistir() throws DalbeTorConfiguracaoPesquisarException
	{
		return ParametroAlgumVerificar(ao_parametro -> ao_parametro.ib_cartao_validade_chip_verificar);
	}

	/**
	 * Cartao vencido gera erro. Sem ab_data_completa a validade vale ate o fim do mes informado
	 * (validade MM/AA); com ela, ate o proprio dia (validade do chip, AAMMDD).
	 */
	public void CartaoValidadeConsistir(final VBIDatetime ad_validade, final boolean ab_data_completa) throws DalbeTorConfiguracaoPesquisarException
	{
		if (ad_validade == null)
			throw new DalbeTorConfiguracaoPesquisarException("Validade do cart\u00e3o n\u00e3o informada.");
		VBIDatetime ld_limite = ad_validade.DateGet();
		if (!ab_data_completa)
		{
			final java.util.Calendar lo_calendar = java.util.Calendar.getInstance();
			lo_calendar.setTime(ld_limite.getDate());
			// Example: a February validity moves to day 28, or 29 in a leap year. The Calendar
			// uses the default time zone.
			lo_calendar.set(java.util.Calendar.DAY_OF_MONTH, lo_calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
			ld_limite = new VBIDatetime(lo_calendar.getTimeInMillis());
		}
		// Both sides are dates, so the card is accepted through the whole limit day.
		if (ld_limite.Before(new VBIDatetime().DateGet()))
			throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Cart\u00e3o vencido (validade ").append(ad_validade.toString(ab_data_completa ? "dd/MM/yyyy" : "MM/yy")).append(").").toString());
	}

	/** Validade em texto no formato informado (ex.: "yyMM" da trilha). */
	public void CartaoValidadeConsistir(final String as_validade, final String as_formato, final boolean ab_data_completa) throws DalbeTorConfiguracaoPesquisarException
	{
		// The text is checked against the format before parsing, so a bad value gives this message
		// rather than a parse error.
		if (as_validade == null || !VBIDatetime.Datetime(as_validade, as_formato))
			throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Validade do cart\u00e3o inv\u00e1lida: ").append(as_validade).toString());
		CartaoValidadeConsistir(new VBIDatetime(as_validade, as_formato), ab_data_completa);
	}

	/**
	 * Validade coletada ou nao: confere-a quando os parametros pedem e deixa os fluxos com a mesma
	 * coleta de validade.
	 */
	public VBIDatetime CartaoDataValidadeFiltrar(final VBIDatetime ad_cartao_data_validade) throws DalbeTorConfiguracaoPesquisarException
	{
		// The expiry check runs before the filter, so an expired card throws without changing the
		// indices.
		if (ad_cartao_data_validade != null && CartaoDataValidadeConsistir())
			CartaoValidadeConsistir(ad_cartao_data_validade, false);
		// A null validity keeps the fluxos that do not collect it.
		BitsColetaFiltrar(ao_fluxo -> ao_fluxo.cartao_validade, ad_cartao_data_validade != null, "validade do cart\u00e3o");
		return ad_cartao_data_validade;
	}

	//--- Chip e criptografia ------------------------------------------------------------------

	/** O emissor e tratado como EMV completo quando a rede da transacao processa chip. */
	public boolean TipoEmissorFullGrade()
	{
		final DalbeTorValorLojaRedeConfiguracao lo_rede = ValorLojaRedeConfiguracaoGet();
		return lo_rede != null && lo_rede.io_configuracao != null && lo_rede.io_configuracao.in_emv_identificacao != null && EntradaRedeVerificar(lo_rede, ENTRADA_CHIP);
	}

	/** Informacao proprietaria que o PIN-pad informou para a rede (posicao em RedeIndexGet), para o GoOnChip. */
	public String TransacaoDadosEspecificosRedeAdquirenteGoOnChipGet(final int an_rede_index, final int an_registro_indice)
	{
		// an_rede_index is a position in in_rede_index, not in io_cfg_parametro. A network without
		// an EMV position gives null.
		final VeSInteger ln_emv = RedeGet(in_rede_index[an_rede_index]).io_configuracao == null ? null : RedeGet(in_rede_index[an_rede_index]).io_configuracao.in_emv_identificacao;
		return ln_emv == null ? null : TransacaoDadosEspecificosRedeAdquirenteFinishChipGet(ln_emv.intValue(), an_registro_indice);
	}

	/** Idem pela rede adquirente (posicao EMV), para o FinishChip. */
	public String TransacaoDadosEspecificosRedeAdquirenteFinishChipGet(final int an_rede_adquirente, final int an_registro_indice)
	{
		final String[] ls_informacao = io_cfg_data.io_cfg_terminal == null ? null : io_cfg_data.io_cfg_terminal.is_rede_adquirente_informacao_proprietaria;
		// Positions outside the array give null instead of an exception.
		return ls_informacao == null || an_rede_adquirente < 0 || an_rede_adquirente >= ls_informacao.length ? null : ls_informacao[an_rede_adquirente];
	}

	/** A rede (posicao em RedeIndexGet) tem tags obrigatorias proprias para contactless. */
	public boolean TransacaoTagsMandatoriasContactlessHabilitado(final int an_rede_index)
	{
		final DalbeTorValorLojaRedeConfiguracao lo_rede = RedeGet(in_rede_index[an_rede_index]);
		for (int ln = 0; lo_rede.io_chip != null && ln < lo_rede.io_chip.length; ln++)
			if (lo_rede.io_chip[ln].is_tags_mandatory_contactless != null && !lo_rede.io_chip[ln].is_tags_mandatory_contactless.isEmpty())
				return true;
		return false;
	}

	/**
	 * Rede adquirente (posicao EMV) a usar para o cartao: a informada pelo PIN-pad se for de uma rede
	 * selecionada, senao a da primeira rede selecionada que tenha posicao EMV.
	 */
	public int PPCartaoRedeAdquirenteDefinir(final int an_rede_adquirente)
	{
		Integer ln_primeira = null;
		for (int ln_rede : in_rede_index)
		{
			final VeSInteger ln_emv = RedeGet(ln_rede).io_configuracao == null ? null : RedeGet(ln_rede).io_configuracao.in_emv_identificacao;
			// The PIN-pad's choice wins only if some selected network has that EMV position. If
			// none has any position, the input is returned unchanged.
			if (ln_emv != null && ln_emv.intValue() == an_rede_adquirente)
				return an_rede_adquirente;
			if (ln_emv != null && ln_primeira == null)
				ln_primeira = ln_emv.intValue();
		}
		return ln_primeira != null ? ln_primeira : an_rede_adquirente;
	}

	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographGetNew(final int an_rede_index, final int an_aplicacao, final Boolean[][][] ab_mapa_chaves) throws DalbeTorConfiguracaoPesquisarException
	{
		return CryptographGetNew(an_rede_index, an_aplicacao, ab_mapa_chaves, false, null);
	}

	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographGetNew(final int an_rede_index, final int an_aplicacao, final Boolean[][][] ab_mapa_chaves, final boolean ab_abecs) throws DalbeTorConfiguracaoPesquisarException
	{
		return CryptographGetNew(an_rede_index, an_aplicacao, ab_mapa_chaves, ab_abecs, null);
	}

	/** Chave da rede (posicao em RedeIndexGet) para a aplicacao (0 senha, 1 dados). */
	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographGetNew(final int an_rede_index, final int an_aplicacao, final Boolean[][][] ab_mapa_chaves, final boolean ab_abecs, final String as_identificador) throws DalbeTorConfiguracaoPesquisarException
	{
		// an_rede_index is a position in in_rede_index; outside it this error is thrown rather
		// than an array exception.
		if (an_rede_index < 0 || an_rede_index >= in_rede_index.length)
			throw new DalbeTorConfiguracaoPesquisarException("Nenhuma rede selecionada para a criptografia.");
		return CryptographGetNew(an_aplicacao, ab_mapa_chaves, RedeGet(in_rede_index[an_rede_index]).io_hardware_cipher, ab_abecs, as_identificador);
	}

	/**
	 * Entre as chaves dadas, a da aplicacao (e do identificador, se informado) cuja master key esta
	 * no PIN-pad (mapa [tipo][aplicacao][indice]; sem mapa, qualquer). No PIN-pad ABECS prefere DUKPT
	 * 3DES (tipo 3). Nenhuma: nulo.
	 */
	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographGetNew(final int an_aplicacao, final Boolean[][][] ab_mapa_chaves, final DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] ao_chaves, final boolean ab_abecs, final String as_identificador) throws DalbeTorConfiguracaoPesquisarException
	{
		// Only applications known to APPLICATION_CRYPTOGRAPH_GRUPO are accepted.
		if (!DalbeTorClientUtil.APPLICATION_CRYPTOGRAPH_GRUPO.containsKey(an_aplicacao))
			throw new DalbeTorConfiguracaoPesquisarException("Tipo de aplica\u00e7\u00e3o da criptografia '" + an_aplicacao + "' inv\u00e1lido.");
		DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_escolhida = null;
		for (int ln = 0; ao_chaves != null && ln < ao_chaves.length; ln++)
		{
			final DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_chave = ao_chaves[ln];
			// Keys are skipped if they lack application, type or master key index. So are keys
			// whose identifier does not match after trimming.
			if (lo_chave.in_chave_aplicacao == null || lo_chave.in_chave_aplicacao.intValue() != an_aplicacao || lo_chave.in_criptografia_tipo == null || lo_chave.in_master_key_index == null
				|| (as_identificador != null && (lo_chave.identificadorChave == null || !as_identificador.trim().equals(lo_chave.identificadorChave.trim())))
				|| !MasterKeyInstaladaVerificar(ab_mapa_chaves, lo_chave, an_aplicacao))
				continue;
			// The first usable key wins. On ABECS a later type-3 key replaces a choice of another
			// type, and once a type-3 key is chosen it stays.
			if (lo_escolhida == null || (ab_abecs && lo_chave.in_criptografia_tipo.intValue() == 3 && lo_escolhida.in_criptografia_tipo.intValue() != 3))
				lo_escolhida = lo_chave;
		}
		return lo_escolhida;
	}

	private static boolean MasterKeyInstaladaVerificar(final Boolean[][][] ab_mapa_chaves, final DalbeTorValorLojaRedeConfiguracao.HardwareCipher ao_chave, final int an_aplicacao)
	{
		// No map means every master key counts as installed. Otherwise every level is
		// bounds-checked, so a short or null map gives false instead of an exception.
		if (ab_mapa_chaves == null)
			return true;
		final int ln_tipo = ao_chave.in_criptografia_tipo.intValue(), ln_indice = ao_chave.in_master_key_index.intValue();
		return ln_tipo >= 0 && ln_tipo < ab_mapa_chaves.length && ab_mapa_chaves[ln_tipo] != null && an_aplicacao < ab_mapa_chaves[ln_tipo].length
			&& ab_mapa_chaves[ln_tipo][an_aplicacao] != null && ln_indice >= 0 && ln_indice < ab_mapa_chaves[ln_tipo][an_aplicacao].length
			&& Boolean.TRUE.equals(ab_mapa_chaves[ln_tipo][an_aplicacao][ln_indice]);
	}

	/** Chave DUKPT 3DES (tipo 3) de senha (aplicacao 0) da rede da transacao; nenhuma: nulo. */
	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographPasswordDukptGet() throws DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorValorLojaRedeConfiguracao lo_rede = ValorLojaRedeConfiguracaoGet();
		// Takes the first matching key without looking at which keys the PIN-pad has installed.
		for (int ln = 0; lo_rede != null && lo_rede.io_hardware_cipher != null && ln < lo_rede.io_hardware_cipher.length; ln++)
			if (lo_rede.io_hardware_cipher[ln].in_chave_aplicacao != null && lo_rede.io_hardware_cipher[ln].in_chave_aplicacao.intValue() == 0
				&& lo_rede.io_hardware_cipher[ln].in_criptografia_tipo != null && lo_rede.io_hardware_cipher[ln].in_criptografia_tipo.intValue() == 3)
				return lo_rede.io_hardware_cipher[ln];
		return null;
	}

	//--- Tipos internos -----------------------------------------------------------------------

	/**
	 * Percorre um dos indices (bits ou parametros) com uma acao por posicao. As posicoes que a acao
	 * descarta (IndexDrop) ficam pendentes ate Commit, que as retira do indice, ou Rollback; sao
	 * lembradas pela propria linha do indice, que continua valendo se IndexOrganizar mudar o indice.
	 */
	protected final class DalbeTorIndexManager
	{
		private final boolean ib_bits;
		/**
		 * Identity set: two rows with equal contents are distinct entries, and a row is found only
		 * while the index keeps that same array object.
		 */
		private final Set<int[]> io_st_descartados = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<int[], Boolean>());

		private DalbeTorIndexManager(final boolean ab_bits)
		{
			ib_bits = ab_bits;
		}

		private int[][] IndexGet()
		{
			return ib_bits ? in_bits_index : in_parametros_index;
		}

		/** Com ab_reiniciar, esquece antes os descartes pendentes; posicoes descartadas nao sao visitadas. */
		public void ArrayIndexLoop(final ArrayIndexLoopInteraction ao_interaction, final boolean ab_reiniciar) throws DalbeTorConfiguracaoPesquisarException
		{
			// Only a restart clears earlier drops. Without it, successive loops add up their drops
			// until Commit.
			if (ab_reiniciar)
				Rollback();
			final int[][] ln_index = IndexGet();
			int ln_contador = 0;
			for (int ln = 0; ln < ln_index.length && !ao_interaction.InteractionBreakGet(); ln++)
			{
				// Dropped rows are not visited and do not advance the counter passed to the
				// action.
				if (io_st_descartados.contains(ln_index[ln]))
					continue;
				try
				{
					ao_interaction.InteractionExecute(ln_contador++, ln_index[ln], ao_interaction.VariablesGet());
				}
				catch (DalbeTorConfiguracaoPesquisarException ao_ex)
				{
					throw ao_ex;
				}
				catch (dalbetor.exception.DalbeTorProcessamentoException ao_ex)
				{
					throw new DalbeTorConfiguracaoPesquisarException(ao_ex.getMessage(), ao_ex);
				}
				// Checked after the action returns; an action that throws drops nothing.
				if (ao_interaction.IndexDropGet())
					io_st_descartados.add(ln_index[ln]);
			}
		}

		/**
		 * Retira do indice as posicoes descartadas e acerta os demais indices. Com ab_vazio_proibir,
		 * um indice que ficaria vazio gera erro e fica como estava.
		 */
		public void Commit(final boolean ab_vazio_proibir) throws DalbeTorConfiguracaoPesquisarException
		{
			final int[][] ln_index = IndexGet();
			final ArrayList<int[]> lo_lst = new ArrayList<int[]>(ln_index.length);
			for (int[] ln_linha : ln_index)
				if (!io_st_descartados.contains(ln_linha))
					lo_lst.add(ln_linha);
			// Pending drops are cleared before the empty check, so after the error the index is
			// unchanged and the drops are forgotten.
			io_st_descartados.clear();
			// An index that was already empty never throws.
			if (lo_lst.isEmpty() && ab_vazio_proibir && ln_index.length > 0)
				throw new DalbeTorConfiguracaoPesquisarException(ib_bits ? "N\u00e3o h\u00e1 BITs para continuar a transa\u00e7\u00e3o." : "N\u00e3o h\u00e1 PAR\u00c2METROS para continuar a transa\u00e7\u00e3o.");
			// When nothing was dropped, the other indices are left alone and IndexOrganizar does
			// not run.
			if (lo_lst.size() == ln_index.length)
				return;
			if (ib_bits)
				BitsIndexSet(lo_lst);
			else
				ParametroIndexSet(lo_lst);
			// Dropping bits can remove networks and, with them, parametros. Dropping parametros
			// changes no network.
			IndexOrganizar();
		}

		public void Rollback()
		{
			io_st_descartados.clear();
		}
	}

	/**
	 * Coleta de um dado por rede: nivel 0 os fluxos (coleta sim/nao), nivel 1 os parametros
	 * (permitem; nulo permite). Cada rede da ignorada, mandatoria ou opcional; o resultado final e
	 * ignorada ou mandatoria se todas as redes concordam, senao opcional.
	 */
	public static class DalbeTorConfiguracaoColetaCombinacao extends DalbeTorConfiguracaoCombinacao
	{
		public static final Object RESULTADO_COLETA_IGNORADA = "coleta ignorada";
		public static final Object RESULTADO_COLETA_MANDATORIA = "coleta mandat\u00f3ria";
		public static final Object RESULTADO_COLETA_OPCIONAL = "coleta opcional";

		public DalbeTorConfiguracaoColetaCombinacao(final int[] an_rede_index, final DalbeTorConfiguracaoData ao_cfg_data)
		{
			super(an_rede_index, ao_cfg_data);
		}

		public void Add(final String[] as_redes, final int an_level, final Object ao_value)
		{
			for (String ls_rede : as_redes)
				Add(ls_rede, an_level, ao_value);
		}

		@Override
		protected VeSCombination InternalCombinationNetGet()
		{
			return new VeSCombination(2)
			{
				@Override
				public Object Result()
				{
					// An empty level 1, a TRUE or a null allows collection.
					final boolean lb_permite = io_st_levels[1].isEmpty() || io_st_levels[1].contains(Boolean.TRUE) || io_st_levels[1].contains(null);
					if (!io_st_levels[0].contains(Boolean.TRUE) || !lb_permite)
						return RESULTADO_COLETA_IGNORADA;
					// Example: fluxos {TRUE} with parametros {TRUE} give mandatory, and fluxos
					// {TRUE, FALSE} give optional. Fluxos {FALSE}, or parametros {FALSE} alone,
					// give ignored.
					return io_st_levels[0].contains(Boolean.FALSE) || io_st_levels[0].contains(null) || io_st_levels[1].contains(Boolean.FALSE) ? RESULTADO_COLETA_OPCIONAL : RESULTADO_COLETA_MANDATORIA;
				}
			};
		}

		@Override
		protected VeSCombination InternalCombinationFinalGet()
		{
			return new VeSCombination(1, "Redes")
			{
				@Override
				public Object Result()
				{
					// With no networks at all the result is ignored.
					if (io_st_levels[0].isEmpty())
						return RESULTADO_COLETA_IGNORADA;
					// One distinct result across networks is returned as is; differing results
					// give optional.
					return io_st_levels[0].size() == 1 ? io_st_levels[0].iterator().next() : RESULTADO_COLETA_OPCIONAL;
				}
			};
		}
	}

	/**
	 * Valores relacionados por rede: nivel 0 os dos fluxos, nivel 1 os dos parametros; nulo num
	 * nivel aceita qualquer valor do outro. Cada rede da os valores dos dois niveis; o resultado e a
	 * uniao das redes.
	 */
	public static class DalbeTorConfiguracaoRelacaoCombinacao extends DalbeTorConfiguracaoCombinacao
	{
		public DalbeTorConfiguracaoRelacaoCombinacao(final int[] an_rede_index, final DalbeTorConfiguracaoData ao_cfg_data)
		{
			super(an_rede_index, ao_cfg_data);
		}

		public void Add(final String[] as_redes, final int an_level, final String as_value)
		{
			for (String ls_rede : as_redes)
				Add(ls_rede, an_level, as_value);
		}

		public Object[] ArrayResult() throws VeSCombination.VeSInvalidCombinationException
		{
			// Result here is always the Set built by the final combination below.
			return ((Set<?>) Result()).toArray();
		}

		@Override
		protected VeSCombination InternalCombinationNetGet()
		{
			return new VeSCombination(2)
			{
				@Override
				public Object Result()
				{
					final LinkedHashSet<Object> lo_st = new LinkedHashSet<Object>();
					// A network with no fluxo values gives an empty set even if its parametros
					// have values.
					if (io_st_levels[0].isEmpty())
						return lo_st;
					// Example: fluxos {"A","B"} with parametros {"B"} give {"B"}. Fluxos {"A",
					// null} with parametros {"C"} give {"C"}, since "A" is not among the
					// parametros and the null admits "C".
					final boolean lb_0_qualquer = io_st_levels[0].contains(null), lb_1_qualquer = io_st_levels[1].isEmpty() || io_st_levels[1].contains(null);
					for (Object lo_valor : io_st_levels[0])
						if (lo_valor != null && (lb_1_qualquer || io_st_levels[1].contains(lo_valor)))
							lo_st.add(lo_valor);
					for (Object lo_valor : io_st_levels[1])
						if (lo_valor != null && lb_0_qualquer)
							lo_st.add(lo_valor);
					return lo_st;
				}
			};
		}

		@Override
		protected VeSCombination InternalCombinationFinalGet()
		{
			return new VeSCombination(1, "Redes")
			{
				@Override
				public Object Result()
				{
					final LinkedHashSet<Object> lo_st = new LinkedHashSet<Object>();
					// Union in network order; a value shared by several networks appears once.
					for (Object lo_rede : io_st_levels[0])
						lo_st.addAll((Set<?>) lo_rede);
					return lo_st;
				}
			};
		}
	}

	public static class DalbeTorConfiguracaoPesquisarException extends dalbetor.exception.DalbeTorProcessamentoException
	{
		private static final long serialVersionUID = 1L;

		public DalbeTorConfiguracaoPesquisarException(final String as_mensagem)
		{
			super(as_mensagem);
		}

		public DalbeTorConfiguracaoPesquisarException(final Throwable ao_causa)
		{
			super(ao_causa);
		}

		public DalbeTorConfiguracaoPesquisarException(final String as_mensagem, final Throwable ao_causa)
		{
			super(as_mensagem, ao_causa);
		}
	}

	/** Indices e variaveis de um estado; vindo de StateGet, tambem a transacao e os estados. */
	public static class DalbeTorConfiguracaoPesquisarState implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int in_estado;
		private int[] in_rede_index;
		private int[][] in_bits_index, in_parametros_index;
		private HashMap<Object, Object> io_mp_dynamic_variable;
		private DalbeTorTransacao io_transaction;
		private Object[] is_formas_pagamentos, io_financiador;
		/**
		 * Filled only by StateGet. States saved by EstadoCriar leave it, the transaction and the
		 * payment fields null.
		 */
		private ArrayList<DalbeTorConfiguracaoPesquisarState> io_lst_estados;
	}
}
