/*
 * Stand-in for the maker's framework class lib.type.VeSDecimal, written from its callers: a
 * decimal value (a BigDecimal) whose arithmetic keeps the type, with an optional display pattern.
 */
package lib.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

public class VeSDecimal extends BigDecimal {

	public static final VeSDecimal ZERO = new VeSDecimal(0L), ONE = new VeSDecimal(1L);

	private static final String FORMATO_PADRAO = "#,##0.00";

	private String is_formato = FORMATO_PADRAO;

	public VeSDecimal(String as_value) {
		super(as_value.trim());
	}

	public VeSDecimal(double an_value) {
		super(Double.toString(an_value));
	}

	public VeSDecimal(long an_value) {
		super(an_value);
	}

	public VeSDecimal(int an_value) {
		super(an_value);
	}

	public VeSDecimal(BigDecimal ao_value) {
		super(ao_value.unscaledValue(), ao_value.scale());
	}

	/**
	 * Reads a number: with ab_separador the text holds its own decimal point and is set to the
	 * scale; without it, the text holds only digits and the last an_escala of them are decimals.
	 */
	public VeSDecimal(String as_value, boolean ab_separador, int an_escala) {
		this(ab_separador ? new BigDecimal(as_value.trim().replace(',', '.')).setScale(an_escala, java.math.RoundingMode.HALF_UP) : new BigDecimal(new BigInteger(as_value.trim()), an_escala));
	}

	public VeSDecimal(long an_value, boolean ab_separador, int an_escala, String as_formato) {
		this(ab_separador ? BigDecimal.valueOf(an_value).setScale(an_escala) : BigDecimal.valueOf(an_value, an_escala));
		is_formato = as_formato;
	}

	private VeSDecimal Of(BigDecimal ao_value) {
		VeSDecimal lo_value = new VeSDecimal(ao_value);
		lo_value.is_formato = is_formato;
		return lo_value;
	}

	@Override
	public VeSDecimal add(BigDecimal ao_value) {
		return Of(super.add(ao_value));
	}

	@Override
	public VeSDecimal subtract(BigDecimal ao_value) {
		return Of(super.subtract(ao_value));
	}

	@Override
	public VeSDecimal multiply(BigDecimal ao_value) {
		return Of(super.multiply(ao_value));
	}

	public VeSDecimal multiply(long an_value) {
		return multiply(BigDecimal.valueOf(an_value));
	}

	public VeSDecimal multiply(double an_value) {
		return multiply(new BigDecimal(Double.toString(an_value)));
	}

	/** Divides keeping the scale of this value, as money is divided in installments. */
	public VeSDecimal divide(long an_value) {
		return Of(super.divide(BigDecimal.valueOf(an_value), scale(), java.math.RoundingMode.HALF_UP));
	}

	/**
	 * Unlike BigDecimal, which throws when the quotient does not terminate, this falls back to 16
	 * significant digits (MathContext.DECIMAL64); dividing by zero still throws.
	 */
	@Override
	public VeSDecimal divide(BigDecimal ao_value) {
		try {
			return Of(super.divide(ao_value));
		} catch (ArithmeticException ex) {
			return Of(super.divide(ao_value, MathContext.DECIMAL64));
		}
	}

	@Override
	public VeSDecimal abs() {
		return Of(super.abs());
	}

	public int compareTo(long an_value) {
		return compareTo(BigDecimal.valueOf(an_value));
	}

	/** The number of characters of the plain value. */
	public int length() {
		return toPlainString().length();
	}

	public String format() {
		return format(is_formato);
	}

	public String format(String as_formato) {
		return VeSNumber.format(this, as_formato);
	}
}
