/*
 * Stand-in for the maker's framework class lib.type.VBIPeriod, written from its callers: a span
 * of calendar units (years, months, days, hours, minutes, seconds, milliseconds).
 */
package lib.type;

import java.io.Serializable;

public class VBIPeriod implements Serializable {

	private static final long serialVersionUID = 1L;

	public final long in_anos, in_meses, in_dias, in_horas, in_minutos, in_segundos, in_milisegundos;

	/** The whole span in milliseconds, a year taken as 365 days and a month as 30. */
	public final long in_milliseconds;

	/** The whole span in seconds. */
	public final long in_seconds;

	public VBIPeriod(long an_anos, long an_meses, long an_dias, long an_horas, long an_minutos, long an_segundos, long an_milisegundos) {
		in_anos = an_anos;
		in_meses = an_meses;
		in_dias = an_dias;
		in_horas = an_horas;
		in_minutos = an_minutos;
		in_segundos = an_segundos;
		in_milisegundos = an_milisegundos;
		in_milliseconds = ((((((an_anos * 365L + an_meses * 30L + an_dias) * 24L) + an_horas) * 60L + an_minutos) * 60L) + an_segundos) * 1000L + an_milisegundos;
		in_seconds = in_milliseconds / 1000L;
	}

	/** Years, months and days. */
	public VBIPeriod(long an_anos, long an_meses, long an_dias) {
		this(an_anos, an_meses, an_dias, 0L, 0L, 0L, 0L);
	}

	/** Hours, minutes, seconds and milliseconds. */
	public VBIPeriod(long an_horas, long an_minutos, long an_segundos, long an_milisegundos) {
		this(0L, 0L, 0L, an_horas, an_minutos, an_segundos, an_milisegundos);
	}

	/** Milliseconds. */
	public VBIPeriod(long an_milisegundos) {
		this(0L, 0L, 0L, an_milisegundos);
	}
}
