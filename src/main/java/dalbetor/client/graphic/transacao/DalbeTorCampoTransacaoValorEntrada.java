/*
 * Down-payment amount input for an installment plan, stored in in_valor_entrada. The limits are
 * loaded only when the datastore says the field is collected, and nothing is filtered on save.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor de entrada do parcelamento, entre os limites configurados.
 */
public final class DalbeTorCampoTransacaoValorEntrada extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoValorEntrada()
	{
		super(null, "Valor de entrada");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		ParametersGet().in_valor_entrada = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_valor_entrada;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.ValorEntradaColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta do valor de entrada", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		if (isCollect())
		{
			try
			{
				// Both limits are read inside one try, so a failure on either is rethrown as
				// DalbeTorProcessamentoException before ColetaPadraoFazer runs.
				ValorMinimoSet(io_transaction_manager.io_datastore.ValorEntradaMinimoGet());
				ValorMaximoSet(io_transaction_manager.io_datastore.ValorEntradaMaximoGet());
			}
			catch (Exception ex)
			{
				throw new DalbeTorProcessamentoException(ex);
			}
		}
		// Unlike the sibling amount fields, the key given here is null.
		ColetaPadraoFazer(null);
	}
}
