/*
 * Drives the simulator's socket window and file window against a client process started by
 * AutomacaoBancada. Outcomes are checked in the windows, the client log and the servidor log.
 * Componentes finds widgets by type in a Swing tree, and Operador answers the simulator's message
 * windows from a daemon thread. Ler reads a log that may not exist yet, and Esperar polls a
 * condition until a deadline. Each test starts the operator before any simulator window is built,
 * so prompts shown during construction get answered; its finally block stops the operator and
 * disposes its simulator window.
 */
package dalbetor.simulator.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalbetor.automation.AutomacaoBancada;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;

/**
 * A janela de socket do simulador dirige uma venda no client (processo filho, com o servidor e o
 * PIN-pad substitutos): endereço e porta pedidos ao abrir, coletas respondidas nas janelas de
 * opção, confirmação automática, e uma venda deixada pendente e desfeita pela janela de pendências; e a
 * janela de arquivos (Gerenciador Padrão) com o client no modo de arquivos.
 */
class DalbeTorSimulatorWindowAutomationTest {

	/**
	 * Searches depth-first, parent before children. A component that matches and is also a
	 * container is listed and then searched, so get(0) is the first match in tree order.
	 */
	private static <T extends Component> List<T> Componentes(Container ao_raiz, Class<T> ac_tipo) {
		List<T> lo_lista = new ArrayList<>();
		for (Component lo_filho : ao_raiz.getComponents()) {
			if (ac_tipo.isInstance(lo_filho))
				lo_lista.add(ac_tipo.cast(lo_filho));
			if (lo_filho instanceof Container)
				lo_lista.addAll(Componentes((Container) lo_filho, ac_tipo));
		}
		return lo_lista;
	}

