/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommService, written from its
 * callers: the name of a service carried with every request and reply; the receiver routes a
 * reply to the queue whose key equals is_service.
 */
package lib.comm.structure;

import java.io.Serializable;

public class VeSCommService implements Serializable {

	private static final long serialVersionUID = 1L;

	public String is_service;

	public VeSCommService(String as_service) {
		is_service = as_service;
	}

	@Override
	public String toString() {
		return is_service;
	}
}
