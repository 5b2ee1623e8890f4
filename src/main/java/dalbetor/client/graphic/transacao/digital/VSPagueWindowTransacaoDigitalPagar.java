/*
 * Sets up the digital payment window on top of the shared transaction-processing window. The
 * constructor hands the base a title, four numeric settings, the transaction manager, a null
 * transaction and six components ending in the digital process button. Inicializar puts four
 * contactless and financing components ahead of the list it receives and passes the merged list to
 * the base initialisation. When there is no visible UI, it first registers the window with the
 * manager.
 */
package dalbetor.client.graphic.transacao.digital;

import lib.VeSUtil;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoNataxaParcelas;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoValorContactless;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.VSPagueListaModalidadePagamento;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaFinanciado;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaPagamento;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public final class VSPagueWindowTransacaoDigitalPagar
        extends DalbeTorWindowTransacaoProcessar {

    public VSPagueWindowTransacaoDigitalPagar(DalbeTorClientTransactionManager ao_transaction_manager)
            throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // Passes null where the loyalty registration window passes its caller's transaction.
        super(
                "Pagamento Digital",
                600,
                50,
                180,
                10,
                ao_transaction_manager,
                null,
                new DalbeTorTransacaoComponenteManipular[]{
            new VSPagueConfiguraTransacao(),
            new DalbeTorListaTransacaoRede(),
            new VSPagueListaModalidadePagamento(),
            new DalbeTorListaTransacaoProduto(),
            new DalbeTorCampoTransacaoValor(),
            new VSPagueBotaoDigitalProcessar()
        });
    }

    @Override
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList)
            throws IllegalStateException {

        if (!DalbeTorClient.VISIBLE
                || transactionClient.getTransactionManager().isTefOculto()) {
            io_transaction_manager.io_wn_processar = this;
        }

        // The four extra components come first. For example, a six-item list in yields ten items,
        // with the contactless value at index 0 and the received list starting at index 4.
        final DalbeTorTransacaoComponenteManipular[] lo_lista_componentes = (DalbeTorTransacaoComponenteManipular[]) VeSUtil.ArrayConcatenate(
                new DalbeTorTransacaoComponenteManipular[]{
                    new VSPagueCampoTransacaoValorContactless(),
                    new VSPagueListaTransacaoNataxaPagamento(),
                    new VSPagueListaTransacaoNataxaFinanciado(),
                    new VSPagueCampoTransacaoNataxaParcelas()},
                componentList);
        super.Inicializar(lo_lista_componentes);
    }
}
