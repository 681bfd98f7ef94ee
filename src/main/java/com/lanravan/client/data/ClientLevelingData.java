package com.lanravan.client.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.data.PlayerLevelingData;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Holds the local player's leveling data on the client side.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientLevelingData {

    /**
     * Starts as an empty default instead of null, so get() never returns null; volatile lets other
     * threads see the latest replacement.
     */
    private static volatile PlayerLevelingData current = new PlayerLevelingData();

    private ClientLevelingData() {}

    /** Returns the current cached player's leveling data. */
    public static PlayerLevelingData get() {
        return current;
    }

    /** Replaces the cached data with the data parsed from the given JSON. */
    public static void update(String json) {
        // A bad or non-object JSON string leaves the previous data in place rather than clearing
        // it.
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            current = PlayerLevelingData.fromJson(obj);
        } catch (Exception ignored) {
            // Keep old data on parse failure
        }
    }
}
