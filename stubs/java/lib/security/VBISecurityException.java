/*
 * Stand-in for the maker's framework class lib.security.VBISecurityException, written from its
 * callers: a cryptographic operation that failed.
 */
package lib.security;

public class VBISecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public VBISecurityException(String as_mensagem, Throwable ao_causa) {
		super(as_mensagem, ao_causa);
	}
}
