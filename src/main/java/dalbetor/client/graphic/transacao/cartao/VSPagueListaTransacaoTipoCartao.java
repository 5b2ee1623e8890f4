/*
 * Offers the card types that the datastore says should be collected and applies the chosen one to
 * the transaction. A voucher choice is recorded as the original type and switched to debit. The
 * AIDs for the pinpad's first read are set from the voucher AIDs, from the debit AIDs that are not
 * voucher AIDs, or from the configured special AIDs, in that order of cases. The datastore is then
 * filtered by the resulting type. Without the GUI, a preset type is applied instead of collecting
 * when one exists.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ScrollPaneConstants;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VSPagueCartaoBandeiraAid;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public class VSPagueListaTransacaoTipoCartao extends DalbeTorListaBaseGenerica {

  /**
   * Construtor
   */
  public VSPagueListaTransacaoTipoCartao() {
    super("Tipo do Cart\u00e3o");
  }

  @Override
  public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {

    //Não exibir barra de rolagem horizontal na lista
    setHorizontalScrollBarPolicy(
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    //Preencher a lista de opções    
    this.io_lt_list.setListData(TransacaoTipoCartaoColetaVerificar());

    // Nothing is collected for an empty list. Without the GUI, DadoColetar runs only when there is
    // no preset type; otherwise FixedValueSet applies it.
    if (isCollect()) {
      if (!DalbeTorClient.VISIBLE) {

        if(FixedValueGet() == null) {
          DadoColetar("transacao_tipo_cartao", null);
        }
        else {
          FixedValueSet();
        }
      } else {

        super.PreConsistenciaFazer();
      }
    }

  }

  /**
   * Obtém o valor do campo fixo a partir do cartão.
   * 
   * @return O valor do campo fixo.
   */
  protected Object FixedValueGet() {
    return ParametersGet().TransacaoCartaoGet().is_tipo;
  }

  @Override
  protected void DadoSet(String as_dado) {
    
    // The type is stored even when as_dado is null; the remapping and filtering below run only for
    // a non-null value.
    this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo = as_dado;

    if (as_dado != null) {
      // The voucher remapping runs before filtering, so a voucher card is filtered as debit. A
      // filtering failure is only logged.
      setTransactionTypeWhenVoucher(this.io_transaction_manager.TransactionGet());

      try {
        this.TipoCartaoFiltrar(this.io_transaction_manager.TransactionGet().
            TransacaoCartaoGet().is_tipo);
      } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
        ex.printStackTrace();
      }
    }    
  }
  
  /**
   * A card whose original type was set by an earlier voucher remap gets the debit AIDs that are
   * not voucher AIDs. Other non-voucher cards get the configured special AIDs.
   */
  private void setTransactionTypeWhenVoucher(DalbeTorTransacao transaction) {

    if (transaction.TransacaoCartaoGet() != null) {
      
      if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER.equals(transaction
          .TransacaoCartaoGet().is_tipo)) {
        
        
        transaction
            .TransacaoCartaoGet()
            .setTipoCartaoOriginal(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER);
        transaction
            .TransacaoCartaoGet()
            .is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
        
        String[] aidsVoucher = getAidsVoucher();
        
        String[] aidsArray = Optional.of(aidsVoucher)
                .orElseGet(() -> DalbeTorClientUtil.AID_ESTENDIDO_MASTERCARD
                        .toArray(new String[0]));

        List<String> aidsList = Arrays.asList(aidsArray);        
        
        this.
            io_transaction_manager.
                DatastoreGet().
                    setAidsPrimeiraLeituraPinpad(aidsList);
        
      } 
      else {
        
        String[] aids;
      
        if(transaction.TransacaoCartaoGet().getTipoCartaoOriginal() != null) {

          aids = getAidsDebitoIgnorandoAidsVoucher();
        } 
        else {
          aids = this
                  .io_transaction_manager
                    .DatastoreGet()
                      .ConfiguracaoDataGet()
                        .getAidsEspeciais();
        }

        // When the chosen AID source yields null, the extended Mastercard AID list is used
        // instead.
        String[] aidsArray = Optional.ofNullable(aids)
                .orElseGet(() -> DalbeTorClientUtil.AID_ESTENDIDO_MASTERCARD
                        .toArray(new String[0]));

        List<String> aidsList = Arrays.asList(aidsArray);        

        this
                .io_transaction_manager
                .DatastoreGet()
                .setAidsPrimeiraLeituraPinpad(aidsList);
      }
    }
  }

  private String[] getAidsVoucher() {
    
    VSPagueCartaoBandeiraAid[] aids = this.
        io_transaction_manager.
            DatastoreGet().
                ConfiguracaoDataGet().io_cfg_application_identifier;
        
    // Keeps only configured AIDs flagged as voucher; the result is an empty array when there are
    // none.
    return Arrays.stream(aids)
                .filter(aid -> aid.isVoucher())
                .map(VSPagueCartaoBandeiraAid::ApplicationIdentifierGet)
                .toArray((n) -> new String[n]);
  }
  
  private String[] getAidsDebitoIgnorandoAidsVoucher() {
    
    List<String> aidsVoucher = Arrays.asList(getAidsVoucher());
    

    VSPagueCartaoBandeiraAid[] aids = this.
        io_transaction_manager.
            DatastoreGet().
                ConfiguracaoDataGet().io_cfg_application_identifier;
    
    // Example: with AIDs A (debit, voucher), B (debit) and C (credit), the result is {B}. An empty
    // result becomes null, so the caller's fallback list applies.
    return Arrays.stream(aids)
        .filter(aid -> aid.TipoCartaoGet().equals(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO) 
                        && !aidsVoucher.contains(aid.ApplicationIdentifierGet())
                        
                        )
        .map(VSPagueCartaoBandeiraAid::ApplicationIdentifierGet)
        .collect(Collectors.collectingAndThen(Collectors.toList(), list -> list.isEmpty() ? null : list.toArray(new String[0])));                
  }
  
  public boolean isCollect() {

    // Collection is needed when the list holds at least one entry.
    if (io_lt_list.getModel().getSize() >= 1) {
      return true;
    }
    return false;
  }
  
  private final String[] TransacaoTipoCartaoColetaVerificar() {

    return this.io_transaction_manager.DatastoreGet().TransacaoTipoCartaoColetaVerificar();
  }

  /**
   * Any search exception propagates to DadoSet, which logs it.
   */
  private final void TipoCartaoFiltrar(String as_tipo_cartao)
      throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {

    this.io_transaction_manager.DatastoreGet().TipoCartaoFiltrar(as_tipo_cartao);
  }
}
