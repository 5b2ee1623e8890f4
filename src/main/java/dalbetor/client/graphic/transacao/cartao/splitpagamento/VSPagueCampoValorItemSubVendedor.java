package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento;

/**
 * Valor do item do subvendedor em coleta, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoValorItemSubVendedor extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoValorItemSubVendedor()
	{
		super(null, "Valor do item");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) ItemAtual().setValorItem(an_dado);
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return isCollect() && ItemAtual().getValorItem() != null ? new VeSDecimal(ItemAtual().getValorItem()) : null;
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

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		ValorMinimoSet(new VeSDecimal("0.01"));
		super.DadoConsistir();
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
