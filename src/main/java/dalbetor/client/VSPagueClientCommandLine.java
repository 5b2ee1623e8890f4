package dalbetor.client;

import lib.type.VeSInteger;

/**
 * Argumentos de linha de comando da V$PagueClient.
 * <p>Forma nomeada: {@code -opcao valor} ou {@code -opcao=valor} (nome da opção sem distinção de maiúsculas).
 * Forma legada, quando nenhum argumento começa com "-": {@code host[:porta] [porta] [porta de automação]}.</p>
 */
public class VSPagueClientCommandLine {
	private final String[] is_arguments;

	public VSPagueClientCommandLine(String[] as_arguments) {
		// A null array becomes empty, so every lookup finds nothing instead of failing.
		is_arguments = as_arguments == null ? new String[0] : as_arguments;
	}

	public String[] ArgumentsGet() { return is_arguments; }

	/** Forma legada: nenhum argumento começa com "-". */
	public boolean LegadoManter() {
		// Null entries are skipped. An empty argument list counts as the legacy form.
		for (String ls_argument : is_arguments)
			if (ls_argument != null && ls_argument.startsWith("-"))
				return false;
		return true;
	}

	private int IndexGet(String as_option) {
		// The first match wins. "-port" and "-port=..." match in any case, but "-portX" does not.
		// A null option always gives -1.
		for (int ln_1 = 0; as_option != null && ln_1 < is_arguments.length; ln_1++)
			if (is_arguments[ln_1] != null && (is_arguments[ln_1].equalsIgnoreCase(as_option)
					|| is_arguments[ln_1].regionMatches(true, 0, as_option + "=", 0, as_option.length() + 1)))
				return ln_1;
		return -1;
	}

	/** A opção foi informada, com ou sem valor. */
	public boolean ArgumentExists(String as_option) { return IndexGet(as_option) >= 0; }

	/** A opção foi informada com valor. */
	public boolean ArgumentPresent(String as_option) { return ValueGet(as_option) != null; }

	/** Valor da opção ({@code -opcao=valor} ou o argumento seguinte que não começa com "-"), ou null. */
	public String ValueGet(String as_option) {
		int ln_index = IndexGet(as_option);
		if (ln_index < 0)
			return null;
		// A longer argument can only be the "-opcao=valor" form. "-port=5000" gives "5000", and
		// "-port=" gives "" rather than null.
		if (is_arguments[ln_index].length() > as_option.length())
			return is_arguments[ln_index].substring(as_option.length() + 1);
		String ls_next = ln_index + 1 < is_arguments.length ? is_arguments[ln_index + 1] : null;
		// A following argument that starts with "-" is taken as the next option, so a value such
		// as "-1" cannot be passed separately.
		return ls_next == null || ls_next.startsWith("-") ? null : ls_next;
	}

	public String DefaultHostGet() { return "127.0.0.1"; }

	public VeSInteger DefaultPortGet() { return new VeSInteger(60900); }

	public String ServerHostArgumentGet() { return "-serverHost"; }

	public String ServerDefaultPortArgumentGet() { return "-serverDefaultPort"; }

	/** Porta de automação: uma porta, lista ({@code 5000,6000}) ou intervalo ({@code 5000-5002}). */
	public String MerchantApplicationPortArgumentGet() { return "-merchantApplicationPort"; }

	/** Com o valor "x" inicia o driver com instância automática. */
	public String EstabelecimentoLojaTerminal() { return "-estabelecimentoLojaTerminal"; }

	public String ServerTraceArgumentGet() { return "-serverTrace"; }

	public String ApplicationTraceArgumentGet() { return "-applicationTrace"; }

	public String Tls() { return "-tls"; }

	/**
	 * Only presence counts; any value given is ignored.
	 */
	public boolean manterClientConectado() { return ArgumentExists("-manterClientConectado"); }

	public String remoteConfig() { return "-remoteConfig"; }

	public String remoteConfigDev() { return "-remoteConfigDev"; }

	public String BackgroundArgumentGet() { return "-background"; }

	public String AtivacaoSilenciosaArgumentGet() { return "-ativacaoSilenciosa"; }

	public String AtivacaoServerArgumentGet() { return "-ativacaoServer"; }

	public String AmbienteHomologacaoArgumentGet() { return "-ambienteHomologacao"; }
}
