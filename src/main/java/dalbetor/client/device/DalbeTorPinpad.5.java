package dalbetor.client.device;
import java.util.Arrays;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.security.VBISecurity;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import lib.type.VeSString;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.ClientMensagem;
import dalbetor.common.type.DalbeTorMessageOld;

/**
 * DalbeTorPinpad.java - Classe que encapsula a interação do software com o pinpad.
 */

public class DalbeTorPinpad 
	extends VeSPinpadCompartilhado {
	/*** ATRIBUTOS ***/
	/**
	 * Representa a controladora principal de transações.
	 */
	protected DalbeTorClientTransactionManager io_transaction_manager;

	/**
	 * Solicitação para pedir que remova o cartão após a finalização da transação.
	 */
	public boolean ib_remove_card_request = false;

	/*** MÉTODOS ***/
	/**
	 * Coleta os dados do portador (senha)
	 * 
	 * @return String com os dados coletados
	 * @throws VeSPinpadCompartilhadoException
	 *             Erro ao comunicar com o pinpad
	 * @throws Exception
	 *             Erro no aplicativo
	 */
	private final String DadoPortadorColetar() throws VeSPinpadCompartilhadoException, Exception {
		/* Declaração de variáveis */
		VeSInteger ln_visor_coluna;	// Número de colunas que suporta o display
		String ls_dados_especificos;	// Dados específicos podem conter o valor da transação.

		/* Definição de variáveis */
		ln_visor_coluna = this.Visor_Colunas.intValue() > 16 ? new VeSInteger(16L) : this.Visor_Colunas;

		/* Utiliza um número de cartão aleatório para embaralhar a senha */
		final String ls_backup_card = this.is_cartao_numero; 
		this.is_cartao_numero = Arrays.toString(VeSUtil.Random(0, 20)).replaceAll("[^0-9]", "").substring(0, 16);

		/* Dados específicos */
		ls_dados_especificos = 
			(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().compareTo(VeSDecimal.ZERO) > 0 ?
				(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00").length() > ln_visor_coluna.intValue() - 6 ?
					VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue(), 2) : 
					"VALOR " + VeSString.Align(this.io_transaction_manager.io_datastore.TransacaoGet().ValorTotalGet().format("#,###,###,##0.00"), ln_visor_coluna.intValue() - 6, 2))
				: "")
			+ "SENHA";

		/* Execução do procedimento de coletar senha */
		this.PP_GetPin(
			this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(76), true),
			VeSInteger.ONE, 
			new VeSInteger(13L),
			this.io_transaction_manager.io_client.getWorkingkeyCrypt(), 
			new int[] {4},
			new int[] {12},
			new String[] {ls_dados_especificos}
		);
		this.PP_Display("Processando ...");
		
		/* Descriptografia da senha */
		String ls_return = "";
		
		int ln_1 = this.is_cartao_numero.length();
		String ls_card = this.is_cartao_numero.substring(0, --ln_1);
		if (ln_1 > 12)
			ls_card = ls_card.substring(ln_1 - 12);
		byte[] lh_card_number = VeSUtil.HexaToByte(("0000000000000000" + ls_card).substring(ls_card.length()));
		
		this.is_cartao_numero = ls_backup_card;
		
		try {
			/* Descriptografia */
			byte[] lh_buffer = VBISecurity.TripleDESDecrypt(this.io_transaction_manager.io_client.getWorkingKey(), ih_transacao_informacao_criptografada);

			/* Remove a combinação com o número do cartão */
			for (ln_1 = lh_buffer.length - 1; ln_1 >= 0; --ln_1)
				lh_buffer[ln_1] ^= lh_card_number[ln_1];
			ls_return = VeSUtil.ByteToHexa(lh_buffer);
			ls_return = ls_return.substring(2, Integer.parseInt(ls_return.substring(0, 2), 16) + 2);
			
			/* Finaliza rotina */
			this.ih_transacao_informacao_criptografada = null;
		}
		catch (Exception ex) {
			this.LOGGER.error("erro ao coletar dados", ex);
		}
		return ls_return;
	}

	/**
	 * Executa a lista de "issuer scripts".
	 * 
	 * @param as_scripts
	 *            Lista de "issuer scripts".
	 * @throws VeSPinpadCompartilhadoException
	 *             Erro ao comunicar com o pinpad.
	 * @throws Exception
	 *             Erro no aplicativo.
	 */
	private final void IssuerScriptExecutar(final String as_scripts) throws VeSPinpadCompartilhadoException, Exception {
		/* Declaração de variáveis */
		int ln_posicao;					// Posição do ponteiro que faz a leitura do script.
		int ln_tamanho_tag86;			// Tamanho da tag 86.
		int ln_contador_script;			// Contador de scripts.
		String ls_scrit;				// Representa os scripts.
		String ls_tag9F18;				// Representa a tag 9F18.
		String ls_tag86;				// Representa a tag 86.
		String ls_issuer_script_result;	// Resultado do issuer script.

		/* Definição das variáveis */
		ln_posicao = 0;					
		ln_contador_script = 0;			
		ls_scrit = as_scripts;			
		ls_tag9F18 = "";				
		ls_tag86 = "";					
		ls_issuer_script_result = "";	

		/* Execução */
		while (ln_posicao < ls_scrit.length())
			if ("9F18".equals(ls_scrit.substring(ln_posicao, ln_posicao + 4))) {
				ln_posicao += 6;
				ls_tag9F18 = ls_scrit.substring(ln_posicao, ln_posicao + 8);
				ln_posicao += 8;
			}
			else
			if ("86".equals(ls_scrit.substring(ln_posicao, ln_posicao + 2))) {
				ln_posicao += 2;
				ln_tamanho_tag86 = Integer.parseInt(ls_scrit.substring(ln_posicao, ln_posicao + 2), 16);
				ln_posicao += 2;
				ls_tag86 = ls_scrit.substring(ln_posicao, ln_posicao + ln_tamanho_tag86 * 2);
				ln_posicao += ln_tamanho_tag86 * 2;
				this.PP_ChipUpdateAddData(ls_tag86);
				ls_issuer_script_result += VeSNumber.format(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_entidade, "000000000000");
				ls_issuer_script_result += is_chip_comando_codigo_sw1sw2 != null ? (is_chip_comando_codigo_sw1sw2.equals("9000") ? "2" : "1") : "0";
				ls_issuer_script_result += Integer.toHexString(++ln_contador_script);
				ls_issuer_script_result += ls_tag9F18;
			}
		if (!ls_issuer_script_result.isEmpty()) {
			ih_transacao_issuer_script_results = VeSUtil.HexaToByte(ls_issuer_script_result);
		}
	}

	/**
	 * Retorna a exceção padrão atendida pela aplicação do ambiente.
	 * 
	 * @param ao_ex_pinpad
	 *            Instância de uma exceção do ambiente.
	 * @return Instância de uma exceção customizada da aplicação.
	 */
	public final VeSPinpadCompartilhadoException ExceptionDefaultGet(
			VeSPinpadCompartilhadoException ao_ex_pinpad) {
		return ExceptionDefaultGet(ao_ex_pinpad, this.io_transaction_manager);
	}

	/**
	 * Retorna a exceção padrão atendida pela aplicação do ambiente.
	 * 
	 * @param ao_ex_pinpad
	 *            Instância de uma exceção do ambiente.
	 * @param ao_transaction_manager
	 * 			  Instância do gerente.
	 * @return Instância de uma exceção customizada da aplicação.
	 */
	private VeSPinpadCompartilhadoException ExceptionDefaultGet(
		final VeSPinpadCompartilhadoException ao_ex_pinpad, 
		final DalbeTorClientTransactionManager ao_transaction_manager) {
		
		/* Declaração de variáveis */
		VeSPinpadCompartilhadoException lex_return;	// Exceção retornada pelo método.
		String ls_cause;								// Representa a causa de uma exceção.
		Throwable lex_cause;							// Representa o objeto de origem da exceção.

		/* Definição de variáveis */
		ls_cause = null;
		lex_return = ao_ex_pinpad;

		/* Identifica a natureza da exceção. */

		/* Deve tratar cada tipo de exceção. */
		if (lex_return instanceof VeSPinpadCompartilhadoCommunicationErrorException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Define uma mensagem amigável para o usuário. */
			ls_cause = ClientMensagem.erroConexaoPinpad.mensagem();
			lex_return = new VeSPinpadCompartilhadoCommunicationErrorException(ls_cause);
		}
		else if (lex_return instanceof VeSPinpadCompartilhadoCommunicationTimeoutException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Define uma mensagem amigável para o usuário. */
			ls_cause = ClientMensagem.erroConexaoPinpad.mensagem();
			lex_return = new VeSPinpadCompartilhadoCommunicationTimeoutException(ls_cause);
		}
		else if (lex_return instanceof VeSPinpadCompartilhadoPortErrorException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Cria instância. */
			lex_cause = (Throwable) lex_return;
			lex_return = new VeSPinpadCompartilhadoPortErrorException(lex_cause);
		}
		else if (lex_return instanceof VeSPinpadCompartilhadoTimeoutException) {
			/* Impede que seja forçada a retirada do cartão. */
			ib_remove_card_request = false;

			/* Cria instância. */
			lex_return = new VeSPinpadCompartilhadoTimeoutException((Exception) lex_return);
		}

		/* Não existe tratamento para os demais objetos. */

		return lex_return;
	}
}
