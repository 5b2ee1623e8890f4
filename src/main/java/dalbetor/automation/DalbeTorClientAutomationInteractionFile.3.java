package dalbetor.automation;

import lib.file.VBIFile;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;

public final class DalbeTorClientAutomationInteractionFile extends DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction {
    private String PATH_TO_RESP_STS = "C:\\TEF_DIAL\\RESP\\IntPos.Sts";
    private String PATH_TO_RESP = "C:\\TEF_DIAL\\RESP\\";
    private String PATH_TO_RESP_TMP_001 = "C:\\TEF_DIAL\\RESP\\IntPos.tmp";
    private String PATH_TO_RESP_ATV_001 = "C:\\TEF_DIAL\\RESP\\Ativo.001";
    private boolean ib_tela_administrativa_apresentar;
    private DalbeTorClientAutomationInteractionFile.TagsPadrao io_tag_padrao;
    private String is_tag;
    private String is_special_tag;
    private String is_value;

    private void createSTS(String fileSts) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
        // Any leftover IntPos.Sts is removed first so the rename target is free and a stale status
        // is not read as the new one.
        if (VBIFile.FileExists(this.PATH_TO_RESP_STS)) {
            VBIFile.FileDelete(this.PATH_TO_RESP_STS);
            LOGGER.info("delete arquivo {} ", this.PATH_TO_RESP_STS);
        }

