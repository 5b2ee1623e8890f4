/*
 * Collects the sale identifier into the transaction's split-payment data rather than into an item
 * or subseller, only when Coletar allows.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Identificador da venda, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoIdentificadorVendaSplitPagamento extends DalbeTorCampoBaseTextoGenerico
{
	public VSPagueCampoIdentificadorVendaSplitPagamento()
	{
		super(150, 1, 40, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Identificador da venda");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// Stored at transaction level, so there is one value for all subsellers and items.
		if (isCollect()) ParametersGet().getTransacaoSplitPagamento().setIdentificadorVenda(as_dado);
	}

	@Override
	protected String FixedValueGet()
	{
		// No stored value is read back, so the field is offered with no preset value.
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
