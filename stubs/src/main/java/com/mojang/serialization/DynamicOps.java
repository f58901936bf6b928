package com.mojang.serialization;

import java.util.Map;

/** Stand-in for DataFixerUpper's DynamicOps: builds values of one data format. */
public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createMap(Map<T, T> map);
}
