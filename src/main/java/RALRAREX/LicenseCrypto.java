package RALRAREX;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts licence data: a licence key, or one line of an app server licence file. Each is
 * Base64 of a 16-byte IV followed by AES/CBC/PKCS5 cipher text. The AES key is the vendor's and is
 * delivered with a licensed build as the class-path resource /RALRAREX/EPM.key; without it
 * nothing decrypts.
 */
final class LicenseCrypto
{
	private static String keyPath = "/RALRAREX/EPM.key";

	private LicenseCrypto() {}

	/**
	 * Returns the plain text, or "INVALID" for anything that cannot be decrypted.
	 */
	static final String decrypt2(String encrypted)
	{
		try (InputStream keyStream = LicenseCrypto.class.getResourceAsStream(keyPath))
		{
			if (keyStream == null)
				return "INVALID";
			ByteArrayOutputStream key = new ByteArrayOutputStream();
			byte[] buffer = new byte[64];
			for (int n; (n = keyStream.read(buffer)) != -1;)
				key.write(buffer, 0, n);

			byte[] data = Base64.getDecoder().decode(encrypted.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toByteArray(), "AES"), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return "INVALID";
		}
	}
}
