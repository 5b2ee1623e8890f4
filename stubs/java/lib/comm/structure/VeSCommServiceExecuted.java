/*
 * Stand-in for the maker's framework class lib.comm.structure.VeSCommServiceExecuted, written from
 * its callers: a reply (or a push) on a service link, sent Java-serialised: the service it belongs
 * to (io_service), its result (io_executed) and the error the service ended with (io_exception).
 */
package lib.comm.structure;

import java.io.Serializable;

public class VeSCommServiceExecuted implements Serializable {

	private static final long serialVersionUID = 1L;

	public VeSCommService io_service;
	public Serializable io_executed;
	public Exception io_exception;

	public VeSCommServiceExecuted(VeSCommService ao_service, Serializable ao_executed, Exception ao_exception) {
		io_service = ao_service;
		io_executed = ao_executed;
		io_exception = ao_exception;
	}
}
