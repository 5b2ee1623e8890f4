/*
 * Shows and resolves pending transactions one at a time. The constructor stores the manager and
 * the pending record and builds the list of allowed options. With a visible client it then shows
 * the record's second-copy receipt with Undo and Confirm buttons; with a hidden client it runs a
 * request and answer loop with the automation. First, Previous, Next and Last replace io_pending
 * with the record returned by the manager's TransactionConsult. Confirm and Undo go through
 * TransactionUpdate, which leaves a user message in is_resposta. A successful update sets the
 * current transaction's response to "000", and closing through this class's dispose sets it to
 * "078".
 */
package dalbetor.client.graphic.transacao.administracao;

import image.VBIImage;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import lib.graphic.VeSButton;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.DalbeTorTransactionConsult;

final public class DalbeTorWindowAdministracaoPendenteProcessar extends DalbeTorWindowNavigator {

	final static private String NAME_DEFAULT 	= "Tratamento de Transações Pendentes";

	/**
	 * These labels serve three purposes: button captions, entries in the enabled-option list, and
	 * the answers matched from the automation. Matching ignores case and happens after accents are
	 * removed.
	 */
	final static private String FIRST				= "Primeira";
	
	final static private String PREVIOUS			= "Anterior";
	
	final static private String NEXT				= "Proxima";
	
	final static private String LAST				= "Ultima";
	
	final static private String CLOSE				= "Fechar";
	
	final static private String CONFIRM			= "Confirmar";
	
	final static private String UNDO				= "Desfazer";
	
	/**
	 * io_pending holds the record currently shown, and every navigation replaces it with the
	 * manager's result.
	 */
	private DalbeTorTransactionConsult	 					io_pending;
	
	private DalbeTorClientTransactionManager 			    io_transaction_manager;
	
	/**
	 * The enabled-option list is built once. It decides button visibility and the options offered
	 * to the automation, and in hidden mode it gates Confirm and Undo.
	 */
	private List<String>										io_lst_button_enabled;
	
	/**
	 * is_resposta holds the message from the last TransactionUpdate; QuestionAsk and DadoColetar
	 * read it.
	 */
	private String												is_resposta						= null;
	
	public DalbeTorWindowAdministracaoPendenteProcessar(
		DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransactionConsult ao_pending) {
		
		super(NAME_DEFAULT, 0, 0);
		
		this.io_transaction_manager								= ao_transaction_manager;
		
		this.io_pending 								        = ao_pending;
		
		// This runs last in the constructor because it reads both fields set above; in hidden mode
		// the whole automation exchange happens inside the constructor.
		PreConsistenciaFazer ();
	}
	
	private final void PreConsistenciaFazer() {
		
		// The list must exist before ButtonsAdd, because each button's initializer reads it to set
		// its visibility.
		this.io_lst_button_enabled							= ButtonEnabledListGet();
		
		if(DalbeTorClient.VISIBLE) {
			
			TextSet(this.io_pending.is_transacao_comprovante_via2);
			
			ButtonsAdd();
			
			this.setVisible(true);
		}
		
		else {
			
			this.setVisible(false);
			
			// With no window shown, the pending record is handled entirely through the automation.
			DadoColetar();
		}
	}
	
	/**
	 * Adds Undo, then Confirm. Each button maps Enter, while focus is inside the window, to its
	 * own action, and is hidden when the automation has removed its option from the list.
	 */
	private final void ButtonsAdd() {

		ButtonAdd(new VeSButton(new AbstractAction(UNDO) {

			@Override
			public void actionPerformed(ActionEvent ao_event) {

				DalbeTorWindowAdministracaoPendenteProcessar.this.Undo();
			}
		}) {

			{
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "action");
				getActionMap().put("action", getAction());
				setIcon(VBIImage.alterar_22x22);
				setVisible	(DalbeTorWindowAdministracaoPendenteProcessar.this.io_lst_button_enabled.contains(UNDO));
				setPreferredSize(ClientGui.buttonDimensionDefault);
				setFont		(ClientGui.fontButtonDefault);
			}
		});

