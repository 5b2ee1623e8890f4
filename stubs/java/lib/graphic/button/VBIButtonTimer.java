/*
 * Stand-in for the maker's framework class lib.graphic.button.VBIButtonTimer, written from its
 * callers: a VeSButton that, once given a wait in seconds, counts it down on its text while it is
 * enabled and holds the focus, and then clicks itself.
 */
package lib.graphic.button;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.Timer;

import lib.graphic.VeSButton;
import lib.type.VeSInteger;

public class VBIButtonTimer extends VeSButton {

	private static final long serialVersionUID = 1L;

	private Timer io_timer;
	private String is_text;
	private int in_remaining;

	public VBIButtonTimer(int an_x, int an_y, int an_width, int an_height, String as_text, Icon ao_icon, ActionListener ao_listener) {
		super(an_x, an_y, an_width, an_height, as_text, ao_icon, ao_listener);
	}

	/** A null or non-positive wait stops the count. */
	public void TimerWaitSet(VeSInteger an_seconds) {
		if (io_timer != null) {
			io_timer.stop();
			setText(is_text);
			io_timer = null;
		}
		if (an_seconds == null || an_seconds.signum() <= 0)
			return;
		is_text = getText();
		in_remaining = an_seconds.intValue();
		io_timer = new Timer(1000, ao_event -> {
			if (!isEnabled() || !isFocusOwner())
				return;
			if (--in_remaining > 0) {
				setText(is_text + " [" + in_remaining + "]");
				return;
			}
			TimerWaitSet(null);
			doClick();
		});
		io_timer.start();
	}
}
