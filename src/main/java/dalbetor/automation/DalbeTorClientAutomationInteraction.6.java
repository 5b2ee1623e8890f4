package dalbetor.automation;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorTransacao;

public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer {
  
  protected final static Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);
  private final DalbeTorClientTransactionManager io_transaction_manager;
  /**
   * Approved second-leg transactions awaiting confirmation, ordered by client sequential; a
   * repeated sequential replaces the earlier entry.
   */
  public final SortedMap<VeSInteger, DalbeTorTransacao> io_transaction_pendente = new TreeMap<>();

  /**
   * Builds the reply sent to the automation from a finished transaction. The transaction must not
   * be null, since its type is read first. The pending map may be modified, and the transaction's
   * card number and receipts may be rewritten.
   */
  public final DalbeTorClientToAutomation TransacaoRespostaVerificar(DalbeTorTransacao ao_transaction) {
    final DalbeTorClientToAutomation lo_client_to_automation = new DalbeTorClientToAutomation();
    lo_client_to_automation.transacao = new String[] {ao_transaction.is_tipo};

    if (ao_transaction.is_resposta != null) {
      if (ao_transaction.is_resposta.equals("078")) {
        lo_client_to_automation.mensagem = new String[] {"Transacao cancelada pelo operador."};
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL;
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
      }
      else if (ao_transaction.is_resposta.equals("Q1")) {
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.mensagem = new String[] {"Falha na autenticação do cartão com chip"};
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
      }
      else if (ao_transaction.is_resposta.equals(DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.toString())) {
        // A not-needing-confirmation response fills the result only for the pending-administration
        // query; for other types the result keeps only its transaction type.
        if (lo_client_to_automation.transacao[0].equals(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE)) {
          lo_client_to_automation.mensagem = new String[] {"Nao ha transacoes pendentes para este terminal."};
          lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
        }
      }
      else if (ao_transaction.is_resposta.equals(DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER.toString())) {
        lo_client_to_automation.mensagem = new String[] {"Problema na comunicacao Client x Server"};
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER;
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
        // When the client window is not visible, the processing window is disposed so it does not
        // stay open after a communication failure.
        if ((DalbeTorClient.VISIBLE == false) && (this.io_transaction_manager.io_wn_processar != null)) {
          this.io_transaction_manager.io_wn_processar.dispose();
        }
      }
      else if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) == false && this.io_transaction_manager.io_client.in_mode != 2) {
        // "TO" and "EX" both report the timeout return code; any other unapproved response reports
        // the undefined code.
        if ("TO".equals(ao_transaction.is_resposta)) {
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
          if (ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {VeSException.MessageGet(ao_transaction.io_problem)};
          }
          else {
            lo_client_to_automation.mensagem = new String[] {"Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes"};
          }
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT;          
        }        
        else if ("EX".equals(ao_transaction.is_resposta)) {
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
          if (ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {VeSException.MessageGet(ao_transaction.io_problem)};
          }
          else {
            lo_client_to_automation.mensagem = new String[] {"Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes"};
          }
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT;          
        }        
        else {
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
          if (ao_transaction != null && ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {VeSException.MessageGet(ao_transaction.io_problem)};
          }
          else {
            lo_client_to_automation.mensagem = new String[] {"Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes"};
          }
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        }
      }
      else {
        // Only a second-leg transaction with an approved response is kept as pending, keyed by the
        // client sequential; a clone is stored so later changes to the live transaction do not
        // alter the pending entry.
        if (ao_transaction.in_perna != null && ao_transaction.in_perna.compareTo(2L) == 0 &&
                DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta)) {
          this.io_transaction_pendente.put(ao_transaction.in_sequencial_client, ao_transaction.clone());
        }
        // Replaces the type array set at the start, giving null when the type is null.
        lo_client_to_automation.transacao = (ao_transaction.is_tipo != null ? new String[] {ao_transaction.is_tipo} : null);
        lo_client_to_automation.transacao_nsu = ao_transaction.in_nsu;
        lo_client_to_automation.transacao_nsu_rede = ao_transaction.in_nsu_rede;
        lo_client_to_automation.estabelecimento_codigo = ao_transaction.is_identificacao;
        lo_client_to_automation.estabelecimento = ao_transaction.is_estabelecimento;
        lo_client_to_automation.loja = ao_transaction.is_loja;
        lo_client_to_automation.terminal = ao_transaction.is_terminal;
        lo_client_to_automation.transacao_pagamento = ao_transaction.is_pagamento;
        lo_client_to_automation.transacao_parcela = ao_transaction.in_parcelas;
        lo_client_to_automation.transacao_financiado = ao_transaction.is_financiado;
        lo_client_to_automation.transacao_produto = (ao_transaction.is_transacao_produto != null ? new String[] {ao_transaction.is_transacao_produto} : null);
        lo_client_to_automation.transacao_modalidade_pagamento = ao_transaction.getModalidadePagamento();
        // Copies element by element into new arrays, so the result does not share the
        // transaction's arrays.
        if (ao_transaction.in_parcela_valor != null) {
          lo_client_to_automation.transacao_parcela_valor = new VeSDecimal[ao_transaction.in_parcela_valor.length];
          for(int ln_1 = 0; ln_1 < lo_client_to_automation.transacao_parcela_valor.length; ln_1++) {
            lo_client_to_automation.transacao_parcela_valor[ln_1] = ao_transaction.in_parcela_valor[ln_1];
          }
        }

        if(ao_transaction.id_server_recebido_data_hora != null) {
          lo_client_to_automation.transacao_data = new VBIDatetime[] {ao_transaction.id_server_recebido_data_hora};
        }
        
        if (ao_transaction.id_parcela_vencimento != null) {
          lo_client_to_automation.transacao_parcela_vencimento = new VBIDatetime[ao_transaction.id_parcela_vencimento.length];
          for(int ln_1 = 0; ln_1 < lo_client_to_automation.transacao_parcela_vencimento.length; ln_1++) {
            lo_client_to_automation.transacao_parcela_vencimento[ln_1] = ao_transaction.id_parcela_vencimento[ln_1];
          }
        }

        lo_client_to_automation.transacao_vencimento = ao_transaction.id_transacao_referencia;
        // The network name "RedecardL0104" is reported as "Redecard", compared ignoring case;
        // other names pass through unchanged.
        lo_client_to_automation.transacao_rede = ((ao_transaction.is_rede != null && ao_transaction.is_rede.equalsIgnoreCase("RedecardL0104") ? "Redecard" : ao_transaction.is_rede));
        lo_client_to_automation.transacao_rede_cnpj = ao_transaction.is_rede_cnpj;
        lo_client_to_automation.transacao_autorizacao = ao_transaction.is_autorizacao;
        lo_client_to_automation.transacao_payment_id = ao_transaction.getPaymentId();
        // Uses the transaction amount when it is zero or more; otherwise falls back to a
        // non-negative phone top-up amount, else keeps the original amount.
        lo_client_to_automation.transacao_valor = ((ao_transaction.in_valor != null && ao_transaction.in_valor.compareTo(0L) >= 0) ?
                ao_transaction.in_valor
                : ((ao_transaction.TransacaoTelefoneGet() != null && ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga != null &&
                ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(0L) >= 0 ?
                ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga : ao_transaction.in_valor))
                );
        // The builder is new, so its adjustment value is always null here and the first branch
        // never runs; the result is the transaction adjustment, or null when it is null or equal
        // to zero.
        lo_client_to_automation.transacao_valor_ajuste = ((lo_client_to_automation.transacao_valor_ajuste != null && ao_transaction.in_valor_ajuste != null ?
                (lo_client_to_automation.transacao_valor_ajuste.compareTo(ao_transaction.in_valor_ajuste) == 0 ? null : ao_transaction.in_valor_ajuste)
                : (ao_transaction.in_valor_ajuste != null && ao_transaction.in_valor_ajuste.compareTo(VeSDecimal.ZERO) != 0 ? ao_transaction.in_valor_ajuste : null)));
        lo_client_to_automation.transacao_valor_maximo = ao_transaction.in_valor_maximo;
        //Criar um valor para controle interno.
        lo_client_to_automation.transacao_codigo_vspague = lo_client_to_automation.transacao_codigo_dalbetor = ao_transaction.in_sequencial;
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.transacao_valor_saque = ao_transaction.in_valor_saque;
        lo_client_to_automation.transacao_valor_taxa_embarque = ao_transaction.in_taxa_embarque;
        lo_client_to_automation.transacao_valor_taxa_servico = ao_transaction.in_taxa_servico;

        if (ao_transaction.TransacaoCartaoGet() != null) {
          // Fills the text card number from the byte form only when the text form is null, writing
          // it back into the transaction so later readers see it too.
          ao_transaction.TransacaoCartaoGet().is_cartao_numero = (ao_transaction.TransacaoCartaoGet().is_cartao_numero != null ? ao_transaction.TransacaoCartaoGet().is_cartao_numero : (ao_transaction.TransacaoCartaoGet().ih_cartao_numero != null ? new String(ao_transaction.TransacaoCartaoGet().ih_cartao_numero) : ao_transaction.TransacaoCartaoGet().is_cartao_numero));
          // Masks the card number as first 6 digits, a run of asterisks, then last 4; numbers
          // shorter than 10 characters give null. Example: a 16-digit number keeps 6 + 4 digits
          // and gets 16 - 10 = 6 asterisks.
          lo_client_to_automation.transacao_cartao_numero = (ao_transaction.TransacaoCartaoGet().is_cartao_numero != null && ao_transaction.TransacaoCartaoGet().is_cartao_numero.length() >= 10 ? new StringBuilder(ao_transaction.TransacaoCartaoGet().is_cartao_numero.substring(0, 6)).append(VeSString.Align("", (ao_transaction.TransacaoCartaoGet().is_cartao_numero.length() - 10), 3, "*")).append(ao_transaction.TransacaoCartaoGet().is_cartao_numero.substring(ao_transaction.TransacaoCartaoGet().is_cartao_numero.length() - 4)).toString() : null);
          lo_client_to_automation.transacao_administradora = ao_transaction.TransacaoCartaoGet().is_administradora;
          lo_client_to_automation.codigo_bandeira = ao_transaction.TransacaoCartaoGet().codigoBandeira;
          if (ao_transaction.TransacaoCartaoGet().is_tipo != null) {
            lo_client_to_automation.transacao_tipo_cartao = VeSString.AcentoTirar(ao_transaction.TransacaoCartaoGet().is_tipo);
          }
        }
        else if (ao_transaction.TransacaoTelefoneGet() != null) {
          lo_client_to_automation.transacao_administradora = ao_transaction.TransacaoTelefoneGet().is_telefone_operadora;
          lo_client_to_automation.transacao_telefone_ddd = ao_transaction.TransacaoTelefoneGet().is_telefone_ddd;
          lo_client_to_automation.transacao_telefone_numero = ao_transaction.TransacaoTelefoneGet().is_telefone_numero;
        }
        
        if (ao_transaction.TransacaoContaUltimoGet() != null) {
          lo_client_to_automation.transacao_codigo_barras = ao_transaction.TransacaoContaUltimoGet().is_codigo_barra;
          // Falls back to the network name when the bill has no bank.
          lo_client_to_automation.transacao_banco = (ao_transaction.TransacaoContaUltimoGet().is_banco != null ? ao_transaction.TransacaoContaUltimoGet().is_banco : ao_transaction.is_rede);
          // For bill payments the amount is reset to the raw transaction amount, overriding the
          // top-up fallback chosen above.
          lo_client_to_automation.transacao_valor = ao_transaction.in_valor;
          // Overrides the reference date set earlier with the bill's due date.
          lo_client_to_automation.transacao_vencimento = ao_transaction.TransacaoContaUltimoGet().id_vencimento_data;
        }
        
        if (ao_transaction.getTransacaoSplitPagamento() != null) {
          lo_client_to_automation.transacao_vendedor_identificador_pagamento = ao_transaction.getTransacaoSplitPagamento().getIdentificadorPagamento();
          lo_client_to_automation.transacao_vendedor_identificador_transacao = ao_transaction.getTransacaoSplitPagamento().getIdentificadorTransacao();
        }
                
        // Must run before the receipts are copied, because it rewrites the receipt fields in place
        // on the transaction.
        TransacaoCieloComprovanteFormatar(ao_transaction);
        lo_client_to_automation.transacao_comprovante_1via = ao_transaction.is_comprovante_primeira_via;
        lo_client_to_automation.transacao_comprovante_2via = ao_transaction.is_comprovante_segunda_via;
        lo_client_to_automation.transacao_comprovante_resumido = ao_transaction.is_comprovante_resumido;
        
        // Unapproved responses map to the undefined error code; approved ones split on whether the
        // transaction type needs a later confirmation.
        lo_client_to_automation.retorno = (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) == false ? DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED : (this.TipoTransacaoNaoPrecisaConfirmacaoGet(ao_transaction) ? DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION : DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION));
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;

        // A non-empty display text takes priority; otherwise the response code is joined with the
        // problem message, and when neither exists only an error is logged and the message stays
        // unset.
        if(ao_transaction.is_resposta_video != null && ao_transaction.is_resposta_video.isEmpty() == false) {
          lo_client_to_automation.mensagem = new String[] {ao_transaction.is_resposta_video};
        }
        else {
          if (ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {new StringBuilder(ao_transaction.is_resposta).append(" - ").append(VeSException.MessageGet(ao_transaction.io_problem)).toString()};
          }
          else {
            LOGGER.error(new StringBuilder("Alerta: Transação (").append(ao_transaction.is_tipo).append(") com codigo de resposta ").append(ao_transaction.is_resposta).append(" sem informações a serem apresentadas.").toString());
          }          
        }
      }
    }
    else if (ao_transaction.io_problem != null) {
      // Keeps the builder's default sequential when the transaction has none.
      lo_client_to_automation.sequencial = (ao_transaction.in_sequencial_client != null ? ao_transaction.in_sequencial_client : lo_client_to_automation.sequencial);
      if(this.io_transaction_manager.io_client.in_mode == 2) {
        // Message preference in mode 2: display text, then the problem message with line breaks
        // flattened to spaces, then the cause, then the problem itself.
        lo_client_to_automation.mensagem = (ao_transaction.is_resposta_video != null && ao_transaction.is_resposta_video.isEmpty() == false ? 
                                    new String[] {ao_transaction.is_resposta_video} :
                                    (ao_transaction.io_problem.getMessage() != null ? new String[] {ao_transaction.io_problem.getMessage().replace("\n", " ")} : (ao_transaction.io_problem.getCause() != null ? new String[] {new StringBuilder().append(ao_transaction.io_problem.getCause()).toString()} : new String[] {new StringBuilder().append(ao_transaction.io_problem).toString()})));
        // A message containing the network-specific text for message 79 is reported as an operator
        // cancel; any other problem in mode 2 counts as a client-to-server failure.
        lo_client_to_automation.retorno = (lo_client_to_automation.mensagem != null && lo_client_to_automation.mensagem.length > 0 && lo_client_to_automation.mensagem[0].contains(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(79), true)) ? DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL : DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER);        
      }
      else {
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        // Outside mode 2 every problem without a response is reported as undefined, with a fixed
        // retry text as the last fallback.
        lo_client_to_automation.mensagem = new String[] {ao_transaction.is_resposta_video != null && ao_transaction.is_resposta_video.isEmpty() == false ? ao_transaction.is_resposta_video : (ao_transaction.io_problem.getMessage() != null ? VeSException.MessageGet(ao_transaction.io_problem) : "ERRO TRANS. TENTE NOVAMENTE")};
      }
    }
    // Approved responses are reported as "0"; a null response is reported as "78", otherwise the
    // raw response code is passed through.
    lo_client_to_automation.transacao_resposta = (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) ? "0" : (ao_transaction.is_resposta != null ? ao_transaction.is_resposta : "78"));
    return (lo_client_to_automation);
  }
  
  /**
   * For Cielo transactions, and only when the null-receipt flag is set to true, removes the copy
   * headers from both receipts; null receipts are left untouched.
   */
  private final void TransacaoCieloComprovanteFormatar(DalbeTorTransacao ao_transacao) {
    if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(ao_transacao.is_rede) && DalbeTorClient.COMPROVANTE_NULO != null && DalbeTorClient.COMPROVANTE_NULO == true) {
      if (ao_transacao.is_comprovante_primeira_via != null) {
        ao_transacao.is_comprovante_primeira_via = VeSString.Replace(ao_transacao.is_comprovante_primeira_via, "1a VIA-CLIENTE", "");
        ao_transacao.is_comprovante_primeira_via = VeSString.Replace(ao_transacao.is_comprovante_primeira_via, "2a VIA-ESTABELECIMENTO", "");
      }
      if (ao_transacao.is_comprovante_segunda_via != null) {
        ao_transacao.is_comprovante_segunda_via = VeSString.Replace(ao_transacao.is_comprovante_segunda_via, "1a VIA-CLIENTE", "");
        ao_transacao.is_comprovante_segunda_via = VeSString.Replace(ao_transacao.is_comprovante_segunda_via, "2a VIA-ESTABELECIMENTO", "");
      }
    }
  }  
}
