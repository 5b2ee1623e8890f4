/*
 * Builds a one-line text summary of a transaction and writes it at info level, prefixed with the
 * client id. logTransaction picks the layout from in_perna: 1 gives the request layout, 2 the
 * response layout, and any other value, null included, the finalization layout. Each layout
 * collects "label: value" entries and joins them with ", ". The request layout can add nested
 * card, phone, currency-conversion, crediario, fidelidade and screen-field sections, each as one
 * bracketed entry. Any exception raised while formatting is caught and logged as an error, so the
 * caller never sees it.
 */
package dalbetor.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.common.type.VSPagueProdutoConsultaFidelidade;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;
import dalbetor.structure.DalbeTorTransacao;

public class LogFormatterUtil {

    /**
     * Shared by every static method here; all output goes through this one logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LogFormatterUtil.class);

    /**
     * Fixed fields come first, then optional ones only when non-null, so a null valor simply drops
     * its entry; e.g. a minimal request yields "perna: 1, tipo: X, sequencial client: 5".
     */
    private static String requestTransaction(DalbeTorTransacao reqTransaction) {

        List<String> log = new ArrayList<>();

        log.add(String.format("perna: %s", reqTransaction.in_perna));
        log.add("tipo: " + reqTransaction.is_tipo);
        log.add("sequencial client: " + reqTransaction.in_sequencial_client);
        if (reqTransaction.in_valor != null) {
            log.add("valor: " + reqTransaction.in_valor);
        }
        // Both entries depend on nsu original alone, so the sequence number is logged only when an
        // original NSU is present.
        if (reqTransaction.in_nsu_original != null) {
            log.add("sequencial transacao: " + reqTransaction.in_sequencial);
            log.add("nsu original: " + reqTransaction.in_nsu_original);
        }

        // Every nested section below requires both rede and versao; if either is null, card, phone
        // and the other sections are left out even when their data is set.
        if (reqTransaction.is_rede != null && reqTransaction.is_rede_versao != null) {
            log.add("rede: " + reqTransaction.is_rede);
            log.add("versao: " + reqTransaction.is_rede_versao);
            if (reqTransaction.is_pagamento != null) {
                log.add("pagamento: " + reqTransaction.is_pagamento);
                // Parcelas is printed whenever financiado is set, and financiado only when
                // pagamento is set.
                if (reqTransaction.is_financiado != null) {
                    log.add("financiado: " + reqTransaction.is_financiado);
                    log.add("parcelas: " + reqTransaction.in_parcelas);
                }
            }
            if (reqTransaction.is_transacao_produto != null) {
                log.add("produto: " + reqTransaction.is_transacao_produto);
            }
            // Each section builder returns a single-element list, so a whole section joins the
            // outer list as one entry such as "cartao: [ bin: ..., entrada: ... ]".
            if (reqTransaction.TransacaoCartaoGet() != null) {
                log.addAll(reqTransactionCard(reqTransaction.TransacaoCartaoGet()));
            }
            if (reqTransaction.TransacaoTelefoneGet() != null) {
                log.addAll(reqTransactionTelephone(reqTransaction.TransacaoTelefoneGet()));
            }
            if (reqTransaction.TransacaoConversaoMoedaGet() != null) {
                log.addAll(reqTransactionConvertionCoin(reqTransaction.TransacaoConversaoMoedaGet()));
            }
            if (reqTransaction.TransacaoCrediarioGet() != null) {
                log.addAll(reqTransacaoCrediario(reqTransaction.TransacaoCrediarioGet()));
            }
            if (reqTransaction.TransacaoFidelidadeGet() != null) {
                log.addAll(reqTransacaoFidelidade(reqTransaction.TransacaoFidelidadeGet()));
            }
            if (reqTransaction.io_transacao_confirmacao_positiva_tela != null) {
                log.addAll(reqTransacaoInformacaoAdicional(reqTransaction.io_transacao_confirmacao_positiva_tela));
            }
        }

        // The error entry is added outside the rede check, so it appears even when the nested
        // sections are skipped.
        if (reqTransaction.io_problem != null) {
            log.add("erro: " + reqTransaction.io_problem);
        }

        return String.join(", ", log);
    }

    /**
     * Flattens the four fields of every confirmation, in array order, into one bracketed entry; an
     * empty array gives "campo dinamico tela: [  ]". The answer bytes are decoded with the
     * platform default charset.
     */
    private static Collection<String> reqTransacaoInformacaoAdicional(DalbeTorConfirmacaoPositiva[] dalbeTorConfirmacaoPositivas) {

        List<String> log = new ArrayList<>();
        for (DalbeTorConfirmacaoPositiva dalbeTorConfirmacaoPositiva : dalbeTorConfirmacaoPositivas) {
            log.add("codigo: " + dalbeTorConfirmacaoPositiva.in_codigo);
            log.add("pergunta: " + dalbeTorConfirmacaoPositiva.is_pergunta);
            log.add("resposta: " + new String(dalbeTorConfirmacaoPositiva.ih_resposta));
            log.add("tabela indicada: " + dalbeTorConfirmacaoPositiva.in_tabela_indicada);
        }

        return Collections.singletonList("campo dinamico tela: [ " + String.join(", ", log) + " ]");
    }

