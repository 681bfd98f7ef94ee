// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.packs.resources.ResourceManager;

/** The one client of this process. The host sets {@code player} and {@code level} when it joins. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    private final Window window = new Window(1920, 1080, 2);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SkinManager skinManager = new SkinManager();
    private final TextureManager textureManager = new TextureManager();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is told it is removed, the new one is initialised with the window size. */
    public void m_91152_(Screen screen) {
        if (this.f_91080_ != null && screen != this.f_91080_) {
            this.f_91080_.m_7861_();
        }
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.m_90847_();
            screen.m_6575_(this, this.window.m_85445_(), this.window.m_85446_());
        }
    }

    /** tick: the open screen ticks (the host posts ClientTickEvent START before and END after) */
    public void m_91398_() {
        if (this.f_91080_ != null) {
            this.f_91080_.m_86600_();
        }
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return this.f_91074_ == null ? null : this.f_91074_.f_108617_;
    }

    /** getWindow */
    public Window m_91268_() {
        return this.window;
    }

    /** isPaused: single-player pauses only under a pausing screen */
    public boolean m_91104_() {
        return this.f_91080_ != null && this.f_91080_.m_7043_();
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return this.entityRenderDispatcher;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return this.renderBuffers;
    }

    /** getSkinManager */
    public SkinManager m_91109_() {
        return this.skinManager;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return this.textureManager;
    }

    /** getResourceManager: the assets on the class path */
    public ResourceManager m_91098_() {
        return ResourceManager.CLASSPATH;
    }
}
