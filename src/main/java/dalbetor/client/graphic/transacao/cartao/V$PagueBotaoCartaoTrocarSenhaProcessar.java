package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Envia a troca de senha do cartão: a nova senha é digitada pelo portador no PIN-pad antes do envio; o cartão e a
 * senha atual são tratados por {@link DalbeTorBotaoCartaoProcessar}.
 */
@SuppressWarnings("serial")
public final class V$PagueBotaoCartaoTrocarSenhaProcessar extends DalbeTorBotaoCartaoProcessar
{
	/** Tipo da senha nova na criptografia da transação. */
	private static final int SENHA_TIPO_NOVA = 5;

	@Override
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		DalbeTorPinpad lo_pinpad = io_transaction_manager.io_client.PinpadGet();
		// There is no keyboard fallback here. Without a connected PIN-pad, the new password cannot
		// be collected and the send is refused.
		if (lo_pinpad == null || !lo_pinpad.Connected())
			throw new DalbeTorProcessamentoException("Conecte o PIN-Pad para efetuar esta transação.");
		// Collected right before sending, so the new password is in the parameters when the parent
		// builds the transaction.
		ParametersGet().ih_nova_senha = lo_pinpad.AdministracaoNovaSenhaColetar("NOVA SENHA", SENHA_TIPO_NOVA);
		super.TransactionToServerSendAndReceive();
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
