package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;

/**
 * Valor do subvendedor em coleta, na transação com pagamento split; a soma dos subvendedores é conferida
 * em {@link VSPagueListaOutroSubVendedor}.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoValorSubVendedor extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoValorSubVendedor()
	{
		super(null, "Valor do subvendedor");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) SubVendedorAtual().setValorSubVendedor(an_dado);
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return isCollect() && SubVendedorAtual().getValorSubVendedor() != null ? new VeSDecimal(SubVendedorAtual().getValorSubVendedor()) : null;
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
		ValorMaximoSet(ParametersGet().in_valor);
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
}
