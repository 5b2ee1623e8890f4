/*
 * Numeric field for the number of plan cycles, stored in the card part of the transaction for
 * private label sales. It is collected only when a card part exists and the product value contains
 * the private label sale type.
 */
package dalbetor.client.graphic.transacao.cartao;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Quantidade de ciclos (faturas) do plano, na venda com cartão private label.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTransacaoPrivateLabelCiclos extends DalbeTorCampoBaseNumericoGenerico
{
	public DalbeTorCampoTransacaoPrivateLabelCiclos()
	{
		super(30, 3, "Ciclos", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		ParametersGet().TransacaoCartaoGet().in_private_label_ciclos = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		// A missing card part yields null here instead of failing, so this is safe to call before
		// isCollect.
		return ParametersGet().TransacaoCartaoGet() != null ? ParametersGet().TransacaoCartaoGet().in_private_label_ciclos : null;
	}

	@Override
	public boolean isCollect()
	{
		// A null card part or a null product returns false before contains is reached.
		return ParametersGet().TransacaoCartaoGet() != null && ParametersGet().is_transacao_produto != null
				&& ParametersGet().is_transacao_produto.contains(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PRIVATE_LABEL_VENDA);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}
}