	/** Responde as janelas de mensagem que o simulador abre, como o operador dele faria. */
	private static Thread Operador(int an_porta, List<String> ao_mensagens) {
		Thread lo_thread = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(200);
					// Every 200 ms, each showing VBIWindowMessage is handled; other windows and
					// hidden ones are skipped.
					for (Window lo_janela : Window.getWindows()) {
						if (!(lo_janela instanceof VBIWindowMessage) || !lo_janela.isShowing())
							continue;
						// Reading and clicking run on the event thread. The prompt text joins the
						// non-field text components and the labels; JTextField is left out so the
						// answer box is not read as part of the question.
						SwingUtilities.invokeAndWait(() -> {
							StringBuilder ls_texto = new StringBuilder();
							for (JTextComponent lo_texto : Componentes(lo_janela, JTextComponent.class))
								if (!(lo_texto instanceof JTextField))
									ls_texto.append(lo_texto.getText());
							for (JLabel lo_rotulo : Componentes(lo_janela, JLabel.class))
								if (lo_rotulo.getText() != null)
									ls_texto.append(lo_rotulo.getText());
							List<JTextField> lo_entradas = Componentes(lo_janela, JTextField.class);
							List<JButton> lo_botoes = Componentes(lo_janela, JButton.class);
							// Buttons with no text are dropped, so get(0) is the first labelled
							// button. If none is left, the exception reaches the generic catch
							// below and is printed, and the window is seen again on the next pass
							// while it stays open.
							lo_botoes.removeIf(lo_botao -> lo_botao.getText() == null || lo_botao.getText().isEmpty());
							ao_mensagens.add(ls_texto.toString());
							if (!lo_entradas.isEmpty())
								lo_entradas.get(0).setText(ls_texto.indexOf("porta") >= 0 ? String.valueOf(an_porta) : "127.0.0.1");
							lo_botoes.get(0).doClick();
						});
					}
				} catch (InterruptedException ex) {
					// An interrupt, from sleep or from invokeAndWait, ends the thread; other
					// errors are printed and the loop continues.
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, "Operador do simulador");
		lo_thread.setDaemon(true);
		lo_thread.start();
		return lo_thread;
	}

	private static String Ler(Path ao_log) throws java.io.IOException {
		// A missing log reads as empty. ISO-8859-1 maps every byte to a char, so any log content
		// decodes without error.
		return java.nio.file.Files.exists(ao_log) ? java.nio.file.Files.readString(ao_log, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
	}

	private static void Esperar(BooleanSupplier ao_condicao, int an_segundos) throws InterruptedException {
		// Gives up silently after an_segundos seconds; for example, 120 gives a 120000 ms
		// deadline, computed in long. Callers check the condition again afterwards to report a
		// failure.
		for (long ln_fim = System.currentTimeMillis() + an_segundos * 1000L; System.currentTimeMillis() < ln_fim && !ao_condicao.getAsBoolean();)
			Thread.sleep(200);
	}

	@Test
	void aSaleFromTheSocketWindowIsApprovedConfirmedAndOneLeftPendingIsUndone(@TempDir Path ao_dir) throws Exception {
		List<String> lo_mensagens = new CopyOnWriteArrayList<>();
		// The same free port goes into the client configuration and to the operator, which types
		// it when a prompt asks for the porta.
		int ln_porta = AutomacaoBancada.PortaLivre();
		Thread lo_operador = Operador(ln_porta, lo_mensagens);
		AtomicReference<DalbeTorSimulatorWindowAutomation> lo_janela = new AtomicReference<>();
		try (AutomacaoBancada lo_bancada = new AutomacaoBancada(ao_dir)) {
			lo_bancada.ConfiguracaoGravar(3, ln_porta, ls_xml -> ls_xml);
			lo_bancada.ClientIniciar("client", "-ativacaoServer", "-merchantApplicationPort", String.valueOf(ln_porta));
			// The client must report the Background processing mode first. The test then waits up
			// to 30 s for the port to be listening.
			String ls_log = lo_bancada.LogEsperar("client/client.log", "modo de processamento", 120);
			assertTrue(ls_log.contains("modo de processamento \"Background\""), ls_log);
			Esperar(() -> AutomacaoBancada.Escutando(ln_porta), 30);

			// is_tranaction is a static field and is set before the window exists. The window is
			// built on the event thread and handed back through the AtomicReference, since a
			// lambda cannot assign a local variable.
			DalbeTorSimulatorAutomation.is_tranaction = "Vender";
			SwingUtilities.invokeAndWait(() -> lo_janela.set(new DalbeTorSimulatorWindowAutomation()));
			DalbeTorSimulatorWindowAutomation lo_wn = lo_janela.get();
			assertEquals("127.0.0.1", lo_wn.io_txf_ip.getText());
			assertEquals(String.valueOf(ln_porta), lo_wn.is_port);
			SwingUtilities.invokeAndWait(() -> {
				lo_wn.setVisible(true);
				// The amount 1000 must appear in the automation text as transacao_valor="10.00",
				// so it is read as cents.
				lo_wn.io_txf_valor.setText("1000");
				lo_wn.io_btn_automacao_iniciar.doClick();
			});
			// Waits up to 120 s. The following assertions attach the window text and the recorded
			// prompts, so a timeout shows where the sale stopped.
			Esperar(() -> lo_wn.io_txa_client.getText().contains("Transacao Confirmada"), 120);
			String ls_cliente = lo_wn.io_txa_client.getText();
			assertTrue(ls_cliente.contains("Transacao Confirmada"), ls_cliente + "\n" + lo_mensagens);
			assertTrue(ls_cliente.contains("TRANSACAO APROVADA") && ls_cliente.contains("VIA CLIENTE"), ls_cliente);
			assertTrue(lo_wn.io_txa_automation.getText().contains("transacao_valor=\"10.00\""), lo_wn.io_txa_automation.getText());
			assertTrue(lo_mensagens.contains("Tipo do Cartao"), lo_mensagens.toString());
			assertTrue(lo_bancada.LogEsperar("servidor/servidor.log", "perna 3 resposta 000", 30).contains("perna 3 resposta 000"));

			SwingUtilities.invokeAndWait(() -> {
				// The second sale runs with the pending box ticked. Exactly one sequence number
				// must be waiting in SequencialGet before the pending window is opened and its
				// first entry undone.
				lo_wn.io_ckb_pendente.setSelected(true);
				lo_wn.io_btn_automacao_iniciar.doClick();
			});
			Esperar(() -> !DalbeTorSimulatorAutomationInteraction.SequencialGet().isEmpty(), 120);
			assertEquals(1, DalbeTorSimulatorAutomationInteraction.SequencialGet().size(), lo_wn.io_txa_client.getText());
			AtomicReference<DalbeTorSimulatorWindowPendenciaAutomation> lo_pendencias = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				lo_pendencias.set(new DalbeTorSimulatorWindowPendenciaAutomation());
				Componentes(lo_pendencias.get().getContentPane(), JList.class).get(0).setSelectedIndex(0);
				for (AbstractButton lo_botao : Componentes(lo_pendencias.get().getContentPane(), AbstractButton.class))
					if (lo_botao.getText().equals("Desfazer"))
						lo_botao.doClick();
			});
			Esperar(() -> lo_wn.io_txa_client.getText().contains("Transacao Desfeita"), 60);
			assertTrue(lo_wn.io_txa_client.getText().contains("Transacao Desfeita"), lo_wn.io_txa_client.getText());
			assertTrue(DalbeTorSimulatorAutomationInteraction.SequencialGet().isEmpty());
			assertTrue(lo_bancada.LogEsperar("servidor/servidor.log", "perna 3 resposta 078", 30).contains("perna 3 resposta 078"));
			SwingUtilities.invokeAndWait(() -> lo_pendencias.get().dispose());
		} finally {
			lo_operador.interrupt();
			// io_comm is a static field, so its connections are dropped here rather than carried
			// into another test. The null check covers a run in which it was never set.
			if (DalbeTorSimulatorAutomationInteraction.io_comm != null)
				DalbeTorSimulatorAutomationInteraction.io_comm.DisconnectAll();
			if (lo_janela.get() != null)
				SwingUtilities.invokeAndWait(() -> lo_janela.get().dispose());
		}
	}

	@Test
	void aSaleFromTheFileWindowIsApprovedAndConfirmed(@TempDir Path ao_dir) throws Exception {
		List<String> lo_mensagens = new CopyOnWriteArrayList<>();
		Thread lo_operador = Operador(0, lo_mensagens);
		AtomicReference<DalbeTorSimulatorWindowAutomationFile> lo_janela = new AtomicReference<>();
		Path lo_req = ao_dir.resolve("req"), lo_resp = ao_dir.resolve("resp");
		try (AutomacaoBancada lo_bancada = new AutomacaoBancada(ao_dir)) {
			// Points the configuration's request and response folders inside the temporary folder.
			// The XML must contain exactly this pair of elements for the replace to have any
			// effect.
			lo_bancada.ConfiguracaoGravar(4, AutomacaoBancada.PortaLivre(), ls_xml -> ls_xml.replace("<is_path_request>pdv/requisicao</is_path_request><is_path_response>pdv/resposta</is_path_response>",
					"<is_path_request>" + lo_req + "</is_path_request><is_path_response>" + lo_resp + "</is_path_response>"));
			lo_bancada.ClientIniciar("client", "-ativacaoServer");
			Esperar(() -> java.nio.file.Files.exists(lo_resp.resolve("Ativo.001")), 120);
			assertTrue(java.nio.file.Files.exists(lo_resp.resolve("Ativo.001")), Ler(ao_dir.resolve("client/client.log")));
			SwingUtilities.invokeAndWait(() -> {
				DalbeTorSimulatorWindowAutomationFile lo_wn = new DalbeTorSimulatorWindowAutomationFile();
				lo_janela.set(lo_wn);
				lo_wn.io_txf_requisicao.setText(lo_req.resolve("IntPos.001").toString());
				lo_wn.io_txf_resposta.setText(lo_resp.resolve("IntPos.001").toString());
				Componentes(lo_wn.getContentPane(), lib.graphic.field.VeSFieldMoney.class).get(0).setText("10,00");
				lo_wn.io_btn_gerar_arquivo.doClick();
			});
			// The client asks the card type and the rest in its own windows: the operator confirms what it offers.
			java.awt.Robot lo_robot = new java.awt.Robot();
			String ls_log = "";
			long ln_parado = System.currentTimeMillis();
			// Until the servidor log shows response 000 or 120 s pass, the client log is read
			// every 200 ms, and any change in it resets the idle timer.
			for (long ln_fim = ln_parado + 120000; System.currentTimeMillis() < ln_fim && !Ler(ao_dir.resolve("servidor/servidor.log")).contains("perna 3 resposta 000"); Thread.sleep(200)) {
				String ls_atual = Ler(ao_dir.resolve("client/client.log"));
				if (!ls_atual.equals(ls_log)) {
					ls_log = ls_atual;
					ln_parado = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - ln_parado > 2000 && !ls_log.endsWith("coleta: Processar\n")) {
					// After more than 2 s without new log output, Enter is pressed unless the last
					// line is coleta: Processar. The timer then restarts, so at most one press
					// follows each 2 s of idleness.
					lo_robot.keyPress(java.awt.event.KeyEvent.VK_ENTER);
					lo_robot.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
					ln_parado = System.currentTimeMillis();
				}
			}
			assertTrue(lo_bancada.LogEsperar("servidor/servidor.log", "perna 3 resposta 000: CONFIRMADA", 30).contains("perna 3 resposta 000: CONFIRMADA"), ls_log + lo_mensagens);
			ls_log = Ler(ao_dir.resolve("client/client.log"));
			// The client log must contain the CRT and CNF lines and the collected amount 10,00.
			// The window's text components must show the 009-000 field and the receipt amount.
			assertTrue(ls_log.contains("000-000 = CRT") && ls_log.contains("coletado: 10,00") && ls_log.contains("000-000 = CNF"), ls_log);
			StringBuilder ls_janela = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> Componentes(lo_janela.get().getContentPane(), JTextComponent.class).forEach(lo_texto -> ls_janela.append(lo_texto.getText())));
			assertTrue(ls_janela.indexOf("009-000 = 0") >= 0 && ls_janela.indexOf("VALOR R$ 10,00") >= 0, ls_janela.toString());
		} finally {
			lo_operador.interrupt();
			if (lo_janela.get() != null)
				SwingUtilities.invokeAndWait(() -> lo_janela.get().dispose());
		}
	}
}
