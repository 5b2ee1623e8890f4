/*
 * Collects how many units to redeem in the chosen promotion and stores them in the transaction's
 * promotion object, which is created here if it is missing. The allowed range runs from 1 up to
 * the available total that the promotion list copies from the chosen option.
 */
package dalbetor.client.graphic.transacao.cartao.promocao;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Quantidade a resgatar na promoção escolhida: ao menos 1 e, quando a consulta a informa, até a quantidade
 * disponível.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoResgateQuantidade extends DalbeTorCampoBaseNumericoGenerico
{
	public DalbeTorCampoResgateQuantidade()
	{
		super(50, 6, "Quantidade a resgatar", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		ParametersGet().io_promocao.in_quantidade = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Creating the object before collection means DadoSet writes into an existing promotion
		// object instead of null.
		if (ParametersGet().io_promocao == null) ParametersGet().io_promocao = new DalbeTorTransacao.Promocao();
		ValorMinimoSet(VeSInteger.ONE);
		// The maximum is the available total, which is still null when no total has been filled
		// in.
		ValorMaximoSet(ParametersGet().io_promocao.in_quantidade_total);
		ColetaPadraoFazer(null);
	}
}
