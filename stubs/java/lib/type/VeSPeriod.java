/*
 * Stand-in for the maker's framework class lib.type.VeSPeriod, written from its callers: the
 * older name of VBIPeriod.
 */
package lib.type;

public class VeSPeriod extends VBIPeriod {

	private static final long serialVersionUID = 1L;

	public VeSPeriod(long an_anos, long an_meses, long an_dias, long an_horas, long an_minutos, long an_segundos, long an_milisegundos) {
		super(an_anos, an_meses, an_dias, an_horas, an_minutos, an_segundos, an_milisegundos);
	}
}
