/*
 * RSA helpers. genKeyPair creates a 1024-bit key pair and stores URL-safe, unwrapped Base64 of the
 * encoded public key under 0 and of the private key under 1 in a static map. encrypt takes a
 * Base64 X.509 public key and returns URL-safe Base64 ciphertext of the UTF-8 text. decrypt
 * reverses this with a Base64 PKCS#8 private key.
 */
package com.jd.loginSdk.common;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA非对称加密工具类
 */
public class RsaUtils {

    /**
     * 说明:秘钥对 0-公钥,1-秘钥
     */
    private static Map<Integer, String> keyMap = new HashMap<Integer, String>();


    /**
     * 随机生成密钥对
     *
     * @throws NoSuchAlgorithmException
     */
    public static void genKeyPair() throws NoSuchAlgorithmException {
        // KeyPairGenerator类用于生成公钥和私钥对，基于RSA算法生成对象
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
        // 初始化密钥对生成器，密钥大小为1024位
        keyPairGen.initialize(1024, new SecureRandom());
        // 生成一个密钥对，保存在keyPair中
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // 得到私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // 得到公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // NO_WRAP keeps the Base64 text on one line, and URL_SAFE uses - and _ in place of + and
        // /.
        String publicKeyString = new String(android.util.Base64.encode(publicKey.getEncoded(), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE));
        // 得到私钥字符串
        String privateKeyString = new String(android.util.Base64.encode(privateKey.getEncoded(), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE));
        // 将公钥和私钥保存到Map
        //0表示公钥
        keyMap.put(0, publicKeyString);
        //1表示私钥
        keyMap.put(1, privateKeyString);
    }

    /**
     * RSA公钥加密
     *
     * @param str       加密字符串
     * @param publicKey 公钥
     * @return 密文
     * @throws Exception 加密过程中的异常信息
     */
    public static String encrypt(String str, String publicKey) throws Exception {
        //base64编码的公钥
        byte[] decoded = Base64Util.decode(publicKey);
        // The key bytes must be an X.509 SubjectPublicKeyInfo encoding, the form
        // publicKey.getEncoded() yields in genKeyPair.
        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        //RSA加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // PKCS#1 padding takes 11 bytes, so a 1024-bit (128-byte) key encrypts at most 117 bytes
        // of UTF-8 text in one call; longer input makes doFinal throw.
        return new String(android.util.Base64.encode(cipher.doFinal(str.getBytes("UTF-8")), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE));
    }

    /**
     * RSA私钥解密
     *
     * @param str        加密字符串
     * @param privateKey 私钥
     * @return 明文
     * @throws Exception 解密过程中的异常信息
     */
    public static String decrypt(String str, String privateKey) throws Exception {
        //64位解码加密后的字符串
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(privateKey)) {
            // Empty ciphertext or an empty key returns an empty string instead of throwing.
            return "";
        }
        byte[] base64Str = android.util.Base64.decode(str.getBytes("UTF-8"), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE);
        // The private key must be PKCS#8 bytes in the same URL-safe, unwrapped Base64 form that
        // genKeyPair writes.
        byte[] inputByte = android.util.Base64.decode(privateKey, android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE);
        // base64编码的私钥
        RSAPrivateKey priKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(inputByte));
        //RSA解密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        // Decodes with the platform default charset, which is UTF-8 on Android and so matches the
        // bytes encrypt took.
        return new String(cipher.doFinal(base64Str));
    }
}
