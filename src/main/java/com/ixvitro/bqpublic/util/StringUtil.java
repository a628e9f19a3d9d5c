package com.ixvitro.bqpublic.util;

public class StringUtil
{
    /**
     * Turns half-width characters into full-width ones, so that CJK and Latin text line up: a
     * space becomes U+3000, and ASCII 33 to 126 move up by 65248.
     */
    public static String toDBC(String input)
    {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] == ' ')
            {
                c[i] = '\u3000';
            }
            else if (c[i] > 32 && c[i] < 127)
            {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * The suffix after the last dot, in lower case and without the dot; "" when there is none.
     */
    public static String getFileNameSuffix(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1)
        {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase();
    }
}
