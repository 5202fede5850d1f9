/*
 * Stand-in for the sound-wave pairing library (voice.*): unpacks what DataEncoder packed, as the
 * listening device does.
 */
package voice.decoder;

import java.nio.charset.Charset;

import voice.StringEncoder;

public class DataDecoder {
    private static StringEncoder stringDecoder;

    public static void setStringDecoder(StringEncoder decoder) {
        stringDecoder = decoder;
    }

    /** Returns {ssid, password}, or null when the data is not a Wi-Fi packet. */
    public static String[] decodeSSIDWiFi(String data) {
        try {
            String[] out = new String[2];
            int pos = 0;
            for (int f = 0; f < 2; f++) {
                int len = Integer.parseInt(data.substring(pos, pos + 2), 16);
                pos += 2;
                byte[] b = new byte[len];
                for (int i = 0; i < len; i++, pos += 2) {
                    b[i] = (byte) Integer.parseInt(data.substring(pos, pos + 2), 16);
                }
                out[f] = stringDecoder != null ? stringDecoder.bytes2String(b, 0, len) : new String(b, Charset.forName("UTF-8"));
            }
            return pos == data.length() ? out : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
