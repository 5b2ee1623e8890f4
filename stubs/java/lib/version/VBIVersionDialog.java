/*
 * Stand-in for the maker's framework class lib.version.VBIVersionDialog, written from its callers:
 * the "Sobre" (about) box giving the application's version.
 */
package lib.version;

import javax.swing.JOptionPane;

public class VBIVersionDialog {

	private final VBIVersion io_version;

	public VBIVersionDialog(VBIVersion ao_version) {
		io_version = ao_version;
	}

	public void AboutShow() {
		JOptionPane.showMessageDialog(null, "Versão " + io_version, "Sobre", JOptionPane.INFORMATION_MESSAGE);
	}
}
