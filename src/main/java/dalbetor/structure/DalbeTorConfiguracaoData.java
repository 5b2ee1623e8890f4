/*
 * Holds the terminal configuration as one Serializable graph. Public fields cover the terminal,
 * the per-network parameters, the precomputed search indices and the reconciliation rates; private
 * fields are reached through accessors. The nested Conciliacao and Loja types are serialized along
 * with it.
 */
package dalbetor.structure;

import java.io.Serializable;
import java.math.BigDecimal;

import dalbetor.structure.parameter.ParameterTable;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;

/**
 * Configuracao completa do terminal recebida do servidor e guardada em disco: terminal, redes,
 * indices de pesquisa e tabelas auxiliares.
 */
public class DalbeTorConfiguracaoData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public DalbeTorConfiguracaoTerminal io_cfg_terminal;
	/**
	 * Positions in this array are the network numbers used by the index rows and by the searcher.
	 */
	public DalbeTorConfiguracaoParametro[] io_cfg_parametro;
	/**
	 * The searcher reads is_inactive_acquirer as network names separated by comma, semicolon or
	 * bar, compared case-insensitively.
	 */
	public String is_cfg_comunicacao, is_cfg_estabelecimento, is_inactive_acquirer;
	/**
	 * Boxed so it can be null; the searcher enables lowest-rate selection only for TRUE with more
	 * than one network selected.
	 */
	public Boolean ib_rede_menor_taxa;
	/**
	 * Each row of in_parametros_index is [network, parameter] and each row of in_bits_index is
	 * [network, bit map, flow], as positions into io_cfg_parametro; when null, the searcher builds
	 * them from those arrays.
	 */
	public int[][] in_parametros_index, in_bits_index;
	public Conciliacao[] io_cfg_conciliacao;
	public Loja io_cfg_loja;
	public VSPagueCartaoBandeiraAid[] io_cfg_application_identifier;
	public Object io_lst_device, io_hs_terminais;
	private int in_layout;
	private VBIDatetime id_versao_carga_tabelas;
	private ParameterTable io_parameter_table;
	private String[] is_aids_especiais;
	private VSPagueConfiguracaoChavesCriptograficas io_chaves_criptograficas;
	private BigDecimal in_valor_taxa;
	private boolean ib_baixar_configuracao;

	public int getLayout() { return in_layout; }
	public void setLayout(int an_layout) { in_layout = an_layout; }
	public VBIDatetime getVersaoCargaTabelas() { return id_versao_carga_tabelas; }
	public void setVersaoCargaTabelas(VBIDatetime ad_versao) { id_versao_carga_tabelas = ad_versao; }
	public ParameterTable getParameterTable() { return io_parameter_table; }
	public void setParameterTable(ParameterTable ao_table) { io_parameter_table = ao_table; }
	public String[] getAidsEspeciais() { return is_aids_especiais; }
	public void setAidsEspeciais(String[] as_aids) { is_aids_especiais = as_aids; }
	public VSPagueConfiguracaoChavesCriptograficas getChavesCriptograficas() { return io_chaves_criptograficas; }
	public void setChavesCriptograficas(VSPagueConfiguracaoChavesCriptograficas ao_chaves) { io_chaves_criptograficas = ao_chaves; }
	public BigDecimal getValorTaxa() { return in_valor_taxa; }
	public boolean isBaixarConfiguracao() { return ib_baixar_configuracao; }

	/** Taxa de conciliacao por rede, produto e forma de pagamento. */
	public static class Conciliacao implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_rede, is_administrador, is_concessionaria, is_produto, is_tipo_cartao, is_pagamento, is_financiado;
		public VeSInteger in_banco, in_parcela;
		public BigDecimal in_taxa_percentual;
	}

	public static class Loja implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private String is_cnpj_cpf;

		public String getCnpjCpf() { return is_cnpj_cpf; }
	}
}
