package dalbetor.client.graphic.transacao.cartao;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lib.VBI;
import lib.VBIMain;
import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSDecimal;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.interaction.IUpdateConfiguration;
import dalbetor.client.interaction.StatusUpdate;
import dalbetor.client.interaction.StatusUpdateConfiguration;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.ICartaoLer;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

public class DalbeTorCampoCartaoNumero extends DalbeTorCampoBaseTextoGenerico implements ICartaoLer {
    private static final String NAME_DEFAULT = "Número do cartão";
    protected static final int WIDTH_DEFAULT = 160;
    protected boolean ib_cartao_ler = true;
    protected boolean ib_opcao_continuar;
    private int in_log_consultar = 0;
    protected Set io_st_cartao_entrada;
    private String is_numero_cartao_consistir;
    protected static final Object OPCAO_DIGITAR;
    protected static final Object OPCAO_CONTINUAR;
    private static final String MENSAGEM_TRANSACAO_CANCELADA = "Transação cancelada";
    private static final String MENSAGEM_OPCAO_INVALIDA;
    private static final String MENSAGEM_PINPAD_PROCESSAMENTO;
    private static final String MENSAGEM_FALHA_COLETA = "Falha na coleta do campo Número do cartão";
    private static final String MENSAGEM_LOG_DADOS_INVALIDOS = "DADOS INVALIDOS";
    private static final String MENSAGEM_LOG_TRANSACAO_JA_CANCELADA = "TRANSACAO JA CANCELADA";
    private static final String MENSAGEM_LOG_FORA_PRAZO_PERMITIDO = "FORA DO PRAZO PERMITIDO";
    private static final String MENSAGEM_LOG_OPERACAO_NAO_PERMITIDA = "OPERAÇÃO NÃO PERMITIDA";
    private static final String MENSAGEM_LOG_ENCONTRADO_VARIAS_TRANSACOES = "Encontrado mais de uma transação para cancelamento,\nTente novamente";
    private int erroLeituraCartao;

    public DalbeTorCampoCartaoNumero() {
        this(160, 11, 19);
    }

