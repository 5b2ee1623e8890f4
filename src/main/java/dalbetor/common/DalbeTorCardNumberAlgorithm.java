package dalbetor.common;

/**
 * Validacao do numero do cartao conforme o tipo configurado no parametro do BIN: tamanho minimo e
 * maximo e, para "Luhn" (ou "Modulo 10"), o digito verificador.
 */
public final class DalbeTorCardNumberAlgorithm {

	/** Numero de cartao rejeitado pelo algoritmo. */
	public static final class DalbeTorCardNumberAlgorithmException extends Exception {

		private static final long serialVersionUID = 1L;

		public DalbeTorCardNumberAlgorithmException(String as_mensagem) {
			super(as_mensagem);
		}
	}

	private final boolean ib_luhn;

	private DalbeTorCardNumberAlgorithm(boolean ab_luhn) {
		ib_luhn = ab_luhn;
	}

	/** Tipo nulo, vazio ou "Nenhum" valida so o tamanho; tipo desconhecido e rejeitado. */
	public static DalbeTorCardNumberAlgorithm getAlgorithm(String as_tipo) {
		// Spaces, underscores and hyphens are removed before uppercasing, so "Modulo 10", "mod-10"
		// and "MOD_10" all select Luhn.
		String ls_tipo = as_tipo == null ? "" : as_tipo.replaceAll("[\\s_-]", "").toUpperCase();
		if (ls_tipo.isEmpty() || ls_tipo.equals("NENHUM"))
			return new DalbeTorCardNumberAlgorithm(false);
		if (ls_tipo.equals("LUHN") || ls_tipo.equals("MOD10") || ls_tipo.equals("MODULO10"))
			return new DalbeTorCardNumberAlgorithm(true);
		// An unknown type fails with the unchecked IllegalArgumentException, not
		// DalbeTorCardNumberAlgorithmException.
		throw new IllegalArgumentException("Algoritmo de valida\u00e7\u00e3o do cart\u00e3o desconhecido: " + as_tipo);
	}

	/** Tamanhos nulos nao sao verificados. */
	public void Validate(String as_numero, Number an_tamanho_minimo, Number an_tamanho_maximo) throws DalbeTorCardNumberAlgorithmException {
		String ls_numero = as_numero == null ? "" : as_numero.trim();
		// Character.isDigit accepts any Unicode decimal digit, not only 0 to 9.
		if (ls_numero.isEmpty() || !ls_numero.chars().allMatch(Character::isDigit))
			throw new DalbeTorCardNumberAlgorithmException("N\u00famero do cart\u00e3o inv\u00e1lido");
		// Both limits are inclusive.
		if ((an_tamanho_minimo != null && ls_numero.length() < an_tamanho_minimo.intValue()) || (an_tamanho_maximo != null && ls_numero.length() > an_tamanho_maximo.intValue()))
			throw new DalbeTorCardNumberAlgorithmException("Tamanho do n\u00famero do cart\u00e3o inv\u00e1lido");
		if (ib_luhn) {
			int ln_soma = 0;
			// Starting from the rightmost digit, every second digit is doubled, less 9 when over
			// 9. Ex.: "79927398713" sums to 70 and passes.
			for (int ln = 0; ln < ls_numero.length(); ln++) {
				int ln_digito = ls_numero.charAt(ls_numero.length() - 1 - ln) - '0';
				ln_soma += ln % 2 == 0 ? ln_digito : ln_digito * 2 > 9 ? ln_digito * 2 - 9 : ln_digito * 2;
			}
			if (ln_soma % 10 != 0)
				throw new DalbeTorCardNumberAlgorithmException("D\u00edgito verificador do cart\u00e3o inv\u00e1lido");
		}
	}
}
