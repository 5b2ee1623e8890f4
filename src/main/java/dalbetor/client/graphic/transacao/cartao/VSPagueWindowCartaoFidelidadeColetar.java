/*
 * A window that collects the loyalty card's employee code and CPF, then offers a process button.
 * Each component is configured with the transaction manager before the base initialization runs.
 * The window shows only when it has not already concluded successfully and its first component
 * needs collecting, with visibility following the GUI flag. Without the GUI, a processing error
 * aborts instead of being displayed.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Tela para coletar o código do funcionário e o CPF do cliente do cartão fidelidade
 */
public class VSPagueWindowCartaoFidelidadeColetar 
    extends DalbeTorWindowTransacaoProcessar {
    
  protected VSPagueWindowCartaoFidelidadeColetar(String as_title, int an_width, int an_heigth, 
        int an_x_first_component, int an_y_first_component, 
        DalbeTorClientTransactionManager ao_transaction_manager,
        DalbeTorTransacao ao_parameters) {
    
    super(as_title, an_width, an_heigth,
        an_x_first_component, an_y_first_component,
        ao_transaction_manager,
        ao_parameters,
        new DalbeTorTransacaoComponenteManipular[] { 

        new VSPagueCampoCartaoFidelidadeCodigoFuncionario(),
        
        //Campo CPF
        new VSPagueCampoCartaoFidelidadeCPF(),

        //Botão de processamento
        new VSPagueBotaoCartaoFidelidadeProcessar("Processar")} );
  }

  @Override
  protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList)
      throws IllegalStateException {

    // Every component must be configured before the base Inicializar is called. The index is
    // advanced inside the loop body.
    for (int ln_index = 0; ln_index < componentList.length;) {
      componentList[ln_index++].Configurar(this.io_transaction_manager);
    }
    Inicializar(componentList,false);
  }
  
  @Override
  public void InternalShow() {
    
    // Once concluded successfully, the window is not shown again.
    if (this.EstadoAtualGet() != ESTADO_CONCLUIDO_COM_SUCESSO) {
      
      if (this.listaComponentes.length > 0 && this.listaComponentes[0].isCollect()) {
        this.setVisible(DalbeTorClient.VISIBLE);
      }
    }
  };

  @Override
  protected void componentNextProcessException(DalbeTorProcessamentoException ae_ex) {
    
    if(DalbeTorClient.VISIBLE) {
      super.componentNextProcessException(ae_ex);
    }
    else {
      // Without the GUI there is nothing to show the error on, so processing is aborted.
      this.ProcessamentoAbortar();
    }
  }  
}
