package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento;

/**
 * Rotinas comuns aos campos da coleta do pagamento split.
 */
final class VSPagueSplitPagamentoColeta
{
	private VSPagueSplitPagamentoColeta()
	{
	}

	/**
	 * Se a transação coleta os dados do pagamento split.
	 */
	static boolean Coletar(DalbeTorTransacao ao_transacao)
	{
		// Both must hold, since the other helpers read the split data and not the flag.
		return ao_transacao.isColetarDadosSplitPagamento() && ao_transacao.getTransacaoSplitPagamento() != null;
	}

	/**
	 * O subvendedor em coleta: o último da lista.
	 */
	static SubVendedorSplitPagamento SubVendedorAtual(DalbeTorTransacao ao_transacao)
	{
		// Requires split data with at least one subseller. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		SubVendedorSplitPagamento[] lo_sub_vendedor = ao_transacao.getTransacaoSplitPagamento().getSubVendedor();
		return lo_sub_vendedor[lo_sub_vendedor.length - 1];
	}

	/**
	 * O item em coleta do subvendedor atual: o último da lista, criado se ainda não há itens.
	 */
	static ItemSubVendedorSplitPagamento ItemAtual(DalbeTorTransacao ao_transacao)
	{
		ItemSubVendedorSplitPagamento[] lo_item = SubVendedorAtual(ao_transacao).getItemSubVendedor();
		// A null or empty item list is replaced by one new item, so the fields always have an item
		// to write to.
		if (lo_item == null || lo_item.length == 0)
			SubVendedorAtual(ao_transacao).setItemSubVendedor(lo_item = new ItemSubVendedorSplitPagamento[] { new ItemSubVendedorSplitPagamento() });
		return lo_item[lo_item.length - 1];
	}
}
