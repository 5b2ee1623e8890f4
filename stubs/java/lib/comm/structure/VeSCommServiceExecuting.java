/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommServiceExecuting, written
 * from its callers: a request on a service link, sent Java-serialised: who asks (is_identifier),
 * the service (io_service) and its argument (io_executing).
 */
package lib.comm.structure;

import java.io.Serializable;

public class VeSCommServiceExecuting implements Serializable {

	private static final long serialVersionUID = 1L;

	public String[] is_identifier;
	public VeSCommService io_service;
	public Serializable io_executing;

	public VeSCommServiceExecuting(String[] as_identifier, VeSCommService ao_service, Serializable ao_executing) {
		is_identifier = as_identifier;
		io_service = ao_service;
		io_executing = ao_executing;
	}
}
