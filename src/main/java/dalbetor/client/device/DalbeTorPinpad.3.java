package dalbetor.client.device;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
	/////////////////
	// ATRIBUTOS
	/////////////////
		/** REGRAS DE NEGOCIO */

		protected DalbeTorClientTransactionManager io_transaction_manager;
		/** nacionalidade do cartão obtida a partir do service code. */
		public VeSInteger in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
		/** tipo de autorização da transação obtido a partir do service code. */
		public VeSInteger in_transacao_autorizacao = CARTAO_AUTORIZACAO_TIPO_INVALIDO;
		/** indica se a senha deve ser coletada para o cartão, obtido a partir do service code. */
		public VeSInteger in_cartao_status_pedir_senha = PIN_COLLECT_INVALID;
		/** permite identificar o padrão da tarja caso exista. */
		public String is_cartao_trilha_padrao;

		/** SECAO ESTATISTICA DO PINPAD */

		/** variável que controla as informações estatísticas do pinpad. */
		private DalbeTorPinpadStatistical io_pinpad_statistical_section = null;

    public class DalbeTorCartaoException extends VeSPinpadCompartilhadoException
	{
		public static final int CODE_PORTABLE_NAME_INVALID = 1;
		public static final int CODE_NO_SEPARATOR = 2;
		public static final int CODE_NUMBER_NOT_FOUND_TRACK1 = 3;

		protected DalbeTorCartaoException( final String as_message )
		{
			super( as_message );
		}

		protected DalbeTorCartaoException( final Throwable ao_th_cause )
		{
			super( ao_th_cause );
		}

		public DalbeTorCartaoException( final String as_message, final Throwable ao_th_cause )
		{
			super( as_message, ao_th_cause );
		}

		protected DalbeTorCartaoException( final String as_message, final int an_code )
		{
			super( as_message, an_code );
		}
	}

	/**
	 * Este metodo tem como objetivo analisar se o cartao inserido possui
	 * restrições definidas através do serviço do cartão.
	 */
	public final void ServiceCodeValidar( final VeSInteger an_service_code )
		throws DalbeTorCartaoException, IllegalArgumentException
	{
		if( an_service_code != null )
		{
			try
			{
				// identifica o padrão da trilha magnética configurado para a rede
				this.is_cartao_trilha_padrao =
					this.io_transaction_manager.io_datastore.TrilhaMagneticaPadraoGet();

				this.in_cartao_service_code = an_service_code;

				if( this.io_transaction_manager.io_datastore.CartaoServiceCode1Verificar() )
				{
					// nacionalidade do cartao
					this.in_cartao_nacionalidade = this.CartaoNacionalidadeVerificar();

					if (DalbeTorClientUtil.TRANSACAO_REDE_VALECARD.equals( this.io_transaction_manager.io_datastore.RedeNomeCapturar() ) &&
					    this.is_pinpad_fabricante_nome.contains("INGENICO") )
					{
						this.in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
					}
				}

				if( this.io_transaction_manager.io_datastore.CartaoServiceCode2Verificar() )
				{
					// cartao autorizado ou nao autorizado
					this.in_transacao_autorizacao = this.CartaoAutorizacaoVerificar();
				}

				if( this.io_transaction_manager.io_datastore.CartaoServiceCode3Verificar() )
				{
					// cartao com coleta de senha
					this.in_cartao_status_pedir_senha = this.PinCollectVerify();
				}
				else
				{
					this.in_cartao_status_pedir_senha = PIN_COLLECT_NEVER;
				}

				// cartão magnético com service code inválido: verifica as trilhas Tecban e Amex
				// antes de rejeitar o cartão
				if ( this.in_cartao_tipo != null && CARTAO_TIPO_MAGNETIC.compareTo(this.in_cartao_tipo) == 0 &&
				     this.is_cartao_trilha_padrao == "Visa" &&
				     ((this.in_cartao_nacionalidade.compareTo( CARTAO_NACIONALIDADE_INVALIDA ) == 0 &&
				       this.io_transaction_manager.io_datastore.CartaoServiceCode1Verificar()) ||
					 (this.in_transacao_autorizacao.compareTo( CARTAO_AUTORIZACAO_TIPO_INVALIDO ) == 0 &&
					  this.io_transaction_manager.io_datastore.CartaoServiceCode2Verificar()) ||
					 (this.in_cartao_status_pedir_senha.compareTo( PIN_COLLECT_INVALID ) == 0 &&
					  this.io_transaction_manager.io_datastore.CartaoServiceCode3Verificar() )  )
                )
				{
					String ls_trilha_1_padrao_amex = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha1 != null ?
													 new String(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha1) : null;

					if( this.is_cartao_trilha2 != null && this.is_cartao_trilha2.startsWith("53") &&
						this.is_cartao_trilha2.indexOf("=") == 19 )
					{
						LOGGER.warn("Trilha padrão Tecban -> Ignorando a exceção CARTAO INVALIDO");
					}
					else if( (this.is_cartao_trilha2 == null || this.is_cartao_trilha2.indexOf("=") <= -1 ||
					          (this.is_cartao_trilha2.substring(this.is_cartao_trilha2.indexOf("="), this.is_cartao_trilha2.trim().length() )).length() > 9 &&
					          this.is_cartao_trilha2.indexOf("376433") == -1 ) &&
					         (ls_trilha_1_padrao_amex == null ||
					          ls_trilha_1_padrao_amex.indexOf("^") <= -1 ||
							  (ls_trilha_1_padrao_amex.substring(ls_trilha_1_padrao_amex.lastIndexOf("^")+5, ls_trilha_1_padrao_amex.trim().length() )).length() > 9 ) )
					{
						throw new DalbeTorCartaoException( "CARTAO INVALIDO\n\n" +
																this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(46),false) );
					}
					else
					{
						if( this.is_cartao_trilha2 != null )
						{
							this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha2 =
								this.is_cartao_trilha2.trim().getBytes();
						}

						LOGGER.warn("Trilha padrão Amex -> Ignorando a exceção CARTAO INVALIDO");

						// reavalia a nacionalidade com um service code padrão
						this.in_cartao_service_code = new VeSInteger( 101L );
						this.in_cartao_nacionalidade = this.CartaoNacionalidadeVerificar();
					}
				}
			}
			catch( final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ao_ex_configuracao )
			{
				throw new DalbeTorCartaoException( "CARTAO INVALIDO\n\n" +
															  this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet (DalbeTorMessageOld.MessageGet(46),false) );
			}
		}
	}

	protected final void BINProcessar()
		throws DalbeTorCartaoException
	{
		if( this.is_cartao_trilha_padrao == null )
		{
			this.is_cartao_trilha_padrao =
				DalbeTorClientUtil.CartaoTrilhaPadraoVerificar(
					this.io_transaction_manager.io_datastore.TrilhaMagneticaPadraoGet() );

			if ( this.is_cartao_trilha_padrao == "Inv\u00e1lido" )
			{
				throw new DalbeTorCartaoException( DalbeTorMessageOld.MessageGet(51).toString() );
			}
		}
	}

	/**
	 * Metodo tem como principal objetivo identificar se um dado cartão é proveniente da rede
	 * TIBC. Para a validação é verificado se a trilha 1 termina com o código de país 'BRZ'.
	 */
	public final boolean PadraoTIBCVerificar()
	{
		boolean lb_tibc = false;

		if( this.is_cartao_trilha1 != null )
		{
			final int ln_index_begin = this.is_cartao_trilha1.length() - 3;
			lb_tibc = this.is_cartao_trilha1.substring(ln_index_begin).equals("BRZ");
		}

		return (lb_tibc);
	}

	private void PP_GetPin( final String as_screen_message,
	                    final int[] an_collect_minimum_length , final int[] an_collect_maximum_length, final String[] as_collect_prompt ) throws Exception
	{
		this.PP_GetPin( as_screen_message,an_collect_minimum_length,an_collect_maximum_length  ,as_collect_prompt,null);
	}

	private final void PP_GetPin( final String as_screen_message,
	                    final int[] an_collect_minimum_length , final int[] an_collect_maximum_length, final String[] as_collect_prompt, String chaveCriptografiaProduto ) throws Exception
	{
		this.CartaoRedeAdquirenteConfigurar();
        this.GetDukptTest();

		//////////////////////////////////////////////////////////////////////////////////////////////////
		DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = this.io_transaction_manager.io_datastore.CryptographGetNew(0, 0, ib_chave_mapa, this instanceof VSPaguePinpadAbecs, chaveCriptografiaProduto );

		//////////////////////////////////////////////////////////////////////////////////////////////////
		if ( lo_wk == null )
		{
			// sem configuração de criptografia: working key zerada
            this.PP_GetPin(as_screen_message,VeSInteger.ZERO,  VeSInteger.ZERO,  VeSUtil.HexaToByte("0000000000000000"), an_collect_minimum_length, an_collect_maximum_length, as_collect_prompt);
		}
		else
		{
			if ( DalbeTorClientUtil.TRANSACAO_REDE_GETNET.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) &&
				 lo_wk.in_criptografia_tipo.intValue() == 0 )
			{
				if (!CriptografiaContingenciaUsar())
					throw new DalbeTorCartaoException("42 - Masterkey não presente");
			}

			/////////////////////////////////////////////////////////////
				this.PP_GetPin(as_screen_message,
						lo_wk.in_criptografia_tipo, lo_wk.in_master_key_index,
						(lo_wk.in_criptografia_tipo.intValue() == 3 || lo_wk.in_criptografia_tipo.intValue() == 2) ? null :
										(lo_wk.is_working_key == null && lo_wk.in_master_key_index.compareTo(13L) == 0 ? (lo_wk.in_criptografia_tipo.intValue() == 1 ? this.io_transaction_manager.io_client.getPinWorkingkey() : this.io_transaction_manager.io_client.getPinDesWorkingKey()) :  VeSUtil.HexaToByte(lo_wk.is_working_key)),
						an_collect_minimum_length, an_collect_maximum_length, as_collect_prompt);
			/////////////////////////////////////////////////////////////
		}

		this.io_pinpad_statistical_section.in_quantidade_senha_correta_cartao_magnetico++;
	}

	private final void CartaoRedeAdquirenteConfigurar()
		throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		this.in_cartao_rede_adquirente =
			((this.in_cartao_rede_adquirente != null) ?
				(new VeSInteger(this.io_transaction_manager.io_datastore.PPCartaoRedeAdquirenteDefinir(this.in_cartao_rede_adquirente.intValue()))) :
				(null));
	}

	@Override
	public void PP_GetPin( final String as_screen_message,
	                    final VeSInteger an_cryptograph_mode, final VeSInteger an_masterkey_dukpt_indice, final byte[] ah_workingkey,
	                    final int[] an_collect_minimum_length , final int[] an_collect_maximum_length, final String[] as_collect_prompt ) throws VeSPinpadCompartilhadoException,Exception
	{
		try
		{
			super.PP_GetPin( as_screen_message, an_cryptograph_mode, an_masterkey_dukpt_indice,
			                 ah_workingkey, an_collect_minimum_length , an_collect_maximum_length, as_collect_prompt );
		}
		catch( final VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw this.ExceptionDefaultGet( ao_ex_pinpad );
		}
	}

	public final void PP_GoOnChip()  throws Exception
	{
		final DalbeTorTransacao lo_transacao = this.io_transaction_manager.TransactionGet();
			DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk;


		this.GetDukptTest();
		lo_wk = null;

		//////////////////////////////////////////////////////////////////////////////////////////////////
		int ln_rede_index = 0;

			lo_wk = this.io_transaction_manager.io_datastore.CryptographGetNew(ln_rede_index, 0, ib_chave_mapa, this instanceof VSPaguePinpadAbecs);

		if ( lo_wk == null )
		{
			this.PP_GoOnChip( this.io_transaction_manager.TransactionGet().ValorTotalGet()  ,
							  lo_transacao.in_valor_saque,
							  this.io_transaction_manager.io_datastore.CartaoConstaListaNegraVerificar(),
							  this.io_transaction_manager.io_datastore.TransacaoOfflinePermitidaVerificar(),
							  this.io_transaction_manager.io_datastore.TransacaoChipObrigatorioColetarSenha(),
							  VeSInteger.ZERO, VeSInteger.ZERO, VeSUtil.HexaToByte("0000000000000000"),
							  this.io_transaction_manager.io_datastore.PPGerenciamentoRiscoEMVFazer(ln_rede_index, this.in_cartao_registro_indice.intValue() ),
							this.io_transaction_manager.io_datastore.TerminalFloorLimitGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.TargetPercentageForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.ThresholdValueForBiasedRandomSelectGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.TargetPercentageMaximumForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
							this.io_transaction_manager.io_datastore.TransacaoDadosEspecificosRedeAdquirenteGoOnChipGet(ln_rede_index, this.in_cartao_registro_indice.intValue()),
							this.io_transaction_manager.io_datastore.TransacaoTagMandatoriaGet(ln_rede_index, this.in_cartao_registro_indice.intValue()),
							this.io_transaction_manager.io_datastore.TransacaoTagOpcionalGet(ln_rede_index, this.in_cartao_registro_indice.intValue()) );
		}
		else
		{
			if ( DalbeTorClientUtil.TRANSACAO_REDE_GETNET.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) &&
				 lo_wk.in_criptografia_tipo.intValue() == 0)
			{
				if (!CriptografiaContingenciaUsar())
			    	throw new DalbeTorCartaoException("42 - Masterkey não presente");
			}

			// em transações contactless usa o floor limit e as tags específicas de contactless
			this.PP_GoOnChip( this.io_transaction_manager.TransactionGet().ValorTotalGet()  ,
                      lo_transacao.in_valor_saque,
                      this.io_transaction_manager.io_datastore.CartaoConstaListaNegraVerificar(),
                      this.io_transaction_manager.io_datastore.TransacaoOfflinePermitidaVerificar(),
                      this.io_transaction_manager.io_datastore.TransacaoChipObrigatorioColetarSenha(),
                     	lo_wk.in_criptografia_tipo , lo_wk.in_master_key_index,
                     	(lo_wk.in_criptografia_tipo.intValue() == 3 || lo_wk.in_criptografia_tipo.intValue() == 2) ? null : (lo_wk.is_working_key == null && lo_wk.in_master_key_index.compareTo(13L) == 0 ? (lo_wk.in_criptografia_tipo.intValue() == 1 ? this.io_transaction_manager.io_client.getPinWorkingkey() : this.io_transaction_manager.io_client.getPinDesWorkingKey()) :  VeSUtil.HexaToByte(lo_wk.is_working_key)),
                      this.io_transaction_manager.DatastoreGet().PPGerenciamentoRiscoEMVFazer(ln_rede_index, this.in_cartao_registro_indice.intValue() ),
					"Contactless".equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada) ? this.io_transaction_manager.DatastoreGet().ContactlessTerminalFloorLimitGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()) : this.io_transaction_manager.DatastoreGet().TerminalFloorLimitGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().TargetPercentageForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().ThresholdValueForBiasedRandomSelectGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().TargetPercentageMaximumForBiasedRandomGet(ln_rede_index, this.in_cartao_registro_indice.intValue(), this.in_cartao_country_issuer.intValue()),
					this.io_transaction_manager.DatastoreGet().TransacaoDadosEspecificosRedeAdquirenteGoOnChipGet(ln_rede_index, this.in_cartao_registro_indice.intValue()),
					(("Contactless".equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) && this.io_transaction_manager.DatastoreGet().TransacaoTagsMandatoriasContactlessHabilitado(ln_rede_index)? this.io_transaction_manager.DatastoreGet().TransacaoContactlessTagMandatoriaGet(ln_rede_index, this.in_cartao_registro_indice.intValue()) : this.io_transaction_manager.DatastoreGet().TransacaoTagMandatoriaGet(ln_rede_index, this.in_cartao_registro_indice.intValue())),
					(("Contactless".equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) && this.io_transaction_manager.DatastoreGet().TransacaoTagsOptionalContactlessHabilitado(ln_rede_index)? this.io_transaction_manager.DatastoreGet().TransacaoTagOpcionalContactlessGet(ln_rede_index, this.in_cartao_registro_indice.intValue()) : this.io_transaction_manager.DatastoreGet().TransacaoTagOpcionalGet(ln_rede_index, this.in_cartao_registro_indice.intValue())) );

		}
	}
}
