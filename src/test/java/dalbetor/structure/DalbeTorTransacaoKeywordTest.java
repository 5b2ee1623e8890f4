/*
 * Builds a card transaction with purchase and withdrawal values, dates, receipt text, a card, a
 * fallback, an error and two account entries, writes it as keyword text with
 * DalbeTorTransacaoKeyword and reads it back. The checks confirm that nothing is lost on the way,
 * and that the total adds the withdrawal to the purchase value.
 */
package dalbetor.structure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dalbetor.exception.DalbeTorServerException;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

class DalbeTorTransacaoKeywordTest {

	@Test
	void aFullTransactionTravelsAsKeywordTextWithoutLoss() {
		DalbeTorTransacao lo_transacao = new DalbeTorTransacao("Cartão Vender", new VeSInteger(7L));
		lo_transacao.in_valor = new VeSDecimal("100.50");
		lo_transacao.in_valor_saque = new VeSDecimal("20.00");
		lo_transacao.id_transacao_inicio = new VBIDatetime("01/02/2026 10:20:30.400");
		// The receipt text holds a line break, an equals sign and a backslash, so reading it back
		// unchanged shows that quoting and escaping work.
		lo_transacao.is_comprovante_primeira_via = "LINHA 1\nA=B \\ C";
		// A null first element checks that an array with a gap keeps its length and its null
		// position through the text.
		lo_transacao.id_parcela_vencimento = new VBIDatetime[] { null, new VBIDatetime("05/03/2026") };
		lo_transacao.io_problem = new DalbeTorServerException("negada", 51);
		DalbeTorTransacao.TransacaoCartao lo_cartao = lo_transacao.TransacaoCartaoInstanciar();
		lo_cartao.is_cartao_numero = "4111111111111111";
		lo_cartao.ih_cartao_trilha2 = "4111111111111111=2812101".getBytes();
		lo_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_MAGNETICO);
		// Each TransacaoContaAdd call adds a new entry. The value goes in the first and the
		// barcode in the second, so the checks read the first entry for one and the last for the
		// other.
		lo_transacao.TransacaoContaAdd().in_valor = new VeSDecimal("10.00");
		lo_transacao.TransacaoContaAdd().is_codigo_barra = "8364000000";

		String ls_texto = new DalbeTorTransacaoKeyword(lo_transacao).toString();
		DalbeTorTransacao lo_lida = new DalbeTorTransacaoKeyword(ls_texto).toTransaction();

		// Writing the transaction read back must give the very same text, which checks at once
		// every field that reaches the text.
		assertEquals(ls_texto, new DalbeTorTransacaoKeyword(lo_lida).toString());
		assertEquals(new VeSDecimal("120.50"), lo_lida.ValorTotalGet());
		// A scale of 2 shows that "100.50" did not come back as 100.5.
		assertEquals(2, lo_lida.in_valor.scale());
		assertEquals("01/02/2026 10:20:30.400", lo_lida.id_transacao_inicio.toString());
		assertEquals(lo_transacao.is_comprovante_primeira_via, lo_lida.is_comprovante_primeira_via);
		assertNull(lo_lida.id_parcela_vencimento[0]);
		assertArrayEquals(lo_cartao.ih_cartao_trilha2, lo_lida.TransacaoCartaoGet().ih_cartao_trilha2);
		assertTrue(lo_lida.TransacaoCartaoGet().HasFallback());
		assertEquals(51, ((DalbeTorServerException) lo_lida.io_problem).in_code);
		assertEquals("8364000000", lo_lida.TransacaoContaUltimoGet().is_codigo_barra);
		assertEquals(new VeSDecimal("10.00"), lo_lida.TransacaoContaRelacaoGet()[0].in_valor);
	}

	@Test
	void theTotalIsThePurchaseWithTheWithdrawal() {
		// With only the purchase value set, the total equals it. After 20.00 of withdrawal is
		// added, it becomes 100.50 + 20.00 = 120.50.
		DalbeTorTransacao lo_transacao = new DalbeTorTransacao();
		lo_transacao.in_valor = new VeSDecimal("100.50");
		assertEquals(new VeSDecimal("100.50"), lo_transacao.ValorTotalGet());
		lo_transacao.in_valor_saque = new VeSDecimal("20.00");
		assertEquals(new VeSDecimal("120.50"), lo_transacao.ValorTotalGet());
	}
}
