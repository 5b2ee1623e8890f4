/*
 * Checks that ObjectUtils.getObject turns a settings text into the type asked for: decimal commas,
 * padded numbers, booleans, a char, periods, arrays and hex bytes.
 */
package dalbetor.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

class ObjectUtilsTest {

	@Test
	void settingsTextBecomesTheFieldsType() {
		assertEquals(new VeSDecimal("12.50"), ObjectUtils.getObject(VeSDecimal.class, "12,50"));
		assertEquals(new VeSInteger(42L), ObjectUtils.getObject(VeSInteger.class, " 42 "));
		assertEquals(Boolean.TRUE, ObjectUtils.getObject(Boolean.class, "1"));
		assertEquals(Character.valueOf('N'), ObjectUtils.getObject(char.class, "false"));
		assertNull(ObjectUtils.getObject(Integer.class, ""));
		// With 1 as the third of seven fields, the period is 86,400,000 ms, which is 24 hours;
		// with only three fields, the result is null.
		assertEquals(86_400_000L, ((VBIPeriod) ObjectUtils.getObject(VBIPeriod.class, "0;0;1;0;0;0;0")).in_milliseconds);
		assertNull(ObjectUtils.getObject(VBIPeriod.class, "0;0;1"));
		// An empty element between semicolons becomes null in an Integer array but 0 in an int
		// array.
		assertArrayEquals(new Integer[] { 1, null, 3 }, ObjectUtils.getObject(Integer[].class, "1;;3"));
		assertArrayEquals(new int[] { 1, 0, 3 }, ObjectUtils.getObject(int[].class, "1;;3"));
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, ObjectUtils.getObject(byte[].class, "0AFF"));
	}
}
