package dalbetor.client.graphic;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lib.graphic.VeSTable;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Componente genérico de tabela.
 */
public abstract class DalbeTorTabelaGenerico extends JScrollPane implements DalbeTorTransacaoComponenteManipular
{
  //
  public VeSTable io_tbl_table;
  //
  private int in_datastore_estado = -1;
  //
  protected DalbeTorClientTransactionManager io_transaction_manager;

  //
  public DalbeTorTabelaGenerico(Object[][] ao_elementos, int an_width)
  {
    // The table is built with auto-resize off and only switched to all-columns mode later in
    // Inicializa, so the column setup there runs on an existing column model.
    io_tbl_table = new VeSTable(VeSTable.AUTO_RESIZE_OFF, ao_elementos);
    // The table is placed in the viewport so the scroll pane supplies scrolling and the header.
    getViewport().setView(io_tbl_table);
    Inicializa(an_width);
  }
  
  /** Inicializa o componente
   * 
   * @param an_width A largura desejada
   */
  private void Inicializa(int an_width)
  {
    // Height is fixed at 200; only the width comes from the caller.
    setSize(an_width, 200);
    ConfigurarFonteTabela();
    ConfigurarColunasResponsivas();
    setEnabled(true);
  }
  
  /** Configura a fonte da tabela para usar o tamanho padrão do cliente
   */
  private void ConfigurarFonteTabela()
  {
    // Usar fonte padrão do cliente
    Font fonteTabela = ClientGui.fontComponentTabelaGenerica;
    io_tbl_table.setFont(fonteTabela);
    
    // Configurar header também com a fonte do cliente
    if (io_tbl_table.getTableHeader() != null)
    {
      Font fonteCabecalho = ClientGui.fontComponentTabelaGenericaCabecalho;
      io_tbl_table.getTableHeader().setFont(fonteCabecalho);
    }
    
    // Row height stays at 25 regardless of the font set above; DefinirTamanhoFonte later derives
    // it from the font size instead.
    io_tbl_table.setRowHeight(25); // Altura fixa das linhas
  }
  
  /** Configura colunas para serem responsivas
   */
  private void ConfigurarColunasResponsivas()
  {
    // With all columns resizing, the minimum widths below decide when the horizontal space runs
    // out.
    io_tbl_table.setAutoResizeMode(VeSTable.AUTO_RESIZE_ALL_COLUMNS);
    
    TableColumnModel columnModel = io_tbl_table.getColumnModel();
    
    // Tornar colunas responsivas com larguras mínimas adequadas
    if (columnModel.getColumnCount() > 0)
    {
      for (int i = 0; i < columnModel.getColumnCount(); i++)
      {
        TableColumn column = columnModel.getColumn(i);
        // Every column keeps at least 80 pixels, so many columns in a narrow pane get squeezed
        // only down to this floor.
        column.setMinWidth(80); // Largura mínima
        column.setMaxWidth(Integer.MAX_VALUE); // Sem limite máximo
      }
    }
  }
  
  /** Método público para definir tamanho de fonte personalizado
   * 
   * @param tamanhoFonte O novo tamanho da fonte
   */
  public void DefinirTamanhoFonte(int tamanhoFonte)
  {
    // Row height is font size plus 9, e.g. size 16 gives 25, matching the fixed height used at
    // startup.
    Font novaFonte = new Font("Dialog", Font.PLAIN, tamanhoFonte);
    io_tbl_table.setFont(novaFonte);
    io_tbl_table.setRowHeight(tamanhoFonte + 9);
    
    if (io_tbl_table.getTableHeader() != null)
    {
      // The header is bold and 2 points larger than the cells, e.g. 14 becomes 16.
      Font fonteCabecalho = new Font("Dialog", Font.BOLD, tamanhoFonte + 2);
      io_tbl_table.getTableHeader().setFont(fonteCabecalho);
    }
  }
  
