package dalbetor.client.interaction;
import java.util.ArrayList;
import java.util.List;

import lib.VBI;
import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VBICommSerialConfiguration;
import lib.comm.structure.VBICommSerialConfigurationAbstract;
import lib.comm.structure.VeSCommConfiguration;
import lib.comm.structure.VeSCommSerialConfiguration;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.device.DeviceProgressCallback;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException;
import lib.file.VBIFile;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.xml.VBIXml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.client.ProgressCallback;
import dalbetor.client.device.VSPaguePinpadAbecs;
import dalbetor.client.device.VSPaguePinpadDriver;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.comm.VSPagueClientCommPinpad;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException;
import dalbetor.structure.DalbeTorTransacao;

/**
 *
 * @brief Gerenciamento e processamento de transação realizada via Cliente
 *
 */
public final class DalbeTorClientTransactionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);
    public final DalbeTorClient io_client;
    private DalbeTorTransacao io_transaction;
    public DalbeTorClientToServer io_client_to_server;
    public final ArrayList<DalbeTorPinpad> io_arl_pinpad = new ArrayList<DalbeTorPinpad>();
    public DalbeTorConfiguracaoClient io_datastore;
    public boolean ib_falha_pinpad = false;
    /**
     * Guards the key-injection and statistics sends in transacaoPinpadComunicacaoIniciar so they
     * run at most once per manager instance, after the first PIN-Pad setup.
     */
    private int xxx = 0; //Seta 1 após injetar a primeira vez, para não mandar de novo

    /**
     *
     * @brief Inicia a comunicação com o PIN-Pad do terminal para executar a
     * transação
     *
     * @throws Exception
     *
     */
    public final void transacaoPinpadComunicacaoIniciar() throws Exception {
        // Proceeds only when a PIN-Pad is installed with a model set and a transaction exists, and
        // the transaction needs the device: no card yet, a card not keyed in, or a keyed-in card
        // whose data must be encrypted by the PIN-Pad. Any other case clears the client's PIN-Pad
        // in the else branch.
        if ((this.io_datastore.PinpadInstaladoVerificar()) && this.io_datastore.TerminalPinpadModeloGet() != null && io_transaction != null && (io_transaction.TransacaoCartaoGet() == null || (!"Digitado".equals(io_transaction.TransacaoCartaoGet().is_entrada) || ("Digitado".equals(io_transaction.TransacaoCartaoGet().is_entrada) && this.isTransacaoDigitadaNecessitaPinpadCriptografarDados()))) && !this.TransacaoNaoNecessitaPinpadGet()) {

            // Closes an already-open PIN-Pad so the next block reopens it through PinpadConectar;
            // a transaction never reuses a session left open by the previous one.
            if (this.io_client.PinpadGet() != null && this.io_client.PinpadGet().Connected()) {
                this.io_client.PinpadGet().PP_Close();
            }

            if (this.io_client.PinpadGet() != null && !this.io_client.PinpadGet().Connected()) {
                try {
                    this.PinpadConectar();
                } catch (Exception ex) {
                    LOGGER.error("Problema ao conectar no PIN-Pad: ", ex);
                    // On a failed reconnect the current PIN-Pad is dropped and the candidate list
                    // rebuilt from configuration, then one more connect is tried; a second failure
                    // propagates to the caller.
                    this.io_client.PinpadSet(null);
                    this.PinpadConfigurar();
                    this.PinpadConectar();
                }
            }

            // Empty list and no current PIN-Pad means nothing has been configured yet, so
            // candidates are built and probed. With candidates left from an earlier run, the first
            // one, where a successful connect moves the working device, is reused.
            if (this.io_client.PinpadGet() == null && this.io_arl_pinpad.size() == 0) {
                this.PinpadConfigurar();
                this.PinpadConectar();
            } else {
                if (this.io_client.PinpadGet() == null && this.io_arl_pinpad.size() > 0) {
                    this.io_client.PinpadSet(this.io_arl_pinpad.get(0));
                    if (!this.io_client.PinpadGet().Connected()) {
                        this.PinpadConectar();
                    }
                }
            }

            // Tries each candidate in order and stops at the first one that shows the application
            // name and loads its tables; a shared-library failure only flags ib_falha_pinpad and
            // moves to the next one.
            for (int ln_index_pinpad = 0; ln_index_pinpad < this.io_arl_pinpad.size(); ln_index_pinpad++) {
                try {

                    DalbeTorPinpad lo_pinpad = this.io_arl_pinpad.get(ln_index_pinpad);
                    if (io_transaction != null) {
                        this.AplicacaoNomePINPadExibir(lo_pinpad, this.io_transaction.is_automacao_nome_pinpad,
                                this.io_transaction.is_automacao_versao);
                    }
                    this.PinpadTabelasCarregar(lo_pinpad);
                    break;
                } catch (VeSPinpadCompartilhadoException ex) {
                    ib_falha_pinpad = true;
                    VBI.Trace(String.format("%s: %s", this.getTransactionId(), VeSException.MessageGet(ex)));
                }
            }

            // Sends key injection before statistics; both run only on the first successful pass,
            // as the flag is set right after them.
            if (xxx == 0) {
                this.TransacaoInjecaoChaveEnviar();
                this.TransacaoEstatisticaEnviar();
                xxx = 1;
            }

        } else {
            this.io_client.PinpadSet(null);
        }
    }

    /**
     *
     * @brief Configura o PIN-Pad a partir da configuração armazenada
     *
     * @throws Exception
     *
     */
    private final void PinpadConfigurar() throws Exception {
        // Rebuilds the candidate list from scratch; ib_falha_pinpad starts false and is set true
        // only when a local device is expected, so a missing install is not reported as a failure.
        this.io_arl_pinpad.clear();
        ib_falha_pinpad = false;

        if (this.io_client.ConnectionMainGet() == null) {
            if ((this.io_datastore.PinpadInstaladoVerificar()) && !this.io_datastore.TerminalPinpadModeloGet().isEmpty()) {
                ib_falha_pinpad = true;

                String ls_xml_class = VBICommSerialConfiguration.class.getSimpleName();
                // Replaces the older serial configuration tag name with the newer one so the XML
                // is read by the newer serial class. indexOf must be above 0, so a tag at the very
                // start of the string is left unchanged.
                String ls_xml_serial = (this.TerminalConfiguracaoGet().XmlComunicacaoGet() != null && this.TerminalConfiguracaoGet().XmlComunicacaoGet().indexOf(VeSCommSerialConfiguration.class.getSimpleName().toString()) > 0)
                        ? this.TerminalConfiguracaoGet().XmlComunicacaoGet().replace(VeSCommSerialConfiguration.class.getSimpleName().toString(), VBICommSerialConfiguration.class.getSimpleName().toString())
                        : this.TerminalConfiguracaoGet().XmlComunicacaoGet();

                String[] ls_xml_serial_configuration = VBIXml.XmlListFound(ls_xml_serial, VBICommSerialConfiguration.class);
                // The newer class is used when exactly one matching serial block is found;
                // ls_xml_class already holds the same name, so this branch only adds the log line.
                if (ls_xml_serial_configuration.length == 1) {
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), "Usando a nova biblioteca de comunicação com o PIN-Pad"));
                    ls_xml_class = VBICommSerialConfiguration.class.getSimpleName();
                }

                String ls_xml_comunicacao_serial = this.PINPadXmlFormatter(ls_xml_class,
                        new StringBuilder("<").append(ls_xml_class).append(">").toString(),
                        new StringBuilder("</").append(ls_xml_class).append(">").toString(), ls_xml_serial);
                String ls_xml_comunicacao_socket = this.PINPadXmlFormatter(VeSCommSocketConfiguration.class.getSimpleName(),
                        new StringBuilder("<").append(VeSCommSocketConfiguration.class.getSimpleName()).append(">").toString(),
                        new StringBuilder("</").append(VeSCommSocketConfiguration.class.getSimpleName()).append(">").toString(),
                        this.TerminalConfiguracaoGet().XmlComunicacaoGet());

                VBICommSerialConfigurationAbstract lo_serial_configuration = (VBICommSerialConfigurationAbstract) VeSCommConfiguration.Factory(ls_xml_comunicacao_serial);
                VeSCommSocketConfiguration lo_socket_configuration = new VeSCommSocketConfiguration(ls_xml_comunicacao_socket);

                // With no serial port and an incomplete socket host/port, every serial port
                // reported by the system becomes a candidate. Each gets a fresh configuration
                // parsed from the same XML so ports do not share one object. Names containing
                // "LPT" are skipped as parallel ports.
                if ((lo_serial_configuration.is_port == null) && (lo_socket_configuration.is_host == null || lo_socket_configuration.in_port == null)) {
                    String[] ls_port_identifier = lo_serial_configuration.PortsGet();
                    LOGGER.info(String.format("%s", new StringBuilder("Portas seriais encontradas: ").append(VeSUtil.ArrayToString(ls_port_identifier)).toString()));
                    if (ls_port_identifier.length > 0) {
                        for (int ln_1 = 0; ln_1 < ls_port_identifier.length; ln_1++) {
                            lo_serial_configuration = (VBICommSerialConfigurationAbstract) VeSCommConfiguration.Factory(ls_xml_comunicacao_serial);
                            lo_serial_configuration.is_port = ls_port_identifier[ln_1];
                            lo_serial_configuration.XmlClose(false);
                            if (!lo_serial_configuration.is_port.contains("LPT")) {
                                this.PinpadAdicionar(lo_serial_configuration);
                            }
                        }
                    }
                } else if ((lo_socket_configuration.is_host != null) && (lo_socket_configuration.in_port != null)) {
                    this.PinpadAdicionar(lo_socket_configuration);
                } else {
                    this.PinpadAdicionar(lo_serial_configuration);
                }
            }
        } else {
            // With a main connection the PIN-Pad is reached through that connection, not probed
            // locally.
            this.PinpadAdicionar(new VSPagueClientCommPinpad(this.io_client.getClientId(), this.io_client.ConnectionMainGet()));
        }
    }

    /**
     *
     * @brief Inclue parâmetros de configuração necessários para conexão com o
     * PIN-Pad
     *
     * @param ao_comm Classe com parâmetros de configuração.
     *
     * @throws VeSPinpadCompartilhadoException
     * @throws Exception
     *
     */
    private final void PinpadAdicionar(VeSComm ao_comm) throws Exception {
        // TEF Oculto hides the progress window even when the client is visible.
        boolean tefVisible = DalbeTorClient.VISIBLE;
        if (tefVisible && this.isTefOculto()) {
            tefVisible = false;
            LOGGER.info("Funcionalidade TEF Oculto ATIVADA");
        }

        final DeviceProgressCallback pinpadProgressCallback = new ProgressCallback(
                new ClientWindowProgress("Processo de Comunicação com o PIN-Pad", null,
                        ClientMensagem.processondoPinpad.mensagem(), false, tefVisible));

        // The automation driver gets a driver-backed PIN-Pad; otherwise the ABECS library is
        // chosen only when ib_biblioteca_abecs is explicitly true. Outside ABECS, a current
        // PIN-Pad with an equal configuration is reused instead of being recreated, so its open
        // state is kept.
        if (!(this.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver)) {
            if (this.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.ib_biblioteca_abecs != null && this.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.ib_biblioteca_abecs) {
                this.io_arl_pinpad.add(this.io_arl_pinpad.size(), new VSPaguePinpadAbecs(this, ao_comm, pinpadProgressCallback));
            } else {
                this.io_arl_pinpad.add(this.io_arl_pinpad.size(),
                        (this.io_client.PinpadGet() != null
                        && this.io_client.PinpadGet().ConfigurationGet().equals(ao_comm.ConfigurationGet())) ? this.io_client.PinpadGet()
                        : new DalbeTorPinpad(this, ao_comm, pinpadProgressCallback));
            }
        } else {
            this.io_arl_pinpad.add(this.io_arl_pinpad.size(),
                    (this.io_client.PinpadGet() != null
                    && this.io_client.PinpadGet().ConfigurationGet().equals(ao_comm.ConfigurationGet())) ? this.io_client.PinpadGet()
                    : new VSPaguePinpadDriver(this, ao_comm, pinpadProgressCallback));
        }
        LOGGER.debug("{}: {}", this.io_client.getClientId(), new StringBuilder("Dispositivo \"").append(ao_comm).append("\" adicionado à lista").toString());
    }

    /**
     *
     * @brief Cria a classe de conexão com o PIN-Pad
     *
     * @param ao_configuration Classe com parâmetros de configuração.
     *
     * @throws VeSPinpadCompartilhadoException
     * @throws Exception
     *
     */
    private final void PinpadAdicionar(VeSCommConfiguration ao_configuration) throws Exception {
        VeSComm lo_client_comm = new VSPagueClientCommPinpad(this.io_client.getClientId(), ao_configuration);
        this.PinpadAdicionar(lo_client_comm);
    }

    /**
     *
     * @brief Estabelece e valida a comunicação com o PIN-Pad do terminal.
     *
     * @throws dalbetor.structure.DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
     * @throws lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
     * @throws java.lang.InterruptedException
     *
     */
    private final void PinpadConectar() throws DalbeTorConfiguracaoPesquisarException, VeSPinpadCompartilhadoException, InterruptedException {
        List<VeSPinpadCompartilhadoException> lo_lst_exception = new ArrayList<VeSPinpadCompartilhadoException>();

        // Local detection runs only with no current PIN-Pad and no main connection; if none is
        // found the list is emptied, so the loop below does nothing.
        if (this.io_client.PinpadGet() == null && this.io_client.ConnectionMainGet() == null) {
            this.detectarPinpadsConectado(this.io_arl_pinpad, this.io_client, lo_lst_exception);
            if (this.io_client.PinpadGet() == null) {
                this.io_arl_pinpad.clear();
            }
        }

        LOGGER.debug(String.format("%s: %s %s", this.getTransactionId(), "Quantidade de portas pin-pads restantes: ", this.io_arl_pinpad.size()));

        // Opens candidates in order until one succeeds. The winner is moved to index 0, so later
        // callers that take get(0) find the working device.
        for (int ln_index_pinpad = 0; ln_index_pinpad < this.io_arl_pinpad.size(); ln_index_pinpad++) {
            DalbeTorPinpad lo_pinpad = this.io_arl_pinpad.get(ln_index_pinpad);
            try {
                if (this.io_client_to_server.io_client_automation_interaction != null) {
                    lo_pinpad.addObserver(io_client_to_server.io_client_automation_interaction);
                }

                if (lo_pinpad instanceof VSPaguePinpadAbecs) {
                    LOGGER.info(String.format("%s: %s", this.getTransactionId(), "Biblioteca ABECS"));
                } else {
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), "Biblioteca Compartilhada"));
                }

                // A main connection means the device is opened in file mode, not directly.
                if (io_client.ConnectionMainGet() == null) {
                    lo_pinpad.PP_Open();
                } else {
                    lo_pinpad.PP_Open_File();
                }

                this.io_client.PinpadSet(lo_pinpad);
                this.io_arl_pinpad.remove(lo_pinpad);
                this.io_arl_pinpad.add(0, lo_pinpad);
                this.ib_falha_pinpad = false;

                // Logs the key map entries for master-key and DUKPT 3DES, PIN and data, as
                // returned by MapaChaveGet.
                LOGGER.debug(String.format((new StringBuilder("MK 3DES PIN    : ").append(lo_pinpad.MapaChaveGet(1, 0, 13))).toString()));
                LOGGER.debug(String.format((new StringBuilder("MK 3DES DATA   : ").append(lo_pinpad.MapaChaveGet(1, 1, 13))).toString()));
                LOGGER.debug(String.format((new StringBuilder("DUKPT 3DES PIN : ").append(lo_pinpad.MapaChaveGet(3, 0, 13)).toString())));
                LOGGER.debug(String.format((new StringBuilder("DUKPT 3DES DATA: ").append(lo_pinpad.MapaChaveGet(3, 1, 13)).toString())));

                // Debug output also includes the full key map; the other branch leaves it out,
                // though it too logs only at debug level.
                if (LOGGER.isDebugEnabled()) {
                    Object[] lo_info_pinpad = new Object[]{lo_pinpad.is_pinpad_fabricante_nome,
                        lo_pinpad.is_pinpad_hardware_modelo,
                        lo_pinpad.is_pinpad_especificacao_versao,
                        lo_pinpad.is_pinpad_aplicacao_versao,
                        lo_pinpad.is_pinpad_numero_serie,
                        lo_pinpad.is_pinpad_hardware_memoria,
                        lo_pinpad.is_pinpad_firmware_versao,
                        lo_pinpad.MapaChaveGet()};
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), new StringBuilder("Informações sobre o PIN-Pad:\n").append(VeSUtil.ArrayToString((Object[]) VeSUtil.ArrayNullRemove(lo_info_pinpad), "\n")).toString()));
                } else {
                    Object[] lo_info_pinpad = new Object[]{lo_pinpad.is_pinpad_fabricante_nome,
                        lo_pinpad.is_pinpad_hardware_modelo,
                        lo_pinpad.is_pinpad_especificacao_versao,
                        lo_pinpad.is_pinpad_aplicacao_versao,
                        lo_pinpad.is_pinpad_numero_serie,
                        lo_pinpad.is_pinpad_hardware_memoria,
                        lo_pinpad.is_pinpad_firmware_versao};
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), new StringBuilder("Informações sobre o PIN-Pad:\n").append(VeSUtil.ArrayToString((Object[]) VeSUtil.ArrayNullRemove(lo_info_pinpad), "\n")).toString()));
                }
                break;
            } catch (VeSPinpadCompartilhadoException ex) {
                this.ib_falha_pinpad = true;
                // Only locally attached devices are disconnected on failure; a device reached
                // through the main connection is left alone. Every failure is kept so all of them
                // can be logged together.
                if (lo_pinpad != null && this.io_client.ConnectionMainGet() == null) {
                    lo_pinpad.Disconnect();
                }
                lo_lst_exception.add(ex);
                VBI.Trace(String.format("%s: %s", this.getTransactionId(), VeSException.MessageGet(ex)));
            } catch (Exception e) {
                this.ib_falha_pinpad = true;
                if (lo_pinpad != null && this.io_client.ConnectionMainGet() == null) {
                    lo_pinpad.Disconnect();
                }
                lo_lst_exception.add(new VeSPinpadCompartilhadoException(e));
                VBI.Trace(String.format("%s: %s", this.getTransactionId(), VeSException.MessageGet(e)));
            }
        }
        // Any recorded failure, even one followed by a successful open, clears the candidates and
        // raises one generic connection error. A later call then has to rebuild the list.
        if (lo_lst_exception.size() > 0) {
            StringBuilder ls_exception = new StringBuilder();
            for (VeSPinpadCompartilhadoException lo_exception : lo_lst_exception) {
                ls_exception.append(VeSException.MessageGet(lo_exception));
                ls_exception.append("\n");
            }
            this.io_arl_pinpad.clear();
            String ls_message = "ERRO DE CONEXÃO COM O PINPAD. VERIFIQUE O DISPOSITIVO";

            LOGGER.error(ls_message + ": " + ls_exception.toString().trim());
            throw new VeSPinpadCompartilhadoException(ls_message);
        }
    }

    /**
     *
     * @brief Carga de tabelas EMV do terminal
     *
     * @param ao_pinpad Classe com os parâmetros de controle do PIN-Pad
     * conectado ao terminal.
     *
     * @throws lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
     *
     */
    private final void PinpadTabelasCarregar(DalbeTorPinpad ao_pinpad)
            throws VeSPinpadCompartilhadoException {
        try {
            if (this.io_client.ConnectionMainGet() == null) {
                ao_pinpad.PP_Open();
            } else {
                ao_pinpad.PP_Open_File();
            }
            VBIDatetime ldt_versao_tabelas[] = this.io_datastore.PinpadRedeVersaoGet();
            String la_parametro_redes[][] = this.io_datastore.PinpadRedeParametroAIDGet();
            la_parametro_redes = this.RedeParametroAIDTratar(ao_pinpad, la_parametro_redes);
            String[][] la_chave_publica = this.io_datastore.PinpadRedeChavePublicaGet();
            String[][] la_certificado_revogado = this.io_datastore.PinpadRedeCertificadoRevogadoGet();

            // For layout above 1, network names are placed at their EMV identification index. The
            // array is sized to REDES_NOME, so an index outside that range throws and the load
            // fails. Parameters with no EMV identification leave their slot null.
            if (this.io_datastore.ConfiguracaoDataGet().getLayout() > 1) {
                new VBIDatetime("0101000100", "ddMMyyyySS");
                String[] rede_nome = new String[VeSPinpadCompartilhado.REDES_NOME.length];
                for (int i = 0; i < this.io_datastore.ConfiguracaoDataGet().io_cfg_parametro.length; i++) {
                    DalbeTorConfiguracaoParametro parametro = this.io_datastore.ConfiguracaoDataGet().io_cfg_parametro[i];

                    VeSInteger emv_identificacao = parametro.io_valor_loja_rede.io_configuracao.in_emv_identificacao;
                    if (emv_identificacao != null) {
                        rede_nome[emv_identificacao.intValue()] = parametro.io_valor_loja_rede.is_rede;
                    }
                }
                ao_pinpad.configureTableLoad(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado, rede_nome);
                // Tables are sent to the device when no load version is stored or the stored
                // version is after the current date.
                if (this.io_datastore.ConfiguracaoDataGet().getVersaoCargaTabelas() == null
                        || this.io_datastore.ConfiguracaoDataGet().getVersaoCargaTabelas().After(
                                new VBIDatetime().DateGet())) {
                    ao_pinpad.TabelasCarregar(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado);
                }
                // The first load writes the device's current table version back to the
                // configuration file, so later transactions skip the reload until the version
                // check above triggers again.
                if (this.io_datastore.ConfiguracaoDataGet().getVersaoCargaTabelas() == null) {
                    DalbeTorConfiguracaoData objetoConfiguracaoData = (DalbeTorConfiguracaoData) VBIFile.FileToObject(this
                            .io_client.NomeArquivoConfiguracaoCriar(), false);
                    objetoConfiguracaoData.setVersaoCargaTabelas(ao_pinpad.getTabelaVersaoAtual());
                    DalbeTorClientUtil.ConfigurationToFile(this.io_client.NomeArquivoConfiguracaoCriar(),
                            objetoConfiguracaoData, false);
                }
            } else {
                // Layout 1 or lower always reloads the tables, using the fixed network name list.
                ao_pinpad.configureTableLoad(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado, VeSPinpadCompartilhado.REDES_NOME);
                ao_pinpad.TabelasCarregar(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado);
            }
        } catch (Exception ex) {
            // Any failure drops the client's PIN-Pad so the next transaction reconnects. A
            // NullPointerException or a failure with no message is logged and replaced with stored
            // message 157; other failures are wrapped with their cause.
            this.io_client.PinpadSet(null);
            if (ex instanceof NullPointerException || ex.getMessage() == null) {
                LOGGER.error("erro durante o processo de carga de tabelas ", ex);
                throw new VeSPinpadCompartilhadoException(DalbeTorMessageOld.MessageGet(157).MessageGet());
            } else {
                throw new VeSPinpadCompartilhadoException(ex);
            }
        }
    }

    /**
     * Public entry for loading tables on a given PIN-Pad; it opens the device and follows the same
     * rules as the private method.
     */
    public void cargaTabelasCarregar(DalbeTorPinpad dalbeTorPinpad)
            throws DalbeTorConfiguracaoPesquisarException, VeSPinpadCompartilhadoException {
        this.PinpadTabelasCarregar(dalbeTorPinpad);
    }
}
