package dalbetor.simulator.automation;

import java.awt.Color;

import javax.swing.SwingUtilities;

import lib.comm.VeSComm;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.automation.DalbeTorClientAutomationInteraction;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;

/**
 * Ligacao do simulador com a porta de automacao do client: abre o socket da configuracao da
 * janela, envia "iniciar" e o "executar" da transacao do menu com os dados da janela, responde as
 * coletas do client (pedindo o dado ao usuario) e confirma a transacao aprovada, ou a deixa
 * pendente para a janela de pendencias.
 */
public final class V$PagueSimulatorComunication extends DalbeTorSimulatorAutomationInteraction
{
	/** A comunicacao aberta por ultimo, usada pelos botoes da janela. */
	private static V$PagueSimulatorComunication io_ultima;
	/** A ultima coleta recebida; "Digitar cartao" a interrompe. */
	private static volatile DalbeTorClientToAutomation io_coleta_atual;

	public V$PagueSimulatorComunication(String as_xml_comunicacao, DalbeTorSimulatorWindowAutomation ao_window_automation)
	{
		io_window_automation = ao_window_automation;
		// The sequence taken from the clock can be lower than the last one sent (fewer digits of milliseconds): it goes on from there.
		if (io_ultima != null)
			in_sequencial = Math.max(in_sequencial, io_ultima.in_sequencial);
		// Set before the connection attempt, so this instance becomes the one used by the buttons
		// even if connecting fails.
		io_ultima = this;
		try
		{
			// io_comm is shared: disconnecting here ends the previous instance's reader, whose
			// loop sees the connection closed.
			if (io_comm != null)
				io_comm.DisconnectAll();
			io_comm = VeSComm.Factory(as_xml_comunicacao);
			io_comm.Connect(null);
			// ThreadReceive captures io_comm, so it must run after io_comm is replaced to read the
			// new connection.
			io_th_receive = ThreadReceive();
			io_th_receive.start();
			DalbeTorClientToAutomation lo_iniciar = new DalbeTorClientToAutomation();
			lo_iniciar.servico = DalbeTorClientUtil.SERVICO_CLIENT_INICIAR;
			lo_iniciar.aplicacao = "Simulador de Automação";
			lo_iniciar.versao = "1.0";
			// "iniciar" and "executar" go back to back without waiting for a reply, each with the
			// next sequence: from 1000 they get 1001 and 1002.
			Enviar(lo_iniciar, DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION);
			Send();
		}
		catch (Exception ex)
		{
			VBIWindowMessage.ErrorShow("Falha na comunicação com o V$PagueClient: " + VeSException.MessageGet(ex));
		}
	}

