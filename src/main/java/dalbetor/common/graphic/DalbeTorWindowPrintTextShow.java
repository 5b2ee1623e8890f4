package dalbetor.common.graphic;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lib.VeSUtil;
import lib.file.VBIFile;
import lib.file.VBIFileDialog;
import lib.graphic.VeSGui;
import lib.graphic.VeSPrint;
import lib.graphic.VeSTextAreaAutoScroll;
import lib.graphic.window.VeSWindowResponse;
import lib.type.VeSString;

import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.structure.VSPagueConfiguracaoImpressora;

/**
Display of text of a sales receipt.
*/
public final class DalbeTorWindowPrintTextShow extends VeSWindowResponse
{
	/** Component which will send data to the printer. */
	private final JButton io_bt_print;
	/** Component that will display the text to print. */
	private final VeSTextAreaAutoScroll io_ta_print;
	/** Printer settings. */
	private VSPagueConfiguracaoImpressora io_configuracao_impressora = null;
	
	/**
	Class constructor.

	@param as_to_print	Text to print (within the <code>JTextArea</code>).
	*/
	public DalbeTorWindowPrintTextShow( String as_to_print )			{ this( as_to_print, true ); }
	/**
	 * Printing is enabled and the save button stays hidden; no printer settings, so printing goes
	 * through the font-based path.
	 */
	public DalbeTorWindowPrintTextShow( String as_to_print, boolean ab_printer_enabled )			{ this( as_to_print, ab_printer_enabled,false, null ); }
	
	/**
	 * Same as the four-argument form with saving hidden; a null setting also selects the
	 * font-based print path.
	 */
	public DalbeTorWindowPrintTextShow( String as_to_print, boolean ab_printer_enabled, VSPagueConfiguracaoImpressora ao_configuracao_impressora)
	{
		this( as_to_print, ab_printer_enabled, false, ao_configuracao_impressora );
	}
	/**
	Class constructor.

	@param as_to_print	Text to print (within the <code>JTextArea</code>).
	@param ab_printer_enabled	Flag indicating whether the button for "printing" will be enabled and visible.
	@param ab_save_enabled	Flag indicating whether the button for "saving" will be visible.
	@param ao_configuracao_impressora Printer settings, or <code>null</code>.
	*/
	public DalbeTorWindowPrintTextShow( String as_to_print, boolean ab_printer_enabled, boolean ab_save_enabled, VSPagueConfiguracaoImpressora ao_configuracao_impressora)
	{
		// Window size comes from the shared receipt dimension, so all receipt previews open at the
		// same size.
		super( "Visualização de Impressão", ClientGui.dimensionWindowCupomDefault.width, ClientGui.dimensionWindowCupomDefault.height );
		this.io_configuracao_impressora = ao_configuracao_impressora;
		// Keeps the window display.
		io_ctn.setLayout( new BorderLayout( 20, 20 ) );

		// Text area which will receive the text to print.
		io_ta_print = new VeSTextAreaAutoScroll(0,0,400,450,as_to_print, false);
		// The text is for display only; keeping it out of focus leaves Enter free for the buttons'
		// key bindings.
		io_ta_print.setFocusable( false );
		io_ta_print.setFont( ClientGui.fontWindowCupomDefault );

		// Adds.
		JPanel lo_pn_text = new JPanel( new BorderLayout() );
		lo_pn_text.setBorder( BorderFactory.createEmptyBorder( 20, 20, 10, 20 ) );
		lo_pn_text.add( io_ta_print,BorderLayout.CENTER );
		io_ctn.add( lo_pn_text, BorderLayout.CENTER );
		
		// Panel which will hold the buttons.
		JPanel lo_pn_buttons = new JPanel();
		lo_pn_buttons.setBorder( BorderFactory.createEmptyBorder( 10, 20, 20, 20 ) );
		io_ctn.add( lo_pn_buttons, BorderLayout.SOUTH );

		// Button for "closing" the window.
		final JButton lo_bt_close;
		lo_bt_close = new JButton( new AbstractAction( "Fechar" )
		{
			public void actionPerformed( ActionEvent ao_event )	{ dispose(); }
		} )
		{
			{
				// Enter is bound while focus is anywhere inside the button, and the close button
				// receives focus when the window opens, so Enter closes by default.
				getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "action" );
				setPreferredSize(ClientGui.buttonDimensionDefault);
				setFont(ClientGui.fontButtonDefault);
				getActionMap().put( "action", getAction() );
				lo_pn_buttons.add( this );
			}
		};
		// Focus can only be requested once the window is showing, hence the request waits for
		// windowOpened.
		addWindowListener( new WindowAdapter()
		{
			public void windowOpened( WindowEvent e ) { lo_bt_close.requestFocusInWindow(); }
		} );
		
