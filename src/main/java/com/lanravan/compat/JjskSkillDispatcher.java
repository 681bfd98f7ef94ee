/*
 * Maps an integer skill code to a static execute method of a procedure class found by name through
 * reflection, and reports whether the call went through. dispatch first runs four fixed procedures
 * through prelude. It then tests single codes and then blocks of one hundred codes, in that order,
 * returning at the first match. Single codes go through callExact, which tries three execute
 * signatures in turn. Blocks go through callSkill, which passes the code on and needs a Boolean
 * true back. Found Method objects are kept in one static map keyed by class name and signature
 * tag.
 */
package com.lanravan.compat;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class JjskSkillDispatcher {
    /**
     * Filled by method(), with keys such as className + "#world_xyz_entity". Only successful
     * lookups are stored, so a class or method that is absent is searched for again on every call.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();

    private JjskSkillDispatcher() {}

    /**
     * Bounds are half-open, so 2199 goes to ItadoriSkillProcedure and 2200 matches nothing. A code
     * such as 5000 lies between the 4600-4699 and 7000-7099 blocks and is not a single code, so
     * only the prelude runs and the result is false.
     */
    public static boolean dispatch(LevelAccessor world, double x, double y, double z, LivingEntity living, int skill) {
        // Runs on every call, whatever the code and even when no target matches; its results are
        // ignored.
        prelude(world, living);

        // No single code below falls inside any block, so each code reaches at most one target and
        // testing this block first does not change which one is chosen.
        if (skill >= 2100 && skill < 2200) return callSkill("ItadoriSkillProcedure", world, x, y, z, living, skill);
        // Codes 8 and 70 share one target, as do 711 and 2903. Single-code calls pass world,
        // position and entity but never the code itself.
        if (skill == 8 || skill == 70) return callExact("net.mcreator.jujutsucraft.procedures.SkillEnergyWave2Procedure", world, x, y, z, living);
        if (skill == 50) return callExact("net.mcreator.jujutsucraft.procedures.AttackRifleProcedure", world, x, y, z, living);
        if (skill == 55) return callExact("net.mcreator.jujutsucraft.procedures.AttackNue2Procedure", world, x, y, z, living);
        if (skill == 69) return callExact("net.mcreator.jujutsucrafts.procedures.SkillBlackFlashProcedure", world, x, y, z, living);
        if (skill == 272) return callExact("net.mcreator.jujutsucrafts.procedures.SkillHonoyagiProcedure", world, x, y, z, living);
        if (skill == 616) return callExact("net.mcreator.jujutsucrafts.procedures.SummonShadowDogProcedure", world, x, y, z, living);
        if (skill == 619) return callExact("net.mcreator.jujutsucrafts.procedures.SummonTheWellUnknownAbyssProcedure", world, x, y, z, living);
        if (skill == 659) return callExact("net.mcreator.jujutsucrafts.procedures.SkillPlayfulCloudProcedure", world, x, y, z, living);
        if (skill == 660) return callExact("net.mcreator.jujutsucrafts.procedures.SkillMinigunProcedure", world, x, y, z, living);
        if (skill == 661) return callExact("net.mcreator.jujutsucrafts.procedures.SkillSniperProcedure", world, x, y, z, living);
        if (skill == 667) return callExact("net.mcreator.jujutsucrafts.procedures.SkillYatanoKagamiProcedure", world, x, y, z, living);
        if (skill == 668) return callExact("net.mcreator.jujutsucrafts.procedures.SkillGodsCloudSwordProcedure", world, x, y, z, living);
        if (skill == 669) return callExact("net.mcreator.jujutsucrafts.procedures.SkillHeavenPointBladeProcedure", world, x, y, z, living);
        if (skill == 711) return callExact("net.mcreator.jujutsucraft.procedures.AttackTackleProcedure", world, x, y, z, living);
        if (skill == 718) return callExact("net.mcreator.jujutsucrafts.procedures.KashimoThunderProcedure", world, x, y, z, living);
        if (skill == 720) return callExact("net.mcreator.jujutsucraft.procedures.KashimoDomainProcedure", world, x, y, z, living);
        if (skill == 2010) return callExact("net.mcreator.jujutsucrafts.procedures.TodoVibraProcedure", world, x, y, z, living);
        // 2415 and 3215 go through callNoGravity, which first calls m_20242_(true) on the entity.
        if (skill == 2415) return callNoGravity("net.mcreator.jujutsucrafts.procedures.SkillGlacierProcedure", world, x, y, z, living);
        if (skill == 2606) return callExact("net.mcreator.jujutsucrafts.procedures.TechniqueCancelBlazingCourageProcedure", world, x, y, z, living);
        if (skill == 2616) return callExact("net.mcreator.jujutsucrafts.procedures.AddRemnantFlameProcedure", world, x, y, z, living);
        if (skill == 2617) return callExact("net.mcreator.jujutsucrafts.procedures.SkillApocalypticBlazeProcedure", world, x, y, z, living);
        if (skill == 2618) return callExact("net.mcreator.jujutsucrafts.procedures.RemoveRemnantFlameProcedure", world, x, y, z, living);
        if (skill == 2903) return callExact("net.mcreator.jujutsucraft.procedures.AttackTackleProcedure", world, x, y, z, living);
        if (skill == 3020) return callExact("net.mcreator.jujutsucrafts.procedures.SkillMiguelDomainProcedure", world, x, y, z, living);
        if (skill == 3215) return callNoGravity("net.mcreator.jujutsucrafts.procedures.SkillBuddhaProcedure", world, x, y, z, living);
        if (skill == 4220) return callExact("net.mcreator.jujutsucrafts.procedures.SkillOpenVeilProcedure", world, x, y, z, living);

        // The target receives the exact code so it can tell skills apart within its block; for
        // example, 1003 reaches ChosoSkillProcedure as 1003. Ranges such as 10000-10399,
        // 11300-11499 and 11800-11899 have no block.
        if (skill >= 1000 && skill < 1100) return callSkill("ChosoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 2800 && skill < 2900) return callSkill("KurusSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 3300 && skill < 3400) return callSkill("MechamaruSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 3400 && skill < 3500) return callSkill("NobaraSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 3500 && skill < 3600) return callSkill("JunpeiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 4100 && skill < 4200) return callSkill("KaoriSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 4400 && skill < 4500) return callSkill("ReggieStarSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 4500 && skill < 4600) return callSkill("HazenokiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 4600 && skill < 4700) return callSkill("RantaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 7000 && skill < 7100) return callSkill("PractitionerSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 7100 && skill < 7200) return callSkill("DaburaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 7200 && skill < 7300) return callSkill("AkuroSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 7300 && skill < 7400) return callSkill("SamuraiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 7400 && skill < 7500) return callSkill("CursedSwordSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8000 && skill < 8100) return callSkill("KaitoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8100 && skill < 8200) return callSkill("SakiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8200 && skill < 8300) return callSkill("HabaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8300 && skill < 8400) return callSkill("HanuSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8400 && skill < 8500) return callSkill("AizenSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8500 && skill < 8600) return callSkill("UtahimeSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8600 && skill < 8700) return callSkill("EsoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8700 && skill < 8800) return callSkill("HarutaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8800 && skill < 8900) return callSkill("GaneshaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 8900 && skill < 9000) return callSkill("SugawaraSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9000 && skill < 9100) return callSkill("TeruTeruSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9100 && skill < 9200) return callSkill("HardenSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9200 && skill < 9300) return callSkill("DriverSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9300 && skill < 9400) return callSkill("NecklaceSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9400 && skill < 9500) return callSkill("KissSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9500 && skill < 9600) return callSkill("RemiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9600 && skill < 9700) return callSkill("RikaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9700 && skill < 9800) return callSkill("ChameleonSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9800 && skill < 9900) return callSkill("DivisionSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 9900 && skill < 10000) return callSkill("KappaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 10400 && skill < 10500) return callSkill("KuchisakeSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 10500 && skill < 10600) return callSkill("MammothSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 10600 && skill < 10700) return callSkill("BlindnessSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 10700 && skill < 10800) return callSkill("ForestSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 10800 && skill < 10900) return callSkill("TamamoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 10900 && skill < 11000) return callSkill("SharlesSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11000 && skill < 11100) return callSkill("GakuganjiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11100 && skill < 11200) return callSkill("OgamiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11200 && skill < 11300) return callSkill("LarueSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11500 && skill < 11600) return callSkill("KenjakuSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11600 && skill < 11700) return callSkill("UiuiSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11700 && skill < 11800) return callSkill("InsectSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 11900 && skill < 12000) return callSkill("JiroSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12000 && skill < 12100) return callSkill("NanakoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12100 && skill < 12200) return callSkill("MimikoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12200 && skill < 12300) return callSkill("MaskSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12300 && skill < 12400) return callSkill("BayerSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12400 && skill < 12500) return callSkill("HanacoSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12500 && skill < 12600) return callSkill("PandaSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12600 && skill < 12700) return callSkill("HariSkillProcedure", world, x, y, z, living, skill);
        if (skill >= 12700 && skill < 12800) return callSkill("DaidoSkillProcedure", world, x, y, z, living, skill);

        // Reached for any code outside both lists, including negative ones; the prelude has
        // already run by then.
        return false;
    }

    /**
     * The coordinates are always 0, 0, 0 here rather than the position given to dispatch. Each
     * call goes through callExact, so an absent class only produces a false that is dropped.
     */
    private static void prelude(LevelAccessor world, Entity entity) {
        callExact("net.mcreator.jujutsucrafts.procedures.AddRikaCEProcedure", world, 0, 0, 0, entity);
        callExact("net.mcreator.jujutsucrafts.procedures.OpenBarrierProcedure", world, 0, 0, 0, entity);
        callExact("net.mcreator.jujutsucrafts.procedures.FugaChantProcedure", world, 0, 0, 0, entity);
        callExact("net.mcreator.jujutsucrafts.procedures.AngelChantProcedure", world, 0, 0, 0, entity);
    }

    /**
     * Invokes the static execute(LevelAccessor, double, double, double, LivingEntity, int) of the
     * named class. Only a Boolean true result counts: a void method yields null and so false, as
     * does any failure during lookup or inside the call.
     */
    private static boolean callSkill(String simpleName, LevelAccessor world, double x, double y, double z, LivingEntity living, int skill) {
        try {
            Method method = method("net.mcreator.jujutsucrafts.procedures." + simpleName, "skill");
            Object result = method.invoke(null, world, x, y, z, living, skill);
            // Comparing from Boolean.TRUE keeps a null result from throwing.
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The m_20242_(true) call happens even when the class or method is then not found, and it is
     * not undone afterwards.
     */
    private static boolean callNoGravity(String className, LevelAccessor world, double x, double y, double z, Entity entity) {
        entity.m_20242_(true);
        return callExact(className, world, x, y, z, entity);
    }

    /**
     * Tries the execute overloads from widest to narrowest: (LevelAccessor, double x3, Entity),
     * then (LevelAccessor, Entity), then (Entity). Any throwable moves on to the next form,
     * whether it comes from the lookup or from inside a call that had started. A procedure whose
     * wide form throws partway can therefore run again through a narrower form. Returns false only
     * when all three fail.
     */
    private static boolean callExact(String className, LevelAccessor world, double x, double y, double z, Entity entity) {
        try {
            Method method = method(className, "world_xyz_entity");
            // The invoke result is discarded, so reaching the end of the call is what counts as
            // success.
            method.invoke(null, world, x, y, z, entity);
            return true;
        } catch (Throwable ignored) {
            try {
                Method method = method(className, "world_entity");
                method.invoke(null, world, entity);
                return true;
            } catch (Throwable ignored2) {
                try {
                    Method method = method(className, "entity");
                    method.invoke(null, entity);
                    return true;
                } catch (Throwable ignored3) {
                    return false;
                }
            }
        }
    }

    /**
     * On a cache miss, loads the class by name and asks for a public execute method whose
     * parameter types match the tag. Any tag other than the first three falls to the Entity-only
     * form. Class.forName and getMethod throw when the class or method is absent; the callers
     * catch this, and nothing is stored.
     */
    private static Method method(String className, String signature) throws Exception {
        String key = className + "#" + signature;
        Method cached = METHODS.get(key);
        if (cached != null) return cached;
        Class<?> cls = Class.forName(className);
        Method method;
        if ("skill".equals(signature)) {
            // getMethod needs exact parameter types, so an execute declared with Entity in place
            // of LivingEntity is not found under the skill tag.
            method = cls.getMethod("execute", LevelAccessor.class, double.class, double.class, double.class, LivingEntity.class, int.class);
        } else if ("world_xyz_entity".equals(signature)) {
            method = cls.getMethod("execute", LevelAccessor.class, double.class, double.class, double.class, Entity.class);
        } else if ("world_entity".equals(signature)) {
            method = cls.getMethod("execute", LevelAccessor.class, Entity.class);
        } else {
            method = cls.getMethod("execute", Entity.class);
        }
        METHODS.put(key, method);
        return method;
    }
}
