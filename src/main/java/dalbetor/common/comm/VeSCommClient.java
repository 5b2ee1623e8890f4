package dalbetor.common.comm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.comm.VBICommInterface;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommConfiguration;
import lib.comm.structure.VeSCommServiceExecuted;
import lib.comm.structure.VeSCommServiceExecuting;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.xml.VBIXmlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service link of a client to its server over a VeSComm. Each request (VeSCommServiceExecuting) and
 * each reply or push (VeSCommServiceExecuted) travels as one frame: a 4-byte big-endian length and
 * the Java-serialised object. Replies are queued in arrival order for ServiceExecuted. A link that
 * dropped (by the caller or the server) is connected again by the next request.
 */
public class VeSCommClient extends Observable {

	private static final Logger LOGGER = LoggerFactory.getLogger(VeSCommClient.class);

	public static final int FRAME_LENGTH_MAXIMUM = 64 * 1024 * 1024;

	/** What a peer may send serialised: the sizes, and the classes of Java, of this program and of its libraries. */
	public static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("maxdepth=100;maxarray=" + FRAME_LENGTH_MAXIMUM + ";maxbytes=" + FRAME_LENGTH_MAXIMUM
			+ ";java.**;javax.**;dalbetor.**;lib.**;image.**;org.json.**;com.google.gson.**;com.fazecast.**;!*");

	/** Address of the server, host:port, for the logs. */
	public String is_address;

	private volatile String is_identifier;
	private String[] is_xml;
	private volatile VeSComm io_comm;
	private volatile boolean ib_initialized;
	private volatile boolean ib_status_received_ever_connected;
	private final LinkedBlockingQueue<Object> io_lbq_executed = new LinkedBlockingQueue<Object>();
	private Thread io_thd_receive;

	/** as_identifier: first identifier of the client; as_xml: configurations of the link to the server. */
	public VeSCommClient(String as_identifier, String[] as_xml) {
		is_identifier = as_identifier;
		is_xml = as_xml;
		is_address = AddressGet();
	}

	public String IdentifierGet() {
		return is_identifier;
	}

	public void IdentifierSet(String as_identifier) {
		is_identifier = as_identifier;
	}

	public VeSComm getComm() {
		return io_comm;
	}

	/** With true, observers are told of each connection made (TRUE) and broken (FALSE). */
	public void setStatusReceivedEverConnected(boolean ab_status) {
		ib_status_received_ever_connected = ab_status;
	}

	/** The link to the server; ao_interface (may be null) hears of its connections made and broken. */
	protected VeSComm createVeSComm(final VBICommInterface ao_interface, String[] as_xml) throws VBIXmlException {
		VeSComm lo_comm = VeSComm.Factory(as_xml);
		lo_comm.InterfaceSet(new VBICommInterface() {
			@Override
			public void AfterConnect() {
				if (ao_interface != null)
					ao_interface.AfterConnect();
				StatusNotify(Boolean.TRUE);
			}

			@Override
			public void connectionBreak(VeSComm.VeSCommConnection ao_connection, IOException ao_exception) {
				if (ao_interface != null)
					ao_interface.connectionBreak(ao_connection, ao_exception);
				StatusNotify(Boolean.FALSE);
			}
		});
		return lo_comm;
	}

	private void StatusNotify(Boolean ab_connected) {
		if (ib_status_received_ever_connected) {
			setChanged();
			notifyObservers(ab_connected);
		}
	}

