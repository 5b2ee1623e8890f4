package dalbetor.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The point-of-sale program's file integration (mode 4): the client started as its users start it, with the
 * server stand-in's configuration pointing the request and response folders at a temporary folder; each test
 * writes IntPos.001 and reads IntPos.Sts and IntPos.001 back. The sales come first: the reprint and the
 * cancel look for them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DalbeTorClientAutomationInteractionFileTest {

	/**
	 * Being static, it is one folder for the whole class; it holds servidor, cliente, req and
	 * resp.
	 */
	@TempDir
	static Path io_dir;
	private static Path io_req, io_resp, io_servidor, io_cliente;
	private static Process io_server, io_pinpad, io_client;
	/**
	 * Each request takes ++in_sequencial, so the first is 101 and no sequential repeats within a
	 * run.
	 */
	private static int in_sequencial = 100;
	/**
	 * Read by Operar to decide whether to confirm the "Processar" step; tests that set it reset it
	 * in finally.
	 */
	private static boolean ib_processar_confirmar;
	/** What the operator types at a step that has no value from the program (the step's name, the digits). */
	private static final Map<String, String> io_teclas = new LinkedHashMap<>();

	@BeforeAll
	static void Iniciar() throws Exception {
		int ln_porta = PortaLivre(), ln_porta_pinpad = PortaLivre();
		io_servidor = Files.createDirectories(io_dir.resolve("servidor"));
		io_cliente = Files.createDirectories(io_dir.resolve("cliente"));
		io_req = io_dir.resolve("req");
		io_resp = io_dir.resolve("resp");
		Path lo_chaves = io_servidor.resolve("chaves.p12");
		// Sets the PIN-pad port and switches the interface from 1 to 4, with the request and
		// response folders moved to req and resp; String.replace leaves the text as it was if the
		// sample snippet differs.
		Files.writeString(io_servidor.resolve("configuracao.xml"), Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml"))
				.replace("<in_port>60910</in_port>", "<in_port>" + ln_porta_pinpad + "</in_port>")
				.replace("<in_interface>1</in_interface><in_port>60906</in_port><is_path_request>pdv/requisicao</is_path_request><is_path_response>pdv/resposta</is_path_response>",
						"<in_interface>4</in_interface><in_port>60906</in_port><is_path_request>" + io_req + "</is_path_request><is_path_response>" + io_resp + "</is_path_response>"));
		Files.writeString(io_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_chaves)
				.replace("configuracao=stubs/resources/payment-server-configuracao.xml", "configuracao=" + io_servidor.resolve("configuracao.xml")));
		Files.writeString(io_servidor.resolve("pinpad.properties"), Files.readString(Path.of("stubs/resources/pinpad-standin.properties")).replace("porta=60910", "porta=" + ln_porta_pinpad));
		Files.copy(Path.of("pom.xml"), io_cliente.resolve("pom.xml"));
		io_server = Processo(io_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(ln_porta), "servidor.properties");
		io_pinpad = Processo(io_servidor, "pinpad.log", "pinpad.standin.PinpadStandIn", "pinpad.properties");
		for (int ln_1 = 0; ln_1 < 300 && !(Escutando(ln_porta) && Escutando(ln_porta_pinpad)); ln_1++)
			Thread.sleep(100);
		io_client = Processo(io_cliente, "cliente.log", "-Djavax.net.ssl.trustStore=" + lo_chaves, "-Djavax.net.ssl.trustStorePassword=standin", "-Djavax.net.ssl.trustStoreType=PKCS12",
				"dalbetor.client.graphic.VSPagueClient", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(ln_porta), "-ativacaoServer");
		// The client's Ativo.001 in resp marks it as ready; the wait is at most 60 s, and on
		// failure the message is the client log, which Log finds under cliente/.
		for (int ln_1 = 0; ln_1 < 600 && !Files.exists(io_resp.resolve("Ativo.001")); ln_1++)
			Thread.sleep(100);
		assertTrue(Files.exists(io_resp.resolve("Ativo.001")), () -> Log("cliente.log"));
	}

	@AfterAll
	static void Finalizar() throws Exception {
		for (Process lo_processo : new Process[] { io_client, io_pinpad, io_server })
			if (lo_processo != null)
				lo_processo.destroyForcibly().waitFor();
	}

	@Test
	@Order(1)
	void anActivityCheckIsEchoedInTheStatusFileAndTheClientKeepsItsActivityFile() throws Exception {
		// Takes the sequential directly because this request does not go through Operar.
		int ln_sequencial = ++in_sequencial;
		Requisitar("000-000 = ATV", "001-000 = " + ln_sequencial, "999-999 = 0");
		Map<String, String> lo_sts = Esperar("IntPos.Sts", 20);
		assertEquals("ATV", lo_sts.get("000-000"));
		assertEquals(String.valueOf(ln_sequencial), lo_sts.get("001-000"));
		// Gives the client 1.5 s to write a response, so the absence check means something.
		Thread.sleep(1500);
		assertFalse(Files.exists(io_resp.resolve("IntPos.001")), "ATV não tem resposta além do status");
		// Ativo.001 must be exactly three CRLF-separated lines, with 016-000 holding ten digits
		// and nothing after 999-999 = 0.
		assertTrue(Files.readString(io_resp.resolve("Ativo.001"), StandardCharsets.ISO_8859_1).matches("000-000 = .+\r\n016-000 = \\d{10}\r\n999-999 = 0"));
	}

	@Test
	@Order(2)
	void aCreditSaleIsApprovedWithItsReceiptsAndTheConfirmationReachesTheServer() throws Exception {
		Map<String, String> lo_resposta = Vender(1000);
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("1000", lo_resposta.get("003-000"));
		assertEquals("10", lo_resposta.get("011-000"));
		assertEquals("REDE SIMULADA", lo_resposta.get("010-000"));
		assertTrue(lo_resposta.get("012-000").matches("\\d+"));
		assertTrue(lo_resposta.get("013-000").matches("\\d{6}"));
		assertEquals("1", lo_resposta.get("731-000"));
		assertEquals("1", lo_resposta.get("732-000"));
		assertTrue(Integer.parseInt(lo_resposta.get("712-000")) > 0 && lo_resposta.containsKey("713-001"), lo_resposta::toString);
		String ls_sequencial = lo_resposta.get("001-000");

		// Confirms with the sale's own sequential from its response.
		Requisitar("000-000 = CNF", "001-000 = " + ls_sequencial, "999-999 = 0");
		assertEquals("CNF", Esperar("IntPos.Sts", 20).get("000-000"));
		// This is the run's first sale confirmation, so one occurrence of the line is enough.
		assertTrue(EsperarServidor("perna 3 resposta 000: CONFIRMADA", 1), () -> Log("servidor/servidor.log"));
	}

	@Test
	@Order(3)
	void aSaleWithoutCardTypeTakesTheTypeTheOperatorChoosesFromTheList() throws Exception {
		// With no 011-000, Operar's Enter takes the first card type the client offers.
		Map<String, String> lo_resposta = Vender("003-000 = 1100", "999-999 = 0");
		assertEquals("1", lo_resposta.get("731-000"));
		assertEquals("1100", lo_resposta.get("003-000"));
		assertTrue(Log("servidor/servidor.log").contains("Cartão Vender R$ 11,00 sequencial"));
	}

	@Test
	@Order(4)
	void aDebitSaleReadsThePinOnThePinpad() throws Exception {
		Map<String, String> lo_resposta = Vender("003-000 = 2200", "011-000 = 20", "999-999 = 0");
		assertEquals("2", lo_resposta.get("731-000"));
		assertEquals("VISA ELECTRON", lo_resposta.get("040-000"));
		assertTrue(Log("servidor/servidor.log").contains("Cartão Vender R$ 22,00 sequencial"));
	}

	@Test
	@Order(5)
	void aSaleInInstalmentsByTheAdministratorComesFromTheTags731And732() throws Exception {
		Map<String, String> lo_resposta = Vender("003-000 = 9000", "731-000 = 1", "732-000 = 2", "018-000 = 3", "999-999 = 0");
		assertEquals("03", lo_resposta.get("018-000"));
		assertEquals("12", lo_resposta.get("011-000"));
		assertEquals("2", lo_resposta.get("732-000"));
		assertTrue(Log("cliente/cliente.log").contains("coletado: Administradora"));
	}

	@Test
	@Order(6)
	void aVoucherSaleByCode60IsApproved() throws Exception {
		Map<String, String> lo_resposta = Vender("003-000 = 1200", "011-000 = 60", "999-999 = 0");
		assertEquals("60", lo_resposta.get("011-000"));
		assertTrue(Log("cliente/cliente.log").contains("coletado: Voucher"));
	}

	@Test
	@Order(7)
	void aDigitalPaymentByPixIsPaidByTheQrCodeAndConfirmed() throws Exception {
		Map<String, String> lo_resposta = Operar("REDE SERVICOS", "000-000 = CARTDIGI", "003-000 = 1500", "701-000 = 0", "999-999 = 0");
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("PAGAMENTO APROVADO", lo_resposta.get("031-000"));
		assertTrue(Log("servidor/servidor.log").contains("o pagador lê o QR code"));
		// Counted before confirming, so only one more occurrence is awaited.
		int ln_confirmadas = Contar(Log("servidor/servidor.log"), "perna 3 resposta 00: CONFIRMADA");
		Requisitar("000-000 = CNF", "001-000 = " + lo_resposta.get("001-000"), "999-999 = 0");
		assertEquals("CNF", Esperar("IntPos.Sts", 20).get("000-000"));
		assertTrue(EsperarServidor("perna 3 resposta 00: CONFIRMADA", ln_confirmadas + 1), () -> Log("servidor/servidor.log"));
	}

	@Test
	@Order(8)
	void aServiceFeeAndAFirstInstalmentDateLeaveEveryResponseTagOnItsOwnLine() throws Exception {
		Map<String, String> lo_resposta = Vender("003-000 = 1300", "011-000 = 10", "727-000 = 150", "210-013 = 20270115", "999-999 = 0");
		// Every key must look like NNN-NNN; a value spilled onto a line of its own would show up
		// as a malformed key.
		assertTrue(lo_resposta.keySet().stream().allMatch(ls_tag -> ls_tag.matches("\\d{3}-\\d{3}")), lo_resposta::toString);
		assertEquals("10", lo_resposta.get("011-000"), lo_resposta::toString);
		assertEquals("20270115", lo_resposta.get("210-013"));
		assertFalse(lo_resposta.containsKey("728-000"), lo_resposta::toString);
	}

	@Test
	@Order(11)
	void aCancelFindsTheSaleOnTheServerAndIsApprovedWithItsReceipt() throws Exception {
		Map<String, String> lo_venda = Vender("003-000 = 3300", "011-000 = 10", "999-999 = 0");
		// The cancel stops at the "Processar" step, which Operar confirms only while the flag is
		// set; finally resets it even when Operar fails.
		ib_processar_confirmar = true;
		Map<String, String> lo_resposta;
		try {
			// The cancel identifies the sale by its 012-000 and 022-000 values; the first argument
			// is the text expected after "coletado: " in the client log.
			lo_resposta = Operar("411111**********", "000-000 = CNC", "003-000 = 3300", "003-199 = 3300", "010-000 = REDE SIMULADA", "012-000 = " + lo_venda.get("012-000"),
					"022-000 = " + lo_venda.get("022-000"), "999-999 = 0");
		} finally {
			ib_processar_confirmar = false;
		}
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("REDE SIMULADA", lo_resposta.get("010-000"));
		assertTrue(lo_resposta.containsValue("\"Administração Cancelar REDE SIMULADA\"") && lo_resposta.containsValue("\"VALOR R$ 33,00\""), lo_resposta::toString);
		assertTrue(Log("servidor/servidor.log").contains("Administração Cancelar R$ 33,00 sequencial"));
		int ln_confirmadas = Contar(Log("servidor/servidor.log"), "resposta 000: CONFIRMADA");
		Requisitar("000-000 = CNF", "001-000 = " + lo_resposta.get("001-000"), "999-999 = 0");
		assertEquals("CNF", Esperar("IntPos.Sts", 20).get("000-000"));
		assertTrue(EsperarServidor("resposta 000: CONFIRMADA", ln_confirmadas + 1), () -> Log("servidor/servidor.log"));
	}

	@Test
	@Order(12)
	void aCancelOfAnUnknownTransactionIsRefusedWithStatus78() throws Exception {
		// Log length before the request, so only the lines this test adds are checked.
		int ln_servidor = Log("servidor/servidor.log").length();
		Map<String, String> lo_resposta = Operar(null, "000-000 = CNC", "003-000 = 4400", "003-199 = 4400", "010-000 = REDE SIMULADA", "012-000 = 424242",
				"022-000 = " + new lib.type.VBIDatetime().toString("ddMMyyyy"), "999-999 = 0");
		assertEquals("78", lo_resposta.get("009-000"), lo_resposta::toString);
		String ls_servidor = Log("servidor/servidor.log").substring(ln_servidor);
		assertTrue(ls_servidor.contains("documento 424242") && ls_servidor.contains("Transação original não encontrada") && !ls_servidor.contains("Administração Cancelar R$"), ls_servidor);
	}

	@Test
	@Order(14)
	void anAdministrativeCode91LooksForThePendingTransactionsOnTheServer() throws Exception {
		int ln_consultas = Contar(Log("servidor/servidor.log"), "pede transacao_consultar");
		Map<String, String> lo_resposta = Operar(null, "000-000 = ADM", "011-000 = 91", "999-999 = 0");
		assertEquals("91", lo_resposta.get("011-000"));
		assertTrue(Contar(Log("servidor/servidor.log"), "pede transacao_consultar") > ln_consultas, () -> Log("servidor/servidor.log"));
	}

	@Test
	@Order(15)
	void anAdministrativeCode10WithTheSaleDataCancelsTheSale() throws Exception {
		Map<String, String> lo_venda = Vender("003-000 = 4100", "011-000 = 10", "999-999 = 0");
		ib_processar_confirmar = true;
		Map<String, String> lo_resposta;
		try {
			lo_resposta = Operar(null, "000-000 = ADM", "011-000 = 10", "003-000 = 4100", "003-199 = 4100", "010-000 = REDE SIMULADA", "012-000 = " + lo_venda.get("012-000"),
					"022-000 = " + lo_venda.get("022-000"), "999-999 = 0");
		} finally {
			ib_processar_confirmar = false;
		}
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("51", lo_resposta.get("730-000"));
		assertTrue(Log("servidor/servidor.log").contains("Administração Cancelar R$ 41,00 sequencial"));
		Requisitar("000-000 = CNF", "001-000 = " + lo_resposta.get("001-000"), "999-999 = 0");
		assertEquals("CNF", Esperar("IntPos.Sts", 20).get("000-000"));
	}

	/** The services network takes the card typed only; the operator types it and the bill's bar code. */
	@Test
	@Order(16)
	void anAdministrativeCode93PaysTheBillWithTheTypedCard() throws Exception {
		Map<String, String> lo_digitos = Map.of("Número do cartão", "4111111111111111", "Validade", "1228", "Código de segurança", "123", "Código de barras",
				"00191000000000025000000000000000000000000000", "Vencimento", "311226");
		// Operar types these digits at the steps with these names; finally removes them so later
		// tests press only Enter.
		io_teclas.putAll(lo_digitos);
		ib_processar_confirmar = true;
		Map<String, String> lo_resposta;
		try {
			lo_resposta = Operar(null, "000-000 = ADM", "011-000 = 93", "003-000 = 2500", "999-999 = 0");
		} finally {
			ib_processar_confirmar = false;
			io_teclas.keySet().removeAll(lo_digitos.keySet());
		}
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("REDE SERVICOS", lo_resposta.get("010-000"));
		assertEquals("10", lo_resposta.get("730-000"));
		assertTrue(Log("servidor/servidor.log").contains("Cartão Pagar R$ 25,00 sequencial"));
		Requisitar("000-000 = CNF", "001-000 = " + lo_resposta.get("001-000"), "999-999 = 0");
		assertEquals("CNF", Esperar("IntPos.Sts", 20).get("000-000"));
	}

	@Test
	@Order(20)
	void anUndoAskedByTheProgramAndAcceptedByTheOperatorUndoesTheSaleAtTheServer() throws Exception {
		Map<String, String> lo_resposta = Vender(2000);
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		int ln_desfeitas = Contar(Log("servidor/servidor.log"), "resposta 078: DESFEITA");

		// After NCN the client asks the operator; EsperarCliente waits for the question and Enter
		// accepts the undo.
		Requisitar("000-000 = NCN", "001-000 = " + lo_resposta.get("001-000"), "999-999 = 0");
		assertEquals("NCN", Esperar("IntPos.Sts", 20).get("000-000"));
		EsperarCliente("cancelamento da venda", 4);
		Teclar(KeyEvent.VK_ENTER);
		assertTrue(EsperarServidor("resposta 078: DESFEITA", ln_desfeitas + 1), () -> Log("servidor/servidor.log"));
	}

	@Test
	@Order(21)
	void aConfirmationOfAnUnknownTransactionIsAcknowledgedAndSendsNothing() throws Exception {
		// The number of "perna 3" lines must be unchanged afterwards, showing that nothing was
		// sent to the server.
		int ln_confirmadas = Contar(Log("servidor/servidor.log"), "perna 3");
		Requisitar("000-000 = CNF", "001-000 = 99999", "999-999 = 0");
		assertEquals("99999", Esperar("IntPos.Sts", 20).get("001-000"));
		// Gives the client 3 s to produce a response or a server message that must not come.
		Thread.sleep(3000);
		assertFalse(Files.exists(io_resp.resolve("IntPos.001")));
		assertEquals(ln_confirmadas, Contar(Log("servidor/servidor.log"), "perna 3"));
	}

	@Test
	@Order(22)
	void aMalformedRequestIsKeptAsErrorAndAnsweredWithStatus78() throws Exception {
		int ln_sequencial = ++in_sequencial;
		// "VALOR 10,00" is not in NNN-NNN = value form, which makes the request malformed.
		Requisitar("000-000 = CRT", "001-000 = " + ln_sequencial, "003-000 = 1000", "VALOR 10,00", "999-999 = 0");
		try {
			Map<String, String> lo_resposta = Esperar("IntPos.001", 20);
			assertEquals("78", lo_resposta.get("009-000"));
			assertEquals(String.valueOf(ln_sequencial), lo_resposta.get("001-000"));
			assertTrue(lo_resposta.get("030-000").contains("inválido"));
			Path lo_erro = io_req.resolve("IntPos.001.Error");
			// Waits up to 5 s for the client to keep the request as IntPos.001.Error.
			for (int ln_1 = 0; ln_1 < 50 && !Files.exists(lo_erro); ln_1++)
				Thread.sleep(100);
			assertTrue(Files.readString(lo_erro, StandardCharsets.ISO_8859_1).contains("VALOR 10,00"));
			assertFalse(Files.exists(io_req.resolve("IntPos.001")));
		} finally {
			// Dismisses the client's failure message even when an assertion failed, so later key
			// presses are not absorbed by it.
			EsperarCliente("Falha no processamento", 10);
			Teclar(KeyEvent.VK_ENTER);
		}
	}

	@Test
	@Order(19)
	void aChequeIsConsultedAtTheServicesNetwork() throws Exception {
		io_teclas.put("D.V.", "5");
		io_teclas.put("Quantidade", "1");
		Map<String, String> lo_resposta = Operar("REDE SERVICOS", "000-000 = CHQ", "003-000 = 5000", "007-000 = 12345678909", "033-000 = 001", "034-000 = 1234", "036-000 = 123456",
				"038-000 = 000123", "999-999 = 0");
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("REDE SERVICOS", lo_resposta.get("010-000"));
		assertEquals("04", lo_resposta.get("730-000"));
		assertEquals("000123", lo_resposta.get("038-000"));
		assertTrue(Log("servidor/servidor.log").contains("Cheque Consultar R$ 50,00"));
		assertTrue(Log("cliente/cliente.log").contains("coleta: Banco") && Log("cliente/cliente.log").contains("coletado: 1234"));
	}

	@Test
	@Order(10)
	void anAdministrativeCodeZeroReprintsTheReceipt() throws Exception {
		Map<String, String> lo_resposta = Operar("REDE SIMULADA", "000-000 = ADM", "011-000 = 0", "999-999 = 0");
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		assertEquals("0", lo_resposta.get("011-000"));
		assertTrue(lo_resposta.containsKey("713-001"), lo_resposta::toString);
		assertTrue(Log("servidor/servidor.log").contains("Reimprimir"));
	}

	@Test
	@Order(13)
	void anAdministrativeRequestWithoutCodeOffersTheListAndItsCancellationAnswers78() throws Exception {
		int ln_sequencial = ++in_sequencial;
		Requisitar("000-000 = ADM", "001-000 = " + ln_sequencial, "999-999 = 0");
		assertEquals("ADM", Esperar("IntPos.Sts", 20).get("000-000"));
		try {
			// Waits 3 s for the list to appear; Escape cancels it, and the client answers with
			// status 78.
			Thread.sleep(3000);
			Teclar(KeyEvent.VK_ESCAPE);
			Map<String, String> lo_resposta = Esperar("IntPos.001", 20);
			assertEquals("78", lo_resposta.get("009-000"));
			assertTrue(lo_resposta.get("030-000").startsWith("Operação cancelada"));
		} finally {
			EsperarCliente("Falha no processamento", 10);
			Teclar(KeyEvent.VK_ENTER);
		}
	}

	/**
	 * Writes the request and, until the response comes, confirms with Enter each step the client is
	 * left at (the option offered, the value the program gave, a message); the confirmation of the data
	 * to send ("Processar") only when ib_processar_confirmar; nothing while a request waits for the server's answer or the QR code for the payer.
	 */
	private static Map<String, String> Operar(String as_rede, String as_cabecalho, String... as_linhas) throws Exception {
		// The sequential follows the header line, and the caller's lines come after it.
		int ln_sequencial = ++in_sequencial;
		List<String> lo_linhas = new ArrayList<>(List.of(as_cabecalho, "001-000 = " + ln_sequencial));
		lo_linhas.addAll(Arrays.asList(as_linhas));
		// Log length at the start, so only this operation's client log lines are examined.
		int ln_inicio = Log("cliente/cliente.log").length();
		Requisitar(lo_linhas.toArray(new String[0]));
		// substring(10) drops "000-000 = ", so the status must echo the command, for example
		// "CRT".
		assertEquals(as_cabecalho.substring(10), Esperar("IntPos.Sts", 20).get("000-000"));
		String ls_log = "";
		long ln_parado = System.currentTimeMillis();
		// Polls every 200 ms, up to 60 s, until the response appears.
		for (long ln_fim = ln_parado + 60000; !Files.exists(io_resp.resolve("IntPos.001")) && System.currentTimeMillis() < ln_fim; Thread.sleep(200)) {
			String ls_atual = Log("cliente/cliente.log");
			ls_atual = ls_atual.substring(Math.min(ln_inicio, ls_atual.length()));
			// A changed log restarts the idle timer. Otherwise Enter is pressed only after 1.5 s
			// of silence, outside an unconfirmed "Processar", with no "perna: 1," line still
			// lacking its "perna: 2,", and with no "AGUARDANDO PAGAMENTO" after the last "perna:
			// 2,"; with no such line, lastIndexOf + 1 is 0 and the whole log is searched.
			if (!ls_atual.equals(ls_log)) {
				ls_log = ls_atual;
				ln_parado = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - ln_parado > 1500 && (ib_processar_confirmar || !ls_log.endsWith("coleta: Processar\n"))
					&& Contar(ls_log, "perna: 1,") <= Contar(ls_log, "perna: 2,") && !ls_log.substring(ls_log.lastIndexOf("perna: 2,") + 1).contains("AGUARDANDO PAGAMENTO")) {
				// The step is named only while the last "coleta: " is newer than the last
				// "coletado: "; for "coleta: Validade" with io_teclas Validade=1228, the digits 1,
				// 2, 2, 8 are typed before Enter.
				String ls_passo = ls_log.lastIndexOf("coleta: ") > ls_log.lastIndexOf("coletado: ") ? ls_log.substring(ls_log.lastIndexOf("coleta: ") + 8).split("\n")[0].trim() : "";
				for (char lc : io_teclas.getOrDefault(ls_passo, "").toCharArray())
					Teclar(KeyEvent.VK_0 + lc - '0');
				Teclar(KeyEvent.VK_ENTER);
				// Restarts the idle timer so the next press waits for the client's reaction.
				ln_parado = System.currentTimeMillis();
			}
		}
		// Esperar allows 20 s more and asserts that the file came.
		Map<String, String> lo_resposta = Esperar("IntPos.001", 20);
		assertEquals(String.valueOf(ln_sequencial), lo_resposta.get("001-000"));
		if (as_rede != null)
			assertTrue(Log("cliente/cliente.log").substring(ln_inicio).contains("coletado: " + as_rede), lo_resposta::toString);
		return lo_resposta;
	}

	/** A card sale approved and confirmed by the program; its response. */
	private static Map<String, String> Vender(String... as_linhas) throws Exception {
		// Unlike Vender(int), this one confirms the sale and waits for the server to log one more
		// confirmation.
		Map<String, String> lo_resposta = Operar("REDE SIMULADA", "000-000 = CRT", as_linhas);
		assertEquals("0", lo_resposta.get("009-000"), lo_resposta::toString);
		int ln_confirmadas = Contar(Log("servidor/servidor.log"), "resposta 000: CONFIRMADA");
		Requisitar("000-000 = CNF", "001-000 = " + lo_resposta.get("001-000"), "999-999 = 0");
		assertEquals("CNF", Esperar("IntPos.Sts", 20).get("000-000"));
		assertTrue(EsperarServidor("resposta 000: CONFIRMADA", ln_confirmadas + 1), () -> Log("servidor/servidor.log"));
		return lo_resposta;
	}

	/** A credit sale paid at once. */
	private static Map<String, String> Vender(int an_centavos) throws Exception {
		// Not confirmed, so the caller confirms it (order 2) or undoes it (order 20).
		return Operar("REDE SIMULADA", "000-000 = CRT", "003-000 = " + an_centavos, "011-000 = 10", "999-999 = 0");
	}

	private static void Requisitar(String... as_linhas) throws Exception {
		// Old response files are deleted first so that Esperar cannot read a previous answer.
		Files.deleteIfExists(io_resp.resolve("IntPos.001"));
		Files.deleteIfExists(io_resp.resolve("IntPos.Sts"));
		Files.writeString(io_req.resolve("IntPos.tmp"), String.join("\r\n", as_linhas) + "\r\n", StandardCharsets.ISO_8859_1);
		// Written under another name and then moved atomically, so the client never reads a
		// half-written request.
		Files.move(io_req.resolve("IntPos.tmp"), io_req.resolve("IntPos.001"), StandardCopyOption.ATOMIC_MOVE);
	}

	private static Map<String, String> Esperar(String as_arquivo, int an_segundos) throws Exception {
		Path lo_arquivo = io_resp.resolve(as_arquivo);
		// Checks every 100 ms, an_segundos × 10 times.
		for (int ln_1 = 0; ln_1 < an_segundos * 10 && !Files.exists(lo_arquivo); ln_1++)
			Thread.sleep(100);
		assertTrue(Files.exists(lo_arquivo), () -> as_arquivo + " não veio\n" + Log("cliente/cliente.log"));
		// The client's temporary response file must be gone by the time the final file exists.
		assertFalse(Files.exists(io_resp.resolve("IntPos.tmp")));
		Map<String, String> lo_tags = new LinkedHashMap<>();
		for (String ls_linha : Files.readAllLines(lo_arquivo, StandardCharsets.ISO_8859_1))
			lo_tags.put(ls_linha.substring(0, 7), ls_linha.substring(10));
		// The last tag must be 999-999 = 0.
		assertEquals("0", lo_tags.get("999-999"));
		return lo_tags;
	}

	private static void EsperarCliente(String as_texto, int an_segundos) throws Exception {
		for (int ln_1 = 0; ln_1 < an_segundos * 10 && !Log("cliente/cliente.log").contains(as_texto); ln_1++)
			Thread.sleep(100);
		Thread.sleep(1000);
	}

	private static boolean EsperarServidor(String as_texto, int an_vezes) throws Exception {
		// Waits up to about 30 s; the caller asserts on the result with the server log as its
		// message.
		for (int ln_1 = 0; ln_1 < 300; ln_1++) {
			if (Contar(Log("servidor/servidor.log"), as_texto) >= an_vezes)
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	private static void Teclar(int an_tecla) throws Exception {
		// Robot sends real key events to whichever window has focus, which here is expected to be
		// the client.
		Robot lo_robot = new Robot();
		lo_robot.keyPress(an_tecla);
		lo_robot.keyRelease(an_tecla);
		// The 500 ms pause lets the client react before the next key.
		Thread.sleep(500);
	}

	private static int Contar(String as_texto, String as_parte) {
		// A limit of -1 keeps trailing empty pieces, so pieces − 1 counts non-overlapping
		// occurrences: "a,b," split on "," gives 3 pieces and a count of 2.
		return as_texto.split(java.util.regex.Pattern.quote(as_parte), -1).length - 1;
	}

	private static String Log(String as_arquivo) {
		try {
			// Names without "/" are looked for under cliente/; logs are decoded as UTF-8, while
			// request and response files use ISO-8859-1.
			return new String(Files.readAllBytes(io_dir.resolve(as_arquivo.contains("/") ? as_arquivo : "cliente/" + as_arquivo)), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			// A read failure returns the exception text instead of throwing, so polling loops just
			// keep waiting.
			return ex.toString();
		}
	}

	private static Process Processo(Path ao_dir, String as_log, String... as_comando) throws Exception {
		List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		lo_comando.addAll(Arrays.asList(as_comando));
		// Same launch as in the bench: the test JVM's java and class path, the working folder
		// ao_dir, and merged output in as_log.
		return new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve(as_log).toFile()).start();
	}

	private static int PortaLivre() throws Exception {
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			return lo_socket.getLocalPort();
		}
	}

	private static boolean Escutando(int an_porta) {
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
