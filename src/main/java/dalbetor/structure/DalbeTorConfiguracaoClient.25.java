package dalbetor.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import lib.type.VeSInteger;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
	/**
	 * Guarda estado de trabalho do objeto e é utilizado para retornar para estado anteriormente salvo
	 */
	DalbeTorConfiguracaoPesquisarState dalbeTorConfiguracaoPesquisarState;
	
	private List<String> aidsPrimeiraLeituraPinpad;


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
