package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The PIN change, the bill paid by card, the card top-up, the network status query and the QR
 * code payment (Digital Pagar), worked as the operator from the main window's menu, with the
 * payment server and the PIN-pad stand-ins (a swiped card 4111 1111 1111 1111, PIN 1234). The
 * server's payer pays a QR code after 3 s when the amount fits its wallet (1000,00); the QR codes
 * it issues run out in 20 s. Stand-ins and client are started once, the jobs run in the order of
 * the tests' names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientDigitalTest extends VSPagueClientBancada {

	@BeforeAll
	static void Iniciar() throws Exception {
		Iniciar("\ndigital_timeout=20\ndigital_pagamento_segundos=3\ndigital_saldo=1000.00\n");
	}

	/** Opens the job (a menu path, or "botao" and an F-key) and answers its fields in turn (see Passos). Returns where the job starts in the client's log. */
	private static int Fazer(String as_abrir, String... as_passos) throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Comando(as_abrir.startsWith("botao ") ? as_abrir : "menu " + as_abrir);
		Passos(ln_inicio, as_passos);
		return ln_inicio;
	}

	/** The approval with the message given: its receipt on screen (returned, with "|NSU=" and the NSU), printed as correct, leg 3 confirmed on the server. */
	private static String Aprovada(int an_inicio, String as_mensagem) throws Exception {
		int ln_servidor = Ler(io_log_servidor).length();
		String ls_log = Esperar(io_log_cliente, an_inicio, "1 - " + as_mensagem);
		Matcher lo_nsu = Pattern.compile("perna: 2, .*nsu: (\\d+), resposta: 00, display: " + Pattern.quote(as_mensagem) + ".*autorizacao: (\\d+)").matcher(ls_log);
		assertTrue(lo_nsu.find(), ls_log);
		String ls_tela = Tela("VIA CLIENTE");
		assertTrue(ls_tela.contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|") && ls_tela.contains("|NSU " + lo_nsu.group(1) + " AUT " + lo_nsu.group(2) + "|") && ls_tela.contains("|VIA ESTABELECIMENTO|"), ls_tela);
		Comando("teclas {ENTER}");
		Impressa("teclas {ENTER}", an_inicio, ln_servidor);
		return ls_tela + "|NSU=" + lo_nsu.group(1);
	}

	@Test
	void aThePinIsChangedOnThePinpadAndRecordedByTheServer() throws Exception {
		int ln_pinpad = Ler(io_log_pinpad).length();
		int ln_inicio = Fazer("Cartão|Trocar Senha", "Tipo do Cartão", "{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "SENHA ALTERADA");
		assertTrue(ls_tela.contains("|TROCA DE SENHA|CARTAO ************1111|SENHA ALTERADA|"), ls_tela);
		String ls_pinpad = Ler(io_log_pinpad).substring(ln_pinpad);
		assertTrue(ls_pinpad.indexOf("VISOR | NOVA SENHA") >= 0 && ls_pinpad.indexOf("VISOR | SENHA:") > ls_pinpad.indexOf("VISOR | NOVA SENHA"), ls_pinpad);
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("tipo: Cartão Senha Trocar"));
	}

	@Test
	void bABillIsPaidByCardFromItsBarcode() throws Exception {
		// the networks that pay bills take the card typed; a boleto of bank 001 of R$ 50,00 due in 10 days
		LocalDate lo_vencimento = LocalDate.now().plusDays(10);
		String ls_boleto = "0019" + String.format("%04d", ChronoUnit.DAYS.between(LocalDate.of(2025, 2, 22), lo_vencimento) + 1000) + "0000005000" + "0000001234567890123456789";
		int ln_soma = 0;
		for (int ln_1 = ls_boleto.length() - 1, ln_peso = 2; ln_1 >= 0; ln_1--, ln_peso = ln_peso == 9 ? 2 : ln_peso + 1)
			ln_soma += (ls_boleto.charAt(ln_1) - '0') * ln_peso;
		ls_boleto = ls_boleto.substring(0, 4) + (11 - ln_soma % 11 >= 10 ? 1 : 11 - ln_soma % 11) + ls_boleto.substring(4);
		int ln_inicio = Fazer("Cartão|Pagar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Número do cartão", "4111111111111111{ENTER}", "Validade", "1228{ENTER}",
				"Código de segurança", "123{ENTER}", "Código de barras", ls_boleto + "{ENTER}", "Pagamento com", "{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("|Cartão Pagar REDE SERVICOS|CARTAO ************1111|VALOR R$ 50,00|"), ls_tela);
		String ls_log = Ler(io_log_cliente).substring(ln_inicio);
		assertTrue(ls_log.contains("coletado: " + lo_vencimento.format(DateTimeFormatter.ofPattern("dd/MM/yy"))) && ls_log.contains("perna: 1, tipo: Cartão Pagar, ") && ls_log.contains("valor: 50.00"), ls_log);
	}

	@Test
	void cATopUpAddsToTheCardsPrepaidBalance() throws Exception {
		int ln_inicio = Fazer("Cartão|Recarregar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "2500{ENTER}");
		assertTrue(Aprovada(ln_inicio, "RECARGA EFETUADA").contains("|RECARGA DE CARTAO|CARTAO ************1111|VALOR R$ 25,00|SALDO R$ 25,00|"));
		ln_inicio = Fazer("Cartão|Recarregar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "1000{ENTER}");
		assertTrue(Aprovada(ln_inicio, "RECARGA EFETUADA").contains("|VALOR R$ 10,00|SALDO R$ 35,00|"));
	}

	@Test
	void dTheNetworkStatusQueryTellsWhereTheCardsTransactionStands() throws Exception {
		int ln_inicio = Fazer("Administração|Transação|Rede|Consulta Status Transação", "Tipo do Cartão", "{ENTER}", "Rede", "{ENTER}", "Valor", "2500{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "NSU ");
		assertTrue(ls_tela.contains("|STATUS DE TRANSACAO|CARTAO ************1111|Cartão Recarregar R$ 25,00|") && ls_tela.contains("|SITUACAO CONFIRMADA|"), ls_tela);
		// no transaction of that card for that amount
		ln_inicio = Fazer("Administração|Transação|Rede|Consulta Status Transação", "Tipo do Cartão", "{ENTER}", "Rede", "{ENTER}", "Valor", "777{ENTER}");
		String ls_log = Esperar(io_log_cliente, ln_inicio, "perna: 2, ");
		assertTrue(ls_log.contains("resposta: 56,"), ls_log);
		Tela("TRANSACAO NAO ENCONTRADA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	/** The QR code of the payment of the amount typed, as the screen shows it, once the server issued it. */
	private static String QrCode(int an_servidor, int an_pinpad, String as_valor) throws Exception {
		Matcher lo_cobranca = Pattern.compile("cobrança digital (\\d+) de R\\$ " + Pattern.quote(as_valor) + " emitida: (.+)").matcher(Esperar(io_log_servidor, an_servidor, "cobrança digital"));
		assertTrue(lo_cobranca.find());
		String ls_tela = Tela("Copia-e-cola");
		assertTrue(ls_tela.contains("|" + lo_cobranca.group(2) + "\n") && ls_tela.contains("|" + lo_cobranca.group(1) + "\n") && ls_tela.contains("LEIA O QRCODE E AGUARDE O PROCESSAMENTO DA TRANSAÇÃO"), ls_tela);
		assertTrue(lo_cobranca.group(2).contains("br.gov.bcb.pix") && lo_cobranca.group(2).contains("54" + String.format("%02d", as_valor.length()) + as_valor));
		Esperar(io_log_pinpad, an_pinpad, "VISOR |    LER QRCODE    |    NO TERMINAL");
		assertTrue(Ler(io_log_pinpad).substring(an_pinpad).matches("(?s).*Imagem IMG\\w+ apresentada.*"));
		return lo_cobranca.group(1);
	}

	@Test
	void eTheQrCodePaymentShowsTheCodeWaitsForThePayerAndIsConfirmed() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_pinpad = Ler(io_log_pinpad).length();
		int ln_inicio = Fazer("botao F1", "Rede", "{ENTER}", "Valor", "1500{ENTER}");
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("[Digital Pagar-"));
		String ls_sequencial = QrCode(ln_servidor, ln_pinpad, "15.00");
		Esperar(io_log_servidor, ln_servidor, "consulta digital do sequencial " + ls_sequencial + ": o pagador lê o QR code");
		Esperar(io_log_servidor, ln_servidor, "cobrança digital " + ls_sequencial + " paga");
		String ls_tela = Aprovada(ln_inicio, "PAGAMENTO APROVADO");
		assertTrue(ls_tela.contains("|PAGAMENTO DIGITAL PIX REDE SERVICOS|VALOR R$ 15,00|"), ls_tela);
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("sequencial transacao: " + ls_sequencial + ", nsu: "));
	}

	@Test
	void fAQrCodeThePayerCannotPayTimesOutAndIsUndone() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_pinpad = Ler(io_log_pinpad).length();
		int ln_inicio = Fazer("Digital|Pagar", "Rede", "{ENTER}", "Valor", "150000{ENTER}");
		String ls_sequencial = QrCode(ln_servidor, ln_pinpad, "1500.00");
		Esperar(io_log_servidor, ln_servidor, "consulta digital do sequencial " + ls_sequencial + ": R$ 1500.00 acima do saldo do pagador");
		Tela("Tempo excedido ao aguardar a resposta da transação");
		String ls_servidor = Esperar(io_log_servidor, ln_servidor, "perna 3 resposta TO: DESFEITA");
		assertTrue(!ls_servidor.contains("cobrança digital " + ls_sequencial + " paga"), ls_servidor);
		assertEquals(1, Ler(io_log_cliente).substring(ln_inicio).split("perna: 3, ", -1).length - 1);
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void gClosingTheQrCodeWindowAsksAndCancelsThePayment() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_pinpad = Ler(io_log_pinpad).length();
		int ln_inicio = Fazer("Digital|Pagar", "Rede", "{ENTER}", "Valor", "150000{ENTER}");
		QrCode(ln_servidor, ln_pinpad, "1500.00");
		Comando("fechar Pagamento com Carteira Digital");
		Tela("Deseja encerrar esta operação de pagamento?");
		Comando("botao Sim");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 078: DESFEITA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}
}
