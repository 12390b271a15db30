package co.taltevio.goldeneye.models;

// Camera antibanding modes (see AntibandingModeSwitchMap).
public enum AntibandingMode {
    /**
     * Constant order fixes each ordinal; inserting or reordering shifts every later one.
     */
    AUTO,
    HZ_50,
    HZ_60,
    OFF
}
