/*
 * Carries the user's credentials and store location for authentication. The constructor sets six
 * final fields once and the getters only read them, so a built request never changes.
 */
package dalbetor.structure;

import java.io.Serializable;

/**
 * Pedido de autenticacao de um usuario da loja no servidor.
 */
public class DalbeTorAuthenticate implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String is_estabelecimento, is_loja, is_terminal, is_usuario, is_senha, is_usuario_tipo;

	/**
	 * Argument order matters: all six are Strings, so swapped arguments still compile.
	 */
	public DalbeTorAuthenticate(String as_estabelecimento, String as_loja, String as_terminal, String as_usuario, String as_senha, String as_usuario_tipo)
	{
		is_estabelecimento = as_estabelecimento;
		is_loja = as_loja;
		is_terminal = as_terminal;
		is_usuario = as_usuario;
		is_senha = as_senha;
		is_usuario_tipo = as_usuario_tipo;
	}

	public String EstabelecimentoGet() { return is_estabelecimento; }
	public String LojaGet() { return is_loja; }
	public String TerminalGet() { return is_terminal; }
	public String UsuarioGet() { return is_usuario; }
	public String SenhaGet() { return is_senha; }
	public String UsuarioTipoGet() { return is_usuario_tipo; }
}
