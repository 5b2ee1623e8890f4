/*
 * Collects the tax percentage of the product being collected into the last product of the
 * transaction, only while io_transacao_ticket_car and the product array are set. An upper bound of
 * 100 is set before the standard collection, and no lower bound is set here.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Percentual de imposto do produto em coleta, de 0 a 100.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoProdutoValorPercentualImposto extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoProdutoValorPercentualImposto()
	{
		super(null, "Imposto (%)");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) VSPagueListaProdutoPrincipal.ProdutoAtual(ParametersGet()).in_percentual_imposto = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		return ParametersGet().io_transacao_ticket_car != null && ParametersGet().io_produtos != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Only the maximum is set, so 0 stays within the bounds set here; 100 is the whole value.
		ValorMaximoSet(new VeSDecimal(100L));
		ColetaPadraoFazer(null);
	}
}
