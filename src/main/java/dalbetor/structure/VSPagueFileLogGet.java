package dalbetor.structure;

import java.io.Serializable;

/**
 * Pedido do servidor por arquivos de log do terminal e cada parte enviada em resposta.
 */
public class VSPagueFileLogGet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private DalbeTorUpdate io_file;
	private String is_file_name, is_filename_pattern, is_transaction_id;
	private String[] is_terminal_location;

	/**
	 * is_filename_pattern and is_transaction_id are not set here and stay null after this
	 * constructor.
	 */
	public VSPagueFileLogGet(DalbeTorUpdate ao_file, String as_file_name, String[] as_terminal_location)
	{
		io_file = ao_file;
		is_file_name = as_file_name;
		is_terminal_location = as_terminal_location;
	}

	public DalbeTorUpdate FileGet() { return io_file; }
	/** Nome exato do arquivo pedido (ou null). */
	public String FileNameGet() { return is_file_name; }
	/** Padrao de nome dos arquivos pedidos, como "*.log" (ou null). */
	public String FilenameGet() { return is_filename_pattern; }
	public String TransactionIdGet() { return is_transaction_id; }
	/**
	 * The array is kept and returned as given, without copying.
	 */
	public String[] TerminalLocationGet() { return is_terminal_location; }
}
