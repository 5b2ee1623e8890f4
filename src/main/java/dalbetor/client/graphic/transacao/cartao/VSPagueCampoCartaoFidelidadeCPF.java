/*
 * Handles a text field for the loyalty cardholder's CPF, masked as ###.###.###-##, and stores it
 * in the transaction's loyalty record. PreConsistenciaFazer validates a preset CPF, or, when the
 * field is hidden, collects it through commercial automation with DadoColetar. Collection falls
 * back from automation to the pinpad (coletaPinpad) and then to asking the cardholder whether to
 * continue without points (continuacaoTransacaoFidelidade); accepting removes the loyalty record.
 * On a visible screen, an empty entry in DadoConsistir runs the same pinpad steps inside a
 * progress window. CPF digits are checked with ValidadorCpfCnpj.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.util.concurrent.TimeUnit;

import lib.ValidadorCpfCnpj;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSMethod;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;

public class VSPagueCampoCartaoFidelidadeCPF extends DalbeTorCampoBaseTextoGenerico
{
	public VSPagueCampoCartaoFidelidadeCPF()
	{
		super( 117 , 0 , getMaskDefault() , "CPF" );
	}
	
	/**
	 * Static, so it can be used in the super constructor call and can also be sent as the
	 * automation mask.
	 */
	private static String getMaskDefault()
	{
		return "###.###.###-##";
	}
	
	@Override
	protected String FixedValueGet()
	{
		// Null when there is no loyalty record or when its CPF is not yet set.
		return ( ( ParametersGet().TransacaoFidelidadeGet() != null ) ? ParametersGet().TransacaoFidelidadeGet().is_cpf_portador : null );
	}
	
	@Override
	protected void DadoSet( String dado)
	{
		// Without a loyalty record the value is silently dropped.
		if ( ParametersGet().TransacaoFidelidadeGet() != null )
			ParametersGet().TransacaoFidelidadeGet().is_cpf_portador = dado;
	}

	/**
	 * Retorna true contanto que:
	 * <ul>
	 * <li> Colete CPF mas nao colete código de funcionario
	 * <li> Código de funcionario seja requerido, ja tenha sido informado e o CPF tambem seja requerido.
	 */
	@Override
	public boolean isCollect()
	{
		if ( io_transaction_manager.DatastoreGet().isColetaCartaoFidelidadeCodigoFuncionario() )
		{
			if ( ( ParametersGet().TransacaoFidelidadeGet() != null ) && ( ParametersGet().TransacaoFidelidadeGet().is_codigo_funcionario != null ) && ( ! ParametersGet().TransacaoFidelidadeGet().is_codigo_funcionario.isEmpty() ) &&
				 ( io_transaction_manager.DatastoreGet().isColetaCartaoFidelidadeCPF() ) )
				return true;
			// Example: an employee code is required but still empty, so this returns false even
			// when CPF collection is enabled.
			return false;
		}
		return io_transaction_manager.DatastoreGet().isColetaCartaoFidelidadeCPF();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The field is visible only when the client runs visibly and the CPF is collected.
		setVisible( ( DalbeTorClient.VISIBLE ) ? isCollect() : false );

		if ( isCollect() )
		{
			// A preset CPF is validated as it stands; an invalid one throws out of this method.
			if ( FixedValueGet() != null )
				this.consisteNumeroCpf( this.FixedValueGet() );
			else if ( ! isVisible() )
			{
				// Sem janela visivel, coleta pela automacao comercial
				DadoColetar( "transacao_fidelidade_cpf_portador" , null );
				// After automation has collected the CPF, focus moves past this field.
				transferFocus();
			}
		}
		super.PreConsistenciaFazer();
	}

	@Override
	public final void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// Strips every non-digit, so "123.456.789-09" becomes "12345678909" before validation.
		String numeroCPF = getTextTrim().replaceAll("[^0-9]", "");

		if ( ! numeroCPF.isEmpty() )
		{
			consisteNumeroCpf( numeroCPF );
			super.DadoConsistir();
		}
		else
			coletaPinpadModoGrafico();
	}

	@Override
	public void DadoColetar( String keyword , String mascara ) throws DalbeTorProcessamentoException
	{
		try
		{
			boolean coletaFinalizada = false;

			// Repeats until the automation value passes validation, the pinpad returns a CPF, or
			// the continue-without-points question is answered.
			while( ! coletaFinalizada )
			{
				// New packets are built on each pass, so each request gets its own sequential
				// number for the matching response check.
				final DalbeTorClientToAutomation pacoteAutomacaoSend = new DalbeTorClientToAutomation( "" );
				DalbeTorClientToAutomation pacoteAutomacaoReceive = new DalbeTorClientToAutomation( "" );
				pacoteAutomacaoSend.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				pacoteAutomacaoSend.automacao_coleta_mensagem = new String[] { getName() }; // Mensagem para ser mostrado pela Automação Comercial se necessário.
				pacoteAutomacaoSend.automacao_coleta_tipo = "N";
				pacoteAutomacaoSend.automacao_coleta_mascara = getMaskDefault();
				if ( keyword != null )
				{
					// A keyword equal to the field's own name is not sent; a warning is logged
					// instead.
					if ( ! keyword.equals( getName() ) )
						pacoteAutomacaoSend.automacao_coleta_palavra_chave = keyword;
					else
						LOGGER.warn( "Campo \"" + getClass().getCanonicalName() + "\" está passando novamente o título do campo ao invés da palavra-chave" );
				}
	
				// Envia pacote solicitando a palavra-chave
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send( pacoteAutomacaoSend , Integer.valueOf( (int)TimeUnit.SECONDS.toMillis( 2 * 60 ) ) , true , null ); // Aguarda 2 minutos pela resposta
	
				// Recebe pacote com o dado coletado
				pacoteAutomacaoReceive = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir( pacoteAutomacaoSend.automacao_coleta_sequencial , DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION );
	
				// Verifica se algum dado do pacote foi recebido
				if ( ( pacoteAutomacaoReceive.automacao_coleta_informacao != null ) && ( ! pacoteAutomacaoReceive.automacao_coleta_informacao.isEmpty() ) )
				{
					// The field is disabled and filled with the automation value before
					// validation. An invalid CPF throws a processing exception from
					// consisteNumeroCpf, and a focus sign becomes a cancellation.
					this.setEnabled(false);
					setText( pacoteAutomacaoReceive.automacao_coleta_informacao );
					try
					{
						DadoConsistir();
						coletaFinalizada = true;
					}
					catch ( DalbeTorNoFocusChangeSign ex )
					{
					    throw new DalbeTorProcessamentoException("Transação cancelada: Dados inválidos recebidos pela aplicação comercial");
					}
				}
				else
				{
					try {
						// An empty automation answer falls back to the pinpad. If that yields
						// nothing, the cardholder is asked whether to continue without points.
						coletaFinalizada = this.coletaPinpad();
						// Sem coleta no pinpad, pergunta ao portador se continua sem pontuar
						if (!coletaFinalizada) {
							coletaFinalizada = this.continuacaoTransacaoFidelidade();
						}
					} catch (Exception ex) {
						throw new DalbeTorClientException(ex);
					}
				}
			}
		}
		catch ( DalbeTorClientException ex )
		{
			// Client exceptions are rewrapped so that callers see only
			// DalbeTorProcessamentoException.
			throw new DalbeTorProcessamentoException( ex );
		}
	}

	/**
	 * Runs only when a pinpad exists and its version string starts above '1' (for example "2.x").
	 * It collects 0 to 11 digits with a 60 timeout and returns false on failure, cancel or empty
	 * entry, or true after putting a valid CPF into the text. It is also named by string in
	 * coletaPinpadModoGrafico, so renaming it breaks that call.
	 */
	private boolean coletaPinpad() throws Exception {
		final DalbeTorPinpad pinpad = io_transaction_manager.io_client.PinpadGet();

		if ( pinpad != null && // Existe pinpad
		 pinpad.is_pinpad_especificacao_versao.charAt( 0 ) > '1' ) // com especificacao acima da versao 1
		{
			final int minDigitos = 0; // Não deve exigir a informação.
			final int maxDigitos = 11; // CPF tem 11 dígitos.
			final int timeout = 60; // 1min
			String dadoColetado = null;

			mensagemInformacao( "Coletando CPF para acumulo de pontos" );
			// Repete a coleta enquanto o CPF informado for invalido
			while( dadoColetado == null )
			{
				try
				{
					// A collection exception is treated the same as a cancel.
					dadoColetado = pinpad.servicoColetar("0007", minDigitos, maxDigitos, timeout);
				}
				catch ( final Exception e )
				{
					dadoColetado = null;
				}
				if( dadoColetado == null || dadoColetado.isEmpty() ) // Coleta Inválida/Cancelada ou vazia
					return false;
				try
				{
					// Only a non-empty entry reaches the CPF validation.
					if( dadoColetado.length() > 0 )
					{
						// Consiste o CPF
						if ( ! ValidadorCpfCnpj.cpfCnpjValidar(dadoColetado).isEmpty() )
						{
							setText( dadoColetado );
							return true;
						}
					}
				}
				catch ( Exception ex )
				{
					dadoColetado = null;
					// The invalid-CPF notice goes to the pinpad display, then to the operator
					// window or, when the field is hidden, to automation with a zero timeout.
					pinpad.PP_Display( "CPF INVALIDO" );

					if ( DalbeTorClient.VISIBLE )
					{
						final VBIMensagem mensagem = new VBIMensagem( VBIWindowMessage.WARNING , VBIWindowMessage.OK_OPTIONS );
						mensagem.setOpcaoPadrao( VBIWindowMessage.OK_OPTIONS );
						mensagem.setMensagem( "CPF inválido, tente novamente" );
						mensagemOperador( mensagem );
					}
					else
					{
						final DalbeTorClientToAutomation automationSend = new DalbeTorClientToAutomation( "" );
						automationSend.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
						automationSend.automacao_coleta_mensagem = new String[] { "CPF inválido, tente novamente" };

						io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send( automationSend , Integer.valueOf( 0 ) , true , null );
						io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir( automationSend.automacao_coleta_sequencial , DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION );
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs only on a visible field. It executes coletaPinpad inside a progress window and, on
	 * failure, asks the continuation question. If the cardholder wants points, the error is
	 * reported and DalbeTorNoFocusChangeSign keeps focus here for typing. The window is closed in
	 * every case.
	 */
	private void coletaPinpadModoGrafico() throws DalbeTorNoFocusChangeSign, DalbeTorProcessamentoException
	{
		if ( isVisible() )
		{
			VeSWindowProgress window = null;

			try
			{
				window = new ClientWindowProgress( ParametersGet().is_tipo , null , "Coletando CPF para acumulo de pontos" , false, isVisible() );

				final VeSMethod metodoColetaInformacoesPinpad = new VeSMethod( this , "coletaPinpad" , null );
				boolean coletouPinpad = false;

				while( ! coletouPinpad )
				{
					try
					{
						coletouPinpad = ( Boolean ) window.MethodExecute( metodoColetaInformacoesPinpad , null );
						if ( ! coletouPinpad )
						{
							window.ProgressMessageSet("Solicite ao portador a continuação da transação sem pontuação no pinpad");
							window.VisibleSet( isVisible() );
							coletouPinpad = ( Boolean ) window.MethodExecute( new VeSMethod( this , "continuacaoTransacaoFidelidade" , null ) , null );
							if ( ! coletouPinpad ) {
								io_transaction_manager.io_client.new V$PagueClientWindowException( new DalbeTorProcessamentoException("Cliente optou por pontuar, digite o CPF"));
								throw new DalbeTorNoFocusChangeSign();
							}
						}
					}
					catch( DalbeTorNoFocusChangeSign e )
					{
						// Rethrown as is, so that the focus signal stays apart from the processing
						// errors wrapped below.
						throw e;
					}
					catch( Exception e )
					{
						throw new DalbeTorProcessamentoException( e );
					}
				}
			}
			finally
			{
				window.WindowClose();
			}
		}
	}

	/**
	 * Sends the message only while the field is hidden. If sending fails, the error is reported
	 * and every component is removed from the processing window.
	 */
	private void mensagemInformacao( String as_message ) {
		if (!this.isVisible())
		{
			// Envia mensagem informativa para a automacao comercial
			final DalbeTorClientToAutomation sendAutomacao = new DalbeTorClientToAutomation("");
			sendAutomacao.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
			sendAutomacao.automacao_coleta_mensagem = new String[]{as_message};
			try {
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(sendAutomacao, Integer.valueOf(0), true, null);
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(sendAutomacao.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
			} catch (Exception ex) {
				io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
				io_transaction_manager.io_wn_processar.TodosComponentesRemover();
			}
		}
	}


	/**
	 * Asks the question only when the text holds no digits, the datastore enables the question,
	 * and a connected pinpad exists. In every other case it removes any loyalty record and returns
	 * true.
	 */
	private boolean continuacaoTransacaoFidelidade() throws DalbeTorProcessamentoException
	{
		if ( ( ( getTextTrim().replaceAll( "[^0-9]" , "" ) ).length() == 0 )
				&& io_transaction_manager.DatastoreGet().isPerguntaContinuarSemPontuacaoPinpad() )
		{
			final DalbeTorPinpad pinpad = io_transaction_manager.io_client.PinpadGet();

			if ( ( pinpad != null && pinpad.Connected()  ) )
			{
				try
				{
					mensagemInformacao("Solicite ao portador a continuação da transação sem pontuação no pinpad");

					pinpad.PP_Display("DESEJA CONTINUAR SEM PONTUAR?");

					// Starting at 0xFF lets the check below pass, so one key press is always read.
					byte[] lh_tecla = { (byte) 0xFF };
					if ( ( lh_tecla[ 0 ] != 13 ) && ( lh_tecla[ 0 ] != 27 ) )
					{
						// Aguarda a tecla do portador (13 confirma continuar sem pontuar)
						lh_tecla[ 0 ] = pinpad.PP_GetKeyPress();
						if ( lh_tecla[ 0 ] == 13 )
						{
							pinpad.PP_Display("Processando ...");
							// Removing loyalty record 0 drops the points for this transaction.
							ParametersGet().TransacaoFidelidadeRemove( 0 );
							LOGGER.info("Cliente optou por não pontuar na transacao");
							return true;
						}
						pinpad.PP_Display("Processando ...");
						// Any key other than 13 returns false, which means the cardholder wants to
						// give a CPF.
						return false;
					}
				}
				catch ( Exception e )
				{
					throw new DalbeTorProcessamentoException( e );
				}
			}
		}
		if ( ParametersGet().TransacaoFidelidadeGet() != null )
			ParametersGet().TransacaoFidelidadeRemove( 0 );
		return true;
	}

	/**
	 * Validates the digits only; the validator's return value is not used. An
	 * IllegalArgumentException becomes "Campo CPF inválido." with code 30106, and other unchecked
	 * exceptions pass through unchanged.
	 */
	private void consisteNumeroCpf( String cpf ) throws DalbeTorProcessamentoException
	{
		String numeroCPF = cpf.replaceAll( "[^0-9]" , "" );

		// Consistir
		try
		{
			ValidadorCpfCnpj.cpfCnpjValidar( numeroCPF );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new DalbeTorProcessamentoException( "Campo CPF inválido." , 30106 );
		}
	}
}
