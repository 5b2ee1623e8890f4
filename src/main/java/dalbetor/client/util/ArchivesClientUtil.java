package dalbetor.client.util;

import java.io.File;

/**
 * Local dos arquivos do terminal (configuracao, log, erros, dados do pinpad): o diretorio de
 * trabalho da aplicacao, onde a ativacao e a carga offline procuram os arquivos .conf.
 */
public class ArchivesClientUtil {

	private ArchivesClientUtil() {
	}

	/** Caminho do arquivo do terminal; o nome ja traz estabelecimento, loja e terminal. */
	public static String getArchive(String as_estabelecimento, String as_loja, String as_terminal, String as_arquivo) {
		// The path is relative to the process working directory, so changing that directory
		// changes where every terminal file is found.
		return new File(System.getProperty("user.dir"), as_arquivo).getPath();
	}
}
