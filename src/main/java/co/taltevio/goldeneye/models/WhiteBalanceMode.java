package co.taltevio.goldeneye.models;

// Camera white balance modes (see WhiteBalanceModeSwitchMap).
public enum WhiteBalanceMode {
    /**
     * OFF comes first with ordinal zero; order fixes every ordinal.
     */
    OFF,
    AUTO,
    INCANDESCENT,
    FLUORESCENT,
    WARM_FLUORESCENT,
    DAYLIGHT,
    CLOUDY_DAYLIGHT,
    TWILIGHT,
    SHADE
}
