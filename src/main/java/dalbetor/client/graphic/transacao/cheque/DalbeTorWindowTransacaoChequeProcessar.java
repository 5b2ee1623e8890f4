/*
 * Builds the cheque inquiry window from a fixed sequence of components, ending in a button that
 * sends the inquiry to the server and waits for the answer. Before the base initialization runs,
 * it makes sure both the managed transaction and the window's parameters hold a cheque record.
 * When the client is not visible or isTefOculto is true, it also registers itself as the manager's
 * processing window. The button reuses the generic send and skips the received-data check.
 */
package dalbetor.client.graphic.transacao.cheque;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Janela da consulta de cheque: dados do cheque na ordem em que aparecem na folha, depois o botao
 * que envia a consulta.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowTransacaoChequeProcessar extends DalbeTorWindowTransacaoProcessar
{
	public DalbeTorWindowTransacaoChequeProcessar(String as_title, DalbeTorClientTransactionManager ao_transaction_manager)
	{
		super(as_title, 600, 50, 180, 10, ao_transaction_manager, null, new DalbeTorTransacaoComponenteManipular[] {
			new VSPagueConfiguraTransacao(),
			new DalbeTorListaTransacaoRede(),
			new DalbeTorListaTransacaoProduto(),
			new DalbeTorCampoTransacaoValor(),
			new DalbeTorCampoChequeBanco(),
			new DalbeTorCampoChequeAgencia(),
			new DalbeTorCampoChequeDigitoVerificadorInicial(),
			new DalbeTorCampoChequeConta(),
			new DalbeTorCampoChequeDigitoVerificadorFinal(),
			new DalbeTorCampoChequeCNPJ(),
			new V$PagueCampoChequeQuantidade(),
			new BotaoChequeProcessar()
		});
	}

	@Override
	protected void Inicializar(DalbeTorTransacaoComponenteManipular[] ao_component_list) throws IllegalStateException
	{
		// Os campos do cheque gravam no ultimo cheque da transacao, que precisa existir antes deles.
		DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
		// Each side is checked on its own, because either the transaction or the parameters may be
		// null. An existing cheque is never replaced, so values already entered stay.
		if (lo_transaction != null && lo_transaction.TransacaoChequeGet() == null)
			lo_transaction.TransacaoChequeAdd(lo_transaction.TransacaoChequeInstanciar());
		if (io_parameters != null && io_parameters.TransacaoChequeGet() == null)
			io_parameters.TransacaoChequeAdd(io_parameters.TransacaoChequeInstanciar());
		// Registration happens before super.Inicializar, so the manager already points at this
		// window while the base initialization runs.
		if (!DalbeTorClient.VISIBLE || io_transaction_manager.isTefOculto())
			io_transaction_manager.io_wn_processar = this;
		super.Inicializar(ao_component_list);
	}

	/** Envia a consulta e aguarda a resposta do servidor; nao ha cartao a tratar. */
	private static final class BotaoChequeProcessar extends DalbeTorBotaoBaseProcessarGenerico
	{
		@Override
		protected void TransactionToServerSendAndReceive() throws Exception
		{
			// The flag is raised before delegating, so the base send runs in waiting mode.
			ib_transaction_wait = true;
			super.TransactionToServerSendAndReceive();
		}

		@Override
		protected void TransactionReceivedVerify() throws Exception
		{
		}

		@Override
		public boolean isCollect()
		{
			return true;
		}
	}
}
