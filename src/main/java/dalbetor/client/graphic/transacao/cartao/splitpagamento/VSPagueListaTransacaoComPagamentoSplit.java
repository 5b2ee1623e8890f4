/*
 * Asks whether the payment is split among sub-sellers and records the answer on the transaction
 * parameters. A "yes" makes sure a split structure exists with one sub-seller holding one item,
 * which VSPagueSplitPagamentoColeta then reads as its current entries. After the base save, a
 * "yes" also narrows the datastore search to the networks that accept split. A "no" drops any
 * split data. The question is offered only when the datastore enables split.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento;

/**
 * Pergunta se a transação divide o pagamento entre subvendedores (split), quando alguma rede o permite. "Sim" abre
 * a coleta dos subvendedores e seus itens e deixa na pesquisa só as redes com split.
 */
@SuppressWarnings("serial")
public final class VSPagueListaTransacaoComPagamentoSplit extends DalbeTorListaBaseGenerica
{
	private static final String QUESTION_YES = "1-Sim";
	private static final String QUESTION_NO = "2-Não";

	public VSPagueListaTransacaoComPagamentoSplit()
	{
		super(200, "Pagamento split?");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// Only the exact option text counts as yes; null or any other text is no.
		boolean lb_split = QUESTION_YES.equals(as_dado);
		ParametersGet().setColetarDadosSplitPagamento(lb_split);
		if (!lb_split)
		{
			ParametersGet().setTransacaoSplitPagamento(null);
		}
		else if (ParametersGet().getTransacaoSplitPagamento() == null)
		{
			// An existing split is kept when yes is answered again, so data already collected
			// survives. A new one gets exactly one sub-seller and one item, so the "last element"
			// lookups always find something.
			SubVendedorSplitPagamento lo_sub_vendedor = new SubVendedorSplitPagamento();
			lo_sub_vendedor.setItemSubVendedor(new ItemSubVendedorSplitPagamento[] { new ItemSubVendedorSplitPagamento() });
			TransacaoSplitPagamento lo_split = new TransacaoSplitPagamento();
			lo_split.setSubVendedor(new SubVendedorSplitPagamento[] { lo_sub_vendedor });
			ParametersGet().setTransacaoSplitPagamento(lo_split);
		}
	}

	@Override
	protected Object FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		return io_transaction_manager.io_datastore.isSplitPagamentoHabilitar();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null, new String[] { QUESTION_NO, QUESTION_YES });
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		if (!ParametersGet().isColetarDadosSplitPagamento()) return;
		try
		{
			io_transaction_manager.io_datastore.transacaoSplitPagamentoFiltrar();
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
