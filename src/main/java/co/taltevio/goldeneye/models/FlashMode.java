package co.taltevio.goldeneye.models;

// Camera flash modes (see FlashModeSwitchMap).
public enum FlashMode {
    /**
     * Constant order sets the ordinals; append new modes to keep existing ones.
     */
    OFF,
    ON,
    AUTO,
    TORCH,
    RED_EYE
}
