/*
 * Checks card-number validation. The Luhn algorithm, fetched by name, tests the digits, the check
 * digit and a length of 13 to 19. With no algorithm only the length is tested, and an unknown name
 * is refused.
 */
package dalbetor.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import dalbetor.common.DalbeTorCardNumberAlgorithm.DalbeTorCardNumberAlgorithmException;

class DalbeTorCardNumberAlgorithmTest {

	@Test
	void luhnAcceptsAGoodNumberAndRefusesAWrongDigitOrLength() {
		DalbeTorCardNumberAlgorithm lo_luhn = DalbeTorCardNumberAlgorithm.getAlgorithm("Luhn");
		// The Luhn sum of 4111111111111111 is 30, a multiple of ten. Ending in 2 makes it 31.
		// 411111111111 has only 12 digits.
		assertDoesNotThrow(() -> lo_luhn.Validate("4111111111111111", 13, 19));
		assertThrows(DalbeTorCardNumberAlgorithmException.class, () -> lo_luhn.Validate("4111111111111112", 13, 19));
		assertThrows(DalbeTorCardNumberAlgorithmException.class, () -> lo_luhn.Validate("411111111111", 13, 19));
		assertThrows(DalbeTorCardNumberAlgorithmException.class, () -> lo_luhn.Validate("4111a11111111111", 13, 19));
	}

	@Test
	void withoutAnAlgorithmOnlyTheLengthCounts() {
		assertDoesNotThrow(() -> DalbeTorCardNumberAlgorithm.getAlgorithm(null).Validate("4111111111111112", 13, 19));
		assertThrows(IllegalArgumentException.class, () -> DalbeTorCardNumberAlgorithm.getAlgorithm("xyz"));
	}
}
