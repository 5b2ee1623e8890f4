/*
 * Serializable bitmap of what to collect for one network and one combination of transaction type,
 * card type, product, entry mode, financing and payment. io_fluxos holds one Fluxo per flow. Each
 * Fluxo gives every collectable datum a Coleta pair of flags: whether to collect it and whether to
 * ask for it to be typed again.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VeSInteger;

/**
 * Mapa de bits de uma rede: para cada combinacao (tipo de transacao, cartao, pagamento...) os
 * dados a coletar em cada fluxo.
 */
public class DalbeTorValorLojaBitsConfiguracao implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String is_rede, is_rede_versao, is_tipo_transacao, is_tipo_cartao, is_produto, is_cartao_entrada, is_financiado, is_pagamento, modalidadePagamento;
	/**
	 * These are Boolean wrappers and stay null until set, so unboxing one throws
	 * NullPointerException.
	 */
	public Boolean ib_parametro_obrigatorio_usar, ib_comprovante_imprimir;
	public int in_sequencial;
	public VeSInteger in_fluxo_tef;
	public Fluxo[] io_fluxos;

	/** Dados coletados num fluxo. */
	public static class Fluxo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * A Coleta left null is not the same as one with both flags false, so readers must check
		 * for null before reading ib_collect.
		 */
		public Coleta cartaoFidelidadeCPF, cartaoFidelidadeCodigoFuncionario, cartao_numero, cartao_validade, codigo_preautorizacao, codigo_seguranca;
		public Coleta confirmacao_portador, confirmacao_positiva, consultar_log, cpf, data_1parcela, data_original;
		public Coleta data_preautorizacao, data_predatado, dias_1parcela, financiador, forma_pagamento, garantia;
		public Coleta modalidadePagamentoColetar, nsu, parcelas, produto_rede, senha, taxa_embarque;
		public Coleta taxa_servico, telefone_codigo_ddd, telefone_numero, telefone_valor, transacao_valor, valor_1parcela;
		public Coleta valor_dinheiro, valor_entrada, valor_original, valor_preautorizacao, valor_saque;
	}

	public static class Coleta implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public boolean ib_collect, ib_retype;
	}
}
