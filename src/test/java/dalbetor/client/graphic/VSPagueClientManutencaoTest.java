package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * From the main window, as the operator does them, with the payment server and the PIN-pad
 * stand-ins: the card promotions consulted with the PIN-pad and redeemed, and the tray icon's menu
 * (worked through its own listeners where the display has no tray). Stand-ins and client are
 * started once; the jobs run in the order of the tests' names, the client's exit last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientManutencaoTest {

	@TempDir
	static Path io_dir;
	private static final List<Process> io_processos = new ArrayList<>();
	private static Path io_log_cliente, io_log_servidor, io_log_pinpad;
	private static Writer io_comandos;
	private static Process io_cliente, io_pinpad;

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

	private static boolean Escutando(int an_porta) {
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@BeforeAll
	static void Iniciar() throws Exception {
		int ln_porta = PortaLivre(), ln_pinpad = PortaLivre();
		Path lo_servidor = Files.createDirectories(io_dir.resolve("servidor"));
		Files.writeString(lo_servidor.resolve("configuracao.xml"), Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml")).replace("<in_port>60910</in_port>", "<in_port>" + ln_pinpad + "</in_port>"));
		Files.writeString(lo_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_servidor.resolve("chaves.p12")).replace("configuracao=stubs/resources/payment-server-configuracao.xml", "configuracao=configuracao.xml"));
		Files.writeString(lo_servidor.resolve("pinpad.properties"), Files.readString(Path.of("stubs/resources/pinpad-standin.properties")).replace("porta=60910", "porta=" + ln_pinpad));
		Files.copy(Path.of("pom.xml"), Files.createDirectories(io_dir.resolve("cliente")).resolve("pom.xml"));
		Iniciar(lo_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(ln_porta), "servidor.properties");
		io_pinpad = Iniciar(lo_servidor, "pinpad.log", "pinpad.standin.PinpadStandIn", "pinpad.properties");
		for (int ln_1 = 0; ln_1 < 300 && !(Escutando(ln_porta) && Escutando(ln_pinpad)); ln_1++)
			Thread.sleep(100);
		io_log_servidor = lo_servidor.resolve("servidor.log");
		io_log_pinpad = lo_servidor.resolve("pinpad.log");
		io_log_cliente = io_dir.resolve("cliente").resolve("cliente.log");
		io_cliente = Iniciar(io_dir.resolve("cliente"), "cliente.log", "-Djavax.net.ssl.trustStore=" + lo_servidor.resolve("chaves.p12"), "-Djavax.net.ssl.trustStorePassword=standin",
				"-Djavax.net.ssl.trustStoreType=PKCS12", "dalbetor.client.graphic.VSPagueClientOperador", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(ln_porta), "-ativacaoServer");
		io_comandos = new OutputStreamWriter(io_cliente.getOutputStream(), StandardCharsets.UTF_8);
		Esperar(io_log_cliente, 0, "modo de processamento");
	}

	@AfterAll
	static void Encerrar() throws Exception {
		for (Process lo_processo : io_processos)
			lo_processo.destroyForcibly().waitFor();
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

	/** Sends the command once the client logged as_passo after an_inicio, leaving the window time to take the focus. */
	private static void Passo(int an_inicio, String as_passo, String... as_comandos) throws Exception {
		Esperar(io_log_cliente, an_inicio, "coleta: " + as_passo);
		Thread.sleep(500);
		for (String ls_comando : as_comandos)
			Comando(ls_comando);
	}

	/** Sends the command (tela, janelas, tabelas) until its answer shows the text (in any case); returns the answer. */
	private static String Mostrar(String as_comando, String as_texto) throws Exception {
		for (int ln_1 = 0; ln_1 < 60; ln_1++) {
			int ln_inicio = Ler(io_log_cliente).length();
			Comando(as_comando);
			String ls_tela = Esperar(io_log_cliente, ln_inicio, "OPERADOR|" + as_comando);
			if (ls_tela.toUpperCase().contains(as_texto.toUpperCase()))
				return ls_tela;
			Thread.sleep(500);
		}
		return fail("<" + as_comando + "> não mostrou <" + as_texto + ">:\n" + Ler(io_log_cliente));
	}

	@Test
	void aPromotionsConsultReadsTheCardOnThePinpadAndTheRedeemIsRecordedByTheServer() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Transação|Cartão|Consultar");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		String ls_log = Esperar(io_log_cliente, ln_inicio, "2 PROMOCAO(OES) DISPONIVEL(IS)");
		assertTrue(ls_log.contains("tipo: Administração Cartão Consultar") && ls_log.contains("entrada: Magnético"), ls_log);
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Promoção", "teclas {ENTER}");
		assertTrue(Esperar(io_log_cliente, ln_inicio, "coletado: CAFE GRATIS").contains("coleta: Quantidade disponível"));
		Passo(ln_inicio, "Quantidade a resgatar", "teclas 2{ENTER}");
		assertTrue(Mostrar("tela", "RESGATE CAFE GRATIS QTD 2|RESTAM 1").contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|"));
		Comando("teclas {ENTER}");
		Mostrar("tela", "CORRETA?");
		Comando("teclas {ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void bARedeemAboveWhatIsLeftIsRefusedAtItsFieldAndWhatIsLeftIsRedeemed() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Transação|Cartão|Consultar");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "2 PROMOCAO(OES) DISPONIVEL(IS)");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Promoção", "teclas {ENTER}");
		assertTrue(Esperar(io_log_cliente, ln_inicio, "coleta: Quantidade a resgatar").contains("coletado: 1"), "resta 1 do resgate anterior");
		Passo(ln_inicio, "Quantidade a resgatar", "teclas 2{ENTER}");
		Mostrar("tela", "Campo <Quantidade a resgatar> não pode ser superior a 1.");
		assertTrue(!Ler(io_log_cliente).substring(ln_inicio).contains("tipo: Administração Cartão Resgatar"), "nada foi enviado ao servidor");
		Comando("teclas {ENTER}");
		Thread.sleep(1500);
		Comando("clicar Quantidade a resgatar");
		Thread.sleep(1000);
		Comando("teclas {END}{BACK_SPACE}1{ENTER}");
		Mostrar("tela", "RESGATE CAFE GRATIS QTD 1|RESTAM 0");
		Comando("teclas {ENTER}");
		Mostrar("tela", "CORRETA?");
		Comando("teclas {ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void cTheTrayModeShowsTheFKeyBarVerticalOrHorizontalInPlaceOfTheMainWindow() throws Exception {
		Comando("bandeja Modo|Vertical");
		String ls_janelas = Mostrar("janelas", "|V$PagueClient|");
		assertTrue(!ls_janelas.contains("|Destaxa|"), ls_janelas);
		String[] ls_tamanho = ls_janelas.replaceAll("(?s).*JANELA\\|JDialog\\|V\\$PagueClient\\|(\\d+)x(\\d+)\\|.*", "$1 $2").split(" ");
		assertTrue(Integer.parseInt(ls_tamanho[1]) > Integer.parseInt(ls_tamanho[0]), ls_janelas);
		Comando("bandeja Modo|Horizontal");
		for (int ln_1 = 0; ln_1 < 50 && Integer.parseInt(ls_tamanho[1]) > Integer.parseInt(ls_tamanho[0]); ln_1++) {
			ls_janelas = Mostrar("janelas", "|V$PagueClient|");
			ls_tamanho = ls_janelas.replaceAll("(?s).*JANELA\\|JDialog\\|V\\$PagueClient\\|(\\d+)x(\\d+)\\|.*", "$1 $2").split(" ");
		}
		assertTrue(Integer.parseInt(ls_tamanho[0]) > Integer.parseInt(ls_tamanho[1]), ls_janelas);
		Comando("bandeja Opções|Visivel");
		ls_janelas = Mostrar("janelas", "|Destaxa|");
		assertTrue(!ls_janelas.contains("|V$PagueClient|"), ls_janelas);
	}

	@Test
	void dTheTrayOptionsKeepTheWindowsOnTopAndShowTheVersion() throws Exception {
		Comando("bandeja Opções|No topo");
		Mostrar("janelas", "|Destaxa|540x346|topo");
		Comando("bandeja Opções|No topo");
		String ls_janelas = Mostrar("janelas", "|Destaxa|");
		for (int ln_1 = 0; ln_1 < 20 && ls_janelas.contains("topo"); ln_1++)
			ls_janelas = Mostrar("janelas", "|Destaxa|");
		assertTrue(!ls_janelas.contains("topo"), ls_janelas);
		Comando("bandeja Sobre");
		Mostrar("tela", "Versão " + Ler(io_log_cliente).replaceAll("(?s).*APPLICATION_VERSION: (\\S+).*", "$1"));
		Comando("botao OK");
	}

	@Test
	void yTheTrayChecksThePinpadAndTellsWhenItCannotConnect() throws Exception {
		int ln_pinpad = Ler(io_log_pinpad).length();
		Comando("bandeja Verificar|PIN-Pad");
		Esperar(io_log_pinpad, ln_pinpad, "Conexão encerrada");
		Thread.sleep(1000);
		assertTrue(!Mostrar("tela", "OPERADOR").contains("Não foi possível conectar no PIN-Pad"));
		io_pinpad.destroyForcibly().waitFor();
		Comando("bandeja Verificar|PIN-Pad");
		Mostrar("tela", "Não foi possível conectar no PIN-Pad");
		Comando("teclas {ENTER}");
	}

	/** Waits for the receipt shown (or for the question whether it printed), confirms it and waits for the server to confirm the transaction. */
	private static String Impresso(int an_inicio, int an_servidor, String as_texto) throws Exception {
		String ls_tela = Mostrar("tela", as_texto), ls_recibo = ls_tela;
		// the receipt may be printed with or without being shown first
		for (boolean lb_enter = false; !ls_tela.toUpperCase().contains("CORRETA?"); ls_tela = Mostrar("tela", ""))
			if (!lb_enter && (lb_enter = true))
				Comando("teclas {ENTER}");
			else
				Thread.sleep(500);
		Comando("teclas {ENTER}");
		Esperar(io_log_servidor, an_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
		return ls_recibo;
	}

	@Test
	void fCardMaintenanceEndsOnAnInvalidCpfAndWithAValidOneReadsTheCardAndTakesTheNewPasswordOnThePinpad() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Manutenção|Cartão");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "CPF", "teclas 12345678900{ENTER}");
		Mostrar("tela", "CPF inválido: 12345678900");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		assertTrue(!Ler(io_log_servidor).substring(ln_servidor).contains("Manutenção Cartão"), "nada foi enviado ao servidor");
		ln_inicio = Ler(io_log_cliente).length();
		Comando("menu Administração|Manutenção|Cartão");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "CPF", "teclas 12345678909{ENTER}");
		Passo(ln_inicio, "Data de nascimento", "teclas 01011980{ENTER}");
		assertTrue(Impresso(ln_inicio, ln_servidor, "|MANUTENCAO DO CARTAO|CPF ***456789**|SENHA ALTERADA|").contains("|VIA CLIENTE|ESTAB 000001 LOJA 0001 TERM 002|"));
		assertTrue(Ler(io_log_cliente).substring(ln_inicio).contains("coletado: 411111**********"));
	}

	@Test
	void gNetworkMaintenanceListsTheTerminalsServiceOrderClosesItAndThenFindsNone() throws Exception {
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
		Mostrar("tela", "OS 2001 BAIXADA");
		Comando("teclas {ENTER}");
		String ls_tela = Mostrar("tela", "");
		for (int ln_1 = 0; ln_1 < 40 && !ls_tela.contains("|BAIXA TECNICA OS 2001|TECNICO tecnico02|") && !ls_tela.toUpperCase().contains("CORRETA?"); ln_1++)
			ls_tela = Mostrar("tela", "");
		if (ls_tela.toUpperCase().contains("CORRETA?")) {
			Comando("teclas {ENTER}");
			Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		} else
			Impresso(ln_inicio, ln_servidor, "|BAIXA TECNICA OS 2001|TECNICO tecnico02|");
		ln_inicio = Ler(io_log_cliente).length();
		Comando("menu Administração|Manutenção|Rede|Consultar");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Mostrar("tela", "Nenhuma ordem de serviço para 000001/0001/002 REDE SIMULADA");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void hTheBatchIsCollectedAfterTheOperatorsLoginAndRefusesABadExpiry() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Comando("menu Administração|Transação|Lote");
		Mostrar("tela", "Usuário");
		Comando("teclas gerente{TAB}1234{ENTER}");
		Mostrar("janelas", "|DalbeTorWindowLoteColetar|");
		Thread.sleep(500);
		Comando("teclas 4111111111111111{TAB}12/28{TAB}{TAB}1500{TAB}");
		Comando("botao Incluir");
		Mostrar("tabelas", "TABELA|4111111111111111|12/28|15.00|1|");
		Thread.sleep(500);
		Comando("teclas 4000000000000002{TAB}13/28{TAB}{TAB}2000{TAB}");
		Comando("botao Incluir");
		Mostrar("tela", "Validade inválida, informe MM/AA.");
		Comando("botao Ok");
		assertTrue(!Mostrar("tabelas", "OPERADOR|tabelas").contains("4000000000000002"));
		Comando("botao Fechar");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	@org.junit.jupiter.api.Disabled("em andamento")
	void iTheBatchCollectedIsProcessedOneSaleAtATimeEachOnTheServerAndInItsRow() throws Exception {
		int ln_teste = Ler(io_log_cliente).length(), ln_inicio = ln_teste, ln_servidor = Ler(io_log_servidor).length();
		Comando("menu Administração|Transação|Lote");
		Mostrar("tela", "Usuário");
		Comando("teclas gerente{TAB}1234{ENTER}");
		Mostrar("janelas", "|DalbeTorWindowLoteColetar|");
		Thread.sleep(500);
		Comando("teclas 4111111111111111{TAB}12/28{TAB}{TAB}1500{TAB}");
		Comando("botao Incluir");
		Mostrar("tabelas", "|12/28|15.00|1|");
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
			ln_inicio = Ler(io_log_cliente).indexOf("coleta: Código de segurança", ln_inicio) + 1;
		}
		String ls_tabela = Mostrar("tabelas", "|11/29|25.00|1|TRANSACAO APROVADA");
		assertTrue(ls_tabela.contains("|12/28|15.00|1|TRANSACAO APROVADA"), ls_tabela);
		String ls_servidor = Esperar(io_log_servidor, ln_servidor, "Cartão Vender R$ 25,00");
		assertTrue(ls_servidor.matches("(?s).*Cartão Vender R\\$ 15,00 sequencial \\d+: 00 TRANSACAO APROVADA.*Cartão Vender R\\$ 25,00 sequencial \\d+: 00 TRANSACAO APROVADA.*"), ls_servidor);
		assertTrue(!Ler(io_log_cliente).substring(ln_teste).contains("Código de segurança deve ter"), Ler(io_log_cliente));
		Comando("botao Fechar");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void zTheTrayExitEndsTheClient() throws Exception {
		Comando("bandeja Sair");
		assertTrue(io_cliente.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, io_cliente.exitValue());
	}
}
