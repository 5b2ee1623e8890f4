package dalbetor.client.device;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.file.VBIFile;
import lib.type.VeSInteger;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.util.ArchivesClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorPinpadMoedeiroExtrato;
import dalbetor.structure.DalbeTorPinpadStatistical;

/**
 * Pinpad wrapper for the payment client: rethrows pinpad failures through ExceptionDefaultGet,
 * keeps per-section statistics and can cache the device's GetInfo and key map in files.
 */
public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
	// parâmetros
	protected DalbeTorClientTransactionManager	io_transaction_manager;
	
	// auxiliares
	private boolean							ib_ppopen_file;
	private DalbeTorPinpadStatistical 		io_pinpad_statistical_section = null;
	private DalbeTorPinpadStatistical 		io_pinpad_statistical_total = null;
	/**
	 * Set by callers before PP_RemoveCard; while false, PP_RemoveCard does nothing. Both open
	 * methods reset it to false.
	 */
	public boolean							ib_remove_card_request = false;
	
	
	
	@Override
	public final void PP_RemoveCard (String as_video_message, String as_pinpad_message) throws VeSPinpadCompartilhadoException, Exception
	{
		// The remove-card prompt is shown only when a request is pending, so repeated calls after
		// one removal are no-ops.
		if ( ib_remove_card_request )
		{
			// A null video message falls back to the network-specific text for message 7.
			if ( as_video_message == null )
				as_video_message = io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(7), true);
			try
			{
				super.PP_RemoveCard(as_video_message, as_pinpad_message);
			}
			catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
			{
				throw ExceptionDefaultGet(ao_ex_pinpad);
			}
			finally
			{
				// Cleared in finally so a failed removal does not leave the request pending for
				// the next call.
				ib_remove_card_request = false;
			}
		}
	}
	
	
	
	public final void StatisticalDataSectionStore () throws IllegalStateException
	{
		StatisticalDataSectionStore(new DalbeTorPinpadStatistical());
	}
	
	/**
	 * Folds the current section into the running total and starts the given new section. Requires
	 * an open section, which only PP_Open or PP_Open_File create.
	 */
	private final void StatisticalDataSectionStore (DalbeTorPinpadStatistical ao_new_statistical_section) throws IllegalStateException
	{
		// A null section means the pinpad was never opened; storing then throws rather than adding
		// nothing to the total.
		if ( io_pinpad_statistical_section != null )
		{
			io_pinpad_statistical_total.add(io_pinpad_statistical_section);
			io_pinpad_statistical_section = ao_new_statistical_section;
		}
		else
			throw new IllegalStateException("Não há seção aberta para o PIN-Pad.");
	}
	
	
	@Override
	public final void PP_Open () throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			// Connects lazily so PP_Open works whether or not the caller connected first.
			if ( Connected() == false )
				Connect(null);
			super.PP_Open();
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
		
		// A fresh section is created only after a successful open; on failure the exception skips
		// this and the old section stays.
		io_pinpad_statistical_section = new DalbeTorPinpadStatistical();
		
		
		ib_remove_card_request = false;
	}
	
	/**
	 * Opens using cached GetInfo and key map files when present, skipping the full device open.
	 * The flag ib_ppopen_file makes the overrides below write those files whenever the base class
	 * parses GetInfo or loads the key map.
	 */
	public final void PP_Open_File () throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			// Set before any GetInfo call so the parse overrides write the cache file on this
			// path. It is never reset here.
			ib_ppopen_file = true;

			if ( Connected() == false )
			{
				Connect(null);
			}
			
			// configuração
			super.PP_GetInfo(0);
			
			// The file name depends on the model and serial number, which are used after
			// PP_GetInfo(0) above.
			String ls_filename = GetInfoFileName();
			// With no cache, the full open runs and the overrides create the files as a side
			// effect.
			if ( VBIFile.FileExists(ls_filename) == false )
				super.PP_Open();
			else
			{
				String ls_file = VBIFile.FileToString(ls_filename);
				String[] ls_lines = ls_file.split("\n");
				
				ppGetInfoReadFile(ls_lines);
				
				try
				{
					// A missing or unreadable key map file is not fatal: it is rebuilt from the
					// device and rewritten.
					ib_chave_mapa = (Boolean[][][])VBIFile.FileToObject(MapaChaveFileName());
				}
				catch ( Throwable ex )
				{
					LOGGER.warn("Erro no arquivo de mapa de chave.", ex);
					KeymapLoad();
				}
			}
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
		
		io_pinpad_statistical_section = new DalbeTorPinpadStatistical();
		
		
		ib_remove_card_request = false;
	}
	
	/**
	 * Cache layout: either "ABECS" followed by one hex line of the raw response, or one line per
	 * network in order, with the first blank line ending the list. Null or empty input is ignored.
	 */
	private final void ppGetInfoReadFile(String[] linhasArquivo) {
		if ( linhasArquivo != null && linhasArquivo.length > 0 )
		{
			// Only the first line is trimmed; in ABECS form the second line is converted without
			// trimming and must exist.
			if ( linhasArquivo[0].trim().equals("ABECS") )
				super.ppGetInfoDesmontarAbecs(VeSUtil.HexaToByte(linhasArquivo[1]));
			else
			{
				int indiceEMVRedes=0;
				for (int i = 0; i < linhasArquivo.length; i++) {
					if ( linhasArquivo[i].trim().length() > 0 )
					{
						// Network indices start at 1: line 0 is network 1, line 1 is network 2.
						indiceEMVRedes = i +1;
						super.PP_GetInfo_Rede_Desmontar(indiceEMVRedes, linhasArquivo[i].getBytes());
					}
					else
						break;
				}
			}
		}
	}
	
	private final String GetInfoFileName ()
	{
		return ArchivesClientUtil.getArchive(io_transaction_manager.io_client.getEstabelecimento(), io_transaction_manager.io_client.getLoja(), io_transaction_manager.io_client.getTerminal(), io_transaction_manager.io_client.NomeArquivoCriar()+"_GetInfo_"+is_pinpad_hardware_modelo.trim()+"_"+getNumeroSerieFormatado(is_pinpad_numero_serie.trim()));
	}
	
	private final String MapaChaveFileName ()
	{
		return ArchivesClientUtil.getArchive(io_transaction_manager.io_client.getEstabelecimento(), io_transaction_manager.io_client.getLoja(), io_transaction_manager.io_client.getTerminal(), io_transaction_manager.io_client.NomeArquivoCriar()+"_MapaChave_"+is_pinpad_hardware_modelo.trim()+"_"+getNumeroSerieFormatado(is_pinpad_numero_serie.trim()));
	}
	
	/**
	 * The serial number is cut to 20 characters for the file name; a 25-character serial keeps its
	 * first 20.
	 */
	private String getNumeroSerieFormatado(String numeroSerie) {
		if ( numeroSerie.length() <= 20 )
			return numeroSerie;
		return numeroSerie.substring(0,20);
	}
	
	@Override
	protected void ppGetInfoDesmontarAbecs(byte[] receiveBuffer) {
		super.ppGetInfoDesmontarAbecs(receiveBuffer);
		if ( ib_ppopen_file )
			try {
				// Overwrites the cache file (append false), so the ABECS form always holds exactly
				// the marker and one hex line.
				VBIFile.StringToFile(GetInfoFileName(), "ABECS\n"+VeSUtil.ByteToHexa(receiveBuffer)+"\n", false);
			} catch (VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException e) {
				// File errors become unchecked because the overridden signature declares no
				// checked exceptions.
				throw new RuntimeException(e);
			}
	}
	
	@Override
	protected final void PP_GetInfo_Rede_Desmontar (int an_indice_rede, byte[] ah_receive_buffer)
	{
		super.PP_GetInfo_Rede_Desmontar(an_indice_rede, ah_receive_buffer);
		if ( ib_ppopen_file )
			try
			{
				// Appends one line per network; the file is never truncated on this path, so a
				// refresh can add lines to an earlier cache.
				VBIFile.StringToFile(GetInfoFileName(), new String(ah_receive_buffer)+"\n", true);
			}
			catch ( VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException ex )
			{
				throw new RuntimeException(ex);
			}
	}
	
	
	
	@Override
	protected void KeymapLoad ()
	{
		// A specification version starting with '1' uses the older key map loader; any other uses
		// the ABECS loader. An empty version string throws.
		if ( is_pinpad_especificacao_versao.charAt(0) == '1' )
			super.KeymapLoad();
		else
			super.KeymapLoadAbecs();
		
		if ( ib_ppopen_file )
			try
			{
				// Saves the freshly loaded map so the next PP_Open_File can read it instead of
				// asking the device.
				VBIFile.ObjectToFile(MapaChaveFileName(), ib_chave_mapa, false);
			}
			catch ( VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException ex )
			{
				throw new RuntimeException(ex);
			}
	}
	
	
	
	
	
	public final DalbeTorPinpadMoedeiroExtrato MoedeiroExtratoGet ()
	{
		return null;
	}
	
	
	
	
	@SuppressWarnings("serial")
	public class DalbeTorCartaoException extends VeSPinpadCompartilhadoException
	{
		public static final int CODE_PORTABLE_NAME_INVALID		= 1;
		public static final int CODE_NO_SEPARATOR				= 2;
		public static final int CODE_NUMBER_NOT_FOUND_TRACK1	= 3;
		
		
		
		protected DalbeTorCartaoException (String as_message)
		{
			super(as_message);
		}
		
		protected DalbeTorCartaoException (Throwable ao_th_cause)
		{
			super(ao_th_cause);
		}
		
		public DalbeTorCartaoException (String as_message, Throwable ao_th_cause)
		{
			super(as_message, ao_th_cause);
		}

		protected DalbeTorCartaoException (String as_message, int an_code)
		{
			super(as_message, an_code);
		}
	}
	
	@Override
	public final void PP_Display (String as_message) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_Display(as_message);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	@Override
	public void PP_EncryptBuffer_Extends (VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph, byte[] ah_initial_vector) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_EncryptBuffer_Extends(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, ah_initial_vector);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	@Override
	public final String DisplayFormatarEx (String as_pinpad_message, VeSInteger an_visor_linhas, VeSInteger an_visor_colunas)
	{
		VeSInteger ln_visor_linhas = an_visor_linhas;
		VeSInteger ln_visor_colunas = an_visor_colunas;
		// If the terminal config has more lines or columns than the caller asked for, both
		// configured values replace the requested ones. Example: request 2x16 with config 4x20
		// gives 4x20. If only one configured value is set and it is larger, the other one is null
		// and intValue() throws.
		if (
				io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal != null &&
				(
						(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_linhas != null && io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_linhas.compareTo(ln_visor_linhas.intValue()) > 0) ||
						(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_colunas != null && io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_colunas.compareTo(ln_visor_colunas.intValue()) > 0)
				)
		)
		{
			ln_visor_linhas = new VeSInteger(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_linhas.intValue());
			ln_visor_colunas = new VeSInteger(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.in_visor_colunas.intValue());
		}
		return super.DisplayFormatarEx(as_pinpad_message, ln_visor_linhas, ln_visor_colunas);
	}
	
	
	@Override
	public final void PP_DisplayEx (String as_message) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_DisplayEx(as_message);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	
	
	
	@Override
	public void PP_EncryptBuffer (VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph) throws VeSPinpadCompartilhadoException
	{
		try
		{
			super.PP_EncryptBuffer(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	@Override
	public final void PP_FinishChip (boolean ab_cartao_issuer_emvfullgrade, boolean ab_transacao_rede_comunicacao, String as_transacao_resposta_rede, byte[] ah_transacao_tag_mandatory_optional, byte[] ah_transacao_tag_final, String as_rede_adquirente_informacao, VeSInteger an_comando_timeout) throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			super.PP_FinishChip(ab_cartao_issuer_emvfullgrade, ab_transacao_rede_comunicacao, as_transacao_resposta_rede, ah_transacao_tag_mandatory_optional, ah_transacao_tag_final, as_rede_adquirente_informacao, an_comando_timeout);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	public void PP_GenericCmd_Execute (int an_rede, String as_comando, byte[] ah_argumento) throws VeSPinpadCompartilhadoException, Exception
	{
		try
		{
			super.PP_GenericCmd(new VeSInteger(an_rede), as_comando, ah_argumento);
		}
		catch ( VeSPinpadCompartilhadoException ao_ex_pinpad )
		{
			throw ExceptionDefaultGet(ao_ex_pinpad);
		}
	}
	
	
	
	/**
	 * Without contactless permission or hardware, the read is a plain one with the contactless
	 * state set to 9. Otherwise up to three contactless attempts are made, and reaching 3 switches
	 * to a plain read marked as contactless fallback.
	 */
	public void PP_GetCard (boolean ab_permite_contactless) throws VeSPinpadCompartilhadoException, Exception
	{
		if ( ab_permite_contactless == false || io_transaction_manager.io_client.PinpadGet().ib_pinpad_hardware_contactless == false )
		{
			io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
			PP_GetCardInternal(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(61), true));
		}
		else
		{
			int ln_tentativas_contactless = 0;
			boolean lb_leitura_ok = false;
			
			do
			{
				try
				{
					PP_GetCardInternal(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(108), true));
					if ( "Contactless".equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada) && io_transaction_manager.TransactionGet().in_valor != null )
					{
						if ( TransacaoSemContatoPermitir(in_cartao_rede_adquirente, in_cartao_registro_indice, io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_aid) )
						{
							LimiteSuperiorSemContatoConsistir(io_transaction_manager.TransactionGet().in_valor, in_cartao_rede_adquirente, in_cartao_registro_indice, io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_aid);
							// LimiteSuperiorSemContatoConsistir signals an amount over the
							// contactless limit by setting the value to null.
							if ( io_transaction_manager.TransactionGet().in_valor == null )
							{
								io_transaction_manager.io_client.PinpadGet().PP_Display(io_transaction_manager.io_client.PinpadGet().DisplayFormatar("EXCEDE LIMITE\nSEM CONTATO"));
								
								io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(109).toString(), null, 30104));
								// Setting 2 ends the loop because lb_leitura_ok stays false, but
								// it does not trigger the fallback read, which needs exactly 3.
								ln_tentativas_contactless = 2;
							}
							else
								lb_leitura_ok = true;
						}
						else
						{
							// Simulator cards skip the contactless permission check.
							if ( in_cartao_tipo.compareTo(CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0 )
								lb_leitura_ok = true;
							else
							{
								io_transaction_manager.io_client.PinpadGet().PP_Display(io_transaction_manager.io_client.PinpadGet().DisplayFormatar("TRNS SEM CONTATO\nNAO PERMITIDA"));
								io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(110).toString()));
								ln_tentativas_contactless = 2;
							}
						}
					}
					else
						lb_leitura_ok = true;
				}
				catch ( VeSPinpadCompartilhadoException ex )
				{
					// Communication errors and multiple cards count as one retry. Invalid card,
					// unavailable or unauthorized application and interface change force an
					// immediate fallback by setting 3. Device verification shows the mobile
					// message and retries. Any other pinpad error is rethrown.
					if ( ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessCommunicationErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessMultipleException )
					{
						io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, ex);
						ln_tentativas_contactless++;
					}
					else if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInvalidateException ||
							ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException ||
							ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException ||
							ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInterfaceChangeException
							)
					{
						io_transaction_manager.io_client.new V$PagueClientWindowException(null, null, DalbeTorClient.VISIBLE, ex);
						ln_tentativas_contactless = 3;
					}
					else if ( ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessDeviceVerificationException )
					{
						LOGGER.debug("Valor: "+io_transaction_manager.TransactionGet().in_valor);
						MensagemDispositivoMovel();
						ln_tentativas_contactless++;
					}
					else
						throw ex;
				}
			}
			while ( ln_tentativas_contactless < 3 && lb_leitura_ok == false );
			
			// Only exactly 3 attempts lead to the fallback read; the limit rejections that set 2
			// exit without reading a card.
			if ( ln_tentativas_contactless == 3 )
			{
				io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
				io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet(io_transaction_manager.TransactionGet().TransacaoCartaoGet().FALLBACK_CONTACTLESS);
				PP_GetCardInternal(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(61), true));
			}
		}
	}
	
	/**
	 * Returns false when the amount exceeds the mobile contactless limit of any contactless chip
	 * entry in any indexed network. With no amount, or no networks, it returns true.
	 */
	private final boolean DispositivelMovelLimiteVerificar ()
	{
		boolean lb_dispositivo_movel_limite_permitir = true;
		
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int[] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
		
		for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++)
		{
			if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null)
			{
				for (int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++)
				{
					if (io_transaction_manager.TransactionGet().in_valor != null &&
							lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless != null &&
							lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless &&
							lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile != null &&
							io_transaction_manager.TransactionGet().in_valor.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile) > 0
							)
					{
						lb_dispositivo_movel_limite_permitir = false;
						// Leaves only the chip loop; the remaining networks are still scanned,
						// which cannot change the false result.
						break;
					}
				}
			}
		}
		
		return lb_dispositivo_movel_limite_permitir;
	}
}
