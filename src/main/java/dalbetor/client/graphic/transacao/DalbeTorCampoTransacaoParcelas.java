/*
 * Numeric installments field. When collection applies, preparation loads the minimum and maximum
 * from the datastore before the shared preparation runs. Recording stores the value and then
 * filters the search by it.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Número de parcelas, entre o mínimo e o máximo configurados para a forma de pagamento.
 */
public final class DalbeTorCampoTransacaoParcelas extends DalbeTorCampoBaseNumericoGenerico
{
	public DalbeTorCampoTransacaoParcelas()
	{
		super(20, 2, "Parcelas", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		ParametersGet().in_parcelas = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return ParametersGet().in_parcelas;
	}

	@Override
	public boolean isCollect()
	{
		// A failed datastore check is logged and read as not collected, which also skips loading
		// the bounds in PreConsistenciaFazer.
		try
		{
			return io_transaction_manager.io_datastore.TransacaoNumeroParcelasColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta das parcelas", ex);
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
				// A datastore failure while loading either bound is rethrown as
				// DalbeTorProcessamentoException, so preparation stops before ColetaPadraoFazer.
				ValorMinimoSet(io_transaction_manager.io_datastore.TransacaoNumeroParcelaMinimaGet());
				ValorMaximoSet(io_transaction_manager.io_datastore.TransacaoNumeroParcelaMaximaGet());
			}
			catch (Exception ex)
			{
				throw new DalbeTorProcessamentoException(ex);
			}
		}
		ColetaPadraoFazer("transacao_parcela");
	}

	/**
	 * Grava as parcelas e deixa na pesquisa só as configurações que as aceitam.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		// The base recording runs before the filter, which then reads in_parcelas; a failure of
		// the filter is wrapped as DalbeTorProcessamentoException.
		super.DadoGravar();
		try
		{
			io_transaction_manager.io_datastore.TransacaoParcelaFiltrar(ParametersGet().in_parcelas);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
