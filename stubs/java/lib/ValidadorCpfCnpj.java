/*
 * Stand-in for the maker's framework class lib.ValidadorCpfCnpj, written from its callers: the
 * check-digit rules of CPF (11 digits) and CNPJ (14 digits).
 */
package lib;

public final class ValidadorCpfCnpj {

	private ValidadorCpfCnpj() {
	}

	/**
	 * Checks the digits of the text (other characters are ignored). Returns the display mask of a
	 * valid CPF or CNPJ, empty text when the digit count is neither, and throws
	 * IllegalArgumentException when the check digits are wrong.
	 */
	public static String cpfCnpjValidar(String as_documento) {
		String ls_digitos = as_documento.replaceAll("[^0-9]", "");
		if (ls_digitos.length() != 11 && ls_digitos.length() != 14)
			return "";
		boolean lb_cpf = ls_digitos.length() == 11;
		if (ls_digitos.chars().distinct().count() == 1 || Digito(ls_digitos, ls_digitos.length() - 2, lb_cpf) != ls_digitos.charAt(ls_digitos.length() - 2) - '0' || Digito(ls_digitos, ls_digitos.length() - 1, lb_cpf) != ls_digitos.charAt(ls_digitos.length() - 1) - '0')
			throw new IllegalArgumentException((lb_cpf ? "CPF" : "CNPJ") + " inválido: " + as_documento);
		return lb_cpf ? "###.###.###-##" : "##.###.###/####-##";
	}

	/** Check digit of the first an_tamanho digits: weights 2, 3... from the right (CNPJ back to 2 after 9), modulo 11. */
	private static int Digito(String as_digitos, int an_tamanho, boolean ab_cpf) {
		int ln_soma = 0;
		for (int ln_1 = 0; ln_1 < an_tamanho; ln_1++) {
			int ln_peso = ab_cpf ? ln_1 + 2 : ln_1 % 8 + 2;
			ln_soma += (as_digitos.charAt(an_tamanho - 1 - ln_1) - '0') * ln_peso;
		}
		int ln_resto = ln_soma % 11;
		return ln_resto < 2 ? 0 : 11 - ln_resto;
	}
}
