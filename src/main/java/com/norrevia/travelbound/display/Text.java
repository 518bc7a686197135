package com.norrevia.travelbound.display;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Turns '&' colour-coded strings from config and messages into Adventure components. */
public final class Text {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private Text() {}

    /** A null string (an empty config value) gives an empty component. */
    public static Component parse(String legacy) {
        return legacy == null ? Component.empty() : LEGACY.deserialize(legacy);
    }
}
