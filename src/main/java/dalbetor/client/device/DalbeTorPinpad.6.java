package dalbetor.client.device;
import java.util.Hashtable;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorTransacao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
	private DalbeTorPinpadStatistical io_pinpad_statistical_section = null;

	private DalbeTorPinpadStatistical io_pinpad_statistical_total = null;


	private byte[] ih_transacao_tag_mandatory_goonchip;

	protected DalbeTorClientTransactionManager io_transaction_manager;

	public boolean ib_remove_card_request = false;

	/**
	 * Finaliza o processamento do chip conforme a resposta da transação
	 * 
	 * @throws Exception Falha no processamento
	 */
	public final void PP_FinishChip() throws Exception
	{	
		DalbeTorTransacao lo_transacao = null;
		DalbeTorTransacao.TransacaoCartao lo_cartao = null;

		boolean lb_aprovada, lb_excecao, lb_communiction_ok, lb_offline, lb_create_advice;
		String ls_dados;

		lo_transacao = io_transaction_manager.TransactionGet();
		lo_cartao = lo_transacao.TransacaoCartaoGet();

		/*
		 * Resposta da transação sendo positiva
		 */
		lb_aprovada = ((lo_transacao.is_resposta != null) && (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transacao.is_resposta)));

		/* 
		 * Se há um problema então é uma exceção
		 */
		lb_excecao = (lo_transacao.io_problem != null);
		
		
		/*
		 * Houve comunicação se teve resposta, não foi TO (TIME OUT), não houve problema
		 * e, para Redecard/UseRede, a resposta não contém 73
		 */
		lb_communiction_ok = (lo_transacao.is_resposta != null) && (!"TO".equals(lo_transacao.is_resposta)) && (lo_transacao.io_problem == null) &&
				(!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede))) || (!lo_transacao.is_resposta.contains("73")));

		/*
		 * Indica se o cartão possui status off-line
		 */		
		lb_offline = (lo_cartao.ib_status_off_line != null);

		lb_create_advice = false;

		/*
		 * Caso seja Edenred
		 */
		try
		{
			// An Edenred acquirer runs the issuer authentication and scripts here directly. Every
			// other acquirer hands the result to the shared PP_FinishChip overload.
			if (io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_EDENRED))
			{	
				if (lo_transacao.ih_bit55 != null)
				{
					Hashtable<String, String> lht_Tags_55 = DalbeTorClientUtil.EMVTagsDesformatar(lo_transacao.ih_bit55);

					// Tag 91 is authenticated first. Scripts 71 run before the second Generate AC
					// and scripts 72 run after it.
					if (lht_Tags_55.containsKey("91")) PP_ChipExternalAuthenticate(lht_Tags_55.get("91"));
					if (lht_Tags_55.containsKey("71")) IssuerScriptExecutar(lht_Tags_55.get("71"));

					// Only the first ticket-car entry is consulted for CDOL2. Without CDOL2 no
					// second Generate AC is sent and the mandatory tags stay as they were.
					if (io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL2 != null)
					{
						/*
						 * Preenchimento tags mandatórias
						 */
						Hashtable<String, String> lht_tags_mandatoria;

						ls_dados = DataGenerateAC(DalbeTorClientUtil.EMVTagsListDesformatar(VeSUtil.HexaToByte(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL2)), 
								lht_tags_mandatoria = new Hashtable<String, String>());

						// The second Generate AC is requested with reference control 40. The
						// response is read only when the chip returns 9000.
						PP_ChipGeneratAC("40", ls_dados);

						// The status is compared only when a response exists, so a command that
						// returned nothing skips the tag extraction.
						if ((ih_chip_comando_resposta != null) && (is_chip_comando_codigo_sw1sw2.equals("9000")))
						{
							/*
							 * Obtém os dados retornados pelo Generate AC
							 */
							Hashtable<String, String> lht_tags = DalbeTorClientUtil.EMVTagsDesformatar(VeSUtil.HexaToByte(ih_chip_comando_resposta));

							if ((lht_tags.containsKey("80")) || (lht_tags.containsKey("77")))
							{
								String ls_GenerateAC = ((lht_tags.containsKey("80")) ? lht_tags.get("80") : lht_tags.get("77"));

								// Splits the Generate AC response by fixed hex offsets: 2 chars of
								// cryptogram information (9F27), 4 of ATC (9F36), 16 of the
								// cryptogram (9F26) and the rest up to position 32 as 9F10. A
								// value shorter than 32 hex characters throws
								// StringIndexOutOfBoundsException.
								lht_tags_mandatoria.put("9F27", ls_GenerateAC.substring(0, 2));
								lht_tags_mandatoria.put("9F36", ls_GenerateAC.substring(2, 6));
								lht_tags_mandatoria.put("9F26", ls_GenerateAC.substring(6, 22));
								lht_tags_mandatoria.put("9F10", ls_GenerateAC.substring(22, 32));
							}
						}

						if (lht_tags_mandatoria.containsKey("9F27"))
						{
							// Cryptogram information 40 or 80 is treated as chip acceptance (0);
							// any other value marks the chip result as 1. Without a 9F27 entry the
							// previous result is left unchanged.
							in_transacao_resposta_finishchip = (((lht_tags_mandatoria.get("9F27").equals("40")) || (lht_tags_mandatoria.get("9F27").equals("80"))) ? ((byte) 0) : ((byte) 1));
						}

						/*
						 * Atualiza resultado do processamento
						 */

						ih_transacao_tag_mandatory_optional = VeSUtil.HexaToByte(DalbeTorClientUtil.EMVTagsMontar(lht_tags_mandatoria,
								DalbeTorClientUtil.EMVTagsListGet(new String(io_transaction_manager.io_datastore.PPFinishTagsGet(lb_communiction_ok, in_cartao_registro_indice.intValue()))))
								.getBytes());
					}

					if(lht_Tags_55.containsKey("72")) IssuerScriptExecutar(lht_Tags_55.get("72"));

				}
			}
			else
			{
				/*
				 * Corrige a resposta de transações não aprovadas com status off-line
				 */
				if ((!lb_aprovada) && (lo_cartao.ib_status_off_line != null))
				{
					// A response that is not approved while the card holds an off-line status is
					// replaced by Z3 before the chip is finished.
					lo_transacao.is_resposta = "Z3";
				}

				// Index 0 is always passed for the contactless mandatory-tags check.
				int ln_rede_index = 0;

				PP_FinishChip(
						/* 1 - tipo do emissor */
						io_transaction_manager.io_datastore.TipoEmissorFullGrade(), 
						/* 2 - flag de comunicação efetiva correta */
						lb_communiction_ok, 
						/* 3 - codigo de resposta ao portador */
						((!lb_communiction_ok) || (lo_cartao.ib_status_off_line != null)) ? "00" : VeSString.Align(lo_transacao.is_resposta,2,2,"0"), 
						/* 4 - alimenta o campo B55 */
						lo_transacao.ih_bit55, 
						/* 5 - tags relevantes da transacao */
						(("Contactless".equalsIgnoreCase(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) && (io_transaction_manager.DatastoreGet().TransacaoTagsMandatoriasContactlessHabilitado(ln_rede_index))) ?
								io_transaction_manager.DatastoreGet().PPFinishContactlessTagsGet(lb_communiction_ok, in_cartao_registro_indice.intValue()) :
									io_transaction_manager.DatastoreGet().PPFinishTagsGet(lb_communiction_ok, in_cartao_registro_indice.intValue()), 
									/* 6 - dados especificos da rede adquirente */ 
									io_transaction_manager.DatastoreGet().TransacaoDadosEspecificosRedeAdquirenteFinishChipGet(in_cartao_rede_adquirente.intValue(), in_cartao_registro_indice.intValue()),
									IssuerScriptNecessidadeVerificar()
						);
			}

			/*
			 * Verifica se o criptograma solicita advice
			 */
			Hashtable<String, String> lo_htb_tags = new Hashtable<String, String>();

			if (ih_transacao_tag_mandatory_optional != null)
			{
				lo_htb_tags = DalbeTorClientUtil.EMVTagsDesformatar(ih_transacao_tag_mandatory_optional);

				if (lo_htb_tags.containsKey("9F27"))
				{
					// Bit 0x08 of the first 9F27 byte requests an advice; for example 0x48 gives
					// true and 0x40 gives false. The result decides further down whether the card
					// keeps its off-line status.
					lb_create_advice = ((VeSUtil.HexaToByte(lo_htb_tags.get("9F27"))[0] & 0x08) == 0x08);
				}
			}

			/*
			 * Verifica o resultado do issuer script quando necessário
			 */
			if ((in_transacao_resposta_finishchip == 0) && 
					(ih_transacao_issuer_script_results != null) && 
					(((DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)) && (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(lo_transacao.is_tipo))) || (((DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(lo_transacao.is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto))))))
			{
				/*
				 * Falha no issuer script torna a transação negada
				 */
				in_transacao_resposta_finishchip = (ih_transacao_issuer_script_results[0] & 0xF0) == 0x20 ? in_transacao_resposta_finishchip : 1;
			}

			/*
			 * Chip aceitou: exceto troca de senha Redecard/UseRede não aprovada,
			 * ou captura de pré-autorização Vero/Banrisul
			 */

			if(((in_transacao_resposta_finishchip == 0) &&
					((!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)))) || (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(lo_transacao.is_tipo)) || (lb_aprovada))) ||
							((DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(lo_transacao.is_rede) || (DalbeTorClientUtil.TRANSACAO_REDE_BANRISUL.equals(lo_transacao.is_rede))) && (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(lo_transacao.is_tipo))))
			{
				if ((DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)) && (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)))
				{
					lo_transacao.is_resposta_video = " ATUALIZACAO\nCONCLUIDA COM\n   SUCESSO";
				}

				if ((lb_aprovada) && (!lb_excecao))
				{
					// Only off-line-approved cards or transactions with no server response are
					// rewritten to Y1. A normal online approval keeps its own response.
					if (((lo_transacao.TransacaoCartaoGet().ib_status_off_line != null) && (lo_transacao.TransacaoCartaoGet().ib_status_off_line)) || (lo_transacao.is_resposta == null))
					{
						lo_transacao.is_resposta = "Y1";
						lo_transacao.is_resposta_mensagem = ((!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)))) ? io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(16), false) : "TRANSACAO APROVADA");
						lo_transacao.is_resposta_video = null;
					}
				}
				else
				{
					// This is reached when the server did not approve or an exception was
					// recorded, yet the chip accepted the transaction. It is marked as an off-line
					// approval, Y3.
					lo_transacao.TransacaoCartaoGet().ib_status_off_line = true;

					lo_transacao.is_resposta = "Y3";		
					lo_transacao.is_resposta_mensagem = (!((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede)))) ? io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(16), false) : "TRANSACAO APROVADA";
					lo_transacao.is_resposta_video = null;
				}
			}
			else
			{
				if (in_transacao_resposta_finishchip == 1)
				{
					if (((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) && ((lb_aprovada) || ((lo_transacao.is_resposta_original != null) && ("TO".equals(lo_transacao.is_resposta_original) || (lo_transacao.is_resposta_original.contains("73")) || ("EX".equals(lo_transacao.is_resposta_original))))))
					{
						lo_transacao.is_resposta_video = "TRANSAÇÃO NEGADA\n\nLIGUE EMISSOR";
						lo_transacao.is_resposta_video_cliente = "TRANSAÇÃO NEGADA\nLIGUE EMISSOR";
					}
					else
					{
						if ((DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)) && (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)))
						{
							lo_transacao.is_resposta_video = " ATUALIZACAO NÃO\n    CONCLUIDA\n TENTE NOVAMENTE";
						}
					}

					// On a single Redecard/UseRede acquirer, an original response of 05 keeps the
					// server code instead of Z3.
					if (!((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) || (!"05".equals(lo_transacao.is_resposta_original)))
					{
						// GlobalPay with real communication gets an empty response rather than Z3.
						lo_transacao.is_resposta = ((DalbeTorClientUtil.TRANSACAO_REDE_GLOBALPAY.equals(io_transaction_manager.TransactionGet().is_rede)) && (lb_communiction_ok)) ? "" : "Z3";
					}

					PP_Display(DisplayFormatar(((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar())) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(this.io_transaction_manager.io_datastore.RedeNomeCapturar()))) ? ((lo_transacao.is_resposta_video_cliente != null) ? lo_transacao.is_resposta_video_cliente : "") : "TRANSACAO NAO\nACEITA"));

					/*
					 * Transação aprovada pelo servidor e negada pelo chip
					 */
					if (lb_aprovada)
					{						
						/*
						 * Atualiza no servidor transação com código de resposta
						 */
						lo_transacao.in_perna = new VeSInteger(lo_transacao.in_perna.intValue() + 1);

						lo_transacao.ih_bit55 = ih_transacao_tag_mandatory_optional;
						lo_transacao.ih_issuer_script_result = ih_transacao_issuer_script_results;

						// The leg number is raised before this call and bit 55 now carries the
						// chip's final tags, so the server receives the approval as declined by
						// the chip.
						io_transaction_manager.ServerTransacaoExecutar(false);
						// The transaction is decrypted right after the server call, before any of
						// its fields are read again.
						DalbeTorClientUtil.TransactionDecript(lo_transacao);

						lo_transacao.TransacaoCartaoGet().ib_status_off_line = false;

						// Recomputed after the server round trip, so the NSU restart at the end of
						// the method depends on the reject-send flag and on the advice request.
						lb_offline = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice));
					}
					else if ((!DalbeTorClientUtil.TRANSACAO_REDE_BANRISUL.equals(lo_transacao.is_rede) && !DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(lo_transacao.is_rede)) || (!"TO".equals(lo_transacao.is_resposta_original)))
					{
						// The precedence is (not rejeitada_enviar and not advice) or (single
						// Redecard/UseRede acquirer and original response 05). When it holds, the
						// off-line status is cleared to null, otherwise it is set to false.
						lo_transacao.TransacaoCartaoGet().ib_status_off_line = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice) || ((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD))) && ("05".equals(lo_transacao.is_resposta_original))) ? null : (Boolean.FALSE);
					}
				}
				else if (in_transacao_resposta_finishchip == 2)
				{
					PP_Display(DisplayFormatar(((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar())) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar()))) ? ((lo_transacao.is_resposta_video_cliente != null) ? lo_transacao.is_resposta_video_cliente : "") : "TRANSACAO NAO\nACEITA"));

					// Without real communication, lb_offline and the card status follow the
					// reject-send and advice flags.
					if (!lb_communiction_ok)
					{
						lb_offline = (!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice);

						/*
						 * Caso possua bloqueio offline
						 */
						lo_transacao.TransacaoCartaoGet().ib_status_off_line = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice)) ? null : (Boolean.FALSE);
						lo_transacao.is_resposta = "Z3";
					}
					else
					{
						// When communication was real, the leg is forced to 3 and the card is kept
						// off-line, so the numbering is not restarted.
						if ((!((io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)) || (io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)))) || (!"05".equals(lo_transacao.is_resposta_original)))
						{
							/*
							 * Negada pelo chip com comunicação efetiva
							 */
							lo_transacao.in_perna = new VeSInteger(3L);
							lb_offline = (true);
							lo_transacao.is_resposta = "Z3";
						}
					}
				}
			}

			/*
			 * Atualiza as tags novamente
			 */
			lo_transacao.ih_bit55 = ih_transacao_tag_mandatory_optional;
			lo_transacao.ih_issuer_script_result = ih_transacao_issuer_script_results;
		}
		catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex)
		{
			lo_transacao.is_resposta_video = VeSException.MessageGet(ex);

			// A card removed during processing gives P43 on networks other than Redecard/UseRede.
			// Those two get Z1 or Z3 depending on the off-line flag.
			if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoNoCardException)
			{
				ib_remove_card_request = false;
				lo_transacao.is_resposta_mensagem = lo_transacao.is_resposta_video;
				lo_transacao.is_resposta = ((DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_transacao.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_transacao.is_rede))) ? ((lb_offline) ? "Z1" : "Z3") : "P43";

				if ((DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)) && (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)) && ("Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)))
				{
					lo_transacao.is_resposta_video = " CARTAO RETIRADO\nATUALIZACAO NÃO\n   CONCLUIDA";
				}
				lo_transacao.is_resposta_video_cliente = null;
			}
			else
			{
				lo_transacao.is_resposta = (lb_offline) ? "Z1" : "Z3";
				// The go-on-chip tags are cleared here and then copied into bit 55 below, so the
				// other pinpad errors send no chip tags.
				ih_transacao_tag_mandatory_goonchip = null;
				PP_Display(DisplayFormatar("TRANSACAO NAO\nACEITA"));
			}

			if (lb_aprovada)
			{	
				/*
				 * Atualiza no servidor a transação
				 */
				lo_transacao.in_perna = new VeSInteger(lo_transacao.in_perna.intValue() + 1);
				io_transaction_manager.ServerTransacaoExecutar(false);
				DalbeTorClientUtil.TransactionDecript(lo_transacao);

				lb_offline = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice));
			}
			else
			{
				lb_offline = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice));
			}

			/*
			 * Caso possua bloqueio offline
			 */
			lo_transacao.TransacaoCartaoGet().ib_status_off_line = ((!lo_transacao.TransacaoCartaoGet().ib_offline_rejeitada_enviar) && (!lb_create_advice)) ? null : (Boolean.FALSE);

			/*
			 * Atualiza as tags novamente
			 */
			lo_transacao.ih_bit55 = ih_transacao_tag_mandatory_goonchip;
			lo_transacao.ih_issuer_script_result = ih_transacao_issuer_script_results;
		}

		// Runs after both the normal and the exception paths. A card that still has an off-line
		// status and is not kept off-line gets its numbering restarted: the old NSU is kept as
		// original and the leg goes back to one.
		if (lo_cartao.ib_status_off_line != null)
		{
			if (!lb_offline)
			{
				/*
				 * Reinicia a numeração da transação
				 */
				lo_transacao.in_nsu_original = lo_transacao.in_nsu;

				lo_transacao.in_nsu = null;
				lo_transacao.in_sequencial = null;
				lo_transacao.in_perna = VeSInteger.ONE;
			}
		}
	}

	protected VeSInteger IssuerScriptNecessidadeVerificar() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		// Returns null here, so the shared finish receives no issuer-script requirement unless a
		// subclass overrides it.
		return null;
	}

	/**
	 * Retorna a cópia dos seus dados estatísticos
	 * 
	 * @return Dados estatísticos do PINPad
	 */
	public final DalbeTorPinpadStatistical StatisticalDataGet()
	{
		// Throws NullPointerException until the totals have been set or reset, unlike
		// StatisticalDataTotalGet.
		return (DalbeTorPinpadStatistical)this.io_pinpad_statistical_total.clone();
	}

	/**
	 * Inicializa dados estatísticos
	 */
	public final void StatisticalDataReset()
	{
		this.io_pinpad_statistical_total = new DalbeTorPinpadStatistical();
		// A session is recreated only if one already exists; with none, it stays null.
		if (this.io_pinpad_statistical_section != null) this.io_pinpad_statistical_section = new DalbeTorPinpadStatistical();
	}

	/**
	 * Retorna a cópia dos dados estatísticos da sessão
	 * 
	 * @return Dados estatísticos da sessão
	 */
	public final DalbeTorPinpadStatistical StatisticalDataSectionGet()
	{
		return (this.io_pinpad_statistical_section != null) ? (DalbeTorPinpadStatistical)this.io_pinpad_statistical_section.clone() : null;
	}

	/**
	 * Atualiza dados estatísticos da sessão
	 * 
	 * @param ao_pinpad_statistical_section Dados estatísticos da sessão
	 */
	public final void StatisticalDataSectionSet(DalbeTorPinpadStatistical ao_pinpad_statistical_section)
	{
		this.io_pinpad_statistical_section = ao_pinpad_statistical_section;
	}

	/**
	 * Retorna a cópia dos seus dados estatísticos gerais
	 * 
	 * @return Dados estatísticos gerais do PINPad
	 */
	public final DalbeTorPinpadStatistical StatisticalDataTotalGet()
	{
		return (this.io_pinpad_statistical_total != null) ? (DalbeTorPinpadStatistical)this.io_pinpad_statistical_total.clone() : null;
	}

	/**
	 * Atualiza dados estatísticos gerais
	 * 
	 * @param ao_pinpad_statistical_section Dados estatísticos gerais
	 */
	public final void StatisticalDataTotalSet(DalbeTorPinpadStatistical ao_pinpad_statistical_section)
	{
		this.io_pinpad_statistical_total = ao_pinpad_statistical_section;
	}

	/**
	 * Finaliza a conexão de software com o Pinpad. Após desconectar o Pinpad 
	 * a conexão não poderá ser utilizada.
	 * 
	 * @throws Exception Implementação do pinpad
	 */
	@Override
	public final void PP_Close() throws VeSPinpadCompartilhadoException, Exception 
	{
		// The card is removed and session statistics are stored before the base close. The finally
		// block closes the pinpad even if those steps fail.
		try
		{
			/*
			 * Ejeta o cartão caso exista
			 */
			PP_RemoveCard();

			/*
			 * Armazena dados estatisticos
			 */
			this.StatisticalDataSectionStore();
		}
		finally
		{
			try
			{
				super.PP_Close();
			}
			catch (VeSPinpadCompartilhadoException loException)
			{
				// A close failure is converted through ExceptionDefaultGet. When this throws, it
				// replaces any exception coming from the try block.
				throw ExceptionDefaultGet(loException);
			}
		}
	}

	/**
	 * Solicita a retirada do cartão pelo operador.
	 * 
	 * @throws Exception Implementação do pinpad
	 */
	public final void PP_RemoveCard() throws VeSPinpadCompartilhadoException, Exception
	{
		// Passing both arguments as null uses the base class default removal.
		this.PP_RemoveCard(null, null);
	}

}
