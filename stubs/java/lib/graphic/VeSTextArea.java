/*
 * Stand-in for the maker's framework class lib.graphic.VeSTextArea, written from its callers: a
 * JTextArea.
 */
package lib.graphic;

import javax.swing.JTextArea;

public class VeSTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;
}
