/*
 * Collects the fee percentage for the split-payment item returned by ItemAtual, only when Coletar
 * allows. The upper bound of 100 is set in DadoConsistir, just before the base validation, rather
 * than in the pre-collection step that the product tax field uses.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Percentual da taxa cobrada sobre o item do subvendedor em coleta, de 0 a 100, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoPorcentagemTaxaItemSubVendedor extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoPorcentagemTaxaItemSubVendedor()
	{
		super(null, "Taxa do item (%)");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		if (isCollect()) VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).setPorcentagemTaxaItem(an_dado);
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

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// Setting the maximum right before super.DadoConsistir puts it in place for the check of
		// the typed value; no minimum is set here.
		ValorMaximoSet(new VeSDecimal(100L));
		super.DadoConsistir();
	}
}
