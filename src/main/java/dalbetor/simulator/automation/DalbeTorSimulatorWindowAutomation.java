/*
 * Builds a Swing child window that simulates an automation client's payment transactions. It has
 * transaction inputs at the top, two scrolling text areas for the packets sent each way, and
 * action buttons along the bottom. Construction lays out every component, then blocks on two input
 * dialogs for host and port, which fall back to localhost and 60906 on cancel. Starting the
 * simulation turns host and port into an XML socket configuration, stored in a static field and
 * passed with this window to the communication class, and only then unlocks the port and
 * card-entry buttons. The payment-type combo, the IP field's action and ListasHabilitar switch the
 * transaction inputs on and off.
 */
package dalbetor.simulator.automation;

import image.VBIImage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import lib.file.VBIFile;
import lib.file.VBIFileDialog;
import lib.graphic.VeSButton;
import lib.graphic.VeSCheckBox;
import lib.graphic.VeSComboBox;
import lib.graphic.VeSGui;
import lib.graphic.VeSLabel;
import lib.graphic.VeSPanel;
import lib.graphic.VeSTextArea;
import lib.graphic.VeSTextField;
import lib.graphic.field.VeSFieldMoney;
import lib.graphic.window.VeSWindowChild;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;

public final class DalbeTorSimulatorWindowAutomation extends VeSWindowChild
{
    // TextArea util para a exibicao das mensagens
    public VeSTextArea io_txa_automation;
    public VeSTextArea io_txa_client;
    public VeSTextField io_txf_ip;
    public VeSTextField io_txf_mmc;
    public VeSTextField io_txf_soft_desc;
    /**
     * Loyalty employee code, entered free-form; nothing in this class validates it.
     */
    public VeSTextField txfFidelidadeCodigoFuncionario;
    public VeSTextField txfFidelidadeCpfPortador;
    /**
     * Split-payment text, taken as typed; no format is enforced here.
     */
    public VeSTextField txfSplitPagamento;
    public JScrollPane io_scp_automation;
    public JScrollPane io_scp_client;
    public VeSCheckBox io_ckb_habilitar;
    public VeSCheckBox io_ckb_coleta;
    public VeSCheckBox io_ckb_pendente;
    public VeSCheckBox io_ckb_lote;
    public JLabel io_lbl_automation;
    public JLabel io_lbl_mensagens;
    public JLabel io_lbl_client;
    public JLabel io_lbl_ip;
    public JSeparator io_spt_principal;
    public JSeparator io_spt_secundario;
    public VeSButton io_btn_automacao_iniciar;
    public VeSButton io_btn_gravar;
    public VeSButton io_btn_port;
    public VeSButton io_btn_digitar;
    public VeSButton io_btn_pendente;
    public VeSButton io_btn_mostrar;
    /**
     * Payment-type combo, filled from is_forma_pagamento; its action decides whether financing and
     * installments are usable.
     */
    public VeSComboBox io_cbx_tipo_pagamento;
    public VeSComboBox io_cbx_forma_financiado;
    public VeSComboBox io_cbx_numero_parcela;
    public VeSComboBox io_cbx_tipo_cartao;
    public VeSComboBox io_cbx_bandeira;
    public VeSComboBox io_cbx_servico_mostrar;
    public VeSPanel io_pnl_mensagens;
    // forma de pagamento
    public String[] is_forma_pagamento =
            {
                "Forma de Pagamento",
                DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA,
                DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO,
                DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO
            };
    //forma para quem financiado
    public String[] is_forma_financiado =
            {
                "Forma de Financiamento",
                DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA,
                DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO
            };
    /**
     * bandeira
     */
    public String[] is_rede =
            {
                "Rede",
                DalbeTorClientUtil.TRANSACAO_REDE_CIELO,
                DalbeTorClientUtil.TRANSACAO_REDE_REDECARD,
                DalbeTorClientUtil.TRANSACAO_REDE_GETNETLAC,
                DalbeTorClientUtil.TRANSACAO_REDE_AMEX,};
    /**
     * Card-type options; as in the other option arrays, index 0 is a caption that appears as the
     * combo's first entry rather than a selectable value.
     */
    public String[] is_tipo_cartao =
            {
                "Tipo cartão",
                DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_CREDITO,
                DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_DEBITO,
                DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_VOUCHER
            };
    /**
     * Service codes offered by the show-service combo beside the MOSTRAR button; the first entry
     * is the caption and the rest are passed through as they stand.
     */
    public String[] is_servico_mostrar =
            {
                "MOSTRAR",
                "CMCE",
                "LIBA",
                "OPCS",
                "PDTA",
                "PDTC",
                "PDTL",
                "PDTN",
                "PDTR",
                "PDTS",
                "SELC",
                "SIGE",
                "TRAA",
                "TRAC",
                "WAIT",};
    public VeSFieldMoney io_txf_valor;
    public VeSFieldMoney io_txf_valor_ajuste;
    /**
     * Installment labels filled in WindowGUI: index 0 holds the caption and indexes 1 to 99 hold
     * "1" to "99", so the array length fixes the largest installment count offered.
     */
    public String[] is_numero_parcelas = new String[100];
    /**
     * Static, so every window instance shares one configuration string and the last window to
     * start a simulation overwrites it.
     */
    public static String is_xml_comunicacao;
    /**
     * Port as text; set by the construction dialog or the port button and read only when
     * AutomacaoIniciar builds the XML.
     */
    public String is_port;
    public String is_ip;
    /**
     * Running counter that only numbers the installment labels; starts at 1 so the first real
     * entry is "1" and ends at 100 after the fill loop.
     */
    private int in_conta_parcelas = 1;

