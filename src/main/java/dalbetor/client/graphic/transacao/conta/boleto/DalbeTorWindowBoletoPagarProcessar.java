package dalbetor.client.graphic.transacao.conta.boleto;

import dalbetor.client.graphic.transacao.conta.DalbeTorWindowContaProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Pagamento de boleto: o formulario de pagamento de contas com o seu titulo.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowBoletoPagarProcessar extends DalbeTorWindowContaProcessar
{
	public DalbeTorWindowBoletoPagarProcessar(DalbeTorClientTransactionManager ao_transaction_manager) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		// Only the title differs from the shared account form.
		super(ao_transaction_manager, "Pagamento de Contas");
	}
}
