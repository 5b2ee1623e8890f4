/*
 * Builds the window for redeeming loyalty points. Besides the usual product and network lists, its
 * components include a consult button and lists for reward product types and reward products.
 * Inicializar makes sure the transaction has a fidelity record, configures every component with
 * the transaction manager, registers the window with the manager when the client is not visible,
 * and finishes with the base initialisation.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.resgatar;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueBotaoFidelidadeProcessar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeCPF;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeCodigoFuncionario;
import dalbetor.client.graphic.transacao.fidelidade.pontos.V$PagueCampoFidelidadeValor;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

public final class V$PagueWindowFidelidadeResgatar extends DalbeTorWindowTransacaoProcessar {
    
    public V$PagueWindowFidelidadeResgatar(DalbeTorClientTransactionManager transactionManager, DalbeTorTransacao transacao) {
        // Ten components are passed, with the consult button placed before the two reward lists.
        super("Pontos Resgatar", 600, 50, 180, 10, transactionManager, transacao, new DalbeTorTransacaoComponenteManipular[]{
                new VSPagueConfiguraTransacao(),
                new DalbeTorListaTransacaoProduto(),
                new DalbeTorListaTransacaoRede(),
                new VSPagueBotaoFidelidadeProdutosConsultar(),
                new VSPagueListaTipoProdutoResgate(),
                new VSPagueListaProdutoResgate(),
                new V$PagueCampoFidelidadeCodigoFuncionario(),
                new V$PagueCampoFidelidadeCPF(),
                new V$PagueCampoFidelidadeValor(),
                new V$PagueBotaoFidelidadeProcessar()
        });
    }
    
    @Override
    protected final void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException {
        
        DalbeTorTransacao transacao = io_transaction_manager.TransactionGet();
        
        // Adds a fidelity record only when none exists, before any component is configured.
        if (transacao.TransacaoFidelidadeGet() == null) {
            transacao.TransacaoFidelidadeAdd();
        }
        
        for (int ln_index = 0; ln_index < componentList.length; ln_index++) {
            componentList[ln_index].Configurar(io_transaction_manager);
        }
        
        // io_wn_processar points at this window only when the client runs without being visible.
        if (!DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_wn_processar = this;
        }
        
        super.Inicializar(componentList);
        
    }
    
}
