/*
 * Boarding-tax amount input. The datastore's tax-need check decides whether it is collected. After
 * saving, the datastore search is narrowed by whether a tax was given.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da taxa de embarque; zero indica que não há taxa.
 */
public final class DalbeTorCampoTransacaoTaxaEmbarqueValor extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoTaxaEmbarqueValor()
	{
		super(null, "Taxa de embarque");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// Zero or negative values become null, so entering 0.00 records that there is no tax.
		ParametersGet().in_taxa_embarque = an_dado != null && an_dado.compareTo(0L) > 0 ? an_dado : null;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_taxa_embarque;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TaxaEmbarqueNecessidadeVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta da taxa de embarque", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_valor_taxa_embarque");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// The filter only looks at presence: true when a positive tax was kept, false when
			// none was. For example, 0.00 gives false.
			io_transaction_manager.io_datastore.TaxaEmbarqueFiltrar(ParametersGet().in_taxa_embarque != null);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
