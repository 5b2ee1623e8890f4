package dalbetor.client.configuration;

import java.util.Optional;

/**
 * Fonte da configuração remota usada pelo gerenciador de transações.
 */
public interface ConfigurationInstance {
	/** Última configuração recebida, vazia enquanto nenhuma chegou. */
	Optional<Configuration> getConfiguration();
}
