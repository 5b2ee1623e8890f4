package dalbetor.structure;

import java.util.ArrayList;
import java.util.Set;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
	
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
	
}
