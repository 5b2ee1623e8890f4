package dalbetor.automation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.security.VBISecurity;
import lib.security.VBISecurityException;
import lib.thread.VBIThread;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.InstanceCallback;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer {
    protected final static Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);
    protected boolean ib_responder_aplicacao_comercial;

    private final DalbeTorClientTransactionManager io_transaction_manager;

    private VeSComm io_communication;
    private final InstanceCallback instanceCallback;
    protected final VBIThread io_thd_receive;
    protected int in_sequencial_incrementar;
    protected VeSInteger in_sequencial_ultimo;

    private boolean isFieldDataCollection;
    private String is_automation_transaction;
    private final String transactionId;
    private final CollectAutomationNotify receiveNotify;
    private final LinkedBlockingQueue<DalbeTorClientToAutomation> receivedCollectAutomations;
    boolean isColetaPinpad;
    boolean isServicoColetaNovoFormato;

    public final DalbeTorClientToAutomation RetornoCartaoNumeroConsistir() {
        DalbeTorClientToAutomation lo_automation = null;

        try {
            lo_automation = receiveNotify().readGet();

            if (lo_automation == null) {
                lo_automation = new DalbeTorClientToAutomation();
                lo_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                lo_automation.automacao_coleta_sequencial = new VeSInteger(in_sequencial_incrementar);
            }
        } catch (Throwable e) {
            LOGGER.error("ocorreu uma falha no processamento do dados recebido", e);

            lo_automation = new DalbeTorClientToAutomation();
            lo_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
            lo_automation.automacao_coleta_sequencial = new VeSInteger(in_sequencial_incrementar);
        }

        final boolean lb_pp_close = false;
        if ((lo_automation.automacao_coleta_sequencial != null && lo_automation.automacao_coleta_sequencial.longValue() > 0)
                && lo_automation.automacao_coleta_retorno == null) {
            lo_automation.automacao_coleta_retorno = new VeSInteger(9L);
            lo_automation.automacao_coleta_mensagem = new String[]{"Transação cancelada: Retorno não encontrado"};
        }
        else if (lo_automation.automacao_coleta_retorno != null && lo_automation.automacao_coleta_retorno.longValue() > 0
                && lo_automation.automacao_coleta_sequencial == null) {
            lo_automation.automacao_coleta_retorno = new VeSInteger(9L);
            lo_automation.automacao_coleta_mensagem = new String[]{"Transação cancelada: Sequencial inexistente"};
        }
        // erro de timeout
        else if (lo_automation.automacao_coleta_sequencial == null && lo_automation.automacao_coleta_retorno == null) {
            lo_automation.automacao_coleta_retorno = new VeSInteger(8L);
            lo_automation.automacao_coleta_mensagem = new String[]{"Transação cancelada: Estouro de tempo por uma resposta excedido"};
        }

        return lo_automation;
    }

    public final void setException(final boolean ab_exception) {
    }

    private final boolean PinpadEmUsoVerificar() {
        if (io_transaction_manager.io_client.PinpadGet() != null && io_transaction_manager.io_client.PinpadGet().Connected()) {
            return true;
        }

        return false;
    }

    protected void PinpadClose() {
        new VBIThread(this.getClass().getSimpleName() + ".PinpadClose-" + transactionId, true, false, true, false, new Runnable() {
            @Override
            public void run() {
                DalbeTorPinpad lo_pinpad = io_transaction_manager.io_client.PinpadGet();

                if (lo_pinpad != null && lo_pinpad.Connected()) {
                    if (IsThereCardToRemove() && ib_responder_aplicacao_comercial && isFieldDataCollection) {
                        DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation("");
                        lo_automation.automacao_coleta_retorno = VeSInteger.ZERO;
                        lo_automation.automacao_coleta_mensagem = new String[]{"RETIRE O CARTAO"};
                        Send(lo_automation, null, true, null);
                    }

                    try {
                        if (isColetaPinpad) {
                            lo_pinpad.PP_Abort();
                        }

                        lo_pinpad.PP_Close();
                    } catch (Exception e) {
                        LOGGER.error("Problemas ao fechar a comunicação com o PIN-Pad-" + transactionId, e);
                    }
                }
            }
        });
    }

    public final boolean IsThereCardToRemove() {
        final boolean lb_remove_card = io_transaction_manager.io_client.PinpadGet() != null
                && io_transaction_manager.io_client.PinpadGet().Connected()
                && io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar() && io_transaction_manager != null
                && io_transaction_manager.io_client.in_mode == 3;

        return lb_remove_card;
    }

    protected void AutomationSend(DalbeTorClientToAutomation ao_automation) throws VeSComm.VeSCommException {
        try {
            if (this.ColetaCampoVerificar(ao_automation)) {
                try {
                    DalbeTorClientToAutomation automationAux;
                    while ((automationAux = receiveNotify().readGet()) != null) {
                        String bufferFormatado = DalbeTorClientToAutomationParser.parse(automationAux).toString();
                        LOGGER.warn("encontrada mensagem nao processada na fila {}", bufferFormatado);
                    }
                } catch (InterruptedException ex) {
                }
            }

            String ls_buffer = ao_automation.toString();

            if (this.ib_responder_aplicacao_comercial) {
                this.ib_responder_aplicacao_comercial = this.ServicoPinpad(ao_automation);
                this.Send(ls_buffer);
            }
        } finally {
            if (ao_automation.automacao_coleta_retorno != null
                    && ao_automation.automacao_coleta_retorno.compareTo(DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION) == 0) {
                this.ib_responder_aplicacao_comercial = true;
            }
        }
    }

    protected void Send(String as_buffer) throws VeSComm.VBICommDisconnectedException, VeSComm.VeSCommNotConnectedException {
        String ls_buffer = replaceVBIDestaxa(as_buffer) + "\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t";
        byte[] lh_buffer = VeSString.AcentoTirar(ls_buffer).getBytes();

        if (io_communication.Connected()) {
            io_communication.Send(lh_buffer);

            this.TraceAutomacao(DirecaoIntegracao.ENVIA, as_buffer);
        }
    }

    protected static String replaceVBIDestaxa(String message) {
        if (message != null && message.contains("VBI")) {
            return message.replace("VBI", "Destaxa");
        }
        return message;
    }

    @Override
    public void Finalize() {
        try {
            this.ThreadReceiveNotify();

            if (io_thd_receive != null && !io_thd_receive.Interrupted()) {
                io_thd_receive.Interrupt(null);
            }

            if (io_communication != null) {
                io_communication.DisconnectAll();
            }

            super.finalize();
        } catch (Throwable ex1) {
            LOGGER.error("Falha na execução do método Finalize(). Detalhes.: " + VeSException.StackGet(ex1));
        } finally {
            if (instanceCallback != null) {
                instanceCallback.callback();
            }
        }
    }

    @Override
    public final String TransacaoRequisitadaSet() {
        String ls_transaction_automation = io_transaction_manager.TransactionGet().is_tipo;

        if (is_automation_transaction != null && ("Conta Boleto Pagar".equals(is_automation_transaction) || ("Administracao Boleto Cancelar".equals(VeSString.AcentoTirar(is_automation_transaction))))) {
            ls_transaction_automation = is_automation_transaction;
        }

        return ls_transaction_automation;
    }

    @Override
    public void Request(DalbeTorTransacao ao_transacao) {
    }

    @Override
    public void update(Observable ao_observable, Object ao_object) {

    }

    private Integer getTimeOutPadrao(Integer timeout) {
        Integer retornoTimeout = null;

        if (timeout != null) {
            final int ln_timeout_padrao = 120000;
            retornoTimeout = timeout == 0 ? ln_timeout_padrao : timeout;
        }

        return retornoTimeout;
    }

    @Override
    public void sendRespostaVideo(DalbeTorClientToAutomation dalbeTorClientToAutomation, Integer timeout, Throwable exception, DalbeTorTransacao transaction, boolean transacaoStatus) {
        if (io_transaction_manager.io_client.PinpadGet() != null && io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()
                && transacaoStatus) {
            try {
                final DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
                lo_automation.automacao_coleta_retorno = new VeSInteger(0L);
                lo_automation.automacao_coleta_mensagem = new String[]{"RETIRE O CARTAO"};

                try {
                    this.Send(lo_automation, Integer.valueOf(5000), true, null, true);
                    this.RespostaAplicacaoComercialConsistir(lo_automation.automacao_coleta_sequencial, lo_automation.automacao_coleta_retorno);
                } catch (Exception e1) {
                }

                io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
            } catch (Exception e) {
                LOGGER.warn("erro na execucao do retire do cartao", e);
            }
        }

        this.Send(dalbeTorClientToAutomation, timeout, true, transaction);
    }

    protected CollectAutomationNotify receiveNotify() {
        return receiveNotify;
    }

    protected static class CollectAutomationNotify {

        private final LinkedBlockingQueue<DalbeTorClientToAutomation> receivedCollectAutomations = new LinkedBlockingQueue<>();
        private final List<DalbeTorClientToAutomation> receive = new ArrayList<>();

        public void read(Integer timeout) throws InterruptedException {
            final DalbeTorClientToAutomation receive;
            if (timeout.intValue() == 0) {
                receive = receivedCollectAutomations.take();
            } else {
                receive = receivedCollectAutomations.poll(timeout.longValue(), TimeUnit.MILLISECONDS);
            }

            if (receive != null) {
                this.receive.add(receive);
            }
        }

        public DalbeTorClientToAutomation get() {
            if (receive.isEmpty()) {
                return null;
            }
            return receive.remove(0);
        }

        public DalbeTorClientToAutomation readGet() throws InterruptedException {
            read(1);
            return get();
        }

        public void add(final DalbeTorClientToAutomation dalbeTorClientToAutomation) throws InterruptedException {
            receivedCollectAutomations.put(dalbeTorClientToAutomation);
        }

        public void reset() {
            receivedCollectAutomations.clear();
            receive.clear();
        }
    }

    public static class ServicoColetar {
        DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction;
        DalbeTorClientToAutomation dalbeTorClientToAutomation;
        DalbeTorClientTransactionManager dalbeTorClientTransactionManager;

        public ServicoColetar(DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction,
                              DalbeTorClientToAutomation dalbeTorClientToAutomation,
                              DalbeTorClientTransactionManager dalbeTorClientTransactionManager) {
            this.dalbeTorClientAutomationInteraction = dalbeTorClientAutomationInteraction;
            this.dalbeTorClientToAutomation = dalbeTorClientToAutomation;
            this.dalbeTorClientTransactionManager = dalbeTorClientTransactionManager;
        }

        public String execute() throws Exception {
            String ls_coleta_retorno;

            if (dalbeTorClientTransactionManager.io_client.getPinpad().is_pinpad_especificacao_versao.charAt(0) > '1') {
                int ln_min_digitos = 0;
                int ln_max_digitos = 0;
                int ln_timeout = 60;
                final String[] ls_coleta_campo_partes = this.dalbeTorClientToAutomation.mensagem[0].split(";");

                if (ls_coleta_campo_partes.length > 1 && !ls_coleta_campo_partes[1].isEmpty()) {
                    ln_min_digitos = Integer.parseInt(ls_coleta_campo_partes[1]);
                }

                if (ls_coleta_campo_partes.length > 2 && !ls_coleta_campo_partes[2].isEmpty()) {
                    ln_max_digitos = Integer.parseInt(ls_coleta_campo_partes[2]);
                }

                if (ls_coleta_campo_partes.length > 3 && !ls_coleta_campo_partes[3].isEmpty()) {
                    ln_timeout = Integer.parseInt(ls_coleta_campo_partes[3]);
                }

                try {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = true;
                    ls_coleta_retorno = dalbeTorClientTransactionManager.io_client.getPinpad()
                            .servicoColetar(ls_coleta_campo_partes[0], ln_min_digitos, ln_max_digitos, ln_timeout);
                } finally {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = false;
                }
            } else {
                if (dalbeTorClientTransactionManager.io_client.getWorkingkeyCrypt() == null) {
                    dalbeTorClientTransactionManager.io_client_to_server.carregarChavesCriptograficas();
                }

                try {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = true;
                    final String ls_card_number_formatted = Arrays.toString(VeSUtil.Random(0, 20)).replaceAll("[^0-9]", "").substring(0, 16);
                    final byte[] lh_coleta_retorno = dalbeTorClientTransactionManager.io_client.getPinpad()
                            .ServicoColetar(this.dalbeTorClientToAutomation.mensagem[0], ls_card_number_formatted, dalbeTorClientTransactionManager.io_client.getWorkingkeyCrypt());

                    ls_coleta_retorno = this.servicoColetarDesmontar(lh_coleta_retorno, ls_card_number_formatted);
                } finally {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = false;
                }
            }

            if (this.dalbeTorClientAutomationInteraction.isServicoColetaNovoFormato) {
                DalbeTorClientToAutomation lo_coleta_mensagem = new DalbeTorClientToAutomation();
                lo_coleta_mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
                lo_coleta_mensagem.automacao_coleta_informacao = ls_coleta_retorno;
                this.dalbeTorClientAutomationInteraction.Send(lo_coleta_mensagem, null, true, null);
            } else {
                DalbeTorClientToAutomation lo_coleta_mensagem = new DalbeTorClientToAutomation();
                lo_coleta_mensagem.transacao_informacao = ls_coleta_retorno;
                lo_coleta_mensagem.sequencial = this.dalbeTorClientAutomationInteraction.in_sequencial_ultimo;
                lo_coleta_mensagem.servico = DalbeTorClientUtil.SERVICO_CLIENT_COLETAR;
                lo_coleta_mensagem.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
                this.dalbeTorClientAutomationInteraction.Send(lo_coleta_mensagem, null, false, null);
            }

            return ls_coleta_retorno;
        }

        private String servicoColetarDesmontar(byte[] receiveBuffer, String cardNumber) throws VBISecurityException, IllegalArgumentException {
            int ln_digitos;
            ln_digitos = cardNumber.length();
            ln_digitos -= 1;

            String card_number_final = cardNumber.substring(0, ln_digitos);

            if (ln_digitos > 12) {
                card_number_final = card_number_final.substring(ln_digitos - 12);
            }

            final byte[] lh_pan_id = VeSUtil.HexaToByte(("0000000000000000" + card_number_final)
                    .substring(card_number_final.length()));
            final byte[] lh_coleta_criptografado =
                    VBISecurity.TripleDESDecrypt(dalbeTorClientTransactionManager.io_client.getWorkingKey(), receiveBuffer, VBISecurity.CIPHER_MODE.ECB,
                            VBISecurity.PADDING.NoPadding);

            // aplica XOR do bloco decifrado com o bloco do numero do cartao
            for (ln_digitos = lh_coleta_criptografado.length - 1; ln_digitos >= 0; ln_digitos--) {
                lh_coleta_criptografado[ln_digitos] ^= lh_pan_id[ln_digitos];
            }

            String ls_coleta_criptografado = VeSUtil.ByteToHexa(lh_coleta_criptografado);
            ls_coleta_criptografado = ls_coleta_criptografado.substring(2, Integer.parseInt(ls_coleta_criptografado.substring(0, 2), 16) + 2);

            return ls_coleta_criptografado;
        }
    }

    public static class ServicoPerguntar {
        DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction;
        DalbeTorClientToAutomation dalbeTorClientToAutomation;
        DalbeTorClientTransactionManager dalbeTorClientTransactionManager;

        public ServicoPerguntar(DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction,
                                DalbeTorClientToAutomation dalbeTorClientToAutomation,
                                DalbeTorClientTransactionManager dalbeTorClientTransactionManager) {
            this.dalbeTorClientAutomationInteraction = dalbeTorClientAutomationInteraction;
            this.dalbeTorClientToAutomation = dalbeTorClientToAutomation;
            this.dalbeTorClientTransactionManager = dalbeTorClientTransactionManager;
        }

        public Object execute() throws Exception {
            this.dalbeTorClientAutomationInteraction.isColetaPinpad = true;
            try {
                final Object lo_retorno = this.dalbeTorClientTransactionManager.io_client.PinpadGet().ServicoPerguntar(this.dalbeTorClientToAutomation.mensagem[0]);

                if (this.dalbeTorClientAutomationInteraction.isServicoColetaNovoFormato) {
                    if (lo_retorno != null) {
                        DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
                        lo_mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
                        lo_mensagem.automacao_coleta_informacao = lo_retorno.toString();
                        this.dalbeTorClientAutomationInteraction.Send(lo_mensagem, null, true, null);
                    } else {
                        DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
                        lo_mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
                        lo_mensagem.automacao_coleta_mensagem = new String[]{"Operação cancelada"};
                        this.dalbeTorClientAutomationInteraction.Send(lo_mensagem, null, true, null);
                    }

                    return lo_retorno;
                } else {
                    DalbeTorClientToAutomation lo_coleta_mensagem = new DalbeTorClientToAutomation();
                    lo_coleta_mensagem.retorno = (lo_retorno != null) ? DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION : DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
                    lo_coleta_mensagem.transacao_informacao = lo_retorno != null ? lo_retorno.toString() : null;
                    lo_coleta_mensagem.sequencial = dalbeTorClientAutomationInteraction.in_sequencial_ultimo;
                    lo_coleta_mensagem.servico = DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR;
                    this.dalbeTorClientAutomationInteraction.Send(lo_coleta_mensagem, null, false, null);
                }
            } finally {
                this.dalbeTorClientAutomationInteraction.isColetaPinpad = false;
            }

            return null;
        }
    }
}
