/*
 * Stand-in for the maker's framework class lib.graphic.menu.VeSMenuAction, written from its
 * callers: a menu entry that runs its listener when chosen; the action command is its text.
 */
package lib.graphic.menu;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class VeSMenuAction extends VBIMenuAbstract {

	private final ActionListener io_listener;

	public VeSMenuAction(int[] an_path, String as_text, char ac_mnemonic, Icon ao_icon, ActionListener ao_listener) {
		super(an_path, as_text, ac_mnemonic, ao_icon);
		io_listener = ao_listener;
	}

	@Override
	public JComponent ComponentCreate() {
		JMenuItem lo_item = new JMenuItem(is_text, io_icon);
		lo_item.setMnemonic(ic_mnemonic);
		if (io_listener != null)
			lo_item.addActionListener(io_listener);
		return lo_item;
	}
}
