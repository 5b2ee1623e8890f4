package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorCampoDataTransacaoOriginal;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoNumero;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoParcelas;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValorOriginal;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Janela de processamento de confirmação de transação de cartão.
 */
public final class DalbeTorWindowCartaoConfirmacaoProcessar extends DalbeTorWindowTransacaoProcessar
{

    // ==================== CONSTRUTOR ====================

    /**
     * Construtor da janela de confirmação de cartão.
     * 
     * @param ao_transaction_manager Gerenciador de transações
     * @param ao_parameters Parâmetros da transação
     */
    public DalbeTorWindowCartaoConfirmacaoProcessar(
            DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_parameters) {
        // The four numbers are passed on unchanged to the parent window's constructor, whose
        // meaning is defined there.
        super("Confirmação de Transação",
                445, 50, 50, 10,
                ao_transaction_manager,
                ao_parameters,
                new DalbeTorTransacaoComponenteManipular[]{
                    // Campos de transação
                    new DalbeTorCampoDataTransacaoOriginal(),
                    new DalbeTorCampoTransacaoDocumentoNumero(),
                    new DalbeTorCampoTransacaoValorOriginal(),
                    new DalbeTorCampoTransacaoValor(),
                    new DalbeTorCampoTransacaoParcelas(),

                    // Configuração de transação
                    new VSPagueConfiguraTransacao(),

                    // Botão de ação específico
                    new DalbeTorBotaoCartaoConfirmacaoProcessar()
                });

        // Registra esta janela como processador se o cliente não estiver visível
        if (!DalbeTorClient.VISIBLE) {
            // This window becomes the active processor only when the client UI is hidden.
            // Otherwise the existing io_wn_processar is left as it is.
            io_transaction_manager.io_wn_processar = this;
        }
    }
}
