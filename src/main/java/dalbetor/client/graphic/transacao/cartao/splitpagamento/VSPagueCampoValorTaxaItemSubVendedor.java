/*
 * Collects the fee value for the split-payment item returned by ItemAtual, only when Coletar
 * allows. No bounds are set and no stored value is read back, so the field is offered with no
 * preset value.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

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
		// The value is stored on the item, next to the fee percentage collected for the same item.
		if (isCollect()) VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).setValorTaxaItem(an_dado);
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return null;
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
}
