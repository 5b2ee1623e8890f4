/*
 * List choice of who finances the installment plan, stored in is_financiado. The options are
 * fetched from the datastore before collection, and a fetch failure is rethrown as
 * DalbeTorProcessamentoException.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Quem financia o parcelamento (administradora ou estabelecimento), entre os financiadores disponíveis.
 */
public final class DalbeTorListaTransacaoFinanciado extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaTransacaoFinanciado()
	{
		super(200, "Financiado pelo");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_financiado = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().is_financiado;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		Object[] lo_financiadores;
		try
		{
			lo_financiadores = io_transaction_manager.io_datastore.TransacaoFinanciadorDisponivelGet();
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		// The array is passed unchanged, so a null from the datastore reaches ColetaPadraoFazer as
		// null.
		ColetaPadraoFazer("transacao_financiado", lo_financiadores);
	}
}
