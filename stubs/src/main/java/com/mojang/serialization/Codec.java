package com.mojang.serialization;

/** Stand-in for DataFixerUpper's Codec, encoding only. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
