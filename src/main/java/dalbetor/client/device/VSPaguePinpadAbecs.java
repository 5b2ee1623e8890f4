/*
 * Runs card reading, go-on-chip, finish-chip, event waiting, track retrieval and pinpad closing
 * over a tag-based pinpad command set, on top of DalbeTorPinpad. Most commands (GCX, GOX, FCX,
 * CLX) are built by filling a sorted tag map, packing it with VBIPinpadAbecs.Montar and
 * ComandoMontar into ih_send_buffer, and then calling the superclass method of the same name. The
 * overridden SendReceive sends that stored buffer in place of its argument while it is non-null,
 * and Receive resets it to null. Replies are unpacked with VBIPinpadAbecs.Desmontar by the
 * *_BufferDesformatar methods, which fill the inherited card and transaction fields. When network
 * routing is enabled, the card read records every network, AID index and application type the
 * pinpad reports in mapLeitura, and the contactless checks and getRedes then consult that list.
 */
package dalbetor.client.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VBI;
import lib.VBIMain;
import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.device.DeviceProgressCallback;
import lib.device.pinpad.VBIPinpadAbecs;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.emv.VBIEmv;
import lib.security.VBISecurity;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import lib.type.VeSString;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorTransacao;

public class VSPaguePinpadAbecs extends DalbeTorPinpad {

	private static final String		COMMAND_MULTIMIDEA_FILE_LOAD		    = "MLI";
	private static final String		COMMAND_MULTIMIDEA_FILE_RECORD		    = "MLR";
	private static final String		COMMAND_MULTIMIDEA_FILE_END			    = "MLE";
	private static final String		COMMAND_MULTIMIDEIA_FILE_LIST		    = "LMF";
	private static final String		COMMAND_MULTIMIDEA_FILE_DELETE		    = "DMF";

	private static final String		COMMAND_DISPLAY_IMAGE					= "DSI";

	/**
	 * Filled by PP_GetTrack from tags 804B, 8047, 8048 and 8049 as hex-decoded bytes; each is set
	 * to null when its tag is missing or empty, so a value from an earlier card does not survive a
	 * new track read.
	 */
	public byte[] 					ih_ksn_cartao_numero 					= null;
	public byte[] 					ih_ksn_cartao_trilha1 					= null;
	public byte[] 					ih_ksn_cartao_trilha2 					= null;
	public byte[] 					ih_ksn_cartao_trilha3 					= null;

	/**
	 * Device type codes; PP_GetCard_BufferDesformatar sets in_tipo_dispositivo from tag 8060 and
	 * falls back to 0, which equals TIPO_DISPOSITIVO_CARTAO, when the tag is absent.
	 */
	public static final int         TIPO_DISPOSITIVO_CARTAO               	= 0;
    public static final int         TIPO_DISPOSITIVO_TELEFONE_MOVEL       	= 1;
    public static final int         TIPO_DISPOSITIVO_CHAVEIRO             	= 2;
    public static final int         TIPO_DISPOSITIVO_RELOGIO              	= 3;
    public static final int         TIPO_DISPOSITIVO_ETIQUETA_MOVEL       	= 4;
    public static final int         TIPO_DISPOSITIVO_PULSEIRA             	= 5;
    public static final int         TIPO_DISPOSITIVO_CAPA_TELEFONE_MOVEL  	= 6;
    public static final int         TIPO_DISPOSITIVO_TABLET               	= 10;

    /**
     * Command prepared by the *_Internal overrides just before they call the superclass; while it
     * is non-null SendReceive sends it instead of whatever buffer it is given, and Receive sets it
     * back to null.
     */
    byte[]							ih_send_buffer							= null;

    /**
     * Sent as the decimal text "60" in tag 000C of the GCX and CEX commands.
     */
    private static final int        SPE_TIMEOUT_DEFAULT                     = 60;

    /**
     * Read once per instance from ConfiguracaoDataGet().ib_rede_menor_taxa; Java runs this
     * initialiser after super(...) returns, so io_transaction_manager and its datastore must
     * already be set by the superclass constructor. The flag chooses the routed path in
     * PP_GetCardInternal and PP_GetCardProcessar and suppresses tag 0012 in GCX.
     */
    private boolean                 roteamentoHabilitado                    = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa;
    /**
     * Six-character entries from tag 8051, each made of three two-character fields (network, AID
     * record index, application type). Null until the first PP_GetCardInternal call, which
     * replaces it with an empty list; TransacaoSemContatoPermitir and
     * LimiteSuperiorSemContatoConsistir dereference it, so a read must have started first, while
     * getRedes falls back to the superclass when it is null.
     */
    private List<String>           mapLeitura;

	/**
	 * Passes all three arguments to DalbeTorPinpad unchanged; the routing flag initialiser above
	 * runs right after this super call.
	 */
	public VSPaguePinpadAbecs(DalbeTorClientTransactionManager        ao_transaction_manager,
								  		      VeSComm              		    ao_comm,
								  		      DeviceProgressCallback 	deviceProgressCallback) throws Exception {
		super(ao_transaction_manager,
				ao_comm,
				deviceProgressCallback);
	}

	protected final void PP_DefineWKPan() throws VeSPinpadCompartilhadoException {
		// Não tem ações a serem tomadas
	}

	@Override
	public final void PP_GetDukpt(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice) throws VeSPinpadCompartilhadoException {
		// Metodo implementa empty
	}

	/**
	 * Forwards to the private five-argument overload, which hands everything, including the
	 * initial vector, to PP_EncryptBufferAbecs.
	 */
	@Override
	public void PP_EncryptBuffer_Extends(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph, byte[] ah_initial_vector) throws VeSPinpadCompartilhadoException {
		PP_EncryptBuffer(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, ah_initial_vector);
	}

	private final void PP_EncryptBuffer(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph, byte[] ah_initial_vetor) throws VeSPinpadCompartilhadoException {
		PP_EncryptBufferAbecs(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, ah_initial_vetor);
	}

	/**
	 * The four-argument form is the same encryption with a null initial vector.
	 */
	@Override
	public final void PP_EncryptBuffer(VeSInteger an_cryptograph_mode, VeSInteger an_masterkey_dukpt_indice, byte[] ah_workingkey, byte[] ah_to_cryptograph) throws VeSPinpadCompartilhadoException {
		PP_EncryptBuffer(an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, ah_to_cryptograph, null);
	}

	/**
	 * super.PP_GetInfo(true) runs the superclass implementation directly, bypassing the override
	 * below; PP_GetInfoAbecs only runs when PP_GetInfo(boolean) is called on this object.
	 */
	@Override
	public void PP_GetInfo() throws VeSPinpadCompartilhadoException {
	    super.PP_GetInfo(true);
	}

	@Override
	public final void PP_GetInfo(boolean ab_todas) throws VeSPinpadCompartilhadoException {
	    PP_GetInfoAbecs();
	}

  /**
   * Writes true for each '1' and false for every other character into the given array, index by
   * index; the array must be at least as long as the string, and positions past the string's end
   * keep their old values.
   */
  private final boolean[] StringToBoolean(String as_string, boolean[] ab_boolean) {

         for (int ln_1 = 0; ln_1 < as_string.length(); ln_1++) {
              ab_boolean[ln_1] = (as_string.charAt(ln_1) == '1');
         }
         return ab_boolean;
    }

    /**
     * Asks the pinpad with GIX for one table version stamp per entry in REDES and stores them in
     * Map_Table_Version by index. Tag 0001 carries the tag names returned by
     * VBIPinpadAbecs.IntervaloCriar joined with no separator, and the reply is unpacked into a tag
     * map keyed by those same names.
     */
    private final void TimeStampGetInternal() throws VeSPinpadCompartilhadoException {

        SortedMap<String, String>  lo_tmp_tags = new TreeMap<String, String>();
        String[]      ls_tabela_versao = VBIPinpadAbecs.IntervaloCriar(VBIPinpadAbecs.PP_TABVER, new VeSInteger(REDES.length));

        lo_tmp_tags.put("0001", VeSUtil.ArrayToString(ls_tabela_versao, ""));
        byte[] lh_receive_byffer = SendReceive(ComandoMontar("GIX", VBIPinpadAbecs.Montar(lo_tmp_tags)));
          lo_tmp_tags = VBIPinpadAbecs.Desmontar(lh_receive_byffer);
          // The walk stops at the reply's tag count or at the first requested name missing from
          // the reply. For example, with three networks and a reply holding only the first two
          // names, entries 0 and 1 are updated and entry 2 keeps its earlier stamp. A value that
          // does not parse as ddMMyyyySS is stored as the fixed date -00010101 read with pattern
          // GyyyyMMdd.
          for (int ln_1 = 0; ((ln_1) < (lo_tmp_tags.size())) && (lo_tmp_tags.containsKey(ls_tabela_versao[ln_1])); ln_1++) {

       	    if (!VBIDatetime.Datetime(lo_tmp_tags.get(ls_tabela_versao[ln_1]), "ddMMyyyySS")) {
       	      Map_Table_Version[ln_1] = new VBIDatetime("-00010101", "GyyyyMMdd");
       	    } else {
       	      Map_Table_Version[ln_1] = new VBIDatetime(lo_tmp_tags.get(ls_tabela_versao[ln_1]), "ddMMyyyySS");
         	}
         }
    }

    /**
     * The routed read PP_GetCardProcessarInternal runs only when routing is enabled and no
     * acquirer is chosen (0); any other combination uses the superclass read with the same
     * arguments.
     */
    @Override
    public void PP_GetCardProcessar(String as_screen_message, VeSInteger an_acquirer, String[] as_acquirer_index_AID) throws VeSPinpadCompartilhadoException, Exception {
        if (roteamentoHabilitado && an_acquirer.intValue() == 0) {
            PP_GetCardProcessarInternal(as_screen_message, an_acquirer, as_acquirer_index_AID);
        } else {
            super.PP_GetCardProcessar(as_screen_message, an_acquirer, as_acquirer_index_AID);
        }
    }

