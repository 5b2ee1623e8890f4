package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * From the main window, as the operator does them, with the payment server and the PIN-pad
 * stand-ins: the card promotions consulted with the PIN-pad and redeemed, and the tray icon's menu
 * (worked through its own listeners where the display has no tray). Stand-ins and client are
 * started once; the jobs run in the order of the tests' names, the client's exit last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientManutencaoTest extends VSPagueClientBancada {

	/**
	 * Kept so that test y can kill the PIN-pad and test z can wait for the client's exit and read
	 * its exit code.
	 */
	private static Process io_cliente, io_pinpad;

	@BeforeAll
	static void Iniciar() throws Exception {
		Servidor("");
		io_pinpad = Pinpad("pinpad.log", "tarja", "ENTER");
		io_cliente = Cliente();
	}

	/** Sends the command once the client logged as_passo after an_inicio, leaving the window time to take the focus. */
	private static void Passo(int an_inicio, String as_passo, String... as_comandos) throws Exception {
		// The wait scans from the same offset every time, so a prompt logged earlier in the job
		// would match again; the batch test moves its offset forward between sales for this
		// reason.
		Esperar(io_log_cliente, an_inicio, "coleta: " + as_passo);
		// Keys sent before the new field's window has the focus would be lost.
		Thread.sleep(500);
		for (String ls_comando : as_comandos)
			Comando(ls_comando);
	}

	/** Sends the command (tela, janelas, tabelas) until its answer shows the text (in any case); returns the answer. */
	private static String Mostrar(String as_comando, String as_texto) throws Exception {
		// Up to 60 tries, 500 ms apart, so roughly 30 s plus the time each answer takes to arrive.
		for (int ln_1 = 0; ln_1 < 60; ln_1++) {
			// The offset is taken before sending, and the answer is recognised by its "OPERADOR|"
			// plus command echo, so an older answer to the same command cannot satisfy the check.
			int ln_inicio = Ler(io_log_cliente).length();
			Comando(as_comando);
			String ls_tela = Esperar(io_log_cliente, ln_inicio, "OPERADOR|" + as_comando);
			// Case is ignored on both sides, and an empty as_texto matches the first answer, which
			// callers use to just fetch a fresh screen.
			if (ls_tela.toUpperCase().contains(as_texto.toUpperCase()))
				return ls_tela;
			Thread.sleep(500);
		}
		// fail always throws, so this return never completes; it only gives the method a String
		// result.
		return fail("<" + as_comando + "> não mostrou <" + as_texto + ">:\n" + Ler(io_log_cliente));
	}

	/** Consults the card's promotions from the menu, the card read on the PIN-pad, and picks the first; returns the client's log from an_inicio once the promotions came. */
	private static String Promocao(int an_inicio) throws Exception {
		Comando("menu Administração|Transação|Cartão|Consultar");
		Passo(an_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(an_inicio, "Rede", "teclas {ENTER}");
		// The promotions must have arrived before the payment form is answered; the log returned
		// is the one up to that point.
		String ls_log = Esperar(io_log_cliente, an_inicio, "2 PROMOCAO(OES) DISPONIVEL(IS)");
		Passo(an_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(an_inicio, "Promoção", "teclas {ENTER}");
		return ls_log;
	}

	@Test
	void aPromotionsConsultReadsTheCardOnThePinpadAndTheRedeemIsRecordedByTheServer() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		String ls_log = Promocao(ln_inicio);
		assertTrue(ls_log.contains("tipo: Administração Cartão Consultar") && ls_log.contains("entrada: Magnético"), ls_log);
		// The wait returns the log up to the collected promotion name, so the check proves the
		// available quantity was asked for by then.
		assertTrue(Esperar(io_log_cliente, ln_inicio, "coletado: CAFE GRATIS").contains("coleta: Quantidade disponível"));
		Passo(ln_inicio, "Quantidade a resgatar", "teclas 2{ENTER}");
		// Redeeming 2 of the 3 available leaves 1, which test b expects as its default.
		assertTrue(Impresso(ln_inicio, ln_servidor, "RESGATE CAFE GRATIS QTD 2|RESTAM 1").contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|"));
	}

	@Test
	void bARedeemAboveWhatIsLeftIsRefusedAtItsFieldAndWhatIsLeftIsRedeemed() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Promocao(ln_inicio);
		// The field comes pre-filled with what is left.
		assertTrue(Esperar(io_log_cliente, ln_inicio, "coleta: Quantidade a resgatar").contains("coletado: 1"), "resta 1 do resgate anterior");
		Passo(ln_inicio, "Quantidade a resgatar", "teclas 2{ENTER}");
		Mostrar("tela", "Campo <Quantidade a resgatar> não pode ser superior a 1.");
		// The limit is enforced on the field, so the refused amount never produces a redeem
		// transaction.
		assertTrue(!Ler(io_log_cliente).substring(ln_inicio).contains("tipo: Administração Cartão Resgatar"), "nada foi enviado ao servidor");
		// Enter closes the message, and the sleeps give the dialog time to close before the field
		// is clicked and its "2" is replaced by 1.
		Comando("teclas {ENTER}");
		Thread.sleep(1500);
		Comando("clicar Quantidade a resgatar");
		Thread.sleep(1000);
		Comando("teclas {END}{BACK_SPACE}1{ENTER}");
		Impresso(ln_inicio, ln_servidor, "RESGATE CAFE GRATIS QTD 1|RESTAM 0");
	}

	@Test
	void cTheTrayModeShowsTheFKeyBarVerticalOrHorizontalInPlaceOfTheMainWindow() throws Exception {
		Comando("bandeja Modo|Vertical");
		// In tray mode the 540x346 main window is hidden and a JDialog titled V$PagueClient, the
		// F-key bar, is shown instead.
		String ls_janelas = Mostrar("janelas", "|V$PagueClient|");
		assertTrue(!ls_janelas.contains("|540x346|"), ls_janelas);
		// The regex reduces the whole listing to the bar's width and height; for example
		// "|120x600|" gives "120 600", and vertical means the height is greater than the width.
		String[] ls_tamanho = ls_janelas.replaceAll("(?s).*JANELA\\|JDialog\\|V\\$PagueClient\\|(\\d+)x(\\d+)\\|.*", "$1 $2").split(" ");
		assertTrue(Integer.parseInt(ls_tamanho[1]) > Integer.parseInt(ls_tamanho[0]), ls_janelas);
		Comando("bandeja Modo|Horizontal");
		// The switch to horizontal is not immediate, so the listing is read up to 50 times while
		// the bar still stands taller than it is wide.
		for (int ln_1 = 0; ln_1 < 50 && Integer.parseInt(ls_tamanho[1]) > Integer.parseInt(ls_tamanho[0]); ln_1++) {
			ls_janelas = Mostrar("janelas", "|V$PagueClient|");
			ls_tamanho = ls_janelas.replaceAll("(?s).*JANELA\\|JDialog\\|V\\$PagueClient\\|(\\d+)x(\\d+)\\|.*", "$1 $2").split(" ");
		}
		assertTrue(Integer.parseInt(ls_tamanho[0]) > Integer.parseInt(ls_tamanho[1]), ls_janelas);
		Comando("bandeja Opções|Visivel");
		// Choosing Visivel brings the main window back and removes the bar.
		ls_janelas = Mostrar("janelas", "|540x346|");
		assertTrue(!ls_janelas.contains("|V$PagueClient|"), ls_janelas);
	}

	@Test
	void dTheTrayOptionsKeepTheWindowsOnTopAndShowTheVersion() throws Exception {
		// The option toggles: the first press marks the window "topo", and the second press must
		// clear that mark, which may take up to 20 further reads.
		Comando("bandeja Opções|No topo");
		Mostrar("janelas", "|540x346|topo");
		Comando("bandeja Opções|No topo");
		String ls_janelas = Mostrar("janelas", "|540x346|");
		for (int ln_1 = 0; ln_1 < 20 && ls_janelas.contains("topo"); ln_1++)
			ls_janelas = Mostrar("janelas", "|540x346|");
		assertTrue(!ls_janelas.contains("topo"), ls_janelas);
		Comando("bandeja Sobre");
		// The leading .* is greedy, so the version taken is the one on the last
		// APPLICATION_VERSION line in the log.
		Mostrar("tela", "Versão " + Ler(io_log_cliente).replaceAll("(?s).*APPLICATION_VERSION: (\\S+).*", "$1"));
		Comando("botao OK");
	}

	@Test
	void yTheTrayChecksThePinpadAndTellsWhenItCannotConnect() throws Exception {
		int ln_pinpad = Ler(io_log_pinpad).length();
		Comando("bandeja Verificar|PIN-Pad");
		// With the PIN-pad running, the check connects and then disconnects; after the pause, no
		// connection error may appear on screen.
		Esperar(io_log_pinpad, ln_pinpad, "Conexão encerrada");
		Thread.sleep(1000);
		assertTrue(!Mostrar("tela", "OPERADOR").contains("Não foi possível conectar no PIN-Pad"));
		// The process is killed and waited for, so the second check cannot reach it. Only the
		// client's exit runs after this test.
		io_pinpad.destroyForcibly().waitFor();
		Comando("bandeja Verificar|PIN-Pad");
		Mostrar("tela", "Não foi possível conectar no PIN-Pad");
		Comando("teclas {ENTER}");
	}

	/** Waits for the receipt shown (or for the question whether it printed), confirms it and waits for the server to confirm the transaction. */
	private static String Impresso(int an_inicio, int an_servidor, String as_texto) throws Exception {
		// The first screen that shows the text is kept as the receipt that is returned, because
		// the loop below replaces ls_tela.
		String ls_tela = Mostrar("tela", as_texto), ls_recibo = ls_tela;
		// the receipt may be printed with or without being shown first; an Enter that comes before the receipt has the focus is lost, so it is pressed again
		for (int ln_1 = 0; ln_1 < 120 && !ls_tela.toUpperCase().contains("CORRETA?"); ls_tela = Mostrar("tela", ""), ln_1++)
			if (ln_1 % 20 == 0)
				Comando("teclas {ENTER}");
			else
				Thread.sleep(500);
		// The Enter is typed into the layered pane to answer whether the receipt printed
		// correctly; only then does the server confirm leg 3.
		Foco("null.layeredPane");
		Comando("digitar {ENTER}");
		Esperar(io_log_servidor, an_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
		return ls_recibo;
	}

	@Test
	void fCardMaintenanceAsksAnInvalidCpfAgainAndWithAValidOneReadsTheCardAndTakesTheNewPasswordOnThePinpad() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Manutenção|Cartão");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		// The CPF is refused, and replacing its last digit gives 12345678909, which the client
		// accepts; the receipt shows it masked as ***456789**.
		Passo(ln_inicio, "CPF", "teclas 12345678900{ENTER}");
		Mensagem("CPF inválido, favor informar novamente.");
		Clicar("CPF");
		Comando("digitar {END}{BACK_SPACE}9{ENTER}");
		Passo(ln_inicio, "Data de nascimento", "teclas 01011980{ENTER}");
		assertTrue(Impresso(ln_inicio, ln_servidor, "|MANUTENCAO DO CARTAO|CPF ***456789**|SENHA ALTERADA|").contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|"));
		// The card read on the PIN-pad is logged with only its first six digits.
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("coletado: 411111**********"));
	}

	@Test
	void gNetworkMaintenanceListsTheTerminalsServiceOrderAndClosesIt() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Manutenção|Rede|Consultar");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Mostrar("tabelas", "TABELA||2001|LEITORA|TECNICO 02|EPS SIMULADA");
		Impresso(ln_inicio, ln_servidor, "ORDENS DE SERVICO ABERTAS|OS 2001 LEITORA|");
		ln_inicio = Ler(io_log_cliente).length();
		ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Manutenção|Rede|Executar");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Passo(ln_inicio, "Banco", "teclas 341{ENTER}");
		Passo(ln_inicio, "Agência", "teclas 1234{ENTER}");
		Passo(ln_inicio, "Conta", "teclas 56789{ENTER}");
		Passo(ln_inicio, "Número da OS", "teclas 2001{ENTER}");
		Passo(ln_inicio, "Técnico", "teclas tecnico02{ENTER}");
		Passo(ln_inicio, "Ocorrência", "teclas 123{ENTER}");
		Passo(ln_inicio, "EPS credenciada", "teclas eps{ENTER}");
		// After the order is closed, the receipt may appear first, or the client may go straight
		// to asking whether it printed correctly; up to 40 reads wait for either.
		Mostrar("tela", "OS 2001 BAIXADA");
		Comando("teclas {ENTER}");
		String ls_tela = Mostrar("tela", "");
		for (int ln_1 = 0; ln_1 < 40 && !ls_tela.contains("|BAIXA TECNICA OS 2001|TECNICO tecnico02|") && !ls_tela.toUpperCase().contains("CORRETA?"); ln_1++)
			ls_tela = Mostrar("tela", "");
		// If the question came without the receipt, one Enter answers it. Otherwise Impresso waits
		// on the receipt and then answers the question.
		if (ls_tela.toUpperCase().contains("CORRETA?")) {
			Comando("teclas {ENTER}");
			Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		} else
			Impresso(ln_inicio, ln_servidor, "|BAIXA TECNICA OS 2001|TECNICO tecnico02|");
	}

	@Test
	void gzWithNoServiceOrderLeftTheNetworkConsultEndsOnItsNoOrderAnswer() throws Exception {
		// The order listed in test g was closed there, and this test runs after g by name order.
		int ln_inicio = Ler(io_log_cliente).length();
		Comando("menu Administração|Manutenção|Rede|Consultar");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Mostrar("tela", "NENHUMA ORDEM DE SERVICO ABERTA");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	/** Opens the batch after the operator's login and includes a sale of 15,00 on the card given, 12/28. */
	private static void Lote(String as_cartao) throws Exception {
		Comando("menu Administração|Transação|Lote");
		Mostrar("tela", "Usuário");
		// The batch window opens only after this login.
		Comando("teclas gerente{TAB}1234{ENTER}");
		Mostrar("janelas", "|DalbeTorWindowLoteColetar|");
		Thread.sleep(500);
		// The fields are typed in order: card, expiry, then a skipped field, then the amount in
		// cents (1500 gives 15.00 in the table).
		Comando("teclas " + as_cartao + "{TAB}12/28{TAB}{TAB}1500{TAB}");
		Comando("botao Incluir");
		Mostrar("tabelas", "TABELA|" + as_cartao + "|12/28|15.00|1|");
	}

	@Test
	void hTheBatchIsCollectedAfterTheOperatorsLoginAndRefusesABadExpiry() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Lote("4111111111111111");
		Thread.sleep(500);
		// Month 13 is refused on inclusion, and the check that follows confirms that the card
		// never reaches the table.
		Comando("teclas 4000000000000002{TAB}13/28{TAB}{TAB}2000{TAB}");
		Comando("botao Incluir");
		Mostrar("tela", "Validade inválida, informe MM/AA.");
		Comando("botao Ok");
		assertTrue(!Mostrar("tabelas", "OPERADOR|tabelas").contains("4000000000000002"));
		Comando("botao Fechar");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void iTheBatchCollectedIsProcessedOneSaleAtATimeEachOnTheServerAndInItsRow() throws Exception {
		// ln_teste stays at the test's start for the final checks, while ln_inicio advances sale
		// by sale.
		int ln_teste = Ler(io_log_cliente).length(), ln_inicio = ln_teste, ln_servidor = Ler(io_log_servidor).length();
		Lote("4111111111111111");
		Thread.sleep(500);
		Comando("teclas 4111111111111111{TAB}11/29{TAB}{TAB}2500{TAB}");
		Comando("botao Incluir");
		Mostrar("tabelas", "|11/29|25.00|1|");
		Comando("botao Processar");
		// each sale in its own window: the card comes from the batch, the operator picks type and network and types the security code
		for (int ln_venda = 0; ln_venda < 2; ln_venda++) {
			Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
			Passo(ln_inicio, "Rede", "teclas {ENTER}");
			Passo(ln_inicio, "Código de segurança", "teclas 123{ENTER}");
			// Moving just past this sale's security-code prompt makes the next round's waits match
			// the second sale's prompts, not the first sale's again.
			ln_inicio = Ler(io_log_cliente).indexOf("coleta: Código de segurança", ln_inicio) + 1;
		}
		String ls_tabela = Mostrar("tabelas", "|11/29|25.00|1|TRANSACAO APROVADA");
		assertTrue(ls_tabela.contains("|12/28|15.00|1|TRANSACAO APROVADA"), ls_tabela);
		String ls_servidor = Esperar(io_log_servidor, ln_servidor, "Cartão Vender R$ 25,00");
		// The server approved the two sales in the batch's order, 15,00 before 25,00.
		assertTrue(ls_servidor.matches("(?s).*Cartão Vender R\\$ 15,00 sequencial \\d+: 00 TRANSACAO APROVADA.*Cartão Vender R\\$ 25,00 sequencial \\d+: 00 TRANSACAO APROVADA.*"), ls_servidor);
		// The security code typed, 123, passed the client's length check on both sales.
		assertTrue(!Ler(io_log_cliente).substring(ln_teste).contains("Código de segurança deve ter"), Ler(io_log_cliente));
		// Fechar is ignored until the batch thread has ended, which may be just after the last row shows its result
		for (int ln_1 = 0; ln_1 < 20 && !Ler(io_log_cliente).substring(ln_inicio).contains("transacao finalizada"); ln_1++) {
			Comando("botao Fechar");
			Thread.sleep(500);
		}
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void jABatchSaleTheClientRefusesShowsTheRefusalInItsRow() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Lote("5555555555554444");
		Comando("botao Processar");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		// The client refuses this card for the network and then asks whether to cancel; Enter
		// answers each dialog in turn.
		for (String ls_janela : new String[] { "Cartão 555555 não habilitado para a REDE SIMULADA", "Deseja cancelar a operação?" }) {
			Mostrar("tela", ls_janela);
			Thread.sleep(500);
			Comando("teclas {ENTER}");
		}
		// The refusal is written into the sale's row instead of sending anything to the server.
		Mostrar("tabelas", "|12/28|15.00|1|OPERAÇÃO NÃO PERMITIDA PARA ESTE CARTÃO.  Cartão 555555 não habilitado para a REDE SIMULADA");
		for (int ln_1 = 0; ln_1 < 20 && !Ler(io_log_cliente).substring(ln_inicio).contains("transacao finalizada"); ln_1++) {
			Comando("botao Fechar");
			Thread.sleep(500);
		}
	}

	@Test
	void zTheTrayExitEndsTheClient() throws Exception {
		// The client must exit by itself within 30 s and report success with exit code 0.
		Comando("bandeja Sair");
		assertTrue(io_cliente.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, io_cliente.exitValue());
	}
}
