/*
 * Lets clients of different types share one underlying link and splits the link's incoming bytes
 * between them. SHAREDS maps each link to the clients attached to it. The first client to connect
 * opens the link and creates the receive thread; a later client of the other type joins that list
 * and reuses the same link and thread. The receive thread cuts the stream into packets by their
 * first byte and puts each one on the queue of the client with the matching type, where the
 * Receive methods poll it. A static monitor disconnects all clients of a dropped link, and the
 * last client to disconnect closes the link and stops the receive thread.
 */
package dalbetor.client.lib.comm;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.VBI;
import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommConfiguration;
import lib.comm.structure.VeSCommConnectScript;
import lib.interfac.VBIInterfaceUnderflowException;
import lib.thread.VBIThread;
import lib.type.VeSException;
import lib.xml.VBIXmlException;

abstract public class VSPagueClientComm extends VeSComm implements Runnable {
	
	public static enum TYPE {
		PIN_PAD,
		VSPAGUE_CLIENT_DRIVER;
	}
	
	/**
	 * Clients attached to each link: a PIN_PAD client is inserted at index 0 and a driver client
	 * is appended, and CommSearch takes the first client of the wanted type.
	 */
	private static final Map<VeSComm, ArrayList<VSPagueClientComm>> SHAREDS = new ConcurrentHashMap<VeSComm, ArrayList<VSPagueClientComm>>();
	
	// Disconnects every client sharing a communication that has dropped
	static {
		String ls_thread_name = "V$PagueClientComm.SharedsManager";
		new VBIThread(ls_thread_name, false, false, true, false, new Runnable()
		{
			@Override
			public final void run() {
				try {
					while (true) {
						// Links are checked every three seconds; the keys are copied to an array
						// so entries removed by Disconnect during a pass do not disturb it.
						Thread.sleep(3000);
						Object[] lo_lst_comm = SHAREDS.keySet().toArray();
						for (int ln_1=0; ln_1<lo_lst_comm.length; ln_1++) {
							VeSComm lo_comm = (VeSComm)lo_lst_comm[ln_1];
							if (!lo_comm.Connected() || lo_comm.Disconnected()) {
								ArrayList<VSPagueClientComm> lo_arl_shared = SHAREDS.get(lo_comm);
								// Copied to an array because each Disconnect removes its own
								// client from this list.
								Object[] lo_client_comm = lo_arl_shared != null ? lo_arl_shared.toArray() : null;
								int ln_2 = 0;
								while (lo_client_comm != null && ln_2<lo_client_comm.length)
									((VSPagueClientComm)lo_client_comm[ln_2++]).Disconnect();
							}
						}
					}
				} catch(InterruptedException ex) {
					// An interrupt ends the monitor loop; any other error is printed and also ends
					// it.
					VBI.Trace(new StringBuilder("Interrupted thread ").append(ls_thread_name).toString());
				} catch(Throwable ex) {
					VeSException.StackPrint(ex);
				}
			}
		});
	}
	
	private final TYPE ie_type;
	/**
	 * Null whenever this client is detached; Disconnected() tests only this field.
	 */
	private VeSComm io_comm;
	/**
	 * Filled by the receive thread, which may belong to another client on the same link.
	 */
	protected final LinkedBlockingQueue<VeSCommReceive> io_lbq_received = new LinkedBlockingQueue<VeSComm.VeSCommReceive>();
	/**
	 * A joining client holds the thread taken from the client that opened the link.
	 */
	private VBIThread io_thd_receive;
	// Link read by the receive thread; kept after this client detaches so other clients still get packets
	private volatile VeSComm io_comm_receive;
	private final String identifier;
	
	public VSPagueClientComm(String identifier, TYPE ae_type, VeSCommConfiguration ao_configuration)
			throws VBIXmlException {
		super(new VeSCommConfiguration[]{ao_configuration});
		this.ie_type = ae_type;
		this.identifier = identifier;
	}
	
