/*
 * Builds device-based account identifiers and maps server indices to currency codes, with a
 * DES/CBC helper pair that turns text into uppercase hex and back. getAgmFreeAccount reads an
 * encrypted identifier from AGPManager's player properties. When that value is empty, it picks a
 * device identifier, encrypts it and saves the property file. Both cipher helpers return their
 * input unchanged when any step throws.
 */
package com.norlavex.platform.components;

import android.text.TextUtils;

import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.FileUtil;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AgpTools {

    /**
     * The result always equals the serial number followed by the UUID, because freeAccount only
     * takes the joined text when that text is non-empty.
     */
    public static String getAgpFreeAccount() {
        String freeAccount = "";
        String tmpFreeAccount = "";
        tmpFreeAccount += DeviceInfo.getSerialNumber() + DeviceInfo.getUuid();
        if (!TextUtils.isEmpty(tmpFreeAccount)) {
            freeAccount = tmpFreeAccount;
        }
        Logger.info("AGPTools -> getAgpFreeAccount : freeAccount = " + freeAccount);
        return freeAccount;
    }

    public static String getAgmFreeAccount() {
        String freeAccount = "";
        // A null read stays null after decryptDes and counts as empty in the checks below.
        String tmpFreeAccount = AGPManager.getInstance().getPlayerProps().get("");
        tmpFreeAccount = AgpTools.decryptDes(tmpFreeAccount);
        // Fallbacks run MAC address, then IMEI, then UUID, each only if every earlier source was
        // empty; each one writes its encrypted value back and saves the whole property set to the
        // player property file.
        if (TextUtils.isEmpty(tmpFreeAccount)) {
            tmpFreeAccount = DeviceInfo.getMacAddress();

            AGPManager.getInstance().getPlayerProps().put("", AgpTools.encryptDes(tmpFreeAccount));
            FileUtil.savePropData(AGPManager.getInstance().getPlayerPropFile().getAbsolutePath(), AGPManager.getInstance().getPlayerProps());
        }
        if (TextUtils.isEmpty(tmpFreeAccount)) {
            tmpFreeAccount = DeviceInfo.getImei();

            AGPManager.getInstance().getPlayerProps().put("", AgpTools.encryptDes(tmpFreeAccount));
            FileUtil.savePropData(AGPManager.getInstance().getPlayerPropFile().getAbsolutePath(), AGPManager.getInstance().getPlayerProps());
        }
        if (TextUtils.isEmpty(tmpFreeAccount)) {
            tmpFreeAccount = DeviceInfo.getUuid();

            AGPManager.getInstance().getPlayerProps().put("", AgpTools.encryptDes(tmpFreeAccount));
            FileUtil.savePropData(AGPManager.getInstance().getPlayerPropFile().getAbsolutePath(), AGPManager.getInstance().getPlayerProps());
        }
        Logger.info("AGPTools -> getAgmFreeAccount : freeAccount = " + tmpFreeAccount);
        return tmpFreeAccount;
    }

    /**
     * aidx must be a ServerType ordinal; for example the kr ordinal yields the KRW constant's
     * string, and an index matching none of the five listed types yields an empty string.
     */
    public static String getCurrencyCode(int aidx) {
        if (aidx == Constants.ServerType.kr.ordinal()) {
            return PlatformConstants.Currency.KRW.toString();
        } else if (aidx == Constants.ServerType.jp.ordinal()) {
            return PlatformConstants.Currency.JPY.toString();
        } else if (aidx == Constants.ServerType.us.ordinal()) {
            return PlatformConstants.Currency.USD.toString();
        } else if (aidx == Constants.ServerType.tw.ordinal()) {
            return PlatformConstants.Currency.TWD.toString();
        } else if (aidx == Constants.ServerType.cn.ordinal()) {
            return PlatformConstants.Currency.CNY.toString();
        }
        return "";
    }

    /**
     * Null and the text "null" give null, and empty input comes back as is, so none of them
     * reaches the cipher; otherwise the DES/CBC/PKCS5 ciphertext is hex-encoded by bytesToHex.
     */
    public static String encryptDes(String data) {
        if (null == data) {
            return null;
        }
        if ("".equals(data)) {
            return "";
        }
        if ("null".equals(data)) {
            return null;
        }
        String bizAppKey = "";
        String ret = data;
        try {
            // 初始化SecretKey
            DESKeySpec dks = new DESKeySpec(bizAppKey.getBytes());
            SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
            // 执行加密
            byte[] ciphertext = cipher.doFinal(data.getBytes());
            ret = bytesToHex(ciphertext);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return ret;
    }

    /**
     * There are no empty or "null" shortcuts here; odd-length or non-hex input makes hexToBytes
     * throw, and the catch returns that input unchanged.
     */
    public static String decryptDes(String data) {
        if (null == data) {
            return null;
        }
        String bizAppKey = "";
        String ret = data;
        try {
            // 初始化SecretKey
            DESKeySpec dks = new DESKeySpec(bizAppKey.getBytes());
            SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skey, iv);
            ret = new String(cipher.doFinal(hexToBytes(data.getBytes())));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return ret;
    }

    /**
     * Parses two ASCII hex digits per output byte, so "0AFF" becomes {10, -1}; odd lengths are
     * rejected because the last pair would be incomplete.
     */
    private static byte[] hexToBytes(byte[] data) {
        if (data.length % 2 != 0)
            throw new IllegalArgumentException();

        byte[] out = new byte[data.length / 2];

        for (int i = 0; i < data.length; i += 2) {
            String tmp = new String(data, i, 2);
            out[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }
        return out;
    }

    /**
     * Masking with 0xFF keeps -1 from printing as a sign-extended int, giving "ff"; single digits
     * get a leading zero, so {10, -1} becomes "0AFF".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            String b = Integer.toHexString(bytes[i] & 0xFF);
            if (b.length() == 1) {
                s.append('0');
            }
            s.append(b);
        }
        return s.toString().toUpperCase(Locale.getDefault());
    }
}
