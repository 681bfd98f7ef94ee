/*
 * Renders a Kenjaku entity as a player, borrowing the skin and arm width of the player named by
 * its possessed UUID. On each draw it looks that player up in the client's connection, picks the
 * slim or wide player model, installs it as the active model, and poses it from the entity's hands
 * and state. The base renderer then draws it with armor, held items and the stitches overlay.
 * Without a listed player, it uses a default skin derived from the UUID, or a fixed default when
 * the UUID is missing or invalid.
 */
package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;

public class KenjakuMobPlayerRenderer extends LivingEntityRenderer<KenjakuMobEntity, HumanoidModel<KenjakuMobEntity>> {

    private final PlayerModel<KenjakuMobEntity> wideModel;
    private final PlayerModel<KenjakuMobEntity> slimModel;

    public KenjakuMobPlayerRenderer(EntityRendererProvider.Context ctx) {
        // The model given to the superclass is replaced by wideModel or slimModel at the start of
        // every m_7392_ call.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.wideModel = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false);
        this.slimModel = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);

        this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)), ctx.m_266367_()));
        this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));

        // Custom stitches overlay while possessing
        this.m_115326_(new KenjakuHumanoidStitchesLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(KenjakuMobEntity entity) {
        PlayerInfo info = resolvePlayerInfo(entity);
        // This prefers the skin the server sent for that player. It works only while the possessed
        // player is listed in the client's connection.
        if (info != null) return info.m_105337_();

        // fallback
        UUID u = parseUuid(entity.getPossessedUuid());
        if (u != null) return DefaultPlayerSkin.m_118627_(u);
        return DefaultPlayerSkin.m_118626_();
    }

    @Override
    public void m_7392_(KenjakuMobEntity entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buf, int packedLight) {
        PlayerInfo info = resolvePlayerInfo(entity);
        // Slim arms follow the player's reported model name. If the player is not listed, the
        // choice falls back to the default-skin model for the UUID, and to wide when the UUID is
        // unusable.
        boolean slim = (info != null) ? "slim".equals(info.m_105336_()) : isSlimByUuid(entity);

        PlayerModel<KenjakuMobEntity> model = slim ? slimModel : wideModel;
        // The swap must happen before super runs, since super draws with whatever model this field
        // holds.
        this.f_115290_ = model;
        setModelProperties(model, entity);

        super.m_7392_(entity, yaw, partialTicks, pose, buf, packedLight);
    }

    private static UUID parseUuid(String s) {
        // Null, empty and malformed strings all give null. Every caller treats null as having no
        // possessed player.
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static PlayerInfo resolvePlayerInfo(KenjakuMobEntity entity) {
        UUID u = parseUuid(entity.getPossessedUuid());
        if (u == null) return null;
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn == null) return null;
        return conn.m_104949_(u);
    }

    private static boolean isSlimByUuid(KenjakuMobEntity entity) {
        UUID u = parseUuid(entity.getPossessedUuid());
        if (u == null) return false;
        return "slim".equals(DefaultPlayerSkin.m_118629_(u));
    }

    private void setModelProperties(PlayerModel<KenjakuMobEntity> model, KenjakuMobEntity entity) {
        model.m_8009_(true);
        model.f_102809_.f_104207_ = true;
        model.f_103378_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;

        model.f_102817_ = entity.m_6047_();
        HumanoidModel.ArmPose mainPose = armPose(entity, InteractionHand.MAIN_HAND);
        HumanoidModel.ArmPose offPose = armPose(entity, InteractionHand.OFF_HAND);

        // When m_102897_ accepts the main-hand pose, the off hand gets no use pose of its own. It
        // becomes EMPTY or ITEM from the off-hand stack alone.
        if (mainPose.m_102897_()) {
            offPose = entity.m_21206_().m_41619_() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        }

        // Poses are stored per arm, not per hand. A left-handed entity therefore gets its
        // main-hand pose on the other arm field.
        if (entity.m_5737_() == HumanoidArm.RIGHT) {
            model.f_102816_ = mainPose;
            model.f_102815_ = offPose;
        } else {
            model.f_102815_ = mainPose;
            model.f_102816_ = offPose;
        }

        model.f_102610_ = entity.m_6162_();
    }

    private static HumanoidModel.ArmPose armPose(KenjakuMobEntity entity, InteractionHand hand) {
        ItemStack stack = entity.m_21120_(hand);
        if (stack.m_41619_()) return HumanoidModel.ArmPose.EMPTY;

        // Use poses apply only to the hand currently in use with ticks remaining. A use animation
        // not listed below, such as eating, falls through to ITEM.
        if (entity.m_7655_() == hand && entity.m_21212_() > 0) {
            UseAnim anim = stack.m_41780_();
            if (anim == UseAnim.BLOCK) return HumanoidModel.ArmPose.BLOCK;
            if (anim == UseAnim.BOW) return HumanoidModel.ArmPose.BOW_AND_ARROW;
            if (anim == UseAnim.SPEAR) return HumanoidModel.ArmPose.THROW_SPEAR;
            if (anim == UseAnim.CROSSBOW) return HumanoidModel.ArmPose.CROSSBOW_CHARGE;
            if (anim == UseAnim.SPYGLASS) return HumanoidModel.ArmPose.SPYGLASS;
            if (anim == UseAnim.TOOT_HORN) return HumanoidModel.ArmPose.TOOT_HORN;
            if (anim == UseAnim.BRUSH) return HumanoidModel.ArmPose.BRUSH;
        } else if (stack.m_150930_(Items.f_42717_) && CrossbowItem.m_40932_(stack)) {
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        }

        return HumanoidModel.ArmPose.ITEM;
    }
}
