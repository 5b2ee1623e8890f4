/*
 * Stand-in for the maker's framework class lib.comm.VeSComm, written from its callers: a byte link
 * made of one or more connections (sockets or a serial port). Each connection has a reading thread
 * that queues what arrives for ReceiveAny; Send writes to the connection heard from last. A
 * connection that breaks without being closed here is reported to the VBICommInterface, closed,
 * and opened again after in_reconnect_automatic_delay when the configuration asks for it.
 */
package lib.comm;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lib.comm.structure.VBICommSerialConfigurationAbstract;
import lib.comm.structure.VeSCommConfiguration;
import lib.comm.structure.VeSCommConnectScript;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.xml.VBIXmlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VeSComm {

	protected static final Logger LOGGER = LoggerFactory.getLogger(VeSComm.class);

	private static final AtomicInteger CONNECTION_SEQUENCE = new AtomicInteger();

	private final VeSCommConfiguration[] io_configuration;
	private final List<VeSCommConnection> io_lst_connection = new CopyOnWriteArrayList<VeSCommConnection>();
	private final LinkedBlockingQueue<VeSCommReceive> io_lbq_receive_any = new LinkedBlockingQueue<VeSCommReceive>();
	private volatile VeSCommConnection io_connection_last;
	private volatile VBICommInterface io_interface;
	private volatile boolean ib_open;
	/** Seconds without traffic after which a connection is broken; null or 0 = never. */
	protected volatile Integer in_break_idle_time;
	/** Milliseconds before a broken connection is opened again; null or 0 = not reopened. */
	protected volatile Long in_reconnect_automatic_delay;
	protected volatile boolean ib_trace;

	public VeSComm(VeSCommConfiguration[] ao_configuration) {
		io_configuration = ao_configuration;
	}

	/**
	 * Builds the link for the given configuration XML texts (one text per alternative endpoint);
	 * the element under XMLRoot names the configuration class.
	 */
	public static VeSComm Factory(String... as_xml) throws VBIXmlException {
		if (as_xml == null || as_xml.length == 0)
			throw new VBIXmlException("Nenhuma configuração de comunicação informada", null);
		VeSCommConfiguration[] lo_configuration = new VeSCommConfiguration[as_xml.length];
		for (int ln_1 = 0; ln_1 < as_xml.length; ln_1++)
			lo_configuration[ln_1] = VeSCommConfiguration.Factory(as_xml[ln_1]);
		if (lo_configuration[0] instanceof VeSCommSocketConfiguration)
			return new VeSCommSocket(java.util.Arrays.copyOf(lo_configuration, lo_configuration.length, VeSCommSocketConfiguration[].class));
		if (lo_configuration[0] instanceof VBICommSerialConfigurationAbstract)
			return new VeSCommSerial(lo_configuration);
		throw new VBIXmlException("Configuração de comunicação sem transporte: " + lo_configuration[0].getClass().getSimpleName(), null);
	}

	public VeSCommConfiguration ConfigurationGet() {
		return io_configuration[0];
	}

	protected VeSCommConfiguration[] ConfigurationsGet() {
		return io_configuration;
	}

	/** Owner to be told of connections made and broken. */
	public void InterfaceSet(VBICommInterface ao_interface) {
		io_interface = ao_interface;
	}

	public Integer[] Connect(VeSCommConnectScript ao_connect_script)
			throws VeSCommAlreadyConnectedException, VeSCommException {
		return Connect(ao_connect_script, 0);
	}

	/**
	 * Opens the link. an_wait is how many milliseconds a link that waits for its peer (a listening
	 * socket) is given to see a first connection before returning. Returns the connection numbers.
	 */
	public Integer[] Connect(VeSCommConnectScript ao_connect_script, int an_wait)
			throws VeSCommAlreadyConnectedException, VeSCommException {
		synchronized (io_lst_connection) {
			if (Connected())
				throw new VeSCommAlreadyConnectedException();
			ib_open = true;
			try {
				ConnectionsOpen();
			} catch (VeSCommException ex) {
				if (io_lst_connection.isEmpty() && !Listening())
					ib_open = false;
				throw ex;
			}
		}
		long ln_limit = System.currentTimeMillis() + Math.max(0, an_wait);
		while (io_lst_connection.isEmpty() && System.currentTimeMillis() < ln_limit)
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				break;
			}
		return ConnectionNumbersGet();
	}

	/** Opens the connections of the link; the transports override it. */
	protected void ConnectionsOpen() throws VeSCommException {
		throw new VeSCommException(new StringBuilder("Comunicação não suportada (").append(getClass().getName()).append(")").toString());
	}

	/** True while the link waits for peers to connect to it. */
	protected boolean Listening() {
		return false;
	}

	/** True while at least one connection is up. */
	public boolean Connected() {
		return !io_lst_connection.isEmpty();
	}

	/** True before Connect and after DisconnectAll. */
	public boolean Disconnected() {
		return !ib_open;
	}

	public VeSCommConnection[] ConnectionGet() throws VBICommDisconnectedException {
		if (Disconnected())
			throw new VBICommDisconnectedException();
		return io_lst_connection.toArray(new VeSCommConnection[0]);
	}

	private Integer[] ConnectionNumbersGet() {
		List<Integer> lo_lst = new ArrayList<Integer>();
		for (VeSCommConnection lo_connection : io_lst_connection)
			lo_lst.add(lo_connection.in_connection);
		return lo_lst.toArray(new Integer[0]);
	}

	/** Closes one connection; the link stays open and may connect again. */
	public void Disconnect(Integer an_connection) {
		for (VeSCommConnection lo_connection : io_lst_connection)
			if (lo_connection.in_connection.equals(an_connection))
				Disconnect(lo_connection);
	}

	protected void Disconnect(VeSCommConnection ao_connection) {
		ao_connection.Close();
		if (io_lst_connection.remove(ao_connection) && ib_trace)
			LOGGER.info("{}: conexão {} encerrada", this, ao_connection);
	}

	/** Closes every connection and the link itself. */
	public void DisconnectAll() {
		ib_open = false;
		ListenStop();
		for (VeSCommConnection lo_connection : io_lst_connection)
			Disconnect(lo_connection);
	}

	/** Stops waiting for peers; the transports that listen override it. */
	protected void ListenStop() {
	}

	public void Send(byte[] ah_buffer)
			throws VBICommDisconnectedException, VeSCommNotConnectedException {
		if (Disconnected())
			throw new VBICommDisconnectedException();
		VeSCommConnection lo_connection = io_connection_last;
		if (lo_connection == null || !io_lst_connection.contains(lo_connection))
			lo_connection = io_lst_connection.isEmpty() ? null : io_lst_connection.get(io_lst_connection.size() - 1);
		if (lo_connection == null)
			throw new VeSCommNotConnectedException();
		try {
			lo_connection.Write(ah_buffer);
			if (ib_trace)
				LOGGER.info("{} -> {} bytes", lo_connection, ah_buffer.length);
		} catch (IOException ex) {
			ConnectionBreak(lo_connection, ex);
			throw new VBICommDisconnectedException();
		}
	}

	/** Drops whatever was received and not yet read, then sends. */
	public void SendWithClearReceived(byte[] ah_buffer)
			throws VBICommDisconnectedException, VeSCommNotConnectedException {
		io_lbq_receive_any.clear();
		Send(ah_buffer);
	}

	/**
	 * Next piece of bytes received on any connection, waiting up to an_timeout milliseconds (null:
	 * no wait); null when nothing came. Throws once the link is closed and nothing is left.
	 */
	public VeSCommReceive ReceiveAny(Long an_timeout)
			throws VBICommDisconnectedException, InterruptedException {
		VeSCommReceive lo_receive = an_timeout == null ? io_lbq_receive_any.poll() : io_lbq_receive_any.poll(an_timeout, TimeUnit.MILLISECONDS);
		if (lo_receive == null && Disconnected())
			throw new VBICommDisconnectedException();
		return lo_receive;
	}

	/** Registers an opened connection and starts reading it. */
	protected final VeSCommConnection ConnectionAdd(String as_name, InputStream ao_input, OutputStream ao_output, Closeable ao_closeable) {
		final VeSCommConnection lo_connection = new VeSCommConnection(CONNECTION_SEQUENCE.incrementAndGet(), as_name, ao_input, ao_output, ao_closeable);
		io_lst_connection.add(lo_connection);
		io_connection_last = lo_connection;
		if (ib_trace)
			LOGGER.info("{}: conexão {} estabelecida", this, lo_connection);
		Thread lo_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectionRead(lo_connection);
			}
		}, new StringBuilder("VeSComm.Receive-").append(lo_connection).toString());
		lo_thread.setDaemon(true);
		lo_thread.start();
		VBICommInterface lo_interface = io_interface;
		if (lo_interface != null)
			lo_interface.AfterConnect();
		return lo_connection;
	}

	private void ConnectionRead(VeSCommConnection ao_connection) {
		byte[] lh_buffer = new byte[ReceiveBufferLengthGet()];
		while (!ao_connection.ib_closed)
			try {
				int ln_read = ao_connection.io_input.read(lh_buffer);
				if (ln_read < 0)
					throw new IOException("Conexão encerrada pelo outro lado");
				if (ln_read > 0) {
					ao_connection.ln_last_activity = System.currentTimeMillis();
					byte[] lh_received = new byte[ln_read];
					System.arraycopy(lh_buffer, 0, lh_received, 0, ln_read);
					io_connection_last = ao_connection;
					if (ib_trace)
						LOGGER.info("{} <- {} bytes", ao_connection, ln_read);
					io_lbq_receive_any.add(new VeSCommReceive(ao_connection, new VBIDatetime(), lh_received));
				} else
					IdleCheck(ao_connection);
			} catch (InterruptedIOException ex) {
				try {
					IdleCheck(ao_connection);
				} catch (IOException ex2) {
					ConnectionBreak(ao_connection, ex2);
				}
			} catch (IOException ex) {
				ConnectionBreak(ao_connection, ex);
			}
	}

	private void IdleCheck(VeSCommConnection ao_connection) throws IOException {
		Integer ln_idle = in_break_idle_time;
		if (ln_idle != null && ln_idle > 0 && System.currentTimeMillis() - ao_connection.ln_last_activity > ln_idle * 1000L)
			throw new IOException(new StringBuilder("Conexão sem tráfego por ").append(ln_idle).append(" segundos").toString());
	}

	/** A connection failed or was closed by the peer: closes it, tells the owner, maybe reopens. */
	private void ConnectionBreak(VeSCommConnection ao_connection, IOException ao_exception) {
		if (ao_connection.ib_closed)
			return;
		LOGGER.info("{}: conexão {} interrompida: {}", this, ao_connection, VeSException.MessageGet(ao_exception));
		Disconnect(ao_connection);
		VBICommInterface lo_interface = io_interface;
		if (lo_interface != null)
			lo_interface.connectionBreak(ao_connection, ao_exception);
		final Long ln_delay = in_reconnect_automatic_delay;
		if (ln_delay != null && ln_delay > 0 && !Listening()) {
			Thread lo_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!Disconnected() && !Connected())
						try {
							Thread.sleep(ln_delay);
							synchronized (io_lst_connection) {
								if (!Disconnected() && !Connected())
									ConnectionsOpen();
							}
						} catch (InterruptedException ex) {
							return;
						} catch (VeSCommException ex) {
							LOGGER.debug("{}: nova tentativa de conexão falhou: {}", VeSComm.this, VeSException.MessageGet(ex));
						}
				}
			}, "VeSComm.Reconnect-" + this);
			lo_thread.setDaemon(true);
			lo_thread.start();
		}
	}

	protected int ReceiveBufferLengthGet() {
		return 8192;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1)).append("@").append(Integer.toHexString(hashCode())).toString();
	}

	public static class VeSCommConnection {

		public final Integer in_connection;
		private final String is_name;
		private final InputStream io_input;
		private final OutputStream io_output;
		private final Closeable io_closeable;
		private volatile boolean ib_closed;
		private volatile long ln_last_activity = System.currentTimeMillis();

		VeSCommConnection(int an_connection, String as_name, InputStream ao_input, OutputStream ao_output, Closeable ao_closeable) {
			in_connection = an_connection;
			is_name = as_name;
			io_input = ao_input;
			io_output = ao_output;
			io_closeable = ao_closeable;
		}

		void Write(byte[] ah_buffer) throws IOException {
			synchronized (io_output) {
				io_output.write(ah_buffer);
				io_output.flush();
			}
			ln_last_activity = System.currentTimeMillis();
		}

		void Close() {
			ib_closed = true;
			try {
				io_closeable.close();
			} catch (IOException ex) {
				LOGGER.debug("{}: {}", this, VeSException.MessageGet(ex));
			}
		}

		@Override
		public String toString() {
			return new StringBuilder().append(in_connection).append("(").append(is_name).append(")").toString();
		}
	}

	public static class VeSCommReceive {

		public final VeSCommConnection io_connection;
		public final VBIDatetime id_timestamp;
		public final byte[] ih_buffer;

		public VeSCommReceive(VeSCommConnection ao_connection, VBIDatetime ad_timestamp, byte[] ah_buffer) {
			io_connection = ao_connection;
			id_timestamp = ad_timestamp;
			ih_buffer = ah_buffer;
		}
	}

	public static class VeSCommException extends VeSException {

		private static final long serialVersionUID = 1L;

		public VeSCommException(String as_message) {
			super(as_message);
		}

		public VeSCommException(Throwable ao_cause) {
			super(ao_cause);
		}

		public VeSCommException(String as_message, Throwable ao_cause) {
			super(as_message, ao_cause);
		}
	}

	public static class VeSCommAlreadyConnectedException extends VeSCommException {

		private static final long serialVersionUID = 1L;

		public VeSCommAlreadyConnectedException() {
			super("Comunicação já conectada");
		}
	}

	public static class VeSCommNotConnectedException extends VeSCommException {

		private static final long serialVersionUID = 1L;

		public VeSCommNotConnectedException() {
			super("Comunicação não conectada");
		}
	}

	public static class VBICommDisconnectedException extends VeSCommException {

		private static final long serialVersionUID = 1L;

		public VBICommDisconnectedException() {
			super("Comunicação desconectada");
		}
	}
}
