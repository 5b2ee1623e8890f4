/*
 * Stand-in for the maker's framework class lib.comm.structure.VBICommWebsocketConfiguration,
 * written from its callers: a socket link that speaks WebSocket (RFC 6455) to its peers, each
 * text or binary message being one piece of received bytes.
 */
package lib.comm.structure;

import lib.xml.VBIXmlException;

public class VBICommWebsocketConfiguration extends VeSCommSocketConfiguration {

	private static final long serialVersionUID = 1L;

	public VBICommWebsocketConfiguration() throws VBIXmlException {
	}

	public VBICommWebsocketConfiguration(String as_xml) throws VBIXmlException {
		super(as_xml);
	}
}