	/** Pede a execucao da transacao escolhida no menu, com os dados da janela. */
	@Override
	public void Send()
	{
		DalbeTorSimulatorWindowAutomation lo_wn = io_window_automation;
		io_automation = new DalbeTorClientToAutomation();
		io_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
		io_automation.transacao = new String[] {TipoTransacaoGet()};
		// The amount is sent only when positive; empty, zero or negative leaves it unset. The
		// adjustment below goes whenever non-zero, negative included.
		if (lo_wn.io_txf_valor.getVeSDecimal() != null && lo_wn.io_txf_valor.getVeSDecimal().signum() > 0)
			io_automation.transacao_valor = lo_wn.io_txf_valor.getVeSDecimal();
		if (lo_wn.io_txf_valor_ajuste.getVeSDecimal() != null && lo_wn.io_txf_valor_ajuste.getVeSDecimal().signum() != 0)
			io_automation.transacao_valor_ajuste = lo_wn.io_txf_valor_ajuste.getVeSDecimal();
		io_automation.transacao_rede = Escolhido(lo_wn.io_cbx_bandeira.getSelectedIndex(), lo_wn.is_rede);
		io_automation.transacao_tipo_cartao = Escolhido(lo_wn.io_cbx_tipo_cartao.getSelectedIndex(), lo_wn.is_tipo_cartao);
		io_automation.transacao_pagamento = Escolhido(lo_wn.io_cbx_tipo_pagamento.getSelectedIndex(), lo_wn.is_forma_pagamento);
		if (lo_wn.io_cbx_forma_financiado.isEnabled())
			io_automation.transacao_financiado = Escolhido(lo_wn.io_cbx_forma_financiado.getSelectedIndex(), lo_wn.is_forma_financiado);
		// Index 0 is the list title, so index n sends n installments.
		if (lo_wn.io_cbx_numero_parcela.isEnabled() && lo_wn.io_cbx_numero_parcela.getSelectedIndex() > 0)
			io_automation.transacao_parcela = new VeSInteger(lo_wn.io_cbx_numero_parcela.getSelectedIndex());
		io_automation.automacao_mcc_dinamico = Texto(lo_wn.io_txf_mmc.getText());
		io_automation.automacao_soft_descriptor = Texto(lo_wn.io_txf_soft_desc.getText());
		io_automation.transacao_fidelidade_codigo_funcionario = Texto(lo_wn.txfFidelidadeCodigoFuncionario.getText());
		io_automation.transacao_fidelidade_cpf_portador = Texto(lo_wn.txfFidelidadeCpfPortador.getText());
		// Only the whole text is trimmed before splitting: "a; b" gives "a" and " b".
		if (Texto(lo_wn.txfSplitPagamento.getText()) != null)
			io_automation.transacao_vendedor = lo_wn.txfSplitPagamento.getText().trim().split(";");
		is_servico_enviado = io_automation.servico;
		Enviar(io_automation, DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION);
	}

	private static String Escolhido(int an_indice, String[] as_opcoes)
	{
		// A opcao 0 de cada lista e o titulo dela.
		return an_indice > 0 ? as_opcoes[an_indice] : null;
	}

	private static String Texto(String as_texto)
	{
		// Blank fields become null so the request leaves them out.
		return as_texto == null || as_texto.trim().isEmpty() ? null : as_texto.trim();
	}

	/** Envia uma requisicao com o proximo sequencial. */
	private void Enviar(DalbeTorClientToAutomation ao_automation, VeSInteger an_retorno)
	{
		ao_automation.retorno = an_retorno;
		// Pre-increment: the sequence sent is always one above the last one used by this instance.
		ao_automation.sequencial = new VeSInteger(++in_sequencial);
		Escrever(ao_automation);
	}

	private static void Escrever(DalbeTorClientToAutomation ao_automation)
	{
		// The window log shows the packet with its accents; only the bytes sent have them removed.
		String ls_pacote = ao_automation.toString();
		try
		{
			// getBytes() uses the platform default charset, and the terminator marks where the
			// packet ends for the client.
			io_comm.Send(VeSString.AcentoTirar(ls_pacote + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL).getBytes());
			SwingUtilities.invokeLater(() -> io_window_automation.io_txa_automation.append(ls_pacote + "\n"));
		}
		catch (Exception ex)
		{
			// The failure is only shown; nothing is retried, and the sequence already taken stays
			// used.
			VBIWindowMessage.ErrorShow("Falha no envio ao V$PagueClient: " + VeSException.MessageGet(ex));
		}
	}

