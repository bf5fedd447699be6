package com.valvoza.framework.utils;

/**
 * String helpers for an emptiness test, padding with repeated fill text, stripping only the space
 * character, and splitting on a literal separator. The three-argument pad methods hand off to the
 * space-padding versions when the fill is null. ltrim, rtrim and split return null for null input.
 */
public class StringUtil {
    private StringUtil() {
    }

    // null, blank and "0" all count as empty
    public static boolean isEmpty(String p_str) {
        // trim removes all leading and trailing characters up to U+0020, so "  0 " also counts as
        // empty.
        boolean v_rst = false;
        if (p_str == null)
            v_rst = true;
        else if (p_str.trim().equals("") || p_str.trim().equals("0"))
            v_rst = true;

        return v_rst;
    }

    public static String lpad(String p_str, int p_len, String p_rpStr) {
        if (p_rpStr == null)
            return lpad(p_str, p_len);

        // The fill count is p_len minus the input length, and each step prepends the whole fill
        // text, so longer fill can exceed p_len. For example, lpad("ff", 5, "ab") gives
        // "abababff". A count of zero or less returns the input unchanged.
        int v_applen = p_len;
        String v_rst = p_str;

        if (p_str != null)
            v_applen = v_applen - p_str.length();

        while (v_applen > 0) {
            v_rst = p_rpStr + v_rst;
            v_applen--;
        }

        return v_rst;
    }

    public static String lpad(String p_str, int p_len) {
        int v_applen = p_len;
        String v_rst = p_str;

        if (p_str != null)
            v_applen = v_applen - p_str.length();

        while (v_applen > 0) {
            v_rst = " " + v_rst;
            v_applen--;
        }

        return v_rst;
    }

    public static String rpad(String p_str, int p_len, String p_rpStr) {
        if (p_rpStr == null)
            return rpad(p_str, p_len);

        // Same counting as lpad, but the fill text is appended. For example, rpad("ff", 5, "ab")
        // gives "ffababab".
        int v_applen = p_len;
        String v_rst = p_str;

        if (p_str != null)
            v_applen = v_applen - p_str.length();

        while (v_applen > 0) {
            v_rst = v_rst + p_rpStr;
            v_applen--;
        }

        return v_rst;
    }

    public static String rpad(String p_str, int p_len) {
        int v_applen = p_len;
        String v_rst = p_str;

        if (p_str != null)
            v_applen = v_applen - p_str.length();

        while (v_applen > 0) {
            v_rst = v_rst + " ";
            v_applen--;
        }

        return v_rst;
    }

    public static String ltrim(String p_str) {
        if (p_str == null)
            return null;
        String v_rststr = p_str;
        // Only ' ' is removed, unlike String.trim, so a leading tab stops the loop.
        while (v_rststr.length() > 0 && v_rststr.substring(0, 1).equals(" ")) {
            v_rststr = v_rststr.substring(1);
        }
        return v_rststr;
    }

    public static String rtrim(String p_str) {
        if (p_str == null)
            return null;
        String v_rststr = p_str;
        while (v_rststr.length() > 0 && v_rststr.substring(v_rststr.length() - 1).equals(" ")) {
            v_rststr = v_rststr.substring(0, v_rststr.length() - 1);
        }
        return v_rststr;
    }

    /**
     * Splits on the literal separator text, e.g. split("id,o_code", ",") gives id and o_code.
     */
    public static String[] split(String p_str, String p_separator) {
        if (p_str == null)
            return null;
        // Pattern.quote makes characters such as "." or "|" literal. String.split drops trailing
        // empty parts, so "a,b,," gives a and b.
        return p_str.split(java.util.regex.Pattern.quote(p_separator));
    }

    public static void main(String[] args) {
        // Prints "00000000ff", then "ff" with eight leading spaces.
        System.out.println(lpad("ff", 10, "0"));
        System.out.println(lpad("ff", 10));
        System.out.println(rpad("ff", 10, "0"));
        System.out.println(rpad("ff", 10));
        System.out.println("----" + ltrim("   ff   ") + "----");
        System.out.println("----" + rtrim("   ff   ") + "----");
    }
}
