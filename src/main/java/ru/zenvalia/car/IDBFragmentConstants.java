package ru.zenvalia.car;

/**
 * Constants of the fragment screens that MainActivity hosts.
 */
public interface IDBFragmentConstants {
}
