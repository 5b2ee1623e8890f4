package dalbetor.client.active;

/**
 * Ativação integrada do terminal: consulta da assinatura e registro do terminal.
 */
public interface IActiveTerminalIntegration {
	ActiveResponse getTerminalSubscription(String documento, String codigoAssinatura);

	/**
	 * All eight parameters are Strings; the compiler cannot catch a change in their order.
	 */
	ActiveResponse postActiveTerminal(String documento, String codigoAssinatura, String hostName, String hostMac,
			String osName, String tipoTerminal, String modoProcessamento, String clientVersion);
}
