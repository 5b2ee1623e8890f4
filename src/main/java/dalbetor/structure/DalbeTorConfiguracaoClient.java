package dalbetor.structure;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lib.VeSUtil;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

   /**
   ** Logger de eventos
   **/
   private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorConfiguracaoClient.class);

   /**
   ** Mapeamento de fluxo de confirmacao por status do portador.
   **/
   protected static final Map<Byte, boolean[]> MAPA_CONFIRMACAO_FLUXO;
   /**
    * Each status maps to two flags indexed by FLUXO_CONFIRMACAO_SENHA (0) and
    * FLUXO_CONFIRMACAO_SIMPLES (1). "Unnecessary" leaves both false, "with PIN" sets only 0, and
    * "simple" sets only 1. The map is made read-only, but the arrays inside it can still be
    * changed by callers.
    */
   static
   {
      final Map<Byte, boolean[]> lo_mp_confirmacao_fluxo = new HashMap<Byte, boolean[]>(3);
      lo_mp_confirmacao_fluxo.put(
         DalbeTorConfiguracaoClient.STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA,
         new boolean[2]);
      lo_mp_confirmacao_fluxo.put(
         DalbeTorConfiguracaoClient.STATUS_CONFIRMACAO_PORTADOR_COM_SENHA,
         new boolean[2]);
      lo_mp_confirmacao_fluxo.get(DalbeTorConfiguracaoClient.STATUS_CONFIRMACAO_PORTADOR_COM_SENHA)[DalbeTorConfiguracaoClient.FLUXO_CONFIRMACAO_SENHA] = true;
      lo_mp_confirmacao_fluxo.put(
         DalbeTorConfiguracaoClient.STATUS_CONFIRMACAO_PORTADOR_SIMPLES,
         new boolean[2]);
      lo_mp_confirmacao_fluxo.get(DalbeTorConfiguracaoClient.STATUS_CONFIRMACAO_PORTADOR_SIMPLES)[DalbeTorConfiguracaoClient.FLUXO_CONFIRMACAO_SIMPLES] = true;

      MAPA_CONFIRMACAO_FLUXO = Collections.unmodifiableMap(lo_mp_confirmacao_fluxo);
   }

   /**
   ** Caso disponivel na configuracao da transacao, informa o valor minimo
   ** aceitavel de entrada
   **/
   private VeSDecimal in_valor_minimo_entrada = null;

   /**
   ** Caso disponivel na configuracao da transacao, informa o valor maximo
   ** aceitavel de entrada
   **/
   private VeSDecimal in_valor_maximo_entrada = null;

   /**
   ** Constante para o fluxo de confirmacao de senha.
   **/
   protected static final int FLUXO_CONFIRMACAO_SENHA = 0;

   /**
   ** Constante para o fluxo de confirmacao simples.
   **/
   protected static final int FLUXO_CONFIRMACAO_SIMPLES = 1;

   /**
   ** Objeto ordenador pelo tamanho e valor do texto
   **/
   protected static final Comparator<Object> so_ordenador = new Comparator<Object>()
   {
      // Sorts by text length first, then alphabetically, so "9" comes before "10" and numeric
      // strings sort by value. Null arguments throw.
      @Override
      public int compare(final Object ao_to_compare_1, final Object ao_to_compare_2) 
      {
         if (ao_to_compare_1.toString().length() == ao_to_compare_2.toString().length())
         {
            return ao_to_compare_1.toString().compareTo(ao_to_compare_2.toString());
         }
         
         if (ao_to_compare_1.toString().length() < ao_to_compare_2.toString().length())
         {
            return -1;
         }
         
         return 1;
      }
   };

   DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarState dalbeTorConfiguracaoPesquisarState;

   private List<String> aidsPrimeiraLeituraPinpad;

   /**
   ** Construtor de um objeto 
   ** 
   ** @param ao_cfg_data configuracao preenchida
   **/
   public DalbeTorConfiguracaoClient (final DalbeTorConfiguracaoData ao_cfg_data) throws DalbeTorConfiguracaoPesquisarException
   {
      super(ao_cfg_data);
   }
   
   
   /**
   ** Construtor de um objeto contendo apenas um parametro de configuracao
   ** 
   ** @param ao_cfg_parametro parametro de configuracao
   **/
   public DalbeTorConfiguracaoClient (final DalbeTorConfiguracaoParametro ao_cfg_parametro)
   {
      super(ao_cfg_parametro);
   }

   /**
   ** Informa o modelo do pinpad configurado para o terminal.
   ** 
   ** @return modelo do pinpad (ou <code>null</code> se nao esta definido).
   **/
   public String TerminalPinpadModeloGet ()
   {
      // An empty model is treated the same as a missing one and returns null.
      if (null != ConfiguracaoDataGet().io_cfg_terminal
       && null != ConfiguracaoDataGet().io_cfg_terminal.is_modelo
       && false == ConfiguracaoDataGet().io_cfg_terminal.is_modelo.isEmpty())
      {
         return ConfiguracaoDataGet().io_cfg_terminal.is_modelo;
      }
      
      return null;
   }

   @Override
   public void Back(final int an_estado) throws IllegalArgumentException,
         DalbeTorConfiguracaoPesquisarException
   {
      super.Back(an_estado);
   }

   /**
    * Retorna a porta do pinpad.
    * 
    * @return string - porta do pinpad. 
    */
   public String PinpadPortGet ()
   {
      String ls_porta = null;

      if (null != ConfiguracaoDataGet().io_cfg_terminal &&
          null != ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet())
      {
         final int ln_inicio = ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet().indexOf("<is_port>");
         // The closing tag is searched from the opening tag's position so that an earlier
         // "</is_port>" cannot be matched.
         final int ln_fim = ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet().indexOf("</is_port>", ln_inicio);
         // The port is the text between "<is_port>" and "</is_port>"; 9 is the length of
         // "<is_port>". If the opening tag is absent indexOf gives -1, the start becomes 8 and
         // substring reads the wrong text or throws, so the XML must carry the tag.
         ls_porta = ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet().substring(ln_inicio+9, ln_fim);
      }

      return ls_porta;
   }


   /**
    * Retorna a data de versão de cada rede. Caso uma rede nao tenha essa data,
    * a funcao usa a data atual +1 dia.
    * 
    * @return datetime array
    */
   public VBIDatetime[] PinpadRedeVersaoGet () throws DalbeTorConfiguracaoPesquisarException
   {
      // Usar o mapa de index de rede.
      final VBIDatetime[] ld_tabela_versao = new VBIDatetime[getMapaRedeIndice().size()];
      try
      {
         for (int ln_index=0; ln_index < RedeIndexGet().length; ln_index++)
         {                                       
            final VeSInteger ln_rede_index = ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_index]].io_valor_loja_rede.io_configuracao.in_emv_identificacao;
            if (null != ln_rede_index)           
            {
               // The slot is the network's EMV identification, which must be below the number of
               // networks in the index map or the array store throws, and the exception is wrapped
               // below. A missing table version becomes today plus one day; slots for networks
               // without an EMV index stay null.
               ld_tabela_versao[ln_rede_index.intValue()] = 
                  (null == ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_index]].io_valor_loja_rede.io_configuracao.id_tabela_versao ?
                   (new VBIDatetime().DateGet().Add(new VBIPeriod(0L,0L,0L,1L))) :
                   ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_index]].io_valor_loja_rede.io_configuracao.id_tabela_versao);
            }
         }

         return ld_tabela_versao;
      }
      catch (Exception e)
      {
         throw new DalbeTorConfiguracaoPesquisarException("Falhou o processo de busca da vers\u00e3o das tabelas.", e);
      }
   }
   
   /**
   ** Informa os parametros de aplicacao configurados definidos para identificacao de um conjunto de cartoes
   **
   ** @return Array de String contendo todos os numeros AID a serem configurados para cada rede adquirente.
   **/
   public String[][] PinpadRedeParametroAIDGet () throws DalbeTorConfiguracaoPesquisarException
   {
      // Usar o mapa de index de rede.
      final String[][] ls_rede_parametro_AID = new String[getMapaRedeIndice().size()][];
      
      // cadastrar cada item de parametro_AID em cada rede.
      for (int ln_index=0; ln_index < ConfiguracaoDataGet().io_cfg_parametro.length; ln_index++)
      {
         Integer ln_rede_index = null;
         // Procurar no mapa, a rede em que foi configurada e coloca-la no vetor correspondente. Se nao encontrar entao ignora.
         if ((null != (ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao))
            && (getMapaRedeIndice().containsValue(ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue())))
         {
            ln_rede_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue();
         }

         // verificar se o index e a tabela de AID nao sao nulos. Ignorar caso sejam nulos.                                                                         
         if (null != ln_rede_index
         &&  null != ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_parametros_AID)
         {
            LOGGER.info( ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_rede + " usando a posi\u00e7\u00e3o EMV " + ln_rede_index );
            
            // Several parameters on the same EMV position are merged by concatenating their AID
            // lists in configuration order. Positions with no entry stay null.
            ls_rede_parametro_AID[ln_rede_index.intValue()] = (
                  (null == ls_rede_parametro_AID[ln_rede_index.intValue()])
                  ? ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_parametros_AID
                  : (String[]) VeSUtil.ArrayConcatenate(ls_rede_parametro_AID[ln_rede_index.intValue()], ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_parametros_AID));
         }
      }
      
      return ls_rede_parametro_AID;
   }
   
   /**
   ** Informa as chaves publicas de todas as redes adquirentes.
   **
   ** @return string[][] com matriz de index por rede adquirente x chave publica. 
   **/
   public String[][] PinpadRedeChavePublicaGet () throws DalbeTorConfiguracaoPesquisarException
   {
      // Usar o mapa de index de rede.
      final String[][] ls_rede_chave_publica = new String[getMapaRedeIndice().size()][];

      // cadastrar cada item de chave publica em cada rede.
      for (int ln_index=0; ln_index < ConfiguracaoDataGet().io_cfg_parametro.length; ln_index++)
      {
         Integer ln_rede_index = null;
         // Procurar no mapa, a rede em que foi configurada e coloca-la no vetor correspondente. Se nao encontrar entao ignora.
         if ((null != (ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao))
            && (getMapaRedeIndice().containsValue(ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue())))
         {
            ln_rede_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue();
         }

         // verificar se o index e a tabela de chaves nao sao nulos. Ignorar caso sejam nulos.                                                                         
         if (null != ln_rede_index
         &&  null != ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_chaves_publicas)
         {
            // Same merge rule as the AIDs: keys from every parameter sharing an EMV position are
            // concatenated. Positions left unfilled stay null.
            ls_rede_chave_publica[ln_rede_index] = (
                  (null == ls_rede_chave_publica[ln_rede_index])
                  ? ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_chaves_publicas
                  : (String[]) VeSUtil.ArrayConcatenate(ls_rede_chave_publica[ln_rede_index], ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_chaves_publicas));
         }
      }

      return ls_rede_chave_publica;
   }
   
   /**
   ** Informa todos os certificados publicos revogados de todas as redes adquirentes.
   **
   ** @return string[][] com os certificados revogados dispostos em uma matriz de index por rede adquirente x chave publica revogada. 
   **/
   public String[][] PinpadRedeCertificadoRevogadoGet () throws DalbeTorConfiguracaoPesquisarException
   {
      // Usado o mapa de index de rede.
      final String[][] ls_rede_chave_publica = new String[getMapaRedeIndice().size()][];

      try
      {
         for (int ln_index=0; ln_index < ConfiguracaoDataGet().io_cfg_parametro.length; ln_index++)
         {
            Integer ln_rede_index = null;

            if ((null != (ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao))
               && (getMapaRedeIndice().containsValue(ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue())))
            {
               ln_rede_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue();
            }


            // verificar se o index e a tabela de certificados nao sao nulos. Ignorar caso sejam nulos.
            if (null != ln_rede_index
            &&  null != ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_certificados_revogados)
            {
               // Revoked certificates are merged per EMV position like the public keys; any
               // failure is reported as a certificate problem.
               ls_rede_chave_publica[ln_rede_index] = (
                     (null == ls_rede_chave_publica[ln_rede_index])
                     ? ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_certificados_revogados
                     : (String[]) VeSUtil.ArrayConcatenate(ls_rede_chave_publica[ln_rede_index], ConfiguracaoDataGet().io_cfg_parametro[ln_index].io_valor_loja_rede.is_certificados_revogados));
            }
         }

         return ls_rede_chave_publica;
      }
      catch (Exception ex)
      {
         throw new DalbeTorConfiguracaoPesquisarException("Problemas com os Certificados Revogados.", ex);
      }
   }
   
   /**
   ** Retorna a configuracao da porta serial do pinpad.
   **
   ** @return string com o xml correspondente a configuracao de pinpad.
   **/
   public String PinpadSetupGet ()
   {
      String ls_setup = null;

      // mandar o xml da configuração do serial.      
      ls_setup = "<VeSCommSerialConfiguration>" +
                 VeSString.Substring(ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet(),
                                     "<VeSCommSerialConfiguration>", 1, "</VeSCommSerialConfiguration>", 1) +
                 "</VeSCommSerialConfiguration>";

      return ls_setup;
   }

   /**
   ** Verifica se esta habilitado para realizar transacoes com o cartao
   ** considerando o produto especial de debito.
   **
   ** @param as_cartao_numero numero do cartao.
   ** @param an_cartao_rede_adquirente rede do cartao (indice EMV).
   ** @param as_cartao_auc_informacao informacao AUC do cartao.
   **
   ** @return variavel booleana para identificacao da propriedade.
   **/
   public boolean TransacaoDebitoEspecialHabilitar (final String  as_cartao_numero,
                                                    final VeSInteger an_cartao_rede_adquirente,
                                                    final String  as_cartao_auc_informacao)
   {
      boolean lb_debito_especial    = false;
      boolean lb_permite_transacao  = false;

      // Identificar se e um cartao de debito especial.
      if (as_cartao_auc_informacao != null)
      {
         for (int ln_rede=0; ln_rede < this.RedeIndexGet().length; ln_rede++)
         {
            // Each condition guards the next: the EMV index and the special debit flag are checked
            // for null before being compared or unboxed.
            if ((null != ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip)
            &&  (null != ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao)
            &&  (ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_cartao_rede_adquirente) == 0)
            &&  (null != ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.ib_debito_especial)
            &&  (ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.ib_debito_especial))
            {
               final String ls_tag_9F07 = as_cartao_auc_informacao;
               // Characters 2 and 3 of the AUC text are read as one hexadecimal byte and split
               // into flags; the text must have at least 4 characters or substring throws. Element
               // 0 of the resulting array is taken as the permission flag.
               final boolean[] lb_9F07 = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_9F07.substring(2,4)));   // tag 9F07
               lb_permite_transacao = lb_9F07[0]; // Flag de permissao.

               // Debito especial se nao permite transacao e o bin corresponde ao debito especial.
               lb_debito_especial = (!lb_permite_transacao && DalbeTorUtil.BinProdutoEspecialVerificar(as_cartao_numero));

               // Only the first chip-enabled network whose EMV index equals the card's network and
               // has special debit switched on is considered.
               break;
            }
         }
      }
      
      return lb_debito_especial;
   }
   
   /**
   **  Verifica qual formato padrao de trilha magnetica e utilizado 
   ** 
   **  @return String - padrao de trilha identificado, ou DalbeTorUtil.CARTAO_TRILHA_PADRAO_INDEFINIDO.
   **/
   public String TrilhaMagneticaPadraoGet ()
   {
      String ls_padrao = DalbeTorUtil.CARTAO_TRILHA_PADRAO_INDEFINIDO;
      int ln = 0;
      
      // The first parameter entry whose track format is recognized decides the standard. The
      // identity comparison works because the undefined marker is the same constant object that
      // the check returns.
      while ((ln < ParametrosIndexGet().length) && (ls_padrao == DalbeTorUtil.CARTAO_TRILHA_PADRAO_INDEFINIDO))
      {
         ls_padrao = DalbeTorUtil.CartaoTrilhaPadraoVerificar(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_trilha_formato);
         ln ++;
      }
      
      return ls_padrao;
   }
   
   /**
   ** Verifica se o cartao consta na lista negra
   ** 
   ** @return lb_return se o o cartao consta na lista negra
   **/
   public boolean CartaoConstaListaNegraVerificar () throws DalbeTorConfiguracaoPesquisarException
   {
      boolean lb_return = false;
      String ls_cartao_numero = null;
      
      // The null test never fails, since new String never returns null; a card number that was not
      // read must be caught by the length check or fails earlier. Fewer than 6 digits raises the
      // exception below.
      if ((ls_cartao_numero = new String(TransacaoGet().TransacaoCartaoGet().ih_cartao_numero)) != null &&
          ls_cartao_numero.length() >= 6)
      {
         // The first 6 digits form the BIN, compared as a number against each range, so "401200"
         // falls inside 401000..401999.
         final VeSInteger ln_bin = new VeSInteger(ls_cartao_numero.substring(0, 6));
         
         for (int ln = 0; ln < RedeIndexGet().length; ln ++)
         {
            // The network list is walked with the same position used for the parameter index, so
            // both index arrays are expected to line up entry by entry.
            if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln]].io_valor_loja_rede.io_lista_negra != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_lista_negra_pesquisar != null) &&
                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_lista_negra_pesquisar))
            {

               for (int ln_1 = 0; ln_1 < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra.length; ln_1 ++)
               {
                  // An entry matches on the exact card number, or on the BIN when both range
                  // bounds are present and inclusive; an entry with only one bound never matches
                  // by BIN.
                  if ( ls_cartao_numero.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra[ln_1].is_cartao_numero) ||
                        ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra[ln_1].in_bin_de != null) &&
                        (ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra[ln_1].in_bin_de) >= 0) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra[ln_1].in_bin_ate != null) &&
                        (ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_lista_negra[ln_1].in_bin_ate) <= 0)))
                  {
                     lb_return = true;
                     // The break leaves only the inner list; the outer loop keeps running, but the
                     // result cannot go back to false.
                     break;
                  }
               }
            }
         }      
      }
      else
      {
         throw new DalbeTorConfiguracaoPesquisarException("N\u00famero n\u00e3o lido");
      }
      
      return lb_return;      
   }
   
   /**
   ** Verifica se a transacao pode ser realizada offline.
   **
   ** @return <code>true</code> se a transacao offline e permitida.
   **/
   public boolean TransacaoOfflinePermitidaVerificar ()
   {
      // Identificar se via chip offline e permitida.
      boolean lb_offline_permitido = false;
      boolean lb_periodo_off_line = false;

      // Pre-authorization requests and cancellations read from the chip are never done offline,
      // whatever the parameters say.
      if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo))
      {
         lb_offline_permitido = false;
      }
      else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo)
            && null != TransacaoGet().TransacaoCartaoGet()
            && "Circuito Integrado".equals(TransacaoGet().TransacaoCartaoGet().is_entrada))
      {
         // cancelamento com cartao lido pelo chip.
         lb_offline_permitido = false;
      }
      else
      {
         // Offline is allowed as soon as any parameter entry enables EMV offline; a null flag
         // counts as disabled.
         for(int ln_index = 0; ln_index < this.ParametrosIndexGet().length && !lb_offline_permitido; ln_index++)
         {
            lb_offline_permitido = (null != ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_transacao_emv_offline)
                            && ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_transacao_emv_offline;
         }

         // Verificar o periodo.
         for (int ln_rede_index = 0; ln_rede_index < this.RedeIndexGet().length; ln_rede_index++)
         {
            // Identificar a posicao da rede para a transacao.
            if((null != TransacaoGet().is_rede)
            && (TransacaoGet().is_rede.equalsIgnoreCase(ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.is_rede)))
            {
               // With a promotion expiry date, the offline period holds only once that date has
               // passed. Without one, it holds when there is no online period or once the online
               // period has passed. If several networks share the transaction's name, the last one
               // wins.
               lb_periodo_off_line = (ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.io_configuracao != null)
                                      && ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.io_configuracao.id_data_expiracao_promocao != null
                                 ? (new VBIDatetime()).After(ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.io_configuracao.id_data_expiracao_promocao)
                                 : ((TransacaoGet().id_periodo_online == null || (new VBIDatetime()).After(TransacaoGet().id_periodo_online)));
            }
         }
      }

      // Na rede Cielo, o periodo offline tambem e exigido.
      if (DalbeTorUtil.TRANSACAO_REDE_CIELO.equals(TransacaoGet().is_rede))
      {
         // Only for Cielo must the offline period also hold; other networks ignore it.
         lb_offline_permitido = lb_offline_permitido && lb_periodo_off_line;
      }

      return lb_offline_permitido;
   }
   
   /**
   **  Verifica se, na combinacao de todas as redes, a senha deve ser coletada para o chip.
   ** 
   **  @return boolean indicar se a coleta de senha nao e ignorada.
   **/
   public boolean TransacaoChipObrigatorioColetarSenha () throws DalbeTorConfiguracaoPesquisarException
   {
      // Recuperar a combinacao por rede para o chip, utilizando senha.
      final DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

      // Processar as combinacoes a respeito de senha, nos parametros e nos fluxos de cada rede.
      this.io_parametro_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() 
               {
                  protected void InteractionExecute (int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                     throws DalbeTorConfiguracaoPesquisarException 
                  {
                     // Parameter entries feed the combination with weight 1 and the bit-flow
                     // entries below with weight 0, so both sources take part in the result for
                     // each network.
                     lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.is_rede,
                                       1,
                                       ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_chip_senha_digitar);
                  }
               }, true);
      this.io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() 
               {
                  protected void InteractionExecute (int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                     throws DalbeTorConfiguracaoPesquisarException 
                  {
                     lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.is_rede,
                                       0,
                                       ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].io_fluxos[an_index[2]].senha.ib_collect);
                  }
               }, true);
      
      // Obter o result da combinacao e retornar se foi ignorado.
      try
      {
         // Any result other than "collection ignored" means the PIN must be collected. A
         // contradictory combination is rethrown as a configuration error.
         if(lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA)
         {
            return true;
         }
         
         return false;
      }
      catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
      {
         throw new DalbeTorConfiguracaoPesquisarException(ao_ex_invalid_combination);
      }
   }
      
}