	/**
	 * Server given by a remote configuration; null values keep the current ones. The link in use,
	 * if any, is closed and the next request connects to the new server.
	 */
	public synchronized void configureHostServer(String as_host, Integer an_port, Boolean ab_certificate_self_signed) {
		if (is_xml == null)
			return;
		try {
			String[] ls_xml = new String[is_xml.length];
			for (int ln_1 = 0; ln_1 < is_xml.length; ln_1++) {
				VeSCommConfiguration lo_configuration = VeSCommConfiguration.Factory(is_xml[ln_1]);
				if (lo_configuration instanceof VeSCommSocketConfiguration) {
					VeSCommSocketConfiguration lo_socket = (VeSCommSocketConfiguration) lo_configuration;
					if (as_host != null)
						lo_socket.is_host = as_host;
					if (an_port != null)
						lo_socket.in_port = new VeSInteger(an_port);
					if (ab_certificate_self_signed != null)
						lo_socket.ib_certificate_self_signed = ab_certificate_self_signed;
				}
				ls_xml[ln_1] = lo_configuration.XmlGet();
			}
			is_xml = ls_xml;
			is_address = AddressGet();
			VeSComm lo_comm = io_comm;
			io_comm = null;
			if (lo_comm != null)
				lo_comm.DisconnectAll();
			LOGGER.info("Servidor configurado: {}", is_address);
		} catch (VBIXmlException ex) {
			LOGGER.error("Configuração do servidor não aplicada: {}", VeSException.MessageGet(ex));
		}
	}

	private String AddressGet() {
		try {
			if (is_xml != null && is_xml.length > 0) {
				VeSCommConfiguration lo_configuration = VeSCommConfiguration.Factory(is_xml[0]);
				if (lo_configuration instanceof VeSCommSocketConfiguration)
					return ((VeSCommSocketConfiguration) lo_configuration).is_host + ":" + ((VeSCommSocketConfiguration) lo_configuration).in_port;
			}
		} catch (VBIXmlException ex) {
			LOGGER.warn("Configuração de comunicação inválida: {}", VeSException.MessageGet(ex));
		}
		return null;
	}

	public synchronized void Connect() throws VeSComm.VeSCommAlreadyConnectedException, VeSComm.VeSCommException {
		if (Connected())
			throw new VeSComm.VeSCommAlreadyConnectedException();
		if (io_comm == null) {
			if (is_xml == null || is_xml.length == 0)
				throw new VeSComm.VeSCommException("Configuração de comunicação com o servidor não informada");
			try {
				io_comm = createVeSComm(null, is_xml);
			} catch (VBIXmlException ex) {
				throw new VeSComm.VeSCommException(ex);
			}
		}
		io_comm.Connect(null, 0);
		ib_initialized = true;
		if (io_thd_receive == null || !io_thd_receive.isAlive()) {
			io_thd_receive = new Thread(new Runnable() {
				@Override
				public void run() {
					Receive();
				}
			}, new StringBuilder("VeSCommClient.Receive-").append(is_address).toString());
			io_thd_receive.setDaemon(true);
			io_thd_receive.start();
		}
	}

	/** True while a connection to the server is up. */
	public boolean Connected() {
		VeSComm lo_comm = io_comm;
		return lo_comm != null && lo_comm.Connected();
	}

	/** True from Connect until Disconnect, across the drops of the link in between. */
	public boolean Initialized() {
		return ib_initialized;
	}

	public synchronized void Disconnect() throws VeSComm.VeSCommException {
		ib_initialized = false;
		if (io_thd_receive != null) {
			io_thd_receive.interrupt();
			io_thd_receive = null;
		}
		if (io_comm != null)
			io_comm.DisconnectAll();
	}

	/** Sends a request, connecting again first when the link has dropped. */
	public void ServiceExecuting(VeSCommServiceExecuting ao_executing) throws VeSComm.VeSCommException {
		byte[] lh_object;
		try {
			ByteArrayOutputStream lo_bytes = new ByteArrayOutputStream();
			ObjectOutputStream lo_output = new ObjectOutputStream(lo_bytes);
			lo_output.writeObject(ao_executing);
			lo_output.close();
			lh_object = lo_bytes.toByteArray();
		} catch (IOException ex) {
			throw new VeSComm.VeSCommException("Serviço não serializável: " + VeSException.MessageGet(ex), ex);
		}
		byte[] lh_frame = ByteBuffer.allocate(4 + lh_object.length).putInt(lh_object.length).put(lh_object).array();
		synchronized (this) {
			if (!Connected())
				Connect();
			io_comm.Send(lh_frame);
		}
	}

