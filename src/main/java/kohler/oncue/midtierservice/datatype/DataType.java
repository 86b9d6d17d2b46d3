/*
 * Converts device values between their raw bytes and the text people read and write, with one case
 * per constant. toString decodes bytes for display, and toBytes encodes text for sending and
 * reports bad text as SendRequestException. Both use a divider to place the decimal point of
 * numbers. They share private helpers for big-endian numbers, dotted parts, hex digits and a UTC
 * date format.
 */
package kohler.oncue.midtierservice.datatype;

import exception.SendRequestException;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The byte formats of device values. Numbers are big-endian, two's complement. The constants
 * String, Boolean and Enum hide the java.lang names in expressions, so those are written in full.
 */
public enum DataType {

    Int16, Int32, DateTime, Boolean, String, Enum, IPv4Address, Version, Version16, ProductId, Unkown;

    public String toString(byte[] bytes, int divider) {
        switch (this) {
            case Int16:
            case Int32:
            case Enum:
                // The scale is the count of zero digits in the divider. Bytes 09 65 are 2405,
                // which with divider 10 gives one decimal, 240.5; with divider 100, FF FF FF FE is
                // -2 and gives -0.02.
                return BigDecimal.valueOf(number(bytes, true)).divide(BigDecimal.valueOf(divider), java.lang.String.valueOf(divider).replaceAll("[^0]", "").length(), RoundingMode.HALF_UP).toPlainString();
            case DateTime:
                // Unsigned seconds since 1970 in UTC: 00 01 51 BC is 86460, which is 1970-01-02
                // 00:01:00.
                return dateFormat().format(new Date(number(bytes, false) * 1000));
            case Boolean:
                // Any nonzero byte in any position reads as true, so 00 02 is true; an empty array
                // reads false.
                for (byte b : bytes) {
                    if (0 != b) {
                        return "true";
                    }
                }
                return "false";
            case String:
                int end = 0;
                // Text stops at the first zero byte, so 68 69 00 78 reads hi.
                while (end < bytes.length && 0 != bytes[end]) {
                    end++;
                }
                return new String(bytes, 0, end, StandardCharsets.UTF_8);
            case IPv4Address:
            case Version:
                return dotted(bytes, 1);
            case Version16:
                return dotted(bytes, 2);
            case ProductId:
                return hex(bytes, "");
            // Unkown, and any constant without its own case, shows spaced hex such as 0A 01.
            default:
                return hex(bytes, " ");
        }
    }

    public byte[] toBytes(String text, int divider) throws SendRequestException {
        try {
            switch (this) {
                case Int16:
                case Enum:
                    // Enum shares Int16's signed two-byte range.
                    return fixed(scaled(text, divider), Short.MIN_VALUE, Short.MAX_VALUE, 2);
                case Int32:
                    return fixed(scaled(text, divider), Integer.MIN_VALUE, Integer.MAX_VALUE, 4);
                case DateTime:
                    // The value must lie from 1970 up to the largest unsigned four-byte second
                    // count; 1969-12-31 23:59:59 gives -1 and is refused.
                    return fixed(dateFormat().parse(text.trim()).getTime() / 1000, 0, 0xFFFFFFFFL, 4);
                case Boolean:
                    if (!text.trim().matches("(?i)true|false")) {
                        throw new SendRequestException("\"" + text + "\" is neither true nor false");
                    }
                    return new byte[]{(byte) (java.lang.Boolean.parseBoolean(text.trim()) ? 1 : 0)};
                case String:
                    // No terminating zero byte is added, so hé gives three bytes.
                    return text.getBytes(StandardCharsets.UTF_8);
                case IPv4Address:
                    // Limit -1 keeps empty parts, so 1.2.3. counts four parts and then fails on
                    // the empty one; 1.2.3 counts three and fails here.
                    if (4 != text.split("\\.", -1).length) {
                        throw new SendRequestException("\"" + text + "\" is not four numbers from 0 to 255");
                    }
                    // falls through: four parts of one byte each
                case Version:
                    return undotted(text, 1);
                case Version16:
                    return undotted(text, 2);
                default:
                    // Spaces are ignored, so 0A FF gives the bytes 0A and FF; an odd digit count
                    // such as ABC is refused.
                    String digits = text.replace(" ", "");
                    if (0 != digits.length() % 2) {
                        throw new SendRequestException("\"" + text + "\" is not whole hex bytes");
                    }
                    byte[] rv = new byte[digits.length() / 2];
                    for (int i = 0; i < rv.length; i++) {
                        rv[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
                    }
                    return rv;
            }
        } catch (IllegalArgumentException | ArithmeticException | ParseException ex) {
            throw new SendRequestException("\"" + text + "\" cannot be converted to " + name() + ": " + ex.getMessage());
        }
    }

    private static long number(byte[] bytes, boolean signed) {
        // For a signed value whose first byte is negative, the start is all ones, so FF F4 ends as
        // -12 rather than 65524. An unsigned value starts at zero, and an empty array gives 0.
        long value = signed && bytes.length > 0 && bytes[0] < 0 ? -1 : 0;
        for (byte b : bytes) {
            value = value << 8 | (b & 0xFF);
        }
        return value;
    }

    private static SimpleDateFormat dateFormat() {
        // A new format is made on each call because SimpleDateFormat instances hold parse state.
        // Non-lenient parsing refuses values such as month 13 instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    private static long scaled(String text, int divider) {
        // longValueExact throws ArithmeticException when the text has more decimals than the divider.
        return new BigDecimal(text.trim()).multiply(BigDecimal.valueOf(divider)).longValueExact();
    }

    private static byte[] fixed(long value, long min, long max, int size) throws SendRequestException {
        // The range is checked before writing, so 3276.8, scaled by 10 to 32768, is refused for
        // two bytes.
        if (value < min || value > max) {
            throw new SendRequestException(value + " does not fit in " + size + " bytes");
        }
        byte[] rv = new byte[size];
        // The lowest byte goes last, which makes the result big-endian: 2405 in size 2 gives 09
        // and then 65.
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            rv[i] = (byte) value;
        }
        return rv;
    }

    private static String dotted(byte[] bytes, int width) {
        StringBuilder sb = new StringBuilder();
        // Trailing bytes that cannot fill a whole part are left out.
        for (int i = 0; i + width <= bytes.length; i += width) {
            // Two-byte parts are read big-endian, so 00 01 00 0A gives 1.10.
            int part = 1 == width ? bytes[i] & 0xFF : (bytes[i] & 0xFF) << 8 | (bytes[i + 1] & 0xFF);
            sb.append(0 == i ? "" : ".").append(part);
        }
        return sb.toString();
    }

    private static byte[] undotted(String text, int width) throws SendRequestException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String part : text.trim().split("\\.", -1)) {
            byte[] bytes = fixed(Long.parseLong(part), 0, (1L << 8 * width) - 1, width);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a byte's unsigned value, so -1 shows as FF.
            sb.append(0 == sb.length() ? "" : separator).append(java.lang.String.format("%02X", b));
        }
        return sb.toString();
    }
}
