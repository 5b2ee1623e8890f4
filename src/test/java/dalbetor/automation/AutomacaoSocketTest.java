/*
 * End-to-end tests that start client processes through an AutomacaoBancada and play the merchant
 * application over Pdv connections to the client's automation port. They check replies, and also
 * lines that appear in the client, server and PIN-pad logs. The PER_CLASS lifecycle lets the
 * instance methods annotated @BeforeAll and @AfterAll share one bench across all tests, the nested
 * ones included. One counter gives rising sequencials to the clients that live across tests. The
 * nested Background class shares one client on a fixed port for its tests. Every other test starts
 * its own client with its own mode, transport, port range or terminal, and stops it in finally.
 */
package dalbetor.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestInstance.Lifecycle;
import org.junit.jupiter.api.io.TempDir;

import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import dalbetor.automation.AutomacaoBancada.Pdv;
import dalbetor.common.DalbeTorClientUtil;

/**
 * A aplicação comercial (o teste) dirige o client pela porta de automação, com o servidor de
 * pagamento e o PIN-pad substitutos; o modo de integração vem da configuração do servidor.
 */
@TestInstance(Lifecycle.PER_CLASS)
class AutomacaoSocketTest {

	/**
	 * Static, so one directory serves the whole class and its nested tests. The port-range test
	 * looks for files under it.
	 */
	@TempDir
	static Path io_dir;
	private AutomacaoBancada io_bancada;
	/**
	 * Starts at 100, and incrementAndGet makes the first request 101. It is shared by every test,
	 * so a long-lived client only ever sees rising sequencials; an older one is refused, as the
	 * test of a used sequencial shows.
	 */
	private final AtomicLong in_sequencial = new AtomicLong(100);

	@BeforeAll
	void Iniciar() throws Exception {
		io_bancada = new AutomacaoBancada(io_dir);
	}

	@AfterAll
	void Encerrar() throws Exception {
		// Each test's own client is stopped by that test or by the nested @AfterAll; only the
		// bench is closed here.
		io_bancada.close();
	}

	/**
	 * New requests carry retorno 1; Resolucao passes 0 or 9 instead.
	 */
	private static DalbeTorClientToAutomation Mensagem(String as_servico, long an_sequencial, long an_retorno) {
		DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
		lo_mensagem.servico = as_servico;
		lo_mensagem.sequencial = new VeSInteger(an_sequencial);
		lo_mensagem.retorno = new VeSInteger(an_retorno);
		return lo_mensagem;
	}

