package dalbetor.client.graphic.transacao.cartao.produto;

import java.math.RoundingMode;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Valor total do produto em coleta: quantidade vezes valor unitário, mostrado sem edição.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoProdutoValorTotal extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoProdutoValorTotal()
	{
		super(null, "Valor total do produto");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// The computed value is stored on the product, so the transaction total can add it up.
		if (isCollect()) VSPagueListaProdutoPrincipal.ProdutoAtual(ParametersGet()).in_valor_total = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// The value is never typed by the operator. It is recomputed from the product each time.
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
	 * Quantidade vezes valor unitário do produto em coleta, com duas casas; null enquanto faltar um deles.
	 */
	private VeSDecimal ValorCalcular()
	{
		if (!isCollect()) return null;
		DalbeTorTransacao.Produto lo_produto = VSPagueListaProdutoPrincipal.ProdutoAtual(ParametersGet());
		// The result is empty until both quantity and unit price exist. Example: 12.34 × 5.99 =
		// 73.9166, which rounds half-up to 73.92.
		return lo_produto.in_quantidade == null || lo_produto.in_valor_unitario == null ? null
				: new VeSDecimal(lo_produto.in_quantidade.multiply(lo_produto.in_valor_unitario).setScale(2, RoundingMode.HALF_UP));
	}
}
