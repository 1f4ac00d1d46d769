/*
 * Declares one argument-free start action for implementers to carry out.
 */
package sidesheet;

public interface Startable {
    void start();
}
