/*
 * Builds the terminal's general transaction statement window from a configuration component, a
 * statement date field and a processing button. It replaces the base initialization with its own
 * sequence: configure each component with the transaction manager, remove the components already
 * shown, store the new list, and initialize each component's first interaction element. Finally it
 * moves to the first component, either once the window has opened or right away.
 */
package dalbetor.client.graphic.transacao.administracao;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

public class DalbeTorWindowAdministracaoExtratoTransacao extends DalbeTorWindowTransacaoCartaoProcessar {

	public DalbeTorWindowAdministracaoExtratoTransacao(
		DalbeTorClientTransactionManager ao_transaction_manager,
			DalbeTorTransacao ao_parameters) {
		
		super("Extrato Geral de Transações do Terminal", new DalbeTorTransacaoComponenteManipular[]{new VSPagueConfiguraTransacao(),new DalbeTorCampoAdministracaoDataTransacaoExtrato(), new DalbeTorBotaoAdministracaoExtratoTransacaoProcessar() },
				 ao_transaction_manager, ao_parameters);

		if(!DalbeTorClient.VISIBLE)
			this.io_transaction_manager.io_wn_processar 	= this;
	}

	@Override
	protected void Inicializar(
		DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException {
		
		this.io_transaction_manager.TransactionGet();

		// Every component receives the manager before anything is removed or initialized; the
		// index is advanced inside the call expression.
		for(int ln_index = 0; ln_index < componentList.length;) // Configurar todos os componentes com os controladores
			componentList[ln_index++].Configurar(this.io_transaction_manager);
		
		TodosComponentesRemover();
		
		this.listaComponentes = componentList;

		// Only element 0 of each component's interaction array is initialized; an empty array
		// would throw ArrayIndexOutOfBoundsException.
		for(int ln_index = 0; ln_index < this.listaComponentes.length; ln_index++)
			InicializaComponente(this.listaComponentes[ln_index].ComponenteUsuarioInteracaoGet()[0]);
		
		// Mostra o componente automaticamente em tela
		if(this.transactionClient.isVisible() && !this.transactionClient.getTransactionManager().isTefOculto())
			this.addWindowListener(new WindowAdapter() {

				@Override
				public void windowOpened(WindowEvent e) {
					
					// When the window is visible and TEF is not hidden, moving to the first
					// component waits for windowOpened, which fires once the window is displayed;
					// otherwise the move happens straight away in the else branch.
					DalbeTorWindowAdministracaoExtratoTransacao.this.ProximoComponentIr();
				}});
		
		else
			ProximoComponentIr();
	}
}