  /** Método para configurar larguras de colunas em porcentagem
   * 
   * @param porcentagens Array com porcentagens de largura para cada coluna
   */
  public void ConfigurarLargurasColunas(double[] porcentagens)
  {
    TableColumnModel columnModel = io_tbl_table.getColumnModel();
    
    // Each column needs exactly one fraction; an empty array is accepted only when the table has
    // no columns.
    if (porcentagens.length != columnModel.getColumnCount())
    {
      throw new IllegalArgumentException("Número de porcentagens deve ser igual ao número de colunas");
    }
    
    // Before the component has a size, widths are computed against 600 pixels.
    int larguraTotal = getWidth() > 0 ? getWidth() : 600; // Fallback se width não definido
    
    for (int i = 0; i < porcentagens.length; i++)
    {
      TableColumn column = columnModel.getColumn(i);
      // Fractions are of the total width, not percentages: 0.25 of 600 gives 150, and the value is
      // truncated.
      int larguraColuna = (int) (larguraTotal * porcentagens[i]);
      column.setPreferredWidth(larguraColuna);
      // The minimum is a third of the preferred width but never under 50, e.g. 150 gives 50 and
      // 300 gives 100.
      column.setMinWidth(Math.max(50, larguraColuna / 3)); // Largura mínima responsiva
    }
  }
  
  /**
   * Method que desmarca todos os outros checkboxes de uma coluna específica de uma tabela, de acordo com a linha do
	 * checkbox que foi marcado.
	 * 
	 * @param an_coluna_desmarcar Indica em que coluna de índice é um tipo checkbox e deve ser desmarcado.
	 * @param an_ultima_linha_marcada Indica em que linha é um tipo checkbox e está marcado.
   */
	public final void ColunaCheckBoxDesmarcar(int an_coluna_desmarcar, int an_ultima_linha_marcada)
	{
		// The row that was just checked keeps its value; every other row in that column is set to
		// false, including rows whose cell was not a checkbox.
		for (int i=0; i < io_tbl_table.getRowCount(); i++)
			if(i != an_ultima_linha_marcada)
				io_tbl_table.setValueAt(new Boolean(false), i, an_coluna_desmarcar);
		
		// Alterando a tabela
		io_tbl_table.repaint();
	}

	@Override
	public final void FluxoRetroceder()
	{
		// in_datastore_estado is -1 until FluxoSalvar runs, so going back before saving passes -1
		// to Back.
		try
		{
			// Restaura estado salvo
			io_transaction_manager.io_datastore.Back(in_datastore_estado);
		}
		catch (Exception ao_exception)
		{
			// Reporta exceção
			io_transaction_manager.io_client.new V$PagueClientWindowException(ao_exception);
		}
	}

	@Override
	public final void FluxoSalvar()
	{
		// Salva o estado atual
		in_datastore_estado = io_transaction_manager.io_datastore.UltimoEstadoSalvolGet();
	}

	@Override
	public final void Configurar(DalbeTorClientTransactionManager ao_interface) throws IllegalArgumentException
	{
		// Validações
		if(ao_interface == null) throw new IllegalArgumentException("ao_interface não pode ser null.");
		//
		io_transaction_manager = ao_interface;
	}
	
	/**
	 * Method que, caso um dado seja fornecido, seta-o no datastore.
	 * 
	 * @param as_dado O dado que será armazenado. Pode ser null.
	 */
	protected abstract void DadoSet(String as_dado);

	@Override
	public void DadoReset() {
		DadoSet(null);
		Reset();
	}

	@Override
	public JComponent[] ComponenteUsuarioInteracaoGet() {
		return new JComponent[ ] { io_tbl_table };
	}

	/**
	 * Para ser parte da interface. Solução nada elegante para poder
	 * ter uma interface, e ao mesmo tempo ser responsabilidade de um super, sendo transparente para o transação, tendo em vista
	 * que é chamado pelo gerente.
	 */
	public void Reset() {}

	@Override
	public void setEditable(boolean ab_editable) {
		setEnabled(ab_editable);
	}

	@Override
	public void coletar() {}

	@Override
	public String getCollectValue() {
		return "";
	}

	@Override
	public String HintGet() {
		return null;
	}

	@Override
	public boolean ComponenteUsuarioInteracaoSet(JComponent[] ao_componentes) {
		return false;
	}

	@Override
	public boolean isEditable() {
		return isEnabled();
	}

	/**
	 * Throws NullPointerException if Configurar was never called or no transaction is set.
	 */
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		// Exibir o componente somente na consulta de manutenção de rede:
		setVisible
		(
			io_transaction_manager.
				TransactionGet().
				is_tipo.equals
				(
					DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR
				)
		);
	}
	
}
