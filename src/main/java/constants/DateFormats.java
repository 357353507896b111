package constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formaty dat. SimpleDateFormat nie jest bezpieczny wątkowo, stąd jeden egzemplarz na wątek.
 */
public final class DateFormats {

    private DateFormats() {}

    /** Data projektu, np. 17.12.2026. */
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()));
}
