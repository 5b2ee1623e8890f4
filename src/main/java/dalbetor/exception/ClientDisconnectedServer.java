package dalbetor.exception;

/**
 * This class represents an exception thrown when the client is
 * disconnected from the server due to a timeout.
 */
public class ClientDisconnectedServer extends Exception {

	/**
	 * The message is fixed, so every instance reports the same timeout text regardless of where it
	 * was raised.
	 */
	public ClientDisconnectedServer() {
		super("Tempo de resposta foi excedido. Isso pode ser momentâneo. Tente novamente");
	}

}
