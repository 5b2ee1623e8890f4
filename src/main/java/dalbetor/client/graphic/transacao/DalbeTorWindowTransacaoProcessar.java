package dalbetor.client.graphic.transacao;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;

import lib.device.pinpad.VeSPinpadCompartilhado;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.graphic.VSPagueClient;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteColetar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Base window for transaction screens. It ties the components to the transaction manager, and it
 * routes ESC and the window close button through one cancel action that asks for confirmation.
 */
public abstract class DalbeTorWindowTransacaoProcessar extends DalbeTorWindowProcessar {
	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorWindowTransacaoProcessar.class);
	// COMPONENTES
	// Gerenciador de transações.
	protected final DalbeTorClientTransactionManager	io_transaction_manager;
	// Transação a ser configurada.
	protected final DalbeTorTransacao					io_parameters;
	// Actions.
	@SuppressWarnings("serial")
	public final class ActionAskCancel extends AbstractAction {
		/**
		 * Stays null until the operator is asked. StatusCanceladoGet treats a missing answer as
		 * cancelled.
		 */
		protected Boolean ib_cancelar = null;

		@Override
		public void actionPerformed(ActionEvent e) {
			// When the client runs without a visible UI, no question can be asked, so cancelling
			// is accepted directly.
			if(DalbeTorClient.VISIBLE) {
				// While the question is shown, the default button follows focus, so Enter answers
				// the focused option. The flag is restored below.
				UIManager.put ("Button.defaultButtonFollowsFocus", Boolean.TRUE);
				if(VBIWindowMessage.QuestionShow(
					null,
					io_transaction_manager
							.io_datastore
							.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14),false),true)==VBIWindowMessage.YES_OPTION) {
					// After YES, closing the window really disposes it. After NO, closing is
					// blocked and the window stays open.
					DalbeTorWindowTransacaoProcessar.this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					this.ib_cancelar = true;
					// A cancelled card redeem also tells the customer on the pinpad display and
					// tells the operator, because the redeem did not happen.
					if(io_transaction_manager.TransactionGet() != null
							&& DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR.equalsIgnoreCase(
									io_transaction_manager.TransactionGet().is_tipo)) {
						if(io_transaction_manager.io_client.PinpadGet() != null) {
							try {
								io_transaction_manager
										.io_client
										.PinpadGet()
										.PP_Display(
												io_transaction_manager
														.io_client
														.PinpadGet()
														.DisplayFormatar("RESGATE NAO\nEFETUADO"));
							} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException e1) {
								// A display failure must not stop the cancel from going through.
								e1.printStackTrace();
							}
						}
						VBIWindowMessage.InformationShow("RESGATE NAO EFETUADO");
					}
					DalbeTorWindowTransacaoProcessar.this.ProcessamentoCancelar();
				} else {
					DalbeTorWindowTransacaoProcessar.this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
					this.ib_cancelar = false;
				}
				UIManager.put ("Button.defaultButtonFollowsFocus", Boolean.FALSE);
			}else
				this.ib_cancelar = true;
		}
		public final boolean StatusCanceladoGet() {
			// A missing answer counts as cancelled, and that value is stored so later calls stay
			// consistent.
			if(ib_cancelar==null) ib_cancelar = true;
			return ib_cancelar;
		}
	}//Fim ActionAskCancel().
	// Actions
	protected final ActionAskCancel io_action_cancel = new ActionAskCancel();
	// Key listener que intercepta a tecla ESC.
	private final KeyListener io_kl_cancel = new KeyAdapter() {
		public @Override void keyTyped(KeyEvent ao_key_event) {
			// keyTyped compares the typed character. ESC types the control character whose code
			// matches VK_ESCAPE.
			if(ao_key_event.getKeyChar()==KeyEvent.VK_ESCAPE)
			{
				io_action_cancel.actionPerformed(new ActionEvent(ao_key_event.getSource(),ao_key_event.getID(),null,ao_key_event.getWhen(),ao_key_event.getModifiers()));
			}
		}
	};
	public static final Object COMMAND_ASK_CANCEL = new Object();
	// -------------------------------------------------------------
	
	// CONSTRUTORES
	protected DalbeTorWindowTransacaoProcessar(
			String as_title,
			int an_width,
			int an_heigth,
			int an_x_first_component,
			int an_y_first_component,
			DalbeTorClientTransactionManager ao_transaction_manager,
			DalbeTorTransacao ao_parameters,
			DalbeTorTransacaoComponenteManipular[] ao_component_list) {
		// Aplica informações de tela.
		super(ao_transaction_manager.io_client,as_title, an_width, an_heigth, an_x_first_component, an_y_first_component,null);
		// Obtendo o gerenciador de transações que é utilizado por todos os componentes para obter informações necessárias e processas a transação.
		io_transaction_manager = ao_transaction_manager;
		// Only the first processing window becomes the manager's current window. Windows opened
		// later leave it unchanged.
		if (io_transaction_manager.io_wn_processar == null) {
			io_transaction_manager.io_wn_processar = this;
		}
		// Obtendo a instancia da transação que será executada.
		io_parameters = (ao_parameters != null ? ao_parameters : io_transaction_manager.TransactionGet());
		// Apresenta e aplica os componentes para a execução da janela.
		Inicializar(ao_component_list);
		// Listener do fechamento da janela.
		this.addWindowListener(new WindowAdapter() {
			   @Override
			   public void windowClosing(WindowEvent ao_event) {
				   // The close button runs the same confirm-and-cancel flow as ESC. The action
				   // ignores the event, so null is passed.
				   io_action_cancel.actionPerformed(null);
			   }
			});
	}// Fim DalbeTorWindowTransacaoProcessar().
	
	@Override
	public final void dispose() {
		
	}// Fim dispose().
	@Override
	public final void InicializaComponente(JComponent component) {
		super.InicializaComponente(component);
		// The card number field gets no ESC listener here. It still gets the cancel action in its
		// action map below.
		if(!(component instanceof DalbeTorCampoCartaoNumero))
			component.addKeyListener(io_kl_cancel);
		component.getActionMap().put(COMMAND_ASK_CANCEL, io_action_cancel);
	}
	
	// ROTINAS
	/**
	 * Informada no construtor para aplicar os componentes e realizar o controle de todos os componentes da camada gráfica.
	 */
	@Override
	protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException {
		// The pinpad receives this transaction manager only when a client instance is registered
		// and a pinpad exists.
		if (VSPagueClient.io_hmp_instance != null) {
			if (io_transaction_manager.io_client.PinpadGet() != null) {
				io_transaction_manager.io_client.PinpadGet() .TransactionManagerSet(io_transaction_manager);
			}
		}
		// Preenche os campos da transação atual.
		DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
		DalbeTorTransacaoComponenteManipular[] lo_lista_componentes = componentList;
		if (lo_transaction != null) {
			// Obter o ID do periodo online atual.
			lo_transaction.id_periodo_online = io_transaction_manager.io_client.LogGet().TransactionResolveGet().id_periodo_online;
			lo_transaction.is_tipo = io_parameters.is_tipo;
			lo_transaction.TransacaoContaRelacaoSet(io_parameters.TransacaoContaRelacaoGet());
			// Resetando os dados adquiridos deixando apenas as informações da transação que não são utilizadas pelos componentes manipulados para processamento da transação.
			try {
				// The datastore is reset before filtering by type, so data from a previous
				// transaction does not leak into this one.
				io_transaction_manager.io_datastore.Reset(io_transaction_manager.TransactionGet());
				// Adquirir informações da transação que será processada mais informações do usuário autenticado.
				io_transaction_manager.io_datastore.TransacaoTipoFiltrar(io_parameters.is_tipo);
				// Operator authentication runs only when the transaction type asks for user
				// identification and TEF is not hidden.
				if(io_transaction_manager.io_datastore.TransacaoUsuarioIdentificacaoColetaVerificar() && !io_transaction_manager.isTefOculto())
					io_transaction_manager.UserAuthenticate();
			}catch(RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e); 
			}
		
		}
		// Atualiza os componentes.
		for(int ln_index = 0; ln_index < lo_lista_componentes.length;)
			lo_lista_componentes[ln_index++].Configurar(io_transaction_manager);
		// Chamando a rotina específica do DalbeTorWindowProcessar.
		super.Inicializar(lo_lista_componentes);
		
	}// Fim Inicializar().
	/** Apresenta a janela da transação atual.
	 */
	@Override
	public void InternalShow() {
		try {
			// --- VERIFICANDO SE O PINPAD ESTÁ DISPONIVEL CASO NECESSÁRIO PARA TRANSAÇÃO.
			// Verificar se o pinpad é necessário para cada transação.
			if(io_transaction_manager.io_datastore.TransacaoGet() != null
					&& (io_transaction_manager.io_datastore.CartaoNumeroColetaVerificar()
							|| DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(
									this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo))) {
				// Caso o pinpad esteja disponivel.
				if(io_transaction_manager.io_client.PinpadGet()!=null) {
					// Resetando a situacao do cartão.
					io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao=0;
					// A closed pinpad is reopened. If that fails and the operator chooses to go
					// on, the pinpad is cleared so the rest of the flow runs without it.
					try {
						/// Caso o pinpad não esteja aberto tentar reabri-lo.
						if(!io_transaction_manager.io_client.PinpadGet().Connected())
							io_transaction_manager.io_client.PinpadGet().PP_Open();
					} catch (lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException e) {
						if (!TransacaoSemPinpadContinuar())
							throw e;
						else 
							io_transaction_manager.io_client.PinpadSet(null);
					}
				}// Caso o pinpad não esteja disponivel mostrar uma mensagem para o operador.
				else if (DalbeTorWindowLoteColetar.is_tipo_transacao_lote == null){
					// The missing-pinpad question is skipped during batch collection, when a batch
					// transaction type is set.
					if (!TransacaoSemPinpadContinuar())
						throw new lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException("Operação cancelada");
				}
			}
			// --- Apresentar tela da transação.
			setVisible(DalbeTorClient.VISIBLE);
		} catch (Exception e) {
			// Every failure, including an operator cancel, reaches the caller as a
			// RuntimeException that wraps the cause.
			throw new RuntimeException(null,e);
		}
	}// Fim InternalShow().
	/**
	 * Possibilita a continuidade da transação mesmo com o pinpad desconectado ou inexistente.
	 * Ocorre o questionamento ao operador caso o tipo de entrada (campo cartão hospedeiro).
	 * 
	 * **/
	private boolean TransacaoSemPinpadContinuar() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		String mensagemOperador = ClientMensagem.erroPinpadNaoEncontrado.mensagem();
		// Stop only when typed card entry is available, the transaction needs a pinpad, and the
		// operator does not answer YES. In every other case the transaction goes on.
		if(io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Digitado")//usa campo hospedeiro? 
			&& !io_transaction_manager.TransacaoNaoNecessitaPinpadGet() //usa pinpad? 
			&& VBIWindowMessage.QuestionShow(mensagemOperador) != VBIWindowMessage.YES_OPTION) {
			return false;
		}else
			return true;
	}// Fim TransacaoSemPinpadContinuar().


}// Fim DalbeTorWindowTransacaoProcessar.
