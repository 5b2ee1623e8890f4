/*
 * An abstract child window that lists establishments in a two-column table of expiration date and
 * establishment, and shows it only when the table has rows. The constructor builds the column spec
 * and an empty table, then calls the subclass's TableLoad to fill it. TablePaint then asks the
 * subclass for the database's current date and colours each row red when it is past that row's
 * expiration date, and black otherwise. Only then does the constructor check the row count: with
 * rows it builds the header, the table and the red legend; with none it either warns the user or
 * disposes of the window.
 */
package dalbetor.common.graphic;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import lib.VeSVector;
import lib.database.VeSDatabaseSqlException;
import lib.graphic.VeSGui;
import lib.graphic.VeSLabel;
import lib.graphic.VeSPanel;
import lib.graphic.VeSTable;
import lib.graphic.VeSTextField;
import lib.graphic.window.VeSWindowChild;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSInteger;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;

/**
Janela de listagem de estabelecimentos e suas datas de expiracao
*/
abstract public class DalbeTorWindowExpiration extends VeSWindowChild {

//	 Métodos abstratos implementados pelas classes filhas
	abstract public VBIDatetime DatabaseDateCurrenGet() throws VeSDatabaseSqlException;

//	 Constantes de acesso à tabela de expiracao
	final public static int DATA_EXPIRACAO = 0;
	/**
	 * Column index of the establishment name; it matches the second entry of the column spec built
	 * in the constructor, as DATA_EXPIRACAO matches the first.
	 */
	final public static int ESTABELECIMENTO = 1;

	/**
	 * Header text given to the constructor; when it is null, WindowGUI shows is_text_default
	 * instead.
	 */
	private String is_text = null;

	private String is_text_default = "Todos os estabelecimentos e suas respectivas datas de expiração";

//	Painel de rolagem da tabela
	private JScrollPane io_sp_estabelecimento;

//	Período especificado pelo usuário.
	private VBIPeriod io_period;

//	COMPONENTES
	private Object[][] io_ob_estabelecimento;

//	LEGENDA -- 
	private VeSTextField io_txf_legenda;

	private VeSLabel io_lbl_legenda;

	private VeSTable io_tbl_estabelecimento;


	/**
	 Construtor de um objeto.
	 */
	public DalbeTorWindowExpiration() {
		// Passes no header text and no period, so the header uses the default text and PeriodGet
		// returns null.
		this( "Estabelecimentos e Data de Expiração", null, null );
	}// [F.I] - DalbeTorWindowExpiration


	//	 GUI da janela.
	private void WindowGUI() {

		// LEGENDA -- TITULO
		JEditorPane lo_editor = new JEditorPane();
		lo_editor.setBounds( 5, 5, 350, 40 );
		// Uses the container's background so the read-only HTML pane blends in with the window.
		lo_editor.setBackground( io_ctn.getBackground() );
		lo_editor.setEditable( false );
		lo_editor.setContentType( "text/html" );

		// The header is the constructor text, or the default when it is null, wrapped in bold
		// HTML.
		lo_editor.setText( new StringBuilder()
				.append( "<html><font face=\"Courier New\"><b>" )
				.append( is_text != null ? is_text : is_text_default )
				.append( "</b></font>" )
				.append( "</html>" )
				.toString()
		);

		VeSPanel lo_panel = new VeSPanel();
		lo_panel.setBorder( new TitledBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ), null, TitledBorder.LEFT, TitledBorder.TOP ) );
		lo_panel.setBounds( 10, 10, 350, 50 );
		lo_panel.add( lo_editor );

		io_ctn.add( lo_panel );


