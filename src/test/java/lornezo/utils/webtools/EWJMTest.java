/*
 * Checks that getStr undoes getCode, that a 10-character input encodes to a different 10-character
 * string, and that odd-length text gains a trailing J when encoded but is rejected when decoded.
 */
package lornezo.utils.webtools;

import static org.junit.Assert.*;

import org.junit.Test;

public class EWJMTest {

    @Test
    public void roundTripPadsOddLengthAndRefusesOddCipherText() throws Exception {
        EWJM ewjm = new EWJM();
        String code = ewjm.getCode("token=ab12");
        assertEquals(10, code.length());
        assertNotEquals("token=ab12", code);
        assertEquals("token=ab12", ewjm.getStr(code));

        assertEquals("abcJ", ewjm.getStr(ewjm.getCode("abc")));

        try {
            ewjm.getStr("abc");
            fail();
        } catch (Exception ex) {
            assertEquals("密文长度不正确", ex.getMessage());
        }
    }
}
