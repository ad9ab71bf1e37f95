package com.valtarex.genericPduPlugin.utils;

import java.net.InetAddress;
import java.util.regex.Pattern;

public class Utils
{
    private static final Pattern IPV4 =
        Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Hex digits, colons and dots only; the dots allow an IPv4 tail such as ::ffff:10.0.0.1.
     */
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9a-fA-F:.]+");

    /**
     * True for an IPv4 or IPv6 literal; false for null, empty text and host names.
     */
    public static boolean isValidIPv4v6(String szAddress)
    {
        if (szAddress == null || szAddress.isEmpty()) {
            return false;
        }
        if (IPV4.matcher(szAddress).matches()) {
            return true;
        }
        // Text with no colon that missed the IPv4 pattern is a host name or a bad address, so it
        // is never resolved.
        if (!szAddress.contains(":") || !IPV6_CHARS.matcher(szAddress).matches()) {
            return false;
        }
        try {
            // a literal with a colon is parsed, never looked up
            InetAddress.getByName(szAddress);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
