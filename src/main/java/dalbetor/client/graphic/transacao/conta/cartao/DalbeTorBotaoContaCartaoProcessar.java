package dalbetor.client.graphic.transacao.conta.cartao;

import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;

/**
 * Consulta da fatura do cartao: o processamento de cartao (senha, chip, confirmacao do portador)
 * com o envio da consulta; a resposta traz os dados da fatura.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoContaCartaoProcessar extends DalbeTorBotaoCartaoProcessar
{
	public DalbeTorBotaoContaCartaoProcessar()
	{
		// Only the button label differs from card processing.
		super("Consultar");
	}
}
