// Stand-in for Mojang's codec library: only what the mod calls. A MapCodec reads and writes fields of a CompoundTag.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    void encode(A value, CompoundTag map);

    A decode(CompoundTag map);

    static <A> MapCodec<A> of(BiConsumer<A, CompoundTag> encoder, Function<CompoundTag, A> decoder) {
        return new MapCodec<>() {
            public void encode(A value, CompoundTag map) { encoder.accept(value, map); }
            public A decode(CompoundTag map) { return decoder.apply(map); }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
