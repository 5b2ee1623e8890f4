package dalbetor.client.interaction;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import dalbetor.client.VSPagueClientCommandLine;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.VSPagueClient;

/**
 * Starts the client as VSPagueClient.main does and, for each line "atualizar" on standard input,
 * asks for the application update through the operator's action of that transaction type.
 */
public class VSPagueClientComandos {

	public static void main(String[] as_arguments) throws Throwable {
		DalbeTorClient lo_client = new VSPagueClient(null, "V$PagueClient", as_arguments, new VSPagueClientCommandLine(as_arguments), DalbeTorClientToServer.class, false).AplicacaoInstanciar();
		BufferedReader lo_reader = new BufferedReader(new InputStreamReader(System.in));
		// Reading ends at end of standard input; each matching line queues the action on the Swing
		// event thread instead of running it on this reading thread, with a null event.
		for (String ls_linha; (ls_linha = lo_reader.readLine()) != null;)
			if ("atualizar".equals(ls_linha.trim()))
				SwingUtilities.invokeLater(() -> lo_client.TransactionInteractionGet().io_al_system_update_request.actionPerformed(null));
	}
}
