/*
 * Stand-in for the maker's framework class lib.graphic.VeSButton, written from its callers: a
 * JButton placed by its bounds, with text, icon, font, mnemonic and listener given at once.
 */
package lib.graphic;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class VeSButton extends JButton {

	private static final long serialVersionUID = 1L;

	public VeSButton(Action ao_action) {
		super(ao_action);
	}

	public VeSButton(int an_x, int an_y, int an_width, int an_height, String as_text, Icon ao_icon, ActionListener ao_listener) {
		super(as_text, ao_icon);
		setBounds(an_x, an_y, an_width, an_height);
		if (ao_listener != null)
			addActionListener(ao_listener);
	}

	public VeSButton(int an_x, int an_y, int an_width, int an_height, Font ao_font, String as_text, char ac_mnemonic, Icon ao_icon, ActionListener ao_listener) {
		this(an_x, an_y, an_width, an_height, as_text, ao_icon, ao_listener);
		setFont(ao_font);
		setMnemonic(ac_mnemonic);
	}
}
