package dalbetor.client.configuration;

import java.util.Optional;

/**
 * Configuração remota do terminal: endereço, porta e certificado do servidor TEF.
 * Lida do JSON do serviço ({@code tefEndpoint}, {@code tefPort}, {@code tefSelfSigned}); campo ausente fica vazio.
 */
public class Configuration {
	/**
	 * Wrapper types keep absent keys null, so the getters return empty instead of 0 or false.
	 */
	private String tefEndpoint;
	private Integer tefPort;
	private Boolean tefSelfSigned;

	public Optional<String> getTefEndpoint() { return Optional.ofNullable(tefEndpoint); }

	public Optional<Integer> getTefPort() { return Optional.ofNullable(tefPort); }

	public Optional<Boolean> isTefSelfSigned() { return Optional.ofNullable(tefSelfSigned); }
}
