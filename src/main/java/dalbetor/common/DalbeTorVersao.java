package dalbetor.common;

import lib.VBIApplication;

/**
 * Aplicacao com a versao numerica usada pelo framework (ex.: "2.3.1") e a versao completa do
 * artefato (ex.: "2.3.1-SNAPSHOT"), esta devolvida por getVersion.
 */
public class DalbeTorVersao extends VBIApplication {

	/**
	 * Full artifact version, kept apart from as_versao_vbi, which goes to the framework.
	 */
	private final String is_versao;

	public DalbeTorVersao(String as_nome, String as_titulo, String as_versao_vbi, String as_versao) {
		super(as_nome, as_titulo, as_versao_vbi);
		is_versao = as_versao;
	}

	/**
	 * Gives the full artifact version, e.g. "2.3.1-SNAPSHOT", never as_versao_vbi.
	 */
	public String getVersion() {
		return is_versao;
	}
}
