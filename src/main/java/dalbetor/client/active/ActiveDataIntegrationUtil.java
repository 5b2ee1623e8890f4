/*
 * Keeps one ActiveDataIntegration in .config/active.dat, relative to the working directory, and
 * reads it back. createDir must have made the directory before save, or opening the file fails and
 * save only logs it. get returns null when the file is missing or unreadable.
 */
package dalbetor.client.active;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

import lib.VeSUtil;
import lib.file.VBIFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveDataIntegrationUtil{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ActiveDataIntegrationUtil.class);
	
	
	private static final String PATH = ".config";
	private static final String FILE_NAME = "active.dat";
	
	/**
	 * The three arguments are not used; mkdir creates only the last level, and a false result is
	 * neither logged nor thrown.
	 */
	public static void createDir(final String estabelecimento,final String loja,final String terminal) {
		File file = new File(PATH);
		if(!file.exists())
			try {
				if(file.mkdir()) {
					LOGGER.info("diretorio '.config' criado com sucesso");
				}
			}catch(SecurityException e) {
				throw new RuntimeException("falha na configuracao do diretorio '.config'.",e);
		}
	}
	
	/**
	 * Only activeDataIntegration is used; each call replaces any earlier file.
	 */
	public static void save(final String estabelecimento,final String loja,final String terminal,final ActiveDataIntegration activeDataIntegration) {
		try {
			String nomeArquivo = new StringBuilder(PATH)
										.append(File.separator)
										.append(FILE_NAME)
										.toString();
			
			byte[] objetoSerializado = VeSUtil.ObjectToByte(activeDataIntegration, false);
			try(FileOutputStream fos = new FileOutputStream(nomeArquivo)){
				fos.write(objetoSerializado);
			}
		}catch(Exception ex) {
			LOGGER.error("erro ao gravar o arquivo de {}",FILE_NAME);
		}
	}
	
	public static ActiveDataIntegration get() {
		try {
			File file = new File(new StringBuilder(PATH)
										.append(File.separator)
										.append(FILE_NAME)
										.toString());
			if(!file.exists()) {
				return null;
			}
			String nomeArquivo = new StringBuilder(PATH)
					.append(File.separator)
					.append(FILE_NAME)
					.toString();
			byte[] data = VBIFile.FileToByte(nomeArquivo);
			try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
				ObjectInputStream is = new ObjectInputStream(in);
				// The bytes are read as a Java serialization stream, so a different class or an
				// incompatible serialVersionUID ends in the catch below with a null result.
				ActiveDataIntegration baixaTecnica = (ActiveDataIntegration)is.readObject();
				is.close();
				return baixaTecnica;
			}
		}catch(Exception ex) {
			LOGGER.error("erro ao abrir o arquivo de {}",FILE_NAME,ex);
		}
		return null;
	}
}
