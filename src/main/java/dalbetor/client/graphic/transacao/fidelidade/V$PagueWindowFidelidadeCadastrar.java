/*
 * Builds the loyalty registration window, whose fields collect an employee code, the holder's CPF
 * and a phone number before a process button. Inicializar makes sure the transaction has a loyalty
 * record and configures every component with the transaction manager. It then registers the window
 * with the manager when the client is not visible and only after that runs the base
 * initialisation.
 */
package dalbetor.client.graphic.transacao.fidelidade;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

public final class V$PagueWindowFidelidadeCadastrar
        extends DalbeTorWindowTransacaoProcessar {

    public V$PagueWindowFidelidadeCadastrar(
            DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_transaction) {
        super(
                "Fidelidade Cadastrar", 600, 50, 180, 10, ao_transaction_manager, ao_transaction,
                new DalbeTorTransacaoComponenteManipular[]{
            new VSPagueConfiguraTransacao(),
            new V$PagueCampoFidelidadeCodigoFuncionario(),
            new V$PagueCampoFidelidadeCPF(),
            new V$PagueCampoFidelidadeTelefone(),
            new V$PagueBotaoFidelidadeProcessar()});
    }

    @Override
    protected final void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList)
            throws IllegalStateException {

        final DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        // The CPF field writes to TransacaoFidelidadeGet() without a null check, so the record
        // must exist before the components start collecting.
        if (lo_transaction.TransacaoFidelidadeGet() == null) {
            lo_transaction.TransacaoFidelidadeAdd();
        }
        for (int ln_index = 0; ln_index < componentList.length; ++ln_index) {
            componentList[ln_index].Configurar(io_transaction_manager);
        }
        if (!DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_wn_processar = this;
        }
        super.Inicializar(componentList);
    }
}
