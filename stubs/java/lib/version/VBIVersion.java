/*
 * Stand-in for the maker's framework class lib.version.VBIVersion, written from its callers: a
 * dotted version number ("2.3.1") compared part by part.
 */
package lib.version;

import java.io.Serializable;

public class VBIVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String is_versao;
	private final long[] in_partes;

	/** Each dotted part counts by its leading digits, so "2.3.1-beta" reads as 2, 3, 1. */
	public VBIVersion(String as_versao) {
		is_versao = as_versao.trim();
		String[] ls_partes = is_versao.split("\\.");
		in_partes = new long[ls_partes.length];
		for (int ln_1 = 0; ln_1 < ls_partes.length; ln_1++) {
			String ls_digitos = ls_partes[ln_1].replaceAll("^(\\d*).*$", "$1");
			in_partes[ln_1] = ls_digitos.isEmpty() ? 0 : Long.parseLong(ls_digitos);
		}
	}

	private long Parte(int an_indice) {
		return an_indice < in_partes.length ? in_partes[an_indice] : 0;
	}

	private int Compare(VBIVersion ao_versao, int an_partes) {
		for (int ln_1 = 0; ln_1 < an_partes; ln_1++) {
			int ln_comparacao = Long.compare(Parte(ln_1), ao_versao.Parte(ln_1));
			if (ln_comparacao != 0)
				return ln_comparacao;
		}
		return 0;
	}

	/** Compares the major numbers only: negative, zero or positive. */
	public int MajorCompare(VBIVersion ao_versao) {
		return Compare(ao_versao, 1);
	}

	/** Compares major and minor numbers. */
	public int MinorCompare(VBIVersion ao_versao) {
		return Compare(ao_versao, 2);
	}

	@Override
	public String toString() {
		return is_versao;
	}
}
