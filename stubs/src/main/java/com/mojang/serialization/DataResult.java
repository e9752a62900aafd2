// Stand-in for Mojang's codec library: only what the mod calls. The outcome of an encode or a parse.
package com.mojang.serialization;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

public record DataResult<R>(@Nullable R value, @Nullable String message) {
    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public R getOrThrow() {
        if (!isSuccess()) throw new IllegalStateException(message);
        return value;
    }
}
