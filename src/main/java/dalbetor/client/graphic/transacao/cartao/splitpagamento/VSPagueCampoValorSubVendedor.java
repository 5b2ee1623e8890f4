/*
 * Collects the value assigned to the subseller returned by SubVendedorAtual, only when Coletar
 * allows, and offers a stored value back as the fixed value. Each validation bounds it from 0.01
 * up to the transaction value in_valor.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;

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
		if (isCollect()) VSPagueSplitPagamentoColeta.SubVendedorAtual(ParametersGet()).setValorSubVendedor(an_dado);
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// A stored value is wrapped in a new VeSDecimal, and when none is stored the result is
		// null.
		return isCollect() && VSPagueSplitPagamentoColeta.SubVendedorAtual(ParametersGet()).getValorSubVendedor() != null ? new VeSDecimal(VSPagueSplitPagamentoColeta.SubVendedorAtual(ParametersGet()).getValorSubVendedor()) : null;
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
		ValorMinimoSet(new VeSDecimal("0.01"));
		// Example: with in_valor at 100.00, the range is 0.01 to 100.00. The bound is read at
		// validation time, so a change to in_valor made before then is taken into account.
		ValorMaximoSet(ParametersGet().in_valor);
		super.DadoConsistir();
	}
}
