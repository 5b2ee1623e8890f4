/*
 * Numeric CPF field that writes to is_cpf and reads its fixed value from there. It runs the base
 * consistency check and then a CPF/CNPJ validation, and it decides collection from the transaction
 * type or from the configured flows.
 */
package dalbetor.client.graphic.transacao;

import lib.ValidadorCpfCnpj;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * CPF do portador, coletado na consulta de endereço ou quando o fluxo da rede o pede.
 */
public final class DalbeTorCampoTransacaoCPF extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoCPF()
	{
		super(117, 11, 11, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "CPF");
		is_hint = "(sem pontuação)";
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_cpf = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_cpf;
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		super.DadoConsistir();
		try
		{
			// A non-empty validator result accepts the value; an empty result or an
			// IllegalArgumentException both fall through to error 30106.
			if (!ValidadorCpfCnpj.cpfCnpjValidar(getTextTrim()).isEmpty()) return;
		}
		catch (IllegalArgumentException ex)
		{
			// dígitos verificadores errados: o operador informa de novo
		}
		throw new DalbeTorProcessamentoException("CPF inválido, favor informar novamente.", 30106);
	}

	@Override
	public boolean isCollect()
	{
		if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo)) return true;
		int[][] ln_bits_index = io_transaction_manager.io_datastore.BitIndexGet();
		// Each index entry is a triple of parameter, store-bits and flow positions, and the first
		// flow whose cpf.ib_collect is set returns true. For example, with entries {0,1,2} and
		// {3,0,0} and only the second flagged, the result is still true; an empty index yields
		// false.
		for (int[] ln_index : ln_bits_index)
			if (io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].io_fluxos[ln_index[2]].cpf.ib_collect)
				return true;
		return false;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_cnpj_cpf");
	}
}
