/*
 * Amount input for the first installment, kept as element 0 of in_parcela_valor. Minimum and
 * maximum come from the datastore before collection. After saving, the datastore search is
 * narrowed to configurations that accept the amount. A failing collection check is logged and
 * means the field is not collected.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da 1ª parcela, entre os limites configurados.
 */
public final class DalbeTorCampoTransacaoPrimeiraParcelaValor extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoPrimeiraParcelaValor()
	{
		super(null, "Valor da 1ª parcela");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// A single amount becomes a one-element array, and null clears the field.
		ParametersGet().in_parcela_valor = an_dado == null ? null : new VeSDecimal[] { an_dado };
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		VeSDecimal[] ln_valor = ParametersGet().in_parcela_valor;
		// A null or empty array reads as no amount, so the filter below then receives null.
		return ln_valor != null && ln_valor.length > 0 ? ln_valor[0] : null;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaValorColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta do valor da 1ª parcela", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ValorMinimoSet(io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaValorMinimoGet());
		ValorMaximoSet(io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaValorMaximoGet());
		ColetaPadraoFazer("transacao_parcela_valor");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// Runs after super.DadoGravar(), so it sees the amount that call leaves in the
			// parameters. Failures are rethrown as DalbeTorProcessamentoException.
			io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaValorFiltrar(FixedValueGet());
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