    /**
     * Three product fields are always logged, then four more for each redeemable product when that
     * list is non-null.
     */
    private static Collection<String> reqTransacaoFidelidade(DalbeTorTransacao.TransacaoFidelidade transacaoFidelidade) {

        List<String> log = new ArrayList<>();

        log.add("codigo: " + transacaoFidelidade.getCodigoProduto());
        log.add("produto: " + transacaoFidelidade.getTipoProduto());
        log.add("plataforma promocional: " + transacaoFidelidade.getNomePlataformaPromocional());

        if (transacaoFidelidade.getProdutoDisponivelResgate() != null) {
            for (VSPagueProdutoConsultaFidelidade vsPagueProdutoConsultaFidelidade : transacaoFidelidade.getProdutoDisponivelResgate()) {
                log.add("codigo produto: " + vsPagueProdutoConsultaFidelidade.getCodigoProduto());
                log.add("tipo produto: " + vsPagueProdutoConsultaFidelidade.getTipoProduto());
                log.add("descricao produto: " + vsPagueProdutoConsultaFidelidade.getDescricaoProduto());
                log.add("valor produto: " + vsPagueProdutoConsultaFidelidade.getValor());
            }
        }

        return Collections.singletonList("fidelidade: [ " + String.join(", ", log) + " ]");
    }

    /**
     * The io_informacao array is iterated with no null check; a null array throws, and
     * logTransaction then logs the formatting error instead of the transaction.
     */
    private static Collection<String> reqTransacaoCrediario(DalbeTorTransacao.TransacaoCrediario transacaoCrediario) {

        List<String> log = new ArrayList<>();
        for (DalbeTorTransacao.TransacaoCrediario.Informacoes informacoes : transacaoCrediario.io_informacao) {
            log.add("descricao: " + informacoes.is_descricao);
            log.add("informacao: " + informacoes.is_informacao);
            log.add("quantidade parcela: " + informacoes.in_quantidade_parcela);
        }

        return Collections.singletonList("crediario: [ " + String.join(", ", log) + " ]");
    }

    /**
     * The two top-level flags are always logged; the pinpad messages add two entries each only
     * when the array is non-null.
     */
    private static Collection<String> reqTransactionConvertionCoin(DalbeTorTransacao.TransacaoConversaoMoeda conversaoMoeda) {

        List<String> log = new ArrayList<>();

        log.add("display: " + conversaoMoeda.is_operador_display);
        log.add("troca: " + conversaoMoeda.is_cliente_aceitou_troca_moeda);

        if (conversaoMoeda.io_mensagem_pinpad != null) {
            for (DalbeTorTransacao.TransacaoConversaoMoeda.MensagemConversao mensagemConversao : conversaoMoeda.io_mensagem_pinpad) {
                log.add("display" + mensagemConversao.is_operador_display);
                log.add("pinpad" + mensagemConversao.is_portador_display);
            }
        }

        return Collections.singletonList("conversao moeda: [ " + String.join(", ", log) + " ]");
    }

    /**
     * Only the first seven characters of the number are logged; a number shorter than seven
     * characters throws here, and that exception is caught by logTransaction.
     */
    private static List<String> reqTransactionTelephone(DalbeTorTransacao.TransacaoTelefone body) {

        List<String> log = new ArrayList<>();

        log.add("ddd: " + body.is_telefone_ddd);
        log.add("numero: " + body.is_telefone_numero.substring(0, 7));
        log.add("concessionaria: " + body.is_telefone_concessionaria);
        log.add("operadora: " + body.is_telefone_operadora);
        log.add("valor recarga: " + body.in_telefone_valor_recarga);

        return Collections.singletonList("telefone [ " + String.join(", ", log) + " ]");
    }

