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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bench of the GUI tests: the payment server and the PIN-pad stand-ins and the client
 * (through VSPagueClientOperador) as child JVMs on free ports in a temp dir, their logs, and the
 * operator's commands; every process is killed after the class.
 */
abstract class VSPagueClientBancada {

	/**
	 * Static, so one directory is shared by all tests of the class and the processes started in
	 * it.
	 */
	@TempDir
	static Path io_dir;
	/**
	 * Every process started is kept here so Encerrar can kill it.
	 */
	static final List<Process> io_processos = new ArrayList<>();
	static Path io_log_cliente, io_log_servidor, io_log_pinpad;
	static Writer io_comandos;
	static int in_porta, in_pinpad;

	/**
	 * Child JVMs use the test's own java and classpath; output and errors go to one log in their
	 * working directory.
	 */
	static Process Iniciar(Path ao_dir, String as_log, String... as_comando) throws Exception {
		List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		lo_comando.addAll(Arrays.asList(as_comando));
		Process lo_processo = new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve(as_log).toFile()).start();
		io_processos.add(lo_processo);
		return lo_processo;
	}

	/** The server (its settings with as_propriedades added), the PIN-pad with the swiped card, and the client. */
	static void Iniciar(String as_propriedades) throws Exception {
		Servidor(as_propriedades);
		Pinpad("pinpad.log", "tarja", "ENTER");
		Cliente();
	}

	/**
	 * The port is free only when checked; nothing holds it until the child binds.
	 */
	static int PortaLivre() throws Exception {
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			return lo_socket.getLocalPort();
		}
	}

	/**
	 * Tries up to 300 times, 100 ms apart (about 30 s), until a connection is accepted.
	 */
	static void Escutar(int an_porta) throws Exception {
		for (int ln_1 = 0; ln_1 < 300; ln_1++)
			try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
				return;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
	}

	/** Starts the server stand-in with its settings and as_propriedades added, its PIN-pad port chosen; the client's folder gets the pom.xml. */
	static void Servidor(String as_propriedades) throws Exception {
		in_porta = PortaLivre();
		in_pinpad = PortaLivre();
		Path lo_servidor = Files.createDirectories(io_dir.resolve("servidor")), lo_cliente = Files.createDirectories(io_dir.resolve("cliente"));
		// The template's text must match exactly, or the PIN-pad port stays 60910.
		Files.writeString(lo_servidor.resolve("configuracao.xml"), Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml")).replace("<in_port>60910</in_port>", "<in_port>" + in_pinpad + "</in_port>"));
		// The keystore is made an absolute path in the server folder; the configuration becomes
		// the copy written above.
		Files.writeString(lo_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_servidor.resolve("chaves.p12")).replace("configuracao=stubs/resources/payment-server-configuracao.xml", "configuracao=configuracao.xml")
				+ as_propriedades);
		Files.copy(Path.of("pom.xml"), lo_cliente.resolve("pom.xml"));
		Iniciar(lo_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(in_porta), "servidor.properties");
		Escutar(in_porta);
		io_log_servidor = lo_servidor.resolve("servidor.log");
		// Set here, before the client starts, so Cliente can wait on it.
		io_log_cliente = lo_cliente.resolve("cliente.log");
	}

	/** Starts the PIN-pad stand-in presenting the card given (nenhum: none) and pressing the key given. */
	static Process Pinpad(String as_log, String as_cartao, String as_tecla) throws Exception {
		Path lo_servidor = io_dir.resolve("servidor");
		Files.writeString(lo_servidor.resolve("pinpad.properties"), Files.readString(Path.of("stubs/resources/pinpad-standin.properties"))
				.replace("porta=60910", "porta=" + in_pinpad).replace("cartao_tipo=tarja", "cartao_tipo=" + as_cartao).replace("tecla=ENTER", "tecla=" + as_tecla));
		Process lo_pinpad = Iniciar(lo_servidor, as_log, "pinpad.standin.PinpadStandIn", "pinpad.properties");
		Escutar(in_pinpad);
		io_log_pinpad = lo_servidor.resolve(as_log);
		return lo_pinpad;
	}

	/** Starts the client and waits until it is in processing mode. */
	static Process Cliente() throws Exception {
		// The client trusts chaves.p12 in the server folder, the keystore the server's settings
		// name.
		Process lo_cliente = Iniciar(io_dir.resolve("cliente"), "cliente.log", "-Djavax.net.ssl.trustStore=" + io_dir.resolve("servidor").resolve("chaves.p12"), "-Djavax.net.ssl.trustStorePassword=standin",
				"-Djavax.net.ssl.trustStoreType=PKCS12", "dalbetor.client.graphic.VSPagueClientOperador", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(in_porta), "-ativacaoServer");
		// Commands go to the client's standard input as UTF-8 lines.
		io_comandos = new OutputStreamWriter(lo_cliente.getOutputStream(), StandardCharsets.UTF_8);
		Esperar(io_log_cliente, 0, "modo de processamento");
		return lo_cliente;
	}

	@AfterAll
	static void Encerrar() throws Exception {
		for (Process lo_processo : io_processos)
			lo_processo.destroyForcibly().waitFor();
		io_processos.clear();
	}

	static String Ler(Path ao_log) throws Exception {
		return new String(Files.readAllBytes(ao_log), StandardCharsets.UTF_8);
	}

	/** Waits for the text in the log after the position given; returns the log from there. */
	static String Esperar(Path ao_log, int an_inicio, String as_texto) throws Exception {
		return Esperar(ao_log, an_inicio, as_texto, 600);
	}

	/** Waits up to an_vezes tenths of a second. */
	static String Esperar(Path ao_log, int an_inicio, String as_texto, int an_vezes) throws Exception {
		String ls_log = "";
		for (int ln_1 = 0; ln_1 < an_vezes; ln_1++) {
			ls_log = Ler(ao_log);
			// A start past the end gives an empty text, not an exception.
			ls_log = ls_log.substring(Math.min(an_inicio, ls_log.length()));
			if (ls_log.contains(as_texto))
				return ls_log;
			Thread.sleep(100);
		}
		return fail("esperado <" + as_texto + "> em " + ao_log.getFileName() + ":\n" + ls_log);
	}

	static void Comando(String... as_comandos) throws Exception {
		for (String ls_comando : as_comandos)
			io_comandos.write(ls_comando + "\n");
		// Without the flush the client may not see the commands yet.
		io_comandos.flush();
	}

	/**
	 * Answers the job's fields in turn, from the position given in the client's log: pairs of the
	 * field's name (as the client logs it: "coleta: name", up to the line's end) and the keys typed,
	 * each sent once the field asks and holds the focus.
	 */
	static void Passos(int an_posicao, String... as_passos) throws Exception {
		// The steps go in pairs, so the array length must be even.
		for (int ln_1 = 0; ln_1 < as_passos.length; ln_1 += 2) {
			String ls_passo = "coleta: " + as_passos[ln_1] + "\n";
			// The position moves past the line found, so a field asked again later is waited for
			// anew; for example, "coleta: Valor\n" found 40 chars in moves it by 40 + 14.
			an_posicao += Esperar(io_log_cliente, an_posicao, ls_passo).indexOf(ls_passo) + ls_passo.length();
			Foco(as_passos[ln_1]);
			Comando("digitar " + as_passos[ln_1 + 1]);
		}
	}

	/** Once the question whether the receipt printed right shows, answers it and waits for leg 3 confirmed on the server and the end of the transaction. */
	static void Impressa(String as_resposta, int an_inicio, int an_servidor) throws Exception {
		Tela("Impressão correta?");
		Thread.sleep(700);
		Comando(as_resposta);
		Esperar(io_log_servidor, an_servidor, "perna 3 resposta 000: CONFIRMADA");
		Esperar(io_log_cliente, an_inicio, "transacao finalizada");
	}

	/** The name that "foco" gives for the component holding the keyboard focus. */
	static String Foco() throws Exception {
		int ln_inicio = Ler(io_log_cliente).length();
		Comando("foco");
		String ls_foco = Esperar(io_log_cliente, ln_inicio, "OPERADOR|foco");
		// 14 is the length of "OPERADOR|foco ".
		return ls_foco.substring(ls_foco.indexOf("OPERADOR|foco ") + 14).split("\n")[0].trim();
	}

	/** Clicks the field named, as the operator does after a field's message (the focus does not come back by itself), until it holds the focus. */
	static void Clicar(String as_campo) throws Exception {
		// At most 20 clicks, 500 ms apart.
		for (int ln_1 = 0; !Foco().equals(as_campo); ln_1++) {
			assertTrue(ln_1 < 20, "o clique não deu o foco a <" + as_campo + ">");
			Comando("clicar " + as_campo);
			Thread.sleep(500);
		}
	}

	/**
	 * Once the window over the transaction's shows the text and holds the focus (as_foco: the name
	 * "foco" gives for it), types the keys; returns the screen.
	 */
	static String Janela(String as_texto, String as_foco, String as_teclas) throws Exception {
		String ls_tela = Tela(as_texto);
		Foco(as_foco);
		Comando("digitar " + as_teclas);
		return ls_tela;
	}

	/** The message shown, once it holds the focus, closed with Enter. */
	static void Mensagem(String as_texto) throws Exception {
		// "null.layeredPane" is the name "foco" reports while a message holds the focus.
		Janela(as_texto, "null.layeredPane", "{ENTER}");
	}

	/** Waits, as the operator looks before typing, until the component named holds the keyboard focus. */
	static void Foco(String as_campo) throws Exception {
		String ls_foco = "";
		// Up to 150 checks, 200 ms apart (about 30 s).
		for (int ln_1 = 0; ln_1 < 150 && !(ls_foco = Foco()).equals(as_campo); ln_1++)
			Thread.sleep(200);
		assertEquals(as_campo, ls_foco, "o foco não chegou");
	}

	/** Asks for the screen until it shows the text; returns the screen. */
	static String Tela(String as_texto) throws Exception {
		// Up to 60 requests, 500 ms apart, each waiting up to 60 s for its answer.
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
}
