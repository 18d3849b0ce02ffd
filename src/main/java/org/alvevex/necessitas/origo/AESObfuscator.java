package org.alvevex.necessitas.origo;

import android.util.Base64;

import app.license.Obfuscator;
import app.license.ValidationException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the values the app keeps in preferences (the licence SDK's cache, the product key),
 * keyed by a seed of the app and the device, so the stored text is unreadable elsewhere.
 */
class AESObfuscator
  implements Obfuscator
{
  /**
   * The 32-byte SHA-256 digest of the seed. cipher reads both halves of it, so it must stay
   * exactly 32 bytes long.
   */
  private final byte[] m_hash;

  AESObfuscator(String szSeed)
  {
    try
    {
      m_hash = MessageDigest.getInstance("SHA-256").digest(szSeed.getBytes(StandardCharsets.UTF_8));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private Cipher cipher(int nMode) throws GeneralSecurityException
  {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // Bytes 0 to 15 form a 128-bit AES key and bytes 16 to 31 the IV. A new Cipher per call means
    // no cipher state is shared between calls.
    cipher.init(nMode, new SecretKeySpec(m_hash, 0, 16, "AES"), new IvParameterSpec(m_hash, 16, 16));
    return cipher;
  }

  public String obfuscate(String value)
  {
    try
    {
      return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String unobfuscate(String obfuscated) throws ValidationException
  {
    try
    {
      return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
    catch (GeneralSecurityException | IllegalArgumentException e)
    {
      // Malformed Base64 (IllegalArgumentException from decode) and a padding or key mismatch are
      // all reported the same way, as ValidationException.
      throw new ValidationException(e.getMessage());
    }
  }
}
