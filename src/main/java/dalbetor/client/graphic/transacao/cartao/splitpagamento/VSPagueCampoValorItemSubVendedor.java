/*
 * Collects the value of the split-payment item returned by ItemAtual, only when Coletar allows,
 * and offers an already stored value back as the fixed value. A minimum of 0.01 is set in
 * DadoConsistir, just before the base check.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;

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
		if (isCollect()) VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).setValorItem(an_dado);
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// A stored value is wrapped in a new VeSDecimal, and a null stored value gives null, so
		// the field then has no preset value.
		return isCollect() && VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).getValorItem() != null ? new VeSDecimal(VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).getValorItem()) : null;
	}

	@Override
	public boolean isCollect()
	{
		return VSPagueSplitPagamentoColeta.Coletar(ParametersGet());
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// The bound is set again on every validation, immediately before the inherited check runs.
		ValorMinimoSet(new VeSDecimal("0.01"));
		super.DadoConsistir();
	}
}
