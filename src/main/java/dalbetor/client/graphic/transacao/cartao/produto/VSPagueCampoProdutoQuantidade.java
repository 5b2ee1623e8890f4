/*
 * Collects the quantity of the product being collected and writes it into the last product of the
 * transaction through the shared ProdutoAtual helper. The field takes part only while both
 * io_transacao_ticket_car and the product array are set, and a minimum of 0.01 is set before the
 * standard collection runs.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Quantidade vendida do produto em coleta (com duas casas decimais, por exemplo litros).
 */
@SuppressWarnings("serial")
public final class VSPagueCampoProdutoQuantidade extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoProdutoQuantidade()
	{
		super(null, "Quantidade");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// ProdutoAtual would create a one-element array if none existed, but the isCollect guard
		// means the array already exists here, so the value lands in its last product.
		if (isCollect()) VSPagueListaProdutoPrincipal.ProdutoAtual(ParametersGet()).in_quantidade = an_dado;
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
		// The minimum is set before ColetaPadraoFazer so that collection starts with the bound in
		// place; 0.01 is the smallest step at two decimal places.
		ValorMinimoSet(new VeSDecimal("0.01"));
		ColetaPadraoFazer(null);
	}
}
