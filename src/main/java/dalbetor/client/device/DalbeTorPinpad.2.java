package dalbetor.client.device;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;

public class DalbeTorPinpad
	extends VeSPinpadCompartilhado
	{
	/**
	 * Manipulador da transação que detém este pin-pad.
	 */
	protected DalbeTorClientTransactionManager
		io_transaction_manager;


	/**
	 * Nacionalidade do cartão utilizado.
	 *
	 * @see #CARTAO_NACIONALIDADE_INVALIDA
	 */
	public VeSInteger
		in_cartao_nacionalidade =
			CARTAO_NACIONALIDADE_INVALIDA;

	/**
	 * Tipo de autorização exigida pelo cartão.
	 * A informação é obtida a partir do "Service Code" do cartão.
	 *
	 * @see #CARTAO_AUTORIZACAO_TIPO_INVALIDO
	 */
	public VeSInteger
		in_transacao_autorizacao =
			CARTAO_AUTORIZACAO_TIPO_INVALIDO;

	/**
	 * Indica que a trilha magnética é inválida.
	 */
	protected static final DalbeTorMessageOld
		MESSAGE_INVALID_TRAIL =
			DalbeTorMessageOld.MessageGet(45);

	/**
	 * Indica se o cartão solicita a senha.
	 */
	public VeSInteger
		in_cartao_status_pedir_senha =
			PIN_COLLECT_INVALID;

	/**
	 * Padrão de trilha do cartão (por exemplo "Amex" ou "Extracard").
	 */
	public String
		is_cartao_trilha_padrao;



	/**
	 * Exceção de manipulação dos dados contidos no cartão.
	 */
	public class DalbeTorCartaoException
		extends VeSPinpadCompartilhadoException
		{
		/**
		 * Código de erro quando o nome portátil é inválido.
		 */
		public static final int
			CODE_PORTABLE_NAME_INVALID =
				1;

		/**
		 * Código de erro quando não existe separador.
		 */
		public static final int
			CODE_NO_SEPARATOR =
				2;

		/**
		 * Não há identificação do número do cartão na trilha 1
		 */
		public static final int
			CODE_NUMBER_NOT_FOUND_TRACK1 =
				3;


		/**
		 * Inicializar uma instância com mensagem e sem que esta possua um erro associado.
		 *
		 * @param as_message
		 * 	Mensagem que compõe a informação desta exceção.
		 */
		protected DalbeTorCartaoException(
			final String
				as_message)
			{
			super(
				as_message
				);
			}

		/**
		 * Inicializar uma instância sem mensagem e com um {@code throwable} associado a esta.
		 *
		 * @param ao_th_cause
		 * 	Exceção de causa que levou a esta ser disparada.
		 * 	Valor nulo indica que não há causa ou esta é desconhecida.
		 */
		protected DalbeTorCartaoException(
			final Throwable
				ao_th_cause)
			{
			super(ao_th_cause);
			}

		/**
		 * Inicializar uma instância com mensagem e com um {@code throwable} associado a esta.
		 *
		 * @param as_message
		 * 	Mensagem que compõe a informação desta exceção.
		 * 	Valor nulo indica que não há mensagem ou esta é desconhecida.
		 * @param ao_th_cause
		 * 	Exceção de causa que levou a esta ser disparada.
		 * 	Valor nulo indica que não há causa ou esta é desconhecida.
		 */
		public DalbeTorCartaoException(
			final String
				as_message,
			final Throwable
				ao_th_cause)
			{
			super(
				as_message,
				ao_th_cause
				);
			}

		/**
		 * Inicializar uma instância com mensagem e código de erro.
		 *
		 * @param as_message
		 * 	Mensagem que compõe a informação desta exceção.
		 * 	Valor nulo indica que não há mensagem ou esta é desconhecida.
		 * @param an_code
		 * 	Código do erro.
		 */
		protected DalbeTorCartaoException(
			final String
				as_message,
			final int
				an_code)
			{
			super(
				as_message,
				an_code
				);
			}

		}





	/**
	 * Solicitar confirmação positiva de uma transação.
	 */
	public final void ConfirmacaoPositivaPerguntar()
		throws Exception
		{
		int[] ln_minimum_length;
		int[] ln_maximum_length;
		String[] ls_prompt;
		byte[] lh_informacao;

		// One entry per question. The minimum length, maximum length and prompt arrays stay
		// aligned by position with the transaction's question array.
		ln_minimum_length = new int[io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length];
		ln_maximum_length = new int[ln_minimum_length.length];
		ls_prompt = new String[ln_minimum_length.length];

		for (int ln_index = 0; ln_index < ln_minimum_length.length; ln_index++)
			{
			ln_minimum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_minimo.intValue();
			ln_maximum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_maximo.intValue();
			ls_prompt[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].is_pergunta;
			}

		lh_informacao = null;
		if
			(
				in_transacao_masterkey_dukpt_indice != null &&
				in_transacao_cryptograph_mode != null &&
				(
				in_transacao_cryptograph_mode.intValue() == 2 ||
				in_transacao_cryptograph_mode.intValue() == 3
				) &&
				io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT != null
			)
			{
			// The DUKPT table is indexed first by master key index, then by mode minus 2, so mode
			// 2 uses slot 0 and mode 3 uses slot 1. It is read only when both indexes and the
			// table are present.
			lh_informacao = io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2];
			}

		// The pin-pad reads the input here. After this call, the encrypted result and key
		// identification fields read below hold its output.
		PP_GetPin
			(
			io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(77), false),
			ln_minimum_length,
			ln_maximum_length,
			ls_prompt
			);

		PP_Display("Processando ...");

		// Every question receives the same encrypted block returned by the pin-pad, not a separate
		// answer per question.
		for (int ln_index = 0; ln_index < io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length; ln_index++)
			{
			io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].ih_resposta =
				ih_transacao_informacao_criptografada;
			}

		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = in_transacao_cryptograph_mode;
		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = in_transacao_masterkey_dukpt_indice;

		// This branch runs only when a password was typed and the slot already held data. In that
		// case the current key identification is appended to the earlier bytes in the same slot.
		// In every other case the whole table is replaced by the pin-pad's key identification
		// table.
		if
			(
				(
				in_transacao_cryptograph_mode.intValue() == 2 ||
				in_transacao_cryptograph_mode.intValue() == 3
				) &&
				io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_digitada &&
				io_transaction_manager.TransactionGet().ih_senha != null &&
				(
					io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type.intValue() == 2 ||
					io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type.intValue() == 3
				) &&
				lh_informacao != null
			)
			{
			io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2] =
				(byte[]) VeSUtil.ArrayConcatenate
					(
					lh_informacao,
					ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2]
					);
			}
		else
			{
			io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = ih_transacao_chave_criptografica_identificacao;
			}

		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = in_transacao_cryptograph_mode;
		io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = in_transacao_masterkey_dukpt_indice;

		// Encrypted data is handed to the transaction only in modes 2 and 3, and only when the
		// pin-pad produced an encrypted result. It is paired with the key identification from the
		// same [index][mode - 2] slot.
		if
			(
				(
				in_transacao_cryptograph_mode.intValue() == 2 ||
				in_transacao_cryptograph_mode.intValue() == 3
				) &&
				ih_transacao_informacao_criptografada != null
			)
			{
			io_transaction_manager.TransactionGet().DataEncryptConfirmacaoPositivaSet
				(
				ih_transacao_informacao_criptografada,
				ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][in_transacao_cryptograph_mode.intValue() - 2]
				);
			}
		}

	/**
	 * Solicitar confirmação positiva de uma transação.
	 *
	 * @param ao_perguntas
	 * 	Vetor com as informações para gerenciar a confirmação positiva requisitada.
	 * 	Ao final o vetor receberá a confirmação positiva.
	 */

	public final void ConfirmacaoPositivaPerguntar
			(
			DalbeTorConfirmacaoPositiva[] ao_perguntas)
		throws Exception
		{
		// The questions are stored on the transaction so the no-argument overload can read them.
		// Answers are written into these same array elements, so the caller sees them in the array
		// it passed.
		io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad = ao_perguntas;
		ConfirmacaoPositivaPerguntar();
		return;
		}

	/**
	 * Solicitar requisição de senha do cliente para utilização do cartão de fidelidade.
	 *
	 * @param ao_perguntas
	 * 	Vetor com as informações para gerenciar a requisição da senha.
	 * 	Ao final o vetor receberá a resposta.
	 */

	public final void FidelidadeSenhaPerguntar
			(
			DalbeTorConfirmacaoPositiva[] ao_perguntas)
		throws Exception
		{
		// The questions are stored on the transaction for the no-argument overload. The answers
		// end up in the caller's array elements.
		io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad = ao_perguntas;
		FidelidadeSenhaPerguntar();
		return;
		}

	/**
	 * Solicitar requisição de senha do cliente para utilização do cartão de fidelidade.
	 *
	 */
	public final void FidelidadeSenhaPerguntar()
			throws Exception
			{
			int[] ln_minimum_length;
			int[] ln_maximum_length;
			String[] ls_prompt;

			ln_minimum_length = new int[io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length];
			ln_maximum_length = new int[ln_minimum_length.length];
			ls_prompt = new String[ln_minimum_length.length];

			for (int ln_index = 0; ln_index < ln_minimum_length.length; ln_index++)
				{
				ln_minimum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_minimo.intValue();
				ln_maximum_length[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].in_tamanho_maximo.intValue();
				ls_prompt[ln_index] = io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].is_pergunta;
				}

			PP_GetPin(
				"Solicite a digitação da senha no Pin-Pad",
				ln_minimum_length,
				ln_maximum_length,
				ls_prompt,
				"Fidelidade"
				);

			PP_Display("Processando ...");

			// As in the positive confirmation, all questions receive the same encrypted block.
			for (int ln_index = 0; ln_index < io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad.length; ln_index++)
				{
				io_transaction_manager.TransactionGet().io_transacao_confirmacao_positiva_pinpad[ln_index].ih_resposta =
					ih_transacao_informacao_criptografada;
				}


			}

	@Override
	protected void PP_ChekEvent_BufferDesformatar(byte[] ah_buffer)
			throws VeSPinpadCompartilhadoException {
		super.PP_ChekEvent_BufferDesformatar(ah_buffer);
		
		// Recuperar o número do cartão a partir da trilha 1.
		if(is_cartao_trilha1 != null){
			// Track 1 starts with one format character, so the number is taken from index 1 up to
			// the first '^'. For example "B4111111111111111^NAME^..." gives "4111111111111111".
			// Requiring an index above 0 skips tracks where '^' comes first.
			int indexDelimitador = is_cartao_trilha1.indexOf("^");
			if(indexDelimitador > 0){
				is_cartao_numero = is_cartao_trilha1.substring(1, indexDelimitador);
			}
		}
		
		
	}



	/**
	 * Desmontar e verificar a validade da trilha 1.
	 *
	 * @param ah_cartao_trilha1
	 * 	Trilha 1 lida do cartão magnético ou a simulada.
	 */
	public final void Trilha1Desmontar
			(
			final byte[]
				ah_cartao_trilha1)
			throws DalbeTorCartaoException
		{
		is_cartao_trilha1 = new String(ah_cartao_trilha1);
		Trilha1Desmontar();
		is_cartao_trilha1 = null;
		return;
		}

	/**
	 * Desmontar e verificar a validade da trilha 1.
	 */
	protected void Trilha1Desmontar()
		throws DalbeTorCartaoException
		{
		int ln_tamanho_cartao_numero;
		int ln_posicao;
		String ls_service_code;

		// Trilha 1 curta e sem separador é inválida.
		if ( is_cartao_trilha1.length() < 40 && !(is_cartao_trilha1.indexOf("^")>0) )
			{
			throw new DalbeTorCartaoException(MESSAGE_INVALID_TRAIL.toString());
			}

		// Verificar se existe o número do cartão na trilha 1
		ln_posicao = PosicaoAposNumeroCartaoVerificar(is_cartao_trilha1, is_cartao_numero);
		 
		// If the number is not found by position, the track is still accepted when the text
		// between index 1 and the first '^' equals the card number.
		if ( ln_posicao == -1 )
		{
		   int ln = 0;
		   String ls_cartao_numero_trilha1 = (ln = is_cartao_trilha1.indexOf("^")) == -1? null:is_cartao_trilha1.substring(1, ln);
		   if( ls_cartao_numero_trilha1 == null || ( ls_cartao_numero_trilha1 != null && !ls_cartao_numero_trilha1.equals(is_cartao_numero) ) )
			   throw new DalbeTorCartaoException("ERRO DE LEITURA TARJA", CODE_NUMBER_NOT_FOUND_TRACK1);
		}

		if ( is_cartao_trilha1.charAt(ln_posicao) != '^' )
			{
			throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false), CODE_NO_SEPARATOR );
			}

		// Step past the '^' that follows the card number, to the start of the holder name.
		ln_posicao++;

		// Verificar se o tamanho do número do cartão é válido.
		ln_tamanho_cartao_numero = is_cartao_numero.length();
		// Valid card numbers have from 11 to 19 digits inclusive.
		if   (ln_tamanho_cartao_numero < 11 || ln_tamanho_cartao_numero > 19)
			{
			throw new DalbeTorCartaoException (DalbeTorMessageOld.MessageGet(50).toString());
			}

		// Localizar o separador após o nome do portador.
		int ln_posicao_sentinela = is_cartao_trilha1.indexOf('^', ln_posicao);
		if (ln_posicao_sentinela > -1)
			{
			// The holder name is read and checked only for these card types. For other types the
			// name is skipped, but the position still moves past the second '^'.
			if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC || in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR
					|| in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS)
			{// Possui o nome do portador.
				is_cartao_nome = is_cartao_trilha1.substring(ln_posicao, ln_posicao_sentinela);
				if (is_cartao_nome == null || is_cartao_nome.length() < 2)
					{// O nome do portador deve ter ao menos 2 caracteres.
					throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(44), false), CODE_PORTABLE_NAME_INVALID);
					}
			}
			ln_posicao = ln_posicao_sentinela + 1;

			// Processar o BIN do cartão.
			BINProcessar();

			// Expiry is four characters in yyMM, widened to yyyyMM with "20". For example "2712"
			// becomes "202712". If it does not parse, expiry defaults to the current datetime plus
			// a fixed period.
			id_cartao_validade = VBIDatetime.Datetime(is_cartao_trilha1.substring(ln_posicao, ln_posicao + 4).trim(), "yyMM") ? new VBIDatetime("20" + is_cartao_trilha1.substring(ln_posicao, ln_posicao + 4).trim(), "yyyyMM"): new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
			ln_posicao = ln_posicao + 4;
			// An Amex track with 9 or fewer characters left after the expiry uses service code
			// "101" instead of reading three characters.
			ls_service_code = is_cartao_trilha_padrao == "Amex" && is_cartao_trilha1.substring(ln_posicao).trim().length() <= 9 ? "101" : is_cartao_trilha1.substring(ln_posicao, ln_posicao + 3);
			ServiceCodeDesmontar(ls_service_code);

			return;
			} else
			{
			throw new DalbeTorCartaoException(DalbeTorMessageOld.MessageGet(44).toString());
			}
		}

	/**
	 * Desmontar e verificar a validade da trilha 2.
	 *
	 * @param ah_cartao_trilha2
	 * 	Trilha 2 lida do cartão magnético ou a simulada.
	 */
	public final void Trilha2Desmontar
			(
			final byte[]
				ah_cartao_trilha2)
			throws DalbeTorCartaoException
		{
		is_cartao_trilha2 = new String(ah_cartao_trilha2);
		Trilha2Desmontar();
		is_cartao_trilha2 = null;
		return;
		}

	/**
	 * Desmontar e verificar a validade da trilha 2.
	 *
	 */
	protected void Trilha2Desmontar()
		throws DalbeTorCartaoException
		{
		int ln_tamanho_cartao_numero;
		int ln_posicao_separador;
		String ls_service_code;

		// Trilha 2 com mais de 37 caracteres é inválida.
		if (is_cartao_trilha2 != null && is_cartao_trilha2.length() > 37)
			{
			throw new DalbeTorCartaoException (io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
			}

		// Processar o BIN do cartão.
		BINProcessar();

		// Short tracks (under 25 characters) that are not Amex are decoded by their pattern. Most
		// of these patterns have no expiry on the track and take the default one.
		if (is_cartao_trilha2.length() < 25 && is_cartao_trilha_padrao != "Amex")
			{
			if (is_cartao_trilha_padrao == "Extracard")
				{
				// For this pattern the card number is the last 15 characters of the track.
				is_cartao_numero = is_cartao_trilha2.substring(is_cartao_trilha2.length() -15);
				// Validade padrão a partir da data atual.
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				}
			else

			if (is_cartao_trilha_padrao == "Verdecard" && is_cartao_trilha2.length() == 22)
				{
				is_cartao_numero = is_cartao_trilha2.substring(0,16);
			    // 22-character layout: characters 0 to 15 are the number and characters 16 to 21
			    // are the expiry in MMyyyy.
			    id_cartao_validade = new VBIDatetime(is_cartao_trilha2.substring(16,22), "MMyyyy");
				}
			else

			if (is_cartao_trilha_padrao == "Sorocred" && is_cartao_trilha2.length() == 16)
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				}
			else

			if (is_cartao_trilha_padrao == "Goodcard" && is_cartao_trilha2.length() == 18)
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				}
			else

			if (is_cartao_trilha_padrao == "Convcard"	&& (is_cartao_trilha2.length() == 13 || is_cartao_trilha2.length() == 19))
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				// For a 19-character track, a '1' in the seventh character makes the PIN
				// mandatory.
				if	(is_cartao_trilha2.length() == 19 && is_cartao_trilha2.charAt(6) == '1')
					{
					in_cartao_status_pedir_senha = PIN_COLLECT_MANDATORY;
					}
				}
			else

			if (is_cartao_trilha_padrao == "Simcred")
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				// Numbers longer than 19 characters are cut to their first 16.
				is_cartao_numero = is_cartao_numero.length() > 19 ? is_cartao_numero.substring(0, 16) : is_cartao_numero;
				}
			else

			if ((is_cartao_trilha_padrao == "Valeconcard" || is_cartao_trilha_padrao == "19 Digitos") && is_cartao_trilha2.length() == 19)
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				is_cartao_numero = is_cartao_trilha2;
				}
			else
				{
				// A track with no '=' and 12 to 18 characters is accepted with the default expiry.
				// The card number is left as it was.
				if (is_cartao_trilha2.indexOf('=') < 0 && is_cartao_trilha2.length() > 11 && is_cartao_trilha2.length() < 19)
					{
					id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
					}
				else

				if(						is_cartao_trilha2 == null || is_cartao_trilha2.indexOf("=") <= -1
							||	is_cartao_trilha2.substring( is_cartao_trilha2.indexOf("="), is_cartao_trilha2.trim().length() ).length() > 9)
					{
					throw new DalbeTorCartaoException (io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
					}
				else
					{
					io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha2 = is_cartao_trilha2.trim().getBytes();
				    }
				}
			} // Efetuar processamento normal.
		else
			{
			ln_tamanho_cartao_numero = is_cartao_numero.length();

			// Recuperar a posição do separador após o número do cartão.
			ln_posicao_separador = PosicaoAposNumeroCartaoVerificar(is_cartao_trilha2, is_cartao_numero);
			// This throws a RuntimeException rather than a DalbeTorCartaoException, so callers
			// catching only the card exception do not catch it.
			if(ln_posicao_separador == -1){
				throw new RuntimeException("Número do cartão (" +is_cartao_numero+") não encontrado na trilha 2 ("+is_cartao_trilha2+")");
			}

			if	(is_cartao_trilha_padrao == "Plenocard")
				{
				id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
				is_cartao_numero = is_cartao_numero.length() > 19 ? is_cartao_numero.substring(0, 16) : is_cartao_numero;
				}
			else
				{
				// For this pattern the number is cut to 19 characters when '=' or 'd' appears
				// after index 19. Expiry is set to the current datetime.
				if	(	is_cartao_trilha_padrao == "Valecard" &&
							(is_cartao_trilha2.indexOf("=") > 19 || is_cartao_trilha2.indexOf("d") > 19)
						)
					{
					is_cartao_numero = is_cartao_numero.substring(0,19);
					id_cartao_validade = new VBIDatetime();
					}
				else

				if	(is_cartao_trilha_padrao == "Verdecard" && is_cartao_trilha2.length() == 28)
					{
					is_cartao_numero = is_cartao_numero.substring(0,16);
					// 28-character layout: characters 16 to 23 hold the expiry in ddMMyyyy.
					id_cartao_validade = new VBIDatetime(is_cartao_trilha2.substring(16,24), "ddMMyyyy");
					}
				else

				if	(is_cartao_trilha_padrao == "Goodcard" && is_cartao_trilha2.length() == 26)
						{
						is_cartao_numero = is_cartao_numero.substring(0,19);
						id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L));
						}
				else
					{

					// Verificar se o tamanho do número do cartão é válido.
					if (ln_tamanho_cartao_numero < 11 || ln_tamanho_cartao_numero > 19)
						{
						throw new DalbeTorCartaoException (DalbeTorMessageOld.MessageGet(50).toString());
						}

					// Verificar se o cartão possui validade.
					if (is_cartao_trilha2.charAt(ln_posicao_separador) == '=' && !is_cartao_trilha2.contains("=="))
						{
						ln_posicao_separador++;

						// Same yyMM rule as track 1: "2712" becomes 202712, and the default
						// applies when it does not parse.
						id_cartao_validade =
							VBIDatetime.Datetime(is_cartao_trilha2.substring(ln_posicao_separador, ln_posicao_separador +
							4).trim(), "yyMM"
							) ?
							new VBIDatetime
								(
								"20" + is_cartao_trilha2.substring(ln_posicao_separador, ln_posicao_separador + 4).trim(),
								"yyyyMM"
								)
							: new VBIDatetime().Add(new VBIPeriod(0L, 0L, 1L, 0L, 0L, 0L, 0L))
							;

						ln_posicao_separador = ln_posicao_separador + 4;
						}
					else
						{
						throw new DalbeTorCartaoException (io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
						}

					// Service Code.
					ls_service_code = is_cartao_trilha_padrao == "Amex" && is_cartao_trilha2.substring(ln_posicao_separador).trim().length() <= 9? "101": is_cartao_trilha2.substring(ln_posicao_separador, ln_posicao_separador +3);
					ServiceCodeDesmontar(ls_service_code);

					ln_posicao_separador = ln_posicao_separador + 4;
					}
				}
			}

		return;
		}

	/**
	 * Identificar o código do serviço que o cartão exige.
	 *
	 * @param as_service_code
	 * 	Código do serviço lido da trilha.
	 * @return
	 * 	Código do serviço codificado neste.
	 */
	public final VeSInteger ServiceCodeDesmontar
			(
			String as_service_code)
			throws DalbeTorCartaoException, IllegalArgumentException
		{
		// This runs only when assertions are enabled. Without them, a null code fails at the trim
		// below.
		assert
				as_service_code != null &&
				as_service_code.length() == 3
				:
				"'as_service_code' deve ser diferente de null e ter tamanho igual a 3."
				;

		// After trimming, a blank code becomes empty and yields a null service code.
		as_service_code = as_service_code.trim();
		// With the TecBan pattern, or an empty code, no service code is kept. In that case
		// nationality, authorization and PIN fields are not updated.
		if	(is_cartao_trilha_padrao == "TecBan" || as_service_code.length() == 0)
			{
			// Padrão TecBan ou código vazio: não há código de serviço.
			in_cartao_service_code = null;
			}
		else
			{
			try
				{
				// The code is parsed before the field is assigned. A non-numeric code therefore
				// leaves all four fields unchanged and is reported as an invalid card.
				in_cartao_service_code = new VeSInteger(as_service_code);

				in_cartao_nacionalidade = CartaoNacionalidadeVerificar();

				in_transacao_autorizacao = CartaoAutorizacaoVerificar();
				in_cartao_status_pedir_senha = PinCollectVerify();
				}
			catch (NumberFormatException ex)
				{//Código do serviço não é um inteiro válido.
				throw new DalbeTorCartaoException (new StringBuilder ("CARTAO INVALIDO\n\n").append(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(46), false)).toString()) ;
				}
			}

		return (in_cartao_service_code);
		}

}