    public DalbeTorCampoCartaoNumero(int an_width, int an_min_columns, int an_max_columns) {
        super(an_width, an_min_columns, an_max_columns, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Número do cartão");
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ao_event) {
                switch (ao_event.getKeyCode()) {
                    case 8:
                    case 16:
                    case 127:
                        break;
                    default:
                        DalbeTorCampoCartaoNumero.this.ib_cartao_ler = false;
                        int ln_position;
                        if ((ln_position = DalbeTorCampoCartaoNumero.this.getText().trim().length()) != DalbeTorCampoCartaoNumero.this.getCaretPosition()) {
                            DalbeTorCampoCartaoNumero.this.setCaretPosition(ln_position);
                        }
                }

            }

            public void keyTyped(KeyEvent ao_event) {
                switch (ao_event.getKeyChar()) {
                    case '\u001b':
                        DalbeTorCampoCartaoNumero.this.OperacaoPerguntar();
                        ao_event.consume();
                    default:
                }
            }
        });
    }

    protected void DadoSet(String as_dado) {
        this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_numero = as_dado == null ? null : as_dado.getBytes();
        this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero = as_dado;
    }

    public final void DadoGravar() throws DalbeTorProcessamentoException {
        this.DadoSet(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero);
    }

    public final void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
        super.PreConsistenciaFazer();
        this.ib_cartao_ler = this.FixedValueGet() == null;
        boolean lb_colectar = false;
        if (lb_colectar = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) ? this.io_transaction_manager.TransactionGet().io_problem != null || this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_numero != null || this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null && "Código de Barras".equals(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada_original) : this.io_transaction_manager.io_datastore.CartaoNumeroColetaVerificar()) {
            this.is_numero_cartao_consistir = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_numero != null ? new String(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_numero) : null;
            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ih_cartao_numero = null;
            this.io_st_cartao_entrada = this.io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel();
            this.setVisible(DalbeTorClient.VISIBLE && lb_colectar);
            this.PinpadStatusSenhaLimpar();
            if (this.TransacaoLoteVerificar()) {
                this.setValue(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero);
                this.transferFocus();
            } else {
                if (this.TransacaoContaVerificar()) {
                    this.TransacaoTipoContaParametroFiltrar();
                }

                if (!this.isVisible()) {
                    this.DadoColetar();
                }
            }
        } else {
            this.setVisible(false);
            this.io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(false);
            if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo_original)) {
                this.CancelamentoContaFiltrar();
            }
        }

        if (this.io_transaction_manager.isTefOculto()) {
            this.setEnabled(false);
        }

    }

    public void DadoConsistir() throws DalbeTorNoFocusChangeSign, DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        try {
            if (this.ib_opcao_continuar) {
                if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo_original)) {
                    this.CancelamentoContaFiltrar();
                    this.setEnabled(false);
                    this.setEditable(false);
                } else if (!DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo_original)) {
                    this.ib_opcao_continuar = false;
                    throw new DalbeTorProcessamentoException(MENSAGEM_OPCAO_INVALIDA);
                }
            }

            if (!this.ib_cartao_ler && !this.getTextTrim().isEmpty()) {
                this.CartaoDigitadoDadosColetar(this.getTextTrim());
                this.CartaoNumeroColetadoSet(this.getTextTrim());
                this.io_transaction_manager.io_datastore.CartaoNumeroFiltrar(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero);
                this.MensagemPinpadApresentar(MENSAGEM_PINPAD_PROCESSAMENTO);
                this.ib_cartao_ler = true;
            } else {
                try {
                    this.io_transaction_manager.io_datastore.CartaoNumeroFiltrar(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero);
                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
                    if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo)) {
                        throw ex;
                    }
                }
            }
        } catch (Exception ex) {
            if ("Circuito Integrado".equals(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) {
                this.CartaoRemover();
            }

            this.ExcecaoApresentar((String)null, ex);
            this.OperacaoPerguntar();
            throw new DalbeTorNoFocusChangeSign();
        }

        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo)) {
            String cartao_informado = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero;
            String cartao_consistido = this.is_numero_cartao_consistir;
            if (this.io_transaction_manager.TransactionGet().io_problem == null && !this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO)) {
                if (cartao_informado != null && cartao_consistido != null && (cartao_informado.length() != cartao_consistido.length() && !(new StringBuilder(String.valueOf(cartao_informado.substring(0, 6)))).append(cartao_informado.substring(cartao_informado.length() - 4)).toString().equals(cartao_consistido) || !(new StringBuilder(String.valueOf(cartao_informado.substring(0, 6)))).append(cartao_informado.substring(cartao_informado.length() - 4)).toString().equals((new StringBuilder(String.valueOf(cartao_consistido.substring(0, 6)))).append(cartao_consistido.substring(cartao_consistido.length() - 4)).toString()))) {
                    this.TransacaoLogExcecaoApresentar("DADOS INVALIDOS", 16);
                } else {
                    if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(this.io_transaction_manager.TransactionGet().is_rede)) {
                        this.io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(false);
                    }

                    this.io_transaction_manager.io_datastore.TransacaoCancelamentoFiltrarBits(this.io_transaction_manager.TransactionGet());
                }
            } else {
                this.io_transaction_manager.TransactionGet().io_problem = null;
                this.TransacaoLogConsultar();
            }
        }

    }

    private final void PinpadStatusSenhaLimpar() {
        if (this.io_transaction_manager.io_client.PinpadGet() != null) {
            this.io_transaction_manager.io_client.PinpadGet().in_cartao_status_pedir_senha = null;
        }

    }

    private final boolean TransacaoContaVerificar() {
        if (!DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(this.io_transaction_manager.TransactionGet().is_tipo)) {
            return false;
        } else {
            return true;
        }
    }

    private final boolean TransacaoLoteVerificar() {
        if (DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR.equals(this.ParametersGet().is_tipo_original) && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero != null) {
            return true;
        } else {
            return false;
        }
    }

    public void AcaoVerificar() {
        this.UltimaAcaoLimpar();

        try {
            if (this.io_transaction_manager.io_datastore.PinpadInstaladoVerificar() && this.io_transaction_manager.io_client.PinpadGet() != null) {
                if (this.io_st_cartao_entrada.contains("Circuito Integrado") || this.io_st_cartao_entrada.contains("Magnético") || this.io_st_cartao_entrada.contains("Contactless")) {
                    this.MascaraSetar("#");
                    this.CartaoNumeroColetadoSet((String)null);
                    this.CartaoLer();
                }
            } else if (!this.io_st_cartao_entrada.contains("Digitado")) {
                if (this.io_transaction_manager.DatastoreGet().PinpadInstaladoVerificar() && this.io_transaction_manager.io_client.PinpadGet() == null) {
                    this.ExcecaoApresentar("Refaça a transação. ERRO CONECTE PIN-Pad", (Throwable)null);
                }

                this.ColetaEncerrar();
            }
        } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
            this.ExcecaoApresentar("Falha na coleta do campo Número do cartão", ex);
        }

    }

    private final void UltimaAcaoLimpar() {
    }

    protected final void AcaoContinuarVerificar() {
        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) && this.io_transaction_manager.io_datastore.TransacaoConsultaLogVerificar()) {
            try {
                this.io_transaction_manager.io_datastore.TransacaoConsultaLogFiltrar(true);
                this.io_transaction_manager.TransactionLogConsult();
                if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
                    try {
                        this.io_transaction_manager.io_client_to_server.configuraTransacao();
                    } catch (Exception e) {
                        throw new DalbeTorException(e);
                    }
                }

                this.io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(false);
                this.io_transaction_manager.io_datastore.TransacaoCancelamentoFiltrarBits(this.io_transaction_manager.TransactionGet());
                this.ib_opcao_continuar = true;
                if (!DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(this.io_transaction_manager.TransactionGet().is_tipo_original)) {
                    throw new DalbeTorException(MENSAGEM_OPCAO_INVALIDA);
                }

                this.transferFocus();
            } catch (DalbeTorException ex) {
                this.ib_opcao_continuar = false;
                this.ExcecaoApresentar((String)null, ex);
                this.ColetaEncerrar();
            }
        }

    }

    private final void CancelamentoContaFiltrar() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        int[][] ln_parametro_index = this.io_transaction_manager.io_datastore.ParametrosIndexGet();
        int[][] ln_bit_index = this.io_transaction_manager.io_datastore.BitIndexGet();
        int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
        ArrayList lo_vt_temp = new ArrayList();

        int ln_index;
        for(ln_index = 0; ln_index < ln_rede_index.length; ++ln_index) {
            if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_index]].io_valor_loja_rede.is_rede.equals(this.io_transaction_manager.TransactionGet().is_rede)) {
                lo_vt_temp.add(ln_rede_index[ln_index]);
            }
        }

        if (!lo_vt_temp.isEmpty()) {
            this.io_transaction_manager.io_datastore.RedeIndexSet(lo_vt_temp);
        }

        lo_vt_temp = new ArrayList();

        for(ln_index = 0; ln_index < ln_parametro_index.length; ++ln_index) {
            if (lo_cfg_data.io_cfg_parametro[ln_parametro_index[ln_index][0]].io_valor_loja_parametro[ln_parametro_index[ln_index][1]].is_produto != null && this.io_transaction_manager.TransactionGet().is_transacao_produto != null && this.io_transaction_manager.TransactionGet().is_transacao_produto.equalsIgnoreCase(lo_cfg_data.io_cfg_parametro[ln_parametro_index[ln_index][0]].io_valor_loja_parametro[ln_parametro_index[ln_index][1]].is_produto)) {
                lo_vt_temp.add(ln_parametro_index[ln_index]);
            }
        }

        if (!lo_vt_temp.isEmpty()) {
            this.io_transaction_manager.io_datastore.ParametroIndexSet(lo_vt_temp);
        }

        lo_vt_temp = new ArrayList();

        for(ln_index = 0; ln_index < ln_bit_index.length; ++ln_index) {
            if (lo_cfg_data.io_cfg_parametro[ln_bit_index[ln_index][0]].io_valor_loja_bits[ln_bit_index[ln_index][1]].is_produto != null && this.io_transaction_manager.TransactionGet().is_transacao_produto != null && this.io_transaction_manager.TransactionGet().is_transacao_produto.equalsIgnoreCase(lo_cfg_data.io_cfg_parametro[ln_bit_index[ln_index][0]].io_valor_loja_bits[ln_bit_index[ln_index][1]].is_produto)) {
                lo_vt_temp.add(ln_bit_index[ln_index]);
            }
        }

        if (!lo_vt_temp.isEmpty()) {
            this.io_transaction_manager.io_datastore.BitsIndexSet(lo_vt_temp);
        }

    }

    private final void CartaoNumeroColetadoSet(String as_cartao_numero) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        if (as_cartao_numero != null) {
            if (this.TransacaoLoteVerificar()) {
                this.MascaraSetar("*");
                this.setText(DalbeTorClientUtil.CartaoNumeroEditar(as_cartao_numero, this.io_transaction_manager.io_datastore.CartaoNumeroMascaraGet(), "####################", '*'));
            } else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(this.io_transaction_manager.TransactionGet().is_tipo) && "Atualiza Chip".equals(this.io_transaction_manager.TransactionGet().is_transacao_produto)) {
                if (!this.io_st_cartao_entrada.contains(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) {
                    this.ExcecaoApresentar("Falha na coleta do campo Número do cartão", new DalbeTorClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(111), false)));
                }

                this.MascaraSetar("*");
                this.setText(DalbeTorClientUtil.CartaoNumeroEditar(as_cartao_numero, this.io_transaction_manager.io_datastore.CartaoNumeroMascaraGet(), "####################", '*'));
            } else {
                this.MascaraSetar("*");
                this.setText(DalbeTorClientUtil.CartaoNumeroEditar(as_cartao_numero, this.io_transaction_manager.io_datastore.CartaoNumeroMascaraGet(), "####################", '*'));
            }
        } else {
            this.setText((String)null);
        }

    }

    private final void CartaoDigitadoDadosColetar(String as_cartao_numero) throws DalbeTorProcessamentoException {
        DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
        lo_transacao_cartao.ih_cartao_numero = as_cartao_numero.getBytes();
        lo_transacao_cartao.is_entrada = "Digitado";
        if (lo_transacao_cartao.ih_cartao_numero.length > 12) {
            if ((lo_transacao_cartao.ih_cartao_numero[0] == 48 || lo_transacao_cartao.ih_cartao_numero[0] == 49) && lo_transacao_cartao.ih_cartao_numero.length == 13 && VeSUtil.DigitoGtinCalcular(new String(lo_transacao_cartao.ih_cartao_numero, 0, 12)).equals(new String(lo_transacao_cartao.ih_cartao_numero, 12, 1))) {
                lo_transacao_cartao.ih_cartao_trilha2 = lo_transacao_cartao.ih_cartao_numero;
                lo_transacao_cartao.ih_cartao_numero = (new StringBuilder("639321")).append(new String(lo_transacao_cartao.ih_cartao_numero)).toString().getBytes();
            } else if (new String(lo_transacao_cartao.ih_cartao_numero, 0, 6).equals("639321") && lo_transacao_cartao.ih_cartao_numero.length == 19 && lo_transacao_cartao.ih_cartao_numero[6] == 49 && this.io_transaction_manager.io_client.PinpadGet() != null) {
                this.io_transaction_manager.io_client.PinpadGet().in_cartao_status_pedir_senha = VeSPinpadCompartilhado.PIN_COLLECT_MANDATORY;
            }
        }

        while(lo_transacao_cartao.ih_cartao_numero.length > 0 && lo_transacao_cartao.ih_cartao_numero[0] == 48) {
            lo_transacao_cartao.ih_cartao_numero = (new String(lo_transacao_cartao.ih_cartao_numero)).substring(1).getBytes();
        }

        lo_transacao_cartao.is_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa != null && this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa) {
            try {
                this.io_transaction_manager.DatastoreGet().CartaoEntradaTipoFiltrar(lo_transacao_cartao.is_entrada, null, false, null);
            } catch (Exception e) {
                VBI.Trace("Problema na filtragem de entrada do cartão quando digitado");
                e.printStackTrace();
            }
        }

        if (this.io_transaction_manager.io_client.PinpadGet() != null) {
            this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
        }

        try {
            if (this.io_transaction_manager.io_datastore.RedeNomeCapturar().equals(DalbeTorClientUtil.TRANSACAO_REDE_AMEX)) {
                if (this.getTextTrim().length() < 13) {
                    throw new DalbeTorProcessamentoException((new StringBuilder(String.valueOf(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(30), true)))).append("\n").append("\n").append(DalbeTorMessageOld.MessageGet(6).toString(new Object[]{this.getName(), Integer.toString(13)})).toString(), 30101);
                }
            } else {
                super.DadoConsistir();
            }
        } catch (DalbeTorNoFocusChangeSign ex) {
            ex.printStackTrace();
            return;
        } finally {
            this.ib_cartao_ler = this.io_transaction_manager.io_datastore.PinpadInstaladoVerificar();
        }

    }

    private final void PP_GetCard() throws Exception, VeSPinpadCompartilhado.VeSPinpadCompartilhadoException {
        boolean lb_permite_contactless = this.io_st_cartao_entrada.contains("Contactless") && this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao == 0;
        if (lb_permite_contactless && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo == null) {
            lb_permite_contactless = false;
            (new VSPagueCampoCartaoNumeroException("Contactless não habilitado porque está faltando VALOR ou TIPO DE CARTÃO")).printStackTrace();
        }

        this.io_transaction_manager.io_client.PinpadGet().PP_GetCard(lb_permite_contactless);
    }

    protected final void CartaoLer() {
        if (this.ib_cartao_ler) {
            this.setFocusable(false);

            try {
                if (this.ParametersGet() != null && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR.equals(this.ParametersGet().is_tipo)) {
                    this.ParametersGet().TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                    this.ParametersGet().is_rede = DalbeTorClientUtil.TRANSACAO_REDE_CIELO;
                }

                this.CartaoProcessar();
                if (this.getText() != null && !this.getText().trim().isEmpty()) {
                    this.transferFocus();
                } else if (this.io_transaction_manager.io_wn_processar.EstadoAtualGet() != DalbeTorWindowProcessar.ESTADO_ERRO_DE_PROCESSAMENTO) {
                    this.coletar();
                }
            } catch (Exception ex) {
                LOGGER.warn("erro de leitura do cartao", ex);
                this.OperacaoPerguntar();
            }

        }
    }

    private final void CartaoRemover() {
        try {
            if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                this.io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
            }
        } catch (Exception ex) {
            this.ExcecaoApresentar((String)null, ex);
        }

    }

    protected final void TransacaoLogConsultar() throws DalbeTorNoFocusChangeSign, DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        if (this.io_transaction_manager.io_datastore.TransacaoConsultaLogVerificar()) {
            this.io_transaction_manager.io_datastore.TransacaoConsultaLogFiltrar(true);

            try {
                try {
                    try {
                        this.io_transaction_manager.TransactionLogConsult();
                        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
                            this.io_transaction_manager.io_client_to_server.configuraTransacao();
                        }

                        this.io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(false);
                        this.io_transaction_manager.io_datastore.TransacaoCancelamentoFiltrarBits(this.io_transaction_manager.TransactionGet());
                        if (!this.io_transaction_manager.io_datastore.TransacaoOriginalPodeSerCanceladaVerificar(this.io_transaction_manager.TransactionGet().is_transacao_produto) && this.io_transaction_manager.DatastoreGet().ParametroObrigatorioVerificar()) {
                            if (DalbeTorClient.ArgumentsGet().length >= 2) {
                                throw new DalbeTorProcessamentoException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(12), false));
                            }
                        } else {
                            if (!this.io_transaction_manager.io_datastore.AdministradoraPermiteDataCancelamento(this.io_transaction_manager.TransactionGet(), true) && this.io_transaction_manager.TransactionGet().is_rede != null && !DalbeTorClientUtil.TRANSACAO_REDE_EXTRACARD.equals(this.io_transaction_manager.TransactionGet().is_rede)) {
                                throw new DalbeTorProcessamentoException(DalbeTorMessageOld.MessageGet(11).toString(new Object[]{"Data da Transação Original"}));
                            }

                            if (!"Digitado".equals(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada) && DalbeTorClientUtil.TRANSACAO_REDE_AMEX.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar()) && this.io_transaction_manager.io_datastore.CartaoValidadeVerificar()) {
                                this.io_transaction_manager.io_datastore.CartaoValidadeConsistir(this.io_transaction_manager.io_client.PinpadGet().id_cartao_validade, true);
                            } else if (this.io_transaction_manager.TransactionGet().in_valor_original != null && this.io_transaction_manager.TransactionGet().in_valor.compareTo(this.io_transaction_manager.TransactionGet().in_valor_original) != 0) {
                                throw new DalbeTorClientException("Transação a cancelar não encontrada", 16);
                            }
                        }

                        if (this.io_transaction_manager.TransactionGet().isFiltrarProdutoMapaCancelamento() != null && !this.io_transaction_manager.TransactionGet().isFiltrarProdutoMapaCancelamento() && this.io_transaction_manager.DatastoreGet().ParametrosIndexGet().length > 1) {
                            LOGGER.warn("encontrado mais de um parametro ({})", this.io_transaction_manager.DatastoreGet().ParametrosIndexGet().length);
                        }
                    } catch (DalbeTorClientException ex_cliente) {
                        switch (ex_cliente.in_code) {
                            case 13:
                                this.io_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(15), false), 13));
                                if (this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO) && this.in_log_consultar == 0) {
                                    ++this.in_log_consultar;
                                    this.io_transaction_manager.TransactionGet().io_problem = null;
                                    this.CartaoNumeroColetadoSet((String)null);
                                    this.io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_cartao_numero = null;
                                    this.setText("");
                                    if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                                        try {
                                            this.PP_GetCard();
                                            if (this.in_log_consultar > 0) {
                                                this.io_transaction_manager.io_datastore.TransacaoGet().TransacaoCartaoGet().is_cartao_numero = this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero;
                                            }
                                        } catch (Exception ex) {
                                            this.OperacaoPerguntar();
                                            throw new DalbeTorNoFocusChangeSign();
                                        }

                                        if (this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero != null) {
                                            this.CartaoNumeroColetadoSet(this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero);
                                        }

                                        this.DadoConsistir();
                                        break;
                                    }

                                    throw new DalbeTorNoFocusChangeSign();
                                }

                                if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar())) {
                                    this.io_transaction_manager.TransactionGet().io_problem = null;
                                    this.io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(true);
                                    break;
                                }

                                if (!this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD) && !this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE) && !this.io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_GLOBALPAY) || !this.io_transaction_manager.io_datastore.RedePreAutorizacaoProcessar()) {
                                    this.ColetaEncerrar();
                                    break;
                                }

                                this.io_transaction_manager.TransactionGet().io_problem = null;
                                this.io_transaction_manager.TransactionGet().is_rede = this.io_transaction_manager.io_datastore.RedeNomeCapturar();
                                this.io_transaction_manager.TransactionGet().is_rede_versao = this.io_transaction_manager.io_datastore.RedeVersaoCapturar();
                                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_on_line_original = true;
                                this.io_transaction_manager.TransactionGet().is_tipo_original = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
                                this.io_transaction_manager.TransactionGet().in_preautorizacao_valor = this.io_transaction_manager.TransactionGet().in_valor_original;
                                this.io_transaction_manager.TransactionGet().is_transacao_produto = DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_CREDITO;
                                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
                                break;
                            case 14:
                                this.TransacaoLogExcecaoApresentar("Encontrado mais de uma transação para cancelamento,\nTente novamente", 14);
                                break;
                            case 15:
                                this.TransacaoLogExcecaoApresentar("FORA DO PRAZO PERMITIDO", 15);
                                break;
                            case 16:
                                this.TransacaoLogExcecaoApresentar("DADOS INVALIDOS", 16);
                                break;
                            case 17:
                                this.TransacaoLogExcecaoApresentar("TRANSACAO JA CANCELADA", 15);
                                break;
                            case 18:
                                this.TransacaoLogExcecaoApresentar("OPERAÇÃO NÃO PERMITIDA", 18);
                                break;
                            default:
                                throw ex_cliente;
                        }
                    }
                } catch (Exception ex) {
                    throw new DalbeTorProcessamentoException(ex);
                }
            } catch (DalbeTorProcessamentoException ex) {
                this.ExcecaoApresentar((String)null, ex);
                if (!this.io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO) || !this.io_transaction_manager.io_datastore.AdministradoraPermiteDataCancelamento(this.io_transaction_manager.TransactionGet(), true)) {
                    this.ColetaEncerrar();
                }
            }
        } else {
            this.io_transaction_manager.io_datastore.TransacaoConsultaLogFiltrar(false);
        }

    }

    private final void TransacaoLogExcecaoApresentar(String as_mensagem, int an_codigo) {
        this.io_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorClientException(as_mensagem, an_codigo));
        this.ColetaEncerrar();
    }

    protected void OperacaoPerguntar() {
        Set lo_st_cartao_entrada = null;

        try {
            this.MensagemPinpadApresentar((String)null);
            lo_st_cartao_entrada = this.io_st_cartao_entrada;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Object lo_resposta;
        if (lo_st_cartao_entrada != null && !lo_st_cartao_entrada.contains("Digitado")) {
            VBIMensagem mensagemOperador = new VBIMensagem(VBIWindowMessage.QUESTION, VBIWindowMessage.YES_NO_OPTIONS);
            mensagemOperador.setMensagem(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14), false));
            mensagemOperador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);
            lo_resposta = this.mensagemOperador(mensagemOperador);
        } else {
            boolean lb_transacao_cancelamento = this.io_transaction_manager.TransactionGet() != null && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo) || this.io_transaction_manager.TransactionGet() != null && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo);
            VBIMensagem mensagemOperador = new VBIMensagem(VBIWindowMessage.QUESTION, new Object[]{VBIWindowMessage.YES_OPTION, VBIWindowMessage.NO_OPTION, OPCAO_DIGITAR});
            mensagemOperador.setMensagem(DalbeTorMessageOld.MessageGet(27));
            mensagemOperador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);
            lo_resposta = this.mensagemOperador(mensagemOperador);
        }

        if (lo_resposta == VBIWindowMessage.YES_OPTION) {
            this.ColetaEncerrar();
        } else if (lo_resposta == VBIWindowMessage.NO_OPTION) {
            if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                this.CartaoLer();
            } else {
                this.ExcecaoApresentar(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(20), false), (Throwable)null);
                this.ColetaEncerrar();
            }
        } else if (lo_resposta == OPCAO_CONTINUAR) {
            this.ib_opcao_continuar = true;
            this.AcaoContinuarVerificar();
        } else {
            this.setFocusable(true);
            this.ib_cartao_ler = false;
            this.requestFocus();
        }

    }

    private final void MascaraSetar(String as_filtro) {
        this.setMaskFormatter(VeSString.Align("", 19, 1, as_filtro));
    }

    protected final void MensagemPinpadApresentar(String as_mensagem) {
        try {
            if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                this.io_transaction_manager.io_client.PinpadGet().PP_Display(as_mensagem == null ? this.io_transaction_manager.io_client.PinpadGet().IdleMessageGet() : as_mensagem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void DadoColetar() throws DalbeTorProcessamentoException {
        int ln_contador_log = 0;
        int ln_rede_log_contar = this.io_transaction_manager.io_datastore.RedeIndexGet().length;
        boolean lb_transacao_cancelar = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction_manager.TransactionGet().is_tipo);
        boolean lb_coleta_finalizada = false;
        boolean lb_tem_pinpad = false;
        boolean lb_opcao_digitar;
        boolean lb_digitando_cartao;
        String[] ls_opcoes_digitar;
        if (lb_opcao_digitar = this.io_st_cartao_entrada.contains("Digitado")) {
            lb_digitando_cartao = false;
            ls_opcoes_digitar = lb_transacao_cancelar ? new String[]{VBIWindowMessage.YES_OPTION.toString(), VBIWindowMessage.NO_OPTION.toString(), OPCAO_DIGITAR.toString(), null} : new String[]{VBIWindowMessage.YES_OPTION.toString(), VBIWindowMessage.NO_OPTION.toString(), OPCAO_DIGITAR.toString()};
        } else {
            lb_digitando_cartao = lb_opcao_digitar;
            ls_opcoes_digitar = new String[]{VBIWindowMessage.YES_OPTION.toString(), VBIWindowMessage.NO_OPTION.toString()};
        }

        try {
            if (this.io_transaction_manager.io_client.PinpadGet() != null && !this.io_transaction_manager.io_client.PinpadGet().Connected()) {
                this.io_transaction_manager.io_client.PinpadGet().PP_Open();
            }
        } catch (Exception ex) {
            if (!lb_opcao_digitar) {
                throw new VSPagueCampoCartaoNumeroException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(73), true));
            }
        }

        if (!(lb_tem_pinpad = this.io_transaction_manager.io_client.PinpadGet() != null && this.io_transaction_manager.io_client.PinpadGet().Connected()) && lb_opcao_digitar) {
            lb_digitando_cartao = true;
            lb_opcao_digitar = false;
        } else if (!lb_tem_pinpad && !lb_opcao_digitar) {
            throw new VSPagueCampoCartaoNumeroException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(73), true));
        }

        VeSInteger ln_tentativaas_contactless = VeSInteger.ZERO;

        while(!lb_coleta_finalizada) {
            DalbeTorClientToAutomation io_automation_send = new DalbeTorClientToAutomation("");
            DalbeTorClientToAutomation io_automation_receive = new DalbeTorClientToAutomation("");

            try {
                String ls_fixed_value = this.FixedValueGet();
                if (ls_fixed_value != null && this.io_st_cartao_entrada.contains("Digitado")) {
                    this.io_transaction_manager.ThreadProcessingSet();
                    this.setText(ls_fixed_value);
                    this.CartaoDigitadoDadosColetar(ls_fixed_value);
                    this.CartaoNumeroColetadoSet(ls_fixed_value);
                    this.io_transaction_manager.io_datastore.CartaoNumeroFiltrar(ls_fixed_value);
                    if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                        this.io_transaction_manager.io_client.PinpadGet().PP_Display(MENSAGEM_PINPAD_PROCESSAMENTO);
                    }

                    lb_coleta_finalizada = true;
                    this.ib_cartao_ler = true;
                } else {
                    this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.setException(false);
                    io_automation_send.automacao_coleta_retorno = VeSInteger.ZERO;
                    if (lb_tem_pinpad) {
                        io_automation_send.automacao_coleta_mensagem = new String[]{this.io_st_cartao_entrada.contains("Contactless") && this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao == 0 ? this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(108), true) : "INSIRA OU PASSE O CARTÃO"};
                    } else if (lb_opcao_digitar) {
                        (new StringBuilder("<")).append(VBIWindowMessage.YES_OPTION.toString().toUpperCase()).append("> CANCELAR, ").append("<").append(VBIWindowMessage.NO_OPTION.toString().toUpperCase()).append("> LER, ").append("<").append(OPCAO_DIGITAR.toString().toUpperCase()).append("> ou ").append("<").append(OPCAO_CONTINUAR.toString().toUpperCase()).append(">").toString();
                        (new StringBuilder("<")).append(VBIWindowMessage.YES_OPTION.toString().toUpperCase()).append("> CANCELAR, ").append("<").append(VBIWindowMessage.NO_OPTION.toString().toUpperCase()).append("> LER ou ").append("<").append(OPCAO_CONTINUAR.toString().toUpperCase()).append(">").toString();
                        String MENSAGEM_SIM_NAO_LER = (new StringBuilder("<")).append(VBIWindowMessage.YES_OPTION.toString().toUpperCase()).append("> CANCELAR, ").append("<").append(VBIWindowMessage.NO_OPTION.toString().toUpperCase()).append("> LER").toString();
                        io_automation_send.automacao_coleta_mensagem = new String[]{MENSAGEM_SIM_NAO_LER};
                        io_automation_send.automacao_coleta_opcao = ls_opcoes_digitar;
                        io_automation_send.automacao_coleta_tipo = "X";
                    } else {
                        io_automation_send.automacao_coleta_mensagem = new String[]{"Digite o número do cartão"};
                        io_automation_send.automacao_coleta_tipo = "N";
                    }

                    io_automation_send.automacao_coleta_palavra_chave = "transacao_cartao_numero";
                    this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(io_automation_send, lb_opcao_digitar || lb_digitando_cartao ? 0 : 5000, true, null);
                    io_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RetornoCartaoNumeroConsistir();
                    if (OPCAO_CONTINUAR.toString().equalsIgnoreCase(io_automation_receive.automacao_coleta_informacao)) {
                        this.AcaoContinuarVerificar();
                        this.CancelamentoContaFiltrar();
                    }

                    if (io_automation_receive.automacao_coleta_sequencial != null && io_automation_send.automacao_coleta_sequencial.compareTo(io_automation_receive.automacao_coleta_sequencial) == 0) {
                        if (DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(io_automation_receive.automacao_coleta_retorno) == 0) {
                            if (!this.ib_opcao_continuar) {
                                if (lb_tem_pinpad) {
                                    this.setFocusable(false);
                                    this.CartaoNumeroColetadoSet((String)null);
                                    if (this.io_st_cartao_entrada.contains("Contactless") && this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao == 0) {
                                        try {
                                            ln_tentativaas_contactless = this.ContactlessColetarNew(ln_tentativaas_contactless);
                                        } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                            throw ex;
                                        }

                                        if (ln_tentativaas_contactless.compareTo(0L) != 0 && ln_tentativaas_contactless.compareTo(2L) < 0) {
                                            continue;
                                        }
                                    } else {
                                        this.io_transaction_manager.io_client.PinpadGet().PP_GetCard(false);
                                    }

                                    if (this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero != null) {
                                        this.CartaoNumeroColetadoSet(this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero);
                                        this.setFocusable(true);
                                        this.setEnabled(false);
                                    }

                                    if (this.io_transaction_manager.TransactionGet() != null && !this.io_transaction_manager.TransactionGet().is_tipo.equals(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                                        this.io_transaction_manager.ThreadProcessingSet();
                                    }
                                } else if (lb_opcao_digitar) {
                                    if (io_automation_receive.automacao_coleta_informacao != null) {
                                        switch(io_automation_receive.automacao_coleta_informacao.charAt(0)) {
                                            case 'D':
                                                lb_tem_pinpad = false;
                                                lb_opcao_digitar = false;
                                                lb_digitando_cartao = true;
                                                continue;
                                            case 'N':
                                                break;
                                            case 'S':
                                                this.io_transaction_manager.io_client.PinpadGet().Abort();
                                                this.CartaoNumeroColetaEncerrar("Transação cancelada");
                                                lb_coleta_finalizada = true;
                                                break;
                                            default:
                                                return;
                                        }

                                        lb_tem_pinpad = this.io_transaction_manager.io_client.PinpadGet() != null && this.io_transaction_manager.io_client.PinpadGet().Connected();
                                        lb_opcao_digitar = lb_tem_pinpad;
                                        continue;
                                    }
                                } else {
                                    this.io_transaction_manager.ThreadProcessingSet();
                                    if (io_automation_receive.automacao_coleta_informacao == null) {
                                        throw new DalbeTorProcessamentoException("Número do cartão mandatório");
                                    }

                                    this.setText(io_automation_receive.automacao_coleta_informacao);
                                    this.CartaoDigitadoDadosColetar(io_automation_receive.automacao_coleta_informacao);
                                    this.io_transaction_manager.io_datastore.CartaoNumeroFiltrar(io_automation_receive.automacao_coleta_informacao);
                                    if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                                        this.io_transaction_manager.io_client.PinpadGet().PP_Display(MENSAGEM_PINPAD_PROCESSAMENTO);
                                    }

                                    this.setEnabled(false);
                                    this.ib_cartao_ler = true;
                                }
                            }

                            consulta_log: {
                                if (this.io_transaction_manager.TransactionGet() != null && this.io_transaction_manager.TransactionGet().is_tipo.equals(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                                    try {
                                        this.io_transaction_manager.io_datastore.TransacaoConsultaLogFiltrar(true);
                                        this.io_transaction_manager.TransactionLogConsult();
                                        if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
                                            this.io_transaction_manager.io_client_to_server.configuraTransacao();
                                        }

                                        this.io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(false);
                                        if (!VBIMain.ApplicationNameGet().equals(this.io_transaction_manager.TransactionGet().is_automacao_nome)) {
                                            this.io_transaction_manager.io_datastore.TransacaoCancelamentoFiltrarBits(this.io_transaction_manager.TransactionGet());
                                            if (!this.io_transaction_manager.io_datastore.TransacaoOriginalPodeSerCanceladaVerificar(this.io_transaction_manager.TransactionGet().is_transacao_produto)) {
                                                throw new DalbeTorClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(12), false), 4);
                                            }

                                            if (!this.io_transaction_manager.io_datastore.AdministradoraPermiteDataCancelamento(this.io_transaction_manager.TransactionGet(), true)) {
                                                throw new DalbeTorClientException(DalbeTorMessageOld.MessageGet(11).toString(new Object[]{"Data da Transação Original"}), 15);
                                            }

                                            this.setEnabled(false);
                                        }
                                    } catch (DalbeTorClientException ex) {
                                        ex.printStackTrace();
                                        ++ln_contador_log;
                                        io_automation_send.Reset();
                                        switch(ex.in_code) {
                                            case 13:
                                                break;
                                            case 14:
                                                io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                                io_automation_send.automacao_coleta_mensagem = new String[]{"Encontrado mais de uma transação para cancelamento,\nTente novamente"};
                                                this.CartaoNumeroColetaEncerrar(io_automation_send.automacao_coleta_mensagem[0]);
                                                break consulta_log;
                                            case 15:
                                                io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                                io_automation_send.automacao_coleta_mensagem = new String[]{"FORA DO PRAZO PERMITIDO"};
                                                this.CartaoNumeroColetaEncerrar(io_automation_send.automacao_coleta_mensagem[0]);
                                                break consulta_log;
                                            case 16:
                                                io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                                io_automation_send.automacao_coleta_mensagem = new String[]{"DADOS INVALIDOS"};
                                                this.CartaoNumeroColetaEncerrar(io_automation_send.automacao_coleta_mensagem[0]);
                                                break consulta_log;
                                            case 17:
                                                io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                                io_automation_send.automacao_coleta_mensagem = new String[]{"TRANSACAO JA CANCELADA"};
                                                this.CartaoNumeroColetaEncerrar(io_automation_send.automacao_coleta_mensagem[0]);
                                                break consulta_log;
                                            case 18:
                                                io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                                io_automation_send.automacao_coleta_mensagem = new String[]{"OPERAÇÃO NÃO PERMITIDA"};
                                                this.CartaoNumeroColetaEncerrar(io_automation_send.automacao_coleta_mensagem[0]);
                                                break consulta_log;
                                            case 19:
                                                if (ln_rede_log_contar > 0) {
                                                    --ln_rede_log_contar;
                                                    continue;
                                                }
                                                break;
                                            default:
                                                this.CartaoNumeroColetaEncerrar((new StringBuilder("Transação cancelada\n\nRetorno recebido (")).append(io_automation_receive.automacao_coleta_retorno).append(") diferente do esperado (").append(io_automation_send.automacao_coleta_retorno).append(")").toString());
                                                break consulta_log;
                                        }

                                        if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(this.io_transaction_manager.io_datastore.RedeNomeCapturar())) {
                                            io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                            io_automation_send.automacao_coleta_mensagem = new String[]{this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(15), false)};
                                            this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(io_automation_send, lb_opcao_digitar || lb_digitando_cartao ? 0 : 5000, true, null);
                                            io_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RetornoCartaoNumeroConsistir();
                                            if (io_automation_receive.automacao_coleta_sequencial != null && io_automation_send.automacao_coleta_sequencial.compareTo(io_automation_receive.automacao_coleta_sequencial) != 0 || io_automation_receive.automacao_coleta_retorno != null && DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(io_automation_receive.automacao_coleta_retorno) != 0) {
                                                this.io_transaction_manager.io_client.new V$PagueClientWindowException(null, "Transação cancelada\n\nRetorno recebido ou Sequencial diferete do esperado", false, null);
                                                this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
                                            }

                                            if (ln_contador_log < 2) {
                                                continue;
                                            }

                                            lb_opcao_digitar = false;
                                            lb_digitando_cartao = false;
                                            this.io_transaction_manager.ThreadProcessingSet();
                                            this.io_transaction_manager.io_datastore.TransacaoGet().io_problem = null;
                                        } else {
                                            io_automation_send.automacao_coleta_retorno = new VeSInteger(9L);
                                            io_automation_send.automacao_coleta_mensagem = new String[]{this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(15), false)};
                                            this.CartaoNumeroColetaEncerrar(io_automation_send.automacao_coleta_mensagem[0]);
                                        }
                                    }
                                }
                            }

                            lb_coleta_finalizada = true;
                            continue;
                        }

                        this.CartaoNumeroColetaEncerrar((new StringBuilder("Transação cancelada\n\nRetorno recebido (")).append(io_automation_receive.automacao_coleta_retorno).append(") diferente do esperado (").append(io_automation_send.automacao_coleta_retorno).append(")").toString());
                    } else {
                        this.CartaoNumeroColetaEncerrar((new StringBuilder("Transação cancelada\n\nSequencial recebido (")).append(io_automation_receive.automacao_coleta_sequencial).append(") diferente do esperado (").append(io_automation_send.automacao_coleta_sequencial).append(")").toString());
                    }
                }
            } catch (Exception ex) {
                io_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RetornoCartaoNumeroConsistir();
                if (io_automation_receive != null && io_automation_receive.automacao_coleta_retorno != null && io_automation_receive.automacao_coleta_retorno.compareTo(9L) == 0) {
                    lb_tem_pinpad = false;
                    if (this.io_transaction_manager.io_client_to_server.isUpdating()) {
                        this.CartaoNumeroColetaEncerrar("Transação cancelada");

                        try {
                            this.io_transaction_manager.io_client_to_server.StatusUpdate(true);
                        } catch (Exception ao_ex) {
                            ao_ex.printStackTrace();
                        }
                    } else {
                        if (this.io_st_cartao_entrada.contains("Digitado")) {
                            Thread io_th_process = this.io_transaction_manager.ThreadProcessingGet();
                            synchronized(io_th_process) {
                                try {
                                    io_th_process.wait(1L);
                                } catch (InterruptedException e) {
                                }
                                continue;
                            }
                        }

                        if (this.io_transaction_manager.io_client.PinpadGet() != null) {
                            this.io_transaction_manager.io_client.PinpadGet().PP_Abort();
                        }

                        throw new DalbeTorProcessamentoException("Leitura do cartão cancelada");
                    }
                } else {
                    if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByOperatorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledException) {
                        this.CartaoNumeroColetaEncerrar("Leitura do cartão cancelada");
                        return;
                    }

                    if (this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero != null) {
                        throw new DalbeTorProcessamentoException(ex);
                    }

                    try {
                        IUpdateConfiguration statusUpdateControler = this.io_transaction_manager.io_client_to_server.getStatusUpdateControler();
                        DalbeTorTransacao dalbeTorTransacaoCurrent = this.io_transaction_manager.TransactionGet();

                        try {
                            if (ex.getCause() instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException && this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
                                if (this.erroLeituraCartao == 0) {
                                    this.io_transaction_manager.io_client_to_server.StatusUpdate(StatusUpdate.REQUEST_CONF_GETCARD, true);
                                    VBIMensagem statusUltimaConfiguracao = new VBIMensagem(VBIWindowMessage.INFORMATION, null);
                                    statusUltimaConfiguracao.setMensagem("VERIFICANDO CARGA DE TABELAS");
                                    statusUltimaConfiguracao.setTitulo("Consulta Configuração");
                                    statusUltimaConfiguracao.setTipoEvento(VBIMensagem.EVENTO.PROCESSO);
                                    statusUltimaConfiguracao.setEvento(() -> {
                                        long timeout = TimeUnit.SECONDS.toMillis(5L);
                                        long startTime = System.currentTimeMillis();

                                        while(statusUpdateControler.getStatusUpdate() != StatusUpdate.PROCESSED_CONF) {
                                            if (System.currentTimeMillis() - startTime >= timeout) {
                                                LOGGER.info("Tempo limite atingido para aguardo de carga de tabelas.");
                                                break;
                                            }

                                            if (statusUpdateControler.getStatusUpdate() == StatusUpdate.NOT_CONF) {
                                                LOGGER.info("Nenhuma informacao de carga de tabelas recebida.");
                                                break;
                                            }

                                            try {
                                                Thread.sleep(TimeUnit.SECONDS.toMillis(1L));
                                            } catch (InterruptedException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }

                                    });
                                    this.mensagemOperador(statusUltimaConfiguracao);
                                }

                                ++this.erroLeituraCartao;
                                if (statusUpdateControler.getStatusUpdate() != StatusUpdate.NOT_CONF && this.erroLeituraCartao != 2) {
                                    if (statusUpdateControler.contains(StatusUpdateConfiguration.CARGA_TABELA)) {
                                        this.io_transaction_manager.DatastoreGet().TransactionSet(this.io_transaction_manager.io_client, dalbeTorTransacaoCurrent, false);
                                        this.io_transaction_manager.cargaTabelasCarregar(this.io_transaction_manager.io_client.PinpadGet());
                                    }
                                } else {
                                    this.erroLeituraCartao = 0;
                                }
                            }
                        } catch (Exception exception) {
                            LOGGER.warn("ocorreu erro na verificacao de carga de tabelas", exception);
                        } finally {
                            statusUpdateControler.statusUpdate(StatusUpdate.NONE);
                        }

                        if (this.erroLeituraCartao == 0) {
                            if (this.io_transaction_manager.io_client.PinpadGet() != null && this.io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()) {
                                DalbeTorClientToAutomation sendRetireCartao = new DalbeTorClientToAutomation();
                                sendRetireCartao.automacao_coleta_retorno = VeSInteger.ZERO;
                                sendRetireCartao.automacao_coleta_mensagem = new String[]{"RETIRE O CARTÃO"};
                                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(sendRetireCartao, 0, true, null);
                                io_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RetornoCartaoNumeroConsistir();

                                try {
                                    this.io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
                                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex1) {
                                    throw new IOException();
                                } catch (Exception ex1) {
                                    throw new IOException();
                                }
                            }

                            this.ParametersGet().TransacaoCartaoGet().ih_cartao_numero = null;
                            String ls_message = VeSException.MessageGet(ex);
                            VeSInteger ln_retorno = new VeSInteger(9L);
                            if (!(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardErrorException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardDumbException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoSamErrorException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoErrorFallBackException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessDeviceVerificationException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessProblemException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessCommunicationErrorException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessMultipleException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInvalidateException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException) && !(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInterfaceChangeException)) {
                                ln_retorno = new VeSInteger(9L);
                            } else {
                                ln_retorno = VeSInteger.ZERO;
                            }

                            DalbeTorClientToAutomation sendMensagem = new DalbeTorClientToAutomation();
                            sendMensagem.automacao_coleta_retorno = ln_retorno;
                            if (this.io_transaction_manager.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver && ls_message.indexOf("\n\n") > 0 && ln_retorno.compareTo(VeSInteger.ZERO) == 0) {
                                sendMensagem.automacao_coleta_mensagem = new String[]{ls_message.substring(ls_message.indexOf("\n\n")).trim()};
                                if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException) {
                                    try {
                                        this.io_transaction_manager.io_client.PinpadGet().PP_Display(this.io_transaction_manager.io_client.PinpadGet().DisplayFormatar("MODO INVALIDO\nPASSE O CARTAO"));
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                sendMensagem.automacao_coleta_mensagem = new String[]{ls_message != null && !ls_message.trim().isEmpty() ? ls_message : "Problema na leitura do cartão"};
                            }

                            if (ln_retorno.compareTo(VeSInteger.ZERO) == 0) {
                                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(sendMensagem, 15000, true, null);

                                try {
                                    this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(sendMensagem.automacao_coleta_sequencial, sendMensagem.automacao_coleta_retorno);
                                } catch (DalbeTorClientException e) {
                                }

                                try {
                                    Thread.sleep(2000L);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(sendMensagem, (Integer)null, true, null);
                                lb_coleta_finalizada = true;
                            }

                            io_automation_receive = sendMensagem;
                            if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR.equals(this.io_transaction_manager.TransactionGet().is_tipo)) {
                                this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.setException(true);
                                this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
                            } else if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardDumbException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoSamErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoErrorFallBackException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnauthorizedException) {
                                DalbeTorTransacao.TransacaoCartao cartao = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
                                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
                                cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                                if (io_automation_receive.automacao_coleta_sequencial != null && sendMensagem.automacao_coleta_sequencial.compareTo(io_automation_receive.automacao_coleta_sequencial) != 0 || io_automation_receive.automacao_coleta_retorno != null && DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(io_automation_receive.automacao_coleta_retorno) != 0) {
                                    throw new IOException();
                                }
                            }
                        }
                        continue;
                    } catch (IOException ex1) {
                        this.CartaoNumeroColetaEncerrar("Transação cancelada");
                    }
                }
            }
            break;
        }
    }

    protected final String FixedValueGet() {
        return this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero;
    }

    private final void CartaoNumeroColetaEncerrar(String as_exception) {
        this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.setException(true);
        this.io_transaction_manager.io_client.clientException(as_exception);
        this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
    }

    public final boolean isCollect() {
        boolean lb_collect = false;

        try {
            lb_collect = this.io_transaction_manager.io_datastore.CartaoNumeroColetaVerificar();
        } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
            this.ExcecaoApresentar("Falha na coleta do campo Número do cartão", ex);
        }

        return lb_collect;
    }

    protected final void ExcecaoApresentar(String as_mensagem, Throwable ab_throwable) {
        this.io_transaction_manager.io_client.new V$PagueClientWindowException(DalbeTorCampoCartaoNumero.class.getSimpleName(), as_mensagem, DalbeTorClient.VISIBLE, ab_throwable);
    }

    protected final void ColetaEncerrar() {
        DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW);
    }

    private final void AdministracaoCartaoConsultarProcessar() {
        try {
            Throwable lo_exception = null;
            int ln_indice_aid = 0;

            // tenta a leitura com cada AID configurado até obter sucesso
            while(ln_indice_aid < this.io_transaction_manager.io_client.PinpadGet().is_rede_parametro_aid[3].length) {
                try {
                    this.io_transaction_manager.io_client.PinpadGet().PP_GetCardProcessar(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(this.io_st_cartao_entrada.contains("Contactless") && this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao == 0 ? 108 : 61), true), new VeSInteger(3L), new String[]{(new StringBuilder("03")).append(this.io_transaction_manager.io_client.PinpadGet().is_rede_parametro_aid[3][ln_indice_aid].substring(6, 8)).toString()});
                    lo_exception = null;
                    if (this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero != null) {
                        this.CartaoNumeroColetadoSet(this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero);
                    }
                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByOperatorException | VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException e) {
                    throw e;
                } catch (Exception ex) {
                    lo_exception = ex;
                    ++ln_indice_aid;
                    continue;
                }
                break;
            }

            if (lo_exception != null) {
                this.ExcecaoApresentar((String)null, lo_exception);
                this.ColetaEncerrar();
            }
        } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByOperatorException | VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException e) {
            this.ExcecaoApresentar((String)null, e);
            this.ColetaEncerrar();
        }

    }

    protected void CartaoProcessar() throws Exception {
        try {
            this.PP_GetCard();

            if (this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero != null) {
                this.CartaoNumeroColetadoSet(this.io_transaction_manager.io_client.PinpadGet().is_cartao_numero);
            }
        } catch (Exception ex) {
            LOGGER.error("Problema na leitura do cartao ", ex);
            if (this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo_original == null) {
                this.FluxoRetroceder();
            }

            if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessDeviceVerificationException) {
                throw ex;
            }

            if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoModelInvalidException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCommunicationErrorException) {
                this.ExcecaoApresentar((String)null, ex);
                this.ColetaEncerrar();
            } else if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardDumbException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoSamErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoErrorFallBackException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnauthorizedException || ex.getCause() instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardBlockedException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardDataInvalidException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardExpiredException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardInvalidatedException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardLimitExceededException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardNoBalanceException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardInvalidException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardStructureErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardUnauthorizedException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardProblemException) {
                IUpdateConfiguration statusUpdateControler = this.io_transaction_manager.io_client_to_server.getStatusUpdateControler();
                DalbeTorTransacao dalbeTorTransacaoCurrent = this.io_transaction_manager.TransactionGet();
                if (ex.getCause() instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException && this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
                    try {
                        if (this.erroLeituraCartao == 0) {
                            this.io_transaction_manager.io_client_to_server.StatusUpdate(StatusUpdate.REQUEST_CONF_GETCARD, true);
                            VBIMensagem statusUltimaConfiguracao = new VBIMensagem(VBIWindowMessage.INFORMATION, null);
                            statusUltimaConfiguracao.setMensagem("Verificando carga de tabelas");
                            statusUltimaConfiguracao.setTitulo("Verifica configuração");
                            statusUltimaConfiguracao.setTipoEvento(VBIMensagem.EVENTO.PROCESSO);
                            statusUltimaConfiguracao.setEvento(() -> {
                                long timeout = TimeUnit.SECONDS.toMillis(10L);
                                long startTime = System.currentTimeMillis();

                                while(statusUpdateControler.getStatusUpdate() != StatusUpdate.PROCESSED_CONF) {
                                    if (System.currentTimeMillis() - startTime >= timeout) {
                                        LOGGER.info("Tempo limite atingido para aguardo de carga de tabelas.");
                                        break;
                                    }

                                    if (statusUpdateControler.getStatusUpdate() == StatusUpdate.NOT_CONF) {
                                        LOGGER.info("Nenhuma informacao de carga de tabelas recebida.");
                                        break;
                                    }

                                    try {
                                        Thread.sleep(TimeUnit.SECONDS.toMillis(1L));
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                            });
                            this.mensagemOperador(statusUltimaConfiguracao);
                        }

                        ++this.erroLeituraCartao;
                        if (statusUpdateControler.getStatusUpdate() != StatusUpdate.NOT_CONF && this.erroLeituraCartao != 2) {
                            if (statusUpdateControler.contains(StatusUpdateConfiguration.CARGA_TABELA)) {
                                this.io_transaction_manager.DatastoreGet().TransactionSet(this.io_transaction_manager.io_client, dalbeTorTransacaoCurrent, false);
                                this.io_transaction_manager.cargaTabelasCarregar(this.io_transaction_manager.io_client.PinpadGet());
                            }
                        } else {
                            this.erroLeituraCartao = 0;
                        }
                    } catch (Exception exception) {
                        LOGGER.warn("ocorreu erro na verificacao de carga de tabelas", exception);
                    } finally {
                        statusUpdateControler.statusUpdate(StatusUpdate.NONE);
                    }
                }

                if (this.erroLeituraCartao == 0) {
                    try {
                        if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardDumbException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoSamErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoErrorFallBackException) {
                            DalbeTorTransacao.TransacaoCartao cartao = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
                            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet();
                            cartao.FallbackSet(DalbeTorTransacao.TransacaoCartao.FALLBACK_CHIP);
                        }

                        this.io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
                        this.ExcecaoApresentar((String)null, ex);
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex_1) {
                        LOGGER.error(ex_1.getMessage(), ex_1);
                    } catch (Exception ex_1) {
                        this.ExcecaoApresentar((String)null, ex_1);
                    }
                }
            } else {
                if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledException) {
                    try {
                        this.MensagemPinpadApresentar((String)null);
                    } catch (Throwable ex_1) {
                        this.ExcecaoApresentar((String)null, ex_1);
                    }

                    throw ex;
                }

                try {
                    if (this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada != null && "Circuito Integrado".equals(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) {
                        this.io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
                    }

                    if (this.io_transaction_manager.io_client.PinpadGet() == null || this.io_transaction_manager.io_client.PinpadGet().is_message_exception == null || !this.io_transaction_manager.io_client.PinpadGet().is_message_exception.equals(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(107), true))) {
                        if (VeSException.MessageGet(ex).equalsIgnoreCase((new StringBuilder(String.valueOf(DalbeTorMessageOld.MessageGet(109).toString()))).append("\n").toString())) {
                            throw ex;
                        }

                        this.ExcecaoApresentar((String)null, ex);
                    }

                    if (this.io_transaction_manager.TransactionGet() != null && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null && this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada != null && !"Circuito Integrado".equals(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)) {
                        this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet();
                    }
                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex_1) {
                    ex_1.printStackTrace();
                } catch (Exception ex_1) {
                    this.ExcecaoApresentar((String)null, ex_1);
                }
            }
        }

    }

    private final void TransacaoTipoContaParametroFiltrar() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        this.io_transaction_manager.DatastoreGet().TransacaoTipoContaParametroFiltrar();
    }

    private final void ContactlessColetar() throws Exception {
        int ln_tentativas_contactless = 0;
        boolean lb_leitura_ok = false;

        do {
            try {
                this.io_transaction_manager.io_client.PinpadGet().PP_GetCardInternal(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(108), true));
                if ("Contactless".equals(this.ParametersGet().TransacaoCartaoGet().is_entrada)) {
                    if (this.io_transaction_manager.io_client.PinpadGet().TransacaoSemContatoPermitir(this.io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente, this.io_transaction_manager.io_client.PinpadGet().in_cartao_registro_indice, this.ParametersGet().TransacaoCartaoGet().is_aid)) {
                        this.io_transaction_manager.io_client.PinpadGet().LimiteSuperiorSemContatoConsistir(this.ParametersGet().in_valor, this.io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente, this.io_transaction_manager.io_client.PinpadGet().in_cartao_registro_indice, this.ParametersGet().TransacaoCartaoGet().is_aid);
                        if (this.io_transaction_manager.TransactionGet().in_valor == null) {
                            this.io_transaction_manager.io_client.PinpadGet().PP_Display(this.io_transaction_manager.io_client.PinpadGet().DisplayFormatar("EXCEDE LIMITE\nSEM CONTATO"));
                            this.ContactlessMensagemColetar(DalbeTorMessageOld.MessageGet(109).toString());
                            ln_tentativas_contactless = 2;
                        } else {
                            lb_leitura_ok = true;
                        }
                    } else {
                        this.io_transaction_manager.io_client.PinpadGet().PP_Display(this.io_transaction_manager.io_client.PinpadGet().DisplayFormatar("TRNS SEM CONTATO\nNAO PERMITIDA"));
                        this.ContactlessMensagemColetar(DalbeTorMessageOld.MessageGet(110).toString());
                        ln_tentativas_contactless = 2;
                    }
                } else {
                    lb_leitura_ok = true;
                }
            } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessCommunicationErrorException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessMultipleException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnavailableException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessApplicationUnauthorizedException || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessProblemException) {
                    this.ContactlessMensagemColetar(VeSException.MessageGet(ex));
                    Thread.currentThread();
                    Thread.sleep(3000L);
                    ++ln_tentativas_contactless;
                } else {
                    if (!(ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessInvalidateException)) {
                        throw ex;
                    }

                    this.ContactlessMensagemColetar(VeSException.MessageGet(ex));
                    ln_tentativas_contactless = 2;
                }
            }
        } while(ln_tentativas_contactless < 2 && !lb_leitura_ok);

        if (ln_tentativas_contactless == 2) {
            this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
            throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessProblemException("Falha na leitura do cartão contactless");
        }
    }

    private final VeSInteger ContactlessColetarNew(VeSInteger an_tentativa_contactless) throws Exception {
        try {
            this.io_transaction_manager.io_client.PinpadGet().PP_GetCardInternal(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(108), true));
            an_tentativa_contactless = VeSInteger.ZERO;
            if ("Contactless".equals(this.ParametersGet().TransacaoCartaoGet().is_entrada)) {
                if (this.io_transaction_manager.io_client.PinpadGet().TransacaoSemContatoPermitir(this.io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente, this.io_transaction_manager.io_client.PinpadGet().in_cartao_registro_indice, this.ParametersGet().TransacaoCartaoGet().is_aid)) {
                    this.io_transaction_manager.io_client.PinpadGet().LimiteSuperiorSemContatoConsistir(this.ParametersGet().in_valor, this.io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente, this.io_transaction_manager.io_client.PinpadGet().in_cartao_registro_indice, this.ParametersGet().TransacaoCartaoGet().is_aid);
                    if (this.io_transaction_manager.TransactionGet().in_valor == null) {
                        this.io_transaction_manager.io_client.PinpadGet().PP_Display(this.io_transaction_manager.io_client.PinpadGet().DisplayFormatar("EXCEDE LIMITE\nSEM CONTATO"));
                        this.ContactlessMensagemColetar(DalbeTorMessageOld.MessageGet(109).toString());
                        an_tentativa_contactless = VeSInteger.TWO;
                    }
                } else {
                    this.io_transaction_manager.io_client.PinpadGet().PP_Display(this.io_transaction_manager.io_client.PinpadGet().DisplayFormatar("TRNS SEM CONTATO\nNAO PERMITIDA"));
                    this.ContactlessMensagemColetar(DalbeTorMessageOld.MessageGet(110).toString());
                    an_tentativa_contactless = VeSInteger.TWO;
                }
            }
        } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
            an_tentativa_contactless = new VeSInteger(3L);
            throw ex;
        }

        if (an_tentativa_contactless.compareTo(2L) == 0) {
            this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 9;
            throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardContactlessProblemException("Falha na leitura do cartão contactless");
        } else {
            return an_tentativa_contactless;
        }
    }

    private final void ValorContactlessColetar() throws Exception {
        if (this.io_transaction_manager.TransactionGet() != null && this.io_transaction_manager.TransactionGet().in_valor == null) {
            DalbeTorClientToAutomation io_automation_send = new DalbeTorClientToAutomation();
            DalbeTorClientToAutomation io_automation_receive = new DalbeTorClientToAutomation();
            io_automation_send.automacao_coleta_retorno = VeSInteger.ZERO;
            io_automation_send.automacao_coleta_mensagem = new String[]{"Valor"};
            io_automation_send.automacao_coleta_tipo = "N";
            io_automation_send.automacao_coleta_mascara = ".##";
            this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(io_automation_send, 120000, true, null);
            io_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RetornoCartaoNumeroConsistir();
            if (io_automation_receive.automacao_coleta_sequencial != null && io_automation_send.automacao_coleta_sequencial.compareTo(io_automation_receive.automacao_coleta_sequencial) != 0 || io_automation_receive.automacao_coleta_retorno != null && DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(io_automation_receive.automacao_coleta_retorno) != 0 || io_automation_receive.automacao_coleta_informacao == null || io_automation_receive.automacao_coleta_informacao.length() == 0) {
                throw new Exception("Falha na coleta do valor");
            }

            this.io_transaction_manager.TransactionGet().in_valor = new VeSDecimal(io_automation_receive.automacao_coleta_informacao);
        }

    }

    private final void ContactlessMensagemColetar(String as_message) {
        this.ContactlessMensagemColetar(as_message, new VeSInteger(9L));
    }

    private final void ContactlessMensagemColetar(String as_message, VeSInteger an_retorno) {
        DalbeTorClientToAutomation io_automation_send = new DalbeTorClientToAutomation("");
        DalbeTorClientToAutomation io_automation_receive = new DalbeTorClientToAutomation("");
        io_automation_send.automacao_coleta_retorno = an_retorno;
        io_automation_send.automacao_coleta_mensagem = new String[]{as_message};
        this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(io_automation_send, 5000, true, null);
        io_automation_receive = this.io_transaction_manager.io_client_to_server.io_client_automation_interaction.RetornoCartaoNumeroConsistir();
        if (io_automation_receive.automacao_coleta_sequencial != null && io_automation_send.automacao_coleta_sequencial.compareTo(io_automation_receive.automacao_coleta_sequencial) != 0 || io_automation_receive.automacao_coleta_retorno != null && DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(io_automation_receive.automacao_coleta_retorno) != 0) {
            this.ExcecaoApresentar("Transação cancelada", (Throwable)null);
            this.io_transaction_manager.io_wn_processar.TodosComponentesRemover();
        }

    }

    public void coletar() throws DalbeTorProcessamentoException {
        if (DalbeTorClient.VISIBLE) {
            if (this.io_transaction_manager.isTefOculto()) {
                this.AcaoVerificar();
                if (this.io_transaction_manager.TransactionGet().io_problem != null) {
                    throw new DalbeTorProcessamentoException(this.io_transaction_manager.TransactionGet().io_problem);
                }
            } else {
                this.setText((String)null);
                this.AcaoVerificar();
            }
        }

    }

    public String getCollectValue() {
        int quantidadeAbertos;
        if (this.io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null) {
            String numero = this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_cartao_numero;
            if (numero != null) {
                quantidadeAbertos = 6;
                if (numero != null && numero.length() >= quantidadeAbertos) {
                    String mascara = new String(new char[numero.length() - quantidadeAbertos]);
                    String restante = mascara.replace('\u0000', '*');
                    String numeroMascarado = numero.substring(0, quantidadeAbertos);
                    numeroMascarado = (new StringBuilder(String.valueOf(numeroMascarado))).append(restante).toString();
                    return numeroMascarado;
                } else {
                    return numero;
                }
            }
        }

        return "";
    }

    static {
        OPCAO_DIGITAR = "Digitar";
        OPCAO_CONTINUAR = "Continuar";
        MENSAGEM_OPCAO_INVALIDA = (new StringBuilder("Opção <")).append(OPCAO_CONTINUAR).append("> habilitada somenta para cancelamento de conta.").toString();
        MENSAGEM_PINPAD_PROCESSAMENTO = VeSString.Align("Processando ...", 32, 2, " ");
    }

    public final class VSPagueCampoCartaoNumeroException extends DalbeTorProcessamentoException {
        public VSPagueCampoCartaoNumeroException(String as_message) {
            super(as_message);
        }

        public VSPagueCampoCartaoNumeroException(Throwable ao_cause) {
            super(ao_cause);
        }

        public VSPagueCampoCartaoNumeroException(String as_message, Throwable ao_cause) {
            super(as_message, ao_cause);
        }

        public VSPagueCampoCartaoNumeroException(String as_message, int an_code) {
            super(as_message, an_code);
        }

        public VSPagueCampoCartaoNumeroException(String as_message, Throwable ao_cause, int an_code) {
            super(as_message, ao_cause, an_code);
        }

        public final String KeywordGet() {
            return "transacao_cartao_numero";
        }
    }
}
