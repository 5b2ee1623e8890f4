package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Envia a consulta de promoções do cartão e mostra a resposta; o cartão (leitura, chip e senha) é tratado por
 * {@link DalbeTorBotaoCartaoProcessar}. Com a consulta aprovada e promoções disponíveis, abre o resgate delas.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoAdministracaoCartaoConsultarProcessar extends DalbeTorBotaoCartaoProcessar
{
	@Override
	protected void TransactionResultOnVideoShow()
	{
		super.TransactionResultOnVideoShow();
		DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
		if (DalbeTorClient.VISIBLE && ib_transacao_aprovada && lo_transaction != null && lo_transaction.is_transacao_opcao != null && lo_transaction.is_transacao_opcao.length > 0)
			new DalbeTorWindowAdministracaoCartaoResgatar(io_transaction_manager, lo_transaction).InternalShow();
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