	public VSPagueClientComm(String identifier, TYPE ae_type, VeSComm ao_comm)
			throws VeSCommException {
		super(new VeSCommConfiguration[]{ao_comm.ConfigurationGet()});
		this.ie_type = ae_type;
		this.identifier = identifier;
		// Joins or opens the given link right away, so an instance built this way is connected on
		// return.
		Connect(null, ao_comm);
	}
		
	/**
	 * Does nothing; connecting goes through Connect(VeSCommConnectScript).
	 */
	protected final void Connect()
			throws VeSCommAlreadyConnectedException, VeSCommException {
		;
	}
	
	@Override
	public Integer[] Connect(VeSCommConnectScript ao_connect_script)
			throws VeSCommAlreadyConnectedException, VeSCommException {
		Integer[] ln_connections;
		// Refuses a second connect while attached; otherwise builds a new link from this client's
		// configuration XML, wrapping XML errors in VeSCommException.
		if (io_comm != null)
			throw new VeSCommAlreadyConnectedException();
		VeSComm lo_comm_work = null;
		try {
			lo_comm_work = Factory(ConfigurationGet().XmlGet());
		} catch (VBIXmlException ex) {
			throw new VeSCommException(ex);
		}
		ln_connections = Connect(ao_connect_script, lo_comm_work);
		return ln_connections;
	}
	
	private final Integer[] Connect(VeSCommConnectScript ao_connect_script, VeSComm ao_comm)
			throws VeSCommException {
		Integer[] ln_connections = null;
		// The link already has clients, so this one joins them. A clone is iterated so the
		// insertion below cannot disturb the loop; an existing client of the same type, or one
		// holding a different link instance, raises IllegalArgumentException.
		if (SHAREDS.get(ao_comm) != null && !SHAREDS.get(ao_comm).isEmpty()) {
			@SuppressWarnings("unchecked")
			ArrayList<VSPagueClientComm> lo_arl_client_comm = (ArrayList<VSPagueClientComm>)SHAREDS.get(ao_comm).clone();
			for (VSPagueClientComm lo_client_comm : lo_arl_client_comm)
				if (lo_client_comm.ie_type != ie_type && lo_client_comm.io_comm.equals(ao_comm)) {
					SHAREDS.get(ao_comm).add(ie_type == TYPE.PIN_PAD ? 0 : SHAREDS.get(ao_comm).size(), this);
					// Adopts the opener's link instance and receive thread in place of the ones
					// passed in.
					ao_comm = lo_client_comm.io_comm;
					io_thd_receive = lo_client_comm.io_thd_receive;
				} else
					throw new IllegalArgumentException(new StringBuilder("Não é permitido conexões de mesmo tipo (").append(ie_type).append(")").toString());
			// A joining client reports the numbers of all connections already open on the link.
			ArrayList<Integer> lo_arl_connections = new ArrayList<Integer>();
			for (VeSCommConnection lo_connection : ao_comm.ConnectionGet())
				lo_arl_connections.add(lo_connection.in_connection);
			ln_connections = lo_arl_connections.toArray(new Integer[lo_arl_connections.size()]);
		} else {
			// A disconnected link is connected with the script and 50 as second argument; an
			// already connected one yields a single element holding its connection count.
			if (ao_comm.Disconnected())
				ln_connections = ao_comm.Connect(ao_connect_script, 50);
			else
				ln_connections = new Integer[]{ao_comm.ConnectionGet().length};
			ArrayList<VSPagueClientComm> lo_arl_client_comm = new ArrayList<VSPagueClientComm>();
			lo_arl_client_comm.add(this);
			SHAREDS.put(ao_comm, lo_arl_client_comm);
			// Only the opening client creates a receive thread, named from class, type, link and
			// identifier.
			io_thd_receive = ReceiveThreadCreate(new StringBuilder(getClass().getSimpleName()).append(".Receive.").append(ie_type).append("|").append(ao_comm).append("-").append(identifier).toString());
		}
		io_comm = ao_comm;
		// A joining client shares a thread that is usually already running, so it is started only
		// when not alive.
		if (!io_thd_receive.Alive())
			io_thd_receive.Start();
		return ln_connections;
	}
	
