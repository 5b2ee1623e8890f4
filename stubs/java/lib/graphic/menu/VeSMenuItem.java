/*
 * Stand-in for the maker's framework class lib.graphic.menu.VeSMenuItem, written from its callers:
 * a menu entry that opens a submenu holding the entries whose paths continue its own.
 */
package lib.graphic.menu;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class VeSMenuItem extends VBIMenuAbstract {

	public VeSMenuItem(int[] an_path, String as_text, char ac_mnemonic, Icon ao_icon) {
		super(an_path, as_text, ac_mnemonic, ao_icon);
	}

	@Override
	public JComponent ComponentCreate() {
		JMenu lo_menu = new JMenu(is_text);
		lo_menu.setMnemonic(ic_mnemonic);
		lo_menu.setIcon(io_icon);
		return lo_menu;
	}
}
