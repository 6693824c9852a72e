/*
 * Declares an empty interface with no constants or methods.
 */
package net.syralia.ar.main;

public interface Constants {
}
