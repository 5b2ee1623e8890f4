package dalbetor.client.device;
import java.util.Hashtable;
import java.util.Map;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.emv.VBIEmv;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import lib.type.VeSString;
import dalbetor.client.emv.VSPagueEmvEdenred;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoData;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
  protected DalbeTorClientTransactionManager io_transaction_manager;

  /**
   * Função para buscar a prioridade de uma rede a partir do AID enviado como parametro.
   * @param ao_cfg_data Local onde se encontram os dados de configuração.
   * @param an_rede_index Indice do local onde estão as informações das redes.
   * @param an_parametro_index Indice do local onde se encontra os parametros.
   * @param as_rede Rede que servira de base para a busca.
   * @param as_AID AID do cartão que esta sendo usado pelo usuário.
   * @return String[] Vetor com os valores encontrados. (0 -> Identificação EMV da rede | 1 -> Chave de identificação AID abecs)
   */
  public String[] PrioridadeRedeBuscar(DalbeTorConfiguracaoData ao_cfg_data, int[] an_rede_index, int[][] an_parametro_index, String as_rede, String as_AID)
  {
    // Stays null unless an AID matches. Callers get null both when nothing matches and when
    // an_parametro_index is empty and no network has a priority.
    String[] ls_nova_leitura = null;
    
    // Será executado esse bloco se tiver parametro na forma de pagamento.
    if(an_parametro_index.length > 0)
    {
      // Primeiro loop para percorrer os parametros enquanto a rede do parametro for diferente da rede informada.
      for(int ln_parametro = 0; (ln_parametro < an_parametro_index.length) &&
                                (!as_rede.equals(ao_cfg_data.io_cfg_parametro[an_parametro_index[ln_parametro][0]].io_valor_loja_parametro[an_parametro_index[ln_parametro][1]].is_rede)); ln_parametro++)
      {
        // Segundo loop para percorrer todas as redes cadastradas.
        for(int ln_rede = 0; ln_rede < an_rede_index.length; ln_rede++)
        {
          // Se encontrar a rede do parametro nas redes do store será realizado esse bloco.
          if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.is_rede.equals(ao_cfg_data.io_cfg_parametro[an_parametro_index[ln_parametro][0]].io_valor_loja_parametro[an_parametro_index[ln_parametro][1]].is_rede))
          {
            // Networks with no chip list are skipped, so their AIDs can never match.
            if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null)
            {
              if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length > 0)
              {
                // Terceiro loop para pecorrer os AIDs daquela rede para realizar uma busca daquele que esta sendo enviado como parametro.
                for(int ln_chip = 0; ln_chip < ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++)
                {
                  // Se encontrar o AID informado nos AIDs da loja será montado nessa condição o vetor com as informações de retorno.
                  if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier.equals(as_AID))
                  {
                    // The EMV id is formatted to at least two digits, e.g. 5 becomes "05". The
                    // second element is the ABECS AID key built from the matching chip entry.
                    ls_nova_leitura = new String[]{VeSNumber.format(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao, "00"),
                                                   IndiceAidAbecsGetFormated(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip])};
                    // This only leaves the chip loop. The check below stops the search at the
                    // first match.
                    break;
                  }
                }
              }
            }
          }
          
          // Retorno necessário para ao encontrar o AID o looping seja interrompido.
          if(ls_nova_leitura != null)
          {
            return ls_nova_leitura;
          }
        }
      }
    }
    // Será executado esse bloco quando não tiver parametro na forma de pagamento.
    else
    {
      // Loop para pecorrer todas as redes da loja.
      for(int ln_rede = 0; ln_rede < an_rede_index.length; ln_rede++)
      {
        // Verificação para saber se a rede tem um chip válido cadastrado e se tem prioridade.
        if((ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null) &&
           (ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length > 0 &&
            ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.in_prioridade != null))
        {
          // Faz a verificação para encontrar o AID informado na lista de AID do cadastro.
          for(int ln_chip = 0; ln_chip < ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++)
          {
            if(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier.equals(as_AID))
            {
              // Monta o vetor com o id da rede e a chave da rede para abecs.
              ls_nova_leitura = new String[]{VeSNumber.format(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao, "00"),
                                             IndiceAidAbecsGetFormated(ao_cfg_data.io_cfg_parametro[an_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip])};
              break;
            }
          }
        }
      }
    }
    
    return ls_nova_leitura;
  }
  
  /**
   * Este metodo é reponsavel por ler algumas tags principais do pinpad como: tag de informação adicional (DF70), aid da Cielo, domestic cashback da Useredes e emv da Edenred.
   */
  public void TagsEMVMontar()
  {
    // Esse condicional verifica se é emv, emv contactless ou se é contactless trabalhando como emv e esse tipo não é para abecs.
    if(in_cartao_tipo != null && (in_cartao_tipo.compareTo(CARTAO_TIPO_EMV) == 0 ||
                                  in_cartao_tipo.compareTo(CARTAO_TIPO_EMV_CONTACTLESS) == 0 ||
                                  in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0)
                                  && (!(this instanceof VSPaguePinpadAbecs)))
    {
      String ls_tag_informacao_resposta = "";
      
      // Comando especifico para buscar a TAG personalizada (DF70) de um cartão Emv ou Contactless.
      try
      {
        // The response arrives in ih_transacao_comando_generico_resposta. The same field is reused
        // by every later PP_GenericCmd call, so it has to be read before the next command.
        this.PP_GenericCmd(new VeSInteger(3L), "02", "DF70".getBytes());
        
        if(ih_transacao_comando_generico_resposta != null)
        {
          ls_tag_informacao_resposta = new String(ih_transacao_comando_generico_resposta);
          // Quando em ls_tag_informacao_resposta vir "000", significa que não foi encontrada nenhuma tag DF70.
          if(ls_tag_informacao_resposta.contains("DF70") && !"000".equals(ls_tag_informacao_resposta))
          {
            LOGGER.debug("Tag (DF70) encontrada (" + ls_tag_informacao_resposta + ")");
            
            // Store the raw reply before InformacoesProdutoAutoMontar runs.
            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tag_chip = ls_tag_informacao_resposta;

            InformacoesProdutoAutoMontar();
          }
        }
      }
      catch (Exception lo_ex)
      {
        // Failures are only logged, so the Cielo and Userede steps below still run.
        LOGGER.error("Erro ao buscar a tag de informação adicional (DF70) na função PP_GenericCmd. Ignorando ...");
      }      
      
      // Verifica se tem a adquirente cielo habilitada e se já existia essa informação na classe, caso não tenha será montado e colocado dentro de io_cartao.
      if(io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO))
      {        
        // Se não existia a informação na classe, será buscado aqui.
        if(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_aid == null)
        {
          // These tags are tried in this order. The first one present in the card reply is used as
          // the AID.
          String[] ls_tag = new String[]{"4F", "84", "9F06"};
          
          for(int ln_indice_tag = 0; ln_indice_tag < ls_tag.length; ln_indice_tag++)
          {
            try
            {
              // Busca a tag do AID do cartão e extrai o valor da resposta.
              this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag[ln_indice_tag].getBytes());

              if(ih_transacao_comando_generico_resposta != null)
              {
                String ls_resposta = new String(ih_transacao_comando_generico_resposta);

                // The first 9 characters of the reply are skipped and the rest is decoded as hex
                // TLV.
                Map<String, String> tags = VBIEmv.TagUnformat(VeSUtil.HexaToByte(ls_resposta.substring(9)));
                
                String tag = tags.get(ls_tag[ln_indice_tag]);
                if (tag != null)
                {
                  this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_aid = tag;
                  LOGGER.warn("AID (" + this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_aid + ") encontrado na tag (" + ls_tag[ln_indice_tag] + ").");
                  
                  // Returning here skips the Userede block, even when Userede is also enabled.
                  return;
                }
              }
            }
            catch (Exception ex)
            {
              LOGGER.warn("Erro ao buscar a tag (" + ls_tag[ln_indice_tag] + ") na função PP_GenericCmd. Ignorando ...");
            }
          }
          // The Userede block is also skipped when none of the three tags gave an AID.
          return;
        }
      }
      // Verifica se tem a adquirente usererede habilitada.
      if(io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE))
      {
        try
        {
          // Tag especial necessária para o domestic cashcback.
          String ls_tag_emv = "82";

          // Busca tag EMV do cartão (82) para saber se o saque Dinheiro é habilitado.
          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_emv.getBytes());

          if(ih_transacao_comando_generico_resposta != null)
          {
            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_rede_adquirente_informacao = new String(ih_transacao_comando_generico_resposta);
          }
          
          // Tag especial necessária para o domestic cashcback.
          ls_tag_emv = "9F07";

          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_emv.getBytes());

          if(ih_transacao_comando_generico_resposta != null)
          {
            String ls_resposta = new String(ih_transacao_comando_generico_resposta);

            // Keeps the text after the tag and its 2-character hex length, i.e. the value through
            // the end of the reply.
            ls_resposta = ls_resposta.substring(ls_resposta.indexOf(ls_tag_emv) + ls_tag_emv.length() + 2, ls_resposta.length());
            // Reuses ih_transacao_comando_generico_resposta from the 9F07 call. The reply stored
            // at 192 was already copied before this command overwrote it.
            this.ib_cartao_auc_informacao_domestic_cashback_allowed = this.io_transaction_manager.io_datastore.TransacaoDebitoEspecialHabilitar(this.is_cartao_numero, this.in_cartao_rede_adquirente, ls_resposta);
          }
        }
        catch (Exception ex)
        {
          LOGGER.warn("Erro ao buscar a tag (82) na função PP_GenericCmd. Ignorando ...");
        }
      }      
    }
    else if(in_cartao_tipo != null && in_cartao_tipo.compareTo(CARTAO_TIPO_EMV) == 0 && io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_EDENRED))
    {
      String[] ls_get_data = new String[]{"DF7D", "9F36", "9F13", "9F17", "DF73", "DF65", "DF6F", "DF7E", "DF5F"};
      String ls_comando_retorno = "";

      // These record ranges stay 0 unless GPO returns tag 80. In that case each read loop below
      // runs once, for record 0.
      int ln_SFI1i = 0;
      int ln_SFI1f = 0;
      int ln_SFI2i = 0;
      int ln_SFI2f = 0;

      VSPagueEmvEdenred lo_tag_emv = new VSPagueEmvEdenred();
      Hashtable<String, String> lht_tags = new Hashtable<String, String>();
      
      // Any exception here ends the remaining reads and skips InformacaoProdutoEdenredColetar. The
      // error is only logged.
      try
      {
        // select edenred
        this.PP_ChipSelect("A0000003880001");

        if (this.is_chip_comando_codigo_sw1sw2.equals("9000"))
        {
          // The select reply is unwrapped as 6F, then A5 when present. Otherwise it falls back to
          // 80. The result decides whether a PDOL (9F38) is available.
          lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

          if (lht_tags.containsKey("6F"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(lht_tags.get("6F")));

            if (lht_tags.containsKey("A5"))
            {
              lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(lht_tags.get("A5")));
            }
          }
          else if (lht_tags.containsKey("80"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(lht_tags.get("80")));
          }
        }

        // get processing options

        if (lht_tags.containsKey("9F38"))
        {
          // Builds tag 83 with a one-byte hex length from the hex string length. For example, a
          // 12-character 9F38 value gives length 6, so the data starts with "8306".
          this.PP_ChipGetProcessingOptions("83" + VeSString.Align(Integer.toHexString(lht_tags.get("9F38").length() / 2), 2, 2, "0") + lht_tags.get("9F38"));
        }
        else
        {
          // With no 9F38, an empty tag 83 is sent.
          this.PP_ChipGetProcessingOptions("830100");
        }

        if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
        {
          lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

          if (lht_tags.containsKey("80"))
          {
            // The first 4 hex characters (2 bytes) are the AIP. Everything after them is the AFL.
            String ls_AIP = lht_tags.get("80").substring(0, 4);
            String ls_AFL = lht_tags.get("80").substring(4);
            // Only the first two 4-byte AFL entries (8 hex characters each) are used. A shorter
            // AFL throws StringIndexOutOfBoundsException, which the catch below handles.
            String ls_SFI1 = ls_AFL.substring(0, 8);
            String ls_SFI2 = ls_AFL.substring(8, 16);

            // Characters 2 to 4 hold the first record and 4 to 6 hold the last. They are parsed as
            // decimal, not hex.
            ln_SFI1i = Integer.parseInt(ls_SFI1.substring(2, 4));
            ln_SFI1f = Integer.parseInt(ls_SFI1.substring(4, 6));
            ln_SFI2i = Integer.parseInt(ls_SFI2.substring(2, 4));
            ln_SFI2f = Integer.parseInt(ls_SFI2.substring(4, 6));
          }
        }

        // read records SFI[1]

        for (int ln_1 = ln_SFI1i; ln_1 <= ln_SFI1f; ln_1++)
        {
          // P2 "0C" selects SFI 1 (SFI shifted left 3, plus 4). "14" below selects SFI 2.
          this.PP_ChipReadRecord(VeSNumber.format(ln_1, "00"), "0C");

          if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

            if (lht_tags.containsKey("70"))
            {
              // Each template 70 is merged into lo_tag_emv, so later records add to the tags
              // already collected.
              lo_tag_emv.TagUnmount(lht_tags.get("70"));
            }
          }
        }

        // read records SFI[2]

        for (int ln_1 = ln_SFI2i; ln_1 <= ln_SFI2f; ln_1++)
        {
          this.PP_ChipReadRecord(VeSNumber.format(ln_1, "00"), "14");

          if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
          {
            lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));

            if (lht_tags.containsKey("70"))
            {
              lo_tag_emv.TagUnmount(lht_tags.get("70"));
            }
          }
        }

        // get data

        for (int ln_1 = 0; ln_1 < ls_get_data.length; ln_1++)
        {
          this.PP_ChipGetData(ls_get_data[ln_1]);

          if (this.ih_chip_comando_resposta != null && this.is_chip_comando_codigo_sw1sw2.equals("9000"))
          {
            // Every GET DATA reply is parsed whole, without unwrapping a template.
            lo_tag_emv.TagUnmount(new String(this.ih_chip_comando_resposta));
          }
        }

        // Coleta das informações do produto.
        InformacaoProdutoEdenredColetar(lo_tag_emv);
      }
      catch (Exception lo_ex)
      {
        LOGGER.error("erro ao montar tags emv", lo_ex);
      }
    }    
  }
  
  /**
   * Define os qualificadores do cartão (senha online e assinatura) quando a Cielo é a adquirente.
   */
  protected void CardQualifiersSet()
  {
    // in_cartao_tipo is not null-checked in this method.
    if (io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO))
    {
      // Contactless ou contactless trabalhando como emv: trata a tag 9F6C.
      if(in_cartao_tipo.compareTo(CARTAO_TIPO_EMV_CONTACTLESS) == 0 || in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0)
      {
        try
        {
          String ls_tag_especial_numero = "9F6C";

          // Tag 9F6C is read only for contactless cards, and 9F34 below only for contact EMV.
          // Other card types change nothing.
          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_especial_numero.getBytes());          

          if(ih_transacao_comando_generico_resposta != null)
          {
            String ls_tag_informacao_resposta = new String(ih_transacao_comando_generico_resposta);

            LOGGER.debug("Tag (" + ls_tag_especial_numero + ") encontrada com o valor (" + ls_tag_informacao_resposta + ")");

            // A blank reply or exactly "000" means the tag is missing, and the current qualifiers
            // are kept.
            if(ls_tag_informacao_resposta.trim().length() > 0 && !"000".equals(ls_tag_informacao_resposta))
            {
              // Takes the value after the tag and its 2-character length, dropping the last 2
              // characters of the reply.
              String ls_hexa_information = ls_tag_informacao_resposta.substring(ls_tag_informacao_resposta.indexOf(ls_tag_especial_numero) + ls_tag_especial_numero.length() + 2, ls_tag_informacao_resposta.length() - 2);

              // Index 0 is the first bit of the first byte. At least two bits are needed for the
              // reads below.
              boolean[] lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_hexa_information));

              // O primeiro bit indica verificação de senha online e o segundo bit indica que deve realizar assinatura.
              this.io_transaction_manager.io_client.PinpadGet().ib_transacao_senha_online_verificar = lb_mapa_binario[0];

              // This only raises the PIN requirement to mandatory. A cleared bit keeps the
              // previous in_cartao_status_pedir_senha.
              this.io_transaction_manager.io_client.PinpadGet().in_cartao_status_pedir_senha = this.io_transaction_manager.io_client.PinpadGet().ib_transacao_senha_online_verificar ? PIN_COLLECT_MANDATORY : this.io_transaction_manager.io_client.PinpadGet().in_cartao_status_pedir_senha;

              // Both signature flags are set together from bit 1, and either value is written.
              this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_cvm_assinar = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_assinar = lb_mapa_binario[1];
            }
          }
          else
          {
            LOGGER.warn("Tag " + ls_tag_especial_numero + " não retornada na função PP_GenericCmd. Ignorando ...");
          }
        }
        catch (Exception ex)
        {
          // Está dentro de um try com a finalidade de não parar o fluxo caso ocorra algum problema ao resgatar a tag no cartão.
          LOGGER.warn("Erro ao buscar a tag 9F6C na função PP_GenericCmd. Ignorando ...");
        }
      }
      // Cartão EMV com contato: trata a tag 9F34.
      else if(in_cartao_tipo.compareTo(CARTAO_TIPO_EMV) == 0)
      {
        try
        {
          String ls_tag_especial_numero = "9F34";

          this.PP_GenericCmd(new VeSInteger(3L), "02", ls_tag_especial_numero.getBytes());          

          if(ih_transacao_comando_generico_resposta != null)
          {
            String ls_tag_informacao_resposta = new String(ih_transacao_comando_generico_resposta);

            LOGGER.debug("Tag (" + ls_tag_especial_numero + ") encontrada com o valor (" + ls_tag_informacao_resposta + ")");

            if(ls_tag_informacao_resposta.trim().length() > 0 && !"000".equals(ls_tag_informacao_resposta))
            {
              // Takes only the first byte of the 9F34 value, as two hex characters after the tag
              // and length.
              String ls_hexa_information = ls_tag_informacao_resposta.substring(ls_tag_informacao_resposta.indexOf(ls_tag_especial_numero) + ls_tag_especial_numero.length() + 2, ls_tag_informacao_resposta.indexOf(ls_tag_especial_numero) + ls_tag_especial_numero.length() + 4);

              // Quando o cvm verification for 03, 05 ou 1E, o comprovante exige assinatura.
              if("03".equals(ls_hexa_information) || "05".equals(ls_hexa_information) || "1E".equals(ls_hexa_information))
              {
                // Signature can only be turned on here. Other CVM values leave both flags
                // unchanged.
                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_cvm_assinar = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_comprovante_assinar = true;
              }
            }
          }
          else
          {
            LOGGER.warn("Tag " + ls_tag_especial_numero + " não retornada na função PP_GenericCmd. Ignorando ...");
          }
        }
        catch (Exception ex)
        {
          // Está dentro de um try com a finalidade de não parar o fluxo caso ocorra algum problema ao resgatar a tag no cartão.
          LOGGER.warn("Erro ao buscar a tag 9F34 na função PP_GenericCmd. Ignorando ...");
        }
      }
    }
  }
  
  
}
