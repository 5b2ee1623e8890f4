/*
 * Stand-in for the maker's framework class lib.type.VeSInteger, written from its callers: an
 * integer value (a BigInteger) whose arithmetic keeps the type.
 */
package lib.type;

import java.math.BigInteger;

public class VeSInteger extends BigInteger {

	public static final VeSInteger ZERO = new VeSInteger(0L), ONE = new VeSInteger(1L), TWO = new VeSInteger(2L), TEN = new VeSInteger(10L);

	public VeSInteger(String as_value) {
		super(as_value.trim());
	}

	public VeSInteger(long an_value) {
		super(Long.toString(an_value));
	}

	public VeSInteger(int an_value) {
		this((long) an_value);
	}

	/** The whole part of the decimal. */
	public VeSInteger(java.math.BigDecimal ao_value) {
		super(ao_value.toBigInteger().toString());
	}

	private static VeSInteger Of(BigInteger ao_value) {
		return new VeSInteger(ao_value.toString());
	}

	@Override
	public VeSInteger add(BigInteger ao_value) {
		return Of(super.add(ao_value));
	}

	public VeSInteger add(long an_value) {
		return add(BigInteger.valueOf(an_value));
	}

	@Override
	public VeSInteger subtract(BigInteger ao_value) {
		return Of(super.subtract(ao_value));
	}

	public VeSInteger subtract(long an_value) {
		return subtract(BigInteger.valueOf(an_value));
	}

	@Override
	public VeSInteger multiply(BigInteger ao_value) {
		return Of(super.multiply(ao_value));
	}

	public VeSInteger multiply(long an_value) {
		return multiply(BigInteger.valueOf(an_value));
	}

	@Override
	public VeSInteger divide(BigInteger ao_value) {
		return Of(super.divide(ao_value));
	}

	public int compareTo(long an_value) {
		return compareTo(BigInteger.valueOf(an_value));
	}

	/** The number of characters of the value. */
	public int length() {
		return toString().length();
	}

	public String format() {
		return toString();
	}
}
