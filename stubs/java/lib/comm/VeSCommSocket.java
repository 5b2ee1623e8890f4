/*
 * Stand-in for the maker's framework class lib.comm.VeSCommSocket, written from its callers: a
 * VeSComm over TCP (TLS when ib_secure_socket_layer), as its VeSCommSocketConfiguration says.
 * Connects to a host (trying each configuration in turn until in_reconnect_wait_time has passed),
 * listens for peers, or wraps a socket already accepted elsewhere. With a
 * VBICommWebsocketConfiguration the peers that connect to it speak WebSocket.
 */
package lib.comm;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lib.comm.structure.VBICommWebsocketConfiguration;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.type.VeSException;

/**
 * ConnectionsOpen takes one of three paths: a socket handed to the constructor is wrapped once and
 * then dropped, so a later open fails; a server configuration binds a listener whose thread
 * accepts peers, refuses those beyond in_connection_maximum and prepares each on its own thread,
 * with WebSocket handshake and framing for a websocket configuration; otherwise the configurations
 * are dialed in turn, in rounds 500 ms apart, until in_reconnect_wait_time runs out. Each socket
 * gets a 1000 ms read timeout so its reading thread wakes to check idleness. With
 * ib_certificate_self_signed, TLS also accepts a self-issued, valid, self-verifying certificate
 * and skips the host name check.
 */
public class VeSCommSocket extends VeSComm {

	private static final int READ_TIMEOUT = 1000;

	private Socket io_socket_accepted;
	private final boolean ib_accepted;
	private volatile ServerSocket io_server;

	public VeSCommSocket(VeSCommSocketConfiguration[] ao_configuration) {
		this(ao_configuration, null);
	}

	/** With ao_socket, the link is that socket, accepted elsewhere; it is not reopened once closed. */
	public VeSCommSocket(VeSCommSocketConfiguration[] ao_configuration, Socket ao_socket) {
		super(ao_configuration);
		io_socket_accepted = ao_socket;
		ib_accepted = ao_socket != null;
		VeSCommSocketConfiguration lo_configuration = ao_configuration[0];
		in_break_idle_time = lo_configuration.in_break_idle_time;
		in_reconnect_automatic_delay = ao_socket == null ? lo_configuration.in_reconnect_automatic_delay : null;
		ib_trace = lo_configuration.TraceGet();
	}

	/** Seconds without traffic after which a connection is broken; null or 0 = never. */
	public void configureBreakIdleTime(Integer an_seconds) {
		in_break_idle_time = an_seconds;
	}

	private VeSCommSocketConfiguration SocketConfigurationGet(int an_index) {
		return (VeSCommSocketConfiguration) ConfigurationsGet()[an_index];
	}

