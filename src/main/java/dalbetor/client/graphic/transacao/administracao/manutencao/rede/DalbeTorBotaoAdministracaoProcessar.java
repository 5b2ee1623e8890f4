package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;

/**
 * Envia a transação de manutenção da rede (ordem de serviço) e mostra a resposta; a consulta de ordens de serviço é feita pela tabela {@link DalbeTorTabelaConsultaOS}.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoAdministracaoProcessar extends DalbeTorBotaoBaseProcessarGenerico
{
	public DalbeTorBotaoAdministracaoProcessar()
	{
		setEnabled(DalbeTorClient.VISIBLE);
	}

	@Override
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		// Set before the parent sends, so the send waits for the server's reply.
		ib_transaction_wait = true;
		super.TransactionToServerSendAndReceive();
	}

	/**
	 * Left empty, so any reply is accepted and shown as it comes.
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