    public DalbeTorSimulatorWindowAutomation()
    {
        // Opens the child window titled for the simulation at position 0,0 with an 830 by 600
        // size; the boolean flags go straight to the base window.
        super("Tela de simulação", 0, 0, 830, 600, false, true,
                false, true);
        // The action fields passed to the buttons are instance initializers, which run after super
        // returns and before this call, so they are already set when WindowGUI hands them to
        // VeSButton.
        this.WindowGUI();
    }

    /**
     * Creates and places every component on io_ctn with absolute bounds, fills the installment
     * list, then prompts for host and port. Listeners here reference components created further
     * down, which is fine because they only run after construction finishes.
     */
    private final void WindowGUI()
    {
        io_lbl_mensagens = new JLabel();
        io_cbx_servico_mostrar = new VeSComboBox(20, 110, 100, 25, is_servico_mostrar);
        io_cbx_servico_mostrar.setVisible(true);
        io_ctn.add(io_cbx_servico_mostrar);
        io_btn_port = new VeSButton(145, 110, 85, 25, "MOSTRAR", null, io_ie_mostrar);
        io_btn_port.setEnabled(true);
        io_ctn.add(io_btn_port);
        // Light-blue panel with a BorderLayout spanning the window width above the two message
        // panes.
        io_pnl_mensagens = new VeSPanel(20, 185, 680, 50);
        io_pnl_mensagens.setBackground(VeSGui.COR_AZUL_CLARO);
        io_pnl_mensagens.setLayout(new BorderLayout());
        io_ctn.add(io_pnl_mensagens);
        io_lbl_automation = new JLabel("Automação -> V$PagueClient");
        io_lbl_automation.setBounds(35, 240, 300, 20);
        io_lbl_automation.setFont(FONTE_LABEL);
        io_lbl_automation.setHorizontalAlignment(SwingConstants.LEFT);
        io_ctn.add(io_lbl_automation);
        io_txa_automation = new VeSTextArea();
        io_scp_automation = new JScrollPane(io_txa_automation);
        // Only the automation pane asks for autoscrolling; the client pane does not.
        io_scp_automation.setAutoscrolls(true);
        io_scp_automation.setBounds(35, 265, 300, 250);
        io_scp_automation.setFont(FONTE_FIXA);
        io_ctn.add(io_scp_automation);

        // Orientation 1 is JSeparator's vertical constant, giving the divider between the two
        // message panes; the separator with 0 below is horizontal.
        io_spt_principal = new JSeparator(1);
        io_spt_principal.setBounds(365, 245, 30, 275);
        io_ctn.add(io_spt_principal);
        io_spt_secundario = new JSeparator(0);
        io_spt_secundario.setBounds(35, 520, 660, 10);
        io_ctn.add(io_spt_secundario);

        io_lbl_client = new JLabel("V$PagueClient -> Automação");
        io_lbl_client.setBounds(400, 240, 300, 20);
        io_lbl_client.setFont(FONTE_LABEL);
        io_lbl_client.setHorizontalAlignment(SwingConstants.LEFT);
        io_ctn.add(io_lbl_client);
        io_txa_client = new VeSTextArea();
        io_scp_client = new JScrollPane(io_txa_client);
        io_scp_client.setBounds(400, 265, 300, 250);
        io_scp_client.setFont(FONTE_FIXA);
        io_ctn.add(io_scp_client);

        io_txf_ip = new VeSTextField(20, 10, 85, 25, "Digite o IP");
        io_txf_ip.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusGained(FocusEvent ae_ev)
            {
                // Clears the placeholder on first focus; the check ignores case, so "Digite o ip"
                // matches the "Digite o IP" text set at creation, while any other text the user
                // typed is kept.
                if (io_txf_ip.getText().equalsIgnoreCase("Digite o ip"))
                {
                    io_txf_ip.setText("");
                }
            }
        });
        io_txf_ip.setAction(new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent ae_ev)
            {
                // habilita os campos da transacao se as duas opcoes nao estiverem marcadas
                if (!(io_ckb_habilitar.isSelected() && io_ckb_coleta.isSelected()))
                {
                    io_cbx_tipo_pagamento.setEnabled(true);
                    io_txf_valor.setEnabled(true);
                    io_txf_valor_ajuste.setEnabled(true);
                    io_btn_automacao_iniciar.setEnabled(true);

                    io_ckb_habilitar.setSelected(true);
                    io_ckb_habilitar.requestFocus();
                }
            }
        });
        io_ctn.add(io_txf_ip);
        io_btn_port = new VeSButton(20, 45, 85, 25, "Alterar Porta", null, io_ie_port);
        // Stays disabled until AutomacaoIniciar runs, because changing the port only matters for
        // the next configuration build.
        io_btn_port.setEnabled(false);
        io_ctn.add(io_btn_port);
        io_btn_digitar = new VeSButton(20, 75, 85, 25, "Digitar cartão", null, io_ie_digitar);
        io_btn_digitar.setEnabled(false);
        io_ctn.add(io_btn_digitar);
        io_ckb_habilitar = new VeSCheckBox();
        io_ckb_coleta = new VeSCheckBox();
        io_ckb_pendente = new VeSCheckBox();
        io_ckb_pendente.setText("Deixar pendente");
        io_ckb_pendente.setBounds(150, 530, 130, 20);
        io_ctn.add(io_ckb_pendente);
        io_ckb_lote = new VeSCheckBox();
        io_ckb_lote.setText("Transações em lote");
        io_ckb_lote.setBounds(280, 530, 150, 20);
        io_ctn.add(io_ckb_lote);
        io_ctn.add(new VeSLabel(329, 10, 80, 25, "Valor Trans.:"));
        io_txf_valor = new VeSFieldMoney(400, 10, 100, 25);
        io_txf_valor.setEnabled(true);
        io_ctn.add(io_txf_valor);
        io_cbx_bandeira = new VeSComboBox(135, 10, 170, 25, is_rede);
        io_cbx_bandeira.setVisible(true);
        io_ctn.add(io_cbx_bandeira);
        io_cbx_tipo_cartao = new VeSComboBox(135, 43, 170, 25, is_tipo_cartao);
        io_cbx_tipo_cartao.setVisible(true);
        io_ctn.add(io_cbx_tipo_cartao);
        io_cbx_tipo_pagamento = new VeSComboBox(135, 75, 170, 25, is_forma_pagamento);
        io_cbx_tipo_pagamento.setAction(new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent ae_ev)
            {
                // Financing and installment combos apply only to deferred payments: the caption
                // entry or any entry reading "A vista" (case ignored) disables both, while every
                // other entry enables both.
                if (!io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("A vista") && !io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("Forma de Pagamento"))
                {
                    io_cbx_forma_financiado.setEnabled(true);
                    io_cbx_numero_parcela.setEnabled(true);
                }
                else
                {
                    io_cbx_forma_financiado.setEnabled(false);
                    io_cbx_numero_parcela.setEnabled(false);
                }
            }
        });
        io_cbx_tipo_pagamento.setEnabled(true);
        io_ctn.add(io_cbx_tipo_pagamento);
        io_cbx_forma_financiado = new VeSComboBox(525, 10, 170, 25, is_forma_financiado);
        // Starts disabled because the payment combo starts on its caption, matching the else
        // branch of the action above.
        io_cbx_forma_financiado.setEnabled(false);
        io_ctn.add(io_cbx_forma_financiado);
        io_ctn.add(new VeSLabel(330, 45, 170, 25, "Valor Ajuste:"));
        io_txf_valor_ajuste = new VeSFieldMoney(400, 45, 100, 25);
        io_txf_valor_ajuste.setEnabled(true);
        io_ctn.add(io_txf_valor_ajuste);
        io_ctn.add(new VeSLabel(325, 75, 100, 25, "Codigo MMC:"));
        io_txf_mmc = new VeSTextField(400, 75, 100, 25);
        io_ctn.add(io_txf_mmc);
        io_ctn.add(new VeSLabel(525, 75, 170, 25, "Soft Descriptor:"));
        io_txf_soft_desc = new VeSTextField(615, 75, 80, 25);
        io_ctn.add(io_txf_soft_desc);
        io_ctn.add(new VeSLabel(325, 110, 100, 25, "Cod.Func:"));
        txfFidelidadeCodigoFuncionario = new VeSTextField(400, 110, 100, 25);
        io_ctn.add(txfFidelidadeCodigoFuncionario);
        io_ctn.add(new VeSLabel(525, 110, 100, 25, "CPF:"));
        txfFidelidadeCpfPortador = new VeSTextField(555, 110, 125, 25);
        io_ctn.add(txfFidelidadeCpfPortador);
        io_ctn.add(new VeSLabel(85, 145, 100, 25, "SPLIT:"));
        txfSplitPagamento = new VeSTextField(135, 145, 150, 25);
        io_ctn.add(txfSplitPagamento);


        // cria array com o numero de parcelas
        for (int ln = 0; ln < is_numero_parcelas.length; ln++)
        {

            // Index 0 gets the caption; each later index takes the counter and then increments it,
            // so index 1 gets "1" and index 99 gets "99".
            if (ln == 0)
            {
                is_numero_parcelas[ln] = "Número de parcelas";
            }
            else
            {
                is_numero_parcelas[ln] = "" + in_conta_parcelas++;
            }
        }
        io_cbx_numero_parcela = new VeSComboBox(525, 45, 170, 25, is_numero_parcelas);
        io_cbx_numero_parcela.setEnabled(false);
        io_ctn.add(io_cbx_numero_parcela);
        // Starts the simulation through io_ie_processar; the start button keeps its enabled state,
        // so every click builds a new configuration and a new communication object.
        io_btn_automacao_iniciar = new VeSButton(600, 530, 100, 25, "Iniciar Simulação", null, io_ie_processar);
        io_btn_automacao_iniciar.setBackground(io_ctn.getBackground());
        io_ctn.add(io_btn_automacao_iniciar);
        io_btn_pendente = new VeSButton(35, 530, 100, 25, "Pendencia", VBIImage.alterar_16x16, io_ie_pendencia);
        io_btn_pendente.setBackground(io_ctn.getBackground());
        io_ctn.add(io_btn_pendente);

        io_btn_gravar = new VeSButton(500, 530, 85, 25, "Gravar", VBIImage.salvar_22x22, io_ie_gravar);
        // Disabled until a simulation is started, since before that the message panes have nothing
        // to save.
        io_btn_gravar.setEnabled(false);
        io_ctn.add(io_btn_gravar);

        // Blocks construction on a modal prompt for the host; when the prompt reports cancel, the
        // host becomes localhost.
        is_ip = (String) VBIWindowMessage.QuestionInputShow(null, "Digite o ip de conexão:");
        if (is_ip == VBIWindowMessage.CANCEL_OPTION)
        {
            VBIWindowMessage.InformationShow("IP será o default: localhost");
            is_ip = "localhost";
        }
        // Same pattern for the port, defaulting to 60906 when cancelled.
        is_port = (String) VBIWindowMessage.QuestionInputShow(null, "Digite a porta de conexão:");
        if (is_port == VBIWindowMessage.CANCEL_OPTION)
        {
            VBIWindowMessage.InformationShow("A porta será a default: 60906");
            is_port = "60906";
        }
        
        // Shows the chosen host in the IP field, which is what AutomacaoIniciar later reads, so
        // the user can still edit it before starting.
        io_txf_ip.setText((is_ip.trim() == null ? "localhost" : is_ip));
    }
    Action io_ie_processar = new AbstractAction()
    {

        @Override
        public void actionPerformed(ActionEvent ae_ev)
        {
            // Saving is unlocked before the simulation starts, so it becomes available even if
            // starting fails.
            io_btn_gravar.setEnabled(true);
            AutomacaoIniciar();
        }
    };
    Action io_ie_port = new AbstractAction()
    {

        @Override
        public void actionPerformed(ActionEvent ae_ev)
        {
            // Replaces the stored port with whatever the dialog returns; the new value is used
            // only when the next simulation start rebuilds the configuration XML.
            is_port = (String) VBIWindowMessage.QuestionInputShow(null, "Digite a nova porta para o tráfego de dados");
        }
    };
    Action io_ie_mostrar = new AbstractAction()
    {

        @Override
        public void actionPerformed(ActionEvent ae_ev)
        {
            // Static call with no arguments; the selection in the show-service combo is not passed
            // here.
            V$PagueSimulatorComunication.ServicoMostrar();
        }
    };
    Action io_ie_digitar = new AbstractAction()
    {

        @Override
        public void actionPerformed(ActionEvent ae_ev)
        {
            V$PagueSimulatorComunication.CartaoDigitar();
        }
    };
    Action io_ie_pendencia = new AbstractAction()
    {

        @Override
        public void actionPerformed(ActionEvent ae_ev)
        {
            // Each click constructs a fresh pending-transaction window; none is kept or reused.
            new DalbeTorSimulatorWindowPendenciaAutomation();
        }
    };
    Action io_ie_gravar = new AbstractAction()
    {

        @Override
        public void actionPerformed(ActionEvent ae_ev)
        {
            try
            {
                // Lets the user pick a file and writes the automation pane's text followed by the
                // client pane's text, each under its own header. Any exception, including one from
                // the file dialog, is printed and the window stays as it was.
                VBIFile.StringToFile(VBIFileDialog.FileToSave(),
                        "Pacotes enviados pela Automação .......... "
                        + "\n\n\n"
                        + io_txa_automation.getText()
                        + "\n" + "\n" + "Pacotes enviados pelo V$PagueClient......... "
                        + "\n" + "\n" + "\n"
                        + io_txa_client.getText(), false);
            }
            catch (Exception ao_ex)
            {
                ao_ex.printStackTrace();
            }
        }
    };

    /**
     * Builds the socket configuration XML from the IP field and is_port, stores it in the shared
     * static field, unlocks the port and card-entry buttons, and constructs the communication
     * object with the XML and this window.
     */
    public void AutomacaoIniciar()
    {
        // A blank IP field becomes localhost and a blank port becomes 60906; the port spin allows
        // 1024 to 65535 in steps of 1, SSL and tracing are off, both buffers are 32768, and retry
        // delay and maximum connections are left empty.
        is_xml_comunicacao =
                "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
                + "<!-- VBI XML File-->"
                + "<XMLRoot>"
                + "<VeSCommSocketConfiguration>"
                + "<CommTabbedPane type=\"TABBEDPANE\" size=\"240;210\">"
                + "<SocketCfgPane type=\"PANE\" label=\"Socket\">"
                + "<is_host type=\"TEXTFIELD\" label=\"Host\" position=\"75\">" + (io_txf_ip.getText().trim() == null || io_txf_ip.getText().trim().isEmpty() ? "localhost" : io_txf_ip.getText()) + "</is_host>"
                + "<in_port type=\"SPIN\" label=\"Port\" options=\";" + "1024" + ";" + "65535" + ";" + "1" + "\">" + (is_port.trim() == null || is_port.trim().isEmpty() ? "60906" : is_port) + "</in_port>"
                + "<ib_secure_socket_layer type=\"CHECKBOX\" label=\"SSL\">false</ib_secure_socket_layer>"
                + "<ib_trace>false</ib_trace>"
                + "</SocketCfgPane>"
                + "<CommCfgPane type=\"PANE\" label=\"Comm\">"
                + "<in_reconnect_automatic_delay type=\"SPIN\" label=\"Retry Timeout\" options=\""
                + ";" + "0" + ";" + "999999999" + ";" + "1" + "\">"
                + "</in_reconnect_automatic_delay>"
                + "<in_connection_maximum type=\"SPIN\" label=\"Maximum Connections\">"
                + "</in_connection_maximum>"
                + "<in_send_buffer_length type=\"SPIN\" label=\"Send Buffer\" options=\""
                + ";" + "0" + ";" + "99999999" + ";" + "1" + "\">"
                + "32768"
                + "</in_send_buffer_length>"
                + "<in_receive_buffer_length type=\"SPIN\" label=\"Receive Buffer\" options=\""
                + ";" + "0" + ";" + "99999999" + ";" + "1" + "\">"
                + "32768"
                + "</in_receive_buffer_length>"
                + "</CommCfgPane>"
                + "</CommTabbedPane>"
                + "</VeSCommSocketConfiguration>"
                + "</XMLRoot>";
        io_btn_port.setEnabled(true);
        io_btn_digitar.setEnabled(true);
        // The new object is not kept in a field; it receives this window as its link back to the
        // interface.
        new V$PagueSimulatorComunication(is_xml_comunicacao, this);
    }

    /**
     * Sets the transaction inputs from the enable and collect checkboxes. Only enable selected
     * without collect turns on value, adjustment and payment type; the other three combinations
     * disable all five inputs. Installments and financing are always disabled here and come back
     * only through the payment-type combo's action.
     */
    public void ListasHabilitar()
    {
        if (io_ckb_habilitar.isSelected() && !io_ckb_coleta.isSelected())
        {
            io_txf_valor.setEnabled(true);
            io_txf_valor_ajuste.setEnabled(true);
            io_cbx_tipo_pagamento.setEnabled(true);
            io_cbx_numero_parcela.setEnabled(false);
            io_cbx_forma_financiado.setEnabled(false);
        }
        else if (!io_ckb_habilitar.isSelected() && io_ckb_coleta.isSelected())
        {
            io_txf_valor.setEnabled(false);
            io_txf_valor_ajuste.setEnabled(false);
            io_cbx_tipo_pagamento.setEnabled(false);
            io_cbx_numero_parcela.setEnabled(false);
            io_cbx_forma_financiado.setEnabled(false);
        }
        else if (io_ckb_habilitar.isSelected() && io_ckb_coleta.isSelected())
        {
            io_txf_valor.setEnabled(false);
            io_txf_valor_ajuste.setEnabled(false);
            io_cbx_tipo_pagamento.setEnabled(false);
            io_cbx_numero_parcela.setEnabled(false);
            io_cbx_forma_financiado.setEnabled(false);
        }
        else
        {
            io_txf_valor.setEnabled(false);
            io_txf_valor_ajuste.setEnabled(false);
            io_cbx_tipo_pagamento.setEnabled(false);
            io_cbx_numero_parcela.setEnabled(false);
            io_cbx_forma_financiado.setEnabled(false);
        }
    }
}
