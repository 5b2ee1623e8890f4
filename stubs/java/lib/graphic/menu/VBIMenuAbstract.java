/*
 * Stand-in for the maker's framework class lib.graphic.menu.VBIMenuAbstract, written from its
 * callers: one entry of a menu bar, given by its path. The last number of the path is the entry's
 * place among its siblings; the numbers before it name the menus that hold it, each by its place at
 * the time of insertion (see VBIWindowMain.MenuInsert).
 */
package lib.graphic.menu;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class VBIMenuAbstract {

	protected final int[] in_path;
	protected final String is_text;
	protected final char ic_mnemonic;
	protected final Icon io_icon;

	protected VBIMenuAbstract(int[] an_path, String as_text, char ac_mnemonic, Icon ao_icon) {
		in_path = an_path.clone();
		is_text = as_text;
		ic_mnemonic = ac_mnemonic;
		io_icon = ao_icon;
	}

	public int[] PathGet() {
		return in_path.clone();
	}

	/** The Swing component this entry puts into its menu. */
	public abstract JComponent ComponentCreate();
}
