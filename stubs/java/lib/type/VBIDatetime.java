/*
 * Stand-in for the maker's framework class lib.type.VBIDatetime, written from its callers: an
 * instant read and written with SimpleDateFormat patterns, with calendar arithmetic.
 */
package lib.type;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VBIDatetime implements Serializable, Comparable<VBIDatetime> {

	private static final long serialVersionUID = 1L;

	/** The form of toString(), and the forms the one-argument constructor reads. */
	private static final String[] FORMATOS = { "dd/MM/yyyy HH:mm:ss.SSS", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy", "yyyyMMddHHmmss", "yyyyMMdd" };

	public final long in_datetime;

	public VBIDatetime() {
		this(System.currentTimeMillis());
	}

	public VBIDatetime(long an_tempo) {
		in_datetime = an_tempo;
	}

	public VBIDatetime(String as_value) {
		this(Parse(as_value, FORMATOS));
	}

	public VBIDatetime(String as_value, String as_formato) {
		this(Parse(as_value, as_formato));
	}

	private static long Parse(String as_value, String... as_formatos) {
		for (String ls_formato : as_formatos) {
			SimpleDateFormat lo_format = new SimpleDateFormat(ls_formato);
			lo_format.setLenient(false);
			ParsePosition lo_pos = new ParsePosition(0);
			Date ld_date = as_value == null ? null : lo_format.parse(as_value, lo_pos);
			if (ld_date != null && lo_pos.getIndex() == as_value.length())
				return ld_date.getTime();
		}
		throw new IllegalArgumentException("Data invalida: " + as_value);
	}

	/** Tells whether the text is a valid date in the default forms. */
	public static boolean Datetime(String as_value) {
		return Datetime(as_value, FORMATOS);
	}

	public static boolean Datetime(String as_value, String... as_formatos) {
		try {
			Parse(as_value, as_formatos);
			return true;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	private VBIDatetime Move(VBIPeriod ao_periodo, int an_sinal) {
		Calendar lo_calendar = Calendar.getInstance();
		lo_calendar.setTimeInMillis(in_datetime);
		lo_calendar.add(Calendar.YEAR, (int) (an_sinal * ao_periodo.in_anos));
		lo_calendar.add(Calendar.MONTH, (int) (an_sinal * ao_periodo.in_meses));
		lo_calendar.add(Calendar.DATE, (int) (an_sinal * ao_periodo.in_dias));
		long ln_resto = ((ao_periodo.in_horas * 60L + ao_periodo.in_minutos) * 60L + ao_periodo.in_segundos) * 1000L + ao_periodo.in_milisegundos;
		return new VBIDatetime(lo_calendar.getTimeInMillis() + an_sinal * ln_resto);
	}

	public VBIDatetime Add(VBIPeriod ao_periodo) {
		return Move(ao_periodo, 1);
	}

	public VBIDatetime Subtract(VBIPeriod ao_periodo) {
		return Move(ao_periodo, -1);
	}

	/** The span from the given instant to this one. */
	public VBIPeriod Difference(VBIDatetime ao_datetime) {
		return new VBIPeriod(in_datetime - ao_datetime.in_datetime);
	}

	/** The same day at midnight. */
	public VBIDatetime DateGet() {
		Calendar lo_calendar = Calendar.getInstance();
		lo_calendar.setTimeInMillis(in_datetime);
		lo_calendar.set(Calendar.HOUR_OF_DAY, 0);
		lo_calendar.set(Calendar.MINUTE, 0);
		lo_calendar.set(Calendar.SECOND, 0);
		lo_calendar.set(Calendar.MILLISECOND, 0);
		return new VBIDatetime(lo_calendar.getTimeInMillis());
	}

	public boolean After(VBIDatetime ao_datetime) {
		return compareTo(ao_datetime) > 0;
	}

	public boolean Before(VBIDatetime ao_datetime) {
		return compareTo(ao_datetime) < 0;
	}

	@Override
	public int compareTo(VBIDatetime ao_datetime) {
		return Long.compare(in_datetime, ao_datetime.in_datetime);
	}

	@Override
	public boolean equals(Object ao_object) {
		return ao_object instanceof VBIDatetime && ((VBIDatetime) ao_object).in_datetime == in_datetime;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(in_datetime);
	}

	public Date getDate() {
		return new Date(in_datetime);
	}

	public String toString(String as_formato) {
		return new SimpleDateFormat(as_formato).format(new Date(in_datetime));
	}

	@Override
	public String toString() {
		return toString(FORMATOS[0]);
	}
}