	private static DalbeTorClientToAutomation Iniciar(long an_sequencial) {
		DalbeTorClientToAutomation lo_iniciar = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_INICIAR, an_sequencial, 1);
		lo_iniciar.aplicacao = "PDV de teste";
		lo_iniciar.versao = "1.0";
		return lo_iniciar;
	}

	private static DalbeTorClientToAutomation Venda(long an_sequencial, String as_valor) {
		DalbeTorClientToAutomation lo_venda = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR, an_sequencial, 1);
		// The value is a dotted decimal string: "10.00" shows up on the receipt as "VALOR R$
		// 10,00".
		lo_venda.transacao = new String[] { "Cartao Vender" };
		lo_venda.transacao_valor = new VeSDecimal(as_valor);
		return lo_venda;
	}

	/** Confirmação (retorno 0) ou desfazimento (retorno 9) da venda pendente do sequencial. */
	private static DalbeTorClientToAutomation Resolucao(long an_sequencial, long an_retorno) {
		// Same sequencial as the sale and no value, so only the retorno decides what happens to
		// the sale.
		DalbeTorClientToAutomation lo_resolucao = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR, an_sequencial, an_retorno);
		lo_resolucao.transacao = new String[] { "Cartao Vender" };
		return lo_resolucao;
	}

	/** Venda de cartão aprovada pelo socket, com as coletas respondidas; devolve a resposta. */
	private DalbeTorClientToAutomation VendaAprovada(Pdv ao_pdv, long an_sequencial, String as_valor) throws Exception {
		ao_pdv.Enviar(Venda(an_sequencial, as_valor));
		// Hands the client's collection requests to the Pdv to answer, and keeps the reply that
		// ends them. With no reply, the first assertion fails.
		DalbeTorClientToAutomation lo_resposta = ao_pdv.ColetasResponder(90);
		assertNotNull(lo_resposta, "resposta da venda");
		assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR, lo_resposta.servico, lo_resposta.toString());
		// A retorno of 0 here leaves the sale pending; the confirm and undo tests rely on this
		// when they send Resolucao next.
		assertEquals(0, lo_resposta.retorno.intValue(), lo_resposta.toString());
		assertEquals("0", lo_resposta.transacao_resposta);
		assertEquals(an_sequencial, lo_resposta.sequencial.longValue());
		return lo_resposta;
	}

	private Process ClientIniciar(String as_nome, int an_modo, int an_porta, boolean ab_websocket) throws Exception {
		// The websocket flag is added by text replacement after the exact
		// "<in_port>port</in_port>" element. If the written XML lacks that text, nothing is added,
		// and the mode check in the websocket test fails.
		io_bancada.ConfiguracaoGravar(an_modo, an_porta, ls_xml -> ab_websocket ? ls_xml.replace("<in_port>" + an_porta + "</in_port>", "<in_port>" + an_porta + "</in_port><ib_websocket>true</ib_websocket>") : ls_xml);
		Process lo_client = io_bancada.ClientIniciar(as_nome, "-ativacaoServer", "-merchantApplicationPort", String.valueOf(an_porta));
		// Waits up to 120 for the mode line in this client's own log, under a directory named
		// after as_nome. The log text becomes the failure message.
		String ls_log = io_bancada.LogEsperar(as_nome + "/client.log", "modo de processamento", 120);
		assertTrue(ls_log.contains("modo de processamento"), ls_log);
		return lo_client;
	}

	@Nested
	@TestInstance(Lifecycle.PER_CLASS)
	class Background {
		private int in_porta;
		private Process io_client;

		@BeforeAll
		void ClientIniciar() throws Exception {
			// One free port and one client serve every test in this class; the client is stopped
			// in the @AfterAll below.
			in_porta = AutomacaoBancada.PortaLivre();
			// This method is also named ClientIniciar, so the outer method is reached through
			// AutomacaoSocketTest.this.
			io_client = AutomacaoSocketTest.this.ClientIniciar("background", 3, in_porta, false);
		}

		@AfterAll
		void ClientParar() throws Exception {
			io_bancada.Parar(io_client);
		}

		@Test
		void iniciarAndConsultarDescribeTheClientAndItsTransactions() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				long ln_sequencial = in_sequencial.incrementAndGet();
				lo_pdv.Enviar(Iniciar(ln_sequencial));
				DalbeTorClientToAutomation lo_resposta = lo_pdv.Receber(30);
				assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_INICIAR, lo_resposta.servico);
				assertEquals(ln_sequencial, lo_resposta.sequencial.longValue());
				// Each bit is masked on its own, so other bits may also be set: estado 3 passes
				// both checks, while estado 1 fails the one below.
				assertEquals(1, lo_resposta.estado.intValue() & 1, "bit 1: client ativo");
				assertEquals(2, lo_resposta.estado.intValue() & 2, "bit 2: PIN-pad configurado");
				assertNotNull(lo_resposta.versao);
				lo_pdv.Enviar(Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR, in_sequencial.incrementAndGet(), 1));
				lo_resposta = lo_pdv.Receber(30);
				assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR, lo_resposta.servico);
				// The consultar reply lists the transactions in transacao; the assertion shows the
				// whole list when it fails.
				assertTrue(Arrays.asList(lo_resposta.transacao).contains("Administracao Pendente"), Arrays.toString(lo_resposta.transacao));
			}
		}

		@Test
		void aCardSaleIsCollectedFromTheProgramApprovedAndConfirmed() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				long ln_sequencial = in_sequencial.incrementAndGet();
				DalbeTorClientToAutomation lo_resposta = VendaAprovada(lo_pdv, ln_sequencial, "10.00");
				assertEquals("TRANSACAO APROVADA", lo_resposta.mensagem[0]);
				assertTrue(lo_resposta.transacao_comprovante_1via.contains("VIA CLIENTE\r\n") && lo_resposta.transacao_comprovante_1via.contains("VALOR R$ 10,00"), lo_resposta.transacao_comprovante_1via);
				assertTrue(lo_resposta.transacao_comprovante_2via.contains("VIA ESTABELECIMENTO"));
				assertEquals("411111******1111", lo_resposta.transacao_cartao_numero);
				// Confirming with retorno 0 is answered with retorno 1. The check on the server
				// log shows that the confirmation got there.
				lo_pdv.Enviar(Resolucao(ln_sequencial, 0));
				lo_resposta = lo_pdv.Receber(60);
				assertEquals("Transacao Confirmada", lo_resposta.mensagem[0]);
				assertEquals(1, lo_resposta.retorno.intValue());
				assertTrue(io_bancada.LogEsperar("servidor/servidor.log", "perna 3 resposta 000", 30).contains("perna 3 resposta 000"));
			}
		}

		@Test
		void aPendingSaleIsUndoneByRetorno9() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				long ln_sequencial = in_sequencial.incrementAndGet();
				VendaAprovada(lo_pdv, ln_sequencial, "11.00");
				lo_pdv.Enviar(Resolucao(ln_sequencial, 9));
				assertEquals("Transacao Desfeita", lo_pdv.Receber(60).mensagem[0]);
				assertTrue(io_bancada.LogEsperar("servidor/servidor.log", "perna 3 resposta 078", 30).contains("perna 3 resposta 078"));
				// A second resolution with the same sequencial, after the undo, is refused because
				// the sale is no longer pending.
				lo_pdv.Enviar(Resolucao(ln_sequencial, 0));
				assertEquals("Sequencial enviado nao e de uma transacao pendente.", lo_pdv.Receber(60).mensagem[0]);
			}
		}

		@Test
		void aCollectionAnsweredWith9AbortsTheSale() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				// Split with limit -1 gives n+1 parts for n occurrences, even when the last one
				// ends the text. A log with 2 "transacao finalizada" lines gives 3 parts.
				int ln_fins = Log("background/client.log").split("transacao finalizada", -1).length;
				lo_pdv.Enviar(Venda(in_sequencial.incrementAndGet(), "12.00"));
				// The first reply to the sale is a collection request, recognised by its
				// automacao_coleta_sequencial, which the abort must echo back.
				DalbeTorClientToAutomation lo_coleta = lo_pdv.Receber(60);
				assertNotNull(lo_coleta.automacao_coleta_sequencial, lo_coleta.toString());
				DalbeTorClientToAutomation lo_aborto = new DalbeTorClientToAutomation();
				lo_aborto.automacao_coleta_sequencial = lo_coleta.automacao_coleta_sequencial;
				lo_aborto.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
				lo_pdv.Enviar(lo_aborto);
				DalbeTorClientToAutomation lo_fim = lo_pdv.Receber(60);
				// The end of the aborted sale arrives as a collection message with retorno 9 and
				// response 78, not as an executar reply.
				assertEquals(9, lo_fim.automacao_coleta_retorno.intValue(), lo_fim.toString());
				assertEquals("Transacao cancelada pela Aplicacao Comercial", lo_fim.automacao_coleta_mensagem[0]);
				assertEquals("78", lo_fim.automacao_coleta_transacao_resposta);
				// The client ends the sale after this answer; a request sent before that loses its answer to the sale's own, given only while a request waits.
				for (int ln_1 = 0; ln_1 < 150 && Log("background/client.log").split("transacao finalizada", -1).length == ln_fins; ln_1++)
					Thread.sleep(200);
				assertTrue(Log("background/client.log").split("transacao finalizada", -1).length > ln_fins, "a venda abortada termina no client");
			}
		}

		@Test
		void aRequestWithAnUsedSequencialGetsSequencialInvalidoWithTheNextOne() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				long ln_sequencial = in_sequencial.incrementAndGet();
				lo_pdv.Enviar(Iniciar(ln_sequencial));
				assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_INICIAR, lo_pdv.Receber(30).servico);
				// A sequencial below the last one accepted is refused, and the reply carries
				// ln_sequencial + 1, the next one the client will accept.
				lo_pdv.Enviar(Iniciar(ln_sequencial - 1));
				DalbeTorClientToAutomation lo_resposta = lo_pdv.Receber(30);
				assertEquals("Sequencial invalido", lo_resposta.mensagem[0]);
				assertEquals(DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_SEQUENCE, lo_resposta.retorno);
				assertEquals(ln_sequencial + 1, lo_resposta.sequencial.longValue());
			}
		}

		@Test
		void anUnknownServiceOrTransactionIsRefused() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				// "vender" is not a service name; the second request uses a valid service with a
				// transaction the client does not know.
				lo_pdv.Enviar(Mensagem("vender", in_sequencial.incrementAndGet(), 1));
				DalbeTorClientToAutomation lo_resposta = lo_pdv.Receber(30);
				assertEquals("Pacote desconhecido", lo_resposta.mensagem[0]);
				assertEquals(DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS, lo_resposta.retorno);
				DalbeTorClientToAutomation lo_executar = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR, in_sequencial.incrementAndGet(), 1);
				lo_executar.transacao = new String[] { "Cartao Emprestar" };
				lo_pdv.Enviar(lo_executar);
				lo_resposta = lo_pdv.Receber(30);
				assertEquals(DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS, lo_resposta.retorno);
				// With a Cielo network in the configuration the client gives its messages in capitals.
				assertTrue(lo_resposta.mensagem[0].toUpperCase().contains("CARTAO EMPRESTAR"), lo_resposta.mensagem[0]);
			}
		}

		@Test
		void ativarDesativarAndFinalizarAreAcknowledged() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				// Each service gets its own fresh sequencial, and all three are answered with
				// success without confirmation.
				for (String ls_servico : new String[] { DalbeTorClientUtil.SERVICO_CLIENT_ATIVAR, DalbeTorClientUtil.SERVICO_CLIENT_DESATIVAR, DalbeTorClientUtil.SERVICO_CLIENT_FINALIZAR }) {
					long ln_sequencial = in_sequencial.incrementAndGet();
					lo_pdv.Enviar(Mensagem(ls_servico, ln_sequencial, 1));
					DalbeTorClientToAutomation lo_resposta = lo_pdv.Receber(30);
					assertEquals(ls_servico, lo_resposta.servico);
					assertEquals(ln_sequencial, lo_resposta.sequencial.longValue());
					assertEquals(DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION, lo_resposta.retorno);
				}
			}
		}

		@Test
		void perguntarColetarAndMostrarUseThePinpadDirectly() throws Exception {
			try (Pdv lo_pdv = new Pdv(in_porta, false)) {
				DalbeTorClientToAutomation lo_pergunta = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR, in_sequencial.incrementAndGet(), 1);
				lo_pergunta.mensagem = new String[] { "CONFIRMA CPF?+SIM" };
				lo_pdv.Enviar(lo_pergunta);
				DalbeTorClientToAutomation lo_resposta = lo_pdv.Receber(60);
				assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR, lo_resposta.servico);
				// The expected answers ("1", and the digits below) are the ones the bench's
				// PIN-pad gives.
				assertEquals("1", lo_resposta.transacao_informacao, "ENTER no PIN-pad");
				DalbeTorClientToAutomation lo_coleta = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_COLETAR, in_sequencial.incrementAndGet(), 1);
				lo_coleta.mensagem = new String[] { "0007;4;11;30" };
				lo_pdv.Enviar(lo_coleta);
				lo_resposta = lo_pdv.Receber(60);
				assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_COLETAR, lo_resposta.servico);
				assertEquals("12345678909", lo_resposta.transacao_informacao, "o que o PIN-pad digitou");
				// in format 1, an immediate "wait" reply, and what was typed in automacao_coleta_informacao; asked,
				// as a program does, once the PIN-pad is back at rest (the end of a collection closes it in the background)
				Thread.sleep(2000);
				// The same collection request is reused with a new sequencial and format 1.
				lo_coleta.sequencial = new VeSInteger(in_sequencial.incrementAndGet());
				lo_coleta.automacao_coleta_formato = VeSInteger.ONE;
				lo_pdv.Enviar(lo_coleta);
				String ls_lidas = "", ls_informacao = null;
				// Reads at most 5 replies and stops when both the wait text and the typed
				// information have been seen, or when a read returns null. All replies are
				// collected in ls_lidas so a failure message shows them.
				for (int ln_1 = 0; ln_1 < 5 && (ls_informacao == null || !ls_lidas.contains("AGUARDE DIGITACAO NO PINPAD")); ln_1++) {
					DalbeTorClientToAutomation lo_lida = lo_pdv.Receber(30);
					if (lo_lida == null)
						break;
					ls_lidas += lo_lida + "\n";
					if (lo_lida.automacao_coleta_informacao != null)
						ls_informacao = lo_lida.automacao_coleta_informacao;
				}
				assertTrue(ls_lidas.contains("AGUARDE DIGITACAO NO PINPAD"), ls_lidas);
				assertEquals("12345678909", ls_informacao, ls_lidas);
				DalbeTorClientToAutomation lo_mostrar = Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR, in_sequencial.incrementAndGet(), 1);
				lo_mostrar.mensagem = new String[] { "BEM VINDO AO PDV" };
				lo_pdv.Enviar(lo_mostrar);
				lo_resposta = lo_pdv.Receber(60);
				assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR, lo_resposta.servico);
				// The mostrar reply alone does not show the text; the PIN-pad log shows that it
				// reached the device.
				assertTrue(io_bancada.LogEsperar("pinpad/pinpad.log", "BEM VINDO AO PDV", 30).contains("BEM VINDO AO PDV"));
			}
		}
	}

	@Test
	void aCardSaleRunsOverAWebsocketWhereTheConfigurationSaysSo() throws Exception {
		int ln_porta = AutomacaoBancada.PortaLivre();
		// Uses its own client and port so the shared Background client is unaffected; the Pdv is
		// opened in websocket mode to match.
		Process lo_client = ClientIniciar("websocket", 3, ln_porta, true);
		try (Pdv lo_pdv = new Pdv(ln_porta, true)) {
			// A 5 s wait is enough because ClientIniciar has already waited for the mode line.
			assertTrue(io_bancada.LogEsperar("websocket/client.log", "\"Websocket\"", 5).contains("modo de processamento \"Websocket\""));
			long ln_sequencial = in_sequencial.incrementAndGet();
			lo_pdv.Enviar(Iniciar(ln_sequencial));
			assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_INICIAR, lo_pdv.Receber(30).servico);
			ln_sequencial = in_sequencial.incrementAndGet();
			VendaAprovada(lo_pdv, ln_sequencial, "13.00");
			lo_pdv.Enviar(Resolucao(ln_sequencial, 0));
			assertEquals("Transacao Confirmada", lo_pdv.Receber(60).mensagem[0]);
		} finally {
			io_bancada.Parar(lo_client);
		}
	}

	@Test
	void inForegroundModeJsonRequestsGetJsonReplies() throws Exception {
		int ln_porta = AutomacaoBancada.PortaLivre();
		// Mode 2 with plain JSON text through EnviarTexto and ReceberJson. This client is new, so
		// its sequencials start from the literal values here and not from the shared counter.
		Process lo_client = ClientIniciar("json", 2, ln_porta, false);
		try (Pdv lo_pdv = new Pdv(ln_porta, false)) {
			assertTrue(io_bancada.LogEsperar("json/client.log", "\"Foreground\"", 5).contains("modo de processamento \"Foreground\""));
			lo_pdv.EnviarTexto(new JSONObject().put("servico", "iniciar").put("sequencial", "5").put("aplicacao", "PDV").put("versao", "1.0").toString());
			JSONObject lo_resposta = new JSONObject(lo_pdv.ReceberJson(30));
			assertEquals("iniciar", lo_resposta.getString("servico"));
			assertEquals("5", lo_resposta.getString("sequencial"));
			lo_pdv.EnviarTexto(new JSONObject().put("servico", "consultar").put("sequencial", "6").toString());
			lo_resposta = new JSONObject(lo_pdv.ReceberJson(30));
			assertEquals("consultar", lo_resposta.getString("servico"));
			assertTrue(lo_resposta.getJSONArray("transacoes_habilitadas").toList().contains("resolver_pendencia"), lo_resposta.toString());
			// After 5 and 6, the value 4 is refused with retorno "8", and the reply names 7 as the
			// next sequencial.
			lo_pdv.EnviarTexto(new JSONObject().put("servico", "consultar").put("sequencial", "4").toString());
			lo_resposta = new JSONObject(lo_pdv.ReceberJson(30));
			assertEquals("8", lo_resposta.getString("retorno"));
			assertEquals("7", lo_resposta.getString("sequencial"));
			assertEquals("Sequencial invalido", lo_resposta.getJSONArray("mensagem").getString(0));
			// desfazer is answered as an executar of cartao_vender. Sequencial 6 belongs to a
			// consultar, so there is no pending sale to undo.
			lo_pdv.EnviarTexto(new JSONObject().put("servico", "desfazer").put("sequencial", "6").put("operacao", "cartao_vender").toString());
			lo_resposta = new JSONObject(lo_pdv.ReceberJson(30));
			assertEquals("executar", lo_resposta.getString("servico"));
			assertEquals("cartao_vender", lo_resposta.getString("operacao"));
			assertEquals("Sequencial enviado nao e de uma transacao pendente.", lo_resposta.getJSONArray("mensagem").getString(0));
		} finally {
			io_bancada.Parar(lo_client);
		}
	}

	@Test
	void aRangeOfAutomationPortsGivesOneBackgroundClientPerPort() throws Exception {
		int ln_inicio = 0;
		for (int ln_tentativa = 0; ln_inicio == 0; ln_tentativa++) {
			// Draws a base in 40000 to 59999 and draws again until base, base+1 and base+2 are all
			// free; the loop has no limit.
			int ln_base = 40000 + (int) (Math.random() * 20000);
			if (!AutomacaoBancada.Escutando(ln_base) && !AutomacaoBancada.Escutando(ln_base + 1) && !AutomacaoBancada.Escutando(ln_base + 2))
				ln_inicio = ln_base;
		}
		io_bancada.ConfiguracaoGravar(3, ln_inicio, ls_xml -> ls_xml);
		// The range goes in as "start-end", such as "45000-45002". A new client, so each port
		// accepts sequencial 1 for iniciar.
		Process lo_client = io_bancada.ClientIniciar("portas", "-ativacaoServer", "-merchantApplicationPort", ln_inicio + "-" + (ln_inicio + 2));
		try {
			for (int ln_porta = ln_inicio; ln_porta <= ln_inicio + 2; ln_porta++)
				try (Pdv lo_pdv = new Pdv(ln_porta, false)) {
					lo_pdv.Enviar(Iniciar(1));
					DalbeTorClientToAutomation lo_resposta = lo_pdv.Receber(120);
					assertNotNull(lo_resposta, "porta " + ln_porta);
					assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_INICIAR, lo_resposta.servico, "porta " + ln_porta);
					// Each port has its own configuration file, named with the port number.
					assertTrue(Files.exists(io_dir.resolve("portas/V$PagueClient_000001_0001_002_" + ln_porta + ".conf")), "configuração da porta " + ln_porta);
				}
		} finally {
			io_bancada.Parar(lo_client);
		}
	}

	private String Log(String as_log) throws Exception {
		// ISO-8859-1 maps every byte to a character, so reading never fails on log text that is
		// not valid UTF-8.
		return Files.readString(io_bancada.io_dir.resolve(as_log), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	void inDriverModeEachConnectionIsAClientOfTheTerminalItNamesWithThePinpadOverTheSameLink() throws Exception {
		// The count of "terminais alterada" lines is taken before the configuration is rewritten,
		// so the wait below reacts only to new lines; it lasts at most 60 x 100 ms = 6 s.
		int ln_porta = AutomacaoBancada.PortaLivre(), ln_avisos = Log("servidor/servidor.log").split("terminais alterada", -1).length;
		io_bancada.ConfiguracaoGravar(3, ln_porta, ls_xml -> ls_xml);
		// The server's watcher pushes the rewritten configuration to connected clients within 2 s; the instance activates after that push.
		for (int ln_1 = 0; ln_1 < 60 && Log("servidor/servidor.log").split("terminais alterada", -1).length == ln_avisos; ln_1++)
			Thread.sleep(100);
		Process lo_client = io_bancada.ClientIniciar("driver", "-estabelecimentoLojaTerminal", "x", "-merchantApplicationPort", String.valueOf(ln_porta));
		DalbeTorClientToAutomation lo_iniciar = Iniciar(1);
		lo_iniciar.estabelecimento = "000001";
		lo_iniciar.loja = "0001";
		lo_iniciar.terminal = "001";
		lo_iniciar.computador_nome = "pdv-teste";
		lo_iniciar.computador_endereco = "02-00-00-00-00-19";
		DalbeTorClientToAutomation lo_resposta = null;
		int ln_seq = 0;
		Pdv lo_conexao = null;
		// A link the instance ends or an iniciar refused: the program connects again (a new instance) and asks again.
		for (int ln_1 = 0; ln_1 < 10 && (lo_resposta == null || !DalbeTorClientUtil.SERVICO_CLIENT_INICIAR.equals(lo_resposta.servico)); ln_1++) {
			if (lo_conexao != null) {
				lo_conexao.close();
				Thread.sleep(1000);
			}
			lo_conexao = new Pdv(ln_porta, false).PinpadRepassar(io_bancada.in_porta_pinpad);
			lo_iniciar.sequencial = new lib.type.VeSInteger(++ln_seq);
			try {
				lo_conexao.Enviar(lo_iniciar);
				lo_resposta = lo_conexao.Receber(120);
			} catch (java.io.IOException ex) {
				lo_resposta = null;
			}
		}
		// The last connection, the one that got the iniciar reply, is kept and closed by
		// try-with-resources.
		try (Pdv lo_pdv = lo_conexao) {
			assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_INICIAR, lo_resposta.servico, lo_resposta.toString());
			assertEquals("001", lo_resposta.terminal);
			assertTrue(io_bancada.LogEsperar("servidor/servidor.log", "000001/0001/001 ativo true", 30).contains("000001/0001/001 ativo true"));
			// The sale continues the sequence from the iniciar that was accepted.
			VendaAprovada(lo_pdv, ln_seq + 1, "14.00");
			assertTrue(lo_pdv.in_quadros_pinpad > 0, "quadros do PIN-pad pelo socket da aplicação comercial");
			lo_pdv.Enviar(Resolucao(ln_seq + 1, 0));
			assertEquals("Transacao Confirmada", lo_pdv.Receber(60).mensagem[0]);
			// Records the log length before finalizar, so the search below looks only at text
			// added after it and an older "INSTANCES 0" cannot satisfy it; it waits at most 30 s.
			int ln_log = Log("driver/client.log").length();
			lo_pdv.Enviar(Mensagem(DalbeTorClientUtil.SERVICO_CLIENT_FINALIZAR, ln_seq + 2, 1));
			assertEquals(DalbeTorClientUtil.SERVICO_CLIENT_FINALIZAR, lo_pdv.Receber(30).servico);
			for (int ln_1 = 0; ln_1 < 150 && !Log("driver/client.log").substring(ln_log).contains("INSTANCES 0"); ln_1++)
				Thread.sleep(200);
			assertTrue(Log("driver/client.log").substring(ln_log).contains("INSTANCES 0"), "a instância termina com a conexão");
		} finally {
			io_bancada.Parar(lo_client);
		}
	}
}
