/*
 * Provides a button, hidden when constructed and made visible later, that asks the server which
 * products are available for loyalty redemption without losing the transaction being built.
 * DadoConsistir sends the query and shows the result, cancelling on any exception. Before sending,
 * TransacaoOriginalAlterar saves the datastore state into io_configuracao_original, resets the
 * datastore and switches the transaction type to product consult. After the reply,
 * TransactionResultOnVideoShow restores that saved state and copies only the list of products
 * available for redemption into the restored transaction, so the state must be saved before the
 * result is shown.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.resgatar;

import java.util.ArrayList;

import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public final class VSPagueBotaoFidelidadeProdutosConsultar extends DalbeTorBotaoBaseProcessarGenerico {
    
    /**
     * Set by TransacaoOriginalAlterar and read back by TransactionResultOnVideoShow; it stays null
     * until a query has been sent.
     */
    private DalbeTorConfiguracaoClient io_configuracao_original = null;
    
    public VSPagueBotaoFidelidadeProdutosConsultar() {
        super("Consultar");
        setVisible(false);
    }
    
    @Override
    protected void TransactionResultOnVideoShow() {
        io_transaction_manager.DatastoreGet().stateRecovery(io_configuracao_original);
        DalbeTorTransacao lo_data_store = io_transaction_manager.DatastoreGet().TransacaoGet();
        // Copies the available-redemption products from the query's parameters into the restored
        // transaction's fidelity record; everything else comes from the saved state.
        lo_data_store.TransacaoFidelidadeGet().setProdutoDisponivelResgate(ParametersGet().TransacaoFidelidadeGet().getProdutoDisponivelResgate());
        super.TransactionResultOnVideoShow();
        // The restored transaction is installed as current only after the base result display has
        // run.
        io_transaction_manager.TransactionSet(lo_data_store);
    }
    
    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
        // isCollect always returns true here, so the button becomes visible but stays disabled.
        setVisible(isCollect());
        setEnabled(false);
    }
    
    @Override
    public boolean isCollect() {
        return true;
    }
    
    @Override
    protected final void TransactionToServerSendAndReceive() throws Exception {
        
        ParametersGet().TransacaoFidelidadeGet().setNomePlataformaPromocional(io_transaction_manager.DatastoreGet().getNomePlataformaPromocionalRede());
        TransacaoOriginalAlterar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PRODUTO_CONSULTAR);
        ib_transaction_send = true;
        ib_transaction_wait = true;
        super.TransactionToServerSendAndReceive();
        
    }
    
    @Override
    protected void TransacaoMensagemAutorizacaoSet() throws Exception {
        io_transaction_manager.AuthorizationMessageSet("Consultando, Aguarde...");
    }
    
    // Saves the current state and reconfigures the datastore for the given transaction type
    protected final void TransacaoOriginalAlterar(String as_tipo_transacao) throws Exception {
        
        // The state is saved before in_perna is cleared and before Reset, so the later restore
        // brings back the state from before the query.
        io_configuracao_original = io_transaction_manager.DatastoreGet().getState();
        io_transaction_manager.DatastoreGet().TransacaoGet().in_perna = null;
        ParametersGet().is_tipo_original = ParametersGet().is_tipo;
        // Reset receives the parameters while is_tipo still holds the original type; the consult
        // type is assigned right after.
        io_transaction_manager.DatastoreGet().Reset(ParametersGet());
        ParametersGet().is_tipo = as_tipo_transacao;
        
        // The server link reconfigures the transaction only for layouts above 1.
        if (io_transaction_manager.io_client_to_server.ParameterInformationGet().getLayout() > 1) {
            io_transaction_manager.io_client_to_server.configuraTransacao();
        }
        
        io_transaction_manager.DatastoreGet().TransacaoTipoFiltrar(ParametersGet().is_tipo);
        
        // Network filtering and index reorganisation are skipped when no network is selected.
        if (ParametersGet().is_rede != null) {
            TransacaoProdutoRedeFiltrar(ParametersGet().is_rede);
            io_transaction_manager.DatastoreGet().IndexOrganizar();
        }
        
        io_transaction_manager.DatastoreGet().TransacaoFinalizar(io_transaction_manager.io_client, io_transaction_manager.io_client.PinpadGet());
        
    }
    
    @Override
    protected void TransactionReceivedVerify() throws Exception {
    }
    
    public final boolean TransacaoProdutoRedeFiltrar(String as_rede_selecionada) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        
        int[] ln_rede_index = io_transaction_manager.DatastoreGet().RedeIndexGet();
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet();
        ArrayList lo_arl_rede = new ArrayList();
        boolean lb_ocorreu_filtro = false; 
        
        for (int ln_index = 0; ln_index < ln_rede_index.length; ln_index++) {
            if((lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_index]].io_valor_loja_rede.is_rede!=null) && (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_index]].io_valor_loja_rede.is_rede.equalsIgnoreCase(as_rede_selecionada))) {
                lo_arl_rede.add((ln_rede_index[ln_index]));
            }
        }
        
        // If no index matches, the datastore's network indices stay unchanged and false is
        // returned; for example, indices {2,5,7} where only 5 matches become {5}, and true is
        // returned.
        if(!lo_arl_rede.isEmpty()) {
            
            lb_ocorreu_filtro = true;
            io_transaction_manager.DatastoreGet().RedeIndexSet(lo_arl_rede);
            
        }
        
        return lb_ocorreu_filtro;
        
    }
    
    @Override
    public final void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
        
        try {
            
            TransactionToServerSendAndReceive();
            
            DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
            
            synchronized (io_transaction_manager) {
                if (lo_transaction != null) {
                    TransactionResultOnVideoShow();
                }
            }
            
        } catch (Exception ex) {
            TransactionCancel(ex);
        }
        
    }
    
}