	/**
	 * True only while attached and while the link itself reports connected.
	 */
	public final boolean Connected() {
		if (io_comm != null && io_comm.Connected())
			return true;
		else
			return false;
	}
	
	private final void ConnectionCheck()
			throws VBICommDisconnectedException {
		if (Disconnected())
			throw new VBICommDisconnectedException();
	}
	
	protected final void Disconnect() {
		DisconnectAll();
	}
	
	/**
	 * Closes one connection, by its number, on the link this client holds.
	 */
	protected final void Disconnect(VeSCommConnection ao_connection) {
		io_comm.Disconnect(ao_connection.in_connection);
	}
	
	@Override
	public void DisconnectAll() {
		// Removes this client from the link's list. Only when the list becomes empty is the entry
		// dropped, the link closed if still connected and the receive thread interrupted, so the
		// remaining clients keep receiving.
		if (!Disconnected()) {
			ArrayList<VSPagueClientComm> lo_arl_client_comm = SHAREDS.get(io_comm);
			if (lo_arl_client_comm != null) {
				lo_arl_client_comm.remove(this);
				if (lo_arl_client_comm.isEmpty()) {
					SHAREDS.remove(io_comm);
					if (io_comm.Connected())
						io_comm.DisconnectAll();
					io_thd_receive.Interrupt(null);
				}
			}
			// Cleared even when other clients still use the link, so only this client counts as
			// disconnected.
			io_comm = null;
		} else
			LOGGER.info(this + " já desconectado");
	}
	
	public final boolean Disconnected() {
		if (io_comm == null)
			return true;
		else
			return false;
	}
	
	public final byte[] Receive()
			throws VBICommDisconnectedException, VeSCommNotConnectedException {
		ConnectionCheck();
		// Non-blocking: returns null at once when nothing is queued, and logs only a packet
		// actually taken.
		VeSCommReceive lo_received = io_lbq_received.poll();
		if (lo_received != null)
			Log('R', this + "<-", VeSUtil.ByteToHexa(lo_received.ih_buffer));
		return lo_received != null ? lo_received.ih_buffer : null;
	}
	
	public final byte[] Receive(Long an_timeout)
			throws VBICommDisconnectedException, VeSCommNotConnectedException, InterruptedException {
		ConnectionCheck();
		// A timeout of 0 waits 1000 ms, and any other value waits that many milliseconds (500
		// waits half a second); null comes back if nothing arrives.
		VeSCommReceive lo_received = io_lbq_received.poll(an_timeout == 0 ? 1000 : an_timeout, TimeUnit.MILLISECONDS);
		if (lo_received != null)
			Log('R', new StringBuilder("R  ").append(this).append("<-").toString(), VeSUtil.ByteToHexa(lo_received.ih_buffer));
		return lo_received != null ? lo_received.ih_buffer : null;
	}
	
	public final VeSCommReceive ReceiveAny()
			throws VBICommDisconnectedException {
		ConnectionCheck();
		// Returns the whole entry, with its connection and timestamp, not only the bytes.
		VeSCommReceive lo_received = io_lbq_received.poll();
		if (lo_received != null)
			Log('R', this + "<-", VeSUtil.ByteToHexa(lo_received.ih_buffer));
		return lo_received;
	}
	
	@Override
	public final VeSCommReceive ReceiveAny(Long an_timeout)
			throws VBICommDisconnectedException, InterruptedException {
		ConnectionCheck();
		// Same timeout rule as Receive(Long): 0 means a 1000 ms wait.
		VeSCommReceive lo_received = io_lbq_received.poll(an_timeout == 0 ? 1000 : an_timeout, TimeUnit.MILLISECONDS);
		if (lo_received != null)
			Log('R', new StringBuilder("RA ").append(this).append("<-").toString(), VeSUtil.ByteToHexa(lo_received.ih_buffer));
		return lo_received;
	}
	
	private final VBIThread ReceiveThreadCreate(String as_name) {
		return new VBIThread(as_name, false, false, false, false, this);
	}
	
