/*
 * Loads whatever is typed in the activity's URL field when Enter is pressed down, and offers
 * static helpers for unwrapping encoded strings.
 */
package app.browser;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.bootstrap.WebViewActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final WebViewActivity browser;
  
  
    public EnterKeyListener(WebViewActivity browser) {
      this.browser = browser;
    }
  
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
      if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
        return false;
      }
  
      browser.loadUrl(browser.urlInput.getText().toString());
      // Returning false even after loading leaves the key event unconsumed, so the field and other
      // listeners still receive Enter.
      return false;
    }
  
    // Unwraps a Base64 encoded string; returns the input unchanged if it cannot be unwrapped.
    public static String decode(String in) {
      try {
        // The decoded bytes become a String in the platform charset; the second
        // separator-delimited segment is kept, escaped quotes and newlines restored, carriage
        // returns dropped, and a missing segment lands in the catch.
        return new String(Base64.decode(in, Base64.DEFAULT)).split("c\u01d8\u0109")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
      }
      catch (Exception e) {
        return in;
      }
    }
  
    public static String label(){
      return "cpn8jtj2tstfleww1056qtwp97";
    }
  
    public static void log(String log, String log2){
    }
  
}
