/*
 * Stand-in for the maker's framework class lib.type.VeSNumber, written from its callers: numbers
 * formatted with DecimalFormat masks, in Brazilian notation.
 */
package lib.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VeSNumber {

	private static final DecimalFormatSymbols SIMBOLOS = DecimalFormatSymbols.getInstance(new Locale("pt", "BR"));

	private static BigDecimal Decimal(Object ao_number) {
		if (ao_number instanceof BigDecimal)
			return (BigDecimal) ao_number;
		if (ao_number instanceof Double || ao_number instanceof Float)
			return new BigDecimal(ao_number.toString());
		return new BigDecimal(ao_number.toString().trim());
	}

	public static String format(Object ao_number, String as_mascara) {
		DecimalFormat lo_format = new DecimalFormat(as_mascara, SIMBOLOS);
		lo_format.setRoundingMode(java.math.RoundingMode.HALF_UP);
		return lo_format.format(Decimal(ao_number));
	}

	/** Formats the number moved by an_potencia powers of ten (-2 turns 12.34 into 1234). */
	public static String format(Object ao_number, String as_mascara, int an_potencia) {
		return format(Decimal(ao_number).movePointLeft(an_potencia), as_mascara);
	}

	/** The number moved by an_potencia powers of ten, as plain digits. */
	public static String format(Object ao_number, int an_potencia) {
		return Decimal(ao_number).movePointLeft(an_potencia).toPlainString();
	}
}
