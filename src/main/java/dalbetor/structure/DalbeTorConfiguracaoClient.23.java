package dalbetor.structure;

import java.util.ArrayList;

import lib.VBIMain;
import lib.VeSUtil;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

    private VeSDecimal in_valor_minimo_entrada = null;

	/**
	 * Keeps only the BIT entries whose entry-value collect flag equals ab_coletado, then advances
	 * the state. It throws rather than advancing when nothing is left.
	 */
	private void ValorEntradaFiltrar(boolean ab_coletado) throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_buffer = new ArrayList();
		int[][] ln_bits_index = null;
		
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			// Each BitIndexGet() row is a path into the configuration: [parameter, BIT entry,
			// flow].
			if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_entrada.ib_collect == ab_coletado) {
				lo_vt_buffer.add(BitIndexGet()[ln_index]);
			}
		}
		
		// Verifica se restaram BITs
		if (!lo_vt_buffer.isEmpty()) {
			// The array is sized exactly to the buffer, so toArray fills it in place instead of
			// allocating a new one.
			ln_bits_index = new int[lo_vt_buffer.size()][];
			lo_vt_buffer.toArray(ln_bits_index);
			
			// Seta novos valores de bits
			BitIndexSet(ln_bits_index);
			
			// Avança para o próximo estado
			EstadoProximoIr();
		} else {
			// Advancing with an empty BIT set would leave nothing to transact with, so this stops
			// the transaction here.
			throw new DalbeTorConfiguracaoPesquisarException("N\u00e3o h\u00e1 BITs que possibilitem continuar a transa\u00e7\u00e3o.");
		}
	}
	
	/**
	 * Returns the smallest configured minimum entry value for the current financing mode. It
	 * returns null when there is no usable minimum, and it also caches the result in
	 * in_valor_minimo_entrada.
	 */
	public VeSDecimal ValorEntradaMinimoGet() {
		VeSDecimal ln_valor_minimo = new VeSDecimal(0L);
		
		// With no financing mode chosen, both the store and the administrator minimums take part.
		if (io_transaction.is_financiado == null) {
			for (int ln = 0; ln < ParametrosIndexGet().length && ln_valor_minimo != null; ln++) {
				// The first row is always taken as the starting value. After that, a null minimum
				// on any row replaces the running value, and the loop condition then stops the
				// search. So one row without a minimum makes the whole result "no minimum".
				if (ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min.compareTo(ln_valor_minimo) < 0) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min;
				}

				// Runs in the same pass, so the result is the smallest of both kinds. For example,
				// store 50 and administrator 30 gives 30. A null administrator value also ends the
				// search.
				if (ln_valor_minimo != null && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min.compareTo(ln_valor_minimo) < 0)) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min;
				}
			}
		} else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado)) {
			for (int ln = 0; ln < ParametrosIndexGet().length && ln_valor_minimo != null; ln++) {
				if (ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min.compareTo(ln_valor_minimo) < 0) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_min;
				}
			}
		} else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado)) {
			for (int ln = 0; ln < ParametrosIndexGet().length && ln_valor_minimo != null; ln++) {
				if (ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min.compareTo(ln_valor_minimo) < 0) {
					ln_valor_minimo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_min;
				}
			}
		}
		
		// A zero or negative minimum is treated the same as no minimum. Callers only ever see null
		// or a positive value.
		if (ln_valor_minimo != null && ln_valor_minimo.compareTo(0L) > 0) {
			in_valor_minimo_entrada = ln_valor_minimo;
		} else {
			in_valor_minimo_entrada = null;
		}
		
		return in_valor_minimo_entrada;
	}
	
	/**
	 * Decides whether the entry value must be collected. BIT rows vote with source 0 and parameter
	 * rows vote with source 1. The combined result also filters the BIT set.
	 */
	public boolean ValorEntradaColetaVerificar() throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
		
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			lo_combinacao.Add(
				ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede
				, 0
				, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_entrada.ib_collect
			);
		}
		
		for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			// Only non-CIELO networks depend on the airline flag. CIELO votes twice, once for each
			// "entry typed" flag.
			if (!DalbeTorUtil.TRANSACAO_REDE_CIELO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)) {
				if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_air_company != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_rede.io_configuracao.ib_air_company) {
					// For airline GETNETLAC, the vote follows the boarding-fee flag, and null
					// counts as false. USEREDE always votes to collect. Other airline networks add
					// no vote.
					if (DalbeTorUtil.TRANSACAO_REDE_GETNETLAC.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)) {
						lo_combinacao.Add(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
							, 1
							, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_taxa_embarque != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_taxa_embarque
						);
					} else if (DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede)) {
						lo_combinacao.Add(
							ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
							, 1
							, true
						);
					}
				} else {
					// Without the airline flag, a non-CIELO parameter never asks for the entry
					// value.
					lo_combinacao.Add(
						ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
						, 1
						, false
					);
				}
			} else {
				lo_combinacao.Add(
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
					, 1
					, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_entrada_digitar != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_entrada_digitar
				);
				
				lo_combinacao.Add(
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
					, 1
					, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_entrada_digitar != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_entrada_digitar
				);
			}
		}
		
		// Cash payment adds a non-collecting REDECARD vote to the combination.
		if (ContaPagamentoDinheiro()) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		
		try {
			Object lo_resultado = lo_combinacao.Result();
			// Any result other than "ignored" means the value will be collected.
			boolean lb_collect = (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);

			// When collection is mandatory, the BIT set is left unfiltered. Otherwise only BITs
			// whose collect flag matches the outcome are kept, and an empty match throws.
			if (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA) {
				ValorEntradaFiltrar(lb_collect);
			}
			
			return lb_collect;
		} catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do 'Valor de Entrada'", ao_ex_combination);
		}
	}
	
	/**
	 * io_transaction is assigned even when it is null. Next-transaction data is copied only when
	 * requested and the transaction exists.
	 */
	public void TransactionSet(DalbeTorClient ao_client, DalbeTorTransacao ao_transaction, boolean ab_set_next_transaction_data) {
		io_transaction = ao_transaction;
			
		if (ab_set_next_transaction_data) {
			if (io_transaction != null) {
				if (ConfiguracaoDataGet().io_cfg_terminal != null) {
					io_transaction.is_estabelecimento = ConfiguracaoDataGet().io_cfg_terminal.is_estabelecimento;
					io_transaction.is_loja = ConfiguracaoDataGet().io_cfg_terminal.is_loja;
					io_transaction.is_terminal = ConfiguracaoDataGet().io_cfg_terminal.is_terminal;

					// Host name, hardware address, port and versions are recorded only when
					// terminal configuration exists.
					io_transaction.io_parametros_info = new DalbeTorParametroInfo(null, VBIMain.HOST_NAME, VBIMain.HOST_HARDWARE_ADDRESS, ao_client.ArgumentsClientGet().ApplicationPortGet(), ParametroVersionGet(), DalbeTorClient.ApplicationVersionGet().toString());
				}

				DalbeTorTransacao.NextTransactionData lo_next_transaction_data = ao_transaction.NextTransactionDataGet();
				
				for (int ln_index_rede = 0; ln_index_rede < ConfiguracaoDataGet().io_cfg_parametro.length; ln_index_rede++) {
					if (ao_transaction.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.is_rede)) {
						ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_tipo = lo_next_transaction_data.in_next_cryptograph_mode;
						// The chained assignment gives the DUKPT, DES and 3DES master-key indexes
						// the same next-transaction DUKPT index.
						ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_master_key_dukpt_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_master_key_des_index = ConfiguracaoDataGet().io_cfg_parametro[ln_index_rede].io_valor_loja_rede.io_configuracao.in_criptografia_master_key_3des_index = lo_next_transaction_data.in_next_masterkey_dukpt_index;

						new RuntimeException("Implementar atribui\u00e7\u00e3o da Working Key").printStackTrace();
					}
				}
			}
		}
	}


	public boolean ImpressaoComprovanteVerificar() throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
		boolean lb_permite_impressao = false;
		
		for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
			// A null print flag counts as "print", for BIT rows and parameter rows alike.
			lo_combinacao.Add(
				ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede
				, 0
				, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].ib_comprovante_imprimir == null || ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].ib_comprovante_imprimir
			);
		}
		
		if (getParametroUsar()) {
			for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
				lo_combinacao.Add(
					ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede
					, 1
					, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_imprimir == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_imprimir
				);
			}
		} else {
			// Without parameter usage, the transaction-specific votes come from
			// TransacaoSemParametrosIndicar instead of the parameter rows.
			TransacaoSemParametrosIndicar(lo_combinacao);
		}
		
		try {
			Object lo_resultado = lo_combinacao.Result();
			
			lb_permite_impressao = (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);

			// Printing is allowed only when the combination says mandatory. The value from the
			// line above is replaced here.
			if (lo_resultado == DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA) {
				lb_permite_impressao = true;
			} else {
				lb_permite_impressao = false;
			}
			
			return lb_permite_impressao;
		} catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas na verifica\u00e7\u00e3o 'Via Comprovante Imprimir'.", ao_ex_combination);
		}
	}
	
	/**
	 * Finds the first key of the mapped network with application 0 and cryptography type 3. It
	 * returns null when none matches, and throws only when the network has no cryptography type
	 * configured.
	 */
	public DalbeTorValorLojaRedeConfiguracao.HardwareCipher CryptographDukptGet(int in_rede_EMV_index) throws DalbeTorConfiguracaoPesquisarException {

		DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
		int ln_rede_index = EMVIndexToNet(in_rede_EMV_index);

		if (ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_configuracao.in_criptografia_tipo == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Nenhum tipo de criptografia cadastrado para a rede '" + ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.is_rede + "'.");
		}

		// Procura a chave com aplicação 0 e tipo de criptografia 3
		for (int ln = 0; ln < ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher.length; ln++) {
			if (ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher[ln].in_chave_aplicacao.intValue() == 0 && ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher[ln].in_criptografia_tipo.intValue() == 3) {
				lo_wk = ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_hardware_cipher[ln];
				break;
			}
		}
		
		return lo_wk;
	}
	
	/**
	 * Returns the network's keys that apply to the application and the connected pinpad. It
	 * returns null when the network has no keys, and an empty array when none of them match.
	 */
	private DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] PinpadHardwareCipherRetornar(int indexRede, int aplicacao, Boolean[][][] mapaChaveCriptografiaPinpad, DalbeTorPinpad pinpad) throws DalbeTorConfiguracaoPesquisarException {
		
		// The application must be a key of APPLICATION_CRYPTOGRAPH_GRUPO, because it also indexes
		// the pinpad key map.
		if (!DalbeTorUtil.APPLICATION_CRYPTOGRAPH_GRUPO.containsKey(aplicacao)) {
			throw new DalbeTorConfiguracaoPesquisarException("Tipo de aplica\u00e7\u00e3o da criptografia '" + aplicacao + "' inv\u00e1lido.");
		}
		
		DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] hardwareCiphers = null;

		if (io_cfg_data.io_cfg_parametro[RedeIndexGet()[indexRede]].io_valor_loja_rede.io_hardware_cipher != null && io_cfg_data.io_cfg_parametro[RedeIndexGet()[indexRede]].io_valor_loja_rede.io_hardware_cipher.length > 0) {

			ArrayList<DalbeTorValorLojaRedeConfiguracao.HardwareCipher> arrayCipher = new ArrayList<DalbeTorValorLojaRedeConfiguracao.HardwareCipher>();
			
			for (final DalbeTorValorLojaRedeConfiguracao.HardwareCipher chave : io_cfg_data.io_cfg_parametro[RedeIndexGet()[indexRede]].io_valor_loja_rede.io_hardware_cipher) {
				// A key with no identifier matches on application and on pinpad manufacturer,
				// where a null manufacturer accepts any pinpad. Every such key is collected.
				if (chave.in_chave_aplicacao.compareTo(aplicacao) == 0 && (chave.is_pinpad_fabricante_nome == null || io_transaction.io_terminal_info.is_pinpad_manufacturer_name.trim().contentEquals(chave.is_pinpad_fabricante_nome)) && (chave.identificadorChave == null || chave.identificadorChave.trim().isEmpty())) {
				    // chave só identifica a rede
				    arrayCipher.add(chave);
				}else if(chave.in_chave_aplicacao.compareTo(aplicacao) == 0 && chave.identificadorChave != null && pinpad != null && mapaChaveCriptografiaPinpad[chave.in_criptografia_tipo.intValue()][aplicacao][chave.in_master_key_index.intValue()]){
					//identifica rede mas visto que tem master keys instaladas, vai ser feito o check value pra identificar se a working key está certa
					try {
						// A key with an identifier is accepted only if its master key is installed
						// on the pinpad. It must also pass this check: encrypting the block with
						// the working key under that master key must reproduce the stored check
						// value.
						pinpad.PP_EncryptBuffer(chave.in_criptografia_tipo, chave.in_master_key_index, VeSUtil.HexaToByte(chave.is_working_key), VeSUtil.HexaToByte("0000000000000000"));
						if(VeSUtil.ByteToHexa(pinpad.ih_transacao_informacao_criptografada).equals(chave.is_check_values)){
							 //achou
							 arrayCipher.add(chave);
							 // The first key whose check value matches ends the search, so later
							 // keys are not examined at all.
							 break;
						}
					} catch (Exception e) {
					    // Any pinpad or hex-conversion failure aborts the lookup instead of
					    // skipping the key.
					    throw new DalbeTorConfiguracaoPesquisarException("Problema no processo de criptografia.", e);
					}
				}
			}
			hardwareCiphers = arrayCipher.toArray(new DalbeTorValorLojaRedeConfiguracao.HardwareCipher[0]);
		}
		
		return hardwareCiphers;
	}
	
}
