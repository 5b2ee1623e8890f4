/*
 * Stand-in for the maker's framework class lib.security.VBISecurity, written from its callers:
 * TripleDES decryption (ECB or CBC, with or without padding) and the MD5 of a file, through
 * javax.crypto and MessageDigest.
 */
package lib.security;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VBISecurity {

	public enum CIPHER_MODE { ECB, CBC }

	public enum PADDING { NoPadding, PKCS5Padding }

	private VBISecurity() {
	}

	/** Decrypts with ECB and no padding, as PIN-pad blocks are made. */
	public static byte[] TripleDESDecrypt(byte[] ah_chave, byte[] ah_dados) throws VBISecurityException {
		return TripleDESDecrypt(ah_chave, ah_dados, CIPHER_MODE.ECB, PADDING.NoPadding);
	}

	/**
	 * A key of 8 or 16 bytes is repeated to the 24 bytes of TripleDES (K1K1K1, K1K2K1); CBC starts
	 * from a zero vector.
	 */
	public static byte[] TripleDESDecrypt(byte[] ah_chave, byte[] ah_dados, CIPHER_MODE ae_modo, PADDING ae_padding) throws VBISecurityException {
		try {
			byte[] lh_chave = new byte[24];
			for (int ln_1 = 0; ln_1 < 24; ln_1++)
				lh_chave[ln_1] = ah_chave[ln_1 % ah_chave.length];
			Cipher lo_cipher = Cipher.getInstance("DESede/" + ae_modo + "/" + ae_padding);
			SecretKeySpec lo_key = new SecretKeySpec(lh_chave, "DESede");
			if (ae_modo == CIPHER_MODE.CBC)
				lo_cipher.init(Cipher.DECRYPT_MODE, lo_key, new IvParameterSpec(new byte[8]));
			else
				lo_cipher.init(Cipher.DECRYPT_MODE, lo_key);
			return lo_cipher.doFinal(ah_dados);
		} catch (GeneralSecurityException | RuntimeException ex) {
			throw new VBISecurityException("Falha ao descriptografar (TripleDES)", ex);
		}
	}

	/** The MD5 of the content of the file. */
	public static byte[] MD5Compute(String as_arquivo) throws VBISecurityException {
		try {
			return MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(as_arquivo)));
		} catch (IOException | GeneralSecurityException ex) {
			throw new VBISecurityException("Falha ao calcular o MD5 do arquivo " + as_arquivo, ex);
		}
	}
}
