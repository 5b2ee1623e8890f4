package dalbetor.automation;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VeSUtil;
import lib.file.VBIFile;
import lib.graphic.VeSComboBox;
import lib.graphic.VeSList;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorClientAutomationInteractionFile extends DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction {

    /**
     * Full path of the request file polled by run(). It is the request folder joined with
     * REQ_DEFAULT_NAME, so it must stay consistent with PATH_TO_REQ.
     */
    private String ARCHIVE_REQ                  = new StringBuilder( "C:\\TEF_DIAL\\REQ\\" ).append( REQ_DEFAULT_NAME ).toString();
    private String PATH_TO_REQ                  = "C:\\TEF_DIAL\\REQ\\";
    private String PATH_TO_RESP                 = "C:\\TEF_DIAL\\RESP\\";
    /**
     * Responses are first written to IntPos.tmp and then renamed to IntPos.001 in the same folder.
     * This way the automation never reads a half-written response file.
     */
    private String PATH_TO_RESP_TMP_001         = PATH_TO_RESP + "IntPos.tmp";
    /**
     * The presence of this file is checked before the activation file is written again while no
     * request is waiting.
     */
    private String PATH_TO_RESP_ATV_001        = PATH_TO_RESP + "Ativo.001";

    /**
     * Pending transactions are held in a static map, so every instance of this class shares it. It
     * is keyed and ordered by the sequential number the automation sends in tag 001-000. CNF and
     * NCN requests look entries up here and remove them when they match.
     */
    private final static SortedMap<VeSInteger, DalbeTorTransacao> io_hmp_transaction_pendente = new TreeMap<>();

    private String is_linha_atual;
    private DalbeTorTransacao io_transaction_receive;
    private DalbeTorTransacao io_transaction_pendente;
    private Boolean ib_tags_validar;
    private Boolean ib_solicitar_confirmacao_desfazimento;
    private boolean ib_tela_administrativa_apresentar;
    private boolean ib_valor_ajuste;
    private TagsPadrao io_tag_padrao;
    private TagsATV io_tag_atv;

    private String is_tag, is_special_tag, is_value;

    /**
     * Holds the lines echoed back when the request is an ATV (activation). The trailer defaults to
     * the closing tag 999-999 = 0, so the echoed file is always terminated.
     */
    private final class TagsATV {
        private String is_atv_header         = "";
        private String is_atv_identificacao  = "";
        private String is_atv_trailer        = "999-999 = 0";
        private boolean ib_atv = false;
    }

    /**
     * Polling loop for the file-based integration. While the client link is active, it reads and
     * deletes the request file, then parses each "XXX-XXX = value" line into
     * io_transaction_receive. Next it may ask the operator to choose an option, and it resolves
     * CNF/NCN against pending transactions. Finally it starts the request. Interrupting the thread
     * ends the loop and removes the activation file.
     */
    @Override
    public void run() {
        try {
            while ( ! Thread.currentThread().isInterrupted() ) {
                // Requests are processed only while the client-to-server link is active. Otherwise
                // the loop logs a warning and polls again immediately, with no sleep in that
                // branch.
                if ( TransactionManagerGet().io_client_to_server.isActive() ) {
                    // ler arquivo req intpos
                    if ( VBIFile.FileExists( ARCHIVE_REQ ) ) {
                        try {
                            List<String> data = new ArrayList<>();

                            // Ler o arquivo de requisicao da automacao
                            VBIFile fileIntPos = null;
                            try {
                                fileIntPos = new VBIFile( ARCHIVE_REQ );
                                fileIntPos.Open();
                                LOGGER.info( "iniciando leitura do arquivo: {}", ARCHIVE_REQ );

                                String lineRead = null;
                                // Lines are gathered until LineRead returns null. A VBIFile
                                // end-of-file exception is also treated as a normal end of the
                                // file.
                                while ( ( lineRead = fileIntPos.LineRead() ) != null  ) {
                                    data.add( lineRead );
                                }
                            } catch ( Exception e ) {
                                // Only end-of-file is tolerated here. Any other read error is
                                // rethrown to the outer handler, which clears the current
                                // transaction.
                                if ( !( e instanceof VBIFile.VBIFileEndOfFileException ) ) {
                                    LOGGER.error( "erro ao ler o arquivo", e );
                                    throw e;
                                }
                                LOGGER.debug( "leu todo o arquivo", e );
                            } finally {
                                if ( fileIntPos != null ) fileIntPos.Close();
                                // The request file is deleted in finally, even when reading fails.
                                // Because of this, the same request is never read twice by the
                                // next poll.
                                VBIFile.FileDelete( ARCHIVE_REQ ); // apaga o arquivo ao termino
                            }

                            TraceAutomacao( DirecaoIntegracao.RECEBE, String.join( "\n", data ) );

                            // A fresh transaction and a fresh card sub-object are built for every
                            // request. Tags that only set fields when the card part is present
                            // therefore always find it here, until a later step removes it.
                            io_transaction_receive = new DalbeTorTransacao();
                            io_transaction_receive.TransacaoCartaoSet( new DalbeTorTransacao.TransacaoCartao() );
                            // The cheque data is collected separately from the parsed tags. It is
                            // attached to the managed transaction only after the clone is stored.
                            DalbeTorTransacao.TransacaoCheque io_transaction_cheque = io_transaction_receive.TransacaoChequeInstanciar();

                            try {
                                for (int line=0; line < data.size(); line++) {
                                    is_linha_atual = data.get( line );
                                    // A line is parsed only when TagConsistir accepts it and its
                                    // first three characters are numeric. Other lines fall through
                                    // to the validation branch, which rejects them only when
                                    // ib_tags_validar is true.
                                    if ( TagConsistir( is_linha_atual ) && VeSUtil.Decimal( is_linha_atual.substring( 0, 3 ) ) ) {
                                        // Fixed layout "XXX-XXX = value": columns 0-2 hold the
                                        // tag, columns 4-6 the sub-tag, and the value starts at
                                        // column 10. For example, in "003-000 = 1250" the tag is
                                        // 003, the sub-tag is 000 and the value is 1250.
                                        is_tag = is_linha_atual.substring( 0, 3 );
                                        is_special_tag = is_linha_atual.substring( 4, 7 ).trim();
                                        if ( TagConteudoConsistir( is_linha_atual ) ) {
                                            // Surrounding spaces are trimmed from the value. Some
                                            // cases below read the untrimmed text from column 10
                                            // instead.
                                            is_value = is_linha_atual.substring(10, is_linha_atual.length()).trim();
                                            // The tag is parsed as an int, so "000" and "0" map to
                                            // the same case. Several cases below intentionally
                                            // continue into the next case. These are 200 into 210,
                                            // 210-013 into 210-027, 727 into 728 into 730, and 732
                                            // into 999.
                                            switch ( Integer.parseInt( is_tag) ) {
                                                // Tag 000 must come first. It creates the ATV holder
                                                // and, for non-ATV requests, the standard-tag holder
                                                // that later tags write into.
                                                case 0:
                                                    io_tag_atv = new TagsATV();
                                                    // Only the exact upper-case value "ATV" marks an
                                                    // activation here, while the type mapping below
                                                    // ignores case.
                                                    if ( "ATV".equals(is_value) ) {
                                                        io_tag_atv.is_atv_header = TagMontar();
                                                        io_tag_atv.ib_atv = true;
                                                    }
                                                    else {
                                                        io_tag_padrao = new TagsPadrao( null, null );
                                                        io_tag_padrao.is_tipo_operacao = TagMontar();
                                                        io_tag_atv.ib_atv = false;
                                                    }

                                                    // The raw operation code (CRT, CNF, NCN, ADM, ...)
                                                    // is kept. Later decisions about confirmation, undo
                                                    // and the administrative screen are all taken from
                                                    // this text.
                                                    io_tag_padrao.is_tipo_operacao_confirmacao = is_value;

                                                    // tipo operacao
                                                    io_transaction_receive.is_tipo = ( is_value.equalsIgnoreCase( "ATV" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR
                                                            : is_value.equalsIgnoreCase( "CRT" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER
                                                            : is_value.equalsIgnoreCase( "CARTDIGI" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR
                                                            : is_value.equalsIgnoreCase( "CHQ" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR
                                                            : is_value.equalsIgnoreCase( "CNC" )
                                                            ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR
                                                            : is_value.equalsIgnoreCase( "CNF" )
                                                            ? null // Determina que parte da rotina deva procurar a transação pendente de confirmação.
                                                            : "NCN" ); // não catalogado

                                                    // ADM requests show the administrative selection
                                                    // screen unless tag 011 or tag 730 later clears this
                                                    // flag.
                                                    ib_tela_administrativa_apresentar = io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "ADM" );

                                                    // aguarda o fim do processamento em andamento
                                                    while ( io_transaction_receive.is_tipo != null && ! DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) &&
                                                            TransactionManagerGet() != null && TransactionManagerGet().io_wn_processar != null ) {
                                                        Thread.sleep( 500 );
                                                    } // while
                                                    break;
                                                case 1:
                                                    // The sub-tag selects the field. 000 is the
                                                    // automation's unique identifier, 998 the
                                                    // automation/pinpad name and 999 the automation
                                                    // version. Other sub-tags are ignored.
                                                    switch ( Integer.parseInt( is_special_tag ) ) {
                                                        case 0: { // parametro: identificador único da AUTOMAÇÃO DA SOLUÇÃO
                                                            // The identifier line is stored in both holders.
                                                            // Every response written back, including error
                                                            // responses, repeats it after the operation line.
                                                            io_tag_padrao.is_identificacao = io_tag_atv.is_atv_identificacao = TagMontar();

                                                            // This sequential is the key into the
                                                            // pending-transaction map used by CNF/NCN. It is
                                                            // parsed as an integer, so a non-numeric value
                                                            // aborts the request.
                                                            io_transaction_receive.in_sequencial_client = new VeSInteger( is_value );
                                                            break;
                                                        }
                                                        case 998: { // nome automacao pinpad
                                                            io_transaction_receive.is_automacao_nome_pinpad = io_transaction_receive.is_automacao_nome = is_value;
                                                            break;
                                                        }
                                                        case 999: // versao automacao
                                                            io_transaction_receive.is_automacao_versao = is_value;
                                                    } // switch
                                                    break;
                                                case 2:
                                                    io_tag_padrao.is_documento_fiscal = TagMontar();
                                                    break;
                                                case 3:
                                                    switch ( Integer.parseInt( is_special_tag ) ) {
                                                        case 0:
                                                            // parametro: valor total da transação.
                                                            // obter tag formatada (somente números)
                                                            io_tag_padrao.is_valor_total = new StringBuilder( "003-000 = " ).append( is_value.replaceAll( "[^0-9]", "" ) ).append( "\r\n" ).toString();

                                                            io_transaction_receive.in_valor = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                            break;
                                                        // Sub-tag 999 carries an adjustment. Setting
                                                        // ib_valor_ajuste here enables the check after
                                                        // parsing that the adjustment is not larger than the
                                                        // total. Without the flag, the adjustment is
                                                        // discarded.
                                                        case 999: // parametro: valor do ajuste para CORRIGIR o valor total da transação.
                                                            ib_valor_ajuste = true;
                                                            io_transaction_receive.in_valor_ajuste = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                            break;
                                                        case 199: // valor original da operação
                                                            io_transaction_receive.in_valor_original = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                            break;
                                                    }

                                                    break;
                                                case 4:
                                                    // parametro: moeda.
                                                    io_tag_padrao.is_moeda = TagMontar();
                                                    break;
                                                case 5:
                                                    // parametro: cmc7 do cheque somente para venda com cheque.
                                                    io_tag_padrao.is_cmc7 = TagMontar();
                                                    // The cheque fields are copied into
                                                    // io_transaction_cheque, which is attached to the
                                                    // managed transaction even for non-cheque requests.
                                                    io_transaction_cheque.is_cheque_cmc7 = is_value;
                                                    break;
                                                case 7:
                                                    // parametro: cnpj ou cpf do dono do cheque sómente para venda com cheque.
                                                    io_tag_padrao.is_documento_pessoa = TagMontar();
                                                    io_transaction_cheque.is_cheque_cnpj_cpf = is_value;
                                                    break;
                                                case 8:
                                                    // parametro: data do vencimento do cheque sómente para venda com cheque. (dd/MM/yyyy)
                                                    io_tag_padrao.is_data_cheque = TagMontar();

                                                    // The due date must be in the form dd/MM/yyyy, for
                                                    // example 15/03/2024.
                                                    io_transaction_cheque.id_cheque_vencimento = new VBIDatetime( is_value, "dd/MM/yyyy" );
                                                    break;
                                                case 27:
                                                    // Only the first 12-character value is used, and
                                                    // only while no original NSU has been set. Tags 012
                                                    // and 025 overwrite the NSU unconditionally.
                                                    if ( io_transaction_receive.in_nsu_original == null && is_value.length() == 12 ) {
                                                        // Layout MMDD + 6-digit NSU + 2 more characters. For
                                                        // example, "031512345699" gives month 03, day 15 and
                                                        // NSU "123456", and the last two characters are
                                                        // ignored.
                                                        io_tag_padrao.is_numero_nsu = is_value.substring(4, 10);
                                                        io_transaction_receive.in_nsu_original = new VeSInteger(io_tag_padrao.is_numero_nsu);

                                                        // Essa tag quando usada para confirmação só será considerada se não houver uma transação pendente.
                                                        // Será considerada somente para confirmação via contingência.
                                                        if ( ! io_hmp_transaction_pendente.containsKey( io_transaction_receive.in_sequencial_client ) && io_transaction_receive.is_rede != null ) {
                                                            int mes = Integer.parseInt(is_value.substring(0, 2));
                                                            int dia = Integer.parseInt(is_value.substring(2, 4));
                                                            // The year is not in the tag, so the current year is
                                                            // assumed. A transaction from December confirmed in
                                                            // January therefore gets a date in the new year.
                                                            int ano = Year.now().getValue();
                                                            io_tag_padrao.dataHoraTag27 = LocalDate.of(ano, mes, dia);

                                                            // This flag routes a CNF/NCN that has no pending
                                                            // match to contingency resolution, using this NSU
                                                            // and date.
                                                            io_tag_padrao.confirmacaoTag27 = true;
                                                        }

                                                        LOGGER.info( "Automacao envia o NSU na tag 027: {}", io_transaction_receive.in_nsu_original );
                                                    }

                                                    break;
                                                case 33: // banco do cheque
                                                    io_tag_padrao.is_banco = TagMontar();
                                                    // The bank, agency, account and cheque number are
                                                    // read from column 10 without trimming before being
                                                    // converted to integers.
                                                    io_transaction_cheque.in_cheque_banco = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 34: // agencia do cheque
                                                    io_tag_padrao.is_agencia = TagMontar();
                                                    io_transaction_cheque.in_cheque_agencia = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 35: // digito da agencia
                                                    io_tag_padrao.is_agencia_dc = TagMontar();
                                                    break;
                                                case 36: // conta corrente do cheque
                                                    io_tag_padrao.is_conta_corrente = TagMontar();
                                                    io_transaction_cheque.in_cheque_conta = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 38: // numero do cheque
                                                    io_tag_padrao.is_numero_cheque = TagMontar();
                                                    io_transaction_cheque.in_cheque_numero = new VeSInteger( is_linha_atual.substring(10, is_linha_atual.length()) );
                                                    break;
                                                case 39: // digito do numero do cheque
                                                    io_tag_padrao.is_numero_cheque_dc = TagMontar();
                                                    break;
                                                case 40: // nome da administradora
                                                    io_tag_padrao.is_nome_administradora = TagMontar();
                                                    break;
                                                case 10:
                                                    // parametro: rede da automação. formato tag: 010-XXX. xxx se informado compara-se código da rede.
                                                    io_tag_padrao.in_rede_codigo = Integer.parseInt( is_special_tag );

                                                    switch ( Integer.parseInt( is_special_tag ) ) {
                                                        case 0:
                                                            // Nome da operadora da automacao
                                                            String ls_rede = is_value;
                                                            // The name is normalised to an initial capital
                                                            // followed by lower case before the compatibility
                                                            // lookup. For example, "REDEX" becomes "Redex". An
                                                            // empty value throws here.
                                                            String ls_monta_rede = new StringBuilder( ls_rede.substring( 0, 1 ).toUpperCase() ).append( ls_rede.substring( 1, ls_rede.length() ).toLowerCase() ).toString();

                                                            io_tag_padrao.is_rede_nome = TagMontar();

                                                            // The value this lookup returns decides whether tag
                                                            // 027 can later enable contingency confirmation.
                                                            io_transaction_receive.is_rede = TransactionManagerGet().CompatibilidadeTransacaoRedeGet( ls_monta_rede );
                                                            break;

                                                        case 1:
                                                            io_tag_padrao.is_codigo_rede_autorizadora = TagMontar();
                                                            break;
                                                    }
                                                    break;

                                                case 11: {
                                                    // parametro: tipo transação.
                                                    io_tag_padrao.is_tipo_transacao = TagMontar();
                                                    int ln_codigo_transacao = Integer.parseInt( is_value );

                                                    // For ADM requests the type is first set to cancel
                                                    // and the selection screen is suppressed. The switch
                                                    // below may then replace the type with a more
                                                    // specific one.
                                                    if ( io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "ADM" ) ) {
                                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR;
                                                        ib_tela_administrativa_apresentar = false;
                                                    }

                                                    // The codes map to a type or a card kind: 10/11/12
                                                    // credit cash or instalments, 13 pre-authorisation,
                                                    // 20-25 and 40 debit variants, 50 credit, 60
                                                    // voucher, and 71/80-83/91-94 other operations.
                                                    // Unknown codes leave the type unchanged.
                                                    switch ( ln_codigo_transacao ) {
                                                        case 0:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR;
                                                            break;
                                                        case 1:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR; // processar lote
                                                            break;
                                                        case 10:
                                                        case 11: // parcelado
                                                        case 12: // parcelado
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                                            }

                                                            // Code 10 is paid in cash, 11 in instalments
                                                            // financed by the merchant, and 12 in instalments
                                                            // financed by the card administrator.
                                                            io_transaction_receive.is_pagamento = ( ln_codigo_transacao == 10 ? DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA : DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO );

                                                            if ( ln_codigo_transacao == 11) {
                                                                io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO; // parcelado
                                                            } else if ( ln_codigo_transacao == 12) {
                                                                io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA; // parcelado pela administradora
                                                            } // 11 ? 12
                                                            break;
                                                        case 13:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                                            }
                                                            break;
                                                        case 20: // debito
                                                        case 23: // debito a vista
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
                                                            break;
                                                        case 21:
                                                        case 24: // debito pre datado
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO;
                                                            break;
                                                        case 22: // debito parcelado
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                            break;
                                                        case 25: // debito "garantia"
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            io_transaction_receive.is_garantia = " ";
                                                            break;
                                                        case 40: // debito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
                                                            }
                                                            break;
                                                        case 41:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO; // consultar financiado
                                                            break;
                                                        case 50: // credito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                                            }
                                                            break;
                                                        case 60: // voucher
                                                            // Unlike the other cases, this assignment does not
                                                            // check the card part for null. It relies on the
                                                            // card part created at the start of each request.
                                                            io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER;
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA; // sempre a vista
                                                            break;

                                                        case 71:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR;
                                                            // consultar cheque.
                                                            break;

                                                        case 80: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR; // cadastrar carteira fidelidade
                                                            break;
                                                        case 81: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR; // acumular pontos
                                                            break;
                                                        case 82: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR; // resgatar pontos
                                                            break;
                                                        case 83: // movimento fidelidade
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR; // estornar pontos
                                                            break;

                                                        case 91:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
                                                            break;

                                                        case 92:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL;
                                                            break;
                                                        case 93:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
                                                            break;
                                                        case 94:
                                                            io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR;
                                                            break;
                                                        default:
                                                            break;
                                                    } // switch ( ln_codigo_transacao )
                                                    break;
                                                }
                                                case 12: // Valida se está sendo utilizado na transação Confirmar ou Desfazer ou Reimpressão ou Cancelamento
                                                    // The NSU is taken only when the admin screen is not
                                                    // pending, or when the request is a cancel, a
                                                    // reprint, CNF or NCN. Otherwise the tag is ignored.
                                                    if ( ! ib_tela_administrativa_apresentar &&
                                                            ! ( DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ||
                                                                    DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ||
                                                                    io_tag_padrao.is_tipo_operacao_confirmacao.equals( "CNF" ) ||
                                                                    io_tag_padrao.is_tipo_operacao_confirmacao.equals( "NCN" )
                                                            ) ) {
                                                        break;
                                                    }

                                                    io_tag_padrao.is_numero_nsu = TagMontar();
                                                    io_transaction_receive.in_nsu_original = new VeSInteger( is_value );
                                                    break;

                                                case 13: // codigo autorizacao
                                                    io_tag_padrao.is_autorizacao_codigo = TagMontar();
                                                    io_transaction_receive.is_autorizacao = is_value;
                                                    break;
                                                case 17: // tipo parcelamento
                                                    io_tag_padrao.is_tipo_parcelamento = TagMontar();
                                                    io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                    // Value "0" means merchant-financed, "1"
                                                    // administrator-financed, and anything else clears
                                                    // the financing field.
                                                    io_transaction_receive.is_financiado = ( is_value.equals( "0" ) ? DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO : is_value.equals( "1" ) ? DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA : null );
                                                    break;
                                                case 18: // qtd parcelas
                                                    io_tag_padrao.is_quantidade_parcelas = TagMontar();
                                                    io_transaction_receive.in_parcelas = new VeSInteger( is_value );

                                                    // A single instalment is turned back into a cash
                                                    // payment with no instalment count.
                                                    if ( io_transaction_receive.in_parcelas.compareTo( 1L ) == 0 ) {
                                                        io_transaction_receive.in_parcelas = null;
                                                        io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
                                                    }
                                                    break;
                                                case 22: // data da transacao original - deve ter o formato DDMMYYYY
                                                    // The date must be in the form DDMMYYYY, for example
                                                    // 15032024, and is trimmed before parsing.
                                                    io_transaction_receive.id_transacao_original = new VBIDatetime( is_linha_atual.substring(10, is_linha_atual.length()).trim(), "ddMMyyyy" );
                                                    break;
                                                case 25: // Cancelar: nsu cancelado
                                                    io_tag_padrao.is_nsu_cancelado = TagMontar();
                                                    io_transaction_receive.in_nsu_original = new VeSInteger(is_value);
                                                    break;
                                                case 150:
                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 0:
                                                            // parametro: código do estabelecimento na rede autorizadora.
                                                            io_tag_padrao.is_estabelecimento_codigo = TagMontar();
                                                            break;
                                                        case 1:
                                                            // parametro: DDD na cidade do portador. formato tag: 150-001.
                                                            io_tag_padrao.is_ddd = TagMontar();
                                                            break;
                                                        case 2:
                                                            // parametro: telefone do portador. formato tag: 150-002.
                                                            io_tag_padrao.is_telefone_numero = TagMontar();
                                                            break;
                                                        default:
                                                            break;
                                                    } // switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) )

                                                    break;
                                                case 200:
                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 1:
                                                            // Only one instalment value is supported. It is
                                                            // stored as an array with a single element.
                                                            io_tag_padrao.is_valor_parcelas = is_value;

                                                            // Converte para decimal
                                                            io_transaction_receive.in_parcela_valor = new VeSDecimal[]{new VeSDecimal(is_value, false, 2)};
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // segue para o tratamento dos dados adicionais (210)
                                                case 210:
                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 13: // data primeira parcela. formato dado: yyyyMMdd
                                                            io_tag_padrao.is_data_pagamento_primeira_parcela = is_value;

                                                            // An invalid date is only logged. Processing then
                                                            // continues into sub-tag 027, so the customer name
                                                            // is also set from this value.
                                                            if ( VBIDatetime.Datetime( is_value, "yyyyMMdd" ) ) {
                                                                io_transaction_receive.id_pre_datado = new VBIDatetime(is_value, "yyyyMMdd");

                                                                io_transaction_receive.id_parcela_vencimento = new VBIDatetime[] { new VBIDatetime(is_value, "yyyyMMdd") };
                                                            } else {
                                                                LOGGER.warn( "tag 210-013 com formato invalido {}, formato esperado yyyyMMdd", is_value );
                                                            }
                                                            // segue para o nome do cliente
                                                        case 27: // nome do cliente
                                                            io_tag_padrao.is_cliente_nome = TagMontar();
                                                            io_transaction_cheque.is_cheque_nome = is_value;
                                                            break;
                                                        case 31: // data nascimento cliente. formato tag: 210-031. formato dado: ddmmyyyy.
                                                            io_tag_padrao.is_data_nascimento_cliente = TagMontar();
                                                            io_transaction_cheque.id_cheque_nascimento = new VBIDatetime( is_value, "ddMMyyyy" );
                                                            break;
                                                        case 36: // cep cliente. formato tag: 210-036.
                                                            io_tag_padrao.is_cliente_cep = TagMontar();
                                                            io_transaction_cheque.is_cheque_cep = is_value;
                                                            break;
                                                        case 37: // cidade cliente. formato tag: 210-037.
                                                            io_tag_padrao.is_cliente_cidade = TagMontar();
                                                            io_transaction_cheque.is_cheque_cidade = is_value;
                                                            break;
                                                        case 38: // estado cliente. formato tag: 210-038.
                                                            io_tag_padrao.is_cliente_estado = TagMontar();
                                                            io_transaction_cheque.is_cheque_consultar_estado = is_value;
                                                            break;
                                                        case 39: // telefone comercial cliente. formato tag: 210-039
                                                            io_tag_padrao.is_cliente_telefone_comercial = TagMontar();
                                                            io_transaction_cheque.is_cheque_telefone = is_value;
                                                            break;
                                                        case 44: // numero do cheque entrada.
                                                            io_tag_padrao.is_numero_cheque_entrada = TagMontar();
                                                            io_transaction_cheque.in_cheque_numero = new VeSInteger(is_value);
                                                            break;
                                                        default:
                                                            break;
                                                    } // switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) dados adicionais
                                                    break;
                                                case 400:
                                                    // dados adicionais fidelidade
                                                    if ( io_transaction_receive.TransacaoFidelidadeGet() == null ) {
                                                        io_transaction_receive.TransacaoFidelidadeAdd();
                                                    }

                                                    switch ( Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) ) {
                                                        case 1:
                                                            // parametro: codigo do pdv/funcionario no estabelecimento, formato tag: 400-001.
                                                            io_tag_padrao.fidelidadeCodigoFuncionario = TagMontar();
                                                            io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = is_value;
                                                            break;
                                                        case 2:
                                                            // parametro: cpf do portador do cartão para cadastro/transação, formato tag: 400-002.
                                                            io_tag_padrao.fidelidadeCPFPortador = TagMontar();
                                                            io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = is_value;
                                                            break;
                                                        default:
                                                            break;
                                                    } // Integer.parseInt( is_linha_atual.substring( 4, 7 ) ) fidelidade
                                                    break;
                                                case 606:
                                                    // Somente se a Transacao for venda de cartao
                                                    if ( DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals( io_transaction_receive.is_tipo ) ) {
                                                        io_tag_padrao.tagSplitPagamento = TagMontar();

                                                        transacaoVendaSplitMontar( io_transaction_receive, tagsSplitPagamentoDesmontar( is_value ) );
                                                    }
                                                    break;
                                                case 701:
                                                    // For digital payments, sub-tag 000 with value "0"
                                                    // selects PIX. Other values leave the payment mode
                                                    // unset.
                                                    if ( DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals( io_transaction_receive.is_tipo ) ) {
                                                        switch ( Integer.parseInt(is_linha_atual.substring(4, 7)) ) {
                                                            case 0: // codigo transacao PIX ou carteira digital
                                                                if ( is_value.equals("0") ) {
                                                                    io_transaction_receive.setModalidadePagamento("PIX");
                                                                    io_transaction_receive.is_transacao_produto = DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PIX;
                                                                }
                                                                break;
                                                        }
                                                    } else {
                                                        // For other types, the value becomes the automation
                                                        // name only if tag 001-998 has not already set one.
                                                        io_transaction_receive.is_automacao_nome = io_transaction_receive.is_automacao_nome != null && ! io_transaction_receive.is_automacao_nome.isEmpty() ?
                                                                io_transaction_receive.is_automacao_nome : new StringBuilder( is_value ).append( "\r\n" ).toString();
                                                    }
                                                    break;
                                                case 706:
                                                    // parametro: capacidades da automação.
                                                    io_tag_padrao.is_paygo_capacidade_automacao = is_value;
                                                    break;
                                                case 716:
                                                    // parametro: nome empresa/automação.
                                                    io_tag_padrao.is_paygo_nome_empresa_automacao = new StringBuilder( is_value ).append( "\r\n" ).toString();
                                                    break;
                                                case 727: // taxa de serviço
                                                    // Tag 727 continues into 728 and then into 730. The
                                                    // tax value is therefore also stored as the boarding
                                                    // tax and parsed as a transaction-type code.
                                                    if ( is_value != null ) {
                                                        io_transaction_receive.in_taxa_servico = new VeSDecimal( is_value.replaceAll( "[^0-9]", "" ), false, 2 );
                                                    }
                                                    // segue para a taxa de embarque
                                                case 728: // taxa de embarque
                                                    if ( is_value != null ) {
                                                        io_transaction_receive.in_taxa_embarque = new VeSDecimal(is_value.replaceAll("[^0-9]", ""), false, 2);
                                                    }
                                                    // segue para o tipo de transação
                                                case 730: {
                                                    // parametro: tipo de transação da operação administrativa
                                                    io_tag_padrao.is_tipo_transacao = TagMontar();
                                                    int ln_codigo_transacao = Integer.parseInt( is_value );

                                                    // Tag 730 changes the type only for ADM requests.
                                                    // Codes 48 and 49 keep the selection screen, and 51,
                                                    // 52, 60 and 61 map to cancel.
                                                    if ( io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "ADM" ) ) {
                                                        ib_tela_administrativa_apresentar = false;

                                                        switch ( ln_codigo_transacao ) {
                                                            case 1:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;
                                                                break;
                                                            case 2:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
                                                                break;
                                                            case 3:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO;
                                                                break;
                                                            case 4:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR;
                                                                break;
                                                            case 5:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR;
                                                                break;
                                                            case 10:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
                                                                // The account part is created only if it is missing,
                                                                // so a repeated tag does not add a second entry.
                                                                if ( io_transaction_receive.TransacaoContaUltimoGet() == null ) {
                                                                    io_transaction_receive.TransacaoContaAdd();
                                                                }
                                                                break;
                                                            case 11:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
                                                                if ( io_transaction_receive.TransacaoContaUltimoGet() == null ) {
                                                                    io_transaction_receive.TransacaoContaAdd();
                                                                }
                                                                io_transaction_receive.TransacaoContaUltimoGet().is_valor_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO;
                                                                break;
                                                            case 12:
                                                                // Each telephone top-up code adds a new telephone
                                                                // part before setting how it is paid.
                                                                io_transaction_receive.TransacaoTelefoneAdd();
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
                                                                io_transaction_receive.TransacaoTelefoneGet().is_telefone_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO;
                                                                break;
                                                            case 13:
                                                                io_transaction_receive.TransacaoTelefoneAdd();
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
                                                                io_transaction_receive.TransacaoTelefoneGet().is_telefone_pagamento_tipo = DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO;
                                                                break;
                                                            case 48:
                                                            case 49:
                                                                ib_tela_administrativa_apresentar = true;
                                                                break;
                                                            case 51:
                                                            case 52:
                                                            case 60:
                                                            case 61:
                                                                io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                // Payment type 1 is credit and 2 or 3 is debit.
                                                // Other values leave the card kind unset, which can
                                                // trigger the payment-type list for CRT requests.
                                                case 731:
                                                    // parametro: tipo de pagamento
                                                    int ln_tipo_pagamento = Integer.parseInt(is_value);
                                                    switch ( ln_tipo_pagamento ) {
                                                        case 1: // credito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO; // Credito;
                                                            }
                                                            break;
                                                        case 2:
                                                        case 3: // debito
                                                            if ( io_transaction_receive.TransacaoCartaoGet() != null ) {
                                                                io_transaction_receive.TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO; // Debito;
                                                            }
                                                            break;
                                                    } // switch ln_tipo_pagamento

                                                    break;
                                                case 732:
                                                    // parametro: tipo de financiamento
                                                    int ln_tipo_financiamento = Integer.parseInt( is_value );
                                                    // After this switch, processing continues into the
                                                    // tag-999 handling, using this line's own sub-tag.
                                                    switch( ln_tipo_financiamento ) {
                                                        case 1: // a vista
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA; // A vista
                                                            break;
                                                        case 2: // parcelado administradora
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                            io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA;
                                                            break;
                                                        case 3: // parcelado estabelecimento
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
                                                            io_transaction_receive.is_financiado = DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO;
                                                            break;
                                                        case 4:
                                                        case 5: // pre datado
                                                            io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO; // Pre datado
                                                            break;
                                                    }
                                                    // segue para o tratamento da subtag
                                                case 999: {
                                                    // 995/996: periodo do relatorio; 997: tipo do relatorio; demais: grava o arquivo STS
                                                    int subTag = Integer.parseInt( is_linha_atual.substring( 4, 7 ) );
                                                    switch ( subTag ) {
                                                        case 995: {
                                                            // Layout ddMMyyyyHHmm. For example, "150320241430"
                                                            // is 15/03/2024 14:30:00 in the system time zone.
                                                            // Any other length aborts the request.
                                                            if ( is_value.length() == 12 ) {
                                                                int dia = Integer.parseInt( is_value.substring( 0, 2 ) );
                                                                int mes = Integer.parseInt( is_value.substring( 2, 4 ) );
                                                                int ano = Integer.parseInt( is_value.substring( 4, 8 ) );
                                                                int hora = Integer.parseInt( is_value.substring( 8, 10 ) );
                                                                int minuto = Integer.parseInt( is_value.substring( 10, 12 ) );
                                                                LocalDateTime periodoDe = LocalDateTime.of( ano, mes, dia, hora, minuto, 0 );
                                                                if ( io_transaction_receive.id_transacao_data == null ) {
                                                                    // The period array is created by the start date. An
                                                                    // end date sent without a start date is therefore
                                                                    // dropped.
                                                                    io_transaction_receive.id_transacao_data = new VBIDatetime[2];
                                                                }
                                                                io_transaction_receive.id_transacao_data[0] = new VBIDatetime( periodoDe.atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli() );
                                                                break;
                                                            }
                                                            throw new Exception( String.format( "dados invalidos informados para tag %s. Deve ter formato ddMMyyyyHHmm", subTag ) );
                                                        }
                                                        case 996: {
                                                            if ( is_value.length() == 12 ) {
                                                                int dia = Integer.parseInt( is_value.substring( 0, 2 ) );
                                                                int mes = Integer.parseInt( is_value.substring( 2, 4 ) );
                                                                int ano = Integer.parseInt( is_value.substring( 4, 8 ) );
                                                                int hora = Integer.parseInt( is_value.substring( 8, 10 ) );
                                                                int minuto = Integer.parseInt( is_value.substring( 10, 12 ) );
                                                                // The end of the period is set to second 59, so the
                                                                // whole final minute is included.
                                                                LocalDateTime periodoAte = LocalDateTime.of( ano, mes, dia, hora, minuto, 59 );
                                                                if ( io_transaction_receive.id_transacao_data != null ) {
                                                                    io_transaction_receive.id_transacao_data[1] = new VBIDatetime( periodoAte.atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli() );
                                                                }
                                                                break;
                                                            }
                                                            throw new Exception( String.format( "dados invalidos informados para tag %s. Deve ter formato ddMMyyyyHHmm", subTag ) );
                                                        }
                                                        case 997:
                                                            io_transaction_receive.setTipoRelatorio( is_value );
                                                            break;
                                                        default: {
                                                            // The status file is written only after the manager
                                                            // is ready for a request. For ATV it echoes the ATV
                                                            // header and identifier, otherwise the operation
                                                            // line and identifier, each followed by the closing
                                                            // tag.
                                                            TransactionManagerGet().ForRequestWait();
                                                            String fileSts = io_tag_atv.ib_atv
                                                                    ? new StringBuilder( String.valueOf( io_tag_atv.is_atv_header ) )
                                                                            .append( io_tag_atv.is_atv_identificacao )
                                                                            .append( io_tag_atv.is_atv_trailer ).toString()
                                                                    : new StringBuilder( String.valueOf( io_tag_padrao.is_tipo_operacao ) )
                                                                            .append( io_tag_padrao.is_identificacao )
                                                                            .append( "999-999 = 0" ).toString();
                                                            createSTS( fileSts );
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                    LOGGER.warn( "Tag recebida e não utilizada: {}", is_linha_atual.substring( 0, 3 ) );
                                                    break;
                                            } // switch ( Integer.parseInt( is_tag ) )
                                        }
                                    } // if ( TagConsistir( is_linha_atual ) )
                                    else if ( ib_tags_validar ) {
                                        // A line that fails validation gets an error response with
                                        // code 78, written to the temporary file and then renamed.
                                        // The request file is renamed to IntPos.001.Error, and
                                        // processing of this request stops.
                                        String ls_exception = "Arquivo (IntPos.001) recebido da automação com problemas: " +
                                                "Formato (XXX-XXX = VVVV...VV) inválido ou conteúdo desconhecido.";

                                        LOGGER.info( "grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001 );
                                        VBIFile.StringToFile( PATH_TO_RESP_TMP_001, new StringBuilder( String.valueOf( this.io_tag_padrao.is_tipo_operacao ) )
                                                .append( this.io_tag_padrao.is_identificacao ).append( "009-000 = 78" ).append( "\r\n" )
                                                .append( "028-000 = 000" ).append( "\r\n" )
                                                .append( "030-000 = " ).append( ls_exception ).append( "\r\n" )
                                                .append( "999-999 = 0" )
                                                .toString(), false );

                                        LOGGER.info( "renomeia IntPos.tmp -> {}", PATH_TO_RESP );
                                        VBIFile.FileRename( PATH_TO_RESP, "IntPos.tmp", "IntPos.001" );

                                        LOGGER.info( "renomeia IntPos.001 -> IntPos.001.Error" );
                                        VBIFile.FileRename( PATH_TO_REQ, ( VBIFile.FileExists(ARCHIVE_REQ) ? "IntPos.001" : "INTPOS.001".toUpperCase() ) , "IntPos.001.Error" );
                                        throw new Exception( ls_exception );
                                    }
                                } // for line
                            } catch ( VBIFile.VBIFileEndOfFileException eof ) {
                                // fim do arquivo: segue com as tags ja lidas
                            }

                            // Up to one chooser is built. It is a combo of administrative
                            // operations for ADM requests, or a list of payment types for CRT
                            // requests without a card kind.
                            VeSComboBox lo_combox = null;
                            VeSList lo_lista_opcoes = null;
                            String ls_opcao_selecionada = null;

                            if ( ib_tela_administrativa_apresentar ) {
                                lo_combox = new VeSComboBox(
                                        new Object[]{
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR,
                                                DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO
                                        }
                                );
                                lo_combox.setFont(ClientGui.fontComponentListDefault);
                            } else if ( this.io_tag_padrao.is_tipo_operacao_confirmacao != null && "CRT".equals( this.io_tag_padrao.is_tipo_operacao_confirmacao ) ) {
                                if ( ( io_transaction_receive.TransacaoCartaoGet() != null && io_transaction_receive.TransacaoCartaoGet().is_tipo == null ) ||
                                        io_transaction_receive.TransacaoCartaoGet() == null ) {

                                    String[] tiposPagamentos = getTiposPagamentos();

                                    // The payment-type list is shown only when more than two types
                                    // are returned. Otherwise no chooser is shown and the type
                                    // stays as parsed.
                                    if (tiposPagamentos.length > 2) {
                                        lo_lista_opcoes = new VeSList(tiposPagamentos, tiposPagamentos.length);
                                        lo_lista_opcoes.setFont(ClientGui.fontComponentListDefault);
                                    }
                                }
                            }

                            if ( lo_combox != null || lo_lista_opcoes != null ) {
                                VBIWindowMessage mensagemTela = VBIWindowMessage.CreateWindowMessage("Selecione a opção",
                                        lo_combox != null ? lo_combox : lo_lista_opcoes,
                                        4,
                                        new Object[]{VBIWindowMessage.OK_OPTION, VBIWindowMessage.CANCEL_OPTION},
                                        null);

                                if (lo_combox != null) {
                                    // The combo window is shorter than the list window.
                                    mensagemTela.resize(750, 240);
                                } else {
                                    mensagemTela.resize(750, 340);
                                }

                                // When the window opens, a left click is sent 30 px right of and
                                // below its top-left corner. The cursor is then moved back to
                                // where it was. A failure to create the Robot is only printed.
                                mensagemTela.addWindowListener(new WindowAdapter() {
                                    @Override
                                    public final void windowOpened(WindowEvent e) {
                                        try {
                                            Robot robot = new Robot();

                                            // Coordenadas da tela para o clique
                                            int clickX = mensagemTela.getLocationOnScreen().x + 30;

                                            int clickY = mensagemTela.getLocationOnScreen().y + 30;

                                            // Pega a posição atual do cursor
                                            Point mousePosition = MouseInfo.getPointerInfo().getLocation();

                                            // Move o cursor para a posição desejada
                                            robot.mouseMove(clickX, clickY);

                                            // Simula o clique do botão esquerdo do mouse
                                            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                                            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

                                            // Move o cursor de volta para sua posição original
                                            robot.mouseMove(mousePosition.x, mousePosition.y);
                                        } catch (AWTException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                mensagemTela.setVisible( true );

                                // The selection is read before the button is checked. If nothing
                                // was selected, this throws and the outer handler clears the
                                // transaction.
                                String ls_botao_selecionado = ( String ) mensagemTela.ChoiceGet();

                                ls_opcao_selecionada = lo_lista_opcoes != null ? lo_lista_opcoes.getSelectedValue().toString():lo_combox.getSelectedItem().toString();

                                // Any choice other than OK sends a code 78 "cancelled by operator"
                                // response and stops this request.
                                if ( ! VBIWindowMessage.OK_OPTION.equals( ls_botao_selecionado ) ) {
                                    LOGGER.info( "grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001 );
                                    VBIFile.StringToFile( PATH_TO_RESP_TMP_001, new StringBuilder( String.valueOf( this.io_tag_padrao.is_tipo_operacao ) )
                                            .append( this.io_tag_padrao.is_identificacao ).append( "009-000 = 78" ).append( "\r\n" )
                                            .append( "028-000 = 000" ).append( "\r\n" )
                                            .append( "030-000 = Operação cancelada pelo Operador" ).append( "\r\n" )
                                            .append( "999-999 = 0" )
                                            .toString(), false );

                                    LOGGER.info( "renomeia IntPos.tmp -> {}", PATH_TO_RESP );
                                    VBIFile.FileRename( PATH_TO_RESP, "IntPos.tmp", "IntPos.001" );

                                    throw new Exception( "Operação cancelada pelo operador" );
                                }

                                // From the payment list, credit or debit make a card sale of that
                                // kind, while PIX and "Carteira Digital" make a digital payment
                                // with that mode. For the combo, the chosen text becomes the type
                                // directly.
                                if ( lo_lista_opcoes != null ){
                                    // Seguindo padrão CLIENT
                                    if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ls_opcao_selecionada) ||
                                            DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ls_opcao_selecionada)) {

                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;

                                        if (io_transaction_receive.TransacaoCartaoGet() != null) {
                                            io_transaction_receive.TransacaoCartaoGet().is_tipo = ls_opcao_selecionada;
                                        }
                                    } else if ("PIX".equals(ls_opcao_selecionada)) {
                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR;
                                        io_transaction_receive.setModalidadePagamento("PIX");
                                    } else if ("Carteira Digital".equals(ls_opcao_selecionada)) {
                                        io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR;
                                        io_transaction_receive.setModalidadePagamento("Carteira Digital");
                                    }

                                } else {
                                    io_transaction_receive.is_tipo = ls_opcao_selecionada;
                                }
                            }

                            // Digital payments drop the card part. For loyalty accumulate and
                            // redeem, the amount moves into the loyalty part and the main amount
                            // is cleared.
                            if ( DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals( io_transaction_receive.is_tipo ) ) {
                                io_transaction_receive.TransacaoCartaoRemove();
                            } else if ( DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ||
                                            DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR.equalsIgnoreCase( io_transaction_receive.is_tipo ) ) {
                                if ( io_transaction_receive.TransacaoFidelidadeGet() == null ) {
                                    io_transaction_receive.TransacaoFidelidadeAdd();
                                }

                                // passa valor
                                io_transaction_receive.TransacaoFidelidadeGet().in_valor_operacao = io_transaction_receive.in_valor;

                                io_transaction_receive.in_valor = null;
                            }

                            // The manager receives a clone. Changes made afterwards to
                            // io_transaction_receive during CNF/NCN resolution are not reflected
                            // in it.
                            TransactionManagerGet().TransactionSet( io_transaction_receive.clone() );

                            // The cheque is added to the managed clone, not to
                            // io_transaction_receive.
                            TransactionManagerGet().TransactionGet().TransacaoChequeAdd(io_transaction_cheque);

                            // A confirmation first tries the pending entry with the same
                            // sequential. If there is none, it tries contingency via tag 027, then
                            // automatic resolution when nothing is pending, and finally a match by
                            // NSU or network NSU. The contingency, automatic and not-found paths
                            // skip the request and poll again.
                            if ( io_tag_padrao.is_tipo_operacao_confirmacao != null && io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "CNF" ) ) {
                                VeSInteger ln_automacao_sequencial = io_transaction_receive.in_sequencial_client;

                                io_transaction_pendente = io_hmp_transaction_pendente.get( ln_automacao_sequencial );
                                if ( io_transaction_pendente != null ) {
                                    io_transaction_receive = io_transaction_pendente;
                                    io_hmp_transaction_pendente.remove( ln_automacao_sequencial );
                                    LOGGER.info( "Transacao removida do mapa de pendencia por estar CONFIRMANDO, sequencial {}", ln_automacao_sequencial );
                                } else {
                                    if (io_tag_padrao.confirmacaoTag27 ) {
                                        TransactionManagerGet().pendenteContingenciaResolver(
                                                "Confirmar",
                                                "000",
                                                io_transaction_receive.in_nsu_original.intValue(),
                                                io_tag_padrao.dataHoraTag27,
                                                io_transaction_receive);
                                        continue;
                                    } else if ( io_hmp_transaction_pendente.isEmpty() ) {
                                        TransactionManagerGet().pendenteAutomaticoResolver(
                                                "Confirmar",
                                                "000",
                                                io_transaction_receive);
                                        continue;
                                    } else {
                                        Optional<DalbeTorTransacao> result = Optional.empty();
                                        if ( io_transaction_receive.in_nsu_original != null ) {
                                            // A pending transaction matches when either its NSU or
                                            // its network NSU equals the NSU sent by the
                                            // automation.
                                            result = io_hmp_transaction_pendente.values().stream().filter( transacao ->
                                                    (transacao.in_nsu.compareTo( io_transaction_receive.in_nsu_original) == 0) ||
                                                    ( transacao.in_nsu_rede != null && transacao.in_nsu_rede.compareTo( io_transaction_receive.in_nsu_original) == 0)
                                            ).findAny();
                                        }

                                        if ( ! result.isPresent() ) {
                                            LOGGER.warn( "Transacao enviada para CONFIRMACAO, com sequencial {} não encontrada no log do sistema", ln_automacao_sequencial );
                                            continue;
                                        }
                                        io_transaction_receive = result.get();
                                        io_transaction_receive.is_resposta_mensagem = "transação confirmada pela aplicação comercial.";
                                    }
                                }
                                // Code 000 marks the confirmation as accepted and makes the
                                // request run on its own thread below.
                                io_transaction_receive.is_resposta = "000";
                            } else if ( io_tag_padrao.is_tipo_operacao_confirmacao != null && io_tag_padrao.is_tipo_operacao_confirmacao.equalsIgnoreCase( "NCN" ) ) {

                                VeSInteger ln_automacao_sequencial = io_transaction_receive.in_sequencial_client;

                                io_transaction_pendente = io_hmp_transaction_pendente.get( ln_automacao_sequencial );

                                if ( io_transaction_pendente != null ) {
                                    io_transaction_receive = io_transaction_pendente;
                                    io_hmp_transaction_pendente.remove( ln_automacao_sequencial );
                                } else {
                                    if (io_tag_padrao.confirmacaoTag27 ) {
                                        TransactionManagerGet().pendenteContingenciaResolver(
                                                "Desfazer",
                                                "000",
                                                io_transaction_receive.in_nsu_original.intValue(),
                                                io_tag_padrao.dataHoraTag27,
                                                io_transaction_receive);
                                        continue;
                                    } else if ( io_hmp_transaction_pendente.isEmpty() ) {
                                        // A transacao a ser desfeita não é conhecida.
                                        TransactionManagerGet().pendenteAutomaticoResolver(
                                                "Desfazer",
                                                "078",
                                                io_transaction_receive);
                                        continue;
                                    } else {
                                        Optional<DalbeTorTransacao> result = Optional.empty();
                                        if ( io_transaction_receive.in_nsu_original != null ) {
                                            result = io_hmp_transaction_pendente.values().stream().filter( transacao ->
                                                    (transacao.in_nsu.compareTo( io_transaction_receive.in_nsu_original) == 0) ||
                                                            ( transacao.in_nsu_rede != null && transacao.in_nsu_rede.compareTo( io_transaction_receive.in_nsu_original) == 0)
                                            ).findAny();
                                        }

                                        if ( ! result.isPresent() ) {
                                            LOGGER.warn( "Transacao enviada para DESFAZIMENTO, com sequencial {} não encontrada no log do sistema", ln_automacao_sequencial );
                                            continue;
                                        }

                                        io_transaction_receive = result.get();
                                        io_transaction_receive.is_resposta_mensagem = "Transação desfeita pela aplicação comercial.";
                                    }
                                }

                                // Only an explicit false skips the operator prompt and undoes
                                // directly. Null or true asks the operator, and YES gives 078,
                                // anything else 000.
                                if ( ib_solicitar_confirmacao_desfazimento != null && ! ib_solicitar_confirmacao_desfazimento ) {
                                    io_transaction_receive.is_resposta = "078";
                                    io_transaction_receive.setTipoDesfazimento( VSPagueTipoDesfazimentoClient.DCF.name() );
                                } else {
                                    VBIMensagem mensagemOperador = new VBIMensagem( 0, VBIWindowMessage.TypeOptionDefaultGet( 0 ) );
                                    mensagemOperador.setMensagem("A automação solicitou o cancelamento da venda.\r\nConfirma o cancelamento ?");
                                    mensagemOperador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);

                                    // Chama a classe para exibir a mensagem ao operador do Client.
                                    Object lo_resposta = mensagemOperador( mensagemOperador );
                                    LOGGER.info("Solicitado ação do lojista para descição de DESFAZER a transação, descição {}", lo_resposta);

                                    // The answer is compared by reference with YES_OPTION. This
                                    // relies on the window message returning that same object.
                                    io_transaction_receive.is_resposta = lo_resposta == VBIWindowMessage.YES_OPTION ? "078" : "000";
                                    io_transaction_receive.setTipoDesfazimento( VSPagueTipoDesfazimentoClient.DCF.name() );
                                    io_transaction_receive.is_resposta_mensagem = new StringBuilder("O operador selecionou ").append( lo_resposta ).append(" para desfazer a transação").toString();
                                }
                            } // if ( is_tipo_operacao_confirmacao.equalsIgnoreCase( "NCN" ) )

                            // Without tag 003-999, any adjustment value is dropped. With it, the
                            // adjustment is compared with the total using only its digits. For
                            // example, with an adjustment of 15.00 and a total of 10.00, the
                            // request is rejected with a code 78 response.
                            if( ! ib_valor_ajuste ) {
                                io_transaction_receive.in_valor_ajuste = null;
                            } else {
                                // O valor total nunca pode ser menor que o valor de ajuste
                                VeSDecimal ln_valor_ajuste = new VeSDecimal( io_transaction_receive.in_valor_ajuste.toString().replaceAll( "[^0-9]", "" ), false, 2 );

                                if( io_transaction_receive.in_valor != null && ln_valor_ajuste.compareTo( io_transaction_receive.in_valor ) > 0 ) {
                                    LOGGER.info( "grava arquivo temporário {} com a resposta da transacao", PATH_TO_RESP_TMP_001 );
                                    VBIFile.StringToFile( PATH_TO_RESP_TMP_001, new StringBuilder( String.valueOf( this.io_tag_padrao.is_tipo_operacao ) )
                                            .append( this.io_tag_padrao.is_identificacao ).append( "009-000 = 78" ).append( "\r\n" )
                                            .append( "028-000 = 000" ).append( "\r\n" )
                                            .append( "030-000 = Valor absoluto do Ajuste (R$" ).append( ln_valor_ajuste )
                                            .append( ") não pode ser maior que o valor da transação (R$" ).append( io_transaction_receive.in_valor )
                                            .append( ")" ).append( "\r\n" )
                                            .append( "999-999 = 0" )
                                            .toString(), false );

                                    LOGGER.info( "renomeia IntPos.tmp ->  {}", PATH_TO_RESP );
                                    VBIFile.FileRename( PATH_TO_RESP, "IntPos.tmp", "IntPos.001" );

                                    throw new Exception( new StringBuilder( "Valor absoluto do Ajuste (R$" ).append( ln_valor_ajuste )
                                            .append( ") não pode ser maior que o Valor da Transação (R$" ).append( io_transaction_receive.in_valor )
                                            .append( ")" )
                                            .toString() );
                                }
                            } // Ajuste

                            // The flag is reset before the next request. The error path above
                            // throws first and skips this reset.
                            ib_valor_ajuste = false;

                            /*
                                Atividade de ATIVAÇÃO não dispara requisição.
                            */
                            if ( ! DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals( io_transaction_receive.is_tipo ) ) {
                                Runnable runnable =
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Request();
                                                } catch ( Exception e ) {
                                                    throw new RuntimeException( e );
                                                }
                                            }
                                        };

                                // When a response code is already set (CNF/NCN), the request runs
                                // on a separate thread so polling continues. Otherwise it runs
                                // here and blocks the loop until it finishes.
                                if ( io_transaction_receive.is_resposta != null ) {
                                    Thread runTransaction = new Thread( runnable );
                                    runTransaction.start();
                                } else {
                                    runnable.run();
                                }
                            } // if ( ! TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals( io_transaction_receive.is_tipo ) ) {
                        } catch ( Exception ex ) {
                            // Any failure while handling a request clears the current transaction
                            // and shows the client's error window. The loop then continues with
                            // the next poll.
                            TransactionManagerGet().TransactionSet( null );
                            TransactionManagerGet().io_client.new V$PagueClientWindowException( "Falha no processamento. Refaça a transação.", ex );
                        } // try
                    } else {
                        // While no request is waiting, the activation file is written once with
                        // the application name and version and a ddMMHHmmss timestamp, for example
                        // 1503143000. Write errors are only logged.
                        if ( ! VBIFile.FileExists( PATH_TO_RESP_ATV_001 ) ) {
                            try {
                                LOGGER.info( "grava o arquivo ATV: {}", PATH_TO_RESP_ATV_001 );
                                String identificador  = new StringBuilder( String.valueOf( DalbeTorClient.ApplicationNameGet() ) )
                                        .append( " " ).append( DalbeTorClient.ApplicationVersionGet() ).toString();
                                String dataHora = new VBIDatetime().toString( "ddMMHHmmss");

                                createATV( identificador, dataHora );
                            } catch (Exception e) {
                                LOGGER.warn( "erro ao gravar arquivo ATV: {}", PATH_TO_RESP_ATV_001 );
                            }
                        }
                        // Waits 500 ms between polls. wait() needs the monitor of the current
                        // thread, which is why it is inside the synchronized block. An interrupt
                        // here ends run().
                        synchronized ( Thread.currentThread() ) {
                            Thread.currentThread().wait( 500 );
                        }
                    } // if
                } else {
                    LOGGER.warn( "terminal nao esta ativo, nao processara os arquivo no modo FILE" );
                }
            } // while
            // The activation file is removed only when the loop ends normally through interruption
            // of the loop condition.
            deleteATV();
        } catch ( InterruptedException ex ) {
            LOGGER.error( "Alert: V$PagueClientAutomationInteractionFile.ThreadRead().Finalize()" );
        } // try
    }

}
