/*
 * Stand-in for the maker's framework class lib.graphic.VeSTextAreaAutoScroll, written from its
 * callers: a panel placed by its bounds holding a scrolled text area that follows the end of its
 * text.
 */
package lib.graphic;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class VeSTextAreaAutoScroll extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea io_text = new JTextArea();

	public VeSTextAreaAutoScroll(int an_x, int an_y, int an_width, int an_height, String as_text, boolean ab_editable) {
		super(new BorderLayout());
		setBounds(an_x, an_y, an_width, an_height);
		((DefaultCaret) io_text.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		io_text.setEditable(ab_editable);
		io_text.setText(as_text);
		add(new JScrollPane(io_text), BorderLayout.CENTER);
	}

	public String getText() {
		return io_text.getText();
	}

	public void setText(String as_text) {
		io_text.setText(as_text);
	}

	@Override
	public void setFont(Font ao_font) {
		super.setFont(ao_font);
		if (io_text != null)
			io_text.setFont(ao_font);
	}

	@Override
	public void setFocusable(boolean ab_focusable) {
		super.setFocusable(ab_focusable);
		if (io_text != null)
			io_text.setFocusable(ab_focusable);
	}
}
