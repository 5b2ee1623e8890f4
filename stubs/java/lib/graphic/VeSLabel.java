/*
 * Stand-in for the maker's framework class lib.graphic.VeSLabel, written from its callers: a JLabel
 * placed by its bounds, with alignment, icon and font given at once.
 */
package lib.graphic;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

public class VeSLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public VeSLabel(String as_text) {
		super(as_text);
	}

	public VeSLabel(int an_x, int an_y, int an_width, int an_height, String as_text) {
		super(as_text);
		setBounds(an_x, an_y, an_width, an_height);
	}

	public VeSLabel(int an_x, int an_y, int an_width, int an_height, int an_horizontal, int an_vertical, Icon ao_icon, String as_text) {
		this(an_x, an_y, an_width, an_height, as_text);
		setHorizontalAlignment(an_horizontal);
		setVerticalAlignment(an_vertical);
		setIcon(ao_icon);
	}

	public VeSLabel(int an_x, int an_y, int an_width, int an_height, int an_horizontal, int an_vertical, Icon ao_icon, Font ao_font, String as_text) {
		this(an_x, an_y, an_width, an_height, an_horizontal, an_vertical, ao_icon, as_text);
		setFont(ao_font);
	}
}
