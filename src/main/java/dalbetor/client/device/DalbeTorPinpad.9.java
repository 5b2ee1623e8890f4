package dalbetor.client.device;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

/****************************************************************************************************
 * Descrição : classe responsável pelas funcionalidades realizadas a partir do pinpad.<br>
* Extende de VeSPinpadCompartilhado. <br>
****************************************************************************************************/
public class DalbeTorPinpad extends VeSPinpadCompartilhado
{

	/**
	 * Indica se o cartão deve ser retirado do pinpad após a leitura
	 */
	public boolean ib_remove_card_request = false;
	
	//Referência para o gerenciador principal de transação
	protected DalbeTorClientTransactionManager io_transaction_manager;
	
	/**
	 * Classe de exceção herdada de VeSPinpadCompartilhadoException com exceções específicas de leitura de cartão.
	 *
	 */
	public class DalbeTorCartaoException extends VeSPinpadCompartilhadoException
	{
		
		public static final int CODE_PORTABLE_NAME_INVALID = 1;
		public static final int CODE_NO_SEPARATOR = 2;
		public static final int CODE_NUMBER_NOT_FOUND_TRACK1 = 3;
		
		protected DalbeTorCartaoException(String message)
		{
			super(message);
		}
		
		protected DalbeTorCartaoException(Throwable cause)
		{
			super(cause);
		}
		
		public DalbeTorCartaoException(String message, Throwable cause)
		{
			super(message, cause);
		}
		
		protected DalbeTorCartaoException(String message, int code)
		{
			super(message, code);
		}
	}
	
	
	
	/**
	 * Nacionalidade do cartão
	 */
	public VeSInteger in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
	
	/**
	 * Messages
	 */
	protected final static DalbeTorMessageOld MESSAGE_PP_GETCARD_ERROR = DalbeTorMessageOld.MessageGet(41);
	protected final static DalbeTorMessageOld MESSAGE_INVALID_TRAIL = DalbeTorMessageOld.MessageGet(45);
	
	private DalbeTorPinpadStatistical io_pinpad_statistical_section;

	/**
	 * Executa um processamento de leitura de chip ou trilha magnética.
	 * @param as_screen_message mensagem que será mostrada em cima do pinpad 
	 * @param an_acquirer adquirente que será utilizado para puxar os AIDs válidos para leitura.
	 * @param as_acquirer_index_AID índices dos AIDs do adquirente.
	 * @throws VeSPinpadCompartilhadoException exceção genérica
	 */
	protected void PP_GetCardDebitMastecardProcessarInternal(String as_screen_message, VeSInteger an_acquirer, String[] as_acquirer_index_AID) throws VeSPinpadCompartilhadoException, Exception
	{		
		//Início do processamento
		try
		{
			DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
			
			String ls_screen_message = null;

			try
			{
				// pega os dados da aplicacao a ser lida se todos os leitores
				VeSInteger an_aid_tipo = TipoAplicacaoGet(lo_transacao_cartao);
				
				boolean lb_contactless = VendaContactlessVerificar();
				
				int ln_leitura_falha = 0;
				
				ls_screen_message = lb_contactless ? DalbeTorMessageOld.MessageGet(108).MessageGet() : VendaChipVerificar() ? DalbeTorMessageOld.MessageGet(61).MessageGet() : DalbeTorMessageOld.MessageGet(147).MessageGet();
	
				// This is a Boolean rather than a boolean so it can hold a third state: null is
				// set below and passed on to EMVListaMontar alongside true and false.
				Boolean lb_leitura_especial = true;
				
				//Limpa os dados do cartão atual (para evitar vazamento de dados de uma transação para outra)
				InformationCardHolderErase();
				
				//Reinicia o Codigo de nacionalidade
				this.in_cartao_nacionalidade = VeSPinpadCompartilhado.CARTAO_NACIONALIDADE_INVALIDA;
				
				Exception lo_exception = null;
	
				VeSInteger rede_indice_emv = an_acquirer;
				String[] ls_lst_aid_rede = null;
				
				// monta a mensagem de valor para exibir no display
				String transacaoValor = 	io_transaction_manager.TransactionGet().in_valor != null
												? "VALOR\n"
														+ "R$ " + VeSNumber.format(io_transaction_manager.TransactionGet().ValorTotalGet(), "#,##0.00") + "\n"
												: "";

				if (lb_leitura_especial)
				{
					String ls_pinpad_message = transacaoValor +
							(lb_contactless ? DalbeTorMessageOld.MessageGet(144).MessageGet() : DalbeTorMessageOld.MessageGet(145).MessageGet());
	
					PP_GetChekEvent(ls_screen_message, ls_pinpad_message, VeSInteger.ONE, VeSInteger.ONE, VeSInteger.ONE, lb_contactless ? VeSInteger.ONE : VeSInteger.ZERO);
	
					// tecla de cancelamento
					if (io_rc.in_key_pressed == 27)
					{
						throw new VeSPinpadCompartilhadoCanceledByClientException(io_transaction_manager.DatastoreGet().RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), true));
					}
				}
				
				// define a leitura especial conforme o tipo de aplicacao e o tipo original do cartao
				if (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
				{
					// For a contactless read, an application type of 1 turns the special reading
					// off. Voucher or debit original card types turn it on, and any other type
					// leaves it null.
					if (an_aid_tipo != null && new VeSInteger(1L).compareTo(an_aid_tipo) == 0)
						lb_leitura_especial = false;
					else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER.equals(lo_transacao_cartao.getTipoCartaoOriginal()))
						lb_leitura_especial = true;
					else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(lo_transacao_cartao.getTipoCartaoOriginal()))
						lb_leitura_especial = true;
					else
						lb_leitura_especial = null;
				}
				
