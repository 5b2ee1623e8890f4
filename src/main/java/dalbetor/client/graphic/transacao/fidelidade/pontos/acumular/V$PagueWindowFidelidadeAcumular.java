/*
 * Builds the window for accumulating loyalty points and prepares the shared transaction before the
 * window is shown. The constructor fixes the window title, the numeric layout arguments and nine
 * input components. Inicializar then makes sure the current transaction carries a fidelity record
 * and lets every component configure itself against the transaction manager. It registers the
 * window with the manager when the client is not visible or TEF is hidden, filters the datastore
 * by the transaction type held in io_parameters, and only then hands over to the base class.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.acumular;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueBotaoFidelidadeProcessar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeCPF;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeCodigoFuncionario;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeTelefone;
import dalbetor.client.graphic.transacao.fidelidade.pontos.V$PagueCampoFidelidadeValor;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

public final class V$PagueWindowFidelidadeAcumular extends DalbeTorWindowTransacaoProcessar {
    
    public V$PagueWindowFidelidadeAcumular(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction) {
        super("Pontos Acumular", 600, 50, 180, 10, ao_transaction_manager, ao_transaction, new DalbeTorTransacaoComponenteManipular[] { 
                                                                                                                                        new VSPagueConfiguraTransacao(),
                                                                                                                                        new DalbeTorListaTransacaoProduto(),
                                                                                                                                        new DalbeTorListaTransacaoRede(),
                                                                                                                                        new V$PagueCampoFidelidadeValor(),
                                                                                                                                        new V$PagueCampoFidelidadeCodigoFuncionario(),
                                                                                                                                        new V$PagueListaFidelidadeLocal(),
                                                                                                                                        new V$PagueCampoFidelidadeCPF(),
                                                                                                                                        new V$PagueCampoFidelidadeTelefone(),
                                                                                                                                        new V$PagueBotaoFidelidadeProcessar()
                                                                                                                                     });
    }    
    
    @Override
     protected final void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException {
        
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        
        // Creates the fidelity record only when it is missing, so a record already on the
        // transaction keeps its data; this happens before the components are configured.
        if(lo_transaction.TransacaoFidelidadeGet() == null) {
            lo_transaction.TransacaoFidelidadeAdd();
        }
        
        for (int ln_index=0; ln_index < componentList.length; ln_index++)
        {
            // Every component is configured with the same transaction manager, in array index
            // order.
            componentList[ln_index].Configurar(io_transaction_manager);
        }        
        
        // When either the client is not visible or TEF is hidden, the manager keeps a reference to
        // this window in io_wn_processar.
        if((!DalbeTorClient.VISIBLE) || (io_transaction_manager.isTefOculto())) {
            io_transaction_manager.io_wn_processar = this;
        }
        
         try {
            // Any failure while filtering by type is rethrown as an unchecked RuntimeException, so
            // the base initialisation below is then skipped.
            io_transaction_manager.io_datastore.TransacaoTipoFiltrar(io_parameters.is_tipo);            
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
        // Called after filtering, using the overload with a true flag, unlike the reverse and
        // redeem windows, which call the single-argument form.
        super.Inicializar(componentList,true);
    }
     
}
