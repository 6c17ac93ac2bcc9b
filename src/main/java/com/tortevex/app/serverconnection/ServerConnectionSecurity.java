/*
 * Handles one encrypted request and reply at a time: getPubKeyForRequestUrl makes a new AES key,
 * keeps it, and returns it RSA-encrypted as hex for the request URL. decodeMessageUsingAES then
 * Base64-decodes a reply and decrypts it with that kept key.
 */
package com.tortevex.app.serverconnection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.tortevex.app.model.TorteVexException;
import com.tortevex.app.tools.AESTools;
import com.tortevex.app.tools.HexTools;
import com.tortevex.app.tools.RSATools;

public class ServerConnectionSecurity {

  private static final String APP_KEY = "YOUR_APP_KEY";

  /**
   * Replaced on each key request, so a reply must be decoded before the next call.
   */
  private byte[] aesKey;

  @SuppressLint("TrulyRandom")
  public String getPubKeyForRequestUrl(Context context) throws Exception {

    aesKey = AESTools.getFullKey();

    return HexTools.bytesToHex(RSATools.encrypt(context, aesKey));

  }

  public String decodeMessageUsingAES(String input) throws TorteVexException {
    byte[] aesEncrypted = Base64.decode(input, Base64.DEFAULT);
    return AESTools.decrypt(aesEncrypted, aesKey);
  }

  public static String getAppKey() {
    return APP_KEY;
  }
}
