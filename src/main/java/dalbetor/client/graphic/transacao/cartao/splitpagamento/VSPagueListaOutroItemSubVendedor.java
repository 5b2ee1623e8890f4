/*
 * Asks, for the last sub-seller of a split payment, whether more items should be added, using a
 * Sim/Não list. PreConsistenciaFazer looks at that sub-seller's last item. While the item has no
 * value, it offers both options. Once the item has a value, ValorTransacaoVerificar compares the
 * items' total with the sub-seller amount: the code forces Sim while the total is short and shows
 * a confirmation summary once the two are equal. DadoGravar rechecks the totals and, on Sim, steps
 * back to VSPagueCampoIdentificadorItemSplitPagamento and appends a blank item.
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
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento;

public class VSPagueListaOutroItemSubVendedor extends DalbeTorListaBaseGenerica {

	private static final String QUESTION_YES = "1-Sim";
	private static final String QUESTION_NO = "2-Não";
	public static final String NAME_DEFAULT = "Adicionar mais itens?";
	
	public VSPagueListaOutroItemSubVendedor() {
		super(200, NAME_DEFAULT);
	}

	@Override
	protected void DadoSet(String Dado) {
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		// The list is reset to both options on every pass because an earlier pass may have
		// narrowed it to one.
		boolean coletar = this.isCollect();
		this.setVisible(DalbeTorClient.VISIBLE && coletar);
		io_lt_list.setListData(new String[]{QUESTION_YES, QUESTION_NO});
		// A last item that still has no value takes this branch, which preselects Sim when the
		// field is shown.
		if (coletar && this.getItemSubVendedorAtual().getValorItem() == null) {
			this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			if (this.isVisible()) {
				if (io_lt_list.getModel().getSize() >= 1) {
					io_lt_list.setSelectedIndex(0);
				}
				super.PreConsistenciaFazer();
			}
		} 
		else if (coletar
				&& this.getSubVendedorAtual().getItemSubVendedor() != null
				&& this.getItemSubVendedorAtual().getValorItem() != null
				) {
				this.setVisible(false);
				// A false result here means the total equals the sub-seller amount, because a
				// larger total has already thrown, so the item list is complete.
				if (!this.ValorTransacaoVerificar()) {
					String titulo = "Confirma itens Adicionados";
					String mensagem = "Você adicionou os seguintes itens:\r\n";
					// Each item gets one summary line: its description padded to 19 characters, a
					// bar, then its formatted value padded to 10.
					for (ItemSubVendedorSplitPagamento ItemSubVendedor : this.getSubVendedorAtual().getItemSubVendedor()) {
						mensagem += VeSString.Align(ItemSubVendedor.getDescricaoItem(), 19, 1, " ") 
									+ "|" + VeSString.Align("R$ " + VeSNumber.format(ItemSubVendedor.getValorItem().doubleValue(), "#,##0.00"), 10, 2, " ") 
									+ "\r\n";
					}
					// The total shown is the sub-seller's stored amount, which equals the items'
					// sum at this point.
					mensagem += VeSString.Align("Valor Total: R$ " + VeSNumber.format(this.getSubVendedorAtual().getValorSubVendedor().doubleValue(), "#,##0.00"), 32, 1, " ") + "\r\n";
					mensagem += "Confirma operação?";
					if (DalbeTorClient.VISIBLE) {
						Object resposta = VBIWindowMessage.Show(titulo, mensagem, VBIWindowMessage.QUESTION, VBIWindowMessage.YES_NO_OPTIONS, VBIWindowMessage.YES_OPTION);
						if (VBIWindowMessage.NO_OPTION == resposta) {
							throw new DalbeTorProcessamentoException("Operação cancelada, abortando a transação.");
						}
						// Leaving only Não means DadoGravar appends no further item.
						this.RemoverOpcaoSimLista();
						this.setVisible(false);
					}
					return;
				}
				// The total is still short, so only Sim is offered and another item must be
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
		
		// The check runs again on save, so a Não chosen with a shortfall, or a total above the
		// sub-seller amount, throws before anything is stored.
		this.ValorTransacaoVerificar();
		
		if (QUESTION_YES.equals(io_lt_list.getSelectedItem())) {
			// On Sim the flow returns to the item identifier field and a blank item is appended;
			// that item is last and has no value, so the next PreConsistenciaFazer pass takes its
			// first branch.
			io_transaction_manager.io_wn_processar.ComponenteRetroceder(VSPagueCampoIdentificadorItemSplitPagamento.class);
			this.getSubVendedorAtual().setItemSubVendedor((ItemSubVendedorSplitPagamento[]) VeSUtil.ArrayConcatenate(this.getSubVendedorAtual().getItemSubVendedor(), new ItemSubVendedorSplitPagamento[] {new ItemSubVendedorSplitPagamento()} ));
		}
	}

	@Override
	protected Object FixedValueGet() {
		return null;
	}

	@Override
	public boolean isCollect() {
		if (ParametersGet().isColetarDadosSplitPagamento()
				&& this.getSubVendedorAtual() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The last sub-seller in the array is the one being filled; the result is null when there is
	 * no split data or the array is empty.
	 */
	private SubVendedorSplitPagamento getSubVendedorAtual() {
		SubVendedorSplitPagamento[] subVendedor = this.ParametersGet().getTransacaoSplitPagamento() == null ? null : this.ParametersGet().getTransacaoSplitPagamento().getSubVendedor();
		return subVendedor != null && subVendedor.length > 0 ?
								subVendedor[subVendedor.length - 1]
								: null;
	}
	
	private ItemSubVendedorSplitPagamento getItemSubVendedorAtual() {
		ItemSubVendedorSplitPagamento[] item = this.getSubVendedorAtual().getItemSubVendedor();
		return item != null && item.length > 0 ? item[item.length - 1] : null;
	}
	
	// Returns true while the items' total is still below the sub-seller's amount
	private boolean ValorTransacaoVerificar() throws DalbeTorProcessamentoException {
		// With a sub-seller amount of 100.00: items of 30 + 50 sum to 80, so the result is true;
		// 80 + 20 gives 100, so false; 80 + 30 gives 110 and throws. Without a last item that has
		// a value, the result is false.
		if (this.getItemSubVendedorAtual() != null && this.getItemSubVendedorAtual().getValorItem() != null) {
			ItemSubVendedorSplitPagamento[] itens = this.getSubVendedorAtual().getItemSubVendedor();
			
			BigDecimal valorTotalPorItemSubVendedor = VeSDecimal.ZERO;
			if (itens != null) {
				for (ItemSubVendedorSplitPagamento item : itens) {
					valorTotalPorItemSubVendedor = valorTotalPorItemSubVendedor.add(item.getValorItem());
				}
			}
			
			if (valorTotalPorItemSubVendedor.compareTo(this.getSubVendedorAtual().getValorSubVendedor()) > 0) {
				throw new DalbeTorProcessamentoException("Valor para cada item maior que o valor da transação.");
			}
			
			// Choosing Não while the total is short narrows the list to Sim before throwing, so
			// the retry can only continue adding items.
			if (io_lt_list.getSelectedItem() != null && 
					QUESTION_NO.equals(io_lt_list.getSelectedItem()) &&
					valorTotalPorItemSubVendedor.compareTo(this.getSubVendedorAtual().getValorSubVendedor()) < 0) {
				io_lt_list.setListData(new String[]{QUESTION_YES});
				io_lt_list.setSelectedIndex(0);
				throw new DalbeTorProcessamentoException("Valor para cada item menor que valor da transação.");
			}
			if (valorTotalPorItemSubVendedor.compareTo(this.getSubVendedorAtual().getValorSubVendedor()) < 0) {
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