	@Override
	public Thread ThreadReceive()
	{
		// Each connection is read by its own thread only, also after "Iniciar" opens the next one.
		VeSComm lo_comm = io_comm;
		Thread lo_thread = new Thread(() -> {
			try
			{
				while (!lo_comm.Disconnected())
				{
					// The 500 ms wait lets the loop recheck the connection; null only means
					// nothing arrived.
					VeSComm.VeSCommReceive lo_receive = lo_comm.ReceiveAny(500L);
					if (lo_receive == null)
						continue;
					// A read may hold part of a packet or several packets. The buffer keeps the
					// unfinished tail until its terminator arrives.
					is_buffer_receive.append(new String(lo_receive.ih_buffer));
					int ln_fim;
					// With "A<end>B<end>C" buffered, A and B are handled and "C" waits for the
					// rest.
					while ((ln_fim = is_buffer_receive.indexOf(DalbeTorClientAutomationInteraction.SEQUENCE_FINAL)) >= 0)
					{
						String ls_pacote = is_buffer_receive.substring(0, ln_fim);
						is_buffer_receive.delete(0, ln_fim + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL.length());
						SwingUtilities.invokeLater(() -> io_window_automation.io_txa_client.append(ls_pacote + "\n"));
						// Runs on the reader thread, so every screen update goes through
						// invokeLater.
						Receber(new DalbeTorClientToAutomation(ls_pacote));
					}
				}
			}
			catch (VeSComm.VBICommDisconnectedException ex)
			{
				// Only the current connection reports closing; a replaced connection's reader ends
				// silently.
				if (lo_comm == io_comm)
					SwingUtilities.invokeLater(() -> MensagensApresentar("Conexão encerrada", Color.BLACK, Color.LIGHT_GRAY));
			}
			catch (Exception ex)
			{
				// Any other error ends this reader, and nothing more is read from that connection.
				SwingUtilities.invokeLater(() -> MensagensApresentar(VeSException.MessageGet(ex), Color.WHITE, Color.RED));
			}
		}, "V$PagueSimulatorComunication.Receive");
		// Daemon, so a reader still waiting does not keep the JVM alive.
		lo_thread.setDaemon(true);
		return lo_thread;
	}