		ButtonAdd(new VeSButton(new AbstractAction(CONFIRM) {

			@Override
			public void actionPerformed(ActionEvent ao_event) {

				DalbeTorWindowAdministracaoPendenteProcessar.this.Confirm();
			}
		}) {

			{
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "action");
				getActionMap().put("action", getAction());
				setIcon(VBIImage.confirmar_22x22);
				setVisible	(DalbeTorWindowAdministracaoPendenteProcessar.this.io_lst_button_enabled.contains(CONFIRM));
				setPreferredSize(ClientGui.buttonDimensionDefault);
				setFont(ClientGui.fontButtonDefault);
			}
		});
	}
	
	/**
	 * Loops while the current record has receipt text. Each round sends the record's data and the
	 * enabled options to the automation, waits for its answer and dispatches on it. Navigation
	 * answers fetch another record and loop again. An enabled Confirm or Undo resolves the
	 * transaction and stops, and Close cancels. Any exception, including a missing, unknown or
	 * disabled option, skips the final confirmation packet and opens the exception window instead.
	 */
	private final void DadoColetar() {
		
		DalbeTorClientToAutomation 	lo_data_received 	= new DalbeTorClientToAutomation("");
		DalbeTorClientToAutomation 	lo_data_automation	= new DalbeTorClientToAutomation("");
		
		// If the loop ends without a break, because a record has no receipt, this default code is
		// sent with a null message.
		VeSInteger 					an_retorno 			= DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
		String 						ls_mensagem_informativa = null;
		
		try {

			for(;this.io_pending.is_transacao_comprovante_via2 != null;) {

				lo_data_received.automacao_coleta_retorno 		= DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				lo_data_received.automacao_coleta_tipo			= "X";
				lo_data_received.automacao_coleta_mensagem		= new String[] { this.io_pending.is_transacao_comprovante_via2 };
				lo_data_received.automacao_coleta_opcao			= this.io_lst_button_enabled.toArray(new String[this.io_lst_button_enabled.size()]);
				
				// Códigos para referenciar a transação
				lo_data_received.transacao_codigo_vspague 		=
				lo_data_received.transacao_codigo_dalbetor 		= this.io_pending.in_sequencial;
				lo_data_received.transacao_rede					= this.io_pending.is_rede;
				lo_data_received.transacao_tipo_cartao			= this.io_pending.is_tipo_cartao;
				lo_data_received.transacao_administradora		= this.io_pending.is_administrador;
				lo_data_received.transacao_produto 				= new String[] {this.io_pending.is_produto};
				// The transaction type comes from the manager's current transaction, not from the
				// pending record.
				lo_data_received.transacao 						= new String[] {this.io_transaction_manager.TransactionGet().is_tipo};
				lo_data_received.transacao_data					= new VBIDatetime[]{this.io_pending.id_transacao_inicio};
				lo_data_received.transacao_pagamento			= this.io_pending.is_pagamento;
				lo_data_received.transacao_financiado			= this.io_pending.is_financiado;
				
				// Transações a serem resolvidas
				lo_data_received.transacao_nsu					= this.io_pending.in_transacao_nsu;
				lo_data_received.transacao_nsu_rede 			= this.io_pending.in_transacao_nsu_rede;
				lo_data_received.transacao_valor 				= this.io_pending.in_valor;
				lo_data_received.transacao_parcela 				= this.io_pending.in_parcela;
				lo_data_received.transacao_autorizacao 			= this.io_pending.is_autorizacao;

				// Envia os dados da transação pendente à automação
				this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_data_received, 0, true, null);

				// Recebe a confirmação sobre a coleta de dados
				lo_data_automation 								= this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(lo_data_received.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
				
				if(lo_data_automation.automacao_coleta_informacao == null)
					throw new IOException("Nenhuma opcao (automacao_coleta_informacao) informada");
				
				// Accents are removed so that an answer such as "Próxima" still matches the plain
				// "Proxima" label.
				lo_data_automation.automacao_coleta_informacao	= VeSString.AcentoTirar(lo_data_automation.automacao_coleta_informacao);
				
				if(lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(FIRST)) {
					
					// The manager receives the requested direction on the record and returns the
					// record to show in the next round.
					this.io_pending.in_navegacao_opcao			= DalbeTorWindowNavigator.NAVIGATOR_FIRST;

					this.io_pending								= this.io_transaction_manager.TransactionConsult(this.io_pending);
				}
				
				else
				if(lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(PREVIOUS)) {
					
					this.io_pending.in_navegacao_opcao			= DalbeTorWindowNavigator.NAVIGATOR_PREVIOUS;
					
					this.io_pending								= this.io_transaction_manager.TransactionConsult(this.io_pending);
				}
				
				else
				if(lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(CONFIRM)
					|| lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(UNDO)) {

					// The answer is mapped to the constant so the exact-case contains check works;
					// for example "confirmar" becomes CONFIRM.
					String ls_opcao = lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(CONFIRM) ? CONFIRM : UNDO;
					
					if(this.io_lst_button_enabled.contains(ls_opcao)) {
						
						boolean lb_resolucao = TransactionUpdate(lo_data_automation.automacao_coleta_informacao);
						
						// A successful resolution reports success without confirmation, and a
						// failed one reports an undefined error; the user message from
						// TransactionUpdate goes along with it.
						an_retorno = lb_resolucao? DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION:DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
						
						ls_mensagem_informativa = is_resposta;
						
						break;
					} 
					else
						throw new IOException("Transacao ("+lo_data_automation.automacao_coleta_informacao+") nao habilitada");
				}
				else
				if(lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(NEXT)) {

					this.io_pending.in_navegacao_opcao			= DalbeTorWindowNavigator.NAVIGATOR_NEXT;
					
					this.io_pending								= this.io_transaction_manager.TransactionConsult(this.io_pending);
				}
				
				else
				if(lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(LAST)) {
					
					this.io_pending.in_navegacao_opcao			= DalbeTorWindowNavigator.NAVIGATOR_LAST;
					
					this.io_pending								= this.io_transaction_manager.TransactionConsult(this.io_pending);
				}
							
				else
				if (lo_data_automation.automacao_coleta_informacao.equalsIgnoreCase(CLOSE)) {

					// Close is always accepted, even though the automation may have removed it
					// from the enabled list.
					an_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL;
					
					ls_mensagem_informativa = "Transacao cancelada pelo operador.";
					
					break;
				}
				else 
					throw new IOException("Opcao ("+lo_data_automation.automacao_coleta_informacao+") invalida");
			}
			
			lo_data_received.Reset();
			// The confirmation packet is sent only after the loop ends normally.
			this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.AdministracaoPendentePacoteConfirmacaoEnviar(an_retorno, ls_mensagem_informativa);
		}
		catch (Exception ex) {

			this.io_transaction_manager.io_client.new V$PagueClientWindowException(null, VeSException.MessageGet(ex), false, null);
		}
	}
	
	/**
	 * Only a Yes answer resolves the transaction. The result message is then shown with type 1 on
	 * success and 3 otherwise. super.dispose is called directly so that the overridden dispose
	 * does not replace the "000" response with "078". On No, the window stays open.
	 */
	private final void QuestionAsk(String as_question) {
		
		if(VBIWindowMessage.QuestionShow("Deseja realmente \""+as_question+"\" esta transação ?") == VBIWindowMessage.YES_OPTION) {
			
			boolean lb_sucesso = TransactionUpdate(as_question);
			
			VBIWindowMessage.Show(null, this.is_resposta,lb_sucesso?1:3, VBIWindowMessage.OK_OPTIONS);
			
			super.dispose();
		}
	}

	/**
	 * Sends the action in upper case (for example "Confirmar" becomes "CONFIRMAR") and returns the
	 * manager's result. A false result means another operator had already finished the
	 * transaction, and an exception also returns false; each case leaves its own message in
	 * is_resposta.
	 */
	private final boolean TransactionUpdate(String as_resolver) {
		
		boolean lb_sucesso  	= false;
		
		try {

			this.is_resposta	   = null;
			
			this.io_pending.is_transacao_acao = as_resolver.toUpperCase();

			// The assignment inside the condition stores the manager's result as the return value.
			if(lb_sucesso = this.io_transaction_manager.TransactionPendingConsultUpdate(new Object[] { this.io_pending })) {
				
				this.io_transaction_manager.TransactionGet().is_resposta = "000";
				
				this.is_resposta = "Transação concluída com sucesso";
			}
			else
				this.is_resposta = "ATENÇÃO:\r\nTransação já finalizada por um outro operador\r\nAlteração não efetuada";
		}
		catch (Exception ex) {
			
			this.is_resposta = "Exceção ocorrida durante a resolução da transação.";
		}

		return lb_sucesso;
	}

	/**
	 * First, Previous, Next and Last all go through the same consult-and-refresh helper.
	 */
	public final void First() {
		
		TransactionConsultSendAndReceive (NAVIGATOR_FIRST);
	}

	public final void Previous() {
		
		TransactionConsultSendAndReceive (NAVIGATOR_PREVIOUS);
	}

	public final void Next() {
		
		TransactionConsultSendAndReceive (NAVIGATOR_NEXT);
	}

	public final void Last() {
		
		TransactionConsultSendAndReceive (NAVIGATOR_LAST);
	}
	
	public final void Confirm() {
		
		QuestionAsk(CONFIRM);
	}

	
	public final void Undo() {
		
		QuestionAsk (UNDO);
	}
	
	/**
	 * The displayed text changes only when the new record has receipt text. On DalbeTorException
	 * the stack trace is printed and io_pending keeps its previous reference, although the
	 * navigation option has already been set on it.
	 */
	private final void TransactionConsultSendAndReceive(
		VeSInteger an_navigation_action) {
			
		try {
			
			this.io_pending.in_navegacao_opcao					= an_navigation_action;

			this.io_pending	 									= this.io_transaction_manager.TransactionConsult(this.io_pending);

			if(this.io_pending.is_transacao_comprovante_via2 != null)
				TextSet (this.io_pending.is_transacao_comprovante_via2);
		} catch (DalbeTorException e) {
			
			e.printStackTrace();
		}
	}
	
	/*****************************************************************************
	 * Retorna uma lista de opções a serem habilitadas na tela de pendente, 
	 * removendo as opções informadas pela interação com a automação.
	 *
	 * @return
	 *****************************************************************************/
	private final List<String> ButtonEnabledListGet () {

		List<String> lo_lst_button_enabled = new ArrayList<String>();

		lo_lst_button_enabled.add(FIRST);
		lo_lst_button_enabled.add(PREVIOUS);
		lo_lst_button_enabled.add(CONFIRM);
		lo_lst_button_enabled.add(UNDO);
		lo_lst_button_enabled.add(NEXT);
		lo_lst_button_enabled.add(LAST);
		lo_lst_button_enabled.add(CLOSE);
		
		// All seven options are added first, and each option listed by the automation interaction
		// is then removed; unknown entries are ignored. If the interaction or its option array is
		// null, the full list is returned.
		if(this.io_transaction_manager.io_client_to_server.io_client_automation_interaction != null
			&& this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.is_transacao_opcao != null)
			for(int ln_1 = 0; ln_1 < this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.is_transacao_opcao.length; ln_1++) {

				if(lo_lst_button_enabled.contains(this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.is_transacao_opcao[ln_1])) 
					lo_lst_button_enabled.remove(this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.is_transacao_opcao[ln_1]);
			}
		
		else
			return lo_lst_button_enabled;
		
		return lo_lst_button_enabled;
	}
	
	@Override
	public final void dispose () {

		// Closing through this method marks the current transaction, if there is one, with
		// response "078" before the window is released.
		if(this.io_transaction_manager != null
			&& this.io_transaction_manager.TransactionGet() != null)
			this.io_transaction_manager.TransactionGet().is_resposta="078";
		
		super.dispose();
	}
}
