/*
 * Counts PIN-pad events in plain int fields: chip and magnetic reads and errors, fallbacks for
 * credit and debit, and correct or incorrect passwords for magnetic, offline chip and online chip.
 * add merges another set of counters into this one field by field. clone gives an independent
 * copy.
 */
package dalbetor.structure;

import java.io.Serializable;

/**
 * Contadores de uso do PIN-pad (leituras, fallbacks e senhas).
 */
public class DalbeTorPinpadStatistical implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public int in_quantidade_cartao_chip_lido, in_quantidade_cartao_chip_erro_leitura, in_quantidade_cartao_chip_bloqueado;
	public int in_quantidade_cartao_magnetico_lido, in_quantidade_cartao_magnetico_erro_leitura;
	public int in_quantidade_fallback_cartao_credito, in_quantidade_fallback_cartao_debito;
	public int in_quantidade_senha_correta_cartao_magnetico, in_quantidade_senha_incorreta_cartao_magnetico;
	public int in_quantidade_senha_offline_correta_cartao_chip, in_quantidade_senha_offline_incorreta_cartao_chip;
	public int in_quantidade_senha_online_correta_cartao_chip, in_quantidade_senha_online_incorreta_cartao_chip;

	/** Soma os contadores informados a estes. */
	public void add(DalbeTorPinpadStatistical ao_statistical)
	{
		// Each counter is added from the argument, which is left unchanged; for example 5 chip
		// reads here plus 3 there gives 8. A null argument throws NullPointerException, and sums
		// past Integer.MAX_VALUE wrap to negative with no error. A new counter field needs its own
		// line here, or it is not merged.
		in_quantidade_cartao_chip_lido += ao_statistical.in_quantidade_cartao_chip_lido;
		in_quantidade_cartao_chip_erro_leitura += ao_statistical.in_quantidade_cartao_chip_erro_leitura;
		in_quantidade_cartao_chip_bloqueado += ao_statistical.in_quantidade_cartao_chip_bloqueado;
		in_quantidade_cartao_magnetico_lido += ao_statistical.in_quantidade_cartao_magnetico_lido;
		in_quantidade_cartao_magnetico_erro_leitura += ao_statistical.in_quantidade_cartao_magnetico_erro_leitura;
		in_quantidade_fallback_cartao_credito += ao_statistical.in_quantidade_fallback_cartao_credito;
		in_quantidade_fallback_cartao_debito += ao_statistical.in_quantidade_fallback_cartao_debito;
		in_quantidade_senha_correta_cartao_magnetico += ao_statistical.in_quantidade_senha_correta_cartao_magnetico;
		in_quantidade_senha_incorreta_cartao_magnetico += ao_statistical.in_quantidade_senha_incorreta_cartao_magnetico;
		in_quantidade_senha_offline_correta_cartao_chip += ao_statistical.in_quantidade_senha_offline_correta_cartao_chip;
		in_quantidade_senha_offline_incorreta_cartao_chip += ao_statistical.in_quantidade_senha_offline_incorreta_cartao_chip;
		in_quantidade_senha_online_correta_cartao_chip += ao_statistical.in_quantidade_senha_online_correta_cartao_chip;
		in_quantidade_senha_online_incorreta_cartao_chip += ao_statistical.in_quantidade_senha_online_incorreta_cartao_chip;
	}

	@Override
	public DalbeTorPinpadStatistical clone()
	{
		try {
			// Object.clone copies every field, and because all counters are primitive ints the
			// copy shares nothing with this object.
			return (DalbeTorPinpadStatistical) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
