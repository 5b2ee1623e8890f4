/*
 * Stand-in for the maker's framework class lib.graphic.VeSCheckBox, written from its callers: a
 * JCheckBox.
 */
package lib.graphic;

import javax.swing.JCheckBox;

public class VeSCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;
}
