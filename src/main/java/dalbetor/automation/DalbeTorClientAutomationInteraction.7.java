package dalbetor.automation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import lib.VeSUtil;
import lib.file.VBIFile;
import lib.type.VeSInteger;
import lib.type.VeSString;
import lib.xml.VBIXmlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaParametroConfiguracao;

/**
 * Classe base para interação com a Automação Comercial
 */
public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);

    private VeSInteger in_sequencial_administracao_pendente = null;
    private final DalbeTorClientTransactionManager  io_transaction_manager;
    private final CollectAutomationNotify receiveNotify;

    /**
     * True only for client activation, reprint and general statement administration types; all
     * other types need confirmation.
     */
    private final boolean TipoTransacaoNaoPrecisaConfirmacaoGet(DalbeTorTransacao ao_transaction)
    {
        if(!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals(ao_transaction.is_tipo) &&
           !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(ao_transaction.is_tipo) &&
           !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(ao_transaction.is_tipo))
            return false;
        return true;
    }

    @Override
    public void Send(DalbeTorTransacao ao_transaction) throws VBIFile.VBIFileInputOutputException, VBIFile.VBIFileFileNotFoundException
    {
        // The single-argument Send forwards to the four-argument form with only the transaction
        // set.
        this.Send(null,null,false,ao_transaction);
    }

    public final void AdministracaoPendentePacoteConfirmacaoEnviar(VeSInteger an_retorno, String as_mensagem)
    {
        DalbeTorClientToAutomation iini_preenchida = new DalbeTorClientToAutomation();

        // On operator cancel, no service or transaction type is set, so only the return code,
        // sequence number and optional message are sent.
        if(an_retorno != DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL)
        {
            iini_preenchida.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
            iini_preenchida.transacao = new String[]{DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE};
        }

        iini_preenchida.retorno = an_retorno;
        // in_sequencial_administracao_pendente is only ever initialised to null in this class, so
        // the sequence number sent here can be null.
        iini_preenchida.sequencial = in_sequencial_administracao_pendente;

        if(as_mensagem != null)
            iini_preenchida.mensagem = new String[]{as_mensagem};

        this.Send(iini_preenchida,null,false,null);
    }

    protected final String[] getTiposPagamentos()
    {
        return io_transaction_manager.DatastoreGet().getTiposPagamentos();
    }

    protected final String[] TransacoesHabilitadasRetornar()
    {
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        int ln_parametro;
        int ln_mapa_bits;
        // The TreeSet keeps each transaction type once and in sorted order. A bit is counted only
        // when it has at least one flow and a non-null type.
        Set<String> lo_st_transacos = new TreeSet<String>();
        for(ln_parametro=0; ln_parametro<lo_cfg_data.io_cfg_parametro.length; ln_parametro++)
            for(ln_mapa_bits=0; ln_mapa_bits<lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits.length; ln_mapa_bits++)
                if(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].io_fluxos!=null &&
                   lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].io_fluxos.length>0 &&
                   lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao!=null)
                    lo_st_transacos.add(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao);

        return lo_st_transacos.toArray(new String[lo_st_transacos.size()]);
    }

    private String[] TransacaoTaxaRetornar()
    {
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        String[] ls_taxas = null;

        if(lo_cfg_data.io_cfg_conciliacao!=null && lo_cfg_data.io_cfg_conciliacao.length>0)
        {
            // Builds one ";"-separated line per conciliation entry. A null field becomes an empty
            // slot, so positions stay fixed. With no entries, the method returns null, not an
            // empty array.
            ls_taxas = new String[lo_cfg_data.io_cfg_conciliacao.length];
            for (int ln_index_taxa=0; ln_index_taxa<lo_cfg_data.io_cfg_conciliacao.length;ln_index_taxa++)
            {
              ls_taxas[ln_index_taxa] = lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_taxa_percentual!=null?
                                        lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_taxa_percentual.toString():"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_rede!=null?
                                     lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_rede:"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_banco!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_banco.toString():"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_tipo_cartao!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_tipo_cartao:"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_administrador!=null?
                                     lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_administrador:"";
              ls_taxas[ln_index_taxa] += ";";
              // Installment fields are written only when is_pagamento is set and differs from
              // TRANSACAO_PAGAMENTO_A_VISTA. When is_pagamento is null, no field and no separator
              // is written here, so rows differ in field count by payment type.
              if(lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento!=null)
              {
                if(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento))
                {
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento!=null?
                                             lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento:"";
                  ls_taxas[ln_index_taxa] += ";";
                }
                else
                {
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento!=null?
                                             lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento:"";
                  ls_taxas[ln_index_taxa] += ";";
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_financiado!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_financiado:"";
                  ls_taxas[ln_index_taxa] += ";";
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_parcela!=null?
                                             lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_parcela.toString():"";
                  ls_taxas[ln_index_taxa] += ";";
                }
              }
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_produto!=null?
                                       lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_produto:"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_concessionaria!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_concessionaria:"";

              // Only the last field (is_concessionaria) can leave a trailing ";", and only when it
              // is null. Then the separator after is_produto is dropped. Example:
              // "1.5;REDE;1;C;ADM;A VISTA;PROD;" becomes "1.5;REDE;1;C;ADM;A VISTA;PROD".
              if(ls_taxas[ln_index_taxa].endsWith(";"))
                ls_taxas[ln_index_taxa] = ls_taxas[ln_index_taxa].substring(0,ls_taxas[ln_index_taxa].length()-1);
            }
        }
        return ls_taxas;
    }

    private final void ParametrosHabilitadosProcessar(DalbeTorClientToAutomation ao_automation)
    {
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        int[] ln_redes = io_transaction_manager.io_datastore.RedeIndexGet();
        int ln_rede_index, ln_parametro;
        String ls_produto;
        // The TreeSet both removes duplicate product names across networks and returns them
        // sorted.
        Set<String> lo_st_produtos = new TreeSet<String>();
        Map<String, String> lo_hmp_tabela_recarga = new HashMap<String, String>();

        for(ln_rede_index=0; ln_rede_index<ln_redes.length; ln_rede_index++)
        {
            ls_produto = null;
            // The loop stops at the first parameter whose is_produto is null, so later parameters
            // of the same network are skipped. The assignment inside the condition is what fills
            // ls_produto for the body.
            for(ln_parametro = 0;
                ln_parametro < lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_parametro.length &&
                  ((ls_produto = lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_parametro[ln_parametro].is_produto) != null);
                ln_parametro++)
            {
                if(ls_produto.equalsIgnoreCase(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_TELEFONE))
                {
                    try
                    {
                        OperadorasMontar(lo_hmp_tabela_recarga,lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_parametro[ln_parametro].XmlGet());
                    }
                    catch (VBIXmlException ex)
                    {
                        LOGGER.error("Erro ao mostrar a lista de operadoras: ",ex);
                    }
                }
                else
                {
                    //Produtos de redes diferentes da Cielo recebem o nome da rede como sufixo
                    lo_st_produtos.add(DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_rede.is_rede)?ls_produto:(ls_produto + "-" + lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_rede.is_rede));
                }
            }
        }
        // Products are joined with ",", stripped of accents and split again. A product name that
        // itself contains a comma comes back as separate entries.
        ao_automation.transacao_produto = VeSString.Split(VeSString.AcentoTirar(VeSUtil.ArrayToString(lo_st_produtos.toArray(),",").toString()),",");
        ao_automation.transacao_operadora = OperadorasRetornar(lo_hmp_tabela_recarga);
    }

    private void OperadorasMontar(Map<String, String> lo_hmp_tabela_recarga, String as_xml_parametro) throws VBIXmlException
    {
        DalbeTorValorLojaParametroConfiguracao lo_xml_parametro = new DalbeTorValorLojaParametroConfiguracao(as_xml_parametro);
        String ls_tabela_recarga;

        // Parameters missing establishment, store, operator or any recharge value are ignored, so
        // they add no entry to the table.
        if(lo_xml_parametro.is_estabelecimento!=null &&
           lo_xml_parametro.is_loja!=null &&
           lo_xml_parametro.is_concessionaria!=null &&
           lo_xml_parametro.io_telefone_valores!=null &&
           lo_xml_parametro.io_telefone_valores.length > 0)
        {
            ls_tabela_recarga = lo_hmp_tabela_recarga.get(lo_xml_parametro.is_concessionaria);
            // Each operator's entry is "operator;areaCodes;" on first sight. Later parameters for
            // the same operator append ";areaCodes;" to the existing text. The value list built
            // below is then appended to that.
            lo_hmp_tabela_recarga.put(lo_xml_parametro.is_concessionaria,
                                      ls_tabela_recarga==null?lo_xml_parametro.is_concessionaria + ";" +
                                                              (lo_xml_parametro.in_telefone_codigo_area==null?"":VeSUtil.ArrayToString(lo_xml_parametro.in_telefone_codigo_area,",")) + ";":
                                                              ls_tabela_recarga + ";" +
                                                              (lo_xml_parametro.in_telefone_codigo_area==null?"":VeSUtil.ArrayToString(lo_xml_parametro.in_telefone_codigo_area,",")) + ";");

            String ls_valores = "";
            for (int ln_2 = 0; ln_2 < lo_xml_parametro.io_telefone_valores.length; ln_2++)
              ls_valores = ls_valores + ((lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_min.compareTo(lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_max)==0?
                           lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_min.format("#########.##"):
                           lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_min.format("#########.##") + "-" +
                           lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_max.format("#########.##")).replace(",",".") +
                           (ln_2 < (lo_xml_parametro.io_telefone_valores.length - 1) ?",":""));

            lo_hmp_tabela_recarga.put(lo_xml_parametro.is_concessionaria,lo_hmp_tabela_recarga.get(lo_xml_parametro.is_concessionaria) + ls_valores);
        }
    }

    private String[] OperadorasRetornar(Map<String, String> lo_hmp_tabela_recarga)
    {
        ArrayList<String> lo_arl_tabela = new ArrayList<String>();
        int ln_tabela_index;
        String ls_operadora;

        // Walks the map by position and copies the key set on every pass, so the output order is
        // whatever order HashMap iterates in, not the order in which the operators were added. An
        // empty map returns null, not an empty array.
        for(ln_tabela_index=0; ln_tabela_index<lo_hmp_tabela_recarga.size(); ln_tabela_index++)
        {
            ls_operadora = lo_hmp_tabela_recarga.keySet().toArray()[ln_tabela_index].toString();
            lo_arl_tabela.add(lo_hmp_tabela_recarga.get(ls_operadora));
        }
        return lo_arl_tabela.size()==0?null:lo_arl_tabela.toArray(new String[lo_arl_tabela.size()]);
    }

    protected final boolean ColetaCampoVerificar(DalbeTorClientToAutomation ao_automation)
    {
        // The reply counts as a collection reply when either the sequence number or the return
        // code is present; both null means it is not one.
        if( ao_automation.automacao_coleta_sequencial == null &&
            ao_automation.automacao_coleta_retorno == null )
            return false;

        return true;
    }

    protected final boolean ServicoPinpad(DalbeTorClientToAutomation ao_automation)
    {
        if( !(DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR.equalsIgnoreCase(ao_automation.servico) ||
              DalbeTorClientUtil.SERVICO_CLIENT_COLETAR.equalsIgnoreCase(ao_automation.servico) ||
              DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR.equalsIgnoreCase(ao_automation.servico)) )
            return false;
        return true;
    }

    public DalbeTorClientToAutomation RespostaAplicacaoComercialConsistir(VeSInteger an_sequencial_enviado, VeSInteger an_retorno_esperado) throws DalbeTorClientException
    {
        DalbeTorClientToAutomation ao_automation = null;

        try
        {
            ao_automation = receiveNotify().get();
        }
        catch (Throwable ex)
        {
            LOGGER.error("erro na leitura dos dados recebidos",ex);
        }

        // A failed or empty read is replaced by a reply carrying the sent sequence number and
        // RETURN_CODE_ERROR_INDEFINED. The checks below then turn it into the "cancelled by the
        // commercial application" exception instead of a null result.
        if (ao_automation == null)
        {
            //Se houve erro então cria o bloco de retorno para que seja executado o bloco abaixo
            ao_automation = new DalbeTorClientToAutomation();
            ao_automation.automacao_coleta_sequencial = an_sequencial_enviado;
            ao_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        }
        // Pinpad services (show, collect, ask) skip every sequence and return-code check and are
        // returned as received.
        if(!ServicoPinpad(ao_automation))
        {
          if(ao_automation.automacao_coleta_sequencial==null)
              throw new DalbeTorClientException("Transação cancelada: Sequencial não recebido");
          if(ao_automation.automacao_coleta_sequencial.compareTo(an_sequencial_enviado)!=0)
              throw new DalbeTorClientException("Transação cancelada: Sequencial recebido ("+ao_automation.automacao_coleta_sequencial+") diferente do esperado ("+an_sequencial_enviado+")");
          if(ao_automation.automacao_coleta_retorno==null)
              throw new DalbeTorClientException("Transação cancelada: Retorno não recebido");
          // RETURN_CODE_ERROR_INDEFINED is tested before the expected-code check, so it always
          // yields this message even if it were the expected code.
          if(ao_automation.automacao_coleta_retorno.compareTo(DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED)==0)
              throw new DalbeTorClientException("Transação cancelada pela Aplicação Comercial");
          if(ao_automation.automacao_coleta_retorno.compareTo(an_retorno_esperado)!=0)
              throw new DalbeTorClientException("Transação cancelada: Retorno recebido ("+ao_automation.automacao_coleta_retorno+") diferente do esperado ("+an_retorno_esperado+")");
        }

        return ao_automation;
    }

}
