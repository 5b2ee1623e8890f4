/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindow, written from its callers:
 * keeps the application's windows above all others, or stops doing so.
 */
package lib.graphic.window;

import java.awt.Window;

public class VBIWindow {

	private static volatile boolean ib_always_on_top;

	/** Applies to the windows open now and to those the framework opens later. */
	public static void AlwaysOnTopSet(boolean ab_always_on_top) {
		ib_always_on_top = ab_always_on_top;
		for (Window lo_window : Window.getWindows())
			lo_window.setAlwaysOnTop(ab_always_on_top);
	}

	static boolean AlwaysOnTopGet() {
		return ib_always_on_top;
	}
}
