/*
 * Encrypts image files with DES into basedir/assets at build time, and gives runtime code the
 * reverse steps. main clears basedir/assets, then runs encrypt over three source directories.
 * encrypt writes each file's ciphertext under the name encryptName gives it. At runtime,
 * decryptName maps an asset name back to its plain name and decodeFile turns an asset stream back
 * into plain bytes. Every method builds its key from the same Base64 string literal with
 * Cipher.getInstance("DES"). On standard providers that means ECB with PKCS5 padding, so a given
 * plain name always encrypts to the same asset name.
 */
package com.belrevik.swansnobleslwp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Build-time helper. It rebuilds basedir/assets from encrypted copies of the source images and
 * also encrypts their file names, so runtime code finds them with decryptName and reads them with
 * decodeFile.
 */
public class Ncdr {
    /**
     * Set only by main. encryptOrDecrypt builds its output path from it, so encrypt and decrypt
     * need main to have run first in the same process.
     */
    private static String basedir;

    public static void main(String[] args) throws Throwable {
        // args[0] is the module directory. Every path below is joined with forward slashes, which
        // work on every OS.
        basedir = args[0];
        // Children are removed before the directory itself, so stale encrypted files from an
        // earlier run never survive.
        deleteDirectory(new File(basedir + "/assets"));
        // Recreated empty because FileOutputStream in encryptOrDecrypt cannot create a missing
        // parent directory.
        new File(basedir + "/assets").mkdir();
        try {
            // listFiles returns null when this sibling directory does not exist; the loop then
            // throws NullPointerException and the catch skips this source. Any other Exception
            // also ends the loop for the rest of this directory.
            for (File file : new File(new File(basedir).getParent() + "/assets").listFiles()) {
                encrypt(new String(Base64.getDecoder().decode("eXRxZTdvYnllNw==")), file);
            }
        } catch (Exception e) {
        }
        try {
            // Second source, the sibling drawable directory. Only a NullPointerException from a
            // missing directory is swallowed here; other failures leave main.
            for (File file : new File(new File(basedir).getParent() + "/drawable").listFiles()) {
                encrypt(new String(Base64.getDecoder().decode("eXRxZTdvYnllNw==")), file);
            }
        } catch (NullPointerException e) {
        }
        try {
            // Only files whose names lack "launcher" are taken, so launcher icons stay as ordinary
            // resources.
            for (File file : new File(basedir + "/res/drawable").listFiles()) {
                if (!file.getName().contains("launcher")) {
                    encrypt(new String(Base64.getDecoder().decode("eXRxZTdvYnllNw==")), file);
                    // The original is removed only after its encrypted copy is written. A failing
                    // encrypt throws before this line, so that file is kept.
                    file.delete();
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public static void encrypt(String key, File file) throws Throwable {
        encryptOrDecrypt(key, Cipher.ENCRYPT_MODE, file);
    }

    /**
     * The decrypted output keeps the input's file name unchanged; it is not passed through
     * decryptName.
     */
    public static void decrypt(String key, File file) throws Throwable {
        encryptOrDecrypt(key, Cipher.DECRYPT_MODE, file);
    }

    /**
     * Builds a fresh DES key and cipher on every call, then branches on mode. Encryption reads the
     * whole plain file through the cipher into memory and then writes it out. Decryption reads the
     * whole ciphertext first, then pushes it through a CipherOutputStream. In both cases the
     * output goes to basedir/assets.
     */
    private static void encryptOrDecrypt(String key, int mode, File file) throws Throwable {
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        if (mode == Cipher.ENCRYPT_MODE) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            FileInputStream inputStream = new FileInputStream(file);
            CipherInputStream cipherIn = new CipherInputStream(inputStream, cipher);
            // CipherInputStream runs doFinal at end of stream, so the returned bytes include the
            // final padded block. A 10-byte file, for example, gives 16 bytes.
            byte[] bytes = getBytes(cipherIn);
            cipherIn.close();
            inputStream.close();
            // The stored name is the encrypted name, so runtime code must use encryptName or
            // decryptName to match assets.
            File outputFile = new File(basedir + "/assets/" + encryptName(file.getName()));
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } else if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            FileInputStream inputStream = new FileInputStream(file);
            byte[] bytes = getBytes(inputStream);
            inputStream.close();
            File outputFile = new File(basedir + "/assets/" + file.getName());
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            CipherOutputStream cipherOut = new CipherOutputStream(outputStream, cipher);
            cipherOut.write(bytes);
            cipherOut.flush();

            // Closing runs doFinal, which writes the last block with the padding stripped and
            // closes the file stream. flush alone leaves that block unwritten.
            cipherOut.close();
        }
    }

    /**
     * Encrypts the UTF-8 bytes of name and returns them as URL-safe Base64. For example, a 12-byte
     * name pads to 16 cipher bytes, which encode to 24 characters ending in "==". Setup failures
     * are only printed.
     */
    public static String encryptName(String name) {
        byte[] encoded = null;
        Cipher encryptionCipher = null;
        try {
            DESKeySpec ks = new DESKeySpec(new String(Base64.getDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(ks);
            encryptionCipher = Cipher.getInstance("DES");
            encryptionCipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        byte[] decoded = null;
        try {
            decoded = name.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            encoded = encryptionCipher.doFinal(decoded);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // The URL-safe alphabet uses "-" and "_" instead of "+" and "/", so the result never
        // contains a path separator.
        return Base64.getUrlEncoder().encodeToString(encoded);
    }

    /**
     * Reverses encryptName. It returns "" instead of throwing when name is not URL-safe Base64,
     * when its decoded length is not a multiple of 8, or when the padding check fails. Asset names
     * that were not made by encryptName therefore map to "".
     */
    public static String decryptName(String name) {
        Cipher decryptionCipher = null;
        try {
            DESKeySpec ks = new DESKeySpec(new String(Base64.getDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(ks);
            decryptionCipher = Cipher.getInstance("DES");
            decryptionCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        byte[] encoded;
        try {
            // An asset name holding a character outside the URL-safe alphabet, such as a space,
            // fails to decode here.
            encoded = Base64.getUrlDecoder().decode(name);
        } catch (IllegalArgumentException e) {
            return "";
        }

        byte[] decoded = null;
        try {
            // A 20-byte input, which is not a whole number of 8-byte blocks, ends in
            // IllegalBlockSizeException and so returns "".
            decoded = decryptionCipher.doFinal(encoded);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return "";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return "";
        }

        try {
            return new String(decoded, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Deletes a directory tree depth-first, because File.delete fails on a directory that still
     * has entries. Files are deleted directly, and subdirectories are handled by recursion.
     */
    private static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory())
                        deleteDirectory(files[i]);
                    else
                        files[i].delete();
                }
            }
        }
        // Returns false when path did not exist. File.delete also reports false if some child
        // could not be removed.
        return path.delete();
    }

    /**
     * Reads the whole encrypted stream into memory, decrypts it with the same key as encryptName,
     * and returns the plain bytes. Any exception is printed and leaves the result null. The stream
     * is closed only on the success path.
     */
    public static byte[] decodeFile(InputStream inputStream) {
        byte[] returnArray = null;
        try {
            DESKeySpec ks = new DESKeySpec(new String(Base64.getDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(ks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = getBytes(inputStream);
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();

            // The decrypted bytes collect in bOut, and close flushes the final block with the
            // padding removed.
            CipherOutputStream cos = new CipherOutputStream(bOut, cipher);

            cos.write(bytes);
            cos.flush();
            cos.close();

            returnArray = new byte[1024];
            int read;
            while ((read = inputStream.read(returnArray, 0, 1024)) != -1) {
                bOut.write(returnArray, 0, read);
            }
            inputStream.close();
            returnArray = bOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnArray;
    }

    /**
     * Reads a stream fully into a new array. A ByteArrayInputStream is read in one call of
     * available() bytes, which for that class is exactly the count left. Other streams are copied
     * in 1024-byte chunks until read returns -1, so a 2500-byte stream takes three reads plus the
     * final -1.
     */
    public static byte[] getBytes(InputStream in) throws IOException {
        if (in instanceof ByteArrayInputStream) {
            int n = in.available();
            byte[] bytes = new byte[n];
            in.read(bytes, 0, n);
            return bytes;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int read;
            while ((read = in.read(bytes, 0, 1024)) != -1) {
                out.write(bytes, 0, read);
            }
            return out.toByteArray();
        }
    }
}