				//Laço para o tipo de leitura de cartão
				while (true)
				{
					// faz um set nas variaveis para garantir q esta correto
					CartaoEntradaSet();
					// The network index is recomputed on every pass because a contactless fallback
					// changes the card type, and with it which acquirer interface applies.
					rede_indice_emv = verificaAdquirenteInterfaceNFCDisponivel(an_acquirer, lo_transacao_cartao);
					
					//Se leitura de tarja, sai do laço
					if ((in_cartao_tipo == CARTAO_TIPO_MAGNETIC))
						break;
					
					try
					{
						//Montar lista de AIDs
						if ((in_cartao_tipo == CARTAO_TIPO_EMV) || (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS))
							ls_lst_aid_rede = EMVListaMontar(rede_indice_emv, an_aid_tipo, lb_leitura_especial, (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS));
						
						// Nao seleciona nada no PP_GetCard caso nao tenha lista de AID
						VeSInteger ln_tipo_aplicacao_selecionar = ls_lst_aid_rede != null ? new VeSInteger(0L) : TipoAplicacaoPreSelecionar();
						
						//Leitura do Cartão
						super.PP_GetCard(ls_screen_message, io_transaction_manager.TransactionGet().ValorTotalGet(), ln_tipo_aplicacao_selecionar, rede_indice_emv, ls_lst_aid_rede);
						
						// faz um set nas variaveis para garantir q esta correto
						CartaoEntradaSet();
						
						//Validar a transação é válida na leitura
						if (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
						{
							// verifica se o valor da transacao eh permitida nesta rede
							if ( TransacaoSemContatoPermitir(in_cartao_rede_adquirente, in_cartao_registro_indice, lo_transacao_cartao.is_aid) )
							{
								// em caso de excedido o limite eh exibida a mensagem
								LimiteSuperiorSemContatoConsistir(io_transaction_manager.TransactionGet().in_valor, in_cartao_rede_adquirente, in_cartao_registro_indice, lo_transacao_cartao.is_aid);
								
								// LimiteSuperiorSemContatoConsistir is expected to clear in_valor
								// when the contactless limit is exceeded; a null value afterwards
								// is the signal to show the limit message.
								if (io_transaction_manager.TransactionGet().in_valor == null)
								{
									PP_Display(DisplayFormatar("EXCEDE LIMITE\nSEM CONTATO"));
								}
							}
							else
							{
								PP_Display(DisplayFormatar("TRNS SEM CONTATO\nNAO PERMITIDA"));
							}
						}
						
						//Validar nos cartões VISA, Master que não é leitura contactless
						if (in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0)
						{
							// pega os dados do aid
							int ln_rede_index = io_transaction_manager.DatastoreGet().EMVIndexToNet(in_cartao_rede_adquirente.intValue(), in_cartao_registro_indice.intValue());
							// The AID array index is resolved from the network index. Both must
							// match the datastore layout, or io_chip and io_cfg_parametro are
							// indexed out of range.
							int ln_aid_index = io_transaction_manager.DatastoreGet().AIDIndexToArrayIndex(ln_rede_index, in_cartao_registro_indice.intValue());
							DalbeTorValorLojaRedeConfiguracao lo_cfg_adquirente = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede;
							
							String ls_administradora = lo_cfg_adquirente.io_chip[ln_aid_index].is_administradora;
							
							// se a transacao contactless foi lida com o aid errado, nao permitira que seja feito o pagamento
							if (ls_administradora != null &&
								(	"mastercard".equals(ls_administradora.toLowerCase()) 
										 || "visa".equals(ls_administradora)
										 || ((DalbeTorClientUtil.TRANSACAO_REDE_PAGSEGURO.equals(lo_cfg_adquirente.is_rede)) || (DalbeTorClientUtil.TRANSACAO_REDE_PAGBANK.equals(lo_cfg_adquirente.is_rede))) && "amex".equals(ls_administradora.toLowerCase()))
								)
							{
								// A card read through this simulator path whose brand is
								// Mastercard or Visa, or Amex on the PagSeguro or PagBank
								// networks, is rejected. It then goes through the catch below like
								// any other read error.
								throw new VeSPinpadCompartilhadoCardContactlessCardNotSuportedException(DalbeTorMessageOld.MessageGet(162).MessageGet());
							}
						}
					}
					catch (Exception ex)
					{
						LOGGER.debug("erro de leitura: {}", ex.getMessage());
						// This counter drives the EMV fallback: chip fallback is only considered
						// once two chip reads have failed. It is reset to 0 whenever the loop
						// switches the read mode.
						ln_leitura_falha++;
						LOGGER.debug("Erro de leitura: " + ln_leitura_falha);
	
						//Se for leitura Contactless
						if (in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
						{
							//Erro genérico
							lo_exception = ex;
							
							// When the contactless failure allows continuing, lo_exception is left
							// at the value set above. The loop still continues only if that is
							// cleared elsewhere; otherwise the loop breaks and the error is
							// rethrown.
							if (ContactlessLeituraFalhaContinuar(ex))
							{
								//Se está executando em modo fallback
	 							if (LeituraFallback(ex, in_cartao_tipo))
	 								//Definir o serviço
	 								io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet(io_transaction_manager.TransactionGet().TransacaoCartaoGet().FALLBACK_CONTACTLESS);
								//continua a executar em modo não contactless
	 							ln_leitura_falha = 0;
							    // Setting the situation to 9, forcing the special reading and
							    // showing the same screen message used for chip sales makes the
							    // next pass read by chip instead of contactless.
							    in_cartao_contactless_situacao = 9;
							    lb_leitura_especial = true;
								ls_screen_message = DalbeTorMessageOld.MessageGet(61).MessageGet();
							}
							else
							{
								//Erro genérico
								lo_exception = ex;
							}
						}
						else if (in_cartao_tipo == CARTAO_TIPO_EMV)
						{
							//AID não disponível para uso
							if (ex instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException && lb_leitura_especial )
								lb_leitura_especial = false;
							//Validar se deve tentar o Fallback
							else if (ln_leitura_falha >= 2)
							{
								//Erro genérico
								lo_exception = ex;
								
								//Validar se já leu a tarja e se é possível fazer o fallback
								if (VendaTarjaVerificar())
								{
									//Se está executando em modo fallback
		 							if (LeituraFallback(ex, in_cartao_tipo))
		 								//Definir o serviço
		 								io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet(io_transaction_manager.TransactionGet().TransacaoCartaoGet().FALLBACK_CHIP);
									//Força a leitura de tarja
		 							ln_leitura_falha = 0;
									// The same screen message used for sales that are neither
									// contactless nor chip; together with the counter reset, this
									// sends the next pass to magnetic stripe reading.
									ls_screen_message = DalbeTorMessageOld.MessageGet(147).MessageGet();
								    in_cartao_contactless_situacao = 9;
								}
								else if (ln_leitura_falha < 2 && (ex instanceof VeSPinpadCompartilhadoCardDumbException))
								{
									lb_leitura_especial = true;
								}
								else
								{
									//Erro genérico
									lo_exception = ex;
								}
							}
						}
						else
						{
							//Erro genérico
							lo_exception = ex;
						}
	
						// The loop repeats only when the failure was absorbed as a mode change.
						// Any recorded exception falls through to the break and is rethrown after
						// the card data is erased.
						if (lo_exception == null)
							continue;
					}
					
					break;
				}
				
				//Caso tenha ocorrido algum erro, repassa para fora
				if (lo_exception != null)
				{
					//Limpando os dados de cartão
					InformationCardHolderErase();
					
					//Repassa a exceção para fora
					throw lo_exception;
				}
				
				// The read type is stored here and again at the end, so it is also available if a
				// later step throws.
				lo_transacao_cartao.in_cartao_tipo_leitura = in_cartao_tipo;
				
				//Define a retirada do cartão conforme o tipo de leitura
				if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
				{
					ib_remove_card_request = false;
					
					// usa o fallback o da leitura de cartao, caso tenha
					if (in_cartao_chip_leitura_situacao == 1 || in_cartao_chip_leitura_situacao == 2)
					{
						lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_CHIP);
					}
				}
				// se for uma leitura de chip normal retira o cartao, somente se o usuário solicitar
				else if (in_cartao_tipo == CARTAO_TIPO_EASY_ENTRY || in_cartao_tipo == CARTAO_TIPO_EMV || (in_cartao_tipo == CARTAO_TIPO_TIBC_V1) || (in_cartao_tipo == CARTAO_TIPO_TIBC_V3))
				{
					ib_remove_card_request = true;
					
					PrioridadeVSPagueIdentificar();
					
					// An application type of 1 means credit; every other value is treated as
					// debit.
					lo_transacao_cartao.is_tipo = in_cartao_aplicacao_tipo == 1 ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
				}
				// se for contactless, retira o cartao do pinpad
				else if (in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR  || in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
				{
					ib_remove_card_request = false;
					
					PrioridadeVSPagueIdentificar();
					
					lo_transacao_cartao.is_tipo = in_cartao_aplicacao_tipo == 1 ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
				}
				else
				{
					throw new VeSPinpadCompartilhadoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
				}
				
				//Remover espaços em branco
				if (is_cartao_numero == null)
				{
					// A read without a card number is reported as a magnetic data error. The outer
					// handler then marks the entry as magnetic and converts the error into a
					// processing exception.
					throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA TENTE NOVAMENTE\n\nErro de leitura do cart\u00e3o magn\u00e9tico");
				}
				
				// Spaces are stripped for every card type. The F characters are stripped only for
				// chip-based reads, where they pad the number.
				is_cartao_numero = is_cartao_numero.replace(" ", "");
				
				//Tratar códigos F do cartão numérico
				if ((in_cartao_tipo == CARTAO_TIPO_EASY_ENTRY) || (in_cartao_tipo == CARTAO_TIPO_EMV) || (in_cartao_tipo == CARTAO_TIPO_TIBC_V1) || (in_cartao_tipo == CARTAO_TIPO_TIBC_V3))
				{
					//Remover códigos F do cartão numérico
					is_cartao_numero = is_cartao_numero.replaceAll("F", "");
				}
				
				//Pesquisar o cartão numérico
				try
				{
					io_transaction_manager.io_datastore.CartaoNumeroFiltrar(is_cartao_numero);
				}
				catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
				{
					// A failed card-number filter is ignored for administrative cancellations, so
					// those can proceed with cards the current configuration does not accept.
					if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo))
						throw ex;
				}
			}
			catch (VeSPinpadCompartilhadoCardApplicationUnavailableException ex)
			{
				// This handler sits before the general one so that an unavailable application
				// always requests card removal and marks chip fallback before rethrowing.
				ib_remove_card_request = true;
				lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_CHIP);
				throw ex;
			}
			catch (VeSPinpadCompartilhadoException ex)
			{
				if (ex instanceof VeSPinpadCompartilhadoCanceledException)
				{
					ib_remove_card_request = false;
				}
				
				// Chip fallback is set before magnetic fallback. When both read situations are
				// nonzero, the magnetic fallback is the one that remains.
				if (in_cartao_chip_leitura_situacao != 0)
				{
					lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_CHIP);
				}
				
				if (in_cartao_tarja_leitura_situacao != 0)
				{
					lo_transacao_cartao.FallbackSet(lo_transacao_cartao.FALLBACK_MAGNETICO);
				}
				
				throw ExceptionDefaultGet(ex);
			}
		
			// valores retornados
			boolean lb_trilha1_desmontou = false;
			boolean lb_trilha2_desmontou = false;

				// Verificar trilha 1
				if (is_cartao_trilha1 != null && is_cartao_trilha1.length() > 0)
				{
					// A track 1 failure is not fatal: the track is discarded and track 2 alone may
					// still satisfy the check below.
					try
					{
						//Desmontar Trilha 1
						Trilha1Desmontar();
						lb_trilha1_desmontou = true;
					}
					catch (Exception ex)
					{
						LOGGER.error("erro ao desmontar trilha 1", ex);
						is_cartao_trilha1 = null;
					}
				}
				
				// Verificar trilha 2
				if (is_cartao_trilha2 != null && is_cartao_trilha2.length() > 0)
				{
					try
					{
						Trilha2Desmontar();
						lb_trilha2_desmontou = true;
					}
					catch (DalbeTorCartaoException ex)
					{
						// Card-specific track 2 errors propagate, and the outer handler rethrows
						// them unchanged. Other track 2 errors are only logged.
						LOGGER.error("erro ao desmontar trilha 2", ex);
						throw ex;
					}
					catch (Exception ex)
					{
						LOGGER.error("error", ex);
					}
				}
				
				//Não conseguiu desmontar nenhuma das trilhas
				if (!lb_trilha1_desmontou && !lb_trilha2_desmontou)
				{
					// At least one track must parse successfully, even for chip reads.
					throw new VeSPinpadCompartilhadoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
				}
	
	
			//Processar o BIN
			if ("Magnético".equals(lo_transacao_cartao.is_entrada))
			{
				// Magnetic entries skip BIN processing and never request card removal.
				ib_remove_card_request = false;
			}
			else
			{
				BINProcessar();
			}
			
			if ("Digitado".equals(lo_transacao_cartao.is_entrada) || "Magnético".equals(lo_transacao_cartao.is_entrada))
			{
				// filtra o cartao
				io_transaction_manager.io_datastore.CartaoNumeroParametroFiltrar(is_cartao_numero);
			}
			
			//Armazenar os dados do cartão na classe de transação
			lo_transacao_cartao.is_cartao_aplicacao_titulo = is_cartao_aplicacao_titulo;
			lo_transacao_cartao.is_cartao_numero = is_cartao_numero;
			// getBytes uses the platform default charset. The number is expected to be plain
			// digits by this point.
			lo_transacao_cartao.ih_cartao_numero = is_cartao_numero.getBytes();
			lo_transacao_cartao.is_nome = is_cartao_nome;
			lo_transacao_cartao.ih_cartao_trilha1 = is_cartao_trilha1 != null?is_cartao_trilha1.trim().getBytes():null;
			lo_transacao_cartao.ih_cartao_trilha2 = is_cartao_trilha2 != null?is_cartao_trilha2.trim().getBytes():null;
			lo_transacao_cartao.in_cartao_tipo_leitura = in_cartao_tipo;
			// A zero PAN sequence number or zero issuer country is stored as null, so "absent" is
			// represented the same way whatever the reader returned.
			lo_transacao_cartao.in_pan_sequence_number = in_pan_sequence_number != null && in_pan_sequence_number.compareTo(0L) != 0 ? in_pan_sequence_number : null;
			lo_transacao_cartao.in_cartao_country_issuer = in_cartao_country_issuer != null && in_cartao_country_issuer.intValue() != 0 ? in_cartao_country_issuer : null;
			lo_transacao_cartao.is_cartao_rede_adquirente_informacao = is_cartao_rede_adquirente_informacao;
			lo_transacao_cartao.in_cartao_tipo_dispositivo = in_tipo_dispositivo;
			
			// Statistics are optional; counting is skipped when no statistical section is
			// attached.
			if (io_pinpad_statistical_section != null)
			{
				if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
					io_pinpad_statistical_section.in_quantidade_cartao_magnetico_lido++;
				else
					io_pinpad_statistical_section.in_quantidade_cartao_chip_lido++;
			}
		}
		catch (VeSPinpadCompartilhadoCanceledException ex)
		{
			// Cancellations and card-parsing exceptions are rethrown untouched, so they never
			// reach the read-error counters below.
			throw ex;
		}
		catch (DalbeTorCartaoException ex)
		{
			throw ex;
		}
		catch (VeSPinpadCompartilhadoException ex)
		{
			if (io_pinpad_statistical_section != null)
			{
				if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
				{
					io_pinpad_statistical_section.in_quantidade_cartao_magnetico_erro_leitura++;
				}
				else if (ex instanceof VeSPinpadCompartilhadoChipCardUserError)
				{
					io_pinpad_statistical_section.in_quantidade_cartao_chip_erro_leitura++;
				}
				else
				{
					LOGGER.error(DalbeTorMessageOld.MessageGet(41).toString());
				}
			}
			
			// Magnetic data errors mark the entry as magnetic and are converted into a processing
			// exception carrying the network-specific read error message.
			if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
			{
				io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada = "Magnético";
				throw new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
			}
			
			throw ex;
		}
		
		// This line runs only when the read succeeded, since every handler above rethrows.
		LOGGER.debug("Fallback: " + io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackGet());
		
	}

	

}
