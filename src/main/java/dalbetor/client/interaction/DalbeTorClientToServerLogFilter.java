/*
 * Accepts a file when its name ends with a suffix. The suffix is the log getter's filename with
 * "*." replaced by ".", or ").log" when that filename is null.
 */
package dalbetor.client.interaction;

import java.io.File;
import java.io.FilenameFilter;

import dalbetor.structure.VSPagueFileLogGet;

class DalbeTorClientToServerLogFilter implements FilenameFilter {
	
	final DalbeTorClientToServer server;
	
	private final VSPagueFileLogGet fileLogGet;
	
	DalbeTorClientToServerLogFilter(DalbeTorClientToServer server, VSPagueFileLogGet fileLogGet) {
		this.server = server;
		this.fileLogGet = fileLogGet;
	}

	@Override
	public boolean accept(File dir, String name) {
		// Example: "*.txt" becomes ".txt", so "app.txt" passes and "app.log" does not.
		return name.endsWith(fileLogGet.FilenameGet() == null ? ").log" : fileLogGet.FilenameGet().replace("*.", "."));
	}
	
}
