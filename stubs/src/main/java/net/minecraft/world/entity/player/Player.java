// Stand-in for Minecraft's Player: name, inventory and hands, abilities, stats, chat lines, interactions.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final Map<Identifier, Integer> stats = new HashMap<>();
    private final List<Component> chat = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();

    public Player(Level level, String name, UUID uuid) {
        this(level, name, uuid, new Inventory());
    }

    /** A player on the given inventory (the client's player shares the server player's). */
    protected Player(Level level, String name, UUID uuid, Inventory inventory) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.inventory = inventory;
        setUUID(uuid);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public void awardStat(Identifier stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    public int getStat(Identifier stat) {
        return stats.getOrDefault(stat, 0);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    /** Chat lines received, oldest first. */
    public List<Component> getChatLines() {
        return chat;
    }

    /** Action-bar lines received, oldest first. */
    public List<Component> getActionBarLines() {
        return actionBar;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public void tick() {
        super.tick();
        // Posts only the post-tick event, unlike Minecraft Forge, which also posts one before the
        // tick.
        ForgeEventFactory.onPlayerTickPost(this);
    }

    /** Right-click on an entity with the item in that hand. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || !(entity instanceof LivingEntity living)) return InteractionResult.PASS;
        // Goes straight to the item, unlike Minecraft, which first lets the entity handle the
        // click itself.
        return stack.getItem().interactLivingEntity(stack, this, living, hand);
    }

    /** A hit for one point of damage, caused by this player. */
    public void attack(Entity target) {
        // One point here, unlike Minecraft, where damage comes from the attack attribute,
        // enchantments, cooldown and critical hits.
        if (target instanceof LivingEntity living) living.hurt(new DamageSource(this), 1.0F);
    }
}
