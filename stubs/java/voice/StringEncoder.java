/* Stand-in for the sound-wave pairing library (voice.*): the text codec the caller supplies. */
package voice;

public interface StringEncoder {
    String bytes2String(byte[] bytes, int from, int len);

    byte[] string2Bytes(String string);
}
