package dalbetor.common;

/**
 * Motivo do desfazimento enviado ao servidor na terceira perna (resposta "078").
 */
public enum VSPagueTipoDesfazimentoClient {
	/** sem resposta ou tempo excedido */
	DAC,
	/** falha de impressao ou erro na aplicacao comercial */
	DCF,
	/** cancelada pelo portador no PIN-pad */
	DCP,
	/** falha no processamento depois da aprovacao */
	DCX
}
