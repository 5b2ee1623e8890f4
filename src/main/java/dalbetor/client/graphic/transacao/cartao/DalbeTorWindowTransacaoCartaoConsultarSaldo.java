/*
 * Builds the window for card balance inquiries from a fixed list of card fields, a service-fee
 * field, address and CPF fields, and action buttons. The constructor registers the window as the
 * manager's processor when the client is hidden. Inicializar creates the card transaction if it is
 * missing and logs whether the PIN pad and datastore support contactless. It registers again when
 * the client or TEF is hidden, then passes the unchanged list to the parent.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoCPF;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoApto;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoBairro;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoBloco;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoCEP;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoComplemento;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoCompleto;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoNumero;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoTaxaServicoValor;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueBotaoProdutoInformacaoAdicional;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Janela de consulta de saldo de cartão.
 */
public final class DalbeTorWindowTransacaoCartaoConsultarSaldo extends DalbeTorWindowTransacaoCartaoProcessar
{

    /**
     * Unlike the bill-payment window, this list has no account fields and no payment list.
     */
    public DalbeTorWindowTransacaoCartaoConsultarSaldo(
            DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_parameters) {
        
        super(
            "Consulta saldo",
            new DalbeTorTransacaoComponenteManipular[]{
                // === DADOS BÁSICOS DO CARTÃO ===
                new DalbeTorCampoCartaoNumero(),
                new VSPagueConfiguraTransacao(),
                new DalbeTorListaTransacaoProduto(),
                new DalbeTorCampoCartaoValidade(),
                new DalbeTorCampoCartaoCodigoSeguranca(),
                
                // === INFORMAÇÕES ADICIONAIS ===
                new DalbeTorCampoTransacaoTaxaServicoValor(),
                new DalbeTorCampoTransacaoEnderecoCompleto(),
                new DalbeTorCampoTransacaoEnderecoNumero(),
                new DalbeTorCampoTransacaoEnderecoComplemento(),
                new DalbeTorCampoTransacaoEnderecoApto(),
                new DalbeTorCampoTransacaoEnderecoBloco(),
                new DalbeTorCampoTransacaoEnderecoCEP(),
                new DalbeTorCampoTransacaoEnderecoBairro(),
                new DalbeTorCampoTransacaoCPF(),
                
                // === AÇÕES AGRUPADAS ===
                new VSPagueBotaoProdutoInformacaoAdicional(),
                new DalbeTorBotaoCartaoProcessar()
            },
            ao_transaction_manager,
            ao_parameters
        );

        // This check looks only at client visibility; Inicializar also registers when TEF runs
        // hidden.
        if (!DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_wn_processar = this;
        }
    }

    /**
     * Inicializa a janela e verifica capacidades de contactless.
     */
    @Override
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) 
            throws IllegalStateException {
        
        // The card transaction is created only when parameters exist and have none yet.
        if (io_parameters != null && io_parameters.TransacaoCartaoGet() == null) {
            io_parameters.TransacaoCartaoInstanciar();
        }

        // Verifica suporte a contactless
        try {
            // The PIN pad is checked for null before its contactless flag is read; this block only
            // logs and changes no state.
            if (transactionClient.getPinpad() != null && 
                transactionClient.getPinpad().ib_pinpad_hardware_contactless) {
                LOGGER.info("O PIN-Pad tem hardware Contactless");
            }

            // Only logs when the datastore's available card entry types contain "Contactless".
            if (io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel()
                    .contains("Contactless")) {
                LOGGER.info("Há mapas de bits Contactless");
            }
            
        } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
            // A configuration-search failure is only logged, so registration and the parent's
            // initialization still run.
            LOGGER.error("erro na pesquisa de configuracao", ex);
        }

        if (!DalbeTorClient.VISIBLE || io_transaction_manager.isTefOculto()) {
            io_transaction_manager.io_wn_processar = this;
        }

        // The list is passed to the parent unchanged; nothing is placed in front of it, unlike the
        // bill-payment window.
        super.Inicializar(componentList);
    }
}
