package dalbetor.automation;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VeSUtil;
import lib.file.VBIFile;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import lib.type.VeSString;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorClientAutomationInteractionFile extends DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction {

    /**
     * Base folder of the response file. The temporary file below is written in this same folder,
     * so the rename stays within one directory.
     */
    private String PATH_TO_RESP = "C:\\TEF_DIAL\\RESP\\";
    private String PATH_TO_RESP_TMP_001 = "C:\\TEF_DIAL\\RESP\\IntPos.tmp";
    /**
     * Pending transactions are kept in a map sorted by client sequence number and shared by every
     * instance.
     */
    private static final SortedMap<VeSInteger, DalbeTorTransacao> io_hmp_transaction_pendente = new TreeMap<>();
    /**
     * The acquirer display names are kept in a static map, keyed by acquirer and card type, as it
     * is queried in Send.
     */
    private final static SortedMap<String, String> io_hmp_administratora = new TreeMap<>();
    private String is_impressao_via;
    private Boolean ib_tag_proprietaria;
    private TagsPadrao io_tag_padrao;

    @Override
    public final void Send(DalbeTorTransacao ao_transaction) throws VBIFile.VBIFileInputOutputException, VBIFile.VBIFileFileNotFoundException {

        String ls_vencimento_data, ls_valor_vencimento;

        // Nothing is written for a null transaction or for the client-activation administrative
        // type. In both cases the method returns without touching the response file.
        if (ao_transaction != null && !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals(ao_transaction.is_tipo)) {

            /* guarda transacao feita */
            if (ao_transaction.in_perna != null && ao_transaction.in_perna.compareTo(2L) == 0 && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta)) {
                // Only the second leg of a transaction, and only when its response code is in the
                // OK group, is stored as pending, keyed by the client sequence number. A clone is
                // stored, so later changes to the transaction object made in this method do not
                // change the stored copy. The map is static, so every instance of this class
                // shares it.
                DalbeTorClientAutomationInteractionFile.io_hmp_transaction_pendente.put(ao_transaction.in_sequencial_client, ao_transaction.clone());
            }

            /* monta parcelamento */
            ls_vencimento_data = "";
            // Explicit due dates take precedence. Otherwise, an installment sale generates one
            // date per month from the transaction start. For example, a start on 10/01 with 3
            // installments gives 019-001 to 019-003 on 10/02, 10/03 and 10/04.
            if (ao_transaction.id_parcela_vencimento != null) {
                for (int ln_1 = 0; ln_1 < ao_transaction.id_parcela_vencimento.length; ln_1++) {
                    ls_vencimento_data += "019-" + VeSNumber.format(ln_1 + 1, "000") + " = " + ao_transaction.id_parcela_vencimento[ln_1].toString("ddMMyyyy") + "\r\n";
                }

            } else if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) && ao_transaction.in_parcelas != null) {

                VBIDatetime lo_data_atual = ao_transaction.id_transacao_inicio;
                for (int ln_parcelas = 0; ln_parcelas < ao_transaction.in_parcelas.intValue(); ln_parcelas++) {
                    ls_vencimento_data += "019-" + VeSNumber.format(ln_parcelas + 1, "000") + " = " + lo_data_atual.Add(new VBIPeriod(0L, ln_parcelas + 1, 0L)).toString("ddMMyyyy") + "\r\n";
                }
            }

            // Installment values are numbered 020-001, 020-002 and so on, in array order.
            ls_valor_vencimento = "";
            if (ao_transaction.in_parcela_valor != null) {
                for (int i = 0; i < ao_transaction.in_parcela_valor.length; i++) {
                    ls_valor_vencimento += "020-" + VeSNumber.format(i + 1, "000") + " = " + ao_transaction.in_parcela_valor[i] + "\r\n";
                }
            }

            String ls_via_comprovante = "";
            if (is_impressao_via != null) {
                // The combined 029 text is the first copy followed by either the second copy or,
                // if there is none, the summary.
                io_tag_padrao.is_comprovantes = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : "";
                io_tag_padrao.is_comprovantes += ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : "");

                if ("Padrão".equalsIgnoreCase(is_impressao_via)) {
                    ls_via_comprovante = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(io_tag_padrao.is_comprovantes, "029");
                } else if ("Todos".equalsIgnoreCase(is_impressao_via)) {
                    ls_via_comprovante = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(io_tag_padrao.is_comprovantes, "029");
                    io_tag_padrao.is_paygo_comprovante_resumido = ComprovanteAlimentar(ao_transaction.is_comprovante_resumido, "711");
                    io_tag_padrao.is_paygo_comprovante_1via = ComprovanteAlimentar(ao_transaction.is_comprovante_primeira_via, "713");
                    io_tag_padrao.is_paygo_comprovante_2via = ComprovanteAlimentar(ao_transaction.is_comprovante_segunda_via, "715");
                } else if ("Resumido".equalsIgnoreCase(is_impressao_via)) {
                    ls_via_comprovante = ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(ls_via_comprovante, "029");
                    io_tag_padrao.is_paygo_comprovante_resumido = ComprovanteAlimentar(ao_transaction.is_comprovante_resumido, "711");
                    io_tag_padrao.is_paygo_comprovante_1via = ComprovanteAlimentar(ao_transaction.is_comprovante_primeira_via, "713");
                    io_tag_padrao.is_paygo_comprovante_2via = ComprovanteAlimentar(ao_transaction.is_comprovante_segunda_via, "715");
                } else {
                    ls_via_comprovante = "Via Lojista".equalsIgnoreCase(is_impressao_via) && ao_transaction.is_comprovante_segunda_via != null ? ao_transaction.is_comprovante_segunda_via : ("Via Portador".equalsIgnoreCase(is_impressao_via) && ao_transaction.is_comprovante_primeira_via != null ? ao_transaction.is_comprovante_primeira_via : (ao_transaction.is_comprovante_resumido != null ? ao_transaction.is_comprovante_resumido : ""));
                    // For a general statement with no receipt selected, the combined text built
                    // above is used as the single copy.
                    if (ls_via_comprovante.isEmpty() && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equalsIgnoreCase(ao_transaction.is_tipo)) {
                        ls_via_comprovante = io_tag_padrao.is_comprovantes;
                    }
                    io_tag_padrao.is_comprovantes = ComprovanteAlimentar(ls_via_comprovante, "029");
                }
            } else {
                io_tag_padrao.is_comprovantes = ComprovanteAlimentar("", "029");
                io_tag_padrao.is_paygo_comprovante_resumido = ComprovanteAlimentar(ao_transaction.is_comprovante_resumido, "711");
                io_tag_padrao.is_paygo_comprovante_1via = ComprovanteAlimentar(ao_transaction.is_comprovante_primeira_via, "713");
                io_tag_padrao.is_paygo_comprovante_2via = ComprovanteAlimentar(ao_transaction.is_comprovante_segunda_via, "715");
            }

            if (ao_transaction.TransacaoFidelidadeGet() != null) {
                DalbeTorTransacao.TransacaoFidelidade fidelidade = ao_transaction.TransacaoFidelidadeGet();

                // Loyalty and cheque tags keep a value that is already set in the standard tags.
                // The transaction data is used only when that field is empty.
                io_tag_padrao.fidelidadeCodigoFuncionario = (!io_tag_padrao.fidelidadeCodigoFuncionario.isEmpty() ? io_tag_padrao.fidelidadeCodigoFuncionario : ((fidelidade.is_codigo_funcionario != null && !fidelidade.is_codigo_funcionario.isEmpty()) ? "400-001 = " + fidelidade.is_codigo_funcionario + "\r\n" : ""));
                io_tag_padrao.fidelidadeCPFPortador = (!io_tag_padrao.fidelidadeCPFPortador.isEmpty() ? io_tag_padrao.fidelidadeCPFPortador : ((fidelidade.is_cpf_portador != null && !fidelidade.is_cpf_portador.isEmpty()) ? "400-002 = " + fidelidade.is_cpf_portador + "\r\n" : ""));
            }

            if (ao_transaction.TransacaoChequeGet() != null) {

                io_tag_padrao.is_cmc7 = !io_tag_padrao.is_cmc7.isEmpty() ? io_tag_padrao.is_cmc7 : ((ao_transaction.TransacaoChequeGet().is_cheque_cmc7 != null && !ao_transaction.TransacaoChequeGet().is_cheque_cmc7.isEmpty()) ? "005-000 = " + ao_transaction.TransacaoChequeGet().is_cheque_cmc7 : "");
                io_tag_padrao.is_banco = (!io_tag_padrao.is_banco.isEmpty() ? io_tag_padrao.is_banco : (ao_transaction.TransacaoChequeGet().in_cheque_banco != null ? "033-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_banco : ""));
                io_tag_padrao.is_agencia = !io_tag_padrao.is_agencia.isEmpty() ? io_tag_padrao.is_agencia : (ao_transaction.TransacaoChequeGet().in_cheque_agencia != null ? "034-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_agencia : "");
                io_tag_padrao.is_conta_corrente = (!io_tag_padrao.is_conta_corrente.isEmpty() ? io_tag_padrao.is_conta_corrente : (ao_transaction.TransacaoChequeGet().in_cheque_conta != null ? "036-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_conta : ""));
                io_tag_padrao.is_numero_cheque = (!io_tag_padrao.is_numero_cheque.isEmpty() ? io_tag_padrao.is_numero_cheque : (ao_transaction.TransacaoChequeGet().in_cheque_numero != null ? "036-000 = " + ao_transaction.TransacaoChequeGet().in_cheque_numero : ""));
                io_tag_padrao.is_documento_pessoa = (!io_tag_padrao.is_documento_pessoa.isEmpty() ? io_tag_padrao.is_documento_pessoa : ((ao_transaction.TransacaoChequeGet().is_cheque_cnpj_cpf != null && !ao_transaction.TransacaoChequeGet().is_cheque_cnpj_cpf.isEmpty()) ? "007-000 = " + ao_transaction.TransacaoChequeGet().is_cheque_cnpj_cpf : ""));
            }

            io_tag_padrao.is_rede_nome = ao_transaction.is_rede != null ? "010-000 = " + ao_transaction.is_rede + "\r\n" : "";
            io_tag_padrao.codigoBandeira = ao_transaction.TransacaoCartaoGet() != null && ao_transaction.TransacaoCartaoGet().codigoBandeira != null ? "010-003 = " + ao_transaction.TransacaoCartaoGet().codigoBandeira.intValue() + "\r\n" : "";
            // The network NSU is preferred over the local NSU for tag 012.
            io_tag_padrao.is_numero_nsu = ao_transaction.in_nsu_rede != null ? "012-000 = " + ao_transaction.in_nsu_rede + "\r\n" : (ao_transaction.in_nsu != null ? "012-000 = " + ao_transaction.in_nsu + "\r\n" : "");

            // Line breaks are removed from the display message because each tag must fit on one
            // line of the file. A newline would split tag 031.
            if (ao_transaction.is_resposta_video != null) {
                ao_transaction.is_resposta_video = ao_transaction.is_resposta_video.replaceAll("[\n\r]", "");
            }
            io_tag_padrao.is_resposta_video = ao_transaction.is_resposta_video != null ? "031-000 = " + ao_transaction.is_resposta_video + "\r\n" : "";

            io_tag_padrao.is_data_pre_datado = ao_transaction.id_pre_datado != null ? "024-000 = " + ao_transaction.id_pre_datado.toString("ddMMyyyy") + "\r\n" : "";
            io_tag_padrao.is_nsu_cancelado = ao_transaction.in_nsu_original != null ? "025-000 = " + ao_transaction.in_nsu_original + "\r\n" : "";

            // caso for recarga de celular
            if (ao_transaction.TransacaoTelefoneGet() != null) {
                // A mobile top-up overwrites the transaction value with the top-up amount, but
                // only when that amount is positive. This happens before the totals are computed,
                // so 003 reflects the top-up value.
                if (ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga != null && ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(0L) > 0) {
                    ao_transaction.in_valor = ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga;
                }
            }

            VeSDecimal ln_valor = null, ln_valor_diferenciado;
            // When there is a withdrawal amount, the total sent in 003 is the purchase value plus
            // the withdrawal. For example, 100,00 plus 20,00 gives 003 = 12000. The purchase value
            // alone is kept for tag 707.
            if (ao_transaction.in_valor != null && ao_transaction.in_valor_saque != null) {
                ln_valor = ao_transaction.in_valor;
                ln_valor_diferenciado = ln_valor.add(ao_transaction.in_valor_saque);
            } else {
                ln_valor = ao_transaction.in_valor;
                ln_valor_diferenciado = ln_valor;
            }

            // The total is formatted with two decimals and then every non-digit is removed, which
            // gives an amount in cents with no separators. For example, 1.234,50 becomes "123450".
            // The same rule is used for tags 707, 708, 709 and the fallback 003 below.
            io_tag_padrao.is_valor_total = ln_valor_diferenciado != null ? "003-000 = " + VeSNumber.format(ln_valor_diferenciado, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";

            // The host timestamp, dates, acquirer name and extra value tags are filled only for
            // response "000". Any other response clears the authorization, the dates and every
            // receipt tag, so a declined transaction carries no receipt.
            if (ao_transaction.is_resposta != null && "000".equals(ao_transaction.is_resposta)) {

                // An authorization code longer than 6 characters, or a null one, goes in 521-001.
                // Otherwise it goes in 013-000. A null code is concatenated as text.
                io_tag_padrao.is_autorizacao_codigo = ((ao_transaction.is_autorizacao == null || ao_transaction.is_autorizacao.length() > 6) ? "521-001 = " + ao_transaction.is_autorizacao : "013-000 = " + ao_transaction.is_autorizacao) + "\r\n";

                io_tag_padrao.paymentId = ao_transaction.getPaymentId() != null ? "013-001 = " + ao_transaction.getPaymentId() + "\r\n" : "";
                io_tag_padrao.is_timestamp_host = ao_transaction.id_transacao_inicio != null ? "015-000 = " + ao_transaction.id_transacao_inicio.toString("ddMMHHmmss") + "\r\n" : "";
                io_tag_padrao.is_transacao_data = ao_transaction.id_transacao_inicio != null ? "022-000 = " + ao_transaction.id_transacao_inicio.toString("ddMMyyyy") + "\r\n" : "";
                io_tag_padrao.is_transacao_hora = ao_transaction.id_transacao_inicio != null ? "023-000 = " + ao_transaction.id_transacao_inicio.toString("HHmmss") + "\r\n" : "";

                // The acquirer name is looked up by the key "<acquirer> <card type>". If there is
                // no entry, the value already set in the standard tags is kept, and failing that,
                // the raw acquirer name is used.
                String ls_administradora = ao_transaction.TransacaoCartaoGet() != null ? io_hmp_administratora.get(ao_transaction.TransacaoCartaoGet().is_administradora + " " + ao_transaction.TransacaoCartaoGet().is_tipo) : null;

                io_tag_padrao.is_nome_administradora = ls_administradora != null ? "040-000 = " + ls_administradora + "\r\n" : ((io_tag_padrao.is_nome_administradora != null && !io_tag_padrao.is_nome_administradora.isEmpty()) ? io_tag_padrao.is_nome_administradora : (ao_transaction.TransacaoCartaoGet() != null && ao_transaction.TransacaoCartaoGet().is_administradora != null ? "040-000 = " + ao_transaction.TransacaoCartaoGet().is_administradora + "\r\n" : ""));
                io_tag_padrao.is_rede_cnpj = ao_transaction.is_rede_cnpj != null ? "600-000 = " + ao_transaction.is_rede_cnpj[0] + "\r\n" : "";

                // Tag 707 carries the original value only when the total differs from it, which
                // means a withdrawal was added.
                if (ln_valor_diferenciado != null && ln_valor_diferenciado.compareTo(ln_valor) != 0) {
                    io_tag_padrao.is_paygo_valor_original = ao_transaction.in_valor != null ? "707-000 = " + VeSNumber.format(ao_transaction.in_valor, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";
                }

                // Change (708) is sent only when the automation capability string contains "1" or
                // "3". A discount (709) is sent only when it contains "2" or "3". The discount is
                // sent as an absolute value.
                io_tag_padrao.is_paygo_valor_troco = ao_transaction.in_valor_saque != null && ao_transaction.in_valor_saque.compareTo(0L) > 0 && (io_tag_padrao.is_paygo_capacidade_automacao.contains("1") || io_tag_padrao.is_paygo_capacidade_automacao.contains("3")) ? "708-000 = " + VeSNumber.format(ao_transaction.in_valor_saque, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";
                io_tag_padrao.is_paygo_valor_desconto = ao_transaction.in_valor_ajuste != null && ao_transaction.in_valor_ajuste.compareTo(0L) > 0 && (io_tag_padrao.is_paygo_capacidade_automacao.contains("2") || io_tag_padrao.is_paygo_capacidade_automacao.contains("3")) ? "709-000 = " + VeSNumber.format(ao_transaction.in_valor_ajuste.abs(), "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "";

                // PIX
                if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(ao_transaction.is_tipo) && ao_transaction.is_transacao_produto != null && DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PIX.equals(ao_transaction.is_transacao_produto)) {
                    // For a digital PIX payment, tag 504 gets a fixed operator code and tag
                    // 504-001 gets the product name.
                    io_tag_padrao.is_codigo_operadora = "504-000 = 60110024\r\n";
                    io_tag_padrao.is_operadora_nome = "504-001 = " + ao_transaction.is_transacao_produto + "\r\n";
                }
            } else {
                // The receipt tags live on the shared standard-tag object, so they are reset here.
                // Otherwise a value from a previous transaction could be written.
                io_tag_padrao.is_autorizacao_codigo = io_tag_padrao.is_timestamp_host = io_tag_padrao.is_transacao_data = io_tag_padrao.is_transacao_hora = io_tag_padrao.is_paygo_comprovante_resumido = io_tag_padrao.is_paygo_comprovante_1via = io_tag_padrao.is_paygo_comprovante_2via = io_tag_padrao.is_comprovantes = "";
            }

            // The split-payment tag is reset every time so that it does not carry over between
            // calls. 606-001 is written only when at least one of the 603 and 604 parts is not
            // empty.
            io_tag_padrao.tagSplitPagamento = "";
            if (ao_transaction.getTransacaoSplitPagamento() != null) {
                String identificacaoPagamento = tagsSplitMontar("603", ao_transaction.getTransacaoSplitPagamento().getIdentificadorPagamento());
                String identificacaoTransacao = tagsSplitMontar("604", ao_transaction.getTransacaoSplitPagamento().getIdentificadorTransacao());
                io_tag_padrao.tagSplitPagamento = identificacaoPagamento.isEmpty() && identificacaoTransacao.isEmpty() ? "" : ("606-001 = " + identificacaoPagamento + identificacaoTransacao + "\r\n");
            }

            // 001 - identifica a transacao
            if (io_tag_padrao.is_identificacao == null || io_tag_padrao.is_identificacao.isEmpty()) {
                io_tag_padrao.is_identificacao = ao_transaction.in_sequencial_client != null ? "001-000 = " + ao_transaction.in_sequencial_client : "";
            }

            // Any IntPos.001 left from an earlier response is deleted before the new one is built.
            // Otherwise the rename at the end would meet an existing target, and the old response
            // could be read as if it belonged to this transaction.
            if (VBIFile.FileExists(PATH_TO_RESP + "IntPos.001")) {
                VBIFile.FileDelete(PATH_TO_RESP + "IntPos.001");
            }

            // The 7xx helper tags and transaction codes are built before the string. Tag 011 is
            // used only when the standard tags do not already hold a transaction type.
            final TagsPadraoPayGo padraoPayGo = tagsPayGoMontar(ao_transaction);
            final VeSInteger ln_codigo_transacao = Tag11Montar();
            final VeSInteger ln_codigo_transacao730 = Tag730Montar();

            // The tags are concatenated in a fixed order, and the file always ends with "999-999 =
            // 0". Tag 009 is "0" for an OK response, the numeric value of a decimal response code,
            // the raw text otherwise, or "78" when there is no response. Tag 018 defaults to "01".
            // Tag 027 is today's MMdd, followed by the NSU padded to 6 digits and the network code
            // padded to 2. Tag 028-001 counts the lines of the selected receipt. Tag 729 is "2"
            // for OK and "1" otherwise.
            String ls_send = io_tag_padrao.is_tipo_operacao +
                    io_tag_padrao.is_identificacao +
                    io_tag_padrao.is_documento_fiscal +
                    ((io_tag_padrao.is_valor_total != null && !io_tag_padrao.is_valor_total.isEmpty()) ? io_tag_padrao.is_valor_total : (ao_transaction.in_valor != null ? "003-000 = " + VeSNumber.format(ao_transaction.in_valor, "###,###,##0.00").replaceAll("[^0-9]", "") + "\r\n" : "")) +
                    io_tag_padrao.is_moeda +
                    io_tag_padrao.is_cmc7 +
                    io_tag_padrao.is_tipo_pessoa +
                    io_tag_padrao.is_documento_pessoa +
                    io_tag_padrao.is_data_cheque +
                    ("009-000 = " + (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) ? "0" : (ao_transaction.is_resposta != null ? (VeSUtil.Decimal(ao_transaction.is_resposta) ? new VeSInteger(ao_transaction.is_resposta) : ao_transaction.is_resposta) : "78")) + "\r\n") +
                    io_tag_padrao.is_rede_nome +
                    io_tag_padrao.codigoBandeira +
                    io_tag_padrao.is_codigo_rede_autorizadora +
                    (io_tag_padrao.is_tipo_transacao != null && !io_tag_padrao.is_tipo_transacao.isEmpty() ? io_tag_padrao.is_tipo_transacao : (ln_codigo_transacao == null ? "" : "011-000 = " + VeSNumber.format(ln_codigo_transacao, "00") + "\r\n")) +
                    io_tag_padrao.is_numero_nsu +
                    io_tag_padrao.is_autorizacao_codigo +
                    io_tag_padrao.paymentId +
                    (ao_transaction.in_sequencial != null ? "014-000 = " + VeSString.Align(ao_transaction.in_sequencial.toString(), 10, 2) + "\r\n" : "") +
                    io_tag_padrao.is_timestamp_host +
                    (!io_tag_padrao.is_tipo_parcelamento.isEmpty() ? io_tag_padrao.is_tipo_parcelamento : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) ? "017-000 = " + (DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(ao_transaction.is_financiado) ? "0" : "1") + "\r\n" : "")) +
                    ("018-000 = " + (ao_transaction.in_parcelas != null ? VeSNumber.format(ao_transaction.in_parcelas, "00") : "01") + "\r\n") +
                    ls_vencimento_data +
                    ls_valor_vencimento +
                    io_tag_padrao.is_transacao_data +
                    io_tag_padrao.is_transacao_hora +
                    io_tag_padrao.is_data_pre_datado +
                    io_tag_padrao.is_nsu_cancelado +
                    io_tag_padrao.is_timestamp_transacao_cancelada +
                    "027-000 = " +
                    new VBIDatetime().toString("MMdd") +
                    (ao_transaction.in_nsu != null ? VeSNumber.format(ao_transaction.in_nsu, "000000") : "000000") +
                    (VeSNumber.format(io_tag_padrao.in_rede_codigo, "00")) + "\r\n" +
                    io_tag_padrao.is_guarda_cupom +
                    (ls_via_comprovante != null && !ls_via_comprovante.isEmpty() ? "028-001 = " + VeSNumber.format(ls_via_comprovante.split("\n").length, "000") + "\r\n" : "") +
                    io_tag_padrao.is_comprovantes +
                    Tag030Montar(ao_transaction) +
                    io_tag_padrao.is_resposta_video +
                    io_tag_padrao.is_autenticacao +
                    io_tag_padrao.is_banco +
                    io_tag_padrao.is_agencia +
                    io_tag_padrao.is_agencia_dc +
                    io_tag_padrao.is_conta_corrente +
                    io_tag_padrao.is_conta_corrente_dc +
                    io_tag_padrao.is_numero_cheque +
                    io_tag_padrao.is_numero_cheque_dc +
                    io_tag_padrao.is_nome_administradora +
                    io_tag_padrao.is_cheque_compensacao +
                    io_tag_padrao.is_estabelecimento_codigo +
                    io_tag_padrao.is_ddd +
                    io_tag_padrao.is_telefone_numero +
                    io_tag_padrao.is_entrada_documento_numero +
                    io_tag_padrao.is_documento_numero +
                    io_tag_padrao.is_codigo_rede +
                    io_tag_padrao.is_tipo_consulta +
                    io_tag_padrao.is_numero_crm +
                    io_tag_padrao.is_cheque_quantidade_dias_consultado +
                    io_tag_padrao.is_cheque_quantidade_consulta +
                    io_tag_padrao.is_codigo_item_venda +
                    io_tag_padrao.is_ciclos_pular +
                    io_tag_padrao.is_codigo_plano +
                    io_tag_padrao.is_numero_cupom_fiscal +
                    io_tag_padrao.is_data_emissao_fiscal +
                    io_tag_padrao.is_valor_minimo_recarga_prepago +
                    io_tag_padrao.is_indicador_parametro_prepago +
                    io_tag_padrao.is_indicador_parametro_bonus +
                    io_tag_padrao.is_indicador_parametro_bonus +
                    io_tag_padrao.is_codigo_consulta +
                    io_tag_padrao.is_forma_saida_dados +
                    io_tag_padrao.is_dados_adicionais_cartao_prepago +
                    io_tag_padrao.is_numero_cartao_ccs +
                    io_tag_padrao.is_dados_adicionais_cartao_bonus +
                    io_tag_padrao.is_tipo_entrada_consulta +
                    io_tag_padrao.is_data_inicio_periodo_consulta +
                    io_tag_padrao.is_subfuncao_cartao_prepago +
                    io_tag_padrao.is_numero_matricula_autorizador +
                    io_tag_padrao.is_numero_contrato_ccs +
                    io_tag_padrao.is_indicacao_venda +
                    io_tag_padrao.is_indicador_tipo_parcelamento +
                    io_tag_padrao.is_data_pagamento_primeira_parcela +
                    io_tag_padrao.is_numero_local_ccs +
                    io_tag_padrao.is_dv_contrato +
                    io_tag_padrao.is_tipo_venda_efetuada +
                    io_tag_padrao.is_numero_matricula_vendedor +
                    io_tag_padrao.is_modalidade_generica +
                    io_tag_padrao.is_tipo_entrada_generica +
                    io_tag_padrao.is_escopo_consulta_generica +
                    io_tag_padrao.is_valor_minimo_venda_prepaga +
                    io_tag_padrao.is_versao_mapeamento +
                    io_tag_padrao.is_forma_pagamento +
                    io_tag_padrao.is_hora_cupom_fiscal +
                    io_tag_padrao.is_numero_matricula_operador +
                    io_tag_padrao.is_valor_maximo_recarga +

                    // DADOS DE CADASTRO

                    io_tag_padrao.is_cliente_nome +
                    io_tag_padrao.is_orgao_publico +
                    io_tag_padrao.is_estado_emisso_crm +
                    io_tag_padrao.is_data_expedicao_rg +
                    io_tag_padrao.is_data_nascimento_cliente +
                    io_tag_padrao.is_cliente_definicao +
                    io_tag_padrao.is_cliente_nome_mae +
                    io_tag_padrao.is_cliente_endereco +
                    io_tag_padrao.is_cliente_bairro +
                    io_tag_padrao.is_cliente_cep +
                    io_tag_padrao.is_cliente_cidade +
                    io_tag_padrao.is_cliente_estado +
                    io_tag_padrao.is_cliente_telefone_comercial +
                    io_tag_padrao.is_cliente_ramal +
                    io_tag_padrao.is_funcionario_matricula +
                    io_tag_padrao.is_taxa_percentual_juro +

                    io_tag_padrao.is_valor_minimo_carga_bonus +
                    io_tag_padrao.is_numero_cheque_entrada +

                    io_tag_padrao.is_resposta_consulta_milha +
                    io_tag_padrao.is_forma_entrada_dados +
                    io_tag_padrao.is_indicador_acumulo_milha +
                    io_tag_padrao.is_valor_minimo_recarga +

                    io_tag_padrao.is_ramal_residencial +
                    io_tag_padrao.is_id_ocorrencia +
                    io_tag_padrao.is_codigo_ocorrencia +

                    io_tag_padrao.is_numero_pdv +
                    io_tag_padrao.is_numero_loja +
                    io_tag_padrao.is_valor_minimo_venda_bonus +
                    io_tag_padrao.is_valor_total_produto +
                    io_tag_padrao.is_valor_saldo_disponivel +
                    io_tag_padrao.is_valor_saldo_bloqueado +
                    io_tag_padrao.is_valor_aprovado +
                    io_tag_padrao.is_data_vencimento_cartao_ccs +
                    io_tag_padrao.fidelidadeCodigoFuncionario +
                    io_tag_padrao.fidelidadeCPFPortador +
                    io_tag_padrao.is_controle_transacao_habilitada +
                    io_tag_padrao.is_controle_transacao_infocard_habilitada +
                    io_tag_padrao.is_controle_transacao_ems_habilitada +
                    io_tag_padrao.is_codigo_operadora +
                    io_tag_padrao.is_operadora_nome +
                    io_tag_padrao.is_controle_transacao_farmacia_habilitada +
                    io_tag_padrao.is_controle_pagamento +
                    io_tag_padrao.is_valor_codigo_barra +
                    io_tag_padrao.is_mensagem_erro_codigo_barra +
                    io_tag_padrao.is_odometro +
                    io_tag_padrao.is_codigo_medicamento +
                    io_tag_padrao.is_tipo_produto_embalagem +
                    io_tag_padrao.is_codigo_embalagem_produto +
                    io_tag_padrao.is_valor_unitario_produto +
                    io_tag_padrao.is_valor_total_pago_produto +
                    io_tag_padrao.is_quantidade_adquirida_produto +
                    io_tag_padrao.is_coleta_receita_medica +
                    io_tag_padrao.is_recnr_produto +
                    io_tag_padrao.is_data_vic_produto +
                    io_tag_padrao.is_valor_maximo_produto +
                    io_tag_padrao.is_valor_unitario_produto_adquiridos +
                    io_tag_padrao.is_valor_reembolso_produto +
                    io_tag_padrao.is_valor_reposicao_produto +
                    io_tag_padrao.is_valor_subsidio_convenio_produto +
                    io_tag_padrao.is_quantidade_devolvida_produto +
                    io_tag_padrao.is_quantidade_produto +
                    io_tag_padrao.is_codigo_cliente +
                    io_tag_padrao.is_valor_repasse +
                    io_tag_padrao.is_valor_aquisicao +
                    io_tag_padrao.is_valor_fabrica +
                    io_tag_padrao.is_quantidade_medicamento_autorizado +

                    io_tag_padrao.is_desconto_produto +
                    io_tag_padrao.is_status_produto +
                    io_tag_padrao.is_descricao_produto +
                    io_tag_padrao.is_dados_complementar +
                    io_tag_padrao.is_valor_pagamento_efetuado +
                    io_tag_padrao.is_receita_medica +
                    io_tag_padrao.is_produto_grupo +
                    io_tag_padrao.is_rede_cnpj +
                    io_tag_padrao.tagSplitPagamento +
                    io_tag_padrao.is_tipo_transacao_recarga +
                    io_tag_padrao.is_codigo_autorizacao_farmacia +
                    io_tag_padrao.is_quantidade_produtos_vendidos +
                    io_tag_padrao.is_numero_pdv_venda +
                    io_tag_padrao.is_escopo_cancelamento +
                    io_tag_padrao.is_quantidade_produto_devolvidos +
                    io_tag_padrao.is_forma_pagamento_encargo +
                    io_tag_padrao.is_data_vencimento_encargo +

                    // Controle de Transacao de Convenio
                    io_tag_padrao.is_cnpj_convenio +
                    io_tag_padrao.is_codigo_desconto +
                    io_tag_padrao.is_data_pdv_comprovante +
                    io_tag_padrao.is_codigo_supervisor +

                    io_tag_padrao.is_retorno_multiplo +
                    io_tag_padrao.is_quantidade_linha_campo_livre +
                    io_tag_padrao.is_campo_livre +
                    io_tag_padrao.is_paygo_valor_original +
                    io_tag_padrao.is_paygo_valor_troco +
                    io_tag_padrao.is_paygo_valor_desconto +
                    io_tag_padrao.is_paygo_qntd_resumido +
                    io_tag_padrao.is_paygo_comprovante_resumido +
                    io_tag_padrao.is_paygo_qntd_comprovante_1via +
                    io_tag_padrao.is_paygo_comprovante_1via +
                    io_tag_padrao.is_paygo_qntd_comprovante_2via +
                    io_tag_padrao.is_paygo_comprovante_2via +
                    padraoPayGo.getTagTaxaServico() +
                    padraoPayGo.getTagTaxaEmbarque() +

                    ("729-000 = " + (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) ? "2" : "1") + "\r\n") +
                    (ln_codigo_transacao730 == null ? "" : "730-000 = " + VeSNumber.format(ln_codigo_transacao730, "00") + "\r\n") +
                    (ao_transaction.TransacaoCartaoGet() != null ? "731-000 = " + (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ao_transaction.TransacaoCartaoGet().is_tipo) ? "1" : (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ao_transaction.TransacaoCartaoGet().is_tipo) && (ao_transaction.is_transacao_produto != null && ao_transaction.is_transacao_produto.contains(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_VOUCHER)) ? "3" : "2")) + "\r\n" : "") +
                    (ao_transaction.is_pagamento != null ? "732-000 = " + (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(ao_transaction.is_pagamento) ? "1" : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO.equals(ao_transaction.is_pagamento) ? "4" : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) && DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(ao_transaction.is_financiado) ? "2" : (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_transaction.is_pagamento) && DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(ao_transaction.is_financiado) ? "3" : "0")))) + "\r\n" : "") +
                    padraoPayGo.getTagViasComprovantes() +
                    padraoPayGo.getTagNumeroCartao() +
                    padraoPayGo.getTagNomeCliente() +
                    padraoPayGo.getTagNomeProduto() +
                    padraoPayGo.getTagValorDevido() +
                    padraoPayGo.getTagValorReajustado() +
                    padraoPayGo.getTagNumeroCartaoPadronizado() +
                    padraoPayGo.getTagFormaPagamento() +
                    padraoPayGo.getTagIdentificacaoCarteiraDigital() +

                    (ib_tag_proprietaria != null && ib_tag_proprietaria
                            ? (ao_transaction.in_nsu_rede != null ? "999-012 = " + ao_transaction.in_nsu_rede + "\r\n" : "") +
                            (ao_transaction.in_sequencial != null ? "999-998 = " + ao_transaction.in_sequencial.toString() + "\r\n" : "")
                            : "") +
                    "999-999 = 0";

            LOGGER.info("grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001);
            VBIFile.StringToFile(PATH_TO_RESP_TMP_001, ls_send, false);
            LOGGER.info("renomeia IntPos.tmp -> {} com a resposta da transacao",PATH_TO_RESP);
            // The response file is first written in full as IntPos.tmp and only then renamed to
            // IntPos.001. A reader polling for IntPos.001 therefore never sees a partly written
            // file. Writing straight to IntPos.001 would lose that guarantee.
            VBIFile.FileRename(PATH_TO_RESP, "IntPos.tmp", "IntPos.001");
            TraceAutomacao(DirecaoIntegracao.ENVIA, ls_send);
        }
    }

}
