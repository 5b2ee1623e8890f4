/*
 * Serializable record of a pending transaction that the terminal looks up on the server and then
 * confirms or undoes. All fields are public. The empty constructor leaves every field null. The
 * ten-argument constructor fills the identifying and action fields and leaves network, card,
 * product, payment, amount and installment data for callers to assign directly.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

/**
 * Consulta (e confirmacao ou desfazimento) de transacao pendente no servidor.
 */
public class DalbeTorTransactionConsult implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String is_estabelecimento, is_loja, is_terminal, is_tipo_transacao, is_transacao_acao, is_transacao_comprovante_via2;
	public String is_rede, is_tipo_cartao, is_administrador, is_produto, is_pagamento, is_financiado, is_autorizacao;
	public VeSInteger in_sequencial, in_navegacao_opcao, in_transacao_nsu, in_transacao_nsu_rede, in_parcela;
	public VeSDecimal in_valor;
	public VBIDatetime id_transacao_inicio;

	public DalbeTorTransactionConsult()
	{
	}

	/**
	 * Each argument goes into one field as given. Callers that need is_tipo_transacao, in_valor,
	 * in_parcela or the card fields must set them afterwards.
	 */
	public DalbeTorTransactionConsult(VeSInteger an_sequencial, VBIDatetime ad_transacao_inicio, String as_estabelecimento, String as_loja, String as_terminal, String as_comprovante_via2, VeSInteger an_nsu, VeSInteger an_nsu_rede, String as_acao, VeSInteger an_navegacao_opcao)
	{
		in_sequencial = an_sequencial;
		id_transacao_inicio = ad_transacao_inicio;
		is_estabelecimento = as_estabelecimento;
		is_loja = as_loja;
		is_terminal = as_terminal;
		is_transacao_comprovante_via2 = as_comprovante_via2;
		in_transacao_nsu = an_nsu;
		in_transacao_nsu_rede = an_nsu_rede;
		is_transacao_acao = as_acao;
		in_navegacao_opcao = an_navegacao_opcao;
	}
}
