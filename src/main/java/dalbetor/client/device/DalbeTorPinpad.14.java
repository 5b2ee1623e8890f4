package dalbetor.client.device;

import java.util.ArrayList;

import lib.VeSUtil;
import lib.comm.structure.VeSCommSerialConfiguration;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoData;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
	protected DalbeTorClientTransactionManager io_transaction_manager;
	protected ArrayList<String> io_arl_mensagem_informativa = new ArrayList<String> ( );
	
	private String is_xml_configuracao;

	/**
	 * Imprime os dados de uma tag específica dentro do DF70. 
	 * Esta tag possui diversos grupos que por  sua vez têm informações específicas do produto/serviço
	 * utilizado do momento em uma bitmap que varia seu tamanho mediante o grupo procurado. 
	 * 
	 * @param an_grupo - Grupo da tag procurada. 
	 * @param ah_df70 - Dados a serem desmontados.  
	 * @return Bitmap do grupo procurado. 
	 */
    protected final boolean[] DF70TagDesmontar ( VeSInteger an_grupo, byte ah_df70[] )
    {    	 	                          
    	// Stays null for unknown groups, so callers must check it before indexing.
    	boolean[] lb_mapa_binario = null;
    	
    	// Each group reads a fixed window of hex characters from DF70: 0-4, 4-6, 6-12, 12-18 and
    	// 18-24. The windows must stay in step with the offsets used in
    	// InformacoesProdutoAutoMontar.
    	switch ( an_grupo.intValue() )
    	{
    		case 1 : //Informações Adicionais
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 0, 4));

				LOGGER.debug("Bit de informação adicional: ");
				LOGGER.debug(lb_mapa_binario[0]?"Placa do veiculo":"");
				LOGGER.debug(lb_mapa_binario[1]?"Hodômetro":"");
				LOGGER.debug(lb_mapa_binario[2]?"Horímetro":"");
				LOGGER.debug(lb_mapa_binario[3]?"Código do motorista":"");
    			
    			break;
    			
    		case 2 : //Mensagem Informativa
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 4, 6));
				
    			break;
    			
    		case 3 : //Produtos/Serviços Auto
    			lb_mapa_binario	= VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 6, 12));

				LOGGER.debug("Byte 1 de produtos e serviços auto: ");
				LOGGER.debug(lb_mapa_binario[0]?"Gasolina Comum":"");
				LOGGER.debug(lb_mapa_binario[1]?"Etanol":"");
				LOGGER.debug(lb_mapa_binario[2]?"Diesel":"");
				LOGGER.debug(lb_mapa_binario[3]?"Gasolina Aditivada":"");
				LOGGER.debug(lb_mapa_binario[4]?"Gasolina Premium":"");
				LOGGER.debug(lb_mapa_binario[5]?"Etanol Aditivado":"");
				LOGGER.debug(lb_mapa_binario[6]?"Diesel S50":"");
				LOGGER.debug(lb_mapa_binario[7]?"Diesel Aditivado":"");
		
				LOGGER.debug("Byte 2 de produtos e serviços auto: ");
				LOGGER.debug(lb_mapa_binario[8]?"GNV (m3)":"");
				LOGGER.debug(lb_mapa_binario[9]?"Biodiesel ":"");
				LOGGER.debug(lb_mapa_binario[10]?"Diesel S10":"");
				
    			break;
    			
    		case 4 : //Outros Produtos
    			
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 12, 18));

				LOGGER.debug("Byte 1 de Outros Produtos: ");
				LOGGER.debug(lb_mapa_binario[0]?"Lava-Rapido":"");
				LOGGER.debug(lb_mapa_binario[1]?"Aditivos e Lubrificantes":"");
				LOGGER.debug(lb_mapa_binario[2]?"Filtros":"");
				LOGGER.debug(lb_mapa_binario[3]?"Borracharia":"");
				LOGGER.debug(lb_mapa_binario[4]?"Manutençao Geral":"");
				LOGGER.debug(lb_mapa_binario[5]?"Equipamentos Eletricos":"");
				LOGGER.debug(lb_mapa_binario[6]?"ARLA 32":"");
				
    			break;
    			
    		case 5 : //Estacionamento
    			lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ah_df70, 18, 24));

				LOGGER.debug("Byte 1 de Estaciomento: ");
				LOGGER.debug(lb_mapa_binario[0]?"Estacionamento":"");
    			
    			break;
    			
    		default:
    			LOGGER.debug("Grupo  ( " + an_grupo + " ) inesistente." );
    			break;
    	}   	
    			
    	return lb_mapa_binario;
    }		
	/**
	 * Administradora Hipercard falha na bandeira, ao obter dados 
	 * via cartão, através do parâmetro inserido via arquivo 
	 * de configuração, pega dados corretos.  
	 * 
	 * @deprecated
	 * 
	 * @param as_cartao_numero - Número cartão. 
	 */
	@Deprecated
	private boolean AdministradoraHipercardBurlar ( String as_cartao_numero ) 
	{
		VeSInteger ln_cartao_bin;
		boolean lb_cartao_hipercard = false;		
		
		// Uses the first 6 digits as the BIN, or the whole number when it is 6 digits or shorter.
		ln_cartao_bin = as_cartao_numero.length() > 6 ? new VeSInteger(as_cartao_numero.substring(0, 6)) : new VeSInteger(as_cartao_numero);
		
		// Applies only when the acquirer network index differs from 2 and the BIN is one of the
		// listed values.
		if ( in_cartao_rede_adquirente.intValue() != 2 && 
			 (ln_cartao_bin.compareTo(new VeSInteger(606282L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637095L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637568L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637600L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637599L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637609L) ) == 0 ||
			 ln_cartao_bin.compareTo(new VeSInteger(637612L) ) == 0 ) )
		{
			int [][] ln_parametro_index = io_transaction_manager.io_datastore.ParametrosIndexGet();
			DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();

			for ( int ln_parametro = 0; ln_parametro < ln_parametro_index.length && !lb_cartao_hipercard; ln_parametro++ )
			{
		    		// The assignment inside the condition also ends the outer loop on the first
		    		// parameter whose BIN range and administrator match.
		    		if ( (lb_cartao_hipercard = (ln_cartao_bin.compareTo ( lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].in_bin_de ) >= 0 && 
			     						 		     ln_cartao_bin.compareTo ( lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].in_bin_ate ) <= 0)
			     						 		  && (DalbeTorClientUtil.TRANSACAO_REDE_HIPERCARD.toUpperCase().equalsIgnoreCase(lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].is_administradora.toUpperCase())))) 
		    		{
		    			io_transaction_manager.TransactionGet ( ).is_rede = lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].is_rede;
	        			io_transaction_manager.TransactionGet ( ).is_rede_versao = lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_parametro[ ln_parametro_index[ ln_parametro ][1] ].is_rede_versao;
	        			
		    			// Reprocessing is attempted only when AID slot 2 is populated on the
		    			// pinpad.
		    			if ( io_transaction_manager.io_client.PinpadGet ( ).is_rede_parametro_aid[ 2 ] != null )
		    			{   		    				
		    				for ( int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip.length; ln_chip++ )
			    			{
		    					try
		    					{
		    						if ( DalbeTorClientUtil.TRANSACAO_REDE_HIPERCARD.toUpperCase().equalsIgnoreCase(lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip[ ln_chip ].is_administradora) &&
			    						    io_transaction_manager.io_client.PinpadGet ( ).in_cartao_aplicacao_tipo == lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip[ ln_chip ].in_application_type.intValue() )
						        	{
							    		PP_GetCardProcessar(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
							    							   DalbeTorMessageOld.MessageGet(61), true), new VeSInteger(2L), new String[]{"02"+IndiceAidAbecsGetFormated ( lo_cfg_data.io_cfg_parametro[ ln_parametro_index[ ln_parametro ][0] ].io_valor_loja_rede.io_chip[ ln_chip ] )});
							    		break;
						        	}
		    					}
		    					catch(Exception ex)
		    					{
		    						// A failure during reprocessing reports the card as not
		    						// handled, although is_rede and is_rede_versao have already
		    						// been overwritten.
		    						lb_cartao_hipercard = false;
		    					}
			    			}
		    			}
		    		}
			}
		}
		
		return lb_cartao_hipercard;
	}
	
	/**
	 * Valida se a indentificação EMV possui a opção Contactless habilitada.
	 * 
	 * @param an_indice_rede - Número da entidade intermediária (Rede) no sistema.
	 * @param an_indice_aid - Custodiante no sistema.
	 * @param as_aid - Entidade intermediária no sistema.
	 * @return Status para verificar se possui contactless habilitado.
	 */
	public boolean TransacaoSemContatoPermitir ( VeSInteger an_indice_rede, VeSInteger an_indice_aid, String as_aid  )
	{
		boolean lb_permitir_transacao = false;
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int [] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for ( int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++ )
		{
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip != null &&
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null &&
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_indice_rede) == 0 ) 
			{
				// The empty loop body is intended: the condition itself records the result and
				// stops at the first chip that has contactless enabled and a matching AID index.
				// Later networks are still scanned, and a later match can reset the result to
				// false.
				for ( int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip.length && 
								      !(lb_permitir_transacao = (lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless!=null && 
								    		  					 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless &&
								    		  					 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_aid_index.intValue() == an_indice_aid.intValue()) ); ln_chip++ )
				{						
				}
			}
		}
		
		return lb_permitir_transacao;
	}
	
	/**
	 * Valida o limite máximo de acordo com o custodiante, para transações com contactless na entidade intermediária especificada.
	 * 
	 * @param an_indice_rede - Número da entidade intermediária (Rede) no sistema.
	 * @param an_indice_aid - Custodiante.
	 * @param as_aid - Entidade intermediária especificada.
	 */
	public void LimiteSuperiorSemContatoConsistir ( VeSDecimal an_valor, VeSInteger an_indice_rede, VeSInteger an_indice_aid, String as_aid  )
	{
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int [] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for ( int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++ )
		{
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip != null &&
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_indice_rede) == 0 ) 
			{					
    			for ( int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip.length; ln_chip++  )
    			{
    				// A null or zero limit means no limit, and a null amount is never rejected.
    				if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_aid_index.intValue() == an_indice_aid.intValue() && 
    					 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless!=null && 
						 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].ib_contactless && 
						 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_contactless_transaction_limit != null && 
						 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_contactless_transaction_limit.compareTo(0L) != 0 && 
						 an_valor != null && an_valor.compareTo(lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_chip[ ln_chip ].in_contactless_transaction_limit) > 0 ) 
    				{
    					// Exceeding the limit is signalled by clearing the transaction amount
    					// rather than by throwing. The break exits only the chip loop, so other
    					// networks are still checked.
    					io_transaction_manager.TransactionGet ( ).in_valor = null;
    					break;
    				}
    			}
			}
		}
	}
	
	/**
	 * Gera as informações adicionais de produtos/serviços.
	 * Utilizado no produto Auto. Obtém os dados através da 
	 * configuração e da tag DF70 do cartão. 
	 */
	protected void InformacoesProdutoAutoMontar ( )
	{
		String ls_tag_df70;
		boolean[] lb_mapa_binario;
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int [] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for ( int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++ )
		{
			//Produto Auto
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico != null )
    		{
        		for ( int ln_indice_produtos = 0; ln_indice_produtos < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico.length; ln_indice_produtos++ )
			    {
    				if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_informacao_adicional != null &&
    					 ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].is_descricao_grupo.endsWith ( "DF70" ) ||  
    					   lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].in_tipo_produto_servico.compareTo(1L) == 0
    					 )	
    				   )
    				{					
			    		// Skips the "DF70" tag name plus 2 more hex characters, taken here as the
			    		// length byte, so the bitmap starts right after it. If "DF70" is absent,
			    		// indexOf returns -1 and the substring starts at offset 5 of the chip
			    		// data.
			    		ls_tag_df70 = io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.substring(io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.indexOf ( "DF70" ) + "DF70".length() + 2);

			    		// Hex characters 0..4 hold the additional-information bitmap, the same
			    		// window as group 1 in DF70TagDesmontar.
			    		lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_df70.getBytes(), 0, 4));
			    		
			    		for ( int ln_indice_adicional = 0; ln_indice_adicional < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_informacao_adicional.length; ln_indice_adicional++ )
				    	{    	
			    			io_transaction_manager.InformacoesAdicionaisSet ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_informacao_adicional[ ln_indice_adicional ].is_descricao_informacao, lb_mapa_binario[ln_indice_adicional] );
				    	}
			    		
			    		// Only the first qualifying product per network fills the additional
			    		// information.
			    		break;
    				}    			
			    }	
    		}
			
    		//Mensagem Informativa
    		if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa != null && lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa.length > 0 )
    		{
    			ls_tag_df70 = io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.substring(io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.indexOf ( "DF70" ) + "DF70".length() + 2);
	    		
	    		// Hex characters 4..6 hold the informative-message bitmap, the same window as
	    		// group 2 in DF70TagDesmontar.
	    		lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_df70.getBytes(), 4, 6));
    		    			
		    	for ( int ln_indice_mensagem = 0; ln_indice_mensagem < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa.length; ln_indice_mensagem++ )
		    	{
		    		// Message i is shown only if bit i is set and the configuration marks it for
		    		// terminal display. Messages accumulate in io_arl_mensagem_informativa across
		    		// calls, because the list is never cleared here.
		    		if ( lb_mapa_binario[ln_indice_mensagem] &&  
	    				 lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa[ln_indice_mensagem].ib_display_terminal )
		    		{
		    			io_arl_mensagem_informativa.add ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_mensagem_informativa[ln_indice_mensagem].is_mensagem );
		    		}
		    	}
    		}

    		//Produtos
			if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico != null && 
					lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico.length > 0 )
			{
				ls_tag_df70 = io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.substring(io_transaction_manager.TransactionGet ( ).TransacaoCartaoGet().is_tag_chip.indexOf ( "DF70" ) + "DF70".length() + 2);
	 			ArrayList<Object> lo_arl_produto_secundario=null;
	    		int ln_start = 6,ln_end = 12;
	 			
           		for ( int ln_indice_produtos = 0; ln_indice_produtos < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico.length; ln_indice_produtos++ )
			    {
    				if ( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].in_tipo_produto_servico.compareTo(0L) == 0 && 
           				lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_sub_produto != null )
    				{			
    			 		// Each service product with type 0 and a sub-product list consumes the
    			 		// next hex window in config order, so the order of io_produto_servico
    			 		// entries decides which DF70 group a product is matched against.
    			 		lb_mapa_binario = VeSUtil.ByteToBoolean(VeSUtil.HexaToByte(ls_tag_df70.getBytes(), ln_start, ln_end));
    			 		
    			 		boolean lb_tem_produtos_secundarios = false;
    			 		lo_arl_produto_secundario = new ArrayList<Object>();
    			 		
    				    for ( int ln_indice_secundario = 0; ln_indice_secundario < lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_sub_produto.length; ln_indice_secundario++ )
			    		{
				    		// Bit i of the window is paired with sub-product i. A list longer than
				    		// the bits decoded from the window would index past the end of
				    		// lb_mapa_binario.
				    		if ( lb_mapa_binario[ln_indice_secundario] )
				    		{        				
				    			lb_tem_produtos_secundarios = true;
        				
				    			lo_arl_produto_secundario.add( lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].io_sub_produto[ ln_indice_secundario ] );
				    		}
			    		}
			    		
			    		if( lb_tem_produtos_secundarios )
			    			io_transaction_manager.ProdutosSet ( 
			    			lo_cfg_data.io_cfg_parametro[ ln_rede_index[ ln_rede ] ].io_valor_loja_rede.io_produto.io_produto_servico[ ln_indice_produtos ].toString(), 
			    			lo_arl_produto_secundario);
			    		
				 		// Advances the DF70 hex window by a fixed 6 characters: after the update
				 		// ln_end = 12+6 = 18 and ln_start = 18-6 = 12, then 18..24. This holds
				 		// only while the window width stays 6, because the new start is derived as
				 		// the old end.
				 		ln_end += ln_start;
			    		ln_start = ln_end - ln_start;
    				}
    			}
    			
    			// This clear runs only when the list is already empty, so it never removes
    			// products set earlier in this loop.
    			if ( lo_arl_produto_secundario != null && lo_arl_produto_secundario.size() == 0 && io_transaction_manager.ProdutosGet ( ).size() == 0 )
    				io_transaction_manager.ProdutosGet().clear();
			}
		}
	}
	
	public ArrayList<String> MensagensInformativasGet ( )
	{
		return io_arl_mensagem_informativa;
	}
	
	/**
	 * True only when the first parameter entry has an encryption type of exactly 0. A null type
	 * gives false.
	 */
	private boolean CriptografiaContingenciaUsar ( )
	{
		int[][] ln_parametro_index = io_transaction_manager.io_datastore.ParametrosIndexGet ( );
		
		// Reads only index entry 0, so ParametrosIndexGet must return at least one entry.
		if ( io_transaction_manager.io_datastore.ConfiguracaoDataGet ( ).io_cfg_parametro[ ln_parametro_index[ 0 ][0] ].io_valor_loja_parametro[ ln_parametro_index[ 0 ][1] ].in_criptografia_tipo != null && 
			 io_transaction_manager.io_datastore.ConfiguracaoDataGet ( ).io_cfg_parametro[ ln_parametro_index[ 0 ][0] ].io_valor_loja_parametro[ ln_parametro_index[ 0 ][1] ].in_criptografia_tipo.intValue() == 0 )
			return true;
		
		return false;
	}
	
    @Override
    public final boolean equals ( Object ao_other )
    {
    	String ls_porta = null;
		String ls_porta_comparacao = null;
		
		try
		{
			ls_porta = (new VeSCommSerialConfiguration(is_xml_configuracao)).is_port;
			
			if ( ao_other instanceof DalbeTorPinpad )
				ls_porta_comparacao = (new VeSCommSerialConfiguration(((DalbeTorPinpad)ao_other).is_xml_configuracao)).is_port;
		}
		catch(Exception ex)
		{
			// A parse failure on either side leaves only identity equality.
			ls_porta = ls_porta_comparacao = null;
		}
		
        if ( this == ao_other || (ls_porta != null && ls_porta_comparacao != null && ls_porta.equals(ls_porta_comparacao)) )
        	return true;        
        else        	
            return false;
    }  
	
}
