/*
 * Saves and loads one serialized BaixaTecnica per establishment, store and terminal, in a file
 * under the relative directory .config. createDir makes that directory, save writes the object and
 * get reads it back. save and get report errors only through the log, and get returns null in that
 * case.
 */
package dalbetor.client.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

import lib.VeSUtil;
import lib.file.VBIFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.device.BaixaTecnica;

/**
 * Dados de baixa tecnica do pinpad de cada terminal, em .config/baixatecnica_[estabelecimento]_[loja]_[terminal].dat.
 */
public class BaixaTecnicaUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaixaTecnicaUtil.class);

	/**
	 * This is a relative path, so it resolves against the process working directory.
	 */
	private static final String PATH = ".config";

	private BaixaTecnicaUtil() {
	}

	private static String NomeArquivoGet(String estabelecimento, String loja, String terminal) {
		// For "1", "2" and "3" this gives .config/baixatecnica_1_2_3.dat, with the platform
		// separator.
		return new StringBuilder(PATH).append(File.separator).append("baixatecnica_").append(estabelecimento).append('_').append(loja)
			.append('_').append(terminal).append(".dat").toString();
	}

	public static void createDir(final String estabelecimento, final String loja, final String terminal) {
		File file = new File(PATH);
		try {
			// Only a newly made directory is logged; an existing directory or a failed mkdirs
			// passes silently.
			if (!file.exists() && file.mkdirs()) {
				LOGGER.info("diretorio '{}' criado com sucesso", PATH);
			}
		} catch (SecurityException e) {
			throw new RuntimeException("falha na configuracao do diretorio '" + PATH + "'.", e);
		}
	}

	/** Erros sao apenas registrados no log. */
	public static void save(final String estabelecimento, final String loja, final String terminal, final BaixaTecnica baixaTecnica) {
		// FileOutputStream does not create .config, so save needs createDir to have run first;
		// otherwise the failure is only logged.
		try (FileOutputStream fos = new FileOutputStream(NomeArquivoGet(estabelecimento, loja, terminal))) {
			fos.write(VeSUtil.ObjectToByte(baixaTecnica, false));
		} catch (Exception ex) {
			LOGGER.error("erro ao gravar o arquivo de baixa tecnica", ex);
		}
	}

	/** Devolve null quando o arquivo nao existe ou nao pode ser lido. */
	public static BaixaTecnica get(final String estabelecimento, final String loja, final String terminal) {
		String nomeArquivo = NomeArquivoGet(estabelecimento, loja, terminal);
		if (!new File(nomeArquivo).exists()) {
			return null;
		}
		try (ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(VBIFile.FileToByte(nomeArquivo)))) {
			return (BaixaTecnica) is.readObject();
		} catch (Exception ex) {
			LOGGER.error("erro ao abrir o arquivo de baixa tecnica {}", nomeArquivo, ex);
		}
		return null;
	}
}
