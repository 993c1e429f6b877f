package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's player: a living entity whose name gives its offline UUID, with its abilities, reach, inventory screen's menu and fishing bobber; an elytra lets it glide. */
public abstract class Player extends LivingEntity {
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public FishingHook fishing;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, String name) {
        super(level);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public float getEyeHeight() {
        return isCrouching() ? 1.27F : 1.62F;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The arrows a weapon would shoot: those in a hand, else one from nothing in creative. */
    public ItemStack getProjectile(ItemStack weapon) {
        // Only arrow items in a hand count here, while Minecraft also searches the inventory and
        // accepts any projectile the weapon supports.
        if (getOffhandItem().is(Items.ARROW)) return getOffhandItem();
        if (getMainHandItem().is(Items.ARROW)) return getMainHandItem();
        return abilities.instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    /** Starts gliding when in the air with an elytra in the chest slot; false when it does not. */
    public boolean tryToStartFallFlying() {
        // Minecraft also refuses to start gliding in water or with a broken elytra, and this stub
        // does not.
        if (onGround() || isFallFlying() || !getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) return false;
        setPose(Pose.FALL_FLYING);
        return true;
    }

    public double blockInteractionRange() {
        return abilities.instabuild ? 5.0 : 4.5;
    }

    public double entityInteractionRange() {
        return abilities.instabuild ? 5.0 : 3.0;
    }
}
