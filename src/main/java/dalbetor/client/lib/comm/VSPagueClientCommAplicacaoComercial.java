/*
 * A driver-type client of the shared link that does no packet logging. Its packet-end search looks
 * for the same fixed CR/LF/tab terminator that the shared receive loop uses for driver packets. It
 * returns the offset just past that terminator, or -1 when the terminator is not there.
 */
package dalbetor.client.lib.comm;

import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommConfiguration;
import lib.xml.VBIXmlException;

public class VSPagueClientCommAplicacaoComercial extends VSPagueClientComm {

	public VSPagueClientCommAplicacaoComercial(String identifier, VeSCommConfiguration ao_configuration)
			throws VBIXmlException {
		this(identifier, VSPagueClientComm.TYPE.VSPAGUE_CLIENT_DRIVER, ao_configuration);
	}
	
	public VSPagueClientCommAplicacaoComercial(String identifier, VeSComm ao_comm)
			throws VeSCommException {
		super(identifier, VSPagueClientComm.TYPE.VSPAGUE_CLIENT_DRIVER, ao_comm);
	}
	
	private VSPagueClientCommAplicacaoComercial(String identifier, TYPE ao_type, VeSCommConfiguration ao_configuration)
			throws VBIXmlException {
		super(identifier, ao_type, ao_configuration);
	}

	@Override
	protected final int PointerSearch(byte[] ah_receive) {
		int ln_pointer = -1;
		byte[] lh_sequence_final = "\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t".getBytes();
		int ln_founded_sequence_final = VeSUtil.IndexOf(ah_receive, lh_sequence_final, 0);
		if (ln_founded_sequence_final >= 0)
			ln_pointer = ln_founded_sequence_final + lh_sequence_final.length;
		return ln_pointer;
	}
	
	@Override
	protected final void Log(char direction, String heading, String logHex) {
	}

}
