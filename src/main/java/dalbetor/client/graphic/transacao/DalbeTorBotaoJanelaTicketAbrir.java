/*
 * Shows the fleet-card data read from the card in an information message with a single OK option.
 * isCollect decides whether the button takes part: the window must be visible and a first ticket
 * entry must exist. PreConsistenciaFazer applies that result to the button's visibility,
 * DadoConsistir builds and shows the text, and DadoGravar records nothing.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.type.VSPagueTicketCar;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;

/**
 * Abre a janela com os dados do cartão de frota (Ticket Car) lidos do cartão, para o operador conferir antes de
 * processar.
 */
public final class DalbeTorBotaoJanelaTicketAbrir extends DalbeTorBotaoBaseGenerico
{
	public DalbeTorBotaoJanelaTicketAbrir()
	{
		super("Ticket");
		is_hint = "Dados do cartão de frota";
	}

	@Override
	public boolean isCollect()
	{
		VSPagueTicketCar[] lo_ticket = ParametersGet().io_transacao_ticket_car;
		// Checks for a null array, an empty array and a null first element in that order, so
		// element 0, the only one DadoConsistir reads, is present when this returns true.
		return DalbeTorClient.VISIBLE && lo_ticket != null && lo_ticket.length > 0 && lo_ticket[0] != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		setVisible(isCollect());
		setEnabled(true);
	}

	@Override
	public void DadoConsistir() throws Exception, DalbeTorNoFocusChangeSign
	{
		VSPagueTicketCar lo_ticket = ParametersGet().io_transacao_ticket_car[0];
		StringBuilder lo_texto = new StringBuilder();
		if (lo_ticket.is_cartao_numero != null) lo_texto.append("Cartão: ").append(lo_ticket.is_cartao_numero).append('\n');
		if (lo_ticket.is_card_holder != null) lo_texto.append("Portador: ").append(lo_ticket.is_card_holder).append('\n');
		if (lo_ticket.is_nome_motorista != null) lo_texto.append("Motorista: ").append(lo_ticket.is_nome_motorista).append('\n');
		if (ParametersGet().CodigoMotorista() != null) lo_texto.append("Código do motorista: ").append(ParametersGet().CodigoMotorista()).append('\n');
		if (ParametersGet().CodigoIdentificacaoVeiculo() != null) lo_texto.append("Veículo: ").append(ParametersGet().CodigoIdentificacaoVeiculo()).append('\n');
		// The label follows the ticket flag: with ib_controla_horimetro true a reading of 1500
		// appears as "Horímetro: 1500", otherwise as "Hodômetro: 1500".
		if (ParametersGet().HodometroHorimetro() != null) lo_texto.append(lo_ticket.ib_controla_horimetro ? "Horímetro: " : "Hodômetro: ").append(ParametersGet().HodometroHorimetro()).append('\n');
		if (ParametersGet().CodigoServico() != null) lo_texto.append("Serviço: ").append(ParametersGet().CodigoServico()).append('\n');
		VBIMensagem lo_mensagem = new VBIMensagem(VBIWindowMessage.INFORMATION, new Object[] { VBIWindowMessage.OK_OPTION });
		lo_mensagem.setTitulo("Ticket");
		// Each item that is present adds one line ending in a newline; when none is present, the
		// fixed notice is shown instead of an empty message.
		lo_mensagem.setMensagem(lo_texto.length() > 0 ? lo_texto.toString() : "Cartão de frota sem dados a exibir.");
		lo_mensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
		mensagemOperador(lo_mensagem);
	}

	/**
	 * Left empty because the button only displays data and has nothing to store.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
	}
}
