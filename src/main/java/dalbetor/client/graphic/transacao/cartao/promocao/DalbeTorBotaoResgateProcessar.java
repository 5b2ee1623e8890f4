package dalbetor.client.graphic.transacao.cartao.promocao;

import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;

/**
 * Envia o resgate da promoção escolhida, com o cartão já lido na consulta; o resultado é mostrado ao operador e,
 * no PIN-pad, ao portador.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoResgateProcessar extends DalbeTorBotaoBaseProcessarGenerico
{
	@Override
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		// The flag is set before the base send runs, so it applies to this exchange.
		ib_transaction_wait = true;
		super.TransactionToServerSendAndReceive();
	}

	/**
	 * Empty on purpose: the reply is not checked here.
	 */
	@Override
	protected void TransactionReceivedVerify() throws Exception
	{
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
