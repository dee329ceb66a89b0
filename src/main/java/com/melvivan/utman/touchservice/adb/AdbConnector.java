package com.melvivan.utman.touchservice.adb;

import android.util.Base64;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

public class AdbConnector {

    private static final String pubKeyPath = ServerConfig.dataDir + "pub.key";
    private static final String privKeyPath = ServerConfig.dataDir + "priv.key";

    private static AdbBase64 createEncoder() {
        return new AdbBase64() {
            @Override
            public String encodeToString(byte[] data) {
                return Base64.encodeToString(data, Base64.DEFAULT);
            }
        };
    }

    private static AdbCrypto loadOrGenerateKeyPair() throws IOException, NoSuchAlgorithmException {
        AdbCrypto keyPair;
        File pubFile = new File(pubKeyPath);
        File privFile = new File(privKeyPath);
        if (pubFile.exists() && privFile.exists()) {
            try {
                keyPair = AdbCrypto.loadAdbKeyPair(createEncoder(), privFile, pubFile);
            } catch (IOException | InvalidKeySpecException | NoSuchAlgorithmException e) {
                keyPair = null;
            }
        } else {
            keyPair = null;
        }

        if (keyPair == null) {
            keyPair = AdbCrypto.generateAdbKeyPair(createEncoder());
            keyPair.saveAdbKeyPair(privFile, pubFile);
            MelvivanLog.info("AdbActive", "Generated new keypair");
        } else {
            MelvivanLog.info("AdbActive", "Loaded existing keypair");
        }
        return keyPair;
    }

    public static Boolean isSocketOpen() {
        Socket socket;
        try {
            socket = new Socket("127.0.0.1", 7888);
        } catch (IOException e) {
            MelvivanLog.info("AdbActive", "is socket open: false");
            return false;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // the port was reachable, a failed close does not change the result
        }
        MelvivanLog.info("AdbActive", "is socket open: true");
        return true;
    }

    public static void runHinitScript() throws IOException {
        AdbCrypto keyPair;
        try {
            keyPair = loadOrGenerateKeyPair();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            throw new IOException();
        }

        Socket socket;
        AdbConnection adb;
        try {
            MelvivanLog.info("AdbActive", "Socket connecting...");
            socket = new Socket("127.0.0.1", 7888);
            MelvivanLog.info("AdbActive", "Socket connected");

            adb = AdbConnection.create(socket, keyPair);
            MelvivanLog.info("AdbActive", "ADB connecting...");
            adb.connect();
            MelvivanLog.info("AdbActive", "ADB connected");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            throw new IOException();
        }
        try {
            AdbStream stream = adb.open("shell:");
            stream.write("sh /sdcard/datas/hinit.sh &\n");
            stream.write("exit\n");

            Thread.sleep(2000);
            adb.close();
            MelvivanLog.info("AdbActive", "execute hinit.sh script");
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

}
