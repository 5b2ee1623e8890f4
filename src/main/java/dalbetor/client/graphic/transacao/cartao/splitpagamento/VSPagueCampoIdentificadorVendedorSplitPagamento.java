/*
 * Collects the seller identifier into the transaction's split-payment data, only when Coletar
 * allows, without reading back a stored value.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Identificador do vendedor (estabelecimento principal), na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoIdentificadorVendedorSplitPagamento extends DalbeTorCampoBaseTextoGenerico
{
	public VSPagueCampoIdentificadorVendedorSplitPagamento()
	{
		super(150, 1, 40, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Identificador do vendedor");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		if (isCollect()) ParametersGet().getTransacaoSplitPagamento().setIdentificadorVendedor(as_dado);
	}

	@Override
	protected String FixedValueGet()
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
		// Unlike the other split fields, this one passes the key transacao_vendedor to the
		// standard collection instead of null.
		ColetaPadraoFazer("transacao_vendedor");
	}
}
