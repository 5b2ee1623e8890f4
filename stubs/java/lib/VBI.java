/*
 * Stand-in for the maker's framework class lib.VBI, written from its callers: the framework's
 * trace output.
 */
package lib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VBI {

	private static final Logger LOGGER = LoggerFactory.getLogger(VBI.class);

	private VBI() {
	}

	/** Writes a trace line to the log (debug level). */
	public static void Trace(String as_mensagem) {
		LOGGER.debug(as_mensagem);
	}
}
