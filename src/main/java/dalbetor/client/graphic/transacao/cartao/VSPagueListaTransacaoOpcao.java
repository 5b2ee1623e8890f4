/*
 * Shows financing options taken from the first positive-confirmation screen's question list and
 * handles the option the user picks. DadoSet finds the chosen option's position and pairs it with
 * the response entry at the same position. With the GUI on, a message window offers Contratar (or
 * Imprimir for a financed-consult transaction), Cancelar and Nova Simulação. Contratar stores the
 * installment count, Imprimir builds and prints a receipt, Cancelar aborts the window, and Nova
 * Simulação steps back to an installment field. Without the GUI, the option's response text goes
 * to the automation interaction instead.
 */
package dalbetor.client.graphic.transacao.cartao;

import image.VBIImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.graphic.VeSButton;
import lib.graphic.VeSPrint;
import lib.graphic.window.VBIWindowNavigator;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoNataxaParcelas;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoParcelas;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

public class VSPagueListaTransacaoOpcao extends DalbeTorListaBaseGenerica {

  public VSPagueListaTransacaoOpcao() {
    super("Lista op\u00e7\u00f5es");
  }

  public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {

    // Both the confirmation array and its question list must be non-null before the list is
    // filled; otherwise the list keeps its current contents.
    if (ParametersGet().io_transacao_confirmacao_positiva_tela != null
        && ParametersGet().io_transacao_confirmacao_positiva_tela[0].is_pergunta_lista != null) {
      
             io_lt_list.setListData(
              VeSString.Split(ParametersGet().io_transacao_confirmacao_positiva_tela[0].is_pergunta_lista));
    }

    // The base pre-check runs only after the list has been filled, so it sees the split options.
    super.PreConsistenciaFazer();

    if (!DalbeTorClient.VISIBLE) {

      // Without the GUI, collection starts only when the list holds at least one option.
      if (!(io_lt_list.getModel().getSize() < 1)) {
        this.DadoColetar("transacao_lista_opcao", null);
      }
    }
  }

