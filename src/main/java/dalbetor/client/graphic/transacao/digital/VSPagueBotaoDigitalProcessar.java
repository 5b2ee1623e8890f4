/*
 * Finishes a digital payment after the base class has sent it: an approved reply must carry a
 * barcode in some form, and a Base64 image is turned into a 240-pixel QR code for the PIN-pad and
 * shown in a countdown window. For the Shipay network the window waits for the result through
 * TransactionReceive. For every other network the datastore is first switched to a digital-consult
 * transaction, that transaction is sent, and the original state is restored before waiting.
 * TransactionReceive loops until a reply with the matching sequence number arrives, while a helper
 * thread watches the PIN-pad for a cancel key. Any failure goes to enviarTerceiraPernaNegada,
 * which may ask the operator to keep waiting and query again, or else sends a third leg and
 * throws.
 */
package dalbetor.client.graphic.transacao.digital;

import image.VBIImage;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSMethod;

import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.VSPaguePinpadDriver;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.ClientMensagem;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.VSPagueCodigoBarraMostrar;
import dalbetor.exception.ClientDisconnectedServer;
import dalbetor.exception.VSPagueClientException;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

final class VSPagueBotaoDigitalProcessar
        extends DalbeTorBotaoBaseProcessarGenerico {

    /**
     * Set from the manager once a reply is received, and replaced by the restored original
     * transaction in transacaoOriginalRetroceder.
     */
    private DalbeTorTransacao io_transacao;
    /**
     * Refreshed from the parameters on each send; aguardaTeclaPinpad reads it to decide whether a
     * VSPaguePinpadDriver PIN-pad gets a key-watch thread.
     */
    private boolean abortQrCodePinpad = false;
    /** 
     * Objeto criado para recuperar/retroceder a configuração da transação atual, pois é criada uma nova transação no metodo transactionSendDigitalConsultar().
     */
    private DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarState configuracaoTransacaoOriginal = null;
    private boolean transacaoFinalizada;

	/**
	 * Stays null until transacaoOriginalAlterar takes the snapshot; transacaoOriginalRetroceder
	 * hands this value to StateRecovery.
	 */
	public DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarState getConfiguracaoTransacaoOriginal() {
		return configuracaoTransacaoOriginal;
	}

	public VSPagueBotaoDigitalProcessar() {
        // The button is enabled only when the client window is visible.
        setEnabled(DalbeTorClient.VISIBLE);
    }

    @Override
    protected final void TransactionToServerSendAndReceive() throws Exception {
        abortQrCodePinpad = ParametersGet().isAbortQrCodePinpad();
        ib_transaction_wait = true;
        super.TransactionToServerSendAndReceive();

        // The digital display step runs only when the base send reports a reply and approval;
        // otherwise the method returns with the base class's outcome.
        if (ib_transaction_received) {
            io_transacao = io_transaction_manager.TransactionGet();

            if (ib_transacao_aprovada) {
                // At least one of the three barcode forms must be present, or the transaction
                // cannot be shown and is rejected.
                if ((io_transacao.in_codigo_barra == null) &&
                        (io_transacao.is_codigo_barra == null) &&
                        (io_transacao.ih_codigo_barra == null)) {
                    throw new DalbeTorProcessamentoException(new StringBuilder()
                                                         .append("Transação \"")
                                                         .append(io_transacao.is_tipo)
                                                         .append("\" sem as informações necessárias para continuar.").toString());
                }

                VBIImage lo_qrcode_pinpad = null;
                // Side length in pixels, used as both width and height of the PIN-pad QR image.
                int ln_qrcode_size_pinpad = 240;

                if (io_transacao.ih_codigo_barra != null)
                    lo_qrcode_pinpad = VBIImage.ImageCreate(VeSUtil.Base64ToByte(io_transacao.ih_codigo_barra), ln_qrcode_size_pinpad, ln_qrcode_size_pinpad);

                // Only a Base64 image that ImageCreate could not build aborts here. When just the
                // other two barcode fields are set, lo_qrcode_pinpad stays null and is passed on
                // as null.
                if ((io_transacao.ih_codigo_barra != null) &&
                        (lo_qrcode_pinpad == null)) {
                    throw new DalbeTorProcessamentoException(new StringBuilder()
                                                         .append("Transação \"")
                                                         .append(io_transacao.is_tipo)
                                                         .append("\" no realizada. Refaça a operação").toString());
                }

                try {
                    Integer timeOut;
                    DalbeTorValorLojaRedeConfiguracao.Configuracao configuracaoLojaRede = io_transaction_manager.DatastoreGet().ValorLojaRedeConfiguracaoGet().io_configuracao;
                    DalbeTorTransacao lo_transacao = io_transaction_manager.TransactionGet();
                    
                    // The timeout, in seconds, is taken from the transaction first, then from the
                    // store-network configuration, then the fixed 120; for example, a null
                    // transaction timeout with a configured 90 gives 90.
                    if(lo_transacao.in_timeout != null){
                        timeOut = lo_transacao.in_timeout.intValue();
                    }
                    else if(configuracaoLojaRede.in_timeout != null){
                        timeOut = configuracaoLojaRede.in_timeout.intValue();
                    }
                    else { 
                        timeOut = 120;
                    }
                    
                    // Time already spent between the server sending and the client receiving is
                    // deducted: 90 with a 7-second gap leaves 83. Math.toIntExact throws
                    // ArithmeticException if the difference does not fit an int.
                    if(lo_transacao.id_server_enviado_data_hora != null && lo_transacao.id_client_recebido_data_hora != null){
                        long diferencaTempo = lo_transacao.id_client_recebido_data_hora.Difference(lo_transacao.id_server_enviado_data_hora).in_seconds;
                        timeOut -= Math.toIntExact(diferencaTempo);
                    }
                    
                    VSPagueCodigoBarraMostrar lo_codigo_barra = new VSPagueCodigoBarraMostrar(io_transaction_manager, new VeSInteger(timeOut.intValue()), true, lo_qrcode_pinpad);
                    // On the Shipay path no consult transaction is sent, and TransactionReceive
                    // gets true, which is the only case where enviarTerceiraPernaNegada may ask
                    // the operator to keep waiting.
                    if (DalbeTorClientUtil.TRANSACAO_REDE_SHIPAY.equals(lo_transacao.is_rede)) {
                        lo_codigo_barra.Run(new VeSMethod(this, "TransactionReceive", new Class<?>[]{
                            VSPagueCodigoBarraMostrar.class, Boolean.class }), new Object[]{
                            lo_codigo_barra, true
                        }, io_transaction_manager, lo_qrcode_pinpad);
                    } else {
                        // The order matters: the datastore is switched to the consult type, the
                        // consult is sent (which restores the original state in its finally
                        // block), and only then does the window start waiting, with false, so a
                        // timeout here never prompts the operator.
                        transacaoOriginalAlterar(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_CONSULTAR);
                        transactionSendDigitalConsultar(lo_transacao);
                        lo_codigo_barra.Run(new VeSMethod(this, "TransactionReceive", new Class<?>[]{
                                VSPagueCodigoBarraMostrar.class, Boolean.class }), new Object[]{
                                lo_codigo_barra, false
                            }, io_transaction_manager, lo_qrcode_pinpad);
                    }
                } catch (DalbeTorClientException ex) {
                    // Code 30007 triggers a denied third leg. Any other client exception from this
                    // block is passed on to the caller.
                    if (ex.in_code == 30007) {
                    	// The display-window counter is not available at this point, so 0 is
                    	// passed, which also rules out the operator prompt.
                    	enviarTerceiraPernaNegada(io_transaction_manager.TransactionGet(), ex, false, 0L);
                    } else {
                        throw ex;
                    }
                }catch (VeSWindowProgress.VeSWindowProgressException ex) {
                    // A progress-window exception is absorbed: the problem recorded on the
                    // transaction is cleared and the method returns normally.
                    io_transacao.io_problem = null;
                }
            }
        }
    }

    /**
     * Called through VeSMethod by name and by the parameter types VSPagueCodigoBarraMostrar and
     * Boolean, so renaming it or changing its signature breaks both lookups in
     * TransactionToServerSendAndReceive.
     */
    protected final void TransactionReceive(VSPagueCodigoBarraMostrar vsPagueCodigoBarraMostrar, Boolean reconexaoDigitalConsultar) throws DalbeTorException {
    	DalbeTorTransacao lo_transacao = io_transaction_manager.TransactionGet();
    	try {
	        DalbeTorTransacao lo_transacao_resposta = null;
	        // The network configuration is the fallback when the transaction has no timeout; if
	        // both are null, 120 seconds is used below, and the value is multiplied by 1000 for
	        // milliseconds, so 90 becomes 90000.
	        VeSInteger in_timeout = (lo_transacao.in_timeout != null ? lo_transacao.in_timeout : io_transaction_manager.DatastoreGet().ValorLojaRedeConfiguracaoGet().io_configuracao.in_timeout);
	        
	        // repete até receber a resposta com o sequencial da transação
	        while((lo_transacao_resposta == null)){    	        
		        // processa digitação e aguarda resposta
		        AtomicBoolean transacaoFinalizada = new AtomicBoolean(false);
		        // A new thread and a new stop flag are made on each pass. The helper returns null
		        // when there is no PIN-pad, or when it is a VSPaguePinpadDriver and aborting is
		        // off.
		        Thread aguardaTeclaPinpad = aguardaTeclaPinpad(vsPagueCodigoBarraMostrar, io_transaction_manager, transacaoFinalizada);
		        try {
			        if(aguardaTeclaPinpad != null){
			        	aguardaTeclaPinpad.start();
			        }
			        lo_transacao_resposta = io_transaction_manager.io_client_to_server.transactionReceiveDigitalConsultar(lo_transacao.is_tipo, DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO, (in_timeout == null ? 120 : in_timeout.intValue()) * 1000);
		        }finally {
			        // The flag is set and abortKeyPress is called so the watcher's blocking key
			        // read returns and its loop ends before the next pass starts another watcher.
			        if((aguardaTeclaPinpad != null)){
			        	transacaoFinalizada.set(true);
			        	io_transaction_manager.io_client.PinpadGet().abortKeyPress();
			        }
		        }
		        // A reply for another sequence number is dropped and the receive is repeated, and
		        // each retry waits the full timeout again.
		        if(lo_transacao.in_sequencial.intValue() != lo_transacao_resposta.in_sequencial.intValue()) {
		        	lo_transacao_resposta = null;
		        	LOGGER.info("{} Client recebeu resposta da transação com sequencial diferente. Tentando receber novamente...", io_transaction_manager.getTransactionId());        	
		        }
		        
	        }
	
	        if (lo_transacao_resposta != null) {
	            // registra resposta em memória
	            LOGGER.debug("{} Recebeu resposta do server com sequencial: {}, NSU: {}, Resposta: {} ", io_transaction_manager.getTransactionId(),
	                        lo_transacao_resposta.in_sequencial, lo_transacao_resposta.in_nsu, lo_transacao_resposta.is_resposta);
	
	            io_transaction_manager.TransactionSet(lo_transacao_resposta);
	
	            // With no problem attached, "TRANSACAO APROVADA" is shown on a connected PIN-pad
	            // and any display error is ignored. A reply that carries a problem is thrown and
	            // ends up in the catch below.
	            if (lo_transacao_resposta.io_problem == null) {
	                try {
	                    if ((io_transaction_manager.io_client.PinpadGet() != null) &&
	                            io_transaction_manager.io_client.PinpadGet().Connected())
	                        io_transaction_manager.io_client.PinpadGet().PP_Display(io_transaction_manager.io_client.PinpadGet().DisplayFormatar("TRANSACAO\nAPROVADA"));
	                } catch (Exception ex) {
	                }
	            } else {
	                throw new DalbeTorProcessamentoException(lo_transacao_resposta.io_problem);
	            }
	        }

		}catch (Throwable ex) {
			// Every Throwable, including the one thrown for a problem reply, is routed here
			// together with the countdown window's remaining counter.
			enviarTerceiraPernaNegada(lo_transacao, ex, reconexaoDigitalConsultar, vsPagueCodigoBarraMostrar.getContadorTimeout());
		}
    }


	/**
	 * A transaction whose response is already "TO" is left as it is: nothing is sent and nothing
	 * is thrown. Code 30007 sets the response to "078" and the DAC undo type. Any other error sets
	 * "TO".
	 */
	private void enviarTerceiraPernaNegada(DalbeTorTransacao transacao, Throwable ao_throwable, boolean reconexaoDigitalConsultar, long timeout) throws DalbeTorException {
		if(! "TO".equals(transacao.is_resposta)){
			if(ao_throwable instanceof DalbeTorClientException && ((DalbeTorClientException) ao_throwable).in_code == 30007){	    
				transacao.is_resposta = "078";
				transacao.setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DAC.name());
			}else{
				transacao.is_resposta = "TO";
			}
			Object respostaOperador = null;
			
			// The operator is asked only on the reconnect path, only for a "TO" response (so never
			// for code 30007), and only with a non-zero remaining counter. The default choice is
			// No.
			if(reconexaoDigitalConsultar && "TO".equals(transacao.is_resposta) && timeout != 0L){
				VBIMensagem vbiMensagem = new VBIMensagem(VBIWindowMessage.QUESTION, VBIWindowMessage.YES_NO_OPTIONS);
				vbiMensagem.setTitulo(transacao.is_tipo);
				vbiMensagem.setOpcaoPadrao(VBIWindowMessage.NO_OPTION);
				vbiMensagem.setMensagem(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem() + "\n" + "Continuar aguardando a resposta?");
				respostaOperador = mensagemOperador(vbiMensagem);
				if(VBIWindowMessage.YES_OPTION == respostaOperador){
					try {
						// The server consult is tagged "EX" when the cause is
						// ClientDisconnectedServer and "TO" otherwise.
						String resposta = ao_throwable.getCause() instanceof ClientDisconnectedServer ? "EX" : "TO";
						LOGGER.info("enviando servico de transacao para consultar pagamento {} sequencial {}", transacao.is_tipo, transacao.in_sequencial);
						this.io_transaction_manager.io_client_to_server.consultarDigitalPagar(transacao, resposta);
						// The remaining counter is passed straight on as the wait for
						// transactionReceiveDigitalConsultar, the same argument that
						// TransactionReceive fills with milliseconds.
						int timeoutRestante = (int) timeout;
						if(timeoutRestante == 0){
							timeoutRestante = 5000;
						}
						LOGGER.info("tempo restante para aguardo da resposta {}", timeoutRestante);
						DalbeTorTransacao transacaoConsulta = this.io_transaction_manager.io_client_to_server.transactionReceiveDigitalConsultar(transacao.is_tipo, DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO, timeoutRestante);
						// Only a reply with response "000" counts. It becomes the manager's
						// current transaction, and because respostaOperador stays YES, no third
						// leg is sent and the method returns normally. Any other result, or any
						// exception, resets the choice and falls through to the third leg.
						if(transacaoConsulta == null || ! "000".equals(transacaoConsulta.is_resposta)){
							respostaOperador = null;
						}else {
							this.io_transaction_manager.TransactionSet(transacaoConsulta);
						}
					}catch(Exception exception){
						LOGGER.error("erro durante a consulta de transacao {} sequencial {}", transacao.is_tipo, transacao.in_sequencial, exception);
						respostaOperador = null;
					}
				}
			}
			// Reached when there was no prompt, when the operator chose No, or when the follow-up
			// query failed.
			if(respostaOperador == null || respostaOperador == VBIWindowMessage.NO_OPTION){
				transacao.is_resposta_video = null;
				// A disconnect cause is replaced by a client exception with code 30001 and the
				// response-timeout message; any other throwable is kept as the problem.
				if(ao_throwable.getCause() instanceof ClientDisconnectedServer){
					transacao.io_problem = new VSPagueClientException(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem(), 30001);
				}else {
					transacao.io_problem = ao_throwable;
				}
				// The transaction is sent as leg 3 and the method then always throws: with the
				// problem's message for "TO", or "Transação cancelada" for the 30007 case.
				transacao.in_perna = new VeSInteger(3L);
				this.io_transaction_manager.io_client_to_server.TransactionSend(transacao);
				throw new DalbeTorProcessamentoException(Objects.equals(transacao.is_resposta, "TO")?transacao.io_problem.getMessage():"Transação cancelada");
			}
		}
	}

    @Override
    public void DadoColetar(String as_mensagem_video, Throwable ao_throwable) {
        // An error reported on an interrupted thread is rethrown wrapped in a RuntimeException
        // instead of being sent to the automation.
        if ((ao_throwable != null) &&
                Thread.currentThread().isInterrupted()) {
            throw new RuntimeException(ao_throwable);
        }

        DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
        // The return code is the success confirmation only when the transaction was approved. The
        // message comes from the throwable when there is one, and otherwise from the video text.
        lo_automation_send.automacao_coleta_retorno = (ib_transacao_aprovada) ? DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION : DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;

        String mensagem = (ao_throwable != null) ? VeSException.MessageGet(ao_throwable) : as_mensagem_video;
        lo_automation_send.automacao_coleta_mensagem = new String[]{mensagem};
        // The option "1" is offered only for an approved transaction with a
        // VSPagueClientAutomationInteractionDriver interaction; otherwise no options are sent.
        lo_automation_send.automacao_coleta_opcao = ((ib_transacao_aprovada) && (io_transaction_manager.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver)) ? new String[]{"1"} : null;

        boolean lb_has_throwable = ao_throwable != null;
        // The wait passed to Send is 120000 only for an approved transaction with no throwable,
        // and null in every other case.
        io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, (lb_has_throwable) ? null : (ib_transacao_aprovada) ? 1000 * 120 : null, true, ParametersGet(), ao_throwable);
    }

    @Override
    public final boolean isCollect() {
        return true;
    }

    @Override
    protected void TransactionReceivedVerify() throws Exception {
    }

    /**
     * The state snapshot must be taken before Reset changes the datastore, because
     * transacaoOriginalRetroceder restores from it. The current type is kept in is_tipo_original,
     * the type is then switched, and the earlier responses are cleared.
     */
    private void transacaoOriginalAlterar(String tipoTransacao) throws Exception {
		configuracaoTransacaoOriginal = io_transaction_manager.DatastoreGet().StateGet();
    	io_transaction_manager.DatastoreGet().TransacaoGet().in_perna = null;
    	
        ParametersGet().is_tipo_original = ParametersGet().is_tipo;
        io_transaction_manager.DatastoreGet().Reset(ParametersGet());

        ParametersGet().is_tipo = tipoTransacao;

        ParametersGet().is_resposta = null;
        ParametersGet().is_resposta_video = null;
        ParametersGet().is_resposta_mensagem = null;

        // Layouts above 1 also reconfigure the transaction on the client-to-server side before the
        // type is filtered and the datastore transaction is finalized.
        if (io_transaction_manager.io_client_to_server.ParameterInformationGet().getLayout() > 1)
            io_transaction_manager.io_client_to_server.configuraTransacao(false);

        io_transaction_manager.DatastoreGet().TransacaoTipoFiltrar(ParametersGet().is_tipo);
        io_transaction_manager.DatastoreGet().TransacaoFinalizar(io_transaction_manager.io_client,
                                                     io_transaction_manager.io_client.PinpadGet());
    }

	@Override
    protected final void TransacaoMensagemAutorizacaoSet() throws Exception {
    }

    private void transactionSendDigitalConsultar(DalbeTorTransacao transacao) throws Exception {
        // The send time is stamped on the transaction before it is sent.
        transacao.id_server_enviado_data_hora = new VBIDatetime();

        // The progress window is shown only when the client is visible and the TEF is not hidden.
        VeSWindowProgress progress = new ServerWindowProcess(ClientMensagem.processandoTransacao.mensagem(), DalbeTorClient.VISIBLE && !io_transaction_manager.isTefOculto(), false);

        try {
            // TransactionSend is looked up by name and run inside the progress window.
            progress.MethodExecute(new VeSMethod(io_transaction_manager.io_client_to_server, "TransactionSend", new Object[] {
                transacao
            }), new Object[] {
                transacao
            });
        } catch (DalbeTorException ex) {
            // Before the exception is logged and rethrown, the response is set: no sequence number
            // gives "TO", a sequence number with no response gives "to", and otherwise the
            // existing response is kept.
            transacao.is_resposta = (transacao.in_sequencial == null) ? "TO" : (transacao.is_resposta == null) ? "to" : transacao.is_resposta;
            io_transaction_manager.io_client.LogGet().LogRecorder(transacao);
            throw ex;
        } finally {
            // The original transaction is restored even when the send fails.
            transacaoOriginalRetroceder();
            progress.WindowClose();
        }
    }
    
    /**
     * After the state recovery, the results held in the parameters (NSU, sequence, responses,
     * problem, receipts, payment id, authorization) are copied onto the restored datastore
     * transaction; in_nsu_original also receives in_nsu. That transaction then becomes both the
     * manager's current one and io_transacao.
     */
    private void transacaoOriginalRetroceder() {
    	io_transaction_manager.DatastoreGet().StateRecovery(getConfiguracaoTransacaoOriginal());
    	
        DalbeTorTransacao transacaoOriginalDataStore = io_transaction_manager.DatastoreGet().TransacaoGet();

        transacaoOriginalDataStore.in_nsu = ParametersGet().in_nsu;
        transacaoOriginalDataStore.in_sequencial = ParametersGet().in_sequencial;
        transacaoOriginalDataStore.in_nsu_original = ParametersGet().in_nsu;
        transacaoOriginalDataStore.is_resposta = ParametersGet().is_resposta;
        transacaoOriginalDataStore.io_problem = ParametersGet().io_problem;
        transacaoOriginalDataStore.is_resposta_video = ParametersGet().is_resposta_video;
        transacaoOriginalDataStore.is_resposta_video_cliente = ParametersGet().is_resposta_video_cliente;
        transacaoOriginalDataStore.is_resposta_mensagem = ParametersGet().is_resposta_mensagem;
        transacaoOriginalDataStore.is_comprovante_primeira_via = ParametersGet().is_comprovante_primeira_via;
        transacaoOriginalDataStore.is_comprovante_segunda_via = ParametersGet().is_comprovante_segunda_via;
        transacaoOriginalDataStore.is_comprovante_resumido = ParametersGet().is_comprovante_resumido;
        transacaoOriginalDataStore.setPaymentId(ParametersGet().getPaymentId());
        transacaoOriginalDataStore.is_autorizacao = ParametersGet().is_autorizacao;

        io_transaction_manager.TransactionSet(transacaoOriginalDataStore);
        io_transacao = transacaoOriginalDataStore;
    }
    
    /**
     * Returns an unstarted thread, or null when there is no PIN-pad, or when it is a
     * VSPaguePinpadDriver and abortQrCodePinpad is false.
     */
    private Thread aguardaTeclaPinpad(VSPagueCodigoBarraMostrar vsPagueCodigoBarraMostrar, DalbeTorClientTransactionManager transactionManager, AtomicBoolean transacaoFinalizada){
    	io_transaction_manager.DatastoreGet().TransacaoGet();
    	if(transactionManager.io_client.PinpadGet() != null && (! (transactionManager.io_client.PinpadGet() instanceof VSPaguePinpadDriver) || (transactionManager.io_client.PinpadGet() instanceof VSPaguePinpadDriver && abortQrCodePinpad))){
				
			Thread aguardaTeclaPinpad = new Thread(() -> {
				byte keyReturn;
		        // The processing thread is captured once, when the watcher starts; hidden mode
		        // interrupts it on cancel.
		        final Thread lo_thd_process = io_transaction_manager.ThreadProcessingGet();
				// The loop runs while the PIN-pad stays connected, and the stop flag is checked
				// only after each key read returns.
				while ((transactionManager.io_client.PinpadGet() != null) &&
			            transactionManager.io_client.PinpadGet().Connected()) {
			            try {
			                keyReturn = transactionManager.io_client.PinpadGet().PP_GetKeyPress();
	
			                // The cancel key closes the countdown window when the client is
			                // visible, and interrupts the processing thread when it is hidden. If
			                // the client is hidden and no thread is available, the watcher keeps
			                // waiting.
			                if (keyReturn == 27) { // cancelar
			                    if (DalbeTorClient.VISIBLE) {
			                    	vsPagueCodigoBarraMostrar.Cancel();
			                        return;
			                    }
	
			                    if (lo_thd_process != null) {
			                        lo_thd_process.interrupt();
			                        return;
			                    }
			                }
			            } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ex2) {
			                // A cancel made on the client side is handled exactly like the cancel
			                // key.
			                if (DalbeTorClient.VISIBLE) {
			                	vsPagueCodigoBarraMostrar.Cancel();
			                    return;
			                }
	
			                if (lo_thd_process != null) {
			                    lo_thd_process.interrupt();
			                    return;
			                }
			            } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex3) {
			                LOGGER.debug("Erro ao aguardar tecla cancelar no PIN-Pad", ex3);
			                // Communication errors are logged and the watcher keeps reading; any
			                // other PIN-pad exception ends the thread quietly.
			                if ((Object) ex3 instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCommunicationErrorException) {
			                    LOGGER.debug("Erro ao aguardar tecla cancelar no PIN-Pad", ex3);
			                } else {
			                    return;
			                }
			            } catch (Exception ex) {
			                LOGGER.error("Erro ao aguardar tecla cancelar no PIN-Pad", ex);
			                return;
			            }
	
		                if(transacaoFinalizada.get()){
		                	break;
		                }
				}
			});
			// The thread name carries the transaction id so its log lines can be matched to the
			// transaction.
			aguardaTeclaPinpad.setName("aguardaPinpad-" + io_transaction_manager.getTransactionId());
			return aguardaTeclaPinpad;
    	}
    	return null;
    }

}
