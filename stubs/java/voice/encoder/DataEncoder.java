/*
 * Stand-in for the sound-wave pairing library (voice.*). The real one is a native tone modem whose
 * format the camera firmware defines; here the Wi-Fi name and password are packed as
 * <len><hex bytes> pairs that DataDecoder unpacks again.
 */
package voice.encoder;

import java.nio.charset.Charset;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder stringEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static String encodeSSIDWiFi(String ssid, String pwd) {
        return field(ssid) + field(pwd);
    }

    private static String field(String s) {
        byte[] b = stringEncoder != null ? stringEncoder.string2Bytes(s) : s.getBytes(Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder(String.format("%02x", b.length));
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
