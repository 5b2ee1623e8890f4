/*
 * Builds the card-bill query window by handing the generic transaction-processing window a title,
 * four layout numbers and a fixed, ordered list of components: card number, transaction
 * configuration, network list, barcode, due date and the process button. Before the base setup
 * runs, Inicializar makes sure that both the manager's current transaction and the parameters
 * object hold a card sub-object, so the card components have somewhere to read and write. When the
 * client runs hidden, the window registers itself on the transaction manager as its processing
 * window.
 */
package dalbetor.client.graphic.transacao.conta.cartao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaCodigoBarra;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaVencimento;
import dalbetor.client.graphic.transacao.conta.DalbeTorListaContaRede;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorWindowContaCartaoConsultar extends DalbeTorWindowTransacaoProcessar {

    public DalbeTorWindowContaCartaoConsultar(DalbeTorClientTransactionManager ao_transaction_manager) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // Delegates to the full constructor with no starting transaction.
        this(ao_transaction_manager, null);
    }

    public DalbeTorWindowContaCartaoConsultar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // The barcode field gets the result of TransacaoContaAdd and the due-date field gets
        // TransacaoContaUltimoGet, both called on the manager's current transaction while the
        // arguments are evaluated, so TransactionGet must already return a non-null transaction
        // here.
        super("Consulta Fatura do Cartão", 600, 50, 180, 10, ao_transaction_manager, ao_transaction, new DalbeTorTransacaoComponenteManipular[]{
            new DalbeTorCampoCartaoNumero(),
            new VSPagueConfiguraTransacao(),
            new DalbeTorListaContaRede(),
            new DalbeTorCampoContaCodigoBarra(ao_transaction_manager.TransactionGet().TransacaoContaAdd()),
            new DalbeTorCampoContaVencimento(ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
            new DalbeTorBotaoContaCartaoProcessar()
        });

        // Only in hidden mode does the manager get a reference to this window through
        // io_wn_processar.
        if (! DalbeTorClient.VISIBLE)
            io_transaction_manager.io_wn_processar = this;
    }

    @Override
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] ao_component_list) throws IllegalStateException {
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

        // The card objects are created before super.Inicializar so the components set up there
        // find them. A null current transaction is skipped, but io_parameters is assumed non-null.
        if ((lo_transaction != null) && (lo_transaction.TransacaoCartaoGet() == null))
            lo_transaction.TransacaoCartaoInstanciar();

        if (io_parameters.TransacaoCartaoGet() == null)
            io_parameters.TransacaoCartaoInstanciar();

        super.Inicializar(ao_component_list);
    }
}
