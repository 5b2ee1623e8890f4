package dalbetor.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Driver com instância automática: aceita conexões na porta de automação e atende cada uma com uma
 * {@link VSPagueClientMainInstance}, que se remove pelo {@link InstanceCallback} quando a conexão termina.
 */
public class VSPagueClientMain {
	private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClientMain.class);
	/** Argumentos do processo, repassados a cada instância. */
	public static String[] ARGUMENTS = new String[0];
	private final int in_port;

	public VSPagueClientMain(VSPagueClientCommandLine ao_command_line, int an_port) {
		// Static and overwritten by each construction, so the last driver created sets the
		// arguments every instance sees.
		ARGUMENTS = ao_command_line.ArgumentsGet();
		in_port = an_port;
	}

	/** Aceita conexões até o processo terminar. */
	public void Start() throws IOException {
		// Bound to loopback with a backlog of 50, so only local processes can connect.
		try (ServerSocket lo_server = new ServerSocket(in_port, 50, InetAddress.getLoopbackAddress())) {
			LOGGER.info("driver aguardando conexoes em {}:{}", lo_server.getInetAddress().getHostAddress(), in_port);
			// The loop has no other exit. An accept failure leaves Start with IOException, and the
			// server socket is closed.
			while (!lo_server.isClosed()) {
				final Socket lo_socket = lo_server.accept();
				// One thread per connection, named after the remote port.
				new Thread(new VSPagueClientMainInstance(lo_socket), "VSPagueClientMainInstance-" + lo_socket.getPort()).start();
			}
		}
	}
}
