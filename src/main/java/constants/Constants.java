package constants;

/**
 * Stałe aplikacji: klucze parametrów przekazywanych między ekranami i słowniki.
 */
public final class Constants {

    private Constants() {}

    public static final String PROJECT_ID = "project_id";
    public static final String PROJECT_NAME = "project_name";
    public static final String PROJECT_TYPE = "project_type";

    public static final String EXTRA_PROJECT_NAME = "extra_project_name";
    public static final String EXTRA_PROJECT_ID = "extra_project_id";
    public static final String EXTRA_PROJECT_TYPE = "extra_project_type";
    public static final String EXTRA_PROBE_NAME = "extra_probe_name";
    public static final String EXTRA_PROBE_EXISTING = "extra_probe_existing";
    public static final String EXTRA_BOREHOLE_NAME = "extra_borehole_name";
    public static final String EXTRA_BOREHOLE_DEPTH = "extra_borehole_depth";
    public static final String EXTRA_BOREHOLE_EXISTING = "extra_borehole_existing";

    public static final long INVALID_PROJECT_ID = -1L;

    /**
     * Typy badań: otwory (SL), DPL, CPT, VSS, LPD i rdzenie (RL). Tylko pierwszy ma normę PN/ISO.
     * Ostatnia pozycja jest podpowiedzią listy, nie typem badania.
     */
    public static final String[] PROJECT_TYPES = {
            "Otwory badawcze",
            "Sondowania DPL/DPX",
            "Sondowania CPT",
            "Sondowania VSS",
            "Badania płytą LPD",
            "Odwierty rdzeniowe",
            "Wybierz typ badania"
    };

    public static final String[] CORE_DIAMETERS = {
            "46 mm", "56 mm", "66 mm", "76 mm", "86 mm", "101 mm", "116 mm", "131 mm", "146 mm"
    };

    public enum StudyType { CPT, DPL, VSS, LPD, SL, RL }
}
