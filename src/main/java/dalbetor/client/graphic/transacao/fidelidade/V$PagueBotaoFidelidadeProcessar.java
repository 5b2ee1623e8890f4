package dalbetor.client.graphic.transacao.fidelidade;

import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;

/**
 * Envia a transacao de fidelidade (cadastro, acumulo, estorno ou resgate de pontos) e mostra a
 * resposta; nao ha cartao a tratar.
 */
@SuppressWarnings("serial")
public final class V$PagueBotaoFidelidadeProcessar extends DalbeTorBotaoBaseProcessarGenerico
{
	@Override
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		// Set before calling the base send and receive, so the base runs with the wait flag
		// already on.
		ib_transaction_wait = true;
		super.TransactionToServerSendAndReceive();
	}

	/**
	 * Left empty because a loyalty reply has no card data to check.
	 */
	@Override
	protected void TransactionReceivedVerify() throws Exception
	{
	}

	/**
	 * Always true, so this step is never skipped.
	 */
	@Override
	public boolean isCollect()
	{
		return true;
	}
}
