/*
 * Simulates the automation side of a file exchange: it writes request files made of "NNN-NNN =
 * value" lines to a request path and polls a status path and a response path on a background
 * thread. Pressing Iniciar writes an ATV request and starts the polling thread. When a status file
 * arrives while the parsed operation still contains ATV, Send builds the transaction request from
 * the form. When the response file arrives, ArquivoDesmontar parses it into io_tag, and the thread
 * either reports a denial or cancellation, or writes a CNF confirmation. The Swing event thread
 * and the polling thread share io_tag, is_comprovante, ib_coletando and in_time_out.
 */
package dalbetor.simulator.automation;

import image.VBIImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import lib.file.VBIFile;
import lib.graphic.VeSButton;
import lib.graphic.VeSCheckBox;
import lib.graphic.VeSComboBox;
import lib.graphic.VeSFormattedTextField;
import lib.graphic.VeSGui;
import lib.graphic.VeSLabel;
import lib.graphic.VeSPanel;
import lib.graphic.VeSTextArea;
import lib.graphic.VeSTextField;
import lib.graphic.field.VeSFieldMoney;
import lib.graphic.window.VeSWindowChild;
import lib.type.VeSDate;
import lib.type.VeSDecimal;
import lib.type.VeSString;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;

public final class DalbeTorSimulatorWindowAutomationFile extends VeSWindowChild {

	/**
	 * Default request path; it only seeds the request field, because every Iniciar press
	 * overwrites it with that field's text.
	 */
	private String ARCHIVE_REQ = "C:\\TEF_DIAL\\REQ\\IntPos.001";
	/**
	 * Derived on every start from the response field by replacing ".001" with ".Sts", e.g.
	 * "...\\RESP\\IntPos.001" becomes "...\\RESP\\IntPos.Sts". The polling thread checks this path
	 * before the response path.
	 */
	private String PATH_TO_RESP_STS = "C:\\TEF_DIAL\\RESP\\IntPos.Sts";
	private String PATH_TO_RESP_001 = "C:\\TEF_DIAL\\RESP\\IntPos.001";
	/**
	 * The Runnable reads this field, not its own thread, to test interruption, wait and stop, so
	 * it must point to the running thread; the start action stops and joins any live thread before
	 * reassigning it.
	 */
	private Thread io_th_receive = null;
	private byte[] ih_receive_buffer;
	private String is_buffer;
	/**
	 * Accumulates the 029 receipt lines of a response; the polling thread treats it being empty
	 * together with a non-APROVADA 030 answer as a denial or cancellation. Send and the close
	 * action reset it to "".
	 */
	private String is_comprovante = "";
	protected String[] is_linhas;
	/**
	 * Cursor over is_linhas; ArquivoDesmontar advances it through LineGet and steps it back with
	 * previous() after peeking past a receipt block.
	 */
	protected ListIterator<String> io_linhas;
	private String is_linha_atual;
	/**
	 * Set to "4" by the F8 key; while non-null, Send adds an 018-000 line for a sale. A number
	 * picked in the installment combo for credit replaces it, and Limpar clears it.
	 */
	private String is_parcelas = null;
	/**
	 * Holds the lines of the current exchange: Iniciar and Limpar replace it, Send fills the
	 * outgoing lines, and ArquivoDesmontar overwrites fields with lines parsed from status and
	 * response files.
	 */
	public Tag io_tag = new Tag();
	public VeSComboBox io_cbx_tipo_transacao;
	public VeSComboBox io_cbx_tipo_pagamento;
	public VeSComboBox io_cbx_forma_financiado;
	public VeSComboBox io_cbx_numero_parcela;
	public String[] is_tipo_transacao = {
			DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER,
			DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR,
			"Funções Administrativas" };
	/**
	 * The first entry is a placeholder, and the listeners and Send compare the selected text
	 * against "Forma de Pagamento" and "A vista" as literal strings.
	 */
	public String[] is_forma_pagamento = {"Forma de Pagamento",
			DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA,
			DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO,
			DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO };
	public String[] is_forma_financiado = { "Forma de Financiamento",
			DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA,
			DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO };
	public VeSComboBox io_cbx_tipo_cartao;
	public JSeparator io_spt_principal, io_spt_secundario;
	public VeSLabel io_lbl_tipo_transacao, io_lbl_automacao,
			io_lbl_client, io_lbl_tipo_rede, io_lbl_requisicao,
			io_lbl_resposta, io_lbl_valor;
	public VeSTextField io_txf_requisicao, io_txf_resposta, txtCodigoFuncionario;
	public VeSFormattedTextField txtCpfPortador;
	public VeSTextField txtSplitPagamento;
	private VeSFieldMoney io_txf_valor;
	public JLabel io_lbl_mensagem_apresentar;
	public VeSPanel io_pnl_mensagens;
	public VeSButton io_btn_limpar, io_btn_gerar_arquivo, io_btn_fechar;
	private VeSTextArea io_txa_automacao, io_txa_client;
	private JScrollPane io_snp_automacao, io_snp_client;
	private VeSCheckBox io_ckb_tags_paygo;
	private VeSCheckBox checkboxEnviaSplit;
	/**
	 * Number taken from the window's creation time through the "mmssSSS" pattern; it is never
	 * changed, so every 002-000 line written by this window carries the same value.
	 */
	protected int in_sequencial = new VeSDecimal(new VeSDate().toString("mmssSSS")).intValue();
	/**
	 * Post-incremented by each ATV request, so the first ATV uses the starting value; Send and CNF
	 * reuse the stored 001-000 line unless a parsed file replaced it.
	 */
	protected int in_identificacao = new VeSDecimal(new VeSDate().toString("mms")).intValue();
	/**
	 * Counts one-second idle polls; once it exceeds 7 while not collecting, the polling thread
	 * ends itself. Iniciar resets it to 0.
	 */
	protected int in_time_out = 0;
	/**
	 * True from the moment Send has written the transaction request until a response is handled;
	 * while true, the timeout count does not advance and a non-ATV status file does not stop the
	 * thread.
	 */
	private boolean ib_coletando = false;
	public String[] is_numero_parcelas = new String[100];
	private int in_conta_parcelas = 1;

