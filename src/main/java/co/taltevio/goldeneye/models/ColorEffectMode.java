package co.taltevio.goldeneye.models;

// Camera colour effects (see ColorEffectModeSwitchMap).
public enum ColorEffectMode {
    /**
     * NONE has ordinal zero; reordering changes every ordinal after the move.
     */
    NONE,
    MONO,
    NEGATIVE,
    SOLARIZE,
    SEPIA,
    POSTERIZE,
    WHITEBOARD,
    BLACKBOARD,
    AQUA
}
