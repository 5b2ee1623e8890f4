package dalbetor.client.graphic.transacao.administracao.manutencao.cartao;

import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;

/**
 * Envia a manutenção do cartão (CPF, data de nascimento e nova senha) e mostra a resposta. O cartão (leitura, chip e senha) é tratado por {@link DalbeTorBotaoCartaoProcessar}.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoAdministracaoManutencaoProcessar extends DalbeTorBotaoCartaoProcessar
{
	/**
	 * Always collected, so the button appears in every flow that builds this window, whatever the
	 * transaction type.
	 */
	@Override
	public boolean isCollect()
	{
		return true;
	}
}
