// Stand-in for the JDK's old sun.misc.BASE64Encoder: plain Base64, no line breaks (the app puts it in a URL).
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] bytes) { return Base64.getEncoder().encodeToString(bytes); }
}
