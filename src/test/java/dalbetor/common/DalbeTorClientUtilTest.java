/*
 * Checks three things on a card transaction. Encryption hides the card number and track 2 in
 * place. A second encryption leaves the ciphertext as it was. Decryption restores the number, the
 * CVV and track 2 exactly.
 */
package dalbetor.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import dalbetor.structure.DalbeTorTransacao;

class DalbeTorClientUtilTest {

	@Test
	void cardDataTravelsEncryptedAndComesBackWhole() {
		DalbeTorTransacao lo_transacao = new DalbeTorTransacao();
		lo_transacao.is_estabelecimento = "000001";
		lo_transacao.is_loja = "0001";
		lo_transacao.is_terminal = "001";
		DalbeTorTransacao.TransacaoCartao lo_cartao = lo_transacao.TransacaoCartaoInstanciar();
		lo_cartao.is_cartao_numero = "4111111111111111";
		lo_cartao.is_cvv2 = "123";
		lo_cartao.ih_cartao_trilha2 = "4111111111111111=28121010000".getBytes();

		DalbeTorClientUtil.TransactionEncript(lo_transacao);
		String ls_cifrado = lo_cartao.is_cartao_numero;
		assertFalse(ls_cifrado.contains("4111111111111111") || new String(lo_cartao.ih_cartao_trilha2).contains("4111"));
		// Encrypting data that is already encrypted must not change it, so the ciphertext must
		// equal the one kept after the first call.
		DalbeTorClientUtil.TransactionEncript(lo_transacao);
		assertEquals(ls_cifrado, lo_cartao.is_cartao_numero);

		// Track 2 is held as a byte array, so it is compared byte for byte.
		DalbeTorClientUtil.TransactionDecript(lo_transacao);
		assertEquals("4111111111111111", lo_cartao.is_cartao_numero);
		assertEquals("123", lo_cartao.is_cvv2);
		assertArrayEquals("4111111111111111=28121010000".getBytes(), lo_cartao.ih_cartao_trilha2);
	}
}
