/*
 * A processing button for card transactions entered by barcode: it first sends a consult that
 * returns a QR-Code, then shows that QR-Code and sends the sale while its display time lasts.
 * TransactionToServerSendAndReceive runs the consult inside a progress window and stores the
 * returned QR data on the transaction. It then hands VSPagueCodigoBarraMostrar the
 * TransactionSendReceive callback by name. That callback restores the original transaction, starts
 * a timer thread for the display time and calls TransacaoVendaSendReceive, retrying while the
 * answer equals the configured retry code. The timer thread's liveness is the shared state that
 * stops sends and produces the expired answer.
 */
package dalbetor.client.graphic.transacao.cartao;

import image.VBIImage;

import lib.VBI;
import lib.VeSUtil;
import lib.graphic.window.VeSWindowProgress;
import lib.thread.VBIThread;
import lib.type.VeSInteger;
import lib.type.VeSMethod;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.VSPagueCodigoBarraMostrar;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Botao que baixa o QR-Code gerado pelo servidor, exibe-o e envia a transacao de venda enquanto o QR-Code estiver valido.
 */
@SuppressWarnings("serial")
public class VSPagueBotaoTransacaoQrCodeConsultar extends DalbeTorBotaoCartaoProcessar
{
    /**
     * Resposta da leitura do qr-code expirado.
     */
    private static final String TRANSACAO_RESPOSTA_QR_EXPIRADO = "EXP";

    /**
     * Mensagem de Transacao Expirada para o operador.
     */
    private static final String TRANSACAO_MENSAGEM_QR_EXPIRADO = "Transação Negada. Qr-Code Expirado";
    

    final public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        super.PreConsistenciaFazer();
        
