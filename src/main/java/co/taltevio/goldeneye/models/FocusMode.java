package co.taltevio.goldeneye.models;

// Camera focus modes (see FocusModeSwitchMap).
public enum FocusMode {
    /**
     * UNKNOWN is last; a constant added before it shifts its ordinal.
     */
    AUTO,
    INFINITY,
    MACRO,
    FIXED,
    EDOF,
    CONTINUOUS_VIDEO,
    CONTINUOUS_PICTURE,
    UNKNOWN
}
