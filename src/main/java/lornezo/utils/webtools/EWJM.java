/*
 * Encodes and decodes text two characters at a time through an 11-by-7 table of distinct
 * characters. getCode finds the row and column of each character in a pair and emits the two cells
 * that keep each row but trade the columns. getStr finds the two cipher cells and, knowing that
 * swap, recovers the original pair. Both methods share only the table and hold no other state, so
 * they can be called in any order.
 */
package lornezo.utils.webtools;

/**
 * Pairwise substitution cipher over a fixed character table: each pair of
 * characters is replaced by the table cells at their swapped columns.
 */
public class EWJM {
    /**
     * Every cell holds a different single character, so each lookup finds one position, and any
     * row of one position with the column of another lands back inside the table.
     */
    private String[][] codetable = {
            { "a", "b", "c", "d", "e", "f", "g" },
            { "h", "i", "j", "k", "l", "m", "n" },
            { "o", "p", "0", "1", "2", "3", "5" },
            { "s", "t", "u", "v", "w", "x", "y" },
            { "4", "6", "7", "8", "9", "q", "r" },
            { "z", "!", "@", "#", "$", "%", "^" },
            { "&", "*", "(", ")", "-", "_", "=" },
            { "+", "A", "B", "C", "D", "E", "F" },
            { "N", "O", "P", "Q", "R", "S", "T" },
            { "G", "H", "I", "J", "K", "L", "M" },
            { "U", "V", "W", "X", "Y", "Z", " " } };

    /**
     * Returns empty input unchanged; otherwise it pads odd input and walks the text in pairs.
     * Example: in "ai", a is at (0,0) and i is at (1,1), which gives cells (0,1) and (1,0), so the
     * result is "bh".
     */
    public String getCode(String str) {
        String code, strt;
        code = "";
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        if (str.length() <= 0) {
            code = str;
        } else {
            if (str.length() % 2 != 0) { // 长度为奇数时，str后添加字符'J'
                // For "a" the pair becomes "aJ", which encodes to "dG"; getStr then returns "aJ"
                // and keeps the pad.
                str = str + "J";
            }
            while (str.length() > 0) {
                strt = str.substring(0, 1);
                str = str.substring(1);
                for (int i = 0; i < codetable.length; i++) {
                    for (int j = 0; j < codetable[i].length; j++) {
                        if (strt.equals(codetable[i][j])) {
                            x1 = i;
                            y1 = j;
                        }
                    }
                }
                strt = str.substring(0, 1);
                str = str.substring(1);
                for (int i = 0; i < codetable.length; i++) {
                    for (int j = 0; j < codetable[i].length; j++) {
                        if (strt.equals(codetable[i][j])) {
                            x2 = i;
                            y2 = j;
                        }
                    }
                }
                code = code + codetable[x1][y2];
                code = code + codetable[x2][y1];
            }
        }
        return code;
    }

    public String getStr(String code) throws Exception {
        String str, strt;
        str = "";
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        if (code.length() <= 0) {
            str = code;
        } else {
            // Each plaintext pair yields exactly two characters, so valid ciphertext always has
            // even length.
            if (code.length() % 2 != 0) {
                throw new Exception("密文长度不正确");
            }
            while (code.length() > 0) {
                strt = code.substring(0, 1);
                code = code.substring(1);
                for (int i = 0; i < codetable.length; i++) {
                    for (int j = 0; j < codetable[i].length; j++) {
                        if (strt.equals(codetable[i][j])) {
                            x1 = i;
                            y2 = j;
                        }
                    }
                }
                strt = code.substring(0, 1);
                code = code.substring(1);
                for (int i = 0; i < codetable.length; i++) {
                    for (int j = 0; j < codetable[i].length; j++) {
                        if (strt.equals(codetable[i][j])) {
                            x2 = i;
                            y1 = j;
                        }
                    }
                }
                str = str + codetable[x1][y1];
                str = str + codetable[x2][y2];
            }
        }
        return str;
    }
}
