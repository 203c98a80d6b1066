/*
 * Generates a new RSA key pair on each call and returns it in a map, with the public key under
 * "RSAPublicKey" and the private key under "RSAPrivateKey". Callers cast the values back to their
 * key types.
 */
package com.rentaren.xinwen.utils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

/**
 * RSA 工具类
 */
public class RSAUtils {
    /**
     * 生成一对 1024 位的密钥
     */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put("RSAPublicKey", keyPair.getPublic());
        keyMap.put("RSAPrivateKey", keyPair.getPrivate());
        return keyMap;
    }
}
