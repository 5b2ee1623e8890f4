/*
 * Shows the transaction value as the sum of the totals of all products collected so far, offered
 * as the field's fixed value, and stores the field's value into the transaction's in_valor. It is
 * collected only while both io_transacao_ticket_car and the product array are set, and products
 * that still have no total are left out of the sum.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Valor da transação: a soma dos valores totais dos produtos, mostrado sem edição.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoProdutoTransacaoValorTotal extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoProdutoTransacaoValorTotal()
	{
		super(null, "Valor total");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) ParametersGet().in_valor = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// The fixed value is recomputed from the products on every call, so it follows totals that
		// change after a product is edited or added.
		return ValorCalcular();
	}

	@Override
	public boolean isCollect()
	{
		return ParametersGet().io_transacao_ticket_car != null && ParametersGet().io_produtos != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}

	/**
	 * Soma dos valores totais dos produtos da transação.
	 */
	private VeSDecimal ValorCalcular()
	{
		// Without a product array there is nothing to sum, so null is returned instead of zero.
		if (!isCollect()) return null;
		VeSDecimal ln_total = VeSDecimal.ZERO;
		// Example: totals 10.00, null and 5.50 give 15.50, and an array whose products all lack a
		// total gives ZERO.
		for (DalbeTorTransacao.Produto lo_produto : ParametersGet().io_produtos)
			if (lo_produto.in_valor_total != null) ln_total = ln_total.add(lo_produto.in_valor_total);
		return ln_total;
	}
}
