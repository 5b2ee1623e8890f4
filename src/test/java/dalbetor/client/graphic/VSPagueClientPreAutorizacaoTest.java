package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The card jobs of the main window other than the sale, worked as the operator from the menu and
 * the F-keys, with the payment server and the PIN-pad stand-ins (a swiped card 4111 1111 1111 1111,
 * PIN 1234): the confirmation of a transaction the server holds pending, the balance, the
 * withdrawal, the financed plan, the address check and the pre-authorisation (request, addition,
 * search, capture, and a capture with no pre-authorisation). Stand-ins and client are started once,
 * the jobs run in the order of the tests' names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientPreAutorizacaoTest {

	@TempDir
	static Path io_dir;
	private static final List<Process> io_processos = new ArrayList<>();
	private static Path io_log_cliente, io_log_servidor;
	private static Writer io_comandos;
	/** Authorisation code of the pre-authorisation requested, once there is one. */
	private static String is_autorizacao;

	private static Process Iniciar(Path ao_dir, String as_log, String... as_comando) throws Exception {
		List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		lo_comando.addAll(Arrays.asList(as_comando));
		Process lo_processo = new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve(as_log).toFile()).start();
		io_processos.add(lo_processo);
		return lo_processo;
	}

	private static int PortaLivre() throws Exception {
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			return lo_socket.getLocalPort();
		}
	}

	@BeforeAll
	static void Iniciar() throws Exception {
		int ln_porta = PortaLivre(), ln_pinpad = PortaLivre();
		Path lo_servidor = Files.createDirectories(io_dir.resolve("servidor")), lo_cliente = Files.createDirectories(io_dir.resolve("cliente"));
		Files.writeString(lo_servidor.resolve("configuracao.xml"), Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml")).replace("<in_port>60910</in_port>", "<in_port>" + ln_pinpad + "</in_port>"));
		// a sale of 15,00 the server holds pending (its NSU is 1), for the confirmation
		Files.writeString(lo_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_servidor.resolve("chaves.p12")).replace("configuracao=stubs/resources/payment-server-configuracao.xml", "configuracao=configuracao.xml")
				+ "\npendente.1.terminal=000001/0001/002\npendente.1.rede=REDE SIMULADA\npendente.1.valor=15.00\npendente.1.cartao=4111111111111111\n");
		Files.writeString(lo_servidor.resolve("pinpad.properties"), Files.readString(Path.of("stubs/resources/pinpad-standin.properties")).replace("porta=60910", "porta=" + ln_pinpad));
		Files.copy(Path.of("pom.xml"), lo_cliente.resolve("pom.xml"));
		Iniciar(lo_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(ln_porta), "servidor.properties");
		Iniciar(lo_servidor, "pinpad.log", "pinpad.standin.PinpadStandIn", "pinpad.properties");
		for (int ln_1 = 0; ln_1 < 300 && !(Escutando(ln_porta) && Escutando(ln_pinpad)); ln_1++)
			Thread.sleep(100);
		io_log_servidor = lo_servidor.resolve("servidor.log");
		io_log_cliente = lo_cliente.resolve("cliente.log");
		Process lo_cliente_processo = Iniciar(lo_cliente, "cliente.log", "-Djavax.net.ssl.trustStore=" + lo_servidor.resolve("chaves.p12"), "-Djavax.net.ssl.trustStorePassword=standin",
				"-Djavax.net.ssl.trustStoreType=PKCS12", "dalbetor.client.graphic.VSPagueClientOperador", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(ln_porta), "-ativacaoServer");
		io_comandos = new OutputStreamWriter(lo_cliente_processo.getOutputStream(), StandardCharsets.UTF_8);
		Esperar(io_log_cliente, 0, "modo de processamento");
	}

	@AfterAll
	static void Encerrar() throws Exception {
		for (Process lo_processo : io_processos)
			lo_processo.destroyForcibly().waitFor();
	}

	private static boolean Escutando(int an_porta) {
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private static String Ler(Path ao_log) throws Exception {
		return new String(Files.readAllBytes(ao_log), StandardCharsets.UTF_8);
	}

	/** Waits for the text in the log after the position given; returns the log from there. */
	private static String Esperar(Path ao_log, int an_inicio, String as_texto) throws Exception {
		String ls_log = "";
		for (int ln_1 = 0; ln_1 < 600; ln_1++) {
			ls_log = Ler(ao_log);
			ls_log = ls_log.substring(Math.min(an_inicio, ls_log.length()));
			if (ls_log.contains(as_texto))
				return ls_log;
			Thread.sleep(100);
		}
		return fail("esperado <" + as_texto + "> em " + ao_log.getFileName() + ":\n" + ls_log);
	}

	private static void Comando(String as_comando) throws Exception {
		io_comandos.write(as_comando + "\n");
		io_comandos.flush();
	}

	/** Asks for the screen until it shows the text; returns the screen. */
	private static String Tela(String as_texto) throws Exception {
		for (int ln_1 = 0; ln_1 < 60; ln_1++) {
			int ln_inicio = Ler(io_log_cliente).length();
			Comando("tela");
			String ls_tela = Esperar(io_log_cliente, ln_inicio, "OPERADOR|tela");
			if (ls_tela.contains(as_texto))
				return ls_tela;
			Thread.sleep(500);
		}
		return fail("a tela não mostrou <" + as_texto + ">:\n" + Ler(io_log_cliente));
	}

	/** Types the keys once the window shown has had time to take the focus. */
	private static void Teclar(String as_teclas) throws Exception {
		Thread.sleep(700);
		Comando("teclas " + as_teclas);
	}

	/**
	 * Opens the job (a menu path or an F-key) and answers its fields in turn: pairs of the field's
	 * name (as the client logs it: "coleta: name", up to the line's end) and the keys typed, each
	 * sent once the field asks, leaving the window time to take the focus. Returns where the job
	 * starts in the client's log.
	 */
	private static int Fazer(String as_abrir, String... as_passos) throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_posicao = ln_inicio;
		Comando(as_abrir);
		// the end of the job before (its leg 3) may still hold the client: the operator closes the notice and tries again
		for (int ln_1 = 0; ln_1 < 100 && !Ler(io_log_cliente).substring(ln_inicio).contains("transacao iniciada"); ln_1++)
			if (ln_1 % 20 == 19 && Tela("").contains("Há uma transação em andamento")) {
				Comando("teclas {ENTER}");
				Thread.sleep(1000);
				Comando(as_abrir);
			} else
				Thread.sleep(100);
		for (int ln_1 = 0; ln_1 < as_passos.length; ln_1 += 2) {
			String ls_passo = "coleta: " + as_passos[ln_1] + "\n";
			ln_posicao += Esperar(io_log_cliente, ln_posicao, ls_passo).indexOf(ls_passo) + ls_passo.length();
			Thread.sleep(500);
			Comando("teclas " + as_passos[ln_1 + 1]);
		}
		return ln_inicio;
	}

	/** The approval: its receipt on screen (returned), printed as correct, leg 3 confirmed on the server. */
	private static String Aprovada(int an_inicio, String as_mensagem) throws Exception {
		int ln_servidor = Ler(io_log_servidor).length();
		String ls_log = Esperar(io_log_cliente, an_inicio, "1 - " + as_mensagem);
		Matcher lo_nsu = Pattern.compile("perna: 2, .*nsu: (\\d+), resposta: 00, .*autorizacao: (\\d+)").matcher(ls_log);
		assertTrue(lo_nsu.find(), ls_log);
		String ls_tela = Tela("VIA CLIENTE");
		assertTrue(ls_tela.contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|") && ls_tela.contains("|CARTAO ************1111|") && ls_tela.contains("|NSU " + lo_nsu.group(1) + " AUT " + lo_nsu.group(2) + "|"), ls_tela);
		Teclar("{ENTER}");
		Tela("Impressão correta?");
		Teclar("{ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
		return ls_tela + "|AUT=" + lo_nsu.group(2);
	}

	/** The refusal with the server's reason on screen, and nothing left running. */
	private static void Recusada(int an_inicio, String as_mensagem) throws Exception {
		String ls_log = Esperar(io_log_cliente, an_inicio, "perna: 2, ");
		assertTrue(!ls_log.contains("resposta: 00,"), ls_log);
		Tela(as_mensagem);
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
	}

	@Test
	void aTheConfirmationFindsThePendingSaleByItsDocumentAndConfirmsIt() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length();
		int ln_inicio = Fazer("menu Cartão|Confirmar", "Data Transação Original", new SimpleDateFormat("ddMMyy").format(new Date()) + "{ENTER}", "Documento", "1{ENTER}", "Valor original", "1500{ENTER}",
				"Valor", "1500{ENTER}");
		Tela("Transação sem alteração, resolvida automaticamente");
		Esperar(io_log_servidor, ln_servidor, "consulta da confirmação, documento 1: sequencial");
		Esperar(io_log_servidor, ln_servidor, ": CONFIRMADA");
		Teclar("{ENTER}");
		assertTrue(Tela("VIA ESTABELECIMENTO").contains("|VALOR R$ 15,00|NSU 1 AUT "));
		Comando("botao Fechar");
		Tela("Impressão correta?");
		Teclar("{ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void bTheBalanceIsTheCardLimitLessWhatTheServerRecordsHoldAgainstTheCard() throws Exception {
		// limit 5000,00 (valor_maximo) less the sale of 15,00 confirmed
		int ln_inicio = Fazer("menu Cartão|Consultar|Saldo", "Tipo do Cartão", "{ENTER}");
		assertTrue(Aprovada(ln_inicio, "SALDO DISPONIVEL R$ 4985,00").contains("|SALDO DISPONIVEL R$ 4985,00|"));
	}

	@Test
	void cTheWithdrawalIsApprovedWithItsReceipt() throws Exception {
		int ln_inicio = Fazer("menu Cartão|Sacar", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "5000{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("|Cartão Sacar REDE SIMULADA|") && ls_tela.contains("|VALOR R$ 50,00|"), ls_tela);
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("tipo: Débito, senha digitada: true"));
	}

	@Test
	void dTheFinancedPlanComesFromTheAmountTheInstalmentsAndTheRate() throws Exception {
		int ln_inicio = Fazer("botao F12", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Financiado pelo", "{ENTER}", "Parcelas", "6{ENTER}", "Rede", "{ENTER}", "Valor",
				"60000{ENTER}");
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
		if (is_autorizacao == null) {
			int ln_inicio = Fazer("botao F3", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "15000{ENTER}");
			String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
			assertTrue(ls_tela.contains("|VALOR R$ 150,00|"), ls_tela);
			is_autorizacao = ls_tela.substring(ls_tela.lastIndexOf("|AUT=") + 5);
		}
		return is_autorizacao;
	}

	@Test
	void fThePreAuthorisationIsRequested() throws Exception {
		is_autorizacao = null;
		assertTrue(PreAutorizacao().matches("\\d{6}"));
	}

	@Test
	void gAnAdditionRaisesThePreAuthorisationFoundByItsCode() throws Exception {
		String ls_autorizacao = PreAutorizacao();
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
		int ln_inicio = Fazer("botao F4", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "12000{ENTER}", "Autorização", ls_autorizacao + "{ENTER}");
		String ls_tela = Aprovada(ln_inicio, "TRANSACAO APROVADA");
		assertTrue(ls_tela.contains("|VALOR R$ 120,00|") && ls_tela.contains(" AUT " + ls_autorizacao + "|AUTORIZADO R$ ") && ls_tela.contains(" CAPTURADA|"), ls_tela);
		// the same pre-authorisation cannot be captured again
		ln_inicio = Fazer("botao F4", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "1000{ENTER}", "Autorização", ls_autorizacao + "{ENTER}");
		Recusada(ln_inicio, "PRE-AUTORIZACAO JA CAPTURADA");
	}

	@Test
	void jACaptureWithNoPreAuthorisationIsRefused() throws Exception {
		int ln_inicio = Fazer("botao F4", "Tipo do Cartão", "{ENTER}", "Forma de Pagamento", "{ENTER}", "Rede", "{ENTER}", "Valor", "1000{ENTER}", "Autorização", "999999{ENTER}");
		Recusada(ln_inicio, "PRE-AUTORIZACAO NAO ENCONTRADA");
	}
}
