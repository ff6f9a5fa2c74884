/*
 * Reversible per-character shift used to hide a text asset. main and encodeFile read a local file,
 * drop comment and blank lines, and raise each character by its index mod 5. The result is written
 * as UTF-8. At runtime getEncryptProperty reads the asset as UTF-8 and lowers each character by
 * the same amount, restoring the kept lines. Both directions must use the same i%5 rule and
 * charset, or the round trip breaks.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.app.Application;

import com.huawei.tep.utils.TransLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description
 * 资源文件加解密工具
 */

public class AssetCryptUtil {


    private static final String INPUT_FILE_PATH = "C:\\Users\\devuser\\Desktop\\project\\source\\";
    private static final String OUTPUT_FILE_PATH = "C:\\Users\\devuser\\Desktop\\project\\output\\";


    private static final String CONFIG_PROPERTIES = "aas_cert.pem";


    /**
     * Character i is raised by i%5, so offsets cycle 0,1,2,3,4. For example, "abcdef" becomes
     * "acegif", since f at index 5 gets offset 0 again. The char cast wraps modulo 65536.
     */
    private static String builder2Encode(String src){

        StringBuilder outputBuilder = new StringBuilder();

        long pwdLength = src.length();
        char a;
        for (int i = 0;i < pwdLength;i++){
            a = (char) (src.charAt(i) + (i%5));//加密核心代码，在此设置加密规则
            outputBuilder.append(a);
        }
        System.out.println("=========encode string======================");
        System.out.print("AA..:\\" + outputBuilder.toString());
        return outputBuilder.toString();
    }

    /**
     * Exact inverse of builder2Encode: "acegif" lowers to "abcdef". Wrapping below zero mirrors
     * the wrap on encoding.
     */
    private static String getEString(String src){
        StringBuilder outputBuilder = new StringBuilder();

        long pwdLength = src.length();
        char a;
        for (int i = 0;i < pwdLength;i++){
            a = (char) (src.charAt(i) - (i%5));
            outputBuilder.append(a);
        }

        return outputBuilder.toString();
    }



    /**
     * Returns false without writing when the source is missing, or when reading or generateFile
     * fails. generateFile's wrapped RuntimeException is caught here.
     */
    private static boolean encodeFile(String srcFile,String outputName){

        File file = new File(srcFile);
        try {
            if (!file.exists()) {
                return false;
            } else {

                StringBuilder builder = new StringBuilder();

                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                String lineStr = null;
                while ((lineStr = reader.readLine()) != null) {
                    // The trim is used only for the test. Kept lines are appended untrimmed, each
                    // followed by '\n', so a non-empty result always ends in a newline.
                    if(lineStr.trim().startsWith("#") || "".equals(lineStr.trim())){
                        continue;
                    }
                    builder.append(lineStr);
                    builder.append('\n');
                }
                } finally {
                    reader.close();
                }

                System.out.print("AA..:" + builder.toString());
                String out = builder2Encode(builder.toString());
                generateFile(out,outputName);

                return true;
            }

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Both branches end with the parent directories made and an empty new file. An existing file
     * is deleted first, so output is never appended to old content. A name with no parent
     * directory makes getParent() null and fails, and any failure is rethrown unchecked.
     */
    private static void generateFile(String content,String fileName){

        try {
            File file = new File(fileName);
            if(!file.exists()){  //如果文件不存在
                File f1= new File(file.getParent());
                f1.mkdirs();
                file.createNewFile();   //创建文件
            }
            else{


                file.delete();
                File f1= new File(file.getParent());
                f1.mkdirs();
                file.createNewFile();   //创建文件

            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = content.getBytes("UTF-8");
            fos.write(buf);
            fos.close();  //关闭数据流
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the whole asset into memory in 1024-byte chunks, decodes it as UTF-8 and reverses the
     * shift. Returns null when the asset cannot be opened or read.
     */
    public static String getEncryptProperty(Application application,String filePath){


        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            inputStream = application.getAssets().open(filePath);
            bos = new ByteArrayOutputStream();

            byte[] bts = new byte[1024];
            int amt = 0;
            while((amt = inputStream.read(bts, 0, bts.length)) != -1) {

                bos.write(bts, 0, amt);
            }
            TransLogger.i("getEncryptProperty", "load file encode start...");
            String output = getEString(new String(bos.toByteArray(),"UTF-8"));
            TransLogger.i("getEncryptProperty", "load file encode end...");
            return output;

        } catch (IOException e) {
            TransLogger.i("getEncryptProperty", "load file encode end..." + e.toString());
            e.printStackTrace();
        }finally {
            try {
                if(inputStream != null){
                    inputStream.close();
                }

                if(bos != null){
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Encodes the named file from the input directory into a same-named file in the output
     * directory and prints whether it succeeded.
     */
    public static void main(String[] args) {

        String fileName ="aas_cert.pem";
        String outName ="aas_cert.pem";
        boolean output = encodeFile(INPUT_FILE_PATH + fileName,OUTPUT_FILE_PATH + outName);

        System.out.println("result-------" + output);
    }

}
