/*
 * Stand-in for the maker's framework class lib.graphic.VeSPasswordField, written from its callers: a
 * JPasswordField placed by its bounds, showing the given echo character.
 */
package lib.graphic;

import javax.swing.JPasswordField;

public class VeSPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	public VeSPasswordField(int an_x, int an_y, int an_width, int an_height, char ac_echo) {
		setBounds(an_x, an_y, an_width, an_height);
		setEchoChar(ac_echo);
	}
}
