// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge.client), not the real class: only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

/** Asks whether an entity's name tag is drawn: DENY hides it, ALLOW forces it, DEFAULT leaves it to vanilla. */
public class RenderNameTagEvent extends EntityEvent {
    public RenderNameTagEvent(Entity entity) {
        super(entity);
    }
}
