package com.ixraren.protocols.error;

public enum Type {
    TYPE_CONN, TYPE_SDK
}