	/** Trata um pacote do client: coleta, resposta de servico ou resposta de transacao. */
	private void Receber(DalbeTorClientToAutomation ao_recebido)
	{
		// A packet with a coleta sequence is a request for data. Coletar may wait for the user, so
		// it runs on its own thread while the reader keeps receiving.
		if (ao_recebido.automacao_coleta_sequencial != null)
		{
			// Stored before the answer starts so CartaoDigitar can answer it; it stays until the
			// next coleta replaces it.
			io_coleta_atual = ao_recebido;
			new Thread(() -> Coletar(ao_recebido), "V$PagueSimulatorComunication.Coletar").start();
			return;
		}
		// Text shown, in order: the first message line, else the response code, else the service
		// name.
		String ls_mensagem = ao_recebido.mensagem != null && ao_recebido.mensagem.length > 0 ? ao_recebido.mensagem[0]
				: ao_recebido.transacao_resposta != null ? "Resposta " + ao_recebido.transacao_resposta : ao_recebido.servico;
		// Return 0 or 1 shows in green; any other value, or none, in red.
		boolean lb_sucesso = ao_recebido.retorno != null && ao_recebido.retorno.intValue() <= 1;
		if (ls_mensagem != null)
			SwingUtilities.invokeLater(() -> MensagensApresentar(ls_mensagem, Color.WHITE, lb_sucesso ? new Color(0, 128, 0) : Color.RED));
		// Transacao aprovada que pede confirmacao: confirma, ou guarda para a janela de pendencias.
		if (DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR.equalsIgnoreCase(ao_recebido.servico) && ao_recebido.sequencial != null
				&& DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(ao_recebido.retorno) == 0)
		{
			// With "pending" checked the sequence is only recorded; the window of pendings then
			// confirms or undoes it.
			if (io_window_automation.io_ckb_pendente.isSelected())
				SequencialSet(ao_recebido.sequencial);
			else
				Resolver(ao_recebido.sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
		}
	}

	/** Responde uma coleta: mensagem sem tipo so e reconhecida; com tipo, o dado e pedido ao usuario. */
	private static void Coletar(DalbeTorClientToAutomation ao_coleta)
	{
		// Lines are joined with line breaks; no message gives empty text.
		String ls_mensagem = ao_coleta.automacao_coleta_mensagem != null ? String.join("\n", ao_coleta.automacao_coleta_mensagem) : "";
		DalbeTorClientToAutomation lo_resposta = new DalbeTorClientToAutomation();
		lo_resposta.automacao_coleta_sequencial = ao_coleta.automacao_coleta_sequencial;
		// Starts as success (0); a cancelled prompt turns it into 9.
		lo_resposta.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
		if (ao_coleta.automacao_coleta_tipo == null)
		{
			// Coletar is static, so it writes to the message area through the last instance
			// opened.
			SwingUtilities.invokeLater(() -> io_ultima.MensagensApresentar(ls_mensagem, Color.BLACK, Color.WHITE));
			// So a mensagem com retorno 0, ou 4 (dado invalido, pedido de novo em seguida), aguarda a resposta da automacao.
			if (!DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.equals(ao_coleta.automacao_coleta_retorno)
					&& !DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS.equals(ao_coleta.automacao_coleta_retorno))
				return;
		}
		else
		{
			// With options the user picks one; otherwise free text is asked. The mask is only
			// shown as a hint and is not checked.
			Object lo_escolha = ao_coleta.automacao_coleta_opcao != null && ao_coleta.automacao_coleta_opcao.length > 0
					? VBIWindowMessage.Show(null, ls_mensagem, VBIWindowMessage.QUESTION, ao_coleta.automacao_coleta_opcao)
					: VBIWindowMessage.QuestionInputShow(ls_mensagem + (ao_coleta.automacao_coleta_mascara != null ? " (" + ao_coleta.automacao_coleta_mascara + ")" : ""));
			// Closing or cancelling answers 9 with no information.
			if (lo_escolha == null || lo_escolha == VBIWindowMessage.CANCEL_OPTION)
				lo_resposta.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
			else
				lo_resposta.automacao_coleta_informacao = lo_escolha.toString();
		}
		// Written directly, without a sequence, so answering a coleta takes no number from
		// in_sequencial.
		Escrever(lo_resposta);
	}

	/** Confirma (retorno 0) ou desfaz (retorno 9) a transacao do sequencial. */
	static void Resolver(VeSInteger an_sequencial, VeSInteger an_retorno)
	{
		// Reuses the sequence of the approved transaction, but the transaction type is whatever
		// the menu holds now.
		DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
		lo_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
		lo_automation.transacao = new String[] {TipoTransacaoGet()};
		lo_automation.sequencial = an_sequencial;
		lo_automation.retorno = an_retorno;
		// Removed before writing, so a failed write still drops it from the pending list.
		SequencialGet().remove(an_sequencial);
		Escrever(lo_automation);
	}

	/** Interrompe a leitura do cartao em andamento, para que o client passe a pedir o cartao digitado. */
	public static void CartaoDigitar()
	{
		DalbeTorClientToAutomation lo_coleta = io_coleta_atual;
		// io_comm null means no connection was ever opened.
		if (lo_coleta == null || io_comm == null)
		{
			VBIWindowMessage.InformationShow("Não há coleta em andamento.");
			return;
		}
		DalbeTorClientToAutomation lo_resposta = new DalbeTorClientToAutomation();
		lo_resposta.automacao_coleta_sequencial = lo_coleta.automacao_coleta_sequencial;
		// Answers the last coleta received with return 9.
		lo_resposta.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
		Escrever(lo_resposta);
	}

	/** Pede ao client que mostre no PIN-pad a mensagem escolhida na janela. */
	public static void ServicoMostrar()
	{
		// Before the window exists the index counts as 0, the list title, and only the hint is
		// shown.
		int ln_indice = io_window_automation == null ? 0 : io_window_automation.io_cbx_servico_mostrar.getSelectedIndex();
		if (io_ultima == null || ln_indice <= 0)
		{
			VBIWindowMessage.InformationShow("Inicie a simulação e escolha a mensagem a mostrar.");
			return;
		}
		DalbeTorClientToAutomation lo_mostrar = new DalbeTorClientToAutomation();
		lo_mostrar.servico = DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR;
		lo_mostrar.mensagem = new String[] {io_window_automation.is_servico_mostrar[ln_indice]};
		// Goes through Enviar, so it takes the next sequence of the last instance.
		io_ultima.Enviar(lo_mostrar, DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION);
	}
}
