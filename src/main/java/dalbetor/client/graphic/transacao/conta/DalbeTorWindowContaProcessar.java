/*
 * Builds the account-payment processing window by passing the superclass a fixed, ordered array of
 * screen components. The barcode field's argument decides whether a new conta is added to the
 * transaction or the last one is reused. Java evaluates array elements from left to right, so
 * every later component that calls TransacaoContaUltimoGet receives the same conta as the barcode
 * field. When the client runs without a visible interface, the window registers itself with the
 * transaction manager instead of being shown.
 */
package dalbetor.client.graphic.transacao.conta;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueBotaoProdutoInformacaoAdicional;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public class DalbeTorWindowContaProcessar extends DalbeTorWindowTransacaoProcessar {

    public DalbeTorWindowContaProcessar(DalbeTorClientTransactionManager ao_transaction_manager,
            final String as_title) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // Builds the window with no transaction object; only the transaction manager supplies the
        // contas.
        this(ao_transaction_manager, null, as_title);
    }

    public DalbeTorWindowContaProcessar(DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_transaction,
            final String as_title) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // For the barcode field, a new conta is added unless the client mode is 2 or 3, or the
        // mode is 4 and a conta already exists. For example, mode 1 always adds a conta, mode 4
        // with no conta adds the first one, and mode 4 with an existing conta reuses it. Because
        // that element is evaluated first, each later TransacaoContaUltimoGet call returns the
        // conta just chosen.
        super(as_title,
                600, 50, 180, 10,
                ao_transaction_manager,
                ao_transaction,
                new DalbeTorTransacaoComponenteManipular[]{
                    new VSPagueListaTransacaoNataxaPagamento(),
                    new VSPagueConfiguraTransacao(), // Transacao
                    new DalbeTorListaContaRede(), // Transacao
                    new DalbeTorListaTransacaoProduto(), // Transacao
                    // modos 2 e 3, e modo 4 com conta existente, reaproveitam a ultima conta
                    new DalbeTorCampoContaCodigoBarra((ao_transaction_manager.io_client.in_mode != 2
                    && ao_transaction_manager.io_client.in_mode != 3
                    && (ao_transaction_manager.io_client.in_mode != 4
                    || ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet() == null))
                    ? ao_transaction_manager.TransactionGet().TransacaoContaAdd()
                    : ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueBotaoContaConsultar(), // Transacao
                    new DalbeTorCampoContaValor( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new DalbeTorCampoContaVencimento( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueCampoMoraValor( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueCampoMultaValor( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueCampoDescontoValor( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueCampoContaValorAcrecimo( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueCampoContaValorDeducao( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    new VSPagueCampoContaValorTotal( // Transacao
                    ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    // retorno da consulta...
                    new DalbeTorListaContaPagamentoTipo(ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()),
                    // retorno da consulta...
                    new VSPagueBotaoProdutoInformacaoAdicional(), // Transacao
                    new DalbeTorBotaoContaBaseGenerico()
                });
        if (!DalbeTorClient.VISIBLE) {
            // In non-visible mode, the manager keeps a reference to this window so the processing
            // flow can reach it without showing it.
            io_transaction_manager.io_wn_processar = this;
        }
    }

    @Override
    public void InternalShow() {
        // The window is displayed only when the client is in visible mode; otherwise the call
        // leaves it hidden.
        setVisible(DalbeTorClient.VISIBLE);
    }
}