        LOGGER.info("grava arquivo temporário {} com a resposta da transacao", this.PATH_TO_RESP_TMP_001);
        // Written to a temporary file first, then renamed to .Sts
        VBIFile.StringToFile(this.PATH_TO_RESP_TMP_001, fileSts, false);
        // Rename happens only after the full text is in IntPos.tmp, so a reader polling for
        // IntPos.Sts never sees a half-written file. Writing straight to the .Sts name would
        // expose partial content.
        VBIFile.FileRename(this.PATH_TO_RESP, "IntPos.tmp", "IntPos.Sts");
        LOGGER.info("arquivo .Sts criado {}", fileSts);
    }

    /**
     * An I/O failure during deletion is ignored, so a missing or locked Ativo.001 does not stop
     * the caller.
     */
    private void deleteATV() {
        try {
            VBIFile.FileDelete(this.PATH_TO_RESP_ATV_001);
        } catch (VBIFile.VBIFileInputOutputException e) {
        }

    }

    private void createATV(String identificador, String dataHora) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
        // Writes three lines separated by CRLF, in the same "NNN-NNN = value" layout that
        // TagConsistir checks, ending with the 999-999 line.
        VBIFile.StringToFile(this.PATH_TO_RESP_ATV_001, "000-000 = " + identificador + "\r\n" + "016-000 = " + dataHora + "\r\n" + "999-999 = " + "0", false);
    }

    private void DiretorioCriar(String[] as_diretorio) {
        String[] diretorios = as_diretorio;
        int length = as_diretorio.length;

        for(int i = 0; i < length; ++i) {
            String ls_diretorio = diretorios[i];
            if (!VBIFile.DirectoryExists(ls_diretorio)) {
                // A failed creation only logs a warning and the loop goes on to the next
                // directory; nothing is thrown.
                if (!VBIFile.DirectoryCreate(ls_diretorio, true)) {
                    LOGGER.warn("N" + "ã" + "o foi poss" + "í" + "vel criar o " + "diret" + "ó" + "rio " + "(" + ls_diretorio + ") de forma autom" + "á" + "tica. Favor cri" + "á" + "-lo manualmente");
                } else {
                    LOGGER.info("Diret" + "ó" + "rio " + '(' + ls_diretorio + ") criado com sucesso");
                }
            } else {
                LOGGER.warn("Diret" + "ó" + "rio " + '(' + ls_diretorio + ") j" + "á" + " existe");
            }
        }

    }

    // Checks the "NNN-NNN = value" tag layout
    private final boolean TagConsistir(String as_tag) {
        boolean lb_tag_consistida = false;
        int ln_position_tag_separator = 0;
        int ln_position_value_separator = 0;
        // The part before the first '-' must be exactly three characters, e.g. "016-000 = x"
        // passes but "16-000 = x" does not.
        if ((ln_position_tag_separator = as_tag.indexOf("-")) != -1 && as_tag.substring(0, ln_position_tag_separator).length() == 3) {
            // The second code is trimmed before its length check, so "016- 00 = x" fails while
            // "016-000  = x" passes because the extra space stays outside the " = " match.
            if ((ln_position_value_separator = as_tag.indexOf(" = ")) != -1 && as_tag.substring(ln_position_tag_separator + 1, ln_position_value_separator).trim().length() == 3) {
                lb_tag_consistida = true;
            }
        }

        return lb_tag_consistida;
    }

    private final boolean TagConteudoConsistir(String as_tag) {
        boolean lb_tag_consistida = false;
        int ln_position_value_separator = as_tag.indexOf(" = ");
        // Assumes TagConsistir already passed: if " = " is absent, indexOf returns -1 and the
        // substring starts at index 2, which tests the wrong text instead of failing.
        if (as_tag.substring(ln_position_value_separator + " = ".length()).trim().length() > 0) {
            lb_tag_consistida = true;
        }

        return lb_tag_consistida;
    }

    private final VeSInteger Tag11Montar() {
        VeSInteger ln_codigo_transacao = new VeSInteger(99L);
        // Any response outside the OK group keeps the default 99.
        if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(this.TransactionManagerGet().TransactionGet().is_resposta)) {
            // Administrative confirmations are coded from the transaction type; all other
            // confirmations are coded from the card data.
            if ("ADM".equalsIgnoreCase(this.io_tag_padrao.is_tipo_operacao_confirmacao)) {
                // With a null type the code stays 99 and the administrative-screen flag is left as
                // it was.
                if (this.TransactionManagerGet().TransactionGet().is_tipo != null) {
                    if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(this.TransactionManagerGet().TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                        if (DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                            ln_codigo_transacao = new VeSInteger(1L);
                        } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                            ln_codigo_transacao = new VeSInteger(91L);
                        } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                            ln_codigo_transacao = new VeSInteger(92L);
                        } else {
                            ln_codigo_transacao = new VeSInteger(99L);
                        }
                    } else {
                        // Reprint and cancel both map to 0.
                        ln_codigo_transacao = new VeSInteger(0L);
                    }
                    // Cleared for every administrative result with a known type, including the 0
                    // and 99 cases.
                    this.ib_tela_administrativa_apresentar = false;
                }
            } else if (this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet() != null && this.TransactionManagerGet().TransactionGet().is_tipo != null) {
                if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet().is_tipo)) {
                    // Pre-authorization request and capture are compared ignoring case here,
                    // unlike the exact comparisons in Tag730Montar.
                    if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equalsIgnoreCase(this.TransactionManagerGet().TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                        // The "a vista" payment is checked before financing, so a cash payment
                        // gives 10 whatever is_financiado holds.
                        if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(this.TransactionManagerGet().TransactionGet().is_pagamento)) {
                            ln_codigo_transacao = new VeSInteger(10L);
                        } else if (DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(this.TransactionManagerGet().TransactionGet().is_financiado)) {
                            ln_codigo_transacao = new VeSInteger(11L);
                        } else {
                            ln_codigo_transacao = new VeSInteger(12L);
                        }
                    } else {
                        ln_codigo_transacao = new VeSInteger(13L);
                    }
                } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet().is_tipo)) {
                    if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(this.TransactionManagerGet().TransactionGet().is_pagamento)) {
                        ln_codigo_transacao = new VeSInteger(20L);
                    } else if (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(this.TransactionManagerGet().TransactionGet().is_pagamento)) {
                        ln_codigo_transacao = new VeSInteger(22L);
                    } else {
                        ln_codigo_transacao = new VeSInteger(21L);
                    }
                } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER.equals(this.TransactionManagerGet().TransactionGet().TransacaoCartaoGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(60L);
                } else {
                    // Any card type other than credit, debit or voucher gives 30.
                    ln_codigo_transacao = new VeSInteger(30L);
                }
            }
        }

        return ln_codigo_transacao;
    }

    private final VeSInteger Tag730Montar() {
        // Returns null, not a default code, when the response is not OK or the type is null;
        // callers must handle null.
        VeSInteger ln_codigo_transacao = null;
        if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(this.TransactionManagerGet().TransactionGet().is_resposta) && this.TransactionManagerGet().TransactionGet().is_tipo != null) {
            if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                ln_codigo_transacao = VeSInteger.ONE;
            } else if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(3L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(4L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(5L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(6L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = new VeSInteger(11L);
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    ln_codigo_transacao = VeSInteger.TEN;
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    // Recharge paid by card gives 13; a missing last phone entry or any other
                    // payment type gives 12.
                    if (this.TransactionManagerGet().TransactionGet().TransacaoTelefoneUltimoGet() != null && DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO.equals(this.TransactionManagerGet().TransactionGet().TransacaoTelefoneUltimoGet().is_telefone_pagamento_tipo)) {
                        ln_codigo_transacao = new VeSInteger(13L);
                    } else {
                        ln_codigo_transacao = new VeSInteger(12L);
                    }
                } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo)) {
                    // A cancellation is coded by the original type: sale 51, pre-authorization 52,
                    // bill payment 60, card payment 61, otherwise or when unknown 49.
                    if (this.TransactionManagerGet().TransactionGet().is_tipo_original != null) {
                        if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                            ln_codigo_transacao = new VeSInteger(51L);
                        } else if (!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                            if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                                ln_codigo_transacao = new VeSInteger(60L);
                            } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(this.TransactionManagerGet().TransactionGet().is_tipo_original)) {
                                ln_codigo_transacao = new VeSInteger(61L);
                            } else {
                                ln_codigo_transacao = new VeSInteger(49L);
                            }
                        } else {
                            ln_codigo_transacao = new VeSInteger(52L);
                        }
                    } else {
                        ln_codigo_transacao = new VeSInteger(49L);
                    }
                } else {
                    ln_codigo_transacao = new VeSInteger(49L);
                }
            } else {
                ln_codigo_transacao = VeSInteger.TWO;
            }
        }

        return ln_codigo_transacao;
    }

    private String TagMontar() {
        StringBuilder sb = new StringBuilder();
        // Produces one CRLF-terminated line, e.g. is_tag "016", is_special_tag "000", is_value "X"
        // gives "016-000 = X\r\n". Null fields are appended as the text "null".
        sb.append(this.is_tag).append("-").append(this.is_special_tag).append(" = ").append(this.is_value).append("\r\n");
        return sb.toString();
    }
}
