/*
 * Builds the promotion redemption window from four components: the redemption promotion list, the
 * total quantity, the quantity and the process button. Before the base initialization, it retags
 * the manager's current transaction as an administrative card redemption. In hidden mode it
 * registers itself with the manager as the processing window.
 */
package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.promocao.DalbeTorBotaoResgateProcessar;
import dalbetor.client.graphic.transacao.cartao.promocao.DalbeTorCampoResgateQuantidade;
import dalbetor.client.graphic.transacao.cartao.promocao.DalbeTorCampoResgateTotalQuantidade;
import dalbetor.client.graphic.transacao.cartao.promocao.DalbeTorListaResgatePromocional;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

/**
 * <p>Resgate de promoções.</p>
 */
public class DalbeTorWindowAdministracaoCartaoResgatar extends DalbeTorWindowTransacaoCartaoProcessar {

	public DalbeTorWindowAdministracaoCartaoResgatar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_parameters) {
		
		super("Resgate de promoções", new DalbeTorTransacaoComponenteManipular[]
				{ new DalbeTorListaResgatePromocional(), 
				  new DalbeTorCampoResgateTotalQuantidade(), 
				  new DalbeTorCampoResgateQuantidade(), 
				  new DalbeTorBotaoResgateProcessar() }, 
				  	ao_transaction_manager, ao_parameters);
		
		if(!DalbeTorClient.VISIBLE)
			this.io_transaction_manager.io_wn_processar = this;
	}
	
	/**
	 * Prepara a transação corrente como resgate administrativo de cartão antes
	 * de inicializar os componentes.
	 */
	@Override
	protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList) throws IllegalStateException  {

		// This requires a current transaction; if TransactionGet returns null, any of these three
		// lines throws a NullPointerException.
		this.io_transaction_manager.TransactionGet().is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR;
		// The leg field is cleared so that no earlier value stays on the redemption.
		this.io_transaction_manager.TransactionGet().in_perna = null;
		// The NSU held by the transaction at this point is copied as the original NSU, so the
		// redemption references that earlier transaction.
		this.io_transaction_manager.TransactionGet().in_nsu_original = this.io_transaction_manager.TransactionGet().in_nsu;
		
		// The type and NSU are changed before the base initialization so that its components see
		// the redemption data.
		super.Inicializar(componentList);
	}

}
