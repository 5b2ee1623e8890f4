package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Envia a consulta de promoções do cartão e mostra a resposta; o cartão (leitura, chip e senha) é tratado por
 * {@link DalbeTorBotaoCartaoProcessar}. Com a consulta aprovada e promoções disponíveis, abre o resgate delas.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoAdministracaoCartaoConsultarProcessar extends DalbeTorBotaoCartaoProcessar
{
	/** Consulta aprovada com promoções: o resgate abre depois que a consulta solta o gerenciador de transações. */
	private boolean ib_resgatar;

	@Override
	protected void TransactionResultOnVideoShow()
	{
		super.TransactionResultOnVideoShow();
		DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
		// Redemption opens only with the window visible, an approved reply and at least one option
		// returned.
		ib_resgatar = DalbeTorClient.VISIBLE && ib_transacao_aprovada && lo_transaction != null && lo_transaction.is_transacao_opcao != null && lo_transaction.is_transacao_opcao.length > 0;
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// Cleared first so a flag left by a previous query cannot reopen the redemption.
		ib_resgatar = false;
		super.DadoConsistir();
		// The transaction is read again after the query; null means no window.
		if (ib_resgatar && io_transaction_manager.TransactionGet() != null)
			new DalbeTorWindowAdministracaoCartaoResgatar(io_transaction_manager, io_transaction_manager.TransactionGet()).InternalShow();
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
