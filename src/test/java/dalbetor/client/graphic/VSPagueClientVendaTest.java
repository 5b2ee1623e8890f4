package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The card sale from the main window (F2), worked as the operator through the keyboard of the
 * display, with the payment server and the PIN-pad stand-ins; the customer cancels the card read
 * on the PIN-pad and the operator types the card number.
 * The PIN-pad stand-in and the client are started again for each kind of card, in the order of
 * the tests' names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientVendaTest extends VSPagueClientBancada {

	private static Process io_pinpad, io_cliente;
	private static String is_pinpad;

	@BeforeAll
	static void Iniciar() throws Exception {
		Servidor("");
	}

	/**
	 * (Re)starts the PIN-pad stand-in presenting the card given (nenhum: none) and pressing the key
	 * given, and the client with it.
	 */
	private static void Pinpad(String as_cartao, String as_tecla) throws Exception {
		if ((as_cartao + as_tecla).equals(is_pinpad))
			return;
		for (Process lo_processo : new Process[] { io_pinpad, io_cliente })
			if (lo_processo != null)
				lo_processo.destroyForcibly().waitFor();
		io_pinpad = Pinpad("pinpad-" + as_cartao + ".log", as_cartao, as_tecla);
		is_pinpad = as_cartao + as_tecla;
		io_cliente = Cliente();
	}

	/** Sends the commands once the client logged as_passo after an_inicio and the field has the focus. */
	private static void Passo(int an_inicio, String as_passo, String... as_comandos) throws Exception {
		Esperar(io_log_cliente, an_inicio, "coleta: " + as_passo);
		Foco(as_passo);
		for (String ls_comando : as_comandos)
			Comando(ls_comando);
	}

	/** F2, pressed again, as the operator does, while the main window has not started the sale (the last one still closing). */
	private static void F2(int an_inicio) throws Exception {
		for (int ln_1 = 0; ln_1 < 12; ln_1++) {
			Comando("botao F2");
			for (int ln_2 = 0; ln_2 < 50; ln_2++) {
				if (Ler(io_log_cliente).substring(an_inicio).contains("transacao iniciada"))
					return;
				Thread.sleep(100);
			}
		}
		fail("F2 não iniciou a venda:\n" + Ler(io_log_cliente).substring(an_inicio));
	}

	/** The customer cancels the read on the PIN-pad; the operator chooses to type the card number. */
	private static void Digitar(String as_cartao) throws Exception {
		Tela("Escolha Digitar para informar o número do cartão.");
		Comando("botao Digitar");
		Foco("Número do cartão");
		Comando("teclas " + as_cartao + "{ENTER}");
	}

	/** F2, credit, cash, the network, and the typed card up to the amount. */
	private static int Vender(String as_cartao, String as_valor) throws Exception {
		Pinpad("nenhum", "CANCELA");
		int ln_inicio = Ler(io_log_cliente).length();
		F2(ln_inicio);
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "coleta: Número do cartão");
		Digitar(as_cartao);
		Passo(ln_inicio, "Validade", "teclas 1228{ENTER}");
		Passo(ln_inicio, "Código de segurança", "teclas 123{ENTER}");
		Passo(ln_inicio, "Valor", "teclas " + as_valor + "{ENTER}");
		return ln_inicio;
	}

	/** Waits for the approval and the receipt window; returns the receipt shown. */
	private static String Aprovada(int an_inicio) throws Exception {
		String ls_log = Esperar(io_log_cliente, an_inicio, "1 - TRANSACAO APROVADA");
		Matcher lo_nsu = Pattern.compile("perna: 2, .*nsu: (\\d+), resposta: 00, .*autorizacao: (\\d+)").matcher(ls_log);
		assertTrue(lo_nsu.find(), ls_log);
		String ls_tela = Tela("VIA CLIENTE");
		assertTrue(ls_tela.contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|") && ls_tela.contains("|NSU " + lo_nsu.group(1) + " AUT " + lo_nsu.group(2) + "|")
				&& ls_tela.contains("|VIA ESTABELECIMENTO|") && ls_tela.contains("|CARTAO ************1111|"), ls_tela);
		Comando("teclas {ENTER}");
		Tela("Impressão correta?");
		return ls_tela;
	}

	@Test
	void aTypedCardSaleIsApprovedShowsTheServersReceiptAndIsConfirmed() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Vender("4111111111111111", "1234");
		String ls_tela = Aprovada(ln_inicio);
		assertTrue(ls_tela.contains("|VALOR R$ 12,34|"), ls_tela);
		Comando("teclas {ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_servidor.resolveSibling("pinpad-nenhum.log"), 0, "TRANSACAO ACEITA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void aDeclinedSaleShowsTheServersReason() throws Exception {
		int ln_inicio = Vender("4000000000000002", "1000");
		Esperar(io_log_cliente, ln_inicio, "perna: 2, sequencial transacao");
		Tela("TRANSACAO NAO PERMITIDA PARA O CARTAO");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void aSaleWhosePrintTheOperatorDeniesIsUndone() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length();
		int ln_inicio = Vender("4111111111111111", "2500");
		Aprovada(ln_inicio);
		Comando("teclas {TAB}{ENTER}");
		Tela("Usuário");
		Comando("teclas gerente{TAB}1234{ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 078: DESFEITA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void aShortCardNumberAndAnEmptyAmountAreRefusedAtTheirFields() throws Exception {
		Pinpad("nenhum", "CANCELA");
		int ln_inicio = Ler(io_log_cliente).length();
		F2(ln_inicio);
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Digitar("411111111");
		Tela("Número do cartão deve ter no mínimo 11 dígitos.");
		int ln_digitar = Ler(io_log_cliente).length();
		Comando("teclas {ENTER}");
		Digitar("4111111111111111");
		Passo(ln_inicio, "Validade", "teclas 1228{ENTER}");
		Passo(ln_inicio, "Código de segurança", "teclas 123{ENTER}");
		Passo(ln_inicio, "Valor", "teclas {ENTER}");
		Tela("Campo <Valor> não pode ser inferior a 0,01.");
		Esperar(io_log_cliente, ln_digitar, "coletado: 411111**********");
		assertTrue(!Ler(io_log_cliente).substring(ln_inicio).contains("perna: 1"), "nada foi enviado ao servidor");
		Comando("teclas {ENTER}");
		Comando("clicar Valor");
		Foco("Valor");
		Comando("teclas 1000{ENTER}");
		Aprovada(ln_inicio);
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	/** The card read by the PIN-pad gives its expiry; no security code is asked; the PIN-pad shows the result. */
	private static void Lido(String as_cartao, String as_pinpad) throws Exception {
		Pinpad(as_cartao, "ENTER");
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		F2(ln_inicio);
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "coleta: Validade");
		Passo(ln_inicio, "Valor", "teclas 4321{ENTER}");
		String ls_log = Esperar(io_log_cliente, ln_inicio, "coletado: 43,21");
		assertTrue(ls_log.contains("coletado: 12/28") && !ls_log.contains("coleta: Código de segurança"), ls_log);
		assertTrue(Aprovada(ln_inicio).contains("|VALOR R$ 43,21|"));
		Mensagem("Impressão correta?");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		assertTrue(Esperar(io_log_cliente, ln_inicio, "transacao finalizada").contains("entrada: " + as_pinpad));
		Esperar(io_log_servidor.resolveSibling("pinpad-" + as_cartao + ".log"), 0, "TRANSACAO ACEITA");
	}

	@Test
	void theSwipedCardSaleIsApprovedAndConfirmed() throws Exception {
		Lido("tarja", "Magnético");
	}

	@Test
	void theChipCardSaleIsApprovedAndConfirmed() throws Exception {
		Lido("chip", "Circuito Integrado");
	}
}
