/*
 * Requests a statement (extrato) of transactions from the server. DadoConsistir calls the send
 * override, which sets the wait flag before delegating to the superclass. With a transaction
 * present, it then shows any promotional redemption message under a lock on the transaction
 * manager. When the response code is outside the OK group, the received-transaction check reports
 * "Não há transações para esta data" in a dialog or to the commercial application. Any exception
 * goes into the parameters' video response and cancels the transaction.
 */
package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorBotaoAdministracaoExtratoTransacaoProcessar extends DalbeTorBotaoBaseProcessarGenerico {

    public DalbeTorBotaoAdministracaoExtratoTransacaoProcessar () {
        this.setEnabled (DalbeTorClient.VISIBLE);
    }

    @Override
	protected final void TransactionReceivedVerify() throws Exception  {
        // Any response code outside the OK group is treated as an empty day rather than an error.
        // In automation mode the interaction is flagged as an exception before the message is
        // sent.
        if (!DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(io_transaction_manager.TransactionGet().is_resposta)) {
            if (DalbeTorClient.VISIBLE) {
                VBIWindowMessage.Show (null, "Não há transações para esta data", 3, new Object[]{VBIWindowMessage.OK_OPTION});
            } else {
                io_transaction_manager.io_client_to_server.io_client_automation_interaction.setException (true);
                this.DadoColetar ("Não há transações para esta data", null);
            }
        }
    }

    @Override
	protected final void TransactionToServerSendAndReceive() throws Exception {
        // The client must wait for the server's answer before DadoConsistir reads the transaction.
        ib_transaction_wait =
            true;

        super.TransactionToServerSendAndReceive();
    }

    /**
     * Empty body, so the call in DadoConsistir shows no result screen for the statement.
     */
    @Override
	protected final void TransactionResultOnVideoShow() {
    }

    @Override
    public final boolean isCollect () {
        return true;
    }

    @Override
    public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
        LOGGER.debug("a");

        try {
            this.TransactionToServerSendAndReceive ();

            LOGGER.debug("b");

            DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

            LOGGER.debug("c");

            // Locking on the shared transaction manager keeps the message display from running at
            // the same time as other code that synchronizes on it.
            synchronized (io_transaction_manager) {
                if (lo_transaction != null) {
                    this.MensagemResgatePromocionalMostrar ();
                    this.TransactionResultOnVideoShow ();
                }
            }
        } catch (Exception ex) {
            LOGGER.debug("x");
            // The exception text becomes the video response before TransactionCancel receives the
            // same exception.
            this.ParametersGet().is_resposta_video = ex.getMessage ();
            this.TransactionCancel (ex);
        }

        LOGGER.debug("z");
    }
}
