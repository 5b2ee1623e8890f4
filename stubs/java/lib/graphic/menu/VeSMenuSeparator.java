/*
 * Stand-in for the maker's framework class lib.graphic.menu.VeSMenuSeparator, written from its
 * callers: a separating line in a menu.
 */
package lib.graphic.menu;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class VeSMenuSeparator extends VBIMenuAbstract {

	public VeSMenuSeparator(int[] an_path) {
		super(an_path, null, '\0', null);
	}

	@Override
	public JComponent ComponentCreate() {
		return new JPopupMenu.Separator();
	}
}
