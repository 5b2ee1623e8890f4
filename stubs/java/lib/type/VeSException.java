/*
 * Stand-in for the maker's framework class lib.type.VeSException, written from its callers: an
 * exception that carries a numeric code.
 */
package lib.type;

import java.io.PrintWriter;
import java.io.StringWriter;

public class VeSException extends Exception {

	public int in_code;

	public VeSException(String as_message) {
		super(as_message);
	}

	public VeSException(Throwable ao_cause) {
		super(ao_cause);
	}

	public VeSException(String as_message, Throwable ao_cause) {
		super(as_message, ao_cause);
	}

	public VeSException(String as_message, int an_code) {
		super(as_message);
		in_code = an_code;
	}

	public VeSException(String as_message, Throwable ao_cause, int an_code) {
		super(as_message, ao_cause);
		in_code = an_code;
	}

	/** The message of the throwable, or of its first cause that has one, or its class name. */
	public static String MessageGet(Throwable ao_throwable) {
		for (Throwable lo_th = ao_throwable; lo_th != null; lo_th = lo_th.getCause()) {
			if (lo_th.getMessage() != null && !lo_th.getMessage().isEmpty())
				return lo_th.getMessage();
		}
		return ao_throwable == null ? "" : ao_throwable.getClass().getName();
	}

	public static String StackGet(Throwable ao_throwable) {
		StringWriter lo_writer = new StringWriter();
		ao_throwable.printStackTrace(new PrintWriter(lo_writer));
		return lo_writer.toString();
	}

	public static void StackPrint(Throwable ao_throwable) {
		ao_throwable.printStackTrace();
	}
}
