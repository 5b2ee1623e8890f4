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
import java.util.ArrayList;
import java.util.Arrays;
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
 * Phone top-up (F11, paid in cash or by card), its consult, and the loyalty jobs (register,
 * accumulate, reverse and redeem points with the products consult) from the main window, worked as
 * the operator against the payment-server stand-in, which answers from its records of operators
 * and loyalty accounts. The stand-ins and the client are started once; the tests run in the order
 * of their names.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientTelefoneTest {

	@TempDir
	static Path io_dir;
	private static final List<Process> io_processos = new ArrayList<>();
	private static Path io_log_cliente, io_log_servidor;
	private static Writer io_comandos;
	private static int in_cursor;
	private static String is_nsu_acumulo;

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
		Path lo_servidor = Files.createDirectories(io_dir.resolve("servidor")), lo_cliente = Files.createDirectories(io_dir.resolve("cliente"));
		Files.writeString(lo_servidor.resolve("configuracao.xml"), Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml")).replace("<in_port>60910</in_port>", "<in_port>" + ln_pinpad + "</in_port>"));
		Files.writeString(lo_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_servidor.resolve("chaves.p12")).replace("configuracao=stubs/resources/payment-server-configuracao.xml", "configuracao=configuracao.xml"));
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

	private static void Comando(String... as_comandos) throws Exception {
		for (String ls_comando : as_comandos)
			io_comandos.write(ls_comando + "\n");
		io_comandos.flush();
	}

	/** Starts a job from the main window: the client's log is followed from here on. */
	private static void Abrir(String as_comando) throws Exception {
		in_cursor = Ler(io_log_cliente).length();
		Comando(as_comando);
	}

	/** Once the window asks for the field (after the last one asked), sends the commands. */
	private static void Passo(String as_campo, String... as_comandos) throws Exception {
		String ls_texto = "coleta: " + as_campo + "\n";
		String ls_log = Esperar(io_log_cliente, in_cursor, ls_texto);
		in_cursor += ls_log.indexOf(ls_texto) + ls_texto.length();
		Thread.sleep(500);
		Comando(as_comandos);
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

	/** The server's answer shown, its receipt closed and confirmed; returns the receipt. */
	private static String Aprovada(String as_mensagem, String as_tipo) throws Exception {
		int ln_servidor = Ler(io_log_servidor).length();
		Esperar(io_log_cliente, in_cursor, "1 - " + as_mensagem);
		String ls_tela = Tela("VIA CLIENTE");
		Comando("teclas {ENTER}");
		Tela("Impressão correta?");
		Comando("teclas {ENTER}");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, in_cursor, "transacao finalizada");
		assertTrue(Ler(io_log_servidor).contains(as_tipo + " "), as_tipo);
		return ls_tela.substring(ls_tela.lastIndexOf("|VIA CLIENTE|"));
	}

	/** F11 up to the value: area code and number, each retyped in its confirmation. */
	private static void Recarga(String as_numero) throws Exception {
		Abrir("botao F11");
		Passo("Forma de Pagamento", "teclas {ENTER}");
		Passo("DDD", "teclas 11{ENTER}");
		Tela("Confirme o DDD:");
		Comando("teclas 11{ENTER}");
		Passo("Operadora", "teclas {ENTER}");
		Passo("Telefone", "teclas " + as_numero + "{ENTER}");
		Tela("Confirme o telefone:");
		Comando("teclas " + as_numero + "{ENTER}");
	}

	@Test
	void aPhoneTopUpInCashRefusesAShortAndAMistypedNumberAndIsApproved() throws Exception {
		Abrir("botao F11");
		Passo("Forma de Pagamento", "teclas {ENTER}");
		Passo("DDD", "teclas 11{ENTER}");
		Tela("Confirme o DDD:");
		Comando("teclas 11{ENTER}");
		Passo("Operadora", "teclas {ENTER}");
		Passo("Telefone", "teclas 7654321{ENTER}");
		Tela("Telefone deve ter no mínimo 9 dígitos.");
		Comando("teclas {ENTER}");
		Thread.sleep(500);
		// the field clicked again takes the text at its start
		Comando("clicar Telefone", "teclas 98{ENTER}");
		Tela("Confirme o telefone:");
		Comando("teclas 987654312{ENTER}");
		Tela("Informação não confere. Digite novamente.");
		Comando("teclas {ENTER}");
		Thread.sleep(500);
		Comando("teclas 987654321{ENTER}");
		Passo("Valor", "teclas {ENTER}");
		Passo("Categoria", "teclas {ENTER}");
		Passo("Pagamento com", "teclas {DOWN}{ENTER}");
		Esperar(io_log_cliente, in_cursor, "1 - RECARGA OPERADORA SIMULADA");
		Tela("RECARGA OPERADORA SIMULADA");
		Comando("teclas {ENTER}");
		String ls_comprovante = Aprovada("RECARGA DE R$ 15,00 PARA (11) 987654321 EFETUADA", "Telefone Recarregar R$ 15,00");
		assertTrue(ls_comprovante.contains("|TELEFONE (11) 987654321|OPERADORA OPERADORA SIMULADA|VALOR R$ 15,00|") && !ls_comprovante.contains("CARTAO"), ls_comprovante);
	}

	@Test
	void bPhoneTopUpByCardIsApproved() throws Exception {
		Recarga("912345678");
		Passo("Valor", "teclas {DOWN}{ENTER}");
		Passo("Categoria", "teclas {ENTER}");
		Passo("Pagamento com", "teclas {ENTER}");
		Tela("RECARGA OPERADORA SIMULADA");
		Comando("teclas {ENTER}");
		Passo("Tipo do Cartão", "teclas {ENTER}");
		Passo("Forma de Pagamento", "teclas {ENTER}");
		Passo("Número do cartão", "teclas 4111111111111111{ENTER}");
		Passo("Validade", "teclas 1228{ENTER}");
		Passo("Código de segurança", "teclas 123{ENTER}");
		String ls_comprovante = Aprovada("RECARGA DE R$ 30,00 PARA (11) 912345678 EFETUADA", "Telefone Recarregar R$ 30,00");
		assertTrue(ls_comprovante.contains("|CARTAO ************1111|TELEFONE (11) 912345678|OPERADORA OPERADORA SIMULADA|VALOR R$ 30,00|"), ls_comprovante);
	}

	@Test
	void cPhoneConsultShowsTheOperatorsValuesAndTheNumbersLastTopUp() throws Exception {
		Abrir("menu Telefone|Consultar");
		Passo("DDD", "teclas 11{ENTER}");
		Tela("Confirme o DDD:");
		Comando("teclas 11{ENTER}");
		Passo("Operadora", "teclas {ENTER}");
		Passo("Telefone", "teclas 912345678{ENTER}");
		Tela("Confirme o telefone:");
		Comando("teclas 912345678{ENTER}");
		String ls_comprovante = Aprovada("OPERADORA SIMULADA VALORES R$ 15,00 R$ 30,00 OU DE R$ 10,00 A R$ 100,00", "Telefone Consultar");
		assertTrue(ls_comprovante.contains("|TELEFONE (11) 912345678|") && ls_comprovante.contains("|ULTIMA RECARGA R$ 30,00|"), ls_comprovante);
	}

	@Test
	void dLoyaltyRegisterRecordsTheCpf() throws Exception {
		Abrir("menu Fidelidade|Cadastrar");
		Passo("Código do funcionário", "teclas 123{ENTER}");
		Passo("CPF", "teclas 52998224725{ENTER}");
		Passo("Telefone", "teclas 11987654321{ENTER}");
		String ls_comprovante = Aprovada("CPF 52998224725 CADASTRADO", "Fidelidade Cadastrar");
		assertTrue(ls_comprovante.contains("|CPF 52998224725|SALDO 0 PONTOS|"), ls_comprovante);
	}

	/** Network, value, employee, CPF, phone. */
	private static void Acumular(String as_valor, String as_cpf) throws Exception {
		Abrir("menu Fidelidade|Pontos|Acumular");
		Passo("Rede", "teclas {ENTER}");
		Passo("Valor", "teclas " + as_valor + "{ENTER}");
		Passo("Código do funcionário", "teclas 123{ENTER}");
		Passo("CPF", "teclas " + as_cpf + "{ENTER}");
		Passo("Telefone", "teclas 11987654321{ENTER}");
	}

	@Test
	void eLoyaltyAccumulateAddsPointsForTheValue() throws Exception {
		Acumular("12345", "52998224725");
		String ls_log = Esperar(io_log_cliente, in_cursor, "1 - SALDO 123 PONTOS");
		Matcher lo_nsu = Pattern.compile("perna: 2, sequencial transacao: \\d+, nsu: (\\d+), resposta: 00").matcher(ls_log);
		assertTrue(lo_nsu.find(), ls_log);
		is_nsu_acumulo = lo_nsu.group(1);
		assertTrue(Aprovada("SALDO 123 PONTOS", "Fidelidade Pontos Acumular R$ 123,45").contains("|CPF 52998224725|PONTOS +123|SALDO 123 PONTOS|"));
	}

	@Test
	void fLoyaltyReverseTakesTheAccumulationBack() throws Exception {
		assertTrue(is_nsu_acumulo != null, "acúmulo anterior");
		Abrir("menu Fidelidade|Pontos|Estornar");
		Passo("Código do funcionário", "teclas 123{ENTER}");
		Passo("Valor", "teclas 12345{ENTER}");
		Passo("Documento", "teclas " + is_nsu_acumulo + "{ENTER}");
		Passo("CPF", "teclas 52998224725{ENTER}");
		assertTrue(Aprovada("SALDO 0 PONTOS", "Fidelidade Pontos Estornar").contains("|CPF 52998224725|PONTOS -123|SALDO 0 PONTOS|"));
	}

	/** Redeem up to the products consult's answer, the type and product chosen, employee and CPF. */
	private static void Resgatar(String as_cpf) throws Exception {
		Abrir("menu Fidelidade|Pontos|Resgatar");
		Passo("Rede", "teclas {ENTER}");
		Esperar(io_log_cliente, in_cursor, "1 - 3 PRODUTOS PARA RESGATE");
		Passo("Tipo de produto", "teclas {ENTER}");
		Passo("Produto", "teclas {ENTER}");
		Passo("Código do funcionário", "teclas 123{ENTER}");
		Passo("CPF", "teclas " + as_cpf + "{ENTER}");
	}

	@Test
	void gLoyaltyRedeemWithoutPointsIsRefusedAndWithPointsIsApproved() throws Exception {
		Resgatar("52998224725");
		Esperar(io_log_cliente, in_cursor, "3 - PONTOS INSUFICIENTES");
		Tela("PONTOS INSUFICIENTES");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, in_cursor, "transacao finalizada");
		Resgatar("11144477735");
		String ls_comprovante = Aprovada("SALDO 450 PONTOS", "Fidelidade Pontos Resgatar R$ 50,00");
		assertTrue(ls_comprovante.contains("|CPF 11144477735|PONTOS -50|SALDO 450 PONTOS|"), ls_comprovante);
	}
}
