package dalbetor.client.device;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorValorLojaParametroConfiguracao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

/**
 * Classe para integração de PINPAD.
 */

public class DalbeTorPinpad extends VeSPinpadCompartilhado {
    protected DalbeTorClientTransactionManager io_transaction_manager = null;
	
	/**
	 * Método retorna qual rede para este cartão vindo do chip EMV.
	 * @return Retorno do nome da rede solicitada pelo chip retornado.
	 */
	
	public final String AcquirerGet(VeSInteger an_EMV_rede, VeSInteger an_AID_index) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		String ls_rede = null;
		
		// No break anywhere: when several networks share the EMV id and AID index, the last one in
		// index order wins. Returns null when none matches.
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		
		for(int i  = 0; i < ln_rede_index.length; i++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_EMV_rede) == 0 ) {
				for(int j = 0; j < lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip.length; j++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index != null && 
							lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index.compareTo(an_AID_index) == 0) {
						ls_rede = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede;
					}
				}
			}
		}
		
		return ls_rede;
	}
	
	/**
	 * Returns {network, version}; both are null when nothing matches. The break only leaves the
	 * chip loop, so a later network with the same EMV id still overwrites the pair.
	 */
	private String[] getAquirerNameVersion(VeSInteger an_EMV_rede, VeSInteger an_AID_index) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		String rede = null, versao = null;
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		
		for(int i  = 0; i < ln_rede_index.length; i++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_EMV_rede) == 0 ) {
				for(int j = 0; j < lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip.length; j++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index != null && 
							lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_chip[j].in_aid_index.compareTo(an_AID_index) == 0) {
						rede = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede;
						versao = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede_versao;
						break;
					}
				}
			}
		}
		
		return new String[]{rede, versao};
	}
	
	/**
	 * Método retorna a lista de índice EMV pela prioridade das redes configuradas, priorizando as habilitadas para contactless.
	 * @return VeSInteger[] Retorno de array com a lista de prioridade.
	 */
		
	private final VeSInteger[] AcquirerEMVIdentifyListGet() {				
		SortedMap<VeSInteger, VeSInteger> lo_indices_por_prioridade = new TreeMap<VeSInteger, VeSInteger>();
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

		for(int i  = 0; i < ln_rede_index.length; i++) {

			// Only positive EMV ids are listed. containsValue keeps each id once, so the first
			// network carrying an id decides its key.
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(VeSInteger.ZERO) > 0 && 
					lo_indices_por_prioridade.containsValue(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao) == false) {
				// Key is the configured priority. Without one, contactless networks get 2147383647
				// - i and the rest 2147483647 - i, so they sort ahead of non-contactless ones.
				// Later indexes get smaller keys and come first: i=0 contactless gives 2147383647,
				// i=2 non-contactless gives 2147483645. An equal key replaces the earlier entry's
				// id.
				lo_indices_por_prioridade.put((lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.in_prioridade != null) ? lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.in_prioridade : 
                        (lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.ib_entrada_contactless != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.ib_entrada_contactless.booleanValue() == true) ? new VeSInteger(2147383647L).subtract(i) : new VeSInteger(2147483647L).subtract(i), 
						lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao);
			}				
		}		

		// TreeMap values come out in ascending key order, so the smallest priority number is
		// first.
		VeSInteger[] ln_EMV_indices = lo_indices_por_prioridade.values().toArray(new VeSInteger[lo_indices_por_prioridade.size()]);		

		return ln_EMV_indices;
	}

	/**
	 * Método retorna a identificação EMV da rede.
	 * @return [Integer com a identificação EMV da rede].
	 */

	protected final VeSInteger AcquirerEMVIdentifyGet(String as_rede) {
		// ZERO is returned when no network has this name or its EMV id is null. Only the first
		// network with the name counts.
		VeSInteger ln_EMV_index = VeSInteger.ZERO;
		
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		
		for(int i = 0; i < ln_rede_index.length; i++) {
			// is_rede must be non-null for every indexed network, because equals is called on it.
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.is_rede.equals(as_rede)) {
				ln_EMV_index = (lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null) ?
						lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao : VeSInteger.ZERO;
				break;
			}
		}
		
		return ln_EMV_index;
	}
	
	/**
	 * Método retorna um array de inteiros com a nova configuração do AID e rede.
	 * @return VeSInteger[]  Retorna o array com rede e AID identificada.
	 */	

	@Deprecated
	private final VeSInteger[] AdministradoraRoteamentoGet(final String as_cartao_numero, final int an_EMV_rede, final int an_AID_index) {
		// Starts empty rather than null, so the first pass matches chips by AID index only. Once a
		// chip is seen, chips with the same AID also match.
		String ls_AID = ""; 
		// Defaults to the input pair, so the caller gets it back unchanged when no routing
		// applies.
		VeSInteger[] ln_prioridade = {new VeSInteger(an_EMV_rede), new VeSInteger(an_AID_index)};

		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

		l1: for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() == an_EMV_rede) {
				for(int chipI = 0; chipI < lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip.length; chipI++) {
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].in_aid_index.intValue() == an_AID_index ||
							(ls_AID != null && 
							ls_AID.equals(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier) == true)) {
						ln_prioridade[0] = this.AdministradoraRoteamentoGet(as_cartao_numero, lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI]);	
						ls_AID = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier;
						// Stops at the first chip whose routing yields a positive EMV id.
						// Otherwise the scan goes on with that chip's AID.
						if(ln_prioridade[0].intValue() > 0) {
							break l1;
						}
					}
				}
			}
		}

		//Se a prioridade de redirecionamento for diferente da rede atual.
		if(ln_prioridade[0].intValue() > 0 && an_EMV_rede != ln_prioridade[0].intValue()) {
			//Procurar a nova rede + AID.
			for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
				if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
						lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() == ln_prioridade[0].intValue()) {
					for(int chipI = 0; chipI < lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip.length; chipI++) {
						// Keeps the AID and takes the index the target network uses for it. If
						// that AID is absent there, only the network is changed.
						if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier.equals(ls_AID)) {
							ln_prioridade[1] = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].in_aid_index;
							return ln_prioridade;
						}
					}
				}
			}
		}

		return ln_prioridade;
	}

	@Deprecated
	private final VeSInteger AdministradoraRoteamentoGet(final String as_cartao_numero, final DalbeTorValorLojaRedeConfiguracao.Chip ao_chip) {
		// Card type comes from is_tipo_cartao, else from application type: 1 is credit, 2 is
		// debit. Any other value gives null, and the overload then returns ZERO.
		return this.AdministradoraRoteamentoGet(as_cartao_numero, ao_chip.is_administradora, 
				(ao_chip.is_tipo_cartao != null) ? ao_chip.is_tipo_cartao : (VeSInteger.ONE.compareTo(ao_chip.in_application_type) == 0) ? 
						DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : (VeSInteger.TWO.compareTo(ao_chip.in_application_type) == 0) ? 
								DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO : null); 
	}

	@Deprecated
	private final VeSInteger AdministradoraRoteamentoGet(String as_cartao_numero, final String as_administradora, final String as_tipo_cartao) {
		int[][] in_parametro_index = this.io_transaction_manager.io_datastore.ParametrosIndexGet();
		DalbeTorConfiguracaoData io_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		SortedMap<Integer, DalbeTorValorLojaRedeConfiguracao> lo_smp_parametro_prioridade = new TreeMap<Integer, DalbeTorValorLojaRedeConfiguracao>();
		//Map para conter as redes menos priorizadas.
		SortedMap<Integer, DalbeTorValorLojaRedeConfiguracao> lo_smp_rede_prioridade = new TreeMap<Integer, DalbeTorValorLojaRedeConfiguracao>();
		
		//Captura as redes e BINs encontrados para os parâmetros passados.
		if(as_administradora != null && as_tipo_cartao != null) {
			// Card numbers over 6 digits start out as their first 6 digits, e.g.
			// "4111111111111111" gives 411111. The loop recomputes it per parameter.
			VeSInteger lo_card_bin = new VeSInteger((as_cartao_numero.length() > 6) ? as_cartao_numero.substring(0, 6) : as_cartao_numero);

			for(int paramI = 0; paramI < in_parametro_index.length; paramI++) {
				// The number is cut to the digit count of in_bin_de so the range check compares
				// like lengths. With an 8-digit bin_de, the first 8 digits are used.
				lo_card_bin = (as_cartao_numero.length() > io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_de.length()) ? 
						new VeSInteger(as_cartao_numero.substring(0, io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_de.length())) : 
							new VeSInteger(as_cartao_numero);
				if(lo_card_bin.compareTo(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_de) >= 0 && 
						lo_card_bin.compareTo(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_bin_ate) <= 0 && 
						as_administradora.toString().equalsIgnoreCase(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].is_administradora) && 
						as_tipo_cartao.toString().equalsIgnoreCase(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].is_cartao_tipo) ) {
					//Map das configurações ordenado com base na prioridade definida no PARÂMETRO.
					if(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_prioridade != null) {
						// An equal priority replaces the earlier entry, so only the last parameter
						// read with that value remains.
						lo_smp_parametro_prioridade.put(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_parametro[in_parametro_index[paramI][1]].in_prioridade.intValue(), 
								io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede);
					}
					//Map das configurações ordenado com base na prioridade definida na REDE.
					else if(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade != null) {
						lo_smp_rede_prioridade.put(io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade.intValue(), 
								io_cfg_data.io_cfg_parametro[in_parametro_index[paramI][0]].io_valor_loja_rede);
					}
				}
			}
		}
		
		// Parameter priorities win over network priorities. Within each map the lowest key wins.
		// ZERO means no routing.
		VeSInteger ln_prior = VeSInteger.ZERO;		
		if(lo_smp_parametro_prioridade.size() > 0 && lo_smp_parametro_prioridade.get(lo_smp_parametro_prioridade.firstKey()).io_configuracao.in_emv_identificacao != null) {
			ln_prior = lo_smp_parametro_prioridade.get(lo_smp_parametro_prioridade.firstKey()).io_configuracao.in_emv_identificacao;
		} else if(lo_smp_rede_prioridade.size() > 0 && lo_smp_rede_prioridade.get(lo_smp_rede_prioridade.firstKey()).io_configuracao.in_emv_identificacao != null) {
			ln_prior = lo_smp_rede_prioridade.get(lo_smp_rede_prioridade.firstKey()).io_configuracao.in_emv_identificacao;
		}
		
		return ln_prior;
	}

	/**
	 * Returns the new read chosen by PrioridadeRedeBuscar, or null when the chip's
	 * network/AID/card type is not found or no priority applies.
	 */
	private final String[] CartaoRoteamentoIdentificar(String as_cartao_numero, int an_EMV_rede, int an_AID_index) {
		String ls_rede = null, ls_AID = null, ls_tipo_cartao = null;
		String[] ls_nova_leitura = null;
		ArrayList<String[]> ls_leituras = new ArrayList<String[]>();	
		SortedMap<Integer, int[]> lo_smp_parametro_prioritario = new TreeMap<Integer, int[]>();
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();	
		int[][] ln_parametro_index = this.io_transaction_manager.io_datastore.ParametrosIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

		//Captura a rede, AID e tipo de cartão para realização do roteamento.
		l1: for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
			if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && 
					lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() == an_EMV_rede) {
				ls_rede = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.is_rede;
				for(int chipI = 0; chipI < lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip.length; chipI++) {
					// in_aid_index is read without a null check here, so every chip of the
					// matching network must carry one.
					if(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].in_aid_index.intValue() == an_AID_index) {
						ls_AID = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_application_identifier;			
						ls_tipo_cartao = lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.io_chip[chipI].is_tipo_cartao;
						break l1;
					}
				}
			}
		}

		// Without an AID and card type there is nothing to route on, and the result stays null.
		if(ls_AID != null && ls_tipo_cartao != null) {
			//Se existirem parâmetros definidos para o cartão solicita a lista de operadora de cartão por bin
			if(ln_parametro_index.length > 0) {
				DalbeTorValorLojaParametroConfiguracao lo_valor_loja_parametro = null;
				int ln_prioridade = 0;
				int paramI;
				// Only a starting value: each parameter recomputes the prefix at its own bin_de
				// length in the loop below.
				VeSInteger lo_card_bin = new VeSInteger((as_cartao_numero.length() > 6) ? as_cartao_numero.substring(0,6) : as_cartao_numero);
				for(paramI = 0; paramI < ln_parametro_index.length; paramI++) {
					lo_valor_loja_parametro = lo_cfg_data.io_cfg_parametro[ln_parametro_index[paramI][0]].io_valor_loja_parametro[ln_parametro_index[paramI][1]];
					if(lo_valor_loja_parametro != null && lo_valor_loja_parametro.in_bin_de != null && lo_valor_loja_parametro.in_bin_ate != null) {
						lo_card_bin = (as_cartao_numero.length() > lo_valor_loja_parametro.in_bin_de.length()) ? new VeSInteger(as_cartao_numero.substring(0, lo_valor_loja_parametro.in_bin_de.length())) : new VeSInteger(as_cartao_numero);
						if(lo_card_bin.compareTo(lo_valor_loja_parametro.in_bin_de) >= 0 && 
								lo_card_bin.compareTo(lo_valor_loja_parametro.in_bin_ate) <= 0 && 
								ls_tipo_cartao.toString().equalsIgnoreCase(lo_valor_loja_parametro.is_cartao_tipo)) {
							// Parameter priority is used as is. Otherwise 500 + network priority,
							// so parameter-level entries below 500 rank first: network priority 3
							// gives 503. With neither set, -1 drops the parameter.
							ln_prioridade = (lo_valor_loja_parametro.in_prioridade != null) ? lo_valor_loja_parametro.in_prioridade.intValue() : (lo_cfg_data.io_cfg_parametro[ln_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade != null) ?
									new VeSInteger(500L).add(lo_cfg_data.io_cfg_parametro[ln_parametro_index[paramI][0]].io_valor_loja_rede.in_prioridade.intValue()).intValue() : -1;
							if(ln_prioridade >= 0) {
								// Keys collide when two entries share a priority. The later one
								// replaces the earlier.
								lo_smp_parametro_prioritario.put(ln_prioridade, ln_parametro_index[paramI]);
							}
						}
					}
				}
				
				//Recria o array dos parâmetros encontrados do maior prioritário para o menor.
				ln_parametro_index = new int[lo_smp_parametro_prioritario.size()][];
				// The array is rebuilt in ascending key order, so index 0 holds the highest
				// priority. Only matching parameters remain.
				lo_smp_parametro_prioritario.values().toArray(ln_parametro_index);
			}
			//Senão busca pela prioridade de redirecionamento da rede.
			else {
				int ln_prioridade;
				//Captura a rede mais prioritária para redirecionameno caso não exista parâmetros de transação definidos.				
				for(int redeI = 0; redeI < ln_rede_index.length; redeI++) {
					// No parameters exist, so networks rank by 500 + their own priority. Networks
					// without a priority are left out.
					ln_prioridade = (lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.in_prioridade != null) ? 
							new VeSInteger(500L).add(lo_cfg_data.io_cfg_parametro[ln_rede_index[redeI]].io_valor_loja_rede.in_prioridade.intValue()).intValue() : -1;
					if(ln_prioridade >= 0) {
						// Stored as {network index, 0} to share the pair shape used for
						// parameters.
						lo_smp_parametro_prioritario.put(ln_prioridade, new int[]{ln_rede_index[redeI], 0});
					}
				}
				if(lo_smp_parametro_prioritario.size() > 0) {
					// ln_rede_index now holds the top-ranked pair {network index, 0}, not the full
					// network list.
					ln_rede_index = lo_smp_parametro_prioritario.values().iterator().next();
				}
			}
			
			//Busca a nova leitura pela prioridade dos redirecionamentos identificados.
			if(lo_smp_parametro_prioritario.size() > 0) {
				// Runs only when at least one ranked entry was found. Otherwise the result stays
				// null.
				ls_nova_leitura = this.PrioridadeRedeBuscar(lo_cfg_data, ln_rede_index, ln_parametro_index, ls_rede, ls_AID);			
			}
		}

		return ls_nova_leitura;
	}

}
