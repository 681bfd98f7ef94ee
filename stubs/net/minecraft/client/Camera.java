// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The render camera: where it is and which way is up and left. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** getPosition */
    public Vec3 m_90583_() {
        return this.position;
    }

    /** getUpVector */
    public Vector3f m_253028_() {
        return this.up;
    }

    /** getLeftVector */
    public Vector3f m_252775_() {
        return this.left;
    }
}
