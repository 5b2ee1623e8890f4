/*
 * Puts a "Consultar" button on the card-transaction window that runs a linked query, such as an
 * installment or address lookup, before the main transaction goes on. DadoConsistir first obtains
 * cardholder confirmation in the way the datastore status selects, then sends a query transaction
 * through the manager's progress-backed call. It shows the receipts or the network's reply,
 * restores the datastore state saved before the query, and asks whether to continue.
 * PreConsistenciaFazer and isCollect both depend on TransacaoConsultaVinculadaVerificar, so the
 * button is hidden and not collected when no linked query exists. addNotify anchors the button
 * near the right edge of its window.
 */
package dalbetor.client.graphic.transacao.cartao;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.graphic.window.VBIWindowPrintTextShow;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSMethod;

import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Botao de consulta vinculada a transacao de cartao.
 */
public final class DalbeTorBotaoCartaoConsultaGenerica extends DalbeTorBotaoBaseGenerico
{
    /**
     * Custom labels for the yes/no dialogs: showOptionDialog returns the chosen index, so "Sim" is
     * index 0 (YES_OPTION), and passing is_options[1] makes "Não" the initially selected choice.
     */
    final String[] is_options = new String[]{"Sim", "Não",};

    public DalbeTorBotaoCartaoConsultaGenerica()
    {
        super("Consultar");
        // The fixed 80x30 size is the width that addNotify uses to place the button against the
        // right border.
        this.setSize(80, 30);
    }

    /**
     * Confirmar a transacao com senha no pinpad.
     *
     * @return true se confirmada e com informacao criptografada
     * @throws dalbetor.exception.DalbeTorProcessamentoException
     */
    private final boolean PinPadConfirmacaoComSenha() throws DalbeTorProcessamentoException
    {
        // The loop ends once the pinpad confirms or the operator accepts cancellation through the
        // ask-cancel action.
        boolean lb_cancelar = false;
        boolean lb_confirmado;

        do
        {
            try
            {
                io_transaction_manager.io_client.PinpadGet().TransactionWithPasswordConfirm();
                lb_confirmado = true;
            }
            catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledException ex)
            {
                // Only a cancellation made by the cardholder is reported through the client's
                // window exception; any other pinpad cancellation just leads to the ask-cancel
                // prompt.
                if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException)
                {
                    io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
                }
                lb_confirmado = false;
            }
            catch (Exception ex)
            {
                // Any non-cancel pinpad failure leaves the loop at once as a processing exception.
                throw new DalbeTorProcessamentoException(ex);
            }

