package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da transação original, para localizá-la no cancelamento ou na confirmação.
 */
public final class DalbeTorCampoTransacaoValorOriginal extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoValorOriginal()
	{
		super(null, "Valor original");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		ParametersGet().in_valor_original = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_valor_original;
	}

	@Override
	public boolean isCollect()
	{
		return io_transaction_manager.io_datastore.TransacaoValorOriginalColetaVerificar();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ValorMinimoSet(new VeSDecimal("0.01"));
		ColetaPadraoFazer("transacao_valor");
	}
}
