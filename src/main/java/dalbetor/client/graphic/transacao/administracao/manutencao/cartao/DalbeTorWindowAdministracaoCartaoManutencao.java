/*
 * Builds the card maintenance window from a fixed list of components (card number, product list,
 * CPF, birth date, new password and the process button) and passes it to
 * DalbeTorWindowTransacaoCartaoProcessar. Before the base initialization runs, Inicializar makes
 * sure that both the manager's current transaction and the window's parameters carry a card part
 * for the card components to fill.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.cartao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoCPF;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

@SuppressWarnings("serial")
public class DalbeTorWindowAdministracaoCartaoManutencao extends DalbeTorWindowTransacaoCartaoProcessar
{
    public DalbeTorWindowAdministracaoCartaoManutencao(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_parameters)
    {
        super("Manutenção de Cartões",
                new DalbeTorTransacaoComponenteManipular[]{new DalbeTorCampoCartaoNumero(), new DalbeTorListaTransacaoProduto(),
                        new DalbeTorCampoTransacaoCPF(), new DalbeTorCampoAdministracaoDataNascimento(),
                        new DalbeTorCampoAdministracaoNovaSenha(), new DalbeTorBotaoAdministracaoManutencaoProcessar()}, ao_transaction_manager, ao_parameters);
        // When DalbeTorClient.VISIBLE is false, the window registers itself here as the manager's
        // processing window; otherwise the constructor leaves io_wn_processar untouched.
        if (!DalbeTorClient.VISIBLE)
        {
            this.io_transaction_manager.io_wn_processar = this;
        }
    }
    
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException
    {
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        
        // The current transaction may be null, so it is checked first, and an existing card part
        // is kept rather than replaced.
        if ((lo_transaction != null) && (lo_transaction.TransacaoCartaoGet() == null))
        {
        	lo_transaction.TransacaoCartaoInstanciar();
        }
        
        if (this.io_parameters.TransacaoCartaoGet() == null)
        {
            this.io_parameters.TransacaoCartaoInstanciar();
        }
        
        super.Inicializar(componentList);
    }

}
