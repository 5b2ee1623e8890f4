/*
 * Fixed operator texts, one per constant, with accented letters written as Unicode escapes;
 * mensagem() returns the text passed to the constructor.
 */
package dalbetor.common;

/**
 * Mensagens do client apresentadas ao operador e gravadas nos erros de transacao.
 */
public enum ClientMensagem {
	configurandoTransacao("Configurando transa\u00e7\u00e3o..."),
	erroConexaoPinpad("Erro de comunica\u00e7\u00e3o com o PIN-pad"),
	erroConexaoVSPagueServer("Erro ao conectar ao servidor"),
	erroPinpadNaoEncontrado("PIN-pad n\u00e3o encontrado. Verifique a conex\u00e3o do PIN-pad"),
	processandoTransacao("Processando transa\u00e7\u00e3o..."),
	processondoPinpad("Processando PIN-pad..."),
	tempoExcedidoRespostaTransacao("Tempo excedido ao aguardar a resposta da transa\u00e7\u00e3o"),
	verificandoTerminal("Verificando terminal...");

	private final String is_mensagem;

	ClientMensagem(String as_mensagem) {
		is_mensagem = as_mensagem;
	}

	/**
	 * Display code must call this, because name() and toString() give the constant name, not the
	 * text.
	 */
	public String mensagem() {
		return is_mensagem;
	}
}
