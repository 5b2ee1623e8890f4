package dalbetor.client.device;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{

    public class DalbeTorCartaoException extends VeSPinpadCompartilhadoException
    {

        public static final int CODE_PORTABLE_NAME_INVALID = 1;
        public static final int CODE_NO_SEPARATOR = 2;
        public static final int CODE_NUMBER_NOT_FOUND_TRACK1 = 3;

        protected DalbeTorCartaoException(final String as_message)
        {
            super(as_message);
        }

        protected DalbeTorCartaoException(final Throwable ao_th_cause)
        {
            super(ao_th_cause);
        }

        public DalbeTorCartaoException(final String as_message, final Throwable ao_th_cause)
        {
            super(as_message, ao_th_cause);
        }

        protected DalbeTorCartaoException(final String as_message, final int an_code)
        {
            super(as_message, an_code);
        }
    }
    public VeSInteger in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
    protected static final DalbeTorMessageOld MESSAGE_PP_GETCARD_ERROR = DalbeTorMessageOld.MessageGet(41);
    protected DalbeTorClientTransactionManager io_transaction_manager = null;
    protected static final DalbeTorMessageOld MESSAGE_INVALID_TRAIL = DalbeTorMessageOld.MessageGet(45);

    private DalbeTorPinpadStatistical io_pinpad_statistical_section = null;

    public boolean ib_remove_card_request = false;


    protected final void PP_GetCardProcessarInternal(String as_screen_message, VeSInteger an_acquirer, String[] as_acquirer_index_AID) throws VeSPinpadCompartilhadoException, Exception
    {

        try
        {
            // Per-read state is reset first so values from an earlier card never leak into this
            // transaction when the read fails part-way.
            this.ib_transacao_senha_offline_verificada = false;
            this.id_cartao_validade = null;
            this.in_cartao_nacionalidade = CARTAO_NACIONALIDADE_INVALIDA;
            this.ib_transacao_senha_dispositivo_movel_verificada = false;
            // Taken before the inner try so the catch blocks below can record the fallback kind on
            // the same card record.
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
            try
            {
                // Passed as null, so the base read gets no per-network AID list from this class.
                final String[] ls_lst_aid_rede = null;

                // The third argument nests conditionals; reading from the outside in: a null
                // transaction type yields 99. Pre-authorization request or capture yields 1. Any
                // other type that is neither sale nor cancellation, or that has no card or card
                // type, yields 99. Otherwise debit yields 2, credit yields 1, and anything else
                // 99.
                super.PP_GetCard(as_screen_message,
                        this.io_transaction_manager.TransactionGet().ValorTotalGet(),
                        (this.io_transaction_manager.TransactionGet().is_tipo != null) ? (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.io_transaction_manager.TransactionGet().is_tipo)) ? !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(this.io_transaction_manager.TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) || this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() == null|| this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo == null ? new VeSInteger(99L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo) ? new VeSInteger(2L) : (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) ? new VeSInteger(1L) : new VeSInteger(99L):new VeSInteger(1L) : new VeSInteger(99L),
                        an_acquirer, ls_lst_aid_rede);
                lo_transacao_cartao.in_cartao_tipo_leitura = this.in_cartao_tipo;
                if (this.in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
                {
                    this.ib_remove_card_request = false;

                    lo_transacao_cartao.is_entrada = "Magnético";

                    // A chip read status of 1 or 2 on a magnetic read marks the transaction as a
                    // fallback from chip.
                    if (this.in_cartao_chip_leitura_situacao == 1 || this.in_cartao_chip_leitura_situacao == 2)
                    {
                        lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                    }
                }
                else
                {
                    if (this.in_cartao_tipo ==  CARTAO_TIPO_EASY_ENTRY || this.in_cartao_tipo ==  CARTAO_TIPO_EMV || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V1 || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V3)
                    {
                        this.ib_remove_card_request = true;
                        // The network name and version come from the card only when the layout is
                        // not 1; with layout 1 the transaction keeps its existing values.
                        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() != 1)
                        {
                            final String[] redeVersao = getAquirerNameVersion(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
                            this.io_transaction_manager.TransactionGet().is_rede = redeVersao[0];
                            this.io_transaction_manager.TransactionGet().is_rede_versao = redeVersao[1];
                        }

                        lo_transacao_cartao.is_entrada = "Circuito Integrado";

                        PrioridadeVSPagueIdentificar();

                        // An application type of 1 maps to credit, and any other value maps to
                        // debit.
                        lo_transacao_cartao.is_tipo = (this.in_cartao_aplicacao_tipo == 1) ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                    }
                    else if ((this.in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) || (this.in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS))
                    {
                        // Contactless cards are not left in the reader, so no removal prompt is
                        // requested, unlike the contact chip branch above.
                        this.ib_remove_card_request = false;
                        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() != 1)
                        {
                            final String[] redeVersao = getAquirerNameVersion(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
                            this.io_transaction_manager.TransactionGet().is_rede = redeVersao[0];
                            this.io_transaction_manager.TransactionGet().is_rede_versao = redeVersao[1];
                        }

                        lo_transacao_cartao.is_entrada = "Contactless";
                        PrioridadeVSPagueIdentificar();
                        lo_transacao_cartao.is_tipo = (this.in_cartao_aplicacao_tipo == 1) ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                    }
                    else
                    {
                        // Any read type not handled above is rejected here, before the card number
                        // or tracks are used.
                        throw new VeSPinpadCompartilhadoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_PP_GETCARD_ERROR, false));
                    }
                }

                if (this.is_cartao_numero == null)
                {
                    throw new VeSPinpadCompartilhadoMagneticCardDataErrorException("ERRO DE LEITURA TENTE NOVAMENTE\n\nErro de leitura do cartão magnético");
                }
                else
                {
                    // Remove espaços do número do cartão.
                    this.is_cartao_numero = this.is_cartao_numero.replace(" ", "");

                    if (this.in_cartao_tipo ==  CARTAO_TIPO_EASY_ENTRY || this.in_cartao_tipo ==  CARTAO_TIPO_EMV || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V1 || this.in_cartao_tipo ==  CARTAO_TIPO_TIBC_V3)
                    {
                        // Only contact chip reads strip every "F" from the number, for example
                        // "5100000000000000FFF" becomes "5100000000000000". Magnetic and
                        // contactless numbers keep them.
                        this.is_cartao_numero = this.is_cartao_numero.replaceAll("F", "");
                    }
                }
            }
            catch (final VeSPinpadCompartilhadoCardApplicationUnavailableException ex)
            {
                this.ib_remove_card_request = true;
                lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                throw ex;
            }
            catch (final VeSPinpadCompartilhadoCardApplicationUnauthorizedException ex)
            {
                this.ib_remove_card_request = true;
                lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                throw ex;
            }
            catch (final VeSPinpadCompartilhadoException ex)
            {
                if (ex instanceof VeSPinpadCompartilhadoCanceledException)
                {
                    this.ib_remove_card_request = false;
                }
                if (this.in_cartao_chip_leitura_situacao != 0)
                {
                    lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                }
                if (this.in_cartao_tarja_leitura_situacao != 0)
                {
                    lo_transacao_cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_MAGNETICO);
                }
                throw ExceptionDefaultGet(ex);
            }

            boolean lb_trilha1_desmontou = false;
            boolean lb_trilha2_desmontou = false;

            // Tenta desmontar trilha 1.
            if (this.is_cartao_trilha1 != null && this.is_cartao_trilha1.length() > 0)
            {
                try
                {
                    Trilha1Desmontar();
                    lb_trilha1_desmontou = true;
                }
                catch (final Exception ex)
                {
                    LOGGER.error("error", ex);
                    // A track 1 that fails to parse is dropped, so it is not stored as card data
                    // below.
                    this.is_cartao_trilha1 = null;
                }
            }

            // Tenta desmontar trilha 2.
            if (this.is_cartao_trilha2 != null && this.is_cartao_trilha2.length() > 0)
            {
                try
                {
                    this.Trilha2Desmontar();
                    lb_trilha2_desmontou = true;
                }
                catch (final DalbeTorCartaoException ex)
                {
                    LOGGER.warn("problema ao desmontar trilha 2", ex);

                    throw ex;
                }
                catch (final Exception ex)
                {
                    LOGGER.error("error", ex);
                }
            }

            // At least one track must parse; with both empty or both invalid the read fails with
            // the invalid-track message.
            if (!lb_trilha1_desmontou && !lb_trilha2_desmontou)
            {
                throw new VeSPinpadCompartilhadoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(MESSAGE_INVALID_TRAIL, false));
            }

            if ("Magnético".equals(lo_transacao_cartao.is_entrada))
            {
                this.ib_remove_card_request = false;
            }
            else
            {
                // BINProcessar runs only for chip and contactless entries; magnetic reads skip it.
                BINProcessar();
            }

            // The card number filter runs only for typed and magnetic entries.
            if ("Digitado".equals(lo_transacao_cartao.is_entrada) || "Magnético".equals(lo_transacao_cartao.is_entrada))
            {
                // Verifica se o número de cartão está nos parâmetros.
                this.io_transaction_manager.io_datastore.CartaoNumeroParametroFiltrar(this.is_cartao_numero);
            }

            lo_transacao_cartao.is_cartao_aplicacao_titulo = this.is_cartao_aplicacao_titulo;
            lo_transacao_cartao.is_cartao_numero = this.is_cartao_numero;
            // is_cartao_numero is non-null here, because a null number was rejected after the
            // read.
            lo_transacao_cartao.ih_cartao_numero = this.is_cartao_numero.getBytes();
            lo_transacao_cartao.is_nome = this.is_cartao_nome;
            lo_transacao_cartao.ih_cartao_trilha1 = (this.is_cartao_trilha1 != null) ? this.is_cartao_trilha1.trim().getBytes() : null;
            lo_transacao_cartao.ih_cartao_trilha2 = (this.is_cartao_trilha2 != null) ? this.is_cartao_trilha2.trim().getBytes() : null;
            lo_transacao_cartao.in_cartao_tipo_leitura = this.in_cartao_tipo;
            // A PAN sequence number of zero is stored as null, the same as an absent one.
            lo_transacao_cartao.in_pan_sequence_number = (this.in_pan_sequence_number != null && this.in_pan_sequence_number.compareTo(0L) != 0) ? this.in_pan_sequence_number : null;
            // in_cartao_country_issuer is dereferenced without a null check, so it must be set
            // before this point. A zero value is stored as null.
            lo_transacao_cartao.in_cartao_country_issuer = (this.in_cartao_country_issuer.intValue() != 0) ? this.in_cartao_country_issuer : null;
            lo_transacao_cartao.in_cartao_tipo_dispositivo = this.in_tipo_dispositivo;// Tipo de dispositivo.
            lo_transacao_cartao.is_cartao_rede_adquirente_informacao = this.is_cartao_rede_adquirente_informacao;

            if (this.io_pinpad_statistical_section != null)
            {
                if (this.in_cartao_tipo == CARTAO_TIPO_MAGNETIC)
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_magnetico_lido++;
                }
                else
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_chip_lido++;
                }
            }
        }
        catch (final VeSPinpadCompartilhadoCanceledException ex)
        {
            throw ex;
        }
        catch (final DalbeTorCartaoException ex)
        {
            throw ex;
        }
        catch (final VeSPinpadCompartilhadoException ex)
        {
            if (this.io_pinpad_statistical_section != null)
            {
                if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_magnetico_erro_leitura++;
                }
                else if (ex instanceof VeSPinpadCompartilhadoChipCardUserError)
                {
                    this.io_pinpad_statistical_section.in_quantidade_cartao_chip_erro_leitura++;
                }
                else
                {
                    LOGGER.error(DalbeTorMessageOld.MessageGet(41).toString());
                }
            }
            // A magnetic data error is reported as a processing exception with message 41, and the
            // entry is marked as magnetic even if the read had set another value.
            if (ex instanceof VeSPinpadCompartilhadoMagneticCardDataErrorException)
            {
                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada = "Magnético";
                throw new DalbeTorProcessamentoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(41), false));
            }
            throw ex;
        }
    }


    /**
     * Tells whether a read failure on the given interface allows a fallback. Only EMV contact and
     * EMV contactless reads can return true; any other read type returns false.
     */
    private boolean LeituraFallback(final Exception ex, final VeSInteger cartao_leitura_tipo)
    {
        if (CARTAO_TIPO_EMV.compareTo(cartao_leitura_tipo) == 0)
        {
            if (ex instanceof VeSPinpadCompartilhadoCardErrorException || ex instanceof VeSPinpadCompartilhadoCardDumbException || ex instanceof VeSPinpadCompartilhadoSamErrorException || ex instanceof VeSPinpadCompartilhadoErrorFallBackException || ex instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException)
            {
                return true;
            }
            return false;
        }
        else if (CARTAO_TIPO_EMV_CONTACTLESS.compareTo(cartao_leitura_tipo) == 0)
        {
            if (ex instanceof VeSPinpadCompartilhadoCardContactlessInvalidateException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessProblemException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException
                    || ex instanceof VeSPinpadCompartilhadoCardContactlessInterfaceChangeException)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True for the same contactless failures that LeituraFallback accepts for contactless reads,
     * whatever the read type.
     */
    private boolean ContactlessLeituraFalhaContinuar(final Exception ex)
    {
        if (ex instanceof VeSPinpadCompartilhadoCardContactlessInvalidateException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessProblemException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException
                || ex instanceof VeSPinpadCompartilhadoCardContactlessInterfaceChangeException)
        {
            return true;
        }
        return false;
    }


    /**
     * Wraps the int flags in VeSInteger for the base event wait.
     */
    public void PP_GetChekEvent(final String as_screen_message, final int an_key_pressed, final int an_card_magnetic_read, final int an_card_chip_read, final int an_card_contactless_read) throws VeSPinpadCompartilhadoException, Exception
    {
        super.PP_GetChekEvent(as_screen_message, new VeSInteger(an_key_pressed), new VeSInteger(an_card_magnetic_read), new VeSInteger(an_card_chip_read), new VeSInteger(an_card_contactless_read));
    }
  
    /**
     * Fails with a model exception when the PIN-Pad model is not registered. Without a transaction
     * manager, no check or copy is done.
     */
    @Override
    public void PP_GetInfo() throws VeSPinpadCompartilhadoException
    {
        super.PP_GetInfo();

        if (this.io_transaction_manager != null)
        {
            if (!this.io_transaction_manager.DatastoreGet().PinPadModeloCadastroVerificar(this))
            {
                throw new VeSPinpadCompartilhadoModelInvalidException(new StringBuilder("PIN-Pad ").append(this.is_pinpad_hardware_modelo).append(" não cadastrado").toString());
            }

            // Copies the hardware and network details reported by the PIN-Pad into the terminal
            // configuration.
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_fabricante = this.is_pinpad_fabricante_nome;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.ib_leitor_contactless = this.ib_pinpad_hardware_contactless;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_modelo = this.is_pinpad_hardware_modelo;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_memoria = this.is_pinpad_hardware_memoria;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_firmware_versao = this.is_pinpad_firmware_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_especificacao_versao = this.is_pinpad_especificacao_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_aplicacao_versao = this.is_pinpad_aplicacao_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_numero_serie = this.is_pinpad_numero_serie;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_nome = this.is_rede_nome;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_aplicacao_versao = this.is_rede_aplicacao_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_kernel_versao = this.is_rede_kernel_versao;
            this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.is_rede_adquirente_informacao_proprietaria = this.is_rede_adquirente_informacao_proprietaria;
        }
    }

    /**
     * <b>Função: <b><br/>
     * Teste de PIN-Pad.<br/>
     * Recupera a chave DUKPT configurada e obtém do PIN-Pad a identificação DUKPT,<br/>
     * que é guardada na transação corrente (exceto na troca de senha).<br/>
     */
    public final void GetDukptTest()
    {
        try
        {
            // io_transaction_manager is dereferenced here without the null check used below, so it
            // must be set before this call.
            final DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_key_Dukpt = this.io_transaction_manager.io_datastore.CryptographPasswordDukptGet();
            // With no DUKPT key configured, nothing is read from the PIN-Pad.
            if (lo_key_Dukpt != null)
            {
                PP_GetDukpt(lo_key_Dukpt.in_criptografia_tipo, lo_key_Dukpt.in_master_key_index);
                if(io_transaction_manager != null && io_transaction_manager.TransactionGet() != null && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(this.io_transaction_manager.TransactionGet().is_tipo))
                {
                    this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = this.ih_transacao_chave_criptografica_identificacao;
                }
            }
        }
        catch (final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex_1)
        {
            LOGGER.error("error", ex_1);
        }
        catch (final VeSPinpadCompartilhadoException ex_2)
        { 
        	LOGGER.error("error", ex_2);
        }
    }


    /**
     * Converts PIN-Pad errors through ExceptionDefaultGet so callers receive the default mapping.
     */
    @Override
    public void PP_GetDukpt(VeSInteger an_cryptograph_mode,
			VeSInteger an_masterkey_dukpt_indice) throws VeSPinpadCompartilhadoException {
    	try
    	{
            super.PP_GetDukpt(an_cryptograph_mode, an_masterkey_dukpt_indice);
    	}
    	catch (final VeSPinpadCompartilhadoException ex)
    	{
    		throw ExceptionDefaultGet(ex);
    	}
    	
	}
       

    /**
     * Same conversion as PP_GetDukpt, applied to the key read.
     */
    @Override
    public final void PP_GetKey(final String as_message_operator, final String as_message_client) throws VeSPinpadCompartilhadoException, Exception
    {

        try
        {
            super.PP_GetKey(as_message_operator, as_message_client);
        }
        catch (final VeSPinpadCompartilhadoException ex)
        {
            throw ExceptionDefaultGet(ex);
        }
    }

    
    /**
     * retorna se o cartão deve se removido ou não 
     * @return true se o cartão deve ser removido
     */
    public final boolean CartaoRemoverVerificar()
    {
        return this.ib_remove_card_request;
    }

}
