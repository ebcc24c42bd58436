/*
 * Saves content passed in from a page to storage. A run asks for storage permission when it is
 * missing, derives a random file name from a data URL's MIME type when none is given, strips the
 * data URL header, and writes through AppConfig.download under filePrefix. It can rename the file
 * with a content hash, then shows the saved path and hands the file to the media scanner. Both
 * switch branches run the same steps, so the mode value does not change the outcome.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Random;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebViewActivity;
import config.AppConfig;
import hash.HashHelper;
import media.MediaScanner;
import compat.PermissionHelper;

import app.browser.shell.R;

import util.ToastHelper;

public final class DownloadTask implements Runnable {

    public final String url;
    public final String fileName;
    public final Context context;
    /**
     * Chooses a switch branch in run; 0 and every other value take identical steps.
     */
    public final int mode;

    public DownloadTask(Context context, String fileName, String url, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public void run() {
        String alphabet = StringDecoder.decode(decodeText(""));
        String randomPrefix = StringDecoder.decode(decodeText(""));
        String filePrefix = StringDecoder.decode(decodeText(""));
        String DATA_TOO_MUCH = StringDecoder.decode(decodeText(""));
        String PATH = StringDecoder.decode(decodeText(""));
        String url = this.url;
        String INVALID_TYPE = StringDecoder.decode(decodeText(""));
        String REQUESTED_PERMISSION = StringDecoder.decode(decodeText(""));
        String fileName = this.fileName;
        String STRING_DATA = StringDecoder.decode(decodeText(""));
        String CHECKED_PERMISSION = StringDecoder.decode(decodeText(""));
        String tempSeparator = StringDecoder.decode(decodeText(""));
        // Length of the random part of a generated name; each character comes from the first 36
        // characters of alphabet, so alphabet must hold at least 36.
        int randomLength = 4;
        String data;
        String ext;

        switch (mode){

            case 0:

                try{

                    // The permission request is not awaited; checkStoragePermission below alone
                    // decides whether this run saves anything.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (PermissionHelper
                                .checkPermission(context, CHECKED_PERMISSION) != PackageManager.PERMISSION_GRANTED)
                            PermissionHelper.requestPermissions((Activity) context, new String[]{
                                    REQUESTED_PERMISSION,
                                    CHECKED_PERMISSION
                            });
                    }

                    // context must be a WebViewActivity; any other Context throws
                    // ClassCastException, and the catch at the end turns that into the general
                    // toast.
                    if (((WebViewActivity) context).checkStoragePermission()) {

                        // An empty name makes the URL be read as a data URL, with the MIME type
                        // taken between the first ':' and the first ';'; e.g.
                        // "data:image/png;base64,AAA" gives "image/png", which MimeTypeMap maps to
                        // "png".
                        if (fileName.equals("")) {
                            data = url.substring(0, url.indexOf(";"));
                            data = data.substring(url.indexOf(":") + 1);

                            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(data);

                            // An unknown MIME type ends the run with a toast before anything is
                            // written.
                            if (ext == null) {
                                ToastHelper.show(context, INVALID_TYPE);
                                return;
                            } else {
                                // The name becomes randomPrefix, four random characters, a dot and
                                // the extension, e.g. randomPrefix + "k3x9" + ".png".
                                Random random = new Random();
                                StringBuilder sb = new StringBuilder(randomLength);
                                for (int i = 0; i < randomLength; i++)
                                    sb.append(alphabet.charAt(random.nextInt(36)));

                                fileName = new StringBuilder(randomPrefix
                                         + sb)
                                         .append(".")
                                         .append(ext).toString();
                            }
                        }

                        // Names without a dot, with directory parts, or equal to "." or "..", are
                        // refused with a toast; e.g. "../x.png" and "a/b.png" both fail
                        // isPlainName.
                        if (fileName.contains(".") && isPlainName(fileName)) {
                            // Everything up to and including the first comma is dropped, leaving a
                            // data URL's payload; e.g. "data:image/png;base64,AAA" becomes "AAA".
                            // A URL without a comma is passed on whole.
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                }
                                catch (OutOfMemoryError memoryError){
                                    ToastHelper.show(context, DATA_TOO_MUCH);
                                    return;
                                }
                            }

                            // The target directory and any missing parents are created before the
                            // write.
                            File downloadDir = new File(PATH);
                            if (!downloadDir.exists())
                                downloadDir.mkdirs();

                            // From here the path used for writing, hashing, the toast and the
                            // media scan is filePrefix followed by the name.
                            fileName = filePrefix + fileName;

                            AppConfig.download(url, fileName);

                            // When the name ends with tempSeparator, the file is renamed so that
                            // text becomes a dot plus the hash of the written file; String.replace
                            // changes every occurrence, not only the trailing one.
                            if (fileName.endsWith(tempSeparator )){
                                new HashHelper(context);
                                String hash = HashHelper.computeHash(new File(fileName) );
                                String newfileName = fileName.replace(tempSeparator ,
                                                                      "." + hash);
                                File newfile = new File(fileName);
                                newfile.renameTo(new File(newfileName));
                                fileName = newfileName;
                            }

                            // The path shown is the full prefixed one, after any hash rename.
                            ToastHelper.show(
                                    context,
                                    String.format(
                                            context.getString(R.string.download_saved),
                                            fileName
                                    )
                            );

                            File file = new File(fileName);
                            MediaScanner.scan(context, file);
                        }
                        else ToastHelper.show(context, INVALID_TYPE);
                    }
                }catch(
                Exception e){
                    // Any other exception ends here, including a URL with no ';' when a name must
                    // be derived, since substring(0, -1) throws.
                    ToastHelper.show(context, STRING_DATA);
                }

                break;
            // Repeats the mode-0 steps line for line; a change to one branch must be copied to the
            // other, or the modes diverge.
            default:

                try{
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (PermissionHelper
                                .checkPermission(context, CHECKED_PERMISSION) != PackageManager.PERMISSION_GRANTED)
                            PermissionHelper.requestPermissions((Activity) context, new String[]{
                                    REQUESTED_PERMISSION,
                                    CHECKED_PERMISSION
                            });
                    }

                    if (((WebViewActivity) context).checkStoragePermission()) {

                        if (fileName.equals("")) {
                            data = url.substring(0, url.indexOf(";"));
                            data = data.substring(url.indexOf(":") + 1);

                            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(data);

                            if (ext == null) {
                                ToastHelper.show(context, INVALID_TYPE);
                                return;
                            } else {
                                Random random = new Random();
                                StringBuilder sb = new StringBuilder(randomLength);
                                for (int i = 0; i < randomLength; i++)
                                    sb.append(alphabet.charAt(random.nextInt(36)));

                                fileName = new StringBuilder(randomPrefix
                                        + sb)
                                        .append(".")
                                        .append(ext).toString();
                            }
                        }

                        if (fileName.contains(".") && isPlainName(fileName))
                        {
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                }
                                catch (OutOfMemoryError memoryError){
                                    ToastHelper.show(context, DATA_TOO_MUCH);
                                    return;
                                }
                            }

                            File downloadDir = new File(PATH);
                            if (!downloadDir.exists())
                                downloadDir.mkdirs();

                            fileName = filePrefix + fileName;

                            AppConfig.download(url, fileName);

                            if (fileName.endsWith(tempSeparator )){
                                new HashHelper(context);
                                String hash = HashHelper.computeHash(new File(fileName) );
                                String newfileName = fileName.replace(tempSeparator ,
                                        "." + hash);
                                File newfile = new File(fileName);
                                newfile.renameTo(new File(newfileName));
                                fileName = newfileName;
                            }

                            ToastHelper.show(
                                    context,
                                    String.format(
                                            context.getString(R.string.download_saved),
                                            fileName
                                    )
                            );

                            File file = new File(fileName);
                            MediaScanner.scan(context, file);
                        }
                        else ToastHelper.show(context, INVALID_TYPE);
                    }
                }catch(
                        Exception e){
                    ToastHelper.show(context, STRING_DATA);
                }

                break;
        }
    }

    // Accepts a single file name without directory parts
    private static boolean isPlainName(String name) {
        // File.getName returns the text after the last separator, so equality holds only for a
        // name without one; e.g. "a/b.png" gives "b.png" and is refused.
        return name.equals(new File(name).getName())
                && !name.equals(".")
                && !name.equals("..");
    }

    // Decodes a Base64 payload and returns the part after the separator, or the input on failure
    public static String decodeText(String src){
        try{
            final byte[] srcData = Base64.decode(src, Base64.DEFAULT);
            src = new String(srcData).split("")[1];
        }catch(Exception ex){
            return src;
        }
        src = src.replace("\\'","'");
        src = src.replace("","\n");
        src = src.replace("","");
        return src;
    }

    public static void trace(String key, String data){
    }

    public static String marker() {
        return "";
    }
}