        // The button is visible only for barcode entry, as isCollect decides, and always starts
        // disabled, whatever the base check left.
        setVisible(isCollect());
        setEnabled(false);
    }
    
    /**
     * Exibe o resultado da transacao somente se houver uma transacao original configurada.
     */
    final protected void TransactionResultOnVideoShow()
    {
        if ( TransacaoConfiguracaoOriginalGet() != null )
        {
            super.TransactionResultOnVideoShow();   
        }
    }
    
    
    /**
     * Metodo para consultar se uma transacao eh habilitada a partir de um cartao de entrada.
     * 
     * @param as_tipo_transacao - DalbeTorTransacao.is_tipo
     * @param as_cartao_entrada - DalbeTorTransacaoCartao.is_entrada
     * @return array com as opcoes que a transacao possa ser efetivada.
     */
    private final String[] TransacaoHabilitadaVerificar(String as_tipo_transacao, String as_cartao_entrada)
    {
        return this.io_transaction_manager.DatastoreGet().TransacaoHabilitadaVerificar(as_tipo_transacao, as_cartao_entrada);
    }
    
    /**
     * Metodo que efetua o envio dos dados ao V$PagueServer e aguarda pela resposta da transacao.
     * 
     * @throws Exception
     */
    protected void TransactionToServerSendAndReceive() throws Exception
    {
        ParametersGet().io_problem = null;
        
        try
        {
            DalbeTorPinpad lo_pinpad = this.io_transaction_manager.io_client.PinpadGet();
            
            // ThreadExecute runs the consult, and exceptions inside the Runnable are only traced
            // and printed. The outcome is therefore read afterwards from ib_transaction_received
            // and ib_transacao_aprovada, not from a thrown error.
            final VeSWindowProgress lo_window_qrcode_baixar = new ClientWindowProgress(this.ParametersGet().is_tipo, null, "Baixa o QrCode gerado pelo V$PagueServer...", false, true);
            
            try
            {
                lo_window_qrcode_baixar.ThreadExecute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {   
                            lo_window_qrcode_baixar.ProgressMessageSet("Realizando download do QRCode, aguarde..");
                            
                            // The transaction is prepared and switched to the consult type only
                            // when that type is enabled for barcode entry, meaning the returned
                            // array is non-empty; otherwise it is sent as it stands.
                            if(TransacaoHabilitadaVerificar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR, "Código de Barras").length > 0)
                            {
                                // A cancel transaction gets its bits filtered by the datastore;
                                // any other type only gets a card type filled in when one is
                                // missing.
                                if(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo))
                                {
                                    io_transaction_manager.io_datastore.TransacaoCancelamentoFiltrarBits(io_transaction_manager.TransactionGet() );
                                }
                                else
                                {
                                    DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
                                    
                                    if (lo_transacao_cartao != null && lo_transacao_cartao.is_tipo == null)
                                    {
                                        // The card type comes from the configuration parameter at
                                        // BitIndexGet()[0][0] and its store bit at
                                        // BitIndexGet()[0][1].
                                        lo_transacao_cartao.is_tipo = 
                                                io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[io_transaction_manager.io_datastore.BitIndexGet()[0][0]].io_valor_loja_bits[io_transaction_manager.io_datastore.BitIndexGet()[0][1]].is_tipo_cartao;
                                    }
                                    
                                }
                                
                                TransacaoOriginalAlterar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR, ParametersGet().is_transacao_produto);
                            }
        
                            if (lo_pinpad != null)
                            {
                                lo_pinpad.PP_Display(lo_pinpad.DisplayFormatar("DOWNLOAD DO\nQRCODE ..."));
                            }
                                                                        
                            TransactionToServerSendAndReceiveInternal();
                        }
                        catch (Exception ex)
                        {   
                            VBI.Trace("Ocorreu problemas ao realizar o Download do QRCode.");
                            ex.printStackTrace();
                        }
                    }
                });
            }
            catch(Exception ex)
            {
                VBI.Trace(ex.getMessage());
            }
            finally
            {
                // This finally closes the progress window and updates the pinpad display in every
                // case, including after an exception from ThreadExecute.
                lo_window_qrcode_baixar.WindowClose();

                if(lo_pinpad != null)
                {
                    lo_pinpad.PP_Display(lo_pinpad.DisplayFormatar("DOWNLOAD\nCOMPLETO."));
                }
                
                if(ParametersGet().TransacaoQrCodeGet() != null && ParametersGet().TransacaoQrCodeGet().QrCodeGet() != null)
                {
                    lo_window_qrcode_baixar.ProgressMessageSet("Download realizado com sucesso, carregando imagem..");
                }
                
                VBI.Trace("Recebeu a transação de download de QrCode");
            }
            
            // The QR-Code is shown only when the consult came back and was approved; in any other
            // case control goes straight to the finally.
            if (this.ib_transaction_received)
            {
                DalbeTorTransacao transacao = io_transaction_manager.TransactionGet();
                
                if  ( this.ib_transacao_aprovada )
                {
                    // is_codigo_barra takes the QR checksum and ih_codigo_barra takes the QR bytes
                    // as Base64; each is null when its source is missing.
                    transacao.is_codigo_barra = 
                            transacao.TransacaoQrCodeGet()!= null && transacao.TransacaoQrCodeGet().CheckSumGet() != null ? 
                                    transacao.TransacaoQrCodeGet().CheckSumGet(): null;
                                    
                    transacao.ih_codigo_barra = 
                            transacao.TransacaoQrCodeGet()!= null && transacao.TransacaoQrCodeGet().QrCodeGet() != null ? 
                                    VeSUtil.ByteToBase64(ParametersGet().TransacaoQrCodeGet().QrCodeGet()) : 
                                        null;
                    
                    // With in_codigo_barra, the checksum and the image all null there is nothing
                    // to display, so the exception thrown here is caught by the outer catch.
                    if ((transacao.in_codigo_barra == null) && (transacao.is_codigo_barra == null) && (transacao.ih_codigo_barra == null))
                    {
                        throw new DalbeTorProcessamentoException("Transação \"" + transacao.is_tipo + "\" sem as informações necessárias para continuar.");
                    }
                    
                    VBIImage lo_qrcode_pinpad = null;
                    // The pinpad image is built as a 240 by 240 square from the Base64 decoded
                    // back to bytes; with no image data it stays null.
                    int ln_qrcode_size_pinpad =  240;
                    
                    if (transacao.ih_codigo_barra != null)
                    {
                        lo_qrcode_pinpad = VBIImage.ImageCreate(VeSUtil.Base64ToByte(transacao.ih_codigo_barra), ln_qrcode_size_pinpad, ln_qrcode_size_pinpad);
                    }
                    
                    VSPagueCodigoBarraMostrar lo_codigo_barra = new VSPagueCodigoBarraMostrar(this.io_transaction_manager, ParametersGet().TransacaoQrCodeGet().in_tempo_exibicao, false, lo_qrcode_pinpad);
                    // The sale is not sent here. Run receives a VeSMethod that names
                    // TransactionSendReceive as a string, so that private method must keep exactly
                    // this name.
                    lo_codigo_barra.Run(new VeSMethod(this, "TransactionSendReceive", null), this.io_transaction_manager, lo_qrcode_pinpad);            
                }
            }
        }
        catch (Exception ex)
        {
            // On any failure, an answer in the OK group is replaced by EX so the transaction is
            // not left looking approved; any other answer is kept, and the exception is stored as
            // the problem.
            this.io_transaction_manager.TransactionGet().is_resposta = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(this.io_transaction_manager.TransactionGet().is_resposta) ? 
                    "EX" : this.io_transaction_manager.TransactionGet().is_resposta;
            this.io_transaction_manager.TransactionGet().io_problem = ex;
        }
        finally
        {
            // The button flow is always finalized, and the transaction is then undone when the
            // parameters' answer is one of the two codes checked.
            TransacaoFluxoFinalizar();
            
            if ( "078".equals( this.ParametersGet().is_resposta )  || "178".equals( this.ParametersGet().is_resposta ) )
            {
                TransacaoDesfazer();
            }            
        }        
    }
    
    private final void TransactionToServerSendAndReceiveInternal() throws Exception
    {
        try
        {
            VBI.Trace("Enviando a transação " + ParametersGet().is_tipo);
            super.TransactionToServerSendAndReceive();
            VBI.Trace("Recebeu a transação " + ParametersGet().is_tipo);
        }
        finally
        {
            // The pinpad is aborted after a send unless the answer equals the QR retry code. A
            // null answer, a null retry code or any other answer aborts it, while a retry answer
            // leaves the pinpad as it is for the next attempt.
            if ((ParametersGet().is_resposta == null || ParametersGet().TransacaoQrCodeGet().is_resposta_retentar == null || !ParametersGet().is_resposta.equals(ParametersGet().TransacaoQrCodeGet().is_resposta_retentar)))
            {
            	DalbeTorPinpad lo_pinpad = this.io_transaction_manager.io_client.PinpadGet();
            	
            	if (lo_pinpad != null)
            	{
                	lo_pinpad.PP_Abort();
            	}
            }
        }
    }
    
	/**
	 * Nenhuma mensagem de autorizacao e definida para esta transacao.
	 */
    @Override
    final protected void TransacaoMensagemAutorizacaoSet() throws Exception{ }
    
    
	final protected void OperatorTimerWait(VeSInteger an_timer)
	{
		// CARREGA PARA ESPERAR POR UM TEMPO DETERMINADO EM SEGUNDOS.
		try
		{
			VBI.Trace("Iniciando contagem do tempo..");
			// Counts down in one-second sleeps for an_timer seconds, so 60 gives sixty sleeps. It
			// stops early once ParametersGet() returns null; the thread ends when this method
			// returns.
			int ln_time = an_timer.intValue();
			
			while(ParametersGet() != null && ln_time > 0)
			{
				Thread.currentThread().sleep(1000);
				--ln_time;
				VBI.Trace(" ["+ln_time+"]");
			}
		}
		catch(Exception e)
		{
			// Any exception, such as the InterruptedException that sleep throws when the thread is
			// interrupted, ends the countdown and is only printed.
			e.printStackTrace();
		}
	}
    
    /**
     * Metodo que restaura o botao para seu estado original.
     * 
     * @return sempre true.
     */
    protected boolean TransacaoFluxoFinalizar()
    {
        // The cast expects the action map to hold an ActionAskCancel under COMMAND_ASK_CANCEL;
        // when it reports a cancel, collection is finalized first.
        DalbeTorWindowTransacaoProcessar.ActionAskCancel lo_action_cancel = (DalbeTorWindowTransacaoProcessar.ActionAskCancel)this.getActionMap().get(DalbeTorWindowTransacaoProcessar.COMMAND_ASK_CANCEL);
        
        if (lo_action_cancel.StatusCanceladoGet())
        {
            TransacaoFluxoColetaFinalizar();
        }
        
        // The base finalization runs only while the registered processing window is in the
        // processing or undefined state; the method returns true in every case.
        if ((this.io_transaction_manager.io_wn_processar != null) && 
                ((io_transaction_manager.io_wn_processar.EstadoAtualGet() == DalbeTorWindowTransacaoProcessar.ESTADO_PROCESSANDO) || 
                (io_transaction_manager.io_wn_processar.EstadoAtualGet() == DalbeTorWindowTransacaoProcessar.ESTADO_INDEFINIDO))) 
        {
        	super.TransacaoFluxoFinalizar(false);
        }

        return true;
    }
    
    /**
     * Verifica se a entrada do cartao da transacao e por codigo de barras.
     * 
     * @return true se for, false caso contrário.
     */
    @Override
    final public boolean isCollect()
    {
        // Uses the same entry text as the enabled check in TransactionToServerSendAndReceive. A
        // match on either the current or the original entry counts, and a missing card part gives
        // false.
        if (ParametersGet().TransacaoCartaoGet() != null && ("Código de Barras".equals(ParametersGet().TransacaoCartaoGet().is_entrada) 
                || "Código de Barras".equals(ParametersGet().TransacaoCartaoGet().is_entrada_original)))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Realiza o disparo da messagem da transacao de pagamento para o server.
     * 
     * @param ao_thread_timer thread que controla o tempo de exibicao do QR-Code.
     * @throws Exception
     */
    final private void TransacaoVendaSendReceive(VBIThread ao_thread_timer) throws Exception
    {
        // A sale is sent only while the timer thread is alive. Once it has ended, the answer
        // becomes the expired code and message, which stops the retry loop in
        // TransactionSendReceive unless the retry code is that same value.
        if(ao_thread_timer != null && ao_thread_timer.Alive())
        {
            DalbeTorTransacao.TransacaoQrCode lo_transacao_qrcode = ParametersGet().TransacaoQrCodeGet();
            
            // RESETA A VARIAVEL RESPONSAVEL POR VALIDAR O RETORNO.
            ParametersGet().is_resposta = null;
            // Before each send the leg is cleared and the NSU is kept only when
            // ib_utilizar_nsu_consulta is true. The timeout then becomes the QR display time
            // unless ib_trocar_time_out is explicitly false.
            ParametersGet().in_perna = null;
            ParametersGet().in_nsu = lo_transacao_qrcode.ib_utilizar_nsu_consulta != null && lo_transacao_qrcode.ib_utilizar_nsu_consulta.booleanValue() ? ParametersGet().in_nsu : null;
            
            // MARCA A TRANSACAO COMO ENVIADA.
            this.ib_transaction_send = true;
            
            // DEFINE O TIMEOUT DA TRANSACAO DA VENDA.
            ParametersGet().in_timeout = lo_transacao_qrcode.ib_trocar_time_out != null && !lo_transacao_qrcode.ib_trocar_time_out.booleanValue() ? ParametersGet().in_timeout : lo_transacao_qrcode.in_tempo_exibicao;
            
            // AGUARDA UM TEMPO ENTRE AS TENTATIVAS DE ENVIO DA VENDA.
            if(lo_transacao_qrcode.in_tempo_entre_envio_venda != null)
            {
                // Waits in one-second steps until in_tempo_entre_envio_venda seconds pass or the
                // timer dies, so 3 gives up to three sleeps. Liveness is checked again below
                // because the timer may end during this wait.
                for(int ln_tempo=0; lo_transacao_qrcode.in_tempo_entre_envio_venda.compareTo(ln_tempo) != 0 && ao_thread_timer != null && ao_thread_timer.Alive(); ++ln_tempo)
                {
                    Thread.sleep(1000);
                }
            }
            
            /*
             * Enviar a transacao somente se o tempo de exibicao do QR-Code ainda nao tiver terminado.
             */
            if(ao_thread_timer != null && ao_thread_timer.Alive())
            {
                TransactionToServerSendAndReceiveInternal();
            }
        }
        else
        {
            // O TEMPO DE EXIBICAO DO QRCODE TERMINOU: TRANSACAO EXPIRADA.
            ParametersGet().is_resposta = TRANSACAO_RESPOSTA_QR_EXPIRADO;
            ParametersGet().is_resposta_video = TRANSACAO_MENSAGEM_QR_EXPIRADO;
        }
    }
    
    /**
     * Metodo que envia a transacao de pagamento para o Server.
     * 
     * @throws Exception
     */
    final private void TransactionSendReceive() throws Exception
    {
    	// Runs only when an original configuration was saved and the consult answer is in the OK
    	// group; otherwise nothing is sent and the pinpad is not touched.
    	if (TransacaoConfiguracaoOriginalGet() != null && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ParametersGet().is_resposta))
		{
            DalbeTorPinpad lo_pinpad = this.io_transaction_manager.io_client.PinpadGet();
            
            VBI.Trace("Recupera a transação original..");
            
            // restaura o estado da transacao original.
            this.io_transaction_manager.DatastoreGet().stateRecovery(TransacaoConfiguracaoOriginalGet());
            // After stateRecovery the datastore holds the original transaction. The consult's QR
            // data, NSU and sequence are copied onto it before it is made the current transaction.
            DalbeTorTransacao lo_data_store = this.io_transaction_manager.DatastoreGet().TransacaoGet();     
            
            // copia os dados do QR-Code para a transacao original.
            lo_data_store.TransacaoQrCodeSet(ParametersGet().TransacaoQrCodeGet());
            
            lo_data_store.in_nsu = ParametersGet().in_nsu;
            lo_data_store.in_sequencial = ParametersGet().in_sequencial;
            // in_nsu_original takes the consult's NSU when it was null or when the original is a
            // cancel; otherwise the original value stays.
            lo_data_store.in_nsu_original = lo_data_store.in_nsu_original == null
            	|| DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(lo_data_store.is_tipo) ? ParametersGet().in_nsu : lo_data_store.in_nsu_original;
            
            this.io_transaction_manager.TransactionSet(lo_data_store);
            
            VBI.Trace("Transacação original "+(lo_data_store.is_tipo)+" restaurada.");
            
            final DalbeTorTransacao.TransacaoQrCode lo_transacao_qrcode = ParametersGet().TransacaoQrCodeGet();
            // The timer thread only sleeps for in_tempo_exibicao seconds. Its liveness gates every
            // sale send, and the finally below interrupts it once sending ends.
            VBIThread lo_thd_timmer = new VBIThread("TimeQrCode", false, false, true, false, new Runnable(){
                public void run()
                {
                    OperatorTimerWait(lo_transacao_qrcode.in_tempo_exibicao);
                    VBI.Trace("Acabou o tempo de exibição do QR, cancelando operação..");
                }
            });
                      
			try
			{
                lo_thd_timmer.Start();

				// With a retry code set, the sale is resent while the answer is null or equals
				// that code, for attempts 0 through the limit; the limit is VeSInteger.TEN when
				// in_quantidade_tentativas is null. For example, a limit of 2 with three retry
				// answers sends three times and leaves ln_tentativas at 3, so the check below sets
				// the expired code.
				if(ParametersGet().TransacaoQrCodeGet().is_resposta_retentar != null)
				{
					VeSInteger ln_qtd_max_tentativas = ParametersGet().TransacaoQrCodeGet().in_quantidade_tentativas != null ? ParametersGet().TransacaoQrCodeGet().in_quantidade_tentativas : VeSInteger.TEN;
					
					int ln_tentativas;
					for(ln_tentativas = 0; (ParametersGet().is_resposta == null || ParametersGet().is_resposta.equals(ParametersGet().TransacaoQrCodeGet().is_resposta_retentar)) && ln_tentativas <= ln_qtd_max_tentativas.intValue(); ++ln_tentativas)
					{
                        TransacaoVendaSendReceive(lo_thd_timmer);
					}

					if(ln_tentativas > ln_qtd_max_tentativas.intValue() && (ParametersGet().is_resposta == null || ParametersGet().is_resposta.equals(ParametersGet().TransacaoQrCodeGet().is_resposta_retentar)))
					{
						ParametersGet().is_resposta = TRANSACAO_RESPOSTA_QR_EXPIRADO;
						ParametersGet().is_resposta_video = TRANSACAO_MENSAGEM_QR_EXPIRADO;
					}
				}
				else
				{
                    TransacaoVendaSendReceive(lo_thd_timmer);
				} 
			}
			finally
			{
                // The timer is interrupted whatever happened, and the pinpad shows approved or
                // denied according to whether the final answer is in the OK group.
                lo_thd_timmer.Interrupt(null);
                
				if(lo_pinpad!=null)
				{
                    if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ParametersGet().is_resposta))
                    {
                        lo_pinpad.PP_Display(lo_pinpad.DisplayFormatar("TRANSACAO\nAPROVADA"));
                    }
                    else
                    {
                        lo_pinpad.PP_Display(lo_pinpad.DisplayFormatar("TRANSACAO\nNEGADA"));
                    }
				}
			}
		}
    }
}
