package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The card jobs of the main window other than the sale, worked as the operator from the menu and
 * the F-keys, with the payment server and the PIN-pad stand-ins (a swiped card 4111 1111 1111 1111,
 * PIN 1234): the confirmation of a transaction the server holds pending, the balance, the
 * withdrawal, the financed plan, the address check and the pre-authorisation (request, addition,
 * search, capture, and a capture with no pre-authorisation). Stand-ins and client are started once,
 * the jobs run in the order of the tests' names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientPreAutorizacaoTest extends VSPagueClientBancada {

	/** Authorisation code of the pre-authorisation requested, once there is one. */
	private static String is_autorizacao;

	@BeforeAll
	static void Iniciar() throws Exception {
		// a sale of 15,00 the server holds pending (its NSU is 1), for the confirmation
		Iniciar("\npendente.1.terminal=000001/0001/002\npendente.1.rede=REDE SIMULADA\npendente.1.valor=15.00\npendente.1.cartao=4111111111111111\n");
	}

	/** Types the keys once the window shown has had time to take the focus. */
	private static void Teclar(String as_teclas) throws Exception {
		Thread.sleep(700);
		Comando("teclas " + as_teclas);
	}

	/** Opens the job (a menu path or an F-key) and answers its fields in turn (see Passos). Returns where the job starts in the client's log. */
	private static int Fazer(String as_abrir, String... as_passos) throws Exception {
		// The client log's length before the command, so later searches look only at what this job
		// wrote.
		int ln_inicio = Ler(io_log_cliente).length();
		Comando(as_abrir);
		// the end of the job before (its leg 3) may still hold the client: the operator closes the notice and tries again
		for (int ln_1 = 0; ln_1 < 100 && !Ler(io_log_cliente).substring(ln_inicio).contains("transacao iniciada"); ln_1++)
			if (ln_1 % 20 == 19 && Tela("").contains("Há uma transação em andamento")) {
				Comando("teclas {ENTER}");
				// Gives the notice time to close before the job is opened again.
				Thread.sleep(1000);
				Comando(as_abrir);
			} else
				Thread.sleep(100);
		Passos(ln_inicio, as_passos);
		return ln_inicio;
	}

	/** The approval: its receipt on screen (returned), printed as correct, leg 3 confirmed on the server. */
	private static String Aprovada(int an_inicio, String as_mensagem) throws Exception {
		// The server log's mark is taken before waiting, so the leg 3 check sees only this job's
		// confirmation.
		int ln_servidor = Ler(io_log_servidor).length();
		String ls_log = Esperar(io_log_cliente, an_inicio, "1 - " + as_mensagem);
		// Group 1 is the NSU and group 2 the authorisation code, both from the approved leg 2
		// (response 00).
		Matcher lo_nsu = Pattern.compile("perna: 2, .*nsu: (\\d+), resposta: 00, .*autorizacao: (\\d+)").matcher(ls_log);
		assertTrue(lo_nsu.find(), ls_log);
		String ls_tela = Tela("VIA CLIENTE");
		assertTrue(ls_tela.contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|") && ls_tela.contains("|CARTAO ************1111|") && ls_tela.contains("|NSU " + lo_nsu.group(1) + " AUT " + lo_nsu.group(2) + "|"), ls_tela);
		Teclar("{ENTER}");
		Impressa("teclas {ENTER}", an_inicio, ln_servidor);
		// "|AUT=" goes last, so callers cut the code from the end of the text.
		return ls_tela + "|AUT=" + lo_nsu.group(2);
	}

	/** The refusal with the server's reason on screen, and nothing left running. */
	private static void Recusada(int an_inicio, String as_mensagem) throws Exception {
		String ls_log = Esperar(io_log_cliente, an_inicio, "perna: 2, ");
		// Any response other than 00 counts as a refusal.
		assertTrue(!ls_log.contains("resposta: 00,"), ls_log);
		Tela(as_mensagem);
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
	}

	@Test
	void aTheConfirmationFindsThePendingSaleByItsDocumentAndConfirmsIt() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length();
		// Amounts are typed in cents, so "1500" is 15,00. Document 1 and 15,00 are the NSU and
		// amount of the pending sale set in Iniciar; the original date is today's.
		int ln_inicio = Fazer("menu Cartão|Confirmar", "Data Transação Original", new SimpleDateFormat("ddMMyy").format(new Date()) + "{ENTER}", "Documento", "1{ENTER}", "Valor original", "1500{ENTER}",
				"Valor", "1500{ENTER}");
		Tela("Transação sem alteração, resolvida automaticamente");
		Esperar(io_log_servidor, ln_servidor, "consulta da confirmação, documento 1: sequencial");
		Esperar(io_log_servidor, ln_servidor, ": CONFIRMADA");
		Teclar("{ENTER}");
		assertTrue(Tela("VIA ESTABELECIMENTO").contains("|VALOR R$ 15,00|NSU 1 AUT "));
		Comando("botao Fechar");
		Impressa("teclas {ENTER}", ln_inicio, ln_servidor);
	}

	@Test
	void bTheBalanceIsTheCardLimitLessWhatTheServerRecordsHoldAgainstTheCard() throws Exception {
		// limit 5000,00 (valor_maximo) less the sale of 15,00 confirmed
		int ln_inicio = Fazer("menu Cartão|Consultar|Saldo", "Tipo do Cartão", "{ENTER}");
		assertTrue(Aprovada(ln_inicio, "SALDO DISPONIVEL R$ 4985,00").contains("|SALDO DISPONIVEL R$ 4985,00|"));
	}

	@Test
	void bbTheDebitBalanceTakesThePinWithNoAmount() throws Exception {
		// {DOWN} picks the second card type, which the log shows as Débito. The balance is the
		// same as the test before, so that query left it unchanged.
		int ln_inicio = Fazer("menu Cartão|Consultar|Saldo", "Tipo do Cartão", "{DOWN}{ENTER}");
		Aprovada(ln_inicio, "SALDO DISPONIVEL R$ 4985,00");
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("tipo: Débito, senha digitada: true"));
	}

	@Test
	void cTheWithdrawalIsApprovedWithItsReceipt() throws Exception {
		// 5000 cents is 50,00, and the log must show the PIN was typed.
		int ln_inicio = Fazer("menu Cartão|Sacar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "5000{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("|Cartão Sacar REDE SIMULADA|") && ls_tela.contains("|VALOR R$ 50,00|"), ls_tela);
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("tipo: Débito, senha digitada: true"));
	}

	@Test
	void dTheFinancedPlanComesFromTheAmountTheInstalmentsAndTheRate() throws Exception {
		int ln_inicio = Fazer("botao F12", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Financiado pelo", "{ENTER}", "Parcelas", "6{ENTER}", "Rede", "{ENTER}", "Valor",
				"60000{ENTER}");
		// 60000 cents is 600,00 in 6 instalments of 107,08, so the total is 6 × 107,08 = 642,48.
		String ls_tela = Aprovada(ln_inicio, "6 X R$ 107,08 TAXA 1,99% AM");
		assertTrue(ls_tela.contains("|PARCELAS 6|VALOR R$ 600,00|") && ls_tela.contains("|PLANO 6 X R$ 107,08 TAXA 1,99% AM|TOTAL A PRAZO R$ 642,48|"), ls_tela);
	}

	@Test
	void eTheAddressIsCheckedAgainstTheCardHolders() throws Exception {
		int ln_inicio = Fazer("menu Cartão|Consultar|Endereço", "Tipo do Cartão", "{ENTER}", "Rede", "{ENTER}", "Endereço", "AV PAULISTA{ENTER}", "Número", "1000{ENTER}", "Complemento", "{ENTER}",
				"Apartamento", "{ENTER}", "Bloco", "{ENTER}", "CEP", "01310100{ENTER}", "Bairro", "{ENTER}", "CPF", "12345678909{ENTER}");
		assertTrue(Aprovada(ln_inicio, "ENDERECO CONFERE").contains("|CEP 01310100 NUMERO 1000|ENDERECO CONFERE|"));
	}

	/** The authorisation code of a pre-authorisation of 150,00 on the card, requested with F3 once. */
	private static String PreAutorizacao() throws Exception {
		// The pre-authorisation is requested once and reused by the tests after it, which run in
		// name order.
		if (is_autorizacao == null) {
			int ln_inicio = Fazer("botao F3", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "15000{ENTER}");
			String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
			assertTrue(ls_tela.contains("|VALOR R$ 150,00|"), ls_tela);
			// The +5 skips "|AUT=", leaving the code.
			is_autorizacao = ls_tela.substring(ls_tela.lastIndexOf("|AUT=") + 5);
		}
		return is_autorizacao;
	}

	@Test
	void fThePreAuthorisationIsRequested() throws Exception {
		// Clears the code so this test makes the request itself and checks its six digits.
		is_autorizacao = null;
		assertTrue(PreAutorizacao().matches("\\d{6}"));
	}

	@Test
	void gAnAdditionRaisesThePreAuthorisationFoundByItsCode() throws Exception {
		String ls_autorizacao = PreAutorizacao();
		// Adding 5000 cents (50,00) to the 150,00 held gives the 200,00 authorised.
		int ln_inicio = Fazer("menu Cartão|Pré-autorização|Adicionar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "5000{ENTER}", "Autorização",
				ls_autorizacao + "{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("|PRE-AUTORIZACAO NSU ") && ls_tela.contains(" AUT " + ls_autorizacao + "|AUTORIZADO R$ 200,00 ABERTA|"), ls_tela);
	}

	@Test
	void hTheSearchTellsWhereThePreAuthorisationStands() throws Exception {
		String ls_autorizacao = PreAutorizacao();
		int ln_inicio = Fazer("menu Cartão|Pré-autorização|Pesquisar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "100{ENTER}", "Autorização",
				ls_autorizacao + "{ENTER}");
		assertTrue(Aprovada(ln_inicio, "PRE-AUTORIZACAO ABERTA R$ ").contains(" AUT " + ls_autorizacao + "|AUTORIZADO R$ "));
	}

	@Test
	void iTheCaptureClosesThePreAuthorisation() throws Exception {
		String ls_autorizacao = PreAutorizacao();
		// Captures 120,00 of the 200,00 authorised.
		int ln_inicio = Fazer("botao F4", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "12000{ENTER}", "Autorização", ls_autorizacao + "{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("|VALOR R$ 120,00|") && ls_tela.contains(" AUT " + ls_autorizacao + "|AUTORIZADO R$ ") && ls_tela.contains(" CAPTURADA|"), ls_tela);
		// the same pre-authorisation cannot be captured again
		ln_inicio = Fazer("botao F4", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "1000{ENTER}", "Autorização", ls_autorizacao + "{ENTER}");
		Recusada(ln_inicio, "PRE-AUTORIZACAO JA CAPTURADA");
	}

	@Test
	void jACaptureWithNoPreAuthorisationIsRefused() throws Exception {
		// 999999 is expected to match no pre-authorisation.
		int ln_inicio = Fazer("botao F4", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "1000{ENTER}", "Autorização", "999999{ENTER}");
		Recusada(ln_inicio, "PRE-AUTORIZACAO NAO ENCONTRADA");
	}
}
