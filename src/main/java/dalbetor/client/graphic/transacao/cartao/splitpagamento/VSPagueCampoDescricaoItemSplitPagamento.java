/*
 * Collects the description for the split-payment item returned by
 * VSPagueSplitPagamentoColeta.ItemAtual, only when Coletar allows. A description already stored
 * for that item comes back as the fixed value.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Descrição do item do subvendedor em coleta, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoDescricaoItemSplitPagamento extends DalbeTorCampoBaseTextoGenerico
{
	public VSPagueCampoDescricaoItemSplitPagamento()
	{
		super(200, 1, 40, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Descrição do item");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		if (isCollect()) VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).setDescricaoItem(as_dado);
	}

	@Override
	protected String FixedValueGet()
	{
		// Reading and writing go through the same helper, so text entered earlier for this item
		// reappears when the field is shown again.
		return isCollect() ? VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).getDescricaoItem() : null;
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
