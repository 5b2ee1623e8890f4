/*
 * Asks whether more sub-sellers should join a split payment, using a Sim/Não list.
 * PreConsistenciaFazer looks at the last sub-seller. While that sub-seller has no amount, it
 * offers both options. Once it has an amount, ValorTransacaoVerificar compares the sum of all
 * sub-sellers' amounts with the transaction amount: the code forces Sim while the sum is short and
 * shows a confirmation summary once the two are equal. DadoGravar rechecks and, on Sim, steps back
 * to VSPagueCampoIdentificadorSubVendedorSplitPagamento and appends a blank sub-seller.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import java.math.BigDecimal;

import javax.swing.ScrollPaneConstants;

import lib.VeSUtil;
import lib.type.VeSDecimal;
import lib.type.VeSNumber;
import lib.type.VeSString;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;

public class VSPagueListaOutroSubVendedor extends DalbeTorListaBaseGenerica {

	private static final String QUESTION_YES = "1-Sim";
	private static final String QUESTION_NO = "2-Não";
	public static final String NAME_DEFAULT = "Adicionar mais Subvendedores?";
	
	public VSPagueListaOutroSubVendedor() {
		super(200, NAME_DEFAULT);
	}

	@Override
	protected void DadoSet(String Dado) {
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		boolean coletar = this.isCollect();
		this.setVisible(DalbeTorClient.VISIBLE && coletar);
		// The list is reset to both options on every pass because an earlier pass may have
		// narrowed it to one.
		io_lt_list.setListData(new String[]{QUESTION_YES, QUESTION_NO});
		// A last sub-seller that still has no amount takes this branch, which preselects Sim when
		// the field is shown.
		if (coletar && this.getSubVendedorAtual().getValorSubVendedor() == null) {
			this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			if (this.isVisible()) {
				if (io_lt_list.getModel().getSize() >= 1) {
					io_lt_list.setSelectedIndex(0);
				}
				super.PreConsistenciaFazer();
			}
		} 
		else if (coletar
				&& this.ParametersGet().getTransacaoSplitPagamento().getSubVendedor() != null
				&& this.getSubVendedorAtual().getValorSubVendedor() != null
				) {
				this.setVisible(false);
				// False here means the sum equals the transaction amount, because a larger sum has
				// already thrown.
				if (!this.ValorTransacaoVerificar()) {
					String titulo = "Confirma itens Adicionados";
					String mensagem = "Você adicionou os seguintes subvendedores:\r\n";
					for (SubVendedorSplitPagamento subVendedor : this.ParametersGet().getTransacaoSplitPagamento().getSubVendedor()) {
						// Each sub-seller gets one line: its identifier padded to 20 characters,
						// then its formatted amount padded to 20.
						mensagem += VeSString.Align(subVendedor.getIdentificadorSubVendedor(), 20, 1, " ") 
									+ "| " + VeSString.Align("R$ " + VeSNumber.format(subVendedor.getValorSubVendedor().doubleValue(), "#,##0.00"), 20, 2, " ") 
									+ "\r\n";
					}
					// The total line reads in_valor from the transaction manager's transaction,
					// while the check uses the parameters' in_valor.
					mensagem += VeSString.Align("Valor Total: R$ " + VeSNumber.format(io_transaction_manager.TransactionGet().in_valor, "#,##0.00"), 32, 1, " ") + "\r\n";
					mensagem += "Confirma operação?";
					if (DalbeTorClient.VISIBLE) {
						Object resposta = VBIWindowMessage.Show(titulo, mensagem, VBIWindowMessage.QUESTION, VBIWindowMessage.YES_NO_OPTIONS, VBIWindowMessage.YES_OPTION);
						// Answering Não aborts the whole transaction through the exception.
						if (VBIWindowMessage.NO_OPTION == resposta) {
							throw new DalbeTorProcessamentoException("Operação cancelada, abortando a transação.");
						}
						// Leaving only Não keeps DadoGravar from appending another sub-seller.
						this.RemoverOpcaoSimLista();
						this.setVisible(false);
					}
					return;
				}
				// The sum is still short, so only Sim is offered and another sub-seller must be
				// entered.
				this.RemoverOpcaoNaoLista();
				super.PreConsistenciaFazer();
			}
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException {
		
		if (this.getSubVendedorAtual() == null) {
			return;
		}
		
		// The check runs again on save, so a Não chosen with a shortfall, or a sum above the
		// transaction amount, throws before anything is stored.
		this.ValorTransacaoVerificar();
		
		if (QUESTION_YES.equals(io_lt_list.getSelectedItem())) {
			// On Sim the flow returns to the sub-seller identifier field and a blank sub-seller is
			// appended; that sub-seller is last and has no amount, so the next pass takes the
			// first branch.
			io_transaction_manager.io_wn_processar.ComponenteRetroceder(VSPagueCampoIdentificadorSubVendedorSplitPagamento.class);
			this.ParametersGet().getTransacaoSplitPagamento().setSubVendedor((SubVendedorSplitPagamento[]) VeSUtil.ArrayConcatenate(this.ParametersGet().getTransacaoSplitPagamento().getSubVendedor(), new SubVendedorSplitPagamento[] {new SubVendedorSplitPagamento()} ));
		}
	}

	@Override
	protected Object FixedValueGet() {
		return null;
	}

	@Override
	public boolean isCollect() {
		// Collection needs the split-payment flag and at least one sub-seller.
		if (ParametersGet().isColetarDadosSplitPagamento()
				&& this.getSubVendedorAtual() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The last sub-seller in the array is the one being filled; the result is null without split
	 * data or with an empty array.
	 */
	private SubVendedorSplitPagamento getSubVendedorAtual() {
		SubVendedorSplitPagamento[] subVendedor = this.ParametersGet().getTransacaoSplitPagamento() == null ? null : this.ParametersGet().getTransacaoSplitPagamento().getSubVendedor();
		return subVendedor != null && subVendedor.length > 0 ?
								subVendedor[subVendedor.length - 1]
								: null;
	}
	
	// Returns true while the sub-sellers' total is still below the transaction amount
	private boolean ValorTransacaoVerificar() throws DalbeTorProcessamentoException {
		// With a transaction amount of 200.00: sub-sellers of 120 + 50 sum to 170, so the result
		// is true; 120 + 80 gives 200, so false; 120 + 100 gives 220 and throws. Without a last
		// sub-seller that has an amount, the result is false.
		if (this.getSubVendedorAtual() != null && this.getSubVendedorAtual().getValorSubVendedor() != null) {
			SubVendedorSplitPagamento[] subVendedores = this.ParametersGet().getTransacaoSplitPagamento().getSubVendedor();
			
			BigDecimal valorTotalPorSubVendedor = VeSDecimal.ZERO;
			if (subVendedores != null) {
				for (SubVendedorSplitPagamento subVendedor : subVendedores) {
					valorTotalPorSubVendedor = valorTotalPorSubVendedor.add(subVendedor.getValorSubVendedor());
				}
			}
			
			if (valorTotalPorSubVendedor.compareTo(this.ParametersGet().in_valor) > 0) {
				throw new DalbeTorProcessamentoException("Valor dos subvendedores maior do que o valor da transação.");
			}
			
			// Choosing Não while the sum is short narrows the list to Sim before throwing, so the
			// retry can only continue adding sub-sellers.
			if (io_lt_list.getSelectedItem() != null && 
					QUESTION_NO.equals(io_lt_list.getSelectedItem()) &&
					valorTotalPorSubVendedor.compareTo(this.ParametersGet().in_valor) < 0) {
				io_lt_list.setListData(new String[]{QUESTION_YES});
				io_lt_list.setSelectedIndex(0);
				throw new DalbeTorProcessamentoException("Valor dos subvendedores menor que valor da transação.");
			}
			if (valorTotalPorSubVendedor.compareTo(this.ParametersGet().in_valor) < 0) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	private void RemoverOpcaoSimLista() throws DalbeTorProcessamentoException {
		io_lt_list.setListData(new String[]{QUESTION_NO});
		io_lt_list.setSelectedIndex(0);
		super.PreConsistenciaFazer();
	}
	
	private void RemoverOpcaoNaoLista() throws DalbeTorProcessamentoException {
		io_lt_list.setListData(new String[]{QUESTION_YES});
		io_lt_list.setSelectedIndex(0);
	}
	
}
