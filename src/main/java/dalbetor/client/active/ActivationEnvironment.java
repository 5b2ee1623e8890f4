package dalbetor.client.active;

/**
 * Ambiente do serviço de ativação de terminal. URL e token vêm das propriedades do sistema
 * {@code dalbetor.ativacao.url}/{@code dalbetor.ativacao.token} (produção) e
 * {@code dalbetor.ativacao.homologacao.url}/{@code dalbetor.ativacao.homologacao.token} (homologação);
 * sem elas, o serviço desta máquina e nenhum token.
 */
public enum ActivationEnvironment {
	PROD("dalbetor.ativacao", "http://127.0.0.1:8092/ativacao"),
	HOMOLOG("dalbetor.ativacao.homologacao", "http://127.0.0.1:8092/ativacao/homologacao");

	private final String is_propriedade, is_url;

	ActivationEnvironment(String as_propriedade, String as_url) {
		is_propriedade = as_propriedade;
		is_url = as_url;
	}

	/**
	 * The property is read on every call, so a change applies from the next call on.
	 */
	public String getUrl() { return System.getProperty(is_propriedade + ".url", is_url); }

	/**
	 * Without the property the token is the empty string, never null.
	 */
	public String getToken() { return System.getProperty(is_propriedade + ".token", ""); }
}
