/*
 * Builds the card password-change window from the card number field, the transaction configuration
 * component, the product list and its process button. It registers itself as the manager's
 * processing window only when DalbeTorClient.VISIBLE is false. Inicializar makes sure a card part
 * exists on the current transaction and on the parameters before the base initialization runs.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

@SuppressWarnings("serial")
public class V$PagueWindowTransacaoCartaoTrocarSenha extends DalbeTorWindowTransacaoCartaoProcessar
{
    public V$PagueWindowTransacaoCartaoTrocarSenha(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_parameters)
    {
        super("Troca de Senha de Cartões",
                new DalbeTorTransacaoComponenteManipular[]{new DalbeTorCampoCartaoNumero(), new VSPagueConfiguraTransacao(), new DalbeTorListaTransacaoProduto(),
                        new V$PagueBotaoCartaoTrocarSenhaProcessar()}, ao_transaction_manager, ao_parameters);
        
        if (!DalbeTorClient.VISIBLE)
        {
            this.io_transaction_manager.io_wn_processar = this;
        }
    }
    
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException
    {
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        
        // A null current transaction is skipped, and an existing card part is left in place, so
        // only a missing one is created.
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
