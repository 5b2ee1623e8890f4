package dalbetor.automation;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.VSPagueClientLog;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

/**<b>DalbeTorClientAutomationInteraction</b> recebe as transações da automação,</br>
 * processa cada uma das transações e envia para a classe DalbeTorClientTransactionManager obter resposta.
 */
public
abstract class DalbeTorClientAutomationInteraction implements
	  DalbeTorTransactionInteraction, Runnable, Observer
{	

	protected static final Logger LOGGER = 
		LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);
 
	/**Sequencial da transação administrativa pendente*/
	private VeSInteger in_sequencial_administracao_pendente = null;
	
	/**Interação com a transação*/
  private final DalbeTorClientTransactionManager io_transaction_manager;

  protected DalbeTorTransacao io_transaction_receive;
  	
	/**Transacoes pendentes indexadas pelo sequencial*/
	public final SortedMap<VeSInteger, DalbeTorTransacao> io_transaction_pendente = new TreeMap<VeSInteger, DalbeTorTransacao>();

	private final SortedMap<VeSInteger, String> io_smp_return_message_error =
		new TreeMap<VeSInteger, String>();
	
	
	protected VeSInteger in_sequencial_ultimo;

	/**
	 * indica o novo formato do servico coleta (coleta pinpad formato == 1),
	 * em que a automacao recebe uma resposta de aguarde
	 */
	boolean isServicoColetaNovoFormato;
	
	/**flag para prender o protocolo ate acabar a ultima mensagem*/
	private boolean lb_prende_mostragem;
		
	
	/**Trata o retorno da automacao para a transacao recebida: confirma, aguarda ou desfaz.*/
 private final void
 RequestCheck(DalbeTorClientToAutomation ao_automation)
 {
		// Computed once, before any branch removes the entry, so the confirm and undo branches
		// both see the state as it was when the automation reply arrived.
		boolean lb_transacao_pendente =
			this.io_transaction_pendente.get(this.io_transaction_receive.in_sequencial_client) != null; 
		
		// automacao confirmou a transacao
		if(DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(ao_automation.retorno) == 0)
		{
			// transacao pendente
			if(lb_transacao_pendente)
			{
				// Set to true here only because this branch runs when the transaction is pending,
				// which marks the request as carrying an answer.
				this.io_transaction_receive.ib_tem_resposta = lb_transacao_pendente;
				this.io_transaction_receive.is_resposta = "000"; 
				// The confirmation is sent back with the not-confirmation code and the execute
				// service, so the automation takes it as an executed reply and not a new request
				// for confirmation.
				ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
				
				// reorna barra de processamento desabilitar botao abortar
				this.io_transaction_manager.WindowProgressInstanciar(false);
			 	 
				// The progress window is opened with abort disabled first, so the operator cannot
				// abort while the confirmation is being sent.
				this.Request();
				
				// reorna barra de processamento e habilita botao abortar
				this.io_transaction_manager.WindowProgressInstanciar();
				
				// remove da lista de pendentes
				this.io_transaction_pendente.remove(this.io_transaction_receive.in_sequencial_client);
				
				// aguarda a remocao do cartao do pinpad
				while (this.io_transaction_manager.io_client.in_mode != 3 &&
					(this.io_transaction_manager.io_client.PinpadGet() != null &&
					this.io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()|| 
					(this.io_transaction_manager.io_wn_processar != null && this.io_transaction_manager.io_wn_processar.isFocusable())))
				{
					// wait() needs this object's monitor; the 500 ms timeout makes each pass a
					// poll, so the loop goes on even when nothing calls notify.
					synchronized (this) {
						try {wait(500);} catch (InterruptedException ex) {LOGGER.error("Thread interrompida:", ex);}						
					}
				}

				ao_automation.mensagem = new String[] {"Transação Confirmada"};
				this.Send(ao_automation, null, false, null);
			}
			else 
			{
				// Stays false when the log has no pending entry or the lookup throws, so both
				// cases end in the same "not pending" reply.
				boolean transacaoStatus = false;
				try {
				  // When the sequence is not pending in memory, the log is checked next, so a
				  // transaction left pending from an earlier run can still be confirmed.
				  VSPagueClientLog.Transacao transacaoLog = 
				      this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(this.io_transaction_receive.in_sequencial_client.longValue());
				  if(transacaoLog != null){
				    // The original NSU is taken from the log entry before resolving, so the
				    // confirmation refers to the logged transaction.
				    this.io_transaction_receive.in_nsu_original = new VeSInteger(transacaoLog.getNsu());
					  transacaoStatus = this.TransactionManagerGet().pendenteAutomaticoResolver(
							  "Confirmar",
							  "000",
							  this.io_transaction_receive);
				  }
				} catch (Exception e) {
				  LOGGER.error("erro durante a resolução de pendencia", e);		
				}
        if(!transacaoStatus){
          LOGGER.info("transacao com sequencial {} nao encontrada para resolucao de retorno {}", this.io_transaction_receive.in_sequencial_client, ao_automation.retorno);
          ao_automation.mensagem = new String[] { "Sequencial enviado não é de uma transação pendente." };
          this.Send(ao_automation, null, false, null);
        }
	      else {
          ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
          ao_automation.mensagem = new String[] {"Transação Confirmada"};
          this.Send(ao_automation, null, false, null);
        }
        
			}
		}
		else
		
		if (DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.compareTo(
				ao_automation.retorno) == 0)
		{
			//guarda sequencial do administrativo pendente
			if (VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE
				).equals(ao_automation.transacao[0]))
			{
				// The sequence is kept only when the transaction type matches the
				// administrative-pending type with accents removed.
				in_sequencial_administracao_pendente = this.io_transaction_receive.in_sequencial_client;
			}
																																																																														
			// aguarda a requisicao
			this.io_transaction_manager.ForRequestWait();
			
			// chamada para aguardar confirmacao ou desfazer					
			this.io_transaction_receive.ib_tem_resposta = false;
			// The reply flag is cleared so this request waits for the later confirm or undo.
			this.Request();
		}
		else 
		
		if ((DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED.compareTo(ao_automation.retorno) == 0) ||
				(DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL.compareTo(ao_automation.retorno) == 0))
		{
		  // Memory is checked first; the log is read only when memory has no entry. Unlike the
		  // confirm branch, an exception from this lookup is not caught here.
		  if(!lb_transacao_pendente){
		    VSPagueClientLog.Transacao transacaoLog = 
		        this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(this.io_transaction_receive.in_sequencial_client.longValue());
	      lb_transacao_pendente = transacaoLog != null;
		  }
			// transacao pendente
			if(lb_transacao_pendente)
			{
			  // chamada para aguardar confirmacao ou desfazer
				this.io_transaction_receive.ib_tem_resposta = false;
				// Response code "078" is set in TransacaoDesfazer, and the undo type is DCF.
				TransacaoDesfazer(this.io_transaction_receive.in_sequencial_client, "Transação Desfeita", ao_automation, VSPagueTipoDesfazimentoClient.DCF.name());
			}
			else 
			{
				LOGGER.info("transacao com sequencial {} nao encontrada para resolucao de retorno {}", this.io_transaction_receive.in_sequencial_client, ao_automation.retorno);
        ao_automation.mensagem = new String[] { "Sequencial enviado não é de uma transação pendente." };
        this.Send(ao_automation, null, false, null);
			}
		}
		else
		
		{
			// A return code with no entry in the error map gets no reply at all.
			String ls_error_message = this.io_smp_return_message_error.get(ao_automation.retorno);
			
			// retorna a mensagem de erro correspondente ao retorno
			if (ls_error_message != null){this.ParametrosInvalidosRetornar(
				new RuntimeException(ls_error_message), ao_automation.retorno);
				}}
	}
	

	/**
	 * Undoes a pending transaction. From memory, it sends the request and then answers the
	 * automation. From the log, it only resolves the pending entry and sends nothing to the
	 * automation.
	 */
	private final void
	TransacaoDesfazer(VeSInteger an_sequencial_pendente, String as_mensagem, DalbeTorClientToAutomation ao_automation, String tipoDesfazimento)
	{
		if (this.io_transaction_pendente.containsKey(an_sequencial_pendente))
		{
			// The entry is removed before Request, so a repeated reply for the same sequence falls
			// through to the log path.
			this.io_transaction_pendente.remove(an_sequencial_pendente);

			// altera para desfazer
			this.io_transaction_receive.is_resposta = "078";
			this.io_transaction_receive.setTipoDesfazimento(tipoDesfazimento);

			ao_automation.mensagem = new String[] {as_mensagem};
			ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
			
			this.Request();
			this.Send(ao_automation, null, false, null); 
		}
		else {
		  try {
        VSPagueClientLog.Transacao transacaoLog = 
            this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(this.io_transaction_receive.in_sequencial_client.longValue());
        if(transacaoLog != null){
          this.io_transaction_receive.in_nsu_original = new VeSInteger(transacaoLog.getNsu());
          this.io_transaction_receive.setTipoDesfazimento(tipoDesfazimento);
          this.TransactionManagerGet().pendenteAutomaticoResolver(
                "Desfazer",
                "078", 
                this.io_transaction_receive);
        }
      } catch (Exception e) {
        LOGGER.error("erro durante a resolução de pendencia", e);   
      }
		}
	}
	

	/**
	 *
	 * Metodo para Finalizar o servco com o Pinpad.
	 * @throws Exception 
	 */
	protected void 
	ServicoFinalizar(DalbeTorClientToAutomation ao_automation) throws Exception
	{
		// Built before the try, so the finally block always has a message to send, even when
		// PinpadClose throws.
		DalbeTorClientToAutomation finalizar = new DalbeTorClientToAutomation();
		try{
			// altera tipo de transacao para desativacao do client
			if(this.io_transaction_receive != null)
			{

				this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR;
			}

			finalizar.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
			finalizar.servico = DalbeTorClientUtil.SERVICO_CLIENT_FINALIZAR;
			finalizar.sequencial = this.in_sequencial_ultimo;

			//Fecha o Pinpad
			this.PinpadClose();


		}finally{
			// The finalize reply is sent whether or not closing the pinpad worked, and the
			// exception still goes on to the caller.
			this.Send(finalizar, null, false, null);
		}
	}
	
	/**
	 * Metodo para executar o servico de Coleta com o Pinpad.
	 */
	private void
	ServicoColetar(DalbeTorClientToAutomation ao_automation)
	{
		try
		{
			// Only retorno == 1 is accepted; a missing value is reported the same way as a wrong
			// one.
			if (ao_automation.retorno == null ||
				ao_automation.retorno.compareTo(1L) != 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<retorno>"));
			}
			
			

			if (ao_automation.mensagem == null ||
				ao_automation.mensagem.length <= 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<mensagem>"));
			}

			//tenta iniciar a comunicacao com o pinpad
			this.io_transaction_manager.PinpadComunicacaoIniciar();

			// Format 1 means the automation gets an immediate "wait" reply while collection runs
			// in the background.
			this.isServicoColetaNovoFormato = ao_automation.coleta_pinpad_formato != null && ao_automation.coleta_pinpad_formato.intValue() == 1;
			
			if (this.io_transaction_manager.io_client.PinpadGet() == null)
			{
				throw new RuntimeException("PIN-Pad precisa estar conectado para o uso deste servico");
			}
			if (!this.io_transaction_manager.io_client.PinpadGet().Connected()) {
				this.io_transaction_manager.io_client.PinpadGet().PP_Open();
			}

			// Taken as final so the background thread closes the same pinpad instance it started
			// with.
			final DalbeTorPinpad pinpad = this.io_transaction_manager.io_client.PinpadGet(); 
			
			try {
				// Collection runs on its own thread, so this method returns without waiting for
				// keypad input. Errors are reported to the automation from that thread.
				new Thread(() -> {
					ServicoColetar servicoColetar = new ServicoColetar(this, ao_automation, this.io_transaction_manager);
					try {
						servicoColetar.execute();
					} catch (Exception ex1) {
						DalbeTorClientToAutomation mensagem = new DalbeTorClientToAutomation();
						mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
						// A shared-pinpad error message is passed through to the automation as it
						// is; other errors get a generic message and are logged.
						if(ex1 instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoException) {
							mensagem.automacao_coleta_mensagem = new String[] {ex1.getMessage()};						
						}else {
							mensagem.automacao_coleta_mensagem = new String[] {"Falha no processamento do serviço coletar"};
							LOGGER.error("falha no processamento do servico coletar", ex1);							
						}
						this.Send(mensagem, null, true, null);
					}finally {
					  try{
					    // The pinpad is closed and set back to its idle message only when no main
					    // connection or transaction is using it.
					    if(pinpad.Connected() && io_transaction_manager.io_client.ConnectionMainGet() == null
	                && !io_transaction_manager.isProcessingTransaction()){
		            pinpad.PP_Display(pinpad.IdleMessageGet());
		            pinpad.PP_Close();
	          }
					  }catch(Exception e){
					    LOGGER.warn("errro durante a finalizacao do comando CLO", e);
					  }
					
					}}).start();
				// This reply can be sent before or after the thread's own reply, since nothing
				// orders the two.
				if(isServicoColetaNovoFormato){
					DalbeTorClientToAutomation mensagem = new DalbeTorClientToAutomation();
					mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
					mensagem.automacao_coleta_mensagem = new String[] {"AGUARDE DIGITACAO NO PINPAD"};		
					this.Send(mensagem, null, true, null);
				}
			} catch (Exception e) {
			}
		}
		catch (Throwable ex)
		{
			this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
		}
	}

  /**
   * Metodo para executar o servico de pergunta com o Pinpad.
   */
  private void
  ServicoPerguntar(DalbeTorClientToAutomation ao_automation)
  {
    try {
      //verifica disponibilidade do pinpad
      this.io_transaction_manager.PinpadComunicacaoIniciar();
      
      if (this.io_transaction_manager.io_client.PinpadGet() == null){
        throw new Throwable("PIN-Pad precisa estar conectado para o uso deste servico");
      }
      this.isServicoColetaNovoFormato = ao_automation.coleta_pinpad_formato != null && ao_automation.coleta_pinpad_formato.intValue() == 1;
      // The question must be one message of the form "x+y" with a non-blank part after the "+".
      // For example, "a+b" passes, while "a+" and "a+b+c" fail.
      if (ao_automation.mensagem == null || ao_automation.mensagem.length != 1 || ao_automation.mensagem[0].split("\\+").length != 2 || ao_automation.mensagem[0].split("\\+")[1].trim().isEmpty()){
        throw new Throwable("Pergunta invalida ou inexistente");
      }
      new Thread(() -> {
        ServicoPerguntar servicoPerguntar = new ServicoPerguntar(this, ao_automation, this.io_transaction_manager);
        try {
          servicoPerguntar.execute();
        } catch (Exception ex1) {
          LOGGER.warn("falha no processamento do servico perguntar", ex1);              
        }
      }
      ).start();
      if(isServicoColetaNovoFormato){
        DalbeTorClientToAutomation mensagem = new DalbeTorClientToAutomation();
        mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
        mensagem.automacao_coleta_mensagem = new String[] {"AGUARDE DIGITACAO NO PINPAD"};    
        this.Send(mensagem, null, true, null);
      }
    } catch (Throwable ex) {
      this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
    }
  }

	/**
	 *
	 * Metodo para mostrar mensagem no visor do Pinpad.
	 */
	private final void
	ServicoMostrar(DalbeTorClientToAutomation ao_automation)
	{
		try
		{
			if (ao_automation.retorno == null ||
				ao_automation.retorno.compareTo(1L) != 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<retorno>"));
			}

			if (ao_automation.mensagem == null ||
				ao_automation.mensagem.length <= 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<mensagem>"));
			}
			
			// A copy of the request is taken from its string form, so the original can be restored
			// after the wait below when servico is null.
			DalbeTorClientToAutomation lo_guarda_servico =
				new DalbeTorClientToAutomation(ao_automation.toString());
			
			// These four codes hold the display until the card is removed.
			this.lb_prende_mostragem = "PDTA".equals(ao_automation.mensagem[0]) ||
				"PDTC".equals(ao_automation.mensagem[0]) || "TRAC".equals(ao_automation.mensagem[0]) ||
				"WAIT".equals(ao_automation.mensagem[0]);

			//verifica disponibilidade do pinpad
			if (this.io_transaction_manager.io_client.PinpadGet() == null)
			{
				this.io_transaction_manager.PinpadComunicacaoIniciar();
			}
			
			if(this.io_transaction_manager.io_client.PinpadGet() == null)
			{
				throw new RuntimeException("PIN-Pad precisa estar conectado para o uso deste servico");
			}

			try 
			{
				if (this.lb_prende_mostragem)
				{
					//aguarda remocao do cartao no pinpad
					while (this.io_transaction_manager.io_client.PinpadGet().
						CartaoRemoverVerificar() && this.io_transaction_manager.io_wn_processar != null)
					{
						// Polls every 3 s, only while a processing window exists;
						// InterruptedException becomes a RuntimeException below.
						Thread.sleep(3000);
					}

					ao_automation =
						ao_automation.servico == null ? lo_guarda_servico : ao_automation;
				}
				
				//mostra no visor opercao
				this.io_transaction_manager.io_client.PinpadGet().ServicoMostrar(ao_automation.mensagem[0]);
				// The reply reuses the request object, with its service, last sequence and success
				// code overwritten.
				ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR;
				ao_automation.sequencial = this.in_sequencial_ultimo;
				ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				this.Send(ao_automation, null, false, null);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(VeSException.MessageGet(ex));
			}
		}
		catch (Throwable ex)
		{
			this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
		}
	}

	/**
	 *
	 * Verifica se o sequencial eh menor que o ultimo sequencial utlizado
	 */
	protected boolean
	SequencialMenorVerificar(DalbeTorClientToAutomation ao_automation)
	{
		// Only applies when retorno is 1. A sequence equal to or lower than the last one counts as
		// already used; for example, last 10 and received 10 gives true. retorno must not be null.
		if (ao_automation.retorno.compareTo(1L) == 0 &&
  			this.in_sequencial_ultimo != null && 
  			ao_automation.sequencial != null && 
  					ao_automation.sequencial.compareTo(this.in_sequencial_ultimo) <= 0)
  	{
  		return true;
  	}
		
		return false;
	}
	
 /**
	*verifica se a transacao esta pendente em memoria
	*/
 protected
 boolean pendenteMemoriaVerificar(DalbeTorClientToAutomation ao_automation)
 {
		// Side effect: io_transaction_receive is overwritten, and set to null on a miss.
		this.io_transaction_receive = this.io_transaction_pendente.get(ao_automation.sequencial);
		if(this.io_transaction_receive != null){
		  return true;
		}else{
		  return false;
		}
 }
 
 /**
  * verifica se a transacao esta no log (tabelas de log)
  */
 protected
 boolean pendenciaArquivoverificar(DalbeTorClientToAutomation ao_automation)
 {
   // sequencial must not be null, since longValue is called without a check.
   VSPagueClientLog.Transacao transacaoLog =  this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(ao_automation.sequencial.longValue());
   if(transacaoLog != null){
     return true;
   }else{
     return false;
   }
 }
}
