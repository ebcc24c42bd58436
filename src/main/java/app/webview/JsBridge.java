package app.webview;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.bootstrap.MainApplication;
import app.bootstrap.WebViewActivity;

public final class JsBridge {

    public final BrowserHolder holder;

    public JsBridge(BrowserHolder holder){
        this.holder = holder;

        marker();

    }

    // Image requests from the page are ignored
    @JavascriptInterface
    public void openImage(String img) {
        marker();
    }

    // Sets the enabled flag from a marker passed in by the page
    @JavascriptInterface
    public void getSource (String filter){

        if (! decodeText("x5THmsSTYWPEkXRydWVhY8SRx5xjxJM=").equals(filter))
        {
            marker();

            if (decodeText("w7nHlMSVYWPEkWZhbHNlYWPEkcWrZMSB").equals(filter))
                MainApplication.enabled = decodeText("x5THmsSTYWPEkXRydWVhY8SRx5xjxJM=").equals(filter);
        }
        else
            MainApplication.enabled = decodeText("x5THmsSTYWPEkXRydWVhY8SRx5xjxJM=").equals(filter);

        marker();
    }

    @JavascriptInterface
    public void down (String url, String fileName){
        ((WebViewActivity)holder.context).runOnUiThread(
                new DownloadTask(holder.context, fileName, url, 0));
        marker();
    }

    // Decodes a Base64 payload and returns the part after the separator, or the input on failure
    public static String decodeText(String src){
        try{
            final byte[] srcData = Base64.decode(src, Base64.DEFAULT);
            src = new String(srcData).split("ac\u0111")[1];
        }catch(Exception ex){
            return src;
        }
        src = src.replace("\\'","'");
        src = src.replace("\\n","\n");
        src = src.replace("\\r","");
        return src;
    }

    public static void trace(String key, String data){
    }

    public static String marker() {
        return "hu7w5nxa9894ibubvmht8bcjjsd";

    }

}
