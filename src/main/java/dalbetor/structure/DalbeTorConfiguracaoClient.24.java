package dalbetor.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.VeSUtil;
import lib.type.VeSInteger;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.common.DalbeTorBaseUtil;
import dalbetor.common.type.VeSCombination;

/**
 * Client-side search over the loaded store/network configuration: boolean flags read from the
 * first selected network, and filters that narrow the network, bits and parameter index sets.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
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
}
