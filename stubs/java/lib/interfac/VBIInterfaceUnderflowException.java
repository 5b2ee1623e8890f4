/*
 * Stand-in for the maker's framework class lib.interfac.VBIInterfaceUnderflowException, written
 * from its callers: raised when an interface holds fewer bytes than a whole message.
 */
package lib.interfac;

public class VBIInterfaceUnderflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public VBIInterfaceUnderflowException(String as_mensagem) {
		super(as_mensagem);
	}
}
