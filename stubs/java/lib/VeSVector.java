/*
 * Stand-in for the maker's framework class lib.VeSVector, written from its callers: a Vector of
 * rows and values (its callers use only what java.util.Vector gives).
 */
package lib;

import java.util.Vector;

public class VeSVector<E> extends Vector<E> {

	private static final long serialVersionUID = 1L;
}
