/*
 * Windows variant of the client; it adds no state or methods, so DalbeTorClient supplies all
 * behaviour.
 */
package dalbetor.client.graphic;

import lib.VBIApplication;

import dalbetor.client.interaction.DalbeTorClientToServer;

/**
 * V$PagueClient no Windows.
 */
public class VSPagueClientWindows extends DalbeTorClient {
	/**
	 * Hands every argument unchanged to the superclass; any Throwable raised there propagates.
	 */
	public VSPagueClientWindows(String as_client_id, VBIApplication ao_application, VSPagueClientArguments ao_arguments,
			Class<? extends DalbeTorClientToServer> ac_client_to_server) throws Throwable {
		super(as_client_id, ao_application, ao_arguments, ac_client_to_server);
	}
}
