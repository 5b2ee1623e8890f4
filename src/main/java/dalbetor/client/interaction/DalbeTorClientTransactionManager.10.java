package dalbetor.client.interaction;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.VSPagueClientLog;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;

public final class DalbeTorClientTransactionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

    
    public final DalbeTorClient io_client;
    
    /**
     * Resolves a transaction left pending in contingency mode by looking it up in the local log by
     * NSU, date and network, then applying the requested action. Returns true only when that
     * update succeeds.
     */
    public boolean pendenteContingenciaResolver(final String pendenteAcao,
            final String transacaoRespostaReversao,
            final int transacaoNsu,
            final LocalDate transacaoNsuDatalocal,
            final DalbeTorTransacao io_transacao) {
        boolean li_retorno = false;
        // Without a positive NSU and a local date the pending transaction cannot be looked up, so
        // nothing is attempted and false is returned.
        if (transacaoNsu > 0 && transacaoNsuDatalocal != null) {
            LOGGER.warn("tentando resolver transacao em modo contingencia sequencialClient: {} nsu: {} rede: {}", io_transacao.in_sequencial_client, transacaoNsu, io_transacao.is_rede);
            DalbeTorTransactionConsult pendente = null;
            final VSPagueClientLog.Transacao transacao = this.io_client
                    .LogGet()
                    .findByTransacaoPending(transacaoNsu,
                            transacaoNsuDatalocal,
                            io_transacao.is_rede);
            if (transacao != null) {
                pendente = new DalbeTorTransactionConsult();
                pendente.is_tipo_transacao = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
                pendente.in_navegacao_opcao = DalbeTorWindowNavigator.NAVIGATOR_UNKNOWN;
                pendente.in_sequencial = new VeSInteger(transacao.getSequencial());
                pendente.in_transacao_nsu = new VeSInteger(transacao.getNsu());
            }
            if (pendente != null && pendente.in_sequencial != null) {
                // The action is sent upper-cased whatever case the caller used.
                pendente.is_transacao_acao = pendenteAcao.toUpperCase();
                pendente.is_rede = io_transacao.is_rede;
                try {
                    // A log record is written only when the update succeeds, built from the logged
                    // transaction rather than from io_transacao.
                    if ((li_retorno = TransactionPendingConsultUpdate(new Object[]{pendente}))) {
                        final DalbeTorTransacao ro_transacao = new DalbeTorTransacao();
                        final VSPagueClientLog.Transacao tr = transacao;
                        ro_transacao.is_tipo = tr.getTransacao();
                        ro_transacao.in_sequencial_client = new VeSInteger(tr.getSequencialClient());
                        ro_transacao.in_sequencial = new VeSInteger(tr.getSequencial());
                        ro_transacao.in_perna = new VeSInteger(3L);
                        ro_transacao.is_rede = tr.getRede();
                        ro_transacao.in_valor = new VeSDecimal(tr.getValor());
                        ro_transacao.is_resposta = transacaoRespostaReversao;
                        ro_transacao.in_nsu = new VeSInteger(tr.getNsu());
                        ro_transacao.in_nsu_rede = new VeSInteger(tr.getNsuRede());
                        ro_transacao.id_transacao_inicio = new VBIDatetime();
                        this.io_client.LogGet().LogRecorder(ro_transacao);
                    }
                    if (li_retorno) {
                        LOGGER.info("Acao {} {}: {}", pendenteAcao, "realizada com sucesso para a transacao de sequencial", pendente.in_sequencial);
                    } else {
                        LOGGER.warn("Acao {} {}: {}", pendenteAcao, "nao realizada conforme esperado para a transacao de sequencial", pendente.in_sequencial);
                    }
                } catch (final Exception ex) {
                    LOGGER.error("Problema ao realizar a acao {} para a transacao de sequencial: {}", pendenteAcao, pendente.in_sequencial, ex);
                }
            } else {
                LOGGER.info("Acao {} {}", pendenteAcao, "nao realizada, transacao nao encontrada em modo contingencia.");
            }
            // The response message is set whenever an NSU and date were given, even if the lookup
            // or the action failed.
            io_transacao.is_resposta_mensagem = new StringBuilder("Transação ").append(pendenteAcao).append(" pela aplicação comercial").toString();
        } else {
            LOGGER.info("Acao {} {}", pendenteAcao, "nao realizada, sem nsu da transacao.");
        }
        return li_retorno;
    }
    
    
    
    /**
     * Probes every listed pin-pad in parallel and keeps the first that answers; on success the
     * shared list holds only that pin-pad and the exception list is emptied. Waits at most 30
     * seconds for the probes before stopping the pool.
     */
    private void detectarPinpadsConectado(final List<DalbeTorPinpad> ao_listaPinpads,
            final DalbeTorClient ao_client,
            final List<VeSPinpadCompartilhado.VeSPinpadCompartilhadoException> lo_exceptions) throws InterruptedException {
        LOGGER.debug(String.format("%s: %s %s", this.getTransactionId(), "Quantidade de portas pin-pads : ", ao_listaPinpads.size()));
        final CountDownLatch latch = new CountDownLatch(ao_listaPinpads.size());
        final ExecutorService executor = Executors.newFixedThreadPool(5);
        try {
            final List<Future<?>> futures = new ArrayList<>();
            // Iterates over a copy because successful tasks clear and refill the caller's list
            // during submission.
            for (final DalbeTorPinpad pinpad : new ArrayList<>(ao_listaPinpads)) {
                final Future<?> future = executor.submit(() -> {
                    Thread.currentThread().setName(String.format("%s-%s", pinpad, getTransactionId()));
                    // Once one probe has set the client's pin-pad, later tasks skip the test and
                    // never count down, so the wait then depends on the cancellation loop above.
                    if (ao_client.PinpadGet() == null) {
                        try {
                            pinpad.PP_Teste_Comunicacao();
                            // Clearing the list marks that a pin-pad was found, so failing probes
                            // that finish later no longer add their exceptions.
                            ao_listaPinpads.clear();
                            ao_listaPinpads.add(pinpad);
                            ao_client.PinpadSet(pinpad);
                            lo_exceptions.clear();
                            LOGGER.info(String.format("Pin-Pad conectado e configurado na porta: %s", pinpad));
                            // Each unfinished probe is cancelled and counted down here, since a
                            // cancelled task that never started will not reach its own countDown
                            // and the wait would last the full 30 seconds.
                            for (final Future<?> f : futures) {
                                if (!f.isDone() && !f.isCancelled()) {
                                    f.cancel(true);
                                    latch.countDown();
                                }
                            }
                        } catch (final VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                            pinpad.Disconnect();
                            // A failure is kept only while no pin-pad has been found; the list is
                            // non-empty until the first success clears it.
                            if (ao_listaPinpads.isEmpty()) {
                                lo_exceptions.add(ex);
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                futures.add(future);
            }
        } finally {
            // Waiting sits in finally so the pool is always shut down, even if submission throws.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                LOGGER.info("Tempo maximo de 30 segundos expirou para a deteccao do pinpad");
            }
            // shutdownNow interrupts probes still running after the wait or the timeout.
            executor.shutdownNow();
        }
    }
    
    
    /**
     * Returns true for a null transaction; only digital payments are refused when the pin-pad has
     * an error.
     */
    private boolean isTransacaoPermitidaComErroNoPinpad(final DalbeTorTransacao transacao) {
        // Pagamento digital nao e permitido com erro no pinpad.
        if (transacao != null) {
            if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo)) {
                return false;
            }
        }
        return true;
    }
    
}
