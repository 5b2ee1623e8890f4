/*
 * Stand-in for the maker's framework class lib.type.VeSDate, written from its callers: the
 * older name of VBIDatetime.
 */
package lib.type;

public class VeSDate extends VBIDatetime {

	private static final long serialVersionUID = 1L;
}
