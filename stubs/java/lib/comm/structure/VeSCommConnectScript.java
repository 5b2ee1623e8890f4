/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommConnectScript, written from
 * its callers: the steps a link runs right after connecting. Every caller connects without one
 * (null), so it carries nothing.
 */
package lib.comm.structure;

import java.io.Serializable;

public class VeSCommConnectScript implements Serializable {

	private static final long serialVersionUID = 1L;
}
