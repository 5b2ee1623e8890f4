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
import dalbetor.common.type.DalbeTorMessageOld;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import lib.device.pinpad.VeSPinpadCompartilhado;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.common.DalbeTorCardNumberAlgorithm;
import lib.VBIMain;
import dalbetor.client.graphic.DalbeTorClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Arrays;
import lib.type.VeSNumber;
import dalbetor.client.device.VSPaguePinpadAbecs;
import dalbetor.client.device.criptograph.picpay.EncData;
import dalbetor.common.DalbeTorClientUtil;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import dalbetor.common.DalbeTorBaseUtil;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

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

   /**
    * Guarda estado de trabalho do objeto e é utilizado para retornar para estado anteriormente salvo
    */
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
	
	public byte[] TransacaoTagOpcionalContactlessGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		// The network index is a position in RedeIndexGet(), not a configuration index, so it is
		// translated first. The AID index is a PIN-pad AID number, which AIDIndexToArrayIndex
		// turns into a chip array slot; that call throws if the network has no such AID. A missing
		// tag list gives null rather than an error, and a present one is hex text decoded into
		// bytes.
		String ls_tag_optional_contactless = io_cfg_data.io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].getTagsOpcionaisContactless();
		return (ls_tag_optional_contactless == null ? null : VeSUtil.HexaToByte(ls_tag_optional_contactless.getBytes()));
	}
	
	/**
	 * Returns true only when all three biased random selection values are present for the chip. At
	 * least one of them must also be zero or more. If any value is null, the answer is false even
	 * when the others are set.
	 */
	public boolean PPGerenciamentoRiscoEMVFazer(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorValorLojaRedeConfiguracao.Chip lo_chip = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)];
		if (lo_chip.in_biased_random_selection_target_percent_max != null && lo_chip.in_biased_random_selection_target_percent != null && lo_chip.in_biased_random_selection_threshold_amount != null && (lo_chip.in_biased_random_selection_target_percent_max.compareTo(VeSInteger.ZERO) >= 0 || lo_chip.in_biased_random_selection_target_percent.compareTo(VeSInteger.ZERO) >= 0 || lo_chip.in_biased_random_selection_threshold_amount.compareTo(VeSDecimal.ZERO) >= 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The first parameter here is already a configuration index, so callers pass
	 * RedeIndexGet()[...]. The result is the chip array slot, not the AID number.
	 */
	public int AIDIndexToArrayIndex(int an_rede_index, int an_pinpad_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		int ln_return = 0;
		// Linear search that skips empty chip slots. If two chips share an AID index, the first
		// one wins.
		for (ln_return = 0; ln_return < this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip.length && (this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip[ln_return] == null || this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip[ln_return].in_aid_index.intValue() != an_pinpad_parametros_aid_index); ln_return++);
		// The loop ends at the array length only when no chip matched, so that case is turned into
		// a configuration exception rather than an index error.
		if (ln_return >= this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip.length) {
			throw new DalbeTorConfiguracaoPesquisarException("Produto selecionado no PIN-Pad não está cadastrado/habilitado para a rede " + this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.is_rede);
		}
		return ln_return;
	}
	
	public VeSDecimal TerminalFloorLimitGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		// The domestic limit is used when the country code matches the network, or when the
		// network has none. Otherwise the international limit is used. Whichever field is picked
		// must be filled in; there is no fallback to the other one.
		VeSDecimal ln_terminal_floor_limit = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_terminal_floor_limit : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_terminal_floor_limit_international);
		if (ln_terminal_floor_limit == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o terminal floor limit");
		}
		return ln_terminal_floor_limit;
	}
	
	// A network without a configured country code is treated as matching the issuer.
	public boolean TerminalCountryCodeEqualsIssuer(int an_rede_index, int an_country_code) {
		// Any configured country code that differs from the one given selects the international
		// values in the getters below.
		if (this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_configuracao.in_pais_codigo != null && (this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_configuracao.in_pais_codigo == null || this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_configuracao.in_pais_codigo.intValue() != an_country_code)) {
			return false;
		}
		return true;
	}
	
	public VeSInteger TargetPercentageForBiasedRandomGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		// Same rule as the floor limit: domestic or international by country, and a null in the
		// chosen field throws.
		VeSInteger ln_biased_random_selection_target_percent = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent_international);
		if (ln_biased_random_selection_target_percent == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o percentual for biased");
		}
		return ln_biased_random_selection_target_percent;
	}
	
	public VeSDecimal ThresholdValueForBiasedRandomSelectGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		VeSDecimal ln_biased_random_selection_threshold_amount = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_threshold_amount : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_threshold_amount_international);
		if (ln_biased_random_selection_threshold_amount == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o valor mínimo para o calculo da seleção aleatória");
		}
		return ln_biased_random_selection_threshold_amount;
	}
	
	public VeSInteger TargetPercentageMaximumForBiasedRandomGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		VeSInteger ln_biased_random_selection_target_percent_max = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent_max : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent_max_international);
		if (ln_biased_random_selection_target_percent_max == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o percentual for biased máximo");
		}
		return ln_biased_random_selection_target_percent_max;
	}
	
	public Boolean TransacaoTagsOptionalContactlessHabilitado(int an_rede_index) {
		// A flag that was never set counts as disabled.
		if (this.io_cfg_data.io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_configuracao.isEnableTagOpcionalContactless() == null || !this.io_cfg_data.io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_configuracao.isEnableTagOpcionalContactless()) {
			return false;
		}
		return true;
	}
	
	public byte[] TransacaoTagMandatoriaGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		// Hex text is decoded to bytes. A missing list gives null, which the caller must handle.
		String ls_tags_mandatory = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].is_tags_mandatory;
		return (ls_tags_mandatory == null ? null : VeSUtil.HexaToByte(ls_tags_mandatory.getBytes()));
	}
	
	public byte[] TransacaoTagOpcionalGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		String ls_tag_optional = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].is_tags_optional;
		return (ls_tag_optional == null ? null : VeSUtil.HexaToByte(ls_tag_optional.getBytes()));
	}
	
	public VeSDecimal ContactlessTerminalFloorLimitGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		VeSDecimal ln_terminal_floor_limit = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_contactless_terminal_floor_limit : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_contactless_terminal_floor_limit_international);
		if (ln_terminal_floor_limit == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o terminal floor limit");
		}
		return ln_terminal_floor_limit;
	}
	
	public byte[] TransacaoContactlessTagMandatoriaGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		String ls_tags_mandatory = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].is_tags_mandatory_contactless;
		return (ls_tags_mandatory == null ? null : VeSUtil.HexaToByte(ls_tags_mandatory.getBytes()));
	}
	
	/**
	 * The first active network, RedeIndexGet()[0], is always used, whatever network the card
	 * chose. Unlike the tag getters above, the string's own bytes are returned without hex
	 * decoding. The flag picks the online-capable or offline tag list.
	 */
	public byte[] PPFinishTagsGet(boolean ab_host_comunication, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		String ls_tags_finish = (ab_host_comunication ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_enable_to_go_online : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_unable_to_go_online);
		return (ls_tags_finish != null ? ls_tags_finish.getBytes() : null);
	}
	
	public byte[] PPFinishContactlessTagsGet(boolean ab_host_comunication, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		// Same as PPFinishTagsGet, but reading the contactless finish tag lists.
		String ls_tags_finish = (ab_host_comunication ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_enable_to_go_online_contactless : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_unable_to_go_online_contactless);
		return (ls_tags_finish != null ? ls_tags_finish.getBytes() : null);
	}
	
	private int EMVIndexToNet(int an_pinpad_rede_index) throws DalbeTorConfiguracaoPesquisarException {
		int ln_rede = 0;
		// Returns the configuration index of the first active network whose EMV identification
		// matches. The AID is not checked here, and networks without an identification are
		// skipped.
		for (ln_rede = 0; ln_rede < this.RedeIndexGet().length && (this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() != an_pinpad_rede_index); ln_rede++);
		if (ln_rede >= this.RedeIndexGet().length) {
			throw new DalbeTorConfiguracaoPesquisarException("Produto selecionado no PIN-Pad não está cadastrado/habilitado para as redes ativas no momento");
		}
		return this.RedeIndexGet()[ln_rede];
	}
	
	/**
	 * Returns the first active network whose EMV identification matches and that also has a chip
	 * for the given AID. A network with the right identification but without the AID is passed
	 * over, so a later network can still match.
	 */
	public int EMVIndexToNet(int an_pinpad_rede_index, int an_pinpad_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		int ln_rede;
		redes: for (ln_rede = 0; ln_rede < this.RedeIndexGet().length; ln_rede++) {
			if (this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() != an_pinpad_rede_index) {
				continue redes;
			}
			for (int ln_chip = 0; ln_chip < this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++) {
				if (this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip[ln_chip] != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_aid_index.intValue() == an_pinpad_parametros_aid_index) {
					// The labeled break leaves ln_rede at the matching position. If nothing
					// matches, the outer loop runs out and ln_rede equals the length, which the
					// check below catches.
					break redes;
				}
			}
		}
		if (ln_rede >= this.RedeIndexGet().length) {
			throw new DalbeTorConfiguracaoPesquisarException("Produto selecionado no PIN-Pad não está cadastrado/habilitado para as redes ativas no momento");
		}
		return this.RedeIndexGet()[ln_rede];
	}
	
	public void CartaoNumeroFiltrar(String as_cartao_numero) throws DalbeTorConfiguracaoPesquisarException {
		// Card-number filtering happens only when best-rate selection is off.
		this.CartaoNumeroFiltrar(as_cartao_numero, !this.MelhorTaxaHabilitar());
	}
	
	public void CartaoNumeroFiltrar(String as_cartao_numero, boolean ab_filtrar) throws DalbeTorConfiguracaoPesquisarException {
		if (ab_filtrar) {
			// With no card number, nothing is filtered and the state does not advance.
			boolean lb_coletado = as_cartao_numero != null;
			if (lb_coletado) {
				this.BINFiltrar(as_cartao_numero);
				// Always called with true here, so only flows that collect the card number are
				// kept.
				this.CartaoNumeroBitsFiltrar(lb_coletado);
			}
		}
	}
	
	public void CartaoNumeroBitsFiltrar(final boolean ab_coletado) throws DalbeTorConfiguracaoPesquisarException {
		this.io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
			protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables) throws DalbeTorConfiguracaoPesquisarException {
				// During an administrative cancellation, AMEX flows are kept whatever their
				// collect flag.
				if (DalbeTorConfiguracaoClient.this.TransacaoGet().is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR) && DalbeTorConfiguracaoClient.this.ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_AMEX)) {
					return;
				}
				// Drops every flow whose card-number collect setting differs from the requested
				// one.
				if (DalbeTorConfiguracaoClient.this.ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].io_fluxos[an_index[2]].cartao_numero.ib_collect != ab_coletado) {
					this.IndexDrop();
				}
			}
		}, true);
		// The filtered indexes are committed before moving to the next state, so that state sees
		// only the surviving flows. A failure in either step is replaced by the network-specific
		// text of message 53, and the original exception detail is lost.
		try {
			this.io_bits_index_manager.Commit(true);
			this.EstadoProximoIr();
		} catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) {
			throw new DalbeTorConfiguracaoPesquisarException(this.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(53), false));
		}
	}
   /**
    * Narrows ParametrosIndexGet() to the entries whose BIN range holds this card and that fit the
    * transaction's network, card brand and card type. It then drops entries whose product is off
    * for their network, sorts the rest and stores them again with the distinct network indexes.
    * Throws if the BIN prefix is not decimal or if nothing is left at either stage.
    */
   private void BINFiltrar(String as_cartao_numero)
       throws DalbeTorConfiguracaoPesquisarException 
   {
      /* Obtêm o BIN */
      String  ls_cartao_numero = (as_cartao_numero.length() > 6 ? as_cartao_numero.substring(0, 6) : as_cartao_numero);

      /* Se não for decimal retorna erro */
      if (!VeSUtil.Decimal(ls_cartao_numero))
      	throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(30),false));

      /* Pesquisa os parâmetros pelo BIN */
      int             ln = 0, ln_length;
      // Built once per run of equal-length BINs, so every entry in that run is compared against
      // the same prefix.
      VeSInteger      lo_card_bin;
      // Collects the index pairs of every entry that survives, across all networks, before the
      // product filter.
      ArrayList       lo_temp = new ArrayList();
      // Keyed by the entry's own network name. Each value is the list of index pairs that matched
      // for that network, so several networks can answer the same BIN.
      Hashtable       lo_table_aux = new Hashtable();
      Enumeration     lo_enum_redes;
      // Turns true as soon as any matching entry is flagged as a specific product. From then on
      // only entries with that flag pass the product filter below.
      boolean         lb_produto_especifico = false;

      // Only DalbeTorConfiguracaoPesquisarException reaches the caller unchanged. Any other
      // failure, such as a null field in the configuration, is wrapped with the BIN prefix in the
      // message.
      try {
		/* Percorre todos os parâmetros */
		while (ln < ParametrosIndexGet().length) 
		{
			/* Ignora a configuração sem BIN inicial */    
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de == null)
			{
				// Entries with no starting BIN never match, so they are skipped before their
				// length is read.
				++ln;
				continue;
			}
    	
			/* Tamanho deste BIN */
			ln_length   = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de.length();
			// The prefix length follows this BIN's length, with 6 digits as the least. For card
			// 4111111111111111, a BIN of length 6 compares "411111", a BIN of length 8 compares
			// "41111111", and a BIN of length 4 still compares 6 digits. A card no longer than the
			// BIN is compared whole.
			lo_card_bin = new VeSInteger(as_cartao_numero.length() > ln_length ? (ln_length < 6 ? as_cartao_numero.substring(0, 6) : as_cartao_numero.substring(0, ln_length)) : as_cartao_numero);

			/* Enquanto o tamanho for o mesmo */
			while ((ln < ParametrosIndexGet().length) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de != null) && (ln_length == ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de.length())) 
			{
				/* Se está na faixa */
				if ((lo_card_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_de) >= 0) && (lo_card_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_bin_ate) <= 0) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_administradora != null) && ((io_transaction.is_rede == null) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.is_rede.contains(io_transaction.is_rede)) && ((io_transaction.TransacaoCartaoGet().is_administradora == null) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_administradora.toUpperCase().contains(io_transaction.TransacaoCartaoGet().is_administradora.toUpperCase())) && ((io_transaction.TransacaoCartaoGet().is_tipo == null) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_cartao_tipo.toUpperCase().equals(io_transaction.TransacaoCartaoGet().is_tipo.toUpperCase()))) 
				{
					/* Se ainda não existir é porque ainda não encontrou */
					if (!lo_table_aux.containsKey(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede)) 
						lo_table_aux.put(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, new ArrayList());

					/* Verifica se existe produto especifico */
					lb_produto_especifico = (lb_produto_especifico ? lb_produto_especifico : (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_produto_especifico == null) || !ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_produto_especifico) ? false : true));

					/* Adiciona o novo índice */
					((ArrayList) lo_table_aux.get(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede)).add(ParametrosIndexGet()[ln]);
				}

            /* Próxima */
            ++ln;
         }
      }

		/* Pode possuir mais de uma rede */
		lo_enum_redes = lo_table_aux.keys();

		/* Percorre as redes com a lista de administradoras e tipo de cartão */
		while (lo_enum_redes.hasMoreElements()) 
		{
			/* Obtêm o índice da lista */
			ArrayList   lo_parametro_list = (ArrayList) lo_table_aux.get(lo_enum_redes.nextElement());
			// Networks come out in Hashtable order, not in configuration order. The list is sorted
			// again before it is stored, so this order does not reach the caller.
			ArrayList   lo_temp_aux       = new ArrayList();

			/* Adiciona linha a linha */
			for (int[] ln_index : (ArrayList<int[]>) lo_parametro_list)	
				lo_temp_aux.add(ln_index);

            /* Adiciona no temporário */
            lo_temp.addAll(lo_temp_aux);
         }

         /* Se não encontrou retorna erro */
         if (lo_temp.isEmpty()) 
         	throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder((ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_USEREDE) ? "OPERAÇÃO NAO PERMITIDA\n" : "")).append((ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO) ? RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(47),true) : DalbeTorMessageOld.MessageGet(47).toString().toUpperCase())).append("\n").append("\n").append((io_transaction.is_rede != null ? new StringBuilder("Cartão ").append(as_cartao_numero.substring(0, 6)).append(" não habilitado para a ").append(io_transaction.is_rede).toString() : new StringBuilder("Cartão ").append(as_cartao_numero.substring(0, 6)).append(" não está cadastrado para as redes ativas no momento").toString())).toString());

			// Holds the arrays of brand and card type pairs, keyed by "brand\type".
			Hashtable   lo_htb_administrador = new Hashtable();
			// Maps "brand\type" to the preferred network name. A missing key means no preference.
			Hashtable   lo_htb_prioridade = new Hashtable();
			// One row per matching entry. Each row is the {parameter index, store-parameter index}
			// pair used to reach the configuration.
			int[][]     ln_cartao_index = new int[lo_temp.size()][];
			
			lo_temp.toArray(ln_cartao_index);
			// The list is reused to collect the entries that pass the product filter.
			lo_temp.clear();
			// The filter loop walks the rows in runs that share the same parameter index. It needs
			// at least one row, which the empty-list throw above ensures.
			int       ln_rede;
			String    ls_rede;
			// Shared by the brand loop and the filter loop, so it must be back at 0 before the
			// filter starts.
			int       ln_index = 0;
				
			/* Se não informou a rede deve montar um HTB para pesquisar a administradora e cartão tipo crédito ou débito */
			if (io_transaction.is_rede == null) 
			{
				/* Carrega um HTB com a chave e array das administradoras para selecionar a rede*/
				for (; ln_index < ln_cartao_index.length; ln_index++) 
				{
					// Key is "brand\type", for example "VISA\CREDITO". Entries with the same brand
					// and card type across networks fold into one key, so routing is asked once
					// per pair.
					lo_htb_administrador.put(new StringBuilder(String.valueOf(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora))
											.append("\\")
											.append(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo).toString(),
											new String[] {ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora, ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo });
				}

				/* Roteamento por administradora e tipo de cartão */
				Enumeration<String[]>   lo_parametros = lo_htb_administrador.elements();
				// A network is recorded only when routing returns one. A pair with no preferred
				// network keeps entries from every network.
				while (lo_parametros.hasMoreElements()) 
				{
					/* Pega a da administradora e tipo de cartão por administradora */
					String[]   lo_chave = (String[]) lo_parametros.nextElement();
					
					/* Pesquisa a rede com a administradora e tipo de cartão*/
					ls_rede = AdministradoraRedeRoteamentoGet(ln_cartao_index,as_cartao_numero,lo_chave[0],lo_chave[1]);

					/* Se achou a rede */
					if (ls_rede != null) 
					{
						/* Grava a rede preferencial */
						lo_htb_prioridade.put(lo_chave[0]+"\\"+lo_chave[1],ls_rede);
					}
				}
				
				/* Seta no início da localização */
				ln_index = 0;
			}
			
			// A cancellation skips the preferred-network check, so the entry on the network where
			// the sale was made can still be found.
			boolean lb_transacao_cancelamento = DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo);

			/* Filtra os dados localizados */
			do
			{
				/* Obtêm rede */
				ln_rede = ln_cartao_index[ln_index][0];
				
				/* Adiciona a informação de vínculo com a rede */
				for (; ((ln_index < ln_cartao_index.length) && (ln_cartao_index[ln_index][0] == ln_rede)); ln_index++ ) 
				{
					/* Se administradora e cartão tipo está na rede de prioridade */
					if ((lb_transacao_cancelamento ||
						(lo_htb_prioridade.get(new StringBuilder(String.valueOf(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora))
											  .append("\\")
											  .append(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo).toString()) == null) ||
						(lo_htb_prioridade.get(new StringBuilder(String.valueOf(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_administradora))
											  .append("\\")
											  .append(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo).toString())
						.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.is_rede))) &&
						
						/* Se o tipo de cartão for crédito e crédito estiver disponível no parâmetro */
						((DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) && (((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito == null) || ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito))) ||
						/* Ou se o tipo de cartão for débito e débito estiver disponível no parâmetro */
						(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) && (((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito == null) || ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito)))) &&
						
						/* Se não exigiu produto específico ou mesmo exigiu e possui produto específico */ 
						 (!lb_produto_especifico || (lb_produto_especifico && ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_produto_especifico != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_produto_especifico))) )
					{
						/* Se o produto for crédito */
						if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO)) 
						{
							/* Se a rede está configurada para crédito */
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_credito)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
								lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for débito e a rede estiver com débito habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO)) 
						{
							// In these product checks a null network flag counts as enabled; only
							// an explicit false drops the entry. The branches are tried in order,
							// so a product text holding both the credit and the debit word is
							// checked as credit only.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_debito)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}
						
						/* Se o produto for CDC e a rede estiver com CDC habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CDC)) 
						{
							// CDC entries are kept unless the network's CDC flag is explicitly
							// false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_CDC == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_CDC != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_CDC)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for consulta AVS e a rede estiver com AVS habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_AVS)) 
						{
							// AVS lookup entries are kept unless the network's AVS flag is
							// explicitly false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_avs == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_avs != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_avs)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for voucher e a rede estiver com voucher habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_VOUCHER)) 
						{
							// Voucher entries are kept unless the network's voucher flag is
							// explicitly false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_voucher == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_voucher != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_voucher)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se o produto for private label e a rede estiver com private label habilitado */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_PRIVATE_LABEL_VENDA)) 
						{
							// Private label entries are kept unless the network's private label
							// flag is explicitly false.
							if ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_private_label == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_private_label != null) && ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_private_label)) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
							    lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Se for crediário */
						else if (ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.toUpperCase().contains("CREDIARIO") || ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_produto.toUpperCase().contains("CREDIÁRIO")) 
						{
							/* Se o tipo de cartão é débito */
							if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) ||
							/* Verifica se a rede aceita crediário */
							(((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario == null) || 
								((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario != null) && 
								ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario))) && 
								/* Verifica se o BIN aceita crediário */
								((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_crediario == null) ||
	                             ((ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_crediario != null) &&
	                             ( ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].ib_crediario && ( DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_cartao_index[ln_index][0]].io_valor_loja_parametro[ln_cartao_index[ln_index][1]].is_cartao_tipo) ) ) ) ) ) 
							{
								/* Adiciona os índices encontrados ao vetor temporário */
								lo_temp.add(ln_cartao_index[ln_index]);
							}
						}

						/* Produto genérico */
						else 
						{
							/* Adiciona os índices encontrados ao vetor temporário */
							lo_temp.add(ln_cartao_index[ln_index]);
						}
					}
				}
			}
			while (ln_index < ln_cartao_index.length);
			
			// This list is empty only when every BIN match failed the product or network checks,
			// which has its own message.
			if (!lo_temp.isEmpty()) 
			{
				/* Ordena */
				Collections.sort(lo_temp,getBinSorterComparator());		

				/* Retorna os índices encontrados */
				ParametrosIndexSet(new int[lo_temp.size()][]);
				// The stored index now holds only the sorted survivors, and later searches start
				// from this list.
				lo_temp.toArray(ParametrosIndexGet());
				
				/* Obtêm a lista de redes */
				lo_temp.clear();
				
				// Collects each network index once, in order of first appearance after sorting.
				// The network with the first entry becomes RedeIndexGet()[0].
				for (ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) 
				{
					// Boxed so that contains compares by value.
					Integer  ln_rede_index = new Integer(ParametrosIndexGet()[ln_index][0]);
					
					// Skips a network index that is already in the list.
					if (!lo_temp.contains(ln_rede_index)) 
						lo_temp.add(ln_rede_index);
				}

	            /* Redes */
				RedeIndexSet((int[]) DalbeTorUtil.ListToArray(lo_temp, new int[lo_temp.size()]));
				// Called once the index lists are stored and before the AMEX pre-authorization
				// check, which can still throw.
				EstadoProximoIr(false);

				/* Se for pré-autorização na rede AMEX */
				if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo) &&
					ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_AMEX))
				{
					/* Localiza rede configurada para realizar pré-autorização no bin informado */
					int[][]      ln_parametros = (int[][]) getParametroStates().get(0);
					// Uses the prefix of at most 6 digits checked at the start, unlike the
					// per-length prefix above. For 4111111111111111 this is "411111".
					VeSInteger   ln_bin = new VeSInteger(ls_cartao_numero);

	   				/* Obtêm a lista de parâmetros */
					lo_temp.clear();

					/* Pesquisa parâmetro por parâmetro para montar a nova lista de produto */
					for (int li_parametro = 0; li_parametro < ln_parametros.length; li_parametro++) 
					{
						/* Se possui informação necessária e o BIN está dentro da pesquisa e é crédito */
						if (((ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].is_administradora != null) &&
							  (ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].in_bin_de) >= 0) && 
							  (ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].in_bin_ate) <= 0) && 
							  (ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[li_parametro][0]].io_valor_loja_parametro[ln_parametros[li_parametro][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CREDITO))) &&
			
							 /* Se for pré-autorizar */
				   			 ((DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo)))                  
		            	    ) 
						{
			  				/* Coloca na lista a opção encontrada */
							lo_temp.add(ln_parametros[li_parametro]);
						}
					}
					
					/* Se possuir um */
					if (!lo_temp.isEmpty()) 
					{
						/* Ordena o vetor */
						Collections.sort(lo_temp,getBinSorterComparator());
		
						/* Primeira posição com os índices armazenados */
						int[][]  ln_parameto = new int[lo_temp.size()][];
					
						// After sorting, only the first candidate decides. A null
						// pre-authorization flag counts as allowed, and only an explicit false
						// rejects.
						lo_temp.toArray(ln_parameto);
					
						/* Se a operação não estiver disponível na rede */
						if ((DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(TransacaoGet().is_tipo)) &&
							(ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_preautorizar != null) && 
							(!ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_preautorizar))
							throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(47),false));						
					}
				}
			} 
			else  /* Não encontrou a configuração */
				throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder((ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_USEREDE) ? "OPERAÇÃO NAO PERMITIDA\n" : "")).append("Tipo de produto não habilitado pela rede para processar a transação").toString());
	}

	/* Repassa a exceção de pesquisa */
	catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) { throw ao_ex_configuracao_pesquisar; }
	
	/* Ou problemas ao pesquisar o parâmetro gera uma exceção genérica */
	catch (Exception e) { throw new DalbeTorConfiguracaoPesquisarException(new StringBuilder("Problemas ao pesquisar BIN : ").append(ls_cartao_numero).toString(),e); }
  }
    
    public void CartaoNumeroParametroFiltrar(final String as_cartao_numero) 
      throws DalbeTorConfiguracaoPesquisarException {
        io_parametro_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
            protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables) 
              throws DalbeTorConfiguracaoPesquisarException {
                try {
                    DalbeTorCardNumberAlgorithm.getAlgorithm(ConfiguracaoDataGet().
                          io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].is_cartao_validacao_tipo).
                          Validate(as_cartao_numero,
                                ConfiguracaoDataGet().
                                      io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_cartao_numero_min,
                                ConfiguracaoDataGet().
                                      io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_cartao_numero_max);
                } catch (DalbeTorCardNumberAlgorithm.DalbeTorCardNumberAlgorithmException ao_ex_card_number_algorithm) {
                    // A card number rejected by this parameter's algorithm only drops the current
                    // index pair; any other failure aborts the whole filter with the
                    // network-specific message.
                    IndexDrop();
                } catch (Exception ex) {
                    throw new DalbeTorConfiguracaoPesquisarException(
                          RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(45), true) + "\n", 
                          ex);
                }
            }
        }, true);
        try {
            // Commit applies the dropped indexes. A failure there, for example when no parameter
            // accepted the number, is reported with a different message and the state does not
            // advance.
            io_parametro_index_manager.Commit(true);
            EstadoProximoIr();
        } catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) {
            throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(26), false));
        }
    }
    
    public List<DalbeTorValorLojaRedeConfiguracao.Chip> ChipConfiguracaoMontar(List<String> ao_lst_aids, VeSInteger an_rede_emv, VeSInteger an_tipo_aplicacao, Boolean ab_aid_especial) {
        List<DalbeTorValorLojaRedeConfiguracao.Chip> lo_lst_chip = new ArrayList<DalbeTorValorLojaRedeConfiguracao.Chip>();
        List<String> lo_lst_aid = new ArrayList<String>();
        int ln_1, ln_2;
        int[] ln_rede_index;
        
        ln_rede_index = RedeIndexGet();
        DalbeTorConfiguracaoData lo_cfg_data = ConfiguracaoDataGet();
        
        // Networks are tried in index order and the loop stops at the first one that gives at
        // least one chip, so chips are never mixed across networks.
        for (ln_1=0; ln_1 < ln_rede_index.length; ln_1++) {
            // With an EMV identifier given, networks without one or with a different one are
            // skipped.
            if (an_rede_emv != null) {
                if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_configuracao.in_emv_identificacao == null || 
                        lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_rede_emv) != 0) {
                    continue;
                }
            }
            for (ln_2=0; ln_2 < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                    io_valor_loja_rede.io_chip.length; ln_2++) {
                // Descarta os chips que não atendem ao tipo de aplicação ou à condição de AID especial
                if (ab_aid_especial == null) {
                    if (an_tipo_aplicacao != null && 
                            an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                                    io_valor_loja_rede.io_chip[ln_2].in_application_type) != 0) {
                        continue;
                    }
                } else {
                    // With false, chips whose AID is in the list are dropped; with true, only
                    // listed AIDs are kept. In both cases the application type must match when
                    // given.
                    if ((!ab_aid_especial && ao_lst_aids.contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                            io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) || 
                            an_tipo_aplicacao != null && an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                                    io_valor_loja_rede.io_chip[ln_2].in_application_type) != 0) {
                        continue;
                    }
                    if (ab_aid_especial && !ao_lst_aids.contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                            io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) {
                        continue;
                    }
                    if (ab_aid_especial && an_tipo_aplicacao != null && an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                            io_valor_loja_rede.io_chip[ln_2].in_application_type) != 0) {
                        continue;
                    }
                }
                // ignora AIDs já adicionados
                if (lo_lst_aid.contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) {
                    continue;
                }
                lo_lst_chip.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_chip[ln_2]);
                lo_lst_aid.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_chip[ln_2].is_application_identifier);
            }
            if (lo_lst_chip.size() > 0) {
                break;
            }
        }
        return lo_lst_chip;
    }
    
    /**
     * Verifica se é necessário solicitar a confirmação do portador e caso afirmativo se é preciso digitação de senha.
     * @param ao_dv_pinpad
     * @return o status de confirmação do portador.
     * @throws DalbeTorConfiguracaoPesquisarException 
     */
    public Byte StatusConfirmacaoPortadorGet(final DalbeTorPinpad ao_dv_pinpad)
      throws DalbeTorConfiguracaoPesquisarException {
        final byte NIVEL_BITS_SENHA = 0;
        final byte NIVEL_BITS_CONFIRMACAO = 1;
        final byte NIVEL_ALGORITMO = 2;
        VeSCombination lo_combinacao;
        Byte ln_status_confirmacao_portador;
        
        lo_combinacao = new VeSCombination(3) {
                public Object Result() throws VeSInvalidCombinationException {
                    Byte ln_status_retorno;
                    
                    // If no branch added an algorithm value, or only values outside these three,
                    // the result is IMPOSSIBILITADA and the caller leaves the bit index
                    // unfiltered.
                    if (!io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_COM_SENHA) && 
                            !io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_SIMPLES) && 
                              !io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA)) {
                        return STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA;
                    }
                    
                    ln_status_retorno = STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA;
                    // Password wins when some bit collects it and either the algorithm asks for it
                    // or no bit declines it. Example: bits {true,false} with algorithm {SIMPLES}
                    // do not give COM_SENHA, but bits {true} alone do.
                    if (io_st_levels[NIVEL_BITS_SENHA].contains(Boolean.TRUE) && (io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_COM_SENHA) ||
                            !io_st_levels[NIVEL_BITS_SENHA].contains(Boolean.FALSE))) {
                        ln_status_retorno = STATUS_CONFIRMACAO_PORTADOR_COM_SENHA;
                    }
                    // Simple confirmation is only considered when password was not chosen, so
                    // COM_SENHA always takes precedence over SIMPLES; the same "algorithm asks or
                    // no bit declines" rule applies.
                    if (ln_status_retorno == STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA && 
                            io_st_levels[NIVEL_BITS_CONFIRMACAO].contains(Boolean.TRUE) && (io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_SIMPLES) ||
                                    !io_st_levels[NIVEL_BITS_CONFIRMACAO].contains(Boolean.FALSE))) {
                        ln_status_retorno = STATUS_CONFIRMACAO_PORTADOR_SIMPLES;
                    }
                    
                    return ln_status_retorno;
                }
            };
        
        // Each bit index entry holds three positions, used in order as parameter, store bits and
        // flow; every flow contributes its password and confirmation flags, including duplicates.
        for (int ln_index=0; ln_index < BitIndexGet().length; ln_index++) {
            lo_combinacao.Add(NIVEL_BITS_SENHA, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].senha.ib_collect);
            lo_combinacao.Add(NIVEL_BITS_CONFIRMACAO, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].confirmacao_portador.ib_collect);
        }
        
        if (ao_dv_pinpad != null) {
            // A PIN already verified offline by the card makes confirmation unnecessary, skipping
            // every parameter check below.
            if (ao_dv_pinpad.ib_transacao_senha_offline_verificada) {
                lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
            
            } else {
                DalbeTorTransacao.TransacaoCartao lo_cartao;
                
                lo_cartao = TransacaoGet().TransacaoCartaoGet();
                // Without a card or an entry mode there is nothing to match against the
                // parameters, so the simple confirmation is used.
                if (lo_cartao == null || lo_cartao.is_entrada == null) {
                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
                    
                } else {
                    for (int ln_index=0; ln_index < ParametrosIndexGet().length; ln_index++) {
                        // A null "senha digitar" flag for keyed or magnetic entry counts as true.
                        // Chip entry only enters this branch for the Banesecard network when no
                        // online PIN is to be verified and the card has no offline status.
                        if (("Digitado".equals(lo_cartao.is_entrada) &&
                                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar == null || 
                                      ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar)) ||
                                ("Magn\u00e9tico".equals(lo_cartao.is_entrada) &&
                                      (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_senha_digitar == null || 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_senha_digitar)) ||
                                ("Contactless".equals(lo_cartao.is_entrada) && 
                                      ao_dv_pinpad.in_cartao_tipo.compareTo(VeSPinpadCompartilhado.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0) || ("Circuito Integrado".equals(lo_cartao.is_entrada) && 
                                      DalbeTorUtil.TRANSACAO_REDE_BANESECARD.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede) && !ao_dv_pinpad.ib_transacao_senha_online_verificar && 
                                      lo_cartao.ib_status_off_line == null)) {
                            // A mandatory password applies to any transaction except a
                            // cancellation; a cancellation needs it only for a debit card whose
                            // parameter asks for the PIN on cancellation.
                            if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                    io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio != null && 
                                    ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio && 
                                      (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo) || 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_cartao_tipo.equals(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO) && 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar != null && 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar)) {
                                lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_COM_SENHA);
                                
                                // senha não obrigatória: segue o que o cartão pede ao pinpad
                            } else if (ao_dv_pinpad.in_cartao_status_pedir_senha != null && ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_NEVER) != 0 && 
                                    (!"Digitado".equals(TransacaoGet().TransacaoCartaoGet().is_entrada) || 
                                          ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_MANDATORY) == 0)) {
                                if (ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_WITH_PINPAD) == 0 || 
                                          ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_MANDATORY) == 0) {
                                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_COM_SENHA);
                                    
                                } else {
                                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
                                }
                                
                            } else  {
                                lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
                            }                           
                            
                        // chip ou contactless com verificação de senha online não precisa de confirmação
                        } else if (("Circuito Integrado".equals(lo_cartao.is_entrada) || "Contactless".equals(lo_cartao.is_entrada)) && ao_dv_pinpad.ib_transacao_senha_online_verificar) {
                            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
                            
                        } else {
                            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
                        }
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(TransacaoGet().is_tipo) || 
                DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR.equals(TransacaoGet().is_tipo)) {
            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
            
        } else if ("Digitado".equals(TransacaoGet().TransacaoCartaoGet().is_entrada)) {
            for (int ln_index=0; ln_index < ParametrosIndexGet().length; ln_index++) {
                // A keyed-entry parameter that explicitly refuses the PIN adds DESNECESSARIA only
                // when the password is not mandatory; otherwise that parameter adds nothing.
                if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                        io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar != null && 
                        !ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                        io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar) {
                    if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio == null || 
                            !ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio) {
                        lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
                    }
                    
                } else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio != null && 
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio && 
                            (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo) || 
                                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                  io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_cartao_tipo.equals(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO) && 
                                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                  io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar != null && 
                                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                  io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar)) {
                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_COM_SENHA);
                
                } else {
                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);                    
                }
            }
        
        } else {
            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
        }
        
        try {
            ln_status_confirmacao_portador = (Byte)lo_combinacao.Result();
            // Filtering narrows the bit index and advances the state, so it runs only for a usable
            // status; IMPOSSIBILITADA is returned without touching either.
            if (ln_status_confirmacao_portador != STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA) {
                ConfirmacaoPortadorFiltrar(ln_status_confirmacao_portador);
            }
            return ln_status_confirmacao_portador;
        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination) {
            throw new DalbeTorConfiguracaoPesquisarException(ao_ex_combination);
        }
    }

    private void ConfirmacaoPortadorFiltrar(Byte an_status_confirmacao_portador) 
            throws DalbeTorConfiguracaoPesquisarException {
        boolean[] lb_fluxo;
        java.util.List lo_vt_temp;
        
        // The map must hold an entry for every status this method can receive; IMPOSSIBILITADA is
        // never passed here because the caller skips it. With assertions disabled, a missing entry
        // fails later with a NullPointerException at the first lb_fluxo access.
        lb_fluxo = (boolean[])MAPA_CONFIRMACAO_FLUXO.get(an_status_confirmacao_portador);
        assert lb_fluxo != null : "Valor inválido para 'an_status_confirmacao_portador': " + an_status_confirmacao_portador;
        lo_vt_temp = new ArrayList();
        // BITs que atendem aos requisitos de senha e exibição da tela de confirmação de usuário são aproveitados para continuar a transação
        for (int ln_index=0; ln_index < BitIndexGet().length; ln_index++) {
            if ((ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].confirmacao_portador.ib_collect == lb_fluxo[1]) && (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].senha.ib_collect == lb_fluxo[0])) {
                lo_vt_temp.add(BitIndexGet()[ln_index]);
            }
        }
        if (!lo_vt_temp.isEmpty()) {
            // The bit index is replaced, not merged: after this call only the matching entries
            // remain, so later lookups through BitIndexGet see the narrowed set.
            BitIndexSet(new int[lo_vt_temp.size()][]);
            lo_vt_temp.toArray(BitIndexGet());
            EstadoProximoIr();
            
        } else {
            // An empty match leaves the bit index as it was and raises instead of advancing the
            // state.
            throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
        }
    }

    /**
     * Verifica se a transação necessita o número NSU de validação além dos dados financeiros.
     */
    public boolean TransacaoNSUColetaVerificar() {
        int ln;
        boolean lb_bin_return;
        
        ln = -1;
        lb_bin_return = false;
        
        // The NSU is never requested for a reprint that already has a cardholder copy. Otherwise
        // it is requested when any bit flow collects it.
        if (TransacaoGet().is_tipo == null || !TransacaoGet().is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR) || 
                TransacaoGet().is_comprovante_primeira_via == null) {
            for (ln=0; ln < BitIndexGet().length; ln++) {
                if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].
                      io_valor_loja_bits[BitIndexGet()[ln][1]].
                      io_fluxos[BitIndexGet()[ln][2]].nsu.ib_collect) {
                    lb_bin_return = true;
                }
            }
        }
        try {
            // The state advances even when no NSU is needed, and a failure here is only logged so
            // the answer is still returned.
            EstadoProximoIr(false);
        } catch (DalbeTorConfiguracaoPesquisarException ex) {
            LOGGER.info("Erro EstadoProximoIr.", ex);
        }
        return lb_bin_return;
    }
    
    public Object[] TransacaoComprovanteViaGet() {
        return (String[]) VeSUtil.ArrayNullRemove( 
                new String[] { 
                        (TransacaoGet().is_comprovante_primeira_via == null ? null : "Via Portador"), 
                        (TransacaoGet().is_comprovante_segunda_via == null ? null : "Via Lojista"), 
                        (TransacaoGet().is_comprovante_primeira_via == null || 
                              TransacaoGet().is_comprovante_segunda_via == null ? 
                                    null : "Todos") 
                } 
        );
    }

    public boolean PromptOperadorObrigatoriedadeVerificar() throws DalbeTorConfiguracaoPesquisarException {
        boolean lb_obrigatorio_bits = true;


        return (lb_obrigatorio_bits);
    }

    public boolean TransacaoValorColetaVerificar() {
        boolean lb_bin_return = false;

        // The loop stops at the first BIT entry whose flow collects the transaction value. It
        // returns false when there are no BIT entries.
        for (int ln = 0; (ln < BitIndexGet().length) && !(lb_bin_return); ln++) {
            if (this.ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].transacao_valor.ib_collect)
                lb_bin_return = true;
        }
        return (lb_bin_return);
    }

    public List<String> DebitMastercardHabilitar() {
        int[] ln_rede_index = this.RedeIndexGet();
        DalbeTorConfiguracaoData lo_cfg_data = this.ConfiguracaoDataGet();
        List<String> lo_lst_rede_debit = new ArrayList<>();

        for (int ln_1 = 0; ln_1 < ln_rede_index.length; ln_1++) {
            // Each network is listed at most once, upper-cased, as soon as any of its chip AIDs is
            // in the special-AID set. The list keeps the order of RedeIndexGet().
            for (int ln_2 = 0; ln_2 < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].io_valor_loja_rede.io_chip.length; ln_2++) {
                if (this.getAidsEspeciais().contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) {
                    lo_lst_rede_debit.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].io_valor_loja_rede.is_rede.toUpperCase());
                    break;
                }
            }
        }
        return (lo_lst_rede_debit);
    }

    public List<String> listarRedesPorAid(String aid) {
        int[] acquirersIndex = this.RedeIndexGet();
        DalbeTorConfiguracaoData dalbeTorConfiguracaoData = this.ConfiguracaoDataGet();
        List<String> acquirers = new ArrayList<>();

        for (int index : acquirersIndex) {
            DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametro = dalbeTorConfiguracaoData.io_cfg_parametro[index];
            for (int i = 0; i < dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_chip.length; i++) {
                DalbeTorValorLojaRedeConfiguracao.Chip chip = dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_chip[i];
                // Matching is exact against the given AID. Calling aid.equals means a null aid
                // throws.
                if (aid.equals(chip.is_application_identifier)) {
                    acquirers.add(dalbeTorConfiguracaoParametro.io_valor_loja_rede.is_rede.toUpperCase());
                    break;
                }
            }
        }

        return acquirers;
    }

    public void TransacaoFinalizar(DalbeTorClient ao_client, DalbeTorPinpad ao_dv_pinpad) throws DalbeTorConfiguracaoPesquisarException {
        // By default the BIT sequence is loaded.
        TransacaoFinalizar(ao_client, ao_dv_pinpad, true);
    }

    public void TransacaoFinalizar(DalbeTorClient ao_client, DalbeTorPinpad ao_dv_pinpad, boolean ab_sequencial_alimentar) throws DalbeTorConfiguracaoPesquisarException {
        int NOT_FOUND = -1;

        /* carga do estabelecimento */
        this.TransacaoGet().is_estabelecimento = this.ConfiguracaoDataGet().io_cfg_terminal.is_estabelecimento;
        this.TransacaoGet().is_loja = this.ConfiguracaoDataGet().io_cfg_terminal.is_loja;
        this.TransacaoGet().is_terminal = this.ConfiguracaoDataGet().io_cfg_terminal.is_terminal;

        if (ao_client.io_transaction_manager.io_client_to_server != null)
            if (ao_client.io_transaction_manager.io_client_to_server.ParameterInformationGet() != null)
                this.TransacaoGet().is_automacao_loja_cnpj_cpf = ao_client.io_transaction_manager.io_client_to_server.ParameterInformationGet().is_cnpj_cpf;

        this.TransacaoGet().io_parametros_info = new DalbeTorParametroInfo(null, VBIMain.HOST_NAME, VBIMain.HOST_HARDWARE_ADDRESS, ao_client.ArgumentsClientGet().ApplicationPortGet(), ParametroVersionGet(), DalbeTorClient.ApplicationVersionGet().toString());

        // Terminal info is built from the pinpad only once. An existing value is never replaced.
        if ((ao_dv_pinpad != null) && (this.TransacaoGet().io_terminal_info == null)) this.TransacaoGet().io_terminal_info = new DalbeTorTerminalInfo(ao_dv_pinpad);

        // Everything in this block runs only while in_perna is null. Setting in_perna to ONE
        // further down makes any later call skip network, BIT and card loading.
        if (this.TransacaoGet().in_perna == null) {
            DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.TransacaoGet().TransacaoCartaoGet();

            if (lo_transacao_cartao != null) {
                // Encryption type is preset from the first parameter entry before any BIN
                // filtering. It is skipped when there are no parameter entries.
                if (this.ParametrosIndexGet().length > 0)
                    lo_transacao_cartao.in_criptografia_tipo = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].in_criptografia_tipo;
            }

            // Reprint and general-statement transactions keep their network untouched, and they
            // force ab_sequencial_alimentar to false, so no BIT sequence is loaded for them.
            boolean lb_transacao_adm_server = (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(this.TransacaoGet().is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(this.TransacaoGet().is_tipo)) ? true : false;

            /* carga da rede */
            if (!lb_transacao_adm_server) {
                // When there is an original type and a known network, the network and its version
                // are taken from the first configured entry with an exact, case-sensitive name
                // match. If nothing matches, is_rede stays as it was and is_rede_versao is left
                // unchanged.
                if ((this.TransacaoGet().is_tipo_original != null) && (this.TransacaoGet().is_rede != null)) {
                    for (int ln_indice_rede = 0; ln_indice_rede < this.RedeIndexGet().length; ln_indice_rede++) {
                        if (this.TransacaoGet().is_rede.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_indice_rede]].io_valor_loja_rede.is_rede)) {
                            this.TransacaoGet().is_rede = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_indice_rede]].io_valor_loja_rede.is_rede;
                            this.TransacaoGet().is_rede_versao = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_indice_rede]].io_valor_loja_rede.is_rede_versao;
                            break;
                        }
                    }
                } else {
                    // Without an original transaction, the first configured network is used. This
                    // needs RedeIndexGet() to be non-empty, or the index lookup fails.
                    this.TransacaoGet().is_rede = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.is_rede;
                    this.TransacaoGet().is_rede_versao = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.is_rede_versao;
                }
            } else {
                /* se for : REIMPRIMIR ou EXTRATO GERAL, nao incrementa BIT */
                ab_sequencial_alimentar = false;
            }

            /* carga e validacao do BIT */
            if (ab_sequencial_alimentar) {
                int ln_ocorrencias = 0, ln_index_first = NOT_FOUND;

                for (int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++) {
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede.equals(this.TransacaoGet().is_rede)) {
                        ln_ocorrencias++;
                        if (ln_index_first == NOT_FOUND) ln_index_first = ln_index;
                    }
                }

                // Each BIT entry whose network matches the transaction network is counted. With
                // zero matches, finishing fails. With one or more, the values are always read from
                // BitIndexGet()[0], not from ln_index_first.
                switch (ln_ocorrencias) {
                    case 0:
                        throw new DalbeTorConfiguracaoPesquisarException("Não há BITs disponíveis para a rede " + this.TransacaoGet().is_rede);

                    default:
                        // carga dos dados do BIN do cartao

                        if (this.getParametroUsar()) {
                            // carga dos dados do cartao
                            if ((lo_transacao_cartao != null) && (lo_transacao_cartao.ih_cartao_numero == null)) {
                                // A card record without a number is dropped, and the record is
                                // fetched again so that lo_transacao_cartao matches what the
                                // transaction now holds. It may come back null, which skips all
                                // the card-specific loading below.
                                this.TransacaoGet().TransacaoCartaoRemove();
                                lo_transacao_cartao = this.TransacaoGet().TransacaoCartaoGet();
                            }

                            if (lo_transacao_cartao != null) {
                                if ((lo_transacao_cartao.ih_cartao_numero != null) && ((this.ParametrosIndexGet().length > 1) || (DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(this.TransacaoGet().is_rede) && DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransacaoGet().is_tipo)) || (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(this.TransacaoGet().is_tipo) && DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CREDIARIO.equals(this.TransacaoGet().is_transacao_produto)))) {
                                    // BIN filtering needs the card number. It runs only when more
                                    // than one parameter entry is still a candidate, for an AMEX
                                    // cancellation, or for a financed-consultation query on a
                                    // crediario product. Otherwise ParametrosIndexGet()[0] is used
                                    // as it stands.
                                    BINFiltrar(new String(lo_transacao_cartao.ih_cartao_numero));
                                }
                                // carga dados extras

                                if (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransacaoGet().is_tipo) || (lo_transacao_cartao.is_tipo == null)) {
                                    lo_transacao_cartao.is_administradora = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_administradora;
                                    lo_transacao_cartao.is_tipo = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_cartao_tipo;
                                }

                                if (ao_dv_pinpad != null) {
                                    // The pinpad expiry is copied only for magnetic, chip or
                                    // contactless entry, and only when the card has no expiry yet.
                                    // The comparison with the entry strings is case-sensitive.
                                    if ((lo_transacao_cartao.id_validade == null) && (("Magnético".equals(lo_transacao_cartao.is_entrada)) || ("Circuito Integrado".equals(lo_transacao_cartao.is_entrada)) || ("Contactless".equals(lo_transacao_cartao.is_entrada))))
                                        lo_transacao_cartao.id_validade = ao_dv_pinpad.id_cartao_validade;
                                    DalbeTorPinpadStatistical io_statistic = ao_dv_pinpad.StatisticalDataSectionGet();

                                    // Fallback counts from a magnetic read are added to the credit
                                    // counter when the card type is credit; any other type,
                                    // including null, goes to the debit counter.
                                    if ("Magnético".equals(lo_transacao_cartao.is_entrada) && lo_transacao_cartao.HasFallback()) {
                                        if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(lo_transacao_cartao.is_tipo))
                                            io_statistic.in_quantidade_fallback_cartao_credito += lo_transacao_cartao.FallbackGet();
                                        else
                                            io_statistic.in_quantidade_fallback_cartao_debito += lo_transacao_cartao.FallbackGet();
                                    }
                                    ao_dv_pinpad.StatisticalDataSectionSet(io_statistic);
                                    lo_transacao_cartao.in_cartao_service_code = ao_dv_pinpad.in_cartao_service_code;
                                }
                            }

                            // The expiry date is moved forward by 12 of the seventh-from-last
                            // VBIPeriod units. This runs after the pinpad has had its chance to
                            // supply the date, so a date taken from the pinpad is shifted too.
                            if ((lo_transacao_cartao != null) && (lo_transacao_cartao.id_validade != null))
                                lo_transacao_cartao.id_validade = lo_transacao_cartao.id_validade.Add(new VBIPeriod(0L, 0L, 0L, 12L, 0L, 0L, 0L));

                            // The parameter sequence is taken only when the first BIT entry's
                            // ib_parametro_obrigatorio_usar is null or true; when it is false the
                            // field is set to null. A null flag therefore counts as true.
                            this.TransacaoGet().in_parametro_sequencial = ((this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[0][0]].io_valor_loja_bits[this.BitIndexGet()[0][1]].ib_parametro_obrigatorio_usar == null) || this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[0][0]].io_valor_loja_bits[this.BitIndexGet()[0][1]].ib_parametro_obrigatorio_usar) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].in_sequencial : null;
                        }

                        this.TransacaoGet().in_bits_sequencial = this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[0][0]].io_valor_loja_bits[this.BitIndexGet()[0][1]].in_sequencial;

                        /*
                         *  inicializa valores default
                         */
                        this.TransacaoGet().in_perna = VeSInteger.ONE;

                        if (lo_transacao_cartao != null) {
                            // Chip and contactless cards keep their offline status and signature
                            // flag. For other entry modes, offline status is cleared and a
                            // signature is required when no PIN was captured.
                            if (("Circuito Integrado".equalsIgnoreCase(lo_transacao_cartao.is_entrada)) || ("Contactless".equalsIgnoreCase(lo_transacao_cartao.is_entrada)))
                                ;
                            else {
                                lo_transacao_cartao.ib_status_off_line = null;
                                lo_transacao_cartao.ib_comprovante_assinar = (this.TransacaoGet().ih_senha == null);
                            }
                            this.CartaoDadosCriptografar(ao_dv_pinpad);
                        }
                        break;
                }
            }
        }
    }

    // Criptografa no pinpad os dados do cartão conforme a rede da transação.
    private final void CartaoDadosCriptografar(DalbeTorPinpad ao_dv_pinpad) throws DalbeTorConfiguracaoPesquisarException {
        if (DalbeTorUtil.TRANSACAO_REDE_TRICARD.equals(io_transaction.is_rede) && "0210".equals(io_transaction.is_rede_versao)) {
            final DalbeTorTransacao.TransacaoCartao transacaoCartao = io_transaction.TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher workingKey = null;
            final DalbeTorValorLojaRedeConfiguracao valorLojaRedeConfiguracao = io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede;
            boolean isChaveDados = false;

            if (ao_dv_pinpad != null && valorLojaRedeConfiguracao.io_configuracao.ib_cartao_numero_criptografar != null && valorLojaRedeConfiguracao.io_configuracao.ib_cartao_numero_criptografar) {
                if (valorLojaRedeConfiguracao.io_hardware_cipher != null) {
                    for (int ln_1 = 0; ln_1 < valorLojaRedeConfiguracao.io_hardware_cipher.length && !isChaveDados; ln_1++) {
                        isChaveDados = valorLojaRedeConfiguracao.io_hardware_cipher[ln_1].in_chave_aplicacao.intValue() == 1;
                    }
                }

                // Tem chave para criptografar dados de cartão
                if (isChaveDados) {
                    // Verificar sempre o numero do cartão, caso exista.
                    if (transacaoCartao.ih_cartao_numero != null) {
                        try {
                            // Extrair do PINPad o tipo de encriptação que é suportado na versção disponivel da PINPad.
                            final DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] hardwareCipherFiltrado = PinpadHardwareCipherRetornar(0, 1, ao_dv_pinpad.ib_chave_mapa, ao_dv_pinpad);
                            workingKey = CryptographGetNew(1, ao_dv_pinpad.ib_chave_mapa, hardwareCipherFiltrado, ao_dv_pinpad instanceof VSPaguePinpadAbecs, null);
                            // Extrair o tipo de criptografia que será utilizada.
                            ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = workingKey.in_master_key_index;
                            ao_dv_pinpad.in_transacao_cryptograph_mode = workingKey.in_criptografia_tipo;

                            ao_dv_pinpad.ih_transacao_workingkey = workingKey.is_working_key != null ? VeSUtil.HexaToByte(workingKey.is_working_key) : null;
                            final String cartaoNumero = new String(transacaoCartao.ih_cartao_numero);
                            final String cartaoNumeroFinal = VeSString.Align(cartaoNumero != null ? cartaoNumero.substring(6) : "", 16, 1, "F");

                            if (cartaoNumeroFinal.length() >= 16) {
                                try {
                                    ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, VeSUtil.HexaToByte(cartaoNumeroFinal));
                                    // Se criptografado
                                    switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                        case 1:
                                            if (workingKey.identificadorChave != null) {
                                                transacaoCartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                                transacaoCartao.in_data_encript_type = new VeSInteger(1L);
                                                io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(workingKey.identificadorChave));
                                            }
                                            break;
                                        case 3:
                                            transacaoCartao.is_tipo_criptografia = "DUKPT_3DES";
                                            transacaoCartao.in_data_encript_type = new VeSInteger(3L);
                                            io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                    throw new DalbeTorConfiguracaoPesquisarException(ex);
                                }
                            }
                        } catch (DalbeTorConfiguracaoPesquisarException ex) {
                            LOGGER.warn("Erro na criptografia. ", ex);
                        }
                    }
                }
            }
        } else if (DalbeTorClientUtil.TRANSACAO_REDE_PAGBANK.equals(io_transaction.is_rede)) {
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction.TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
            boolean ab_chave_dados = false;
            if (ao_dv_pinpad != null && io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar) {
                if (io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher != null) {
                    for (int ln_1 = 0; ln_1 < io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher.length && !ab_chave_dados; ln_1++) {
                        final DalbeTorValorLojaRedeConfiguracao.HardwareCipher cipher = io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1];
                        final Boolean mapaChaves = ao_dv_pinpad.ib_chave_mapa[cipher.in_criptografia_tipo.intValue()][1][cipher.in_master_key_index.intValue()];
                        if (mapaChaves != null && mapaChaves) {
                            ab_chave_dados = cipher.in_chave_aplicacao.intValue() == 1;
                        }
                    }
                }

                if (ab_chave_dados && lo_transacao_cartao.ih_cartao_numero != null) {
                    DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] lo_cipher_data_habilitados = PinpadHardwareCipherRetornar(0,
                            1,
                            ao_dv_pinpad.ib_chave_mapa,
                            ao_dv_pinpad
                    );
                    // Buscar as chaves que realmente estão disponiveis na pinpad para realizar a criptografia.
                    lo_cipher_data_habilitados = Arrays.stream(lo_cipher_data_habilitados).
                            filter(value -> ao_dv_pinpad.ib_chave_mapa[value.in_criptografia_tipo.intValue()][1][value.in_master_key_index.intValue()]).
                            toArray(DalbeTorValorLojaRedeConfiguracao.HardwareCipher[]::new);

                    try {
                        lo_transacao_cartao.in_data_encript_type = lo_cipher_data_habilitados.length > 0 ?
                                // Usa DUKPT 3DES quando houver chave habilitada desse tipo.
                                Arrays.stream(lo_cipher_data_habilitados).anyMatch(value -> value.in_criptografia_tipo.compareTo(3L) == 0) ?
                                        new VeSInteger(3L) : new VeSInteger(1L)
                                : new VeSInteger(1L);

                        final DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] lo_cipher_data_disponiveis = getChavesDesafioOk(lo_cipher_data_habilitados, ao_dv_pinpad, 1);

                        lo_wk = CryptographGetNew(1, ao_dv_pinpad.ib_chave_mapa, lo_cipher_data_disponiveis, ao_dv_pinpad instanceof VSPaguePinpadAbecs, null);
                        ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                        ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;
                        ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;

                        byte[] lh_vetor_inicial = VeSUtil.CompareXORResults(VeSUtil.HexaToByte(VeSUtil.StringToHexa(ao_dv_pinpad.is_pinpad_numero_serie.substring(0, 8))), VeSUtil.HexaToByte(VeSUtil.StringToHexa(io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_identificacao.substring(0, 8))));
                        lh_vetor_inicial = VeSUtil.CompareXORResults(lh_vetor_inicial, VeSUtil.HexaToByte(new String(lo_transacao_cartao.ih_cartao_numero).substring(0, 6) + VeSNumber.format(io_transaction.is_tipo != null && DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(io_transaction.is_tipo) ? VeSDecimal.ZERO : io_transaction.ValorTotalGet().multiply(100L), "0000000000")));

                        StringBuilder ls_encriptar = new StringBuilder();
                        if ("Digitado".equals(lo_transacao_cartao.is_entrada)) {
                            String ls_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            ls_encriptar.append(VeSString.Align((lo_transacao_cartao.id_validade != null ? VeSUtil.StringToHexa(lo_transacao_cartao.id_validade.toString("yyMM")) : ""), 16, 2, "F"));
                            ls_encriptar.append(VeSUtil.StringToHexa("#"));
                            ls_encriptar.append(VeSString.Align(!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2) ? lo_transacao_cartao.is_cvv2 : "", 5, 2, "F"));
                            ls_encriptar.append(VeSString.Align(ls_cartao_numero.substring(6, ls_cartao_numero.length() - 4), 11, 1, "0"));

                        } else if ("Magnético".equals(lo_transacao_cartao.is_entrada) &&
                                (io_transaction.is_tipo == null || !DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(io_transaction.is_tipo)) &&
                                lo_transacao_cartao.ih_cartao_trilha1 != null &&
                                lo_transacao_cartao.ih_cartao_trilha2 != null) {
                            String ls_trilha_2 = new String(lo_transacao_cartao.ih_cartao_trilha2);
                            String ls_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            ls_encriptar.append(VeSUtil.StringToHexa(ls_trilha_2.substring(ls_cartao_numero.length() + 1, ls_trilha_2.length())));
                            ls_encriptar.append(VeSUtil.StringToHexa("#"));
                            ls_encriptar.append(VeSString.Align(((lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2)) ? lo_transacao_cartao.is_cvv2 : ""), 5, 2, "F"));
                            ls_encriptar.append(VeSString.Align(ls_cartao_numero.substring(6, ls_cartao_numero.length() - 4), 11, 1, "0"));
                            ls_encriptar.append(VeSUtil.ByteToHexa(lo_transacao_cartao.ih_cartao_trilha1));

                        } else if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
                            String ls_trilha_2 = new String(lo_transacao_cartao.ih_cartao_trilha2);
                            String ls_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            ls_encriptar.append(VeSUtil.StringToHexa(ls_trilha_2.substring(ls_cartao_numero.length() + 1, ls_trilha_2.length())));
                            ls_encriptar.append(VeSUtil.StringToHexa("#"));
                            ls_encriptar.append(VeSString.Align(((lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2) && (io_transaction.is_tipo == null || !DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(io_transaction.is_tipo))) ? lo_transacao_cartao.is_cvv2 : ""), 5, 2, "F"));
                            ls_encriptar.append(VeSString.Align(ls_cartao_numero.substring(6, ls_cartao_numero.length() - 4), 11, 1, "0"));

                        }
                        if (ls_encriptar.length() > 0) {
                            try {
                                ao_dv_pinpad.PP_EncryptBuffer_Extends(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, DalbeTorClientUtil.ByteToPKCS5Byte(VeSUtil.HexaToByte(ls_encriptar.toString())), lh_vetor_inicial);

                                switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                    case 1:
                                        if (lo_wk.identificadorChave != null) {
                                            lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                            lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                                            io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(lo_wk.identificadorChave));
                                        }
                                        break;
                                    case 3:
                                        lo_transacao_cartao.is_tipo_criptografia = "DUKPT_3DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(3L);
                                        io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2]);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                throw new DalbeTorConfiguracaoPesquisarException(ex);
                            }
                        }
                    } catch (DalbeTorConfiguracaoPesquisarException ex) {
                        LOGGER.info("Erro ao criptografar dados. continua transacao aberta.", ex);
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_REDECARD.equals(TransacaoGet().is_rede) || DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals(TransacaoGet().is_rede)) {
            DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
            boolean ab_chave_dados = false;

            if (ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher != null) {
                for (int ln_1 = 0; ln_1 < ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher.length && !ab_chave_dados; ln_1++) {
                    ab_chave_dados = ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1].in_chave_aplicacao.intValue() == 1;
                }
            }

            if (ao_dv_pinpad != null) {
                if (ab_chave_dados) {
                    lo_wk = CryptographGetNew(0, 1, ao_dv_pinpad.ib_chave_mapa, ao_dv_pinpad instanceof VSPaguePinpadAbecs);
                    ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                    ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;

                    ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;
                    try {
                        if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar)) {
                            boolean lb_encripted = false;
                            if (ao_dv_pinpad.StatisticalDataSectionGet() == null && lo_transacao_cartao != null) {
                                try {
                                    ao_dv_pinpad.PP_Open();
                                } catch (Exception ao_ex) {
                                    throw new DalbeTorConfiguracaoPesquisarException(ao_ex);
                                }
                                ao_dv_pinpad.is_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            }
                            if (lo_transacao_cartao.ih_cartao_numero != null) {
                                final int TAMANHO_CRIPTOGRAFADO = 16;

                                String ls_ascii = new String(lo_transacao_cartao.ih_cartao_numero);
                                if (ls_ascii.length() < TAMANHO_CRIPTOGRAFADO) {
                                    ls_ascii = VeSString.Align(ls_ascii, TAMANHO_CRIPTOGRAFADO, 1, "F");
                                }

                                final byte[] lh_tamanho = Integer.toString(Math.max(lo_transacao_cartao.ih_cartao_numero.length, TAMANHO_CRIPTOGRAFADO)).getBytes();
                                final byte[] lh_resto = ls_ascii.substring(TAMANHO_CRIPTOGRAFADO).getBytes();

                                byte[] lh_alvo = VeSUtil.HexaToByte(ls_ascii.substring(0, TAMANHO_CRIPTOGRAFADO));
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);

                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lo_transacao_cartao.ih_cartao_numero = (byte[]) VeSUtil.ArrayConcatenate(lh_alvo, lh_resto);
                                lb_encripted = true;
                            }
                            if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
                                final int TAMANHO_CRIPTOGRAFADO = 16;

                                String ls_ascii = new String(lo_transacao_cartao.ih_cartao_trilha2);
                                if (ls_ascii.length() < TAMANHO_CRIPTOGRAFADO) {
                                    ls_ascii = VeSString.Align(ls_ascii, TAMANHO_CRIPTOGRAFADO, 1, "F");
                                }

                                final byte[] lh_tamanho = Integer.toString(Math.max(lo_transacao_cartao.ih_cartao_trilha2.length, TAMANHO_CRIPTOGRAFADO)).getBytes();
                                final byte[] lh_resto = ls_ascii.substring(TAMANHO_CRIPTOGRAFADO).getBytes();

                                byte[] lh_alvo = VeSUtil.HexaToByte(ls_ascii.substring(0, TAMANHO_CRIPTOGRAFADO).replace('=', 'D'));
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);

                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lo_transacao_cartao.ih_cartao_trilha2 = (byte[]) VeSUtil.ArrayConcatenate(lh_alvo, lh_resto);
                                lb_encripted = true;
                            }
                            if (lo_transacao_cartao.ih_cartao_trilha1 != null) {
                                final int INICIO_CRIPTOGRAFADO = 3;
                                final int FIM_CRIPTOGRAFADO = Math.min(11, lo_transacao_cartao.ih_cartao_trilha1.length);

                                String ls_ascii = new String(lo_transacao_cartao.ih_cartao_trilha1);

                                final byte[] lh_tamanho = Integer.toString(lo_transacao_cartao.ih_cartao_trilha1.length).getBytes();
                                final byte[] lh_inicio = ls_ascii.substring(0, INICIO_CRIPTOGRAFADO).getBytes();
                                byte[] lh_alvo = VeSUtil.AsciiToEbcdic(ls_ascii.substring(INICIO_CRIPTOGRAFADO, FIM_CRIPTOGRAFADO).getBytes());
                                final byte[] lh_resto = ls_ascii.substring(FIM_CRIPTOGRAFADO).getBytes();

                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);
                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lo_transacao_cartao.ih_cartao_trilha1 = (byte[]) VeSUtil.ArrayConcatenate(lh_inicio, lh_alvo);
                                lo_transacao_cartao.ih_cartao_trilha1 = (byte[]) VeSUtil.ArrayConcatenate(lo_transacao_cartao.ih_cartao_trilha1, lh_resto);
                                lb_encripted = true;
                            }
                            if (lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2)) {
                                // Encriptar o CVV

                                final int TAMANHO_CRIPTOGRAFADO = 16;
                                String ls_ascii = VeSNumber.format(lo_transacao_cartao.is_cvv2.length(), "00") + lo_transacao_cartao.is_cvv2;
                                if (ls_ascii.length() < TAMANHO_CRIPTOGRAFADO) {
                                    ls_ascii = VeSString.Align(ls_ascii, TAMANHO_CRIPTOGRAFADO, 1, "F");
                                }

                                byte[] lh_buffer = VeSUtil.HexaToByte(ls_ascii);
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_buffer);

                                lo_transacao_cartao.ih_codigo_seguranca = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lb_encripted = true;
                            }
                            if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(TransacaoGet().is_tipo) && TransacaoGet().is_tipo_original == null && TransacaoGet().io_transacao_confirmacao_positiva_tela != null && TransacaoGet().io_transacao_confirmacao_positiva_tela.length > 1 && TransacaoGet().io_transacao_confirmacao_positiva_tela[1] != null && TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta != null) {
                                // Alterar a confirmação para criptografada.
                                final int INICIO_CRIPTOGRAFADO = 0;
                                final int FIM_CRIPTOGRAFADO = Math.min(16, TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta.length);
                                final int TAMANHO_MAXIMO_CRIPTOGRAFADO = 16;

                                final String ls_ascii = new String(TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta);
                                byte[] lh_alvo = VeSUtil.HexaToByte(VeSString.Align(ls_ascii.substring(INICIO_CRIPTOGRAFADO, FIM_CRIPTOGRAFADO), TAMANHO_MAXIMO_CRIPTOGRAFADO, 1, "F"));
                                final byte[] lh_resto = ls_ascii.substring(FIM_CRIPTOGRAFADO).getBytes();

                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);
                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta = (byte[]) VeSUtil.ArrayConcatenate(lh_alvo, lh_resto);
                                lb_encripted = true;
                            }

                            if (lb_encripted) {
                                switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                    case 0:
                                        lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(0L);
                                        break;
                                    case 1:
                                        lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                                        break;
                                    case 2:
                                        lo_transacao_cartao.is_tipo_criptografia = "DUKPT_DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                        break;
                                    case 3:
                                        lo_transacao_cartao.is_tipo_criptografia = "DUKPT_3DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                        break;
                                    case 4:
                                        lo_transacao_cartao.is_tipo_criptografia = "NEWDES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(4L);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                        throw new DalbeTorConfiguracaoPesquisarException(ex);
                    }
                } else {
                    // Não tem chave encriptação de dados de cartão
                    if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar)) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não encontrada chave para criptografia dos dados do cartão");
                    }
                }
            } else {
                if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar)) {
                    if (!ab_chave_dados) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não encontrada chave para criptografia dos dados do cartão");
                    }
                    if (ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_cliente_tipo != null
                            && !DalbeTorUtil.CLIENTE_TIPO_INTERNET.equals(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_cliente_tipo)
                            && !DalbeTorUtil.CLIENTE_TIPO_TELEFONE.equals(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_cliente_tipo)) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não é possível criptografar os dados do cartão");
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_GLOBALPAY.equals(TransacaoGet().is_rede)) {
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();
            if (ao_dv_pinpad != null) {
                DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = CryptographGetNew(0, 1, ao_dv_pinpad.ib_chave_mapa);
                if (lo_wk == null) {
                    throw new DalbeTorConfiguracaoPesquisarException("Não encontrada chave para criptografia dos dados do cartão");
                }
                ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;
                ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;

                if (lo_transacao_cartao.ih_cartao_numero != null) {
                    final int TAMANHO_CRIPTOGRAFADO = 16;

                    String ls_buffer = new String(lo_transacao_cartao.ih_cartao_numero);
                    ls_buffer = VeSString.Align(ls_buffer.substring(6), 16, 1, "F");
                    final byte[] lh_byffer = VeSUtil.HexaToByte(ls_buffer);
                    try {
                        ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_byffer);
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                        LOGGER.info("Falha no encriptBuffer.", ex);
                    }

                    lo_transacao_cartao.ih_cartao_numero = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                    lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                    lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_VERO.equals(TransacaoGet().is_rede)) {
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();
            boolean lb_chave_dados = false;
            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
            if (ao_dv_pinpad != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher != null) {
                lo_wk = CryptographGetNew(0, 1, ao_dv_pinpad.ib_chave_mapa, ao_dv_pinpad instanceof VSPaguePinpadAbecs);
                for (int ln_1 = 0; ln_1 < ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher.length && !lb_chave_dados; ln_1++) {
                    lb_chave_dados = ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1].in_chave_aplicacao.intValue() == 1 && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1].in_criptografia_tipo.compareTo(lo_wk.in_criptografia_tipo) == 0;
                }
            }
            if (lb_chave_dados && ao_dv_pinpad != null) {
                ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;

                ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;
                {
                    int ln_quantidade_dados = 0;
                    String ls_dados_sensivel = "";
                    if (lo_transacao_cartao.is_cartao_numero != null) {
                        ls_dados_sensivel += "Digitado".equals(lo_transacao_cartao.is_entrada) && DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(lo_transacao_cartao.is_tipo) ? "TKN" + VeSNumber.format(lo_transacao_cartao.is_cartao_numero.length(), "000") + lo_transacao_cartao.is_cartao_numero : "PAN" + VeSNumber.format(lo_transacao_cartao.is_cartao_numero.length(), "000") + lo_transacao_cartao.is_cartao_numero;
                        ln_quantidade_dados++;
                    }
                    if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
                        ls_dados_sensivel += "TR2" + VeSNumber.format(lo_transacao_cartao.ih_cartao_trilha2.length, "000") + new String(lo_transacao_cartao.ih_cartao_trilha2);
                        ln_quantidade_dados++;
                    }
                    if (lo_transacao_cartao.id_validade != null) {
                        ls_dados_sensivel += "DTV" + "004" + lo_transacao_cartao.id_validade.toString("yyMM");
                        ln_quantidade_dados++;
                    }
                    if (lo_transacao_cartao.is_cvv2 != null) {
                        ls_dados_sensivel += "CVV" + VeSNumber.format(lo_transacao_cartao.is_cvv2.length(), "000") + ("I".equalsIgnoreCase(lo_transacao_cartao.is_cvv2) ? "1" : ("N".equalsIgnoreCase(lo_transacao_cartao.is_cvv2) ? "0" : lo_transacao_cartao.is_cvv2));
                        ln_quantidade_dados++;
                    }

                    int in_tamanho = ls_dados_sensivel.length() % 8;
                    if (in_tamanho != 0) {
                        ls_dados_sensivel = VeSString.Align(ls_dados_sensivel.toString(), ls_dados_sensivel.length() + (8 - in_tamanho), 1, "F");
                    }

                    StringBuilder ls_buffer_encriptado = new StringBuilder();
                    try {
                        if (!(ao_dv_pinpad instanceof VSPaguePinpadAbecs)) {
                            for (int ln_1 = 0; ln_1 < ls_dados_sensivel.length(); ln_1 += 8) {
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, ls_dados_sensivel.substring(ln_1, ln_1 + 8).getBytes());
                                ls_buffer_encriptado.append(VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada));
                            }
                        } else {
                            ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, ls_dados_sensivel.getBytes());
                            ls_buffer_encriptado.append(VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada));
                        }
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                        LOGGER.info("Falha no encriptBuffer.", ex);
                    }

                    if (ls_buffer_encriptado.length() > 0) {
                        lo_transacao_cartao.in_data_encript_index = ao_dv_pinpad.in_transacao_masterkey_dukpt_indice;
                        switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                            case 0:
                                lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(0L);
                                break;
                            case 1:
                                lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                                break;
                            case 2:
                                lo_transacao_cartao.is_tipo_criptografia = "DUKPT_DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                break;
                            case 3:
                                lo_transacao_cartao.is_tipo_criptografia = "DUKPT_3DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                break;
                            case 4:
                                lo_transacao_cartao.is_tipo_criptografia = "NEWDES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(4L);
                                break;
                            default:
                                break;
                        }

                        String ls_buffer = VeSNumber.format(ln_quantidade_dados, "00") + VeSNumber.format(ls_buffer_encriptado.length(), "000") + ls_buffer_encriptado.toString();
                        TransacaoGet().DadosCriptografadosSet(ls_buffer.getBytes(), ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() == 2 || ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() == 3 ? ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2] : null);
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_PICPAY.equals(TransacaoGet().is_rede)) {
            final DalbeTorTransacao.TransacaoCartao transacaoCartao = io_transaction.TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher hardwareCipher = null;
            boolean temChaveDados = false;
            final DalbeTorValorLojaRedeConfiguracao configuracaoRede = io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede;

            if (ao_dv_pinpad != null && configuracaoRede.io_configuracao.ib_cartao_numero_criptografar != null && configuracaoRede.io_configuracao.ib_cartao_numero_criptografar) {
                if (configuracaoRede.io_hardware_cipher != null) {
                    temChaveDados = Arrays.stream(configuracaoRede.io_hardware_cipher)
                            .filter(cipher -> ao_dv_pinpad.ib_chave_mapa[cipher.in_criptografia_tipo.intValue()][1][cipher.in_master_key_index.intValue()])
                            .anyMatch(cipher -> cipher.in_chave_aplicacao.intValue() == 1);
                }

                // Tem chave para criptografar dados de cartão - CVV, numero e trilhas
                if (temChaveDados) {
                    // Verificar sempre o numero do cartão, caso exista.
                    if (transacaoCartao.ih_cartao_numero != null) {

                        try {
                            boolean pinpadAbecs = ao_dv_pinpad.is_pinpad_especificacao_versao.charAt(0) > '1';

                            //Configurar ambiente para criptografar
                            hardwareCipher = CryptographGetNew(1, ao_dv_pinpad.ib_chave_mapa, configuracaoRede.io_hardware_cipher, pinpadAbecs, null);
                            ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = hardwareCipher.in_master_key_index;
                            ao_dv_pinpad.in_transacao_cryptograph_mode = hardwareCipher.in_criptografia_tipo;
                            ao_dv_pinpad.ih_transacao_workingkey = hardwareCipher.is_working_key != null ? VeSUtil.HexaToByte(hardwareCipher.is_working_key) : null;

                            final EncData encData = new EncData();

                            if ("Digitado".equals(transacaoCartao.is_entrada)) {
                                final String numerocartao = new String(transacaoCartao.ih_cartao_numero);
                                encData.setPan(numerocartao);
                            } else if (("Magnético".equals(transacaoCartao.is_entrada)
                                    || ("Contactless".equals(transacaoCartao.is_entrada)
                                    && transacaoCartao.in_cartao_tipo_leitura != null
                                    && transacaoCartao.in_cartao_tipo_leitura.intValue() != VeSPinpadCompartilhado.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR.intValue()))
                                    && transacaoCartao.ih_cartao_trilha1 != null) {
                                encData.setTrack1(new String(transacaoCartao.ih_cartao_trilha1));
                            }

                            if (transacaoCartao.ih_cartao_trilha2 != null) {
                                encData.setTrack2(new String(transacaoCartao.ih_cartao_trilha2));
                            }

                            if (transacaoCartao.is_cvv2 != null) {
                                final String cvv = "I".equalsIgnoreCase(transacaoCartao.is_cvv2) ?
                                        "IL" :
                                        "N".equalsIgnoreCase(transacaoCartao.is_cvv2) ?
                                                "NP" :
                                                transacaoCartao.is_cvv2;
                                encData.setCvv(cvv);
                            }

                            final Gson gson = new GsonBuilder().create();
                            String dadosCriptografar = gson.toJson(encData);

                            if (!dadosCriptografar.isEmpty()) {
                                try {

                                    int tamanho = dadosCriptografar.length() % 8;
                                    if (tamanho != 0) {
                                        dadosCriptografar = VeSString.Align(dadosCriptografar, dadosCriptografar.length() + (8 - tamanho), 1, " ");
                                    }

                                    if (pinpadAbecs && 3 == ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                        ao_dv_pinpad.PP_EncryptBufferAbecs(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, dadosCriptografar.getBytes(), null);
                                    } else {
                                        ao_dv_pinpad.PP_EncryptBuffer_Extends(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, dadosCriptografar.getBytes(), null);
                                    }

                                    // Se criptografado
                                    switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                        case 1:
                                            if (hardwareCipher.identificadorChave != null) {
                                                transacaoCartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                                transacaoCartao.in_data_encript_type = new VeSInteger(1L);
                                                io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(hardwareCipher.identificadorChave));
                                            }
                                            break;
                                        case 3:
                                            transacaoCartao.is_tipo_criptografia = "DUKPT_3DES";
                                            transacaoCartao.in_data_encript_type = new VeSInteger(3L);
                                            io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                    throw new DalbeTorConfiguracaoPesquisarException(ex);
                                }
                            }
                        } catch (DalbeTorConfiguracaoPesquisarException ex) {
                            LOGGER.info("Erro ao criptografar dados. continua transacao aberta.", ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Verifica se a transação necessita de PINPAD
     *
     * @return boolean <i>true</i> - Pinpad <i>Obrigatório</i>.<br>
     *                 <i>false</i> - Pinpad <i>Opcional</i>.
     */
    public boolean TransacaoPinpadObrigatorioVerificar() {
        // Starts as true, so with no parameter indexes the PINPAD is treated as mandatory.
        boolean lb_pinpad_obrigatorio = true;

        // Each pass overwrites the flag rather than combining it, so the result is the value of
        // the last parameter index only.
        for (int ln_1 = 0; ln_1 < ParametrosIndexGet().length; ln_1++) {
            lb_pinpad_obrigatorio = (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].ib_pinpad_obrigatorio ||
                    (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].ib_pinpad_obrigatorio != null &&
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].ib_pinpad_obrigatorio));
        }

        return lb_pinpad_obrigatorio;
    }

    /**
     * Verifica se há informações à serem coletadas do cliente
     */
    public DalbeTorConfirmacaoPositiva[] PromptClienteGet()
            throws DalbeTorConfiguracaoPesquisarException {

        // verifica se há parâmetro para coleta de informações do cliente
        final HashSet lo_st_bits = new HashSet(3);
        io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
            protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                    throws DalbeTorConfiguracaoPesquisarException {
                lo_st_bits.add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].io_fluxos[an_index[2]].confirmacao_positiva.ib_collect);
            }
        }, true);

        final ArrayList lo_arl_informacao_adicional = new ArrayList();
        // The prompt search runs only when at least one bit asks to collect customer data;
        // otherwise the list stays empty and no prompts are returned.
        if (lo_st_bits.contains(Boolean.TRUE)) {
            io_parametro_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
                protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                        throws DalbeTorConfiguracaoPesquisarException {
                    // A parameter qualifies when the amount lies within the inclusive min/max
                    // range (a null bound means no limit), the flag for the card entry mode is
                    // null or true, and it has group codes.
                    DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();
                    if ((ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_min == null ||
                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_min.compareTo(TransacaoGet().in_valor) <= 0) &&
                            (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_max == null ||
                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_max.compareTo(TransacaoGet().in_valor) >= 0) &&
                            ((lo_transacao_cartao.is_entrada.equals("Circuito Integrado") && (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_chip_prompt == null ||
                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_chip_prompt)) ||
                                    (lo_transacao_cartao.is_entrada.equals("Magn\u00e9tico") && (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_lido_prompt == null ||
                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_lido_prompt)) ||
                                    (lo_transacao_cartao.is_entrada.equals("Digitado") && (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_digitado_prompt == null ||
                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_digitado_prompt))) &&
                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_grupo_codigo != null) {

                        // adiciona valor para cada produto/serviço permitido pelo emissor
                        ArrayList lo_vt_prompt_random = new ArrayList();
                        // Repeated group codes in in_grupo_codigo are loaded once; the set keeps a
                        // later duplicate from adding the same prompts again.
                        HashSet lo_st_prompt_group_loaded = new HashSet();
                        // Running total of the maximum answer lengths already chosen; each new
                        // prompt must keep this total within in_prompt_digitos_max.
                        short ln_prompt_anwser_length = 0;

                        int ln_emissor_prompt_length = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_grupo_codigo.length;

                        for (int ln_grupo_index = 0; ln_grupo_index < ln_emissor_prompt_length; ln_grupo_index++) {
                            VeSInteger ln_grupo_code = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_grupo_codigo[ln_grupo_index];

                            if (!lo_st_prompt_group_loaded.contains(ln_grupo_code)) {
                                lo_st_prompt_group_loaded.add(ln_grupo_code);
                                int ln_prompt_group_length = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico.length;
                                for (int ln_prompt_group_index = 0; ln_prompt_group_index < ln_prompt_group_length; ln_prompt_group_index++) {
                                    if (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].in_codigo_grupo.compareTo(ln_grupo_code) == 0 &&
                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional != null) {
                                        int ln_prompt_length = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional.length;

                                        // in_prompt_max is read at the group's position, so it
                                        // must have at least as many entries as in_grupo_codigo.
                                        for (int ln_prompt_index = 0; ln_prompt_index < ln_prompt_length && ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_max != null &&
                                                lo_arl_informacao_adicional.size() <= ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_max[ln_grupo_index].intValue(); ln_prompt_index++) {
                                            if (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_index].ib_mensagem_pinpad != null &&
                                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_index].ib_mensagem_pinpad) {
                                                for (int ln_informacao_index = 0; ln_informacao_index < ln_prompt_length &&
                                                        ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_digitos_max.compareTo(new Short((short) (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].in_tamanho_maximo.intValue() + ln_prompt_anwser_length)).shortValue()) >= 0; ln_informacao_index++) {
                                                    // Mandatory prompts are always taken while they fit
                                                    // the digit limit; the others go to a pool and are
                                                    // drawn in random order.
                                                    if (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].ib_obrigatorio != null &&
                                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].ib_obrigatorio) {
                                                        ln_prompt_anwser_length += ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].in_tamanho_maximo.shortValue();
                                                        lo_arl_informacao_adicional.add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index]);
                                                    } else {
                                                        lo_vt_prompt_random.add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index]);
                                                    }
                                                }
                                            }
                                        }

                                        // Drawing stops at in_prompt_max prompts; a drawn prompt
                                        // is skipped when its maximum length is zero or would push
                                        // the total past in_prompt_digitos_max. For example, with
                                        // a digit limit of 10, a chosen total of 6 and a drawn
                                        // length of 5, 6 + 5 = 11 and the prompt is skipped.
                                        int ln_prompt_random_size = lo_vt_prompt_random.size();
                                        int[] ln_prompt_random = VeSUtil.Random(0, (ln_prompt_random_size - 1));
                                        for (int ln_prompt_random_index = 0; ln_prompt_random_index < ln_prompt_random.length && lo_arl_informacao_adicional.size() < ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_max[ln_grupo_index].intValue(); ln_prompt_random_index++) {
                                            DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional lo_informacao_adicional = (DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional) lo_vt_prompt_random.get(ln_prompt_random[ln_prompt_random_index]);
                                            if (lo_informacao_adicional.in_tamanho_maximo.intValue() > 0 &&
                                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_digitos_max.compareTo(new Short((short) (lo_informacao_adicional.in_tamanho_maximo.intValue() + ln_prompt_anwser_length)).shortValue()) >= 0) {
                                                lo_arl_informacao_adicional.add(lo_informacao_adicional);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The first parameter that yields any prompt ends the search, so later
                        // parameters add nothing.
                        if (!lo_arl_informacao_adicional.isEmpty()) {
                            IndexInteractionBreak();
                        }
                    }
                }
            }, true);
        }

        // obtem informação adicional
        DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional[] lo_informacao_adicional = new DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional[lo_arl_informacao_adicional.size()];
        lo_arl_informacao_adicional.toArray(lo_informacao_adicional);

        DalbeTorConfirmacaoPositiva[] lo_confirmacao_positiva = new DalbeTorConfirmacaoPositiva[lo_informacao_adicional.length];
        for (int ln_index = 0; ln_index < lo_informacao_adicional.length; ln_index++) {
            lo_confirmacao_positiva[ln_index] = new DalbeTorConfirmacaoPositiva(lo_informacao_adicional[ln_index]);
        }

        // filtra bits conforme parâmetro do Emissor
        PromptClienteFiltrar(lo_confirmacao_positiva.length > 0);

        // retorna Object de DalbeTorConfirmacaoPositiva
        return lo_confirmacao_positiva;
    }

    /**
     * Filtra o resultado de Bits conforme parâmetro PROMPT
     *
     * @throws DalbeTorConfiguracaoPesquisarException
     */
    private void PromptClienteFiltrar(boolean ab_coletado)
            throws DalbeTorConfiguracaoPesquisarException {
        // Bit indexes whose ib_collect equals ab_coletado, kept in their original order.
        ArrayList lo_vt_temp = new ArrayList();
        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
            if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].confirmacao_positiva.ib_collect == ab_coletado) {
                lo_vt_temp.add(BitIndexGet()[ln_index]);
            }
        }

        // An empty result would leave the transaction without bits, so this is reported as an
        // error instead of being stored.
        if (!lo_vt_temp.isEmpty()) {
            int[][] ln_bits_index = new int[lo_vt_temp.size()][];
            lo_vt_temp.toArray(ln_bits_index);
            BitIndexSet(ln_bits_index);
        } else {
            throw new DalbeTorConfiguracaoPesquisarException("N\u00e3o h\u00e1 BITs para continuar a transa\u00e7\u00e3o.");
        }

        // muda estado ao avançar nos parâmetros
        EstadoProximoIr();
    }

    /**
     * Looks up the chip entry for the card's acquirer network and record index, and reports
     * whether contactless issuer scripts are allowed for it.
     */
    public boolean TransactionIssuerScriptVerify(int an_cartao_rede_adquirente, int an_cartao_registro_indice)
            throws DalbeTorConfiguracaoPesquisarException {
        int ln_rede_index = EMVIndexToNet(an_cartao_rede_adquirente, an_cartao_registro_indice);
        Boolean lb_issuer_script_permitir = ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[AIDIndexToArrayIndex(ln_rede_index, an_cartao_registro_indice)].ib_contactless_issuer_script_permitir;
        LOGGER.debug(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[AIDIndexToArrayIndex(ln_rede_index, an_cartao_registro_indice)].is_produto);

        // A null setting counts as not allowed.
        if (lb_issuer_script_permitir != null && lb_issuer_script_permitir) {
            return true;
        }

        return false;
    }

    /**
     * Valida o tipo de transação em conjunto com transação cartão
     *
     * @throws IllegalArgumentException
     * @throws DalbeTorConfiguracaoPesquisarException
     */
    public void TransacaoTipoFiltrar(final Object ao_transacao_tipo)
            throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException {
        DalbeTorTransacao.TransacaoCartao lo_cartao = TransacaoGet().TransacaoCartaoGet();
        // Null when there is no card or it has no type; in that case the card type check below is
        // skipped.
        final String ls_cartao_tipo = (((lo_cartao != null && lo_cartao.is_tipo != null) ? lo_cartao.is_tipo : null));
        final HashMap lo_mp_variables = new HashMap();
        // Shared through the loop's variable map so the inner class can report why bits were
        // dropped.
        final Object VARIABLE_BOOLEAN_INVALID_CARD_TYPE = "ib_invalid_card_type";
        lo_mp_variables.put(VARIABLE_BOOLEAN_INVALID_CARD_TYPE, Boolean.FALSE);

        io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction(lo_mp_variables) {
            protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                    throws DalbeTorConfiguracaoPesquisarException {
                // Drops bits configured for another transaction type.
                if (!ao_transacao_tipo.equals(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_transacao)) {
                    IndexDrop();
                } else if (ls_cartao_tipo != null &&
                        (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_cartao == null ||
                                !ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_cartao.equals(ls_cartao_tipo))) {
                    IndexDrop();
                    ao_mp_variables.put(VARIABLE_BOOLEAN_INVALID_CARD_TYPE, Boolean.TRUE);
                }
            }
        }, true);

        // Commit applies the drops. If it fails, the message says card type (97) whenever any bit
        // was dropped for card type, and transaction type (19) otherwise.
        try {
            io_bits_index_manager.Commit(true);
        }
        catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) {
            throw new DalbeTorConfiguracaoPesquisarException(((Boolean)lo_mp_variables.get(VARIABLE_BOOLEAN_INVALID_CARD_TYPE)).booleanValue() ?
                    RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(97),
                    new Object[]{ao_transacao_tipo, ls_cartao_tipo}, false) :
                    RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19),
                            new Object[]{ao_transacao_tipo}, false));
        }

        // muda estado ao avançar nos parâmetros
        EstadoProximoIr(false);

        TransacaoTipoParametroFiltrar();

        TerminalAtivoVerificar(false);
    }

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
        ParametrosIndexSet(new int[1][]);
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
	
	public void CartaoEntradaTipoFiltrar(
		String as_cartao_entrada, 
		DalbeTorPinpadStatistical ao_statistical_section,
		boolean ab_cartao_chip_presenca, 
		VeSPinpadCompartilhado ao_dv_pinpad
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		
		int ln_parametro_index;
		
		ArrayList lo_vt_parametro = new ArrayList();
		
		Set lo_st_cartao_entrada;
		
		boolean lb_magnetico_com_chip = false;
		
		lo_st_cartao_entrada = (Set)io_mp_dynamic_variable.get( DYNAMIC_VARIABLE_SET_CARTAO_ENTRADA );
		
		// No entry set stored in the dynamic variables means every available entry type is
		// accepted.
		if( lo_st_cartao_entrada == null ) lo_st_cartao_entrada = CartaoEntradaTipoDisponivel();
		
		// The outer loop runs once per current parameter, and each branch also scans every
		// parameter in its own inner loop, so lo_vt_parametro can hold duplicates. Example: two
		// parameters with typed entry allowed give four entries.
		for( ln_parametro_index = 0;  ln_parametro_index < ParametrosIndexGet().length;  ln_parametro_index++ )
			
		{
			
			// Digitado
			
			if(
				lo_st_cartao_entrada.contains("Digitado") && 
				
				"Digitado".equalsIgnoreCase( as_cartao_entrada ) 
				
			){
				
				// With no pinpad the magnetic reader is counted as missing, so every parameter
				// passes the check below.
				boolean lb_leitor_magnetico = ( LeitorMagneticoExistenteFuncionandoVerificar() && ao_dv_pinpad != null );
				
				for( int ln_index = 0;  ln_index < ParametrosIndexGet().length;  ln_index++ )
					
				{
	
					// A parameter accepts typed entry in three cases: fallback with
					// ib_fallback_tarja set, no working magnetic reader, or
					// ib_cartao_numero_digitar set. The network test in the last case reads the
					// outer index ln_parametro_index, not ln_index.
					if( 
						(
							io_transaction.TransacaoCartaoGet().HasFallback() && 
	
							(
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].ib_fallback_tarja != null &&
	
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].ib_fallback_tarja.booleanValue()
	
							) 																					  ||
	
							!lb_leitor_magnetico 																   ||
	
							(
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].ib_cartao_numero_digitar != null &&
	
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].ib_cartao_numero_digitar.booleanValue() &&
								
								(
									!DalbeTorUtil.TRANSACAO_REDE_ELAVON.equals( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_rede )      &&
									
									!DalbeTorUtil.TRANSACAO_REDE_GLOBALPAY.equals( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_rede ) ||
									
									!io_transaction.TransacaoCartaoGet().HasFallback()
								)
							)
						)
						
					){
		
						lo_vt_parametro.add( ParametrosIndexGet()[ ln_index ] );
						
					} 		
				
				}
	
				if( lo_vt_parametro.isEmpty() )
				
					throw new DalbeTorConfiguracaoPesquisarException( RedeMensagemEspecificaGet(
							
						DalbeTorMessageOld.MessageGet( 73 ),
	
						Boolean.FALSE
						
					));
				
			} else if ( lo_st_cartao_entrada.contains("Magnético") && "Magnético".equals( as_cartao_entrada ) ) {
				
				// True when the swiped card must be treated as a chip card. Administrative
				// cancellation outside Elavon and GlobalPay never counts as chip. With
				// ib_cartao_chip null, the pinpad chip flag decides; when it is set, service code
				// checking narrows it further.
				lb_magnetico_com_chip = 
					
					( 
						DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals( TransacaoGet().is_tipo )	   &&
						!DalbeTorUtil.TRANSACAO_REDE_ELAVON.equals( io_transaction.is_rede )                   &&
						!DalbeTorUtil.TRANSACAO_REDE_GLOBALPAY.equals( io_transaction.is_rede )
					) ? false : 
						
					( 
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_cartao_chip != null ? 
							
							( 
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_cartao_chip.booleanValue() ? 
	
								( 
									ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_service_code_1_verificar == null           || 
									
									!ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_service_code_1_verificar.booleanValue()
								) ||
								
								(
									ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_service_code_1_verificar.booleanValue() && 
									ab_cartao_chip_presenca
								) 
								: 
								
								(
									( 
										(
											io_transaction.TransacaoCartaoGet().HasFallback() || 
											DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals( io_transaction.is_rede )
										) && 
										
										ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_service_code_1_verificar != null &&
										
										ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_service_code_1_verificar.booleanValue() 
									) ? ab_cartao_chip_presenca : false
								)
							
							) : (

								ab_cartao_chip_presenca 
								
							)
					);
			
				lo_vt_parametro.add( ParametrosIndexGet()[ ln_parametro_index ] );
				
				if( 
					io_transaction.TransacaoCartaoGet().HasFallback() 
				){
	
					if( 
						
						lb_magnetico_com_chip										&& 
	
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip != null &&
	
						(
							(
	
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip.booleanValue() &&
								
								ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_fallback_chip != null &&
	
								!ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_fallback_chip.booleanValue()
	
							) || 
	
							(
								(
									DalbeTorUtil.TRANSACAO_REDE_ELAVON.equals( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_rede ) ||
	
									DalbeTorUtil.TRANSACAO_REDE_GLOBALPAY.equals( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_rede )
									
								) && (
									
									!ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip.booleanValue() 
									||
	
									(
	
										ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_chip != null  &&
	
										!ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].ib_chip.booleanValue()
	
									) 
	
								)
							)
						)
						
					){
						
						// Drops the entry added just above, so a swiped chip card in fallback is
						// not accepted for this parameter; when the list ends up empty, the chip
						// message further down is raised.
						lo_vt_parametro.remove( lo_vt_parametro.size() - 1 );
						
					}else if( io_transaction.TransacaoCartaoGet().HasFallback() && !lb_magnetico_com_chip ){
						
						// The card has fallback but the chip rule does not apply, so the fallback
						// mark is cleared and the swipe goes on as a plain magnetic read.
						io_transaction.TransacaoCartaoGet().FallbackRemove();
						
					}
					
				}else if(
					
					(
						!DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_cartao_tipo ) ||
										
						!CartaoForaDoPadraoVerificar()
						
					) &&					
																
					lb_magnetico_com_chip										&& 
					
					(
						DalbeTorUtil.TRANSACAO_REDE_ELAVON.equals( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_rede ) ||

						DalbeTorUtil.TRANSACAO_REDE_GLOBALPAY.equals( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 1 ] ].is_rede ) ||
						
						(
							ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip != null &&
							
							ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_parametro_index ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip.booleanValue()
						)
					)
				){

					// Same removal outside fallback: a chip card read by magnetic stripe is
					// refused when the network is Elavon or GlobalPay or chip entry is enabled,
					// unless it is a debit card whose BIN is listed as non-standard.
					lo_vt_parametro.remove( lo_vt_parametro.size() - 1 );
				}
				
			} else if ( lo_st_cartao_entrada.contains("Circuito Integrado") && "Circuito Integrado".equals( as_cartao_entrada ) ) {
				
				// Aplica como parâmetro das transações apenas o cartão com chip
				
				for( int ln_index = 0;  ln_index < ParametrosIndexGet().length;  ln_index++ )
				{
					
					if(
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ln_index][0] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip != null											&&
						
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ln_index][0] ].io_valor_loja_rede.io_configuracao.ib_entrada_chip.booleanValue() && 
						
						(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_chip == null          ||
							
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_chip.booleanValue()
						)
					) {
						
						lo_vt_parametro.add( ParametrosIndexGet()[ln_index] );
					}
					
				}
				
				// On success this skips the exception below and goes to the next outer iteration;
				// with no pinpad the terminal chip reader check is not made, so a non-empty list
				// is enough.
				if( !lo_vt_parametro.isEmpty() && ( ao_dv_pinpad == null || TransacaoTerminalLeitorChipHabilitado( EMVIndexToNet( ao_dv_pinpad.in_cartao_rede_adquirente.intValue() ), ao_dv_pinpad.in_cartao_registro_indice.intValue() ) ) ) continue;
				
				throw new DalbeTorConfiguracaoPesquisarException( RedeMensagemEspecificaGet(
					
					DalbeTorMessageOld.MessageGet( 64 ),

					Boolean.TRUE
					
				));
				
			} else if ( lo_st_cartao_entrada.contains("Contactless") && "Contactless".equals( as_cartao_entrada ) ) {
				
				
				for( int ln_index = 0;  ln_index < ParametrosIndexGet().length;  ln_index++ )
				{
					
					if(
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ln_index][0] ].io_valor_loja_rede.io_configuracao.ib_entrada_contactless != null											&&
						
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ln_index][0] ].io_valor_loja_rede.io_configuracao.ib_entrada_contactless.booleanValue() && 
						
						(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_contactless == null        ||
							
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_contactless.booleanValue()
						)
					) {
						
						lo_vt_parametro.add( ParametrosIndexGet()[ln_index] );
					}	
					
				}
				
				if( lo_vt_parametro.isEmpty() )
					
					throw new DalbeTorConfiguracaoPesquisarException( ao_dv_pinpad != null ? 
						"Operação Inválida.\r\n\r\nUso de cartão sem contato não permitida." : 
						RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet( 73 ), Boolean.FALSE)
					);
				
			} else if ( lo_st_cartao_entrada.contains("Código de Barras") && "Código de Barras".equals( as_cartao_entrada ) ) {
				
				
				for( int ln_index = 0;  ln_index < ParametrosIndexGet().length;  ln_index++ )
				{
					
					if(
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ln_index][0] ].io_valor_loja_rede.io_configuracao.ib_entrada_codigo_barras != null											&&
						
						ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ln_index][0] ].io_valor_loja_rede.io_configuracao.ib_entrada_codigo_barras.booleanValue()
					) {
						
						lo_vt_parametro.add( ParametrosIndexGet()[ln_index] );
					}
					
				}
				
				if( lo_vt_parametro.isEmpty() )
					
					throw new DalbeTorConfiguracaoPesquisarException("Operação Inválida.\r\n\r\nUso de pagamentos com QRCode não habilitada." );
				
			}
			
		}

		// Bit entries are kept only when their entry type matches the requested one exactly, case
		// included, unlike the typed-entry test above.
		ArrayList lo_vt_bits = new ArrayList();
		
		for( int ln_index = 0;  ln_index < BitIndexGet().length;  ln_index++ )
			
		 if( as_cartao_entrada.equals( ConfiguracaoDataGet().io_cfg_parametro[ BitIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_bits[ BitIndexGet()[ ln_index ][ 1 ] ].is_cartao_entrada ) )
		
			 lo_vt_bits.add( BitIndexGet()[ ln_index ] );	
		
		// Both filtered lists are written back only when each has at least one entry; otherwise
		// the state stays unchanged and an exception follows.
		if( lo_vt_parametro.size() > 0 && lo_vt_bits.size() > 0 ){
		
			ParametrosIndexSet(new int[ lo_vt_parametro.size() ][]);
			
			// toArray fills the new array given by ParametrosIndexGet, so the setter must come
			// first to size it.
			lo_vt_parametro.toArray( ParametrosIndexGet() );

			BitIndexSet(new int[ lo_vt_bits.size() ][]);

			lo_vt_bits.toArray( BitIndexGet() );
			
			// Moving to the next state happens only after both index tables have been narrowed.
			EstadoProximoIr();
			
			return;
							
		}

		// Reaching here with a chip card means every parameter was removed by the chip rules, so
		// the card must be inserted. Message 62 replaces 63 when fallback exists and the first
		// parameter forbids chip fallback.
		if( lb_magnetico_com_chip ){
			
			int ln_message = 63;
			
			if( 
				io_transaction.TransacaoCartaoGet().HasFallback() &&
				
				ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ 0 ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ 0 ][ 1 ] ].ib_fallback_chip != null &&
				
				!ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ 0 ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ 0 ][ 1 ] ].ib_fallback_chip 
			)
			
				ln_message = 62;

			// The extra insert-card prefix is shown only when the single acquirer is Redecard or
			// UseRede.
			throw new DalbeTorConfiguracaoPesquisarException( UniqueAcquirer(DalbeTorUtil.TRANSACAO_REDE_REDECARD ) || UniqueAcquirer(DalbeTorUtil.TRANSACAO_REDE_USEREDE ) ? 

				"Cartão com chip. Insira o cartão\n\n" +

				RedeMensagemEspecificaGet
				(
					DalbeTorMessageOld.MessageGet( ln_message ),
					Boolean.FALSE
				) :

				RedeMensagemEspecificaGet
				(
					DalbeTorMessageOld.MessageGet( ln_message ),
					Boolean.FALSE
				)

			);
			
		}
	
		// Default refusal. With a pinpad the text depends on the entry type, and an unknown type
		// adds an empty line; without a pinpad, network message 73 is used.
		throw new DalbeTorConfiguracaoPesquisarException( 

			"OPERAÇÃO NÃO PERMITIDA\r\n" +

			( ao_dv_pinpad != null ? 

				"Circuito Integrado".equals( as_cartao_entrada )   ? "Uso de cartão com chip não permitido." :
				"Digitado".equals( as_cartao_entrada )             ? "Digitação do numero do cartão não permitida." : 
				"Magnético".equals( as_cartao_entrada )            ? "Leitura da trilha magnética do cartão não permitida." :
				"Contactless".equals( as_cartao_entrada )          ? "Uso de cartão sem contato não permitido." :
				"" 

			: RedeMensagemEspecificaGet(
				
				DalbeTorMessageOld.MessageGet( 73 ), Boolean.FALSE 
				
			) )

		);

	}

	/**
	 * Reports whether the first six digits of the card number, its BIN, match a non-standard BIN
	 * set for a network. Returns false when the number is missing or shorter than six digits.
	 */
	public boolean CartaoForaDoPadraoVerificar()
	{
		
		boolean lb_return = false;
		
		String ls_cartao_numero = io_transaction.TransacaoCartaoGet().ih_cartao_numero != null ?
		
			new String( io_transaction.TransacaoCartaoGet().ih_cartao_numero ) : null;
		
		if( ls_cartao_numero == null || ls_cartao_numero.length() < 6 ) return lb_return;
		
		VeSInteger ln_bin = new VeSInteger( ls_cartao_numero.substring( 0, 6 ) );
		
		for( int ln_1 = 0;  ln_1 < RedeIndexGet().length;  ln_1++ )
		{
		
			if( ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ ln_1 ] ].io_valor_loja_rede.in_bins_fora_padrao != null )
				
				for( VeSInteger ln_bins : ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_1 ][ 0 ] ].io_valor_loja_rede.in_bins_fora_padrao )
					
					if( ln_bins != null && ln_bin.compareTo( ln_bins ) == 0 )
					{
						
						lb_return = true;
						
						// This break leaves only the inner loop; later networks are still scanned,
						// but the result stays true.
						break;
						
					}
		
		}
		
		return lb_return;
		
	}
	
	/**
	 * A null leitor chip flag means enabled; only an explicit false disables the chip reader for
	 * this network and AID.
	 */
	public boolean TransacaoTerminalLeitorChipHabilitado( int an_rede_index, int an_parametros_aid_index )
		throws DalbeTorConfiguracaoPesquisarException
	{
		
		Boolean lb_leitor_chip = ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip[ AIDIndexToArrayIndex( an_rede_index, an_parametros_aid_index ) ].ib_leitor_chip_habilitado;
		
		if( lb_leitor_chip != null && !lb_leitor_chip.booleanValue() ) return false;
		
		return true;
			
	}
	/**
	 * Returns the selected form, possibly mapped to its generic name, only when it is the same
	 * reference as an entry of is_formas_pagamentos (== is used, not equals); otherwise returns
	 * null and touches no index table. The available forms are loaded once, on the first call,
	 * when is_formas_pagamentos is null.
	 */
	public Object TransacaoPagamentoFormaFiltrar(Object ao_pagamento_forma) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		// declaração de variáveis
		ArrayList	lo_vt_bin					= new ArrayList();
		// Holds the {parameter, bit} index pairs whose is_pagamento equals the mapped form; an
		// empty list ends a non-cancel transaction with an exception, whatever the payment kind.
		ArrayList	lo_vt_bit					= new ArrayList();
		// Set inside the loop, which also ends the loop, so at most one matching form is processed
		// per call.
		Object		lo_pagamento_forma	= null;

		// busca as formas de pagamento disponíveis
		if (is_formas_pagamentos == null) TransacaoPagamentoFormaDisponivelGet();

		// interage pelas formas de pagamento disponíveis
		for (int ln = 0; ln < is_formas_pagamentos.length && lo_pagamento_forma == null; ln++) {
			// analisa a forma de pagamento selecionada
			if (is_formas_pagamentos[ln] == ao_pagamento_forma) {
				// verifica se há um cartão na transação		
				if (io_transaction.TransacaoCartaoGet() != null) {
					// analisa se contém o adquirente cielo
					if (ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO) && DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[0][0]].io_valor_loja_parametro[ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
						// reajusta a forma de pagamento selecionada
						if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO;
					} // if
					// analisa se contém o adquirente cielo
					else if (ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)	&& DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[0][0]].io_valor_loja_parametro[ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
						// reajusta a forma de pagamento selecionada
						if (DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_ADM_VISANET.equals(ao_pagamento_forma.toString()) || DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO;
					} // else
				} // if

				// resgata a forma de pagamento selecionada
				lo_pagamento_forma = ao_pagamento_forma;

				// interage pelos bits disponíveis
				for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
					// verifica se há equivalência
					if (lo_pagamento_forma.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_pagamento)) {
						// armazena o bit disponível
						lo_vt_bit.add(BitIndexGet()[ln_index]);
					} // if
				} // for

				// verifica o tipo da transação
				if (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo)) {
					// verifica se há algum bit para o formato de transação
					if (!lo_vt_bit.isEmpty()) {
						// verifica se não é pagamento em dinheiro
						if (!ContaPagamentoDinheiro()) {
							// verifica se foi selecionado pagamento à vista
							if (DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(ao_pagamento_forma.toString())) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_a_vista == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_a_vista) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // if
							// verifica se foi selecionado pagamento pre-datado
							else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO.equals(ao_pagamento_forma)) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if ((!DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_predatar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_predatar)) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // else if
							// verifica se foi selecionado pagamento parcelado
							else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_pagamento_forma)) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if ((DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar) || DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar)) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_loja == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_loja) || (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros) || DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar)) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_adm == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_adm)) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // else if
							// verifica se foi selecionado pagamento crediário
							else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO.equals(ao_pagamento_forma)) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_crediario == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_crediario)) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // else if

							// verifica se há parâmetros disponíveis
							if (!lo_vt_bin.isEmpty()) {
								// atualiza a variável de parâmetros disponíveis
								ParametrosIndexSet(new int[lo_vt_bin.size()][]);
								// toArray fills the array passed in because its length equals the
								// list size; the rows are the original int[] pairs, so the new
								// index table shares them rather than copying.
								lo_vt_bin.toArray(ParametrosIndexGet());
							} // if
							else {
								// verifica se o uso de parâmetros é obrigatório
								if (getParametroUsar()) throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há PARÂMETROs para continuar a transação.");
							} // else

							// atualiza as informações do bits disponíveis para a transação
							BitIndexSet(new int[lo_vt_bit.size()][]);
							// BitIndexGet is replaced only after every read of the old bit table
							// in the loop above is done; resizing it earlier would change the
							// indexes the match loop walks.
							lo_vt_bit.toArray(BitIndexGet());

							// The state advances only when at least one bit matched and the
							// payment is not cash; with cash the bit and parameter tables stay as
							// they were and no state change happens here.
							EstadoProximoIr();
						} // if
					} // if
					else
						throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
				}
				else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo)) {
					// verifica se há algum bit para o formato de transação
					if (!lo_vt_bit.isEmpty()) {
						// atualiza as informações do bits disponíveis para a transação
						BitIndexSet(new int[lo_vt_bit.size()][]);
						// For a cancel transaction only the bits are narrowed; the parameter index
						// table is left untouched, since no parameter filtering applies to
						// cancelling.
						lo_vt_bit.toArray(BitIndexGet());

						// Reached only with a non-empty bit list; an empty one throws instead, so
						// a cancel never advances state without a matching bit.
						EstadoProximoIr();
					} // if
					else
						throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
				} // else if
			} // if
		} // for

		// Null when the given form was not among the available ones; callers must check for it
		// before using the result.
		return lo_pagamento_forma;
	} // TransacaoPagamentoFormaFiltrar

    /**
     * Obter forma de pagamento disponíveis conforme a configuração da loja.
     *
     * @return Atributo 'formas de pagamento' correspondente.
     * @throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException se a lista não puder ser montada ou nenhum tipo de pagamento estiver disponível.
     */
    public Object[] TransacaoPagamentoFormaDisponivelGet() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // Two passes feed this object: the network-bit loop adds with level 0 (network, payment
        // from the bit), the account-rule loop adds with level 1 (network, fixed payment form).
        // ArrayResult combines them and may throw VeSInvalidCombinationException, which is caught
        // below.
        DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

        boolean lb_parcelado_adm_visanet = false;
        boolean lb_parcelado_loja_visanet = false;
        // True when either the issuer country or the establishment country is unknown, or when
        // they match. Only a chip card whose issuer country is known and differs from the
        // establishment blocks the Amex installment options further down.
        boolean lb_cartao_chip_Country_Code = (this.TransacaoGet().TransacaoCartaoGet().in_cartao_country_issuer == null || this.EstabelecimentoPaisCodigoGet() == null || this.EstabelecimentoPaisCodigoGet().compareTo(this.TransacaoGet().TransacaoCartaoGet().in_cartao_country_issuer) == 0);

        /* - - - - - - BITS DA REDE - - - - - - */
        //é COLLECT e tipo de transacao não for CANCELAMENTO
        for (int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++) {
            // Every bit row is added for a cancellation, collect or not. Outside a cancellation
            // only collect rows are added, so a non-collect bit contributes nothing to the
            // combination.
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].forma_pagamento.ib_collect &&
                    !this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_pagamento);
            }
            //tipo de transacao é CANCELAMENTO
            else if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_pagamento);
            }
        }

        /* - - - - - - REGRAS DA CONTA DE PAGAMENTO - - - - - - - */
        for (int ln = 0; ln < this.ParametrosIndexGet().length; ln++) {

            //verificar se não for á vista
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_a_vista != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_a_vista) {
                //se não for Á vista e tipo transacao for CANCELAMENTO
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    // On a cancellation the cash option is still offered even when the business
                    // disallows it, so a transaction made under an older setting can still be
                    // reversed.
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
                }
                // se for Cartão Crédito
            } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                //se tipo de transacao não for captura de pre autorizacao
                if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.io_transaction.is_tipo)) {
                    // A credit card that is not a pre-authorization capture always gets cash.
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
                } else {
                    // captura de pre autorizacao: se opcao pre autorizacao á vista for (null ou true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_avista == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_avista) {
                        // For a pre-authorization capture, cash is offered unless the setting is
                        // explicitly false; null counts as allowed.
                        lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
                    }
                }
            } else {
                // outro tipo de cartão
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
            }

            //se o negocio não permite predatados
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_predatar != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_predatar) {
                // verificar se tipo transacao for CANCELAMENTO
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    // On a cancellation a post-dated payment is always added, so it can be
                    // reversed even when post-dating is now disabled.
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO);
                }
                //verificar se a rede permite transacoes de debito e predatados
            } else if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado)) {
                // This is reached only when the post-date flag is null or true. Network debit and
                // post-dated debit are each treated as allowed when null.
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO);
            }

            // se não permite parcelado pela administradora OU maximo de parcelas <= 0 OU for Amex com entrada Circuito Integrado e pais do emissor diferente do estabelecimento
            // se não entrar na condicao, aplicam-se as regras de parcelamento pela administradora
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_adm != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_adm || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_adm_max != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_adm_max.shortValue() <= 0 || DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede) && "Circuito Integrado".equals(this.TransacaoGet().TransacaoCartaoGet().is_entrada) && !lb_cartao_chip_Country_Code) {
                // The whole condition reads as (parcelado_adm explicitly false) OR (max not null
                // and <= 0) OR (Amex AND chip entry AND issuer country differs). In that case
                // installments are offered only on a cancellation.
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                        // Records that Cielo installments came through this path, so the final
                        // pass can show the administrator label. The flag is never reset, so any
                        // one parameter row is enough.
                        lb_parcelado_adm_visanet = true;
                    }
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }
            } else {
                //regras de débito
                if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    //se a rede e o negocio permitem CDC (null ou true) OU a rede permite parcelar o debito (null ou true)
                    if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_CDC == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_CDC) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_transacao_venda_cdc == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_transacao_venda_cdc == true) || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar) {
                        // Precedence: (CDC allowed on network AND on business) OR network
                        // debit-installment is null or true.
                        lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                    }
                    //se é cartão Crédito
                } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    // se rede permite parcelar crédito juros é (null ou true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros) {
                        // se tipo transacão não for preautorizacao captura
                        if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.io_transaction.is_tipo)) {
                            lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                            //é tipo de transacao preautorizaçao captura
                        } else {
                            //se rede e negocio permitem pre autorizacao parcelada
                            if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar)) {
                                // For a credit pre-authorization capture, installments need both
                                // the network and the business pre-authorization flags; null
                                // counts as allowed.
                                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                            }
                        }
                    }
                    //se é outro tipo de cartão
                } else {
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }
                // verificar se contem CIELO
                if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                    // This is set whenever the administrator branch is taken, even when no
                    // installment was added for this card type.
                    lb_parcelado_adm_visanet = true;
                }
            }

            // se não permite parcelado pela LOJA OU maximo de parcelas <= 0 OU for AMEX com entrada Circuito Integrado e pais do emissor diferente do estabelecimento
            // se não entrar na condicao, aplicam-se as regras de parcelamento pela loja
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_loja != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_loja || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_loja_max != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_loja_max.shortValue() <= 0 || DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede) && "Circuito Integrado".equals(this.TransacaoGet().TransacaoCartaoGet().is_entrada) && !lb_cartao_chip_Country_Code) {
                // This mirrors the administrator check above, using the store-financed limits and
                // the same Amex chip exclusion.
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                        lb_parcelado_loja_visanet = true;
                    }
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }
            } else {
                //tratamento do débito
                if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    //se rede permite parcelar debito (null ou true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar) {
                        // Store-financed debit installments depend only on the network flag; CDC
                        // is not checked here, unlike the administrator path.
                        lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                    }
                    //se cartão Cartão Crédito
                } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    //se Rede permite parcelar crédito igual (null or true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar) {
                        // Verificar se tipo de transacao não for captura de preautorizacao
                        if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.io_transaction.is_tipo)) {
                            // The store path uses ib_credito_parcelar, while the administrator
                            // path uses ib_credito_parcelar_juros.
                            lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                        } else {
                            //se Rede permite pre autorizacao parcelada igual (null or true) e se negócio permite pre autorizacao parcelar igual (null or true)
                            if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar)) {
                                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                            }
                        }
                    }
                    //outro tipo de cartão
                } else {
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }

                //se contem CIELO
                if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                    lb_parcelado_loja_visanet = true;
                }
            }

            // se a rede permite crediario (true) e o negocio permite crediario (null ou true), com minimo e maximo de parcelas (null ou maior que 0)
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_crediario == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_crediario == true)) {
                // Crediário is offered only when the network flag is explicitly true. Null
                // business values and null limits count as allowed, and a limit of 0 or less
                // blocks it.
                if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_min == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_min.compareTo(0L) > 0) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_max == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_max.compareTo(0L) > 0)) {
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO);
                }
            } else if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                // If crediário is not enabled, it is still added on a cancellation so the
                // transaction can be reversed.
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO);
            }
        }

        /* - - - - - REGRAS PARA DINHEIRO COLLECT - - - - - - - */
        if (this.ContaPagamentoDinheiro()) {
            // Cash on the collect account is always treated as a Redecard cash payment.
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
        }

        try {//obter combinação
            this.is_formas_pagamentos = lo_combinacao.ArrayResult();
            ArrayList lo_formas_pagamento_auxiliar = new ArrayList();
            // The four slots are fixed: 0 cash, 1 administrator/parcelado, 2 post-dated or store
            // installments, 3 crediário. Empty strings mark slots that were not used.
            lo_formas_pagamento_auxiliar.add("");
            lo_formas_pagamento_auxiliar.add("");
            lo_formas_pagamento_auxiliar.add("");
            lo_formas_pagamento_auxiliar.add("");
            for (int i = 0; i < this.is_formas_pagamentos.length; i++) {
                // The acquirer does not change between iterations, so without Cielo the loop stops
                // on its first pass and the sorted combination result is kept. With Cielo and no
                // card data, the loop skips every form and leaves the list empty.
                if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                    if (this.io_transaction.TransacaoCartaoGet() == null) {
                        continue;
                    }
                } else {
                    break;
                }
                // The card type is read from the first parameter row only ([0]), so with several
                // parameter rows the labels follow the first one.
                if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
                    if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO)) {
                        // Cielo debit installments get a label only when installments came through
                        // the administrator path and CDC is allowed, or when this is a
                        // cancellation.
                        if (lb_parcelado_adm_visanet && ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_rede.io_configuracao.ib_CDC == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_rede.io_configuracao.ib_CDC) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].ib_transacao_venda_cdc == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].ib_transacao_venda_cdc == true) || DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction.is_tipo))) {
                            lo_formas_pagamento_auxiliar.set(1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_VISANET);
                        }
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA)) {
                        lo_formas_pagamento_auxiliar.set(0, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET);
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO)) {
                        lo_formas_pagamento_auxiliar.set(2, DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO_VISANET);
                    }
                } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
                    if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA)) {
                        lo_formas_pagamento_auxiliar.set(0, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET);
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO)) {
                        if (lb_parcelado_adm_visanet || lb_parcelado_loja_visanet) {
                            // This builds a second combination from the bits' financing values
                            // (level 0). Rows whose is_financiado is null are left out. It is used
                            // to check which Cielo financing modes exist.
                            DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao_visanet = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());
                            for (int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++) {
                                if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_financiado != null) {
                                    lo_combinacao_visanet.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_financiado);
                                }
                            }
                            if (lb_parcelado_adm_visanet && lo_combinacao_visanet.Contains(DalbeTorUtil.TRANSACAO_REDE_CIELO, 0, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA)) {
                                // The administrator label takes slot 1 and the store label slot 2.
                                // For a credit card slot 2 is not used by post-dated payment, so
                                // the two never collide.
                                lo_formas_pagamento_auxiliar.set(1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_ADM_VISANET);
                                if (lb_parcelado_loja_visanet && lo_combinacao_visanet.Contains(DalbeTorUtil.TRANSACAO_REDE_CIELO, 0, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO)) {
                                    lo_formas_pagamento_auxiliar.set(2, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET);
                                }
                            } else {
                                if (lb_parcelado_loja_visanet && lo_combinacao_visanet.Contains(DalbeTorUtil.TRANSACAO_REDE_CIELO, 0, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO)) {
                                    lo_formas_pagamento_auxiliar.set(2, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET);
                                }
                            }
                        }
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO)) {
                        lo_formas_pagamento_auxiliar.set(3, DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO_VISANET);
                    }
                }
            }
            if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                // Each remove deletes one empty string. Four calls clear all unused slots and keep
                // the filled labels in slot order. Example: cash and crediário filled gives [cash
                // label, crediário label].
                lo_formas_pagamento_auxiliar.remove("");
                lo_formas_pagamento_auxiliar.remove("");
                lo_formas_pagamento_auxiliar.remove("");
                lo_formas_pagamento_auxiliar.remove("");
                this.is_formas_pagamentos = lo_formas_pagamento_auxiliar.toArray();
            } else {
                // ordenar.
                Arrays.sort(this.is_formas_pagamentos);
            }
        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination) {//erro de lista...
            // An invalid combination is turned into the class's own exception, with the cause
            // kept.
            throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar opções para a lista 'Tipo de Pagamento'.", ao_ex_invalid_combination);
        }
        //verificar se obteve ao menos um tipo de pagamento.
        if (this.is_formas_pagamentos.length == 0) {
            for (int ln = 0; ln < this.BitIndexGet().length; ln++) {
                // An empty list is an error only when some bit is collect, and only unless this is
                // a Cielo cancellation. Otherwise an empty array is returned.
                if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln][0]].io_valor_loja_bits[this.BitIndexGet()[ln][1]].io_fluxos[this.BitIndexGet()[ln][2]].forma_pagamento.ib_collect && (!this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO) || !this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR))) {
                    throw new DalbeTorConfiguracaoPesquisarException("Operação não permitida.\nTipo de Pagamento indisponível.");
                }
            }
        }

        // The result is also kept in is_formas_pagamentos. Elements are Strings, but the declared
        // type is Object[] because of the toArray path.
        return this.is_formas_pagamentos;
    }
	public Object
	TransacaoFinanciadorFiltrar
	(
		Object ao_financiador
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		int[][] ln_cartao_index;
		ArrayList lo_vt_buffer 						= new ArrayList();

		// Cancellation skips the installment-flag check on parameters. It only narrows bit entries
		// by financier, and ParametrosIndex stays untouched.
		if(!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo))
		{
			for(int ln=0; ln<ParametrosIndexGet().length; ln++)
			{
				// A null ib_parcelado_adm or ib_parcelado_loja counts as allowed. Only an explicit
				// false drops the parameter entry for that financier.
				if	(ao_financiador.equals(DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA) &&
					(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm) ||
					ao_financiador.equals(DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO) &&
					(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja))
						lo_vt_buffer.add(ParametrosIndexGet()[ln]);
			}

			if(!lo_vt_buffer.isEmpty())
			{
				ln_cartao_index = new int[lo_vt_buffer.size()][];
				lo_vt_buffer.toArray(ln_cartao_index);
				// The buffer is reused for bit entries. After this clear, an empty buffer at the
				// final check means either no parameter or no bit entry matched.
				lo_vt_buffer.clear();

				for(int ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
				{
					if(ao_financiador.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_financiado))
						lo_vt_buffer.add(BitIndexGet()[ln_index]);
				}

				if(!lo_vt_buffer.isEmpty())
				{
					// Parameters are replaced only when bit entries also match. If no bit entry
					// matches, neither index set changes before the exception is thrown.
					ParametrosIndexSet(ln_cartao_index);

					BitIndexSet(new int[lo_vt_buffer.size()][]);
					lo_vt_buffer.toArray(BitIndexGet());

					EstadoProximoIr();
				}
			}

			// Reached with an empty buffer both when no parameter passed the flag test and when no
			// bit entry carried this financier.
			if(lo_vt_buffer.isEmpty())
				throw new DalbeTorConfiguracaoPesquisarException("Financiador (" + ao_financiador + ") inválido ou não encontrado");

			return ao_financiador;
		}
		else
		{
			for(int ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
			{
				if(ao_financiador.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_financiado))
					lo_vt_buffer.add(BitIndexGet()[ln_index]);
			}

			if(!lo_vt_buffer.isEmpty())
			{
				BitIndexSet(new int[lo_vt_buffer.size()][]);
				lo_vt_buffer.toArray(BitIndexGet());

				EstadoProximoIr();
			}
			else
				throw new DalbeTorConfiguracaoPesquisarException("Financiador (" + ao_financiador + ") inválido ou não encontrado");

			return ao_financiador;
		}
	}

	public boolean
	CodigoSegurancaNecessidadeVerificar
	()
		throws DalbeTorConfiguracaoPesquisarException
	{
		boolean								lb_collect = false;
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		Object								lo_resultado;

		// Without an entry mode nothing is combined or filtered, and false is returned.
		if(io_transaction.TransacaoCartaoGet().is_entrada != null)
		{
			lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(),ConfiguracaoDataGet());

			for(int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
				lo_combinacao.Add
				(	ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
					0,
					ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].codigo_seguranca.ib_collect
				);
			for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
				lo_combinacao.Add
				(	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
					1,
					(	"Digitado".equals(io_transaction.TransacaoCartaoGet().is_entrada)
						?	(	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato != null &&
								"Convcard".equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato) &&
								io_transaction.TransacaoCartaoGet().ih_cartao_trilha2 != null &&
								io_transaction.TransacaoCartaoGet().ih_cartao_trilha2.length == 13
							)
							?	Boolean.FALSE
							:	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_cvv2_digitar

						:	"Magnético".equals(io_transaction.TransacaoCartaoGet().is_entrada)
							?	(	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato != null &&
									"Convcard".equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato) &&
									io_transaction.TransacaoCartaoGet().ih_cartao_trilha2.length == 13
								)
								?	Boolean.FALSE
								:	(	!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_VERO) &&
										!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_BANRISUL)
									)
									? 	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_cvv2_digitar
									: 	(	!io_transaction.TransacaoCartaoGet().HasFallback()
											?	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_cvv2_digitar
											:	Boolean.TRUE
										)
							:	"Circuito Integrado".equals(io_transaction.TransacaoCartaoGet().is_entrada)
								?	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_chip_cvv2_digitar
								:	(	"Contactless".equals(io_transaction.TransacaoCartaoGet().is_entrada) &&
										!DalbeTorPinpad.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR.equals(io_transaction.TransacaoCartaoGet().in_cartao_tipo_leitura)
									)
									?	Boolean.FALSE
									:	null
					)
				);

			try
			{
				lo_resultado = lo_combinacao.Result();
				// Result() is compared by reference against the class's own constants. Only
				// RESULTADO_COLETA_IGNORADA gives false. Any other result, mandatory included,
				// means the security code is collected.
				lb_collect = (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);

				// A mandatory result keeps every bit entry. Otherwise the bit entries are narrowed
				// to those whose flow collect flag equals the decided value, so later steps see
				// only flows consistent with the choice.
				if(lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA)
					CodigoSegurancaFiltrar(lb_collect);

				return lb_collect;
			}
			catch(VeSCombination.VeSInvalidCombinationException ao_ex_combination)
			{
				throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação de coleta do campo 'Código de Segurança'.",ao_ex_combination);
			}
		}

		return lb_collect;
	}

	private void
	CodigoSegurancaFiltrar
	(
		boolean								ab_coletado
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		ArrayList lo_vt_buffer 						= new ArrayList();
		int[][] ln_bits_index 						= null;

		// Keeps only bit flows whose collect flag matches the decision. An empty result aborts,
		// because the transaction would have no bit map left.
		for(int ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
		{
			if(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].codigo_seguranca.ib_collect == ab_coletado)
				lo_vt_buffer.add(BitIndexGet()[ln_index]);
		}

		if(!lo_vt_buffer.isEmpty())
		{
			ln_bits_index = new int[lo_vt_buffer.size()][];
			lo_vt_buffer.toArray(ln_bits_index);

			BitIndexSet(ln_bits_index);

			EstadoProximoIr();
		}
		else
			throw new DalbeTorConfiguracaoPesquisarException("Não há mapa de BITs para continuar a transação.");
	}

	public Object
	ProdutoFiltrar
	(
		Object								ao_produto_escolhido
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		int[][] ln_parameto;
		int ln_rede_index;
		int ln_index;
		VeSInteger ln_bin;

		ArrayList lo_vt_temp;
		ArrayList<int[]> lo_temp;
		int[][] ln_parametros;

		lo_vt_temp 									= new ArrayList();

		// A bit entry survives if its network and network version match any selected network and
		// its product equals the chosen one.
		for(ln_rede_index = 0; ln_rede_index<RedeIndexGet().length; ln_rede_index++)
			for(ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
			{
				if(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede) &&
					ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.is_rede_versao.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede_versao) &&
					ao_produto_escolhido.equals(DalbeTorUtil.ProdutoGet(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]])))
					lo_vt_temp.add(BitIndexGet()[ln_index]);
			}

		if(!lo_vt_temp.isEmpty())
		{
			BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(BitIndexGet());
			lo_vt_temp.clear();

			for(ln_index = 0; ln_index<ParametrosIndexGet().length; ln_index++)
			{
				// Parameters are matched against the first selected network only, not every entry
				// of RedeIndex.
				if(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede) &&
					ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede_versao.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede_versao) &&
					ao_produto_escolhido.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_produto))
					lo_vt_temp.add(ParametrosIndexGet()[ln_index]);
			}

			if(!lo_vt_temp.isEmpty())
			{
				// Without a comparator the list keeps configuration order, so the pick below
				// depends on that order.
				if(getBinSorterComparator() != null)
					Collections.sort(lo_vt_temp,getBinSorterComparator());

				if(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction.is_tipo))
					ParametrosIndexSet(new int[][]{(int[])lo_vt_temp.get(lo_vt_temp.size() - 1)});
				else
					ParametrosIndexSet(new int[][]{(int[])lo_vt_temp.get(0)});
			}
			else if(getParametroUsar())
				throw new DalbeTorConfiguracaoPesquisarException("Produto de rede inválido para filtragem de parametros por produto");

			// The state advances before the terminal check and the Amex checks, so their
			// exceptions surface after the new state is recorded.
			EstadoProximoIr();

			TerminalAtivoVerificar(true);

		// Amex checks run against the first saved parameter state, not the single entry just
		// chosen, so every BIN range is considered again.
		if(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_AMEX))
			{
				ln_parametros = (int[][])getParametroStates().get(0);

				// The BIN is the first six card digits. For example, a number starting 376411
				// gives 376411. It must fall within in_bin_de and in_bin_ate, both inclusive.
				ln_bin = new VeSInteger(TransacaoGet().TransacaoCartaoGet().is_cartao_numero.substring(0,6));

				lo_temp = new ArrayList<int[]>();
				lo_temp.clear();

				for(int ln_parametro_index = 0; ln_parametro_index < ln_parametros.length; ln_parametro_index++)
				{
					// Only entries with an administradora set and the exact chosen product take
					// part in this typed-entry check.
					if	(	ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_administradora != null &&
							ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_de) >= 0 &&
							ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_ate) <= 0 &&
							ao_produto_escolhido.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_produto)
						)
						lo_temp.add(ln_parametros[ln_parametro_index]);
				}

				if(!lo_temp.isEmpty())
				{
					Collections.sort(lo_temp,getBinSorterComparator());
					ln_parameto = new int[lo_temp.size()][];
					lo_temp.toArray(ln_parameto);

					// After sorting, only the first matching range decides. An explicit false on
					// ib_cartao_numero_digitar rejects a typed card number. Null allows it.
					if	(
							TransacaoGet().TransacaoCartaoGet().is_entrada.equals("Digitado") &&
							ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_cartao_numero_digitar != null &&
							!ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_cartao_numero_digitar
						)
						throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(73),false));
				}

				// Installment queries re-run the BIN match, this time on any product containing
				// the consultation marker rather than the exact product.
				if	(
						(	DalbeTorUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(TransacaoGet().is_tipo) ||
							DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(TransacaoGet().is_tipo)
						) &&
						ao_produto_escolhido.toString().contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS)
					)
				{
					ln_parametros = (int[][])getParametroStates().get(0);

					ln_bin = new VeSInteger(TransacaoGet().TransacaoCartaoGet().is_cartao_numero.substring(0,6));

					lo_temp = new ArrayList<int[]>();
					lo_temp.clear();

					for(int ln_parametro_index = 0; ln_parametro_index < ln_parametros.length; ln_parametro_index++)
					{
						if	(	ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_administradora != null &&
								ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_de) >= 0 &&
								ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_ate) <= 0 &&
								ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS)
							)
							lo_temp.add(ln_parametros[ln_parametro_index]);
					}

					if(!lo_temp.isEmpty())
					{
						Collections.sort(lo_temp,getBinSorterComparator());
						ln_parameto = new int[lo_temp.size()][];
						lo_temp.toArray(ln_parameto);

						// An explicit false on ib_parcelado_adm_consultar in the first sorted
						// match rejects the query. Null allows it.
						if	(
								ao_produto_escolhido.toString().contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS) &&
								ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_parcelado_adm_consultar != null &&
								!ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_parcelado_adm_consultar
							)
							throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(47),false));
					}
				}
			}
		}
		else
			throw new DalbeTorConfiguracaoPesquisarException("Produto de rede inválido para filtragem de BITs por produto");

		return ao_produto_escolhido;
	}

	public boolean TransacaoPreAutorizacaoCodigoColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			// Level 0 holds the per-flow collect flag of each selected BIT, and level 1 holds the
			// per-parameter pre-authorization flag. Both are keyed by network so the combination
			// can resolve them together.
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].codigo_preautorizacao.ib_collect);
		}
		for( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].is_rede, 1,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_preautorizar);
		}
		// Cash payment accounts add a fixed false vote at level 1 under the Redecard network, so
		// the combination sees that network as not pre-authorizing.
		if( this.ContaPagamentoDinheiro() ) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		try {
			Object lo_resultado = lo_combinacao.Result();
			// Anything other than "ignored" counts as collected, so both the mandatory and the
			// optional result return true here.
			boolean lb_coletado = lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			// A mandatory result leaves the BIT index untouched and does not advance the state.
			// Every other result narrows the BITs to those whose flag matches lb_coletado and then
			// moves to the next state.
			if( lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA ) {
				this.TransacaoPreAutorizacaoCodigoFiltrar(lb_coletado);
			}
			return lb_coletado;
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação da coleta do campo 'Código da Pré-autorização'.", ao_ex_invalid_combination);
		}
	}

	/**
	 * Keeps only the BIT index entries whose pre-authorization code collect flag equals
	 * ab_coletado, preserving their order. If none match, it throws instead of leaving the
	 * transaction with an empty BIT set.
	 */
	private void TransacaoPreAutorizacaoCodigoFiltrar( boolean ab_coletado )
	throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_temp = new ArrayList();

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			if( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].codigo_preautorizacao.ib_collect == ab_coletado ) {
				lo_vt_temp.add(this.BitIndexGet()[ln_index]);
			}
		}
		if( !lo_vt_temp.isEmpty() ) {
			// The new array is sized to the matches first so that toArray fills it in place
			// instead of allocating a different one. The BIT index then holds exactly the
			// surviving rows.
			this.BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(this.BitIndexGet());
			// Advances only after the BIT index has been replaced, so the next state sees the
			// filtered set.
			this.EstadoProximoIr();
		}
		else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
		}
	}

	/**
	 * Same flow as the code check, but based on the pre-authorization date collect flag.
	 */
	public boolean TransacaoPreAutorizacaoDataColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].data_preautorizacao.ib_collect);
		}
		for( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].is_rede,
				1, this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_preautorizar);
		}
		if( this.ContaPagamentoDinheiro() ) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		try {
			Object lo_resultado = lo_combinacao.Result();
			boolean lb_coletado = lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			if( lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA ) {
				this.TransacaoPreAutorizacaoDataFiltrar(lb_coletado);
			}
			return lb_coletado;
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'Data da Pré-autorização'.", ao_ex_invalid_combination);
		}

	}

	/**
	 * Same filter as the code filter, applied to the date collect flag. It throws when no BIT
	 * remains.
	 */
	private void TransacaoPreAutorizacaoDataFiltrar( boolean ab_coletado )
	throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_temp = new ArrayList();

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			if( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].data_preautorizacao.ib_collect == ab_coletado ) {
				lo_vt_temp.add(this.BitIndexGet()[ln_index]);
			}
		}
		if( !lo_vt_temp.isEmpty() ) {
			this.BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(this.BitIndexGet());
			this.EstadoProximoIr();
		}
		else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
		}
	}

	/**
	 * Same flow as the code check, but based on the pre-authorization value collect flag.
	 */
	public boolean TransacaoPreAutorizacaoValorColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].valor_preautorizacao.ib_collect);
		}
		for( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].is_rede,
				1, this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_preautorizar);
		}
		if( this.ContaPagamentoDinheiro() ) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		try {
			Object lo_resultado = lo_combinacao.Result();
			boolean lb_coletado = lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			if( lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA ) {
				this.TransacaoPreAutorizacaoValorFiltrar(lb_coletado);
			}
			return lb_coletado;
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar a coleta do campo 'Valor da Pré-autorização'.", ao_ex_invalid_combination);
		}
	}

	/**
	 * Same filter as the code filter, applied to the value collect flag. It throws when no BIT
	 * remains.
	 */
	private void TransacaoPreAutorizacaoValorFiltrar( boolean ab_coletado )
	throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_temp = new ArrayList();

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			if( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].valor_preautorizacao.ib_collect == ab_coletado ) {
				lo_vt_temp.add(this.BitIndexGet()[ln_index]);
			}
		}
		if( !lo_vt_temp.isEmpty() ) {
			this.BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(this.BitIndexGet());
			this.EstadoProximoIr();
		}
		else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
		}
	}

	/**
	 * Returns the latest date among now minus each selected parameter's minimum period for the
	 * transaction type. Because the result starts at now, it only changes if a subtraction yields
	 * a later date, and parameters with a null period are skipped.
	 */
	public VBIDatetime TransacaoDataOriginalMaximaGet()
	throws DalbeTorConfiguracaoPesquisarException {
		VBIDatetime ld_data_atual = new VBIDatetime();
		VBIDatetime ld_data_result = ld_data_atual;

		// Without a transaction or a type, the current date is returned and no exception is
		// raised.
		if( (this.io_transaction != null) && (this.io_transaction.is_tipo != null) ) {
			if( DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction.is_tipo) ) {
				for( int ln_1 = 0;ln_1 < this.ParametrosIndexGet().length; ln_1++ ) {
					if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].io_cancelar_periodo_min != null ) {
						VBIDatetime ld_diferenca = ld_data_atual.Subtract(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].io_cancelar_periodo_min);
						if( ld_diferenca.compareTo(ld_data_result) > 0 ) {
							ld_data_result = ld_diferenca;
						}
					}
				}
			}
			else if( DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(this.io_transaction.is_tipo) ) {
				for(int ln_2 = 0; ln_2 < this.ParametrosIndexGet().length; ln_2++ ) {
					if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_2][1]].io_reimprimir_periodo_min != null ) {
						VBIDatetime ld_diferenca = ld_data_atual.Subtract(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_2][1]].io_reimprimir_periodo_min);
						if( ld_diferenca.compareTo(ld_data_result) > 0 ) {
							ld_data_result = ld_diferenca;
						}
					}
				}
			}
			else if( DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.io_transaction.is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR.equals(this.io_transaction.is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR.equals(this.io_transaction.is_tipo) ) {
				for(int ln_3 = 0; ln_3 < this.ParametrosIndexGet().length; ln_3++ ) {
					if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_3][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_3][1]].io_capturar_periodo_min != null ) {
						VBIDatetime ld_diferenca = ld_data_atual.Subtract(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_3][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_3][1]].io_capturar_periodo_min);
						if( ld_diferenca.compareTo(ld_data_result) > 0 ) {
							ld_data_result = ld_diferenca;
						}
					}
				}
			}
			else if( DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(this.io_transaction.is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(this.io_transaction.is_tipo) ) {
				// these types keep the current date
			}
			else {
				// Any other type is rejected rather than falling back to the current date.
				throw new DalbeTorConfiguracaoPesquisarException("Tipo de transação diferente de cancelamento, reimpressão, Transação consultar status rede ou captura");
			}
		}
		return ld_data_result;
	}

	/**
	 * Stored as a dynamic variable for later steps to read, not checked here.
	 */
	public void TransacaoCodigoDalbeTorStatusColetaSet( boolean ab_coletar ) {
		this.io_mp_dynamic_variable.put(DalbeTorConfiguracaoClient.DYNAMIC_VARIABLE_BOOLEAN_CODIGO_DALBETOR_COLLECT, ab_coletar);
	}

	/**
	 * Returns whether the cash value field is collected, meaning any result other than "ignored".
	 * Unlike the pre-authorization checks, it never filters BITs or changes state.
	 */
	public boolean TransacaoDinheiroValorColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].valor_dinheiro.ib_collect);
		}
		for( int ln_1 = 0; ln_1 < this.ParametrosIndexGet().length; ln_1++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].is_rede,1 , this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].ib_pagamento_dinheiro);
		}
		// io_transaction is dereferenced without a null check, so this method requires a
		// transaction to be set. A cash product forces a true level 1 vote for the transaction's
		// own network.
		if( DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_DINHEIRO.equals(this.io_transaction.is_transacao_produto) ) {
			lo_combinacao.Add(this.io_transaction.is_rede, 1, Boolean.TRUE);
		}
		try {
			if( lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar a coleta do campo 'Valor em Dinheiro'", ao_ex_invalid_combination);
		}
	}

	/**
	 * Returns the largest of the configured minimums? No: VeSUtil.min is applied, so the result is
	 * the smallest configured minimum. If any selected parameter has a null minimum, the result is
	 * null and the loop stops early; with no selected parameters it is null as well.
	 */
	public VeSDecimal TransacaoDinheiroValorMinimoGet() {
		VeSDecimal ln_valor = null;

		if( this.ParametrosIndexGet().length > 0 ) {
			ln_valor = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].io_pagamento_dinheiro_valor_min;
			for( int ln = 1; (ln < this.ParametrosIndexGet().length) && (ln_valor != null); ln++ ) {
				if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_min != null ) {
					ln_valor = (VeSDecimal) VeSUtil.min(ln_valor,this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_min);
				}
				else {
					ln_valor = null;
				}
			}
		}
		return ln_valor;
	}

	/**
	 * The result is the largest configured maximum across the selected parameters. A single
	 * parameter with no maximum makes the whole result null, and the loop stops there.
	 */
	public VeSDecimal TransacaoDinheiroValorMaximoGet() {
		VeSDecimal ln_valor = null;

		if( this.ParametrosIndexGet().length > 0 ) {
			ln_valor = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].io_pagamento_dinheiro_valor_max;
			for( int ln = 1; (ln < this.ParametrosIndexGet().length) && (ln_valor != null); ln++ ) {
				if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_max != null ) {
					ln_valor = (VeSDecimal) ln_valor.max(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_max);
				}
				else {
					ln_valor = null;
				}
			}
		}
		return ln_valor;
	}

    /**
     * Keeps the bits whose cash flow collect flag matches whether an amount was given, then, when
     * cash was collected, keeps the parameters whose cash min and max admit the amount. Throws
     * when either list would end up empty, leaving both lists unchanged.
     */
    public void TransacaoDinheiroValorFiltrar( final VeSDecimal an_transacao_valor_dinheiro )
            throws DalbeTorConfiguracaoPesquisarException
    {
        final ArrayList lo_temp = new ArrayList();
        // A null amount means cash was not collected, so only bits whose flow does not collect
        // cash are kept.
        final boolean lb_coletado = an_transacao_valor_dinheiro != null;
        int ln_index = 0;
        for ( ; ln_index < BitIndexGet().length; ln_index++ )
            if (
                    ConfiguracaoDataGet().io_cfg_parametro[ BitIndexGet()[ ln_index ][ 0 ]
                        ].io_valor_loja_bits[ BitIndexGet()[ ln_index ][ 1 ]
                        ].io_fluxos[ BitIndexGet()[ ln_index ][ 2 ]
                        ].valor_dinheiro.ib_collect == lb_coletado
               )
                lo_temp.add( BitIndexGet()[ ln_index ] );
        if ( !lo_temp.isEmpty() )
        {
            int[][] ln_bits_index = new int[lo_temp.size()][];
            lo_temp.toArray( ln_bits_index );
            // The cash amount ranges are only checked when cash was collected and
            // ContaPagamentoDinheiro() is false; otherwise the parameter list is kept as it is.
            if ( lb_coletado && !ContaPagamentoDinheiro() )
            {
                lo_temp.clear();
                // A null bound is treated as open, so a parameter with neither min nor max always
                // passes.
                for ( ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++ )
                    if (
                            ( 
                                ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] 
                                    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ]  
                                    ].io_pagamento_dinheiro_valor_max == null 
                                || an_transacao_valor_dinheiro.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] 
                                            ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ]  
                                            ].io_pagamento_dinheiro_valor_max ) <= 0 
                             )
                             && 
                             (
                                ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] 
                                    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ]  
                                    ].io_pagamento_dinheiro_valor_min == null 
                                || an_transacao_valor_dinheiro.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ]
                                        ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ]  
                                        ].io_pagamento_dinheiro_valor_min ) >= 0
                            )
                       )
                        lo_temp.add( ParametrosIndexGet()[ ln_index ] );
                // The parameter list is replaced only when at least one entry passed, so an
                // exception here leaves the previous list intact.
                if ( lo_temp.size() > 0 )
                {
                    ParametrosIndexSet( new int[lo_temp.size()][] );
                    lo_temp.toArray( ParametrosIndexGet() );
                }
                else
                    throw new DalbeTorConfiguracaoPesquisarException( "Não há PARÂMETROs para continuar a transação." );
            }
            // The bit list is stored only after the parameter filter succeeded, so a failure there
            // leaves both lists unchanged.
            BitIndexSet( ln_bits_index );
            EstadoProximoIr();
        }
        else
            throw new DalbeTorConfiguracaoPesquisarException( "Não há BITs para continuar a transação." );
    }

    /**
     * Each call builds a new combination over the current network index and configuration data.
     */
    public DalbeTorConfiguracaoColetaCombinacao ConfiguracaoColetaCombinacaoGet()
    {
        return new DalbeTorConfiguracaoColetaCombinacao( RedeIndexGet(), ConfiguracaoDataGet() ); 
    }

    /**
     * The ao_combinacao argument must be an object from ConfiguracaoColetaCombinacaoGet; any other
     * type fails the cast. The 0 slot records the bit side of the combination.
     */
    public void ConfiguracaoCombinacaoBitsAdd( final Object ao_combinacao, final String as_rede, final Boolean ab_value )
    {
        ( (DalbeTorConfiguracaoColetaCombinacao)ao_combinacao ).Add( as_rede, 0, ab_value );
    }
    /**
     * Same as the bit variant but records the value in the 1 slot, the parameter side.
     */
    public void ConfiguracaoCombinacaoParametrosAdd( final Object ao_combinacao, final String as_rede, final Boolean ab_value )
    {
        ( (DalbeTorConfiguracaoColetaCombinacao)ao_combinacao ).Add( as_rede, 1, ab_value );
    }
    
    public Object ConfiguracaoCombinacaoResult( final Object ao_combinacao ) throws VeSCombination.VeSInvalidCombinationException
    {
        return ( (DalbeTorConfiguracaoColetaCombinacao)ao_combinacao ).Result();
    }
    
    public Object COnfiguracaoCombinacaoColetaIgnoradaGet()
    {
        return DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
        
    }
    
    /**
     * Same shape as the cash filter, for installments: keeps bits whose installment collect flag
     * matches whether a count was given, then, when a count was given, filters parameters by count
     * range and then by installment value range.
     */
    public void TransacaoParcelaFiltrar( final VeSInteger an_parcelas ) 
            throws DalbeTorConfiguracaoPesquisarException
    {
        int ln_index;
        final boolean lb_coletado = an_parcelas != null;
        final ArrayList lo_vt_temp = new ArrayList();
        for ( ln_index = 0; ln_index < BitIndexGet().length; ln_index++ )
            if ( 
                    ConfiguracaoDataGet().io_cfg_parametro[ BitIndexGet()[ ln_index ][ 0 ]
                        ].io_valor_loja_bits[ BitIndexGet()[ ln_index ][ 1 ]
                        ].io_fluxos[ BitIndexGet()[ ln_index ][ 2 ]
                        ].parcelas.ib_collect == lb_coletado
               )
                lo_vt_temp.add( BitIndexGet()[ln_index] );
        if ( !lo_vt_temp.isEmpty() )
        {
            int[][] ln_bits_index = new int[lo_vt_temp.size()][];
            lo_vt_temp.toArray( ln_bits_index );
            // With no installment count, only the bits are narrowed and the parameter list is not
            // touched.
            if ( lb_coletado )
            {
                // Installment value is the amount to split divided by the count: with a down
                // payment it is in_valor minus in_valor_entrada, else in_valor, else
                // in_valor_original. A count of zero divides by 1, so 0 installments of 300.00
                // yields 300.00 and 3 yields 100.00.
                final VeSDecimal ln_parcela_valor = ( 
                		io_transaction.in_valor_entrada != null ? 
                	    io_transaction.in_valor.subtract( io_transaction.in_valor_entrada ) 
                	    : io_transaction.in_valor != null ? io_transaction.in_valor : io_transaction.in_valor_original ).divide( 
                		an_parcelas.longValue() == 0 ? 1 : an_parcelas.longValue() );
                lo_vt_temp.clear();
                // A null is_financiado counts as both administrator and establishment financing,
                // so either range may admit a parameter.
                final boolean lb_financiado_adm = 
                	io_transaction.is_financiado == null 
                	|| DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals( io_transaction.is_financiado ); 
                final boolean lb_financiado_estabelecimento = 
                	io_transaction.is_financiado == null 
                	|| DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals( io_transaction.is_financiado );
                // CDC applies only when administrator financing is possible and the transaction
                // type is the financed card query.
                final boolean lb_cdc = lb_financiado_adm && 
                    DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals( io_transaction.is_tipo );
                final boolean lb_crediario = DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO.equals( io_transaction.is_pagamento );
                for ( int ln_index1 = 0; ln_index1 < ParametrosIndexGet().length; ln_index1++ )
                {
                	// The branches are tried in order and the first one whose range holds keeps
                	// the parameter; a null min or max leaves that side open.
                	if ( lb_financiado_adm 
                			&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                			      		    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                						    ].in_parcelado_adm_min == null ||
                           		an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                           		     		     ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                           		     	         ].in_parcelado_adm_min ) >= 0 )
                           		&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                                         ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                        				 ].in_parcelado_adm_max == null ||
                        				 an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                        				              ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                                            		].in_parcelado_adm_max ) <= 0 ) )
                		lo_vt_temp.add( ParametrosIndexGet()[ ln_index1 ] );
                	else if ( lb_financiado_estabelecimento 
                			&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                			      		    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                						    ].in_parcelado_loja_min == null ||
                           		an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                           		     		     ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                           		     	         ].in_parcelado_loja_min ) >= 0 )
                           		&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                                         ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                        				 ].in_parcelado_loja_max == null ||
                        				 an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                        				              ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                                            		].in_parcelado_loja_max ) <= 0 ) )
                		lo_vt_temp.add( ParametrosIndexGet()[ ln_index1 ] );
                	else if ( lb_cdc 
                			&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                			      		    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                						    ].in_venda_consulta_CDC_parcela_min == null ||
                           		an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                           		     		     ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                           		     	         ].in_venda_consulta_CDC_parcela_min ) >= 0 )
                           		&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                                         ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                        				 ].in_venda_consulta_CDC_parcela_max == null ||
                        				 an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                        				              ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                                            		].in_venda_consulta_CDC_parcela_max ) <= 0 ) )
                		lo_vt_temp.add( ParametrosIndexGet()[ ln_index1 ] );
                	else if ( lb_crediario 
                			&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                			      		    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                						    ].in_crediario_parcela_min == null ||
                           		an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                           		     		     ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                           		     	         ].in_crediario_parcela_min ) >= 0 )
                           		&& ( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                                         ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                        				 ].in_crediario_parcela_max == null ||
                        				 an_parcelas.compareTo( ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index1 ][ 0 ]
                        				              ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index1 ][ 1 ]
                                            		].in_crediario_parcela_max ) <= 0 ) )
                		lo_vt_temp.add( ParametrosIndexGet()[ ln_index1 ] );
                }
                // An empty result throws before the index list is replaced, so the earlier
                // parameter list survives.
                if ( lo_vt_temp.isEmpty() )
                    throw new DalbeTorConfiguracaoPesquisarException( "Não há PARÂMETROS para continuar a transação." );
                else
                {
                    ParametrosIndexSet( new int[lo_vt_temp.size()][] );
                    lo_vt_temp.toArray( ParametrosIndexGet() );
                    // Rollback comes after ParametrosIndexSet, so the manager starts from the list
                    // just filtered by installment count before dropping entries by installment
                    // value.
                    io_parametro_index_manager.Rollback();
                    io_parametro_index_manager.ArrayIndexLoop(
                        new ArrayIntIndexLoopInteraction()
                        {
                            @Override
                            public void InteractionExecute(final int an_interaction_counter, final int[] an_index, final Map ao_mp_variables)
                            	    throws DalbeTorConfiguracaoPesquisarException
                            {
                                // Drops the parameter when the installment value fits none of the applicable ranges
                                if ( !lb_cdc && ( !lb_financiado_adm
                                    || ( ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_adm_parcela_valor_min != null
                                        && ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_adm_parcela_valor_min.compareTo( ln_parcela_valor ) > 0 ) ||
                                ( ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_adm_parcela_valor_max != null
                                && ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_adm_parcela_valor_max.compareTo( ln_parcela_valor ) < 0 ) )
                                && ( !lb_financiado_estabelecimento || 
                                		( ( ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_loja_parcela_valor_min != null
                                           && ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_loja_parcela_valor_min.compareTo( ln_parcela_valor ) > 0 ) ||
                                ( ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_loja_parcela_valor_max != null
                                && ConfiguracaoDataGet().io_cfg_parametro[ an_index[0] ].io_valor_loja_parametro[ an_index[1] ].io_parcelado_loja_parcela_valor_max.compareTo( ln_parcela_valor ) < 0 ) ) ) )
                                    IndexDrop();
                            }
                        },
                        false );
                    try
                    {
                        io_parametro_index_manager.Commit( true );
                    }
                    catch ( DalbeTorConfiguracaoPesquisarException ao_ex_pesquisar )
                    {
                        // A catch here means Commit rejected the result of the drop loop; the
                        // reported range comes from the first remaining parameter, so the message
                        // describes that entry only.
                        final VeSDecimal ln_valor_maximo_parcela = TransacaoParcelaValorMaximoGet( lb_financiado_adm, lb_financiado_estabelecimento );
                        // A maximum other than the default means the value is bounded on both sides
                        if ( ln_valor_maximo_parcela.compareTo( new VeSDecimal(9.999999999E07) ) != 0 )
                            throw new DalbeTorConfiguracaoPesquisarException(
                                RedeMensagemEspecificaGet( DalbeTorMessageOld.MessageGet( 68 ),
                                    new Object [] { ln_parcela_valor.format( "###,###,##0.00" ), 
                                                    TransacaoParcelaValorMinimoGet( lb_financiado_adm, lb_financiado_estabelecimento ).format(), 
                                                    TransacaoParcelaValorMaximoGet( lb_financiado_adm, lb_financiado_estabelecimento ).format() }, 
                                true ) );
                        else
                            throw new DalbeTorConfiguracaoPesquisarException(
                                    RedeMensagemEspecificaGet( DalbeTorMessageOld.MessageGet( 164 ),
                                        new Object [] { TransacaoParcelaValorMinimoGet( lb_financiado_adm, lb_financiado_estabelecimento ).format() },
                                    true) );
                    }
                }
        	}
            // Reached only when no exception was thrown, so bits and parameters are updated
            // together.
            BitIndexSet( ln_bits_index );
            EstadoProximoIr();
        }
        else
            throw new DalbeTorConfiguracaoPesquisarException( "Não há BITS para continuar a transação." );
    }

    /**
     * Applies the same null rule as TransacaoParcelaFiltrar: a null is_financiado enables both the
     * administrator and establishment ranges.
     */
    public VeSDecimal TransacaoParcelaValorMinimoGet()
    {
        return TransacaoParcelaValorMinimoGet( 
        		io_transaction.is_financiado == null
            	|| DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals( io_transaction.is_financiado ), 
            io_transaction.is_financiado == null
           	|| DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals( io_transaction.is_financiado ) );
    }

    public VeSDecimal TransacaoParcelaValorMaximoGet()
    {
        return TransacaoParcelaValorMaximoGet( 
        		io_transaction.is_financiado == null
            	|| DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals( io_transaction.is_financiado ), 
            io_transaction.is_financiado == null
           	|| DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals( io_transaction.is_financiado ) );
    }

    /**
     * Reads only the first entry of the parameter index list, which must hold at least one entry.
     * The establishment minimum wins over the administrator one; with neither configured the
     * result is 0.
     */
    public VeSDecimal TransacaoParcelaValorMinimoGet( final boolean ab_parcelado_adm, final boolean ab_parcelado_estabelecimento )
    {
        return ab_parcelado_estabelecimento && 
        		ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] 
        		     ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] 
        		     ].io_parcelado_loja_parcela_valor_min != null ?  
       			ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] ].io_parcelado_loja_parcela_valor_min 
           		: ab_parcelado_adm && ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] 
				     ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] 
				     ].io_parcelado_adm_parcela_valor_min != null ?
       			ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] ].io_parcelado_adm_parcela_valor_min : 
        		new VeSDecimal(0L);
    }

    /**
     * Mirrors the minimum lookup on the first parameter entry; with no configured maximum it
     * returns 9.999999999E07, which callers compare against to detect the open case.
     */
    public VeSDecimal TransacaoParcelaValorMaximoGet( final boolean ab_parcelado_adm, final boolean ab_parcelado_estabelecimento )
    {
        return ab_parcelado_estabelecimento && 
        		ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] 
        		     ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] 
        		     ].io_parcelado_loja_parcela_valor_max != null ?  
       			ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] ].io_parcelado_loja_parcela_valor_max 
           		: ab_parcelado_adm && ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] 
				     ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] 
				     ].io_parcelado_adm_parcela_valor_max != null ?
       			ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[0][0] ].io_valor_loja_parametro[ ParametrosIndexGet()[0][1] ].io_parcelado_adm_parcela_valor_max : 
           		new VeSDecimal(9.999999999E07);
    }

    /**
     * Starts from 2 and walks every parameter, each configured minimum overwriting the running
     * value, so the last parameter with a non-null minimum decides the result. The CDC query type
     * is checked first, then administrator financing; any other case, including a null
     * is_financiado, uses the establishment minimum. With no parameters or no configured minimums
     * the result is 2.
     */
    public VeSInteger TransacaoNumeroParcelaMinimaGet()
    {
        VeSInteger ln_parcelas_minimo = new VeSInteger(2L);
        int ln_index = 0;
        for ( ; ln_index < ParametrosIndexGet().length; ln_index++ )
            ln_parcelas_minimo = 
            	DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals( io_transaction.is_tipo ) ?
            		( 
            			ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] 
            			    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] 
            			    ].in_venda_consulta_CDC_parcela_min == null ?  
            				ln_parcelas_minimo :
            	            ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].in_venda_consulta_CDC_parcela_min
            		)    	
            		: io_transaction.is_financiado != null
                			&& DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals( io_transaction.is_financiado ) ?
	            			( 
	            				ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] 
	            				    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] 
	            				    ].in_parcelado_adm_min == null ?  
	            					ln_parcelas_minimo :
	            					ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].in_parcelado_adm_min
	            			)
	                		: 
	            				ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] 
	            				    ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] 
	            				    ].in_parcelado_loja_min == null ?  
	            					ln_parcelas_minimo :
	            				ConfiguracaoDataGet().io_cfg_parametro[ ParametrosIndexGet()[ ln_index ][ 0 ] ].io_valor_loja_parametro[ ParametrosIndexGet()[ ln_index ][ 1 ] ].in_parcelado_loja_min;
        return ln_parcelas_minimo;
    }

    /**
     * Obter número de parcelas máximo.
     * @return Quantidade de parcelas máximo.
     */
    public VeSInteger TransacaoNumeroParcelaMaximaGet() throws DalbeTorConfiguracaoPesquisarException
    {
        int ln_parcelas = 0;

        boolean lb_parcelado_adm = DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado);
        boolean lb_parcelado_estabelecimento = DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado);
        // The financed-consult check applies only when financing is by the administrator, and it
        // takes its own branch with its own maximum below.
        boolean lb_consulta_cdc = lb_parcelado_adm && DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO
                .equals(io_transaction.is_tipo);

        for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
        {
            // The store-financing maximum is checked first; the administrator maximum is used only
            // when the transaction is not a financed consult.
            if (lb_parcelado_estabelecimento)
            {
                // Null maximums are skipped; the largest value found over all selected parameters
                // wins.
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max != null) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max
                                .intValue() > ln_parcelas))
                {
                    ln_parcelas = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max.intValue();
                }
            }
            else if (lb_parcelado_adm && !lb_consulta_cdc)
            {
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max != null) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max
                                .intValue() > ln_parcelas))
                {
                    ln_parcelas = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max.intValue();
                }
            }
            else if (lb_consulta_cdc)
            {
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]]
                        .in_venda_consulta_CDC_parcela_max != null) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]]
                                .in_venda_consulta_CDC_parcela_max
                                .intValue() > ln_parcelas))
                {
                    ln_parcelas = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_venda_consulta_CDC_parcela_max
                            .intValue();
                }
            }
        }

        // A result of 0 means no matching parameter set a positive maximum for the financing mode,
        // or no mode matched; 0 is then reported as 99 installments, so a configured maximum of 0
        // can never be returned.
        return new VeSInteger(ln_parcelas == 0 ? 99 : ln_parcelas);
    }

    /**
     * Realiza a verificação para coleta do campo "data original da transação", se este dado
     * for necessário para realizar a transação, o método retorna verdadeiro, e falso, se não
     * precisar ser coletado.
     */
    public boolean TransacaoDataOriginalColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(
                RedeIndexGet(),
                ConfiguracaoDataGet());

        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            // Position 0 holds each network's per-bit collect flag for the original date.
            lo_combinacao.Add(
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_rede.is_rede, 0,
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_original.ib_collect);

            // Considera que a rede precisa coletar o dado, independentemente da combinação.
            lo_combinacao.Add(
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_rede.is_rede, 1,
                    Boolean.TRUE);
        }

        try
        {
            try
            {
                // The state advance runs before the result is read. Its failure is only logged, so
                // the collect decision is still returned.
                EstadoProximoIr(false);
            }
            catch (DalbeTorConfiguracaoPesquisarException ex)
            {
                LOGGER.info("Erro EstadoProximoIr.", ex);
            }

            return lo_combinacao
                    .Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
        }
        catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException(
                    "Problemas na verificação de coleta 'Data Original da Transação'",
                    ao_ex_invalid_combination);
        }
    }

    /**
     * Realiza a verificação para coleta do campo "número de parcelas", se este dado for
     * necessário para realizar a transação, o método retorna verdadeiro, e falso,
     * se não precisar ser coletado.
     */
    public boolean TransacaoNumeroParcelasColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(
                RedeIndexGet(),
                ConfiguracaoDataGet());

        boolean lb_collect = false;
        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
                    0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].parcelas.ib_collect);

            // For an administrative cancel, collection is decided only from the bit flags: true if
            // any selected bit flow asks for installments. The combination result is not used for
            // that type.
            if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) &&
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]]
                            .io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].parcelas.ib_collect &&!lb_collect)
            {
                lb_collect = true;
            }
        }

        if (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo))
        {
            // Outside financed consults, a network needs installments when it allows administrator
            // or store installments or financed sales. A missing financed-sale flag counts as
            // false.
            if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(io_transaction.is_tipo))
            {
                for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                {
                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm);

                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja);

                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc != null ?
                                    ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc
                                    : Boolean.FALSE);

                    // For cash payment a false entry is added for that network at position 1, on
                    // every pass of the loop.
                    if (ContaPagamentoDinheiro())
                    {
                        lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
                    }
                }
            }
            else
            {
                // For a financed consult, only the financed-sale flag of each parameter counts at
                // position 1.
                for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                {
                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc != null ?
                                    ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc
                                    : Boolean.FALSE);
                }
            }

            try
            {
                lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            }
            catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
            {
                throw new DalbeTorConfiguracaoPesquisarException(
                        "Problemas ao verificar coleta do campo 'Parcelas'.",
                        ao_ex_invalid_combination);
            }

            // When installments are not collected, parameters are narrowed as if none were
            // entered; this happens only outside administrative cancel.
            if (!lb_collect)
            {
                TransacaoParcelaFiltrar(null);
            }
        }

        return lb_collect;
    }

    /**
     * Consulta se existe data mínima para pagamento predatado.
     */
    public VBIDatetime TransacaoPredatadoDataMinimaGet()
    {
        if (ParametrosIndexGet().length > 0)
        {
            // The sentinel is larger than any expected minimum, so the first positive configured
            // minimum replaces it; the loop keeps the smallest positive minimum.
            VBIPeriod INDEFINIDO = new VBIPeriod(999, 0, 0, 0, 0, 0, 0);
            VBIPeriod lo_periodo = INDEFINIDO;

            for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
            {
                if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min != null)
                {
                    // Minimums of zero or less are skipped, so they never become the chosen
                    // period.
                    if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min
                            .in_milliseconds < lo_periodo.in_milliseconds) &&
                            (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                    .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min
                                    .in_milliseconds > 0))
                    {
                        lo_periodo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min;
                    }
                }
            }

            // If no parameter had a positive minimum, the 999-unit sentinel survives and the
            // minimum falls back to a period of 2 in the third field, counted from now.
            if (lo_periodo.in_milliseconds >= INDEFINIDO.in_milliseconds)
            {
                lo_periodo = new VBIPeriod(0, 0, 2, 0, 0, 0, 0);
            }

            return new VBIDatetime().Add(lo_periodo);
        }
        else
        {
            // With no selected parameters there is nothing to derive a minimum from, so this fails
            // instead of returning a default date.
            throw new IllegalStateException("Não há PARÂMETROs para continuar a transação.");
        }

    }

    /**
     * Consulta se existe data máxima para pagamento predatado.
     */
    public VBIDatetime TransacaoPredatadoDataMaximaGet()
    {
        // The sentinel is negative, so any positive configured maximum is larger and replaces it;
        // the loop keeps the largest positive maximum across all selected parameters.
        VBIPeriod INDEFINIDO = new VBIPeriod(0, 0, -1, 0, 0, 0, 0);
        VBIPeriod lo_periodo = INDEFINIDO;

        for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
        {
            if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                    .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max != null)
            {
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max
                        .in_milliseconds > lo_periodo.in_milliseconds) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max
                                .in_milliseconds > 0))
                {
                    lo_periodo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max;
                }
            }
        }

        // The identity comparison holds only when no parameter replaced the sentinel, so null
        // means no positive maximum is configured; a configured maximum is never the same object
        // as the local sentinel.
        return (lo_periodo == INDEFINIDO)
                ? null
                : new VBIDatetime().Add(lo_periodo);
    }

    /**
     * Realiza a verificação para coleta do campo "data do predatado", se este dado for
     * necessário para realizar a transação, o método retorna verdadeiro, e falso,
     * se não precisar ser coletado.
     */
    public boolean TransacaoPredatadoDataColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(
                RedeIndexGet(),
                ConfiguracaoDataGet());
        boolean lb_collect;

        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
                    0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_predatado.ib_collect);
        }

        for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
        {
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                    1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatar);
        }

        // For cash payment the same network always gets a false predate entry.
        if (ContaPagamentoDinheiro())
        {
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
        }

        try
        {
            lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            // When the date is not collected, bits and parameters are filtered for the uncollected
            // case. A failure there ends the call, since only the combination error is caught
            // here.
            if (!lb_collect)
            {
                TransacaoPredatadoDataFiltrar(null);
            }
        }
        catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException(
                    "Problemas ao verificar coleta do campo 'Data do Predatado'.",
                    ao_ex_invalid_combination);
        }

        return lb_collect;
    }

    /**
     * Filtra PARÃMETROs para composição do destino de transação a partir da DATA DO PREDATADO.
     */
    public void TransacaoPredatadoDataFiltrar(VBIDatetime ad_predatado) throws DalbeTorConfiguracaoPesquisarException
    {
        // A null date means the field was not collected; bits and parameters are then kept only
        // where collection is not required, which is how the collect checks call this after
        // deciding not to collect.
        boolean lb_coletado = ad_predatado != null;
        ArrayList lo_vt_buffer = new ArrayList();
        int[][] ln_bits_index = null;

        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            // Only bits whose flow flag for the predated date equals the collected state survive
            // the filter.
            if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]]
                    .io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_predatado.ib_collect == lb_coletado)
            {
                lo_vt_buffer.add(BitIndexGet()[ln_index]);
            }
        }

        if (!lo_vt_buffer.isEmpty())
        {
            ln_bits_index = new int[lo_vt_buffer.size()][];
            lo_vt_buffer.toArray(ln_bits_index);
            lo_vt_buffer.clear();

            VBIDatetime ld_hoje = new VBIDatetime();
            for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
            {
                // A parameter passes when its first-installment flag is unset or matches the
                // collected state, and, when a date was given, the date lies between today plus
                // the minimum and today plus the maximum, both inclusive. An unset or zero bound
                // is not checked. Dates are compared as yyyyMMdd strings, so only the day counts,
                // not the time.
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_1parcela_digitar == null ||
                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_1parcela_digitar == lb_coletado) &&
                        (!lb_coletado || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_max == null ||
                                ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_max.in_milliseconds == 0 ||
                                ld_hoje.Add(
                                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_max)
                                        .toString("yyyyMMdd")
                                        .compareTo(ad_predatado.toString("yyyyMMdd")) >= 0) &&
                                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_min == null ||
                                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_min.in_milliseconds == 0 ||
                                        ld_hoje.Add(
                                                ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_min)
                                                .toString("yyyyMMdd")
                                                .compareTo(ad_predatado.toString("yyyyMMdd")) <= 0))))
                {
                    lo_vt_buffer.add(ParametrosIndexGet()[ln_index]);
                }
            }

            // An empty parameter list is accepted only for cash payment; otherwise the transaction
            // cannot proceed.
            if (lo_vt_buffer.isEmpty() && !ContaPagamentoDinheiro())
            {
                throw new DalbeTorConfiguracaoPesquisarException(
                        "Não há PARÂMETROs que possibilitem continuar a transação.");
            }
            else
            {
                // Apenas filtra 'BITs' e 'PARÃMETROs' por 'data do predatado' se houver algum.
                BitIndexSet(ln_bits_index);
                // The filtered bits and parameters replace the current selection before the state
                // advances, so later lookups see only the survivors.
                ParametrosIndexSet(new int[lo_vt_buffer.size()][]);
                // The list is copied into the array just installed, so it must be read back after
                // the set.
                lo_vt_buffer.toArray(ParametrosIndexGet());

                EstadoProximoIr();
            }
        }
        else
        {
            // With no matching bits, the parameters are left unfiltered and the search stops here.
            throw new DalbeTorConfiguracaoPesquisarException("Não há BITs que possibilitem continuar a transação.");
        }
    }
    /**
     * Retorna a data mínima possivel para a primeira parcela, conforme configuracao
     * @return VBIDatetime
     */
    public VBIDatetime TransacaoPrimeiraParcelaDataMinimaGet()
    {
        // Seed of 999 in the first field; it only reaches the result when in_parcelas is null or
        // there are no parameter indexes, making the minimum date 999 units of that field ahead of
        // now.
        VBIPeriod lo_periodo = new VBIPeriod( 999, 0, 0, 0, 0, 0, 0 );
        VBIDatetime ld_data = new VBIDatetime();
        boolean lb_financiado_adm;
        boolean lb_financiado_loja;

        if( this.io_transaction.in_parcelas != null )
        {
            lb_financiado_adm = this.io_transaction.is_financiado == null || DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals( this.io_transaction.is_financiado );
            lb_financiado_loja = this.io_transaction.is_financiado == null || DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals( this.io_transaction.is_financiado );

            // Stops as soon as a configuration has no minimum (lo_periodo becomes null); a null at
            // any point means no lower bound, so the result is simply the current date. Index 0
            // always overwrites the 999-day seed, so the seed only survives when
            // ParametrosIndexGet() is empty.
            for( int ln=0; ln < this.ParametrosIndexGet().length && lo_periodo != null; ln++ )
            {
                // Keeps the smallest minimum period across all candidate configurations, so the
                // earliest date any of them accepts becomes the lower bound. When is_financiado is
                // null both financing kinds compete.
                if( lb_financiado_adm && ( ln == 0 || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_1parcela_periodo_min == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_1parcela_periodo_min.in_milliseconds < lo_periodo.in_milliseconds ) )
                    lo_periodo = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_1parcela_periodo_min;

                // The lo_periodo null check is needed because the administrator branch just above
                // may have set it to null in this same pass; without it the comparison would throw
                // instead of keeping the "no minimum" result.
                if( lb_financiado_loja && lo_periodo != null && ( ln == 0 || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_1parcela_periodo_min == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_1parcela_periodo_min.in_milliseconds < lo_periodo.in_milliseconds ) )
                    lo_periodo = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_1parcela_periodo_min;
            }
        }

        if( lo_periodo != null )
            ld_data = ld_data.Add( lo_periodo );

        return ld_data;
    }

    /**
     * Retorna a data máxima possivel para a primeira parcela, conforme configuracao
     * @return VBIDatetime
     */
    public VBIDatetime TransacaoPrimeiraParcelaDataMaximaGet()
    {
        VBIPeriod lo_periodo = new VBIPeriod( 0 );
        VBIDatetime ld_data = new VBIDatetime();
        boolean lb_financiado_adm;
        boolean lb_financiado_loja;

        // Unlike the minimum, this does not check in_parcelas, so the maximum is computed even
        // before installments are set.
        lb_financiado_adm = this.io_transaction.is_financiado == null || this.io_transaction.is_financiado.equals( DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA );
        lb_financiado_loja = this.io_transaction.is_financiado == null || this.io_transaction.is_financiado.equals( DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO );

        // Mirror of the minimum search: keeps the largest maximum period, and a null maximum in
        // any configuration ends the loop meaning "no upper limit" for that step.
        for( int ln=0; ln < this.ParametrosIndexGet().length && lo_periodo != null; ln++ )
        {
            if( lb_financiado_adm && ( ln == 0 || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_1parcela_periodo_max == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_1parcela_periodo_max.in_milliseconds > lo_periodo.in_milliseconds ) )
                lo_periodo = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_1parcela_periodo_max;

            if( lb_financiado_loja && lo_periodo != null && ( ln == 0 || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_1parcela_periodo_max == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_1parcela_periodo_max.in_milliseconds > lo_periodo.in_milliseconds ) )
                lo_periodo = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_1parcela_periodo_max;
        }

        // A null period means some configuration had no maximum; it falls back to a period with 1
        // in the second field rather than an unbounded date. The zero seed only remains when there
        // are no parameter indexes, giving the current date.
        if( lo_periodo == null )
            lo_periodo = new VBIPeriod( 0, 1, 0, 0, 0, 0, 0 );

        return ld_data.Add( lo_periodo );
    }

    /**
     * Retorna o valor mínimo para a primeira parcela (sempre zero)
     * @return VeSDecimal
     */
    public VeSDecimal TransacaoPrimeiraParcelaValorMinimoGet()
    {
        VeSDecimal ln_valor = new VeSDecimal( 0 );

        return ln_valor;
    }

    /**
     * Retorna o valor máximo possivel para a primeira parcela: o valor da transacao menos a entrada, ou NULL sem valor
     * @return VeSDecimal
     */
    public VeSDecimal TransacaoPrimeiraParcelaValorMaximoGet()
    {
        VeSDecimal ln_valor_final = new VeSDecimal( 0 );

        // Subtraction goes through double, so the result can carry binary rounding, e.g. 100.10 -
        // 0.10 is not exactly 100.00 as a double. Null entry means the whole value is allowed;
        // null value gives null.
        if( this.io_transaction.in_valor_entrada != null && this.io_transaction.in_valor != null )
            ln_valor_final = new VeSDecimal( this.io_transaction.in_valor.doubleValue() - this.io_transaction.in_valor_entrada.doubleValue() );
        else
            if( this.io_transaction.in_valor != null )
                ln_valor_final = new VeSDecimal( this.io_transaction.in_valor.doubleValue() );
            else
                ln_valor_final = null;

        return ln_valor_final;
    }

    /**
     * Filtra as configurações de bit's disponivel conforme o valor coletado (null == nao coletado)
     */
    public void TransacaoPrimeiraParcelaValorFiltrar( VeSDecimal an_valor_primeira_parcela ) throws DalbeTorConfiguracaoPesquisarException
    {
        // Null means the first installment value was not collected; only flows whose collect flag
        // matches this state survive the bit filter.
        boolean lb_collected = an_valor_primeira_parcela != null;
        ArrayList lo_vt_temp = new ArrayList();
        int[][] ln_bits_index;
        VeSDecimal lo_valor_adm_min = null;
        VeSDecimal lo_valor_adm_max = null;
        VeSDecimal lo_valor_loja_min = null;
        VeSDecimal lo_valor_loja_max = null;

        for( int ln=0; ln < this.BitIndexGet().length; ln++ )
            if( this.ConfiguracaoDataGet().io_cfg_parametro[   this.BitIndexGet()[ ln ][ 0 ] ].io_valor_loja_bits[ this.BitIndexGet()[ ln ][ 1 ] ].io_fluxos[ this.BitIndexGet()[ ln ][ 2 ] ].valor_1parcela.ib_collect == lb_collected )
                lo_vt_temp.add( this.BitIndexGet()[ ln ] );

        if( ! lo_vt_temp.isEmpty() )
        {
            ln_bits_index = new int[ lo_vt_temp.size() ][];
            lo_vt_temp.toArray( ln_bits_index );

            // Without a collected value the parameter list stays untouched, since no range can be
            // checked.
            if( lb_collected )
            {
                lo_vt_temp.clear();

                for( int ln=0; ln < this.ParametrosIndexGet().length; ln++ )
                {
                    lo_valor_adm_min = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_parcela_valor_min;
                    lo_valor_adm_max = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_parcela_valor_max;

                    lo_valor_loja_min = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_parcela_valor_min;
                    lo_valor_loja_max = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_parcela_valor_max;

                    // A configuration survives when the value fits its range for at least one
                    // financing kind allowed by is_financiado; a null bound on either side means
                    // open on that side, and both ends are inclusive.
                    if( ( ( this.io_transaction.is_financiado == null || this.io_transaction.is_financiado.equals( DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA ) ) &&
                          ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_parcela_valor_max == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_parcela_valor_max.compareTo( an_valor_primeira_parcela ) >= 0 ) &&
                          ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_parcela_valor_min == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_adm_parcela_valor_min.compareTo( an_valor_primeira_parcela ) <= 0 ) ) ||
                        ( ( this.io_transaction.is_financiado == null || this.io_transaction.is_financiado.equals( DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO  ) ) &&
                          ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_parcela_valor_max == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_parcela_valor_max.compareTo( an_valor_primeira_parcela ) >= 0 ) &&
                          ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_parcela_valor_min == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_parcelado_loja_parcela_valor_min.compareTo( an_valor_primeira_parcela ) <= 0 ) )
                       )
                        lo_vt_temp.add( this.ParametrosIndexGet()[ ln ] );
                }

                // Cash payment bypasses the range error so an empty parameter list can still
                // proceed. The message quotes the limits of the last configuration looped over,
                // not of all, and shows 0.00 for a missing bound.
                if( lo_vt_temp.isEmpty() && ! this.ContaPagamentoDinheiro() )
                    throw new DalbeTorConfiguracaoPesquisarException( new StringBuilder( "VALOR INVÁLIDO\n\n" ).append( DalbeTorMessageOld.MessageGet( 1 ).toString( ( this.io_transaction.is_financiado != null && this.io_transaction.is_financiado.equals( DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA ) ? new Object[]{ "Valor", lo_valor_adm_min != null ? lo_valor_adm_min : new VeSDecimal( "0.00" ), lo_valor_adm_max  != null ? lo_valor_adm_max : new VeSDecimal( "0.00" ) } : new Object[]{ "Valor", lo_valor_loja_min != null ? lo_valor_loja_min : new VeSDecimal( "0.00" ), lo_valor_loja_max  != null ? lo_valor_loja_max : new VeSDecimal( "0.00" ) } ) ) ).toString() );

                // The parameter list is only narrowed when a value was collected; bit indexes are
                // replaced in both cases, and the state advances only after both are stored.
                this.ParametrosIndexSet( new int[ lo_vt_temp.size() ][] );
                lo_vt_temp.toArray( this.ParametrosIndexGet() );
            }

            this.BitIndexSet(  ln_bits_index );
            this.EstadoProximoIr();
        }
        else
            throw new DalbeTorConfiguracaoPesquisarException( "Não há BITs para continuar a transação." );
    }

    /**
     * Retorna o valor limite para saque. Se o valor retornado for NULL, o campo nao precisa ser coletado.
     * @return VeSDecimal
     */
    public VeSDecimal TransacaoSaqueMaximoGet() throws DalbeTorConfiguracaoPesquisarException
    {
        VeSDecimal ln_valor = null;
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao( this.RedeIndexGet(), this.ConfiguracaoDataGet() );

        // Group 0 records, per network, whether any flow collects the withdrawal value; group 1
        // records whether purchase-with-withdrawal is enabled in the network and not disabled in
        // the parameter (null counts as allowed).
        for( int ln=0; ln < this.BitIndexGet().length; ln++ )
            lo_combinacao.Add( this.ConfiguracaoDataGet().io_cfg_parametro[ this.BitIndexGet()[ ln ][ 0 ] ].io_valor_loja_bits[ this.BitIndexGet()[ ln ][ 1 ] ].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[ this.BitIndexGet()[ ln ][ 0 ] ].io_valor_loja_bits[ this.BitIndexGet()[ ln ][ 1 ] ].io_fluxos[ this.BitIndexGet()[ ln ][ 2 ] ].valor_saque.ib_collect );

        // Starts from the network-wide withdrawal limit of the first parameter's configuration;
        // per-parameter maxima are only used when that limit is null, and then the first non-null
        // one wins.
        ln_valor = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ 0 ][ 0 ] ].io_valor_loja_rede.io_configuracao.in_saque_valor_limite;
        for( int ln=0; ln < this.ParametrosIndexGet().length; ln++ )
        {
            lo_combinacao.Add( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].is_rede, 1, this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_compra_saque != null && this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_rede.io_configuracao.ib_compra_saque && ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].ib_transacao_venda_saque == null || this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].ib_transacao_venda_saque ) );

            if( ( ln_valor == null ) && this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_saque_valor_max != null )
                ln_valor = this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_saque_valor_max;
        }

        // pagamento em dinheiro: conta como uma opcao que nao coleta o valor de saque
        if( this.ContaPagamentoDinheiro() )
            lo_combinacao.Add( DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, false );

        try
        {
            // When no option needs the value, the filter runs with null so bits that do not
            // collect it are kept, and the state advances before returning null.
            if( lo_combinacao.Result() == DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA )
            {
                this.TransacaoSaqueFiltrar( null );     // caso nao haja mais nenhuma (opcao) que colete esse valor, significa q esse campo nao eh obrigatorio

                ln_valor = null;
            }
            else
            {
                // A collected field with no configured limit gets 999999.99 as its upper bound.
                if( ln_valor == null )
                    ln_valor = new VeSDecimal( 999999.99 );
            }

            return ln_valor;
        }
        catch( VeSCombination.VeSInvalidCombinationException e )
        {
            throw new DalbeTorConfiguracaoPesquisarException( "Problemas ao verificar coleta do campo 'Valor de Saque'", e );
        }
    }

    /**
     * Verifica se para este valor de saque ha configuracao para realizar a solicitacao. Se o valor for NULL verifica se
     * a coleta eh opcional
     */
    public void TransacaoSaqueFiltrar( VeSDecimal an_valor_saque ) throws DalbeTorConfiguracaoPesquisarException
    {
        // Zero or negative counts as not collected, the same as null.
        boolean lb_coletado = an_valor_saque != null && an_valor_saque.compareTo( 0 ) > 0;
        // The ranges are checked against the transaction total, not the withdrawal amount itself;
        // it is only read when a value was collected.
        VeSDecimal ln_valor_compra_saque = lb_coletado ? this.io_transaction.ValorTotalGet() : null;
        ArrayList lo_vt_temp = new ArrayList();
        int[][] ln_bits_index;

        // The network limit is taken from the first network index only and is checked before any
        // bit filtering, so an excess fails even if other networks would allow it.
        if( lb_coletado && this.ConfiguracaoDataGet().io_cfg_parametro[ this.RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.in_saque_valor_limite != null && an_valor_saque.compareTo( this.ConfiguracaoDataGet().io_cfg_parametro[ this.RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.in_saque_valor_limite ) > 0 )
            throw new DalbeTorConfiguracaoPesquisarException( new StringBuilder( "Valor do saque excede o limite " ).append( this.ConfiguracaoDataGet().io_cfg_parametro[ this.RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.in_saque_valor_limite ).append( " configurado." ).toString() );

        for( int ln=0; ln < this.BitIndexGet().length; ln++ )
            if( this.ConfiguracaoDataGet().io_cfg_parametro[ this.BitIndexGet()[ ln ][ 0 ] ].io_valor_loja_bits[ this.BitIndexGet()[ ln][ 1 ] ].io_fluxos[ this.BitIndexGet()[ ln ][ 2 ] ].valor_saque.ib_collect == lb_coletado )
                lo_vt_temp.add( this.BitIndexGet()[ ln ] );

        if( ! lo_vt_temp.isEmpty() )
        {
            ln_bits_index = new int[ lo_vt_temp.size() ][];
            lo_vt_temp.toArray( ln_bits_index );

            if( lb_coletado )
            {
                lo_vt_temp.clear();

                // Inclusive range on the transaction total; a null bound is open, while a null
                // total fails any bound that is set.
                for( int ln=0; ln < this.ParametrosIndexGet().length; ln++ )
                    if( ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_saque_valor_min == null || ( ln_valor_compra_saque != null && ln_valor_compra_saque.compareTo( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_saque_valor_min ) >= 0 ) ) &&
                        ( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_saque_valor_max == null || ( ln_valor_compra_saque != null && ln_valor_compra_saque.compareTo( this.ConfiguracaoDataGet().io_cfg_parametro[ this.ParametrosIndexGet()[ ln ][ 0 ] ].io_valor_loja_parametro[ this.ParametrosIndexGet()[ ln ][ 1 ] ].io_saque_valor_max ) <= 0 ) ) )
                        lo_vt_temp.add( this.ParametrosIndexGet()[ ln ] );

                if( lo_vt_temp.isEmpty() )
                    throw new DalbeTorConfiguracaoPesquisarException( ln_valor_compra_saque == null ? "Valor total da transação não atende os limites configurados." : new StringBuilder( "Valor total da transação (" ).append( ln_valor_compra_saque.format( "###,###,##0.00" ) ).append( ") fora do limite configurado" ).toString() );

                // Parameter indexes are replaced only for a collected withdrawal; bit indexes
                // always are, before moving to the next state.
                this.ParametrosIndexSet( new int[ lo_vt_temp.size() ][] );
                lo_vt_temp.toArray( this.ParametrosIndexGet() );
            }

            this.BitIndexSet(  ln_bits_index );
            this.EstadoProximoIr();
        }
        else
            throw new DalbeTorConfiguracaoPesquisarException( "Não há BITs para continuar a transação." );
    }







  public boolean TaxaEmbarqueNecessidadeVerificar()
    throws DalbeTorConfiguracaoPesquisarException
    {
    for ( int ln_index = 0; ln_index < this.BitIndexGet().length; ++ln_index )
      {
      // A single BIT entry with TEF flow 18 stops the check before any combination is built, and
      // the BIT indexes are then left unfiltered.
      if ( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].in_fluxo_tef != null &&
           this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].in_fluxo_tef.shortValue() == 18 )
        {
        // Fluxo TEF 18: não haverá coleta de taxa de embarque
        return( false );
        }
      }

    // Avalia se pelo menos uma rede e funcionalidade faz coleta
    DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao =
      new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao( this.RedeIndexGet(), this.ConfiguracaoDataGet() );

    boolean lb_air_company = false;
    for ( int ln_index = 0; ln_index < this.RedeIndexGet().length; ++ln_index )
      {
      if ( this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_index]].io_valor_loja_rede.io_configuracao.ib_air_company != null &&
           this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_index]].io_valor_loja_rede.io_configuracao.ib_air_company )
        {
        // Há pelo menos uma rede que é companhia aérea
        lb_air_company = true;
        // Verifica coleta nas configurações BIT
        for ( int ln_index2 = 0; ln_index2 < this.BitIndexGet().length; ++ln_index2 )
          {
          // Every BIT entry is added once for each airline network, so with two airline networks
          // each BIT entry is added twice.
          lo_combinacao.Add
            (
            this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index2][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index2][1]].is_rede,
            0,
            this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index2][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index2][1]].io_fluxos[this.BitIndexGet()[ln_index2][2]].taxa_embarque.ib_collect
            );
          }
        if ( this.getParametroUsar() )
          {
          // Verificam a coleta nas configurações PARAMETROS
          for ( int ln_index2 = 0; ln_index2 < this.ParametrosIndexGet().length; ++ln_index2 )
            {
            lo_combinacao.Add
              (
              this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index2][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index2][1]].is_rede,
              1,
              this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index2][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index2][1]].ib_taxa_embarque
              );
            }
          }
        else
          {
          // Indica funcionalidade PARAMETRO para as redes
          this.TransacaoSemParametrosIndicar( lo_combinacao );
          }
        }
      }

    try
      {
      // The default is "ignored", so when no network is an airline the combination result is never
      // computed and the BIT list is filtered to flows that do not collect.
      Object lo_resultado = DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
      if ( lb_air_company )
        {
        // Obtem resultado de coleta
        lo_resultado = lo_combinacao.Result();
        }
      // Any result other than RESULTADO_COLETA_IGNORADA counts as collecting, so both a mandatory
      // and an optional result return true.
      boolean lb_collect = ( lo_resultado != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA );
      // A mandatory result leaves the BIT indexes untouched. Any other result keeps only the flows
      // whose collect flag matches the returned value, and this can throw when none match.
      if ( lo_resultado != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA )
        {
        // Remove referências inválidas nos vetores de índices BIT, considerando o valor atual da coleta
        this.TaxaEmbarqueFiltrar( lb_collect );
        }
      return( lb_collect );
      }
    catch ( VeSCombination.VeSInvalidCombinationException ao_ex_combination )
      {
      throw new DalbeTorConfiguracaoPesquisarException
        (
        "Problemas na verificação da coleta do campo 'Taxa de Embarque'.",
        ao_ex_combination
        );
      }
    }



  /**
   * Keeps only the BIT entries whose boarding-fee collect flag equals ab_coletado and then
   * advances the state. If none match, it throws and leaves the indexes as they were.
   */
  public void TaxaEmbarqueFiltrar( boolean ab_coletado )
    throws DalbeTorConfiguracaoPesquisarException
    {
    ArrayList lo_vt_buffer = new ArrayList();

    for ( int ln_index = 0; ln_index < this.BitIndexGet().length; ++ln_index )
      {
      if ( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].taxa_embarque.ib_collect == ab_coletado )
        {
        // Armazena índice BIT
        lo_vt_buffer.add( this.BitIndexGet()[ln_index] );
        }
      }

    if ( !lo_vt_buffer.isEmpty() )
      {
      // The new array has exactly the buffer size, so toArray fills it in place rather than
      // allocating another one.
      this.BitIndexSet( new int[lo_vt_buffer.size()][] );
      // Move do vetor resultante para o original
      lo_vt_buffer.toArray( this.BitIndexGet() );
      lo_vt_buffer.clear();
      this.EstadoProximoIr();
      return;
      }

    throw new DalbeTorConfiguracaoPesquisarException
      (
      "Não há mapa de BITs para continuar a transação."
      );
    }



  /**
   * Returns the largest configured maximum service-fee percentage among the PARAMETROS entries.
   * Null maxima are skipped, and the result is 0 when there are none or all are null.
   */
  public short TransacaoTaxaServicoPercentualMaximoGet()
    throws DalbeTorConfiguracaoPesquisarException
    {
    short ln_percentual_max = 0;

    for ( int ln = 0; ln < this.ParametrosIndexGet().length; ++ln )
      {
      // Obtem o maior percentual da Taxa de Serviço válida para as contas configuradas
      if ( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max != null &&
           ln_percentual_max < this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max.shortValue() )
        ln_percentual_max = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max.shortValue();
      }

    // Valor de referencia maximo encontrado
    return( ln_percentual_max );
    }



  /**
   * A null fee selects flows that do not collect the service fee. A non-null fee selects
   * collecting flows and also narrows the PARAMETROS entries by percentage range.
   */
  public void TransacaoTaxaServicoPercentualFiltrar( VeSDecimal an_taxa_servico )
    throws DalbeTorConfiguracaoPesquisarException
    {
    boolean lb_coletado = ( an_taxa_servico != null );
    // The fee is taken as a percentage of the transaction value before the conversion to
    // VeSInteger. For example, a fee of 10 on a value of 200 gives 0.05 * 100 = 5.
    VeSInteger ln_taxa_servico_percentual = ( lb_coletado ? new VeSInteger( an_taxa_servico.divide( this.io_transaction.in_valor ).multiply( 100.0 ) ) : null );
    ArrayList lo_vt_temp = new ArrayList();
    int[][] ln_bits_index;

    for ( int ln_index = 0; ln_index < this.BitIndexGet().length; ++ln_index )
      {
      if ( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].taxa_servico.ib_collect == lb_coletado )
        {
        // Armazena o índice BIT
        lo_vt_temp.add( this.BitIndexGet()[ln_index] );
        }
      }

    if ( !lo_vt_temp.isEmpty() )
      {
      ln_bits_index = new int[lo_vt_temp.size()][];
      lo_vt_temp.toArray( ln_bits_index );
      lo_vt_temp.clear();
      // The PARAMETROS range filter runs only when a fee was supplied and the payment account is
      // not cash. Otherwise the PARAMETROS indexes are kept as they are.
      if ( lb_coletado && !this.ContaPagamentoDinheiro() )
        {
        // Filtrar índices PARAMETROS com faixa de valores válidos para o lançamento da Taxa de Serviço
        for ( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ++ln_index )
          {
          // A null minimum or maximum leaves that side of the range open. Both bounds are
          // inclusive.
          if ( ( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].in_taxa_servico_percentual_min == null ||
                 ln_taxa_servico_percentual.compareTo( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].in_taxa_servico_percentual_min ) >= 0 ) &&
               ( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].in_taxa_servico_percentual_max == null ||
                 ln_taxa_servico_percentual.compareTo( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].in_taxa_servico_percentual_max ) <= 0 ) )
            {
            // Armazena índice PARAMETROS válido
            lo_vt_temp.add( this.ParametrosIndexGet()[ln_index] );
            }
          }
        if ( !lo_vt_temp.isEmpty() )
          {
          this.ParametrosIndexSet( new int[lo_vt_temp.size()][] );
          // Move do vetor resultante para o original
          lo_vt_temp.toArray( this.ParametrosIndexGet() );
          }
        else
          {
          throw new DalbeTorConfiguracaoPesquisarException
            (
            "Não há PARÂMETROs para continuar a transação."
            );
          }
        }
      // Salva referencia de índices atualizados de BITs
      this.BitIndexSet( ln_bits_index );
      this.EstadoProximoIr();
      return;
      }

    throw new DalbeTorConfiguracaoPesquisarException
      (
      "Não há BITs para continuar a transação."
      );
    }



  public boolean TransacaoConsultaLogVerificar()
    {
    boolean lb_collect = false;

    // The log query is considered only for a cancel with an original value, or for a reprint or
    // card confirmation with an original NSU.
    if ( ( this.io_transaction.is_tipo.equals( DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR ) && this.io_transaction.in_valor_original != null ) ||
         ( this.io_transaction.is_tipo.equals( DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR ) && this.io_transaction.in_nsu_original != null ) ||
         ( this.io_transaction.is_tipo.equals( DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR ) && this.io_transaction.in_nsu_original != null ) )
      {
      // The loop stops at the first BIT flow that collects, so the result is true if any flow
      // collects.
      for ( int ln = 0; ln < this.BitIndexGet().length && !lb_collect; ++ln )
        {
        lb_collect =
          this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln][0]].io_valor_loja_bits[this.BitIndexGet()[ln][1]].io_fluxos[this.BitIndexGet()[ln][2]].consultar_log.ib_collect;
        }
      }

    return( lb_collect );
    }



  /**
   * Returns true if any BIT flow collects the original value. The state always advances, and a
   * failure there is only logged, never thrown.
   */
  public boolean TransacaoValorOriginalColetaVerificar()
    {
    boolean lb_collect = false;

    for ( int ln = 0; ln < this.BitIndexGet().length && !lb_collect; ++ln )
      {
      lb_collect =
        this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln][0]].io_valor_loja_bits[this.BitIndexGet()[ln][1]].io_fluxos[this.BitIndexGet()[ln][2]].valor_original.ib_collect;
      }

    try
      {
      this.EstadoProximoIr( false );
      }
    catch ( DalbeTorConfiguracaoPesquisarException ex )
      {
      LOGGER.info( "Erro EstadoProximoIr.", ex );
      }

    return( lb_collect );
    }







  /**
   * Adds every network with Boolean.TRUE in column 1, the same column used for the PARAMETROS
   * boarding-fee entries.
   */
  private void TransacaoSemParametrosIndicar( DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao ao_combinacao_coleta )
    {
    for ( int ln_index = 0; ln_index < this.RedeIndexGet().length; ++ln_index )
      {
      ao_combinacao_coleta.Add
        (
        this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_index]].io_valor_loja_rede.is_rede,
        1,
        Boolean.TRUE
        );
      }
    }

	  /**
	   * Builds the list of financier options valid for the current transaction from the bit and
	   * parameter entries, sorted in descending order. It throws when the installment count falls
	   * outside the configured range for the chosen financier.
	   */
	  public Object[] TransacaoFinanciadorDisponivelGet()
		      throws DalbeTorConfiguracaoPesquisarException
		    {
		  // This uses the relation combination, which stores the financier value with each
		  // network, unlike the boolean collection combination used by the other methods.
		  DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao = new DalbeTorConfiguracaoRelacaoCombinacao(this.RedeIndexGet(), 
				      this.ConfiguracaoDataGet());
				    
				    // Only bit flows whose financier ib_collect is true contribute, each with its
				    // own is_financiado under argument 0. Flows that do not collect add nothing.
				    for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
				      if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].financiador.ib_collect) {
				        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 
				          0, 
				          ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_financiado);
				      }
				    // Parameter entries always contribute under argument 1, after all bit entries.
				    for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
				    {
				      DalbeTorValorLojaParametroConfiguracao parametro = io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]];
				      if ((this.io_transaction.in_parcelas != null) && (this.io_transaction.is_financiado != null))
				      {
				        // Both checks run only when the installment count and the financier are
				        // set. A null min or max bound means no limit on that side. For example,
				        // with a max of 12, a count of 13 raises message 165 with the configured
				        // min and max. This happens before anything below is evaluated for this
				        // parameter entry.
				        if ((DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(this.io_transaction.is_financiado)) && (((parametro.in_parcelado_adm_min != null) && (this.io_transaction.in_parcelas.shortValue() < parametro.in_parcelado_adm_min.shortValue())) || ((parametro.in_parcelado_adm_max != null) && (this.io_transaction.in_parcelas.shortValue() > parametro.in_parcelado_adm_max.shortValue())))) {
				          throw new DalbeTorConfiguracaoPesquisarException(DalbeTorMessageOld.MessageGet(165).
				            toString(new Object[] { parametro.in_parcelado_adm_min, parametro.in_parcelado_adm_max }));
				        }
				        // This is the same range check using the store-financed bounds. The two
				        // checks are exclusive because is_financiado matches only one of the two
				        // constants.
				        if ((DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(this.io_transaction.is_financiado)) && (((parametro.in_parcelado_loja_min != null) && (this.io_transaction.in_parcelas.shortValue() < parametro.in_parcelado_loja_min.shortValue())) || ((parametro.in_parcelado_loja_max != null) && (this.io_transaction.in_parcelas.shortValue() > parametro.in_parcelado_loja_max.shortValue())))) {
				          throw new DalbeTorConfiguracaoPesquisarException(DalbeTorMessageOld.MessageGet(165).
				            toString(new Object[] { parametro.in_parcelado_loja_min, parametro.in_parcelado_loja_max }));
				        }
				      }
				      // The administrator-financed option is offered when ib_parcelado_adm is
				      // null, or when it is true and the installment count is null or within the
				      // adm bounds (null bounds are open). When it is false, the option is never
				      // offered. When no count has been entered, every enabled entry qualifies.
				      if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm.booleanValue()) && ((this.io_transaction.in_parcelas == null) || (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_min == null) || (this.io_transaction.in_parcelas.shortValue() >= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_min.shortValue())) && ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max == null) || (this.io_transaction.in_parcelas.shortValue() <= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max.shortValue()))))))
				      {
				        // Entries whose network list contains neither REDECARD nor USEREDE always
				        // add the option. Entries that do contain one are gated only for credit
				        // products, which depend on the network-level interest flag. Other
				        // products add it unconditionally.
				        if ((!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_REDECARD)) && (!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_USEREDE))) {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);
				        } else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO)) {
				          // A null ib_credito_parcelar_juros counts as allowed, and only an
				          // explicit false suppresses the option.
				          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros.booleanValue()))) {
				            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				              1, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);
				          }
				        } else {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);
				        }
				      }
				      // This mirrors the administrator block above, but uses the store-financed
				      // flag and bounds. Both blocks can add options for the same entry.
				      if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja.booleanValue()) && ((this.io_transaction.in_parcelas == null) || (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_min == null) || (this.io_transaction.in_parcelas.shortValue() >= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_min.shortValue())) && ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max == null) || (this.io_transaction.in_parcelas.shortValue() <= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max.shortValue()))))))
				      {
				        if ((!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_REDECARD)) && (!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_USEREDE))) {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
				        } else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO)) {
				          // A null ib_credito_parcelar counts as allowed, and only an explicit
				          // false suppresses the store-financed option.
				          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar.booleanValue()))) {
				            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				              1, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
				          }
				        } else {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
				        }
				      }
				    }
				    try
				    {
				      List lt_recebe_combinacao = Arrays.asList(lo_combinacao.ArrayResult());
				      // Collections.reverseOrder requires the combination results to be mutually
				      // Comparable, otherwise sort throws ClassCastException. Arrays.asList is
				      // fixed-size but supports in-place sorting.
				      Collections.sort(lt_recebe_combinacao, Collections.reverseOrder());
				      // The result is returned through getFinanciador, so whatever setFinanciador
				      // stores is what callers see.
				      setFinanciador(lt_recebe_combinacao.toArray());
				    }
				    catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
				    {
				      throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar opções para a lista 'Financiador'.", ao_ex_invalid_combination);
				    }
				    return getFinanciador();
			  
		    }
	  
	  
	  /**
	   * Decides whether the guarantee field is collected and returns its allowed options. When
	   * collection is ignored, it filters the transaction to a single value and returns an empty
	   * array.
	   */
	  public Object[] TransacaoGarantiaGet()
			    throws DalbeTorConfiguracaoPesquisarException
			  {
			    // A HashSet removes duplicate labels across entries, but its iteration order, and
			    // so the order of the returned options, is not fixed.
			    HashSet lo_st_garantia_opcao = new HashSet();
			    DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), 
			      this.ConfiguracaoDataGet());
			    for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
			    {
			      // Unlike the financier method, every bit flow is added here, with its boolean
			      // collect flag.
			      lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 
			        0, 
			        ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].garantia.ib_collect);
			    }
			    for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
			    {
			      // This entry collects only when both ib_garantia and ib_predatado_garantia are
			      // null or true. An explicit false on either one yields false.
			      lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			        1, 
			        ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia.booleanValue()))) && ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia.booleanValue()))));
			      if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia.booleanValue())))
			      {
			        // A null predatado flag allows both labels, and true allows only "Com
			        // garantia". With false, no label is added even though ib_garantia permits it.
			        if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia == null)
			        {
			          lo_st_garantia_opcao.add("Com garantia");
			          lo_st_garantia_opcao.add("Sem garantia");
			        }
			        else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia.booleanValue())
			        {
			          lo_st_garantia_opcao.add("Com garantia");
			        }
			      }
			    }
			    // For cash payments an extra REDECARD entry with false is added under argument 1,
			    // which feeds into Result like any other entry.
			    if (this.ContaPagamentoDinheiro()) {
			      lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, 
			        Boolean.FALSE);
			    }
			    try
			    {
			      Object[] lo_opcoes;
			      if (lo_combinacao.Result() != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA)
			      {
			        // When no entry contributed a label, both options are offered as the default.
			        if (!lo_st_garantia_opcao.isEmpty()) {
			          lo_opcoes = lo_st_garantia_opcao.toArray();
			        } else {
			          lo_opcoes = new Object[] { "Com garantia", "Sem garantia" };
			        }
			      }
			      else
			      {
			        String ls_garantia_opcao;
			        // With collection ignored, "Com garantia" wins if any entry allowed it.
			        // Otherwise the field is set to "Sem garantia".
			        if (lo_st_garantia_opcao.contains("Com garantia")) {
			          ls_garantia_opcao = "Com garantia";
			        } else {
			          ls_garantia_opcao = "Sem garantia";
			        }
			        TransacaoGarantiaFiltrar(ls_garantia_opcao, false, false);
			        lo_opcoes = new Object[0];
			      }
			      return lo_opcoes;
			    }
			    catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination)
			    {
			      throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação de coleta do campo 'Garantia'.", ao_ex_combination);
			    }
			  }
	  /**
	   * Returns whether the first-installment date must be collected. When it is not, the stored
	   * first-installment value is cleared by filtering with null.
	   */
	  public boolean TransacaoDiasPrimeiraParcelaColetaVerificar()
			    throws DalbeTorConfiguracaoPesquisarException
			  {
			    DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), 
			      this.ConfiguracaoDataGet());
			    for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
			    {
			      lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 
			        0, 
			        ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].dias_1parcela.ib_collect);
			    }
			    // With no financier chosen yet, all three first-installment flags of each entry
			    // are added, so any of them can influence the result.
			    if (this.io_transaction.is_financiado == null)
			    {
			      for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
			      {
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_adm_1parcela_digitar);
			        
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_loja_1parcela_digitar);
			        
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_venda_cdc_1parcela_predatar);
			      }
			    }
			    else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(this.io_transaction.is_financiado))
			    {
			      // For the consult-financed card type, the CDC predate flag is used instead of
			      // the administrator typing flag.
			      if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(this.io_transaction.is_tipo))
			      {
			        for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			            1, 
			            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_adm_1parcela_digitar);
			        }
			      }
			      else
			      {
			        for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			            1, 
			            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_venda_cdc_1parcela_predatar);
			        }
			      }
			    }
			    else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(this.io_transaction.is_financiado)) {
			      // A financier value matching neither constant adds no parameter entries, leaving
			      // only the bit entries and the cash entry.
			      for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_loja_1parcela_digitar);
			      }
			    }
			    if (this.ContaPagamentoDinheiro()) {
			      lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, 
			        Boolean.FALSE);
			    }
			    try
			    {
			      // Only RESULTADO_COLETA_IGNORADA counts as not collected, and any other result
			      // means the field is collected.
			      boolean lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			      if (!lb_collect) {
			        TransacaoPrimeiraParcelaFiltrar(null);
			      }
			      return lb_collect;
			    }
			    catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
			    {
			      throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'Data 1ª parcela'", ao_ex_invalid_combination);
			    }
			  }
	/**
	 * A given first-installment date keeps BITs whose flow collects that date. A null date keeps
	 * those that do not collect it.
	 */
	public void TransacaoPrimeiraParcelaFiltrar(
		VBIDatetime ad_primeira_parcela
	) throws DalbeTorConfiguracaoPesquisarException {
		boolean
			lb_coletado = ad_primeira_parcela != null;
		ArrayList
			lo_vt_buffer = new ArrayList();
		int
			ln_bits_index[][] = null;
		for (
			int ln_index = 0;
			ln_index < BitIndexGet().length;
			ln_index++
		)
			if (
				ConfiguracaoDataGet().
					io_cfg_parametro[BitIndexGet()[ln_index][0]].
					io_valor_loja_bits[BitIndexGet()[ln_index][1]].
					io_fluxos[BitIndexGet()[ln_index][2]].
					data_1parcela.ib_collect ==
						lb_coletado
			)
				lo_vt_buffer.add(BitIndexGet()[ln_index]);
		// An empty result throws and leaves both the BIT indices and the state unchanged.
		if (!lo_vt_buffer.isEmpty()) {
			ln_bits_index = new int[lo_vt_buffer.size()][];
			lo_vt_buffer.toArray(ln_bits_index);
			BitIndexSet(ln_bits_index);
			EstadoProximoIr();
		} else
			throw new DalbeTorConfiguracaoPesquisarException(
				"Não há BITs que possibilitem " +
					"continuar a transação."
			);
	}

	/**
	 * Returns "F"/"f" with inversion, "G"/"g" without, uppercase when the guarantee was collected,
	 * and " " for any answer other than "Com garantia". The BIT filter on the collect flag runs
	 * for every answer. A null answer throws NullPointerException.
	 */
	public String TransacaoGarantiaFiltrar(
		Object ao_garantia_resposta,
		boolean ab_coletado,
		boolean ab_com_inversao
	) throws DalbeTorConfiguracaoPesquisarException {
		String
			ls_retorno;
		if (ao_garantia_resposta.equals(
			"Com garantia"
		))
			if (ab_com_inversao)
				ls_retorno = ab_coletado ? "F" : "f";
			else
				ls_retorno = ab_coletado ? "G" : "g";
		else
			ls_retorno = " ";
		ArrayList
			lo_vt_temp = new ArrayList();
		for (
			int ln_index = 0;
			ln_index < BitIndexGet().length;
			ln_index++
		)
			if (
				ConfiguracaoDataGet().
					io_cfg_parametro[BitIndexGet()[ln_index][0]].
					io_valor_loja_bits[BitIndexGet()[ln_index][1]].
					io_fluxos[BitIndexGet()[ln_index][2]].
					garantia.ib_collect ==
						ab_coletado
			)
				lo_vt_temp.add(BitIndexGet()[ln_index]);
		// As in the first-installment filter, no matching BIT means an exception, with the state
		// unchanged.
		if (!lo_vt_temp.isEmpty()) {
			int
				ln_bits_index[][] = new int[lo_vt_temp.size()][];
			lo_vt_temp.toArray(ln_bits_index);
			BitIndexSet(ln_bits_index);
			EstadoProximoIr();
		} else
			throw new DalbeTorConfiguracaoPesquisarException(
				"Não há BITs para continuar a transação."
			);
		return ls_retorno;
	}

	/**
	 * True when any selected parameter requires the expiry check for the card's entry mode. With
	 * no entry mode, either the read or the chip flag counts. An unknown entry mode, or no
	 * transaction or card, throws. A null flag counts as false.
	 */
	public boolean CartaoValidadeVerificar(
	) throws DalbeTorConfiguracaoPesquisarException {
		boolean
			lb_verify = false;
		if (
			this.io_transaction != null &&
			this.io_transaction.TransacaoCartaoGet() != null
		) {
			if (
				this.io_transaction.
					TransacaoCartaoGet().is_entrada !=
						null
			) {
				if (
					this.io_transaction.
						TransacaoCartaoGet().
							is_entrada.
								equals("Magnético")
				)
					for (
						int ln = 0;
						ln < ParametrosIndexGet().length;
						ln++
					) {
						// The first parameter that requires the check settles the result, so the
						// loop stops there.
						if (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar
						) {
							lb_verify = true;
							break;
						}
					}
				else if (
					this.io_transaction.
						TransacaoCartaoGet().
							is_entrada.
								equals("Circuito Integrado")
				)
					for (
						int ln = 0;
						ln < ParametrosIndexGet().length;
						ln++
					) {
						if (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar
						) {
							lb_verify = true;
							break;
						}
					}
				else if (
					this.io_transaction.
						TransacaoCartaoGet().
							is_entrada.
								equals("Digitado")
				)
					for (
						int ln = 0;
						ln < ParametrosIndexGet().length;
						ln++
					) {
						if (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_digitado_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_digitado_verificar
						) {
							lb_verify = true;
							break;
						}
					}
				else
					throw new DalbeTorConfiguracaoPesquisarException(
						"Tipo de entrada do cartão " +
							"desconhecida : " +
								this.io_transaction.
									TransacaoCartaoGet().is_entrada
					);
			} else
				for (
					int ln = 0;
					ln < ParametrosIndexGet().length;
					ln++
				) {
					// The entry mode is unknown here, so either flag is enough.
					if (
						(
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar
						) || (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar
						)
					) {
						lb_verify = true;
						break;
					}
				}
		} else
			throw new DalbeTorConfiguracaoPesquisarException(
				"Não foi possivel verificar "
				+ "os parametros da transação."
			);
		return lb_verify;
	}

	public void CartaoDadosFiltrar(
		DalbeTorPinpad ao_dv_pinpad
	) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorTransacao.TransacaoCartao
			lo_transacao_cartao =
				this.io_transaction != null
				&&
				this.io_transaction.
					TransacaoCartaoGet() != null
					? this.io_transaction.
							TransacaoCartaoGet()
					: null;
		// Without a pinpad or an entry mode, the entry-type filter still runs when a card number
		// exists, with no statistical data. Here the chip flag is tested only when the number's
		// first six digits are outside both listed prefixes, or network name slot 4 is set.
		// Otherwise it is false. The card number needs at least six characters.
		if (
			ao_dv_pinpad == null ||
			lo_transacao_cartao == null ||
			lo_transacao_cartao.is_entrada == null
		) {
			if (
				lo_transacao_cartao != null &&
				lo_transacao_cartao.is_cartao_numero != null
			) {
				this.CartaoEntradaTipoFiltrar(
					lo_transacao_cartao.is_entrada,
					null,
					!"Digitado".equals(
						lo_transacao_cartao.is_entrada
					)
						? (
							!lo_transacao_cartao.
								is_cartao_numero.
									substring(0, 6).
										equals("639664")
							&&
							!lo_transacao_cartao.
								is_cartao_numero.
									substring(0, 6).
										equals("627155")
						)
						||
						ao_dv_pinpad.is_rede_nome[4] != null
							? (
								ao_dv_pinpad.in_cartao_nacionalidade != null
								&&
								(
									ao_dv_pinpad.in_cartao_nacionalidade.
										compareTo(
											VeSPinpadCompartilhado.
												CARTAO_NACIONALIDADE_INTERNACIONAL_COM_CHIP_EMV
										) == 0
									||
									ao_dv_pinpad.in_cartao_nacionalidade.
										compareTo(
											VeSPinpadCompartilhado.
												CARTAO_NACIONALIDADE_NACIONAL_COM_CHIP_EMV
										) == 0
									||
									ao_dv_pinpad.PadraoTIBCVerificar()
								)
							)
							||
							(
								ao_dv_pinpad.in_cartao_tipo ==
									VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC
								&&
								new String(lo_transacao_cartao.ih_cartao_trilha1).
									endsWith("BRZ")
							)
							: false
						: false,
					ao_dv_pinpad
				);
			}
		} else {
			// The read-card expiry filter runs only for magnetic entry on networks other than
			// Cielo.
			if (
				"Magnético".equals(
					lo_transacao_cartao.is_entrada
				)
				&&
				!this.RedeNomeCapturar().equals(
					DalbeTorUtil.TRANSACAO_REDE_CIELO
				)
			) {
				this.CartaoLidoDataValidadeFiltrar(
					lo_transacao_cartao.in_cartao_tipo_leitura,
					ao_dv_pinpad.id_cartao_validade
				);
			}
			// The flag passed is true for non-typed entry when the card reports chip EMV
			// nationality (national or international), is TIBC, or is magnetic with track 1 ending
			// in "BRZ". Typed entry always passes false.
			this.CartaoEntradaTipoFiltrar(
				lo_transacao_cartao.is_entrada,
				ao_dv_pinpad.StatisticalDataSectionGet(),
				!"Digitado".equals(
					lo_transacao_cartao.is_entrada
				)
					? (
						(
							ao_dv_pinpad.in_cartao_nacionalidade != null
							&&
							(
								VeSPinpadCompartilhado.
									CARTAO_NACIONALIDADE_INTERNACIONAL_COM_CHIP_EMV.
										compareTo(
											ao_dv_pinpad.in_cartao_nacionalidade
										) == 0
								||
								VeSPinpadCompartilhado.
									CARTAO_NACIONALIDADE_NACIONAL_COM_CHIP_EMV.
										compareTo(
											ao_dv_pinpad.in_cartao_nacionalidade
										) == 0
							)
						)
						||
						ao_dv_pinpad.PadraoTIBCVerificar()
						||
						(
							ao_dv_pinpad.in_cartao_tipo ==
								VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC
							&&
							lo_transacao_cartao.ih_cartao_trilha1 != null
							&&
							new String(lo_transacao_cartao.ih_cartao_trilha1).
								endsWith("BRZ")
						)
					)
					: false,
				ao_dv_pinpad
			);
			// Track-2 expiry checking applies only when a track standard is known, it is not
			// TecBan, and the card was not typed. Only the first parameter index is consulted.
			if (
				this.TrilhaMagneticaPadraoGet() != null
				&&
				!"TecBan".equals(
					DalbeTorUtil.CartaoTrilhaPadraoVerificar(
						this.TrilhaMagneticaPadraoGet()
					)
				)
				&&
				!"Digitado".equals(
					lo_transacao_cartao.is_entrada
				)
			) {
				// Expiry is checked from track 2 only if the matching flag for the entry mode
				// (read or chip) is set on the first parameter.
				if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
					int ln_posicao =
						this.PosicaoAposNumeroCartaoVerificar(
							new String(
								lo_transacao_cartao.ih_cartao_trilha2
							),
							lo_transacao_cartao.is_cartao_numero,
							false
						);
					// Skips the one separator character after the card number so the next four
					// characters are the yyMM expiry. Example: track "4111111111111111=2512..."
					// with a 16-digit number gives position 16, the '=', then 17, and
					// substring(17, 21) is "2512".
					ln_posicao++;
					if (
						"Magnético".equals(
							lo_transacao_cartao.is_entrada
						)
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_lido_verificar !=
								null
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_lido_verificar
					) {
						this.CartaoValidadeConsistir(
							new String(
								lo_transacao_cartao.ih_cartao_trilha2
							).substring(ln_posicao, ln_posicao + 4),
							"yyMM",
							false
						);
					} else if (
						"Circuito Integrado".equals(
							lo_transacao_cartao.is_entrada
						)
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_chip_verificar !=
								null
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_chip_verificar
					) {
						this.CartaoValidadeConsistir(
							new String(
								lo_transacao_cartao.ih_cartao_trilha2
							).substring(ln_posicao, ln_posicao + 4),
							"yyMM",
							false
						);
					}
				} else if (
					"Magnético".equals(
						lo_transacao_cartao.is_entrada
					)
					&&
					ConfiguracaoDataGet().
						io_cfg_parametro[ParametrosIndexGet()[0][0]].
						io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
						ib_cartao_trilha_1_utilizar !=
							null
					&&
					!ConfiguracaoDataGet().
						io_cfg_parametro[ParametrosIndexGet()[0][0]].
						io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
						ib_cartao_trilha_1_utilizar
				)
					throw new DalbeTorConfiguracaoPesquisarException(
						(DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(
							ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							is_rede
						) ? "CARTAO INVALIDO." : "Problemas na leitura do cartão") +
						"\n" +
						"\n" +
						"Tente novamente"
					);
			}
		}
		// Runs on every path, including when the earlier filters were skipped.
		CartaoTrilhaFiltrar();
	}
	private void CartaoTrilhaFiltrar(
	) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorTransacao.TransacaoCartao
			lo_transacao_cartao = io_transaction.TransacaoCartaoGet();
		boolean
			lb_coletado_trilha1 =
				lo_transacao_cartao != null &&
				lo_transacao_cartao.ih_cartao_trilha1 != null,
			lb_coletado_trilha2 =
				lo_transacao_cartao != null &&
				lo_transacao_cartao.ih_cartao_trilha2 != null;
	}

	// Returns the position in the track right after the card number, or -1 if the track does not hold that number.
	private int PosicaoAposNumeroCartaoVerificar(
		String as_trilha,
		String as_cartao_numero,
		boolean ab_caracter_indicador_formato
	) {
		String
			ls_trilha_numero = "";
		char
			ls_char;
		int
			ln_posicao = 0,
			ln_trilha_length = as_trilha.length(),
			ln_cartao_numero_length = as_cartao_numero.length();
		// Stops once as many digits as the card number has are gathered, so the position ends
		// right after the last number digit. A letter is skipped only at position 0 and only when
		// the format flag is set. Whitespace is skipped only after the first digit. Any other
		// character ends the scan.
		for (
			;
			ln_posicao < ln_trilha_length
			&&
			ls_trilha_numero.length() < ln_cartao_numero_length;
			ln_posicao++)
			if (
				Character.isDigit(
					ls_char = as_trilha.charAt(ln_posicao)
				)
			)
				ls_trilha_numero += ls_char;
			else if (
				ab_caracter_indicador_formato &&
				Character.isLetter(ls_char) &&
				ln_posicao == 0
			)
				continue;
			else if (
				Character.isWhitespace(ls_char) &&
				ls_trilha_numero.length() != 0
			)
				continue;
			else
				break;
		// A track whose leading digits differ from the card number, including a shorter one,
		// yields -1.
		if (!as_cartao_numero.equals(ls_trilha_numero))
			ln_posicao = -1;
		return ln_posicao;
	}

	private void CartaoLidoDataValidadeFiltrar(
		VeSInteger
			an_cartao_tipo,
		VBIDatetime
			ad_cartao_validade
	) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoPesquisarException
			lo_ex_cartao_validade =
				null;
		// The validity error is held back, not thrown, so the parameter entries can first be
		// narrowed to those that do not demand a valid expiry.
		try {
			this.CartaoValidadeConsistir(
				ad_cartao_validade,
				true
			);
		} catch (
			DalbeTorConfiguracaoPesquisar.
				DalbeTorConfiguracaoPesquisarException
					ao_ex_pesquisar
		) {
			lo_ex_cartao_validade = ao_ex_pesquisar;
		}
		boolean
			lb_cartao_magnetico;
		// Any card type outside the five listed raises IllegalArgumentException before the indices
		// are touched.
		if (
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC
			) == 0
		)
			lb_cartao_magnetico = true;
		else if (
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_EASY_ENTRY
			) == 0
			||
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_EMV
			) == 0
			||
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V1
			) == 0
			||
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V3
			) == 0
		)
			lb_cartao_magnetico = false;
		else
			throw new IllegalArgumentException(
				"'an_cartao_tipo' inválido (" +
					an_cartao_tipo.format() +
						")"
			);
		if (
			lo_ex_cartao_validade != null
		) {
			// Drops every parameter index whose configuration requires the expiry check for this
			// card kind. Magnetic cards use the read-card flag. Chip, easy-entry and TIBC cards
			// use the chip flag.
			io_parametro_index_manager.ArrayIndexLoop(
				lb_cartao_magnetico
				?
					new ArrayIndexLoopInteraction(null) {
						public void InteractionExecute(
							int an_interaction_counter,
							Object ao_index,
							Map ao_mp_variables
						) throws DalbeTorConfiguracaoPesquisar.
								DalbeTorConfiguracaoPesquisarException
						{
							int[]
								ln_index = (int[]) ao_index;
							if (
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_lido_verificar !=
										null
								&&
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_lido_verificar
							) {
								IndexDrop();
							}
						}
					}
				:
					new ArrayIndexLoopInteraction(null) {
						public void InteractionExecute(
							int an_interaction_counter,
							Object ao_index,
							Map ao_mp_variables
						) throws DalbeTorConfiguracaoPesquisar.
								DalbeTorConfiguracaoPesquisarException
						{
							int[]
								ln_index = (int[]) ao_index;
							if (
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_chip_verificar !=
										null
								&&
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_chip_verificar
							) {
								IndexDrop();
							}
						}
					},
				true
			);
			// If the commit fails, the held validity error is thrown in place of the commit's own
			// error. The state advances only when some parameters survive.
			try {
				io_parametro_index_manager.Commit(true);
				this.EstadoProximoIr();
			} catch (
				DalbeTorConfiguracaoPesquisarException ao_ex_pesquisar
			) {
				throw lo_ex_cartao_validade;
			}
		}
	}
    
    public Object[] ProdutoDisponivelGet(DalbeTorPinpad ao_pinpad)												
   			//--------------------------------------------------------------------------------------------------------------
       		// Método..............: ProdutoDisponivelGet
   			// Descrição...........: Busca Produto
    		// Retorno.............: Produtos disponíveis
       		// Parâmetros..........:
			// 		DalbeTorPinpad ao_pinpad	- Pinpad
       		//--------------------------------------------------------------------------------------------------------------
    		throws DalbeTorConfiguracaoPesquisarException										
	{
        int ln_index						                        = 0;
        java.util.HashSet lo_chip_produtos	                        = new java.util.HashSet();
        java.util.HashSet lo_bits_produtos	                        = new java.util.HashSet();
        java.util.HashSet lo_parametro_produtos	                    = new java.util.HashSet();
        List lo_produtos_disponiveis				                = null;
        String ls_cartao_numero					                    = null;
        DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao_coleta = null;
        VeSInteger lo_card_bin 										= null;
        DalbeTorValorLojaParametroConfiguracao loValorLojaParametro = null;
        boolean lb_parametros_usar					                = false;
        
        // Products are restricted by the chip only for chip-based card types, and only when
        // network, card type and record index are all present. Otherwise lo_chip_produtos stays
        // empty and imposes no filter.
        if (ao_pinpad != null && ao_pinpad.in_cartao_tipo != null && ao_pinpad.in_cartao_rede_adquirente != null && ao_pinpad.in_cartao_registro_indice != null && 
			(VeSPinpadCompartilhado.CARTAO_TIPO_EMV.compareTo(ao_pinpad.in_cartao_tipo) == 0 ||
			VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V1.compareTo(ao_pinpad.in_cartao_tipo) == 0 ||
			VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V3.compareTo(ao_pinpad.in_cartao_tipo) == 0 ||
			VeSPinpadCompartilhado.CARTAO_TIPO_EASY_ENTRY.compareTo(ao_pinpad.in_cartao_tipo) == 0 ||
			VeSPinpadCompartilhado.CARTAO_TIPO_EMV_CONTACTLESS.compareTo(ao_pinpad.in_cartao_tipo) == 0))
        {
        		// The network index comes from the acquirer and record index, and then locates the
        		// AID entry inside that network's chip table. Both indexes are used unchecked, so
        		// they must be valid for the configuration.
        		int ln_rede_index = EMVIndexToNet(ao_pinpad.in_cartao_rede_adquirente.intValue(), ao_pinpad.in_cartao_registro_indice.intValue() );
        		int ln_aid_index = AIDIndexToArrayIndex(ln_rede_index, ao_pinpad.in_cartao_registro_indice.intValue());
	            	// Narrows the transaction to the card's network before any product is
	            	// gathered.
	            	TransacaoRedeFiltrar(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.is_rede);
	
	            	// An AID already present on the transaction is kept. The configured AID is
	            	// used only when the value is null or empty.
	            	io_transaction.TransacaoCartaoGet().is_aid = io_transaction.TransacaoCartaoGet().is_aid != null && !io_transaction.TransacaoCartaoGet().is_aid.isEmpty() ?
	            		io_transaction.TransacaoCartaoGet().is_aid : ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_aid_index].is_application_identifier;
	
	        	String tipoCartao = ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_aid_index].is_tipo_cartao;
	            	io_transaction.TransacaoCartaoGet().ib_offline_rejeitada_enviar = ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_aid_index].ib_rejeitada_host_enviar == null ? false : ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_aid_index].ib_rejeitada_host_enviar.booleanValue(); 
	            
	            for(int ln_chip=0; ln_chip < ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip.length; ln_chip++)    
	            {
	                // Only chip entries with the card's AID index, a non-null administradora and
	                // the same card type, ignoring case, supply allowed products.
	                if(ao_pinpad.in_cartao_registro_indice.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_chip].in_aid_index) == 0)
	                {
	                    if(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_chip].is_administradora!=null && 
	                    		tipoCartao.equalsIgnoreCase(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_chip].is_tipo_cartao))	
	                    {
	                        lo_chip_produtos.add(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[ln_chip].is_produto);
	                    }
	                }
	            }
        }
        lo_combinacao_coleta = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        ln_index = 0;
        // The loop walks every bit index and exits only through the return or throw inside the
        // first block, once ln_index passes the last entry.
        while(true)
        {
            if(ln_index >= BitIndexGet().length)
            {
                if(lb_parametros_usar && TransacaoGet().TransacaoCartaoGet() != null && TransacaoGet().TransacaoCartaoGet().is_cartao_numero != null)
                {
                    // Passing the card number through VeSInteger and back to a string normalizes
                    // it before the prefix is cut. The prefix length still comes from the raw
                    // is_cartao_numero, so both strings must have the same length.
                    ls_cartao_numero = (new VeSInteger(TransacaoGet().TransacaoCartaoGet().is_cartao_numero)).toString();
                    final HashSet<String> bandeiraValorLojaParametro = new HashSet<String>();
                    for(int ln_parametro=0; ln_parametro < ParametrosIndexGet().length; ln_parametro++)
                    {
                    	loValorLojaParametro = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_parametro][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_parametro][1]]; 
                        // The card number is cut to the length of in_bin_de so that it compares
                        // with both range ends at the same digit count. For example, card
                        // 4111111111111111 against in_bin_de 411111 gives 411111. A card no longer
                        // than in_bin_de is compared whole.
                        if (TransacaoGet().TransacaoCartaoGet().is_cartao_numero.length() > loValorLojaParametro.in_bin_de.length())
                        {
                        	lo_card_bin = new VeSInteger(ls_cartao_numero.substring(0, loValorLojaParametro.in_bin_de.length()));
                        }
                        else
                        {
                        	lo_card_bin = new VeSInteger(ls_cartao_numero);
                        }
                        LOGGER.info("Produtos encontrados {}" ,Arrays.toString(lo_bits_produtos.toArray()));
                        // A parameter contributes its product only when the card BIN falls inside
                        // [in_bin_de, in_bin_ate] inclusive and the "produto-rede" key was already
                        // offered by a bit entry. The BIN path therefore never adds a product that
                        // the bits did not allow.
                        if((lo_card_bin.compareTo(loValorLojaParametro.in_bin_de) >= 0) && (lo_card_bin.compareTo(loValorLojaParametro.in_bin_ate) <= 0) && !lo_bits_produtos.isEmpty() && 
                                lo_bits_produtos.contains((new StringBuilder()).append(loValorLojaParametro.is_produto).append("-").append(loValorLojaParametro.is_rede)
                                    .toString()))
                        {
                            bandeiraValorLojaParametro.add(loValorLojaParametro.is_administradora);
                            lo_parametro_produtos.add((new StringBuilder()).append(loValorLojaParametro.is_produto).append("-").append(loValorLojaParametro.is_rede)
                                .toString());
                        }
                        LOGGER.info("Bandeiras encontradas na configuracao de BINs {}", Arrays.toString(bandeiraValorLojaParametro.toArray()));
                        
                        // No cancelamento de conta a pagar o produto não é coletado
                        lo_combinacao_coleta.Add(loValorLojaParametro.is_rede, 1, 
                        		loValorLojaParametro.is_produto != null && 
                        		DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && 
                        		DalbeTorUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction.is_tipo_original) ? Boolean.FALSE : (loValorLojaParametro.is_produto != null));
                    }

                    // The BIN path returns only the matched parameter products, which may be empty
                    // even when bit products exist.
                    lo_produtos_disponiveis = Arrays.asList(lo_parametro_produtos.toArray());
                } else
                {
                    // Without parameters, every selected network is registered as collectable and
                    // all bit products are offered.
                    for(int ln_index1 = 0; ln_index1 < RedeIndexGet().length; ln_index1++)
                        lo_combinacao_coleta.Add(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_index1]].io_valor_loja_rede.is_rede, 1, Boolean.valueOf(true));

                    lo_produtos_disponiveis = Arrays.asList(lo_bits_produtos.toArray());
                }
                try
                {
                    // The product list must be collected unless the combination result is
                    // RESULTADO_COLETA_IGNORADA. If it is ignored, at most one product is allowed.
                    // If collection is required, at least one product must exist.
                    boolean lb_coletar = lo_combinacao_coleta.Result() != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
                    // Sorting with so_ordenador fixes the order in which products are presented.
                    java.util.Collections.sort(lo_produtos_disponiveis, so_ordenador);
                    Object lo_produto_disponivel[] = lo_produtos_disponiveis.toArray();
                    boolean lb_consistente = true;
                    if(!lb_coletar)
                    {
                        if(lo_produto_disponivel.length > 1)
                            lb_consistente = false;
                    } else
                    if(lo_produto_disponivel.length < 1)
                        lb_consistente = false;
                    // When a chip restricted the products, the error names the first chip product.
                    // HashSet order is unspecified, so the product named in the message can vary.
                    if(!lb_consistente)
                        if(lo_chip_produtos.size() > 0)
                            throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(94), new Object[] {
                                lo_chip_produtos.iterator().next()
                            }, false));
                        else
                            throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há produto disponível para esta transação.");
                    
                    return lo_produto_disponivel;
                }
                catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
                {
                    throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Problemas na verificação de opções para a lista 'Produto'.", ao_ex_invalid_combination);
                }
            }
            // Once any collected bit entry has a null or true ib_parametro_obrigatorio_usar flag,
            // the flag stays true for the rest of the scan. When the scan ends it selects the
            // BIN-parameter path instead of the network path.
            lb_parametros_usar = lb_parametros_usar ? lb_parametros_usar : 
            	ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].ib_parametro_obrigatorio_usar == null || ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].ib_parametro_obrigatorio_usar.booleanValue();
            
            // Entry type 0 carries the bit flow's ib_collect flag for product collection. It is
            // registered for every bit index, whether or not the product below is accepted.
            lo_combinacao_coleta.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].produto_rede.ib_collect);
            
            // Only products whose flow collects are offered. A non-empty chip product set acts as
            // a whitelist, and an empty set accepts every product. Keys have the form
            // "produto-rede".
            if(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].produto_rede.ib_collect)
                if(lo_chip_produtos.isEmpty() || lo_chip_produtos.contains(DalbeTorUtil.ProdutoGet(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]])))
                    lo_bits_produtos.add((new StringBuilder()).append(DalbeTorUtil.ProdutoGet(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]])).append("-").append(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede).toString());
            ln_index++;
        }
                
    }
    
    /**
     * Copies the operator, bonus and key of the first value band that matches onto the telephone
     * transaction, then stops. A null in_parametro_sequencial accepts any parameter. If nothing
     * matches, the transaction is left unchanged.
     */
    public void TelefoneTransacaoSet()															
   			//--------------------------------------------------------------------------------------------------------------
       		// Method...................: TelefoneTransacaoSet
   			// Description.........: Telefone Transação
       		//--------------------------------------------------------------------------------------------------------------
    		
	{
   	    for(int ln = 0; ln < ParametrosIndexGet().length; ln++)
        {
            if(TransacaoGet().in_parametro_sequencial == null || TransacaoGet().in_parametro_sequencial.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
            {
                for(int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++)
                {
                    // A band is skipped when the top-up value is outside [min, max] inclusive. It
                    // is also skipped when a category is set on the transaction and differs from
                    // the band's category. A null category matches every band.
                    if(TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) < 0 || TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) > 0 || (TransacaoGet().TransacaoTelefoneGet().is_telefone_categoria_recarga == null ? false : !TransacaoGet().TransacaoTelefoneGet().is_telefone_categoria_recarga.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria)))
                        continue;
                    TransacaoGet().TransacaoTelefoneGet().is_telefone_concessionaria = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_concessionaria;
                    TransacaoGet().TransacaoTelefoneGet().in_telefone_bonus          = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_bonus;
                    TransacaoGet().TransacaoTelefoneGet().is_telefone_chave          = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_chave;
                    return;
                }

            }
        }
	}
        
    /**
     * Returns the largest configured number length minus 2, and returns 0 when no band defines a
     * length.
     */
    public int TransacaoTelefoneTamanhoNumeroColetar()												
    		//--------------------------------------------------------------------------------------------------------------
       		// Método..............: TransacaoTelefoneTamanhoNumeroColetar
    		// Descrição...........: Busca Tamanho de Números Suportados
    		// Retorno.............: Tamanho do Número
       		// Parâmetros..........: 
       		//--------------------------------------------------------------------------------------------------------------
        throws DalbeTorConfiguracaoPesquisarException								
	{   
        int ln_digitos = 0;
        for(int ln_1 = 0; ln_1 < ParametrosIndexGet().length; ln_1 ++)
        {
            for(int ln_2 = 0; ln_2 < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].io_telefone_valores.length; ln_2 ++)
            {
                // The comparison uses the already reduced ln_digitos. With lengths 11 and 10, 11
                // gives 9, and then 10 > 9 gives 8, so a later smaller value can replace the
                // result. The result depends on order.
                if((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].io_telefone_valores[ln_2].in_telefone_recarga_tamanho_numero != null) && 
                    (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].io_telefone_valores[ln_2].in_telefone_recarga_tamanho_numero.compareTo(ln_digitos) > 0))
                    ln_digitos = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].io_telefone_valores[ln_2].in_telefone_recarga_tamanho_numero.intValue() - 2;
            }
        }
        return ln_digitos;
	}
    
    /**
     * The number is collected unless the combination of per-flow flags (type 0) and parameter
     * networks (type 1, always true) resolves to RESULTADO_COLETA_IGNORADA.
     */
    public boolean TransacaoTelefoneNumeroColetaVerificar()
   			//--------------------------------------------------------------------------------------------------------------
       		// Método..............: TransacaoTelefoneNumeroColetaVerificar
   			// Descrição...........: Verifica se o número do telefone deve ser coletado
       		//--------------------------------------------------------------------------------------------------------------
    		throws DalbeTorConfiguracaoPesquisarException														
    {
    	DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln = 0; ln < BitIndexGet().length; ln++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_numero.ib_collect);

        for(int ln_1 = 0; ln_1 < ParametrosIndexGet().length; ln_1 ++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_rede.is_rede, 1, Boolean.valueOf(true));

        Object lo_result;
        try
        {
            lo_result = lo_combinacao.Result();
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_combinacao)
        {
            throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do número do telefone.", ao_ex_combinacao);
        }
        
        boolean lb_collect = lo_result != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
        return lb_collect; 
    }
        
    /**
     * Keeps only the parameters whose area-code list contains the given code. Parameters without
     * any area-code list are always kept. Null entries in a list are skipped.
     */
    public void TelefoneCodigoAreaFiltrar(VeSInteger an_telefone_codigo_area)						
   			//--------------------------------------------------------------------------------------------------------------
       		// Método..............: TelefoneCodigoAreaFiltrar
   			// Descrição...........: Filtra por Código de Área
       		// Parâmetros..........:
			//		VeSInteger an_telefone_codigo_area - Código da Área
       		//--------------------------------------------------------------------------------------------------------------
    		throws DalbeTorConfiguracaoPesquisarException										
    {
  		ArrayList lo_temp = new ArrayList();
  		boolean loCodigoAreaEncontrado;
  		
  		try
	    {
  	        for(int ln_1 = 0; ln_1 < ParametrosIndexGet().length; ln_1++)
	    	{
  	        	if(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].in_telefone_codigo_area != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].in_telefone_codigo_area.length > 0)
	        	{
	            	loCodigoAreaEncontrado = false;
		  	  		for(int ln_2 = 0; ln_2 < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].in_telefone_codigo_area.length; ln_2++)
		            {
		              	if(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].in_telefone_codigo_area[ln_2] != null && an_telefone_codigo_area.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].in_telefone_codigo_area[ln_2]) == 0)
		              	{
		              		loCodigoAreaEncontrado = true;
		              		break;
		              	}
		            }
		  	  		if(loCodigoAreaEncontrado)
		  	  		{
		  	  			lo_temp.add(ParametrosIndexGet()[ln_1]);
		  	  		}
	        	}
	        	else
	        	{
	                lo_temp.add(ParametrosIndexGet()[ln_1]);
	        	}
	        }
	
	      	// An empty result throws and leaves ParametrosIndex unchanged. The throw happens
	      	// before the set is replaced.
	      	if (lo_temp.isEmpty())
	      	{
	          throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException((new StringBuilder()).append("Código de área inexistente (").append(an_telefone_codigo_area).append(").")
	              .toString());
	      	}
	      	// The index array is replaced with an array sized to the survivors, then filled from
	      	// lo_temp, and the search advances one state.
	      	ParametrosIndexSet(new int[lo_temp.size()][]);
	      	lo_temp.toArray(ParametrosIndexGet());
	      	lo_temp.clear();
	      	EstadoProximoIr(false);
	    }
	    catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
	        // This rethrow keeps the specific message. Any other exception, such as a null code or
	        // a bad index, is wrapped instead.
	        throw ex; } catch (Exception ex) {
	      	throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Problemas na filtragem de Código de Área : ", ex);
	    }
    }

	public boolean TransacaoTelefoneDDDColetaVerificar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		final Object lo_result;

		lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

		// Verifica os pontos de coleta na configuração
		for (int ln = 0; ln < BitIndexGet().length; ln++) {
			// Group 0 receives, per network, the DDD collect flag of each selected flow; group 1
			// below marks every network that still has a parameter. The combination decides from
			// both groups together.
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede,
							0,
							ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_codigo_ddd.ib_collect
							);
		}

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.is_rede,
							1,
							Boolean.TRUE);
		}
		try {
			lo_result = lo_combinacao.Result();
		} catch (final VeSCombination.VeSInvalidCombinationException ao_ex_combinacao) {
			// An inconsistent mix of flags across networks is reported as a search error, keeping
			// the cause attached.
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do DDD.", ao_ex_combinacao);
		}

		// Identity comparison: only the exact RESULTADO_COLETA_IGNORADA instance counts as "do not
		// collect", so any other result, including an equal but distinct object, means collect.
		return (lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);
	}

	/**
	 * Returns a check-digit count from the selected parameters, or ZERO when none defines a count
	 * above zero. A null count is skipped.
	 */
	public VeSInteger TransacaoTelefoneDigitoVerificadorColetar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		VeSInteger ln_digitos = VeSInteger.ZERO;

		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade != null &&
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade.compareTo(ln_digitos) > 0)
			{
				ln_digitos = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
				  .in_telefone_digito_verificador_quantidade;
				// The loop stops at the first count above the running value, which starts at ZERO,
				// so the result is the first positive count in index order, not the largest. With
				// counts 1 then 2 the answer is 1.
				break;
			}
		}
		return ln_digitos;
	}

	/**
	 * Only the last selected flow decides: each pass overwrites the flag, so with flags true,
	 * false the result is false. With no selected flows the result is false.
	 */
	public boolean TelefoneNumeroConfirmacaoNecessidadeVerificar()
	{
		boolean lb_verifica;

		lb_verifica = false;
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			lb_verifica = ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].telefone_numero.ib_retype;
		}
		return lb_verifica;
	}

	/**
	 * Determina se é necessário realizar a coleta do dígito verificador após a informação
	 * do telefone.
	 */
	public boolean TransacaoTelefoneDigitoVerificadorColetaVerificar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		boolean lb_collect = false;

		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			// Any selected parameter with a positive check-digit count turns collection on; null
			// counts are ignored.
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade != null &&
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]]
			                      .in_telefone_digito_verificador_quantidade.compareTo(new Short("0").shortValue()) > 0)
			{
				lb_collect = true;
			}
		}
		return lb_collect;
	}

	public boolean TransacaoTelefoneValorColetaVerificar()
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		final Object lo_result;

		lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

		// Verifica os pontos de coleta na configuração
		for (int ln = 0; ln < BitIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede,
							0,
							ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_valor.ib_collect
							);
		}

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			// This group reads is_rede from the store parameter entry, whereas the DDD and number
			// checks read it from io_valor_loja_rede; the two sources feed the same combination.
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede,
							1,
							Boolean.TRUE);
		}
		try {
			lo_result = lo_combinacao.Result();
		} catch (final VeSCombination.VeSInvalidCombinationException ao_ex_combinacao) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do Valor.", ao_ex_combinacao);
		}

		return (lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);
	}

	/**
	 * Returns the top-up message of the first parameter with a value range that holds the
	 * transaction amount. When the transaction fixes a parameter sequence, only that parameter is
	 * considered. Returns null when nothing matches.
	 */
	public String TelefoneMensagemGet() {
		String ls_telefone_mensagem;

		ls_telefone_mensagem = null;
		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			// Caso o parâmetro tenha sido definido, a informação detalhada usa como referência o parâmetro definido
			if (TransacaoGet().in_parametro_sequencial == null ||
				TransacaoGet().in_parametro_sequencial.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
			{
				for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++) {
					// Both range limits are inclusive. A null category on the transaction matches
					// any range, so the first range by amount wins; otherwise the range category
					// must be equal.
					if (TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) >= 0 &&
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) <= 0 &&
						(
							TransacaoGet().TransacaoTelefoneGet().is_telefone_categoria_recarga == null ||
							TransacaoGet().TransacaoTelefoneGet().is_telefone_categoria_recarga.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria)
						)
					)
					{
						ls_telefone_mensagem = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_telefone_recarga_mensagem;
						return ls_telefone_mensagem;
					}
				}
			}
		}
		return ls_telefone_mensagem;
	}

	/**
	 * Collects the distinct non-null categories of the ranges that hold the transaction amount,
	 * sorted with so_ordenador. The set removes duplicates across parameters.
	 */
	public Object[] TransacaoTelefoneCategoriaRecargaCarregar(
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		HashSet lo_st_categorias;
		Object[] lo_opcoes;
		List lo_valores_disponiveis;

		lo_st_categorias = new HashSet();

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			if (TransacaoGet().in_parametro_sequencial == null ||
				TransacaoGet().in_parametro_sequencial.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
			{
				for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++) {
					if (TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) >= 0 &&
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) <= 0 &&
						(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria != null
						)
					)
					{
						lo_st_categorias.add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria);
					}
				}
			}
		}
		// Arrays.asList wraps the array with a fixed size, which is enough for an in-place sort.
		lo_valores_disponiveis = Arrays.asList(lo_st_categorias.toArray());

		Collections.sort(lo_valores_disponiveis, DalbeTorConfiguracaoClient.so_ordenador);
		// An empty result is returned as a new empty array, not null, so callers can test the
		// length.
		lo_opcoes = new Object[0];
		if (!lo_st_categorias.isEmpty()) {
			lo_opcoes = lo_valores_disponiveis.toArray();
		}
		return lo_opcoes;
	}

	/**
	 * True as soon as a range holding the amount has a category. The break leaves only the inner
	 * loop, but the outer loop can only set the flag to true again, so the answer stays the same.
	 */
	public boolean TransacaoTelefoneCategoriaRecargaColetaVerificar(
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		boolean lb_coletar;

		lb_coletar = false;

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			if (TransacaoGet().in_parametro_sequencial == null ||
				TransacaoGet().in_parametro_sequencial.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_sequencial) == 0)
			{
				for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores.length; ln_valores++) {
					if (
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min) >= 0 &&
						TransacaoGet().TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max) <= 0 &&
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_telefone_valores[ln_valores].is_telefone_recarga_valor_categoria != null
					)
					{
						lb_coletar = true;
						break;
					}
				}
			}
		}
		return lb_coletar;
	}

	/**
	 * Lists the operators offered. A parameter with no network, or one whose network equals the
	 * transaction network, adds the bare operator name; a parameter for another network adds
	 * "operator-network", for example "X-Y". Entries lacking either part are skipped.
	 */
	public Object[] TransacaoTelefoneOperadoraCarregar()
		throws DalbeTorConfiguracaoPesquisarException
	{
		HashSet lo_st_operadora;
		List lo_operadoras_disponiveis;

		lo_st_operadora = new HashSet();

		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			if (
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede == null ||
				(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede != null &&
				 io_transaction.is_rede != null &&
				 io_transaction.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)
				)
			) {
				// On this branch the operator name can be null and is still added to the set.
				lo_st_operadora.add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_concessionaria);
			} else {
				if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_concessionaria == null ||
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede == null
				)
				{
					continue;
				}
				lo_st_operadora.add(
						new StringBuilder(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_concessionaria)
											.append("-")
											.append(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)
											.toString()
				);
			}
		}

		lo_operadoras_disponiveis = Arrays.asList(lo_st_operadora.toArray());

		// Natural ordering: every element must be mutually comparable, and a null element stops
		// the sort with a NullPointerException.
		Collections.sort(lo_operadoras_disponiveis);
		if (!lo_st_operadora.isEmpty()) {
			return lo_operadoras_disponiveis.toArray();
		}
		// An empty list is an error here, unlike the category loader, which returns an empty
		// array.
		throw new DalbeTorConfiguracaoPesquisarException("Não existem operadoras disponíveis para recarga.");
	}

	/**
	 * As with the number retype check, only the last selected flow decides, and an empty selection
	 * gives false.
	 */
	public boolean DDDConfirmacaoNecessidadeVerificar()
	{
		boolean lb_verifica;

		lb_verifica = false;
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			lb_verifica = ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].telefone_codigo_ddd.ib_retype;
		}
		return lb_verifica;
	}

	/**
	 * Keeps only the parameters whose operator equals the given name, then advances the state.
	 * Nothing changes when no parameter matches; an exception is thrown instead.
	 */
	public void TelefoneConcessionariaFiltrar(
			final String as_concessionaria_nome
	)
	throws
		DalbeTorConfiguracaoPesquisarException
	{
		final ArrayList lo_temp;

		lo_temp = new ArrayList();

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
		{
			if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_concessionaria != null &&
				ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_concessionaria.equals(as_concessionaria_nome)
			)
			{
				// The row array itself is kept, not copied, so the new selection shares rows with
				// the old one.
				lo_temp.add(ParametrosIndexGet()[ln]);
			}
		}
		if (!lo_temp.isEmpty())
		{
			// The new array must be installed before toArray fills it. It has the exact size, so
			// toArray writes into this array and does not allocate a new one.
			ParametrosIndexSet(new int[lo_temp.size()][]);

			lo_temp.toArray(ParametrosIndexGet());
			lo_temp.clear();

			// The state only advances after the filtered selection is in place.
			EstadoProximoIr(false);
		} else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há parâmetros para continuar a transação.");
		}
	}

	public boolean TransacaoTelefoneOperadoraColetaVerificar()
		throws DalbeTorConfiguracaoPesquisarException
	{
		final DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		final Object lo_result;

		lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());

		// Verifica os pontos de coleta na configuração
		for (int ln = 0; ln < BitIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].is_rede,
							0,
							ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].telefone_numero.ib_collect
							);
		}

		for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
			lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.is_rede,
							1,
							Boolean.TRUE);
		}
		try {
			lo_result = lo_combinacao.Result();
		} catch (final VeSCombination.VeSInvalidCombinationException ao_ex_combinacao) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do número do telefone.", ao_ex_combinacao);
		}

		return (lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);
	}

	/**
	 * Builds the fixed top-up amounts. A range whose minimum equals its maximum gives that amount
	 * as text; any open range collapses into a single "Outros" entry. Parameters without a range
	 * list are skipped.
	 */
	public Object[] TransacaoTelefoneValoresFixosCarregar(
)
	throws
		DalbeTorConfiguracaoPesquisarException
{
	HashSet lo_st_valores;
	List lo_valores_disponiveis;

	lo_st_valores = new HashSet();

	for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
		if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores != null) {
			for (int ln_valores = 0; ln_valores < ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores.length; ln_valores++) {
				lo_st_valores.add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_min.compareTo(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max
					) == 0 ?
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_telefone_valores[ln_valores].io_telefone_recarga_valor_max.toString() :
					"Outros");
			}
		}
	}
	lo_valores_disponiveis = Arrays.asList(lo_st_valores.toArray());
	// The entries are strings, so so_ordenador decides whether "Outros" and the amounts are
	// ordered as numbers or as text.
	Collections.sort(lo_valores_disponiveis, DalbeTorConfiguracaoClient.so_ordenador);
	if (!lo_st_valores.isEmpty())
	{
		return lo_valores_disponiveis.toArray();
	}
	throw new DalbeTorConfiguracaoPesquisarException("Não existem valores disponíveis para recarga.");
}
    public boolean CartaoNumeroColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        boolean lb_collect;
        // Cancelling a digital payment never collects the card number, whatever the configuration
        // says.
        if(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && DalbeTorUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(io_transaction.is_tipo_original))
        {
            lb_collect = false;
        } else
        if(DalbeTorUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction.is_tipo))
        {
            lb_collect = false;
            // collected as soon as there is at least one account
            DalbeTorTransacao.TransacaoConta[] lo_contas = io_transaction.TransacaoContaRelacaoGet();
            // The loop body never reads the account, so the result is true exactly when the array
            // is non-empty and false for an empty array.
            for(int ln = 0;ln < lo_contas.length;ln++)
            {
                lb_collect = true;
            }
        } else
        {
            // Slot 0 takes the per-flow collect flags and slot 1 is forced true, so only the flow
            // configuration decides the outcome.
            DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
            for(int ln_index = 0;ln_index < BitIndexGet().length;ln_index++)
            {
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].cartao_numero.ib_collect);
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 1, Boolean.TRUE);
            }

            try
            {
                Object lo_result = lo_combinacao.Result();
                // Any result other than the ignored marker, including a mandatory or optional one,
                // counts as collecting.
                lb_collect = lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            }
            catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
            {
                // An inconsistent combination of flags is reported as a search configuration
                // error, keeping the original exception as the cause.
                throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'N\372mero do Cart\343o'.", ao_ex_invalid_combination);
            }
        }
        // When the field is not collected, any previous card number filter is cleared so it cannot
        // restrict the search.
        if(!lb_collect)
            CartaoNumeroFiltrar(null);
        return lb_collect;
    }

    public boolean TelefoneDigitoVerificadorConfirmacaoNecessidadeVerificar()
    {
        boolean lb_verifica = false;
        // Each iteration overwrites the flag, so only the last bit index decides; with no bit
        // indexes the answer is false.
        for(int ln_index = 0;ln_index < BitIndexGet().length; ln_index++)
        {
            lb_verifica = ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].telefone_codigo_ddd.ib_retype;
        }

        return lb_verifica;
    }

    public boolean TransacaoPrimeiraParcelaColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln_index = 0;ln_index < BitIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_1parcela.ib_collect);

        // With no financing chosen yet, every first-installment option is offered to the
        // combination, so any of them can enable collection.
        if(io_transaction.is_financiado == null)
        {
            for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
            {
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_1parcela_digitar );
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_1parcela_digitar);
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_venda_cdc_1parcela_predatar);
            }

        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado))
        {
            // A financed card query uses the CDC post-dating flag rather than the administrator
            // typing flag.
            if(!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(io_transaction.is_tipo))
            {
                for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_1parcela_digitar);

            } else
            {
                for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_venda_cdc_1parcela_predatar);

            }
        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado))
        {
            for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_1parcela_digitar);

        }
        // Cash payment of accounts forces Redecard's slot 1 to false, suppressing collection for
        // that network.
        if(ContaPagamentoDinheiro())
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
        try
        {
            // When the combination says the field is ignored, the first installment filter is
            // cleared before returning.
            boolean lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            if(!lb_collect)
                TransacaoPrimeiraParcelaFiltrar(null);
            return lb_collect;
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'Data 1\252 parcela'", ao_ex_invalid_combination);
        }
    }

    public boolean TransacaoPrimeiraParcelaValorColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_1parcela.ib_collect);

        // Only the store-financed down payment typing flag feeds slot 1 here, regardless of the
        // financing type.
        for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_entrada_digitar);

        if(ContaPagamentoDinheiro())
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
        try
        {
            boolean lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            if(!lb_collect)
                TransacaoPrimeiraParcelaValorFiltrar(null);
            return lb_collect;
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas na verifica\347\343o da coleta do campo 'Valor da Primeira Parcela'.", ao_ex_invalid_combination);
        }
    }

    public boolean TaxaServicoColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].taxa_servico.ib_collect);

        // Without parameter rows the combination is told so directly instead of receiving slot 1
        // values.
        if(getParametroUsar())
        {
            for(int ln = 0; ln < ParametrosIndexGet().length; ln++)
            {
                // Redecard and Userede additionally require the air company flag
                if(!DalbeTorUtil.TRANSACAO_REDE_REDECARD.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede) && !DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede))
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico.booleanValue() && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max.shortValue() > 0));
                else
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico.booleanValue() && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max.shortValue() > 0) && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_air_company != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_air_company.booleanValue());

                // This sits inside the loop, so for cash account payments the Redecard false entry
                // is added once per parameter row.
                if(ContaPagamentoDinheiro())
                    lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
            }

        } else
        {
            TransacaoSemParametrosIndicar(lo_combinacao);
        }
        try
        {
            Object lo_resultado = lo_combinacao.Result();
            if(lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA)
                return true;
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas na verifica\347\343o da coleta do campo 'Taxa de Servico'.", ao_ex_combination);
        }
        // Reached only when the combination reports the field as ignored.
        return false;
    }

   public VeSDecimal ValorEntradaMaximoGet()
        throws DalbeTorConfiguracaoPesquisarException
    {
        // Starts at zero only so the first comparison has an operand; row 0 always overwrites it,
        // and with no parameter rows the result stays zero.
        VeSDecimal ln_valor_maximo = new VeSDecimal(0L);
        if(io_transaction.is_financiado == null)
        {
            // The loop stops as soon as the running maximum becomes null, because null means
            // unlimited and nothing can raise it further.
            for(int ln = 0; ln < ParametrosIndexGet().length && ln_valor_maximo != null; ln++)
            {
                // A null limit on any row other than the first also replaces the running value,
                // and the null then ends the loop, so one unbounded row makes the whole result
                // null, meaning no limit.
                if(ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max.compareTo(ln_valor_maximo) > 0)
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max;
                // When the running maximum is still bounded, a missing or larger administrator
                // limit on this row assigns the store limit of the same row, not the administrator
                // limit.
                if(ln_valor_maximo != null && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max.compareTo(ln_valor_maximo) > 0))
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max;
            }

        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado))
        {
            // Establishment-financed transactions consider only the store down payment limit.
            for(int ln = 0; ln < ParametrosIndexGet().length && ln_valor_maximo != null; ln++)
                if(ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max.compareTo(ln_valor_maximo) > 0)
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max;

        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado))
        {
            // Administrator-financed transactions consider only the administrator down payment
            // limit.
            for(int ln = 0; ln < ParametrosIndexGet().length && ln_valor_maximo != null; ln++)
                if(ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max.compareTo(ln_valor_maximo) > 0)
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max;

        }
        // The down payment is the total minus installments times the per-installment value, the
        // first explicit installment or the minimum. Example: total 1000, 3 installments of 300
        // gives 100, which fails against a maximum of 50. A null maximum skips this check.
        if(io_transaction.in_parcelas != null && ln_valor_maximo != null && io_transaction.in_valor.subtract((io_transaction.in_parcela_valor != null ? io_transaction.in_parcela_valor[0] : TransacaoParcelaValorMinimoGet()).multiply(io_transaction.in_parcelas.longValue())).compareTo(ln_valor_maximo) > 0)
            throw new DalbeTorConfiguracaoPesquisarException((new StringBuilder()).append("Problemas ao buscar o valor maximo de entrada : ").append(ln_valor_maximo).toString());
        // The result is cached in the field before returning, so the field holds whatever the last
        // successful call produced, including null.
        in_valor_maximo_entrada = ln_valor_maximo;
        return in_valor_maximo_entrada;
    }

	/**
	 * Keeps only the BIT entries whose entry-value collect flag equals ab_coletado, then advances
	 * the state. It throws rather than advancing when nothing is left.
	 */
	private void ValorEntradaFiltrar(boolean ab_coletado) throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_buffer = new ArrayList();
		int[][] ln_bits_index = null;
		
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			// Each BitIndexGet() row is a path into the configuration: [parameter, BIT entry,
			// flow].
			if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_entrada.ib_collect == ab_coletado) {
				lo_vt_buffer.add(BitIndexGet()[ln_index]);
			}
		}
		
		// Verifica se restaram BITs
		if (!lo_vt_buffer.isEmpty()) {
			// The array is sized exactly to the buffer, so toArray fills it in place instead of
			// allocating a new one.
			ln_bits_index = new int[lo_vt_buffer.size()][];
			lo_vt_buffer.toArray(ln_bits_index);
			
			// Seta novos valores de bits
			BitIndexSet(ln_bits_index);
			
			// Avança para o próximo estado
			EstadoProximoIr();
		} else {
			// Advancing with an empty BIT set would leave nothing to transact with, so this stops
			// the transaction here.
			throw new DalbeTorConfiguracaoPesquisarException("N\u00e3o h\u00e1 BITs que possibilitem continuar a transa\u00e7\u00e3o.");
		}
	}
	
	/**
	 * Returns the smallest configured minimum entry value for the current financing mode. It
	 * returns null when there is no usable minimum, and it also caches the result in
	 * in_valor_minimo_entrada.
	 */
	public VeSDecimal ValorEntradaMinimoGet() {
		VeSDecimal ln_valor_minimo = new VeSDecimal(0L);
		
		// With no financing mode chosen, both the store and the administrator minimums take part.
		if (io_transaction.is_financiado == null) {
			for (int ln = 0; ln < ParametrosIndexGet().length && ln_valor_minimo != null; ln++) {
				// The first row is always taken as the starting value. After that, a null minimum
				// on any row replaces the running value, and the loop condition then stops the
				// search. So one row without a minimum makes the whole result "no minimum".
				if (ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min.compareTo(ln_valor_minimo) < 0) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min;
				}

				// Runs in the same pass, so the result is the smallest of both kinds. For example,
				// store 50 and administrator 30 gives 30. A null administrator value also ends the
				// search.
				if (ln_valor_minimo != null && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min.compareTo(ln_valor_minimo) < 0)) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min;
				}
			}
		} else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado)) {
			for (int ln = 0; ln < ParametrosIndexGet().length && ln_valor_minimo != null; ln++) {
				if (ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min.compareTo(ln_valor_minimo) < 0) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min;
				}
			}
		} else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado)) {
			for (int ln = 0; ln < ParametrosIndexGet().length && ln_valor_minimo != null; ln++) {
				if (ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min.compareTo(ln_valor_minimo) < 0) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min;
				}
			}
		}
		
		// A zero or negative minimum is treated the same as no minimum. Callers only ever see null
		// or a positive value.
		if (ln_valor_minimo != null && ln_valor_minimo.compareTo(0L) > 0) {
			in_valor_minimo_entrada = ln_valor_minimo;
		} else {
			in_valor_minimo_entrada = null;
		}
		
		return in_valor_minimo_entrada;
	}
	
	/**
	 * Decides whether the entry value must be collected. BIT rows vote with source 0 and parameter
	 * rows vote with source 1. The combined result also filters the BIT set.
	 */
	public boolean ValorEntradaColetaVerificar() throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
		
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			lo_combinacao.Add(
				ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede
				, 0
				, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_entrada.ib_collect
			);
		}
		
		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			// Only non-CIELO networks depend on the airline flag. CIELO votes twice, once for each
			// "entry typed" flag.
			if (!DalbeTorUtil.TRANSACAO_REDE_CIELO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)) {
				if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_air_company != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_air_company) {
					// For airline GETNETLAC, the vote follows the boarding-fee flag, and null
					// counts as false. USEREDE always votes to collect. Other airline networks add
					// no vote.
					if (DalbeTorUtil.TRANSACAO_REDE_GETNETLAC.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)) {
						lo_combinacao.Add(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
							, 1
							, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_taxa_embarque != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_taxa_embarque
						);
					} else if (DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)) {
						lo_combinacao.Add(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
							, 1
							, true
						);
					}
				} else {
					// Without the airline flag, a non-CIELO parameter never asks for the entry
					// value.
					lo_combinacao.Add(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
						, 1
						, false
					);
				}
			} else {
				lo_combinacao.Add(
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
					, 1
					, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_entrada_digitar != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_entrada_digitar
				);
				
				lo_combinacao.Add(
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
					, 1
					, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_entrada_digitar != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_entrada_digitar
				);
			}
		}
		
		// Cash payment adds a non-collecting REDECARD vote to the combination.
		if (ContaPagamentoDinheiro()) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		
		try {
			Object lo_resultado = lo_combinacao.Result();
			// Any result other than "ignored" means the value will be collected.
			boolean lb_collect = (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);

			// When collection is mandatory, the BIT set is left unfiltered. Otherwise only BITs
			// whose collect flag matches the outcome are kept, and an empty match throws.
			if (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA) {
				ValorEntradaFiltrar(lb_collect);
			}
			
			return lb_collect;
		} catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do 'Valor de Entrada'", ao_ex_combination);
		}
	}
	
	/**
	 * io_transaction is assigned even when it is null. Next-transaction data is copied only when
	 * requested and the transaction exists.
	 */
	public void TransactionSet(DalbeTorClient ao_client, DalbeTorTransacao ao_transaction, boolean ab_set_next_transaction_data) {
		io_transaction = ao_transaction;
			
		if (ab_set_next_transaction_data) {
			if (io_transaction != null) {
				if (ConfiguracaoDataGet().io_cfg_terminal != null) {
					io_transaction.is_estabelecimento = ConfiguracaoDataGet().io_cfg_terminal.is_estabelecimento;
					io_transaction.is_loja = ConfiguracaoDataGet().io_cfg_terminal.is_loja;
					io_transaction.is_terminal = ConfiguracaoDataGet().io_cfg_terminal.is_terminal;

					// Host name, hardware address, port and versions are recorded only when
					// terminal configuration exists.
					io_transaction.io_parametros_info = new DalbeTorParametroInfo(null, VBIMain.HOST_NAME, VBIMain.HOST_HARDWARE_ADDRESS, ao_client.ArgumentsClientGet().ApplicationPortGet(), ParametroVersionGet(), DalbeTorClient.ApplicationVersionGet().toString());
				}

				DalbeTorTransacao.NextTransactionData lo_next_transaction_data = ao_transaction.NextTransactionDataGet();
				
				for (int ln_index_rede = 0; ln_index_rede < ConfiguracaoDataGet().io_cfg_parametro.length; ln_index_rede++) {
					if (ao_transaction.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.is_rede)) {
						ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_tipo = lo_next_transaction_data.in_next_cryptograph_mode;
						// The chained assignment gives the DUKPT, DES and 3DES master-key indexes
						// the same next-transaction DUKPT index.
						ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_master_key_dukpt_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_master_key_des_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_master_key_3des_index = lo_next_transaction_data.in_next_masterkey_dukpt_index;

						new RuntimeException("Implementar atribui\u00e7\u00e3o da Working Key").printStackTrace();
					}
				}
			}
		}
	}


	public boolean ImpressaoComprovanteVerificar() throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
		boolean lb_permite_impressao = false;
		
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			// A null print flag counts as "print", for BIT rows and parameter rows alike.
			lo_combinacao.Add(
				ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede
				, 0
				, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].ib_comprovante_imprimir == null || ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].ib_comprovante_imprimir
			);
		}
		
		if (getParametroUsar()) {
			for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
				lo_combinacao.Add(
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
					, 1
					, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_imprimir == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_imprimir
				);
			}
		} else {
			// Without parameter usage, the transaction-specific votes come from
			// TransacaoSemParametrosIndicar instead of the parameter rows.
			TransacaoSemParametrosIndicar(lo_combinacao);
		}
		
		try {
			Object lo_resultado = lo_combinacao.Result();
			
			lb_permite_impressao = (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);

			// Printing is allowed only when the combination says mandatory. The value from the
			// line above is replaced here.
			if (lo_resultado == DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA) {
				lb_permite_impressao = true;
			} else {
				lb_permite_impressao = false;
			}
			
			return lb_permite_impressao;
		} catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas na verifica\u00e7\u00e3o 'Via Comprovante Imprimir'.", ao_ex_combination);
		}
	}
	
	/**
	 * Finds the first key of the mapped network with application 0 and cryptography type 3. It
	 * returns null when none matches, and throws only when the network has no cryptography type
	 * configured.
	 */
	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographDukptGet(int in_rede_EMV_index) throws DalbeTorConfiguracaoPesquisarException {

		DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
		int ln_rede_index = EMVIndexToNet(in_rede_EMV_index);

		if (ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_configuracao.in_criptografia_tipo == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Nenhum tipo de criptografia cadastrado para a rede '" + ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.is_rede + "'.");
		}

		// Procura a chave com aplicação 0 e tipo de criptografia 3
		for (int ln = 0; ln < ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher.length; ln++) {
			if (ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher[ln].in_chave_aplicacao.intValue() == 0 && ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher[ln].in_criptografia_tipo.intValue() == 3) {
				lo_wk = ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher[ln];
				break;
			}
		}
		
		return lo_wk;
	}
	
	/**
	 * Returns the network's keys that apply to the application and the connected pinpad. It
	 * returns null when the network has no keys, and an empty array when none of them match.
	 */
	private DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] PinpadHardwareCipherRetornar(int indexRede, int aplicacao, Boolean[][][] mapaChaveCriptografiaPinpad, DalbeTorPinpad pinpad) throws DalbeTorConfiguracaoPesquisarException {
		
		// The application must be a key of APPLICATION_CRYPTOGRAPH_GRUPO, because it also indexes
		// the pinpad key map.
		if (!DalbeTorUtil.APPLICATION_CRYPTOGRAPH_GRUPO.containsKey(aplicacao)) {
			throw new DalbeTorConfiguracaoPesquisarException("Tipo de aplica\u00e7\u00e3o da criptografia '" + aplicacao + "' inv\u00e1lido.");
		}
		
		DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] hardwareCiphers = null;

		if (io_cfg_data.io_cfg_parametro[RedeIndexGet()[indexRede]].io_valor_loja_rede.io_hardware_cipher != null && io_cfg_data.io_cfg_parametro[RedeIndexGet()[indexRede]].io_valor_loja_rede.io_hardware_cipher.length > 0) {

			ArrayList<DalbeTorValorLojaRedeConfiguracao.HardwareCipher> arrayCipher = new ArrayList<DalbeTorValorLojaRedeConfiguracao.HardwareCipher>();
			
			for (final DalbeTorValorLojaRedeConfiguracao.HardwareCipher chave : io_cfg_data.io_cfg_parametro[RedeIndexGet()[indexRede]].io_valor_loja_rede.io_hardware_cipher) {
				// A key with no identifier matches on application and on pinpad manufacturer,
				// where a null manufacturer accepts any pinpad. Every such key is collected.
				if (chave.in_chave_aplicacao.compareTo(aplicacao) == 0 && (chave.is_pinpad_fabricante_nome == null || io_transaction.io_terminal_info.is_pinpad_manufacturer_name.trim().contentEquals(chave.is_pinpad_fabricante_nome)) && (chave.identificadorChave == null || chave.identificadorChave.trim().isEmpty())) {
				    // chave só identifica a rede
				    arrayCipher.add(chave);
				}else if(chave.in_chave_aplicacao.compareTo(aplicacao) == 0 && chave.identificadorChave != null && pinpad != null && mapaChaveCriptografiaPinpad[chave.in_criptografia_tipo.intValue()][aplicacao][chave.in_master_key_index.intValue()]){
					//identifica rede mas visto que tem master keys instaladas, vai ser feito o check value pra identificar se a working key está certa
					try {
						// A key with an identifier is accepted only if its master key is installed
						// on the pinpad. It must also pass this check: encrypting the block with
						// the working key under that master key must reproduce the stored check
						// value.
						pinpad.PP_EncryptBuffer(chave.in_criptografia_tipo, chave.in_master_key_index, VeSUtil.HexaToByte(chave.is_working_key), VeSUtil.HexaToByte("0000000000000000"));
						if(VeSUtil.ByteToHexa(pinpad.ih_transacao_informacao_criptografada).equals(chave.is_check_values)){
							 //achou
							 arrayCipher.add(chave);
							 // The first key whose check value matches ends the search, so later
							 // keys are not examined at all.
							 break;
						}
					} catch (Exception e) {
					    // Any pinpad or hex-conversion failure aborts the lookup instead of
					    // skipping the key.
					    throw new DalbeTorConfiguracaoPesquisarException("Problema no processo de criptografia.", e);
					}
				}
			}
			hardwareCiphers = arrayCipher.toArray(new DalbeTorValorLojaRedeConfiguracao.HardwareCipher[0]);
		}
		
		return hardwareCiphers;
	}
    //------------------------------------------------------------------------------------------------------------------------------------------------//
    //- Methods
    //------------------------------------------------------------------------------------------------------------------------------------------------//
    private final DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] getChavesDesafioOk( DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] ao_hardware_cipher, DalbeTorPinpad ao_dv_pinpad, final int an_aplication ) throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] lo_hardware_cipher = null;
        // The filter keeps entries of every encryption type other than 1. For type 1 it keeps only
        // the first key that matches the application and passes the check value.
        ArrayList<DalbeTorValorLojaRedeConfiguracao.HardwareCipher> lo_array_cipher = new ArrayList();
        for ( DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_chave : ao_hardware_cipher )
        {
            if ( lo_chave.in_criptografia_tipo.compareTo( 1L ) == 0 )
            {
                if ( lo_chave.in_chave_aplicacao.compareTo( an_aplication ) == 0 && lo_chave.identificadorChave != null
                        && ao_dv_pinpad != null )
                { 
                    // The pinpad key map must report this master key index as present before it is
                    // used for encryption.
                    if ( ao_dv_pinpad.ib_chave_mapa[ lo_chave.in_criptografia_tipo.intValue() ][ an_aplication ][ lo_chave.in_master_key_index.intValue() ] )
                    {
                        try
                        {
                            // A working key counts as valid when encrypting a block of zero bytes
                            // produces the configured is_check_values.
                            ao_dv_pinpad.PP_EncryptBuffer( lo_chave.in_criptografia_tipo, lo_chave.in_master_key_index
                                    , VeSUtil.HexaToByte( lo_chave.is_working_key ), VeSUtil.HexaToByte( "0000000000000000" ) );
                            if ( VeSUtil.ByteToHexa( ao_dv_pinpad.ih_transacao_informacao_criptografada ).equals( lo_chave.is_check_values ) )
                            {
                                lo_array_cipher.add( lo_chave );
                                // The break ends the whole loop, so entries that come after the
                                // first verified key are not copied, whatever their type.
                                break;
                            }
                        }
                        catch ( Exception ex )
                        {
                            // Any pinpad or hex conversion failure stops the filtering entirely
                            // instead of skipping that key.
                            throw new DalbeTorConfiguracaoPesquisarException( "Problema no processo de criptografia.", ex );
                        }
                    }
                }
            }
            else
            {
                lo_array_cipher.add( lo_chave );
            }
        }
        
        lo_hardware_cipher = lo_array_cipher.toArray( new DalbeTorValorLojaRedeConfiguracao.HardwareCipher[0] );
        return lo_hardware_cipher;
    }

    public boolean isColetaCartaoFidelidadeCPF()
    {
        // The check is true when any selected bits entry collects the loyalty CPF, but only while
        // the promotional platform is enabled on the first network.
        if ( isPlataformaPromocionalHabilitar() && Arrays.stream( BitIndexGet() ).anyMatch( index -> ConfiguracaoDataGet().io_cfg_parametro[ index[0] ].io_valor_loja_bits[ index[1] ].io_fluxos[ index[2] ].cartaoFidelidadeCPF != null && ConfiguracaoDataGet().io_cfg_parametro[ index[0] ].io_valor_loja_bits[ index[1] ].io_fluxos[ index[2] ].cartaoFidelidadeCPF.ib_collect ) )
        {
            return true;
        }
        return false;
    }

    public boolean isColetaCartaoFidelidadeCodigoFuncionario()
    {
        if ( isPlataformaPromocionalHabilitar() && Arrays.stream( BitIndexGet() ).anyMatch( index -> ConfiguracaoDataGet().io_cfg_parametro[ index[0] ].io_valor_loja_bits[ index[1] ].io_fluxos[ index[2] ].cartaoFidelidadeCodigoFuncionario != null && ConfiguracaoDataGet().io_cfg_parametro[ index[0] ].io_valor_loja_bits[ index[1] ].io_fluxos[ index[2] ].cartaoFidelidadeCodigoFuncionario.ib_collect ) )
        {
            return true;
        }
        return false;
    }

    public boolean isPlataformaPromocionalHabilitar()
    {
        // A null flag counts as disabled.
        if ( ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.ib_plataforma_promocional != null && ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.ib_plataforma_promocional )
        {
            return true;
        }
        return false;
    }

    public boolean isPerguntaContinuarSemPontuacaoPinpad() {

        // The default is true: the method returns false only when the flag is explicitly FALSE.
        if ( ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.isPerguntaContinuarSemPontuarPinpad != null &&
                !ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.isPerguntaContinuarSemPontuarPinpad )
        {
            return false;
        }
        return true;
    }

    public String getNomePlataformaPromocionalRede() {
        return ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ 0 ] ].io_valor_loja_rede.io_configuracao.nomePlataformaPromocional;
    }

    public boolean isSplitPagamentoHabilitar()
    {
        // This looks at every configured network, not only the currently selected index set.
        boolean redeHabilitadaSplitPagamento = Arrays.stream( ConfiguracaoDataGet().io_cfg_parametro ).anyMatch( rede -> rede.io_valor_loja_rede.io_configuracao.isHabilitaSplit != null && rede.io_valor_loja_rede.io_configuracao.isHabilitaSplit );
        return redeHabilitadaSplitPagamento;
    }

    protected final String AdministradoraRedeRoteamentoGet( int[][] parametroIndex, String as_cartao_numero, Object as_administradora, Object as_tipo_cartao )
    {
        SortedMap<Integer, DalbeTorValorLojaRedeConfiguracao> lo_smp_parametro_prioridade = new TreeMap();
        SortedMap<Integer, DalbeTorValorLojaRedeConfiguracao> lo_smp_rede_prioridade = new TreeMap();
        
        // If either value is null, both maps stay empty and the method returns null. The null
        // checks inside the loop are never reached for that reason.
        if ( as_administradora != null && as_tipo_cartao != null )
        {
            VeSInteger lo_card_bin = new VeSInteger( as_cartao_numero.length() > 6 ? as_cartao_numero.substring( 0, 6 ) : as_cartao_numero );
            for ( int ln_parametro = 0; ln_parametro < parametroIndex.length; ++ln_parametro )
            {
                DalbeTorValorLojaParametroConfiguracao parametroConfiguracao = ConfiguracaoDataGet().io_cfg_parametro[ parametroIndex[ ln_parametro ][ 0 ] ].io_valor_loja_parametro[ parametroIndex[ ln_parametro ][ 1 ] ];
                
                // The BIN is cut to the length of in_bin_de, so a range bound written as "4011" is
                // compared with the first four digits of the card number; shorter card numbers are
                // compared whole. This overwrites the six-digit value set above.
                lo_card_bin = as_cartao_numero.length() > parametroConfiguracao.in_bin_de.length() ? new VeSInteger( as_cartao_numero.substring( 0, parametroConfiguracao.in_bin_de.length() ) ) : new VeSInteger( as_cartao_numero );
                if ( lo_card_bin.compareTo( parametroConfiguracao.in_bin_de ) >= 0 && lo_card_bin.compareTo( parametroConfiguracao.in_bin_ate ) <= 0 )
                {
                    if ( as_administradora == null || ! as_administradora.toString().equalsIgnoreCase( parametroConfiguracao.is_administradora ) )
                    {
                        continue;
                    }
                    if ( as_tipo_cartao == null || ! as_tipo_cartao.toString().equalsIgnoreCase( parametroConfiguracao.is_cartao_tipo ) )
                    {
                        continue;
                    }
                    // A priority on the parameter row outranks any network priority: the network
                    // priority is used only when no matching row has its own, as the return below
                    // shows.
                    if ( parametroConfiguracao.in_prioridade != null )
                    {
                        // Equal priorities overwrite each other in the TreeMap, so the last
                        // matching row with that priority wins.
                        lo_smp_parametro_prioridade.put( parametroConfiguracao.in_prioridade.intValue(), ConfiguracaoDataGet().io_cfg_parametro[ parametroIndex[ ln_parametro ][ 0 ] ].io_valor_loja_rede );
                        
                        continue;
                    }
                    if ( ConfiguracaoDataGet().io_cfg_parametro[ parametroIndex[ ln_parametro ][ 0 ] ].io_valor_loja_rede.in_prioridade != null )
                    {
                        lo_smp_rede_prioridade.put( ConfiguracaoDataGet().io_cfg_parametro[ parametroIndex[ ln_parametro ][ 0 ] ].io_valor_loja_rede.in_prioridade.intValue(), ConfiguracaoDataGet().io_cfg_parametro[ parametroIndex[ ln_parametro ][ 0 ] ].io_valor_loja_rede );
                    }
                }
            }
        }
        // The lowest priority number wins. The result is null when nothing matched or when the
        // card brand or card type is null.
        return lo_smp_parametro_prioridade.size() > 0 ? lo_smp_parametro_prioridade.get( lo_smp_parametro_prioridade.firstKey() ).is_rede : ( lo_smp_rede_prioridade.size() > 0 ? lo_smp_rede_prioridade.get( lo_smp_rede_prioridade.firstKey() ).is_rede : null );
    }

    public DalbeTorValorLojaBitsConfiguracao MapaBitsGet()
    {
        // This uses the network index of the first network entry but the bits position from the
        // first bits index pair.
        return ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ 0 ] ].io_valor_loja_bits[ BitIndexGet()[ 0 ][ 1 ] ];
    }

    public void transacaoSplitPagamentoFiltrar()  throws DalbeTorConfiguracaoPesquisarException {
        // Only the networks with split explicitly TRUE stay selected; a null flag removes the
        // network.
        ArrayList lo_temp_index = new ArrayList();
        try{
            for( int indexRede = 0; indexRede < RedeIndexGet().length; indexRede++ ) {
                if ( ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ indexRede ] ].io_valor_loja_rede.io_configuracao.isHabilitaSplit != null
                        && ConfiguracaoDataGet().io_cfg_parametro[ RedeIndexGet()[ indexRede ] ].io_valor_loja_rede.io_configuracao.isHabilitaSplit )
                {
                    lo_temp_index.add( RedeIndexGet()[ indexRede ] );
                }
            }
            RedeIndexSet( lo_temp_index );
            lo_temp_index.clear();
        }
        finally
        {
            // The indexes are reorganised even if the filtering throws partway through.
            IndexOrganizar();
        }
    }

    public void TransacaoCancelamentoFiltrarBits( final DalbeTorTransacao ao_transaction ) throws DalbeTorConfiguracaoPesquisarException
    {
        final DalbeTorTransacao.TransacaoCartao lo_cartao = ao_transaction.TransacaoCartaoGet();
        // For the Elavon, GlobalPay, DMCard, Cielo and GetNetLAC networks the current entry mode
        // is compared. For every other network the original entry mode is used, and null means
        // that field does not filter.
        final String ls_cartao_entrada = ! DalbeTorBaseUtil.TRANSACAO_REDE_ELAVON.equals( ao_transaction.is_rede ) && ! DalbeTorBaseUtil.TRANSACAO_REDE_GLOBALPAY.equals( ao_transaction.is_rede ) && ! DalbeTorBaseUtil.TRANSACAO_REDE_DMCARD.equals( ao_transaction.is_rede ) && !DalbeTorBaseUtil.TRANSACAO_REDE_CIELO.equals( ao_transaction.is_rede ) &&!  DalbeTorBaseUtil.TRANSACAO_REDE_GETNETLAC.equals( ao_transaction.is_rede ) ? ( lo_cartao == null || lo_cartao.is_entrada_original == null ) ? null : lo_cartao.is_entrada_original : ( lo_cartao == null ) ? null : lo_cartao.is_entrada;
        final String tipoCartao = ( lo_cartao == null ) ? null : lo_cartao.is_tipo;
        io_bits_index_manager.ArrayIndexLoop( new ArrayIntIndexLoopInteraction() {
            protected void InteractionExecute( int an_interaction_counter, int[] an_index, Map ao_mp_variables ) throws DalbeTorConfiguracaoPesquisarException
            {
                DalbeTorValorLojaBitsConfiguracao mapaBits = io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ];

                // A bits entry is dropped on the first attribute that conflicts. Fields that are
                // null on either side never cause a drop. The product is compared only when
                // isFiltrarProdutoMapaCancelamento() is null or true.
                if ( ao_transaction.is_rede != null && ! ao_transaction.is_rede.equals( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede )
                        || ( ao_transaction.isFiltrarProdutoMapaCancelamento() == null || ao_transaction.isFiltrarProdutoMapaCancelamento() ) && DalbeTorBaseUtil.ProdutoGet(mapaBits) != null && ao_transaction.is_transacao_produto != null && ! DalbeTorBaseUtil.ProdutoGet(mapaBits).equals( ao_transaction.is_transacao_produto )
                        || mapaBits.is_pagamento != null && ao_transaction.is_pagamento != null && ! mapaBits.is_pagamento.equals( ao_transaction.is_pagamento )
                        || mapaBits.is_financiado != null && ao_transaction.is_financiado != null && ! mapaBits.is_financiado.equals( ao_transaction.is_financiado )
                        || mapaBits.is_cartao_entrada != null && ls_cartao_entrada != null && ! mapaBits.is_cartao_entrada.equals( ls_cartao_entrada )
                        || mapaBits.is_tipo_cartao != null && tipoCartao != null && ! mapaBits.is_tipo_cartao.equals( tipoCartao ) )
                {
                    IndexDrop();
                }
            }
        }, true );
        // The drops become visible only after this commit.
        io_bits_index_manager.Commit( true );
    }

    protected void ParametrosBitsInterseccionar() throws DalbeTorConfiguracaoPesquisarException
    {
        if ( RedeIndexGet() != null && ParametrosIndexGet() != null )
        {
            final DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao_produto = new DalbeTorConfiguracaoRelacaoCombinacao( RedeIndexGet(), io_cfg_data );
            final Object RESULT_PARAMETRO_USO_OBRIGATORIO = "uso obrigatório dos parâmetros";
            final Object RESULT_PARAMETRO_USO_INDEFINIDO = "uso indefinido dos parâmetros";
            final Object RESULT_PARAMETRO_NAO_USADO = "não uso dos parâmetros";
            
            final DalbeTorConfiguracaoCombinacao lo_combinacao_interseccao = new DalbeTorConfiguracaoCombinacao( RedeIndexGet(), io_cfg_data )
            {
                protected VeSCombination InternalCombinationNetGet()
                {
                    return new VeSCombination( 1 )
                    {
                        public Object Result() throws VeSInvalidCombinationException
                        {
                            Object lo_result;
                            // Per network, the level holds the mandatory flags of its bits
                            // entries. All TRUE gives mandatory, a mix of TRUE and FALSE gives
                            // undefined, and only FALSE gives not used.
                            if ( io_st_levels[ 0 ].contains( Boolean.TRUE ) )
                            {
                                if ( ! io_st_levels[ 0 ].contains( Boolean.FALSE ) )
                                {
                                    lo_result = RESULT_PARAMETRO_USO_OBRIGATORIO;
                                }
                                else
                                {
                                    lo_result = RESULT_PARAMETRO_USO_INDEFINIDO;
                                }
                            }
                            else if ( io_st_levels[ 0 ].contains( Boolean.FALSE ) )
                            {
                                lo_result = RESULT_PARAMETRO_NAO_USADO;
                            }
                            else
                            {
                                throw new VeSInvalidCombinationException( "Nível BITs não pode estar vazio." );
                            }
                            return lo_result;
                        }                        
                    };
                }

                protected VeSCombination InternalCombinationFinalGet()
                {
                    return new VeSCombination( 1, "Redes" )
                    {
                        public Object Result() throws VeSInvalidCombinationException
                        {
                            Object lo_result;
                            if ( io_st_levels[ 0 ].contains( RESULT_PARAMETRO_USO_INDEFINIDO ) )
                            {
                                lo_result = RESULT_PARAMETRO_USO_INDEFINIDO;
                            }
                            else if ( io_st_levels[ 0 ].contains( RESULT_PARAMETRO_USO_OBRIGATORIO ) )
                            {
                                lo_result = RESULT_PARAMETRO_USO_OBRIGATORIO;
                            }
                            else
                            {
                                lo_result = RESULT_PARAMETRO_NAO_USADO;
                            }
                            return lo_result;
                        }                        
                    };
                }
            };
            
            io_bits_index_manager.ArrayIndexLoop( new ArrayIntIndexLoopInteraction() {
                protected void InteractionExecute( int an_interaction_counter, int[] an_index, Map ao_mp_variables ) throws DalbeTorConfiguracaoPesquisarException
                {
                    lo_combinacao_interseccao.Add( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 0, io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].ib_parametro_obrigatorio_usar );
                    lo_combinacao_produto.Add( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 0, io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].is_produto );
                }                
            }, true );

            if ( ParametrosIndexGet().length != 0 )
            {
                io_parametro_index_manager.ArrayIndexLoop( new ArrayIntIndexLoopInteraction() {
                    protected void InteractionExecute( int an_interaction_counter, int[] an_index, Map ao_mp_variables ) throws DalbeTorConfiguracaoPesquisarException
                    {
                        // Only networks where at least one bits entry has
                        // ib_parametro_obrigatorio_usar TRUE restrict parameters by product; on
                        // other networks every parameter row is kept.
                        if ( lo_combinacao_interseccao.Contains( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 0, Boolean.TRUE )
                                && io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_parametro[ an_index[ 1 ] ].is_produto != null )
                        {                            
                            // A parameter is kept when its network has a bits entry with no
                            // product (a null product at level 0 matches any) or one with the same
                            // product; kept products are recorded at level 1 for the bits pass
                            // below.
                            if ( ! lo_combinacao_produto.Contains( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 0, null )
                                    && ! lo_combinacao_produto.Contains( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 0, io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_parametro[ an_index[ 1 ] ].is_produto ) )
                            {
                                IndexDrop();
                            }
                            else
                            {                    
                                lo_combinacao_produto.Add( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 1, io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_parametro[ an_index[ 1 ] ].is_produto );
                            }
                        }
                    }                
                }, false );
            }
            
            Object lo_result;
            try
            {
                // The final result is "indefinido" if any network mixes TRUE and FALSE flags,
                // "obrigatório" if some network is all TRUE, and otherwise "não usado". A network
                // with no TRUE or FALSE value, for example only null flags, raises
                // VeSInvalidCombinationException.
                lo_result = lo_combinacao_interseccao.Result();
            }
            catch ( VeSCombination.VeSInvalidCombinationException ao_invalid_combination )
            {
                throw new DalbeTorConfiguracaoPesquisarException( ao_invalid_combination );
            }

            // Identity comparison is intended: the results are the three local marker objects, so
            // != tests which marker came back, not string content.
            if ( lo_result != RESULT_PARAMETRO_NAO_USADO )
            {
                io_bits_index_manager.ArrayIndexLoop( new ArrayIntIndexLoopInteraction() {
                    protected void InteractionExecute( int an_interaction_counter, int[] an_index, Map ao_mp_variables ) throws DalbeTorConfiguracaoPesquisarException
                    {
                        // A bits entry with a product is dropped when no surviving parameter
                        // carries that product and its mandatory flag is null or true. A bits
                        // entry without a product is dropped only when no parameter indexes exist
                        // at all and its flag is null or true. Entries whose flag is FALSE always
                        // survive.
                        if ( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].is_produto != null
                                ? ! lo_combinacao_produto.Contains( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_rede.is_rede, 1, io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].is_produto )
                                    && ( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].ib_parametro_obrigatorio_usar == null
                                        || io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].ib_parametro_obrigatorio_usar )
                                : ( ( ParametrosIndexGet() == null || ParametrosIndexGet().length == 0 )
                                    && ( io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].ib_parametro_obrigatorio_usar == null
                                        || io_cfg_data.io_cfg_parametro[ an_index[ 0 ] ].io_valor_loja_bits[ an_index[ 1 ] ].ib_parametro_obrigatorio_usar ) ) )
                        {
                            IndexDrop();
                        }
                    }                
                }, false );
                io_bits_index_manager.Commit( true );
            }
            // The parameter index drops are committed even when the bits pass was skipped because
            // the result was "não usado".
            io_parametro_index_manager.Commit( false );
        }
    }

    public String[] TransacaoTipoCartaoColetaVerificar()
    {
        int[][] ln_bits_index = BitIndexGet();
        List<String> lo_arl_tipo_cartao = new ArrayList();
        String ls_tipo_cartao; 
        
        for ( int ln_index = 0 ; ln_index < ln_bits_index.length ; ln_index++ )
        {
            ls_tipo_cartao = ConfiguracaoDataGet().io_cfg_parametro[ ln_bits_index[ ln_index ][ 0 ] ].io_valor_loja_bits[ ln_bits_index[ ln_index ][ 1 ] ].is_tipo_cartao;
            if ( ls_tipo_cartao != null && ! lo_arl_tipo_cartao.contains( ls_tipo_cartao ))
            {
                lo_arl_tipo_cartao.add( ls_tipo_cartao );
            }
        }
        
        // The list holds each distinct non-null card type once, sorted in natural order. It is
        // empty when no bits entry sets a type.
        Collections.sort( lo_arl_tipo_cartao );
        return lo_arl_tipo_cartao.toArray( new String[ lo_arl_tipo_cartao.size() ] );
    }


    /**
     * Returns each distinct payment of the given card type once, sorted ascending, skipping BITs
     * with a null payment or card type and payments the network disables.
     */
    public Object[] findListaPagamento(String cartaoTipo){
        int [][] bitIndex = this.BitIndexGet();
        DalbeTorConfiguracaoParametro [] configuracaoParametros  = this.ConfiguracaoDataGet().io_cfg_parametro;
        List<Object> listaPagamento = new ArrayList<>();

        for (int[] index: bitIndex){
            String pagamento = configuracaoParametros[index[0]].io_valor_loja_bits[index[1]].is_pagamento;
            String bitsCartaoTipo = configuracaoParametros[index[0]].io_valor_loja_bits[index[1]].is_tipo_cartao;

            // The contains check runs before the network check, so a payment already accepted is
            // not rechecked for other networks.
            if (!listaPagamento.contains(pagamento) && pagamento != null && bitsCartaoTipo != null && bitsCartaoTipo.equals(cartaoTipo)){
                if (formaPagamentoConfiguracao(configuracaoParametros[index[0]].io_valor_loja_rede, pagamento, bitsCartaoTipo)) {
                    listaPagamento.add(pagamento);
                }
            }
        }

        Object[] pagamentos = listaPagamento.toArray();
        Arrays.sort(pagamentos);

        return pagamentos;
    }

    /**
     * A null flag allows the payment; only an explicit false blocks it. Combinations not listed
     * here, such as crediário on debit, are always allowed.
     */
    protected boolean formaPagamentoConfiguracao(DalbeTorValorLojaRedeConfiguracao redeConfiguracao, String tipoPagamento, String tipoCartao){
        if (tipoCartao.equals(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO)){
            if (tipoPagamento.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO)){
                if (redeConfiguracao.io_configuracao.ib_credito_parcelar != null && !redeConfiguracao.io_configuracao.ib_credito_parcelar) {
                    return false;
                }
            } else if (tipoPagamento.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO)){
                if (redeConfiguracao.io_configuracao.ib_transacao_crediario != null && !redeConfiguracao.io_configuracao.ib_transacao_crediario) {
                    return false;
                }
            }
        } else if (tipoCartao.equals(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO)) {
            if (tipoPagamento.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO)){
                if (redeConfiguracao.io_configuracao.ib_debito_predatado != null && !redeConfiguracao.io_configuracao.ib_debito_predatado) {
                    return false;
                }
            } else if (tipoPagamento.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO)){
                if (redeConfiguracao.io_configuracao.ib_debito_parcelar != null && !redeConfiguracao.io_configuracao.ib_debito_parcelar) {
                    return false;
                }
            }
        }
        return true;
    }



    /**
     * Valida se um tipo de cartão atende aos requisitos para continuar a transação e filtra os Bits e índices de parâmetros para liberar a transação caso haja BITs do tipo de cartão. Em caso negativo dispara uma exceção.
     * @param as_tipo_cartao - tipo de cartão a ser filtrado
     * @throws DalbeTorConfiguracaoPesquisarException
     */
    public void TipoCartaoFiltrar(String as_tipo_cartao) throws DalbeTorConfiguracaoPesquisarException
    {
       // Each index row holds a parameter position at [0] and a BIT position at [1].
       int[][] ln_bits_index = BitIndexGet();
       List<int[]> lo_lst_index = new ArrayList<int[]>();
       for(int ln_index=0;ln_index < ln_bits_index.length;ln_index++)
       {
          // A BIT with no card type is generic and is kept for every card type.
          if( //BIT genérica ou do tipo de cartão desejado.
              ConfiguracaoDataGet().io_cfg_parametro[ln_bits_index[ln_index][0]].
              io_valor_loja_bits[ln_bits_index[ln_index][1]].
              is_tipo_cartao==null || 
              as_tipo_cartao.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_bits_index[ln_index][0]].
                                    io_valor_loja_bits[ln_bits_index[ln_index][1]].
                                    is_tipo_cartao)
            )
          {
             lo_lst_index.add(ln_bits_index[ln_index]);
          }
       }
       // The index lists and state are changed only when at least one BIT survives; otherwise the
       // exception leaves them untouched.
       if(!lo_lst_index.isEmpty())
       {
          // The cast is valid only while lo_lst_index is built as an ArrayList above.
          BitsIndexSet((ArrayList<int[]>) lo_lst_index);
          EstadoProximoIr();
       }
       else
        throw new DalbeTorConfiguracaoPesquisarException("Não há BITs que possibilitem continuar a transação com o tipo de cartão selecionado: " + as_tipo_cartao);
    }
    
    /**
     * Filtra os índices de parâmetros que serão utilizados na transação de acordo com o valor do tipo da transação utilizado em seus RANGEs de BINs.
     * @throws DalbeTorConfiguracaoPesquisarException
     */
    public void TransacaoTipoContaParametroFiltrar() throws DalbeTorConfiguracaoPesquisarException
    {
       int[][] in_parametro_index = ParametrosIndexGet();
       DalbeTorTransacao io_transaction = TransacaoGet();
       DalbeTorConfiguracaoData io_cfg_data = ConfiguracaoDataGet();
       
       ArrayList<int[]> lo_temp_index = new ArrayList<int[]>(); 
       //Verifica se os componentes RANGE estão ativos de acordo com o tipo de conta e caso não estejam os ignora na procura de parâmetros válidos
       for(int ln=0;ln < in_parametro_index.length;ln++)
       {
          // A parameter is kept only if both BIN bounds are set and at least one of card, check or
          // cash payment is explicitly true; a null flag counts as false.
          if(
             //Verifica se possui RANGE para a transação
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             in_bin_de != null && 
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             in_bin_ate != null && 
             //Verifica se possui suporte a transação apropriada
             (io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             ib_pagamento_cartao != null && 
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             ib_pagamento_cartao || 
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             ib_pagamento_cheque != null && 
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             ib_pagamento_cheque || 
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             ib_pagamento_dinheiro != null && 
             io_cfg_data.io_cfg_parametro[in_parametro_index[ln][0]].
             io_valor_loja_parametro[in_parametro_index[ln][1]].
             ib_pagamento_dinheiro)
          )
          {
             //Empilha o index na lista de temporários
             lo_temp_index.add(in_parametro_index[ln]);
          }
       }
       // The filtered list is stored even when it is empty, before the mandatory check, so a
       // caller catching the exception still sees the narrowed indexes.
       ParametroIndexSet(lo_temp_index);
       //Verifica se nenhuma das linhas atendeu a requisição para continuar a 
       //transação com a conta especificada e verifica se o parâmetro 
       //io_configuracao_data.ib_conta_parametro_obrigatorio está ativo.
       if(lo_temp_index.isEmpty() && 
          (ParametroObrigatorioVerificar() || 
           DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(io_transaction.is_tipo)))
       {
          throw new DalbeTorConfiguracaoPesquisarException(
             RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19), 
                                       new Object[]{io_transaction.is_tipo},
                                       false)
          );
       }
       // Runs only after the parameter indexes are narrowed, so it organizes the filtered set.
       IndexOrganizar();
    }
    
    /**
     * Procura modalidades de pagamento digitais disponíveis e retorna em forma de lista.
     * 
     * @return
     *         Modalidades de pagamento digitais disponíveis.
     */
    public String[] modalidadePagamentoDigitalVerificar() {
       
       int[][] bitsIndex = this.BitIndexGet();
       List<String> listaModalidadeDigital = new ArrayList<>();
       
       for (int indexBits = 0; indexBits < bitsIndex.length; indexBits++){       
          // Index rows here also carry a flow position at [2].
          if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[indexBits][0]]
                .io_valor_loja_bits[this.BitIndexGet()[indexBits][1]].io_fluxos[this.BitIndexGet()[indexBits][2]]
                .modalidadePagamentoColetar != null &&
              this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[indexBits][0]]
                .io_valor_loja_bits[this.BitIndexGet()[indexBits][1]].io_fluxos[this.BitIndexGet()[indexBits][2]]
                .modalidadePagamentoColetar.ib_collect
             ) {
             
             String modalidadePagamentoDigital = this.ConfiguracaoDataGet().io_cfg_parametro[bitsIndex[indexBits][0]]
                   .io_valor_loja_bits[bitsIndex[indexBits][1]].modalidadePagamento;

             if (modalidadePagamentoDigital != null &&
                 !listaModalidadeDigital.contains(modalidadePagamentoDigital)) {
                listaModalidadeDigital.add(modalidadePagamentoDigital);
             }
          } else {
             // The loop stops at the first BIT whose flow has no collection of payment modality or
             // has it switched off, so only the leading run of collecting BITs contributes
             // modalities and later ones are never examined.
             break;
          }
       }
       Collections.sort(listaModalidadeDigital);
       return listaModalidadeDigital.toArray(new String[listaModalidadeDigital.size()]);
    }
    

    public boolean isRoteamentoNataxa() {
       return this.MelhorTaxaHabilitar();
    }
    
    
    /**
     * Retorna crédito, débito e as modalidades de pagamento digital configuradas.
     * 
     * @return
     *         Tipos de pagamento disponíveis.
     */
    public String[] getTiposPagamentos() {
       
     DalbeTorConfiguracaoData configuracaoData = this.ConfiguracaoDataGet();
     // Reverse natural order removes duplicate modalities and sorts them descending before they
     // are appended after credit and debit.
     Set<String> mapaTiposPagamentos = new TreeSet<>(Comparator.reverseOrder());

     for (int indexParametro = 0; indexParametro < configuracaoData.io_cfg_parametro.length; indexParametro++) {

       List<DalbeTorValorLojaBitsConfiguracao> listaDigitalPagar = Arrays
             .asList(configuracaoData.io_cfg_parametro[indexParametro].io_valor_loja_bits)
             .stream()
             .filter(bits -> bits.is_tipo_transacao != null
                   && DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(bits.is_tipo_transacao)
                   && bits.io_fluxos != null && bits.io_fluxos.length > 0)
             .collect(Collectors.toList());
       
       for (DalbeTorValorLojaBitsConfiguracao dalbeTorValorLojaBitsConfiguracao : listaDigitalPagar) {
         if (dalbeTorValorLojaBitsConfiguracao.modalidadePagamento != null) {
           mapaTiposPagamentos.add(dalbeTorValorLojaBitsConfiguracao.modalidadePagamento);
         } else {
           // A digital payment BIT with a flow but no modality counts as the fixed "PIX" value.
           mapaTiposPagamentos.add("PIX");
         }
       }
     }
     
     // Insertion order fixes credit first and debit second in the result; any digital modality
     // equal to either of them is not added twice.
     Set<String> mapaTiposPagamentosOrdenado = new LinkedHashSet<>();
     mapaTiposPagamentosOrdenado.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO);
     mapaTiposPagamentosOrdenado.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO);
     mapaTiposPagamentosOrdenado.addAll(mapaTiposPagamentos);
     
     return mapaTiposPagamentosOrdenado.toArray(new String[mapaTiposPagamentos.size()]);
    }
    
    
    /**
     * Digital payment transactions skip collecting the payment; every other type, including a null
     * type, collects it.
     */
    public boolean isColetaTransacaoPagamento() {
       if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(TransacaoGet().is_tipo)) {
          return false;
       }
       return true;
    }
    
    public VeSInteger[] getAcquirerEMVIdentifyList() {
       return null;
    }
    
    public DalbeTorConfiguracaoClient getState(){
        // Keeps a single saved state; a second call overwrites the first.
        dalbeTorConfiguracaoPesquisarState = super.StateGet();
        
        return this;
    }

    /**
     * The argument is not used; the state saved by getState is restored and then cleared, so a
     * second restore without a new save passes null.
     */
    public void stateRecovery(DalbeTorConfiguracaoClient dalbeTorConfiguracaoClient){
        StateRecovery(dalbeTorConfiguracaoPesquisarState);
        dalbeTorConfiguracaoPesquisarState = null;
    }


    public String[] TransacaoHabilitadaVerificar(String tipoTransacao, String cartaoEntrada){
        DalbeTorConfiguracaoData lo_cfg_data = ConfiguracaoDataGet();
        // The tree set keeps only one copy of each transaction type, so the result has at most one
        // element, the requested type, when any BIT matches.
        Set<String> lo_st_transacos = new TreeSet<>();

        for(int ln_parametro=0;ln_parametro<lo_cfg_data.io_cfg_parametro.length;ln_parametro++)
        {
            for(int ln_mapa_bits=0;ln_mapa_bits<lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits.length;ln_mapa_bits++)
            {
                if(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao != null && 
                        tipoTransacao.equals(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao) &&
                        (cartaoEntrada == null || cartaoEntrada.equals(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_cartao_entrada)) 
                        )
                {
                    lo_st_transacos.add(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao);
                }	    					
            }	
        }

        return lo_st_transacos.toArray(new String[lo_st_transacos.size()]);
    }


    public Object[] findListaFinanciado(){
        return new Object[]{DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA, DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO};
    }

    
    
    public boolean TransacaoConsultaMoedaVerificar(String tipoTransacao, String cartaoEntrada, String tipoCartao, String pagamento)
    {
       //Pesquisa por tipos de transação que possibilitam a resolução de moeda
       DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), io_cfg_data);
       for(int ln_rede_index:RedeIndexGet())
       {
          for(int ln_index=0;ln_index < io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_bits.length;ln_index++)
          {
             if(
                //Verifica se a Bit satisfaz a pesquisa
                (tipoTransacao != null && tipoTransacao.equals(io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_bits[ln_index].is_tipo_transacao)) && 
                (cartaoEntrada != null && cartaoEntrada.equals(io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_bits[ln_index].is_cartao_entrada)) &&
                (tipoCartao != null && tipoCartao.equals(io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_bits[ln_index].is_tipo_cartao)) &&
                (pagamento == null || pagamento.equals(io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_bits[ln_index].is_pagamento))
               )
             {
                //Salva a rede com resultado afirmativo para tipo de moeda
                lo_combinacao.Add(io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_rede.is_rede,0,true);
             }
          }
          //Salva a rede com resultado negativo para a coleta de tipo de moeda
          lo_combinacao.Add(io_cfg_data.io_cfg_parametro[ln_rede_index].io_valor_loja_rede.is_rede,1,false);
       }

       //Verifica através das BITs definidas se deve pular a resolução automática de moeda caso necessário
       try {
          // Only a result other than RESULTADO_COLETA_IGNORADA means the currency lookup is
          // needed; an invalid combination below also yields false.
          if(lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA)
          {
             return true;
          } else {
             return false;
          }
       } catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination) {
          //Combinação inválida: não consulta a moeda
          return false;
       }
    }
    
    
    /**
     * @param aidsPrimeiraLeituraPinpad the aidsPrimeiraLeituraPinpad to set
     */
    public void setAidsPrimeiraLeituraPinpad(List<String> aidsPrimeiraLeituraPinpad) {
        this.aidsPrimeiraLeituraPinpad = aidsPrimeiraLeituraPinpad;
    }
    
    /**
     * @return the aidsPrimeiraLeituraPinpad
     */
    public List<String> getAidsPrimeiraLeituraPinpad() {
        
        // An explicitly set list takes precedence over the configuration, even if it is empty.
        if (this.aidsPrimeiraLeituraPinpad != null) {
            return this.aidsPrimeiraLeituraPinpad;
        }
        // Without a set list, the configured special AIDs are used, or the extended Mastercard
        // AIDs when the configuration has none.
        return Optional.ofNullable(ConfiguracaoDataGet().getAidsEspeciais()).
                        map(ss -> Arrays.asList(ss)).
                        orElse(DalbeTorClientUtil.AID_ESTENDIDO_MASTERCARD);
    }
    
    
    /**
     * @return AIDs especiais da configuração ou, na ausência deles, os AIDs estendidos Mastercard
     */
    public List<String> getAidsEspeciais() {
       
       // Unlike the getter above, this ignores any list set through setAidsPrimeiraLeituraPinpad
       // and always returns a fixed-size list built from an array.
       String[] aidsArray = Optional.ofNullable(ConfiguracaoDataGet().getAidsEspeciais())
              .orElse(DalbeTorClientUtil.AID_ESTENDIDO_MASTERCARD.toArray(new String[0]));
       
       return Arrays.asList(aidsArray);
    }
      
}