	/**
	 * Next reply or push from the server, waiting up to an_timeout milliseconds (0: until one
	 * comes); null when none came. A reply that could not be read is thrown as VeSCommException
	 * with the reading error as cause.
	 */
	public VeSCommServiceExecuted ServiceExecuted(long an_timeout) throws VeSComm.VeSCommException, InterruptedException {
		Object lo_executed = an_timeout == 0 ? io_lbq_executed.take() : io_lbq_executed.poll(an_timeout, TimeUnit.MILLISECONDS);
		if (lo_executed instanceof VeSComm.VeSCommException)
			throw (VeSComm.VeSCommException) lo_executed;
		return (VeSCommServiceExecuted) lo_executed;
	}

	/** Cuts the bytes of the link into frames and queues the objects they carry. */
	private void Receive() {
		ByteArrayOutputStream lo_pending = new ByteArrayOutputStream();
		VeSComm.VeSCommConnection lo_pending_connection = null;
		while (!Thread.currentThread().isInterrupted()) {
			VeSComm.VeSCommReceive lo_receive;
			try {
				VeSComm lo_comm = io_comm;
				if (lo_comm == null || lo_comm.Disconnected()) {
					Thread.sleep(200);
					continue;
				}
				lo_receive = lo_comm.ReceiveAny(1000L);
			} catch (InterruptedException ex) {
				break;
			} catch (VeSComm.VBICommDisconnectedException ex) {
				continue;
			}
			if (lo_receive == null)
				continue;
			if (lo_receive.io_connection != lo_pending_connection) {
				if (lo_pending.size() > 0)
					LOGGER.warn("{}: {} bytes de uma conexão anterior descartados", is_address, lo_pending.size());
				lo_pending.reset();
				lo_pending_connection = lo_receive.io_connection;
			}
			lo_pending.write(lo_receive.ih_buffer, 0, lo_receive.ih_buffer.length);
			ByteBuffer lo_buffer = ByteBuffer.wrap(lo_pending.toByteArray());
			while (lo_buffer.remaining() >= 4) {
				int ln_length = lo_buffer.getInt(lo_buffer.position());
				if (ln_length < 0 || ln_length > FRAME_LENGTH_MAXIMUM) {
					io_lbq_executed.add(new VeSComm.VeSCommException("Pacote inválido recebido do servidor (tamanho " + ln_length + ")"));
					lo_buffer.position(lo_buffer.limit());
					VeSComm lo_comm = io_comm;
					if (lo_comm != null && lo_receive.io_connection != null)
						lo_comm.Disconnect(lo_receive.io_connection.in_connection);
					break;
				}
				if (lo_buffer.remaining() < 4 + ln_length)
					break;
				byte[] lh_object = new byte[ln_length];
				lo_buffer.getInt();
				lo_buffer.get(lh_object);
				io_lbq_executed.add(ObjectRead(lh_object));
			}
			lo_pending.reset();
			lo_pending.write(lo_buffer.array(), lo_buffer.position(), lo_buffer.remaining());
		}
	}

	private Object ObjectRead(byte[] ah_object) {
		try (ObjectInputStream lo_input = new ObjectInputStream(new ByteArrayInputStream(ah_object))) {
			lo_input.setObjectInputFilter(FILTER);
			Object lo_object = lo_input.readObject();
			if (lo_object instanceof VeSCommServiceExecuted)
				return lo_object;
			return new VeSComm.VeSCommException("Objeto inesperado recebido do servidor: " + (lo_object == null ? null : lo_object.getClass().getName()));
		} catch (IOException | ClassNotFoundException ex) {
			LOGGER.error("{}: resposta do servidor ilegível: {}", is_address, VeSException.MessageGet(ex));
			return new VeSComm.VeSCommException("Resposta do servidor ilegível: " + VeSException.MessageGet(ex), ex);
		}
	}
}
