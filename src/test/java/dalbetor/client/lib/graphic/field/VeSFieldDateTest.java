/*
 * Types into a date field one key at a time on the Swing event thread. Checks that the field fills
 * the dd/MM/yyyy mask, yields the matching date, and refuses digits that cannot start a valid day
 * or month.
 */
package dalbetor.client.lib.graphic.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class VeSFieldDateTest {

	private static String Digitar(VeSFieldDate ao_campo, String as_teclas) throws Exception {
		// Each key goes through replaceSelection starting from position 0, as typing would.
		// invokeAndWait ensures every key has been applied before the text is read.
		SwingUtilities.invokeAndWait(() -> {
			ao_campo.setCaretPosition(0);
			for (char lc_tecla : as_teclas.toCharArray())
				ao_campo.replaceSelection(String.valueOf(lc_tecla));
		});
		return ao_campo.getText();
	}

	@Test
	void aDateIsTypedDigitByDigitAndImpossibleDigitsAreRefused() throws Exception {
		VeSFieldDate lo_campo = new VeSFieldDate(0, 0, 100, 20);
		assertNull(lo_campo.getString());
		assertEquals("31/12/2024", Digitar(lo_campo, "31122024"));
		assertEquals("31/12/2024", lo_campo.getDate().toString("dd/MM/yyyy"));
		// Worked cases: no day starts with 4; after a 3, a 2 would make day 32; after 31/0, a 2
		// would make 31 February. So each last key leaves the text unchanged.
		assertEquals("  /  /    ", Digitar(new VeSFieldDate(0, 0, 100, 20), "4"));
		assertEquals("3 /  /    ", Digitar(new VeSFieldDate(0, 0, 100, 20), "32"));
		assertEquals("31/0 /    ", Digitar(new VeSFieldDate(0, 0, 100, 20), "3102"));
	}
}
