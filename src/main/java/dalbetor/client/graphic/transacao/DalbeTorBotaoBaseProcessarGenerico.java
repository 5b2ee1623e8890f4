/*
 * Runs the "process" step of a transaction window. It sends the current transaction to the server
 * through the transaction manager, handles any question the server returns, and reports the
 * outcome on the pinpad and to the operator. PreConsistenciaFazer arms the flags, then
 * DadoConsistir calls TransactionToServerSendAndReceive and, holding the transaction manager's
 * lock, shows promotional messages and either resets for a contactless retry or shows the result.
 * The flags ib_transacao_aprovada, ib_transaction_send and ib_transaction_received are shared
 * across these methods. When DalbeTorClient.VISIBLE is set, results go to windows; otherwise they
 * go through DadoColetar to the automation interaction.
 */
package dalbetor.client.graphic.transacao;

import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.file.VBIFile;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.VSPagueClientException;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Abstract base for process buttons. A subclass must supply TransactionReceivedVerify, which runs
 * after each pass that received a server answer.
 */
public abstract class DalbeTorBotaoBaseProcessarGenerico extends DalbeTorBotaoBaseGenerico
{

	protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorBotaoBaseProcessarGenerico.class);

	/**
	 * Controls the send loop in TransactionToServerSendAndReceive. PreConsistenciaFazer sets it to
	 * true, and the loop's finally block resets it after every pass. Unless
	 * TransactionReceivedVerify sets it to true again, the loop ends after one pass.
	 */
	protected boolean ib_transaction_send;

	/**
	 * Passed to TransactionStart. It also gates TransactionResultOnVideoShow, which shows nothing
	 * when this flag is false. It is not assigned in the code shown here.
	 */
	protected boolean ib_transaction_wait;

	/**
	 * True once a pass got an answer with no io_problem. It triggers clearing of the previous
	 * response fields on the next pass, and it decides whether TransactionReceivedVerify runs.
	 */
	protected boolean ib_transaction_received;

	/**
	 * Starts false and is only cleared in the code shown here. When DadoConsistir finds it set
	 * after showing the result, it sends the reset-process command to the window.
	 */
	protected boolean ib_aborted_by_goonchip;
	
	/**
	 * Decides whether TransactionCancel reports the failure. TransactionToServerSendAndReceive
	 * clears it after showing a result itself, so the same failure is not reported twice.
	 * DadoConsistir then restores the value it had on entry.
	 */
	private boolean mensagemCanceladaApresentar;

	/**
	 * True when the response code is in TRANSACAO_RESPOSTA_OK_GRUPO. It chooses the message kind
	 * (1 approved, 3 otherwise), the approved or denied timer, and the return code sent in
	 * DadoColetar.
	 */
	protected boolean ib_transacao_aprovada;

	/**
	 * Uses "Processar" as the title. Both constructors start with cancellation messages enabled
	 * and the abort flag cleared.
	 */
	public DalbeTorBotaoBaseProcessarGenerico()
	{
		super("Processar");
		this.ib_aborted_by_goonchip = false;
		this.mensagemCanceladaApresentar = true;
	}

	public DalbeTorBotaoBaseProcessarGenerico(String as_title)
	{
		super(as_title);
		this.ib_aborted_by_goonchip = false;
		this.mensagemCanceladaApresentar = true;
	}
	
	/**
	 * Empty and final, so no subclass can add a save step here; the work of the button happens in
	 * DadoConsistir.
	 */
	@Override
	final public void DadoGravar()
	{
	}

	/**
	 * Sends the transaction, then inspects the result while holding the transaction manager's
	 * lock. Any exception, from the send or from the display steps, is routed to TransactionCancel
	 * instead of propagating.
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// TransactionToServerSendAndReceive may set the flag to false before throwing.
		// TransactionCancel reads that lowered value, and the restore afterwards lets the next
		// attempt start from the caller's setting.
		boolean lb_mensagem_cancelada_apresentar = this.mensagemCanceladaApresentar;
		try
		{
			this.TransactionToServerSendAndReceive();

			// Read again after the send, because TransactionStart can leave a different
			// transaction object in the manager.
			DalbeTorTransacao lo_transaction = this.io_transaction_manager.TransactionGet();

			// Locking the manager keeps the display and reset steps from interleaving with other
			// code that synchronizes on the same manager.
			synchronized (this.io_transaction_manager)
			{
				if (lo_transaction != null)
				{
					this.MensagemResgatePromocionalMostrar();
					
					// Denied contactless retry. The operator sees the response text plus "TENTE
					// NOVAMENTE". The card number, response and NSU, sequence and leg fields are
					// cleared, and the pinpad's contactless state is set to 9. The window returns
					// to the card-number field, so the card can be presented again in the same
					// window.
					if(this.TransacaoNegadaContactlessVerificar())
					{
						// The exception object is created and not stored, so whatever it shows
						// happens in its constructor.
						this.io_transaction_manager.io_client.new V$PagueClientWindowException(new Exception(this.ParametersGet().is_resposta_video + "\n" + "TENTE NOVAMENTE"));
						if(this.io_transaction_manager.io_client.PinpadGet() != null)
						{
							this.io_transaction_manager.io_client.PinpadGet().resetaComunicacao();
						}
						this.ParametersGet().TransacaoCartaoGet().is_cartao_numero = null;
						this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
						
						this.ParametersGet().is_resposta =  null;
						// The chained assignment sets all three fields to null.
						this.ParametersGet().in_nsu = this.ParametersGet().in_sequencial = this.ParametersGet().in_perna = null;
						
						// The window is moved back to the card-number component first, and only
						// then does the reset command clear the windows without dropping the
						// transaction.
						this.io_transaction_manager.io_wn_processar.ComponentBackToIndex(DalbeTorCampoCartaoNumero.class);
						
						DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(
								this, DalbeTorWindowProcessar.COMMAND_COMPONENT_RESET_WINDOWS_WITHOUT_TRANSACAO); 
						
						
						this.ib_aborted_by_goonchip = false;
					}
					else
					{
						// Normal path: show the result. If a subclass flagged a chip abort, the
						// process window is then reset and the flag cleared.
						this.TransactionResultOnVideoShow();
						
						if (this.ib_aborted_by_goonchip)
						{
							DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this,
									DalbeTorWindowProcessar.COMMAND_RESET_WINDOW_PROCESS);
							
							this.ib_aborted_by_goonchip = false;
						}
						
					}

				}
				
			}
		}
		catch (Exception ex)
		{
			this.TransactionCancel(ex);
			this.mensagemCanceladaApresentar = lb_mensagem_cancelada_apresentar;
		}
	}
	
	/**
	 * Returns true only for a MASTERCARD card (checked case-insensitively via toUpperCase), entry
	 * "Contactless" matched exactly, and response code string "065". For example, "mastercard",
	 * "Contactless", "065" gives true, while response "65" gives false because codes are compared
	 * as strings. Null parameters, card or issuer give false.
	 */
	private final boolean TransacaoNegadaContactlessVerificar()
	{
		if(this.ParametersGet() != null && this.ParametersGet().TransacaoCartaoGet() != null &&
				this.ParametersGet().TransacaoCartaoGet().is_administradora != null &&
				this.ParametersGet().TransacaoCartaoGet().is_administradora.toUpperCase().equals("MASTERCARD"))
		{
			if("Contactless".equals(this.ParametersGet().TransacaoCartaoGet().is_entrada) && 
					"065".equals(this.ParametersGet().is_resposta))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Marks the transaction as not approved, then reports the failure. In hidden mode it clears
	 * the window components and hands the exception to DadoColetar, only when cancellation
	 * messages are enabled. In visible mode it may show an exception window, and it always sends
	 * the abort-and-close command.
	 */
	protected void TransactionCancel(Exception ao_exception)
	{
		ib_transacao_aprovada = false;
		
		if(!DalbeTorClient.VISIBLE){
			if(this.mensagemCanceladaApresentar){
				if(this.io_transaction_manager.io_wn_processar != null)
				{
					this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
				}
				
				// A null text makes DadoColetar use the exception's message. Because approval was
				// just cleared, automation receives the error return code.
				this.DadoColetar(null, ao_exception);
			}
		}else{
			if(this.mensagemCanceladaApresentar){
				this.io_transaction_manager.io_client.new V$PagueClientWindowException(ao_exception);
			}
			
			DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this,
					DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
		}	
	}

	/**
	 * Sends the transaction and handles the answer, looping while ib_transaction_send is true.
	 * Each pass starts the transaction, records the online period, shows Cielo informative
	 * messages, and sets the approval flag and display texts. It then asks any unanswered server
	 * question, possibly undoing the transaction, and finally calls TransactionReceivedVerify.
	 * Exceptions are stored in io_problem and rethrown to DadoConsistir.
	 */
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		DalbeTorTransacao lo_transaction = this.io_transaction_manager.TransactionGet();

		this.ib_transaction_received = false;
		// Only ever false in this method. Copying it into ib_transaction_send in the finally block
		// ends the loop unless TransactionReceivedVerify re-arms the flag.
		boolean lb_novo_valor = false;

		while (this.ib_transaction_send)
		{
			try
			{
				// On a resend after an answer was received, the old response texts, problem and
				// question are cleared so the new answer is not mixed with stale data.
				if (this.ib_transaction_received)
				{
					lo_transaction.is_resposta = null;
					lo_transaction.io_problem = null;
					lo_transaction.is_resposta_mensagem = null;
					lo_transaction.is_resposta_video = null;
					lo_transaction.is_resposta_video_cliente = null;
					lo_transaction.io_resposta_pergunta = null;
				}
				this.TransacaoMensagemAutorizacaoSet();

				// TransactionStart may replace the transaction, so the local reference is
				// refreshed right after it.
				this.io_transaction_manager.TransactionStart(this.ib_transaction_wait);
				lo_transaction = this.io_transaction_manager.TransactionGet();
				
				//grava a data em arquivo
				if(lo_transaction.id_periodo_online != null)
				{
					// Writes the online period from the answer to the client's log file.
					this.PeriodoOnlineGravar(lo_transaction.id_periodo_online);
				}

				// Only Cielo answers with at least one pinpad informative message show them. This
				// also keeps MensagemInformativaApresentar's message non-empty.
				if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO
						.equals(lo_transaction.is_rede)
						&& this.io_transaction_manager.io_client.PinpadGet() != null
						&& this.io_transaction_manager.io_client.PinpadGet().MensagensInformativasGet().size() > 0)
				{
					this.MensagemInformativaApresentar();
				}

				if (lo_transaction.io_problem == null)
				{
					this.ib_transaction_received = true;
					this.ib_transacao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO
							.contains(lo_transaction.is_resposta);

					// Except for card address lookups, an approved answer with no display text
					// gets the default text from message 87.
					if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO
							.equals(lo_transaction.is_tipo))
					{
						lo_transaction.is_resposta_video = (this.ib_transacao_aprovada
								&&
								lo_transaction.is_resposta_video == null)
								? DalbeTorMessageOld
										.MessageGet(87)
										.toString(lo_transaction.is_resposta_video)
								: lo_transaction.is_resposta_video;
					}

					// Sets the customer text for any network other than Serasa when the
					// datastore's network name is Cielo. Passing false means the pinpad just shows
					// the customer text if there is one.
					if (lo_transaction.is_rede != null
							&&
							(!DalbeTorClientUtil.TRANSACAO_REDE_SERASA.equalsIgnoreCase(lo_transaction.is_rede) && 
									DalbeTorClientUtil.TRANSACAO_REDE_CIELO
									.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar())))
					{
						this.TransacaoRespostaVideoClienteMontar(lo_transaction, false);
					}

				}
			}
			catch (DalbeTorClientException ex)
			{
				this.ib_transacao_aprovada = false;
				this.ib_transaction_received = false;

				if(ex.in_code == 30001) 
				{
					// Nota: retornar vídeo negada com mensagem de Line
					if (lo_transaction.is_rede != null
							&&
							(!DalbeTorClientUtil.TRANSACAO_REDE_SERASA.equalsIgnoreCase(lo_transaction.is_rede) && 
									DalbeTorClientUtil.TRANSACAO_REDE_CIELO
									.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar())))
					{
						this.TransacaoRespostaVideoClienteMontar(lo_transaction,
								this.io_transaction_manager.io_client.PinpadGet() != null &&
								this.io_transaction_manager.io_client.PinpadGet().Connected());
					}

					// Stores the transaction back into the manager so later display steps read
					// this same object.
					this.io_transaction_manager.TransactionSet(lo_transaction);
				}
				else if(ex.in_code == 30004) {
					lo_transaction.io_problem = new DalbeTorClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(22),false),ex,30004);
					this.io_transaction_manager.TransactionSet(lo_transaction);
				}else {
					lo_transaction.io_problem = ex;
				}

				// The cast holds for every branch above, because io_problem is always given a
				// DalbeTorClientException here.
				throw (DalbeTorClientException) lo_transaction.io_problem;
			}
			catch (DalbeTorException ex)
			{
				// In hidden mode, code 3 is rethrown without showing anything. Otherwise the
				// result is shown here first and cancellation messages are switched off, so
				// TransactionCancel does not report it again. Either way the stored problem, when
				// present, is thrown in place of the original exception.
				if (!DalbeTorClient.VISIBLE && ex.in_code == 3)
				{
					throw (lo_transaction.io_problem != null) ? (DalbeTorClientException) lo_transaction.io_problem
							: ex;
				}
				else
				{
					this.mensagemCanceladaApresentar = false;
					this.TransactionResultOnVideoShow();
					throw (lo_transaction.io_problem != null) ? (DalbeTorClientException) lo_transaction.io_problem
							: ex;
				}
			}
			finally
			{
				// Runs on every pass, whether it succeeded or threw, so a fallback flag never
				// carries into the next attempt.
				if (lo_transaction.TransacaoCartaoGet() != null &&
						lo_transaction.TransacaoCartaoGet().HasFallback())
				{
					lo_transaction.TransacaoCartaoGet().FallbackRemove();
				}

				this.ib_transaction_send = lb_novo_valor;
				lb_novo_valor = false;
			}

			// The server sent a question that still needs an answer. The answer decides whether
			// the transaction is undone (lb_desfazer).
			if (lo_transaction.io_resposta_pergunta != null &&
					!lo_transaction.io_resposta_pergunta.Answered())
			{

				boolean lb_desfazer = false;

				// modo 3: automação
				if (this.io_transaction_manager.io_client.in_mode != 3)
				{
					// Show returns the chosen Answer, null when nothing was chosen, or something
					// else, which is rejected below.
					Object lo_choice = VBIWindowMessage.Show(null,
							lo_transaction.io_resposta_pergunta, 0, lo_transaction.io_resposta_pergunta.AnswerGet());

					if (lo_choice instanceof DalbeTorTransacao.Question.Answer)
					{
						DalbeTorTransacao.Question.Answer lo_answer = (DalbeTorTransacao.Question.Answer) lo_choice;
						lo_transaction.io_resposta_pergunta.ChosenAnswerSet(lo_answer);

						// Action 0 undoes the transaction, action 2 keeps it, action 1 throws "not
						// implemented", and any other value throws DalbeTorProcessamentoException.
						switch (lo_answer.in_action)
						{
							case 0:
								lb_desfazer = true;
								break;
								// Nota: Caso nao implementada
							case 1:
								throw new RuntimeException("Ação ainda não implementada.");
							case 2:
								break;
							// Nota: caso nao seja uma resposta entendida...
							default:
								throw new DalbeTorProcessamentoException("Ação desconhecida ou não esperada.");
						}
					}
					else
					// Nota: sem escolha, desfaz
					if (lo_choice == null)
					{
						lb_desfazer = true; // desfaz
					}
					else
					{
						throw new DalbeTorProcessamentoException("Escolha não esperada");
					}
				}
				else
				{
					// visual Automation
					DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
					DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");
					try
					{
						lo_automation_send.automacao_coleta_retorno = new VeSInteger(0L);
						lo_automation_send.automacao_coleta_mensagem = new String[] {lo_transaction.io_resposta_pergunta
								.toString()};
						lo_automation_send.automacao_coleta_opcao = new String[] {"Sim", "Não"};
						lo_automation_send.automacao_coleta_tipo = "X";
						this.io_transaction_manager.io_client_to_server.io_client_automation_interaction
								.Send(lo_automation_send, 0, true, null);
						lo_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction
								.RespostaAplicacaoComercialConsistir(lo_automation_send.automacao_coleta_sequencial,
										DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

						if (lo_automation_receive.automacao_coleta_informacao != null)
						{
							lb_desfazer = (VeSString.AcentoTirar(lo_automation_receive.automacao_coleta_informacao)
									.equalsIgnoreCase("Nao") ? true : false);
						}
					}
					catch (Exception ex)
					{
						this.io_transaction_manager.io_client.new V$PagueClientWindowException(null, VeSException
								.MessageGet(ex), false, null);
						this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
					}
				}

				if (lb_desfazer == true)
				{
					// An undo marks the response as "05" and sets the leg to 3. For "05",
					// TransactionResultOnVideoShow later picks message 58. The display text is
					// cleared and approval is withdrawn.
					lo_transaction.is_resposta = "05";
					lo_transaction.is_resposta_video = null;
					lo_transaction.in_perna = new VeSInteger(3L);
					this.ib_transacao_aprovada = false;
				}
			}

			if (this.ib_transaction_received)
			{
				this.TransactionReceivedVerify();
			}
		}
	}

	/**
	 * Sets the manager's "processing" authorization text. When a pinpad is connected and the
	 * parameters have no response yet, it also shows "Processando ..." padded with trailing
	 * spaces.
	 */
	protected void TransacaoMensagemAutorizacaoSet() throws Exception
	{
		this.io_transaction_manager
				.AuthorizationMessageSet(ClientMensagem.processandoTransacao
						.mensagem());
		
		if(this.io_transaction_manager.io_client.PinpadGet() != null && this.io_transaction_manager.io_client.PinpadGet().Connected() 
				&& this.ParametersGet().is_resposta == null)
		{
			this.io_transaction_manager.io_client.PinpadGet().PP_Display("Processando ...                ");
		}
	}

	/**
	 * Joins every pinpad informative message, each followed by CRLF. For example, ["A","B"]
	 * becomes "A\r\nB\r\n". It then shows the text in an information window, or sends it to
	 * automation in hidden mode.
	 */
	private void MensagemInformativaApresentar()
	{
		String ls_mensagem = "";

		for (int ln_indice_mensagem = 0; ln_indice_mensagem < this.io_transaction_manager.io_client.PinpadGet()
				.MensagensInformativasGet().size(); ln_indice_mensagem++)
		{
			ls_mensagem = ls_mensagem
					+ this.io_transaction_manager.io_client.PinpadGet()
					.MensagensInformativasGet().get(ln_indice_mensagem)
					+ "\r\n";
		}

		if (this.io_transaction_manager.TransactionGet() != null)
		{
			// Computed here because this runs before the answer branch sets the flag, and
			// DadoColetar reads it for the automation return code.
			this.ib_transacao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO
					.contains(this.io_transaction_manager.TransactionGet().is_resposta);
		}

		if (!ls_mensagem.isEmpty())
		{
			if (DalbeTorClient.VISIBLE)
			{
				VBIMensagem mensagem = new VBIMensagem(VBIWindowMessage.INFORMATION, new Object[] {
					VBIWindowMessage.OK_OPTION});
				mensagem.setMensagem(ls_mensagem);
				this.mensagemOperador(mensagem);
			}
			else
			{
				this.DadoColetar(ls_mensagem, null);
			}
		}
	}

	/**
	 * For a sale with a promotion response message, an approved promotion shows its display text
	 * on the pinpad, if there is one. The response message then goes to the operator as message
	 * kind 1 (approved) or 3, or to automation. For an approved rescue on a card-administration
	 * transaction, the pinpad shows "RESGATE EFETUADO" and "ENTREGUE PREMIO" on two lines.
	 */
	public final void MensagemResgatePromocionalMostrar() 
			throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
	{
		if (this.io_transaction_manager.TransactionGet() != null)
		{
			if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER
					.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().is_tipo) &&
					this.io_transaction_manager.TransactionGet().io_promocao != null &&
					this.io_transaction_manager.TransactionGet().io_promocao.is_mensagem_resposta != null)
			{
				boolean lb_promocao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO
						.contains(this.io_transaction_manager
								.TransactionGet().io_promocao.is_codigo_resposta);
				if (this.io_transaction_manager.io_client.PinpadGet() != null && lb_promocao_aprovada)
				{
					if (this.io_transaction_manager
							.TransactionGet().io_promocao.is_mensagem_display != null)
					{
						this.io_transaction_manager.io_client
								.PinpadGet()
								.PP_Display(this.io_transaction_manager
										.TransactionGet().io_promocao.is_mensagem_display);
					}
				}

				if (DalbeTorClient.VISIBLE)
				{
					VBIMensagem mensagem = new VBIMensagem(lb_promocao_aprovada ? 1
							: 3, new Object[] {VBIWindowMessage.OK_OPTION});
					mensagem.setMensagem(this.io_transaction_manager
							.TransactionGet().io_promocao.is_mensagem_resposta);
					this.mensagemOperador(mensagem);
				} else
				{
					this.DadoColetar(this.io_transaction_manager
							.TransactionGet().io_promocao.is_mensagem_resposta, null);
				}
			} else
			if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR
					.equals(this.io_transaction_manager.TransactionGet().is_tipo) &&
					this.io_transaction_manager.TransactionGet().io_promocao != null &&
					DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO
					.contains(this.io_transaction_manager.TransactionGet().io_promocao.is_codigo_resposta))
			{
				this.io_transaction_manager.io_client.PinpadGet()
						.PP_Display(this.io_transaction_manager.io_client.PinpadGet()
								.DisplayFormatar("RESGATE EFETUADO\nENTREGUE PREMIO"));
			}
		}
	}

	/**
	 * Puts the customer response on the pinpad. With ab_show_message_pinpad true, the
	 * accent-stripped text is mapped to fixed two-line forms. For example, "Transação não aceita"
	 * becomes "Transacao nao aceita", which matches the first form. Other texts are shown as they
	 * are only when SaldoCartaoDisplayVerificar is true, and otherwise fall back to "TRANSACAO NAO
	 * / ACEITA". Configuration and pinpad errors are printed and swallowed, so callers are not
	 * interrupted.
	 */
	final protected void TransacaoRespostaVideoClienteMontar(DalbeTorTransacao ao_transaction,
			boolean ab_show_message_pinpad)
	{
		try
		{
			if (ab_show_message_pinpad && ao_transaction.is_resposta_video_cliente != null)
			{
				this.io_transaction_manager.io_client.PinpadGet()
						.PP_Display(("TRANSACAO NAO ACEITA"
								.equalsIgnoreCase(VeSString.AcentoTirar(ao_transaction.is_resposta_video_cliente)) ?
								this.io_transaction_manager.io_client.PinpadGet().DisplayFormatar("TRANSACAO NAO\nACEITA") :
								"TRANSACAO NAO AUTORIZADA PELO CARTAO"
										.equalsIgnoreCase(VeSString.AcentoTirar(ao_transaction.is_resposta_video_cliente)) ?
										this.io_transaction_manager.io_client.PinpadGet()
												.DisplayFormatar("TRANSACAO NAO\nAUT. PELO CARTAO") :
										ao_transaction.is_resposta_video_cliente != null &&
												this.io_transaction_manager.io_datastore
														.SaldoCartaoDisplayVerificar() ?
												ao_transaction.is_resposta_video_cliente :
												this.io_transaction_manager.io_client.PinpadGet()
														.DisplayFormatar("TRANSACAO NAO\nACEITA")));
			}
			else
			if (ao_transaction.is_resposta_video_cliente != null && this.io_transaction_manager.io_client.PinpadGet() != null)
			{
				this.io_transaction_manager.io_client.PinpadGet()
						.PP_Display(ao_transaction.is_resposta_video_cliente);
			}
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException e)
		{
			e.printStackTrace();
		}
		catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called after each pass that received an answer, once any server question has been handled.
	 */
	abstract protected void TransactionReceivedVerify() throws Exception;

	/**
	 * Does nothing unless ib_transaction_wait is set. An online answer (no problem, card present,
	 * off-line status null) shows its display text, or a denial message followed by
	 * TransacaoFinalizar(false). A Y3 or Z3 answer with an off-line status goes to
	 * TransacaoOffLineChecar, except for financing lookups. Otherwise it shows the stored problem
	 * or the display text, or logs an error.
	 */
	protected void TransactionResultOnVideoShow()
	{
		VBIMensagem mensagem = null;
		DalbeTorTransacao lo_transaction = this.io_transaction_manager.TransactionGet();
		if (this.ib_transaction_wait)
		{
			// The timer comes from the terminal configuration: the approved timer when approved,
			// the denied timer otherwise.
			mensagem = new VBIMensagem(this.ib_transacao_aprovada ? 1
					: 3, new Object[] {VBIWindowMessage.OK_OPTION});

			mensagem.setMensagem(lo_transaction.is_resposta_video != null ? lo_transaction.is_resposta_video
					: lo_transaction.is_resposta_video_cliente);
			mensagem.setTimerOpcaoOk(this.ib_transacao_aprovada ?
					this.io_transaction_manager.io_datastore
							.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada :
					this.io_transaction_manager.io_datastore
							.ConfiguracaoDataGet().io_cfg_terminal.in_timer_negada);
			mensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);

			// se não teve nenhuma exceção entao pode resposta para exibir
			if (lo_transaction.io_problem == null &&
					lo_transaction.TransacaoCartaoGet() != null &&
					lo_transaction.TransacaoCartaoGet().ib_status_off_line == null)
			{
				if (lo_transaction.is_resposta_video != null)
				{
					if (this.io_transaction_manager.io_client.PinpadGet() != null)
					{
						if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta))
						{
							try
							{
								this.io_transaction_manager.io_client.PinpadGet()
										.PP_Display("TRANSACAO ACEITA");
							}
							catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException e1)
							{
							}
						}
					}

					// The customer text goes to the pinpad for any non-approved answer, and also
					// for approved answers when the network is Redecard, Userede or Valecard.
					if (!DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta) ||
							DalbeTorClientUtil.TRANSACAO_REDE_REDECARD
							.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) ||
							DalbeTorClientUtil.TRANSACAO_REDE_USEREDE
									.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar())
									||
									DalbeTorClientUtil.TRANSACAO_REDE_VALECARD
											.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar())
							)
					{
						if (lo_transaction.is_resposta_video_cliente != null)
						{
							this.TransacaoRespostaVideoClienteMontar(lo_transaction, this.io_transaction_manager.io_client.PinpadGet() != null);
						}
					}

					if (DalbeTorClient.VISIBLE)
					{
						this.mensagemOperador(mensagem);
					}
					else
					{
						this.DadoColetar(lo_transaction.is_resposta_video, null);
					}
				}
				else
				{
					// True only when Userede or Redecard is the sole acquirer and the card's
					// off-line status is explicitly false.
					boolean lb_negada_off_redecard = ((this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE) ||
							this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)) &&
							this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_status_off_line != null &&
							this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_status_off_line == false);
					
					if (DalbeTorClient.VISIBLE)
					{
						mensagem = new VBIMensagem(VBIWindowMessage.ERROR, new Object[] {VBIWindowMessage.OK_OPTION});

						// Userede or Redecard as sole acquirer, with a network on the transaction,
						// gets the fixed "LIGUE EMISSOR" text. Any other case gets the
						// network-specific form of message 58 for response "05", or message 72
						// otherwise.
						mensagem.setMensagem(((lo_transaction.is_rede != null && (
								this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE) ||
								this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) ||
								lb_negada_off_redecard) ?
								"TRANSAÇÃO NEGADA\n\nLIGUE EMISSOR" :
								this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
										"05".equals(lo_transaction.is_resposta) ?
												DalbeTorMessageOld
														.MessageGet(58) :
												DalbeTorMessageOld
														.MessageGet(72)
										, true));
						mensagem.setTimerOpcaoOk(this.io_transaction_manager.io_datastore
								.ConfiguracaoDataGet().io_cfg_terminal.in_timer_negada);
						mensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
						this.mensagemOperador(mensagem);
					}
					else
					{
						this.DadoColetar(((lo_transaction.is_rede != null && (
								this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE) ||
								this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) ||
								lb_negada_off_redecard) ?
								"TRANSAÇÃO NEGADA\n\nLIGUE EMISSOR" :
								this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
										"05".equals(lo_transaction.is_resposta) ?
												DalbeTorMessageOld
														.MessageGet(58) :
												DalbeTorMessageOld
														.MessageGet(72)
										, true), null);
					}
					
					try
					{
						// Finalization failures are printed and not rethrown, so the denial
						// already shown stays the final outcome.
						this.io_transaction_manager.TransacaoFinalizar(false);
					}
					catch (DalbeTorException ex)
					{
						ex.printStackTrace();
					}
				}
			}
			else
			//caso uma contigencia, entao mostra a resposta desta também:
			{
				if (lo_transaction.TransacaoCartaoGet() != null &&
						lo_transaction.TransacaoCartaoGet().ib_status_off_line != null &&
						("Y3".equals(lo_transaction.is_resposta) || "Z3".equals(lo_transaction.is_resposta)) &&
						!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(lo_transaction.is_tipo))
				{
					this.TransacaoOffLineChecar();
				}
				else
					if (lo_transaction != null)
					{
						if (lo_transaction.io_problem != null)
						{
							if (DalbeTorClient.VISIBLE)
							{
								this.io_transaction_manager.io_client.new V$PagueClientWindowException(lo_transaction.io_problem);
							}
							else
							{
								this.DadoColetar(null, lo_transaction.io_problem);
							}
						}
						else
						{
							if (lo_transaction.is_resposta_video != null)
							{
								if (DalbeTorClient.VISIBLE)
								{
									this.mensagemOperador(mensagem);
								}
								else
								{
									this.DadoColetar(lo_transaction.is_resposta_video, null);
								}
							}
							else
							{
								LOGGER.error("Erro durante a transação");
							}
						}
					}
			}
		}
	}

	@SuppressWarnings("unused")
	private final void ContaPagar(DalbeTorTransacao ao_transacao)
			throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException, IllegalArgumentException
	{
		ao_transacao.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
		ao_transacao.in_nsu_original = this.io_transaction_manager.TransactionGet().in_nsu;
		ao_transacao.is_resposta_video = null;
		ao_transacao.in_perna = null;
		this.io_transaction_manager.TransactionGet().in_bits_sequencial = null;
		ao_transacao.TransacaoOriginalSet(this.io_transaction_manager.TransactionGet().TransacaoOriginalGet());
		this.io_transaction_manager.io_datastore.Reset(ao_transacao);
		this.io_transaction_manager.TransactionSet(null);
		this.io_transaction_manager.TransactionSet(ao_transacao);
	}

	/**
	 * Handles an off-line answer. It saves and clears io_problem, then reports the off-line status
	 * to the server. The status is not reported only when the network is Redecard or Userede and
	 * the type is a password change; for example, Cielo with a password change is still reported.
	 * Off-line status false is treated as a denial and closes the window; true shows the display
	 * and response texts.
	 */
	public final void TransacaoOffLineChecar()

	{
		DalbeTorTransacao lo_transaction = this.io_transaction_manager.TransactionGet();
		try
		{
			Throwable exceptionTransaction = lo_transaction.io_problem;
			lo_transaction.io_problem = null;
			if(!DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(lo_transaction.is_rede) &&
			   !DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(lo_transaction.is_rede) ||
			   !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(lo_transaction.is_tipo))
			{
				this.io_transaction_manager.ServerTransacaoExecutar(lo_transaction.TransacaoCartaoGet().ib_status_off_line,
						lo_transaction.is_resposta_video);
			}

			// Unboxing the Boolean needs a non-null status. TransactionResultOnVideoShow only
			// routes here when it is set.
			if (lo_transaction.TransacaoCartaoGet().ib_status_off_line == false)
			{
				// With Userede or Redecard as sole acquirer, both the pinpad and the operator get
				// the fixed "LIGUE EMISSOR" denial.
				if ((this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE) ||
						this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))
				)
				{
					this.io_transaction_manager.io_client.PinpadGet()
							.PP_Display(this.io_transaction_manager.io_client.PinpadGet()
									.DisplayFormatar("TRANSACAO NEGADA\nLIGUE EMISSOR"));
					if (DalbeTorClient.VISIBLE)
					{
						VBIMensagem mensagem = new VBIMensagem(VBIWindowMessage.ERROR, new Object[] {
							VBIWindowMessage.OK_OPTION});
						mensagem.setMensagem("TRANSAÇÃO NEGADA\n\nLIGUE EMISSOR");
						mensagem.setTimerOpcaoOk(this.io_transaction_manager.io_datastore
								.ConfiguracaoDataGet().io_cfg_terminal.in_timer_negada);
						mensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
						this.mensagemOperador(mensagem);
					}
					else
					{
						this.DadoColetar("TRANSAÇÃO NEGADA\n\nLIGUE EMISSOR", null);
					}
				}
				else
				{
					if (DalbeTorClient.VISIBLE)
					{
						if (lo_transaction.is_resposta_video != null)
						{

							if (!DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta) &&
									lo_transaction.is_resposta_video_cliente != null)
							{
								this.TransacaoRespostaVideoClienteMontar(lo_transaction, this.io_transaction_manager.io_client
										.PinpadGet() != null);
							}
							if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO
									.equalsIgnoreCase(lo_transaction.is_rede))
							{

								// The message is kind 3 unless the transaction is approved or the
								// text contains "APROVADA". For example, text "TRANSACAO APROVADA"
								// gives kind 1 even when the approval flag is false.
								VBIMensagem mensagem = new VBIMensagem((!this.ib_transacao_aprovada &&
										!lo_transaction.is_resposta_video.contains("APROVADA")) ? 3
										: 1,
										new Object[] {VBIWindowMessage.OK_OPTION});
								mensagem.setMensagem(lo_transaction.is_resposta_video);
								this.mensagemOperador(mensagem);
							}
						}
						// The Cielo "Atualiza Chip" maintenance transaction skips the denial
						// message; the window is still closed below.
						if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO
								.equals(this.io_transaction_manager.TransactionGet().is_tipo)
								&& DalbeTorClientUtil.TRANSACAO_REDE_CIELO
										.equals(this.io_transaction_manager.TransactionGet().is_rede)
								&& "Atualiza Chip".equals(this.io_transaction_manager.TransactionGet().is_transacao_produto))
						{
							// atualização de chip na Cielo: nenhuma mensagem de negada
						}
						else
						{
							VBIMensagem mensagem = new VBIMensagem(VBIWindowMessage.ERROR, new Object[] {
								VBIWindowMessage.OK_OPTION});

							// A saved VSPagueClientException with code 30001 supplies the text.
							// Otherwise Redecard uses the display text, or the response message
							// when that is null, and any other network uses the network-specific
							// form of message 72.
							if (exceptionTransaction instanceof VSPagueClientException)
							{
								VSPagueClientException clientException = (VSPagueClientException) exceptionTransaction;

								if (clientException.in_code == 30001)
								{
									mensagem.setMensagem(exceptionTransaction.getMessage());
								}
							}

							if (mensagem.getMensagem() == null)
							{
								mensagem.setMensagem((lo_transaction.is_rede != null &&
										DalbeTorClientUtil.TRANSACAO_REDE_REDECARD
										.equalsIgnoreCase(lo_transaction.is_rede)) ||
										(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD
												.equalsIgnoreCase(this.io_transaction_manager.io_datastore
														.RedeNomeCapturar())) ?
										(lo_transaction.is_resposta_video != null ?
												lo_transaction.is_resposta_video :
												lo_transaction.is_resposta_mensagem) :
										this.io_transaction_manager.io_datastore
												.RedeMensagemEspecificaGet(
														DalbeTorMessageOld
																.MessageGet(72),
														true));
							}
							mensagem.setTimerOpcaoOk(this.io_transaction_manager.io_datastore
									.ConfiguracaoDataGet().io_cfg_terminal.in_timer_negada);
							mensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
							this.mensagemOperador(mensagem);
						}
					}
					else
					{

						String mensagem = null;
						if (exceptionTransaction instanceof VSPagueClientException)
						{
							VSPagueClientException clientException = (VSPagueClientException) exceptionTransaction;

							if (clientException.in_code == 30001)
							{
								mensagem = exceptionTransaction.getMessage();
							}
						}

						if (mensagem == null)
						{
							// Same text choice as the visible branch, sent to automation instead
							// of a window.
							mensagem = (lo_transaction.is_rede != null &&
									DalbeTorClientUtil.TRANSACAO_REDE_REDECARD
									.equalsIgnoreCase(lo_transaction.is_rede)) ||
									(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD
											.equalsIgnoreCase(this.io_transaction_manager.io_datastore
													.RedeNomeCapturar())) ?
									(lo_transaction.is_resposta_video != null ?
											lo_transaction.is_resposta_video :
											lo_transaction.is_resposta_mensagem) :
									this.io_transaction_manager.io_datastore
											.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(72), true);
						}

						this.DadoColetar(mensagem, null);
					}
				}

				// Every denied off-line outcome closes the transaction window after its message.
				DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this,
						DalbeTorWindowTransacaoProcessar.COMMAND_CLOSE_WINDOW);
			}
			else
			{
				// Approved off-line: the display text and the response message are each shown when
				// present, in that order.
				if (lo_transaction.is_resposta_video != null)
				{
					if (DalbeTorClient.VISIBLE)
					{
						VBIMensagem mensagem = new VBIMensagem(this.ib_transacao_aprovada ? 1
								: 3, new Object[] {VBIWindowMessage.OK_OPTION});
						mensagem.setMensagem(lo_transaction.is_resposta_video);
						this.mensagemOperador(mensagem);
					}
					else
					{
						this.DadoColetar(lo_transaction.is_resposta_video, null);
					}
				}
				if (lo_transaction.is_resposta_mensagem != null)
				{
					if (DalbeTorClient.VISIBLE)
					{
						VBIMensagem mensagem = new VBIMensagem(this.ib_transacao_aprovada ? 1
								: 3, new Object[] {VBIWindowMessage.OK_OPTION});
						mensagem.setMensagem(lo_transaction.is_resposta_mensagem);
						this.mensagemOperador(mensagem);
					}
					else
					{
						this.DadoColetar(lo_transaction.is_resposta_mensagem, null);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure is kept as the transaction's problem and reported on screen or to
			// automation, so it is not propagated.
			lo_transaction.io_problem = ex;
			if (DalbeTorClient.VISIBLE)
			{
				this.io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
			}
			else
			{
				this.DadoColetar(null, ex);
			}
		}
	}

	/**
	 * Left empty; this button has no step-back behaviour of its own.
	 */
	@Override
	public void FluxoRetroceder()
	{
	}

	@Override
	final public void FluxoSalvar()
	{
	}

	/**
	 * Prepares a new send. It clears approval and received and arms ib_transaction_send, so the
	 * loop in TransactionToServerSendAndReceive runs. In visible mode it sets the wait timer, and
	 * it always disables the button before processing starts.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		this.ib_transacao_aprovada = false;
		this.ib_transaction_send = true;
		this.ib_transaction_received = false;
		if (DalbeTorClient.VISIBLE)
		{
			this.TimerWaitSet(this.io_transaction_manager.TransacaoProcessarGet());
		}
		this.setEnabled(false);
	}
	
	@Override
	public void coletar()
	{	
	}

	/**
	 * Deletes the client's log file and writes it again from the resolve entry, now holding the
	 * online period. Failures are only logged, so the transaction flow continues.
	 */
	private void PeriodoOnlineGravar(VBIDatetime ad_expiracao_promocao)
	{
		try
		{
			VBIFile.FileDelete(this.io_transaction_manager.io_client.NomeArquivoLogCriar());
			this.io_transaction_manager.io_client.LogGet().TransactionResolveGet().id_periodo_online = ad_expiracao_promocao;
			VBIFile.ObjectToFile(this.io_transaction_manager.io_client.NomeArquivoLogCriar(), 
					this.io_transaction_manager.io_client.LogGet().TransactionResolveGet(), true);
		}
		catch (Exception ex)
		{
			LOGGER.error("Falhou a gravação do arquivo de LOG", ex);
		}
	}

	/**
	 * Reports a result to the automation interaction. The return code follows
	 * ib_transacao_aprovada. The text is the given message, else the throwable's message, else a
	 * generic error with the button text, and the throwable is logged in that last case. Option
	 * "1" is sent only for an approved result over VSPagueClientAutomationInteractionDriver. An
	 * approved result is sent with 120000 and then waits for the commercial application's
	 * confirmation. Failures show an error window and clear the components.
	 */
	public void DadoColetar(String as_mensagem_video, Throwable ao_throwable)
	{

		DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation(
				"");

		try
		{

			lo_automation_send.automacao_coleta_retorno = this.ib_transacao_aprovada ? DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION
					: DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;

			if (as_mensagem_video != null)
			{
				lo_automation_send.automacao_coleta_mensagem = new String[] {as_mensagem_video};
			}
			else
			{
				if (ao_throwable != null && ao_throwable.getMessage() != null)
				{
					lo_automation_send.automacao_coleta_mensagem = new String[] {ao_throwable
							.getMessage()};
				}
				else
				{
					lo_automation_send.automacao_coleta_mensagem = new String[] {
						"Erro durante o processamento da transação: " + getText()};
					if (ao_throwable != null)
					{
						LOGGER.error("Erro durante o processamento da transação: ", ao_throwable);
					}
				}
			}

			lo_automation_send.automacao_coleta_opcao = ib_transacao_aprovada
					&&

					io_transaction_manager.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver ? new String[] {
						"1"}
					: null;

			this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.sendRespostaVideo(lo_automation_send, ib_transacao_aprovada ? 120000 : null, ao_throwable, this.ParametersGet(), ib_transacao_aprovada);

			if (this.ib_transacao_aprovada)
			{
				this.io_transaction_manager.io_client_to_server.io_client_automation_interaction
						.RespostaAplicacaoComercialConsistir(
								lo_automation_send.automacao_coleta_sequencial,
								DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
			}
		}
		catch (Exception ex)
		{
			this.io_transaction_manager.io_client.new V$PagueClientWindowException(null, VeSException
					.MessageGet(ex), false, null);
			this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
		}
	}
	
	/**
	 * Lets subclasses turn cancellation reporting on or off. After a cancel, DadoConsistir
	 * restores the value this flag had when it was entered.
	 */
	protected void setApresentaMensagemCancelada(boolean mensagemCanceladaApresentar)
	{
		this.mensagemCanceladaApresentar = mensagemCanceladaApresentar;
	}
}
