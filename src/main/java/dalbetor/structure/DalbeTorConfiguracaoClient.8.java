package dalbetor.structure;

import java.util.ArrayList;
import java.util.HashSet;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.DalbeTorMessageOld;

/**
 * Client-side configuration search: narrows the parameter and bit indexes inherited from
 * DalbeTorConfiguracaoPesquisar to the entries that can serve the current transaction type.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

  /**
   * Filters ParametrosIndex (or BitIndex for network maintenance) in place according to
   * TransacaoGet().is_tipo. Each index entry is a pair: [0] selects io_cfg_parametro, [1] selects
   * an element of that entry's io_valor_loja_parametro or io_valor_loja_bits. The order of
   * surviving entries is preserved. An unknown transaction type throws with message 52.
   */
  private void TransacaoTipoParametroFiltrar()
      throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
    try {
      // A reprint without mandatory parameters keeps the indexes as they are.
      if (!ParametroObrigatorioVerificar() &&
          DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(
              TransacaoGet().is_tipo)) {
        return;
      }
      // Collects the distinct products reachable through BitIndex. The extract and currency-query
      // branches keep only parameters whose product is in this set. Example: bit entries that map
      // to products A, A and B give the set {A, B}.
      HashSet lo_st_produto = new HashSet();
      for (int ln = 0; ln < BitIndexGet().length; ln++) {
        lo_st_produto.add(
            DalbeTorUtil.ProdutoGet(
                ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]]));
      }
      // One scratch list is shared by every branch. Each branch clears it after copying, although
      // only one branch runs per call.
      ArrayList lo_temp_index = new ArrayList();
      if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // For reprint, a null flag counts as allowed, so only entries explicitly set to false
          // are dropped.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_reimprimir ==
              null) ||
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                  ib_reimprimir)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        // The array is replaced with one sized to the survivors, then filled through the getter.
        // This works only if ParametrosIndexGet returns the same array that was just set.
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // For cancel, the opposite default applies: a null flag excludes the entry, and only an
          // explicit true keeps it.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_cancelar !=
                  null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                   ib_cancelar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // A parameter must have both BIN bounds set and a product present on the bit index to
          // qualify for an extract.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              (lo_st_produto.contains(ConfiguracaoDataGet().
                                      io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[
                                      ln][1]].is_produto))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Both BIN bounds are required. After that, any one of the two installment-query flags
          // being null or true is enough, so an entry is dropped only when both flags are
          // explicitly false.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              ((ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_adm_consultar == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_adm_consultar) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_loja_consultar == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_loja_consultar))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE.
                 equals(TransacaoGet().is_tipo)) {
        // Network maintenance filters BitIndex instead of ParametrosIndex. A bit entry with no
        // connections is kept unconditionally.
        for (int ln = 0; ln < BitIndexGet().length; ln++) {
          if ((ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao.length > 0)) {
            for (int ln_1 = 0;
                 ln_1 < ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao.length; ln_1++) {
              // Every connection that passes this test adds the same bit entry again. Example:
              // three qualifying connections add it three times, so the resulting BitIndex can
              // hold duplicates.
              if ((ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao[ln_1].ib_baixa_tecnica_habilitado == null) ||
                  (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao[ln_1].ib_baixa_tecnica_habilitado) ||
                  (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao[ln_1].ib_teste_comunicacao_habilitado == null) ||
                  (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_conexao[ln_1].ib_teste_comunicacao_habilitado) ||
                  (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_transacao_estatistica == null) ||
                  (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_transacao_estatistica)) {
                lo_temp_index.add(BitIndexGet()[ln]);
              }
            }
          } else {
            lo_temp_index.add(BitIndexGet()[ln]);
          }
        }
        // Unlike the other branches, an empty result is rejected here, since the finally check
        // looks only at ParametrosIndex.
        if (!lo_temp_index.isEmpty()) {
          int[][] in_bits_index = new int[lo_temp_index.size()][];
          BitIndexSet(in_bits_index);
          lo_temp_index.toArray(in_bits_index);
          lo_temp_index.clear();
        } else {
          throw new DalbeTorConfiguracaoPesquisarException(
              "Não é possível fazer esta transação: " + TransacaoGet().is_tipo);
        }
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(
          TransacaoGet().is_tipo) ||
                 DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(
                     TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Sale and confirmation need both BIN bounds set. After that, any of the cash,
          // issuer-installment, store-installment or post-dated flags being null or true keeps the
          // entry.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              ((ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_a_vista == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_a_vista) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_adm == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_adm) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_loja == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_parcelado_loja) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_predatar == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_predatar))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_SACAR.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Withdrawal keeps entries with both BIN bounds set whose withdrawal flag is null or
          // true.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              ((ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_transacao_saque == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_transacao_saque))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.
                 equals(TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Pre-authorization capture checks only that the BIN range is present.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.
                 equals(TransacaoGet().is_tipo) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR.
                  equals(
                      TransacaoGet().is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR.
                  equals(
                      TransacaoGet().is_tipo))) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Both BIN bounds are required, and the pre-authorization flag must be null or true.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              ((ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_preautorizar == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_preautorizar))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_FATURA_PAGAR.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Invoice payment accepts either a BIN range or a cheque product, and additionally
          // requires the network's invoice-payment flag. That flag is unboxed without a null
          // check, so a null value throws NullPointerException.
          if ((((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[
                 ln][1]].in_bin_de != null) &&
                (ConfiguracaoDataGet().
                 io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                 io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                 in_bin_ate != null)) ||
               (DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CHEQUE.equals(
                   ConfiguracaoDataGet().
                   io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                   io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                   is_produto))) &&
              (ConfiguracaoDataGet().io_cfg_parametro[
               ParametrosIndexGet()[ln][0]].
               io_valor_loja_rede.io_configuracao.ib_cartao_fatura_pagar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Balance query needs the BIN range plus a network balance flag that is explicitly true;
          // null excludes the entry.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_rede.io_configuracao.ib_saldo_consultar != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_rede.io_configuracao.
               ib_saldo_consultar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Recharge needs the BIN range plus an explicit true on the parameter's recharge flag.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               ib_cartao_recarregar != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               ib_cartao_recarregar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Address query needs the BIN range, and its flag defaults to allowed when null.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              ((ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_endereco_consultar == null) ||
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                ib_endereco_consultar))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Same rule as the administrative extract: the BIN range must be present and the product
          // must be in the bit-index set.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null) &&
              (lo_st_produto.contains(ConfiguracaoDataGet().
                                      io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[
                                      ln][1]].is_produto))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_MOEDA_CONSULTAR.equals(
          TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Currency query needs an explicit true on the DCC sale flag and a product from the
          // bit-index set; no BIN range is checked.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               ib_transacao_venda_dcc != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               ib_transacao_venda_dcc) &&
              (lo_st_produto.contains(ConfiguracaoDataGet().
                                      io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[
                                      ln][1]].is_produto))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if ((DalbeTorUtil.TRANSACAO_TIPO_INICIALIZACAO.equals(
          TransacaoGet().is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_LOGON.equals(TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_DESFAZ.equals(TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_SONDA.equals(TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_LOGOFF.equals(TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR.
                  equals(
                      TransacaoGet().is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_COMUNICACAO_TESTAR.equals(
                     TransacaoGet().
                     is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(
                     TransacaoGet().
                     is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_CONFIRMACAO.equals(
                     TransacaoGet().
                     is_tipo)) ||
                 DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR.equals(
                     TransacaoGet().is_tipo)) {
        // These transaction types keep the indexes unfiltered.
        return;
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CHEQUE_BLOQUEAR.equals(
          TransacaoGet().is_tipo) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR.equals(
                     TransacaoGet().
                     is_tipo))) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Cheque products also need the network invoice-payment flag, which is unboxed without a
          // null check. Cheque-query products qualify on product alone. The && binds inside the
          // first parenthesis, before the ||.
          if ((DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CHEQUE.equals(
              ConfiguracaoDataGet().
              io_cfg_parametro[ParametrosIndexGet()[ln][0]].
              io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_produto) &&
               (ConfiguracaoDataGet().
                io_cfg_parametro[ParametrosIndexGet()[ln][0]].
                io_valor_loja_rede.io_configuracao.
                ib_cartao_fatura_pagar)) ||
              (DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_CHEQUE.equals(
                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[
                  ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                  is_produto))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR.equals(
          TransacaoGet().
          is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Card-account query needs both bill-payment and invoice-query network flags explicitly
          // true.
          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_cartao_fatura_consultar != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_cartao_fatura_consultar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if ((DalbeTorUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(
          TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_CONTA_CONSULTAR.equals(TransacaoGet().
          is_tipo))) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // At least one payment means must be explicitly enabled. Both network flags, bill
          // payment and boleto payment, must also be explicitly true.
          if ((((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_credito != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_credito)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_debito != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_debito)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cheque != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cheque)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_dinheiro != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_dinheiro))) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_boleto_pagar != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_boleto_pagar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if ((DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(
          TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR.equals(
                     TransacaoGet().is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_CONFIRMAR.equals(
                     TransacaoGet().is_tipo))) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Phone transactions are selected by product alone.
          if (DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_TELEFONE.equals(
              ConfiguracaoDataGet().
              io_cfg_parametro[ParametrosIndexGet()[ln][0]].
              io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_produto)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR.
                 equals(TransacaoGet().is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Same rule as bill payment, except that the carnê flag replaces the boleto flag.
          if ((((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_credito != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_credito)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_debito != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_debito)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cheque != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cheque)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_dinheiro != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_dinheiro))) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_carne_pagar != null) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar) &&
              (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_carne_pagar)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if ((DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(TransacaoGet().
          is_tipo)) || (DalbeTorUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR.equals(TransacaoGet().is_tipo))) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // A card payment means counts only together with an explicit credit or debit flag;
          // cheque or cash alone also counts. The network must also enable at least one of bill
          // payment, invoice payment or phone recharge.
          if ((((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao) &&
                (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_credito != null) &&
                  (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_credito)) ||
                 ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_debito != null) &&
                  (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cartao_debito)))) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cheque != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_cheque)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_dinheiro != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_pagamento_dinheiro))) &&
              (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_conta_pagar)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_cartao_fatura_pagar != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_cartao_fatura_pagar)) ||
               ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_telefone_recarregar != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_telefone_recarregar)))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE.equals(
          TransacaoGet().is_tipo)) {
        // The index becomes a single null slot, since the list is empty at this point. The array
        // length is 1, so the finally check passes.
        int[][] in_parametro_index = new int[1][];
        ParametrosIndexSet(in_parametro_index);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.
                 equals(TransacaoGet().is_tipo) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR.
                  equals(
                      TransacaoGet().is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR.
                  equals(
                      TransacaoGet().is_tipo))) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // Card administration keeps entries that have a BIN range and whose promotional-platform
          // flag is null or true. For card maintenance only, an entry with a BIN range is also
          // kept when its product equals "Atualiza Chip", ignoring case, whatever the flag says.
          if ((((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_plataforma_promocional ==
                 null) ||
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.
                 ib_plataforma_promocional)) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[
               ParametrosIndexGet()[ln][1]].in_bin_de != null) &&
              (ConfiguracaoDataGet().
               io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
               in_bin_ate != null)) ||
              ((DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.
                equals(
                    TransacaoGet().is_tipo)) && ((ConfiguracaoDataGet().
                                                  io_cfg_parametro[ParametrosIndexGet()[
                                                  ln][0]].io_valor_loja_parametro[
                                                  ParametrosIndexGet()[ln][1]].
                                                  in_bin_de != null) &&
                                                 (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][
                1]].in_bin_ate != null)) &&
              ("Atualiza Chip".equalsIgnoreCase(ConfiguracaoDataGet().
                                                io_cfg_parametro[ParametrosIndexGet()[
                                                ln][0]].
                                                io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
                                                is_produto)))) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        ParametrosIndexSet(new int[lo_temp_index.size()][]);
        lo_temp_index.toArray(ParametrosIndexGet());
        lo_temp_index.clear();
      } else if ((DalbeTorUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(
          TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_DIGITAL_CONSULTAR.equals(
                     TransacaoGet().
                     is_tipo)) || (DalbeTorUtil.
          TRANSACAO_TIPO_FIDELIDADE_CADASTRAR.equals(TransacaoGet().is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR.
                  equals(
                      TransacaoGet().is_tipo)) || (DalbeTorUtil.
          TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR.equals(TransacaoGet().
          is_tipo)) ||
                 (DalbeTorUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR.
                  equals(
                      TransacaoGet().is_tipo)) || (DalbeTorUtil.
          TRANSACAO_TIPO_FIDELIDADE_PRODUTO_CONSULTAR.equals(TransacaoGet().
          is_tipo))) {
        // Digital and loyalty transactions keep the indexes unfiltered, as do the types listed
        // above.
        return;
      } else if (DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(
          this.io_transaction.is_tipo)) {
        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
          // This branch reads the fields directly instead of through the getters used everywhere
          // else, and keeps entries that have a BIN range.
          if ((io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de !=
               null) &&
              (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[ln][0]].
               io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_ate !=
               null)) {
            lo_temp_index.add(ParametrosIndexGet()[ln]);
          }
        }
        // The result is stored through ParametroIndexSet, which takes the list rather than an
        // array. The list is cleared right after that call.
        ParametroIndexSet(lo_temp_index);
        lo_temp_index.clear();
      } else {
        throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException(DalbeTorMessageOld.MessageGet(52).toString(
            new Object[] {TransacaoGet().is_tipo}));
      }

    } finally {
      // This check runs in finally, so it also fires after the early returns and after an
      // exception from a branch. An empty parameter index fails only when mandatory parameters are
      // required or the type is reprint; otherwise an empty result is accepted silently.
      if ((ParametrosIndexGet().length <= 0) &&
          (ParametroObrigatorioVerificar() ||
           (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(
               TransacaoGet().is_tipo)))) {
        // An exception thrown here replaces any exception already propagating from the try block,
        // so a branch's own message is lost whenever this condition also holds.
        throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19),
            new Object[] {TransacaoGet().is_tipo}, false));
      }
      // IndexOrganizar runs on every exit path, including the early returns and after exceptions,
      // unless the throw above pre-empts it. It sees whatever index state the branch left behind.
      IndexOrganizar();
    }
  }
}
