/*
 * Stand-in for the maker's framework class lib.comm.VBICommInterface, written from its callers: the
 * owner of a VeSComm hears through it when a connection comes up and when one breaks without
 * having been closed on purpose.
 */
package lib.comm;

import java.io.IOException;

public interface VBICommInterface {

	void AfterConnect();

	void connectionBreak(VeSComm.VeSCommConnection ao_connection, IOException ao_exception);
}
