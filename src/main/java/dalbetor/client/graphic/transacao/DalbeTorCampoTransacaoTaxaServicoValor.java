/*
 * Service-fee amount input whose maximum is a configured percentage of the transaction amount
 * already in the parameters. Non-positive input means no fee, and saving narrows the datastore
 * search by the fee.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da taxa de serviço, até o percentual máximo configurado sobre o valor da transação; zero indica que não há
 * taxa.
 */
public final class DalbeTorCampoTransacaoTaxaServicoValor extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoTaxaServicoValor()
	{
		super(null, "Taxa de serviço");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// 0.00 or a negative value is stored as null, and the filter below then receives null.
		ParametersGet().in_taxa_servico = an_dado != null && an_dado.compareTo(0L) > 0 ? an_dado : null;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_taxa_servico;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TaxaServicoColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta da taxa de serviço", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		VeSDecimal ln_valor = ParametersGet().in_valor;
		// Maximum = amount × percentage ÷ 100. For example, an amount of 200.00 with a 10 percent
		// limit gives 20.00. When no transaction amount is set yet, null is passed as the maximum.
		ValorMaximoSet(ln_valor == null ? null : ln_valor.multiply(io_transaction_manager.io_datastore.TransacaoTaxaServicoPercentualMaximoGet()).divide(100L));
		ColetaPadraoFazer("transacao_valor_taxa_servico");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// Runs after super.DadoGravar(), so the stored fee, or null, is what the filter
			// checks.
			io_transaction_manager.io_datastore.TransacaoTaxaServicoPercentualFiltrar(ParametersGet().in_taxa_servico);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
