/*
 * Stand-in for the maker's framework class lib.file.VBIFile, written from its callers: text, byte
 * and Java-serialised object files, file and directory housekeeping, and a small reader/writer of
 * one file (lines, or bytes at a position).
 */
package lib.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import lib.VBI;
import lib.VeSUtil;

public class VBIFile {

	public static final String NAME_SEPARATOR = File.separator;

	/** Extension of the file that marks an application version as documented. */
	public static final String C_FILE_EXTENSION_MANUAL = "message";

	private static boolean ib_trace = false;

	private final String is_nome;
	private String is_diretorio = null;
	private RandomAccessFile io_arquivo = null;
	private BufferedReader io_leitor = null;

	public static class VBIFileException extends Exception {
		private static final long serialVersionUID = 1L;

		public VBIFileException(String as_mensagem, Throwable ao_causa) {
			super(as_mensagem, ao_causa);
		}
	}

	public static class VBIFileFileNotFoundException extends VBIFileException {
		private static final long serialVersionUID = 1L;

		public VBIFileFileNotFoundException(String as_arquivo, Throwable ao_causa) {
			super("Arquivo nao encontrado: " + as_arquivo, ao_causa);
		}
	}

	public static class VBIFileFileExistsException extends VBIFileException {
		private static final long serialVersionUID = 1L;

		public VBIFileFileExistsException(String as_arquivo, Throwable ao_causa) {
			super("Arquivo ja existe: " + as_arquivo, ao_causa);
		}
	}

	public static class VBIFileInputOutputException extends VBIFileException {
		private static final long serialVersionUID = 1L;

		public VBIFileInputOutputException(String as_arquivo, Throwable ao_causa) {
			super("Erro de leitura/gravacao no arquivo " + as_arquivo + (ao_causa == null || ao_causa.getMessage() == null ? "" : ": " + ao_causa.getMessage()), ao_causa);
		}
	}

	public static class VBIFileEndOfFileException extends VBIFileException {
		private static final long serialVersionUID = 1L;

		public VBIFileEndOfFileException(String as_arquivo, Throwable ao_causa) {
			super("Fim do arquivo " + as_arquivo, ao_causa);
		}
	}

	public VBIFile(String as_nome) {
		is_nome = as_nome;
	}

	/** Traces the files written, renamed and deleted. */
	public static void TraceEnabled(boolean ab_trace) {
		ib_trace = ab_trace;
	}

	private static void Trace(String as_mensagem) {
		if (ib_trace)
			VBI.Trace(as_mensagem);
	}