  @Override
  public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
    super.DadoConsistir();
  }
  
  @Override
  protected Object FixedValueGet() {
    // Returning null means this list has no preset value.
    return null;
  }

  private final void Voltar() {

    // The plain installment field is the default target. The lowest-rate variant is chosen when
    // the ib_rede_menor_taxa flag is set or the layout is 2 or higher.
    Class componentRetroceder = DalbeTorCampoTransacaoParcelas.class;

    if (this.io_transaction_manager
        .io_client_to_server.ConfiguracaoDataGet().ib_rede_menor_taxa
        || this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() >= 2) {
      componentRetroceder = VSPagueCampoTransacaoNataxaParcelas.class;
    }
    
    this.io_transaction_manager.io_wn_processar.ComponenteRetroceder(componentRetroceder);
  }

  private final void Fechar() {
    // Tells the window that holds this list to abort processing and close.
    DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(io_lt_list,
        DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
  }

  private final void Imprimir(String as_mensagem, String as_comprovate) {

    // When the first-copy receipt holds the <OPCAO_CREDIARIO> placeholder, the option text is
    // inserted there; for example, "A<OPCAO_CREDIARIO>B" with "X" gives "AXB". Without the
    // placeholder, the option text alone becomes the receipt.
    final String ls_comprvante =
        this.io_transaction_manager.TransactionGet().is_comprovante_primeira_via
            .contains("<OPCAO_CREDIARIO>")
            ? this.io_transaction_manager.TransactionGet().is_comprovante_primeira_via
                .replace("<OPCAO_CREDIARIO>", as_comprovate)
            : as_comprovate;

    // The paging methods are overridden to do nothing. Closing the window also runs Fechar, so the
    // transaction window aborts with it.
    final VBIWindowNavigator lo_wnd_navigator =
        new VBIWindowNavigator(
            as_mensagem, 450, 570,
            ls_comprvante, false, false) {

          @Override
          protected void Close() {
            Fechar();
            super.Close();
          }

          public void Previous() {}

          public void Next() {}

          public void Last() {}

          public void First() {}
        };



    lo_wnd_navigator.ButtonAdd(new VeSButton(
      0, 0, 100, 40, "Imprimir", VBIImage.imprimir_22x22, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The built receipt is written back to the transaction before printing. A print failure
          // is only logged, and the window still hides and returns.
          io_transaction_manager.TransactionGet().is_comprovante_primeira_via =      
          ls_comprvante;

          try {
            new VeSPrint(lo_wnd_navigator.TextGet());
          } catch (Exception e1) {            
            e1.printStackTrace();
          }
          lo_wnd_navigator.setVisible(false);

          // Moves processing back to this list, so another option can be viewed.
          io_transaction_manager.io_wn_processar.ComponenteRetroceder(
            VSPagueListaTransacaoOpcao.class);
        }
      })
    );

    lo_wnd_navigator.ButtonAdd(new VeSButton(
      0, 0, 100, 40, "Fechar", VBIImage.cancelar_22x22, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          lo_wnd_navigator.setVisible(false);
          Fechar();
        }
      })
    );

    lo_wnd_navigator.setVisible(true);
  }

  @Override
  protected void DadoSet(String as_dado) {


    if (as_dado != null) {
      // The two split arrays are parallel: option i pairs with response entry i.
      final String[] ls_opcao =
          VeSString.Split(ParametersGet().io_transacao_confirmacao_positiva_tela[0].is_pergunta_lista);

      final String[] ls_informacao_financ =
          VeSString
              .Split(new String(
                  ParametersGet().io_transacao_confirmacao_positiva_tela[0].ih_resposta));

      int ln_opcao_selecionada;



      // The loop has an empty body; it only advances the index to the first option equal to
      // as_dado.
      for (ln_opcao_selecionada = 0; ln_opcao_selecionada < ls_opcao.length
          && !ls_opcao[ln_opcao_selecionada].equals(as_dado); ln_opcao_selecionada++) {
        ;
      }
      String[] ls_options = {
          "Contratar",
          "Cancelar",
          "Nova Simulação"
      };

      // For a financed-consult transaction, the first button prints instead of contracting.
      if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(
        ParametersGet().is_tipo)) {

        ls_options[0] = "Imprimir";
      }


      if (DalbeTorClient.VISIBLE) {
        // The first button label is passed as the window's default choice.
        Object lo_resposta = VBIWindowMessage.Show(ls_opcao[ln_opcao_selecionada],
            ls_informacao_financ[ln_opcao_selecionada], 0, ls_options, ls_options[0]);


        // The first two characters of the chosen option become the installment count; for example,
        // an option starting with "10" gives 10. This needs as_dado to have at least two
        // characters.
        if (lo_resposta == "Contratar") {

          // O Valor recebido da lista já possui quantidade de parcela + $
          
          ParametersGet().in_parcelas = new VeSInteger(as_dado.substring(0, 2));

        } else if (lo_resposta == "Imprimir") {

          Imprimir(ls_opcao[ln_opcao_selecionada], ls_informacao_financ[ln_opcao_selecionada]);

        } else if (lo_resposta == ls_options[1]) {

          Fechar();

        } else if (lo_resposta == ls_options[2]) {

          Voltar();
        }
        
      } else {

        this.DadoColetarInteraction(ls_opcao[ln_opcao_selecionada], ls_informacao_financ[ln_opcao_selecionada]);        
      }
    }
  }

  /**
   * Sends the option's response text as the only collected message, with a zero return code,
   * through the automation interaction.
   */
  private final void DadoColetarInteraction(String as_mensagem, String as_comprovante) {

    DalbeTorClientToAutomation lo_interaction_send = null;

    lo_interaction_send = new DalbeTorClientToAutomation();
    lo_interaction_send.automacao_coleta_mensagem =  new String[] {as_comprovante};
    lo_interaction_send.automacao_coleta_retorno = VeSInteger.ZERO;

    this.io_transaction_manager.io_client_to_server.io_client_automation_interaction
        .Send(lo_interaction_send, 0, true, null);
  }
}
