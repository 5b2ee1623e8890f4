/*
 * Collects card holdership as text into the card part of the transaction, for private label sales.
 * The field is collected only when a card part exists and the product value contains the private
 * label sale type.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Titularidade do cartão (titular ou adicional), na venda com cartão private label.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTransacaoCartaoTitularidade extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoCartaoTitularidade()
	{
		super(100, 1, 10, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Titularidade");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().TransacaoCartaoGet().is_cartao_titularidade = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		// A missing card part yields null here instead of failing, so this is safe to call before
		// isCollect.
		return ParametersGet().TransacaoCartaoGet() != null ? ParametersGet().TransacaoCartaoGet().is_cartao_titularidade : null;
	}

	@Override
	public boolean isCollect()
	{
		// All three checks must pass. A null product returns false instead of throwing.
		return ParametersGet().TransacaoCartaoGet() != null && ParametersGet().is_transacao_produto != null
				&& ParametersGet().is_transacao_produto.contains(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PRIVATE_LABEL_VENDA);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}
}
