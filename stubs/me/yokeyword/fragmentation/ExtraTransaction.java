/*
 * Stand-in for Fragmentation 1.3's ExtraTransaction: only the type that the app's base classes
 * return; the app starts no transaction through it.
 */
package me.yokeyword.fragmentation;

public abstract class ExtraTransaction {
}
