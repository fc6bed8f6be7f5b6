package com.example.mylibrary.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * GATT services and characteristics of the lock families. The vendor's UUIDs are not in the code:
 * each name stands for a fixed name-based UUID of its own, so the roles stay apart.
 */
public class Constants {
    /** Second-generation locks and keys (JGLOCK03, JGKEY-03, JGLOCKNB): service, write, notify. */
    public static final UUID UUID_STS = uuid("UUID_STS");
    public static final UUID UUID_STW = uuid("UUID_STW");
    public static final UUID UUID_STR = uuid("UUID_STR");
    /** OTG locks over Bluetooth (JGGSS, JG-GS03C, XY, JGNBGS4A): service, write, notify. */
    public static final UUID serviceUUID = uuid("serviceUUID");
    public static final UUID characterUUID = uuid("characterUUID");
    public static final UUID UUID_NOKER = uuid("UUID_NOKER");
    /** GPS locks (JGGPS): service, write, notify. */
    public static final UUID UUID_GS = uuid("UUID_GS");
    public static final UUID UUID_GW = uuid("UUID_GW");
    public static final UUID UUID_GR = uuid("UUID_GR");
    /** First-generation locks: service and write characteristic. */
    public static final UUID SUUIDC = uuid("SUUIDC");
    public static final UUID CUUIDC2 = uuid("CUUIDC2");

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("com.example.mylibrary." + name).getBytes(StandardCharsets.UTF_8));
    }
}
