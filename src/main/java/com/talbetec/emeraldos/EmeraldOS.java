/*
 * Mod entry point: declares the item and block deferred registers and every item and block as
 * static registry objects, each built lazily from a properties factory. The constructor attaches
 * both registers to the mod bus, adds a listener that lists the items in the tools creative tab,
 * registers the common config and sets up networking. RANGE, ANTENNA_RANGE and TOWER_LINK_RANGE
 * are mutable statics that hold their defaults until EmeraldOSConfig copies config values into
 * them.
 */
package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.NetworkHandler;

import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(EmeraldOS.MOD_ID)
public class EmeraldOS {
    public static final String MOD_ID = "emeraldospro";

    /**
     * Mutable on purpose: EmeraldOSConfig.bake overwrites these on config load or reload, and the
     * defaults match the config defaults.
     */
    public static double RANGE = 32.0;
    public static double ANTENNA_RANGE = 48.0;

    public static double TOWER_LINK_RANGE = 96.0;

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);

    /**
     * The supplier runs only when the registry fires, and the properties get the item's registry
     * key from the name before the factory sees them.
     */
    private static <I extends Item> RegistryObject<I> registerItem(String name, Function<Item.Properties, I> factory) {
        return ITEMS.register(name, () -> factory.apply(new Item.Properties().setId(ITEMS.key(name))));
    }

    /**
     * Same deferral as registerItem, with the block's registry key set on its properties.
     */
    private static <B extends Block> RegistryObject<B> registerBlock(String name, Function<BlockBehaviour.Properties, B> factory) {
        return BLOCKS.register(name, () -> factory.apply(BlockBehaviour.Properties.of().setId(BLOCKS.key(name))));
    }

    /**
     * block.get() sits inside the supplier, so it is resolved only at item registration and never
     * during static initialization.
     */
    private static RegistryObject<BlockItem> registerSimpleBlockItem(String name, RegistryObject<? extends Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties().setId(ITEMS.key(name)).useBlockDescriptionPrefix()));
    }

    public static final RegistryObject<ChipItem> VILLAGER_CHIP =
            registerItem("villager_chip", ChipItem::new);
    public static final RegistryObject<ObedienceChipItem> OBEDIENCE_CHIP =
            registerItem("obedience_chip", ObedienceChipItem::new);
    /**
     * stacksTo(1) makes the tablet, founder's key and remote unstackable.
     */
    public static final RegistryObject<TabletItem> TRADE_TABLET =
            registerItem("trade_tablet", properties -> new TabletItem(properties.stacksTo(1)));

    public static final RegistryObject<AntennaBlock> ANTENNA =
            registerBlock("antenna", properties -> new AntennaBlock(
                    properties.mapColor(MapColor.METAL).strength(2.0F).sound(SoundType.COPPER).noOcclusion()));
    /**
     * Shares the name "antenna" with the block, so block and item carry the same path.
     */
    public static final RegistryObject<BlockItem> ANTENNA_ITEM =
            registerSimpleBlockItem("antenna", ANTENNA);

    public static final RegistryObject<Item> CHIP_BASE =
            registerItem("chip_base", Item::new);

    public static final RegistryObject<FoundersKeyItem> FOUNDERS_KEY =
            registerItem("founders_key", props -> new FoundersKeyItem(props.stacksTo(1)));
    public static final RegistryObject<RemoteControlItem> REMOTE_CONTROL =
            registerItem("remote_control", props -> new RemoteControlItem(props.stacksTo(1)));

    public static final RegistryObject<StonksTerminalBlock> STONKS_TERMINAL =
            registerBlock("stonks_terminal", props -> new StonksTerminalBlock(
                    props.mapColor(MapColor.METAL).strength(2.5F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final RegistryObject<BlockItem> STONKS_TERMINAL_ITEM =
            registerSimpleBlockItem("stonks_terminal", STONKS_TERMINAL);

    /**
     * Registers must be attached to the mod bus here, during construction, or none of the static
     * registry objects are ever filled.
     */
    public EmeraldOS() {
        BusGroup modBus = FMLJavaModLoadingContext.get().getModBusGroup();
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        BuildCreativeModeTabContentsEvent.BUS.addListener(EmeraldOS::addCreative);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, EmeraldOSConfig.SPEC);
        NetworkHandler.register();
    }

    /**
     * Items appear only in the tools and utilities tab, in the order accepted below; every other
     * tab is ignored.
     */
    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(VILLAGER_CHIP.get());
            event.accept(OBEDIENCE_CHIP.get());
            event.accept(TRADE_TABLET.get());
            event.accept(ANTENNA_ITEM.get());
            event.accept(CHIP_BASE.get());
            event.accept(STONKS_TERMINAL_ITEM.get());
            event.accept(FOUNDERS_KEY.get());
            event.accept(REMOTE_CONTROL.get());
        }
    }
}
