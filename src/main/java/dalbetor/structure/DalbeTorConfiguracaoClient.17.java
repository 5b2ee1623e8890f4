package dalbetor.structure;

import java.util.ArrayList;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
  private static final Logger LOGGER = LoggerFactory.getLogger( DalbeTorConfiguracaoClient.class );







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
}
