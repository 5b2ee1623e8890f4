package dalbetor.client.graphic.transacao.lote;

import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Processa uma transacao do lote: a janela de cartao com o cartao ja digitado na coleta do lote,
 * que o campo do numero do cartao reconhece pelo tipo original de lote.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowLoteProcessar extends DalbeTorWindowTransacaoCartaoProcessar
{
	public DalbeTorWindowLoteProcessar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction_lote)
	{
		// Only the title differs. All behaviour comes from the card processing window.
		super("Transação em lote", ao_transaction_manager, ao_transaction_lote);
	}
}
