/*
 * Stand-in for the maker's framework class lib.xml.VBIXmlException, written from its callers: an
 * XML text that cannot be read into an object.
 */
package lib.xml;

public class VBIXmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public VBIXmlException(String as_mensagem, Throwable ao_causa) {
		super(as_mensagem, ao_causa);
	}
}
