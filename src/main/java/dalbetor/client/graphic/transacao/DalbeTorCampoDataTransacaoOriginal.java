/*
 * Manages the original-transaction date field: it sets the field's visibility and allowed range,
 * gets the date from the on-screen field or, when not visible, from the commercial application,
 * and validates it into the current transaction. PreConsistenciaFazer runs first and sets
 * ib_reimpressao_direta, which DadoConsistir later reads. When that flag is set, DadoConsistir
 * does nothing and the log consult has already run in PreConsistenciaFazer. Otherwise a hidden
 * field without a fixed parameter value goes through DadoColetar. DadoColetar loops on request and
 * reply messages, and each received date passes through setDate, DadoConsistir and DadoGravar
 * before it is accepted.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VBIDatetime;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.exception.DalbeTorServerException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public final class DalbeTorCampoDataTransacaoOriginal
    extends DalbeTorCampoBaseDataGenerico
{

    /**
     * Assigned inside the condition in PreConsistenciaFazer. Because of && short-circuiting, it is
     * assigned only when the transaction type is reimprimir; for any other type it keeps its
     * earlier value, which starts as false.
     */
    private boolean     ib_reimpressao_direta = false;

    public DalbeTorCampoDataTransacaoOriginal() {
        // The "dd/MM/yy" mask here matches the default mask that DadoColetar falls back to when no
        // mask is passed.
        super(69, "dd/MM/yy", "Data Transação Original");
    }


    
    protected final void DadoSet(VBIDatetime ad_dado) {
        io_transaction_manager.TransactionGet().id_transacao_original = ad_dado;

        // The debug line runs only for a non-null date, because toString("dd/MM/yyyy") would
        // otherwise dereference null; clearing the date through here logs nothing.
        if(io_transaction_manager.TransactionGet().id_transacao_original != null)
            LOGGER.debug("DalbeTorCampoDataTransacaoOriginal->id_transacao_original: "+io_transaction_manager.TransactionGet().id_transacao_original.in_datetime +"-"+io_transaction_manager.TransactionGet().id_transacao_original+"-"+io_transaction_manager.TransactionGet().id_transacao_original.toString("dd/MM/yyyy"));
    }


   
    public final void PreConsistenciaFazer()
        throws DalbeTorProcessamentoException
    {
        boolean lb_coletar = isCollect();
        // The field is shown only when collection is configured and the client runs in visible
        // mode, so the isVisible() test below picks out the headless case.
        setVisible(lb_coletar && DalbeTorClient.VISIBLE);

        if (lb_coletar) {
            // The lower bound is VBIDatetime(0L) and the upper bound comes from the datastore;
            // DadoConsistir reports the upper bound when a date is past it (code 30102).
            DataMinimaSet(new VBIDatetime(0L));
            DataMaximaSet(io_transaction_manager.io_datastore.TransacaoDataOriginalMaximaGet());

            if (!isVisible()) {
                // A hidden reimprimir transaction whose original NSU compares equal to 0 counts as
                // a direct reprint. The flag stores the result of this test, so a null NSU or any
                // non-zero NSU leaves it false.
                if (
                    (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(io_transaction_manager.TransactionGet().is_tipo)) &&
                    (
                        (ib_reimpressao_direta = 
                            (io_transaction_manager.TransactionGet() != null) &&
                            (io_transaction_manager.TransactionGet().in_nsu_original != null) &&
                            (io_transaction_manager.TransactionGet().in_nsu_original.compareTo(0L) == 0) 
                        ) == true
                    )
                ) {
                    // For a direct reprint no date is asked for: the field is disabled and marked
                    // as collected in the background, and the original date and NSU are both
                    // cleared before the log is consulted.
                    setEnabled(false);
                     ib_coletou_background = true;
                     io_transaction_manager.TransactionGet().id_transacao_original = null;
                     io_transaction_manager.TransactionGet().in_nsu_original = null;
                    // Any DalbeTorException from the log consult or the status update is wrapped,
                    // because this method only declares DalbeTorProcessamentoException.
                    try {
                        io_transaction_manager.TransactionLogConsult();
                        io_transaction_manager.io_datastore.TransacaoCodigoDalbeTorStatusColetaSet(true);
                    } catch(DalbeTorException ex) {
                        throw new DalbeTorProcessamentoException(ex);
                    }
                }
                // Headless collection happens only when this is not a direct reprint and no fixed
                // value was supplied in the parameters.
                if ((ib_reimpressao_direta == false) && (FixedValueGet() == null)) {
                    this.DadoColetar("transacao_data", "dd/MM/yy");
                }
            }
        }

        // The base pre-check runs on every path, including the direct-reprint and not-collected
        // cases.
        super.PreConsistenciaFazer();
    }


    


    /**
     * Skipped entirely for a direct reprint, since PreConsistenciaFazer has already done the log
     * consult in that case.
     */
    public final void DadoConsistir()
        throws DalbeTorProcessamentoException,
               DalbeTorNoFocusChangeSign
    {
        if (ib_reimpressao_direta == false) {
            try {
                if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(io_transaction_manager.TransactionGet().is_tipo)) {
                    try {
                        try {
                            // In a reprint an empty date is allowed: it clears the original date
                            // and consults the log instead of running the base validation.
                            if (getDate() == null) {
                                io_transaction_manager.TransactionGet().id_transacao_original = null;
                                io_transaction_manager.TransactionLogConsult();
                                io_transaction_manager.io_datastore.TransacaoCodigoDalbeTorStatusColetaSet(true);
                            } else {
                                super.DadoConsistir();
                            }
                        } catch (DalbeTorServerException ex) {
                            // Server error code 13 builds a V$PagueClientWindowException from the
                            // client with the visibility flag and the exception, then throws
                            // DalbeTorNoFocusChangeSign; any other server error is rethrown as is.
                            if (ex.in_code == 13) {
                                this.io_transaction_manager.io_client.new V$PagueClientWindowException(null, Boolean.valueOf(DalbeTorClient.VISIBLE), ex);
                                throw new DalbeTorNoFocusChangeSign();
                            }
                            throw ex;
                        } catch (DalbeTorException ex) {
                            throw new DalbeTorProcessamentoException(ex);
                        }
                    } catch (DalbeTorException ao_ex_server) {
                        throw new DalbeTorProcessamentoException(ao_ex_server);
                    }
                } else {
                    // Outside reprint, an empty date skips validation, so only a date that is
                    // present is range-checked.
                    if (getDate() != null) {
                        super.DadoConsistir();
                    }
                }
            } catch (DalbeTorProcessamentoException e) {
                DalbeTorProcessamentoException ex = e;

                // Only codes 30101 and 30102 are replaced. 30101 becomes message 11 formatted with
                // the field name and does not keep the original exception; 30102 becomes message
                // 90 formatted with the maximum date and keeps the original as cause. Any other
                // code is rethrown unchanged.
                switch (ex.in_code) {
                    case 30101:
                        ex = new DalbeTorProcessamentoException(
                            io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                                DalbeTorMessageOld.MessageGet(11),
                                new Object[] {
                                    getName()
                                },
                                false
                            )
                        );
                        break;

                    case 30102:
                        ex = new DalbeTorProcessamentoException(
                            io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                                DalbeTorMessageOld.MessageGet(90),
                                new Object[] {
                                    DataMaximaGet()
                                },
                                false
                            ),
                            ex
                        );
                        break;
                }
                throw ex;
            }
        }
    }


        protected final VBIDatetime FixedValueGet() {
        // A non-null value here makes PreConsistenciaFazer skip asking the commercial application.
        return ParametersGet().id_transacao_original;
    }


        public final boolean isCollect() {
        boolean lb_collect = false;
        try {
            // If the configuration lookup fails, the stack trace is printed and the method returns
            // false, so the field is treated as not collected and stays hidden.
            lb_collect = (io_transaction_manager.io_datastore.TransacaoDataOriginalColetaVerificar());
        } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
            ex.printStackTrace();
        }
        return lb_collect;
    }


    /**
     * Repeats request and reply rounds until a date is accepted, or a reprint gets an empty reply;
     * a rejected date is reported back and then asked for again.
     */
    public void DadoColetar(String as_keyword, String as_mask_default)
        throws DalbeTorProcessamentoException
     {
        try {
            boolean lb_coleta_finalizada = false;
            while (lb_coleta_finalizada == false) {
                DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
                DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");
                lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                // The prompt sent to the commercial application is the field name, with request
                // type "D" and mask "dd/MM/yy" when as_mask_default is null.
                lo_automation_send.automacao_coleta_mensagem = new String[]{getName()};
                lo_automation_send.automacao_coleta_tipo = "D";
                lo_automation_send.automacao_coleta_mascara = as_mask_default != null ? as_mask_default : "dd/MM/yy";

                // The keyword is sent only when it differs from the field name; if a caller passes
                // the field name, only a warning is logged and no keyword goes out.
                if (as_keyword != null){
                    if (as_keyword.equals(getName()) == false)	lo_automation_send.automacao_coleta_palavra_chave = as_keyword;
                    else LOGGER.warn("Campo \""+this.getClass().getCanonicalName()+"\" está passando novamente o título do campo ao invés da palavra-chave");
                }
                io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 120000, true, null);
                // The reply is matched to the request by the request's sequence number.
                lo_automation_receive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                        lo_automation_send.automacao_coleta_sequencial, 
                        DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

                // For a reprint, a reply made only of slashes and spaces counts as empty: "  /  /
                // " minus its slashes and trimmed has length 0, so it becomes null.
                if (
                   (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(io_transaction_manager.TransactionGet().is_tipo)) && 
                   (lo_automation_receive.automacao_coleta_informacao != null) &&
                   (lo_automation_receive.automacao_coleta_informacao.replace("/", "").trim().length() == 0)
                ){
                    lo_automation_receive.automacao_coleta_informacao = null;
                }
                // An empty reply cancels any non-reprint transaction; for a reprint it ends the
                // loop with no date set, leaving the field marked as collected.
                if (lo_automation_receive.automacao_coleta_informacao == null || lo_automation_receive.automacao_coleta_informacao.length() <= 0){
                	if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(io_transaction_manager.TransactionGet().is_tipo))
                    	throw new DalbeTorProcessamentoException("Transação cancelada: Informação não recebida da Aplicação Comercial");
                	else{
	                	lb_coleta_finalizada = true;
	                	 ib_coletou_background = true;
                	}
                }else{
                	try{
                		setEnabled(false);
	                    // The reply is parsed with as_mask_default, then validated and stored; the
	                    // loop ends only after all three steps succeed.
	                    setDate(new VBIDatetime(lo_automation_receive.automacao_coleta_informacao, as_mask_default));
	                    DadoConsistir();
	                    DadoGravar();
	                    lb_coleta_finalizada = true;
	                	 ib_coletou_background = true;
                	}catch(DalbeTorNoFocusChangeSign ex){
                		throw new DalbeTorProcessamentoException("Transação cancelada: Dados inválidos recebidos pela aplicação comercial");
                		
                	}catch(DalbeTorProcessamentoException ex){
                		// A validation error resets the request, sends it back with the
                		// invalid-parameters code and the exception, and waits for confirmation;
                		// the while loop then sends a fresh request.
                		lo_automation_send.Reset();
                		lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS;
                		io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null, ex);
                		lo_automation_receive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                                lo_automation_send.automacao_coleta_sequencial, 
                                DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
                	}
                }
            }
        } catch (DalbeTorClientException ex) {
            // Client-side communication failures leave the loop and are wrapped as a processing
            // exception.
            throw new DalbeTorProcessamentoException(ex);
        }
    }

}
