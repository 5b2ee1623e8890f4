package dalbetor.client.interaction;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import lib.VeSVector;
import lib.file.VBIFile;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowContaCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowRecarregarCartaoProcessar;
import dalbetor.client.graphic.transacao.dinheiro.DalbeTorWindowTransacaoDinheiroProcessar;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteProcessar;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorClientTransactionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

    public final DalbeTorClient io_client;
    public DalbeTorClientToServer io_client_to_server;

    public String is_authorization_message = null;
    public DalbeTorWindowProcessar io_wn_processar;


    // Tratamento de excessao
    public Throwable io_excecao = null;

    /**
     * Transacao atual
     */
    private DalbeTorTransacao io_transaction;
    /**
     * State 1 means a transaction is being processed. State 2 is set on the last bill group and on
     * a phone recharge. State 0 is the idle or intermediate state.
     */
    private byte in_state;

    public DalbeTorConfiguracaoClient io_datastore;

    public ServerWindowProcess io_wn_progress;
    /**
     * Pending transactions, keyed by the client sequential number. An entry is removed in
     * TransacaoFinalizar.
     */
    private final HashMap io_mp_pending_transaction = new HashMap();

    /**
     * Recarrega o datastore a partir do arquivo de configuracao do client
     */
    private void resetDataStore() throws Exception {
        // Rebuilds the datastore from the saved client configuration file. Unlike
        // initDataStoreTransaction, it does not push the configuration to the server link.
        DalbeTorConfiguracaoData dalbeTorConfiguracaoData = (DalbeTorConfiguracaoData) VBIFile.FileToObject(io_client.NomeArquivoConfiguracaoCriar(), false);
        io_datastore = io_client_to_server.createConfiguracaoPesquisar(dalbeTorConfiguracaoData);
    }

    /**
     * Carrega o datastore da transacao de acordo com os dados de configuracao do client
     *
     */
    public void initDataStoreTransaction(DalbeTorConfiguracaoData dalbeTorConfiguracaoData) throws Exception {
        io_datastore = io_client_to_server.createConfiguracaoPesquisar(dalbeTorConfiguracaoData);
        // The server link gets the configuration of the new datastore so that both use the same
        // data.
        io_client_to_server.ConfiguracaoDataSet(io_datastore.ConfiguracaoDataGet());
        LOGGER.debug("iniciando datastore {}", (io_datastore).toString());
    }

    public void initDataStoreTransaction() throws Exception {
        DalbeTorConfiguracaoData dalbeTorConfiguracaoData = (DalbeTorConfiguracaoData) VBIFile.FileToObject(io_client.NomeArquivoConfiguracaoCriar(), false);
        initDataStoreTransaction(dalbeTorConfiguracaoData);
    }

    /**
     * Drops the current transaction and returns to state 0 to wait for the next request.
     */
    public final void ForRequestWait() {
        io_transaction = null;
        in_state = 0;
    }

    private void setContraSenha(DalbeTorTransacao transacao) {


        try {
            /**
             * garantir que o valor da contra senha seja resetado para um toda vez quando performamos a primeira transacao a
             * contraSenha não serve para nada caso não exista uma transação efetuado.
             */
            String nomeArquivoLog = io_client.NomeArquivoLogCriar();
            // The counter password comes from the transaction log file. Any failure to read or
            // cast it falls through to the catch and yields 1.
            DalbeTorUtil.TransactionResolve logTransacao = (DalbeTorUtil.TransactionResolve) VBIFile.FileToObject(nomeArquivoLog, true);
            Instant ultimaTransacao = logTransacao.getUltimaTransacaoRealizada();
            // A zero counter or no recorded last transaction starts the counter at 1.
            if (logTransacao.getContraSenha() != 0 && ultimaTransacao != null) {

                // The days are compared in UTC, because Instant truncation works on UTC days.
                Instant diaAgora = Instant.now().truncatedTo(ChronoUnit.DAYS);
                Instant diaUltimaTransacao = ultimaTransacao.truncatedTo(ChronoUnit.DAYS);
                // On a new day the counter restarts at 1.
                boolean virouDia = diaAgora.isAfter(diaUltimaTransacao);
                if (virouDia) {
                    transacao.contraSenha = VeSInteger.ONE;
                } else {
                    /**
                     * Caso a resposta não seja aprovada ou coisa do gênero e o dia não virou podemos usar a mesma contra senha anterior.
                     * Apenas em caso de sucesso devemos sumir com a contra senha atual, aumentando o contador
                     */
                    if (transacao.is_resposta != null && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(transacao.is_resposta)) {
                        // On the same day, only an approved response advances the counter. For
                        // example, a log value of 5 becomes 6, and it stays 5 otherwise.
                        transacao.contraSenha = new VeSInteger(logTransacao.getContraSenha() + 1);
                    } else {
                        transacao.contraSenha = new VeSInteger(logTransacao.getContraSenha());
                    }

                }
            } else {
                transacao.contraSenha = VeSInteger.ONE;
            }
        } catch (Throwable e) {
            // arquivo de log nao encontrado ou invalido
            LOGGER.info("definindo 1 para a contra senha por nao encontrar o arquivo de log");
            transacao.contraSenha = VeSInteger.ONE;
        }
    }

    public boolean isProcessingTransaction() {
        if (in_state == 1) {
            return true;
        }

        return false;
    }

    public final void AuthorizationMessageSet(String as_authorization_message) {
        is_authorization_message = as_authorization_message;
    }

    /**
     * The authorization message is filled with the default processing text only when none was set,
     * so a message set earlier, such as the one for boleto generation, is kept.
     */
    public final void TransactionStart(boolean ab_wait_response) throws DalbeTorException {
        if (is_authorization_message == null) {
            is_authorization_message = ClientMensagem.processandoTransacao.mensagem();
        }
        boolean terminalVisivel = DalbeTorClient.VISIBLE;
        // When the terminal is not visible, the message goes to the commercial application through
        // the automation channel instead of a window. The transaction starts only after that
        // application confirms.
        if (!terminalVisivel) {
            if (io_excecao == null) {
                DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
                lo_automation_send.automacao_coleta_retorno = new VeSInteger(0L);

                lo_automation_send.automacao_coleta_mensagem = new String[]{is_authorization_message};
                try {
                    // Waits up to 120000 ms (two minutes) for the automation side to take the
                    // message.
                    io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 120000, true, null);
                    io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                            lo_automation_send.automacao_coleta_sequencial,
                            DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
                    this.TransacaoIniciar(is_authorization_message, ab_wait_response);
                } catch (DalbeTorException ex) {
                    LOGGER.error("erro no processamento de envio da transacao ao VSPagueServer", ex);
                    // Error code 30001 is logged and swallowed, so the transaction is simply not
                    // started. Any other code is rethrown to the caller.
                    if (ex.in_code != 30001) {
                        throw ex;
                    }
                }
            } else {
                // A pending exception on an invisible terminal clears the processing window
                // instead of starting the transaction.
                io_wn_processar.TodosComponentesRemover();
            }
        } else {
            // On a visible terminal, the network-specific message 17 is used only when no
            // authorization message was set.
            TransacaoIniciar(is_authorization_message != null ? is_authorization_message : io_datastore.RedeMensagemEspecificaGet(
                    DalbeTorMessageOld.MessageGet(17), true), ab_wait_response);
        }
    }

    public final void TransacaoIniciar(String as_message, boolean ab_wait_response) throws DalbeTorException {

        // Closes whatever transaction the datastore still holds before this one is sent.
        io_datastore.TransacaoFinalizar(io_client, io_client.PinpadGet());

        // A bill payment that was switched to card payment in ContasBancariasProcessar gets its
        // original type back before it is sent. This happens only if it still holds at least one
        // bill.
        if (io_transaction != null
                && DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(io_transaction.is_tipo)
                && DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction.is_tipo_original)
                && io_transaction.TransacaoContaUltimoGet() != null) {
            io_transaction.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
        }
        // The same restore applies to phone recharges paid by card, using the last phone entry.
        if (io_transaction != null
                && DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(io_transaction.is_tipo)
                && DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(io_transaction.is_tipo_original)
                && io_transaction.TransacaoTelefoneUltimoGet() != null) {
            io_transaction.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
        }

        // Leg 1 marks the start of the transaction. TransacaoFinalizar uses leg 3 to close it.
        io_transaction.in_perna = new VeSInteger(1L);
        ServerTransacaoExecutar(ab_wait_response, as_message);
    }

    public final void TransacaoFinalizar() throws DalbeTorException {
        TransacaoFinalizar(true);
    }

    public final void TransacaoFinalizar(boolean ab_transaction_clear) throws DalbeTorException {
        // The transaction object is the lock, so finalizing and removing the pending entry happen
        // as one step for that transaction.
        synchronized (io_transaction) {
            if (ab_transaction_clear) {
                // Leg 3 is set only when the transaction will be cleared. Otherwise the current
                // leg is sent again unchanged.
                io_transaction.in_perna = new VeSInteger(3L);
            }
            ServerTransacaoExecutar(false);

            // Remover transacao pendente do hash
            io_mp_pending_transaction.remove(io_transaction.in_sequencial_client);
        }

        // The progress window is closed and the current transaction dropped only after the server
        // call and the removal from the pending map.
        if (ab_transaction_clear) {
            io_wn_progress.WindowClose();
            TransactionSet(null);
        }
    }

    public final void TransactionBatch(DalbeTorTransacao ao_transaction_lote) {
        in_state = 0;
        TransactionSet(ao_transaction_lote);
        WindowProcessarExecute(new DalbeTorWindowLoteProcessar(this, ao_transaction_lote));
    }

    public final boolean ContasBancariasProcessar(VeSVector[] ao_bills_groups) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        boolean lb_boleto_gerar = false;
        // Each group is processed in turn. Only the last group sets state 2, and every earlier
        // group leaves state 0.
        for (int ln_index = 0; ln_index < ao_bills_groups.length; ln_index++) {
            if (ln_index == (ao_bills_groups.length - 1)) {
                in_state = 2;
            } else {
                in_state = 0;
            }
            DalbeTorTransacao lo_parameters = io_transaction;

            // Adicionar transacoes conta a lista de parametros
            DalbeTorTransacao.TransacaoConta[] lo_contas = new DalbeTorTransacao.TransacaoConta[ao_bills_groups[ln_index].size()];
            ao_bills_groups[ln_index].toArray(lo_contas);

            // The sum starts at zero with two decimals. For example, bills of 10.00 and 5.50 give
            // 15.50.
            VeSDecimal ln_valor = new VeSDecimal(0L, true, 2, "###,##0.00");
            for (int ln_index_conta = 0; ln_index_conta < lo_contas.length; ln_index_conta++) {
                ln_valor = ln_valor.add(lo_contas[ln_index_conta].ValorTotalGet());
                // A bill without a payment type is treated as cash. This default is written back
                // into the bill.
                lo_contas[ln_index_conta].is_valor_pagamento_tipo =
                        (lo_contas[ln_index_conta].is_valor_pagamento_tipo == null) ?
                                DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO : lo_contas[ln_index_conta].is_valor_pagamento_tipo;
            }

            // The branch is chosen from the first bill's payment type only, so all bills in a
            // group are handled the same way.
            if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO.equals(lo_contas[0].is_valor_pagamento_tipo)) {

                // The original type is saved so that TransacaoIniciar can restore the bill-payment
                // type after the card leg.
                lo_parameters.is_tipo_original = lo_parameters.is_tipo;
                lo_parameters.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
                lo_parameters.in_valor = ln_valor;
                io_transaction.is_rede_versao = lo_parameters.is_rede_versao = io_transaction.is_rede_versao;
                lo_parameters.TransacaoContaRelacaoSet(lo_contas);
                // The leg is cleared here. TransacaoIniciar sets it to 1 before sending.
                lo_parameters.in_perna = null;

                lo_parameters.is_transacao_produto = null;
                TransactionSet(lo_parameters);

                // Coletar o valor da transacao
                ColetaConfirmacaoValor();
                // Layouts above 1 need the transaction configured on the server before the card
                // window opens. A failure is rethrown with the message of its cause.
                if (io_datastore.ConfiguracaoDataGet().getLayout() > 1) {
                    try {
                        io_client_to_server.configuraTransacao();
                    } catch (Exception e) {
                        throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException(e.getCause().getMessage());
                    }
                }
                WindowProcessarExecute(new DalbeTorWindowContaCartaoProcessar(this, io_transaction,
                        false));

            } else if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO.equals(lo_contas[0].is_valor_pagamento_tipo)) {

                // For cash, the cash amount starts as the transaction's current value.
                io_transaction.in_transacao_valor_dinheiro = TransactionGet().in_valor;

                // Coletar o valor da transacao
                ColetaConfirmacaoValor();
                WindowProcessarExecute(new DalbeTorWindowTransacaoDinheiroProcessar("Pagamento de Contas", this,
                        io_transaction));

            } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR.equals(lo_parameters.is_tipo)) {

                // Boleto generation starts the transaction right away and waits for the response.
                // A DalbeTorException here is only logged.
                lb_boleto_gerar = true;
                AuthorizationMessageSet("Gerando o boleto. Aguarde ...");

                // Adicionar transacoes conta a lista de parametros
                lo_parameters.TransacaoContaRelacaoSet(lo_contas);

                // The transaction that is started is a new DalbeTorTransacao built from the
                // parameters.
                TransactionSet(new DalbeTorTransacao(lo_parameters));
                try {
                    TransactionStart(lb_boleto_gerar);
                } catch (DalbeTorException ex) {
                    LOGGER.error("erro na execucao do TransactionStart ", ex);

                }

            } else if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CHEQUE.equals(lo_contas[0].is_valor_pagamento_tipo)) {
                // Cheque is refused for this operation and stops processing of the remaining
                // groups.
                throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Tipo de pagamento não aceito para operação realizada");
            }
        }
        return lb_boleto_gerar;
    }

    public final void TelefoneRecarregarProcessar(DalbeTorTransacao.TransacaoTelefone ao_telefone) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {

        // A phone recharge is a single step, so it is always treated as the last one (state 2).
        in_state = 2;
        DalbeTorTransacao lo_parameters = io_transaction;

        VeSDecimal ln_valor = new VeSDecimal(0L, true, 2, "###,##0.00");

        ln_valor = ao_telefone.in_telefone_valor_recarga;
        // A missing payment type defaults to cash, as for bills.
        ao_telefone.is_telefone_pagamento_tipo =
                (ao_telefone.is_telefone_pagamento_tipo == null) ? DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO : ao_telefone.is_telefone_pagamento_tipo;

        if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO.equals(ao_telefone.is_telefone_pagamento_tipo)) {

            // Keeps the original type so that TransacaoIniciar can restore it to phone recharge.
            lo_parameters.is_tipo_original = lo_parameters.is_tipo;
            lo_parameters.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
            lo_parameters.in_valor = ln_valor;
            io_transaction.is_rede_versao = lo_parameters.is_rede_versao = io_transaction.is_rede_versao;
            lo_parameters.TransacaoTelefoneaRelacaoSet(new DalbeTorTransacao.TransacaoTelefone[]{ao_telefone});
            lo_parameters.in_perna = null;

            TransactionSet(lo_parameters);

            // Coletar o valor da transacao
            ColetaConfirmacaoValor();
            WindowProcessarExecute(new DalbeTorWindowRecarregarCartaoProcessar(this, io_transaction));

        } else if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO.equals(ao_telefone.is_telefone_pagamento_tipo)) {

            io_transaction.in_transacao_valor_dinheiro = TransactionGet().in_valor;

            // Coletar o valor da transacao
            ColetaConfirmacaoValor();
            WindowProcessarExecute(new DalbeTorWindowTransacaoDinheiroProcessar("Recarga de celular", this, io_transaction));
        }
    }

    private final void ColetaConfirmacaoValor() {
        // Coleta o valor para confirmar
        boolean terminalVisivel = DalbeTorClient.VISIBLE;
        // Collection runs only on an invisible terminal. On a visible one the value is confirmed
        // through the windows instead.
        if (!terminalVisivel) {
            boolean lb_coleta_finalizada = false;
            try {
                // Repeats until the commercial application answers "Sim" or returns a new value. A
                // "Não" shows message 114 and asks again.
                while (!lb_coleta_finalizada) {
                    DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
                    DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");

                    // If the last bill does not allow its value to be changed (the flag is null or
                    // false), a yes/no confirmation is asked. Otherwise a numeric value is
                    // collected.
                    if (io_datastore.TransacaoGet().TransacaoContaUltimoGet() != null
                            && ((io_datastore.TransacaoGet().TransacaoContaUltimoGet().ib_valor_alterar == null)
                            || (io_datastore.TransacaoGet().TransacaoContaUltimoGet().ib_valor_alterar == false))) {
                        lo_automation_send.automacao_coleta_mensagem = new String[]{"Confirmar Valor: R$ "
                                + io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor.format("###,###,##0.00")};
                        lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                        lo_automation_send.automacao_coleta_tipo = "X";
                        lo_automation_send.automacao_coleta_opcao = new String[]{"Sim", "Não"};
                    } else {
                        lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                        lo_automation_send.automacao_coleta_mensagem = new String[]{"Valor R$ "
                                + io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor.format("###,###,##0.00") + " Valor Pagamento"};
                        lo_automation_send.automacao_coleta_tipo = "N";
                        lo_automation_send.automacao_coleta_mascara = ".";
                    }

                    io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 120000, true,
                            null);
                    lo_automation_receive = io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                            lo_automation_send.automacao_coleta_sequencial,
                            DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

                    // An empty or missing answer cancels the transaction.
                    if ((lo_automation_receive.automacao_coleta_informacao == null)
                            || (lo_automation_receive.automacao_coleta_informacao.length() <= 0)) {
                        throw new DalbeTorProcessamentoException(
                                "Transação cancelada: Informação não recebida da Aplicação Comercial");
                    } else {
                        if (lo_automation_receive.automacao_coleta_informacao.equals("Sim")) {
                            lb_coleta_finalizada = true;
                        } else if (lo_automation_receive.automacao_coleta_informacao.equals("Não")) {
                            lo_automation_send.Reset();
                            lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS;
                            lo_automation_send.automacao_coleta_mensagem = new String[]{io_datastore.RedeMensagemEspecificaGet(
                                    DalbeTorMessageOld.MessageGet(114), true)};
                            // The rejection notice is sent with a timeout of 0.
                            io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0,
                                    true, null);
                            io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                                    lo_automation_send.automacao_coleta_sequencial,
                                    DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
                        } else {
                            // Any answer other than "Sim" or "Não" is parsed as the new amount.
                            // The transaction value and the cash value are replaced only where the
                            // datastore transaction already had them.
                            io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor = new VeSDecimal(
                                    lo_automation_receive.automacao_coleta_informacao);
                            TransactionGet().in_valor =
                                    io_datastore.TransacaoGet().in_valor != null ? io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor : null;
                            TransactionGet().in_transacao_valor_dinheiro =
                                    io_datastore.TransacaoGet().in_transacao_valor_dinheiro != null ? io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor : null;
                            lb_coleta_finalizada = true;
                        }
                    }
                }
            } catch (DalbeTorClientException ex) {
                new DalbeTorProcessamentoException(ex);
            }

        }
    }

    /**
     * Executa a transacao no servidor com a mensagem padrao da rede.
     *
     * @param ab_answer_request boolean <code>true</code> caso seja para esperar a resposta do
     *                          servidor, <code>false</code> caso contrario.
     * @throws DalbeTorException em caso de falha na execucao da transacao.
     */
    public final void ServerTransacaoExecutar(boolean ab_answer_request) throws DalbeTorException {

        // Network-specific message 17 is the default text shown while the server runs the
        // transaction.
        ServerTransacaoExecutar(ab_answer_request, io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(17), true));
    }

}
