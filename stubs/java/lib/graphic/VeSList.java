/*
 * Stand-in for the maker's framework class lib.graphic.VeSList, written from its callers: a JList of
 * texts showing a given number of rows.
 */
package lib.graphic;

import javax.swing.JList;

public class VeSList extends JList<String> {

	private static final long serialVersionUID = 1L;

	public VeSList(String[] as_items, int an_rows_visible) {
		super(as_items);
		setVisibleRowCount(an_rows_visible);
	}
}
