/*
 * Collects the unit price of the product being collected into the last product of the transaction,
 * only while io_transacao_ticket_car and the product array are set. Together with the quantity, it
 * feeds the product total field, which multiplies the two and rounds the result half-up to two
 * places.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor unitário do produto em coleta.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoProdutoValorUnitario extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoProdutoValorUnitario()
	{
		super(null, "Valor unitário");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) VSPagueListaProdutoPrincipal.ProdutoAtual(ParametersGet()).in_valor_unitario = an_dado;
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
		// A minimum of 0.01 is set before the standard collection, which puts zero below the
		// allowed range.
		ValorMinimoSet(new VeSDecimal("0.01"));
		ColetaPadraoFazer(null);
	}
}
