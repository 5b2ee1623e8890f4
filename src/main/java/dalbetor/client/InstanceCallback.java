package dalbetor.client;

/**
 * Retorno de uma instância automática do driver à automação que a atende.
 */
public interface InstanceCallback {
	/** A conexão da instância terminou: a instância é removida. */
	void callback();

	/** Bytes já lidos da conexão antes de a automação assumi-la (vazio quando não há). */
	byte[] getReadTemporary();
}
