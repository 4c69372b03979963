/*
 * Empty abstract generic base type that declares no members.
 */
package com.ralredor.tvcore.base;

public abstract class BaseEntity<T> {
}
