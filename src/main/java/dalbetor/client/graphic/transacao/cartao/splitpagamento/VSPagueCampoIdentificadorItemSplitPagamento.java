/*
 * Collects the identifier for the split-payment item returned by
 * VSPagueSplitPagamentoColeta.ItemAtual, writing it only when Coletar allows.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Identificador do item do subvendedor em coleta, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoIdentificadorItemSplitPagamento extends DalbeTorCampoBaseTextoGenerico
{
	public VSPagueCampoIdentificadorItemSplitPagamento()
	{
		super(117, 1, 20, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Identificador do item");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		if (isCollect()) VSPagueSplitPagamentoColeta.ItemAtual(ParametersGet()).setIdentificadorItem(as_dado);
	}

	@Override
	protected String FixedValueGet()
	{
		// Unlike the description field, nothing stored is read back, so this field is offered with
		// no preset value.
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
