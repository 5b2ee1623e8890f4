/*
 * Builds the administration processing window by passing DalbeTorWindowTransacaoProcessar the
 * transaction type from the parameters, four fixed layout numbers and the full list of
 * administration input components. Inicializar prepares the administration part on both the
 * current transaction and the parameters. It then registers the window as the manager's processing
 * window, and only after that runs the base initialization.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoNumero;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaCodigoBarra;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Classe que representa a tela de processamento das transacoes de administracao.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowAdministracaoProcessar extends DalbeTorWindowTransacaoProcessar
{

    public DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_parameters)
    {
        // The barcode field receives the account part that TransacaoContaAdd creates on the
        // current transaction, so TransactionGet must return a non-null transaction when this
        // constructor runs, or a NullPointerException follows.
        super(
                ao_parameters.is_tipo,
                600,
                50,
                180,
                10,
                ao_transaction_manager,
                ao_parameters,
                new DalbeTorTransacaoComponenteManipular[]{
                        new VSPagueConfiguraTransacao(),
                        new DalbeTorListaTransacaoRede(),
                        new DalbeTorListaTransacaoProduto(), 
                        new DalbeTorCampoTransacaoDocumentoNumero(),
                        new DalbeTorCampoAdministracaoBancoCodigo(), 
                        new DalbeTorCampoAdministracaoAgenciaCodigo(),
                        new DalbeTorCampoAdministracaoContaCodigo(), 
                        new DalbeTorCampoAdministracaoOSNumero(),
                        new DalbeTorCampoAdministracaoTecnicoIdentificacao(),
                        new DalbeTorCampoAdministracaoOcorrenciaCodigo(),
                        new DalbeTorCampoAdministracaoEPSCredenciada(),
                        new DalbeTorTabelaConsultaOS(),
                        new DalbeTorCampoContaCodigoBarra(ao_transaction_manager.TransactionGet().TransacaoContaAdd()),
                        new DalbeTorBotaoAdministracaoProcessar()});
    }
    
    @Override
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException
    {
        // Unlike the parameters below, the current transaction has its administration part
        // instantiated with no null check, on every initialization.
        io_transaction_manager.TransactionGet().TransacaoAdministracaoInstanciar();
        
        if (io_parameters.TransacaoAdministracaoGet() == null)
        {
            this.io_parameters.TransacaoAdministracaoInstanciar();
        }
        
        // This registration does not depend on DalbeTorClient.VISIBLE, unlike in the card windows,
        // and it is done before super.Inicializar runs.
        io_transaction_manager.io_wn_processar = this;

        super.Inicializar(componentList);
    }

}
