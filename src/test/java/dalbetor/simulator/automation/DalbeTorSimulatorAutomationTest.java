/*
 * Opens the automation simulator, walks its menu bar into a map from each leaf item's path to the
 * item, and checks every path in menu order. It then clicks two entries through Escolher, which
 * waits for a message window, reads the transaction type the interaction recorded, and disposes
 * the windows opened. The finally block disposes the simulator even when an assertion fails.
 */
package dalbetor.simulator.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;

class DalbeTorSimulatorAutomationTest {

	/**
	 * Depth first: a JMenu adds its text and ">" to the path, a plain JMenuItem is a leaf keyed by
	 * its full path, and any other element, such as a popup menu, passes through without adding to
	 * the path; a later leaf with the same path replaces the earlier one.
	 */
	private static void Folhas(MenuElement ao_elemento, String as_caminho, Map<String, JMenuItem> ao_folhas) {
		for (MenuElement lo_filho : ao_elemento.getSubElements()) {
			if (lo_filho instanceof JMenu)
				Folhas(lo_filho, as_caminho + ((JMenu) lo_filho).getText() + ">", ao_folhas);
			else if (lo_filho instanceof JMenuItem)
				ao_folhas.put(as_caminho + ((JMenuItem) lo_filho).getText(), (JMenuItem) lo_filho);
			else
				Folhas(lo_filho, as_caminho, ao_folhas);
		}
	}

	@Test
	void everyTransactionOfTheSimulatorIsReachableFromItsMenu() throws Throwable {
		DalbeTorSimulatorAutomation lo_simulador = new DalbeTorSimulatorAutomation();
		try {
			// Insertion order keeps the key list in the menu's order for the comparison below.
			Map<String, JMenuItem> lo_folhas = new LinkedHashMap<>();
			Folhas(lo_simulador.getJMenuBar(), "", lo_folhas);
			assertEquals(List.of("Administração>Cancelar>Cartão", "Administração>Cancelar>Boleto", "Administração>Cancelar>Fidelidade",
					"Administração>Reimprimir", "Administração>Pendente", "Administração>Extrato>Rede", "Administração>Extrato>Transação",
					"Administração>Cartão>Consultar>Promoção", "Administração>Cartão>Manutenção", "Cartão>Vender", "Cartão>Sacar", "Cartão>Pagar",
					"Cartão>Pré-autorização>Solicitar", "Cartão>Pré-autorização>Capturar", "Cartão>Consultar>Financiado", "Cartão>Consultar>Endereço",
					"Cheque>Consultar", "Conta>Pagar", "Fidelidade>Cadastrar", "Fidelidade>Acumular", "Fidelidade>Resgatar", "Telefone>Recarregar",
					"Gerenciador Padrão>Iniciar", "Pagamentos>Pagamento Digital"), new ArrayList<>(lo_folhas.keySet()));
			// the two "Pagar" entries ask for a card payment and for a bill payment
			assertEquals("Cartao Pagar", Escolher(lo_folhas.get("Cartão>Pagar")));
			assertEquals(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_PAGAR, Escolher(lo_folhas.get("Conta>Pagar")));
		} finally {
			lo_simulador.dispose();
		}
	}

	/** The transaction that the entry chosen asks for; the window it opens (its questions first) is closed. */
	private static String Escolher(JMenuItem ao_item) throws Exception {
		SwingUtilities.invokeLater(() -> ao_item.doClick(0));
		String ls_tipo = null;
		// Polls up to 100 times at 100 ms, about 10 s; ls_tipo stays null if no message window
		// shows.
		for (int ln_1 = 0; ln_1 < 100 && ls_tipo == null; ln_1++) {
			Thread.sleep(100);
			for (Window lo_janela : Window.getWindows())
				if (lo_janela instanceof VBIWindowMessage && lo_janela.isShowing())
					ls_tipo = DalbeTorSimulatorAutomationInteraction.TipoTransacaoGet();
		}
		// Sweeps 30 times over about 3 s, so windows that open after an earlier sweep are closed
		// too.
		for (int ln_1 = 0; ln_1 < 30; ln_1++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window lo_janela : Window.getWindows())
					if (lo_janela instanceof VBIWindowMessage || lo_janela instanceof DalbeTorSimulatorWindowAutomation)
						lo_janela.dispose();
			});
		}
		return ls_tipo;
	}
}
