package dalbetor.client.interaction;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSMethod;
import lib.type.VeSNumber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.common.ClientMensagem;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public final class DalbeTorClientTransactionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

    /**
     * Armazena classe responsável realizar comunicação com o DalbeTorServer.
     *
     */
    public DalbeTorClientToServer io_client_to_server;

    /**
     * Armazena classe cliente (Interface Gráfica) que dá suporte as rotinas de
     * processamento.
     *
     */
    public final DalbeTorClient io_client;

    private DalbeTorTransacao io_transaction;

    private byte in_state;

    public DalbeTorConfiguracaoClient io_datastore;

    public ServerWindowProcess io_wn_progress;

    public final void ServerTransacaoExecutar(final boolean ab_answer_request, final String as_message) throws DalbeTorException {
        try {
            if ((io_client.PinpadGet() != null) && (io_client.PinpadGet().StatisticalDataSectionGet() != null)) {
                // Pinpad statistics are attached only once per transaction, so a resend of the
                // same transaction keeps the first snapshot.
                if (io_transaction.io_estatistica_pinpad == null) {
                    io_client.PinpadGet().StatisticalDataSectionStore();
                    io_transaction.io_estatistica_pinpad = io_client.PinpadGet().StatisticalDataGet();
                }
            }

            if (as_message != null) {
                io_wn_progress.ProcessMessageSet(as_message);
            }

            Object[] lo_arguments = new Object[]{io_transaction};

            if (ab_answer_request) {

                DalbeTorTransacao lo_transaction = null;

                do {
                    // The close operation is set to 2 while a reply is awaited, while the
                    // injection and statistics sends below use 0.
                    io_wn_progress.CloseOperationSet(2);
                    // The loop repeats until the server returns a transaction that is not null and
                    // carries a client sequence number. A null result or a reply without a
                    // sequence number is sent again with the same arguments, and there is no retry
                    // limit.
                    lo_transaction = (DalbeTorTransacao) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSendReceive", lo_arguments), lo_arguments);
                    if (lo_transaction != null) {
                        // A problem reported by the server is stored as the current transaction
                        // before it is rethrown, so a caller can still read the failed reply
                        // through TransactionGet.
                        if (lo_transaction.io_problem != null) {
                            TransactionSet(lo_transaction);
                            throw lo_transaction.io_problem;
                        }

                        // The response code is normalised before it is compared, so the "055" test
                        // below and the success tests elsewhere see the checked value.
                        lo_transaction.is_resposta = dalbetor.common.DalbeTorClientUtil.TransacaoRespostaVerificar(lo_transaction.is_resposta);

                        /* Contabiliza senha incorreta na estatística do pinpad conforme o modo de entrada do cartão. */
                        if ("055".equals(lo_transaction.is_resposta)
                                && lo_transaction.TransacaoCartaoGet() != null
                                && io_client.PinpadGet() != null) {
                            dalbetor.structure.DalbeTorPinpadStatistical lo_statistical = io_client.PinpadGet().StatisticalDataSectionGet();

                            if ("Magnético".equals(lo_transaction.TransacaoCartaoGet().is_entrada)) {
                                lo_statistical.in_quantidade_senha_incorreta_cartao_magnetico++;
                            } else if ("Circuito Integrado".equals(lo_transaction.TransacaoCartaoGet().is_entrada)) {
                                lo_statistical.in_quantidade_senha_online_incorreta_cartao_chip++;
                            }

                            io_client.PinpadGet().StatisticalDataSectionSet(lo_statistical);
                            io_client.PinpadGet().StatisticalDataSectionStore();
                            io_client.TransactionStatisticRecorder();
                        }

                        if (lo_transaction.in_sequencial_client == null) {
                            (new RuntimeException("Problemas na transação recebida do Server: Sequencial do Client não definido.")).printStackTrace();
                            lo_transaction = null;
                        }
                    }
                } while (lo_transaction == null);

                TransactionSet(lo_transaction);

                io_client.PinpadGet();
            } else {
                io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSend", lo_arguments), lo_arguments);
            }

        } catch (ServerWindowProcess.VeSWindowProgressException ex) {
            LOGGER.error("erro ao processar transacao", ex);
        } catch (Throwable ex) {
            if (io_transaction != null) {
                io_transaction.io_problem = ex;
            }

            // A client exception with code 30002 is printed and then falls through to the wrapping
            // below, so it reaches the caller as a new DalbeTorClientException. Every other client
            // exception is rethrown unchanged.
            if (ex instanceof DalbeTorClientException lo_ex_client) {
                switch (lo_ex_client.in_code) {
                    case 30002 -> lo_ex_client.printStackTrace();
                    default -> throw lo_ex_client;
                }
            }

            if (ex instanceof DalbeTorException) {
                throw (DalbeTorException) ex;
            }

            throw new DalbeTorClientException(ex);
        }
    }

    /**
     * This sends a statistics transaction at most once per day. It runs only when the pinpad has a
     * key map and a permitted network is configured, and only when the last send date is missing
     * or earlier than today in yyyyMMdd form.
     */
    public final void TransacaoEstatisticaEnviar() {
        if ((io_client.PinpadGet() != null)
                && (io_client.PinpadGet().ib_chave_mapa != null)) {

            // The datastore state is captured here so that the finally block can restore it after
            // the statistics send changes it. This keeps the customer's configuration intact
            // whether the send succeeds or fails.
            DalbeTorConfiguracaoClient io_data = io_datastore.getState();

            try {

                String ls_data_estatistica = io_client.LogGet().TransactionResolveGet().io_estatistica_data.get(1);

                if (TransacaoEstatisticaPermitir()
                        && ((ls_data_estatistica == null)
                        || (new VBIDatetime().toString("yyyyMMdd").compareTo(ls_data_estatistica) > 0))) {

                    // Only the entry for the first key in the key set is loaded as the pinpad
                    // total, and which key that is depends on the map's iteration order.
                    if (io_client.LogGet().TransactionResolveGet().io_estatistica.keySet().size() > 0) {
                        io_client.PinpadGet().StatisticalDataTotalSet(io_client.LogGet().TransactionResolveGet().io_estatistica.get(io_client.LogGet().TransactionResolveGet().io_estatistica.keySet().toArray()[0]));
                    }

                    DalbeTorTransacao lo_transacao_estatistica = new DalbeTorTransacao();
                    // The current time in milliseconds serves as the client sequence number, so it
                    // is not null and the reply loop can accept the reply.
                    lo_transacao_estatistica.in_sequencial_client = new VeSInteger(System.currentTimeMillis());
                    lo_transacao_estatistica.is_tipo = dalbetor.common.DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE;
                    lo_transacao_estatistica.is_transacao_produto = dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_ESTATISTICA;

                    lo_transacao_estatistica.TransacaoAdministracaoInstanciar();

                    TransactionSet(lo_transacao_estatistica);

                    io_client_to_server.configuraTransacao();
                    io_datastore.TransacaoTipoFiltrar(
                            dalbetor.common.DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE,
                            dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_ESTATISTICA);

                    io_transaction = lo_transacao_estatistica;

                    LOGGER.info("{}: {}", io_client.getClientId(), "Enviando a transação de estatistica. Aguarde ...");

                    TransactionStatisticSend(lo_transacao_estatistica);

                    LOGGER.info("{}: {}", io_client.getClientId(), "Transação de estatistica enviada.");

                    // The total is cleared only after a successful send. Any exception skips this
                    // line, so the total stays as it was.
                    io_client.PinpadGet().StatisticalDataTotalSet(new DalbeTorPinpadStatistical());
                }

            } catch (Exception ex) {
                LOGGER.error("erro no processamento da transacao de estatistica", ex);
            } finally {
                io_datastore.stateRecovery(io_data);
                // The current transaction is reset to the transaction held in the restored
                // datastore, replacing the statistics transaction.
                TransactionSet(io_datastore.TransacaoGet());
            }
        }
    }

    /**
     * The first configured network that is one of the four listed networks decides the result. Its
     * ib_transacao_estatistica flag is used, with null read as false. If none of those networks is
     * configured, the result is false.
     */
    public final boolean TransacaoEstatisticaPermitir() {
        boolean lb_permite = false;

        DalbeTorConfiguracaoData lo_data = io_datastore.ConfiguracaoDataGet();

        for (int ln : io_datastore.RedeIndexGet()) {
            if (DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)
                    || DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)
                    || DalbeTorClientUtil.TRANSACAO_REDE_BANRISUL.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)
                    || DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)) {

                lb_permite = lo_data.io_cfg_parametro[ln].io_valor_loja_rede.io_configuracao.ib_transacao_estatistica != null ? lo_data.io_cfg_parametro[ln].io_valor_loja_rede.io_configuracao.ib_transacao_estatistica : false;
                break;
            }
        }

        return lb_permite;
    }

    /**
     * Key injection runs only when the pinpad specification version is "1.07" or higher and a
     * Redecard or UseRede acquirer is configured. The current transaction must also already be a
     * key injection product.
     */
    public final void TransacaoInjecaoChaveEnviar() {
        if (io_client.PinpadGet() != null) {
            String ls_mensagem_falha = null;
            // The version is compared as a string, so "1.10" counts as higher than "1.07", but so
            // would "9" or "A".
            if (io_client.PinpadGet().is_pinpad_especificacao_versao != null && "1.07".compareTo(io_client.PinpadGet().is_pinpad_especificacao_versao) <= 0
                    && (io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)
                    || io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE))) {
                // The caller's transaction is saved here and restored after the injection, because
                // each attempt replaces io_transaction and then sets it to null.
                DalbeTorTransacao lo_transacao_original = io_transaction;

                if (TransactionGet() != null
                        && dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE.equals(TransactionGet().is_transacao_produto)) {
                    try {
                        try {
                            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_key_Dukpt = io_datastore.CryptographDukptGet(2);
                            if (lo_key_Dukpt != null) {
                                io_client.PinpadGet().PP_GetDukpt(lo_key_Dukpt.in_criptografia_tipo, lo_key_Dukpt.in_master_key_index);

                                // Injection is skipped when slot 1 for this master key index
                                // already holds a DUKPT identification. The null check on line 265
                                // repeats this test, so the second message there is never chosen.
                                if (io_client.PinpadGet().ih_transacao_chave_criptografica_identificacao[lo_key_Dukpt.in_master_key_index.intValue()][1] == null) {
                                    try {
                                        // The K1 request, the server round trip and K2 are tried
                                        // at most 3 times. The loop stops at the first reply whose
                                        // code is "000" or "00".
                                        for (int ln_tentativa = 0; ln_tentativa < 3; ln_tentativa++) {
                                            io_client.PinpadGet().PP_GenericCmd_Execute(2,
                                                    "K1",
                                                    new StringBuilder("02").append(VeSNumber.format(lo_key_Dukpt.in_master_key_index, "00")).append("1").toString().getBytes());

                                            DalbeTorTransacao lo_transacao = new DalbeTorTransacao();
                                            lo_transacao.in_sequencial_client = new VeSInteger(System.currentTimeMillis());
                                            lo_transacao.is_tipo = dalbetor.common.DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE;
                                            lo_transacao.is_transacao_produto = dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE;
                                            lo_transacao.ih_generic_cmd_data = io_client.PinpadGet().ih_transacao_comando_generico_resposta;

                                            lo_transacao.TransacaoAdministracaoInstanciar();
                                            io_datastore.Reset(lo_transacao);
                                            io_datastore.TransacaoTipoFiltrar(lo_transacao.is_tipo, dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE);

                                            io_datastore.TransacaoFinalizar(io_client, io_client.PinpadGet());

                                            // The leg is set to 1 after TransacaoFinalizar, so
                                            // that call cannot overwrite it.
                                            lo_transacao.in_perna = new VeSInteger(1L);

                                            try {
                                                io_transaction = lo_transacao;

                                                TransactionInjecaoSend(lo_transacao);

                                                if ("000".equals(TransactionGet().is_resposta)
                                                        || "00".equals(TransactionGet().is_resposta)) {
                                                    io_client.PinpadGet().PP_GenericCmd_Execute(2,
                                                            "K2",
                                                            TransactionGet().ih_generic_cmd_data);
                                                    io_client.PinpadGet().PP_GetInfo();
                                                    // The failure message is cleared on success, so an
                                                    // error from an earlier attempt is not reported.
                                                    ls_mensagem_falha = null;
                                                    break;
                                                }
                                            } catch (Exception ex) {
                                                LOGGER.error("{}: {}", io_client.getClientId(), "Ocorreu erro durante a processo de injeção da chave DUKPT.\n" + ex.getMessage());
                                                ls_mensagem_falha = "Ocorreu erro durante a processo de injeção da chave DUKPT.\n" + ex.getMessage();
                                            } finally {
                                                io_transaction = null;
                                            }
                                        }
                                    } finally {
                                        // The pinpad is closed after the attempts whatever their
                                        // outcome, including when an exception is thrown.
                                        io_client.PinpadGet().PP_Close();
                                    }
                                } else {
                                    ls_mensagem_falha = io_client.PinpadGet().ih_transacao_chave_criptografica_identificacao[lo_key_Dukpt.in_master_key_index.intValue()][1] != null ? "PinPad já possui uma chave DUKPT carregada na posição " + lo_key_Dukpt.in_master_key_index + "." : "Não encontrado configuração para realizar a injeção de chave.";
                                }
                            } else {
                                ls_mensagem_falha = "Não encontrado configuração para uso da criptografia DUKPT.";
                            }
                        } catch (Exception ex) {
                            ls_mensagem_falha = "Ocorreu erro durante a tentativa realizar a injeção de chave DUKPT.\n" + ex.getMessage();
                        }
                    } finally {
                        // The outcome is always logged, and afterwards the current transaction is
                        // always cleared, even when logging throws.
                        try {
                            if (TransactionGet() != null) {
                                if (ls_mensagem_falha == null) {
                                    if (dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE.equals(TransactionGet().is_transacao_produto)
                                            && TransactionGet().io_problem == null
                                            && DalbeTorClient.VISIBLE) {
                                        LOGGER.info("{}: {}", io_client.getClientId(), "INJECAO CHAVES\nTRANS.COMPLETADA");
                                    }
                                } else {
                                    LOGGER.error("{}: {}", io_client.getClientId(), "INJECAO CHAVES\r\n\r\nFALHA : " + ls_mensagem_falha);
                                }
                                TransactionSet(null);
                            }
                        } catch (Exception ex) {
                            TransactionSet(null);
                        }
                    }
                }

                io_transaction = lo_transacao_original;
            }
        }
    }

    /**
     * The rule is the same as in ServerTransacaoExecutar: the send repeats until the reply is not
     * null and has a client sequence number. Code 30002 is printed and then wrapped instead of
     * being rethrown unchanged.
     */
    public final void TransactionInjecaoSend(final DalbeTorTransacao ao_transaction) throws Exception {
        try {
            DalbeTorTransacao lo_transaction = null;

            do {
                Object[] lo_arguments = new Object[]{ao_transaction};

                io_wn_progress.ProcessMessageSet(ClientMensagem.processandoTransacao.mensagem());
                io_wn_progress.CloseOperationSet(0);
                lo_transaction = (DalbeTorTransacao) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSendReceive", lo_arguments), lo_arguments);
                if (lo_transaction != null) {
                    if (lo_transaction.io_problem != null) {
                        TransactionSet(lo_transaction);
                        throw lo_transaction.io_problem;
                    }

                    lo_transaction.is_resposta = dalbetor.common.DalbeTorClientUtil.TransacaoRespostaVerificar(lo_transaction.is_resposta);

                    if (lo_transaction.in_sequencial_client == null) {
                        (new RuntimeException("Problemas na transação recebida do Server: Sequencial do Client não definido.")).printStackTrace();
                        lo_transaction = null;
                    }
                }
            } while (lo_transaction == null);

            TransactionSet(lo_transaction);
        } catch (Throwable ex) {
            if (ex instanceof DalbeTorClientException) {
                DalbeTorClientException lo_ex_client = (DalbeTorClientException) ex;
                switch (lo_ex_client.in_code) {
                    case 30002 ->
                        lo_ex_client.printStackTrace();
                    default ->
                        throw lo_ex_client;
                }
            }

            if (ex instanceof DalbeTorException) {
                throw (DalbeTorException) ex;
            }

            throw new DalbeTorClientException(ex.getMessage(), ex);
        }
    }

    public final void TransactionStatisticSend(DalbeTorTransacao ao_transaction_statistic) throws Exception {
        // Finalising and setting the leg to 1 happen before the send, so the outgoing transaction
        // carries them.
        io_datastore.TransacaoFinalizar(io_client, io_client.PinpadGet());

        ao_transaction_statistic.in_perna = new VeSInteger(1L);

        try {
            // The pinpad snapshot is attached only when a total has been loaded and no snapshot is
            // already present.
            if ((io_client.PinpadGet() != null)
                    && (io_client.PinpadGet().StatisticalDataTotalGet() != null)
                    && (ao_transaction_statistic.io_estatistica_pinpad == null)) {
                ao_transaction_statistic.io_estatistica_pinpad = io_client.PinpadGet().StatisticalDataGet();
            }

            DalbeTorTransacao lo_transaction = null;

            do {
                Object[] lo_arguments = new Object[]{ao_transaction_statistic};

                io_wn_progress.ProcessMessageSet(ClientMensagem.processandoTransacao.mensagem());
                io_wn_progress.CloseOperationSet(0);
                lo_transaction = (DalbeTorTransacao) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSendReceive", lo_arguments), lo_arguments);
                if (lo_transaction != null) {
                    if (lo_transaction.io_problem != null) {
                        TransactionSet(lo_transaction);
                        throw lo_transaction.io_problem;
                    }

                    lo_transaction.is_resposta = dalbetor.common.DalbeTorClientUtil.TransacaoRespostaVerificar(lo_transaction.is_resposta);

                    if (lo_transaction.in_sequencial_client == null) {
                        (new RuntimeException("Problemas na transação recebida do Server: Sequencial do Client não definido.")).printStackTrace();
                        lo_transaction = null;
                    }
                }
            } while (lo_transaction == null);

            TransactionSet(lo_transaction);

            if (io_client.PinpadGet() != null) {
                // Pinpad statistics are reset and recorded only after a reply has been accepted. A
                // failure leaves them untouched.
                io_client.PinpadGet().StatisticalDataReset();

                io_client.TransactionStatisticRecorder();
                ForRequestWait();
            }
        } catch (Throwable ex) {
            // The failure is recorded on the statistics transaction before the exception is
            // rethrown or wrapped.
            if (ao_transaction_statistic != null) {
                ao_transaction_statistic.io_problem = ex;
            }

            if (ex instanceof DalbeTorClientException) {
                DalbeTorClientException lo_ex_client = (DalbeTorClientException) ex;
                switch (lo_ex_client.in_code) {
                    case 30002 ->
                        lo_ex_client.printStackTrace();
                    default ->
                        throw lo_ex_client;
                }
            }

            if (ex instanceof DalbeTorException) {
                throw (DalbeTorException) ex;
            }

            throw new DalbeTorClientException(ex.getMessage(), ex);
        }
    }

    /**
     * A transaction that has neither a response nor a problem is given response "078" and marked
     * for a DAC undo before the application flow continues with state 2.
     */
    public final void TransactionFeedback() throws DalbeTorClientTransactionManagerException {
        try {
            if (io_transaction != null) {
                if ((io_transaction.is_resposta == null)
                        && (io_transaction.io_problem == null)) {

                    io_transaction.is_resposta = "078";
                    io_transaction.setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DAC.name());

                }

                in_state = 2;

                AplicacaoTransacaoExecutar();
            }
        } catch (Throwable ex) {
            Throw(ex);
        }
    }

    public static class DalbeTorClientTransactionManagerException extends VeSException {

        protected DalbeTorClientTransactionManagerException(String as_message) {
            super(as_message);
        }

        protected DalbeTorClientTransactionManagerException(Throwable ao_th_cause) {
            super(ao_th_cause);
        }

        protected DalbeTorClientTransactionManagerException(String as_message, Throwable ao_th_cause) {
            super(as_message, ao_th_cause);
        }
    }
}
