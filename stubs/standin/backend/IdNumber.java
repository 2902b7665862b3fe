package standin.backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The backends' reading of an 18-digit resident ID number (part of the stand-ins for the account
 * platform and anti-addiction backends): its check digit and its birth date.
 */
public final class IdNumber {

    private IdNumber() {
    }

    /** The check digit of the number's first 17 digits. */
    public static char checkDigit(String id) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    /** The birth date of a number with a good check digit and a date not after today, else null. */
    static LocalDate birth(String id, LocalDate today) {
        if (id == null || !id.matches("\\d{17}[\\dXx]") || checkDigit(id) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(today) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
