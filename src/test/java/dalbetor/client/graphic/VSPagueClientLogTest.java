/*
 * Checks that a card transaction logged through legs 1 and 2 stays pending when a second log is
 * loaded from the client's saved log file, and that its leg 3 then closes it. The client runs with
 * "-background" under a temporary user.dir, and both are undone in finally blocks.
 */
package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalbetor.client.VSPagueClientCommandLine;
import dalbetor.client.interaction.DalbeTorClientToServer;
import dalbetor.common.DalbeTorUtil;
import dalbetor.structure.DalbeTorTransacao;
import lib.file.VBIFile;
import lib.type.VeSInteger;

class VSPagueClientLogTest {

	/**
	 * Builds one leg of the same transaction; only the leg number and response differ between
	 * calls, so every leg shares the key 41, sequencial 7 and NSU 1234.
	 */
	private static DalbeTorTransacao Perna(int an_perna, String as_resposta) {
		DalbeTorTransacao lo_transacao = new DalbeTorTransacao("Cartao Vender", new VeSInteger(41));
		lo_transacao.in_perna = new VeSInteger(an_perna);
		lo_transacao.in_sequencial = new VeSInteger(7);
		lo_transacao.in_nsu = new VeSInteger(1234);
		lo_transacao.is_resposta = as_resposta;
		return lo_transacao;
	}

	@Test
	void aPendingTransactionOutlivesARestartAndIsClosedByItsThirdLeg(@TempDir Path ao_dir) throws Throwable {
		String ls_user_dir = System.getProperty("user.dir");
		// Restored by the outer finally even if the client cannot be built.
		System.setProperty("user.dir", ao_dir.toString());
		try {
			DalbeTorClient lo_client = new DalbeTorClient(DalbeTorClient.createVSPagueVersao("V$PagueClient"),
					new VSPagueClientArguments(new VSPagueClientCommandLine(new String[] { "-background" }), null, null), DalbeTorClientToServer.class) {
			};
			try {
				VSPagueClientLog lo_log = new VSPagueClientLog(lo_client);
				lo_log.LogRecorder(Perna(1, null));
				lo_log.LogRecorder(Perna(2, "000"));
				// Legs 1 and 2, even with response "000", still leave it pending.
				assertEquals(1234, lo_log.findBySequencialClientPending(41L).getNsu());

				// como o cliente relê o log ao iniciar
				VSPagueClientLog lo_lido = new VSPagueClientLog(lo_client);
				// The fresh log starts empty until given what the client saved under its log file
				// name.
				lo_lido.TransactionResolveSet((DalbeTorUtil.TransactionResolve) VBIFile.FileToObject(lo_client.NomeArquivoLogCriar(), true));
				assertEquals(1234, lo_lido.findBySequencialClientPending(41L).getNsu());
				lo_lido.LogRecorder(Perna(3, "000"));
				// Leg 3 takes it out of the pending set, and its response becomes the status read
				// by sequencial 7.
				assertNull(lo_lido.findBySequencialClientPending(41L));
				assertEquals("000", lo_lido.LogStatusGet(new VeSInteger(7)));
			} finally {
				// Disposed before user.dir is restored, since the finally blocks run inner first.
				lo_client.dispose();
			}
		} finally {
			System.setProperty("user.dir", ls_user_dir);
		}
	}
}
