/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindowMessage, written from its
 * callers: they only compare an answer with its YES_OPTION, the same "Sim" the project's message
 * window offers.
 */
package lib.graphic.window;

public final class VBIWindowMessage {

	public static final Object YES_OPTION = "Sim";

	private VBIWindowMessage() {
	}
}
