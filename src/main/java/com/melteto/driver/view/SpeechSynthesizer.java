/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.melteto.driver.view;

public class SpeechSynthesizer {
}
