package dalbetor.client.graphic.transacao.conta.carne;

import dalbetor.client.graphic.transacao.conta.DalbeTorWindowContaProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Pagamento de carne: o formulario de pagamento de contas com o seu titulo.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowContaCarneProcessar extends DalbeTorWindowContaProcessar
{
	public DalbeTorWindowContaCarneProcessar(DalbeTorClientTransactionManager ao_transaction_manager) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		// Only the title differs from the shared account form.
		super(ao_transaction_manager, "Pagamento de Carnê");
	}
}