	// Reads the shared communication and dispatches each complete packet to the client of its type
	@Override
	public final void run() {
		try {
			// Holds bytes between reads until a complete packet can be cut from them.
			byte[] lh_received = new byte[0];
			// Appears only in the message for discarded bytes.
			long ln_timeout = 3;
			// Pinned to the link at thread start; the loop ends on interrupt or when that link
			// disconnects.
			io_comm_receive = io_comm;
			while(!io_thd_receive.Interrupted() && io_comm_receive != null && !io_comm_receive.Disconnected() && io_comm_receive.Connected())
				try {
					VeSCommReceive lo_receive = io_comm_receive.ReceiveAny(1000L);
					if (lo_receive != null) {
						if (lo_receive.ih_buffer != null && lo_receive.ih_buffer.length != 0) {
							lh_received = (byte[])VeSUtil.ArrayConcatenate(lh_received, lo_receive.ih_buffer);
							// Example: with bytes 0x06 0x16 a b 0x17 c d e, the first pass cuts
							// the one-byte PIN_PAD packet 0x06. The second cuts 0x16 a b 0x17 c d,
							// which ends two bytes after 0x17, and a trailing e that begins no
							// complete packet stays buffered.
							while (lh_received.length > 0) {
								TYPE lo_type = TypeSearch(lh_received);
								VSPagueClientComm lo_client_comm = CommSearch(lo_type);
								int ln_pointer = PointSearch(lh_received);
								if (ln_pointer == -1)
									throw new VBIInterfaceUnderflowException(new StringBuilder("Buffer incompleto. Lendo mais dados (").append(lh_received.length).append(")").toString());
								byte[] lh_received_notify = (byte[])VeSUtil.ArrayTruncate(lh_received, 0, ln_pointer);
								lh_received = (byte[])VeSUtil.ArrayTruncate(lh_received, ln_pointer, lh_received.length);
								VeSCommReceive lo_receive_notify = new VeSCommReceive(lo_receive.io_connection, lo_receive.id_timestamp, lh_received_notify);
								// A packet whose type has no attached client is dropped.
								if (lo_client_comm != null)
									lo_client_comm.io_lbq_received.put(lo_receive_notify);
							}
						} else if (lh_received.length > 0) {
							// An empty read while bytes are pending discards them, so a broken
							// packet cannot block later ones.
							byte[] lh_tmp_received = lh_received;
							lh_received = new byte[0];
							throw new VBIInterfaceUnderflowException(new StringBuilder("Ignorados ").append(lh_tmp_received.length).append(" bytes após aguardar ").append(ln_timeout).append(" segundos por novos bytes: ").append(VeSUtil.ByteToHexa(lh_tmp_received)).toString());
						} else
							throw new VBIInterfaceUnderflowException("Nenhum byte recebido");
					}
				} catch(VBIInterfaceUnderflowException ex) {
					LOGGER.error(VeSException.MessageGet(ex));
				}
		} catch(VeSCommException ex) {
			// Link errors and interrupts end the thread without logging.
			;
		} catch(InterruptedException ex) {
			;
		}
	}
	
	private final VSPagueClientComm.TYPE TypeSearch(byte[] ah_receive)
			throws VeSCommException {
		VSPagueClientComm.TYPE lo_type = null;
		// A first byte of 0x04, 0x06, 0x15, 0x16 or 0x18 marks a PIN_PAD packet; any other first
		// byte is taken as a driver packet.
		if (ah_receive[0] == 0x04 || ah_receive[0] == 0x06 || ah_receive[0] == 0x15 || ah_receive[0] == 0x16 || ah_receive[0] == 0x18)
			lo_type = VSPagueClientComm.TYPE.PIN_PAD;
		else
			lo_type = VSPagueClientComm.TYPE.VSPAGUE_CLIENT_DRIVER;
		if (lo_type == null)
			throw new VeSCommException(new StringBuilder("Pacote não identificado (").append(ah_receive[0]).append(")").toString());
		return lo_type;
	}
	
