/*
 * Static helpers for an Android app: they name and create image files in folders taken from
 * PubData, write, read, delete and size files, turn content URIs into paths, check connectivity,
 * hash files with MD5, and open a file in another app by the MIME type of its extension. The only
 * shared state is MIME_MapTable, filled once by the static initializer and read by openFile.
 * genEditFile and genCompressEditFile pass a generated name to getEmptyFile, which first runs
 * createFolders. openFile goes through getExtensionName and the table, getFileMD5 ends in
 * bytesToHexString, and deleteDirectory calls deleteFileNoThrow and itself. Most failures come
 * back as null, false or an empty string rather than as exceptions.
 */
package com.dalvovio.i2wenwen.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.models.PubData;
import com.lzy.imagepicker.util.ProviderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FileUtils {

    /**
     * 取图片名称，年月日时分秒毫秒格式
     */
    public static String getImageName() {
        // The pattern gives 4 digits of year, 2 each of month, day, hour, minute and second, and 3
        // of milliseconds, 17 digits in all. Locale.US keeps them ASCII digits whatever the device
        // locale is. Two calls in the same millisecond return the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // Gives "I2D" plus 17 digits plus ".JPG". openFile looks the extension up in lower case.
        return "I2D" + format.format(new Date()) + ".JPG";
    }

    /**
     * 取压缩图片名称
     */
    public static String getCompressImageName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // Uses the same 17-digit stamp as getImageName, but no extension is appended, so the name
        // is only the prefix plus the digits.
        return "I2DCompress" + format.format(new Date());
    }

    /**
     * 拍照生成图片文件
     */
    public static File createImageFile() {
        // This format uses the device's default locale, unlike the Locale.US formats above. The
        // trailing underscore separates the date and time from the digits that createTempFile
        // inserts before the suffix.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        try {
            // createTempFile creates a new, empty file on disk in the external storage root, with
            // a unique name made of the prefix, generated digits and ".jpg". The file therefore
            // already exists when it is returned.
            return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStorageDirectory());
        } catch (IOException ex) {
            // Any I/O failure, such as storage that is missing or not writable, is reported as
            // null, so callers must check the result before they use it.
            return null;
        }
    }

    /**
     * 创建目录
     */
    public static Boolean createFolders() {
        // Each of the four PubData folders is created together with any missing parents, and an
        // existing folder is left as it is. mkdirs results are not checked, so a folder that could
        // not be created still leads to true. False comes only from an exception.
        try {
            File folder;

            folder = new File(PubData.DefDir_TEMP);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            folder = new File(PubData.DefDir_JS);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            folder = new File(PubData.DefDir_DRAFT);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            folder = new File(PubData.DefDir_DOC);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 生成图片文件
     *
     * @param savePath 保存路径
     */
    public static File genEditFile(String savePath) {
        // The returned File only names a path under savePath; nothing is written to disk. The
        // result is null when savePath does not exist.
        return FileUtils.getEmptyFile(savePath, FileUtils.getImageName());
    }

    /**
     * 生成压缩图片文件用
     *
     * @param savePath 保存路径
     */
    public static File genCompressEditFile(String savePath) {
        // Same as genEditFile, except that the name comes from getCompressImageName and so has no
        // extension.
        return FileUtils.getEmptyFile(savePath, FileUtils.getCompressImageName());
    }

    /**
     * 生成文件
     *
     * @param dirPath  文件夹路径
     * @param fileName 文件名称
     */
    public static File getEmptyFile(String dirPath, String fileName) {
        File dest;
        // createFolders runs on every call, so the PubData folders exist before the path is built.
        // It returns false only after an exception, and in that case no File is returned.
        if (FileUtils.createFolders()) {
            dest = new File(dirPath);
            // dirPath itself is not created here. If it is still absent after createFolders, null
            // is returned rather than a path inside a missing folder. The file inside is neither
            // created nor checked, so an existing file with that name is returned as it is.
            if (dest.exists()) {
                dest = new File(dest, fileName);
                return dest;
            }
        }
        return null;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     */
    public static boolean deleteFileNoThrow(String filePath) {
        boolean result = false;

        try {
            File file = new File(filePath);

            // Returns true only when the file existed and delete succeeded. A missing file gives
            // false. A null path makes the File constructor throw NullPointerException, which is
            // caught and also gives false. For a directory, File.delete removes it only when it is
            // empty.
            if (file.exists()) {
                result = file.delete();
            }
        } catch (NullPointerException ex) {
            result = false;
        }

        return result;
    }

    /**
     * 保存文件
     *
     * @param filePath 文件路径
     * @param bitmap   图片对象
     */
    public static boolean saveBitmap(String filePath, Bitmap bitmap) {
        FileOutputStream fOut;

        File file = new File(filePath);

        try {
            // The result of createNewFile is not checked: an existing file is kept, and
            // FileOutputStream then truncates it. If the parent folder is missing, an IOException
            // is thrown and the method returns false before any compression.
            file.createNewFile();

            fOut = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // PNG is lossless, so compress ignores the quality of 100. The method returns true
            // only when compress reports success and the stream is flushed and closed without
            // error.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            return written;
        } catch (IOException e) {
            // When flush or close throws, the trace is printed and false is returned, even if
            // compress had succeeded.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 取SD卡文件夹大小
     *
     * @param file 文件夹
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;

        try {
            // Adds up the lengths of regular files at every depth; the entries of the directories
            // themselves add nothing. listFiles returns null for a plain file or an unreadable
            // folder, so fileList.length throws NullPointerException. That is caught here, so such
            // a call returns what it had summed so far, which is 0 at that level. Example: a
            // folder holding a 100-byte file and a subfolder with a 50-byte file yields 150.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);

                } else {
                    size += fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }

    /**
     * 格式化文件大小(MB)
     *
     * @param size size
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 twice and truncates toward zero. For example, 1572864 bytes gives 1.5,
        // printed as "1MB", and anything under 1048576 bytes gives "0MB". Because the parameter is
        // a double, the long from getFolderSize converts to it directly.
        return (int) (size / 1024.0 / 1024.0) + "MB";
    }

    /**
     * 检测网络是否是开启的
     */
    public static boolean isConnect(Context context) {
        // Returns true only when there is an active network, its info reports connected and its
        // state is CONNECTED. A missing service, no active network or any exception gives false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // 当前网络是连接的
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        // 当前所连接的网络可用
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 写文件到文件SDCARD
     *
     * @param filepath 文件名称
     * @param wtext    要写入的内容
     */
    public static boolean writeFileSdcard(String filepath, String wtext) {
        boolean result = false;
        FileOutputStream fireout = null;
        try {
            // 存在删除文件
            File fs = new File(filepath);
            // An existing file is deleted first, then recreated by FileOutputStream. Its parent
            // folder must already exist; otherwise the constructor throws, the exception is caught
            // and false is returned.
            if (fs.exists()) {
                fs.delete();
            }
            // 建立数据由内存流入硬盘
            fireout = new FileOutputStream(filepath);
            // getBytes with no charset uses the platform default, which is UTF-8 on Android and
            // matches the UTF-8 reader in readFileSdcard. A null wtext throws NullPointerException
            // here, which is caught, and false is returned.
            fireout.write(wtext.getBytes());
            fireout.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读出文件
     *
     * @param filepath 文件名称
     */
    public static String readFileSdcard(String filepath) {
        String result = "";

        try {
            File fs = new File(filepath);
            // A missing file yields the empty string without opening anything.
            if (fs.exists()) {
                FileInputStream netin = new FileInputStream(filepath);
                InputStreamReader inr = new InputStreamReader(netin, "UTF-8");
                BufferedReader br = new BufferedReader(inr);

                String strLine;
                // readLine strips line terminators and the loop joins lines with no separator. For
                // example, a file holding "a\nb\n" is returned as "ab". If an error happens
                // partway through, the text read so far is returned.
                while ((strLine = br.readLine()) != null) {
                    result += strLine;
                }

                br.close();
                inr.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 通过URI取真实路径(非URL)
     *
     * @param contentUri uri
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

        String result;
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            // Reads the "_data" column of the first row only. Without a row or that column the
            // uri's path is used, as for no cursor.
            int idx = cursor.getColumnIndex("_data");
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();
        }

        return result;
    }

    /**
     * 删除指定目录下的所有文件和子目录
     *
     * @param filePath 目录路径
     */
    public static boolean deleteDirectory(String filePath) {
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }

        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path or a path that is a regular file gives false, and nothing is deleted.
            return false;
        }

        // flag starts true, so an empty directory yields true.
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Only the contents are removed; dirFile itself is never deleted. Each subdirectory is
        // emptied by the recursion and then deleted here.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                // The first file that cannot be deleted ends the loop with false. Entries already
                // deleted stay deleted, and later ones are left in place.
                flag = deleteFileNoThrow(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else {
                // The && stops a subdirectory from being removed unless its recursive emptying
                // succeeded. Example: deleteDirectory("/a") with /a/b/c.txt recurses into b,
                // deletes c.txt, then deletes b and returns true, while /a itself remains.
                flag = deleteDirectory(files[i].getAbsolutePath()) && files[i].delete();
                if (!flag) {
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * 取得文件扩展名
     *
     * @param filename 文件名称
     */
    public static String getExtensionName(String filename) {
        // Examples: "photo.JPG" gives "JPG", "archive.tar.gz" gives "gz", and "name." or "name" is
        // returned whole because no character follows a dot. null and "" are returned as they are.
        // With a full path, a dot in a folder name counts: "/sdcard/v1.2/readme" gives "2/readme".
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // The second test requires at least one character after the last dot.
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }


    // -----------------------------------------------------
    // 操作文件MIME
    // -----------------------------------------------------
    private static final HashMap<String, String> MIME_MapTable;

    static {
        // Keys are lower-case extensions without the dot, and openFile lowercases before looking
        // one up. A repeated put replaces the earlier value, so "wmv", first mapped to an audio
        // type, ends as "video/x-ms-wmv". The repeated "3gp", "gif", "gtar" and "gz" entries store
        // the same value again.
        MIME_MapTable = new HashMap<>();

        MIME_MapTable.put("3gp", "video/3gpp");
        MIME_MapTable.put("3gp", "video/3gpp");
        MIME_MapTable.put("3gpp", "video/3gpp");
        MIME_MapTable.put("aac", "audio/x-mpeg");
        MIME_MapTable.put("amr", "audio/x-mpeg");

        MIME_MapTable.put("apk", "application/vnd.android.package-archive");
        MIME_MapTable.put("avi", "video/x-msvideo");
        MIME_MapTable.put("aab", "application/x-authoware-bin");
        MIME_MapTable.put("aam", "application/x-authoware-map");
        MIME_MapTable.put("aas", "application/x-authoware-seg");
        MIME_MapTable.put("ai", "application/postscript");

        MIME_MapTable.put("aif", "audio/x-aiff");
        MIME_MapTable.put("aifc", "audio/x-aiff");
        MIME_MapTable.put("aiff", "audio/x-aiff");
        MIME_MapTable.put("als", "audio/x-alpha5");
        MIME_MapTable.put("amc", "application/x-mpeg");
        MIME_MapTable.put("ani", "application/octet-stream");
        MIME_MapTable.put("asc", "text/plain");
        MIME_MapTable.put("asd", "application/astound");
        MIME_MapTable.put("asf", "video/x-ms-asf");
        MIME_MapTable.put("asn", "application/astound");
        MIME_MapTable.put("asp", "application/x-asap");
        MIME_MapTable.put("asx", "video/x-ms-asf");
        MIME_MapTable.put("au", "audio/basic");
        MIME_MapTable.put("avb", "application/octet-stream");
        MIME_MapTable.put("awb", "audio/amr-wb");

        MIME_MapTable.put("bcpio", "application/x-bcpio");
        MIME_MapTable.put("bld", "application/bld");
        MIME_MapTable.put("bld2", "application/bld2");
        MIME_MapTable.put("bpk", "application/octet-stream");
        MIME_MapTable.put("bz2", "application/x-bzip2");
        MIME_MapTable.put("bin", "application/octet-stream");
        MIME_MapTable.put("bmp", "image/bmp");

        MIME_MapTable.put("c", "text/plain");
        MIME_MapTable.put("class", "application/octet-stream");
        MIME_MapTable.put("conf", "text/plain");
        MIME_MapTable.put("cpp", "text/plain");

        MIME_MapTable.put("cal", "image/x-cals");
        MIME_MapTable.put("ccn", "application/x-cnc");
        MIME_MapTable.put("cco", "application/x-cocoa");
        MIME_MapTable.put("cdf", "application/x-netcdf");
        MIME_MapTable.put("cgi", "magnus-internal/cgi");
        MIME_MapTable.put("chat", "application/x-chat");
        MIME_MapTable.put("clp", "application/x-msclip");
        MIME_MapTable.put("cmx", "application/x-cmx");
        MIME_MapTable.put("co", "application/x-cult3d-object");
        MIME_MapTable.put("cod", "image/cis-cod");
        MIME_MapTable.put("cpio", "application/x-cpio");
        MIME_MapTable.put("cpt", "application/mac-compactpro");
        MIME_MapTable.put("crd", "application/x-mscardfile");
        MIME_MapTable.put("csh", "application/x-csh");
        MIME_MapTable.put("csm", "chemical/x-csml");
        MIME_MapTable.put("csml", "chemical/x-csml");
        MIME_MapTable.put("css", "text/css");
        MIME_MapTable.put("cur", "application/octet-stream");

        MIME_MapTable.put("doc", "application/msword");
        MIME_MapTable.put("dcm", "x-lml/x-evm");
        MIME_MapTable.put("dcr", "application/x-director");
        MIME_MapTable.put("dcx", "image/x-dcx");
        MIME_MapTable.put("dhtml", "text/html");
        MIME_MapTable.put("dir", "application/x-director");
        MIME_MapTable.put("dll", "application/octet-stream");
        MIME_MapTable.put("dmg", "application/octet-stream");
        MIME_MapTable.put("dms", "application/octet-stream");
        MIME_MapTable.put("dot", "application/x-dot");
        MIME_MapTable.put("dvi", "application/x-dvi");
        MIME_MapTable.put("dwf", "drawing/x-dwf");
        MIME_MapTable.put("dwg", "application/x-autocad");
        MIME_MapTable.put("dxf", "application/x-autocad");
        MIME_MapTable.put("dxr", "application/x-director");

        MIME_MapTable.put("ebk", "application/x-expandedbook");
        MIME_MapTable.put("emb", "chemical/x-embl-dl-nucleotide");
        MIME_MapTable.put("embl", "chemical/x-embl-dl-nucleotide");
        MIME_MapTable.put("eps", "application/postscript");
        MIME_MapTable.put("epub", "application/epub+zip");
        MIME_MapTable.put("eri", "image/x-eri");
        MIME_MapTable.put("es", "audio/echospeech");
        MIME_MapTable.put("esl", "audio/echospeech");
        MIME_MapTable.put("etc", "application/x-earthtime");
        MIME_MapTable.put("etx", "text/x-setext");
        MIME_MapTable.put("evm", "x-lml/x-evm");
        MIME_MapTable.put("evy", "application/x-envoy");
        MIME_MapTable.put("exe", "application/octet-stream");

        MIME_MapTable.put("fh4", "image/x-freehand");
        MIME_MapTable.put("fh5", "image/x-freehand");
        MIME_MapTable.put("fhc", "image/x-freehand");
        MIME_MapTable.put("fif", "image/fif");
        MIME_MapTable.put("fm", "application/x-maker");
        MIME_MapTable.put("fpx", "image/x-fpx");
        MIME_MapTable.put("fvi", "video/isivideo");
        MIME_MapTable.put("flv", "video/x-msvideo");

        MIME_MapTable.put("gau", "chemical/x-gaussian-input");
        MIME_MapTable.put("gca", "application/x-gca-compressed");
        MIME_MapTable.put("gdb", "x-lml/x-gdb");
        MIME_MapTable.put("gif", "image/gif");
        MIME_MapTable.put("gps", "application/x-gps");
        MIME_MapTable.put("gtar", "application/x-gtar");
        MIME_MapTable.put("gz", "application/x-gzip");
        MIME_MapTable.put("gif", "image/gif");
        MIME_MapTable.put("gtar", "application/x-gtar");
        MIME_MapTable.put("gz", "application/x-gzip");

        MIME_MapTable.put("h", "text/plain");
        MIME_MapTable.put("hdf", "application/x-hdf");
        MIME_MapTable.put("hdm", "text/x-hdml");
        MIME_MapTable.put("hdml", "text/x-hdml");
        MIME_MapTable.put("htm", "text/html");
        MIME_MapTable.put("html", "text/html");
        MIME_MapTable.put("hlp", "application/winhlp");
        MIME_MapTable.put("hqx", "application/mac-binhex40");
        MIME_MapTable.put("hts", "text/html");
        MIME_MapTable.put("ice", "x-conference/x-cooltalk");
        MIME_MapTable.put("ico", "application/octet-stream");
        MIME_MapTable.put("ief", "image/ief");
        MIME_MapTable.put("ifm", "image/gif");
        MIME_MapTable.put("ifs", "image/ifs");
        MIME_MapTable.put("imy", "audio/melody");
        MIME_MapTable.put("ins", "application/x-net-install");
        MIME_MapTable.put("ips", "application/x-ipscript");
        MIME_MapTable.put("ipx", "application/x-ipix");
        MIME_MapTable.put("it", "audio/x-mod");
        MIME_MapTable.put("itz", "audio/x-mod");
        MIME_MapTable.put("ivr", "i-world/i-vrml");

        MIME_MapTable.put("j2k", "image/j2k");
        MIME_MapTable.put("jad", "text/vnd.sun.j2me.app-descriptor");
        MIME_MapTable.put("jam", "application/x-jam");
        MIME_MapTable.put("jnlp", "application/x-java-jnlp-file");
        MIME_MapTable.put("jpe", "image/jpeg");
        MIME_MapTable.put("jpz", "image/jpeg");
        MIME_MapTable.put("jwc", "application/jwc");
        MIME_MapTable.put("jar", "application/java-archive");
        MIME_MapTable.put("java", "text/plain");
        MIME_MapTable.put("jpeg", "image/jpeg");
        MIME_MapTable.put("jpg", "image/jpeg");
        MIME_MapTable.put("js", "application/x-javascript");

        MIME_MapTable.put("kjx", "application/x-kjx");
        MIME_MapTable.put("lak", "x-lml/x-lak");
        MIME_MapTable.put("latex", "application/x-latex");
        MIME_MapTable.put("lcc", "application/fastman");
        MIME_MapTable.put("lcl", "application/x-digitalloca");
        MIME_MapTable.put("lcr", "application/x-digitalloca");
        MIME_MapTable.put("lgh", "application/lgh");
        MIME_MapTable.put("lha", "application/octet-stream");
        MIME_MapTable.put("lml", "x-lml/x-lml");
        MIME_MapTable.put("lmlpack", "x-lml/x-lmlpack");
        MIME_MapTable.put("log", "text/plain");
        MIME_MapTable.put("lsf", "video/x-ms-asf");
        MIME_MapTable.put("lsx", "video/x-ms-asf");
        MIME_MapTable.put("lzh", "application/x-lzh ");

        MIME_MapTable.put("m13", "application/x-msmediaview");
        MIME_MapTable.put("m14", "application/x-msmediaview");
        MIME_MapTable.put("m15", "audio/x-mod");
        MIME_MapTable.put("m3u", "audio/x-mpegurl");
        MIME_MapTable.put("m3url", "audio/x-mpegurl");
        MIME_MapTable.put("ma1", "audio/ma1");
        MIME_MapTable.put("ma2", "audio/ma2");
        MIME_MapTable.put("ma3", "audio/ma3");
        MIME_MapTable.put("ma5", "audio/ma5");
        MIME_MapTable.put("man", "application/x-troff-man");
        MIME_MapTable.put("map", "magnus-internal/imagemap");
        MIME_MapTable.put("mbd", "application/mbedlet");
        MIME_MapTable.put("mct", "application/x-mascot");
        MIME_MapTable.put("mdb", "application/x-msaccess");
        MIME_MapTable.put("mdz", "audio/x-mod");
        MIME_MapTable.put("me", "application/x-troff-me");
        MIME_MapTable.put("mel", "text/x-vmel");
        MIME_MapTable.put("mi", "application/x-mif");
        MIME_MapTable.put("mid", "audio/midi");
        MIME_MapTable.put("midi", "audio/midi");
        MIME_MapTable.put("m4a", "audio/mp4a-latm");
        MIME_MapTable.put("m4b", "audio/mp4a-latm");
        MIME_MapTable.put("m4p", "audio/mp4a-latm");
        MIME_MapTable.put("m4u", "video/vnd.mpegurl");
        MIME_MapTable.put("m4v", "video/x-m4v");
        MIME_MapTable.put("mov", "video/quicktime");
        MIME_MapTable.put("mp2", "audio/x-mpeg");
        MIME_MapTable.put("mp3", "audio/x-mpeg");
        MIME_MapTable.put("mp4", "video/mp4");
        MIME_MapTable.put("mpc", "application/vnd.mpohun.certificate");
        MIME_MapTable.put("mpe", "video/mpeg");
        MIME_MapTable.put("mpeg", "video/mpeg");
        MIME_MapTable.put("mpg", "video/mpeg");
        MIME_MapTable.put("mpg4", "video/mp4");
        MIME_MapTable.put("mpga", "audio/mpeg");
        MIME_MapTable.put("msg", "application/vnd.ms-outlook");
        MIME_MapTable.put("mif", "application/x-mif");
        MIME_MapTable.put("mil", "image/x-cals");
        MIME_MapTable.put("mio", "audio/x-mio");
        MIME_MapTable.put("mmf", "application/x-skt-lbs");
        MIME_MapTable.put("mng", "video/x-mng");
        MIME_MapTable.put("mny", "application/x-msmoney");
        MIME_MapTable.put("moc", "application/x-mocha");
        MIME_MapTable.put("mocha", "application/x-mocha");
        MIME_MapTable.put("mod", "audio/x-mod");
        MIME_MapTable.put("mof", "application/x-yumekara");
        MIME_MapTable.put("mol", "chemical/x-mdl-molfile");
        MIME_MapTable.put("mop", "chemical/x-mopac-input");
        MIME_MapTable.put("movie", "video/x-sgi-movie");
        MIME_MapTable.put("mpn", "application/vnd.mophun.application");
        MIME_MapTable.put("mpp", "application/vnd.ms-project");
        MIME_MapTable.put("mps", "application/x-mapserver");
        MIME_MapTable.put("mrl", "text/x-mrml");
        MIME_MapTable.put("mrm", "application/x-mrm");
        MIME_MapTable.put("ms", "application/x-troff-ms");
        MIME_MapTable.put("mts", "application/metastream");
        MIME_MapTable.put("mtx", "application/metastream");
        MIME_MapTable.put("mtz", "application/metastream");
        MIME_MapTable.put("mzv", "application/metastream");

        MIME_MapTable.put("nar", "application/zip");
        MIME_MapTable.put("nbmp", "image/nbmp");
        MIME_MapTable.put("nc", "application/x-netcdf");
        MIME_MapTable.put("ndb", "x-lml/x-ndb");
        MIME_MapTable.put("ndwn", "application/ndwn");
        MIME_MapTable.put("nif", "application/x-nif");
        MIME_MapTable.put("nmz", "application/x-scream");
        MIME_MapTable.put("nokia-op-logo", "image/vnd.nok-oplogo-color");
        MIME_MapTable.put("npx", "application/x-netfpx");
        MIME_MapTable.put("nsnd", "audio/nsnd");
        MIME_MapTable.put("nva", "application/x-neva1");

        MIME_MapTable.put("oda", "application/oda");
        MIME_MapTable.put("oom", "application/x-atlasMate-plugin");
        MIME_MapTable.put("ogg", "audio/ogg");
        MIME_MapTable.put("pac", "audio/x-pac");
        MIME_MapTable.put("pae", "audio/x-epac");
        MIME_MapTable.put("pan", "application/x-pan");
        MIME_MapTable.put("pbm", "image/x-portable-bitmap");
        MIME_MapTable.put("pcx", "image/x-pcx");
        MIME_MapTable.put("pda", "image/x-pda");
        MIME_MapTable.put("pdb", "chemical/x-pdb");
        MIME_MapTable.put("pdf", "application/pdf");
        MIME_MapTable.put("pfr", "application/font-tdpfr");
        MIME_MapTable.put("pgm", "image/x-portable-graymap");
        MIME_MapTable.put("pict", "image/x-pict");
        MIME_MapTable.put("pm", "application/x-perl");
        MIME_MapTable.put("pmd", "application/x-pmd");
        MIME_MapTable.put("png", "image/png");
        MIME_MapTable.put("pnm", "image/x-portable-anymap");
        MIME_MapTable.put("pnz", "image/png");
        MIME_MapTable.put("pot", "application/vnd.ms-powerpoint");
        MIME_MapTable.put("ppm", "image/x-portable-pixmap");
        MIME_MapTable.put("pps", "application/vnd.ms-powerpoint");
        MIME_MapTable.put("ppt", "application/vnd.ms-powerpoint");

        MIME_MapTable.put("pqf", "application/x-cprplayer");
        MIME_MapTable.put("pqi", "application/cprplayer");
        MIME_MapTable.put("prc", "application/x-prc");
        MIME_MapTable.put("proxy", "application/x-ns-proxy-autoconfig");
        MIME_MapTable.put("prop", "text/plain");
        MIME_MapTable.put("ps", "application/postscript");
        MIME_MapTable.put("ptlk", "application/listenup");
        MIME_MapTable.put("pub", "application/x-mspublisher");
        MIME_MapTable.put("pvx", "video/x-pv-pvx");

        MIME_MapTable.put("qcp", "audio/vnd.qcelp");
        MIME_MapTable.put("qt", "video/quicktime");
        MIME_MapTable.put("qti", "image/x-quicktime");
        MIME_MapTable.put("qtif", "image/x-quicktime");

        MIME_MapTable.put("r3t", "text/vnd.rn-realtext3d");
        MIME_MapTable.put("ra", "audio/x-pn-realaudio");
        MIME_MapTable.put("ram", "audio/x-pn-realaudio");
        MIME_MapTable.put("ras", "image/x-cmu-raster");
        MIME_MapTable.put("rdf", "application/rdf+xml");
        MIME_MapTable.put("rf", "image/vnd.rn-realflash");
        MIME_MapTable.put("rgb", "image/x-rgb");
        MIME_MapTable.put("rlf", "application/x-richlink");
        MIME_MapTable.put("rm", "audio/x-pn-realaudio");
        MIME_MapTable.put("rmf", "audio/x-rmf");
        MIME_MapTable.put("rmm", "audio/x-pn-realaudio");
        MIME_MapTable.put("rnx", "application/vnd.rn-realplayer");
        MIME_MapTable.put("roff", "application/x-troff");
        MIME_MapTable.put("rp", "image/vnd.rn-realpix");
        MIME_MapTable.put("rpm", "audio/x-pn-realaudio-plugin");
        MIME_MapTable.put("rt", "text/vnd.rn-realtext");
        MIME_MapTable.put("rte", "x-lml/x-gps");
        MIME_MapTable.put("rtf", "application/rtf");
        MIME_MapTable.put("rtg", "application/metastream");
        MIME_MapTable.put("rtx", "text/richtext");
        MIME_MapTable.put("rv", "video/vnd.rn-realvideo");
        MIME_MapTable.put("rwc", "application/x-rogerwilco");
        MIME_MapTable.put("rar", "application/x-rar-compressed");
        MIME_MapTable.put("rc", "text/plain");
        MIME_MapTable.put("rmvb", "audio/x-pn-realaudio");

        MIME_MapTable.put("s3m", "audio/x-mod");
        MIME_MapTable.put("s3z", "audio/x-mod");
        MIME_MapTable.put("sca", "application/x-supercard");
        MIME_MapTable.put("scd", "application/x-msschedule");
        MIME_MapTable.put("sdf", "application/e-score");
        MIME_MapTable.put("sea", "application/x-stuffit");
        MIME_MapTable.put("sgm", "text/x-sgml");
        MIME_MapTable.put("sgml", "text/x-sgml");
        MIME_MapTable.put("shar", "application/x-shar");
        MIME_MapTable.put("shtml", "magnus-internal/parsed-html");
        MIME_MapTable.put("shw", "application/presentations");
        MIME_MapTable.put("si6", "image/si6");
        MIME_MapTable.put("si7", "image/vnd.stiwap.sis");
        MIME_MapTable.put("si9", "image/vnd.lgtwap.sis");
        MIME_MapTable.put("sis", "application/vnd.symbian.install");
        MIME_MapTable.put("sit", "application/x-stuffit");
        MIME_MapTable.put("skd", "application/x-koan");
        MIME_MapTable.put("skm", "application/x-koan");
        MIME_MapTable.put("skp", "application/x-koan");
        MIME_MapTable.put("skt", "application/x-koan");
        MIME_MapTable.put("slc", "application/x-salsa");
        MIME_MapTable.put("smd", "audio/x-smd");
        MIME_MapTable.put("smi", "application/smil");
        MIME_MapTable.put("smil", "application/smil");
        MIME_MapTable.put("smp", "application/studiom");
        MIME_MapTable.put("smz", "audio/x-smd");
        MIME_MapTable.put("sh", "application/x-sh");
        MIME_MapTable.put("snd", "audio/basic");
        MIME_MapTable.put("spc", "text/x-speech");
        MIME_MapTable.put("spl", "application/futuresplash");
        MIME_MapTable.put("spr", "application/x-sprite");
        MIME_MapTable.put("sprite", "application/x-sprite");
        MIME_MapTable.put("sdp", "application/sdp");
        MIME_MapTable.put("spt", "application/x-spt");
        MIME_MapTable.put("src", "application/x-wais-source");
        MIME_MapTable.put("stk", "application/hyperstudio");
        MIME_MapTable.put("stm", "audio/x-mod");
        MIME_MapTable.put("sv4cpio", "application/x-sv4cpio");
        MIME_MapTable.put("sv4crc", "application/x-sv4crc");
        MIME_MapTable.put("svf", "image/vnd");
        MIME_MapTable.put("svg", "image/svg-xml");
        MIME_MapTable.put("svh", "image/svh");
        MIME_MapTable.put("svr", "x-world/x-svr");
        MIME_MapTable.put("swf", "application/x-shockwave-flash");
        MIME_MapTable.put("swfl", "application/x-shockwave-flash");

        MIME_MapTable.put("t", "application/x-troff");
        MIME_MapTable.put("tad", "application/octet-stream");
        MIME_MapTable.put("talk", "text/x-speech");
        MIME_MapTable.put("tar", "application/x-tar");
        MIME_MapTable.put("taz", "application/x-tar");
        MIME_MapTable.put("tbp", "application/x-timbuktu");
        MIME_MapTable.put("tbt", "application/x-timbuktu");
        MIME_MapTable.put("tcl", "application/x-tcl");
        MIME_MapTable.put("tex", "application/x-tex");
        MIME_MapTable.put("texi", "application/x-texinfo");
        MIME_MapTable.put("texinfo", "application/x-texinfo");
        MIME_MapTable.put("tgz", "application/x-tar");
        MIME_MapTable.put("thm", "application/vnd.eri.thm");
        MIME_MapTable.put("tif", "image/tiff");
        MIME_MapTable.put("tiff", "image/tiff");
        MIME_MapTable.put("tki", "application/x-tkined");
        MIME_MapTable.put("tkined", "application/x-tkined");
        MIME_MapTable.put("toc", "application/toc");
        MIME_MapTable.put("toy", "image/toy");
        MIME_MapTable.put("tr", "application/x-troff");
        MIME_MapTable.put("trk", "x-lml/x-gps");
        MIME_MapTable.put("trm", "application/x-msterminal");
        MIME_MapTable.put("tsi", "audio/tsplayer");
        MIME_MapTable.put("tsp", "application/dsptype");
        MIME_MapTable.put("tsv", "text/tab-separated-values");
        MIME_MapTable.put("ttf", "application/octet-stream");
        MIME_MapTable.put("ttz", "application/t-time");
        MIME_MapTable.put("txt", "text/plain");

        MIME_MapTable.put("ult", "audio/x-mod");
        MIME_MapTable.put("ustar", "application/x-ustar");
        MIME_MapTable.put("uu", "application/x-uuencode");
        MIME_MapTable.put("uue", "application/x-uuencode");

        MIME_MapTable.put("vcd", "application/x-cdlink");
        MIME_MapTable.put("vcf", "text/x-vcard");
        MIME_MapTable.put("vdo", "video/vdo");
        MIME_MapTable.put("vib", "audio/vib");
        MIME_MapTable.put("viv", "video/vivo");
        MIME_MapTable.put("vivo", "video/vivo");
        MIME_MapTable.put("vmd", "application/vocaltec-media-desc");
        MIME_MapTable.put("vmf", "application/vocaltec-media-file");
        MIME_MapTable.put("vmi", "application/x-dreamcast-vms-info");
        MIME_MapTable.put("vms", "application/x-dreamcast-vms");
        MIME_MapTable.put("vox", "audio/voxware");
        MIME_MapTable.put("vqe", "audio/x-twinvq-plugin");
        MIME_MapTable.put("vqf", "audio/x-twinvq");
        MIME_MapTable.put("vql", "audio/x-twinvq");
        MIME_MapTable.put("vre", "x-world/x-vream");
        MIME_MapTable.put("vrml", "x-world/x-vrml");
        MIME_MapTable.put("vrt", "x-world/x-vrt");
        MIME_MapTable.put("vrw", "x-world/x-vream");
        MIME_MapTable.put("vts", "workbook/formulaone");

        MIME_MapTable.put("wax", "audio/x-ms-wax");
        MIME_MapTable.put("wbmp", "image/vnd.wap.wbmp");
        MIME_MapTable.put("web", "application/vnd.xara");
        MIME_MapTable.put("wav", "audio/x-wav");
        MIME_MapTable.put("wma", "audio/x-ms-wma");
        MIME_MapTable.put("wmv", "audio/x-ms-wmv");
        MIME_MapTable.put("wi", "image/wavelet");
        MIME_MapTable.put("wis", "application/x-InstallShield");
        MIME_MapTable.put("wm", "video/x-ms-wm");
        MIME_MapTable.put("wmd", "application/x-ms-wmd");
        MIME_MapTable.put("wmf", "application/x-msmetafile");
        MIME_MapTable.put("wml", "text/vnd.wap.wml");
        MIME_MapTable.put("wmlc", "application/vnd.wap.wmlc");
        MIME_MapTable.put("wmls", "text/vnd.wap.wmlscript");
        MIME_MapTable.put("wmlsc", "application/vnd.wap.wmlscriptc");
        MIME_MapTable.put("wmlscript", "text/vnd.wap.wmlscript");
        MIME_MapTable.put("wmv", "video/x-ms-wmv");
        MIME_MapTable.put("wmx", "video/x-ms-wmx");
        MIME_MapTable.put("wmz", "application/x-ms-wmz");
        MIME_MapTable.put("wpng", "image/x-up-wpng");
        MIME_MapTable.put("wps", "application/vnd.ms-works");
        MIME_MapTable.put("wpt", "x-lml/x-gps");
        MIME_MapTable.put("wri", "application/x-mswrite");
        MIME_MapTable.put("wrl", "x-world/x-vrml");
        MIME_MapTable.put("wrz", "x-world/x-vrml");
        MIME_MapTable.put("ws", "text/vnd.wap.wmlscript");
        MIME_MapTable.put("wsc", "application/vnd.wap.wmlscriptc");
        MIME_MapTable.put("wv", "video/wavelet");
        MIME_MapTable.put("wvx", "video/x-ms-wvx");
        MIME_MapTable.put("wxl", "application/x-wxl");

        MIME_MapTable.put("x-gzip", "application/x-gzip");
        MIME_MapTable.put("xar", "application/vnd.xara");
        MIME_MapTable.put("xbm", "image/x-xbitmap");
        MIME_MapTable.put("xdm", "application/x-xdma");
        MIME_MapTable.put("xdma", "application/x-xdma");
        MIME_MapTable.put("xdw", "application/vnd.fujixerox.docuworks");
        MIME_MapTable.put("xht", "application/xhtml+xml");
        MIME_MapTable.put("xhtm", "application/xhtml+xml");
        MIME_MapTable.put("xhtml", "application/xhtml+xml");
        MIME_MapTable.put("xla", "application/vnd.ms-excel");
        MIME_MapTable.put("xlc", "application/vnd.ms-excel");
        MIME_MapTable.put("xll", "application/x-excel");
        MIME_MapTable.put("xlm", "application/vnd.ms-excel");
        MIME_MapTable.put("xls", "application/vnd.ms-excel");
        MIME_MapTable.put("xlt", "application/vnd.ms-excel");
        MIME_MapTable.put("xlw", "application/vnd.ms-excel");
        MIME_MapTable.put("xm", "audio/x-mod");
        MIME_MapTable.put("xml", "text/xml");
        MIME_MapTable.put("xmz", "audio/x-mod");
        MIME_MapTable.put("xpi", "application/x-xpinstall");
        MIME_MapTable.put("xpm", "image/x-xpixmap");
        MIME_MapTable.put("xsit", "text/xml");
        MIME_MapTable.put("xsl", "text/xml");
        MIME_MapTable.put("xul", "text/xul");
        MIME_MapTable.put("xwd", "image/x-xwindowdump");
        MIME_MapTable.put("xyz", "chemical/x-pdb");

        MIME_MapTable.put("yz1", "application/x-yz1");

        MIME_MapTable.put("z", "application/x-compress");
        MIME_MapTable.put("zac", "application/x-zaurus-zac");
        MIME_MapTable.put("zip", "application/zip");

        MIME_MapTable.put("", "*/*");
    }

    /**
     * 用代开方式打开文件
     *
     * @param filePath 文件路径
     */
    public static void openFile(Context context, File filePath) {
        // 文件扩展名
        String extname = getExtensionName(filePath.getAbsolutePath()).toLowerCase(Locale.US);

        // MIME 类型
        String mimeType = "*/*";
        if (MIME_MapTable.containsKey(extname)) {
            mimeType = MIME_MapTable.get(extname);
        }

        try {
            Intent intent = new Intent();
            // NEW_TASK allows starting the activity from a context that is not an Activity, such
            // as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving app read access to the content uri that FileProvider produces
            // on newer releases.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);

            // 设置intent的data属性和type属性
            Uri uriData;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uriData = FileProvider.getUriForFile(context, ProviderUtil.getFileProviderName(context), filePath);
            } else {
                uriData = Uri.fromFile(filePath);
            }

            intent.setDataAndType(uriData, mimeType);

            // 跳转
            context.startActivity(intent);
            Intent.createChooser(intent, context.getString(R.string.open_file1));
        } catch (Exception ex) {
            // Any failure, including ActivityNotFoundException when no app handles ACTION_VIEW for
            // the type or the FileProvider error above, shows a short toast and nothing else.
            Toast.makeText(context, context.getString(R.string.open_file5), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取文件MD5
     *
     * @param file 文件
     */
    public static String getFileMD5(File file) {
        // Missing paths and directories give null before any reading is done.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest;
        byte buffer[] = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");

            FileInputStream in = new FileInputStream(file);
            // Reads up to 1024 bytes at a time and passes only the len bytes actually read, so a
            // short last chunk is hashed without leftover bytes from the previous read.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A missing algorithm or a read error gives null rather than a partial hash.
            return null;
        }

        // An MD5 digest is 16 bytes, so the result is 32 lower-case hex characters.
        return bytesToHexString(digest.digest());
    }

    /**
     * byte数组转HEX格式
     *
     * @param src byte数组
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array gives null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255. For example, byte -1 becomes
            // 255, printed "ff", and byte 10 becomes "a", padded to "0a" by the check below.
            int value = src[i] & 0xFF;
            String hv = Integer.toHexString(value);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

}
