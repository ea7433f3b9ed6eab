/*
 * Encrypts password strings with one lazily built, shared Cipher set up for PBEWithMD5AndDES
 * encryption from a fixed password, salt and iteration count, and returns the result as Base64
 * text with no line breaks. encryptPassword fetches the instance through getInstance, which builds
 * and initializes it once under a class lock, then delegates to the synchronized internal method.
 */
package abs.itemdispense.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Utility class for encrypting password/s.<br>
 * Uses a lazily created shared instance<br>
 *
 */
public class ABSCripto {
	
	private static ABSCripto absCripto;
	private Cipher pwdEncoderCipher = null;
	
	public static synchronized ABSCripto getInstance() throws Exception{
		if(absCripto==null){
			absCripto = new ABSCripto();
			absCripto.initCipherForPWDInternal();
		}
		return absCripto;
	}
	
	private void initCipherForPWDInternal() throws Exception{
		initCipherForPWDInternal("PBEWithMD5AndDES",new byte[] {
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
			},542);
	}
	
	private void initCipherForPWDInternal(String transformation,byte[] salt,int iterationCount) throws Exception{
		char[] pwd = "PASSWORD".toCharArray();
		PBEKeySpec pbeKeySpec = new PBEKeySpec(pwd);
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey key = keyFac.generateSecret(pbeKeySpec);
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt,iterationCount);
		pwdEncoderCipher = Cipher.getInstance(transformation);
		pwdEncoderCipher.init(Cipher.ENCRYPT_MODE,key,pbeParamSpec);
		Cipher dcipher = Cipher.getInstance(transformation);
		dcipher.init(Cipher.DECRYPT_MODE, key,pbeParamSpec);
	}
	
	/**
	 * Synchronized because every call shares one Cipher; doFinal returns it to its initialized
	 * state, so it can be reused for the next password. Null and empty input come back unchanged.
	 */
	private synchronized String encryptPasswordInternal(String passwd) throws Exception{
		if(passwd==null || "".equals(passwd)){
			return passwd;
		}
		byte[] utf8 = passwd.getBytes("UTF8");
		byte[] enc = pwdEncoderCipher.doFinal(utf8);
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}
	
	public static String  encryptPassword(String passwd) throws Exception{
		ABSCripto absCripto = getInstance();
		return absCripto.encryptPasswordInternal(passwd);
	}
}
