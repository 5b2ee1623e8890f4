/*
 * Replaces no single framework class by name: the serial-port transport behind VeSComm.Factory for
 * the serial configurations (VeSCommSerialConfiguration, VBICommSerialConfiguration), which the
 * framework kept inside lib.comm. One connection: the port named by is_port, opened through
 * com.fazecast:jSerialComm with the line settings of the configuration.
 */
package lib.comm;

import com.fazecast.jSerialComm.SerialPort;

import lib.comm.structure.VBICommSerialConfigurationAbstract;
import lib.comm.structure.VeSCommConfiguration;

/**
 * Opens the serial port named by the first configuration with its baud rate, data bits, stop bits
 * and parity letter (defaults 19200, 8, one, none) and one-second semi-blocking reads, then hands
 * it to ConnectionAdd.
 */
public class VeSCommSerial extends VeSComm {

	public VeSCommSerial(VeSCommConfiguration[] ao_configuration) {
		super(ao_configuration);
		ib_trace = ao_configuration[0].TraceGet();
	}

	@Override
	protected void ConnectionsOpen() throws VeSCommException {
		VBICommSerialConfigurationAbstract lo_configuration = (VBICommSerialConfigurationAbstract) ConfigurationGet();
		if (lo_configuration.is_port == null || lo_configuration.is_port.trim().isEmpty())
			throw new VeSCommException("Porta serial não configurada");
		final SerialPort lo_port;
		try {
			lo_port = SerialPort.getCommPort(lo_configuration.is_port);
		} catch (RuntimeException ex) {
			throw new VeSCommException("Porta serial inválida: " + lo_configuration.is_port, ex);
		}
		int ln_stop = lo_configuration.in_stop_bits == null || lo_configuration.in_stop_bits == 1 ? SerialPort.ONE_STOP_BIT : lo_configuration.in_stop_bits == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_POINT_FIVE_STOP_BITS;
		int ln_parity = "NOEMS".indexOf(lo_configuration.is_parity == null || lo_configuration.is_parity.isEmpty() ? 'N' : Character.toUpperCase(lo_configuration.is_parity.charAt(0)));
		lo_port.setComPortParameters(lo_configuration.in_baud_rate != null ? lo_configuration.in_baud_rate : 19200, lo_configuration.in_data_bits != null ? lo_configuration.in_data_bits : 8, ln_stop, ln_parity < 0 ? SerialPort.NO_PARITY : ln_parity);
		lo_port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 1000, 0);
		if (!lo_port.openPort())
			throw new VeSCommException(new StringBuilder("Não foi possível abrir a porta serial ").append(lo_configuration.is_port).toString());
		ConnectionAdd(lo_port.getSystemPortName(), lo_port.getInputStream(), lo_port.getOutputStream(), () -> lo_port.closePort());
	}
}
