/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindowNavigator, written from its
 * callers: a modal window showing a text (a receipt) above a bar of buttons. With navigation the bar
 * starts with buttons that call First, Previous, Next and Last, which subclasses fill in; the keys
 * Home, Page Up, Page Down and End call them with or without buttons, and Escape closes the window;
 * a dynamic window may be resized.
 */
package lib.graphic.window;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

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
		JComponent lo_area = (JComponent) ((JScrollPane) io_text.getComponent(0)).getViewport().getView();
		Runnable[] lo_acoes = { this::First, this::Previous, this::Next, this::Last, this::Close };
		int[] ln_teclas = { KeyEvent.VK_HOME, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_END, KeyEvent.VK_ESCAPE };
		for (int ln_1 = 0; ln_1 < ln_teclas.length; ln_1++) {
			Runnable lo_acao = lo_acoes[ln_1];
			AbstractAction lo_action = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent ao_event) {
					lo_acao.run();
				}
			};
			for (JComponent lo_component : new JComponent[] { getRootPane(), lo_area }) {
				lo_component.getInputMap(lo_component == lo_area ? JComponent.WHEN_FOCUSED : JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(ln_teclas[ln_1], 0), "navegar" + ln_1);
				lo_component.getActionMap().put("navegar" + ln_1, lo_action);
			}
		}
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
