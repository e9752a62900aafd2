// Stand-in for Mojang's codec library: only what the mod calls. Codecs write straight to the stand-in's NBT tags.
package com.mojang.serialization;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.LongStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<Long> LONG = of(NumericTag::of, t -> number(t).longValue());
    Codec<Integer> INT = of(NumericTag::of, t -> number(t).intValue());
    Codec<Byte> BYTE = of(NumericTag::of, t -> number(t).byteValue());
    Codec<Float> FLOAT = of(NumericTag::of, t -> number(t).floatValue());
    Codec<Boolean> BOOL = of(b -> NumericTag.of((byte) (b ? 1 : 0)), t -> number(t).byteValue() != 0);
    Codec<String> STRING = of(StringTag::new, t -> ((StringTag) t).value());
    Codec<LongStream> LONG_STREAM = LONG.listOf().xmap(l -> l.stream().mapToLong(Long::longValue), s -> s.boxed().toList());

    /** Turns a value into a tag. */
    Tag encode(A value);

    /** Reads a value back; throws when the tag has the wrong shape (parse turns that into an error). */
    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            public Tag encode(A value) { return encoder.apply(value); }
            public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }

    private static Number number(Tag tag) {
        return ((NumericTag) tag).value();
    }

    default DataResult<Tag> encodeStart(A value) {
        try {
            return DataResult.success(encode(value));
        } catch (RuntimeException e) {
            return DataResult.error("Cannot encode " + value + ": " + e);
        }
    }

    default DataResult<A> parse(Tag tag) {
        try {
            return DataResult.success(decode(tag));
        } catch (RuntimeException e) {
            return DataResult.error("Cannot decode " + tag + ": " + e);
        }
    }

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(b -> encode(from.apply(b)), t -> to.apply(decode(t)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag out = new ListTag();
            for (A a : list) out.add(encode(a));
            return out;
        }, t -> ((ListTag) t).stream().map(this::decode).toList());
    }

    /** A required field: decoding fails when it is missing. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((v, map) -> map.put(name, encode(v)), map -> {
            if (!map.contains(name)) throw new IllegalStateException("No key " + name);
            return decode(map.get(name));
        });
    }

    /** Empty is not written; a missing field reads as empty. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((v, map) -> v.ifPresent(a -> map.put(name, encode(a))),
                map -> map.contains(name) ? Optional.of(decode(map.get(name))) : Optional.empty());
    }

    /** A missing field reads as the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((v, map) -> map.put(name, encode(v)),
                map -> map.contains(name) ? decode(map.get(name)) : defaultValue);
    }
}