	public DalbeTorSimulatorWindowAutomationFile() {
		super(
				"Gerenciador Padrão",
				5, 5, 850, 600,
				false,
				true, true, false,
				true
		);
		// With no layout manager every component relies on its own bounds; WindowGUI must run
		// after this line because it adds all components.
		this.setLayout(null);
		this.WindowGUI();
	}

	private void WindowGUI() {

		// One label reused for every status message; MensagensApresentar changes its text and
		// colours and re-adds it to the panel.
		io_lbl_mensagem_apresentar = new JLabel();

		io_pnl_mensagens = new VeSPanel(10, 165, 750, 60);
		io_pnl_mensagens.setBackground(VeSGui.COR_AZUL_CLARO);
		// BorderLayout puts the label added by MensagensApresentar in the centre, so it fills the
		// whole panel.
		io_pnl_mensagens.setLayout(new BorderLayout());
		getContentPane().add(io_pnl_mensagens);

		io_lbl_automacao = new VeSLabel(10, 210, 200, 50,
				"Automação -> V$PagueClient");
		getContentPane().add(io_lbl_automacao);

		io_txa_automacao = new VeSTextArea();

		io_snp_automacao = new JScrollPane(io_txa_automacao);
		io_snp_automacao.setBounds(10, 255, 350, 250);
		io_snp_automacao.setAutoscrolls(true);

		// is_comprovante is still "" here, so the automation log starts empty.
		io_txa_automacao.setText(is_comprovante);
		io_txa_automacao.setFont(FONTE_FIXA);
		io_txa_automacao.setEditable(false);
		getContentPane().add(io_snp_automacao);

		io_spt_principal = new JSeparator(JSeparator.VERTICAL);
		io_spt_principal.setBounds(380, 235, 30, 280);
		getContentPane().add(io_spt_principal);

		io_spt_secundario = new JSeparator(JSeparator.HORIZONTAL);
		io_spt_secundario.setBounds(10, 515, 540, 10);
		getContentPane().add(io_spt_secundario);

		io_lbl_client = new VeSLabel(400, 210, 200, 50,
				"V$PagueClient -> Automação");
		getContentPane().add(io_lbl_client);

		io_txa_client = new VeSTextArea();

		io_snp_client = new JScrollPane(io_txa_client);
		io_snp_client.setBounds(400, 255, 350, 250);
		io_snp_client.setAutoscrolls(true);

		io_txa_client.setFont(FONTE_FIXA);
		io_txa_client.setEditable(false);
		getContentPane().add(io_snp_client);

		/**
		 * Tipo de Transação
		 */
		io_lbl_tipo_transacao = new VeSLabel(10, 10, 120, 25,
				"Tipo de transação:");
		getContentPane().add(io_lbl_tipo_transacao);

		io_cbx_tipo_transacao = new VeSComboBox(is_tipo_transacao);
		io_cbx_tipo_transacao.setBounds(120, 10, 180, 25);
		getContentPane().add(io_cbx_tipo_transacao);

		/**
		 * Requisição
		 */
		io_lbl_requisicao = new VeSLabel(45, 40, 135, 25, "Requisição:");
		getContentPane().add(io_lbl_requisicao);

		io_txf_requisicao = new VeSTextField();
		io_txf_requisicao.setBounds(120, 40, 180, 25);
		// Only a starting value: the start action reads the field back on each press.
		io_txf_requisicao.setText(ARCHIVE_REQ);
		getContentPane().add(io_txf_requisicao);

		/**
		 * Resposta
		 */
		io_lbl_resposta = new VeSLabel(53, 70, 135, 25, "Resposta:");
		getContentPane().add(io_lbl_resposta);

		io_txf_resposta = new VeSTextField();
		io_txf_resposta.setBounds(120, 70, 180, 25);
		io_txf_resposta.setText(PATH_TO_RESP_001);
		getContentPane().add(io_txf_resposta);

		/**
		 * Valor
		 */
		io_lbl_valor = new VeSLabel(72, 100, 50, 25, "Valor:");
		getContentPane().add(io_lbl_valor);

		io_txf_valor = new VeSFieldMoney(120, 100, 160, 25);
		getContentPane().add(io_txf_valor);

		/**
		 * Tipo de Cartão
		 */
		VeSLabel lo_lbl_tipo_transacao = new VeSLabel(350, 10, 120, 25,
				"Cartão:");
		getContentPane().add(lo_lbl_tipo_transacao);

		io_cbx_tipo_cartao = new VeSComboBox(new String[] { "Nenhum",
				DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO,
				DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO,
				DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER });
		io_cbx_tipo_cartao.setBounds(390, 10, 160, 25);
		getContentPane().add(io_cbx_tipo_cartao);

		io_cbx_tipo_pagamento = new VeSComboBox(390, 40, 160, 25,
				is_forma_pagamento);
		// Enables the financing and installment combos for any payment form other than "A vista"
		// and the placeholder, e.g. Parcelado, and disables them otherwise; Send reads both combos
		// only in these enabled cases.
		io_cbx_tipo_pagamento.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (!io_cbx_tipo_pagamento.getSelectedItem().toString()
						.equalsIgnoreCase("A vista")
						&& !io_cbx_tipo_pagamento.getSelectedItem().toString()
								.equalsIgnoreCase("Forma de Pagamento")) {
					io_cbx_forma_financiado.setEnabled(true);
					io_cbx_numero_parcela.setEnabled(true);
				} else {
					io_cbx_forma_financiado.setEnabled(false);
					io_cbx_numero_parcela.setEnabled(false);
				}
			}
		});
		io_cbx_tipo_pagamento.setEnabled(true);
		io_ctn.add(io_cbx_tipo_pagamento);

		io_cbx_forma_financiado = new VeSComboBox(390, 70, 170, 25,
				is_forma_financiado);
		io_cbx_forma_financiado.setEnabled(false);
		io_ctn.add(io_cbx_forma_financiado);

		/**
		 * Quantidade de Parcelas
		 */
		for (int ln = 0; ln < is_numero_parcelas.length; ln++) {
			if (ln == 0) {
				is_numero_parcelas[ln] = "Número de parcelas";
			} else {
				is_numero_parcelas[ln] = in_conta_parcelas++ + "";
			}
		}

		io_cbx_numero_parcela = new VeSComboBox(390, 100, 170, 25,
				is_numero_parcelas);
		io_cbx_numero_parcela.setEnabled(false);
		io_ctn.add(io_cbx_numero_parcela);

		/**
		 * Utilizar Tags PayGO (730-000, 731-000, 732-000)(Compatibilitade TEF HOUSE)
		 */
		io_ckb_tags_paygo = new VeSCheckBox();

		// Selecting the checkbox appends seven transaction types to the type combo, and clearing
		// it removes the same seven by value; Send maps each of them to ADM with a 730-000 code.
		io_ckb_tags_paygo.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (io_ckb_tags_paygo.isSelected()) {

					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR);
					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR);
					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO);
					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR);
					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR);
					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR);
					io_cbx_tipo_transacao.addItem(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR);

				} else {

					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR);
					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR);
					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO);
					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR);
					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR);
					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR);
					io_cbx_tipo_transacao.removeItem(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR);
				}
			}
		});
		io_ckb_tags_paygo
				.setText("Utilizar (730-000, 731-000, 732-000)(Compatibilitade TEF HOUSE)");
		io_ckb_tags_paygo.setBounds(50, 130, 400, 20);
		io_ctn.add(io_ckb_tags_paygo);

		checkboxEnviaSplit = new VeSCheckBox();
		checkboxEnviaSplit.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkboxEnviaSplit.isSelected()) {
					// Fills the split field with a fixed sample value; Send writes the field as
					// 606-000 whenever it is not blank, so clearing the checkbox empties it and
					// drops that line.
					txtSplitPagamento.setText("60100366eb1568c-165a-41cd-b1d9-76c575d70a2860200366d2e8780-d8a3-4ccb-9138-c289182818a3610017361100158539847598347346120004370062000636210005X0001622000422006230017DESCRICAO PRODUTO625000900593450062000636210005X0002622000415006230017DESCRICAO PRODUTO6250009005934500610010561100152567149325472516120004130062000656210005X0003622000413006230019DESCRICAO PRODUTO 36250009005934500");
				} else {
					txtSplitPagamento.setText("");
				}
			}
		});
		checkboxEnviaSplit.setText("Preenche tag de Split");
		checkboxEnviaSplit.setBounds(665, 104, 200, 20);
		io_ctn.add(checkboxEnviaSplit);

		/**
		 * Rotinas de controle (EVENTOS)
		 */
		io_btn_gerar_arquivo = new VeSButton(210, 520, 100, 25, "Iniciar",
				VBIImage.novo_16x16, io_ie_gera_arquivo);
		getContentPane().add(io_btn_gerar_arquivo);

		io_btn_limpar = new VeSButton(330, 520, 100, 25, "Limpar",
				VBIImage.limpar_campo_16x16, io_ie_limpar);
		getContentPane().add(io_btn_limpar);

		io_btn_fechar = new VeSButton(450, 520, 100, 25, "Fechar",
				VBIImage.sair_16x16, io_ie_fechar);
		getContentPane().add(io_btn_fechar);

		// Funcionário
		VeSLabel lblCodigoFuncionario = new VeSLabel(580, 10, 100, 25, "Cod.Funcionário:");
		getContentPane().add(lblCodigoFuncionario);
		txtCodigoFuncionario = new VeSTextField();
		txtCodigoFuncionario.setBounds(680, 10, 100, 25);
		getContentPane().add(txtCodigoFuncionario);

		// Portador
		VeSLabel lblCpfPortador = new VeSLabel(650, 40, 100, 25, "CPF:");
		getContentPane().add(lblCpfPortador);
		// Send strips every non-digit from this masked text before writing it.
		txtCpfPortador = new VeSFormattedTextField(680, 40, 100, 25, "###.###.###-##");
		getContentPane().add(txtCpfPortador);

		// Split
		VeSLabel lblStringSplit = new VeSLabel(650, 70, 100, 25, "Split:");
		getContentPane().add(lblStringSplit);
		txtSplitPagamento = new VeSTextField(680, 70, 100, 25);
		getContentPane().add(txtSplitPagamento);

		/**
		 *  Events
		 */
		getContentPane().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evt) {

				if (evt.getKeyCode() == KeyEvent.VK_F8) {
					MensagensApresentar("Ativando 4 parcelas", Color.white,
							Color.MAGENTA);
					is_parcelas = "4";
				}
			}
		});

	}

	/**
	 * Gera Requisição
	 */
	Action io_ie_gera_arquivo = new AbstractAction() {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Each start gives the new polling thread a fresh timeout window of about nine
			// one-second polls.
			in_time_out = 0;
			// A thread left from an earlier start is stopped and joined before being replaced, so
			// two pollers never share the response files or io_tag.
			if (io_th_receive != null && io_th_receive.isAlive()) {
				io_th_receive.stop();
				try {
					io_th_receive.join();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				ib_coletando = false;
			}
			io_th_receive = ThreadReceive();
			io_th_receive.start();

			ARCHIVE_REQ = io_txf_requisicao.getText();
			PATH_TO_RESP_001 = io_txf_resposta.getText();
			// Request, response and status paths all come from the text fields at this point, so
			// edits to them take effect on the next start.
			PATH_TO_RESP_STS = io_txf_resposta.getText().replace(".001", ".Sts");

			MensagensApresentar("Ativando Gerenciador Padrão(V$Pague)",
					Color.white, Color.darkGray);

			try {
				// Início do arquivo
				io_tag = new Tag();

				// The ATV request holds only 000-000, 001-000 and the 999-999 terminator; the log
				// copy below adds the request path as a header.
				io_tag.is_operacao_tipo = "000-000 = ATV";
				io_tag.is_identificacao = "001-000 = "
						+ in_identificacao++;

				io_txa_automacao.setText(io_txa_automacao.getText()
						+ ARCHIVE_REQ + "\r\n"
						+ io_tag.is_operacao_tipo + "\r\n"
						+ io_tag.is_identificacao + "\r\n" + "999-999 = 0 "
						+ "\r\n" + "\r\n");

				/**
				 * Gerando txt de REQUISIÇÃO(Estabelecimento para Cliente)
				 */
				VBIFile.StringToFile(
						ARCHIVE_REQ,
						io_tag.is_operacao_tipo
								+ "\r\n"
								+ io_tag.is_identificacao
								+ "\r\n" + "999-999 = 0",
						false);

			} catch (Exception ao_ex) {
				// Any failure while writing the request file lands here, shown both in the message
				// panel and in an error dialog.
				MensagensApresentar(
						"Modifique o caminho de requisição !!!", Color.white,
						Color.red);
				VBIWindowMessage.ErrorShow(null, ao_ex.getMessage());
			}
		}
	};

	/**
	 * Rotinas de Controle - Reiniciar - Limpar - Fechar
	 */
	Action io_ie_limpar = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {

			// Clears both logs, the Tag and the F8 installments, and leaves the polling thread,
			// the timeout count and the receipt text as they are.
			io_txa_automacao.setText("");
			io_txa_client.setText("");
			io_tag = new Tag();
			is_parcelas = null;
			MensagensApresentar("Aplicação Reiniciada ...", Color.white,
					Color.pink);
		}

	};

	Action io_ie_fechar = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Disposes the window and clears the receipt, without touching the polling thread.
			dispose();
			is_comprovante = "";
		}
	};

	/** SEND */
	private void Send() {
		// Runs on the polling thread after an ATV status arrives. It fills io_tag from the form,
		// starting from the Tag created by Iniciar, possibly updated by the status file's parsed
		// lines, then writes the request file and mirrors it into the automation log.
		MensagensApresentar("Gerenciador Padrão Ativo", Color.white,
				Color.GREEN);

		/**
		 * Tipo de Transação
		 */
		if (io_cbx_tipo_transacao.getSelectedItem().toString()
				.equalsIgnoreCase(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER)) // Vender
		{
			// A sale sends CRT plus the fixed 003-999 line; an F8 installment count is set here
			// and may be replaced below by the installment combo.
			io_tag.is_operacao_tipo = "000-000 = CRT";
			io_tag.is_valor_ajuste = "003-999 = 002\r\n";

			if (is_parcelas != null) {
				io_tag.is_quantidade_parcelas = "018-000 = " + is_parcelas
						+ "\r\n";
			}

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) { // Pagar
			io_tag.is_operacao_tipo = "000-000 = CARTDIGI";

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			// Each extra type from the tag checkbox becomes ADM with its own 730-000 code, e.g.
			// recharge gives "730-000 = 12" and balance query gives "730-000 = 03".
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 12";

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 02";

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 03";

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 04";

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 05";

		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR
				.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 10";
		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_cbx_tipo_transacao.getSelectedItem().toString())) {
			io_tag.is_operacao_tipo = "000-000 = ADM";
			io_tag.is_tipo_transacao = "730-000 = 11";

		} else if (io_cbx_tipo_transacao.getSelectedItem().toString().equalsIgnoreCase("Funções Administrativas")) {
			// Without tag mode the administrative request is plain ADM; with it, 730-000 = 49 is
			// added.
			if (!io_ckb_tags_paygo.isSelected()) {
				io_tag.is_operacao_tipo = "000-000 = ADM";

			} else {

				io_tag.is_operacao_tipo = "000-000 = ADM";
				io_tag.is_tipo_transacao = "730-000 = 49";
			}
		}

		// Name, version and fiscal number are sent with every transaction request; the fiscal
		// number stays the same for the window's lifetime.
		io_tag.is_nome_aplicacao = "001-998 = " + "V$PagueSimulator";
		io_tag.is_versao_aplicacao = "001-999 = 2.0.0";
		io_tag.is_documento_fiscal = "002-000 = "
				+ in_sequencial;
		// The value line is omitted when the field reads "0,00"; otherwise it is written in the
		// field's own format, e.g. "12,50" gives "003-000 = 12,50". Optional lines carry their own
		// "\r\n", so empty ones vanish from the concatenation.
		io_tag.is_valor_total = "0,00".equals(io_txf_valor.getText()) ? "" : "003-000 = "
				+ io_txf_valor.getText() + "\r\n";

		/**
		 * Tipo de Cartão
		 */
		if (io_cbx_tipo_cartao.getSelectedIndex() >= 1) {

			// Index 0 ("Nenhum") adds no card lines. Without tag mode the card kind goes into
			// 011-000; with it, into 731-000 and 732-000.
			if (!io_ckb_tags_paygo.isSelected()) {

				if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(io_cbx_tipo_cartao.getSelectedItem())) {
					/**
					 * Forma de Pagamento
					 */

					if (io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("A vista")
							|| io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("Forma de Pagamento")) {

						// Cash or the placeholder gives 10. Any other form gives 12 only for
						// Parcelado with Administradora and 11 otherwise, e.g. Parcelado with
						// Estabelecimento gives 11, and pre-dated gives 11.
						io_tag.is_tipo_transacao = "011-000 = 10";

					} else {
						/**
						 * Forma de Financiado
						 */
						io_tag.is_tipo_transacao =
							"011-000 = " + (
						        io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("Parcelado")
								&& io_cbx_forma_financiado.getSelectedItem().toString().equalsIgnoreCase("Administradora")
							? "12" : "11");

						/**
						 * Número de Parcelas
						 */
						if (io_cbx_numero_parcela.getSelectedIndex() >= 1) {

							// Written only when a real number is picked (index 1 or more); this
							// replaces an F8 value.
							io_tag.is_quantidade_parcelas =
								"018-000 = " + io_cbx_numero_parcela.getSelectedItem().toString() + "\r\n";
						}
					}

				} else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO
						.equals(io_cbx_tipo_cartao.getSelectedItem())) {
					io_tag.is_tipo_transacao = "011-000 = 20";

				} else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER
						.equals(io_cbx_tipo_cartao.getSelectedItem())) {
					io_tag.is_tipo_transacao = "011-000 = 60";
				}

			} else {

				if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(io_cbx_tipo_cartao.getSelectedItem())) {
					// Tag-mode credit: the payment placeholder adds no 732-000 line, "A vista"
					// gives 01, Parcelado with Administradora gives 02, and any other form gives
					// 03.
					io_tag.is_tipo_cartao_paygo = "731-000 = 01";

					/**
					 * Forma de Pagamento
					 */
					if (!io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("Forma de Pagamento")) {

						if (io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA)) {
							io_tag.is_tipo_financiamento_paygo = "732-000 = 01";

						} else {

							/**
							 * Forma de Financiado
							 */
							io_tag.is_tipo_financiamento_paygo = "732-000 = " +
								(io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase("Parcelado")
								&& io_cbx_forma_financiado.getSelectedItem().toString().equalsIgnoreCase("Administradora") ? "02" : "03");

							/**
							 * Número de Parcelas
							 */
							if (io_cbx_numero_parcela.getSelectedIndex() >= 1) {
								io_tag.is_quantidade_parcelas = "018-000 = " + io_cbx_numero_parcela.getSelectedItem().toString() + "\r\n";
							}
						}
					}

				} else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(io_cbx_tipo_cartao.getSelectedItem())) {
					io_tag.is_tipo_cartao_paygo = "731-000 = 02";
					// Tag-mode debit: cash gives 01, pre-dated gives 04, and any other choice
					// gives "", which drops the 732-000 line from the file.
					io_tag.is_tipo_financiamento_paygo = io_cbx_tipo_pagamento.getSelectedItem().toString().equalsIgnoreCase(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA)
							? "732-000 = 01" : DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO.equalsIgnoreCase(io_cbx_tipo_pagamento.getSelectedItem().toString())
							? "732-000 = 04" : "";

				}
			}
		}

		// The employee code is written exactly as typed, though blanks alone do not produce a
		// line.
		if (!txtCodigoFuncionario.getText().trim().isEmpty()) {
			io_tag.codigoFuncionarioFidelidade = "400-001 = " + txtCodigoFuncionario.getText() + "\r\n";
		}

		// Mask punctuation and blanks are removed so only digits remain; an untouched mask yields
		// "" and no 400-002 line.
		String numeroCPF = txtCpfPortador.getTextTrim().replaceAll("[^0-9]", "");
		if (!numeroCPF.isEmpty()) {
			io_tag.cpfFidelidade = "400-002 = " + numeroCPF + "\r\n";
		}

		String splitPagamento = txtSplitPagamento.getText().trim();
		if (!splitPagamento.isEmpty()) {
			io_tag.splitPagamento = "606-000 = " + splitPagamento + "\r\n";
		}

		MensagensApresentar("Iniciando Venda", Color.white, Color.cyan);

		try {
			// The log lists every Tag line and leaves blank lines for empty ones. The request file
			// skips empty 011/730, 731 and 732 lines, while the other optional lines already
			// vanish when empty.
			io_txa_automacao.setText(io_txa_automacao.getText() + ARCHIVE_REQ
					+ "\r\n" + io_tag.is_operacao_tipo + "\r\n"
					+ io_tag.is_tipo_transacao + "\r\n"
					+ io_tag.is_tipo_cartao_paygo + "\r\n"
					+ io_tag.is_tipo_financiamento_paygo + "\r\n"
					+ io_tag.is_identificacao + "\r\n" + io_tag.is_nome_aplicacao
					+ "\r\n" + io_tag.is_versao_aplicacao + "\r\n"
					+ io_tag.is_documento_fiscal + "\r\n"
					+ io_tag.is_valor_total + io_tag.is_valor_ajuste +
					io_tag.is_quantidade_parcelas +
					io_tag.codigoFuncionarioFidelidade + io_tag.cpfFidelidade
					+ io_tag.splitPagamento
					+ "999-999 = 0 " + "\r\n" + "\r\n");

			/**
			 * Gerando txt de REQUISIÇÃO(Estabelecimento para Cliente)
			 */
			VBIFile.StringToFile(ARCHIVE_REQ, io_tag.is_operacao_tipo + "\r\n"
					+ (io_tag.is_tipo_transacao.isEmpty() ? "" : io_tag.is_tipo_transacao + "\r\n")
					+ (io_tag.is_tipo_cartao_paygo.isEmpty() ? "" : io_tag.is_tipo_cartao_paygo + "\r\n")
					+ (io_tag.is_tipo_financiamento_paygo.isEmpty() ? "" : io_tag.is_tipo_financiamento_paygo + "\r\n")
					+ io_tag.is_identificacao + "\r\n" + io_tag.is_nome_aplicacao
					+ "\r\n" + io_tag.is_versao_aplicacao + "\r\n"
					+ io_tag.is_documento_fiscal + "\r\n"
					+ io_tag.is_valor_total + io_tag.is_valor_ajuste +
					io_tag.is_quantidade_parcelas +
					io_tag.codigoFuncionarioFidelidade + io_tag.cpfFidelidade +
					io_tag.splitPagamento +
					"999-999 = 0", false);

		} catch (Exception ex) {
			MensagensApresentar(ex.getMessage(), Color.white, Color.red);
			VBIWindowMessage.ErrorShow(null, ex.getMessage());
		}

		// Clearing the receipt here lets the response parse start from nothing; the polling thread
		// relies on this to decide between approval and denial.
		is_comprovante = "";
	}

	/**
	 * The polling thread loops until its interrupt flag is set. Each pass handles a status file if
	 * present, otherwise a response file if present, then pauses for up to one second and updates
	 * the idle timeout.
	 */
	@SuppressWarnings("deprecation")
	private final Thread ThreadReceive() {
		return new Thread(new Runnable() {

			@Override
			public void run() {
				while (!io_th_receive.isInterrupted()) {
					// Status branch: read, parse, log and delete the file, then decide from the
					// parsed 000 line, or from the ATV line set by Iniciar if the file has none.
					if (VBIFile.FileExists(PATH_TO_RESP_STS)) {
						try {

							ih_receive_buffer = VBIFile
									.FileToByte(PATH_TO_RESP_STS);

							is_buffer = new String(ih_receive_buffer);
							FileRead();
							ArquivoDesmontar();

							io_txa_client.setText(io_txa_client.getText()
									+ PATH_TO_RESP_STS + "\r\n" + is_buffer
									+ "\r\n" + "\r\n");

							// Deleting the status file keeps the next pass from handling it again.
							VBIFile.FileDelete(PATH_TO_RESP_STS);

							// While the operation still contains ATV, the transaction request is
							// sent and collecting starts; any other status stops the thread unless
							// a transaction is already being collected.
							if (io_tag.is_operacao_tipo.contains("ATV")) {
								Send();
								ib_coletando = true;

							} else {

								if (!ib_coletando) {
									io_th_receive.stop();
								}
							}

						} catch (VBIFile.VBIFileException ex) {
							ex.printStackTrace();
						}

					} else if (VBIFile.FileExists(PATH_TO_RESP_001)) {
						// Response branch: the file is parsed into io_tag and is_comprovante
						// before the outcome is chosen.
						try {
							ih_receive_buffer = VBIFile
									.FileToByte(PATH_TO_RESP_001);

						} catch (VBIFile.VBIFileException ex) {
							ex.printStackTrace();
						}

						is_buffer = new String(ih_receive_buffer);
						FileRead();
						ArquivoDesmontar();

						// A denial or cancellation requires both no 029 receipt lines and an
						// answer other than APROVADA. A response with 029 lines is treated as
						// approved whatever its 030 line says.
						if (is_comprovante.isEmpty() && !"APROVADA".equalsIgnoreCase(io_tag.is_resposta)) {

							io_txa_client.setText(io_txa_client.getText()
									+ PATH_TO_RESP_001 + "\r\n" + is_buffer
									+ "\r\n" + "\r\n");
							io_txa_client.setCaretPosition(io_txa_client
									.getText().length());

							// "NEGADA" is shown only for that exact answer; any other answer,
							// including an absent 030 line that leaves "", shows "Transação
							// Cancelada".
							MensagensApresentar(
									io_tag.is_resposta.equalsIgnoreCase("NEGADA") ?
									"NEGADA" : "Transação Cancelada",
									Color.white,
									Color.red);

							try {
								VBIFile.FileDelete(PATH_TO_RESP_001);
							} catch (VBIFile.VBIFileInputOutputException ex) {
								ex.printStackTrace();
							}

							ib_coletando = false;
							// After the response is deleted the thread stops itself, ending this
							// exchange.
							io_th_receive.stop();

						} else {
							MensagensApresentar("APROVADA 123", Color.white, Color.green);

							io_txa_client.setText(io_txa_client.getText()
									+ PATH_TO_RESP_001 + "\r\n" + is_buffer
									+ "\r\n" + "\r\n");
							io_txa_client.setCaretPosition(io_txa_client
									.getText().length());
							io_txa_automacao.setCaretPosition(io_txa_automacao
									.getText().length());

							// Confirmação
							io_tag.is_operacao_tipo = "000-000 = CNF\r\n";
							// The CNF line already ends in "\r\n", so the writes below put no
							// separator after it. is_finalizacao is the raw 027 line copied from
							// the response, or "" if none arrived.
							io_tag.is_documento_fiscal = "002-000 = "
									+ in_sequencial;

							try {

								io_txa_automacao.setText(io_txa_automacao.getText()
										+ ARCHIVE_REQ + "\r\n"
										+ io_tag.is_operacao_tipo
										+ io_tag.is_identificacao + "\r\n"
										+ io_tag.is_documento_fiscal + "\r\n"
										+ io_tag.is_finalizacao + "\r\n"
										+ "999-999 = 0 " + "\r\n" + "\r\n");

								VBIFile.StringToFile(ARCHIVE_REQ,
										io_tag.is_operacao_tipo
												+ io_tag.is_identificacao
												+ "\r\n"
												+ io_tag.is_documento_fiscal + "\r\n"
												+ io_tag.is_finalizacao + "\r\n"
												+ "999-999 = 0", false);

								// The response is deleted only after the CNF request is written,
								// so a failed write leaves it in place for the next pass.
								VBIFile.FileDelete(PATH_TO_RESP_001);

							} catch (VBIFile.VBIFileException ex) {
								ex.printStackTrace();
							}

							// The thread keeps polling after a confirmation; the idle count
							// resumes from where it stopped and ends the loop once it exceeds 7.
							ib_coletando = false;
						}
					}

					// Concorrência
					synchronized (io_th_receive) {
						try {
							// Waiting on the thread object serves as a pause of up to one second
							// between polls.
							io_th_receive.wait(1000);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}

						// From 0, passes one to eight raise the count to 8, and the ninth sees 8 >
						// 7, shows "GP Inativo" and sets the interrupt flag, which ends the loop
						// at its next test.
						if (in_time_out > 7 && !ib_coletando) {
							MensagensApresentar("GP Inativo", Color.white, Color.RED);
							io_th_receive.interrupt();
						} else {
							if (in_time_out <= 7 && !ib_coletando) {
								in_time_out++;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Every field except the confirmation one starts as "", so unset optional lines add nothing to
	 * concatenations. Outgoing fields hold a full "NNN-NNN = value" line; parsed fields hold the
	 * whole line, except is_resposta, which holds only the text after the prefix.
	 */
	private final class Tag {
		private String is_operacao_tipo = "", is_operacao_tipo_confirmacao = null,
				is_identificacao = "", is_nome_aplicacao = "",
				is_versao_aplicacao = "", is_documento_fiscal = "",
				is_valor_total = "", is_tipo_transacao = "", is_tipo_cartao_paygo = "",
				is_tipo_financiamento_paygo = "", is_valor_ajuste = "",
				is_codigo_rede_autorizadora = "", is_numero_nsu = "",
				is_autorizacao_codigo = "", is_finalizacao = "",
				is_resposta = "", is_quantidade_parcelas = "",
				codigoFuncionarioFidelidade = "", cpfFidelidade = "",
				splitPagamento = "";
	}

	/**
	 * Lê o conteudo do Arquivo e o divide em linhas
	 */
	public void FileRead() {
		// Must run before ArquivoDesmontar, because it replaces both the line array and the
		// iterator that parsing walks.
		is_linhas = VeSString.Split(is_buffer, "\r\n");
		io_linhas = Arrays.asList(is_linhas).listIterator();
	}

	/**
	 * Método responsável em apanhar a proxima linha do conteudo do Arquivo
	 *
	 * @return Retorna a proxima linha
	 */
	public String LineGet() {

		// Returns "" once the lines run out; ArquivoDesmontar also treats a blank line in the
		// middle as the end, so any lines after it are not parsed.
		return io_linhas.hasNext() ? io_linhas.next() : "";
	}

	/**
	 * Método para identificar e desmontar as linhas do arquivo
	 */
	private void ArquivoDesmontar() {

		// The first three characters give the tag number, e.g. "012-000 = 4567" gives 12; a line
		// shorter than three characters, or whose first three are not a number, throws here.
		while ((is_linha_atual = LineGet()).length() > 0) {

			switch (Integer.parseInt((is_linha_atual
					.substring(0, 3)))) {

			case 0:
				if ("000".equalsIgnoreCase(is_linha_atual.substring(0, 3))) {
					// Lines are kept whole, key included, so they can be written back verbatim,
					// e.g. the 027 line goes straight into the CNF request.
					io_tag.is_operacao_tipo = is_linha_atual.substring(0,
							is_linha_atual.length());
				}
				break;

			case 1:
				if ("001".equalsIgnoreCase(is_linha_atual.substring(0, 3))) {
					io_tag.is_identificacao = is_linha_atual.substring(0,
							is_linha_atual.length());
				}
				break;

			case 12:
				if ("012".equalsIgnoreCase(is_linha_atual.substring(0, 3))) {
					io_tag.is_numero_nsu = is_linha_atual.substring(0,
							is_linha_atual.length());
				}
				break;

			case 27:
				if ("027".equalsIgnoreCase(is_linha_atual.substring(0, 3))) {
					io_tag.is_finalizacao = is_linha_atual.substring(0,
							is_linha_atual.length());
				}
				break;

			case 29:
				// Strips the 10-character "029-NNN = " prefix from each consecutive 029 line and
				// appends the rest with "\r\n". The next line is peeked and stepped back with
				// previous() when it is not 029, so the outer loop still parses it.
				while ("029".equalsIgnoreCase(is_linha_atual.substring(0, 3))) {
					is_comprovante += is_linha_atual.substring(
							10, is_linha_atual.length())
							+ "\r\n";
					if (!io_linhas.hasNext()) {
						break;
					}
					is_linha_atual = io_linhas.next();
					if (!is_linha_atual.startsWith("029")) {
						io_linhas.previous();
						break;
					}
				}

				break;
			case 30:
				if ("030".equalsIgnoreCase(is_linha_atual.substring(0, 3))) {
					// Keeps only the text after the 10-character prefix, e.g. "030-000 = APROVADA"
					// gives "APROVADA", which the polling thread compares directly.
					io_tag.is_resposta = is_linha_atual.substring(
							10, is_linha_atual.length());
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Exibe a mensagem no painel; mensagens com mais de uma linha também
	 * são mostradas em uma janela de informação.
	 */
	protected void MensagensApresentar(String as_mensagem, Color ac_foreground,
			Color ac_backgroud) {

		// Called from both the Swing event thread and the polling thread; the same label is
		// restyled each time instead of a new one being created.
		io_lbl_mensagem_apresentar
				.setHorizontalAlignment(SwingConstants.CENTER);
		io_lbl_mensagem_apresentar.setForeground(ac_foreground);
		io_lbl_mensagem_apresentar.setFont(new Font("Serif", Font.BOLD, 22));
		io_pnl_mensagens.setBackground(ac_backgroud);

		// A null or one-line message only updates the panel; a multi-line one shows with "-" for
		// each "\r\n", e.g. "A\r\nB" shows "A-B", and also opens an information dialog with the
		// original text.
		if (as_mensagem == null || !as_mensagem.contains("\r\n")) {
			io_lbl_mensagem_apresentar.setText(as_mensagem);
			// Re-adding the label that is already in the panel moves it, so the panel never holds
			// more than this one label.
			io_pnl_mensagens.add(io_lbl_mensagem_apresentar);
			io_pnl_mensagens.revalidate();
		} else {
			io_lbl_mensagem_apresentar.setText(as_mensagem.replaceAll("\r\n", "-"));
			io_pnl_mensagens.add(io_lbl_mensagem_apresentar);
			io_pnl_mensagens.revalidate();

			VBIWindowMessage.InformationShow(as_mensagem);
		}
	}
}
