/*
 * Stand-in for the maker's framework class lib.graphic.VeSComboBox, written from its callers: a
 * JComboBox, optionally placed by its bounds.
 */
package lib.graphic;

import javax.swing.JComboBox;

public class VeSComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public VeSComboBox() {
		super();
	}

	public VeSComboBox(Object[] ao_items) {
		super(ao_items);
	}

	public VeSComboBox(int an_x, int an_y, int an_width, int an_height, Object[] ao_items) {
		super(ao_items);
		setBounds(an_x, an_y, an_width, an_height);
	}
}
