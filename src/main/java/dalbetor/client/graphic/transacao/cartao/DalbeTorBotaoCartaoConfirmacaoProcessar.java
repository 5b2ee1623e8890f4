/*
 * Confirms a pending card transaction from a processing window, and reports the outcome either in
 * dialogs or, when the client runs without a screen, through DadoColetar.
 * TransactionToServerSendAndReceive clears the wait and send flags. It asks the transaction
 * manager to mark the pending transaction as confirmed, but only when the amount has not changed,
 * and it reports success, failure or divergence to the operator. TransactionResultOnVideoShow runs
 * its display logic only while ib_transaction_wait is set, which the send step in this class
 * clears. In every branch, DalbeTorClient.VISIBLE chooses between a window and DadoColetar.
 */
package dalbetor.client.graphic.transacao.cartao;

import javax.swing.JOptionPane;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;

public final class DalbeTorBotaoCartaoConfirmacaoProcessar
        extends DalbeTorBotaoBaseProcessarGenerico
{
    public DalbeTorBotaoCartaoConfirmacaoProcessar()
    {
        // The button is enabled only when the client runs with a visible interface.
        setEnabled(DalbeTorClient.VISIBLE);
    }

    /**
     * The override leaves the check of the received transaction empty, so nothing is verified
     * after the exchange.
     */
    @Override
    protected void TransactionReceivedVerify() throws Exception
    {
    }

    @Override
    protected void TransactionResultOnVideoShow()
    {
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

        // Only runs while a reply is being awaited; TransactionToServerSendAndReceive in this
        // class sets this flag to false before it does anything else.
        if (this.ib_transaction_wait)
        {
            if (lo_transaction.io_problem == null)
            {
                if (lo_transaction.is_resposta_video != null)
                {
                    // A reply outside the accepted response group that carries a customer-facing
                    // text has that text assembled first, and the call is told whether a pinpad is
                    // attached.
                    if (!DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta) && (lo_transaction.is_resposta_video_cliente != null))
                    {
                        this.TransacaoRespostaVideoClienteMontar(lo_transaction, io_transaction_manager.io_client.PinpadGet() != null);
                    }

                    if (DalbeTorClient.VISIBLE)
                    {
                        // The icon follows ib_transacao_aprovada: information for an approved
                        // transaction, question otherwise.
                        VBIWindowMessage.Show(
                                null,
                                lo_transaction.is_resposta_video != null ? lo_transaction.is_resposta_video : lo_transaction.is_resposta_video_cliente,
                                ib_transacao_aprovada ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.QUESTION_MESSAGE,
                                new Object[]{VBIWindowMessage.OK_OPTION});
                    }
                    else
                    {
                        this.DadoColetar(lo_transaction.is_resposta_video, null);
                    }
                }
                else
                {
                    // Without any display response, the network-specific form of catalogue message
                    // 72 is shown as an error, or collected when headless.
                    if (DalbeTorClient.VISIBLE)
                    {
                        VBIWindowMessage.ErrorShow(
                                io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                                DalbeTorMessageOld.MessageGet(72), true));
                    }
                    else
                    {
                        this.DadoColetar(
                                io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
                                DalbeTorMessageOld.MessageGet(72),
                                true),
                                null);
                    }
                }
            }
        }
    }

    @Override
    protected void TransactionToServerSendAndReceive() throws Exception
    {
        VBIMensagem mensagemOperador;
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

        // Both flags are reset, so the base flow neither waits for a reply nor treats the
        // transaction as sent unless later code sets them again.
        this.ib_transaction_wait = false;
        this.ib_transaction_send = false;

        // somente confirma se o valor nao foi alterado
        if (lo_transaction.in_valor.compareTo(lo_transaction.in_valor_original) == 0)
        {
            // The consult record copies the current transaction's sequence, establishment, store,
            // terminal, second receipt copy and both NSUs, and carries the "CONFIRMAR" action so
            // the pending entry is updated as a confirmation.
            DalbeTorTransactionConsult ls_consult =
                    new DalbeTorTransactionConsult(
                    this.io_transaction_manager.TransactionGet().in_sequencial,
                    null,
                    this.io_transaction_manager.TransactionGet().is_estabelecimento, this.io_transaction_manager.TransactionGet().is_loja,
                    this.io_transaction_manager.TransactionGet().is_terminal,
                    this.io_transaction_manager.TransactionGet().is_comprovante_segunda_via,
                    this.io_transaction_manager.TransactionGet().in_nsu,
                    this.io_transaction_manager.TransactionGet().in_nsu_rede,
                    "CONFIRMAR",
                    this.io_transaction_manager.TransactionGet().in_navigation_action);

            // The confirmation is reported as resolved only when the pending-consult update
            // returns true; a false result falls to the failure message below.
            if (io_transaction_manager.TransactionPendingConsultUpdate(new Object[]{ls_consult}))
            {
                // The response code is set on the manager's current transaction so that later
                // steps see the confirmation as resolved.
                io_transaction_manager.TransactionGet().is_resposta = "000";

                String mensagemOperador2 = "Transação sem alteração, resolvida automaticamente";
                if (DalbeTorClient.VISIBLE)
                {
                    mensagemOperador = new VBIMensagem(JOptionPane.INFORMATION_MESSAGE, new Object[]{VBIWindowMessage.OK_OPTION});
                    mensagemOperador.setMensagem(mensagemOperador2);
                    this.mensagemOperador(mensagemOperador);
                }
                else
                {
                    this.DadoColetar(mensagemOperador2, null);
                }
            }
            else
            {
                String mensagemOperador2 = "Falhou a tentativa de resolver automaticamente";
                if (DalbeTorClient.VISIBLE)
                {
                    mensagemOperador = new VBIMensagem(JOptionPane.QUESTION_MESSAGE, new Object[]{VBIWindowMessage.OK_OPTION});
                    mensagemOperador.setMensagem(mensagemOperador2);
                    this.mensagemOperador(mensagemOperador);
                }
                else
                {
                    this.DadoColetar(mensagemOperador2, null);
                }
            }
        }
        else
        {
            // Reached when compareTo reports any difference between the current and original
            // amounts, for example 100.00 against 90.00; nothing is sent and the operator is told
            // why.
            String mensagemOperador2 = "Dados divergentes da transação a ser confirmada, ação não realizada";
            if (DalbeTorClient.VISIBLE)
            {
                mensagemOperador = new VBIMensagem(JOptionPane.QUESTION_MESSAGE, new Object []{VBIWindowMessage.OK_OPTION});
                mensagemOperador.setMensagem(mensagemOperador2);
                this.mensagemOperador(mensagemOperador);
            }
            else
            {
                this.DadoColetar(mensagemOperador2, null);
            }
        }
    }

    /**
     * Coletar: processamento alternativo que pode ser fornecido pela camada de
     * interação com usuário para tratar o processamento atual da camada de
     * negócios desde que informadas em ConsistirNegocios.
     *
     * @return boolean: se positivo, executar.
     */
    @Override
    public boolean isCollect()
    {
        // Always true, so the collect path is offered for every confirmation.
        return true;
    }
}
