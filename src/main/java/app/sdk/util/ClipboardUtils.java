/*
 * Wraps the system clipboard service behind a lazily created singleton. getInstance must run
 * first, because it stores the ClipboardManager in a static field. The two instance methods read
 * that field: one reads the first clip item as text, and the other replaces the clip with an empty
 * one.
 */
package app.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 获取剪贴板内容帮助类
 *
 */
public class ClipboardUtils {

    public static ClipboardUtils instance;
    public static ClipboardManager clipboardManager;

    /**
     * The clipboard manager is fetched only on the first call, from whichever context is passed
     * then.
     */
    public static ClipboardUtils getInstance(Context applicationContext){

        if (instance==null){
            clipboardManager = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
            instance = new ClipboardUtils();
        }

        return instance;
    }

    /**
     * Returns the empty string when there is no clip, no first item, no text, or empty text. Only
     * item 0 is read.
     */
    public String getClipboardText(){

        if(clipboardManager == null) return "";

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData!=null){
            ClipData.Item item = clipData.getItemAt(0);

            if (item!=null){
                CharSequence cs = item.getText();
                String clipboardText = cs == null ? "" : cs.toString();
                if(!TextUtils.isEmpty(clipboardText)){
                    return clipboardText;
                }
            }
        }
        return "";
    }

    public void clearClipboard(){

        if(clipboardManager == null) return;
        try {
            // Clears by setting an empty plain-text clip labelled "OcrText", so a following
            // getClipboardText returns "".
            ClipData clipData = ClipData.newPlainText("OcrText","");
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