	@Override
	protected void ConnectionsOpen() throws VeSCommException {
		VeSCommSocketConfiguration lo_configuration = SocketConfigurationGet(0);
		if (ib_accepted) {
			Socket lo_socket = io_socket_accepted;
			io_socket_accepted = null;
			if (lo_socket == null)
				throw new VeSCommException("A conexão recebida já foi encerrada");
			SocketAdd(lo_socket, lo_configuration, false);
		} else if (Listening()) {
			return;
		} else if (lo_configuration.ServerGet()) {
			ListenStart(lo_configuration);
		} else {
			long ln_limit = System.currentTimeMillis() + (lo_configuration.in_reconnect_wait_time != null ? lo_configuration.in_reconnect_wait_time : 0L);
			IOException lo_exception = null;
			while (true) {
				for (int ln_1 = 0; ln_1 < ConfigurationsGet().length; ln_1++)
					try {
						SocketAdd(SocketOpen(SocketConfigurationGet(ln_1)), SocketConfigurationGet(ln_1), false);
						return;
					} catch (IOException ex) {
						lo_exception = ex;
						LOGGER.debug("{}: conexão com {}:{} falhou: {}", this, SocketConfigurationGet(ln_1).is_host, SocketConfigurationGet(ln_1).in_port, VeSException.MessageGet(ex));
					}
				if (System.currentTimeMillis() + 500 >= ln_limit || Disconnected())
					break;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			throw new VeSCommException(new StringBuilder("Não foi possível conectar em ").append(lo_configuration.is_host).append(":").append(lo_configuration.in_port).append(" (").append(VeSException.MessageGet(lo_exception)).append(")").toString(), lo_exception);
		}
	}

	@Override
	protected boolean Listening() {
		return io_server != null && !io_server.isClosed();
	}

	@Override
	protected void ListenStop() {
		ServerSocket lo_server = io_server;
		io_server = null;
		if (lo_server != null)
			try {
				lo_server.close();
			} catch (IOException ex) {
				LOGGER.debug("{}: {}", this, VeSException.MessageGet(ex));
			}
	}

	private Socket SocketOpen(VeSCommSocketConfiguration ao_configuration) throws IOException {
		if (ao_configuration.in_port == null)
			throw new IOException("Porta não configurada");
		int ln_timeout = ao_configuration.in_connect_timeout != null ? ao_configuration.in_connect_timeout : 10000;
		Socket lo_socket = new Socket();
		BuffersSet(lo_socket, ao_configuration);
		lo_socket.connect(new InetSocketAddress(ao_configuration.is_host, ao_configuration.in_port.intValue()), ln_timeout);
		if (!Boolean.TRUE.equals(ao_configuration.ib_secure_socket_layer))
			return lo_socket;
		boolean lb_self_signed = Boolean.TRUE.equals(ao_configuration.ib_certificate_self_signed);
		try {
			SSLContext lo_context = SSLContext.getInstance("TLS");
			lo_context.init(null, lb_self_signed ? new TrustManager[]{TrustSelfSignedGet()} : null, null);
			SSLSocket lo_ssl = (SSLSocket) lo_context.getSocketFactory().createSocket(lo_socket, ao_configuration.is_host, ao_configuration.in_port.intValue(), true);
			if (!lb_self_signed) {
				SSLParameters lo_parameters = lo_ssl.getSSLParameters();
				lo_parameters.setEndpointIdentificationAlgorithm("HTTPS");
				lo_ssl.setSSLParameters(lo_parameters);
			}
			lo_ssl.setSoTimeout(ln_timeout);
			lo_ssl.startHandshake();
			return lo_ssl;
		} catch (GeneralSecurityException ex) {
			lo_socket.close();
			throw new IOException(ex);
		} catch (IOException ex) {
			lo_socket.close();
			throw ex;
		}
	}

	/** The JVM's trust, widened to a certificate that is its own issuer, still valid and signed by its own key. */
	private static X509TrustManager TrustSelfSignedGet() throws GeneralSecurityException {
		TrustManagerFactory lo_factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		lo_factory.init((KeyStore) null);
		X509TrustManager lo_default = null;
		for (TrustManager lo_manager : lo_factory.getTrustManagers())
			if (lo_manager instanceof X509TrustManager)
				lo_default = (X509TrustManager) lo_manager;
		final X509TrustManager lo_trust = lo_default;
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] ao_chain, String as_auth) throws CertificateException {
				lo_trust.checkClientTrusted(ao_chain, as_auth);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] ao_chain, String as_auth) throws CertificateException {
				try {
					lo_trust.checkServerTrusted(ao_chain, as_auth);
				} catch (CertificateException ex) {
					X509Certificate lo_certificate = ao_chain[0];
					if (!lo_certificate.getSubjectX500Principal().equals(lo_certificate.getIssuerX500Principal()))
						throw ex;
					try {
						lo_certificate.checkValidity();
						lo_certificate.verify(lo_certificate.getPublicKey());
					} catch (GeneralSecurityException ex2) {
						throw ex;
					}
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return lo_trust.getAcceptedIssuers();
			}
		};
	}

	private static void BuffersSet(Socket ao_socket, VeSCommSocketConfiguration ao_configuration) throws IOException {
		if (ao_configuration.in_send_buffer_length != null && ao_configuration.in_send_buffer_length > 0)
			ao_socket.setSendBufferSize(ao_configuration.in_send_buffer_length);
		if (ao_configuration.in_receive_buffer_length != null && ao_configuration.in_receive_buffer_length > 0)
			ao_socket.setReceiveBufferSize(ao_configuration.in_receive_buffer_length);
	}

	@Override
	protected int ReceiveBufferLengthGet() {
		Integer ln_length = SocketConfigurationGet(0).in_receive_buffer_length;
		return ln_length != null && ln_length > 0 ? ln_length : super.ReceiveBufferLengthGet();
	}

	private void SocketAdd(Socket ao_socket, VeSCommSocketConfiguration ao_configuration, boolean ab_websocket) throws VeSCommException {
		try {
			ao_socket.setSoTimeout(READ_TIMEOUT);
			ao_socket.setTcpNoDelay(true);
			ao_socket.setKeepAlive(true);
			InputStream lo_input = ao_socket.getInputStream();
			OutputStream lo_output = ao_socket.getOutputStream();
			if (ab_websocket) {
				WebsocketHandshake(lo_input, lo_output);
				WebsocketOutputStream lo_ws_output = new WebsocketOutputStream(lo_output);
				lo_input = new WebsocketInputStream(lo_input, lo_ws_output);
				lo_output = lo_ws_output;
			}
			ConnectionAdd(ao_socket.getRemoteSocketAddress() + (ab_websocket ? "/ws" : ""), lo_input, lo_output, ao_socket);
		} catch (IOException ex) {
			try {
				ao_socket.close();
			} catch (IOException ex2) {
				;
			}
			throw new VeSCommException("Falha ao preparar a conexão " + ao_socket.getRemoteSocketAddress(), ex);
		}
	}

	private void ListenStart(final VeSCommSocketConfiguration ao_configuration) throws VeSCommException {
		if (ao_configuration.in_port == null)
			throw new VeSCommException("Porta não configurada");
		final ServerSocket lo_server;
		try {
			lo_server = Boolean.TRUE.equals(ao_configuration.ib_secure_socket_layer) ? SSLServerSocketFactory.getDefault().createServerSocket() : new ServerSocket();
			lo_server.setReuseAddress(true);
			boolean lb_any = ao_configuration.is_host == null || ao_configuration.is_host.trim().isEmpty();
			lo_server.bind(lb_any ? new InetSocketAddress(ao_configuration.in_port.intValue()) : new InetSocketAddress(ao_configuration.is_host, ao_configuration.in_port.intValue()));
		} catch (IOException ex) {
			throw new VeSCommException(new StringBuilder("Não foi possível escutar na porta ").append(ao_configuration.in_port).append(" (").append(VeSException.MessageGet(ex)).append(")").toString(), ex);
		}
		io_server = lo_server;
		final boolean lb_websocket = ao_configuration instanceof VBICommWebsocketConfiguration;
		Thread lo_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!lo_server.isClosed())
					try {
						final Socket lo_socket = lo_server.accept();
						if (ao_configuration.in_connection_maximum != null && ao_configuration.in_connection_maximum > 0 && Connected() && ConnectionGet().length >= ao_configuration.in_connection_maximum) {
							LOGGER.warn("{}: conexão de {} recusada, máximo de {} conexões", VeSCommSocket.this, lo_socket.getRemoteSocketAddress(), ao_configuration.in_connection_maximum);
							lo_socket.close();
							continue;
						}
						BuffersSet(lo_socket, ao_configuration);
						Thread lo_add = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									SocketAdd(lo_socket, ao_configuration, lb_websocket);
								} catch (VeSCommException ex) {
									LOGGER.warn("{}: {}", VeSCommSocket.this, VeSException.MessageGet(ex));
								}
							}
						}, "VeSCommSocket.Accept-" + lo_socket.getRemoteSocketAddress());
						lo_add.setDaemon(true);
						lo_add.start();
					} catch (IOException | VeSCommException ex) {
						if (!lo_server.isClosed())
							LOGGER.warn("{}: {}", VeSCommSocket.this, VeSException.MessageGet(ex));
					}
			}
		}, "VeSCommSocket.Listen-" + ao_configuration.in_port);
		lo_thread.setDaemon(true);
		lo_thread.start();
	}

	// WebSocket (RFC 6455), server side

	private static final Pattern WEBSOCKET_KEY = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)\\s*$");

	private static void WebsocketHandshake(InputStream ao_input, OutputStream ao_output) throws IOException {
		ByteArrayOutputStream lo_request = new ByteArrayOutputStream();
		long ln_limit = System.currentTimeMillis() + 10000;
		while (!lo_request.toString(StandardCharsets.ISO_8859_1.name()).endsWith("\r\n\r\n")) {
			int ln_byte;
			try {
				ln_byte = ao_input.read();
			} catch (SocketTimeoutException ex) {
				if (System.currentTimeMillis() > ln_limit)
					throw ex;
				continue;
			}
			if (ln_byte < 0 || lo_request.size() > 16384)
				throw new IOException("Pedido WebSocket inválido");
			lo_request.write(ln_byte);
		}
		Matcher lo_key = WEBSOCKET_KEY.matcher(lo_request.toString(StandardCharsets.ISO_8859_1.name()));
		if (!lo_key.find())
			throw new IOException("Pedido WebSocket sem Sec-WebSocket-Key");
		String ls_accept;
		try {
			ls_accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((lo_key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
		ao_output.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + ls_accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		ao_output.flush();
	}

	/** Each write is one unmasked text frame to the peer. */
	private static final class WebsocketOutputStream extends OutputStream {

		private final OutputStream io_output;

		WebsocketOutputStream(OutputStream ao_output) {
			io_output = ao_output;
		}

		synchronized void Frame(int an_opcode, byte[] ah_buffer, int an_offset, int an_length) throws IOException {
			ByteArrayOutputStream lo_frame = new ByteArrayOutputStream(an_length + 10);
			lo_frame.write(0x80 | an_opcode);
			if (an_length < 126)
				lo_frame.write(an_length);
			else if (an_length < 65536) {
				lo_frame.write(126);
				lo_frame.write(an_length >>> 8);
				lo_frame.write(an_length);
			} else {
				lo_frame.write(127);
				for (int ln_1 = 7; ln_1 >= 0; ln_1--)
					lo_frame.write(ln_1 > 3 ? 0 : an_length >>> (8 * ln_1));
			}
			lo_frame.write(ah_buffer, an_offset, an_length);
			io_output.write(lo_frame.toByteArray());
			io_output.flush();
		}

		@Override
		public void write(byte[] ah_buffer, int an_offset, int an_length) throws IOException {
			Frame(0x1, ah_buffer, an_offset, an_length);
		}

		@Override
		public void write(int an_byte) throws IOException {
			write(new byte[]{(byte) an_byte}, 0, 1);
		}
	}

	/** The payloads of the peer's data frames; answers pings, ends at a close frame. */
	private static final class WebsocketInputStream extends InputStream {

		private final InputStream io_input;
		private final WebsocketOutputStream io_output;
		private byte[] ih_payload = new byte[0];
		private int in_position;
		private boolean ib_closed;

		WebsocketInputStream(InputStream ao_input, WebsocketOutputStream ao_output) {
			io_input = ao_input;
			io_output = ao_output;
		}

		private int ByteRead(boolean ab_started) throws IOException {
			while (true)
				try {
					int ln_byte = io_input.read();
					if (ln_byte < 0)
						throw new EOFException("Conexão WebSocket encerrada");
					return ln_byte;
				} catch (SocketTimeoutException ex) {
					if (!ab_started)
						throw ex;
				}
		}

		private void FrameRead() throws IOException {
			int ln_first = ByteRead(false);
			int ln_second = ByteRead(true);
			long ln_length = ln_second & 0x7F;
			if (ln_length == 126)
				ln_length = (ByteRead(true) << 8) | ByteRead(true);
			else if (ln_length == 127) {
				ln_length = 0;
				for (int ln_1 = 0; ln_1 < 8; ln_1++)
					ln_length = (ln_length << 8) | ByteRead(true);
			}
			if (ln_length > 16 * 1024 * 1024)
				throw new IOException("Mensagem WebSocket grande demais");
			byte[] lh_mask = new byte[4];
			if ((ln_second & 0x80) != 0)
				for (int ln_1 = 0; ln_1 < 4; ln_1++)
					lh_mask[ln_1] = (byte) ByteRead(true);
			byte[] lh_payload = new byte[(int) ln_length];
			for (int ln_1 = 0; ln_1 < lh_payload.length; ln_1++)
				lh_payload[ln_1] = (byte) (ByteRead(true) ^ lh_mask[ln_1 % 4]);
			int ln_opcode = ln_first & 0x0F;
			if (ln_opcode == 0x8) {
				ib_closed = true;
				io_output.Frame(0x8, lh_payload, 0, Math.min(lh_payload.length, 2));
			} else if (ln_opcode == 0x9)
				io_output.Frame(0xA, lh_payload, 0, lh_payload.length);
			else if (ln_opcode <= 0x2) {
				ih_payload = lh_payload;
				in_position = 0;
			}
		}

		@Override
		public int read(byte[] ah_buffer, int an_offset, int an_length) throws IOException {
			while (in_position >= ih_payload.length) {
				if (ib_closed)
					return -1;
				FrameRead();
			}
			int ln_count = Math.min(an_length, ih_payload.length - in_position);
			System.arraycopy(ih_payload, in_position, ah_buffer, an_offset, ln_count);
			in_position += ln_count;
			return ln_count;
		}

		@Override
		public int read() throws IOException {
			byte[] lh_byte = new byte[1];
			return read(lh_byte, 0, 1) < 0 ? -1 : lh_byte[0] & 0xFF;
		}
	}
}
