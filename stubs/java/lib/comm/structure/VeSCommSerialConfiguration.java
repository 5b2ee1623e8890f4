/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommSerialConfiguration, written from its callers: a
 * serial port link, as VBICommSerialConfigurationAbstract describes it.
 */
package lib.comm.structure;

import lib.xml.VBIXmlException;

public class VeSCommSerialConfiguration extends VBICommSerialConfigurationAbstract {

	private static final long serialVersionUID = 1L;

	public VeSCommSerialConfiguration() {
	}

	public VeSCommSerialConfiguration(String as_xml) throws VBIXmlException {
		super(as_xml);
	}
}
