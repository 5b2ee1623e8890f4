/*
 * Shows, as a read-only table, the network maintenance service orders that the server returns. On
 * pre-check the table queries the server, rebuilds its rows and disables itself. DadoSet,
 * DadoConsistir and DadoGravar do nothing, so nothing from the table enters the transaction. The
 * table is collected only when windows are visible and the transaction type is the network
 * maintenance query.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.DalbeTorTabelaGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorOSConsult;

/**
 * Ordens de serviço de manutenção do terminal na rede, consultadas no servidor e mostradas ao operador na consulta
 * de manutenção da rede.
 */
@SuppressWarnings("serial")
public final class DalbeTorTabelaConsultaOS extends DalbeTorTabelaGenerico
{
	public DalbeTorTabelaConsultaOS()
	{
		super(new Object[][] {
				{ "Sequencial", "Sequencial da ordem de serviço", Boolean.FALSE, 80, String.class, SwingConstants.RIGHT },
				{ "OS", "Número da ordem de serviço", Boolean.FALSE, 100, String.class, SwingConstants.LEFT },
				{ "Ocorrência", "Código da ocorrência", Boolean.FALSE, 80, String.class, SwingConstants.LEFT },
				{ "Técnico", "Identificação do técnico", Boolean.FALSE, 120, String.class, SwingConstants.LEFT },
				{ "EPS", "Empresa prestadora de serviço credenciada", Boolean.FALSE, 120, String.class, SwingConstants.LEFT } }, 560);
	}

	/**
	 * Mostra a tabela na consulta de manutenção da rede, com as ordens de serviço que o servidor devolve.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		super.PreConsistenciaFazer();
		// The table stays hidden if the base pre-check hid it or if the client runs without
		// windows. A hidden table returns before any server query is made.
		setVisible(isVisible() && DalbeTorClient.VISIBLE);
		if (!isVisible()) return;
		DalbeTorOSConsult lo_os;
		try
		{
			// A query failure is rethrown wrapped in DalbeTorProcessamentoException, which is the
			// type this method declares.
			lo_os = io_transaction_manager.io_client_to_server.ManutencaoRedeConsultar(null);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		DefaultTableModel lo_modelo = (DefaultTableModel) io_tbl_table.getModel();
		// Rows are cleared before the null check, so a null reply leaves an empty table instead of
		// the rows from an earlier query.
		lo_modelo.setRowCount(0);
		if (lo_os == null) return;
		VeSInteger[] ln_sequencial = lo_os.getSequencial();
		// At least one row is always added. With null or empty sequentials, the loop runs once and
		// the first column is empty. With three sequentials, three rows repeat the same OS number,
		// occurrence, technician and EPS, and differ only in the sequential.
		for (int ln_1 = 0; ln_1 < Math.max(1, ln_sequencial == null ? 0 : ln_sequencial.length); ln_1++)
			lo_modelo.addRow(new Object[] { ln_sequencial == null || ln_sequencial.length == 0 ? "" : String.valueOf(ln_sequencial[ln_1]), lo_os.getOsNumero(),
					lo_os.getOcorrenciaCodigo(), lo_os.getTecnicoIdentificacao(), lo_os.getEpsCredenciada() });
		setEnabled(false);
	}

	/**
	 * A tabela só mostra a consulta; nada grava na transação.
	 */
	@Override
	protected void DadoSet(String as_dado)
	{
	}

	@Override
	public void DadoConsistir() throws Exception, DalbeTorNoFocusChangeSign
	{
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
	}

	@Override
	public boolean isCollect()
	{
		return DalbeTorClient.VISIBLE && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR.equals(io_transaction_manager.TransactionGet().is_tipo);
	}
}
