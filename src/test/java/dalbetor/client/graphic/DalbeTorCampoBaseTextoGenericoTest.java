package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoCPF;
import dalbetor.exception.DalbeTorProcessamentoException;

/** Text fields of the transaction windows: what the operator types, checked and saved as the window does. */
class DalbeTorCampoBaseTextoGenericoTest {

	private static void Digitar(DalbeTorCampoBaseTextoGenerico ao_campo, String as_teclas) throws Exception {
		SwingUtilities.invokeAndWait(() -> as_teclas.chars().forEach(lc_tecla -> ao_campo.replaceSelection(String.valueOf((char) lc_tecla))));
	}

	@Test
	void aCpfWithWrongCheckDigitsIsRefusedByItsFieldToBeTypedAgain() throws Exception {
		DalbeTorCampoTransacaoCPF lo_campo = new DalbeTorCampoTransacaoCPF();
		Digitar(lo_campo, "12345678900");
		assertEquals("CPF inválido, favor informar novamente.", assertThrows(DalbeTorProcessamentoException.class, lo_campo::DadoConsistir).getMessage());
	}
}