            // tratar o cancelamento
            if (!lb_confirmado)
            {
                // The ask-cancel action is fetched from this component's action map and run
                // directly, and StatusCanceladoGet reports whether the operator chose to cancel;
                // if not, the pinpad confirmation is retried.
                DalbeTorWindowTransacaoProcessar.ActionAskCancel lo_action_cancel =
                        (DalbeTorWindowTransacaoProcessar.ActionAskCancel) getActionMap().get(DalbeTorWindowTransacaoProcessar.COMMAND_ASK_CANCEL);
                lo_action_cancel.actionPerformed(null);
                lb_cancelar = lo_action_cancel.StatusCanceladoGet();
            }
        }
        while (!lb_confirmado && !lb_cancelar);

        // Confirmation alone is not enough: the pinpad must also have produced encrypted
        // transaction data, otherwise the result is false.
        if (lb_confirmado && (io_transaction_manager.io_client.PinpadGet().ih_transacao_informacao_criptografada != null))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Levar dados para o objeto
     *
     * @throws dalbetor.exception.DalbeTorProcessamentoException
     */
    @Override
    public final void DadoGravar() throws DalbeTorProcessamentoException
    {
    }

    /**
     * Validar a entrada de dados
     *
     * @throws Exception, DalbeTorNoFocusChangeSign
     */
    @Override
    public final void DadoConsistir() throws Exception, DalbeTorNoFocusChangeSign
    {
        // Local flag that gates the whole query: each failed or refused confirmation below clears
        // it, and the window is then closed without sending.
        boolean ib_transaction_send = true;
        Byte ln_confirmacao_portador = io_transaction_manager.io_datastore.StatusConfirmacaoPortadorGet(io_transaction_manager.io_client.PinpadGet());
        boolean ib_confirmar = true;

        // Statuses other than the three tested here skip cardholder confirmation and go straight
        // to the query.
        if (ln_confirmacao_portador == DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_SIMPLES)
        {
            // While the confirmation dialogs are open, the default button follows focus, so Enter
            // activates whichever option is focused; this is reset to false once the loop ends.
            UIManager.put("Button.defaultButtonFollowsFocus", true);

            while (ib_confirmar)
            {
                try
                {
                    // If the pinpad does not show the confirmation, the operator is asked with
                    // catalogue message 14; "Sim" abandons the query, and "Não" or closing the
                    // dialog (index -1) retries the pinpad via continue.
                    if (!io_transaction_manager.io_client.PinpadGet().ConfirmMessageDisplay())
                    {
                        int ln_resposta = JOptionPane.showOptionDialog(
                                null,
                                io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14), false),
                                "",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                is_options,
                                is_options[1]);

                        if (ln_resposta == JOptionPane.YES_OPTION)
                        {
                            ib_transaction_send = false;
                        }
                        else
                        {
                            continue;
                        }
                    }

                    ib_confirmar = false;
                }
                catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ex)
                {
                    // The same question is asked after a cardholder cancel; only "Sim" reports the
                    // cancel and stops, while any other answer loops back to the pinpad.
                    int ln_resposta = JOptionPane.showOptionDialog(
                            null,
                            io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14), false),
                            "",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            is_options,
                            is_options[1]);

                    if (ln_resposta == JOptionPane.YES_OPTION)
                    {
                        io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
                        ib_transaction_send = false;
                        ib_confirmar = false;
                    }
                }
            }

            UIManager.put("Button.defaultButtonFollowsFocus", false);
        }
        else if (ln_confirmacao_portador == DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_COM_SENHA)
        {
            // Password confirmation must both succeed and yield encrypted data, otherwise the
            // query is not sent.
            if (!this.PinPadConfirmacaoComSenha())
            {
                ib_transaction_send = false;
            }
        }
        else if (ln_confirmacao_portador == DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA)
        {
            ib_transaction_send = false;

            // Thrown before any send; the message comes from catalogue entry 14's sibling entry 20
            // in its network-specific form.
            throw new DalbeTorProcessamentoException(
                    io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(20), false));
        }

        if (ib_transaction_send)
        {
            boolean lb_verifica = true;
            DalbeTorTransacao lo_transacao_consulta;
            // The base consistency check runs before the state is captured, so its effects are
            // part of what stateRecovery later restores.
            super.DadoConsistir();
            // The datastore state is captured before the query modifies the datastore transaction,
            // so the pending transaction can be put back afterwards.
            DalbeTorConfiguracaoClient lo_state = io_transaction_manager.DatastoreGet().getState();
            lo_transacao_consulta = io_transaction_manager.io_datastore.TransacaoGet();
            // A product list that contains the installment-query code turns the query into a
            // financed consultation; any other product gives the address consultation.
            lo_transacao_consulta.is_tipo =
                    lo_transacao_consulta.is_transacao_produto.contains(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS)
                    ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO
                    : DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO;

            if (lo_transacao_consulta.is_tipo.equalsIgnoreCase(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO))
            {
                lo_transacao_consulta.is_resposta_video = "<COMPROVANTE>";
            }
            io_transaction_manager.io_datastore.TransacaoFinalizar(io_transaction_manager.io_client, io_transaction_manager.io_client.PinpadGet());

            try
            {
                try
                {
                    // The send is run reflectively as TransactionSendReceive on
                    // io_client_to_server through ProcessAdd with a "Consultando..." progress
                    // label, and the returned object replaces the local query transaction.
                    lo_transacao_consulta = (DalbeTorTransacao) (io_transaction_manager.ProcessAdd(
                            new VeSMethod(io_transaction_manager.io_client_to_server, "TransactionSendReceive", new Class<?>[]
                                    {
                                        DalbeTorTransacao.class
                                    }),
                            new Object[]
                            {
                                lo_transacao_consulta
                            },
                            Boolean.TRUE,
                            "Consultando...",
                            null));

                    if (lo_transacao_consulta.io_problem == null)
                    {
                        // The first "<REIMPRESSAO>" marker is removed from each receipt copy
                        // before display, so a query receipt does not carry that marker when
                        // shown.
                        String is_comprovante_primeira_via = (lo_transacao_consulta.is_comprovante_primeira_via == null)
                                ? null
                                : lo_transacao_consulta.is_comprovante_primeira_via.replaceFirst("<REIMPRESSAO>", "");
                        String is_comprovante_segunda_via = (lo_transacao_consulta.is_comprovante_segunda_via == null)
                                ? null
                                : lo_transacao_consulta.is_comprovante_segunda_via.replaceFirst("<REIMPRESSAO>", "");
                        String is_comprovante_resumido = (lo_transacao_consulta.is_comprovante_resumido == null)
                                ? null
                                : lo_transacao_consulta.is_comprovante_resumido.replaceFirst("<REIMPRESSAO>", "");

                        // Any non-empty copy triggers display of all non-null copies joined in
                        // order with CRLF; for example, first "A" and summary "C" with no second
                        // copy give "A\r\nC".
                        if (((is_comprovante_primeira_via != null) && (is_comprovante_primeira_via.length() > 0))
                                || ((is_comprovante_segunda_via != null) && (is_comprovante_segunda_via.length() > 0))
                                || ((is_comprovante_resumido != null) && (is_comprovante_resumido.length() > 0)))
                        {
                            io_transaction_manager.io_client.ComprovanteMostrar(
                                    (is_comprovante_primeira_via != null ? (is_comprovante_primeira_via + "\r\n") : "")
                                    + (is_comprovante_segunda_via != null ? (is_comprovante_segunda_via + "\r\n") : "")
                                    + (is_comprovante_resumido != null ? is_comprovante_resumido : ""),
                                    false);
                        }
                        else if ((lo_transacao_consulta.is_resposta_video == null) || (lo_transacao_consulta.is_resposta_video.trim().length() == 0))
                        {
                            VBIWindowMessage.ErrorShow("Operação negada pela rede.");
                        }
                        else
                        {
                            // A form feed splits the reply into an error text and a printable
                            // text; "Erro\fDetalhe" shows "Erro" as an error and "Detalhe" in the
                            // text window, while "\fDetalhe" shows only the text window.
                            if (lo_transacao_consulta.is_resposta_video.contains("\f"))
                            {
                                String[] ls_mensagem = lo_transacao_consulta.is_resposta_video.split("\f");
                                if ((ls_mensagem[0] != null) && (ls_mensagem[0].length() > 0))
                                {
                                    VBIWindowMessage.ErrorShow(ls_mensagem[0]);
                                }
                                if ((ls_mensagem.length > 1) && (ls_mensagem[1] != null) && (ls_mensagem[1].length() > 0))
                                {
                                    new VBIWindowPrintTextShow(ls_mensagem[1], false, false);
                                }
                            }
                            else
                            {
                                VBIWindowMessage.ErrorShow(lo_transacao_consulta.is_resposta_video);
                            }
                        }
                    }
                }
                catch (VeSWindowProgress.VeSWindowProgressException ex)
                {
                    // A progress-window exception is treated as no problem, so the finally block
                    // rethrows nothing for it.
                    lo_transacao_consulta.io_problem = null;
                }
                catch (Throwable ex)
                {
                    // Any other failure is stored on the transaction so that the finally block
                    // turns it into a processing exception.
                    lo_transacao_consulta.io_problem = ex;
                }
                finally
                {
                    // tratar o problema
                    if (lo_transacao_consulta.io_problem != null)
                    {
                        // The finally block also rethrows a problem returned inside a successful
                        // reply, and the outer catch then reports it through the client's window
                        // exception instead of passing it up.
                        if (lo_transacao_consulta.io_problem instanceof DalbeTorProcessamentoException)
                        {
                            throw (DalbeTorProcessamentoException) lo_transacao_consulta.io_problem;
                        }
                        else
                        {
                            throw new DalbeTorProcessamentoException(lo_transacao_consulta.io_problem);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
            }

            // recuperar o estado do transação
            io_transaction_manager.DatastoreGet().stateRecovery(lo_state);
            // After recovery the manager's current transaction is taken again from the datastore,
            // so later steps work on the original transaction and not on the query.
            io_transaction_manager.TransactionSet(io_transaction_manager.io_datastore.TransacaoGet());

            if (lb_verifica)
            {
                UIManager.put("Button.defaultButtonFollowsFocus", true);

                int ln_resposta = JOptionPane.showOptionDialog(
                        null,
                        "Deseja continuar com a transação?",
                        "",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        is_options,
                        is_options[1]);

                UIManager.put("Button.defaultButtonFollowsFocus", false);

                // "Sim" resets the processing window so the transaction continues; "Não" or
                // closing the dialog closes the window.
                if (ln_resposta == JOptionPane.YES_OPTION)
                {
                    DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_RESET_WINDOW_PROCESS);
                }
                else
                {
                    DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_CLOSE_WINDOW);
                }
            }
            else
            {
                DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_CLOSE_WINDOW);
            }
        }
        else
        {
            DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_CLOSE_WINDOW);
        }
    }

    /**
     * Montar os dados para coletar alguma informação.
     *
     * @throws dalbetor.exception.DalbeTorProcessamentoException
     */
    @Override
    public final void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        // verificar se possui opção de consulta.
        if (!io_transaction_manager.io_datastore.TransacaoConsultaVinculadaVerificar())
        {
            // Hidden when the datastore reports no linked query for this transaction, which
            // matches isCollect returning false.
            this.setVisible(false);
        }
    }

    /**
     * Coisas a serem feitas quando o botao entra no container. Neste caso, ele
     * e posicionado junto a borda direita da janela.
     */
    @Override
    public final void addNotify()
    {
        super.addNotify();
        // The x position keeps a 20-pixel margin from the window's right edge, for example a
        // 600-wide window and this 80-wide button give x = 600 - 100 = 500; the y position is
        // unchanged.
        this.setLocation(SwingUtilities.getWindowAncestor(this).getWidth() - (this.getWidth() + 20), this.getY());
    }

    /**
     * Coletar: processamento alternativo que pode ser fornecido pela camada de
     * interação com usuário para tratar o processamento atual da camada de
     * negócios desde que informadas em ConsistirNegocios.
     *
     * @return boolean: se positivo, executar.
     */
    @Override
    public final boolean isCollect()
    {
        boolean ib_collect = false;
        try
        {
            // A failure to search the configuration is printed and leaves the result false, so the
            // button is not collected.
            ib_collect = io_transaction_manager.io_datastore.TransacaoConsultaVinculadaVerificar();
        }
        catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
        {
            ex.printStackTrace();
        }

        return ib_collect;
    }
}
