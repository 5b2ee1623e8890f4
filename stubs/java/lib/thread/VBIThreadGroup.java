/*
 * Stand-in for the maker's framework class lib.thread.VBIThreadGroup, written from its callers: a
 * named group for the threads of one link.
 */
package lib.thread;

public class VBIThreadGroup extends ThreadGroup {

	public VBIThreadGroup(String as_nome) {
		super(as_nome);
	}
}
