/*
 * Carries a maintenance service-order query built in one of two exclusive ways: by the nine
 * identifying strings, or by an array of sequential numbers. Each constructor fills only its own
 * fields and leaves the other set null.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VeSInteger;

/**
 * Consulta de ordens de servico de manutencao da rede: pelo terminal e rede, ou pelos sequenciais.
 */
public class DalbeTorOSConsult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String is_estabelecimento, is_loja, is_terminal, is_rede, is_rede_versao, is_os_numero, is_ocorrencia_codigo, is_tecnico_identificacao, is_eps_credenciada;
	/**
	 * Getters exist only for the sequential array and for the order, occurrence, technician and
	 * credenciada strings; establishment, store, terminal and network have none here.
	 */
	private VeSInteger[] in_sequencial;

	public DalbeTorOSConsult(String as_estabelecimento, String as_loja, String as_terminal, String as_rede, String as_rede_versao, String as_os_numero, String as_ocorrencia_codigo, String as_tecnico_identificacao, String as_eps_credenciada)
	{
		is_estabelecimento = as_estabelecimento;
		is_loja = as_loja;
		is_terminal = as_terminal;
		is_rede = as_rede;
		is_rede_versao = as_rede_versao;
		is_os_numero = as_os_numero;
		is_ocorrencia_codigo = as_ocorrencia_codigo;
		is_tecnico_identificacao = as_tecnico_identificacao;
		is_eps_credenciada = as_eps_credenciada;
	}

	public DalbeTorOSConsult(VeSInteger[] an_sequencial)
	{
		// Keeps the caller's array itself, so later writes into it show through getSequencial.
		in_sequencial = an_sequencial;
	}

	public VeSInteger[] getSequencial() { return in_sequencial; }
	public String getOsNumero() { return is_os_numero; }
	public String getOcorrenciaCodigo() { return is_ocorrencia_codigo; }
	public String getTecnicoIdentificacao() { return is_tecnico_identificacao; }
	public String getEpsCredenciada() { return is_eps_credenciada; }
}
