package com.talbetec.emeraldos;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Village Bell Networks LLC tower. While it stands it is saved in
 * AntennaData and keeps the 3x3 chunks around it loaded.
 */
public class AntennaBlock extends Block {
    public AntennaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel serverLevel) {
            AntennaData.get(serverLevel).add(pos);
            AntennaChunks.force(serverLevel, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Removed from the saved set first, so release keeps only chunks other antennas cover.
        AntennaData.get(level).remove(pos);
        AntennaChunks.release(level, pos);
    }
}
