/*
 * Decodes base64 text with the NO_WRAP flag and turns the bytes into a Bitmap. BitmapFactory
 * returns null when the bytes are not a decodable image.
 */
package app.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtils {

    public static Bitmap decodeBase64Bitmap(String encodedString){
        byte[] decodedString = Base64.decode(encodedString, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
