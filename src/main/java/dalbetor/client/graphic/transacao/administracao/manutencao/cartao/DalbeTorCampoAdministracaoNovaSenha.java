package dalbetor.client.graphic.transacao.administracao.manutencao.cartao;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoMascarado;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Nova senha do cartão, na manutenção do cartão: com o PIN-pad conectado, o portador a digita nele; sem ele, é
 * digitada no campo mascarado.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoAdministracaoNovaSenha extends VSPagueCampoTransacaoMascarado
{
	/** Tipo da senha nova na criptografia da transação. */
	private static final int SENHA_TIPO_NOVA = 5;

	public DalbeTorCampoAdministracaoNovaSenha()
	{
		super(4, 90, 12, "Nova senha", '*');
	}

	@Override
	protected String FixedValueGet()
	{
		return null;
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// Empty input and null input both leave no password (null). The field never stores an
		// empty byte array.
		ParametersGet().ih_nova_senha = as_dado == null || as_dado.isEmpty() ? null : as_dado.getBytes();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		boolean lb_coletar = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(ParametersGet().is_tipo);
		DalbeTorPinpad lo_pinpad = io_transaction_manager.io_client.PinpadGet();
		// With a connected PIN-pad, the holder types the password there and the masked field is
		// hidden. The return skips keyboard collection so it cannot overwrite the PIN-pad value.
		if (lb_coletar && lo_pinpad != null && lo_pinpad.Connected())
		{
			setVisible(false);
			try
			{
				ParametersGet().ih_nova_senha = lo_pinpad.AdministracaoNovaSenhaColetar("NOVA SENHA", SENHA_TIPO_NOVA);
			}
			catch (Exception ex)
			{
				// Any PIN-pad failure, including a cancel on the device, stops the field as a
				// processing error.
				throw new DalbeTorProcessamentoException(ex);
			}
			return;
		}
		// Without a PIN-pad, the masked field is shown only in card maintenance and only when a
		// window exists.
		setVisible(lb_coletar && DalbeTorClient.VISIBLE);
		if (lb_coletar) super.PreConsistenciaFazer();
	}
}
