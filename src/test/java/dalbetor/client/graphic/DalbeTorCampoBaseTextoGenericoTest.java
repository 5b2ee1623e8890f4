/*
 * Drives transaction text fields as the operator does. Keys go in one at a time through
 * replaceSelection on the Swing event thread. DadoConsistir then validates the text, and
 * DadoGravar stores it into the transaction.
 */
package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoCPF;
import dalbetor.client.graphic.transacao.conta.boleto.VSPagueCampoBoletoCpfCnpj;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/** Text fields of the transaction windows: what the operator types, checked and saved as the window does. */
class DalbeTorCampoBaseTextoGenericoTest {

	private static void Digitar(DalbeTorCampoBaseTextoGenerico ao_campo, String as_teclas) throws Exception {
		// invokeAndWait makes every key land before the test goes on to validate.
		SwingUtilities.invokeAndWait(() -> as_teclas.chars().forEach(lc_tecla -> ao_campo.replaceSelection(String.valueOf((char) lc_tecla))));
	}

	@Test
	void aCpfWithWrongCheckDigitsIsRefusedByItsFieldToBeTypedAgain() throws Exception {
		DalbeTorCampoTransacaoCPF lo_campo = new DalbeTorCampoTransacaoCPF();
		Digitar(lo_campo, "12345678900");
		// The field must refuse with exactly this message, which asks the operator to type the CPF
		// again.
		assertEquals("CPF inválido, favor informar novamente.", assertThrows(DalbeTorProcessamentoException.class, lo_campo::DadoConsistir).getMessage());
	}

	@Test
	void theBoletoPayerKeepsItsMaskedCpfOrCnpj() throws Throwable {
		// Each pair is the digits typed and the masked text expected, first for a CPF, then for a
		// CNPJ.
		for (String[] ls_documento : new String[][] { { "39053344705", "390.533.447-05" }, { "11222333000181", "11.222.333/0001-81" } }) {
			// A fresh account per document keeps one document's value from reaching the next
			// check.
			DalbeTorTransacao.TransacaoConta lo_conta = new DalbeTorTransacao.TransacaoConta();
			VSPagueCampoBoletoCpfCnpj lo_campo = new VSPagueCampoBoletoCpfCnpj(lo_conta);
			Digitar(lo_campo, ls_documento[0]);
			lo_campo.DadoConsistir();
			lo_campo.DadoGravar();
			assertEquals(ls_documento[1], lo_conta.is_cpf_cnpj_pagador);
		}
	}
}
