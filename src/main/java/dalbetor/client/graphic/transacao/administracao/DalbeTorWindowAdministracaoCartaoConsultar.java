/*
 * Builds a card promotion query window by passing a fixed, ordered set of components to the
 * card-processing base window: a network list, card number, product list, expiry date, security
 * code and the processing button. Before the base initialization runs, it makes sure a card record
 * exists on both the manager's current transaction and the parameters object. When the client runs
 * without a visible interface, the window also registers itself with the transaction manager as
 * its processing window.
 */
package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoCodigoSeguranca;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoValidade;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

public class DalbeTorWindowAdministracaoCartaoConsultar extends DalbeTorWindowTransacaoCartaoProcessar {

	public DalbeTorWindowAdministracaoCartaoConsultar(
			DalbeTorClientTransactionManager ao_transaction_manager,
			DalbeTorTransacao ao_parameters) {
		
		super("Consulta de Promoções", new DalbeTorTransacaoComponenteManipular[]
				{ new DalbeTorListaTransacaoRede(), new DalbeTorCampoCartaoNumero(), new DalbeTorListaTransacaoProduto(), new DalbeTorCampoCartaoValidade(), new DalbeTorCampoCartaoCodigoSeguranca(), new DalbeTorBotaoAdministracaoCartaoConsultarProcessar() }, 
			  ao_transaction_manager, ao_parameters);

		// Only in hidden mode does the manager keep a reference to this window in io_wn_processar.
		if(!DalbeTorClient.VISIBLE)
			this.io_transaction_manager.io_wn_processar 	= this;
	}

	/**
	 * Definição de um condição inicial do frame.
	 *
	 * @see dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar#Inicializar(dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular[])
	 */
	@Override
	protected void Inicializar(
		DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException {
		
		// TransactionGet may return null here; a card is created only when a transaction exists
		// and has no card yet, so an existing card is never replaced.
		DalbeTorTransacao lo_transaction = this.io_transaction_manager.TransactionGet();
		
		if(lo_transaction != null)
			if(lo_transaction.TransacaoCartaoGet() == null)
				lo_transaction.TransacaoCartaoInstanciar();
		
		// Caso ainda não exista um cartão instanciado nos parâmetros
		if(this.io_parameters.TransacaoCartaoGet() == null)
			this.io_parameters.TransacaoCartaoInstanciar();
		
		// The base initialization is called last, so the base class already finds a card on both
		// the current transaction and the parameters.
		super.Inicializar(componentList);
	}
}
