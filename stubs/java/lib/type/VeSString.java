/*
 * Stand-in for the maker's framework class lib.type.VeSString, written from its callers: string
 * helpers (alignment, accents, splitting, searching).
 */
package lib.type;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VeSString {

	/** Alignment modes of Align. */
	public static final int ESQUERDA = 1, DIREITA = 2, CENTRO = 3;

	public static String AcentoTirar(String as_texto) {
		return as_texto == null ? null : Normalizer.normalize(as_texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static String Align(String as_texto, int an_tamanho, int an_modo) {
		return Align(as_texto, an_tamanho, an_modo, " ");
	}

	/**
	 * Fits the text to an_tamanho characters, filled with as_preenchimento: to the left (1), to the
	 * right (2) or centred (3). Longer text is cut to its first an_tamanho characters.
	 */
	public static String Align(String as_texto, int an_tamanho, int an_modo, String as_preenchimento) {
		String ls_texto = as_texto == null ? "" : as_texto;
		if (an_tamanho <= 0)
			return "";
		if (ls_texto.length() >= an_tamanho)
			return ls_texto.substring(0, an_tamanho);
		int ln_falta = an_tamanho - ls_texto.length();
		int ln_antes = an_modo == DIREITA ? ln_falta : an_modo == CENTRO ? ln_falta / 2 : 0;
		return Fill(as_preenchimento, ln_antes) + ls_texto + Fill(as_preenchimento, ln_falta - ln_antes);
	}

	private static String Fill(String as_preenchimento, int an_tamanho) {
		StringBuilder lo_texto = new StringBuilder();
		while (lo_texto.length() < an_tamanho)
			lo_texto.append(as_preenchimento);
		return lo_texto.substring(0, an_tamanho);
	}

	/** The first letter in capitals, the rest in small letters. */
	public static String CapitalLetterInitiateSet(String as_texto) {
		return as_texto == null || as_texto.isEmpty() ? as_texto : as_texto.substring(0, 1).toUpperCase() + as_texto.substring(1).toLowerCase();
	}

	public static String Replace(String as_texto, String as_de, String as_para) {
		return as_texto == null ? null : as_texto.replace(as_de, as_para);
	}

	/** Splits a list whose items are separated by semicolons. */
	public static String[] Split(String as_texto) {
		return Split(as_texto, ";");
	}

	public static String[] Split(String as_texto, String as_separador) {
		return as_texto.split(Pattern.quote(as_separador), -1);
	}

	public static String[] Split(String as_texto, char ac_separador) {
		return Split(as_texto, String.valueOf(ac_separador));
	}

	/** Cuts the text in pieces of an_tamanho characters; the last may be shorter. */
	public static String[] Split(String as_texto, int an_tamanho) {
		List<String> lo_partes = new ArrayList<>();
		for (int ln_1 = 0; ln_1 < as_texto.length(); ln_1 += an_tamanho)
			lo_partes.add(as_texto.substring(ln_1, Math.min(as_texto.length(), ln_1 + an_tamanho)));
		return lo_partes.toArray(new String[0]);
	}

	/**
	 * The text between the an_inicio-th occurrence of as_inicio and the an_fim-th occurrence of
	 * as_fim after it, without either; null when one is missing.
	 */
	public static String Substring(String as_texto, String as_inicio, int an_inicio, String as_fim, int an_fim) {
		int ln_inicio = Find(as_texto, as_inicio, an_inicio, 0);
		if (ln_inicio < 0)
			return null;
		ln_inicio += as_inicio.length();
		int ln_fim = Find(as_texto, as_fim, an_fim, ln_inicio);
		return ln_fim < 0 ? null : as_texto.substring(ln_inicio, ln_fim);
	}

	private static int Find(String as_texto, String as_procura, int an_ocorrencia, int an_desde) {
		int ln_posicao = as_texto == null ? -1 : as_texto.indexOf(as_procura, an_desde);
		for (int ln_1 = 1; ln_1 < an_ocorrencia && ln_posicao >= 0; ln_1++)
			ln_posicao = as_texto.indexOf(as_procura, ln_posicao + as_procura.length());
		return ln_posicao;
	}

	public static String Trim(String as_texto) {
		return as_texto == null ? null : as_texto.trim();
	}
}
