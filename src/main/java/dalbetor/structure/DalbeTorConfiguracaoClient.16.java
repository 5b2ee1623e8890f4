package dalbetor.structure;

import java.util.ArrayList;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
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

}
