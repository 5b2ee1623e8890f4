package dalbetor.structure;

import java.util.ArrayList;
import java.util.Map;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

/**
 * Narrows the bit and parameter index lists of the search as each transaction value is collected,
 * and advances the search state once a value is accepted.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{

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
}
