/*
 * Stand-in for the maker's framework class lib.graphic.VeSPanel, written from its callers: a JPanel,
 * optionally placed by its bounds.
 */
package lib.graphic;

import javax.swing.JPanel;

public class VeSPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public VeSPanel() {
		super();
	}

	public VeSPanel(int an_x, int an_y, int an_width, int an_height) {
		setBounds(an_x, an_y, an_width, an_height);
	}
}
