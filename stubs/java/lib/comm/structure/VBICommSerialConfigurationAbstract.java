/*
 * Stand-in for the maker's framework class lib.comm.structure.VBICommSerialConfigurationAbstract,
 * written from its callers: a serial port link (the PIN-pad's), its port name and line settings.
 * PortsGet lists the serial ports of this machine (through com.fazecast:jSerialComm).
 */
package lib.comm.structure;

import lib.xml.VBIXmlException;

import com.fazecast.jSerialComm.SerialPort;

public abstract class VBICommSerialConfigurationAbstract extends VeSCommConfiguration {

	private static final long serialVersionUID = 1L;

	public String is_port;
	/** Bits per second; null = 19200. */
	public Integer in_baud_rate;
	/** Null = 8. */
	public Integer in_data_bits;
	/** 1, 2, or 15 for one and a half; null = 1. */
	public Integer in_stop_bits;
	/** N, E, O, M or S; null = N. */
	public String is_parity;

	protected VBICommSerialConfigurationAbstract() {
	}

	protected VBICommSerialConfigurationAbstract(String as_xml) throws VBIXmlException {
		super(as_xml);
	}

	/** System names of the serial ports of this machine. */
	public String[] PortsGet() {
		SerialPort[] lo_ports = SerialPort.getCommPorts();
		String[] ls_ports = new String[lo_ports.length];
		for (int ln_1 = 0; ln_1 < lo_ports.length; ln_1++)
			ls_ports[ln_1] = lo_ports[ln_1].getSystemPortName();
		return ls_ports;
	}

	/** Ends the editing of the fields; with ab_validate, a configuration without a port is refused. */
	public void XmlClose(boolean ab_validate) throws VBIXmlException {
		if (ab_validate && (is_port == null || is_port.trim().isEmpty()))
			throw new VBIXmlException("Porta serial não informada", null);
	}
}
