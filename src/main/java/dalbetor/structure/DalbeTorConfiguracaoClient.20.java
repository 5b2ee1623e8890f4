package dalbetor.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
    private final static Logger LOGGER 						   = LoggerFactory.getLogger(DalbeTorConfiguracaoClient.class);
    
    protected static final Comparator so_ordenador;
    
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
}
