/*
 * Due-date input for the first installment, stored in id_parcela_vencimento as a one-element
 * array. The allowed window comes from the datastore's first-installment minimum and maximum
 * dates. Saving narrows the datastore search to configurations that accept the chosen date.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Data de vencimento da 1ª parcela, entre as datas mínima e máxima configuradas.
 */
public final class DalbeTorCampoTransacaoPrimeiraParcelaData extends DalbeTorCampoBaseDataGenerico
{
	public DalbeTorCampoTransacaoPrimeiraParcelaData()
	{
		super(69, "dd/MM/yy", "Data da 1ª parcela");
	}

	@Override
	protected void DadoSet(VBIDatetime ad_dado)
	{
		// Wraps the date in a one-element array. Null clears the field rather than storing an
		// array that holds null.
		ParametersGet().id_parcela_vencimento = ad_dado == null ? null : new VBIDatetime[] { ad_dado };
	}

	@Override
	protected VBIDatetime FixedValueGet()
	{
		VBIDatetime[] ld_vencimento = ParametersGet().id_parcela_vencimento;
		// Returns element 0, or null when the array is null or empty, so an empty array left by
		// another writer of this field reads as no date.
		return ld_vencimento != null && ld_vencimento.length > 0 ? ld_vencimento[0] : null;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta da data da 1ª parcela", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		DataMinimaSet(io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaDataMinimaGet());
		DataMaximaSet(io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaDataMaximaGet());
		ColetaPadraoFazer("transacao_parcela_vencimento");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// FixedValueGet is used so the filter gets the first due date, or null, after
			// super.DadoGravar() has run.
			io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaFiltrar(FixedValueGet());
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
