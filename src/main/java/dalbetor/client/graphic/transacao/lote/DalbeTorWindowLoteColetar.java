/*
 * Window that gathers a batch of keyed-card sales and then runs them one by one on a background
 * thread. Incluir validates the input fields and appends a row holding card, expiry, amount,
 * installments and an empty result. Processar builds one sale transaction for each pending row,
 * hands it to the manager's TransactionBatch, and writes the error or the response into that row.
 * The static type and error fields are shared with code outside the window while a batch runs. The
 * manager's current transaction is swapped for each sale and restored at the end.
 */
package dalbetor.client.graphic.transacao.lote;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import lib.graphic.VeSButton;
import lib.graphic.VeSLabel;
import lib.graphic.VeSTable;
import lib.graphic.VeSTextField;
import lib.graphic.field.VeSFieldMoney;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Coleta de um lote de vendas com cartao digitado (numero, validade, valor e parcelas); ao
 * processar, cada venda passa pela janela de lote, uma a uma, e o resultado aparece na sua linha.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowLoteColetar extends VeSWindowResponse
{
	/** Tipo das transacoes do lote enquanto o lote e processado; null fora dele. */
	public static String is_tipo_transacao_lote = null;
	/** Erro relatado durante a transacao do lote em andamento. */
	private static String is_excecao = null;

	private final DalbeTorClientTransactionManager io_transaction_manager;
	/**
	 * Each row holds card number, expiry, amount, installments and result at indexes 0 to 4. An
	 * empty result marks a row that has not been processed yet.
	 */
	private final Vector<Object[]> io_vt_linhas = new Vector<Object[]>();
	private final VeSTable io_tb_lote = new VeSTable(VeSTable.AUTO_RESIZE_ALL_COLUMNS, new Object[][] {
		{"Cartão"}, {"Validade"}, {"Valor"}, {"Parcelas"}, {"Resultado"}});
	private final VeSTextField io_tf_cartao = new VeSTextField(80, 10, 160, 25, 19, 13, 0);
	private final VeSTextField io_tf_validade = new VeSTextField(320, 10, 60, 25, 5, 5, 0);
	private final VeSFieldMoney io_tf_valor = new VeSFieldMoney(80, 45, 100, 25);
	private final VeSTextField io_tf_parcelas = new VeSTextField(320, 45, 40, 25, 2, 1, 0);
	private final VeSButton io_bt_processar;

	public DalbeTorWindowLoteColetar(DalbeTorClientTransactionManager ao_transaction_manager)
	{
		super("Transações em lote", 620, 420);
		io_transaction_manager = ao_transaction_manager;
		io_ctn.add(new VeSLabel(10, 10, 70, 25, "Cartão :"));
		io_ctn.add(io_tf_cartao);
		io_ctn.add(new VeSLabel(250, 10, 70, 25, "Validade :"));
		io_ctn.add(io_tf_validade);
		io_tf_validade.setToolTipText("MM/AA");
		io_ctn.add(new VeSLabel(10, 45, 70, 25, "Valor :"));
		io_ctn.add(io_tf_valor);
		io_ctn.add(new VeSLabel(250, 45, 70, 25, "Parcelas :"));
		io_ctn.add(io_tf_parcelas);
		io_ctn.add(new VeSButton(400, 10, 90, 25, "Incluir", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ao_event)
			{
				Incluir();
			}
		}));
		io_ctn.add(new VeSButton(400, 45, 90, 25, "Excluir", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ao_event)
			{
				int ln_linha = io_tb_lote.getSelectedRow();
				// Only a selected row is removed. With nothing selected, getSelectedRow gives -1
				// and the click does nothing.
				if (ln_linha >= 0)
				{
					io_vt_linhas.remove(ln_linha);
					io_tb_lote.setDataVector(io_vt_linhas);
				}
			}
		}));
		JScrollPane lo_scp = new JScrollPane(io_tb_lote);
		lo_scp.setBounds(10, 85, 590, 250);
		io_ctn.add(lo_scp);
		io_bt_processar = new VeSButton(400, 345, 90, 25, "Processar", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ao_event)
			{
				if (io_vt_linhas.isEmpty())
					VBIWindowMessage.InformationShow("Não há transações no lote.");
				else
				{
					// The button is disabled before the thread starts, so a second click cannot
					// launch another run. The thread is named after the batch-process type
					// constant.
					DalbeTorWindowLoteColetar.this.io_bt_processar.setEnabled(false);
					new Thread(DalbeTorWindowLoteColetar.this::Processar, DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR).start();
				}
			}
		});
		io_ctn.add(io_bt_processar);
		io_ctn.add(new VeSButton(500, 345, 90, 25, "Fechar", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ao_event)
			{
				// Closing is ignored while a batch runs, because the type field stays non-null
				// until Processar's finally block clears it.
				if (is_tipo_transacao_lote == null)
					dispose();
			}
		}));
		setLocationRelativeTo(null);
	}

	/** Guarda o erro da transacao do lote em andamento, para a sua linha. */
	public static void ExcecaoSet(String as_excecao)
	{
		is_excecao = as_excecao;
	}

	private void Incluir()
	{
		String ls_cartao = io_tf_cartao.getText().trim(), ls_validade = io_tf_validade.getText().trim(), ls_parcelas = io_tf_parcelas.getText().trim();
		VeSDecimal ln_valor = io_tf_valor.getVeSDecimal();
		// The checks run in order and stop at the first failure. The card needs 13 to 19 digits,
		// and the expiry a month from 01 to 12 followed by a slash and two digits. The amount must
		// be above zero, and the installments may be blank or digits only.
		if (!ls_cartao.matches("\\d{13,19}"))
			VBIWindowMessage.ErrorShow("Número do cartão inválido.");
		else if (!ls_validade.matches("(0[1-9]|1[0-2])/\\d\\d"))
			VBIWindowMessage.ErrorShow("Validade inválida, informe MM/AA.");
		else if (ln_valor == null || ln_valor.signum() <= 0)
			VBIWindowMessage.ErrorShow("Valor inválido.");
		else if (!ls_parcelas.isEmpty() && !ls_parcelas.matches("\\d+"))
			VBIWindowMessage.ErrorShow("Parcelas inválidas.");
		else
		{
			// Blank installments are stored as "1". The result column starts empty, so Processar
			// treats the row as pending.
			io_vt_linhas.add(new Object[] {ls_cartao, ls_validade, ln_valor, ls_parcelas.isEmpty() ? "1" : ls_parcelas, ""});
			io_tb_lote.setDataVector(io_vt_linhas);
			io_tf_cartao.setText("");
			io_tf_validade.setText("");
			io_tf_valor.setText("");
			io_tf_parcelas.setText("");
			io_tf_cartao.requestFocus();
		}
	}

	/** Processa as linhas ainda sem resultado, uma transacao por vez. */
	private void Processar()
	{
		io_bt_processar.setEnabled(false);
		// Setting the type marks a batch as in progress until the finally block clears it.
		is_tipo_transacao_lote = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;
		// cada venda toma o lugar da transação do lote no gerenciador, que a recupera no fim
		DalbeTorTransacao lo_lote = io_transaction_manager.TransactionGet();
		try
		{
			for (Object[] lo_linha : io_vt_linhas)
			{
				// Rows that already have a result are skipped, so a second run only retries rows
				// still pending.
				if (!"".equals(lo_linha[4]))
					continue;
				// The error is cleared for each row, so an error reported for an earlier sale is
				// not carried into this one.
				is_excecao = null;
				DalbeTorTransacao lo_transacao = new DalbeTorTransacao(is_tipo_transacao_lote, new VeSInteger(System.currentTimeMillis()));
				lo_transacao.is_tipo_original = DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR;
				lo_transacao.in_valor = (VeSDecimal) lo_linha[2];
				// Installments above one make a parcelado payment with that count, so "3" gives
				// parcelado with 3. One or zero, which the digit check lets through, make an à
				// vista payment with a null count; "1" gives à vista with null.
				int ln_parcelas = Integer.parseInt((String) lo_linha[3]);
				lo_transacao.is_pagamento = ln_parcelas > 1 ? DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO : DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
				lo_transacao.in_parcelas = ln_parcelas > 1 ? new VeSInteger(ln_parcelas) : null;
				DalbeTorTransacao.TransacaoCartao lo_cartao = lo_transacao.TransacaoCartaoInstanciar();
				lo_cartao.is_cartao_numero = (String) lo_linha[0];
				lo_cartao.is_entrada = "Digitado";
				// The MM/AA expiry is prefixed with day 01 and parsed as dd/MM/yy, so "07/27"
				// becomes the first day of that month.
				lo_cartao.id_validade = new VBIDatetime("01/" + lo_linha[1], "dd/MM/yy");
				try
				{
					io_transaction_manager.TransactionBatch(lo_transacao);
				}
				catch (RuntimeException ex)
				{
					// Runtime errors are caught for each row so the loop goes on. An exception
					// without a message is recorded by its toString.
					is_excecao = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				}
				// a resposta do servidor chega numa transacao nova, que o gerenciador guarda no lugar da enviada
				DalbeTorTransacao lo_resposta = io_transaction_manager.TransactionGet() != null ? io_transaction_manager.TransactionGet() : lo_transacao;
				// The result is taken in this order: a recorded error, then the display response
				// with line breaks turned into spaces for the single table cell, then the plain
				// response, then "Sem resposta".
				lo_linha[4] = is_excecao != null ? is_excecao
						: lo_resposta.is_resposta_video != null ? lo_resposta.is_resposta_video.replace('\n', ' ')
						: lo_resposta.is_resposta != null ? lo_resposta.is_resposta : "Sem resposta";
				// The table refresh is posted to the event thread because this loop runs on the
				// background thread.
				SwingUtilities.invokeLater(() -> io_tb_lote.setDataVector(io_vt_linhas));
			}
		}
		finally
		{
			// Even when a row throws something other than a runtime error, this restores the
			// transaction held before the batch, clears the batch type and re-enables the button.
			io_transaction_manager.TransactionSet(lo_lote);
			is_tipo_transacao_lote = null;
			io_bt_processar.setEnabled(true);
		}
	}
}