    /**
     * Keeps only a card number prefix and reduces sensitive fields to presence flags; the offline
     * pair is added only when the offline status is set.
     */
    private static List<String> reqTransactionCard(DalbeTorTransacao.TransacaoCartao body) {

        List<String> log = new ArrayList<>();

        if (body.is_cartao_numero != null) {
            // A number of eight or more characters logs eight digits; shorter ones log six, e.g. a
            // seven-character number gives its first six, and fewer than six throws.
            if (body.is_cartao_numero.length() >= 8) {
                log.add("bin: " + body.is_cartao_numero.substring(0, 8));
            } else {
                log.add("bin: " + body.is_cartao_numero.substring(0, 6));
            }
        }
        log.add("entrada: " + body.is_entrada);
        log.add("tipo: " + body.is_tipo);
        log.add("senha digitada: " + body.ib_senha_digitada);
        // Logs only whether an encryption type is set, as true or false, never the type itself.
        log.add("criptografia de dados: " + (body.in_data_encript_type != null));
        log.add("assina comprovante: " + body.ib_comprovante_assinar);
        if (body.is_aid != null) {
            log.add("aid: " + body.is_aid);
        }
        // Track data is reduced to whether each track is present.
        log.add("trilha 1: " + (body.ih_cartao_trilha1 != null));
        log.add("trilha 2: " + (body.ih_cartao_trilha2 != null));
        log.add("bandeira: " + body.is_administradora);
        log.add("fallback:" + body.HasFallback());
        if (body.ib_status_off_line != null) {
            log.add("offline: " + body.ib_status_off_line);
            log.add("envia rejeitada: " + body.ib_offline_rejeitada_enviar);
        }

        return Collections.singletonList("cartao: [ " + String.join(", ", log) + " ]");
    }

    /**
     * Unlike the finalization layout, the display text is always logged here, printing "null" when
     * it is absent; mensagem, pinpad, nsu rede, autorizacao and erro are optional.
     */
    private static String responseTransaction(DalbeTorTransacao body) {

        List<String> log = new ArrayList<>();

        log.add(String.format("perna: %s", body.in_perna));
        log.add("sequencial transacao: " + body.in_sequencial);
        log.add("nsu: " + body.in_nsu);
        log.add("resposta: " + body.is_resposta);
        log.add("display: " + body.is_resposta_video);
        if (body.is_resposta_mensagem != null) {
            log.add("display mensagem: " + body.is_resposta_mensagem);
        }
        if (body.is_resposta_video_cliente != null) {
            log.add("pinpad: " + body.is_resposta_video_cliente);
        }
        if (body.in_nsu_rede != null) {
            log.add("nsu rede: " + body.in_nsu_rede);
        }
        if (body.is_autorizacao != null) {
            log.add("autorizacao: " + body.is_autorizacao);
        }
        if (body.io_problem != null) {
            log.add("erro: " + body.io_problem);
        }

        return String.join(", ", log);
    }

    /**
     * The rede and versao pair appears only when both are set, and display is skipped when null.
     */
    private static String finalizeTransaction(DalbeTorTransacao body) {

        List<String> log = new ArrayList<>();

        log.add(String.format("perna: %s", body.in_perna));
        if (body.is_rede != null && body.is_rede_versao != null) {
            log.add("rede: " + body.is_rede);
            log.add("versao: " + body.is_rede_versao);
        }
        log.add("sequencial transacao: " + body.in_sequencial);
        log.add("resposta: " + body.is_resposta);
        if (body.is_resposta_video != null) {
            log.add("display: " + body.is_resposta_video);
        }
        if (body.is_resposta_mensagem != null) {
            log.add("display mensagem: " + body.is_resposta_mensagem);
        }
        if (body.is_resposta_video_cliente != null) {
            log.add("pinpad: " + body.is_resposta_video_cliente);
        }
        if (body.io_problem != null) {
            log.add("erro: " + body.io_problem);
        }

        return String.join(", ", log);
    }

    /**
     * Dispatches on in_perna with null checks first, so a null leg falls through to the
     * finalization layout rather than throwing.
     */
    public static void logTransaction(String clientId, DalbeTorTransacao dalbeTorTransacao) {

        try {

            if (dalbeTorTransacao.in_perna != null && dalbeTorTransacao.in_perna.intValue() == 1) {
                LOGGER.info("{}: {}", clientId, LogFormatterUtil.requestTransaction(dalbeTorTransacao));
            } else if (dalbeTorTransacao.in_perna != null && dalbeTorTransacao.in_perna.intValue() == 2) {
                LOGGER.info("{}: {}", clientId, LogFormatterUtil.responseTransaction(dalbeTorTransacao));
            } else {
                LOGGER.info("{}: {}", clientId, LogFormatterUtil.finalizeTransaction(dalbeTorTransacao));
            }

        } catch (Exception e) {
            // The stack trace is logged and the exception swallowed, so a malformed transaction
            // costs one log line but never the caller's flow.
            LOGGER.error("erro ao formatar log de transacao", e);
        }

    }

    /**
     * True exactly when io_problem is non-null; no other field is consulted.
     */
    public static boolean isMensageTef(DalbeTorTransacao dalbeTorTransacao) {

        if (dalbeTorTransacao.io_problem != null) {
            return true;
        }

        return false;
    }

}