    /**
     * Every read starts with a fresh, empty mapLeitura. With routing enabled the acquirer EMV
     * identifier is looked up from the transaction's network, or left at 0 when no network is set,
     * and the read goes through PP_GetCardProcessar with no AID index list. Both catch blocks
     * empty the list before rethrowing, so the contactless checks and getRedes see no entries left
     * by a failed read.
     */
    @Override
    public void PP_GetCardInternal(String as_screen_message) throws VeSPinpadCompartilhadoException, Exception {
        mapLeitura = new ArrayList<String>();

        try {
            if (roteamentoHabilitado) {
                VeSInteger redeEmvLeitura = VeSInteger.ZERO;
                if (io_transaction_manager.TransactionGet().is_rede != null) {
                    redeEmvLeitura = AcquirerEMVIdentifyGet(io_transaction_manager.TransactionGet().is_rede);
                }
                PP_GetCardProcessar(as_screen_message, redeEmvLeitura, null);
            } else {
                super.PP_GetCardInternal(as_screen_message);
            }
        } catch (VeSPinpadCompartilhadoException e) {
            mapLeitura.clear();
            throw e;
        } catch (Exception e) {
            mapLeitura.clear();
            throw e;
        }
    }

	/**
	 * Builds the go-on-chip (GOX) command into ih_send_buffer and then lets the superclass run the
	 * exchange with the same arguments, except that ab_risk_manage is recomputed here and null tag
	 * arrays are replaced by empty ones before being passed on.
	 */
	@Override
	protected final void PP_GoOnChip_Internal(VeSDecimal an_transacao_valor,
            									  VeSDecimal an_transacao_valor_saque,
            									  boolean    ab_cartao_lista_negra,
            									  boolean    ab_transacao_offline_permitida,
            									  boolean    ab_senha_verificar_obrigatorio,
            									  VeSInteger an_cryptograph_mode,
            									  VeSInteger an_masterkey_dukpt_indice,
            									  byte[]     ah_workingkey,
            									  boolean    ab_risk_manage,
            									  VeSDecimal an_terminal_floor_limit,
            									  VeSInteger an_target_percentage,
            									  VeSDecimal an_threshold_value,
            									  VeSInteger an_target_percentage_maximum,
            									  String     as_rede_adquirente_informacao,
            									  byte[]     ah_transacao_tag_mandatory,
            									  byte[]     ah_transacao_tag_optional) throws VeSPinpadCompartilhadoException {
	    SortedMap<String, String>  lo_tmp_tags               = new TreeMap<String, String>();
	    String                    ls_tag_value;
	    String                    ls_goxopt;

        // Tag 0010 takes in_cartao_rede_adquirente, the network chosen during the card read, not a
        // parameter; tag 0013 is the purchase amount formatted to the twelve-digit pattern.
        lo_tmp_tags.put("0010", in_cartao_rede_adquirente.format());
        lo_tmp_tags.put("0013", VeSNumber.format(an_transacao_valor, "000000000000", -2));

        LOGGER.debug("DEVO HABILITAR O GERENCIAMENTO DE RISCO NA VERSÃO " + is_pinpad_especificacao_versao + "?");
        // The ab_risk_manage argument is overwritten: risk management is on when offline approval
        // is allowed or when the pinpad specification version, parsed as a double, exceeds 2.03,
        // so "2.04" turns it on and "2.03" leaves it to the offline flag. A version text that is
        // not a number makes Double.valueOf throw NumberFormatException.
        ab_risk_manage = ((ab_transacao_offline_permitida) || (Double.valueOf(is_pinpad_especificacao_versao).doubleValue() > 2.03));

        // Cashback tags are added only for a positive cashback amount and only when the card's
        // domestic cashback flag is unset or false; tag 0021 becomes purchase-with-cashback when
        // the purchase amount is also positive, otherwise cashback alone.
        if ((an_transacao_valor_saque != null) && (an_transacao_valor_saque.compareTo(0) > 0) && ((ib_cartao_auc_informacao_domestic_cashback_allowed == null) || !ib_cartao_auc_informacao_domestic_cashback_allowed)) {
            lo_tmp_tags.put("0014", VeSNumber.format(an_transacao_valor_saque == null ? VeSDecimal.ZERO : an_transacao_valor_saque, "000000000000", -2));
            lo_tmp_tags.put("0021", ((an_transacao_valor != null) && (an_transacao_valor.compareTo(0) > 0)) ? VBIPinpadAbecs.TRANSACTION_TYPE.COMPRA_COM_SAQUE.toString() : VBIPinpadAbecs.TRANSACTION_TYPE.SAQUE.toString());
        }
        // Written after the cashback block, so for a cancellation tag 0021 always ends as
        // CANCELAMENTO even if a cashback type was set above.
        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo)) {
            lo_tmp_tags.put("0021", VBIPinpadAbecs.TRANSACTION_TYPE.CANCELAMENTO.toString());
        }
        // The working key travels as hex text in tag 000A only when one is given.
        if (ah_workingkey != null) {
            lo_tmp_tags.put("000A", VeSUtil.ByteToHexa(ah_workingkey));
        }

        // Crypto mode and master key / DUKPT index are put unconditionally, so both must be
        // non-null or format() throws a NullPointerException.
        lo_tmp_tags.put("0002", an_cryptograph_mode.format());
        lo_tmp_tags.put("0009", an_masterkey_dukpt_indice.format());

        if (ab_risk_manage) {
            // Tag 001A packs the floor limit and threshold as the hexadecimal of their unscaled
            // values, each aligned to 8 characters with '0' fill, each followed by a two-digit
            // percentage. For example, a floor limit of 50.00 with scale 2 has unscaled value
            // 5000, which is hexadecimal 1388.
            ls_tag_value = VeSString.Align(an_terminal_floor_limit.unscaledValue().toString(16).toUpperCase(), 8, 2, "0") +
                           VeSNumber.format(an_target_percentage, "00") +
                           VeSString.Align(an_threshold_value.unscaledValue().toString(16).toUpperCase(), 8, 2, "0") +
                           VeSNumber.format(an_target_percentage_maximum, "00");

            lo_tmp_tags.put("001A", ls_tag_value);
        }

        // Null tag arrays become empty so the concatenation and the superclass call never receive
        // null. Tag 0004 is sent only when mandatory tags exist and then carries the optional tags
        // followed by the mandatory tags as one hex string; optional tags alone are not sent.
        ah_transacao_tag_optional  = ((ah_transacao_tag_optional  != null) ? ah_transacao_tag_optional  : new byte[0]);

        ah_transacao_tag_mandatory = ((ah_transacao_tag_mandatory != null) ? ah_transacao_tag_mandatory : new byte[0]);

        if (ah_transacao_tag_mandatory.length > 0) {
            lo_tmp_tags.put("0004", VeSUtil.ByteToHexa((byte[])VeSUtil.ArrayConcatenate(ah_transacao_tag_optional, ah_transacao_tag_mandatory)));
        }

        // For a PIN change, tag 0005 carries the capabilities built by CapabilitiesTrocaSenhaGet
        // and tag 001B the trimmed network information, which must be non-null on this path.
        if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(io_transaction_manager.TransactionGet().is_tipo)) {
            lo_tmp_tags.put("0005", this.CapabilitiesTrocaSenhaGet());
            lo_tmp_tags.put("001B", as_rede_adquirente_informacao.trim());
        }

        // Tag 0018 is five characters. The first is '1' for a blacklisted card. The second is '0'
        // only for a non-contactless card with offline allowed and the field in_transacao_valor
        // (not the amount parameter) at or below the floor limit, otherwise '1'. The third is '1'
        // when PIN verification is mandatory or the transaction is a PIN change. Two zeros close
        // it. Example: not blacklisted, contact chip, offline allowed, 30.00 against a 50.00
        // floor, PIN optional gives "00000".
        ls_goxopt = ((ab_cartao_lista_negra)                                                      ? "1" : "0");
        ls_goxopt = ls_goxopt + ((in_cartao_tipo.compareTo(CARTAO_TIPO_EMV_CONTACTLESS) != 0) &&
                                 (ab_transacao_offline_permitida) &&
                                 (in_transacao_valor.compareTo(an_terminal_floor_limit) <= 0) ? "0" : "1");
        ls_goxopt = ls_goxopt + ((ab_senha_verificar_obrigatorio) ||
                                 (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(io_transaction_manager.TransactionGet().is_tipo)) ? "1" : "0");

        ls_goxopt   = ls_goxopt + "00";
        lo_tmp_tags.put("0018", ls_goxopt);
        // The packed GOX command is only stored here; SendReceive substitutes it for whatever
        // buffer the superclass passes until Receive clears it.
        ih_send_buffer = ComandoMontar("GOX", VBIPinpadAbecs.Montar(lo_tmp_tags));
        super.PP_GoOnChip_Internal(an_transacao_valor,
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

	/**
	 * Looks up the terminal capabilities of the chip entry whose application identifier matches
	 * the card's AID, searching only parameter set 0, and skips the lookup entirely for the
	 * network constant tested first; with no match the default "000000" stays. The result is
	 * prefixed with "9F3303", so capabilities "E0F0C8" become "9F3303E060C8" and the default
	 * becomes "9F3303006000". A capabilities string shorter than six characters makes substring
	 * throw.
	 */
	private final String CapabilitiesTrocaSenhaGet() {
	    String                   ls_capacidade      = "000000";
	    DalbeTorConfiguracaoData lo_cfg_data        = io_transaction_manager.io_datastore.ConfiguracaoDataGet();

	    if (!DalbeTorClientUtil.TRANSACAO_REDE_EDENRED.equals(io_transaction_manager.TransactionGet().is_rede)) {
	        for (int ln_chip_index = 0; ln_chip_index < lo_cfg_data.io_cfg_parametro[0].io_valor_loja_rede.io_chip.length; ln_chip_index++) {
	            if (lo_cfg_data.io_cfg_parametro[0].io_valor_loja_rede.io_chip[ln_chip_index].is_application_identifier.equals(io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_aid)) {
	                ls_capacidade = lo_cfg_data.io_cfg_parametro[0].io_valor_loja_rede.io_chip[ln_chip_index].is_terminal_capabilities;
	                break;
	            }
	        }
	    }

	    // Mantém o primeiro e o terceiro byte das capacidades e fixa o segundo em 60
	    ls_capacidade = "9F3303" + ls_capacidade.substring(0, 2) + "60" + ls_capacidade.substring(4, 6);
	    return ls_capacidade;
	}

    @Override
    public final void PP_GenericCmd_Execute(int an_rede, String as_comando, byte[] ah_argumento) throws VeSPinpadCompartilhadoException, Exception {
        // Metodo implementa empty
    }

    @Override
    public void PP_GenericCmd(VeSInteger an_rede, String as_comando, byte[] ah_argumento) throws VeSPinpadCompartilhadoException, Exception {
        // Metodo implementa empty
    }

    @Override
    public void PP_GetPin(String as_operator_message,
    				 	  VeSInteger an_cryptograph_mode,
    				 	  VeSInteger an_masterkey_dukpt_indice,
    				 	  byte[] ah_workingkey,
    				 	  int[]  an_collect_minimum_length,
    				 	  int[]  an_collect_maximum_length,
    				 	  String[]   as_collect_prompt) throws Exception {
    	super.PP_GetPin(as_operator_message, an_cryptograph_mode, an_masterkey_dukpt_indice, ah_workingkey, an_collect_minimum_length, an_collect_maximum_length, as_collect_prompt);
    }

	/**
	 * Reads the GOX reply. Tag 8056 must be present with at least three characters: the first
	 * digit is the go-on-chip result, '1' in the second means a signed receipt, '1' in the third
	 * means offline PIN verified and '2' online PIN to verify, and an optional fourth '1' means
	 * PIN verified on a mobile device. For example "0120" gives result 0, signature required and
	 * online PIN pending.
	 */
	protected final void PP_GoOnChip_BufferDesformatar(byte[] ah_buffer)throws VeSPinpadCompartilhadoException {
        SortedMap<String, String>  lo_tmp_tags = VBIPinpadAbecs.Desmontar(ah_buffer);
        String                    ls_reposta_gox = lo_tmp_tags.get("8056");

        in_transacao_resposta_goonchip = Byte.parseByte(ls_reposta_gox.substring(0, 1));
        ib_transacao_comprovante_assinar = ls_reposta_gox.substring(1, 2).equals("1");
        ib_transacao_senha_online_verificar = ls_reposta_gox.substring(2, 3).equals("2");
        ib_transacao_senha_offline_verificada = ls_reposta_gox.substring(2, 3).equals("1");
        // This reads index 3 only when the response has at least 4 characters.
        ib_transacao_senha_dispositivo_movel_verificada = (ls_reposta_gox.length() > 3) && ls_reposta_gox.substring(3, 4).equals("1");

        // Se o retorno for de uma transação de cancelamento e este for aprovado altera o retorno a ser utilizado.
        if ((io_transaction_manager.TransactionGet() != null) && (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo)) && (in_transacao_resposta_goonchip == (byte)1)) {
            in_transacao_resposta_goonchip = (byte)2;
        }

        if (ls_reposta_gox.length() > 3) {
            ib_transacao_senha_dispositivo_movel_verificada = ls_reposta_gox.substring(3, 4).equals("1");
        }

        // With online PIN pending, tag 8057 is hex-decoded into the encrypted block. For crypto
        // modes 2 and 3 the hex-decoded tag 804C is stored at [key index][mode - 2], so mode 2
        // fills column 0 and mode 3 column 1, and the encrypted block plus that key identifier go
        // to the transaction through DataEncryptSenhaSet with type 4. Without online PIN the block
        // is set to null so an earlier value does not remain.
        if (ib_transacao_senha_online_verificar) {
          ih_transacao_informacao_criptografada = (lo_tmp_tags.get("8057") != null) ?
                                                      VeSUtil.HexaToByte(lo_tmp_tags.get("8057")) : null;

          if ((in_transacao_cryptograph_mode.intValue() == 2) ||
              (in_transacao_cryptograph_mode.intValue() == 3)) {
            ih_transacao_chave_criptografica_identificacao[in_transacao_masterkey_dukpt_indice.intValue()][(in_transacao_cryptograph_mode.intValue() - 2)] = (lo_tmp_tags.get("804C") != null ?
                    VeSUtil.HexaToByte(lo_tmp_tags.get("804C")) : null);

            if (ih_transacao_informacao_criptografada != null) {
                io_transaction_manager.TransactionGet().DataEncryptSenhaSet(4, ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(lo_tmp_tags.get("804C")));
            }
          }
        } else {
          ih_transacao_informacao_criptografada = null;
        }

        // Tag 8054 is kept as hex-decoded bytes; missing or empty text gives null.
        ih_transacao_tag_mandatory_optional = ((lo_tmp_tags.get("8054") != null) && (!lo_tmp_tags.get("8054").isEmpty())) ?
                                                  VeSUtil.HexaToByte(lo_tmp_tags.get("8054")) : null;
	}

    /**
     * Builds the finish-chip (FCX) command into ih_send_buffer and then delegates to the
     * superclass with the unchanged arguments.
     */
    @Override
    protected final void PP_FinishChip_Internal(boolean ab_cartao_issuer_emvfullgrade,
												boolean ab_transacao_rede_comunicacao,
												String  as_transacao_resposta_rede,
												byte[]  ah_transacao_tag_mandatory_optional,
												byte[]  ah_transacao_tag_final,
												String  as_rede_adquirente_informacao,
												VeSInteger an_comando_timeout) throws VeSPinpadCompartilhadoException {
        SortedMap<String, String> lo_tmp_tags  = new TreeMap<String, String>();

        // Tag 0019 is "0000" when the host was reached and its reply code is in
        // TRANSACAO_RESPOSTA_OK_GRUPO, "1000" when it was reached with any other reply, and "2000"
        // when it was not reached; the host reply code goes into tag 001C in every case but
        // "2000".
        lo_tmp_tags.put("0019", (ab_transacao_rede_comunicacao && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(as_transacao_resposta_rede)) ? "0000" : (!ab_transacao_rede_comunicacao ? "2000" : "1000"));

        if (an_comando_timeout != null) {
            lo_tmp_tags.put("000C", an_comando_timeout.format());
        }

        if (!(lo_tmp_tags.get("0019")).equals("2000")) {
            lo_tmp_tags.put("001C", as_transacao_resposta_rede);
        }

        if (ah_transacao_tag_final != null) {
            // The final tag list, after TagConsistir, is sent as raw text decoded with the
            // platform default charset, whereas the mandatory and optional list is sent as hex.
            lo_tmp_tags.put("0004", new String(TagConsistir(ah_transacao_tag_final, "Tags Final")));
        }

        if (ah_transacao_tag_mandatory_optional != null) {
            lo_tmp_tags.put("0005", VeSUtil.ByteToHexa(TagConsistir(ah_transacao_tag_mandatory_optional, "Tags Mandatory & Optional")));
        }

        ih_send_buffer = ComandoMontar("FCX", VBIPinpadAbecs.Montar(lo_tmp_tags));

        super.PP_FinishChip_Internal(ab_cartao_issuer_emvfullgrade, ab_transacao_rede_comunicacao, as_transacao_resposta_rede, ah_transacao_tag_mandatory_optional, ah_transacao_tag_final, as_rede_adquirente_informacao, an_comando_timeout);
    }

	/**
	 * Reads the FCX reply. The first digit of tag 8058 is the result, adjusted in two ordered
	 * steps that depend on each other: a 1 becomes 2 when the transaction's stored host response
	 * is missing or outside TRANSACAO_RESPOSTA_OK_GRUPO, and then, for a cancellation, a 2 becomes
	 * 0. So a cancellation with a rejected host reply and a chip result of 1 ends as 0.
	 */
	protected final void PP_FinishChip_BufferDesformatar(byte[] ah_buffer)throws VeSPinpadCompartilhadoException {

        SortedMap<String, String>   lo_trm_tags  = VBIPinpadAbecs.Desmontar(ah_buffer);

        DalbeTorTransacao          lo_transacao = io_transaction_manager.TransactionGet();
        boolean                    lb_aprovada  = (lo_transacao.is_resposta != null) && (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transacao.is_resposta));

        in_transacao_resposta_finishchip = Byte.parseByte(lo_trm_tags.get("8058").substring(0, 1));

        // Se a transação não foi aprovada e o retorno do chip for 1, altera o retorno para 2.
        if (!lb_aprovada && in_transacao_resposta_finishchip == (byte)1) {
        	in_transacao_resposta_finishchip = (byte)2;
		}

        // Se for uma transação de cancelamento e o retorno do chip for 2, altera o retorno a ser utilizado.
        if ((io_transaction_manager.TransactionGet() != null) && (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo)) && (in_transacao_resposta_finishchip == (byte)2)) {
            in_transacao_resposta_finishchip = (byte)0;
        }

        // Issuer script results (8059) are hex-decoded when present; 8054 also needs to be
        // non-empty, otherwise null is stored.
        ih_transacao_issuer_script_results = (lo_trm_tags.get("8059") != null) ? VeSUtil.HexaToByte(lo_trm_tags.get("8059")) : null;
        ih_transacao_tag_mandatory_optional = ((lo_trm_tags.get("8054") != null) && (!lo_trm_tags.get("8054").isEmpty())) ? VeSUtil.HexaToByte(lo_trm_tags.get("8054")) : null;
	}

    @Override
    protected final void KeymapLoad() {
         KeymapLoadAbecs();
    }

    /**
     * Builds the card-read (GCX) command into ih_send_buffer and delegates. The
     * an_application_type argument is replaced by TipoAplicacaoPreSelecionar() first, and the
     * replacement is what the superclass receives. Tags 0015 and 0016 are the date and time of a
     * new VBIDatetime as yyMMdd and HHmmss.
     */
    @Override
    protected final void PP_GetCard_Internal(String 	  as_operator_message,
                                       	     VeSDecimal   an_transaction_value,
                                       	     VeSInteger   an_application_type,
                                       	     VeSInteger   an_acquirer,
                                       	     String[]     as_acquirer_aplication_index) throws VeSPinpadCompartilhadoException {
        VBIDatetime                ld_transacao_data  = new VBIDatetime();
        SortedMap<String, String>  lo_tmp_tags  = new TreeMap<String, String>();

        an_application_type = TipoAplicacaoPreSelecionar();
   	    lo_tmp_tags.put("0015", ld_transacao_data.toString("yyMMdd"));
        lo_tmp_tags.put("0016", ld_transacao_data.toString("HHmmss"));

        // Acquirer 0 or null omits tag 0010, application type 99 or null omits tag 0011, and the
        // AID index list goes in tag 0012 only when routing is disabled.
        if ((an_acquirer != null) && (an_acquirer.intValue() != 0)) {
            lo_tmp_tags.put("0010", an_acquirer.format());
        }

        if ((an_application_type != null) && (an_application_type.compareTo(99L) != 0)) {
            lo_tmp_tags.put("0011", an_application_type.format());
        }

        if ((as_acquirer_aplication_index != null) && (!roteamentoHabilitado)) {
            lo_tmp_tags.put("0012", VeSUtil.ArrayToString(as_acquirer_aplication_index, ""));
        }

        // A null or zero amount omits tag 0013. The cashback tags below follow the same rules as
        // in GOX but use the fields in_transacao_valor_saque and in_transacao_valor and skip the
        // domestic cashback check.
        if ((an_transaction_value != null) && (an_transaction_value.compareTo(0L) != 0)) {
            lo_tmp_tags.put("0013", VeSNumber.format(an_transaction_value, "000000000000", -2));
        }

        if ((in_transacao_valor_saque != null) && (in_transacao_valor_saque.compareTo(0) > 0)) {
            lo_tmp_tags.put("0014", VeSNumber.format(in_transacao_valor_saque == null ? VeSDecimal.ZERO : in_transacao_valor_saque, "000000000000", -2));
            lo_tmp_tags.put("0021", ((in_transacao_valor != null) && (in_transacao_valor.compareTo(0) > 0)) ? VBIPinpadAbecs.TRANSACTION_TYPE.COMPRA_COM_SAQUE.toString() : VBIPinpadAbecs.TRANSACTION_TYPE.SAQUE.toString());
        }
        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction_manager.TransactionGet().is_tipo)) {
            lo_tmp_tags.put("0021", VBIPinpadAbecs.TRANSACTION_TYPE.CANCELAMENTO.toString());
        }

        // A verificação abaixo será feita somente se o PINPAD permitir leitura sem contato
        if (ib_pinpad_hardware_contactless) {
            // Tag 0017 is "10000" for a positive amount when the contactless situation is not 9,
            // "11000" for a zero or negative amount, and "01000" when the situation is 9;
            // an_transaction_value must be non-null unless the situation is 9.
            if (9 != in_cartao_contactless_situacao) {
                if (an_transaction_value.compareTo(0) > 0) {
                    lo_tmp_tags.put("0017", "10000");
                } else {
                    lo_tmp_tags.put("0017", "11000");
                }
            } else {
                lo_tmp_tags.put("0017", "01000");
            }
        }

        lo_tmp_tags.put("000C", String.valueOf(SPE_TIMEOUT_DEFAULT));

        ih_send_buffer = ComandoMontar("GCX", VBIPinpadAbecs.Montar(lo_tmp_tags));
        super.PP_GetCard_Internal(as_operator_message, an_transaction_value, an_application_type, an_acquirer, as_acquirer_aplication_index);
	}

	/**
	 * Parses track 1 into name, expiry and service code. Parsing starts at the position
	 * PosicaoAposNumeroCartaoVerificar returns; when it returns -1, the text between the first
	 * character and the first '^' must equal is_cartao_numero, otherwise the read fails with code
	 * 3. For example "B1234567890123^NAME/X^2512101" gives number "1234567890123", name "NAME/X",
	 * expiry 202512 and service code "101".
	 */
	@Override
    protected final void Trilha1Desmontar() throws DalbeTorCartaoException {
        String   ls_service_code;
        String 	 ls_cartao_numero_trilha1;

        int ln_posicao = PosicaoAposNumeroCartaoVerificar(is_cartao_trilha1, is_cartao_numero);

        if (ln_posicao == -1) {

            int ln = 0;

            ls_cartao_numero_trilha1  = (((ln = is_cartao_trilha1.indexOf("^")) == -1) ? null : is_cartao_trilha1.substring(1, ln));

            if ((ls_cartao_numero_trilha1 == null) || ((ls_cartao_numero_trilha1 != null) && (!ls_cartao_numero_trilha1.equals(is_cartao_numero)))) {
                throw new DalbeTorCartaoException("ERRO DE LEITURA TARJA", 3);
            }
            ln_posicao = ln;
        }

        // When the earlier check passed on its fallback path, ln_posicao holds the position of
        // the first '^'.
        if (is_cartao_trilha1.charAt(ln_posicao) != '^') {
            throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false), 2);
        }

        ln_posicao++;

        // The card number must be 11 to 19 characters long; the 13-digit example above passes.
        int ln_tamanho_cartao_numero = is_cartao_numero.length();

        if ((ln_tamanho_cartao_numero < 11) || (ln_tamanho_cartao_numero > 19)) {
            throw new DalbeTorCartaoException(DalbeTorMessageOld.MessageGet(50).toString());
        }

        // Name
        int ln_posicao_sentinela = is_cartao_trilha1.indexOf(94, ln_posicao);
        if (ln_posicao_sentinela > -1) {
            if (in_cartao_tipo == CARTAO_TIPO_MAGNETIC || in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR || in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS) {
                is_cartao_nome = is_cartao_trilha1.substring(ln_posicao, ln_posicao_sentinela);
                if (is_cartao_nome == null || is_cartao_nome.length() < 2) {
                    throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(44), false), 1);
                }
                is_cartao_nome = VeSUtil.converterUTF8(is_cartao_nome.getBytes());                
            }
            ln_posicao = ln_posicao_sentinela + 1;
        } else {
            throw new DalbeTorCartaoException(DalbeTorMessageOld.MessageGet(44).toString());
        }

        BINProcessar();

        // Validade
        id_cartao_validade = VBIDatetime.Datetime(is_cartao_trilha1.substring(ln_posicao, ln_posicao + 4).trim(), "yyMM") ?
                                                                new VBIDatetime("20" + is_cartao_trilha1.substring(ln_posicao, ln_posicao + 4).trim(), "yyyyMM") :
                                                                new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
        ln_posicao +=4;

        // Service Code
        ls_service_code = ((is_cartao_trilha_padrao == "Amex") && (is_cartao_trilha1.substring(ln_posicao).trim().length() <= 9)) ? "101" : is_cartao_trilha1.substring(ln_posicao, ln_posicao + 3);
        ServiceCodeDesmontar(ls_service_code);
    }

    /**
     * Parses track 2. Tracks longer than 37 characters are rejected before BINProcessar runs.
     * Named layouts in is_cartao_trilha_padrao are recognised by exact track length and set the
     * number and expiry directly; the general case locates the card number and reads the
     * separator, expiry and service code after it.
     */
    @Override
    protected void Trilha2Desmontar() throws DalbeTorCartaoException {
        String   ls_service_code;

        if ((is_cartao_trilha2 != null) && (is_cartao_trilha2.length() > 37)) {
            throw new DalbeTorCartaoException(io_transaction_manager.DatastoreGet().RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
        }

        BINProcessar();

        if ((is_cartao_trilha2 == null) && (is_cartao_trilha_padrao != "Amex")) {
            if (is_cartao_trilha_padrao == "Extracard") {
                is_cartao_numero        = is_cartao_trilha2.substring((is_cartao_trilha2.length() - 15));
                id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
            } else if (is_cartao_trilha_padrao == "Verdecard") {
                if (is_cartao_trilha2.length() == 22) {
                    is_cartao_numero        = is_cartao_trilha2.substring(0, 16);
                    id_cartao_validade = new VBIDatetime(is_cartao_trilha2.substring(16, 22), "MMyyyy");
                }
            } else if (is_cartao_trilha_padrao == "Sorocred") {
                if (is_cartao_trilha2.length() == 16) {
                    id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                }
            } else if (is_cartao_trilha_padrao == "Goodcard") {
                if (is_cartao_trilha2.length() == 18) {
                    id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                }
            } else if (is_cartao_trilha_padrao == "Convcard") {
                if ((is_cartao_trilha2.length() == 13) || (is_cartao_trilha2.length() == 19)) {
                    id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));

                    if ((is_cartao_trilha2.length() == 19) && (is_cartao_trilha2.charAt(6) == '1')) {
                        in_cartao_status_pedir_senha = VeSPinpadCompartilhado.PIN_COLLECT_MANDATORY;
                    }
                }
            } else if (is_cartao_trilha_padrao == "Simcred") {
                    id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                    is_cartao_numero   = (is_cartao_numero.length() > 19 ? is_cartao_numero.substring(0, 16) : is_cartao_numero);
            } else if ((is_cartao_trilha_padrao == "Valeconcard") || (is_cartao_trilha_padrao == "19 Digitos")) {
                if (is_cartao_trilha2.length() == 19) {
                    id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                    is_cartao_numero   = is_cartao_trilha2;
                }
            } else {
                if ((is_cartao_trilha2.indexOf('=') >= 0) || (is_cartao_trilha2.length() <= 11) || (is_cartao_trilha2.length() >= 19)) {
                    if ((is_cartao_trilha2 == null) || (is_cartao_trilha2.indexOf("=") <= -1) || (is_cartao_trilha2.substring(is_cartao_trilha2.indexOf("="), is_cartao_trilha2.trim().length()).length() > 9)) {
                        throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
                    } else {
                        io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_trilha2 = is_cartao_trilha2.trim().getBytes();
                    }
                } else {
                    id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                }
            }
        } else {
            // The card number must be found inside the track; otherwise the read fails and the
            // failure is traced.
            int ln_tamanho_cartao_numero = is_cartao_numero.length();
            int ln_posicao = PosicaoAposNumeroCartaoVerificar(is_cartao_trilha2, is_cartao_numero);

            if (ln_posicao == -1) {
                VBI.Trace("Número do cartão não encontrado na trilha 2");
                throw new DalbeTorCartaoException("Número do cartão não encontrado na trilha 2");
            }

            // The named layouts in this chain fix the expiry or truncate the number, e.g. for the
            // layout tested with a 28-character track the number keeps its first 16 characters and
            // the expiry is read as ddMMyyyy from positions 16 to 23.
            if (is_cartao_trilha_padrao == "Plenocard") {
                id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                is_cartao_numero   = (is_cartao_numero.length() > 19 ? is_cartao_numero.substring(0, 16) : is_cartao_numero);
            } else if ((is_cartao_trilha_padrao == "Valecard") && ((is_cartao_trilha2.indexOf("=") > 19) || (is_cartao_trilha2.indexOf("d") > 19))) {
                is_cartao_numero    = is_cartao_numero.substring(0, 19);
                id_cartao_validade = new VBIDatetime();
            } else if ((is_cartao_trilha_padrao == "Verdecard") && (is_cartao_trilha2.length() == 28)) {
                is_cartao_numero        = is_cartao_numero.substring(0, 16);
                id_cartao_validade = new VBIDatetime(is_cartao_trilha2.substring(16, 24), "ddMMyyyy");
            } else if ((is_cartao_trilha_padrao == "Goodcard") && (is_cartao_trilha2.length() == 26)) {
                is_cartao_numero        = is_cartao_numero.substring(0, 19);
                id_cartao_validade = new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
            } else {
                // General case: for "1234567890123=25121010000" the position after the 13 digits
                // must hold '=', the expiry "2512" becomes 202512 and the service code is "101".
                // Any "==" anywhere in the track is rejected.
                if (ln_tamanho_cartao_numero < 11 || ln_tamanho_cartao_numero > 19) {
                    throw new DalbeTorCartaoException(DalbeTorMessageOld.MessageGet(50).toString());
                }

                // Verifica os dígitos de separação
                if ((is_cartao_trilha2.charAt(ln_posicao) != '=') || (is_cartao_trilha2.contains("=="))) {
                    throw new DalbeTorCartaoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
                }

                ln_posicao++;

                // Validade
                id_cartao_validade = VBIDatetime.Datetime(is_cartao_trilha2.substring(ln_posicao, ln_posicao + 4).trim(), "yyMM") ? new VBIDatetime("20" + is_cartao_trilha2.substring(ln_posicao, ln_posicao + 4).trim(), "yyyyMM") : new VBIDatetime().Add(new VBIPeriod(0, 0, 1, 0, 0, 0, 0));
                ln_posicao += 4;

                // Service Code
                ls_service_code = ((is_cartao_trilha_padrao == "Amex") && (is_cartao_trilha2.substring(ln_posicao).trim().length() <= 9)) ? "101" : is_cartao_trilha2.substring(ln_posicao, ln_posicao + 3);
                ServiceCodeDesmontar(ls_service_code);
                ln_posicao += 4;
            }
        }
    }

    /**
     * For each configured network index, decodes the chip tag text stored in is_tag_chip with
     * DF70TagDesmontar using selector 1 for additional information, 2 for informative messages and
     * 3 for secondary products. Each returned boolean map is indexed in step with the configured
     * list, so a list must have no more entries than the map has flags, and is_tag_chip must be
     * non-null whenever a section applies.
     */
    @Override
    protected void InformacoesProdutoAutoMontar() {
        DalbeTorConfiguracaoData lo_cfg_data           = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        int[]                    ln_rede_index         = io_transaction_manager.io_datastore.RedeIndexGet();
        String                   ls_tag_df70;
        ArrayList<Object>        lo_arl_produto_secundario;
        boolean[]                lb_mapa_binario;
        boolean                  lb_tem_produtos_secundarios;

        for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++) {
            // Informações adicionais
            ls_tag_df70 = null;

            // Only the first product/service of type 1 that has additional information is used;
            // each of its items is reported to the transaction manager with the flag at the same
            // index.
            if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico != null) {
                for (int ln_indice_produtos = 0; ln_indice_produtos < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico.length; ln_indice_produtos++) {
                    if ((lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].io_informacao_adicional != null) &&
                        (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].in_tipo_produto_servico.compareTo(1) == 0)) {
                        ls_tag_df70 = io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tag_chip;
                        lb_mapa_binario = DF70TagDesmontar(new VeSInteger(1L), ls_tag_df70.getBytes());

                        for (int ln_indice_adicional = 0; ln_indice_adicional < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].io_informacao_adicional.length; ln_indice_adicional++) {
                            io_transaction_manager.InformacoesAdicionaisSet(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].io_informacao_adicional[ln_indice_adicional].is_descricao_informacao, lb_mapa_binario[ln_indice_adicional]);
                        }
                        break;
                    }
                }
            }

            // Mensagens informativas
            if ((lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_mensagem_informativa != null) && (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_mensagem_informativa.length > 0)) {
                ls_tag_df70 = io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tag_chip;
                lb_mapa_binario = DF70TagDesmontar(new VeSInteger(2L), ls_tag_df70.getBytes());

                for (int ln_indice_mensagem = 0; ln_indice_mensagem < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_mensagem_informativa.length; ln_indice_mensagem++) {
                    if (lb_mapa_binario[ln_indice_mensagem]) {
                        if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_mensagem_informativa[ln_indice_mensagem].ib_display_terminal) {
                            io_arl_mensagem_informativa.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_mensagem_informativa[ln_indice_mensagem].is_mensagem);
                        }
                    }
                }
            }

            // Produto secundário
            if ((lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico != null) && (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico.length > 0)) {
                ls_tag_df70 = io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tag_chip;
                lo_arl_produto_secundario = null;

                for (int ln_indice_produtos = 0; ln_indice_produtos < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico.length; ln_indice_produtos++) {
                    if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].in_tipo_produto_servico.compareTo(0) == 0) {
                        if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].io_sub_produto != null) {
                            lb_mapa_binario = DF70TagDesmontar(new VeSInteger(3L), ls_tag_df70.getBytes());
                            lo_arl_produto_secundario = new ArrayList<Object>();
                            lb_tem_produtos_secundarios = false;

                            for (int ln_indice_secundario = 0; ln_indice_secundario < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].io_sub_produto.length; ln_indice_secundario++) {
                                if (lb_mapa_binario[ln_indice_secundario]) {
                                    lb_tem_produtos_secundarios = true;
                                    lo_arl_produto_secundario.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].io_sub_produto[ln_indice_secundario]);
                                }
                            }
                            if (lb_tem_produtos_secundarios) {
                                io_transaction_manager.ProdutosSet(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_indice_produtos].toString(), lo_arl_produto_secundario);
                            }
                        }
                    }
                }

                if ((lo_arl_produto_secundario != null) && (lo_arl_produto_secundario.size() == 0) && (io_transaction_manager.ProdutosGet().size() == 0)) {
                    io_transaction_manager.ProdutosGet().clear();
                }
            }
        }
    }

    /**
     * Unpacks the GCX reply into card fields, resolves the card number from several sources, then
     * for chip cards fetches extra EMV tags with GED, and finally reads the tracks with GTK. An
     * empty reply skips the tag parsing but still reaches the card-type checks and the track read.
     */
    protected final void PP_GetCard_BufferDesformatar(byte[] ah_buffer)throws VeSPinpadCompartilhadoException {
        SortedMap<String, String>   lo_tmp_tags = VBIPinpadAbecs.Desmontar(ah_buffer);

        if (lo_tmp_tags.size() > 0) {
            // Tag 8060 sets the device type, defaulting to 0. Tag 804F indexes CARTAO_TIPO_GRUPO;
            // a non-numeric or out-of-range value becomes an invalid card type error, and any
            // other exception is wrapped as it is.
            if (lo_tmp_tags.containsKey("8060")) {
                in_tipo_dispositivo = new VeSInteger(lo_tmp_tags.get("8060"));
            } else {
                in_tipo_dispositivo = new VeSInteger(0);
            }
            try {
                in_cartao_tipo = CARTAO_TIPO_GRUPO[Integer.valueOf(lo_tmp_tags.get("804F")).intValue()];
            } catch (Exception ex) {
                if ((ex instanceof ArrayIndexOutOfBoundsException) || (ex instanceof NumberFormatException)) {
                    throw new VeSPinpadCompartilhadoException(new StringBuilder("Tipo de cartão (").append(lo_tmp_tags.get("804F")).append(") inválido").toString());
                } else {
                    throw new VeSPinpadCompartilhadoException(ex);
                }
            }
            // The stripe read status from tag 8050 must lie between 0 and 4; when the tag is
            // absent, the value left from earlier is still checked against the upper bound.
            if ((lo_tmp_tags.containsKey("8050") && ((in_cartao_tarja_leitura_situacao = Integer.valueOf(lo_tmp_tags.get("8050")).intValue()) < 0)) || (in_cartao_tarja_leitura_situacao > 4)) {
                throw new VeSPinpadCompartilhadoException(new StringBuilder("Situação da última leitura de cartão com Tarja (").append(in_cartao_tarja_leitura_situacao).append(") inválida").toString());
            }
            // Tag 8051 is cut into six-character entries and entries whose network is "00" are
            // skipped. For example "030105010202" yields "030105" and "010202"; after sorting
            // "010202" comes first, so network 01, AID record 02 and application type 02 are
            // selected.
            if (lo_tmp_tags.containsKey("8051")) {
                for (String ls_aids : VeSString.Split(lo_tmp_tags.get("8051"), 6)) {
                    String[] indiceLeituraAid = VeSString.Split(ls_aids, 2);

                    if (!indiceLeituraAid[0].equals("00")) {
                        LOGGER.info("Leitura: rede:{}, indice AID:{}, aplicacao:{}", new Object[]{indiceLeituraAid[0], indiceLeituraAid[1], indiceLeituraAid[2]});
                        mapLeitura.add(indiceLeituraAid[0] + indiceLeituraAid[1] + indiceLeituraAid[2]);
                    }

                }

                // After sorting, the lowest network and AID pair is chosen. If every entry was
                // "00", mapLeitura is empty and the read is rejected.
                Collections.sort(mapLeitura);

                if (mapLeitura.isEmpty()) {
                    throw new VeSPinpadCompartilhadoException("Rede da leitura do cartão não identificada.");
                }

                String[] indiceLeituraAid = VeSString.Split(mapLeitura.get(0), 2);
                String indiceRede = indiceLeituraAid[0];
                String indiceRegistroAid = indiceLeituraAid[1];
                String tipoAplicacao = indiceLeituraAid[2];

                in_cartao_rede_adquirente = new VeSInteger(indiceRede);
                in_cartao_registro_indice = DalbeTorClientUtil.AidAbecsStrToIntGet(indiceRegistroAid);
                in_cartao_aplicacao_tipo = Integer.valueOf(tipoAplicacao);

                // Application types 0 to 7 and 99 are accepted; any other value fails the read.
                switch (in_cartao_aplicacao_tipo) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 99:
                        break;
                    default: throw new VeSPinpadCompartilhadoException(new StringBuilder("Tipo de aplicação selecionada (").append(in_cartao_aplicacao_tipo).append(") inválida.").toString());
                }
            }
            // The PAN sequence number is reset to null when tag 8053 is absent, so a previous
            // card's value cannot remain; a present value is checked against 0 to 99 further down.
            if (lo_tmp_tags.containsKey("8053")) {
                in_pan_sequence_number = new VeSInteger(lo_tmp_tags.get("8053"));
            } else {
                in_pan_sequence_number = null;
            }
            // Card number and tracks replace the current values only when their tags are present,
            // and at least one track tag is required.
            if (lo_tmp_tags.containsKey("8052")) {
                is_cartao_numero = lo_tmp_tags.get("8052");
            }
            if (lo_tmp_tags.containsKey("8041")) {
                is_cartao_trilha1 = lo_tmp_tags.get("8041");
            }
            if (lo_tmp_tags.containsKey("8042")) {
                is_cartao_trilha2 = lo_tmp_tags.get("8042");
            }
            if (lo_tmp_tags.containsKey("8043")) {
                is_cartao_trilha3 = lo_tmp_tags.get("8043");
            }
            if (!lo_tmp_tags.containsKey("8041") && !lo_tmp_tags.containsKey("8042") && !lo_tmp_tags.containsKey("8043")) {
                throw new VeSPinpadCompartilhadoException("ERRO DE LEITURA\n\nTente novamente.");
            }
            // Without tag 8052, the number comes from track 1 (between the first character and
            // '^') and then from track 2 (before '='), the track 2 value winning when both apply.
            if(is_cartao_numero == null){
              if(is_cartao_trilha1 != null && is_cartao_trilha1.indexOf("^") >= 0){
                is_cartao_numero = is_cartao_trilha1.substring(1,is_cartao_trilha1.indexOf("^"));
              }
              if(is_cartao_trilha2 != null && is_cartao_trilha2.indexOf("=") >= 0) {
                is_cartao_numero = is_cartao_trilha2.substring(0,is_cartao_trilha2.indexOf("="));
              }
            }
            if (lo_tmp_tags.containsKey("805B")) {
                is_cartao_aplicacao_titulo = lo_tmp_tags.get("805B");
            }
            if(lo_tmp_tags.get("8055") != null) {
                is_cartao_nome = VeSUtil.converterUTF8(lo_tmp_tags.get("8055").getBytes());
            }
            // A missing issuer country (805C) becomes zero; tag 805D, read as yyMMdd, sets both
            // the application expiry and the card validity.
            in_cartao_country_issuer = ((lo_tmp_tags.get("805C") != null) ? new VeSInteger(lo_tmp_tags.get("805C")) : VeSInteger.ZERO);

            if (lo_tmp_tags.get("805D") != null) {
                id_cartao_aplicacao_expiracao_data = (id_cartao_validade = new VBIDatetime(lo_tmp_tags.get("805D"), "yyMMdd"));
            }
            if (lo_tmp_tags.get("8054") != null) {
                LOGGER.info(new StringBuilder("VBIPinpad.PP_GetCard_BufferDesformatar(): ").append(lo_tmp_tags.get("8054")).toString());
            }
        }

        // A magnetic card needs at least track 1 or track 2.
        if ((in_cartao_tipo != null) && (in_cartao_tipo.compareTo(CARTAO_TIPO_MAGNETIC) == 0)) {
            if (is_cartao_trilha1 == null && is_cartao_trilha2 == null) {
                throw new VeSPinpadCompartilhadoException(io_transaction_manager.DatastoreGet().RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
            }
        }

        // For contact, contactless or simulator chip types, GED asks for this fixed list of EMV
        // tags joined into one string. PP_GetCardData leaves the raw 8054 text in
        // ih_transacao_informacao_criptografada, which is hex-decoded and split into a tag map
        // here and set to null once used.
        if (CARTAO_TIPO_EMV.compareTo(in_cartao_tipo) == 0 || CARTAO_TIPO_EMV_CONTACTLESS.compareTo(in_cartao_tipo) == 0 || CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR.compareTo(in_cartao_tipo) == 0) {
            List<String> lo_list_tags = new ArrayList<String>();

            lo_list_tags.add("5F30");
            lo_list_tags.add("9F06");
            lo_list_tags.add("9F07");
            lo_list_tags.add("9F11");
            lo_list_tags.add("9F12");
            lo_list_tags.add("4F");
            lo_list_tags.add("84");
            lo_list_tags.add("5F20");
            lo_list_tags.add("50");
            lo_list_tags.add("DF70");
            PP_GetCardData(VeSUtil.ArrayToString(lo_list_tags.toArray(), ""));

            if (ih_transacao_informacao_criptografada != null) {
                DalbeTorTransacao.TransacaoCartao lo_transacao_cartao   = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
                Map<String, String>   lo_lista_tags = VBIEmv.TagUnformat(VeSUtil.HexaToByte(new String(ih_transacao_informacao_criptografada)));

                in_cartao_service_code = ((lo_lista_tags.containsKey("5F30")) ? new VeSInteger(lo_lista_tags.get("5F30")) : null);

                // The chip tag is saved on the transaction card before
                // InformacoesProdutoAutoMontar runs, because that method reads is_tag_chip.
                if (lo_lista_tags.containsKey("DF70")) {
                    LOGGER.info(new StringBuilder("Tag (DF70) encontrada (").append(lo_lista_tags.get("DF70")).append(")").toString());
                    lo_transacao_cartao.is_tag_chip = lo_lista_tags.get("DF70");
                    InformacoesProdutoAutoMontar();
                }

                if (lo_lista_tags.containsKey("9F06")) {
                    lo_transacao_cartao.is_aid = (lo_lista_tags.containsKey("9F06") ? lo_lista_tags.get("9F06") : lo_lista_tags.get("84"));
                }

                if (lo_lista_tags.containsKey("5F20")) {
                    lo_transacao_cartao.is_nome = lo_lista_tags.get("5F20");
                }

                if (lo_lista_tags.containsKey("50")) {
                    lo_transacao_cartao.is_cartao_aplicacao_titulo = lo_lista_tags.get("50");
                }
            	// Tag 9F07, together with the card number and network, decides
            	// ib_cartao_auc_informacao_domestic_cashback_allowed, which PP_GoOnChip_Internal
            	// later uses to suppress the cashback tags.
            	if (lo_lista_tags.containsKey("9F07")) {
            		ib_cartao_auc_informacao_domestic_cashback_allowed = io_transaction_manager.DatastoreGet().TransacaoDebitoEspecialHabilitar(is_cartao_numero, in_cartao_rede_adquirente, lo_lista_tags.get("9F07"));
            	}
                ih_transacao_informacao_criptografada = null;
            }
        }
        // With a null key index GTK is sent as the bare command, and its reply may overwrite the
        // card number and tracks set above.
        PP_GetTrack(null);

        if (in_pan_sequence_number != null) {
            if ((in_pan_sequence_number.intValue() < 0) || (in_pan_sequence_number.intValue() > 99)) {
                throw new VeSPinpadCompartilhadoException(new StringBuilder("Número de sequencia da aplicação (").append(in_pan_sequence_number).append(") inválido").toString());
            }
        }

        if ((is_cartao_aplicacao_titulo != null) && (is_cartao_aplicacao_titulo.length() == 0)) {
            is_cartao_aplicacao_titulo = null;
        }

        // Any resolved card number must be 11 to 19 characters long.
        if (is_cartao_numero != null) {
            if ((is_cartao_numero.length() < 11) || (is_cartao_numero.length() > 19)) {
                throw new VeSPinpadCompartilhadoException(new StringBuilder("Tamanho do número principal do cartão (").append(is_cartao_numero).append(") inválido").toString());
            }
        }

        // A 13-digit number whose last digit is the GTIN check digit of the first twelve, read
        // with a 13-character track 2, gets the fixed six-digit prefix and becomes 19 digits.
        if ((is_cartao_numero != null && (is_cartao_numero.length() == 13) && (is_cartao_trilha2 != null && (is_cartao_trilha2.length() == 13)) && (VeSUtil.DigitoGtinCalcular(is_cartao_numero.substring(0,12)).equals(is_cartao_numero.substring(12))))) {
            is_cartao_numero = new StringBuilder().append("639321").append(is_cartao_numero).toString();
        }

        int ln_1 = 0;

        // Last fallback when no number was found: track 2 before '=' (or the whole 13-character
        // track with a valid GTIN check digit, prefixed as above), then track 1 between its first
        // character and '^'.
        if (is_cartao_numero == null) {
            if (is_cartao_trilha2 != null) {
            	is_cartao_numero = ((ln_1 = is_cartao_trilha2.indexOf("=")) == -1 ? (is_cartao_trilha2.length() == 13 && (VeSUtil.DigitoGtinCalcular(is_cartao_trilha2.substring(0, 12)).equals(is_cartao_trilha2.substring(12)))) ?
                        									new StringBuilder().append("639321").append(is_cartao_trilha2).toString() :
                                                        is_cartao_trilha2 : is_cartao_trilha2.substring(0, ln_1)) ;
            }

            if ((is_cartao_numero == null) && (is_cartao_trilha1 != null)) {
                is_cartao_numero = ((ln_1 = is_cartao_trilha1.indexOf("^")) == -1 ? null : is_cartao_trilha1.substring(1, ln_1));
            }
        }

        // Non-digit characters are stripped only when the number agrees with the tracks: track 2
        // is absent or contains it, and track 1 is absent, lacks its first six characters, or
        // contains the whole number.
        if ((is_cartao_numero != null && (is_cartao_trilha1 == null || (is_cartao_numero != null && (!is_cartao_trilha1.contains(is_cartao_numero.substring(0,6)) || is_cartao_trilha1.contains(is_cartao_numero))))) && (is_cartao_trilha2 == null || is_cartao_trilha2.contains(is_cartao_numero))) {
            is_cartao_numero = is_cartao_numero.replaceAll("[^0-9]", "");
        }
	}

    /**
     * Waits for a key or card event with CEX, sent as a blocking exchange. Tag 0006 concatenates
     * the text of the four flags and "00", so flags 1, 1, 1 and 0 give "111000". After the reply,
     * an exception held in io_rc is rethrown, otherwise the reply is decoded by
     * PP_ChekEvent_BufferDesformatar.
     */
    protected final void PP_GetChekEvent_Internal(String   as_screen_message,
                                            String   as_pinpad_message,
                                            VeSInteger an_key_pressed,
                                            VeSInteger an_card_magnetic_read,
                                            VeSInteger an_card_chip_read,
                                            VeSInteger an_card_contactless_read) throws VeSPinpadCompartilhadoException {
        SortedMap<String, String> lo_tmp_tags   = new TreeMap<String, String>();
        byte[]               lh_receive = null;
        lo_tmp_tags.put("0006", new StringBuilder().append(an_key_pressed).append(an_card_magnetic_read).append(an_card_chip_read).append(an_card_contactless_read).append("00").toString());

        if (as_screen_message != null) {
            io_wnd_progress.onProgressMessage(as_screen_message);
        }

        if (as_pinpad_message != null) {
            PP_DisplayEx(DisplayFormatarEx(as_pinpad_message));
        }

        lo_tmp_tags.put("000C", String.valueOf(SPE_TIMEOUT_DEFAULT));

        lh_receive = SendReceive(ComandoMontar("CEX", VBIPinpadAbecs.Montar(lo_tmp_tags)), true);

        if (io_rc != null) {
            if (io_rc.io_exception != null) {
                throw io_rc.io_exception;
            }

            if (as_screen_message != null) {
                io_wnd_progress.onProgressMessage("Cartão processado com sucesso");
            }

            PP_ChekEvent_BufferDesformatar(lh_receive);

            VeSPinpadCompartilhado.VeSPinpadReturnCode lo_rc = io_rc;

            io_rc = lo_rc;
        }
	}

	/**
	 * Maps the event code in tag 8040. Codes 0, 2 to 8 and 13 select the io_return_code entry with
	 * the same index, so that array needs at least 14 entries. Code 92 sets a chip card, 94 a
	 * contactless card, 91 only logs, 93 throws a timeout, and any other code fails.
	 */
	@Override
	protected final void PP_ChekEvent_BufferDesformatar(byte[] ah_buffer)throws VeSPinpadCompartilhadoException {
		SortedMap<String, String> lo_tmp_tags = VBIPinpadAbecs.Desmontar(ah_buffer);
		VeSInteger ln_event_cod = new VeSInteger(lo_tmp_tags.get("8040"));
		switch (ln_event_cod.intValue()) {
		    case 0:
		    case 2:
		    case 3:
		    case 4:
		    case 5:
		    case 6:
		    case 7:
		    case 8:
		    case 13:
		    	io_rc = io_return_code[ln_event_cod.intValue()];
		        break;
		    // Stripe event: with any track tag present, the read status becomes 0, GTK fetches the
		    // tracks and the "Processando" display runs with io_rc saved and restored around it;
		    // with no track tag the status becomes 1 and a magnetic read error is thrown.
		    case 90:   LOGGER.info("VeSPinpadCompartilhado->PP_ChekEvent_BufferDesformatar: TARJA foi detectado.");
		    			in_cartao_tipo = CARTAO_TIPO_MAGNETIC;
		    			if (lo_tmp_tags.containsKey("8041") || lo_tmp_tags.containsKey("8042") || lo_tmp_tags.containsKey("8043")) {
		    				in_cartao_tarja_leitura_situacao = 0;
		    				PP_GetTrack(null);
		    				VeSPinpadCompartilhado.VeSPinpadReturnCode lo_rc = io_rc;
		    				PP_Display("Processando ...                ");
		    				io_rc = lo_rc;
		    			} else {
		    				in_cartao_tarja_leitura_situacao = 1;
		    				throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA TENTE NOVAMENTE\n\nErro de leitura do cartão magnético");
		    			}
		    			break;
		    case 91: LOGGER.info("VeSPinpadCompartilhado->PP_ChekEvent_BufferDesformatar: CHIP não foi removido");
		                break;
		    case 92: LOGGER.info("VeSPinpadCompartilhado->PP_ChekEvent_BufferDesformatar: CHIP foi detectado.");
		    		   in_cartao_tipo = CARTAO_TIPO_EMV;
		    		   break;
		    case 93: LOGGER.warn("VeSPinpadCompartilhado->PP_ChekEvent_BufferDesformatar: CTLS não foi detectado em 2 (dois) minutos;");
		    		   throw new VeSPinpadCompartilhadoTimeoutException("Cartão sem contato não foi detectado em 2 (dois) minutos");
		    case 94: in_cartao_tipo = CARTAO_TIPO_EMV_CONTACTLESS;
		    		   LOGGER.info("VeSPinpadCompartilhado->PP_ChekEvent_BufferDesformatar: CTLS foi detectado.");
		    		   break;

		      default: throw new VeSPinpadCompartilhadoException(new StringBuilder("PP_GetChekEvent: Evento não programado (").append(lo_tmp_tags.get("8040")).append(")").toString());
		    }
	}

	/**
	 * Builds the close (CLX) command with the message in tag 001B: the pending is_message_pinpad,
	 * or else the application name and "v" plus its version, each aligned to 16 columns on two
	 * lines; the superclass then runs the exchange.
	 */
	@Override
	protected final void PP_Close_Internal()throws VeSPinpadCompartilhadoNotOpenException, VeSPinpadCompartilhadoException {
		SortedMap<String, String>  lo_tmp_tags = new TreeMap<String, String>();
	    String  	      ls_mensagem;

	    if (is_message_pinpad != null) {
	        lo_tmp_tags.put("001B", DisplayFormatar(is_message_pinpad));
	    } else {
	        ls_mensagem = new StringBuilder(String.valueOf(VeSString.Align(VBIMain.ApplicationNameGet(), 16, 3))).append("\n")
	                                                  .append(VeSString.Align("v" + VBIMain.ApplicationVersionGet(), 16, 3)).toString();
	        lo_tmp_tags.put("001B", DisplayFormatar(ls_mensagem));
	    }

        ih_send_buffer = ComandoMontar("CLX", VBIPinpadAbecs.Montar(lo_tmp_tags));

		super.PP_Close_Internal();

	}

	/**
	 * Defaults to CBC when no cipher mode is given.
	 */
	public final void PP_GetTrack(VeSInteger an_transacao_masterkey_dukptindice) throws VeSPinpadCompartilhadoException {
		PP_GetTrack(an_transacao_masterkey_dukptindice, VBISecurity.CIPHER_MODE.CBC);
	}

	/**
	 * Reads tracks with GTK. Request tags are sent only when a crypto mode is set and a key index
	 * is given: tag 0003 is "7" followed by "0" for ECB or "1" for any other mode, and tag 0009
	 * carries the index; otherwise only the command text "GTK" is sent.
	 */
	public final void PP_GetTrack(VeSInteger an_transacao_masterkey_dukptindice, VBISecurity.CIPHER_MODE ao_mode) throws VeSPinpadCompartilhadoException {
		SortedMap<String, String>  lo_tmp_tags = new TreeMap<String, String>();
	    byte[]            lh_receive_buffer = null;
	    
	    if ((in_transacao_cryptograph_mode != null) && (an_transacao_masterkey_dukptindice != null)) {
	    	 lo_tmp_tags.put("0003",new StringBuilder().append("7").append(ao_mode == VBISecurity.CIPHER_MODE.ECB ? "0" : "1").toString());
	      lo_tmp_tags.put("0009", an_transacao_masterkey_dukptindice.format());
	    }
	
	    if(lo_tmp_tags.isEmpty()){
	      lh_receive_buffer = SendReceive("GTK".getBytes());
	    } else {
	      lh_receive_buffer = SendReceive(ComandoMontar("GTK", VBIPinpadAbecs.Montar(lo_tmp_tags)));
	    }
	
	    lo_tmp_tags = VBIPinpadAbecs.Desmontar(lh_receive_buffer);
	
	    // The number (804A) and tracks 2 and 3 (8045, 8046) pass through TrilhaReplace while track
	    // 1 (8044) is kept as received; each replaces the current value only when its tag is
	    // present, and the number is derived from track 1 or track 2 only while it is still null.
	    is_cartao_numero  = lo_tmp_tags.containsKey("804A") ? lo_tmp_tags.get("804A") : is_cartao_numero;
	    is_cartao_numero  = (lo_tmp_tags.containsKey("804A") ? TrilhaReplace(is_cartao_numero) : is_cartao_numero);
	    
	    is_cartao_trilha1 = (lo_tmp_tags.containsKey("8044") ? lo_tmp_tags.get("8044"): is_cartao_trilha1);
	    if (lo_tmp_tags.containsKey("8044") && (is_cartao_numero == null && is_cartao_trilha1.indexOf("^") >= 0)) {
	      is_cartao_numero = is_cartao_trilha1.substring(1,is_cartao_trilha1.indexOf("^"));
	    }
	    
	    is_cartao_trilha2 = (lo_tmp_tags.containsKey("8045") ? lo_tmp_tags.get("8045") : is_cartao_trilha2);
	    
	    if (lo_tmp_tags.containsKey("8045")) {
	    	is_cartao_trilha2 = TrilhaReplace(is_cartao_trilha2);
	    	if(is_cartao_numero == null) {
	    		if((is_cartao_trilha2.indexOf("=") >= 0)) { 
	    			is_cartao_numero = is_cartao_trilha2.substring(0,is_cartao_trilha2.indexOf("="));
	    		}
	    	}
	    }
	    
	    is_cartao_trilha3 = (lo_tmp_tags.containsKey("8046") ? lo_tmp_tags.get("8046") : is_cartao_trilha3);
	    
	    if(lo_tmp_tags.containsKey("8046")){
	    	is_cartao_trilha3 = TrilhaReplace(is_cartao_trilha3);
	    }
	    
	    // Each of these tags is hex-decoded, and a missing or empty tag gives null.
	    ih_ksn_cartao_trilha1 = ((lo_tmp_tags.get("8047") != null) && (!lo_tmp_tags.get("8047").isEmpty())) ? VeSUtil.HexaToByte(lo_tmp_tags.get("8047")) : null;
	    ih_ksn_cartao_trilha2 = ((lo_tmp_tags.get("8048") != null) && (!lo_tmp_tags.get("8048").isEmpty())) ? VeSUtil.HexaToByte(lo_tmp_tags.get("8048")) : null;
	    ih_ksn_cartao_trilha3 = ((lo_tmp_tags.get("8049") != null) && (!lo_tmp_tags.get("8049").isEmpty())) ? VeSUtil.HexaToByte(lo_tmp_tags.get("8049")) : null;
	    ih_ksn_cartao_numero  = ((lo_tmp_tags.get("804B") != null) && (!lo_tmp_tags.get("804B").isEmpty())) ? VeSUtil.HexaToByte(lo_tmp_tags.get("804B")) : null;
	}


    /**
     * Reloads every network's version stamp with GIX when id_rede_versao is known and its entry
     * for an_rede differs from the cached stamp; an_rede must be a valid index into both arrays.
     */
    public final VBIDatetime PP_GetTimeStamp(int an_rede) throws VeSPinpadCompartilhadoException {
  	  if ((id_rede_versao != null) && (!id_rede_versao[an_rede].equals(Map_Table_Version[an_rede]))) {
  	    VBI.Trace("Carregando a versão das tabelas das adquirentes.");
  	    TimeStampGetInternal();
  	  }

      return Map_Table_Version[an_rede];
    }

    /**
     * Maps letter codes to track characters: A becomes ':', B ';', C '<', D '=', and every F and
     * '?' is removed. For example "1234D2512F" becomes "1234=2512".
     */
    private final String TrilhaReplace(String as_cartao_trilha) {
    	as_cartao_trilha = as_cartao_trilha.replace("A", ":");
    	as_cartao_trilha = as_cartao_trilha.replace("B", ";");
    	as_cartao_trilha = as_cartao_trilha.replace("C", "<");
    	as_cartao_trilha = as_cartao_trilha.replace("D", "=");
    	as_cartao_trilha = as_cartao_trilha.replace("F", "");
    	as_cartao_trilha = as_cartao_trilha.replace("?", "");
    	return as_cartao_trilha;
    }

    /**
     * Método para obter dados do cartão a partir do comando GetCardData.
     *
     * @param as_emv_tags Lista das tags a serem solicitadas
     * @throws VeSPinpadCompartilhadoException Exceção genérica com o pinpad
     */
    private final void PP_GetCardData(String as_emv_tags) throws VeSPinpadCompartilhadoException {
        if (as_emv_tags != null) {
            SortedMap<String, String>  lo_tmp_tags        = new TreeMap<String, String>();
            byte[]                lh_receive_buffer = null;

            lo_tmp_tags.put("0004", as_emv_tags);
            lh_receive_buffer = SendReceive(ComandoMontar("GED", VBIPinpadAbecs.Montar(lo_tmp_tags)));
            lo_tmp_tags = VBIPinpadAbecs.Desmontar(lh_receive_buffer);
            // The 8054 value is stored as the bytes of its hex text, not decoded;
            // PP_GetCard_BufferDesformatar decodes it. Missing or empty text gives null.
            ih_transacao_informacao_criptografada = (((lo_tmp_tags.get("8054") != null) && (!lo_tmp_tags.get("8054").isEmpty())) ?
                                                             lo_tmp_tags.get("8054").getBytes() : null);
        }
    }

    /**
     * Every call here drops the prepared command, so later SendReceive calls send their own
     * arguments.
     */
    @Override
    public byte[] Receive(long an_timeout) throws VeSComm.VBICommDisconnectedException, VeSComm.VeSCommNotConnectedException, InterruptedException {
        ih_send_buffer = null;
        return super.Receive(an_timeout);
    }

    @Override
    @Deprecated
    protected final void CardQualifiersSet() {
        // Metodo implementa empty
    }

    /**
     * Synchronized, so concurrent exchanges on one instance do not interleave; the prepared
     * ih_send_buffer takes precedence over the argument whenever it is non-null.
     */
    @Override
    protected synchronized byte[] SendReceive(byte[] ah_send_buffer, boolean ab_blocking) throws VeSPinpadCompartilhadoCommunicationErrorException, VeSPinpadCompartilhadoException {
        byte[] lh_receive_buffer = null;

        if (ih_send_buffer != null) {
            lh_receive_buffer = super.SendReceive(ih_send_buffer, ab_blocking);
        } else {
            lh_receive_buffer = super.SendReceive(ah_send_buffer, ab_blocking);
        }

        return lh_receive_buffer;
    }

    @Override
    public void PP_ChangeParameter(String as_parameter) throws VeSPinpadCompartilhadoException {
        // Metodo implementa empty
    }

    /**
     * With zero or one read entry, the given indexes go to the superclass unchanged. With entries
     * "010202" and "030105", for example, network 1 with AID record "02" and network 3 with AID
     * record "01" are each checked against the same as_aid, the record text converted by
     * AidAbecsStrToIntGet.
     */
    @Override
    public boolean TransacaoSemContatoPermitir(VeSInteger an_indice_rede, VeSInteger an_indice_aid, String as_aid) {
        // With more than one network read, each one is checked in order, and contactless is
        // allowed only when every one of them allows it, as the limit check below requires.
        if (!mapLeitura.isEmpty() && mapLeitura.size() > 1) {
            boolean permitir = true;
            for (String s : mapLeitura) {

                String[] indiceLeituraAid = VeSString.Split(s, 2);
                VeSInteger indiceRede = new VeSInteger(indiceLeituraAid[0]);
                VeSInteger indiceRegistroAid = DalbeTorClientUtil.AidAbecsStrToIntGet(indiceLeituraAid[1]);

                permitir &= super.TransacaoSemContatoPermitir(indiceRede, indiceRegistroAid, as_aid);
            }

            return permitir;
        }

        return super.TransacaoSemContatoPermitir(an_indice_rede, an_indice_aid, as_aid);
    }

    /**
     * With several read entries, the superclass check runs once per entry with that entry's
     * network and AID record and the same amount and AID; with one or none, the given indexes are
     * used.
     */
    @Override
    public void LimiteSuperiorSemContatoConsistir(VeSDecimal an_valor, VeSInteger an_indice_rede, VeSInteger an_indice_aid, String as_aid) {
        if (!mapLeitura.isEmpty() && mapLeitura.size() > 1) {
            boolean permitir = false;
            for (String s : mapLeitura) {

                String[] indiceLeituraAid = VeSString.Split(s, 2);
                VeSInteger indiceRede = new VeSInteger(indiceLeituraAid[0]);
                VeSInteger indiceRegistroAid = DalbeTorClientUtil.AidAbecsStrToIntGet(indiceLeituraAid[1]);

                super.LimiteSuperiorSemContatoConsistir(an_valor, indiceRede, indiceRegistroAid, as_aid);
            }
            return;
        }

        super.LimiteSuperiorSemContatoConsistir(an_valor, an_indice_rede, an_indice_aid, as_aid);
    }

    /**
     * For each read entry, finds the first configuration whose EMV identification equals the
     * entry's network and adds "rede-versao" built from it; entries with no match add nothing.
     * After a failed read the list is empty, and only before any read does the superclass answer.
     */
    @Override
    public List<String> getRedes() {
        if (mapLeitura != null) {
            DalbeTorConfiguracaoData dalbeTorConfiguracaoData = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet();
            List<String> redesPinpad = new ArrayList<String>();

            for (String s : mapLeitura) {
                String[] indiceLeituraAid = VeSString.Split(s, 2);
                VeSInteger indiceRede = new VeSInteger(indiceLeituraAid[0]);

                for (int i = 0; i < dalbeTorConfiguracaoData.io_cfg_parametro.length; i++) {
                    if (dalbeTorConfiguracaoData.io_cfg_parametro[i].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && indiceRede.compareTo(dalbeTorConfiguracaoData.io_cfg_parametro[i].io_valor_loja_rede.io_configuracao.in_emv_identificacao) == 0) {
                        redesPinpad.add(new StringBuilder(String.valueOf(dalbeTorConfiguracaoData.io_cfg_parametro[i].io_valor_loja_rede.is_rede)).append("-").append(dalbeTorConfiguracaoData.io_cfg_parametro[i].io_valor_loja_rede.is_rede_versao).toString());
                        break;
                    }
                }
            }

            return redesPinpad;
        }

        return super.getRedes();
    }

}
