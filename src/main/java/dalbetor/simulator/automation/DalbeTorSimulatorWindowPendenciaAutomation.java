/*
 * Window listing pending sequential numbers taken from the shared map in
 * DalbeTorSimulatorAutomationInteraction. Confirmar and Desfazer each run a Resolver carrying its
 * return code. Resolver passes the selected number to V$PagueSimulatorComunication.Resolver, which
 * removes it from the map and sends the packet, then the list is refreshed.
 */
package dalbetor.simulator.automation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JScrollPane;

import lib.graphic.VeSButton;
import lib.graphic.VeSLabel;
import lib.graphic.window.VeSWindowChild;
import lib.type.VeSInteger;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;

/**
 * Transacoes deixadas pendentes na simulacao ("Deixar pendente"): a escolhida e confirmada
 * (retorno 0) ou desfeita (retorno 9) junto ao client.
 */
@SuppressWarnings("serial")
public final class DalbeTorSimulatorWindowPendenciaAutomation extends VeSWindowChild
{
	private final JList<Object> io_lt_pendentes = new JList<Object>();

	public DalbeTorSimulatorWindowPendenciaAutomation()
	{
		super("Transações pendentes", 0, 0, 320, 300, false, true, false, false);
		// With no layout manager, every child needs explicit bounds, hence setBounds on the scroll
		// pane.
		io_ctn.setLayout(null);
		io_ctn.add(new VeSLabel(10, 5, 290, 25, "Sequenciais pendentes:"));
		JScrollPane lo_scp = new JScrollPane(io_lt_pendentes);
		lo_scp.setBounds(10, 30, 290, 180);
		io_ctn.add(lo_scp);
		io_ctn.add(new VeSButton(10, 220, 90, 25, "Confirmar", null, new Resolver(DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION)));
		io_ctn.add(new VeSButton(110, 220, 90, 25, "Desfazer", null, new Resolver(DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED)));
		io_ctn.add(new VeSButton(210, 220, 90, 25, "Fechar", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ao_event)
			{
				dispose();
			}
		}));
		// Filled before the window becomes visible.
		Atualizar();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void Atualizar()
	{
		// Copies the keys once, so pendings added while the window is open appear only after the
		// next button press.
		io_lt_pendentes.setListData(DalbeTorSimulatorAutomationInteraction.SequencialGet().keySet().toArray());
	}

	private final class Resolver extends AbstractAction
	{
		private final VeSInteger in_retorno;

		Resolver(VeSInteger an_retorno)
		{
			in_retorno = an_retorno;
		}

		@Override
		public void actionPerformed(ActionEvent ao_event)
		{
			// Map keys must be VeSInteger, or the cast below throws ClassCastException.
			Object lo_sequencial = io_lt_pendentes.getSelectedValue();
			if (lo_sequencial == null)
				VBIWindowMessage.InformationShow("Selecione uma transação pendente.");
			else
				V$PagueSimulatorComunication.Resolver((VeSInteger) lo_sequencial, in_retorno);
			// Runs even with no selection; Fechar only disposes, leaving pendings in the shared
			// map.
			Atualizar();
		}
	}
}
