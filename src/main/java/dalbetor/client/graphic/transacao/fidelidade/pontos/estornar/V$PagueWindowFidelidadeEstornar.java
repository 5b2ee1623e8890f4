/*
 * Builds the window for reversing loyalty points. It passes six components to the base class,
 * including a document-number field and no product or network lists. Inicializar follows the same
 * preparation as the accumulate window: it makes sure a fidelity record exists, configures each
 * component with the transaction manager, registers the window with the manager only when the
 * client is not visible, and then runs the base initialisation. No transaction-type filtering
 * happens here.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.estornar;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueBotaoFidelidadeProcessar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeCPF;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueCampoFidelidadeCodigoFuncionario;
import dalbetor.client.graphic.transacao.fidelidade.pontos.V$PagueCampoFidelidadeValor;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

public final class V$PagueWindowFidelidadeEstornar  extends DalbeTorWindowTransacaoProcessar {
    
    public V$PagueWindowFidelidadeEstornar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction) {
            super("Pontos Estornar", 600 , 50, 180, 10, ao_transaction_manager, ao_transaction, new DalbeTorTransacaoComponenteManipular[] { 
                                                                                                                                               new VSPagueConfiguraTransacao(),
                                                                                                                                               new V$PagueCampoFidelidadeCodigoFuncionario(),
                                                                                                                                               new V$PagueCampoFidelidadeValor(),
                                                                                                                                               new V$PagueCampoFidelidadeDocumentoNumero(),
                                                                                                                                               new V$PagueCampoFidelidadeCPF(),
                                                                                                                                               new V$PagueBotaoFidelidadeProcessar()
                                                                                                                                            });
    }

    @Override
    protected final void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException {

        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        
        // An existing fidelity record is left as is; a new one is added only when none is present,
        // ahead of component configuration.
        if(lo_transaction.TransacaoFidelidadeGet() == null) {
            lo_transaction.TransacaoFidelidadeAdd();
        }
        
        for (int ln_index=0; ln_index < componentList.length; ln_index++)
        {
            // Components are configured in array index order.
            componentList[ln_index].Configurar(io_transaction_manager);
        }
        // Only the client-visibility flag is checked here; the TEF-hidden state is not considered.
        if(!DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_wn_processar = this;
        }
        // The single-argument base initialisation runs last, once every component has been
        // configured.
        super.Inicializar(componentList);
    }
}
