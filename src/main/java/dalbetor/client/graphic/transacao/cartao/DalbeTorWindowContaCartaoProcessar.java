/*
 * Builds the window for paying bills by card. It puts card-entry fields, transaction settings,
 * account fields (barcode, amount, total, due date, payment type) and action buttons into one
 * component list. When the window is initialized, the card transaction is created if it is
 * missing, three card components are placed before that list, and every component is configured
 * with the transaction manager. The window then registers itself as the manager's processing
 * window when it must, and hands the list to the parent for the rest of the setup.
 */
package dalbetor.client.graphic.transacao.cartao;

import lib.VeSUtil;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoValorContactless;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueBotaoProdutoInformacaoAdicional;
import dalbetor.client.graphic.transacao.conta.VSPagueCampoContaValorTotal;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaCodigoBarra;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaValor;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaVencimento;
import dalbetor.client.graphic.transacao.conta.DalbeTorListaContaPagamentoTipo;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Janela de processamento de pagamento de contas utilizando cartão.
 */
public final class DalbeTorWindowContaCartaoProcessar extends DalbeTorWindowTransacaoCartaoProcessar
{

    // ==================== CONSTRUTORES ====================
    
    /**
     * Construtor da janela sem transação e sem múltiplas contas.
     * @param ao_transaction_manager Gerenciador de transações
     * @throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException 
     */
    public DalbeTorWindowContaCartaoProcessar(DalbeTorClientTransactionManager ao_transaction_manager)
        throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // Uses no transaction and single-account mode, so the barcode field reuses the
        // transaction's last account when one exists.
        this(ao_transaction_manager, null, false);
    }

    /**
     * Construtor completo da janela.
     * @param ao_transaction_manager Gerenciador de transações
     * @param ao_transaction Dados da transação
     * @param ab_multiplas_conta Se trabalha com múltiplas contas
     * @throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException 
     */
    public DalbeTorWindowContaCartaoProcessar(DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_transaction, boolean ab_multiplas_conta) 
            throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        
        // Array elements are evaluated left to right, so the barcode field's argument runs first.
        // With multiple accounts, or when no last account exists, TransacaoContaAdd runs;
        // otherwise the last account is reused. Each later account field calls
        // TransacaoContaUltimoGet only after that choice has been made.
        super(
                "Pagamento de contas",
                new DalbeTorTransacaoComponenteManipular[]{
                    // === DADOS DO CARTÃO ===
                    new VSPagueCampoCartaoNumero(),
                    new VSPagueConfiguraTransacao(),
                    new DalbeTorListaTransacaoProduto(),
                    new DalbeTorListaTransacaoPagamento(),
                    new DalbeTorCampoCartaoValidade(),
                    new DalbeTorCampoCartaoCodigoSeguranca(),
                    
                    // === DADOS DA CONTA ===
                    new DalbeTorCampoContaCodigoBarra(
                            !ab_multiplas_conta && ao_transaction_manager
                                    .TransactionGet().TransacaoContaUltimoGet() != null
                                    ? ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()
                                    : ao_transaction_manager.TransactionGet().TransacaoContaAdd()
                    ),
                    new DalbeTorCampoContaValor(
                            ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()
                    ),
                    new VSPagueCampoContaValorTotal(
                            ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()
                    ),
                    new DalbeTorCampoContaVencimento(
                            ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()
                    ),
                    new DalbeTorListaContaPagamentoTipo(
                            ao_transaction_manager.TransactionGet().TransacaoContaUltimoGet()
                    ),
                    
                    // === AÇÕES ===
                    new VSPagueBotaoProdutoInformacaoAdicional(),
                    new DalbeTorBotaoCartaoProcessar()
                },
                ao_transaction_manager,
                ao_transaction
        );
    }

    /**
     * Inicializa a janela com componentes específicos para pagamento de contas.
     * @param componentList Lista de componentes
     * @throws IllegalStateException
     */
    @Override
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) 
            throws IllegalStateException {
        
        // Garante que a transação com cartão está instanciada
        if (io_parameters != null && io_parameters.TransacaoCartaoGet() == null) {
            // Runs only when parameters exist and have no card transaction yet; an existing card
            // transaction is kept.
            io_parameters.TransacaoCartaoInstanciar();
        }

        // Acrescenta componentes de cartão antes da lista recebida
        DalbeTorTransacaoComponenteManipular[] lo_lista_componentes = (DalbeTorTransacaoComponenteManipular[]) VeSUtil.ArrayConcatenate(
                new DalbeTorTransacaoComponenteManipular[]{
                    new VSPagueCampoTransacaoValorContactless(),
                    new VSPagueListaTransacaoTipoCartao(),
                    new VSPagueListaTransacaoNataxaPagamento()
                }, componentList);

        // Configura todos os componentes com o gerenciador de transações
        for (int ln_index = 0; ln_index < lo_lista_componentes.length; ln_index++) {
            // Every component, including the three placed at the front, is configured with the
            // manager before registration and before InicializarInterno runs.
            lo_lista_componentes[ln_index].Configurar(io_transaction_manager);
        }

        // Registra como processador se necessário
        if (!DalbeTorClient.VISIBLE || io_transaction_manager.isTefOculto()) {
            // Registers this window as the manager's processor when the client is hidden or TEF
            // runs hidden.
            io_transaction_manager.io_wn_processar = this;
        }

        // Inicializa os componentes na classe pai
        super.InicializarInterno(lo_lista_componentes);
    }
}