	/** Writes the bytes, after the end of the file with ab_adicionar. */
	public static void ByteToFile(String as_arquivo, byte[] ah_conteudo, boolean ab_adicionar) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		try (FileOutputStream lo_saida = new FileOutputStream(as_arquivo, ab_adicionar)) {
			lo_saida.write(ah_conteudo);
			Trace("Arquivo gravado: " + as_arquivo);
		} catch (FileNotFoundException ex) {
			throw new VBIFileFileNotFoundException(as_arquivo, ex);
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(as_arquivo, ex);
		}
	}

	/** Writes the text (ISO-8859-1), after the end of the file with ab_adicionar. */
	public static void StringToFile(String as_arquivo, String as_conteudo, boolean ab_adicionar) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		ByteToFile(as_arquivo, as_conteudo.getBytes(StandardCharsets.ISO_8859_1), ab_adicionar);
	}

	public static byte[] FileToByte(String as_arquivo) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		try {
			return Files.readAllBytes(Paths.get(as_arquivo));
		} catch (NoSuchFileException ex) {
			throw new VBIFileFileNotFoundException(as_arquivo, ex);
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(as_arquivo, ex);
		}
	}

	public static String FileToString(String as_arquivo) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		return new String(FileToByte(as_arquivo), StandardCharsets.ISO_8859_1);
	}

	public static void ObjectToFile(String as_arquivo, Object ao_objeto) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		ObjectToFile(as_arquivo, ao_objeto, false);
	}

	/** Writes the Java serialisation of the object, GZIP-compressed with ab_compactar. */
	public static void ObjectToFile(String as_arquivo, Object ao_objeto, boolean ab_compactar) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		try {
			ByteToFile(as_arquivo, VeSUtil.ObjectToByte(ao_objeto, ab_compactar), false);
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(as_arquivo, ex);
		}
	}

	public static Object FileToObject(String as_arquivo) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		return FileToObject(as_arquivo, false);
	}

	/** Reads an object written by ObjectToFile with the same ab_compactado. */
	public static Object FileToObject(String as_arquivo, boolean ab_compactado) throws VBIFileFileNotFoundException, VBIFileInputOutputException {
		try {
			return VeSUtil.ByteToObject(FileToByte(as_arquivo), ab_compactado);
		} catch (IOException | ClassNotFoundException | ClassCastException ex) {
			throw new VBIFileInputOutputException(as_arquivo, ex);
		}
	}

	public static boolean FileExists(String as_arquivo) {
		return new File(as_arquivo).isFile();
	}

	/** Size in bytes, or -1 when the file does not exist. */
	public static long FileSizeGet(String as_arquivo) {
		File lo_arquivo = new File(as_arquivo);
		return lo_arquivo.isFile() ? lo_arquivo.length() : -1;
	}

	/** Deletes the file if it exists. */
	public static void FileDelete(String as_arquivo) throws VBIFileInputOutputException {
		try {
			if (Files.deleteIfExists(Paths.get(as_arquivo)))
				Trace("Arquivo removido: " + as_arquivo);
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(as_arquivo, ex);
		}
	}

	/**
	 * Renames a file of the directory (its path ends with the separator, or is empty for the
	 * current one), replacing the target. Returns false, and traces why, when it cannot.
	 */
	public static boolean FileRename(String as_diretorio, String as_nome, String as_novo_nome) {
		try {
			Files.move(Paths.get(as_diretorio + as_nome), Paths.get(as_diretorio + as_novo_nome), StandardCopyOption.REPLACE_EXISTING);
			Trace("Arquivo renomeado: " + as_diretorio + as_nome + " -> " + as_novo_nome);
			return true;
		} catch (IOException ex) {
			VBI.Trace("Arquivo nao renomeado: " + as_diretorio + as_nome + " -> " + as_novo_nome + ": " + ex);
			return false;
		}
	}

	public static boolean DirectoryExists(String as_diretorio) {
		return new File(as_diretorio).isDirectory();
	}

	/** Creates the directory, with its missing parents when ab_pais; true when it was created. */
	public static boolean DirectoryCreate(String as_diretorio, boolean ab_pais) {
		return ab_pais ? new File(as_diretorio).mkdirs() : new File(as_diretorio).mkdir();
	}

	/** Deletes the directory with all it holds. */
	public static void DirectoryDelete(String as_diretorio) throws VBIFileInputOutputException {
		if (!new File(as_diretorio).exists())
			return;
		try (Stream<Path> lo_caminhos = Files.walk(Paths.get(as_diretorio))) {
			for (Path lo_caminho : (Iterable<Path>) lo_caminhos.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(lo_caminho);
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(as_diretorio, ex);
		}
	}

	/** The directory the file name is taken from. */
	public void DirectorySet(String as_diretorio) {
		is_diretorio = as_diretorio;
	}

	private String CaminhoGet() {
		return is_diretorio == null ? is_nome : new File(is_diretorio, is_nome).getPath();
	}

	/** Opens the file for reading. */
	public void Open() throws VBIFileFileNotFoundException {
		try {
			io_arquivo = new RandomAccessFile(CaminhoGet(), "r");
		} catch (FileNotFoundException ex) {
			throw new VBIFileFileNotFoundException(CaminhoGet(), ex);
		}
	}

	/** Creates the file, which must not exist yet, and opens it for writing its content. */
	public void OpenInput() throws VBIFileFileExistsException, VBIFileInputOutputException {
		try {
			if (is_diretorio != null)
				Files.createDirectories(Paths.get(is_diretorio));
			Files.createFile(Paths.get(CaminhoGet()));
			io_arquivo = new RandomAccessFile(CaminhoGet(), "rw");
		} catch (FileAlreadyExistsException ex) {
			throw new VBIFileFileExistsException(CaminhoGet(), ex);
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(CaminhoGet(), ex);
		}
	}

	public boolean Opened() {
		return io_arquivo != null;
	}

	public long LengthGet() throws VBIFileInputOutputException {
		try {
			return io_arquivo.length();
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(CaminhoGet(), ex);
		}
	}

	/** Reads up to an_tamanho bytes from an_posicao; past the end of the file it throws VBIFileEndOfFileException. */
	public byte[] Read(long an_tamanho, long an_posicao) throws VBIFileEndOfFileException, VBIFileInputOutputException {
		try {
			long ln_resto = io_arquivo.length() - an_posicao;
			if (ln_resto <= 0 && an_tamanho > 0)
				throw new VBIFileEndOfFileException(CaminhoGet(), null);
			byte[] lh_buffer = new byte[(int) Math.max(0, Math.min(an_tamanho, ln_resto))];
			io_arquivo.seek(an_posicao);
			io_arquivo.readFully(lh_buffer);
			return lh_buffer;
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(CaminhoGet(), ex);
		}
	}

	/** The next line (ISO-8859-1, without its line end), or null at the end of the file. */
	public String LineRead() throws VBIFileInputOutputException {
		try {
			if (io_leitor == null)
				io_leitor = new BufferedReader(new InputStreamReader(Channels.newInputStream(io_arquivo.getChannel()), StandardCharsets.ISO_8859_1));
			return io_leitor.readLine();
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(CaminhoGet(), ex);
		}
	}

	/** Ends the content written: forces it to the disk. */
	public void ContentClose() throws VBIFileInputOutputException {
		try {
			io_arquivo.getFD().sync();
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(CaminhoGet(), ex);
		}
	}

	public void FileClose() throws VBIFileInputOutputException {
		Close();
	}

	public void Close() throws VBIFileInputOutputException {
		try {
			if (io_arquivo != null)
				io_arquivo.close();
		} catch (IOException ex) {
			throw new VBIFileInputOutputException(CaminhoGet(), ex);
		} finally {
			io_arquivo = null;
			io_leitor = null;
		}
	}
}
