/*
 * Window for cancelling a transaction, built on the card transaction window. It hands its
 * superclass an ordered list of fields, ending with the QR-code query button and the cancellation
 * processing button. In automation mode or hidden TEF mode, it registers itself as the transaction
 * manager's processing window, the one that is cleared when the cancellation fails.
 */
package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.DalbeTorCampoDataTransacaoOriginal;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoAutorizacao;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoNumero;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoParcelas;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoPredatadoData;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoPrimeiraParcelaData;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValorOriginal;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoFinanciado;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.cartao.VSPagueBotaoTransacaoQrCodeConsultar;
import dalbetor.client.graphic.transacao.cartao.VSPagueCampoCartaoNumero;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoValidade;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;

public class DalbeTorWindowAdministracaoCancelamentoProcessar extends DalbeTorWindowTransacaoCartaoProcessar {
  public DalbeTorWindowAdministracaoCancelamentoProcessar(DalbeTorClientTransactionManager ao_interface) {
    // Components are listed in the order the superclass receives them: original date, document,
    // original amount, card data, and the amount to cancel with its payment details. The two
    // buttons come last, so the cancellation is processed after the fields.
    super("Cancelamento de transação",
    new DalbeTorTransacaoComponenteManipular[] { 
          new DalbeTorCampoDataTransacaoOriginal(), 
          new DalbeTorCampoTransacaoDocumentoNumero(), 

          new DalbeTorCampoTransacaoValorOriginal(), 
          new VSPagueCampoCartaoNumero(), 
          new VSPagueConfiguraTransacao(), 
          new DalbeTorListaTransacaoProduto(), 
          new DalbeTorCampoTransacaoAutorizacao(), 

          new DalbeTorCampoCartaoValidade(), 
          new DalbeTorCampoTransacaoValor("Valor Cancelamento"), 
          new DalbeTorListaTransacaoPagamento(), 
          new DalbeTorListaTransacaoFinanciado(), 
          new DalbeTorCampoTransacaoParcelas(), 
          new DalbeTorCampoTransacaoPrimeiraParcelaData(), 
          new DalbeTorCampoTransacaoPredatadoData("DATA PRE DATADO"), 
          new VSPagueBotaoTransacaoQrCodeConsultar(), new DalbeTorBotaoAdministracaoCancelamentoProcessar() },  ao_interface, null);

    // Registering this window as io_wn_processar lets the cancel button clear its components after
    // an automation-mode error. A visible client that is not in hidden TEF mode leaves the
    // manager's window unchanged.
    if ((!(DalbeTorClient.VISIBLE)) || (this.io_transaction_manager.isTefOculto()))
      this.io_transaction_manager.io_wn_processar = this; 
  }
}
