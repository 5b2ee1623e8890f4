package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The administration jobs from the main window, worked as the operator against the payment-server
 * stand-in, which starts with two approved card sales of the terminal pending (NSU 1 R$ 15,00 and
 * NSU 2 R$ 25,00): reprint and its navigator, network and general statements, the pending
 * transactions (wrong password, confirm, undo, nothing left) and the operator password change, in
 * the order of the tests' names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientAdministracaoTest extends VSPagueClientBancada {

	@BeforeAll
	static void Iniciar() throws Exception {
		StringBuilder ls_pendentes = new StringBuilder();
		for (String ls_pendente : new String[] { "1|15.00|4111111111111111", "2|25.00|5555555555554444" }) {
			String[] ls_campos = ls_pendente.split("\\|");
			// "1|15.00|4111111111111111" gives pendente.1.terminal=000001/0001/002,
			// pendente.1.rede=REDE SIMULADA, pendente.1.valor=15.00 and
			// pendente.1.cartao=4111111111111111.
			ls_pendentes.append("\npendente.").append(ls_campos[0]).append(".terminal=000001/0001/002\npendente.").append(ls_campos[0]).append(".rede=REDE SIMULADA\npendente.").append(ls_campos[0]).append(".valor=").append(ls_campos[1])
					.append("\npendente.").append(ls_campos[0]).append(".cartao=").append(ls_campos[2]);
		}
		Iniciar(ls_pendentes + "\n");
	}

	/** Waits for the text in the log after the position given, 30 s at most; returns the log from there. */
	static String Esperar(Path ao_log, int an_inicio, String as_texto) throws Exception {
		// 300 tenths of a second; this hides the bench's 60 s default for this class.
		return Esperar(ao_log, an_inicio, as_texto, 300);
	}

	static String Tela(String as_texto) throws Exception {
		return Tela(as_texto, new String[0]);
	}

	/** The text without accents, in capitals (the network's own messages come so). */
	private static String Simples(String as_texto) {
		// NFD splits each accent from its letter and \p{M} drops it, so "Impressão" becomes
		// "IMPRESSAO".
		return java.text.Normalizer.normalize(as_texto, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
	}

	/** Asks for the screen until it shows the text (accents and case aside), then sends the commands; returns the screen. */
	private static String Tela(String as_texto, String... as_comandos) throws Exception {
		for (int ln_1 = 0; ln_1 < 60; ln_1++) {
			// The log position is taken before "tela" is sent, so only the answer to this request
			// is searched.
			int ln_inicio = Ler(io_log_cliente).length();
			Comando("tela");
			String ls_tela = Esperar(io_log_cliente, ln_inicio, "OPERADOR|tela");
			if (Simples(ls_tela).contains(Simples(as_texto))) {
				Thread.sleep(300);
				for (String ls_comando : as_comandos)
					Comando(ls_comando);
				// The screen is logged before its "OPERADOR|tela" marker; the marker and what
				// follows it are cut off.
				return ls_tela.substring(0, ls_tela.indexOf("OPERADOR|tela"));
			}
			Thread.sleep(300);
		}
		// fail throws; the return only satisfies the compiler.
		return fail("a tela não mostrou <" + as_texto + ">:\n" + Ler(io_log_cliente));
	}

	private static int Inicio() throws Exception {
		return Ler(io_log_cliente).length();
	}

	/** Waits for the end of the job and for its confirmation (leg 3) on the server, which the client sends after it. */
	private static void Confirmada(int an_inicio, int an_servidor) throws Exception {
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
		Esperar(io_log_servidor, an_servidor, "perna 3 resposta 000: CONFIRMADA");
		// A pause after leg 3 before the next job starts.
		Thread.sleep(1000);
	}

	/** The operator's login, the receipt of the pending transaction it leads to shown. */
	private static void Pendente(String as_nsu) throws Exception {
		Comando("botao F7");
		Tela("Senha:", "teclas gerente{TAB}1234{ENTER}");
		Tela("|NSU " + as_nsu + " AUT ");
	}

	@Test
	void aReprintShowsTheLastReceiptAndItsNavigatorMovesOverTheEarlierOnes() throws Exception {
		// Both log positions are taken before the first command, so lines of earlier tests cannot
		// match.
		int ln_inicio = Inicio(), ln_servidor = Ler(io_log_servidor).length();
		Comando("botao F6");
		Tela("Rede :", "teclas {ENTER}");
		// The reprint opens on the last receipt, NSU 2.
		assertTrue(Tela("VIA CLIENTE").contains("|VALOR R$ 25,00|NSU 2 AUT "));
		// Each step is key|NSU expected: PAGE_UP goes back to 1, PAGE_DOWN forward to 2, HOME to
		// the first, END to the last.
		for (String ls_passo : new String[] { "PAGE_UP|1", "PAGE_DOWN|2", "HOME|1", "END|2" }) {
			Comando("teclas {" + ls_passo.split("\\|")[0] + "}");
			Tela("|NSU " + ls_passo.split("\\|")[1] + " AUT ");
		}
		assertTrue(Tela("|NSU 2 AUT ", "teclas {ESCAPE}").contains("VIA ESTABELECIMENTO"));
		Tela("Impressão correta?", "teclas {ENTER}");
		Confirmada(ln_inicio, ln_servidor);
	}

	@Test
	void bTheNetworkStatementListsTheTerminalsTransactions() throws Exception {
		int ln_inicio = Inicio(), ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Transação|Extrato|Rede");
		Tela("Rede :", "teclas {ENTER}");
		String ls_tela = Tela("EXTRATO REDE SIMULADA", "teclas {ENTER}");
		// The total of 40,00 is the 15,00 and 25,00 pending sales together.
		assertTrue(ls_tela.contains("NSU 1 Cartão Vender R$ 15,00|") && ls_tela.contains("NSU 2 Cartão Vender R$ 25,00|") && ls_tela.contains("|TOTAL 2 TRANSACOES R$ 40,00|"), ls_tela);
		Tela("Impressão correta?", "teclas {ENTER}");
		Confirmada(ln_inicio, ln_servidor);
	}

	/** F8 after the login: the statement of today's transactions, shown; returns it. */
	private static String Extrato(String as_senha) throws Exception {
		int ln_inicio = Inicio(), ln_servidor = Ler(io_log_servidor).length();
		Comando("botao F8");
		Tela("Senha:", "teclas gerente{TAB}" + as_senha + "{ENTER}");
		// The date is typed as ddMMyy (for example 010226) but headed as dd/MM/yyyy (01/02/2026).
		Tela("Data do extrato :", "teclas " + LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyy")) + "{ENTER}");
		String ls_tela = Tela("EXTRATO GERAL " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "botao Fechar");
		Confirmada(ln_inicio, ln_servidor);
		return ls_tela;
	}

	@Test
	void cTheGeneralStatementOfTheDateIsShownAfterTheLogin() throws Exception {
		String ls_tela = Extrato("1234");
		assertTrue(ls_tela.contains("NSU 1 Cartão Vender R$ 15,00|") && ls_tela.contains("|TOTAL 2 TRANSACOES R$ 40,00|"), ls_tela);
	}

	@Test
	void dAWrongOperatorPasswordIsRefused() throws Exception {
		int ln_inicio = Inicio(), ln_servidor = Ler(io_log_servidor).length();
		Comando("botao F7");
		Tela("Senha:", "teclas gerente{TAB}9999{ENTER}");
		Tela("Usuário ou senha inválidos.", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		Esperar(io_log_servidor, ln_servidor, "autenticação de gerente (Lojista) no terminal 000001/0001/002: recusada");
		// A refused login must not lead on to the pending receipts.
		assertTrue(!Ler(io_log_cliente).substring(ln_inicio).contains("|NSU 2 AUT "), "nenhuma pendência mostrada");
	}

	@Test
	void eThePendingTransactionsAreShownThenConfirmedOrUndone() throws Exception {
		int ln_inicio = Inicio(), ln_servidor = Ler(io_log_servidor).length();
		Pendente("2");
		// The pending list opens on NSU 2; HOME moves to NSU 1, the one confirmed.
		Comando("teclas {HOME}");
		assertTrue(Tela("|NSU 1 AUT ", "botao Confirmar").contains("|VALOR R$ 15,00|"));
		Tela("Deseja realmente \"Confirmar\" esta transação ?", "teclas {ENTER}");
		Tela("Transação concluída com sucesso", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		// (?s) lets .* cross the log's line breaks.
		assertTrue(Esperar(io_log_servidor, ln_servidor, ": CONFIRMADA").matches("(?s).* 000001/0001/002 sequencial \\d+: CONFIRMADA.*"));
		ln_inicio = Inicio();
		// With NSU 1 confirmed, NSU 2 is the one left to undo; the server position is kept from
		// the start, so DESFEITA is searched over both jobs.
		Pendente("2");
		Comando("botao Desfazer");
		Tela("Deseja realmente \"Desfazer\" esta transação ?", "teclas {ENTER}");
		Tela("Transação concluída com sucesso", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		assertTrue(Esperar(io_log_servidor, ln_servidor, ": DESFEITA").matches("(?s).* 000001/0001/002 sequencial \\d+: DESFEITA.*"));
	}

	@Test
	void fWithNothingPendingTheOperatorIsToldSo() throws Exception {
		int ln_inicio = Inicio();
		Comando("botao F7");
		Tela("Não há transações pendentes para este terminal.", "teclas {ENTER}");
		// With nothing pending, the client tells so without sending the authentication.
		assertTrue(!Esperar(io_log_cliente, ln_inicio, "transacao finalizada").contains("enviando servico autenticar"), "sem login");
	}

	@Test
	void gTheOperatorChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
		int ln_inicio = Inicio();
		Comando("menu Administração|Manutenção|Senha");
		// User, current password, new password and its confirmation, in tab order.
		Tela("Confirmar Nova Senha", "teclas gerente{TAB}1234{TAB}5678{TAB}5678{ENTER}");
		Tela("Senha alterada com sucesso", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		ln_inicio = Inicio();
		// The old password must now be refused.
		Comando("botao F8");
		Tela("Senha:", "teclas gerente{TAB}1234{ENTER}");
		Tela("Usuário ou senha inválidos.", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		// Only NSU 1 remains, since NSU 2 was undone in the earlier test; this relies on running
		// in name order.
		assertTrue(Extrato("5678").contains("|TOTAL 1 TRANSACOES R$ 15,00|"));
	}
}
