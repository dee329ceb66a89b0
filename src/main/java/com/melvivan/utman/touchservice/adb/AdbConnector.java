package com.melvivan.utman.touchservice.adb;

import android.util.Base64;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import app.touch.pl;
import app.touch.pm;
import app.touch.pn;
import app.touch.pq;

public class AdbConnector {

    private static final String pubKeyPath = ServerConfig.dataDir + "pub.key";
    private static final String privKeyPath = ServerConfig.dataDir + "priv.key";

    private static pl createEncoder() {
        return new pl() {
            @Override
            public String a(byte[] data) {
                return Base64.encodeToString(data, Base64.DEFAULT);
            }
        };
    }

    private static pn loadOrGenerateKeyPair() throws IOException, NoSuchAlgorithmException {
        pn keyPair;
        File pubFile = new File(pubKeyPath);
        File privFile = new File(privKeyPath);
        if (pubFile.exists() && privFile.exists()) {
            try {
                keyPair = pn.a(createEncoder(), privFile, pubFile);
            } catch (IOException | InvalidKeySpecException | NoSuchAlgorithmException e) {
                keyPair = null;
            }
        } else {
            keyPair = null;
        }

        if (keyPair == null) {
            keyPair = pn.a(createEncoder());
            keyPair.a(privFile, pubFile);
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
        pn keyPair;
        try {
            keyPair = loadOrGenerateKeyPair();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            throw new IOException();
        }

        Socket socket;
        pm adb;
        try {
            MelvivanLog.info("AdbActive", "Socket connecting...");
            socket = new Socket("127.0.0.1", 7888);
            MelvivanLog.info("AdbActive", "Socket connected");

            adb = pm.a(socket, keyPair);
            MelvivanLog.info("AdbActive", "ADB connecting...");
            adb.a();
            MelvivanLog.info("AdbActive", "ADB connected");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            throw new IOException();
        }
        try {
            pq stream = adb.a("shell:");
            stream.a("sh /sdcard/datas/hinit.sh &\n");
            stream.a("exit\n");

            Thread.sleep(2000);
            adb.close();
            MelvivanLog.info("AdbActive", "execute hinit.sh script");
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

}
