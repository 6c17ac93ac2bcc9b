/*
 * Stand-in for com.blueradios.UnstableException of the BlueRadios serial-over-Bluetooth-LE library,
 * used because no package registry serves that library. The error of an unstable link.
 */
package com.blueradios;

public class UnstableException extends Exception {
}
