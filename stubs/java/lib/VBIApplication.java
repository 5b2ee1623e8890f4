/*
 * Stand-in for the maker's framework class lib.VBIApplication, written from its callers: the
 * identity of the running application (name, title, version). The last one created is the one
 * VBIMain reports.
 */
package lib;

import lib.version.VBIVersion;

public class VBIApplication {

	public final String is_name;
	public final String is_title;
	public final VBIVersion io_version;

	public VBIApplication(String as_name, String as_title, String as_version) {
		is_name = as_name;
		is_title = as_title;
		io_version = new VBIVersion(as_version);
		VBIMain.ApplicationSet(this);
	}

	@Override
	public String toString() {
		return is_name + " " + io_version;
	}
}
