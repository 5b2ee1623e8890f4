/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommSocketConfiguration, written
 * from its callers: a TCP link. With is_host it connects to is_host:in_port (in_mode 0); with no
 * host (or in_mode 1) it listens on in_port and takes up to in_connection_maximum peers. Times:
 * in_connect_timeout and in_reconnect_wait_time in ms (one connect attempt / how long Connect keeps
 * trying), in_reconnect_automatic_delay in ms (reopen after a break; null or 0 = no),
 * in_break_idle_time in seconds (close a connection without traffic; null or 0 = never).
 * ib_secure_socket_layer runs TLS; ib_certificate_self_signed also accepts a server certificate
 * that signs itself.
 */
package lib.comm.structure;

import lib.type.VeSInteger;
import lib.xml.VBIXmlException;

public class VeSCommSocketConfiguration extends VeSCommConfiguration {

	private static final long serialVersionUID = 1L;

	public String is_host;
	public VeSInteger in_port;
	public VeSInteger in_mode;
	public Boolean ib_secure_socket_layer;
	public Boolean ib_certificate_self_signed;
	public Integer in_connect_timeout;
	public Long in_reconnect_wait_time;
	public Long in_reconnect_automatic_delay;
	public Integer in_break_idle_time;
	public Integer in_connection_maximum;
	public Integer in_send_buffer_length;
	public Integer in_receive_buffer_length;

	public VeSCommSocketConfiguration() throws VBIXmlException {
	}

	public VeSCommSocketConfiguration(String as_xml) throws VBIXmlException {
		super(as_xml);
	}

	/** True when the link waits for peers instead of connecting to a host. */
	public boolean ServerGet() {
		return in_mode != null ? in_mode.intValue() == 1 : is_host == null || is_host.trim().isEmpty();
	}

	@Override
	public VeSCommSocketConfiguration clone() {
		return (VeSCommSocketConfiguration) super.clone();
	}
}
