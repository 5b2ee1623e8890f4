package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertFalse;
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

import lib.type.VBIDatetime;

/**
 * Administração → Transação → Cancelar (F5) from the main window, worked as the operator through
 * the keyboard of the display: the original is found on the payment-server stand-in by its date,
 * document and amount, the card is read again on the PIN-pad stand-in, the cancel is approved and
 * its receipt printed; an unknown original is refused.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VSPagueClientCancelamentoTest {

	@TempDir
	static Path io_dir;
	private static final List<Process> io_processos = new ArrayList<>();
	private static Path io_log_cliente, io_log_servidor;
	private static Writer io_comandos;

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

	/** The receipt shown is printed, and the operator confirms the print. */
	private static String Imprimir(String as_tipo) throws Exception {
		String ls_tela = Tela("VIA CLIENTE");
		assertTrue(ls_tela.contains("|" + as_tipo + " REDE SIMULADA|") && ls_tela.contains("|CARTAO ************1111|") && ls_tela.contains("|VIA ESTABELECIMENTO|"), ls_tela);
		Comando("teclas {ENTER}");
		Tela("Impressão correta?");
		Comando("teclas {ENTER}");
		return ls_tela;
	}

	/** F5 up to the card read: the original's date, document and amount. */
	private static int Cancelar(String as_documento, String as_valor) throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Comando("botao F5");
		Passo(ln_inicio, "Data Transação Original", "teclas " + new VBIDatetime().toString("ddMMyy") + "{ENTER}");
		Passo(ln_inicio, "Documento", "teclas " + as_documento + "{ENTER}");
		Passo(ln_inicio, "Valor original", "teclas " + as_valor + "{ENTER}");
		return ln_inicio;
	}

	@Test
	void aCardSaleIsFoundOnTheServerCancelledAndTheCancelReceiptPrints() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length(), ln_servidor = Ler(io_log_servidor).length();
		Comando("botao F2");
		Passo(ln_inicio, "Tipo do Cartão", "teclas {ENTER}");
		Passo(ln_inicio, "Forma de Pagamento", "teclas {ENTER}");
		Passo(ln_inicio, "Rede", "teclas {ENTER}");
		Passo(ln_inicio, "Valor", "teclas 3456{ENTER}");
		Matcher lo_nsu = Pattern.compile("perna: 2, .*nsu: (\\d+), resposta: 00, .*nsu rede: (\\d+)").matcher(Esperar(io_log_cliente, ln_inicio, "1 - TRANSACAO APROVADA"));
		assertTrue(lo_nsu.find());
		Imprimir("Cartão Vender");
		Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");

		ln_servidor = Ler(io_log_servidor).length();
		ln_inicio = Cancelar(lo_nsu.group(2), "3456");
		Passo(ln_inicio, "Valor Cancelamento", "teclas 3456{ENTER}");
		String ls_tela = Tela("Transação a cancelar:");
		assertTrue(ls_tela.contains("|CARTÃO  411111******1111|") && ls_tela.contains("|VALOR VENDA  34,56|") && ls_tela.contains("|DOC  " + String.format("%06d", Long.parseLong(lo_nsu.group(1))) + "|"), ls_tela);
		assertTrue(Esperar(io_log_cliente, ln_inicio, "coletado: 411111**********").contains("coletado: A vista"));
		Comando("teclas {ENTER}");
		assertTrue(Imprimir("Administração Cancelar").contains("|VALOR R$ 34,56|"));
		assertTrue(Esperar(io_log_servidor, ln_servidor, "perna 3 resposta 000: CONFIRMADA").contains("Administração Cancelar R$ 34,56 sequencial"));
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");

		ln_inicio = Cancelar(lo_nsu.group(2), "3456");
		Tela("TRANSACAO JA CANCELADA");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
	}

	@Test
	void aCancelOfAnUnknownTransactionIsRefused() throws Exception {
		int ln_servidor = Ler(io_log_servidor).length(), ln_inicio = Cancelar("4242", "1000");
		Tela("Transação original não encontrada.");
		Comando("teclas {ENTER}");
		Esperar(io_log_cliente, ln_inicio, "transacao finalizada");
		String ls_servidor = Esperar(io_log_servidor, ln_servidor, "documento 4242");
		assertFalse(ls_servidor.contains("Administração Cancelar R$"), ls_servidor);
	}
}