	private final int PointSearch(byte[] ah_receive)
			throws VeSCommException {
		int ln_pointer = -1;
		// A 0x16 packet ends two bytes after the first 0x17, and the result is -1 until those
		// bytes arrive; the other PIN_PAD first bytes form one-byte packets.
		if (ah_receive[0] == 0x16) {
			int ln_founded_etb = VeSUtil.IndexOf(ah_receive, new byte[]{0x17} , 0);
			if (ln_founded_etb >= 0 && ln_founded_etb + 3 <= ah_receive.length)
				ln_pointer = ln_founded_etb + 3;
		} else if (ah_receive[0] != 0x04 && ah_receive[0] != 0x06 && ah_receive[0] != 0x15 && ah_receive[0] != 0x18) {
			// Driver packets end right after this fixed 16-byte CR/LF/tab terminator, and the
			// result is -1 until it arrives.
			byte[] lh_sequence_final = "\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t".getBytes();
			int ln_founded_sequence_final = VeSUtil.IndexOf(ah_receive, lh_sequence_final, 0);
			if (ln_founded_sequence_final >= 0)
				ln_pointer = ln_founded_sequence_final + lh_sequence_final.length;
		} else
			ln_pointer = 1;
		return ln_pointer;
	}
	
	/**
	 * Searches the clients of the link read by this thread and returns null, with a warning, when
	 * that link is unset or has no entry in SHAREDS.
	 */
	private VSPagueClientComm CommSearch(VSPagueClientComm.TYPE ao_type) {
		VSPagueClientComm lo_client_comm = null;
		if (io_comm_receive == null) {
			LOGGER.warn("Sem comunicação para analisar VSPagueClientComm.");
			return null;
		}
		ArrayList<VSPagueClientComm> lo_arl = SHAREDS.get(io_comm_receive);
		if (lo_arl == null) {
			LOGGER.warn("Nenhum COM encontrada na configuração informada.");
			return null;
		}
		for (int ln_1=0; lo_client_comm == null && ln_1<lo_arl.size(); ln_1++)
			if (ao_type == lo_arl.get(ln_1).ie_type)
				lo_client_comm = lo_arl.get(ln_1);
		return lo_client_comm;
	}
	
	@Override
	public final void Send(byte[] ah_buffer)
			throws VBICommDisconnectedException, VeSCommNotConnectedException {
		// Logs the outgoing bytes as hex, then writes them to the link.
		ConnectionCheck();
		Log('S', new StringBuilder("S  ").append(this).append("->").toString(), VeSUtil.ByteToHexa(ah_buffer));
		io_comm.Send(ah_buffer);
	}
	
	@Override
	public final void SendWithClearReceived(byte[] ah_buffer)
			throws VBICommDisconnectedException, VeSCommNotConnectedException {
		ConnectionCheck();
		// Clears only this client's queue, so stale packets are not taken as the reply to this
		// send; other clients keep theirs.
		io_lbq_received.clear();
		Log('S', new StringBuilder("SC ").append(this).append("->").toString(), VeSUtil.ByteToHexa(ah_buffer));
		io_comm.SendWithClearReceived(ah_buffer);
	}
	
	/**
	 * Subclasses return the end offset of the first complete packet, or -1 when none is complete.
	 */
	abstract protected int PointerSearch(byte[] ah_receive)
			throws VBIInterfaceUnderflowException;
	
	@Override
	public final boolean equals(Object ao_object) {
		// Identity equality, which the remove(this) call in DisconnectAll relies on.
		if (this == ao_object)
			return true;
		else
			return false;
	}
	
	@Override
	public final String toString() {
		return new StringBuilder().append(io_comm != null ? new StringBuilder().append(io_comm).append("[") : "").append("[").append(ie_type).append("]").append(super.toString()).toString();
	}
	
	/**
	 * Receives the direction ('R' or 'S'), a heading naming this client, and the bytes as hex.
	 */
	abstract protected void Log(char direction, String heading, String logHex);
	
	public final boolean Shared() {
		// True when more than one client is attached to this client's link.
		if (SHAREDS.get(io_comm).size() > 1)
			return true;
		else
			return false;
	}

}