		//Buttons "Save" - Salvar o file do cupom (TXT).
		new JButton( new AbstractAction("Salvar")
		{
			public void actionPerformed( ActionEvent ao_event )
			{
				try
				{
					// A null or blank name means the dialog was cancelled; nothing is written and
					// the window stays open.
					String ls_file = VBIFileDialog.FileToSave();
						
					if( ls_file != null && ls_file.trim().length() > 0 )
					{
						// The window closes only after the write returns without an exception; on
						// failure it stays open with the error shown.
						VBIFile.StringToFile( ls_file, io_ta_print.getText(), false );
						dispose();
					}
				}
				catch( Exception e )
				{
					VBIWindowMessage.ErrorShow( null, "Problemas ao gravar arquivo."+e.getMessage() );
				}
			}
		} )
		{
			{
				getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "action" );
				getActionMap().put( "action", getAction() );
				// The button is always created and added to the panel, but it is shown only when
				// saving was asked for.
				setVisible(ab_save_enabled);
				setPreferredSize(ClientGui.buttonDimensionDefault);
				setFont(ClientGui.fontButtonDefault);
				lo_pn_buttons.add( this );
			}
		};
		
		// Button to "print" - sends to the printer.
		io_bt_print = new JButton( new AbstractAction( "Imprimir" )
		{
			public void actionPerformed( ActionEvent ao_event )	{ ToPrinterSend(); }
		} )
		{
			{
				getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "action" );
				getActionMap().put( "action", getAction() );
				// Disabled as well as hidden, so the Enter binding cannot trigger printing when it
				// is turned off.
				setEnabled( ab_printer_enabled );
				setPreferredSize(ClientGui.buttonDimensionDefault);
				setFont(ClientGui.fontButtonDefault);
				setVisible(ab_printer_enabled);
				lo_pn_buttons.add( this );
			}
		};
		// The window is shown from the constructor, after every component has been added.
		setVisible( true );
	}

	/** Sends the receipt to the printer. */
	private void ToPrinterSend()
	{
		// Printing runs off the event thread so a slow device or print job does not freeze the
		// window.
		new Thread( "VeSWindowPrintShow.ToPrinterSend()" )
		{
			public void run()
			{
				// The button is disabled for the whole job so a second click cannot start an
				// overlapping print; finally always enables it again.
				io_bt_print.setEnabled( false );
				try
				{
					// Two extra line breaks are appended after the text.
					String as_buffer = ( io_ta_print.getText() + "\n" + "\n");
					if( io_configuracao_impressora != null && io_configuracao_impressora.is_impressora_nome != null )
					{
						// The configured printer name is opened as a file path and the raw bytes
						// are written straight to it.
						FileOutputStream fs = new FileOutputStream( io_configuracao_impressora.is_impressora_nome );
						try
						{
							if( io_configuracao_impressora.ib_cabecalho_impressao != null && io_configuracao_impressora.ib_cabecalho_impressao )
							{
								// Header: "0102" followed by the buffer length as 4 hexadecimal digits.
								byte[] lh_payload = as_buffer.getBytes();
								byte[] lh_cabecalho = VeSUtil.HexaToByte( "010" + "2" + VeSString.Align( Long.toHexString(lh_payload.length).toUpperCase(), 4, 2, "0" ) );
								// The length in the header is the byte count of the encoded text,
								// so it matches the bytes sent.
								byte[] lh_buffer = (byte[])VeSUtil.ArrayConcatenate( lh_cabecalho, lh_payload );

								fs.write( lh_buffer );
							}
							else
								fs.write( as_buffer.getBytes() );
						}
						finally
						{
							// Flush and close run even when the write fails, so the device handle
							// is released.
							fs.flush();
							fs.close();
						}
					}
					else
					{
						// When no printer name is set, the text is printed with the fixed-width
						// font; a configured size only changes the font size.
						Font lo_font_impressao = io_configuracao_impressora == null || io_configuracao_impressora.in_tamanho_fonte_impressao == null ? VeSGui.FONTE_FIXA : VeSGui.FONTE_FIXA.deriveFont( io_configuracao_impressora.in_tamanho_fonte_impressao.floatValue() );
						
						new VeSPrint( as_buffer, lo_font_impressao );
					}
				}
				catch( Exception ex )
				{
					VBIWindowMessage.ErrorShow( null, "Falha na impressão: " + ex.getMessage() );
				}
				finally
				{
					io_bt_print.setEnabled( true );
				}
			}
		}.start();
	}
}