//		 ESTABELECIMENTOS
		io_sp_estabelecimento = new JScrollPane( io_tbl_estabelecimento );
		// Wraps the table built in the constructor, so WindowGUI depends on the constructor having
		// created io_tbl_estabelecimento first.
		io_sp_estabelecimento.setBounds( 10, 70, 350, 270 );
		io_ctn.add( io_sp_estabelecimento );

		io_txf_legenda = new VeSTextField();
		io_txf_legenda.setBounds( 10, 350, 10, 10 );
		// This small red square is the legend for the red rows that TablePaint colours.
		io_txf_legenda.setBackground( VeSGui.COR_VERMELHO );
		io_ctn.add( io_txf_legenda );

		io_lbl_legenda = new VeSLabel( 25, 343, 200, 25, "<html><b>Estabelecimentos expirados</b></html>" );
		io_ctn.add( io_lbl_legenda );
		// The window is made visible only here, so it is shown only when the table has rows.
		setVisible( true );

	}// [F.I] - WindowGUI

	/**
	 Carregar os dados da tabela de estabelecimentos.
	 Será implementado pelas classes filhas.
	 */
	abstract public void TableLoad();

	/**
	 *
	 * Pintar a tabela de estabelecimentos expirados.
	 */
	public void TablePaint() {
		try {
			//	 Obter data atual do banco para validar a expiração
			final VBIDatetime ld_current_date = DatabaseDateCurrenGet();
			int ln_position = 0;
			// ln_position moves in step with ln_row, so both arrays end up with one entry per row
			// and every row gets a colour.
			final int [] ln_line = new int[io_tbl_estabelecimento.getRowCount()];
			final Color [] lc_color = new Color[io_tbl_estabelecimento.getRowCount()];

			for( int ln_row = 0; ln_row < io_tbl_estabelecimento.getRowCount(); ln_row++ ) {

				ln_line[ln_position++] = ln_row;
				// Both dates become yyyyMMdd integers so they compare as numbers: a cell holding
				// the day before today gives a smaller number, and the row turns red, while a cell
				// holding today compares equal and stays black. The cell must be text in
				// dd/MM/yyyy form.
				lc_color[ln_row] = new VeSInteger( ld_current_date.toString( "yyyyMMdd" ) ).compareTo( new VeSInteger( new VBIDatetime( io_tbl_estabelecimento.getValueAt( ln_row, 0 ).toString(), "dd/MM/yyyy" ).toString( "yyyyMMdd" ) ) ) > 0 ? VeSGui.COR_VERMELHO : VeSGui.COR_PRETO;
			}


			// Aplicar as cores nas linhas da tabela
			io_tbl_estabelecimento.setForegroundLineColor( ln_line, lc_color );

			// Repaints so the new foreground colours show at once.
			io_tbl_estabelecimento.repaint();
			io_tbl_estabelecimento.revalidate();

		}
		catch( VeSDatabaseSqlException ex ) {
			// If reading the database date fails, an error dialog is shown and no row colours are
			// applied.
			VBIWindowMessage.ErrorShow( null, ex.getMessage() );
		}

	}// FIM do TablePaint

	/**
	 Obter o período
	 */
	public VBIPeriod PeriodGet() {
		return io_period;
	}

  /**
  Retornar a tabela de estabelecimentos.
  */
  public VeSTable TableGet() {
    return io_tbl_estabelecimento;
  }

	/**
	 Adiciona um vetor modificado
	 */
	public void setDataVector( VeSVector ao_vct_values ) {
		// Replaces the table contents without calling TablePaint, so row colours are not
		// recomputed here.
		io_tbl_estabelecimento.setDataVector( ao_vct_values );
		io_tbl_estabelecimento.repaint();
	}

  /**
   * Construtor com título, texto e período.
   */
  public DalbeTorWindowExpiration( String as_title, String as_text, VBIPeriod ao_period ) {
    this( as_title, as_text, ao_period, false );
  }


  public DalbeTorWindowExpiration( String as_title, String as_text, VBIPeriod ao_period, boolean ab_automatic_expiration ) {
    super( as_title, 5, 5, 420, 400, false, true, false, true, false );

    Object[][] ao_values = new Object[2][];
    // The order of these entries matches the DATA_EXPIRACAO and ESTABELECIMENTO indices.
    ao_values[0] = new Object[]{ "Data de Expiração", "Duplo clique para abrir o estabelecimento", false, 120, null, 0, null };
    ao_values[1] = new Object[]{ "Estabelecimento", "Duplo clique para abrir o estabelecimento", false, 210, null, 2, null };
    io_ob_estabelecimento = ao_values;

    // The table exists before TableLoad runs, so a subclass can fill it through TableGet or
    // setDataVector.
    io_tbl_estabelecimento = new VeSTable( 0, io_ob_estabelecimento );

    this.is_text = as_text;
    io_period = ao_period;

    // The order is required: fill, then colour, then check the row count to decide whether the
    // window is built.
    TableLoad();

    TablePaint();

    if( io_tbl_estabelecimento.getRowCount() > 0 ) {
      WindowGUI();
      repaint();
    }
    else {
      // With ab_automatic_expiration set, an empty result disposes of the window quietly;
      // otherwise a warning is shown and the window gets no GUI.
      if( !ab_automatic_expiration ) {
        VBIWindowMessage.Show( "ATENÇÃO PARA A EXPIRAÇÃO", "Não há nenhum estabelecimento cadastrado na base de dados.", 2, VBIWindowMessage.OK_OPTIONS );
      }
      else {
        dispose();
      }
    }
  }

}// [F.F] - DalbeTorWindowExpiration
