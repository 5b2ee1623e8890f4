package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Cheque consult (F9), card invoice consult, bill payment (F10, cash or card), carnê payment and
 * boleto generation from the main window, worked as the operator, with the payment-server and
 * PIN-pad stand-ins; the stand-ins and the client are started once, the jobs run in the order of the
 * tests' names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientContaTest extends VSPagueClientBancada {

	@BeforeAll
	static void Iniciar() throws Exception {
		Iniciar("");
	}

	/** Waits for the text in the log after the position given, 30 s at most; returns the log from there. */
	static String Esperar(Path ao_log, int an_inicio, String as_texto) throws Exception {
		return Esperar(ao_log, an_inicio, as_texto, 300);
	}

	static String Tela(String as_texto) throws Exception {
		return Tela(new String[] { as_texto });
	}

	/**
	 * Sends the commands once the client asks for as_passo after an_inicio, the window has settled
	 * on it and, as the operator looks before typing, the field holds the keyboard focus; a step the
	 * window took by itself (a list with its one option) gets nothing.
	 */
	private static void Passo(int an_inicio, String as_passo, String... as_comandos) throws Exception {
		Esperar(io_log_cliente, an_inicio, "coleta: " + as_passo);
		String ls_log = "";
		// Waits until the log has stopped changing for 12 reads in a row, about 1.2 s, so the
		// window has settled on its step.
		for (int ln_parado = 0; ln_parado < 12; Thread.sleep(100)) {
			String ls_agora = Ler(io_log_cliente);
			ln_parado = ls_agora.equals(ls_log) ? ln_parado + 1 : 0;
			ls_log = ls_agora;
		}
		// Esperar already found a "coleta: " after an_inicio, so lastIndexOf is never -1; if the
		// last prompt is a later step, the window filled this one by itself.
		if (!ls_log.substring(ls_log.lastIndexOf("coleta: ")).startsWith("coleta: " + as_passo))
			return;
		// With no commands the loop is skipped; otherwise it ends only on the break or on the fail
		// at the 51st try.
		for (int ln_1 = 0; as_comandos.length > 0; ln_1++) {
			int ln_foco = Ler(io_log_cliente).length();
			Comando("foco");
			// The client answers "foco" with the name of the field that has the focus; keys go out
			// only once that is the field of as_passo.
			if (Esperar(io_log_cliente, ln_foco, "OPERADOR|foco").contains("OPERADOR|foco " + as_passo))
				break;
			if (ln_1 == 50)
				fail("o foco não chegou a <" + as_passo + ">");
			Thread.sleep(100);
		}
		for (String ls_comando : as_comandos)
			Comando(ls_comando);
	}

	/** Asks for the screen until it shows one of the texts; returns the screen. */
	private static String Tela(String... as_textos) throws Exception {
		// Up to 40 reads 500 ms apart, about 20 s, before the test fails with the whole client
		// log.
		for (int ln_1 = 0; ln_1 < 40; ln_1++) {
			int ln_inicio = Ler(io_log_cliente).length();
			Comando("tela");
			String ls_tela = Esperar(io_log_cliente, ln_inicio, "OPERADOR|tela");
			for (String ls_texto : as_textos)
				if (ls_tela.contains(ls_texto))
					return ls_tela;
			Thread.sleep(500);
		}
		return fail("a tela não mostrou <" + String.join("> nem <", as_textos) + ">:\n" + Ler(io_log_cliente));
	}

	/** Cash in the bill's payment list (Cartão, Cheque, Dinheiro): the operator clicks the list and goes down to its third option. */
	private static void Dinheiro(int an_inicio) throws Exception {
		// Clicking gives the list the focus; HOME then two DOWNs picks the third option, whatever
		// was selected before.
		Passo(an_inicio, "Pagamento com", "clicar Pagamento com");
		// Gives the list time to open before the keys arrive.
		Thread.sleep(700);
		Comando("digitar {HOME}{DOWN}{DOWN}{ENTER}");
	}

	/** The server's answer shown, the receipt (returned when shown) confirmed by the operator and the transaction confirmed to the server. */
	private static String Confirmar(int an_inicio, int an_servidor, String as_mensagem) throws Exception {
		Tela(as_mensagem);
		Comando("digitar {ENTER}");
		// The receipt may be skipped and the print question shown straight away, so either text
		// ends the wait.
		String ls_comprovante = Tela("|VIA ESTABELECIMENTO|", "Impressão correta?");
		// Enter closes a receipt that was shown; the print question itself is answered by the
		// "botao Sim" below.
		if (!ls_comprovante.contains("Impressão correta?"))
			Comando("digitar {ENTER}");
		Impressa("botao Sim", an_inicio, an_servidor);
		return ls_comprovante;
	}

	/** The server's refusal shown; the transaction ends. */
	private static void Recusada(int an_inicio, String as_mensagem) throws Exception {
		Tela(as_mensagem);
		Comando("digitar {ENTER}");
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
	}

	/** Bar code of a bank slip of bank 001 due in the days given, value in cents, DV by modulo 11. */
	static String Boleto(int an_dias, long an_centavos) {
		return Boleto("001", an_dias, an_centavos);
	}

	static String Boleto(String as_banco, int an_dias, long an_centavos) {
		// The due-date factor is the days from 22/02/2025 to the due date plus 1000, so a bill due
		// on 22/02/2025 gives 1000 and one due a day later gives 1001.
		long ln_fator = ChronoUnit.DAYS.between(LocalDate.of(2025, 2, 22), LocalDate.now().plusDays(an_dias)) + 1000;
		// 3 bank digits, "9", a 4-digit factor, the cents in 10 digits and 25 fixed digits make
		// 43; Dv inserts a digit at index 4, giving 44.
		return Dv(as_banco + "9" + String.format("%04d%010d", ln_fator, an_centavos) + "0000001234567890123456789");
	}

	/** The 43 digits with the general check digit (modulo 11) put in the fifth place. */
	static String Dv(String ls) {
		int ln_soma = 0;
		// Weights run 2, 3, …, 9 from the rightmost digit, then start again at 2.
		for (int ln = ls.length() - 1, ln_peso = 2; ln >= 0; ln--, ln_peso = ln_peso == 9 ? 2 : ln_peso + 1)
			ln_soma += (ls.charAt(ln) - '0') * ln_peso;
		// A remainder of 5 gives check digit 6; remainders 0 and 1 give 11 and 10, which become 1
		// below, so the check digit is never 0.
		int ln_dv = 11 - ln_soma % 11;
		return ls.substring(0, 4) + (ln_dv >= 10 ? 1 : ln_dv) + ls.substring(4);
	}

	/** F9 up to the CPF/CNPJ: network, amount, bank, branch and its check digit, account and its check digit. */
	private static int Cheque(String as_agencia, String as_conta) throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Comando("botao F9");
		Passo(ln_inicio, "Rede", "digitar {ENTER}");
		Passo(ln_inicio, "Valor", "digitar 15000{ENTER}");
		Passo(ln_inicio, "Banco", "digitar 001{ENTER}");
		Passo(ln_inicio, "Agência", "digitar " + as_agencia + "{ENTER}");
		Passo(ln_inicio, "D.V.", "digitar 5{ENTER}");
		Passo(ln_inicio, "Conta", "digitar " + as_conta + "{ENTER}");
		Esperar(io_log_cliente, ln_inicio, "coletado: " + as_conta);
		// "D.V." is asked twice, once after the branch and once after the account; starting from
		// the account's "coletado" skips the branch's prompt.
		Passo(ln_inicio + Ler(io_log_cliente).substring(ln_inicio).lastIndexOf("coletado: " + as_conta), "D.V.", "digitar 7{ENTER}");
		return ln_inicio;
	}

	/** F10 up to the payment type: the bar code; returns the screen with the bill's fields. */
	private static String Conta(int an_inicio, String as_codigo) throws Exception {
		Comando("botao F10");
		Passo(an_inicio, "Forma de Pagamento", "digitar {ENTER}");
		Passo(an_inicio, "Rede", "digitar {ENTER}");
		Passo(an_inicio, "Código de barras", "digitar " + as_codigo + "{ENTER}");
		Esperar(io_log_cliente, an_inicio, "coleta: Pagamento com");
		return Tela("Pagamento com");
	}

	@Test
	void aChequeIsConsultedWithItsFieldsAndAnsweredByTheServer() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Cheque("1234", "123456");
		// 52998224725 has valid CPF check digits; test c types it with a wrong last digit.
		Passo(ln_inicio, "CNPJ / CPF", "digitar 52998224725{ENTER}");
		Passo(ln_inicio, "Quantidade", "digitar 2{ENTER}");
		String ls_log = Esperar(io_log_cliente, ln_inicio, "perna: 2");
		assertTrue(ls_log.contains("perna: 1, tipo: Cheque Consultar") && ls_log.contains("valor: 150.00"), ls_log);
		String ls_tela = Tela("CHEQUE SEM RESTRICAO");
		assertTrue(ls_tela.contains("TELA|Banco|001") && ls_tela.contains("TELA|Agência|1234") && ls_tela.contains("TELA|Conta |123456") && ls_tela.contains("TELA|Quantidade|2"), ls_tela);
		ls_tela = Confirmar(ln_inicio, ln_servidor, "CHEQUE SEM RESTRICAO");
		assertTrue(ls_tela.contains("Impressão correta?") || ls_tela.contains("|Cheque Consultar REDE SERVICOS|VALOR R$ 150,00|"), ls_tela);
	}

	@Test
	void bChequeOfARestrictedAccountIsRefusedByTheServer() throws Exception {
		int ln_inicio = Cheque("4321", "654321");
		Passo(ln_inicio, "CNPJ / CPF", "digitar 52998224725{ENTER}");
		Passo(ln_inicio, "Quantidade", "digitar 1{ENTER}");
		Esperar(io_log_servidor, 0, "Cheque Consultar R$ 150,00 sequencial");
		Recusada(ln_inicio, "CHEQUE COM RESTRICAO: SUSTADO");
	}

	@Test
	void cChequeCpfWithAWrongCheckDigitIsAskedAgainAndTheRightOneGoesThrough() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Cheque("1234", "123456");
		Passo(ln_inicio, "CNPJ / CPF", "digitar 52998224724{ENTER}");
		Mensagem("CNPJ/CPF invalido favor informar novamente");
		Clicar("CNPJ / CPF");
		// END and BACK_SPACE clear the wrong last digit 4, and 5 makes the valid CPF.
		Comando("digitar {END}{BACK_SPACE}5{ENTER}");
		Passo(ln_inicio, "Quantidade", "digitar 1{ENTER}");
		Confirmar(ln_inicio, ln_servidor, "CHEQUE SEM RESTRICAO");
	}

	@Test
	void fContaBillIsReadFromItsBarCodeAndPaidInCash() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Ler(io_log_cliente).length();
		String ls_tela = Conta(ln_inicio, Boleto(10, 12345));
		// The due date read from the bar code's factor is shown as dd/MM/yy.
		assertTrue(ls_tela.contains("TELA|Valor|123,45") && ls_tela.contains("TELA|Vencimento|" + LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yy"))), ls_tela);
		Dinheiro(ln_inicio);
		Esperar(io_log_cliente, ln_inicio, "coletado: Dinheiro");
		String ls_log = Esperar(io_log_cliente, ln_inicio, "perna: 2");
		assertTrue(ls_log.contains("perna: 1, tipo: Conta Pagar") && ls_log.contains("valor: 123.45"), ls_log);
		ls_tela = Confirmar(ln_inicio, ln_servidor, "PAGAMENTO APROVADO BANCO SIMULADO");
		assertTrue(ls_tela.contains("Impressão correta?") || ls_tela.contains("|Conta Pagar REDE SERVICOS|VALOR R$ 123,45|"), ls_tela);
	}

	@Test
	void gContaTheSameBillIsNotPaidTwice() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		// The same days and cents as test f on the same day give the same bar code, which f has
		// already paid; names run in order, so f runs first.
		Conta(ln_inicio, Boleto(10, 12345));
		Dinheiro(ln_inicio);
		Recusada(ln_inicio, "CONTA JA PAGA");
	}

	@Test
	void hContaOverdueBillIsRefusedByTheServer() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		// Due three days ago, so the factor is three below today's.
		Conta(ln_inicio, Boleto(-3, 5000));
		Dinheiro(ln_inicio);
		Recusada(ln_inicio, "CONTA VENCIDA");
	}

	/** From the card window opened by the bill's "Pagamento com: Cartão": card type, payment form, the typed card; approved and confirmed. */
	private static void Cartao(int an_inicio, int an_servidor, String as_tipo, String as_valor) throws Exception {
		// Enter takes the first option of "Pagamento com", Cartão, which opens the card window.
		Comando("digitar {ENTER}");
		String ls_log = Esperar(io_log_cliente, an_inicio, "coleta: Tipo do Cartão");
		// The card steps are waited for from the card window's first prompt, so "Pagamento com"
		// below matches the card window's prompt, not the bill's earlier one.
		int ln_cartao = an_inicio + ls_log.indexOf("coleta: Tipo do Cartão");
		Passo(ln_cartao, "Tipo do Cartão", "digitar {ENTER}");
		Passo(ln_cartao, "Forma de Pagamento", "digitar {ENTER}");
		Passo(ln_cartao, "Número do cartão", "digitar 4111111111111111{ENTER}");
		Passo(ln_cartao, "Validade", "digitar 1228{ENTER}");
		Passo(ln_cartao, "Código de segurança", "digitar 123{ENTER}");
		Passo(ln_cartao, "Pagamento com", "digitar {ENTER}");
		ls_log = Esperar(io_log_cliente, ln_cartao, "perna: 2");
		assertTrue(ls_log.contains("perna: 1, tipo: " + as_tipo) && ls_log.contains("valor: " + as_valor) && ls_log.contains("entrada: Digitado"), ls_log);
		String ls_tela = Confirmar(an_inicio, an_servidor, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("Impressão correta?") || ls_tela.contains("|CARTAO ************1111|"), ls_tela);
	}

	@Test
	void iContaBillIsPaidByCard() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Ler(io_log_cliente).length();
		Conta(ln_inicio, Boleto(12, 4550));
		Cartao(ln_inicio, ln_servidor, "Conta Pagar", "45.50");
	}

	@Test
	void jContaCarneIsPaidByCard() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Ler(io_log_cliente).length();
		Comando("menu Conta|Carnê|Pagar");
		Passo(ln_inicio, "Forma de Pagamento", "digitar {ENTER}");
		Passo(ln_inicio, "Rede", "digitar {ENTER}");
		Passo(ln_inicio, "Código de barras", "digitar " + Boleto("237", 20, 8990) + "{ENTER}");
		// With no commands this only waits for the prompt; the bar code filled the value.
		Passo(ln_inicio, "Pagamento com");
		assertTrue(Tela("Pagamento com").contains("TELA|Valor|89,90"));
		Cartao(ln_inicio, ln_servidor, "Cartão Pagar", "89.90");
	}

	@Test
	void yContaBoletoIsGeneratedShownAndPrinted() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Ler(io_log_cliente).length();
		LocalDate ld_vencimento = LocalDate.now().plusDays(15);
		Comando("menu Conta|Boleto|Gerar");
		Passo(ln_inicio, "Rede", "digitar {ENTER}");
		Passo(ln_inicio, "CPF/CNPJ", "digitar 52998224725{ENTER}");
		Passo(ln_inicio, "Valor", "digitar 25000{ENTER}");
		Passo(ln_inicio, "Vencimento", "digitar " + ld_vencimento.format(DateTimeFormatter.ofPattern("ddMMyy")) + "{ENTER}");
		String ls_tela = Tela("Linha digit");
		java.util.regex.Matcher lo_codigo = java.util.regex.Pattern.compile("digo de barras: (\\d{44})").matcher(ls_tela);
		assertTrue(lo_codigo.find() && ls_tela.contains("Vencimento: " + ld_vencimento.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))) && ls_tela.contains("Valor: R$ 250,00"), ls_tela);
		String ls_codigo = lo_codigo.group(1);
		// The generated code must carry a correct check digit and the same factor and value (index
		// 5 to 18) as a bank-001 code due in 15 days for 25000 cents; the bank digits are not
		// compared.
		assertTrue(ls_codigo.equals(Dv(ls_codigo.substring(0, 4) + ls_codigo.substring(5))) && ls_codigo.substring(5, 19).equals(Boleto(15, 25000).substring(5, 19)), ls_codigo);
		Comando("botao Fechar");
		// Closing the bar-code window shows the receipt as HTML; Enter goes on to the print
		// question.
		Tela("|<html><body>");
		Comando("digitar {ENTER}");
		Impressa("botao Sim", ln_inicio, ln_servidor);
	}

	@Test
	void dContaCardInvoiceIsConsulted() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Ler(io_log_cliente).length();
		Comando("menu Conta|Cartão|Consultar");
		Passo(ln_inicio, "Número do cartão", "digitar 4111111111111111{ENTER}");
		Passo(ln_inicio, "Rede", "digitar {ENTER}");
		Passo(ln_inicio, "Código de barras", "digitar " + Boleto(8, 32000) + "{ENTER}");
		assertTrue(Esperar(io_log_cliente, ln_inicio, "perna: 2").contains("perna: 1, tipo: Conta Cartão Consultar"));
		Confirmar(ln_inicio, ln_servidor, "FATURA CARTAO FINAL 1111 VALOR R$ 320,00 MINIMO R$ 48,00");
	}

	@Test
	void zContaBarCodeWithAWrongCheckDigitIsRefusedAtItsField() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		String ls_codigo = Boleto(10, 2000);
		Comando("botao F10");
		Passo(ln_inicio, "Forma de Pagamento", "digitar {ENTER}");
		Passo(ln_inicio, "Rede", "digitar {ENTER}");
		// The check digit at index 4 is raised by one, with 9 going to 1, so it always differs
		// from the right one.
		Passo(ln_inicio, "Código de barras", "digitar " + ls_codigo.substring(0, 4) + (ls_codigo.charAt(4) == '9' ? 1 : ls_codigo.charAt(4) - '0' + 1) + ls_codigo.substring(5) + "{ENTER}");
		Tela("Campo <Código de barras> inválido.");
		Comando("digitar {ENTER}");
		// The job never reached the value step, so the bad bar code stopped at its own field.
		assertFalse(Ler(io_log_cliente).substring(ln_inicio).contains("coleta: Valor"));
	}
}
