package dalbetor.simulator.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.Test;

class DalbeTorSimulatorAutomationTest {

	/**
	 * Collects leaf items as paths joined by >, descending into submenus; other elements, such as
	 * a menu's popup, are crossed without adding to the path.
	 */
	private static void Folhas(MenuElement ao_elemento, String as_caminho, List<String> ao_folhas) {
		for (MenuElement lo_filho : ao_elemento.getSubElements()) {
			// JMenu extends JMenuItem, so this test must come first or submenus would be taken as
			// leaves.
			if (lo_filho instanceof JMenu)
				Folhas(lo_filho, as_caminho + ((JMenu) lo_filho).getText() + ">", ao_folhas);
			else if (lo_filho instanceof JMenuItem)
				ao_folhas.add(as_caminho + ((JMenuItem) lo_filho).getText());
			else
				Folhas(lo_filho, as_caminho, ao_folhas);
		}
	}

	@Test
	void everyTransactionOfTheSimulatorIsReachableFromItsMenu() throws Throwable {
		DalbeTorSimulatorAutomation lo_simulador = new DalbeTorSimulatorAutomation();
		try {
			List<String> lo_folhas = new ArrayList<>();
			Folhas(lo_simulador.getJMenuBar(), "", lo_folhas);
			// The list follows menu order, so adding, renaming or moving an item changes this
			// expectation.
			assertEquals(List.of("Administração>Cancelar>Cartão", "Administração>Cancelar>Boleto", "Administração>Cancelar>Fidelidade",
					"Administração>Reimprimir", "Administração>Pendente", "Administração>Extrato>Rede", "Administração>Extrato>Transação",
					"Administração>Cartão>Consultar>Promoção", "Administração>Cartão>Manutenção", "Cartão>Vender", "Cartão>Sacar", "Cartão>Pagar",
					"Cartão>Pré-autorização>Solicitar", "Cartão>Pré-autorização>Capturar", "Cartão>Consultar>Financiado", "Cartão>Consultar>Endereço",
					"Cheque>Consultar", "Conta>Pagar", "Fidelidade>Cadastrar", "Fidelidade>Acumular", "Fidelidade>Resgatar", "Telefone>Recarregar",
					"Gerenciador Padrão>Iniciar", "Pagamentos>Pagamento Digital"), lo_folhas);
		} finally {
			// Disposed even when the assertion fails.
			lo_simulador.dispose();
		}
	}
}
