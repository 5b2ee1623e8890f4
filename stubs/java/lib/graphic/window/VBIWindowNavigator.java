/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindowNavigator, written from its
 * callers: a modal window showing a text (a receipt) above a bar of buttons. With navigation the bar
 * starts with buttons that call First, Previous, Next and Last, which subclasses fill in; a dynamic
 * window may be resized.
 */
package lib.graphic.window;

import java.awt.FlowLayout;

import javax.swing.JPanel;

import lib.graphic.VeSButton;
import lib.graphic.VeSTextAreaAutoScroll;

public class VBIWindowNavigator extends VeSWindowResponse {

	private static final long serialVersionUID = 1L;

	private final VeSTextAreaAutoScroll io_text;
	private final JPanel io_buttons = new JPanel(new FlowLayout());

	public VBIWindowNavigator(String as_title, int an_width, int an_height, String as_text, boolean ab_navigation, boolean ab_dynamic) {
		super(as_title, an_width, an_height);
		io_text = new VeSTextAreaAutoScroll(10, 10, an_width - 30, an_height - 110, as_text, false);
		io_buttons.setBounds(10, an_height - 90, an_width - 30, 45);
		if (ab_navigation) {
			io_buttons.add(new VeSButton(0, 0, 60, 30, "<<", null, ao_event -> First()));
			io_buttons.add(new VeSButton(0, 0, 60, 30, "<", null, ao_event -> Previous()));
			io_buttons.add(new VeSButton(0, 0, 60, 30, ">", null, ao_event -> Next()));
			io_buttons.add(new VeSButton(0, 0, 60, 30, ">>", null, ao_event -> Last()));
		}
		io_ctn.add(io_text);
		io_ctn.add(io_buttons);
		setResizable(ab_dynamic);
		ToCenter();
	}

	public void First() {
	}

	public void Previous() {
	}

	public void Next() {
	}

	public void Last() {
	}

	public void ButtonAdd(VeSButton ao_button) {
		io_buttons.add(ao_button);
		io_buttons.revalidate();
	}

	public String TextGet() {
		return io_text.getText();
	}

	public void TextSet(String as_text) {
		io_text.setText(as_text);
	}
}
