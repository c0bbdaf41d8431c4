/*
 * An empty public class with no fields or methods.
 */
package org.elderen.demoapp;

public class Config {
}
