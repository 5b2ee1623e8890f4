/*
 * Drives an automation session with the commercial application over one link while keeping a
 * separate client-to-server connection. ServicoIniciar first runs ServidorConectar. When the
 * server link is down, that method retries the start up to four times, loads terminal
 * configuration and sets the connection identifier. When establishment, store and terminal are all
 * known, it also activates the service and starts the transaction manager. Only after this do the
 * base start and the success flag run. ServicoExecutar refuses to run until that flag is set, and
 * ServicoFinalizar clears it. As an Observer, update turns each notified text into a collect
 * message for the application until PinpadClose disables it.
 */
package dalbetor.automation;

import java.util.Observable;
import java.util.Observer;

import lib.VBI;
import lib.comm.VeSComm;
import lib.file.VBIFile;
import lib.type.VeSException;
import lib.type.VeSInteger;

import dalbetor.client.InstanceCallback;
import dalbetor.client.VSPagueClientMainInstance;
import dalbetor.client.interaction.StatusUpdate;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.VSPagueClientException;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorActivate;
import dalbetor.structure.DalbeTorParametroInfo;

public class VSPagueClientAutomationInteractionDriver extends VSPagueClientAutomationInteractionBackground implements
        Observer {

    /**
     * Same VeSComm that is passed to the base constructor; it is assigned only after that
     * constructor returns.
     */
    private VeSComm socket;
    /**
     * Timeout for the identify request; activation waits four times this value, 60000.
     */
    private static final int SERVICE_TIMEOUT = 15000;
    /**
     * Set only at the end of a ServicoIniciar that did not throw; ServicoExecutar fails while it
     * is false, and ServicoFinalizar resets it.
     */
    private boolean ib_servico_iniciar_sucesso;
    /**
     * Once PinpadClose sets this, update stops forwarding observed text; no shown code clears it
     * again.
     */
    private boolean ib_observer_disabled;

    public VSPagueClientAutomationInteractionDriver(
            DalbeTorClientTransactionManager ao_transaction_manager, VeSComm ao_comm, InstanceCallback callback) throws Exception {
        super(ao_transaction_manager, ao_comm, callback);
        socket = ao_comm;
    }

    /**
     * Counts the receive thread as alive only if the base thread is alive and the communication
     * link exists and is connected, so a running thread on a dropped link reports false.
     */
    boolean threadReceiveAlive() {
        // The base constructor starts the receive thread before this class sets socket: the same link is read from the base.
        if (super.threadReceiveAlive() && getCommunication() != null
                && getCommunication().Connected()) {
            return true;
        }
        return false;
    }

    /**
     * The server connection comes before the base start; if either throws, the success flag stays
     * false, and later ServicoExecutar calls fail with message 124.
     */
    protected void ServicoIniciar(DalbeTorClientToAutomation ao_automation)
            throws VeSException {
        ServidorConectar(ao_automation);
        super.ServicoIniciar(ao_automation);
        ib_servico_iniciar_sucesso = true;
    }

    /**
     * Does nothing when the server link is already connected. Otherwise computer name and address
     * are required, and message 117 is raised without them.
     */
    private final void ServidorConectar(DalbeTorClientToAutomation ao_automation)
            throws VeSException {
        if (!TransactionManagerGet().io_client_to_server.Connected()) {
            if (ao_automation.computador_nome == null
                    || ao_automation.computador_endereco == null) {
                throw new VSPagueClientException(DalbeTorMessageOld.MessageGet(117));
            }

            try {
                TentativasConectar();
            } finally {
                // This runs whether or not connecting threw: the receive thread is interrupted
                // only when the link is still down, and it is left running after a successful
                // connection.
                if (!TransactionManagerGet().io_client_to_server.Connected()) {
                    io_thd_receive.Interrupt(null);
                }
            }

            // All three of establishment, store and terminal must be non-null. If any is missing,
            // the client keeps its current values and the activation step below is skipped.
            boolean terminalConsistido = ao_automation.estabelecimento != null
                    && ao_automation.loja != null
                    && ao_automation.terminal != null;

            try {
                if (terminalConsistido) {
                    TransactionManagerGet().io_client
                            .setEstabelecimento(ao_automation.estabelecimento);
                    TransactionManagerGet().io_client.setLoja(ao_automation.loja);
                    TransactionManagerGet().io_client
                            .setTerminal(ao_automation.terminal);
                    try {
                        TransactionManagerGet().io_client_to_server
                                .arquivosConfiguracaoCarregar();
                    } catch (Exception e) {
                        // A failed configuration file load is only logged, so the connection goes
                        // on with whatever values the client already holds.
                        LOGGER.info("Erro ao carregar configuracao", e);
                    }
                }
            } catch (Exception ex) {
                // Also covers a failure in the client setters above; it is logged as a warning and
                // the flow continues.
                LOGGER.warn(
                        "nao foi possivel carregar as configuracoes do disco", ex);
            }

            // Identifies this driver as application and version joined by a space (for example
            // "PDV" and "1.0" give "PDV 1.0"), the lower-cased computer name and the upper-cased
            // address. Establishment, store and terminal come from the client, which holds the
            // automation's values when they were complete.
            TransactionManagerGet().io_client_to_server
                    .ConnectionIdentifierDriverSet(new StringBuilder()
                            .append(ao_automation.aplicacao).append(" ")
                            .append(ao_automation.versao).toString(),
                            ao_automation.computador_nome.toLowerCase(),
                            new String[] { ao_automation.computador_endereco
                                    .toUpperCase() }, null,
                            TransactionManagerGet().io_client.getEstabelecimento(),
                            TransactionManagerGet().io_client.getLoja(),
                            TransactionManagerGet().io_client.getTerminal(),
                            ao_automation.transacao_cnpj_cpf);

            try {

                // Configuration data is loaded only when absent. Any throwable raised here is
                // discarded and the flow continues.
                if (TransactionManagerGet().io_client_to_server
                        .ConfiguracaoDataGet() == null) {
                    TransactionManagerGet().io_client_to_server
                            .loadConfiguracaoData();
                }

            } catch (Throwable th) {
            }

            if (terminalConsistido) {
                try {
                    Object activate;
                    // When the server asks for activation processing, a fresh activation is
                    // requested; otherwise the stored activation is reused. In both cases
                    // setServicoAtivar configures the automation before the transaction manager
                    // starts.
                    if (TransactionManagerGet().io_client_to_server
                            .isAtivacaoProcessar()) {
                        activate = ServicoAtivarEnviar();
                    } else {
                        activate = TransactionManagerGet().io_client_to_server
                                .getActivate();
                    }
                    setServicoAtivar(activate);

                    GerenciadorTransacaoIniciar();

                } catch (Exception ex) {
                    // Any failure in activation or manager start is wrapped, so ServicoIniciar
                    // stops before the base start runs.
                    throw new DalbeTorClientException(ex);
                }
            }

        }
    }

    /**
     * Tries to start the server connection at most 4 times, stopping any previous connection first
     * and waiting 2000 ms after each failure; a start that leaves the link down counts as a try.
     * The fourth failure is rethrown and reported as message 116.
     */
    private final void TentativasConectar() throws DalbeTorClientException {
        try {
            int ln_tentativas_conectar = 1;
            boolean lb_connected = false;
            do {
                try {
                    // The attempt counter starts at 1, so only the second and later attempts are
                    // logged.
                    if (ln_tentativas_conectar > 1) {
                        LOGGER.error(new StringBuilder()
                                .append(ln_tentativas_conectar).append("ª tentativa de conexão com o servidor...").toString());
                    }

                    // A previous connection is stopped before each start; a failure there is only
                    // printed and does not count as a failed attempt.
                    try {
                        TransactionManagerGet().io_client_to_server.Stop();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }

                    TransactionManagerGet().io_client_to_server.Start(TransactionManagerGet());
                } catch (Throwable th) {
                    LOGGER.error(new StringBuilder().append("Falha ao conectar no servidor na ").append((ln_tentativas_conectar))
                            .append("ª tentativa").toString(), th);
                    try {
                        TransactionManagerGet().io_client_to_server.Stop();
                        LOGGER.error("Desconectado do V$PagueServer");
                    } catch (Throwable thd) {
                        VBI.Trace("Erro no Stop");
                        thd.printStackTrace();
                    }

                    // On the fourth failed start the throwable leaves the loop. The outer catch
                    // turns any Exception into message 116, while an Error propagates unchanged.
                    if (ln_tentativas_conectar == 4) {
                        throw th;
                    }

                    try {
                        // Waits 2000 ms between a failed start and the next attempt; an
                        // interruption of the sleep is only traced.
                        Thread.sleep(2000);
                    } catch (Throwable thd) {
                        VBI.Trace("Erro no sleep(2000)");
                        thd.printStackTrace();
                    }
                } finally {
                    // After every attempt, whether it succeeded or failed, the counter advances
                    // and the link state is read again; a Connected check that throws counts as
                    // disconnected.
                    ln_tentativas_conectar++;
                    try {
                        lb_connected = TransactionManagerGet().io_client_to_server.Connected();
                    } catch (Throwable thd) {
                        lb_connected = false;
                        VBI.Trace("Erro no Connected");
                    }
                }
            } while (ln_tentativas_conectar <= 4
                    && (!lb_connected));
        } catch (Exception ex) {
            throw new DalbeTorClientException(DalbeTorMessageOld.MessageGet(116));
        }
    }

    /**
     * Asks the server for the terminal identity and reconciles it with the automation data. An I/O
     * failure on the configuration file deletes that file, so a new one is requested, and leaves
     * the reply null.
     */
    private final void ServicoIdentificarEnviar(DalbeTorClientToAutomation ao_automation)
            throws Exception {
        String[] ls_identify = null;

        try {
            ls_identify = TransactionManagerGet().io_client_to_server
                    .ServicoIdentificarEnviar(SERVICE_TIMEOUT);
        } catch (VBIFile.VBIFileInputOutputException ex) {
            VBI.Trace(new StringBuilder().append("Deletando o arquivo ").append(TransactionManagerGet().io_client.NomeArquivoConfiguracaoCriar()).append(" para solicitar um novo: ")
                    .append(VeSException.MessageGet(ex)).toString());

            VBIFile.FileDelete(TransactionManagerGet().io_client
                    .NomeArquivoConfiguracaoCriar());
        }

        // When transacao_cnpj_cpf is set, the automation takes establishment, store and terminal
        // from the client. Otherwise the automation must supply all three, or message 117 is
        // raised, and they must equal the client's values.
        if (ao_automation.transacao_cnpj_cpf != null) {
            ao_automation.estabelecimento = TransactionManagerGet().io_client
                    .getEstabelecimento();
            ao_automation.loja = TransactionManagerGet().io_client.getLoja();
            ao_automation.terminal = TransactionManagerGet().io_client
                    .getTerminal();
            if (ls_identify != null) {
                // Each field loses every semicolon and has each double space collapsed to one; for
                // example "Rua;  A" becomes "Rua A".
                for (int ln_1 = 0; ln_1 < ls_identify.length; ln_1++) {
                    ls_identify[ln_1] = ls_identify[ln_1].replaceAll(";",
                            "");
                    ls_identify[ln_1] = ls_identify[ln_1].replaceAll("  ",
                            " ");
                }

                // The reply must have at least 23 entries, and empty fields become null. Positions
                // 10 to 21 fill transacao_opcao in order, and position 22 becomes the single
                // operator message.
                String ls_nome_fantasia = !ls_identify[10].isEmpty() ? ls_identify[10]
                        : null;
                String ls_endereco = !ls_identify[11].isEmpty() ? ls_identify[11]
                        : null;
                String ls_numero = !ls_identify[12].isEmpty() ? ls_identify[12]
                        : null;
                String ls_cep = !ls_identify[13].isEmpty() ? ls_identify[13]
                        : null;
                String ls_bairro = !ls_identify[14].isEmpty() ? ls_identify[14]
                        : null;
                String ls_cidade = !ls_identify[15].isEmpty() ? ls_identify[15]
                        : null;
                String ls_estado = !ls_identify[16].isEmpty() ? ls_identify[16]
                        : null;
                String ls_pais = !ls_identify[17].isEmpty() ? ls_identify[17]
                        : null;
                String ls_fone = !ls_identify[18].isEmpty() ? ls_identify[18]
                        : null;
                String ls_email = !ls_identify[19].isEmpty() ? ls_identify[19]
                        : null;
                String ls_site = !ls_identify[20].isEmpty() ? ls_identify[20]
                        : null;
                String ls_complemento = !ls_identify[21].isEmpty() ? ls_identify[21]
                        : null;
                ao_automation.mensagem = !ls_identify[22].isEmpty() ? new String[] { ls_identify[22] }
                        : null;
                ao_automation.transacao_opcao = new String[] {
                        ls_nome_fantasia, ls_endereco, ls_numero, ls_cep,
                        ls_bairro, ls_cidade, ls_estado, ls_pais, ls_fone,
                        ls_email, ls_site, ls_complemento };
            }
        } else {
            if (!(ao_automation.estabelecimento != null
                    && ao_automation.loja != null && ao_automation.terminal != null)) {
                throw new DalbeTorClientException(DalbeTorMessageOld.MessageGet(117));
            }
            // The comparison calls equals on the client's values, so the client must already hold
            // a non-null establishment, store and terminal.
            if (!(TransactionManagerGet().io_client.getEstabelecimento().equals(
                    ao_automation.estabelecimento)
                    && TransactionManagerGet().io_client.getLoja()
                            .equals(ao_automation.loja) && TransactionManagerGet().io_client
                    .getTerminal().equals(ao_automation.terminal))) {
                DalbeTorMessageOld lo_message = DalbeTorMessageOld.MessageGet(126);
                // The mismatch message lists the automation's values joined by backslashes;
                // establishment 1, store 2 and terminal 3 give 1\2\3.
                String ls_message = lo_message
                        .toString(new Object[] { new StringBuilder()
                                .append(ao_automation.estabelecimento)
                                .append('\\').append(ao_automation.loja)
                                .append('\\')
                                .append(ao_automation.terminal).toString() });
                throw new DalbeTorClientException(ls_message,
                        lo_message.CodeGet());
            }
        }

        // Applies the server's layout as the default, then identifies the connection again with
        // the automation's reconciled establishment, store and terminal.
        VSPagueClientMainInstance.setDefaultLayoutConf(TransactionManagerGet().io_client_to_server
                .ParameterInformationGet().getLayout());
        TransactionManagerGet().io_client_to_server
                .ConnectionIdentifierDriverSet(
                        new StringBuilder()
                                .append(ao_automation.aplicacao).append(" ")
                                .append(ao_automation.versao).toString(),
                        ao_automation.computador_nome.toLowerCase(),
                        new String[] { ao_automation.computador_endereco
                                .toUpperCase() }, null,
                        ao_automation.estabelecimento, ao_automation.loja,
                        ao_automation.terminal,
                        ao_automation.transacao_cnpj_cpf);
    }

    private Object ServicoAtivarEnviar() throws Exception {
        // The parameter information is stamped with the datastore's parameter version, or with
        // null when there is no datastore, before it is sent as the activation request.
        DalbeTorParametroInfo lo_parametro = TransactionManagerGet().io_client_to_server
                .ParameterInformationGet();
        lo_parametro.is_parametro_versao = TransactionManagerGet()
                .DatastoreGet() != null ? TransactionManagerGet().DatastoreGet()
                .ParametroVersionGet() : null;
        Object lo_activate = TransactionManagerGet().io_client_to_server.SendReceive(
                DalbeTorClientUtil.SERVICE_ACTIVE, lo_parametro,
                SERVICE_TIMEOUT * 4);
        // The status update is reset to NONE only when SendReceive returns; the raw reply is
        // returned without being checked.
        TransactionManagerGet().io_client_to_server.getStatusUpdateControler()
                .statusUpdate(StatusUpdate.NONE);
        return lo_activate;
    }

    /**
     * A reply that is not a DalbeTorActivate is only traced. The automation communication setup
     * below runs in both cases.
     */
    private void setServicoAtivar(Object lo_activate)
            throws DalbeTorClientException {
        if (lo_activate instanceof DalbeTorActivate) {
            TransactionManagerGet().io_client_to_server
                    .ServicoAtivarProcessar(lo_activate);
        } else {
            VBI.Trace(new StringBuilder().append("Recebido ")
                    .append(lo_activate)
                    .append(" na ativação ao invés de um DalbeTorActivate. Próximo passo ")
                    .append("é configurar a aplicação comercial...").toString());
        }

        // Reads the communication setting and the terminal's communication XML from the
        // configuration data, so that data must be loaded by this point.
        TransactionManagerGet().io_client_to_server.AutomacaoConfigurar(
                TransactionManagerGet().io_client_to_server.ConfiguracaoDataGet().is_cfg_comunicacao,
                TransactionManagerGet().io_client_to_server.ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet());
    }

    private final void GerenciadorTransacaoIniciar()
            throws DalbeTorClientException {
        // The client mode is set to 3 before Start so that the manager starts with that mode.
        TransactionManagerGet().io_client.in_mode = 3;
        TransactionManagerGet().Start();
    }

    protected void ServicoExecutar(DalbeTorClientToAutomation ao_automation)
            throws DalbeTorClientException {
        // Without a completed ServicoIniciar, the receive thread is interrupted and message 124 is
        // raised before any base execution.
        if (!ib_servico_iniciar_sucesso) {
            io_thd_receive.Interrupt(null);
            throw new DalbeTorClientException(DalbeTorMessageOld.MessageGet(124));
        }

        super.ServicoExecutar(ao_automation);
    }

    protected void ServicoFinalizar(DalbeTorClientToAutomation ao_automation)
            throws Exception {
        // The flag is cleared first, so a later ServicoExecutar fails until the next start. The
        // receive thread is interrupted only if the base finalization does not throw.
        ib_servico_iniciar_sucesso = false;
        super.ServicoFinalizar(ao_automation);
        io_thd_receive.Interrupt(null);
    }

    /**
     * Only disables observer forwarding; no super call is made.
     */
    protected void PinpadClose() {
        ib_observer_disabled = true;
    }

	@Override
	public void update(Observable ao_observable, Object ao_object) {
		if (!ib_observer_disabled) {
			DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
			// Each forwarded text takes the next collect sequence number, with the counter
			// incremented before use, and return code ONE.
			lo_automation.automacao_coleta_sequencial = new VeSInteger(++in_sequencial_incrementar);
			lo_automation.automacao_coleta_retorno = VeSInteger.ONE;
			// The observed object must be a String. Quotes are removed, line breaks become spaces,
			// runs of spaces collapse to one, and the text is trimmed and upper-cased; for example
			// ' a\r\n"b"  c ' becomes 'A B C'.
			lo_automation.automacao_coleta_mensagem = new String[] { ((String) ao_object)
					.trim()
					.replaceAll("\"", "" )
					.replaceAll("\r\n", " " )
					.replaceAll("\r", " " )
					.replaceAll("\n", " " )
					.replaceAll("( )+", " " )
					.trim()
					.toUpperCase()
					};
			try {
				// The reply flag is raised before sending; any send failure is printed and
				// dropped, so the notifying source does not see it.
				ib_responder_aplicacao_comercial = true;
				Send(lo_automation.toString()); }
			catch(Throwable th) {
				th.printStackTrace(); }
			}
		}

    /**
     * Returns true only for a stale message: the last and incoming sequences are both set, the
     * incoming one is not greater, and no pending transaction exists for it. For a sequence that
     * is not greater, io_transaction_receive is also set to the pending entry. With last 5,
     * incoming 3 and no pending 3, the result is true; incoming 6 gives false.
     */
    protected boolean SequencialMenorVerificar(DalbeTorClientToAutomation ao_automation) {
        if (!(in_sequencial_ultimo == null || ao_automation.sequencial == null || ao_automation.sequencial.compareTo(in_sequencial_ultimo) > 0)) {
            if ((io_transaction_receive = io_transaction_pendente
                    .get(ao_automation.sequencial)) == null) {
                return true;
            }
        }

        return false;
    }
}
