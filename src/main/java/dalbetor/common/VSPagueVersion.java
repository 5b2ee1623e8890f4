package dalbetor.common;

/**
 * Identificacao da versao da aplicacao (coordenadas do artefato).
 */
public interface VSPagueVersion {

	String getVersion();

	String getGroupId();

	String getArtifactId();

	/**
	 * Application object carrying both the framework and the full version.
	 */
	DalbeTorVersao toDalbeTorVersao();
}
