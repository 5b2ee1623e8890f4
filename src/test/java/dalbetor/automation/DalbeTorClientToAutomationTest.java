/*
 * Checks the keyword message exchanged with the point of sale. A filled message is written by
 * toString and read back through the String constructor, and it must give the same text and field
 * values. Reading refuses unknown keywords and values that do not parse. The JSON protocol maps
 * its operation names and services onto the keyword fields in both directions.
 */
package dalbetor.automation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dalbetor.automation.web.WebJsonProtocol;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

class DalbeTorClientToAutomationTest {

	@Test
	void aMessageWrittenToThePointOfSaleReadsBackTheSame() {
		DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
		lo_mensagem.servico = "executar";
		lo_mensagem.sequencial = new VeSInteger(12L);
		// The null between two transactions checks that an empty slot comes back as the same null
		// element, since assertArrayEquals compares slot by slot.
		lo_mensagem.transacao = new String[] { "Cartao Vender", null, "Cartao Cancelar" };
		lo_mensagem.transacao_valor = new VeSDecimal("10.50");
		lo_mensagem.transacao_data = new VBIDatetime[] { new VBIDatetime("01/02/2026 10:20:30.000") };
		// The quotes and the line break in the receipt make toString escape them, and reading must
		// restore them exactly.
		lo_mensagem.transacao_comprovante_1via = "LOJA \"A\"\nVALOR 10,50";
		lo_mensagem.cartao_numero = "4111111111111111";

		DalbeTorClientToAutomation lo_lida = new DalbeTorClientToAutomation(lo_mensagem.toString());

		assertEquals(lo_mensagem.toString(), lo_lida.toString());
		assertArrayEquals(lo_mensagem.transacao, lo_lida.transacao);
		// compareTo returning 0 requires only the same numeric value, not an equal object.
		assertEquals(0, lo_mensagem.transacao_valor.compareTo(lo_lida.transacao_valor));
		assertEquals(lo_mensagem.transacao_comprovante_1via, lo_lida.transacao_comprovante_1via);
		// The parser's log form of the message must hide the card number and must not even carry
		// the security-code keyword.
		String ls_log = DalbeTorClientToAutomationParser.parse(lo_lida).toString();
		assertFalse(ls_log.contains("4111111111111111"));
		assertFalse(ls_log.contains("cartao_codigo_seguranca"));
	}

	@Test
	void unknownKeywordsAndBadValuesAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> new DalbeTorClientToAutomation("campo_inexistente=1"));
		assertThrows(IllegalArgumentException.class, () -> new DalbeTorClientToAutomation("sequencial=abc"));
		// An empty message is accepted and leaves every field unset.
		assertNull(new DalbeTorClientToAutomation("").servico);
	}

	@Test
	void jsonRequestsAreTranslatedToTheKeywordFields() {
		String ls_json = "{\"operacao\":\"cartao_vender\",\"servico\":\"confirmar\",\"cartao_numero\":\"4111111111111111\"}";
		assertTrue(WebJsonProtocol.isJsonValid(ls_json));
		DalbeTorClientToAutomation lo_mensagem = WebJsonProtocol.fromJson(ls_json);
		assertArrayEquals(new String[] { "Cartao Vender" }, lo_mensagem.transacao);
		// The JSON service "confirmar" arrives as "executar", retorno defaults to zero, and the
		// card number is dropped on the way in.
		assertEquals("executar", lo_mensagem.servico);
		assertEquals(VeSInteger.ZERO, lo_mensagem.retorno);
		assertNull(lo_mensagem.cartao_numero);
		// Changing the transaction checks the reverse mapping: this keyword transaction becomes
		// the JSON operation resolver_pendencia.
		lo_mensagem.transacao = new String[] { "Administracao Pendente" };
		assertTrue(WebJsonProtocol.toJson(lo_mensagem).contains("\"operacao\":\"resolver_pendencia\""));
	}
}
