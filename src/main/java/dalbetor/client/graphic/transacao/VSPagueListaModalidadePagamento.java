/*
 * Shows the payment modalities that the datastore reports as a selectable list and records the
 * chosen one on the transaction. PreConsistenciaFazer fills the list first, and only then checks
 * whether to collect. When not in visible mode, it either asks the automation for the modality or
 * calls FixedValueSet if the parameters already hold one. DadoSet stores the choice and narrows
 * the datastore's BIT indexes to entries whose modality is unset or matches, then advances the
 * datastore state.
 */
package dalbetor.client.graphic.transacao;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public class VSPagueListaModalidadePagamento extends DalbeTorListaBaseGenerica {

	public VSPagueListaModalidadePagamento() {
		super("Modalidade pagamento");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		// The list must be filled before isCollect runs, because isCollect counts the list's
		// entries.
		io_lt_list.setListData(this.modalidadePagamentoDigitalVerificar());
		
		
		if (isCollect() && !DalbeTorClient.VISIBLE) {
			if (FixedValueGet() == null) {
				DadoColetar("transacao_modalidade_pagamento", null);
			} else {
				FixedValueSet();
			}
		}
		// In visible mode the superclass handles the list as a user-edited field.
		if (DalbeTorClient.VISIBLE) {
			super.PreConsistenciaFazer();
		}
	}

	@Override
	protected Object FixedValueGet() {
		return ParametersGet().getModalidadePagamento();
	}

	@Override
	protected void DadoSet(String modalidadePagamento) {
		io_transaction_manager.TransactionGet().setModalidadePagamento(
				modalidadePagamento);
		// A null modality only clears the transaction value and leaves the BIT indexes untouched.
		if (modalidadePagamento != null) {
			try {
				this.modalidadePagamentoDigitalFiltrar(io_transaction_manager.TransactionGet().getModalidadePagamento());
			} catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean isCollect() {
		if (this.io_lt_list.getModel().getSize() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	private String[] modalidadePagamentoDigitalVerificar() {
		return io_transaction_manager.DatastoreGet()
				.modalidadePagamentoDigitalVerificar();
	}

	private final void modalidadePagamentoDigitalFiltrar(
			String modalidadeDigital)
			throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoPesquisar configuracaoPesquisar = io_transaction_manager
				.DatastoreGet();

		int[][] bitsIndex = configuracaoPesquisar.BitIndexGet();
		List<int[]> listaIndex = new ArrayList<int[]>();

		// Each pair is a parameter index and a store-bits index; for example, pair {2,5} is kept
		// when parameter 2's bits entry 5 has no modality or the chosen one.
		for (int indexBits = 0; indexBits < bitsIndex.length; indexBits++) {
			if ((configuracaoPesquisar.ConfiguracaoDataGet().io_cfg_parametro[bitsIndex[indexBits][0]].io_valor_loja_bits[bitsIndex[indexBits][1]].modalidadePagamento == null)
					|| (modalidadeDigital
							.equals(configuracaoPesquisar.ConfiguracaoDataGet().io_cfg_parametro[bitsIndex[indexBits][0]].io_valor_loja_bits[bitsIndex[indexBits][1]].modalidadePagamento))) {
				listaIndex.add(bitsIndex[indexBits]);
			}
		}
		// With no match, the datastore keeps its indexes and state, and the exception is thrown.
		if (!listaIndex.isEmpty()) {
			configuracaoPesquisar.BitsIndexSet((ArrayList<int[]>) listaIndex);
			configuracaoPesquisar.EstadoProximoIr();
		} else {
			throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException(
					"Não há BITs que possibilitem continuar a transação com a modalidade de pagamento selecionada: "
							+ modalidadeDigital);
		}
	}
}
