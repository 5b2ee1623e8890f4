package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Phone top-up (F11, paid in cash or by card), its consult, and the loyalty jobs (register,
 * accumulate, reverse and redeem points with the products consult) from the main window, worked as
 * the operator against the payment-server stand-in, which answers from its records of operators
 * and loyalty accounts. The stand-ins and the client are started once; the tests run in the order
 * of their names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientTelefoneTest extends VSPagueClientBancada {

	/**
	 * Offset in the client's log after the last field asked. Passo advances it, so a field asked
	 * twice (Telefone after a refusal) matches its next occurrence and fields must come in the
	 * order the window asks for them.
	 */
	private static int in_cursor;
	/**
	 * Set by the accumulate test and read by the reverse test, so it depends on the tests running
	 * in name order.
	 */
	private static String is_nsu_acumulo;

	@BeforeAll
	static void Iniciar() throws Exception {
		Iniciar("");
	}

	/** Starts a job from the main window: the client's log is followed from here on. */
	private static void Abrir(String as_comando) throws Exception {
		// Starts at the log's current end so lines of earlier jobs never match.
		in_cursor = Ler(io_log_cliente).length();
		Comando(as_comando);
	}

	/** Once the window asks for the field (after the last one asked) and the field holds the focus, types the keys. */
	private static void Passo(String as_campo, String as_teclas) throws Exception {
		// The newline requires the whole field name, so a field whose name only starts with
		// as_campo does not match.
		String ls_texto = "coleta: " + as_campo + "\n";
		String ls_log = Esperar(io_log_cliente, in_cursor, ls_texto);
		// Assuming the returned text starts at the cursor: with the cursor at 1000 and "coleta:
		// DDD\n" (12 chars) found at 25, the cursor moves to 1037.
		in_cursor += ls_log.indexOf(ls_texto) + ls_texto.length();
		Foco(as_campo);
		Comando("digitar " + as_teclas);
	}

	/** The server's answer shown, its receipt closed and confirmed; returns the receipt. */
	private static String Aprovada(String as_mensagem, String as_tipo) throws Exception {
		// The server's log is marked before the receipt is confirmed, so Impressa looks only at
		// what follows.
		int ln_servidor = Ler(io_log_servidor).length();
		Esperar(io_log_cliente, in_cursor, "1 - " + as_mensagem);
		// Only the text from the last "|VIA CLIENTE|" on is returned. If that text is absent,
		// lastIndexOf gives -1 and substring throws.
		String ls_tela = Janela("VIA CLIENTE", "null.contentPane", "{ENTER}");
		Foco("null.layeredPane");
		Impressa("digitar {ENTER}", in_cursor, ln_servidor);
		// The trailing space requires the type to end there, so a type that is only a prefix of
		// another does not pass.
		assertTrue(Ler(io_log_servidor).contains(as_tipo + " "), as_tipo);
		return ls_tela.substring(ls_tela.lastIndexOf("|VIA CLIENTE|"));
	}

	/** F11 up to the phone number: the area code retyped in its confirmation, the first operator. */
	private static void Operadora() throws Exception {
		Abrir("botao F11");
		Passo("Forma de Pagamento", "{ENTER}");
		Passo("DDD", "11{ENTER}");
		// The area code must be typed again in its confirmation dialog before the operator is
		// asked.
		Janela("Confirme o DDD:", "null.contentPane", "11{ENTER}");
		Passo("Operadora", "{ENTER}");
	}

	/** F11 up to the value: area code and number, each retyped in its confirmation. */
	private static void Recarga(String as_numero) throws Exception {
		Operadora();
		Passo("Telefone", as_numero + "{ENTER}");
		Janela("Confirme o telefone:", "Confirmação do telefone", as_numero + "{ENTER}");
	}

	@Test
	void aPhoneTopUpInCashRefusesAShortAndAMistypedNumberAndIsApproved() throws Exception {
		Operadora();
		Passo("Telefone", "7654321{ENTER}");
		Mensagem("Telefone deve ter no mínimo 9 dígitos.");
		// the field clicked again takes the text at its start
		Clicar("Telefone");
		// "98" typed before "7654321" gives "987654321", nine digits.
		Comando("digitar 98{ENTER}");
		// The confirmation swaps the last two digits so the mismatch message is shown.
		Janela("Confirme o telefone:", "Confirmação do telefone", "987654312{ENTER}");
		Mensagem("Informação não confere. Digite novamente.");
		Foco("Confirmação do telefone");
		Comando("digitar 987654321{ENTER}");
		// The first value offered, R$ 15,00 on the receipt.
		Passo("Valor", "{ENTER}");
		Passo("Categoria", "{ENTER}");
		// The second payment choice, cash: the receipt must not mention a card.
		Passo("Pagamento com", "{DOWN}{ENTER}");
		Esperar(io_log_cliente, in_cursor, "1 - RECARGA OPERADORA SIMULADA");
		Mensagem("RECARGA OPERADORA SIMULADA");
		String ls_comprovante = Aprovada("RECARGA DE R$ 15,00 PARA (11) 987654321 EFETUADA", "Telefone Recarregar R$ 15,00");
		assertTrue(ls_comprovante.contains("|TELEFONE (11) 987654321|OPERADORA OPERADORA SIMULADA|VALOR R$ 15,00|") && !ls_comprovante.contains("CARTAO"), ls_comprovante);
	}

	@Test
	void bPhoneTopUpByCardIsApproved() throws Exception {
		Recarga("912345678");
		// The second value offered, R$ 30,00.
		Passo("Valor", "{DOWN}{ENTER}");
		Passo("Categoria", "{ENTER}");
		// The first payment choice, card, which leads to the card fields.
		Passo("Pagamento com", "{ENTER}");
		Mensagem("RECARGA OPERADORA SIMULADA");
		Passo("Tipo do Cartão", "{ENTER}");
		Passo("Forma de Pagamento", "{ENTER}");
		Passo("Número do cartão", "4111111111111111{ENTER}");
		Passo("Validade", "1228{ENTER}");
		Passo("Código de segurança", "123{ENTER}");
		String ls_comprovante = Aprovada("RECARGA DE R$ 30,00 PARA (11) 912345678 EFETUADA", "Telefone Recarregar R$ 30,00");
		assertTrue(ls_comprovante.contains("|CARTAO ************1111|TELEFONE (11) 912345678|OPERADORA OPERADORA SIMULADA|VALOR R$ 30,00|"), ls_comprovante);
	}

	@Test
	void cPhoneConsultShowsTheOperatorsValuesAndTheNumbersLastTopUp() throws Exception {
		// The consult asks for no payment form and starts at the area code.
		Abrir("menu Telefone|Consultar");
		Passo("DDD", "11{ENTER}");
		Janela("Confirme o DDD:", "null.contentPane", "11{ENTER}");
		Passo("Operadora", "{ENTER}");
		Passo("Telefone", "912345678{ENTER}");
		Janela("Confirme o telefone:", "Confirmação do telefone", "912345678{ENTER}");
		String ls_comprovante = Aprovada("OPERADORA SIMULADA VALORES R$ 15,00 R$ 30,00 OU DE R$ 10,00 A R$ 100,00", "Telefone Consultar");
		// The last top-up is the R$ 30,00 of the card test, so that test must run first.
		assertTrue(ls_comprovante.contains("|TELEFONE (11) 912345678|") && ls_comprovante.contains("|ULTIMA RECARGA R$ 30,00|"), ls_comprovante);
	}

	@Test
	void dLoyaltyRegisterRecordsTheCpf() throws Exception {
		Abrir("menu Fidelidade|Cadastrar");
		Passo("Código do funcionário", "123{ENTER}");
		Passo("CPF", "52998224725{ENTER}");
		Passo("Telefone", "11987654321{ENTER}");
		String ls_comprovante = Aprovada("CPF 52998224725 CADASTRADO", "Fidelidade Cadastrar");
		// A newly registered CPF starts at 0 points.
		assertTrue(ls_comprovante.contains("|CPF 52998224725|SALDO 0 PONTOS|"), ls_comprovante);
	}

	/** Network, value, employee, CPF, phone. */
	private static void Acumular(String as_valor, String as_cpf) throws Exception {
		Abrir("menu Fidelidade|Pontos|Acumular");
		Passo("Rede", "{ENTER}");
		Passo("Valor", as_valor + "{ENTER}");
		Passo("Código do funcionário", "123{ENTER}");
		Passo("CPF", as_cpf + "{ENTER}");
		Passo("Telefone", "11987654321{ENTER}");
	}

	@Test
	void eLoyaltyAccumulateAddsPointsForTheValue() throws Exception {
		// "12345" is R$ 123,45, which gives 123 points, so the cents give none.
		Acumular("12345", "52998224725");
		String ls_log = Esperar(io_log_cliente, in_cursor, "1 - SALDO 123 PONTOS");
		// The NSU of leg 2 answered 00 is kept as the document that the reverse test types.
		Matcher lo_nsu = Pattern.compile("perna: 2, sequencial transacao: \\d+, nsu: (\\d+), resposta: 00").matcher(ls_log);
		assertTrue(lo_nsu.find(), ls_log);
		is_nsu_acumulo = lo_nsu.group(1);
		assertTrue(Aprovada("SALDO 123 PONTOS", "Fidelidade Pontos Acumular R$ 123,45").contains("|CPF 52998224725|PONTOS +123|SALDO 123 PONTOS|"));
	}

	@Test
	void fLoyaltyReverseTakesTheAccumulationBack() throws Exception {
		// Fails clearly if the accumulate test did not run or found no NSU.
		assertTrue(is_nsu_acumulo != null, "acúmulo anterior");
		Abrir("menu Fidelidade|Pontos|Estornar");
		Passo("Código do funcionário", "123{ENTER}");
		// The same value as the accumulation.
		Passo("Valor", "12345{ENTER}");
		Passo("Documento", is_nsu_acumulo + "{ENTER}");
		Passo("CPF", "52998224725{ENTER}");
		// 123 points taken back: 123 - 123 = 0.
		assertTrue(Aprovada("SALDO 0 PONTOS", "Fidelidade Pontos Estornar").contains("|CPF 52998224725|PONTOS -123|SALDO 0 PONTOS|"));
	}

	/** Redeem up to the products consult's answer, the type and product chosen, employee and CPF. */
	private static void Resgatar(String as_cpf) throws Exception {
		Abrir("menu Fidelidade|Pontos|Resgatar");
		Passo("Rede", "{ENTER}");
		// The products consult must answer before the product type is asked.
		Esperar(io_log_cliente, in_cursor, "1 - 3 PRODUTOS PARA RESGATE");
		Passo("Tipo de produto", "{ENTER}");
		Passo("Produto", "{ENTER}");
		Passo("Código do funcionário", "123{ENTER}");
		Passo("CPF", as_cpf + "{ENTER}");
	}

	@Test
	void gLoyaltyRedeemWithoutPointsIsRefusedAndWithPointsIsApproved() throws Exception {
		Resgatar("52998224725");
		// The CPF from the register test has 0 points after the reverse, so redemption is refused
		// with code 3.
		Esperar(io_log_cliente, in_cursor, "3 - PONTOS INSUFICIENTES");
		Mensagem("PONTOS INSUFICIENTES");
		// The refused job must end before the next one is opened from the menu.
		Esperar(io_log_cliente, in_cursor, "transacao finalizada");
		Resgatar("11144477735");
		String ls_comprovante = Aprovada("SALDO 450 PONTOS", "Fidelidade Pontos Resgatar R$ 50,00");
		assertTrue(ls_comprovante.contains("|CPF 11144477735|PONTOS -50|SALDO 450 PONTOS|"), ls_comprovante);
	}
}
