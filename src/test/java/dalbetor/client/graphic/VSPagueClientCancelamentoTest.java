package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import lib.type.VBIDatetime;

/**
 * Administração → Transação → Cancelar (F5) from the main window, worked as the operator through
 * the keyboard of the display: the original is found on the payment-server stand-in by its date,
 * document and amount, the card is read again on the PIN-pad stand-in, the cancel is approved and
 * its receipt printed; an unknown original is refused.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientCancelamentoTest extends VSPagueClientBancada {

	@BeforeAll
	static void Iniciar() throws Exception {
		Iniciar("");
	}

	/** Sends the command once the client logged as_passo after an_inicio, leaving the window time to take the focus. */
	private static void Passo(int an_inicio, String as_passo, String... as_comandos) throws Exception {
		// Waiting for "coleta: " plus the step after an_inicio only matches this job's prompts,
		// never an earlier job's with the same name.
		Esperar(io_log_cliente, an_inicio, "coleta: " + as_passo);
		// A fixed pause, with no check of the focus; keys sent before the field has the focus are
		// lost.
		Thread.sleep(500);
		for (String ls_comando : as_comandos)
			Comando(ls_comando);
	}

	/** The receipt shown is printed, and the operator confirms the print. */
	private static String Imprimir(String as_tipo) throws Exception {
		// The card number on the receipt is masked down to its last four digits; the receipt has
		// both copies, client and store.
		String ls_tela = Tela("VIA CLIENTE");
		assertTrue(ls_tela.contains("|" + as_tipo + " REDE SIMULADA|") && ls_tela.contains("|CARTAO ************1111|") && ls_tela.contains("|VIA ESTABELECIMENTO|"), ls_tela);
		// The first Enter closes the receipt; the second answers "Impressão correta?" with yes.
		Comando("teclas {ENTER}");
		Tela("Impressão correta?");
		Comando("teclas {ENTER}");
		return ls_tela;
	}

	/** F5 up to the card read: the original's date, document and amount. */
	private static int Cancelar(String as_documento, String as_valor) throws Exception {
		// Every wait in this job searches the client's log from here, so prompts from earlier jobs
		// never match.
		int ln_inicio = Ler(io_log_cliente).length();
		Comando("botao F5");
		// The original sale was made today in the same test, so today's date in ddMMyy finds it.
		Passo(ln_inicio, "Data Transação Original", "teclas " + new VBIDatetime().toString("ddMMyy") + "{ENTER}");
		// The document typed is the network NSU (group 2), not the client's NSU (group 1) that the
		// screen shows as DOC.
		Passo(ln_inicio, "Documento", "teclas " + as_documento + "{ENTER}");
		Passo(ln_inicio, "Valor original", "teclas " + as_valor + "{ENTER}");
		return ln_inicio;
	}

	@Test
	void aCardSaleIsFoundOnTheServerCancelledAndTheCancelReceiptPrints() throws Exception {
		// Both logs are read from their current length so the waits below see only this sale's
		// lines.
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("botao F2");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Passo(ln_inicio, "Valor", "teclas 3456{ENTER}");
		// Group 1 is the NSU and group 2 the network NSU, both taken from the approved leg-2
		// answer (response 00).
		Matcher lo_nsu = Pattern.compile("perna: 2, .*nsu: (\\d+), resposta: 00, .*nsu rede: (\\d+)").matcher(Esperar(io_log_cliente, ln_inicio, "1 - TRANSACAO APROVADA"));
		assertTrue(lo_nsu.find());
		Imprimir("Cartão Vender");
		// The sale must be confirmed on the server (leg 3) before it can be cancelled.
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");

		// Moved past the sale's leg-3 confirmation so the wait further down finds the cancel's
		// own.
		ln_servidor = Ler(io_log_servidor).length();
		// The sale amount of 34,56 is typed as 3456, and again below as the amount to cancel.
		ln_inicio = Cancelar(lo_nsu.group(2), "3456");
		Passo(ln_inicio, "Valor Cancelamento", "teclas 3456{ENTER}");
		String ls_tela = Tela("Transação a cancelar:");
		// DOC is the NSU padded to six digits: an NSU of 42 shows as "000042".
		assertTrue(ls_tela.contains("|CARTÃO  411111******1111|") && ls_tela.contains("|VALOR VENDA  34,56|") && ls_tela.contains("|DOC  " + String.format("%06d", Long.parseLong(lo_nsu.group(1))) + "|"), ls_tela);
		// The card is read again on the PIN-pad and logged masked; "A vista" is the payment form
		// collected with it.
		assertTrue(Esperar(io_log_cliente, ln_inicio, "coletado: 411111**********").contains("coletado: A vista"));
		Comando("teclas {ENTER}");
		assertTrue(Imprimir("Administração Cancelar").contains("|VALOR R$ 34,56|"));
		assertTrue(Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA").contains("Administração Cancelar R$ 34,56 sequencial"));
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");

		// A second cancel of the same original gets no "Valor Cancelamento" step; it ends on the
		// refusal.
		ln_inicio = Cancelar(lo_nsu.group(2), "3456");
		Tela("TRANSACAO JA CANCELADA");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void aCancelOfAnUnknownTransactionIsRefused() throws Exception {
		// No sale here has 4242 as its network NSU, so the lookup finds nothing.
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Cancelar("4242", "1000");
		Mensagem("Transação original não encontrada.");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		// The server logs the lookup by document but never a cancel amount, so nothing was
		// cancelled.
		String ls_servidor = Esperar(io_log_servidor, ln_servidor, "documento 4242");
		assertFalse(ls_servidor.contains("Administração Cancelar R$"), ls_servidor);
	}
}
