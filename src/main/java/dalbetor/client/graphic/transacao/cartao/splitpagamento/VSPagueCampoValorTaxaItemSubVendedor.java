package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento;

/**
 * Valor da taxa cobrada sobre o item do subvendedor em coleta, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoValorTaxaItemSubVendedor extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoValorTaxaItemSubVendedor()
	{
		super(null, "Valor da taxa do item");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) ItemAtual().setValorTaxaItem(an_dado);
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		return ParametersGet().isColetarDadosSplitPagamento() && ParametersGet().getTransacaoSplitPagamento() != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}

	/**
	 * O subvendedor em coleta: o último da lista.
	 */
	private SubVendedorSplitPagamento SubVendedorAtual()
	{
		SubVendedorSplitPagamento[] lo_sub_vendedor = ParametersGet().getTransacaoSplitPagamento().getSubVendedor();
		return lo_sub_vendedor[lo_sub_vendedor.length - 1];
	}

	/**
	 * O item em coleta do subvendedor atual: o último da lista, criado se ainda não há itens.
	 */
	private ItemSubVendedorSplitPagamento ItemAtual()
	{
		ItemSubVendedorSplitPagamento[] lo_item = SubVendedorAtual().getItemSubVendedor();
		if (lo_item == null || lo_item.length == 0)
			SubVendedorAtual().setItemSubVendedor(lo_item = new ItemSubVendedorSplitPagamento[] { new ItemSubVendedorSplitPagamento() });
		return lo_item[lo_item.length - 1];
	}
}
