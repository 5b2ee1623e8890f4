/*
 * Holds the computer and client identity sent to the server. The short constructor fills host data
 * and versions. The long one chains to it and then adds establishment, store, terminal and the
 * cnpj_cpf string, which the short form leaves null.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VeSInteger;

/**
 * Identificacao do computador e do terminal enviada ao servidor na ativacao e nas transacoes.
 */
public class DalbeTorParametroInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public boolean ib_active;
	public String is_computador_nome, is_parametro_versao, is_client_version, is_cnpj_cpf;
	public String[] is_computador_endereco;
	public VeSInteger in_computador_porta;
	private String is_estabelecimento, is_loja, is_terminal;
	/**
	 * Neither constructor sets it, so it stays 0 until setLayout is called.
	 */
	private int in_layout;

	public DalbeTorParametroInfo(Boolean ab_active, String as_computador_nome, String[] as_computador_endereco, VeSInteger an_computador_porta, String as_parametro_versao, String as_client_version)
	{
		// A null ab_active becomes false instead of throwing on unboxing.
		ib_active = ab_active != null && ab_active;
		is_computador_nome = as_computador_nome;
		// The address array is stored by reference, not copied.
		is_computador_endereco = as_computador_endereco;
		in_computador_porta = an_computador_porta;
		is_parametro_versao = as_parametro_versao;
		is_client_version = as_client_version;
	}

	public DalbeTorParametroInfo(Boolean ab_active, String as_computador_nome, String[] as_computador_endereco, VeSInteger an_computador_porta, String as_estabelecimento, String as_loja, String as_terminal, String as_parametro_versao, String as_client_version, String as_cnpj_cpf)
	{
		this(ab_active, as_computador_nome, as_computador_endereco, an_computador_porta, as_parametro_versao, as_client_version);
		is_estabelecimento = as_estabelecimento;
		is_loja = as_loja;
		is_terminal = as_terminal;
		is_cnpj_cpf = as_cnpj_cpf;
	}

	public int getLayout() { return in_layout; }
	public void setLayout(int an_layout) { in_layout = an_layout; }
}
