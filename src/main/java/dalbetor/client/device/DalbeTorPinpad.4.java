package dalbetor.client.device;
import java.util.Hashtable;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import lib.type.VeSString;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorTransacao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado {
	protected DalbeTorClientTransactionManager
		io_transaction_manager;
	private byte[]
		ih_transacao_tag_mandatory_goonchip;
	private DalbeTorPinpadStatistical
		io_pinpad_statistical_section = null;
	public boolean
		ib_remove_card_request = false;

	@Override
	public final void PP_GoOnChip(
			VeSDecimal an_transacao_valor,
			VeSDecimal an_transacao_valor_saque,
			boolean ab_cartao_lista_negra,
			boolean ab_transacao_offline_permitida,
			boolean ab_senha_verificar_obrigatorio,
			VeSInteger an_cryptograph_mode,
			VeSInteger an_masterkey_dukpt_indice,
			byte[] ah_workingkey,
			boolean ab_risk_manage,
			VeSDecimal an_terminal_floor_limit,
			VeSInteger an_target_percentage,
			VeSDecimal an_threshold_value,
			VeSInteger an_target_percentage_maximum,
			String as_rede_adquirente_informacao,
			byte[] ah_transacao_tag_mandatory,
			byte[] ah_transacao_tag_optional)
		throws Exception {
		CartaoRedeAdquirenteConfigurar();

		final DalbeTorTransacao
			lo_transacao = this.io_transaction_manager.TransactionGet();
		final DalbeTorTransacao.TransacaoCartao
			lo_transacao_cartao = lo_transacao.TransacaoCartaoGet();

		// The pinpad line is capped at 16 columns, even on wider displays, when building the PIN
		// prompt.
		VeSInteger
			ln_visor_coluna = DalbeTorPinpad.this.Visor_Colunas.intValue() > 16
				? new VeSInteger(16L)
				: DalbeTorPinpad.this.Visor_Colunas;
		try {
			if (this.io_transaction_manager.io_datastore
				.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_EDENRED)) {
				Hashtable<String, String>
					lht_Tags = new Hashtable<String, String>();
				if (this.io_transaction_manager.TransactionGet().io_transacao_ticket_car != null
					&& this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL1 != null) {
					String
						ls_dados = DataGenerateAC(
							DalbeTorClientUtil.EMVTagsListDesformatar(VeSUtil.HexaToByte(this
								.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL1)),
							lht_Tags);
					// Up to three offline PIN verification attempts on the chip
					int
						ln_contador_senha = 0;
					// Up to three VERIFY attempts. The loop ends early on status 9000, or on 63C0
					// when the card reports no tries left.
					while (ln_contador_senha < 3) {
						// The prompt is the formatted total followed by "SENHA". With 16 columns,
						// "1,234.56" (8 chars) fits in 16 - 6 = 10, so it becomes "VALOR " plus
						// the amount aligned to 10 columns. A longer amount drops the "VALOR "
						// label and takes the full width. A zero total shows only "SENHA".
						String
							ls_dados_especificos =
								(this.io_transaction_manager.io_datastore.TransacaoGet()
									.ValorTotalGet().compareTo(VeSDecimal.ZERO) > 0
										? ((this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet()
											.format("#,###,###,##0.00").length()
												> ln_visor_coluna.intValue() - 6)
											? VeSString.Align(
												this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet()
													.format("#,###,###,##0.00"),
												ln_visor_coluna.intValue(),
												2)
											: "VALOR "
												+ VeSString.Align(
													this.io_transaction_manager.io_datastore.TransacaoGet()
														.ValorTotalGet().format("#,###,###,##0.00"),
													ln_visor_coluna.intValue()
														- 6,
													2))
										: "")
								+ "SENHA";
						// The prompt is aligned to 32 characters, the two 16-column lines of the
						// pinpad display.
						this.PP_ChipPinVerify("0", "1", VeSString.Align(ls_dados_especificos, 32, 1));
						if (this.is_chip_comando_codigo_sw1sw2.equals("9000")) {
							this.ib_transacao_senha_offline_verificada = true;
							break;
						} else if (this.is_chip_comando_codigo_sw1sw2.contains("63C")) {
							// ISO 7816 status 63Cx carries the remaining PIN tries in its fourth
							// character. '0' means the card blocked offline PIN, so asking again
							// is pointless.
							if (this.is_chip_comando_codigo_sw1sw2.charAt(3) == '0') {
								break;
							} else {
								this.PP_Display("Senha Invalida");
								VBIWindowMessage.Show(
									null,
									"Senha inválida, restam " + this.is_chip_comando_codigo_sw1sw2.charAt(3)
										+ " apresentações.",
									3,
									new Object[] { VBIWindowMessage.OK_OPTION },
									null,
									VBIWindowMessage.OK_OPTION,
									new VeSInteger(5L));
							}
						}
						++ln_contador_senha;
					}
					// GENERATE AC is issued even when PIN verification failed or stopped early.
					// The card decides the cryptogram type from the CDOL1 data built before the
					// loop.
					this.PP_ChipGeneratAC("80", ls_dados);

					if (this.ih_chip_comando_resposta != null
						&& this.is_chip_comando_codigo_sw1sw2.equals("9000")) {
						Hashtable<String, String>
							lht_tags = DalbeTorClientUtil
								.EMVTagsDesformatar(VeSUtil.HexaToByte(this.ih_chip_comando_resposta));
						// Only a 9000 response with a template 80 or 77 fills the cryptogram tags.
						// Otherwise lht_Tags keeps just the CDOL1 values and 9F27 stays absent.
						if (lht_tags.containsKey("80") || lht_tags.containsKey("77")) {
							String
								ls_GenerateAC = lht_tags.containsKey("80") ? lht_tags.get("80") : lht_tags.get("77");
							// Fixed hex offsets: CID 1 byte (2 chars), ATC 2 bytes (4 chars), AC 8
							// bytes (16 chars), then 5 bytes (10 chars) stored as 9F10. A response
							// shorter than 32 hex chars throws StringIndexOutOfBoundsException.
							lht_Tags.put("9F27", ls_GenerateAC.substring(0, 2));
							lht_Tags.put("9F36", ls_GenerateAC.substring(2, 6));
							lht_Tags.put("9F26", ls_GenerateAC.substring(6, 22));
							lht_Tags.put("9F10", ls_GenerateAC.substring(22, 32));
						}
					}

					// CID 40 (TC) or 80 (ARQC) maps to result 2. Any other value, such as 00
					// (AAC), maps to 1, which the switch below turns into a decline. Without 9F27
					// the previous result is kept.
					if (lht_Tags.containsKey("9F27")) {
						this.in_transacao_resposta_goonchip = lht_Tags.get("9F27").equals("40")
							|| lht_Tags.get("9F27").equals("80")
								? (byte) 2
								: (byte) 1;
					}
					// Bit 55 is assembled only from the tags listed in ah_transacao_tag_mandatory,
					// taking their values from lht_Tags.
					this.ih_transacao_tag_mandatory_optional =
						VeSUtil.HexaToByte(DalbeTorClientUtil.EMVTagsMontar(
							lht_Tags,
							DalbeTorClientUtil
								.EMVTagsListGet(VeSUtil.ByteToHexa(ah_transacao_tag_mandatory))).getBytes());
				}
			} else {
				super.PP_GoOnChip(
					an_transacao_valor,
					an_transacao_valor_saque,
					ab_cartao_lista_negra,
					ab_transacao_offline_permitida,
					ab_senha_verificar_obrigatorio,
					an_cryptograph_mode,
					an_masterkey_dukpt_indice,
					ah_workingkey,
					ab_risk_manage,
					an_terminal_floor_limit,
					an_target_percentage,
					an_threshold_value,
					an_target_percentage_maximum,
					as_rede_adquirente_informacao,
					ah_transacao_tag_mandatory,
					ah_transacao_tag_optional);
			}
			// Result 0 means offline approval, except for balance or financing queries, which
			// carry no offline status. Result 1 always throws a decline. Result 2 leaves the
			// status undecided (null) for online handling.
			switch(this.in_transacao_resposta_goonchip){
			case 0:
				if(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(this.io_transaction_manager.TransactionGet().is_tipo)
						|| DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(this.io_transaction_manager.TransactionGet().is_tipo)){
					lo_transacao_cartao.ib_status_off_line = null;
				} else {
					lo_transacao_cartao.ib_status_off_line = true;
					lo_transacao.is_resposta = "Y1";
				}
				break;
			case 1:
				lo_transacao_cartao.ib_status_off_line = false;
				lo_transacao.is_resposta = "Z1";
				if(lo_transacao.is_resposta_video != null){
					// The card's own display message is preferred. Otherwise the network-specific
					// text for message 72 is shown.
					throw new VeSPinpadCompartilhadoException(lo_transacao.is_resposta_video);
				} else {
					throw new VeSPinpadCompartilhadoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(72), false));
				}
			case 2:
				lo_transacao_cartao.ib_status_off_line = null;
			}
			lo_transacao_cartao.ib_comprovante_cvm_assinar =
				lo_transacao_cartao.ib_comprovante_assinar = this.ib_transacao_comprovante_assinar;
		} catch (VeSPinpadCompartilhadoNoCardException ex) {
			// With no card present there is nothing to remove, so the pending removal request is
			// cleared before rethrowing.
			this.ib_remove_card_request = false;
			throw this.ExceptionDefaultGet(ex);
		} catch (VeSPinpadCompartilhadoException ex) {
			throw this.ExceptionDefaultGet(ex);
		} finally {
			// This block runs on success and on every exception, so statistics and PIN fields are
			// recorded even for declines and card errors.
			this.io_pinpad_statistical_section.in_quantidade_senha_offline_incorreta_cartao_chip +=
				this.in_transacao_senha_invalida_digitada;
			if (this.ib_transacao_senha_invalida_bloqueada) {
				this.io_pinpad_statistical_section.in_quantidade_cartao_chip_bloqueado++;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_offline_bloqueada =
					this.ib_transacao_senha_invalida_bloqueada;
			}
			// Online PIN takes precedence over offline PIN. With neither, the PIN block is cleared
			// and ib_senha_digitada is false. The encryption type and index are copied in all
			// three cases.
			if (this.ib_transacao_senha_online_verificar) {
				this.io_transaction_manager.TransactionGet().ih_senha = this.ih_transacao_informacao_criptografada;
				lo_transacao_cartao.ib_senha_digitada = Boolean.TRUE;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type =
					this.in_transacao_cryptograph_mode;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index =
					this.in_transacao_masterkey_dukpt_indice;
				this.io_pinpad_statistical_section.in_quantidade_senha_online_correta_cartao_chip++;
			} else if (this.ib_transacao_senha_offline_verificada) {
				this.io_transaction_manager.TransactionGet().ih_senha = this.ih_transacao_informacao_criptografada;
				lo_transacao_cartao.ib_senha_digitada = Boolean.TRUE;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type =
					this.in_transacao_cryptograph_mode;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index =
					this.in_transacao_masterkey_dukpt_indice;
				this.io_pinpad_statistical_section.in_quantidade_senha_offline_correta_cartao_chip++;
			} else {
				this.io_transaction_manager.TransactionGet().ih_senha = null;
				lo_transacao_cartao.ib_senha_digitada = Boolean.FALSE;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type =
					this.in_transacao_cryptograph_mode;
				this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index =
					this.in_transacao_masterkey_dukpt_indice;
			}
			lo_transacao_cartao.setVerificacaoEfetuadaDispositivoMovel(this.ib_transacao_senha_dispositivo_movel_verificada);
			lo_transacao_cartao.ib_comprovante_cvm_assinar =
				lo_transacao_cartao.ib_comprovante_assinar = this.ib_transacao_comprovante_assinar;
			// The same tag bytes become bit 55 and the kept goonchip copy. A null value skips the
			// PAN sequence and cryptogram extraction.
			lo_transacao.ih_bit55 =
				this.ih_transacao_tag_mandatory_goonchip =
					this.ih_transacao_tag_mandatory_optional;
			if (lo_transacao.ih_bit55 != null) {
				Hashtable<String, String>
					lo_hst_tags =
						DalbeTorClientUtil.EMVTagsDesformatar(lo_transacao.ih_bit55);
				// An empty or missing 5F34 keeps the PAN sequence number that was already set.
				lo_transacao_cartao.in_pan_sequence_number =
					lo_hst_tags.get("5F34") != null
						&& !lo_hst_tags.get("5F34").trim().isEmpty()
					? new VeSInteger(lo_hst_tags.get("5F34").trim())
					: lo_transacao_cartao.in_pan_sequence_number;
				lo_transacao_cartao.is_criptograma = lo_hst_tags.get("9F26") != null
					? lo_hst_tags.get("9F26").trim()
					: null;
			}
			lo_transacao.ih_dados_criptografia_DUKPT = (byte[][][]) VeSUtil.ByteToObject(VeSUtil
				.ObjectToByte(this.ih_transacao_chave_criptografica_identificacao));
			// Only modes 2 and 3 encrypt the PIN with DUKPT data. The key identification array is
			// indexed by mode - 2, so mode 2 uses slot 0 and mode 3 uses slot 1 of the chosen
			// master key index.
			if ((this.in_transacao_cryptograph_mode.intValue() == 2
				|| this.in_transacao_cryptograph_mode.intValue() == 3)
				&& this.ih_transacao_informacao_criptografada != null) {
				this.io_transaction_manager.TransactionGet().DataEncryptSenhaSet(
					4,
					this.ih_transacao_informacao_criptografada,
					this.ih_transacao_chave_criptografica_identificacao[this.in_transacao_masterkey_dukpt_indice.intValue()][this.in_transacao_cryptograph_mode.intValue()
						- 2]);
			}
			CardQualifiersSet();
			// Cancellations are never flagged online or offline, overriding whatever the switch
			// set.
			if(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(lo_transacao.is_tipo)){
				lo_transacao_cartao.ib_status_off_line = null;
			}
		}
	}

	/**
	 * Builds the CDOL1 data for GENERATE AC, storing each tag's value in aht_tags.
	 */
	private String DataGenerateAC(String[][] as_tagList, Hashtable<String, String> aht_tags) {
		String
			ls_tag = "",
			ls_dados = "";
		int
			ln_tag_length = 0;
		for (int ln = 0; ln < as_tagList.length; ++ln) {
			ls_tag = as_tagList[ln][0];
			// The CDOL length is hex bytes, doubled to hex characters, e.g. "06" gives 12
			// characters.
			ln_tag_length = Integer.parseInt(as_tagList[ln][1], 16) * 2;
			if (ls_tag.equals("95")) {
				// Fixed TVR value, padded with '0' to the tag length.
				aht_tags.put(ls_tag, VeSString.Align("0080004000", ln_tag_length, 2, "0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("81")) {
				// The amount goes in as hex of cents: 12.34 becomes 1234, which is "4D2", padded
				// with '0' to the tag length.
				aht_tags.put(ls_tag, VeSString.Align(Long.toHexString(
					this.io_transaction_manager.TransactionGet().ValorTotalGet().multiply(100L).longValue()).toUpperCase(),
					ln_tag_length,
					2,
					"0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9A")) {
				aht_tags.put(ls_tag, new VBIDatetime().toString("yyMMdd"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F21")) {
				aht_tags.put(ls_tag, new VBIDatetime().toString("HHmmss"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("5F2A")) {
				// The currency code becomes four decimal digits, e.g. 986 gives "0986".
				aht_tags.put(ls_tag, VeSNumber.format(
					this.io_transaction_manager.io_datastore.EstabelecimentoMoedaCodigoGet(),
					"0000"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("5F36")) {
				aht_tags.put(ls_tag, "02");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F16")) {
				// The merchant identifier is hex of its character bytes. When absent, 15 bytes of
				// ASCII '0' are sent.
				aht_tags.put(ls_tag,
					this.io_transaction_manager.io_datastore.EstabelecimentoLojaCodigoGet() != null
						? VeSString.Align(
							VeSUtil.ByteToHexa(this.io_transaction_manager.io_datastore.EstabelecimentoLojaCodigoGet()
								.getBytes()),
							ln_tag_length,
							2,
							"0")
						: "303030303030303030303030303030");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F1C")) {
				// The terminal identifier is hex of its character bytes. When absent, 8 bytes of
				// ASCII '0' are sent.
				aht_tags.put(ls_tag,
					this.io_transaction_manager.io_datastore.TerminalIdentificacaoGet() != null
						? VeSString.Align(
							VeSUtil.ByteToHexa(this.io_transaction_manager.io_datastore.TerminalIdentificacaoGet()
								.getBytes()),
							ln_tag_length,
							2,
							"0")
						: "3030303030303030");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F41")) {
				// The client sequence is formatted to six digits and aligned to 6 characters
				// regardless of the CDOL length.
				aht_tags.put(ls_tag, VeSString.Align(VeSNumber.format(this.io_transaction_manager.TransactionGet().in_sequencial_client, "000000")
					, 6
					, 2
					, "0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F01")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.io_datastore.RedeCodigoIdentificacaoGet() != null
						? VeSString.Align(
							this.io_transaction_manager.io_datastore.RedeCodigoIdentificacaoGet(),
							ln_tag_length,
							2,
							"0")
						: "000000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF7A")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoServico() != null
						? "01"
						: "00");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF7B")) {
				// A single item sends its code as six digits. No items or a null item send zeros,
				// and two or more items send 999999.
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().MercadoriaConsumida().length < 2
						? VeSNumber.format(this.io_transaction_manager.TransactionGet().MercadoriaConsumida().length == 1
							&& this.io_transaction_manager.TransactionGet().MercadoriaConsumida()[0] != null
								? this.io_transaction_manager.TransactionGet().MercadoriaConsumida()[0]
								: VeSInteger.ZERO,
							"000000")
						: "999999");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF7C")) {
				// The quantity is sent in hundredths only when it is above 1. Otherwise all zeros
				// are sent.
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().QuantidadeMercadoria().compareTo(VeSDecimal.ONE) == 1
						? VeSNumber.format(this.io_transaction_manager.TransactionGet().QuantidadeMercadoria().multiply(100L),
							"00000000")
						: "00000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF68")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().HodometroHorimetro() != null
						? VeSNumber.format(this.io_transaction_manager.TransactionGet().HodometroHorimetro(),
							"0000000000")
						: "0000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF79")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoMotorista() != null
						? VeSString.Align(
							this.io_transaction_manager.TransactionGet().CodigoMotorista(),
							ln_tag_length,
							2,
							"0")
						: "000000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("9F45")) {
				aht_tags.put(ls_tag, "0000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF71")) {
				aht_tags.put(ls_tag, "0000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF78")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoIdentificacaoVeiculo() != null
						? VeSString.Align(
							this.io_transaction_manager.TransactionGet().CodigoIdentificacaoVeiculo(),
							ln_tag_length,
							2,
							"0")
						: "000000000000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF72")) {
				aht_tags.put(ls_tag,
					this.io_transaction_manager.TransactionGet().CodigoRamoAtividade() != null
						? VeSString.Align(
							this.io_transaction_manager.TransactionGet().CodigoRamoAtividade(),
							ln_tag_length,
							2,
							"0")
						: "0000");
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("DF4E")) {
				// Same hex-of-cents encoding as tag 81.
				aht_tags.put(ls_tag, VeSString.Align(Long.toHexString(
					this.io_transaction_manager.TransactionGet().ValorTotalGet().multiply(100L).longValue()).toUpperCase(),
					ln_tag_length,
					2,
					"0"));
				ls_dados += aht_tags.get(ls_tag);
			} else if (ls_tag.equals("8A")) {
				// The authorisation response code is sent as hex of its characters, e.g. "Y1"
				// becomes "5931". is_resposta must be non-null here.
				aht_tags.put(ls_tag, VeSString.Align(VeSUtil.ByteToHexa(this.io_transaction_manager.TransactionGet().is_resposta.getBytes()),
					ln_tag_length,
					2,
					"0"));
				ls_dados += aht_tags.get(ls_tag);
			} else {
				LOGGER.error("Tag não encontrada: " + ls_tag);
			}
		}
		return ls_dados;
	}	
}
