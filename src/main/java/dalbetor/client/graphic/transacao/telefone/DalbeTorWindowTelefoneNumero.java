/*
 * A small window that asks the operator to retype the recharge phone number. Enter with matching
 * trimmed text sets ib_confirm and closes the window; a mismatch shows an error, clears the field
 * and refocuses it. ESC asks a yes/no question and closes only on yes. WasConfirmed reports the
 * result once the window has closed.
 */
package dalbetor.client.graphic.transacao.telefone;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import lib.graphic.VeSLabel;
import lib.graphic.VeSTextField;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Redigitacao do numero do telefone da recarga, quando a configuracao pede: so confirma o numero
 * igual ao informado (um diferente e recusado e apagado); ESC fecha, depois de confirmado, sem
 * confirmar.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowTelefoneNumero extends VeSWindowResponse
{
	/**
	 * Set only by a matching Enter; every close through the dispose override resets it to false.
	 */
	private boolean ib_confirm;

	public DalbeTorWindowTelefoneNumero(final DalbeTorClientTransactionManager ao_transaction_manager, final String as_telefone_numero)
	{
		super("Confirmação do telefone", 250, 120);
		VeSLabel lo_lb_rotulo = new VeSLabel(5, 5, 230, 30, "Confirme o telefone:");
		lo_lb_rotulo.setFont(new Font(null, Font.BOLD, 15));
		lo_lb_rotulo.setHorizontalAlignment(0);
		// as_telefone_numero must not be null, since its length is taken here.
		final VeSTextField lo_tf_numero = new VeSTextField(25, 40, 190, 40, as_telefone_numero.length(), 1, 0);
		lo_tf_numero.setName("Confirmação do telefone");
		lo_tf_numero.setFont(new Font(null, Font.BOLD, 30));
		lo_tf_numero.setHorizontalAlignment(0);
		io_ctn.add(lo_lb_rotulo);
		io_ctn.add(lo_tf_numero);
		lo_tf_numero.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent ao_evt)
			{
				if (ao_evt.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Only the trimmed input is compared, and exactly: " 1234 " matches "1234",
					// but "01234" does not.
					if (lo_tf_numero.getText().trim().equals(as_telefone_numero))
					{
						ao_evt.consume();
						ib_confirm = true;
						// This calls the superclass dispose directly and skips the override below,
						// which would reset ib_confirm to false.
						DalbeTorWindowTelefoneNumero.super.dispose();
					}
					else
					{
						ao_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorProcessamentoException(
								ao_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(104), false)));
						lo_tf_numero.setText("");
						toFront();
						lo_tf_numero.requestFocus();
					}
				}
				else if (ao_evt.getKeyCode() == KeyEvent.VK_ESCAPE && VBIWindowMessage.Show(null, ao_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
						DalbeTorMessageOld.MessageGet(14), false), 0, VBIWindowMessage.YES_NO_OPTIONS, VBIWindowMessage.NO_OPTION) == VBIWindowMessage.YES_OPTION)
				{
					// The question defaults to NO, so only an explicit YES closes the window, and
					// it closes unconfirmed.
					ao_evt.consume();
					dispose();
				}
			}
		});
	}

	public void InternalShow()
	{
		setVisible(true);
	}

	/** Fechada sem a confirmacao do numero, a janela fica nao confirmada. */
	@Override
	public void dispose()
	{
		ib_confirm = false;
		super.dispose();
	}

	public boolean WasConfirmed()
	{
		return ib_confirm;
	}
}
