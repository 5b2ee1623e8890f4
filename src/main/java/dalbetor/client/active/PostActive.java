/*
 * Immutable terminal registration holding the establishment identifier, subscription code, host
 * name and MAC, operating system, terminal type, processing mode and client version. Instances
 * come only from the from factory, and the class declares no getters.
 */
package dalbetor.client.active;

/**
 * Registro do terminal, enviado em JSON ao serviço de ativação.
 */
public class PostActive {
	private final String identifier, subscriptionCode, hostName, hostMac, osName, terminalType, processingMode, clientVersion;

	private PostActive(String identifier, String subscriptionCode, String hostName, String hostMac, String osName,
			String terminalType, String processingMode, String clientVersion) {
		this.identifier = identifier;
		this.subscriptionCode = subscriptionCode;
		this.hostName = hostName;
		this.hostMac = hostMac;
		this.osName = osName;
		this.terminalType = terminalType;
		this.processingMode = processingMode;
		this.clientVersion = clientVersion;
	}

	public static PostActive from(String identifier, String subscriptionCode, String hostName, String hostMac, String osName,
			String terminalType, String processingMode, String clientVersion) {
		// Argument order must match the constructor's. Every parameter is a String, so swapped
		// arguments still compile.
		return new PostActive(identifier, subscriptionCode, hostName, hostMac, osName, terminalType, processingMode, clientVersion);
	}
}
