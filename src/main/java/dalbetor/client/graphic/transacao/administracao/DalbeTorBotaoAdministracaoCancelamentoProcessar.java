/*
 * Confirms and sends the cancellation of an earlier card, PIX or bill-payment transaction.
 * TransactionToServerSendAndReceive fills in the amount and builds a confirmation text. It then
 * either asks the operator in a dialog (visible client) or sends the text to the commercial
 * application and requires the answer "Sim". Once confirmed, chip or contactless cancellations
 * that need the final cryptogram run GoOnChip on the pinpad. Last, the inherited send flags
 * ib_transaction_send and ib_transaction_wait are set and the superclass send is called. In
 * automation mode, every failure is shown as a window exception and the processing window's
 * components are removed.
 */
package dalbetor.client.graphic.transacao.administracao;

import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSNumber;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public final class DalbeTorBotaoAdministracaoCancelamentoProcessar extends DalbeTorBotaoBaseProcessarGenerico {
    /**
     * The two options offered to the commercial application; its answer must equal OPCAO_SIM
     * exactly, so any other text, including a different letter case, ends the cancellation.
     */
    private static final String OPCAO_SIM = "Sim";
    private static final String OPCAO_NAO = "Não";
    private static final String MENSAGEM_CHIP_PROCESSAR = "Processando o cartão com CHIP";
    private static final String MENSAGEM_SENHA_COLETAR = "AGUARDE A SENHA";
    private static final String MENSAGEM_GOC_NEGADO_PELO_CARTAO = "NEGADO PELO CARTÃO";

    public Thread io_th_password = null;

    /**
     * The button is only enabled when the client runs with a visible interface; in automation mode
     * the flow is driven without a click.
     */
    public DalbeTorBotaoAdministracaoCancelamentoProcessar() {
        this.setEnabled(DalbeTorClient.VISIBLE);
    }

    /**
     * Overrides the inherited check with an empty body, so no verification of the received
     * transaction happens at this level.
     */
    @Override
    protected final void TransactionReceivedVerify() throws Exception {
    }

    @Override
    protected final void TransactionToServerSendAndReceive() throws Exception {
        // The same transaction object is read and updated below: in_valor may be filled in, and
        // the built texts read its fields.
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        // The window's ask-cancel action is kept so the confirmation loop can stop once that
        // action reports the transaction as cancelled.
        DalbeTorWindowTransacaoProcessar.ActionAskCancel lo_al_cancel = (DalbeTorWindowTransacaoProcessar.ActionAskCancel)
                getActionMap().get(DalbeTorWindowTransacaoProcessar.COMMAND_ASK_CANCEL);

        // A transaction without a sequential number may only be cancelled when the card
        // administrator allows the cancellation date; otherwise message 11 is raised with "Data da
        // transação original" as its argument.
        if (lo_transaction.in_sequencial == null &&
                !io_transaction_manager.io_datastore.AdministradoraPermiteDataCancelamento(io_transaction_manager.TransactionGet(), false)) {
            throw new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                    DalbeTorMessageOld.MessageGet(11),
                    new Object[]{"Data da transação original"}, false));
        }

        // With no amount given, the whole original amount is cancelled, for example an original of
        // 150.00 gives 150.00. The texts below format in_valor, so it must be set first.
        if (lo_transaction.in_valor == null) {
            lo_transaction.in_valor = lo_transaction.in_valor_original;
        }

        // A prepared answer exists only when exactly one transaction option is present; with none
        // or with two or more, ls_message stays null and a confirmation text is built.
        String ls_message = lo_transaction.is_transacao_opcao != null && lo_transaction.is_transacao_opcao.length == 1
                ? lo_transaction.is_transacao_opcao[0] : null;

        // Amex cancellations reference the network NSU when it is known
        VeSInteger ln_nsu = DalbeTorClientUtil.TRANSACAO_REDE_AMEX.equals(lo_transaction.is_rede) &&
                lo_transaction.in_nsu_rede != null ? lo_transaction.in_nsu_rede : lo_transaction.in_nsu_original;

        if (DalbeTorClient.VISIBLE) {
            // Asks again until the operator answers yes or the cancel action reports cancelled.
            // ls_message keeps its value between rounds, so the text is built only on the first
            // pass.
            do {
                if (ls_message == null) {
                    // A bill-payment original cancelled through the administration cancel type
                    // gets the payment text, with no card number.
                    if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(lo_transaction.is_tipo_original) &&
                            DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(lo_transaction.is_tipo)) {
                        ls_message = this.MensagemCancelamentoConta(lo_transaction);
                    } else {
                        // The pre-authorization text is used only for the two Redecard networks
                        // and only when a pre-authorization amount exists. Otherwise message 59 is
                        // filled with a card line, or "PIX" for digital payments. Both NSUs are
                        // zero-padded to six digits, so 1234 prints as 001234.
                        ls_message = (DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transaction.is_rede) ||
                                DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transaction.is_rede)) &&
                                lo_transaction.in_preautorizacao_valor != null
                                ? new StringBuilder("Confirma o cancelamento desta Pré-Autorização ?\n\n")
                                        .append("CARTÃO  ").append(DalbeTorClientUtil.CartaoNumeroEditar(
                                                new String(lo_transaction.TransacaoCartaoGet().ih_cartao_numero), "ABCDEF?????WXYZ",
                                                "####################", '*')).append("\n")
                                        .append("DATA  ").append(lo_transaction.id_transacao_original.toString("dd/MM/yyyy")).append("\n")
                                        .append("VALOR PRE-AUTORIZACAO  ").append(lo_transaction.in_valor_original.format("#,###,###,##0.00")).append("\n")
                                        .append("NSU  ").append(VeSNumber.format(lo_transaction.in_nsu_original.floatValue(), "000000")).append("\n")
                                        .append("\n")
                                        .toString()
                                : DalbeTorMessageOld.MessageGet(59)
                                .toString(new StringBuilder(!DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(lo_transaction.is_tipo_original)
                                                ? new StringBuilder("CARTÃO  ")
                                                .append(DalbeTorClientUtil.CartaoNumeroEditar(
                                                        new String(lo_transaction.TransacaoCartaoGet().ih_cartao_numero), "ABCDEF?????WXYZ",
                                                        "####################", '*'))
                                                .toString()
                                                : "PIX     ")
                                        .append("\n")
                                        .append("DATA  ").append(lo_transaction.id_transacao_original.toString("dd/MM/yyyy")).append("\n")
                                        .append("VALOR VENDA  ").append(lo_transaction.in_valor_original.format("#,###,###,##0.00")).append("\n")
                                        .append("VALOR A CANC. ").append(lo_transaction.in_valor.format("#,###,###,##0.00")).append("\n")
                                        .append("DOC  ").append(VeSNumber.format(ln_nsu, "000000")).append("\n")
                                        .append("\n")
                                        .toString());
                    }
                }

                // Question dialog whose default choice is yes, so confirming without changing the
                // choice proceeds.
                VBIMensagem mensagemOperador = new VBIMensagem(VBIWindowMessage.QUESTION,
                        VBIWindowMessage.TypeOptionDefaultGet(VBIWindowMessage.QUESTION));
                mensagemOperador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);
                mensagemOperador.setMensagem(ls_message);

                // Yes marks the transaction to be sent and waited for. No sends the ask-cancel
                // command to the window. If that does not set the cancelled status, the loop asks
                // the same question again.
                if (this.mensagemOperador(mensagemOperador) == VBIWindowMessage.YES_OPTION) {
                    ib_transaction_send =
                            ib_transaction_wait = true;
                } else {
                    ib_transaction_send = false;
                    DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this,
                            DalbeTorWindowTransacaoProcessar.COMMAND_ASK_CANCEL);
                }
            }

            while (!ib_transaction_send && !lo_al_cancel.StatusCanceladoGet());

            // Leaving here means the operator cancelled, and the server is never contacted.
            if (!ib_transaction_send) {
                return;
            }

            // Chip cancellations run GoOnChip first; a card refusal raises "NEGADO PELO CARTÃO"
            // out of this method. Otherwise, Banesecard with password confirmation configured for
            // the pinpad asks the pinpad to confirm the password.
            if (this.CriptogramaFinalColetar()) {
                this.GoOnChipExecutar();
            } else if (DalbeTorClientUtil.TRANSACAO_REDE_BANESECARD.equals(lo_transaction.is_rede) &&
                    DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_COM_SENHA ==
                            io_transaction_manager.io_datastore.StatusConfirmacaoPortadorGet(io_transaction_manager.io_client.PinpadGet())) {
                io_transaction_manager.io_client.PinpadGet().TransactionWithPasswordConfirm();
            }

            super.TransactionToServerSendAndReceive();
        } else {
            // Automation path. Any exception raised here, including a refusal from GoOnChip or the
            // server send, is caught below rather than propagated.
            try {
                if (ls_message == null) {
                    DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
                    DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");

                    if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(lo_transaction.is_tipo_original) &&
                            DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(lo_transaction.is_tipo)) {
                        lo_automation_send.automacao_coleta_mensagem = new String[]{this.MensagemCancelamentoConta(lo_transaction)};
                    } else {
                        // Unlike the dialog path, this text starts with a transaction question and
                        // has no pre-authorization variant.
                        lo_automation_send.automacao_coleta_mensagem = new String[]{
                                new StringBuilder(322)
                                        .append("Confirma o cancelamento desta transação ?\n")
                                        .append(DalbeTorMessageOld.MessageGet(59)
                                                .toString (new StringBuilder(!DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(lo_transaction.is_tipo_original)
                                                                ? new StringBuilder("CARTÃO  ")
                                                                .append(DalbeTorClientUtil.CartaoNumeroEditar(
                                                                        new String(lo_transaction.TransacaoCartaoGet().ih_cartao_numero), "ABCDEF?????WXYZ",
                                                                        "####################", '*'))
                                                                .toString()
                                                                : "PIX     ")
                                                        .append("\n")
                                                        .append("DATA  ").append(lo_transaction.id_transacao_original.toString("dd/MM/yyyy")).append("\n")
                                                        .append("VALOR VENDA  ").append(lo_transaction.in_valor_original.format("#,###,###,##0.00")).append("\n")
                                                        .append("VALOR A CANC. ").append(lo_transaction.in_valor.format("#,###,###,##0.00")).append("\n")
                                                        .append("DOC  ").append(VeSNumber.format(ln_nsu, "000000")).append("\n")
                                                        .append("\n")
                                                        .toString()
                                                ))
                                        .toString()
                        };
                    }

                    // Type "X" with options Sim/Não asks the commercial application to pick one of
                    // the offered choices.
                    lo_automation_send.automacao_coleta_retorno =
                            DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                    lo_automation_send.automacao_coleta_tipo = "X";
                    lo_automation_send.automacao_coleta_opcao = new String[]{OPCAO_SIM, OPCAO_NAO};

                    // The reply is matched using the sequential number taken from the sent object
                    // after Send returns.
                    io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);

                    lo_automation_receive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                            lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

                    // An empty reply counts as no reply.
                    ls_message = lo_automation_receive.automacao_coleta_informacao != null &&
                            lo_automation_receive.automacao_coleta_informacao.length() > 0
                            ? lo_automation_receive.automacao_coleta_informacao : null;
                }

                // No reply is a processing error. Any reply other than "Sim" is a client error,
                // and both end in the catch below.
                if (ls_message == null) {
                    throw new DalbeTorProcessamentoException("Transação cancelada: Informação não recebida da Aplicação Comercial");
                } else if (!OPCAO_SIM.equals(ls_message)) {
                    throw new DalbeTorClientException("Transação cancelada: selecionada a opção <Não> na tela de confirmação dos dados para o cancelamento");
                }

                // Only GoOnChip runs here; the Banesecard password confirmation done on the dialog
                // path is not repeated in automation mode.
                if (this.CriptogramaFinalColetar()) {
                    this.GoOnChipExecutar();
                }

                ib_transaction_send =
                        ib_transaction_wait = true;

                super.TransactionToServerSendAndReceive ();
            } catch (Exception ex) {
                io_transaction_manager.io_client.new V$PagueClientWindowException(null, VeSException.MessageGet(ex), false, null);
                io_transaction_manager.io_wn_processar.TodosComponentesRemover();
            }
        }
    }

    /**
     * Text for cancelling a bill payment. The NSU is appended from in_nsu_rede as it is, without
     * the six-digit padding used for card texts.
     */
    private final String MensagemCancelamentoConta (DalbeTorTransacao ao_transaction) {
        return new StringBuilder(323)
                .append("Confirma o cancelamento deste Pagamento ?\n\n")
                .append("DATA ").append(ao_transaction.id_transacao_original.toString("dd/MM/yyyy")).append("\n")
                .append("VALOR PAGAMENTO ").append(ao_transaction.in_valor_original.format("#,###,###,##0.00")).append("\n")
                .append("VALOR A CANC. ").append(ao_transaction.in_valor.format("#,###,###,##0.00")).append("\n")
                .append("NSU ").append(ao_transaction.in_nsu_rede)
                .toString();
    }

    // Chip or contactless cancellations that need the card's final cryptogram
    private final boolean CriptogramaFinalColetar ()
            throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {

        // True only when all three hold: the card was read by chip or contactless; the network is
        // Cielo or Banesecard, the network is unset, or the AID is configured to collect a
        // password; and the type is administration cancel. Because of short-circuiting, the
        // configuration lookup, which can throw, runs only for other networks.
        if (("Circuito Integrado".equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada) ||
                "Contactless".equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) &&
                (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede) ||
                        DalbeTorClientUtil.TRANSACAO_REDE_BANESECARD.equals(io_transaction_manager.TransactionGet().is_rede) ||
                        isColetarSenhaCancelamento() ||
                        io_transaction_manager.TransactionGet().is_rede == null) &&
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo)) {
            return true;
        }

        return false;
    }

    /**
     * Maps the pinpad's acquirer and record index to a configuration index and an AID array index.
     * It then reads that AID's chip flag, treating a null flag as false.
     */
    private boolean isColetarSenhaCancelamento() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        DalbeTorPinpad ad_pinpad = io_transaction_manager.io_client.PinpadGet();

        // Without a pinpad or without card acquirer data there is nothing to look up, so no
        // password is required.
        if (ad_pinpad == null || ad_pinpad.in_cartao_rede_adquirente == null ||
                ad_pinpad.in_cartao_registro_indice == null) {
            return false;
        }

        int acquirerIndex = io_transaction_manager.DatastoreGet().EMVIndexToNet(ad_pinpad.in_cartao_rede_adquirente.intValue(),
                ad_pinpad.in_cartao_registro_indice.intValue());
        int aidIndex = io_transaction_manager.DatastoreGet().AIDIndexToArrayIndex(acquirerIndex, ad_pinpad.in_cartao_registro_indice.intValue());

        DalbeTorValorLojaRedeConfiguracao lo_valor_loja =
                io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[acquirerIndex].io_valor_loja_rede;

        if (lo_valor_loja.io_chip[aidIndex].isColetarSenhaCancelamento() != null &&
                lo_valor_loja.io_chip[aidIndex].isColetarSenhaCancelamento()) {
            return true;
        }

        return false;
    }

    /**
     * In automation mode the commercial application is first told whether a password is awaited or
     * the chip is being processed. Any pinpad failure is logged and replaced by the single "NEGADO
     * PELO CARTÃO" client exception.
     */
    private final void GoOnChipExecutar () throws DalbeTorClientException {
        try {
            if (!DalbeTorClient.VISIBLE) {
                this.DadoColetar(io_transaction_manager.io_datastore.TransacaoChipObrigatorioColetarSenha()
                        ? MENSAGEM_SENHA_COLETAR : MENSAGEM_CHIP_PROCESSAR);
            }

            io_transaction_manager.io_client.PinpadGet().PP_GoOnChip ();
        } catch (Exception ex) {
            LOGGER.info(MENSAGEM_GOC_NEGADO_PELO_CARTAO);
            throw new DalbeTorClientException(MENSAGEM_GOC_NEGADO_PELO_CARTAO);
        }
    }

    /**
     * Sends a message with no options and waits for its confirmation. Errors are shown and the
     * window cleared here, so callers such as GoOnChipExecutar go on to the pinpad regardless.
     */
    private final void DadoColetar(String as_message) {
        DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");

        lo_automation_send.automacao_coleta_retorno =
                DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
        lo_automation_send.automacao_coleta_mensagem = new String[]{as_message};

        try {
            io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);

            io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                    lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
        } catch (Exception ex) {
            io_transaction_manager.io_client.new V$PagueClientWindowException(null, VeSException.MessageGet(ex), false, null);
            io_transaction_manager.io_wn_processar.TodosComponentesRemover();
        }
    }

    @Override
    public final boolean isCollect() {
        return true;
    }
}
