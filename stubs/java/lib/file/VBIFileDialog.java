/*
 * Stand-in for the maker's framework class lib.file.VBIFileDialog, written from its callers: asks
 * the user where to save a file.
 */
package lib.file;

import javax.swing.JFileChooser;

public final class VBIFileDialog {

	private VBIFileDialog() {
	}

	/** The path chosen, or null when the user gives up. */
	public static String FileToSave() {
		JFileChooser lo_chooser = new JFileChooser();
		lo_chooser.setDialogTitle("Salvar");
		return lo_chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? lo_chooser.getSelectedFile().getPath() : null;
	}
}
