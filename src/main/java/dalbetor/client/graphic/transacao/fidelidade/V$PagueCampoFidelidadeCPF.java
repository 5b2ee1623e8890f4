/*
 * Collects and checks the card holder's CPF for a loyalty transaction and stores it on the
 * transaction's loyalty record. When the field is shown, the typed text is validated, and an empty
 * field falls back to PIN-pad capture behind a progress window. When the field is hidden,
 * DadoColetar asks the automation for the CPF and, if it sends none, asks the PIN-pad. The PIN-pad
 * routine is called reflectively by method name, and invalid entries are reported either to the
 * operator or to the automation. Whether the field is collected at all is decided by the
 * datastore. A fixed value from the parameters is only validated.
 */
package dalbetor.client.graphic.transacao.fidelidade;

import java.util.concurrent.TimeUnit;

import lib.ValidadorCpfCnpj;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSMethod;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;

public final class V$PagueCampoFidelidadeCPF
        extends DalbeTorCampoBaseTextoGenerico {

    private static final String MENSAGEM_CPF_SOLICITAR = "Solicite a verificação do CPF ao cliente e logo após a confirmação.";
    private static final String MENSAGEM_TRANSACAO_CANCELADA = "Transação cancelada pelo portador do cartão.";
    private static final String MENSAGEM_CONECT_PINPAD = "Conecte o PIN-Pad para efetuar esta transação.";
    private static final String MENSAGEM_CPF_INVALIDO = "Campo CPF deve conter no mínimo 11 dígitos.";

    /**
     * Eleven '#' placeholders, formatted in CPF style. The same mask is sent to the automation as
     * the collection mask.
     */
    private static String getMaskDefault() {
        return "###.###.###-##";
    }

    public V$PagueCampoFidelidadeCPF() {
        super(
                117,
                11, getMaskDefault(),
                "CPF");
    }

    /**
     * Writes into the transaction's loyalty record without a null check. The registration window
     * creates that record before its components are configured.
     */
    @Override
    protected final void DadoSet(String as_dado) {
        io_transaction_manager.TransactionGet().
                TransacaoFidelidadeGet().
                is_cpf_portador = as_dado;
    }

    /**
     * Only digits are kept, so "123.456.789-09" becomes "12345678909". Any digits are validated
     * and then handed to the base check. An empty field starts graphical PIN-pad capture instead.
     */
    @Override
    public final void DadoConsistir()
            throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
        String numeroCPF = this.getTextTrim().replaceAll("[^0-9]", "");
        if (numeroCPF.length() > 0) {
            this.consisteNumeroCpf(numeroCPF);
            super.DadoConsistir();
        } else {
            this.coletaPinpadModoGrafico();
        }
    }

    /**
     * The field is visible only when the client UI is visible and the datastore asks for
     * collection. Nothing else runs when collection is off.
     */
    @Override
    public final void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
        boolean lb_coletar = this.isCollect();
        this.setVisible(DalbeTorClient.VISIBLE ? lb_coletar : false);
        if (lb_coletar) {
            // A CPF already supplied in the parameters is validated and is not collected again.
            // Otherwise, a hidden field collects through the automation or PIN-pad and then moves
            // focus on.
            if (this.FixedValueGet()
                    != null) {
                try {
                    consisteNumeroCpf(this.FixedValueGet());
                } catch (DalbeTorProcessamentoException ex) {
                    throw ex;
                }
            } else if (!this.isVisible()) {
                DadoColetar(
                        "transacao_fidelidade_cpf_portador",
                        null);
                super.transferFocus();
            }
            super.PreConsistenciaFazer();
        }
    }

    /**
     * After the base saves the field, the datastore's CPF filter runs only if a CPF ended up on
     * the transaction's loyalty record.
     */
    @Override
    public final void DadoGravar()
            throws DalbeTorProcessamentoException {
        super.DadoGravar();
        if (io_transaction_manager.TransactionGet().
                TransacaoFidelidadeGet().
                is_cpf_portador
                != null) {
            io_transaction_manager.io_datastore.FidelidadeCPFFiltrar();
        }
    }

    @Override
    public final boolean isCollect() {
        return io_transaction_manager.io_datastore.FidelidadeCPFVerificar();
    }

    /**
     * Reads from the parameters' loyalty record, not the transaction's record that DadoSet writes.
     */
    @Override
    protected final String FixedValueGet() {
        return ParametersGet().TransacaoFidelidadeGet().
                is_cpf_portador;
    }

    /**
     * Loops until a CPF is obtained. Each round first asks the automation and falls back to the
     * PIN-pad when the reply carries no data. A false result from the PIN-pad starts another
     * automation request. Client and focus exceptions reach the caller as a
     * DalbeTorProcessamentoException.
     */
    @Override
    public void DadoColetar(String keyword, String mascara)
            throws DalbeTorProcessamentoException {

        try {
            boolean coletaFinalizada = false;
            // Pede o CPF à automação; sem resposta, tenta coletá-lo pelo PIN-Pad
            while (!coletaFinalizada) {
                // Fresh packets are built each round, so nothing from a previous attempt carries
                // over.
                DalbeTorClientToAutomation pacoteAutomacaoSend = new DalbeTorClientToAutomation("");
                DalbeTorClientToAutomation pacoteAutomacaoReceive = new DalbeTorClientToAutomation("");

                pacoteAutomacaoSend.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                pacoteAutomacaoSend.automacao_coleta_mensagem = new String[]{this.getName()};
                pacoteAutomacaoSend.automacao_coleta_tipo = "N";
                pacoteAutomacaoSend.automacao_coleta_mascara = getMaskDefault();
                // The keyword is sent only when it differs from the field's own name. If the
                // caller passes the field title instead, a warning is logged and no keyword is
                // sent.
                if (keyword != null) {
                    if (!keyword.equals(this.getName())) {
                        pacoteAutomacaoSend.automacao_coleta_palavra_chave = keyword;
                    } else {
                        LOGGER.warn(
                                "Campo \"" + this.getClass().getCanonicalName()
                                + "\" está passando novamente o título do campo ao invés da palavra-chave");
                    }
                }
                // Waits up to 120 seconds, which converts to 120000 milliseconds, for the
                // automation.
                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(
                        pacoteAutomacaoSend,
                        (int) TimeUnit.SECONDS.toMillis(
                                120),
                        true,
                        null);
                pacoteAutomacaoReceive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                        pacoteAutomacaoSend.automacao_coleta_sequencial,
                        DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

                // A non-empty reply disables the field, shows the value and runs DadoConsistir. An
                // invalid CPF therefore ends the collection with an exception instead of looping.
                if (pacoteAutomacaoReceive.automacao_coleta_informacao != null
                        && !pacoteAutomacaoReceive.automacao_coleta_informacao.isEmpty()) {
                    this.setEnabled(false);
                    this.setText(pacoteAutomacaoReceive.automacao_coleta_informacao);
                    this.DadoConsistir();
                    coletaFinalizada = true;
                } else {
                    try {
                        coletaFinalizada = coletaPinpad();
                        if (!coletaFinalizada) {
                            coletaFinalizada = false;
                        }
                    } catch (Exception ex) {
                        throw new DalbeTorClientException(ex);
                    }
                }
            }
        } catch (DalbeTorClientException | DalbeTorNoFocusChangeSign ex) {
            throw new DalbeTorProcessamentoException(ex);
        }
    }

    /**
     * Invoked by name through VeSMethod in coletaPinpadModoGrafico, so renaming it breaks that
     * call. It returns false when there is no PIN-pad, when the PIN-pad specification version is
     * too old, or when the PIN-pad service returns null.
     */
    private boolean coletaPinpad() throws Exception {
        final DalbeTorPinpad pinpad = this.io_transaction_manager.io_client.PinpadGet();
        String dadoColetado = null;

        // Compares only the first character of the version string: a version starting with '2'
        // passes and one starting with '1' does not.
        if (pinpad != null
                && pinpad.is_pinpad_especificacao_versao.charAt(0) > '1') {

            // Equal minimum and maximum ask the PIN-pad for exactly 11 digits.
            int minDigitos = 11;
            int maxDigitos = 11;
            int timeout = 60;
            this.mensagemInformacao("Coletando CPF para acumulo de pontos");
            // The loop repeats only after the catch below clears the value following a rejected
            // CPF.
            while (dadoColetado == null) {
                try {
                    dadoColetado = pinpad.servicoColetar("0007", minDigitos,
                            maxDigitos, timeout);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                if (dadoColetado == null) {
                    return false;
                }
                try {
                    // The CPF is accepted when the validator returns a non-empty result. If the
                    // validator throws, the entry is treated as invalid.
                    if (dadoColetado.length() > 0
                            && !ValidadorCpfCnpj.cpfCnpjValidar(dadoColetado).isEmpty()) {
                        // CPF aceito: grava e encerra a coleta
                        this.ParametersGet().TransacaoFidelidadeGet().is_cpf_portador = dadoColetado;
                        this.setText(dadoColetado);
                        return true;
                    }
                } catch (Exception ex) {
                    // Clearing the value makes the loop ask again. The error is shown on the
                    // PIN-pad and then either in an operator dialog or as an automation message,
                    // depending on whether the client is visible.
                    dadoColetado = null;
                    pinpad.PP_Display("CPF INVALIDO");
                    if (DalbeTorClient.VISIBLE) {
                        final VBIMensagem mensagem = new VBIMensagem(VBIWindowMessage.WARNING, VBIWindowMessage.OK_OPTIONS);
                        mensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTIONS);
                        mensagem.setMensagem("CPF inválido, tente novamente");
                        this.mensagemOperador(mensagem);
                    } else {
                        final DalbeTorClientToAutomation automationSend = new DalbeTorClientToAutomation("");
                        automationSend.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                        automationSend.automacao_coleta_mensagem = new String[]{"CPF inválido, tente novamente"};
                        this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(
                                automationSend,
                                0,
                                true,
                                null);
                        this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                                automationSend.automacao_coleta_sequencial,
                                DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs only while the field is visible, because it uses a progress window. The window is
     * closed in the finally block whether or not collection succeeds.
     */
    private void coletaPinpadModoGrafico() throws DalbeTorNoFocusChangeSign, DalbeTorProcessamentoException {
        if (this.isVisible()) {
            VeSWindowProgress window = null;

            try {
                window = new ClientWindowProgress(
                        this.ParametersGet().is_tipo,
                        null,
                        "Coletando CPF para acumulo de pontos",
                        false,
                        this.isVisible());

                VeSMethod metodoColetaInformacoesPinpad = new VeSMethod(V$PagueCampoFidelidadeCPF.this, "coletaPinpad", null);

                try {
                    window.MethodExecute(metodoColetaInformacoesPinpad,
                            null);
                } catch (Exception e) {
                    // On failure, a visible client shows the exception and tells the owning window
                    // to abort and close. A hidden client reports a cancelled transaction and
                    // removes every component from the processing window.
                    if (DalbeTorClient.VISIBLE) {
                        this.io_transaction_manager.io_client.new V$PagueClientWindowException(e);
                        this.coletaEncerrar();
                    } else {
                        this.io_transaction_manager.io_client.new V$PagueClientWindowException(
                                null,
                                "Transação cancelada",
                                false,
                                null);
                        this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
                    }
                }
            } finally {
                window.WindowClose();
            }
        }
    }

    /**
     * Sends the text to the automation only when the field is hidden. A failed exchange shows the
     * error and removes every component from the processing window.
     */
    private void mensagemInformacao(String as_message) {
        if (!this.isVisible()) {
            final DalbeTorClientToAutomation sendAutomacao = new DalbeTorClientToAutomation("");
            sendAutomacao.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
            sendAutomacao.automacao_coleta_mensagem = new String[]{as_message};
            try {
                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(
                        sendAutomacao,
                        0,
                        true,
                        null);
                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                        sendAutomacao.automacao_coleta_sequencial,
                        DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

            } catch (Exception ex) {
                this.io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
                this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
            }
        }
    }

    /**
     * Repeats the digit stripping so raw or masked input is accepted. An empty result passes
     * unchecked. Any validator exception becomes a DalbeTorProcessamentoException with code 30106.
     */
    private void consisteNumeroCpf(String cpf) throws DalbeTorProcessamentoException {
        String numeroCPF = cpf.replaceAll("[^0-9]", "");
        try {
            if (numeroCPF.length() > 0) {
                ValidadorCpfCnpj.cpfCnpjValidar(numeroCPF);
            }
        } catch (Exception ex) {
            throw new DalbeTorProcessamentoException("Campo CPF inválido.",
                    30106);
        }
    }

    /**
     * Sends the abort-and-close command to the window that owns this field.
     */
    private void coletaEncerrar() {
        DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(
                this,
                DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
    }
}
